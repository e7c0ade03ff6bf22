/*
 * Hosts a change-request screen inside the menu's content frame and tracks whether an image was
 * posted while it was open. onCreate inflates the layout into content_frame, then adds
 * IndividualChangeRequestFragment to frameLayout with the launching intent's extras as its
 * arguments. onActivityResult records an image post and forwards it to that fragment.
 * onBackPressed reports the recorded flag to the caller as the result code, and the flag is saved
 * and restored across recreation.
 */
package com.welroto.churchlife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

public class IndividualChangeRequestActivity extends ChurchLifeMenu {

    /**
     * Kept in the saved state, so it outlives the activity being recreated.
     */
    private boolean didImagePost = false;

    //my variables for onActivityResult
    private static final int INDIV_ACTIVITY_REQUESTCODE = 10;
    private static final int INDIV_ACTIVITY_RESULTCODE_IMAGEPOSTED = 30;
    /**
     * Request/result pair checked in onActivityResult; the fragment declares the same values, so
     * they must be changed together.
     */
    private static final int INDIV_CR_ACTIVITY_REQUESTCODE = 20;
    private static final int INDIV_CR_ACTIVITY_RESULTCODE_IMAGEPOSTED = 40;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout fl = (FrameLayout) findViewById(R.id.content_frame);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.individual_changerequest, null, false);

        fl.addView(v);

        this.setTitle(R.string.Menu_People);


        try {
            Bundle b = getIntent().getExtras();
            // Missing extras throw, and the catch below reports the error, so no fragment is
            // added.
            if (b == null)
                throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.CRITICAL, "100", "IndividualChangeRequestActivity.onCreate", "No individual data was passed to the Individual Change Request Activity.");

            FragmentManager fe = getSupportFragmentManager();
            Fragment fragment = fe.findFragmentById(R.id.frameLayout);
            // After recreation the fragment manager has already restored the fragment, so adding
            // another would stack a duplicate in frameLayout.
            if (fragment == null) {
                FragmentTransaction ft = fe.beginTransaction();
                fragment = new IndividualChangeRequestFragment();
                fragment.setArguments(b);
                ft.add(R.id.frameLayout, fragment).commit();
            }

        } catch (Exception ex) {
            ExceptionHelper.notifyUsers(ex, this);
            ExceptionHelper.notifyNonUsers(ex);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other request/result pair is ignored here.
        if (requestCode == INDIV_CR_ACTIVITY_REQUESTCODE  && resultCode == INDIV_CR_ACTIVITY_RESULTCODE_IMAGEPOSTED) {

            didImagePost = true;
            FragmentManager fe = getSupportFragmentManager();
            Fragment fragment = fe.findFragmentById(R.id.frameLayout);
            // Forwarded with the same codes, so the fragment's own check matches and it marks its
            // header as pending.
            fragment.onActivityResult(requestCode,INDIV_CR_ACTIVITY_RESULTCODE_IMAGEPOSTED, data);

        }

    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent();

        // A result code of 40 tells the caller an image was posted; otherwise it gets RESULT_OK.
        if (didImagePost == true) {
            setResult(INDIV_CR_ACTIVITY_RESULTCODE_IMAGEPOSTED, intent);
        }
        else{
            setResult(Activity.RESULT_OK, intent);
        }

        // setResult must come first, because the default back handling finishes the activity and
        // delivers the result.
        super.onBackPressed();//normal behavior kicks in here
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Key must match the one read in onRestoreInstanceState.
        outState.putBoolean("didImagePost", didImagePost);
        Log.d("CL", "(ICRA) Save => no indiv status");
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        didImagePost = savedInstanceState.getBoolean("didImagePost");
        Log.d("CL","(ICRA) Restore => no indiv status");
    }

}
