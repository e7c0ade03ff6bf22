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

    private final Context _context;

    private FirebaseApp(Context context) {
        _context = context;
    }

    /**
     * Makes the default app on the first call and returns it on every call.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (_default == null)
            _default = new FirebaseApp(context.getApplicationContext());
        return _default;
    }
}
