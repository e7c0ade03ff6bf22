/*
 * Stand-in for Google's Firebase push service (com.google.firebase, a plain stand-in, not rebuilt):
 * only the members that the app calls.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service told through onTokenRefresh that the token has changed; a run calls it.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
