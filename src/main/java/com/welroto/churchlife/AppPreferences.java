package com.welroto.churchlife;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * What the app keeps between launches: the service address, the stored sign-in (Auth1 user name,
 * Auth2 password, kept encrypted, Auth3 site number) and the calendar filter.
 */
public class AppPreferences {

    private static final String KEY_WEBSERVICEURL = "webserviceurl";
    private static final String KEY_AUTH1 = "auth1";
    private static final String KEY_AUTH2 = "auth2";
    private static final String KEY_AUTH3 = "auth3";
    public static final String KEY_CALENDARFILTER = "calendarfilter";

    private final SharedPreferences _prefs;

    public AppPreferences(Context context) {
        _prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getWebServiceUrl() {
        return _prefs.getString(KEY_WEBSERVICEURL, config.CORE_SERVICE_URL_VALUE);
    }

    public void setWebServiceUrl(String url) {
        _prefs.edit().putString(KEY_WEBSERVICEURL, url).commit();
    }

    public String getFAQWebServiceUrl() {
        return config.FAQ_URL_VALUE;
    }

    public String getRealmSecID() {
        return config.APPLICATION_ID_VALUE;
    }

    public String getAuth1() {
        return _prefs.getString(KEY_AUTH1, "");
    }

    public String getAuth2() {
        String stored = _prefs.getString(KEY_AUTH2, "");
        return stored.length() == 0 ? "" : SimpleCryptography.decrypt(stored, config.APPLICATION_ID_VALUE);
    }

    public String getAuth3() {
        return _prefs.getString(KEY_AUTH3, "");
    }

    /**
     * Keeps the sign-in so that the next launch signs in by itself.
     */
    public void setAuth(String userName, String password, int siteNumber) {
        _prefs.edit().putString(KEY_AUTH1, userName)
                .putString(KEY_AUTH2, SimpleCryptography.encrypt(password, config.APPLICATION_ID_VALUE))
                .putString(KEY_AUTH3, Integer.toString(siteNumber)).commit();
    }

    public void clearAuth() {
        _prefs.edit().remove(KEY_AUTH1).remove(KEY_AUTH2).remove(KEY_AUTH3).commit();
    }

    /**
     * The ids of the calendars to show; null when none are saved (all are shown).
     */
    public String[] getCalendarFilterList() {
        String csv = getCalendarFilterListCSV();
        return csv.length() == 0 ? null : csv.split(",");
    }

    public void setCalendarFilterList(String[] ids) {
        _prefs.edit().putString(KEY_CALENDARFILTER, TextUtils.join(",", ids)).commit();
    }

    public String getCalendarFilterListCSV() {
        return _prefs.getString(KEY_CALENDARFILTER, "");
    }
}
