/*
 * Shows an app information screen: organization name, app version, an FAQ link and a feedback
 * button offered only to staff and administrators. When opened with a "fromlogin" extra it first
 * calls doUpdatePhoneKey. bindControls must run before the text views are filled, because it is
 * where they are looked up. Repeated taps on the version show diagnostic toasts.
 */
package com.welroto.churchlife;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welroto.churchlife.webservice.CoreAcsUser;

public class MyInfoActivity extends ChurchLifeMenu {
	
	//set controls
    TextView txtName, txtVersion;
    Button btnFeedback, btnSignout, btnFAQ;

    /**
     * Counts taps on the version text; it is reset only on the 12th tap.
     */
    int clickCount = 0;

    public interface OnChangeRequestedListener {

        public void onChangeRequested();
    }
    OnChangeRequestedListener _changeRequestedlistener;
    public void setOnChangeRequestedListener(OnChangeRequestedListener li) {
        _changeRequestedlistener = li;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Log.d( "CL", "OPushInfo Start ");
            if (extras.containsKey("fromlogin")) {
                Log.d( "CL", "OPushInfo Start 2 ");
                // Runs only when the screen is opened with a "fromlogin" extra.
                doUpdatePhoneKey();
                Log.d( "CL", "OPushInfo Start 3 ");
            }
        }

        //Add the activity specific layout file into the framework
        FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = li.inflate(R.layout.myinfo, null, false);

        content_frame.addView(v);

        setTitle(R.string.Menu_MyInfo);

        // Must come before the setText calls below, which use the views this assigns.
        bindControls();

        //Get the Org name and other settings to populate the textviews
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        GlobalState mySettings = GlobalState.getInstance();
        txtName.setText(mySettings.getSiteName());
        txtVersion.setText(info.versionName);

        // Matches the role string exactly, where the group list uses HasPermission. INVISIBLE
        // still keeps the button's space in the layout.
        if (getCurrentUser().SecurityRole.equals(CoreAcsUser.SECURITYROLE_STAFF) || getCurrentUser().SecurityRole.equals(CoreAcsUser.SECURITYROLE_ADMINISTRATOR)) {
            btnFeedback.setVisibility(View.VISIBLE);
        } else {
            btnFeedback.setVisibility(View.INVISIBLE);
        }

        String verPref = getResources().getString(R.string.MyInfo_VersionPrefix);
        // Final version text is the prefix, a space and getVersion(); it replaces the raw
        // versionName set above.
        txtVersion.setText(verPref + " " + getVersion());

    }

    private void bindControls() {

        // final so the click listeners below can capture it.
        final AppPreferences appPrefs = new AppPreferences(getApplicationContext());

        //link button to widget
        txtName = (TextView) findViewById(R.id.txtOrganizationName);
        txtVersion = (TextView) findViewById(R.id.txtVersion);
        // Repeated taps on the version show diagnostic info (5: push key, 12: web service url)
        txtVersion.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                // Example: the key toast appears on taps 5, 17, 29 and so on, and the URL toast on
                // taps 12 and 24, because the count restarts after 12.
                clickCount++;

                if (clickCount == 5) {
                    String FBKey = "";
                    try {
                        FBKey = GlobalState.getInstance().getFBKey();
                    }
                    catch (Exception ex) {
                        // If reading the key throws, the toast shows the exception message
                        // instead.
                        FBKey = ex.getMessage();
                    }
                    Toast.makeText(MyInfoActivity.this, FBKey, Toast.LENGTH_LONG ).show();
                }
                 if (clickCount == 12) {
                   Toast.makeText(MyInfoActivity.this, appPrefs.getWebServiceUrl(), Toast.LENGTH_LONG ).show();
                    clickCount  = 0;
                }
            }
        });

        btnFAQ = (Button) findViewById(R.id.btnFAQ);
        btnFAQ.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                // The FAQ address comes from preferences and opens in whichever app handles
                // ACTION_VIEW.
                String url = appPrefs.getFAQWebServiceUrl();
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(myIntent);
            }
        });

        btnFeedback = (Button) findViewById(R.id.btnFeedback);
        btnFeedback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent().setClass(getBaseContext(), FeedbackActivity.class);
                startActivity(intent);

            }
        });

    }


}
