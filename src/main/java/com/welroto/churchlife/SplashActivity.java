/*
 * Shows the splash layout, asks Firebase for the instance token, and runs AutoLoginTask off the
 * main thread to choose the first screen. autoLoginIn reads stored credentials from AppPreferences
 * and calls ApiAccounts.user(). For a signed-in user it stores the user and password in
 * GlobalState and returns a code from 0 to 5. onPostExecute maps that code to one activity and
 * finishes the splash. The token callback and the login task run independently, so either may
 * finish first. hasPermissions is a separate helper for runtime permission checks.
 */
package com.welroto.churchlife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.webservice.ApiAccounts;
import com.welroto.churchlife.webservice.CoreAcsUser;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FirebaseApp is initialised before FirebaseInstanceId.getInstance() so the instance
        // lookup has an app to attach to.
        FirebaseApp.initializeApp(this);
        // The listener is scoped to this activity, so the Tasks API removes it when the activity
        // stops; since the login task finishes the splash, a token arriving after that is not
        // stored by this callback.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                Log.e("newToken", "Firebase token received");
                // GlobalState keeps the token for later screens; nothing in the login flow waits
                // for it.
                GlobalState.getInstance().setFBKey(newToken);
            }
        });

        setContentView(R.layout.splashscreen);

        // Login runs on a background thread because autoLoginIn makes network calls; its code is
        // handled on the UI thread in onPostExecute.
        new AutoLoginTask().execute();
    }

    /**
     * Carries any exception from the background login into onPostExecute through field e, because
     * doInBackground cannot pass an exception to the UI thread directly.
     */
    private class AutoLoginTask extends AsyncTask<Void, Void, Integer> {

        private Exception e = null;

        @Override
        protected   Integer doInBackground(Void... params) {
            // Stays 0 if autoLoginIn throws, for example when the third stored value is not a
            // number and Integer.parseInt fails.
            Integer nResult = 0;

            try {
                nResult = autoLoginIn(SplashActivity.this);
            }
            catch (Exception ex) {
                e = ex;
            }

            return nResult;
        }

        @Override
        protected void onPostExecute(Integer nResult) {
            Log.d("CL","Login returned => " + nResult.toString());

            // Any exception forces code 0, so the user lands on LoginActivity; the log line above
            // still shows the value before this override.
            if (e != null) nResult = 0;

            // Each branch starts one screen and finishes the splash so Back does not return here;
            // a code outside 0–5 would start nothing, but autoLoginIn only returns 0–5.
            if (nResult == 0) { // Auto Login Failed...show username/password screen...
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
            else if (nResult == 1) { // Go to child activity...
                Intent intent = new Intent(SplashActivity.this, IndividualListActivity.class);
                // The "fromlogin" extra with "100" goes to the individual list, organization list,
                // my-info and event list screens, but not to LoginActivity or RealmActiveActivity.
                intent.putExtra("fromlogin", "100");
                startActivity(intent);
                finish();
            }
            else if (nResult == 2) { // Realm Not Activated...
                Intent intent = new Intent(SplashActivity.this, RealmActiveActivity.class);
                startActivity(intent);
                finish();
            }
            else if (nResult == 3) {
                Intent intent = new Intent(SplashActivity.this, OrganizationListActivity.class);
                intent.putExtra("fromlogin", "100");
                startActivity(intent);
                finish();
            }
            else if (nResult == 4) {
                Intent intent = new Intent(SplashActivity.this, MyInfoActivity.class);
                intent.putExtra("fromlogin", "100");
                startActivity(intent);
                finish();
            }
            else if (nResult == 5) {
                Intent intent = new Intent(SplashActivity.this, EventListActivity.class);
                intent.putExtra("fromlogin", "100");
                startActivity(intent);
                finish();
            }
        }
    }

    /* Login Result Codes...
        0 = Closed or Unsuccessful
        1 = Multiple Accounts -or- Successful with no Multiple Accounts
        2 = Realm Status not Active yet
        3 = Goto OrganizationList Activity
        4 = Goto MyInfo Activity
        5 = Goto Event List Activity (FSUser Role)
    */

    static Integer autoLoginIn(Context context) throws AppException {
        // Returns 0 when either stored credential is empty or no user comes back; otherwise the
        // realm status, role and permissions pick a code from 1 to 5.
        Integer nResult = 0;

        AppPreferences appPrefs = new AppPreferences(context.getApplicationContext());
        // The stored service URL is overwritten with the config value before it is read back for
        // ApiAccounts.
        appPrefs.setWebServiceUrl(config.CORE_SERVICE_URL_VALUE);
        String strAuth1 = appPrefs.getAuth1();
        String strAuth2 = appPrefs.getAuth2();
        String strAuth3 = appPrefs.getAuth3();

        if (strAuth1.length() > 0 && strAuth2.length() > 0) { // See if user already ahs credentials...
            // strAuth3 must parse as an int; a NumberFormatException propagates to AutoLoginTask,
            // which falls back to the login screen.
            ApiAccounts apiAccounts = new ApiAccounts(appPrefs.getWebServiceUrl(), config.APPLICATION_ID_VALUE, Integer.parseInt(strAuth3), strAuth1, strAuth2);
            apiAccounts.turnOnCheckForMissingNetwork(context);

            // A null user leaves nResult at 0, which sends the user to LoginActivity.
            CoreAcsUser coreAcsloggedInUser = apiAccounts.user();
            if (coreAcsloggedInUser != null) { //Login Successful...
                Log.d("CL2", "Realm Status => " + coreAcsloggedInUser.RealmStatus);
                Log.d("CL2", "Realm isRealmActive => " + coreAcsloggedInUser.isRealmActive);
                Log.d("CL2", "Realm SecurityRole => " + coreAcsloggedInUser.SecurityRole);
                Log.d("CL2", "Realm WebServiceUrl => " + appPrefs.getWebServiceUrl());

                // Only users outside realm status 4 get merchant info; every signed-in user is
                // stored in GlobalState, which the next screens (the realm screen too) read.
                if (coreAcsloggedInUser.RealmStatus != 4)
                {
                    // FSUser accounts skip the merchant lookup; the role is trimmed here, unlike
                    // in the SECURITYROLE_NONMEMBER comparison below.
                    if(!coreAcsloggedInUser.SecurityRole.trim().equals("FSUser")) {
                        coreAcsloggedInUser.setMerchantInfo(apiAccounts.accountmerchant());
                    }

                   GlobalState gs = GlobalState.getInstance();
                   gs.setUser(coreAcsloggedInUser);
                   gs.setPassword(strAuth2);

                    // Non-members, and users who can neither search members nor locate persons,
                    // get a limited screen: the organization list if they may locate
                    // organizations, otherwise their own info. Example: a member whose only
                    // permission is PERMISSION_LOCATEORGANIZATIONS gets 3.
                    if (coreAcsloggedInUser.SecurityRole.equals(CoreAcsUser.SECURITYROLE_NONMEMBER) ||
                            (!coreAcsloggedInUser.HasPermission(CoreAcsUser.PERMISSION_MEMBERSEARCH) && !coreAcsloggedInUser.HasPermission(CoreAcsUser.PERMISSION_LOCATEPERSON))) {
                        if (coreAcsloggedInUser.HasPermission(CoreAcsUser.PERMISSION_LOCATEORGANIZATIONS) ) {
                            nResult = 3; // Goto OrganizationListActivity...
                        }
                        else {
                            nResult = 4; // Goto MyInfoActivity...
                        }
                    }
                    else {
                        // Reached only by users with member search or person lookup rights; FSUser
                        // still takes precedence over the default code 1.
                        if ( coreAcsloggedInUser.SecurityRole.trim().equals("FSUser")) {
                            nResult = 5; // Goto EventListActivity...
                        }
                        else {
                            nResult = 1;
                        }
                    }
                }
                else {
                    // Realm status 4 skips the merchant lookup and the permission checks; for
                    // roles other than FSUser, isRealmActive alone chooses 1 or 2. Example: status
                    // 4, a role other than FSUser and isRealmActive false give 2, which opens
                    // RealmActiveActivity.
                    GlobalState.getInstance().setUser(coreAcsloggedInUser);
                    GlobalState.getInstance().setPassword(strAuth2);
                    if ( coreAcsloggedInUser.SecurityRole.trim().equals("FSUser")) {
                        nResult = 5; // Goto EventListActivity...
                    }
                    else {
                        nResult = coreAcsloggedInUser.isRealmActive ? 1 : 2;
                    }
                }
            }
        }

        return nResult;
    }

    /**
     * Checks whether all the given permissions are granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below Android M, or with a null context or array, nothing is checked and true is
        // returned; an empty array also yields true. The first permission that is not granted
        // returns false.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


}
