/*
 * Stand-in for Google's Firebase push service (com.google.firebase, a plain stand-in, not rebuilt):
 * only the members that the app calls.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * The device's registration token: made on the device when first asked for and kept for the life
 * of the process.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId _instance;

    private final String _token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (_instance == null)
            _instance = new FirebaseInstanceId();
        return _instance;
    }

    /**
     * A completed task holding the token; its listeners run on the main thread.
     */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return _token;
            }
        });
    }

    public String getToken() {
        return _token;
    }
}
