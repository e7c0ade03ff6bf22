/*
 * Signs a user in through a chain of two background tasks started from the button.
 * FindAccountsTask asks the core service which accounts the typed email and password open. A
 * single account goes straight to SignInTask; with several, the user picks one first. SignInTask
 * checks the account's status, stores the credentials only for an active account, and asks
 * SplashActivity.autoLoginIn for a result code that RESULT_SCREENS maps to a screen. The wait
 * dialog is shown before each task, and in the single-account case it stays up across both tasks.
 */
package com.welroto.churchlife;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.webservice.ApiAccounts;
import com.welroto.churchlife.webservice.CoreAcsUser;
import com.welroto.churchlife.webservice.UserStatus;

import java.util.List;

/**
 * Sign-in screen: finds the user's accounts, lets the user pick one when there are several,
 * checks its status, keeps the sign-in for the next launch and opens the screen that
 * SplashActivity's result code names. Opened with "logout" = true, it forgets the stored sign-in.
 */
public class LoginActivity extends AppCompatActivity {

    EditText txtUserName;
    EditText txtPassword;
    Button btnLogin;

    // The screens for SplashActivity's result codes 1 to 5; code 0 stays here.
    private static final Class<?>[] RESULT_SCREENS = {null, IndividualListActivity.class, RealmActiveActivity.class,
            OrganizationListActivity.class, MyInfoActivity.class, EventListActivity.class};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        Bundle extras = getIntent().getExtras();
        // getBoolean gives false when the key is absent, so only an explicit true clears the
        // stored sign-in.
        if (extras != null && extras.getBoolean("logout")) {
            new AppPreferences(getApplicationContext()).clearAuth();
        }

        txtUserName = (EditText) findViewById(R.id.txtUserName);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String msg = "";
                // The user name is checked after trimming and the password as typed. At most one
                // message is shown, and the user name is checked first.
                if (txtUserName.getText().toString().trim().length() == 0)
                    msg = getString(R.string.Login_Validation_UserName);
                else if (txtPassword.getText().length() == 0)
                    msg = getString(R.string.Login_Validation_Password);

                if (msg.length() > 0) {
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                } else {
                    showWaitDialog(getString(R.string.Login_ProgressDialog));
                    // The trimmed user name and the raw password arrive as params[0] and
                    // params[1].
                    new FindAccountsTask().execute(txtUserName.getText().toString().trim(), txtPassword.getText().toString());
                }
            }
        });
    }

    private void showWaitDialog(String msg) {
        DialogWaitWindowFragment fragment = new DialogWaitWindowFragment();
        fragment.setMessage(msg);
        // The tag lets dismissWaitDialog find the dialog again without keeping a reference to it.
        fragment.show(getSupportFragmentManager(), "wait_fragment");
    }

    private void dismissWaitDialog() {
        Fragment fg = getSupportFragmentManager().findFragmentByTag("wait_fragment");
        // dismissAllowingStateLoss still closes the dialog after the activity's state has been
        // saved. When no dialog is showing, nothing happens.
        if (fg != null) ((DialogFragment) fg).dismissAllowingStateLoss();
    }

    /**
     * Looks up the accounts that the user name (an email) and password open on every site.
     */
    private class FindAccountsTask extends AsyncTask<String, Void, List<CoreAcsUser>> {
        /**
         * Set when doInBackground fails and read in onPostExecute, where it takes priority over
         * the returned list.
         */
        private Exception e = null;
        /**
         * Kept so onPostExecute can pass it on to SignInTask.
         */
        private String password;

        @Override
        protected List<CoreAcsUser> doInBackground(String... params) {
            password = params[1];
            try {
                AppPreferences appPrefs = new AppPreferences(getApplicationContext());
                // The stored service address is reset to the core default before each lookup.
                // SignInTask later reads that same stored address.
                appPrefs.setWebServiceUrl(config.CORE_SERVICE_URL_VALUE);
                // Site number 0 is passed because no account, and so no site, has been chosen yet.
                ApiAccounts api = new ApiAccounts(appPrefs.getWebServiceUrl(), config.APPLICATION_ID_VALUE, 0, params[0], password);
                api.turnOnCheckForMissingNetwork(LoginActivity.this);
                return api.users(params[0], password);
            } catch (Exception ex) {
                e = ex;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final List<CoreAcsUser> accounts) {
            if (e != null) {
                dismissWaitDialog();
                ExceptionHelper.notifyNonUsers(e);
                ExceptionHelper.notifyUsers(e, LoginActivity.this);
            } else if (accounts == null || accounts.size() == 0) {
                dismissWaitDialog();
                Toast.makeText(LoginActivity.this, R.string.Login_Invalid, Toast.LENGTH_LONG).show();
            } else if (accounts.size() == 1) {
                // The wait dialog is left showing here, and SignInTask's onPostExecute dismisses
                // it.
                new SignInTask(password).execute(accounts.get(0));
            } else {
                // Several sites know this user: the user picks the church to sign in to.
                dismissWaitDialog();
                String[] names = new String[accounts.size()];
                for (int i = 0; i < names.length; i++) {
                    // Picker rows follow list order, so the tapped index `which` selects the
                    // matching account.
                    names[i] = accounts.get(i).SiteName;
                }
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(R.string.Login_PickAccount)
                        .setItems(names, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showWaitDialog(getString(R.string.Login_ProgressDialog));
                                new SignInTask(password).execute(accounts.get(which));
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Signs in to one account: its status first, then, when active, the sign-in that
     * SplashActivity makes with the stored credentials, giving its result code.
     */
    private class SignInTask extends AsyncTask<CoreAcsUser, Void, Integer> {
        private Exception e = null;
        private final String password;
        private CoreAcsUser account;
        private UserStatus status;

        SignInTask(String password) {
            this.password = password;
        }

        @Override
        protected Integer doInBackground(CoreAcsUser... params) {
            account = params[0];
            try {
                AppPreferences appPrefs = new AppPreferences(getApplicationContext());
                // The client uses the chosen account's own site number and user name, which may
                // differ from the typed email.
                ApiAccounts api = new ApiAccounts(appPrefs.getWebServiceUrl(), config.APPLICATION_ID_VALUE, account.SiteNumber, account.UserName, password);
                api.turnOnCheckForMissingNetwork(LoginActivity.this);
                status = api.userstatus(account.UserName, password);
                // Any status other than active returns 0 without storing credentials.
                // onPostExecute then chooses its message from status.
                if (status.StatusCode != UserStatus.USERSTATUS_ACTIVE) {
                    return 0;
                }
                // autoLoginIn signs in with the stored credentials, so they are saved first. A
                // result of 0 means that sign-in failed, and they are removed again.
                appPrefs.setAuth(account.UserName, password, account.SiteNumber);
                Integer nResult = SplashActivity.autoLoginIn(LoginActivity.this);
                if (nResult == 0) {
                    appPrefs.clearAuth();
                }
                return nResult;
            } catch (Exception ex) {
                e = ex;
                // Failures return 0 and are reported through e.
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer nResult) {
            // Dismissed on every outcome, which covers the single-account case where
            // FindAccountsTask left it showing.
            dismissWaitDialog();
            if (e != null) {
                ExceptionHelper.notifyNonUsers(e);
                ExceptionHelper.notifyUsers(e, LoginActivity.this);
            } else if (status.StatusCode == UserStatus.USERSTATUS_EXPIREDPASSWORD) {
                Intent intent = new Intent(LoginActivity.this, PasswordChangeActivity.class);
                // The password screen is given the account's site and user name, not the typed
                // email.
                intent.putExtra("sitenumber", account.SiteNumber);
                intent.putExtra("username", account.UserName);
                startActivity(intent);
            } else if (status.StatusCode == UserStatus.USERSTATUS_DEACTIVATED) {
                ExceptionHelper.ShowAlert(LoginActivity.this, getString(R.string.Login_Status_Deactivated));
            } else if (status.StatusCode == UserStatus.USERSTATUS_ACCOUNTLOCKED) {
                ExceptionHelper.ShowAlert(LoginActivity.this, getString(R.string.Login_Status_Locked));
            } else if (nResult <= 0 || nResult >= RESULT_SCREENS.length) {
                ExceptionHelper.ShowAlert(LoginActivity.this, getString(R.string.Login_Invalid));
            } else {
                // Opened as SplashActivity opens them: all but the realm screen with "fromlogin".
                Intent intent = new Intent(LoginActivity.this, RESULT_SCREENS[nResult]);
                if (nResult != 2) {
                    intent.putExtra("fromlogin", "100");
                }
                startActivity(intent);
                // Finishing takes the sign-in screen off the back stack, so back does not return
                // to it.
                finish();
            }
        }
    }
}
