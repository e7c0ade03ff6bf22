/*
 * Checks three screens reached after a staff sign-in. On the preferences screen, text typed into
 * the first entry must come back as a split calendar filter list. The giving and
 * event-registration screens must each load a site page into a WebView and register a JavaScript
 * bridge named "Android". Each test first signs in through the account API and then drives the
 * screens with Robolectric. The loaded page is read back over HTTP with fetch, and the bridge's
 * givingComplete call is what closes either web screen.
 */
package com.welroto.churchlife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.welroto.churchlife.webservice.ApiAccounts;
import com.welroto.churchlife.webservice.CoreAcsUser;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Issue 13: the settings screen, and the giving and event registration pages with their bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsGivingTest {

    @Before
    public void signIn() throws Exception {
        // Runs before every test: the server must be up before ApiAccounts can sign in for site 1
        // with the staff credentials.
        StandInServer.start();
        ApiAccounts api = new ApiAccounts(config.CORE_SERVICE_URL_VALUE, config.APPLICATION_ID_VALUE, 1, "staff@church.example", "Password1");
        CoreAcsUser user = api.user();
        // Merchant info comes from a second API call and is set on the user before the user and
        // password are put into GlobalState.
        user.setMerchantInfo(api.accountmerchant());
        GlobalState.getInstance().setUser(user);
        GlobalState.getInstance().setPassword("Password1");
    }

    /** Opens a drawer item from My Info and starts the screen it names. */
    private <T extends GivingActivity> T openFromDrawer(int item, Class<T> screen) {
        // The generic bound also admits ERActivity, so the drawer can open either web screen. The
        // item must be visible for the signed-in role before it is fired.
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        Menu drawer = ((NavigationView) info.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(item).isVisible());
        // performIdentifierAction runs the item's handler as a tap would but builds nothing, so
        // the started Intent is read back. The screen is then built from that Intent, with any
        // extras the drawer added.
        drawer.performIdentifierAction(item, 0);
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private String fetch(String url) throws Exception {
        // The "\A" delimiter matches only at the start of input, so next() returns the whole body
        // as one string; on an empty body Scanner.next throws NoSuchElementException.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void settingsOpenFromTheMenuAndAChangedFilterIsKept() {
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // Settings is opened from the options menu rather than the drawer.
        shadowOf(info).clickMenuItem(R.id.settings);
        Preferences prefs = Robolectric.buildActivity(Preferences.class, shadowOf(info).getNextStartedActivity()).setup().get();

        @SuppressWarnings("deprecation")
        PreferenceScreen screen = prefs.getPreferenceScreen();
        ListView list = prefs.getListView();
        // Clicking position 0 opens the first preference's dialog; the final assertion reads
        // getCalendarFilterList, so that first entry must be the one storing the filter.
        screen.onItemClick(list, null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("3,7");
        // The positive button saves the typed text; idling the main looper then runs any posted
        // work before the value is read back.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Worked example: the text "3,7" comes back split on the comma as {"3", "7"}.
        assertArrayEquals(new String[] {"3", "7"}, new AppPreferences(prefs).getCalendarFilterList());
    }

    @Test
    public void givingLoadsTheSitePageWithTheBridge() throws Exception {
        GivingActivity give = openFromDrawer(R.id.nav_give, GivingActivity.class);
        WebView web = (WebView) give.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The address is the service URL, then the site number 1 used at sign-in, then "/giving".
        assertEquals(config.CORE_SERVICE_URL_VALUE + "/1/giving", url);
        String page = fetch(url);
        assertTrue(page.contains("Online giving: Grace Church"));
        assertTrue(page.contains("Android.givingComplete()"));

        // Both bridge methods need @JavascriptInterface, because WebView exposes only annotated
        // methods to page script on API 17 and later.
        assertTrue(GivingWebViewInterface.class.getMethod("showToast", String.class).isAnnotationPresent(JavascriptInterface.class));
        assertTrue(GivingWebViewInterface.class.getMethod("givingComplete").isAnnotationPresent(JavascriptInterface.class));
        // The bridge is looked up under the same name the page script calls, "Android".
        GivingWebViewInterface bridge = (GivingWebViewInterface) shadowOf(web).getJavascriptInterface("Android");
        bridge.showToast("Thank you");
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
        bridge.givingComplete();
        assertTrue(give.isFinishing());
    }

    @Test
    public void eventRegistrationLoadsTheSitePageTheSameWay() throws Exception {
        ERActivity er = openFromDrawer(R.id.nav_er, ERActivity.class);
        WebView web = (WebView) er.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // Same address pattern as giving, ending in "/eventregistration"; the same bridge class
        // closes this screen too.
        assertEquals(config.CORE_SERVICE_URL_VALUE + "/1/eventregistration", url);
        assertTrue(fetch(url).contains("Event registration: Grace Church"));
        ((GivingWebViewInterface) shadowOf(web).getJavascriptInterface("Android")).givingComplete();
        assertTrue(er.isFinishing());
    }
}
