package com.welroto.churchlife;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.welroto.churchlife.exceptionhandling.ExceptionHelper;

/**
 * Shows the site's online giving page, served by the web service, in a WebView. The page reaches
 * the app through GivingWebViewInterface, named "Android" in its scripts: showToast, and
 * givingComplete, which closes this screen.
 */
public class GivingActivity extends ChurchLifeMenu {

    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View newView = inflater.inflate(R.layout.webpage, null, false);
            contentFrame.addView(newView);
            setTitle(getTitleId());

            webView = (WebView) findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            // Links the page follows stay in this WebView.
            webView.setWebViewClient(new WebViewClient());
            webView.addJavascriptInterface(new GivingWebViewInterface(this), "Android");
            webView.loadUrl(getPageUrl());

        } catch (Exception ex) {
            ExceptionHelper.notifyUsers(ex, this);
            ExceptionHelper.notifyNonUsers(ex);
        }
    }

    protected int getTitleId() {
        return R.string.Menu_Give;
    }

    /**
     * The page for the signed-in user's site: {service url}/{site number}/giving.
     */
    protected String getPageUrl() {
        AppPreferences prefs = new AppPreferences(getApplicationContext());
        return prefs.getWebServiceUrl() + "/" + GlobalState.getInstance().getSiteNumber() + "/giving";
    }
}
