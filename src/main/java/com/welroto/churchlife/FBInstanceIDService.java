package com.welroto.churchlife;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.webservice.ApiNotifications;
import com.welroto.churchlife.webservice.PushInfo;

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

    /**
     * Keeps the token in GlobalState and, when a user is signed in, sends it to the service as the
     * phone key, as ChurchLifeMenu does; before sign-in the kept key is sent after the login.
     */
    private void sendRegistrationToServer(String token){
        GlobalState gs = GlobalState.getInstance();
        gs.setFBKey(token);
        if (gs.getUser() == null) return;
        PushInfo pi = new PushInfo();
        pi.sitenumber = gs.getUser().SiteNumber;
        pi.individ = gs.getUser().IndvId;
        pi.familyid = gs.getUser().FamId;
        pi.username = gs.getUserName();
        try {
            String url = new AppPreferences(getApplicationContext()).getWebServiceUrl();
            new ApiNotifications(url, config.APPLICATION_ID_VALUE, gs.getSiteNumberInt(), gs.getUserName(), gs.getPassword()).postPhoneKey(pi);
        } catch (AppException e) {
            ExceptionHelper.notifyNonUsers(e);
        }
    }
}
