/*
 * Stand-in for Google's Firebase push service (com.google.firebase, a plain stand-in, not rebuilt):
 * only the members that the app calls.
 */
package com.google.firebase;

import android.content.Context;

/**
 * The app's default Firebase instance, made once per process.
 */
public class FirebaseApp {

    private static FirebaseApp _default;

    /**
     * Makes the default app on the first call and returns it on every call. Nothing else needs
     * it: FirebaseInstanceId works without it, as a real app's start-up provider would have made it.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (_default == null)
            _default = new FirebaseApp();
        return _default;
    }
}
