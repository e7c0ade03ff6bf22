/*
 * Exposes two methods to WebView JavaScript: one shows a short toast and one closes the screen.
 * givingComplete needs the context to be an Activity.
 */
package com.welroto.churchlife;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class GivingWebViewInterface {
    Context _context;


    GivingWebViewInterface(Context context) {
        _context = context;
    }

    @JavascriptInterface
    public void showToast(String toast){
        Toast.makeText(_context, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void givingComplete(){
        ((Activity)_context).finish();
    }

}
