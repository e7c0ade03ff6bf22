/*
 * Screen that greets a user with a welcome message from the realm info service and lets them
 * request a verification email. onCreate picks a display name and starts loadRealmInfoTask, which
 * fills in the message and, when the service answered, stores the realm site number and enables
 * the button. A click starts sendRealmEmailTask with that site number and the user's email, and
 * its result decides which message replaces the welcome text. The tasks share state with the
 * activity through its fields, not through their return values.
 */
package com.welroto.churchlife;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.webservice.ApiAccounts;
import com.welroto.churchlife.webservice.CoreRealmInfo;
import com.welroto.churchlife.webservice.RealmEmail;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RealmActiveActivity extends AppCompatActivity {
    Button logoutButton;
    AppPreferences _appPrefs;
    WebView webViewer;

    /**
     * Realm fields start empty and are set only when realm info loads.
     */
    String realmURL = "";
    String realmSite = "";
    /**
     * Address the verification email is requested for; stays empty if reading the user fails.
     */
    String _realmEmail = "";
    String realmSiteNumber = "";
    //The Button to Start the Realm Email Process
    Button realmButton;
    //Reference to Toolbar
    Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realm_active);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(27, 42, 99)));
        // Title wrapped in a white font tag so it shows on the dark action bar.
        Spanned title = Html.fromHtml("<font color=\"#ffffff\">"+ getString(R.string.RealmMove) +"</font>");
        this.setTitle(title);
        String userfirstname = "";

        //Get the Global State, this only works if the user was previously logged in.
        final GlobalState _gs = GlobalState.getInstance();

        //Pick a display name for the user
        try {
            // Uses the first non-empty of first name, user name and email; if all are empty the
            // name stays "". Any exception while reading the user falls back to "Realm User" and
            // skips setting _realmEmail.
            if(  !"".equals(_gs.getUser().FirstName)){
                userfirstname = _gs.getUser().FirstName;
            }else if(!"".equals(_gs.getUser().UserName)){
                userfirstname = _gs.getUser().UserName;
            }else if(!"".equals(_gs.getUser().Email)){
                userfirstname = _gs.getUser().Email;
            }
            _realmEmail = _gs.getUser().Email;
        }catch (Exception ex){
            userfirstname = "Realm User";
        }

        //Load the realm welcome message
        new loadRealmInfoTask().execute(userfirstname,_gs.getSiteName());

        // realmSiteNumber is filled only in loadRealmInfoTask.onPostExecute, which enables the
        // button once it has one.
        realmButton = (Button) findViewById(R.id.realmButton);
        realmButton.setEnabled(false);
        realmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled only after realm info loads, so realmSiteNumber is set by
                // the time this runs.
                sendRealmEmail();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.church_life_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.signout) {
            // Sign-out closes this screen and opens the login screen with a "logout" extra set to
            // true.
            finish();
            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            intent.putExtra("logout",true);
            this.startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up webViewer: JavaScript on, a fixed user agent string, every link loaded in the same
     * WebView, and any page with an SSL error cancelled rather than shown.
     */
    private void bindControls(){
        webViewer = (WebView)findViewById(R.id.webViewer);

        WebSettings webSettings = webViewer.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString("ChurchLife.Android.Mobile");
        webViewer.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside the WebView.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Cancelling the handler stops the load of the page that raised the SSL error.
                handler.cancel();

                error.getCertificate();
            }
        });
    }



    /**
     * Fetches realm info in the background and turns it into the welcome text.
     */
    private class loadRealmInfoTask extends AsyncTask<String, Void, String> {
        private CoreRealmInfo _webServiceResults;
        private String _welcomemessage;
        private String _webServiceResults2;

        @Override
        protected String doInBackground(String... params) {
            // Parameter order is fixed by onCreate: display name, then church name.
            String fname = params[0];
            String cname = params[1];
            try {
                GlobalState _gs = GlobalState.getInstance();
                AppPreferences appPrefs = new AppPreferences(getApplicationContext());

                ApiAccounts api = new ApiAccounts(appPrefs.getWebServiceUrl(), config.APPLICATION_ID_VALUE,
                        _gs.getSiteNumberInt(), _gs.getUserName(), _gs.getPassword());
                api.turnOnCheckForMissingNetwork(RealmActiveActivity.this);
                _webServiceResults = api.getRealmInfo();
            }catch(AppException ex){
                ExceptionHelper.notifyNonUsers(ex);
            }catch (Exception ex){
                ExceptionHelper.notifyNonUsers(ex);
            }
            if (_webServiceResults != null) {
                // Fills the template placeholders; e.g. "Welcome {FirstName}" with the fallback
                // name gives "Welcome Realm User".
                _welcomemessage = _webServiceResults.WelcomeMessage.replace("{FirstName}", fname);
                _welcomemessage = _welcomemessage.replace("{ChurchName}", cname);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String foundrealm) {
            // Runs on the UI thread; the welcome text is null when the fetch failed.
            // LinkMovementMethod lets links inside the text respond to taps.
            TextView message = (TextView)findViewById(R.id.textView3);
            message.setClickable(true);
            message.setMovementMethod(LinkMovementMethod.getInstance());
            message.setText(_welcomemessage);
            //Keep the realm details for the email request
            if (_webServiceResults != null) {
                realmURL = _webServiceResults.RealmUrl;
                realmSite = _webServiceResults.RealmSiteId;
                realmSiteNumber = _webServiceResults.RealmSiteNumber;
                // Enabling only here means the email request never starts before the realm site
                // number is known.
                realmButton.setEnabled(true);
            }

        }
    }

    private void sendRealmEmail(){
        // Sends whatever site number and email the fields hold at click time.
        new sendRealmEmailTask().execute(realmSiteNumber,_realmEmail);
    }

    /**
     * Posts the realm email request in the background and shows its outcome in the message view.
     */
    private class sendRealmEmailTask extends AsyncTask<String, Void, String> {
        private CoreRealmInfo _webServiceResults;
        private String _welcomemessage;
        private String _webServiceResults2;
        private String foundemailstatus;

        @Override
        protected String doInBackground(String... params) {
            String sitenumber = params[0];
            String email = params[1];

            RealmEmail valpost = new RealmEmail();

            // Parameter order is fixed by sendRealmEmail: realm site number, then email.
            valpost.realmsiteNumber = (params[0]);
            valpost.email = (params[1]);

            try {
                GlobalState _gs = GlobalState.getInstance();
                AppPreferences appPrefs = new AppPreferences(getApplicationContext());
                // The security id stored in preferences travels with the request.
                valpost.secid = appPrefs.getRealmSecID();

                ApiAccounts api = new ApiAccounts(appPrefs.getWebServiceUrl(), config.APPLICATION_ID_VALUE,
                        _gs.getSiteNumberInt(), _gs.getUserName(), _gs.getPassword());
                api.turnOnCheckForMissingNetwork(RealmActiveActivity.this);
                // Status string read in onPostExecute; stays null when the call throws.
                foundemailstatus =  api.postRealmEmailRequest(valpost);
            }catch(AppException ex){
                ExceptionHelper.notifyNonUsers(ex);
            }catch (Exception ex){
                ExceptionHelper.notifyNonUsers(ex);
            }

            return "";
        }

        /**
         * Builds a JSON object from values and POSTs it as the body to url with JSON content
         * headers; the connection is disconnected after writing, any exception is printed, and the
         * return value is always 0.
         */
        public int postRequest (String url, HashMap<String, String> values) {
            try {
                URL obj = new URL(url);

                JSONObject postparams = new JSONObject();
                StringBuilder paramstring = new StringBuilder();
                paramstring.append("{");
                for(Map.Entry<String, String> entry : values.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    postparams.put(key, value);
                }


                HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                conn.setDoOutput(true);
                conn.setDoInput(true);

                DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                os.writeBytes(postparams.toString());
                os.flush();
                os.close();

                conn.disconnect();
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(String foundrealm) {
            // Hidden in every outcome, so the request can be sent only once per visit to this
            // screen.
            realmButton = (Button) findViewById(R.id.realmButton);
            realmButton.setVisibility(View.GONE);
            TextView message = (TextView)findViewById(R.id.textView3);
            message.setClickable(true);
            message.setMovementMethod(LinkMovementMethod.getInstance());
            // Null means the call failed, so the connection message is shown; "200" means the
            // email was sent to _realmEmail; any other status is shown as no matching account.
            if(foundemailstatus == null) {
                message.setText("Problem with the connection to check if an existing account exists that matches your email. Please contact your church staff for assistance.");
            }else if(foundemailstatus.equals("200")){
                message.setText(Html.fromHtml("<h1>Check your Email</h1><p>An email was sent to " + String.format("%s", _realmEmail) + " to verify your account.</p>"));

            }else{
              message.setText(Html.fromHtml("<h1>Invalid Email</h1><p>We couldn\'t find an existing account that matches your email. Please contact your church staff for assistance. </p>"));
            }

        }
    }
}
