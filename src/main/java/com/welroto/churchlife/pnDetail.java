/*
 * Opened from a notification, this logs every non-null extra under the tag DATA_SENT as key, value
 * and class name, then shows the "dtitle" and "dbody" extras in a dark dialog.
 */
package com.welroto.churchlife;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Shows a notification's "dtitle" and "dbody" extras in a dialog. Close dismisses the dialog and
 * finishes this activity.
 */
public class pnDetail extends Activity {

    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            // An empty bundle makes both getString calls return null, so the dialog opens with no
            // title or message.
            bundle = new Bundle();
        }
        String title = bundle.getString("dtitle");
        String body = bundle.getString("dbody");

        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value == null) continue;
                Log.d("DATA_SENT", String.format("%s %s (%s)", key,
                        value.toString(), value.getClass().getName()));
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_DARK);
        builder.setTitle(title);
        builder.setMessage(body);
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();

    }
}
