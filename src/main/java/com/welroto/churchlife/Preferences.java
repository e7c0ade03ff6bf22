package com.welroto.churchlife;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: what AppPreferences keeps that a user may change, which is the calendar
 * filter. Each setting is kept under its AppPreferences key as soon as it is changed.
 */
public class Preferences extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
