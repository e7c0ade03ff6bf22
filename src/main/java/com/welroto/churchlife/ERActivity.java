package com.welroto.churchlife;

/**
 * Shows the site's event registration page the way GivingActivity shows the giving page, with
 * the same bridge.
 */
public class ERActivity extends GivingActivity {

    @Override
    protected int getTitleId() {
        return R.string.Menu_ER;
    }

    /**
     * The page for the signed-in user's site: {service url}/{site number}/eventregistration.
     */
    @Override
    protected String getPageUrl() {
        AppPreferences prefs = new AppPreferences(getApplicationContext());
        return prefs.getWebServiceUrl() + "/" + GlobalState.getInstance().getSiteNumber() + "/eventregistration";
    }
}
