package com.welroto.churchlife;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FBInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FBIIDService";

    /**
     * Runs when the instance ID token changes; the new token is passed to
     * sendRegistrationToServer.
     */
    @Override
    public void onTokenRefresh() {
        //Get updated instanceId token
        String refreshedToken  = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token){

    }
}
