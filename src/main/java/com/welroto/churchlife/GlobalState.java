package com.welroto.churchlife;

import com.welroto.churchlife.webservice.CoreAcsUser;

import java.util.HashSet;

/**
 * What the running app shares between screens: the signed-in user (site number, site name and
 * user name come from it), the password, the push key and the dirty flags that mark a pending
 * change.
 */
public class GlobalState {

    private static GlobalState _instance;

    private CoreAcsUser _user;
    private String _password = "";
    private String _fbKey = "";
    private final HashSet<String> _dirtyFlags = new HashSet<String>();

    public static synchronized GlobalState getInstance() {
        if (_instance == null) {
            _instance = new GlobalState();
        }
        return _instance;
    }

    public CoreAcsUser getUser() {
        return _user;
    }

    public void setUser(CoreAcsUser user) {
        _user = user;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public String getUserName() {
        return _user.UserName;
    }

    public String getSiteName() {
        return _user.SiteName;
    }

    public int getSiteNumberInt() {
        return _user.SiteNumber;
    }

    public String getSiteNumber() {
        return Integer.toString(_user.SiteNumber);
    }

    public String getFBKey() {
        return _fbKey;
    }

    public void setFBKey(String key) {
        _fbKey = key;
    }

    public void setDirtyFlag(String key) {
        _dirtyFlags.add(key);
    }

    public boolean getDirtyFlagExists(String key) {
        return _dirtyFlags.contains(key);
    }

    public void clearDirtyFlag(String key) {
        _dirtyFlags.remove(key);
    }
}
