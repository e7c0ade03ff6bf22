/*
 * Exercises sign-in end to end. Launching SplashActivity with stored credentials must route each
 * role to its screen. It also covers the LoginActivity form and its validation, single- and
 * multi-account sign-in, sign-out, the drawer items each role sees, My Info, the expired-password
 * change, a deactivated account and a realm not yet active. setUp starts the server before each
 * test, tearDown stops it after, and AsyncTask work runs inline, so most flows finish after one
 * idle of the main looper. waitFor covers flows that need more time. Stored credentials go through
 * AppPreferences on the application context, so each launch sees what the previous step saved.
 */
package com.welroto.churchlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.support.design.widget.NavigationView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.welroto.churchlife.webservice.ApiAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Issue 3: launch, sign in and out, the drawer by role, my info, an expired password, a realm.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Kept so tearDown can stop this test's server; tests also use it to edit user records and
     * inspect what was posted.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Background work runs at once, its result on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AppPreferences prefs() {
        return new AppPreferences(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper until the condition holds (worker threads may still run). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls at most 500 times, 10 ms apart (about five seconds). The final assert fails the
        // test if the condition still does not hold.
        for (int i = 0; i < 500 && !done.call(); i++) {
            // Each round idles the main looper so posted results are delivered before the
            // condition is checked again.
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Launches as Android would, with the sign-in already stored; returns the screen it opens. */
    private static Intent launch(String user, String password, int site) {
        // A null user clears stored credentials, as on a first launch. Otherwise user, password
        // and site number are stored as a previous sign-in would have left them.
        if (user == null) prefs().clearAuth(); else prefs().setAuth(user, password, site);
        return launch();
    }

    private static Intent launch() {
        // setup() runs create, start and resume; idling then runs whatever the splash posted
        // before the started screen is read.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Signs in through SplashActivity's sign-in, as the app does for a stored sign-in. */
    private static void signIn(String user) throws Exception {
        prefs().setAuth(user, "Password1", 1);
        // autoLoginIn is called directly, without building a screen, and any result above zero
        // counts as a successful sign-in here.
        assertTrue(SplashActivity.autoLoginIn(RuntimeEnvironment.getApplication()) > 0);
    }

    private static LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txtUserName)).setText(user);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        // The idle after the tap delivers the result, so callers can inspect toasts, dialogs or
        // the next started screen straight away.
        activity.findViewById(R.id.btnLogin).performClick();
        idle();
        return activity;
    }

    private static Class<?> screen(Intent intent) throws ClassNotFoundException {
        // Maps an Intent's explicit component back to its class so routes compare as classes. An
        // implicit Intent has no component, and this throws NullPointerException.
        return Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void launchRoutesEachRoleOrOpensSignIn() throws Exception {
        // Staff land on the people list with the fromlogin extra "100", the same value the form
        // sign-in test expects.
        Intent i = launch("staff@church.example", "Password1", 1);
        assertEquals(IndividualListActivity.class, screen(i));
        assertEquals("100", i.getStringExtra("fromlogin"));
        // Each launch stores new credentials first, so one role's sign-in does not carry into the
        // next case.
        assertEquals(RealmActiveActivity.class, screen(launch("realm@church.example", "Password1", 3)));
        assertEquals(OrganizationListActivity.class, screen(launch("guest@church.example", "Password1", 1)));
        assertEquals(MyInfoActivity.class, screen(launch("pat@church.example", "Password1", 2)));
        assertEquals(EventListActivity.class, screen(launch("fs@church.example", "Password1", 1)));
        assertEquals(LoginActivity.class, screen(launch(null, null, 0)));
        assertEquals(LoginActivity.class, screen(launch("staff@church.example", "wrong", 1)));
        // A password that must be changed does not sign in by itself.
        assertEquals(LoginActivity.class, screen(launch("old@church.example", "Password1", 1)));
    }

    @Test
    public void signInWithOneAccountKeepsItForTheNextLaunch() throws Exception {
        // With a single account, the form sign-in starts the next screen directly. It stores user,
        // password and site number, the site number as the string "1".
        Intent i = shadowOf(login("staff@church.example", "Password1")).getNextStartedActivity();
        assertEquals(IndividualListActivity.class, screen(i));
        assertEquals("100", i.getStringExtra("fromlogin"));
        assertEquals("staff@church.example", prefs().getAuth1());
        assertEquals("Password1", prefs().getAuth2());
        assertEquals("1", prefs().getAuth3());
        assertEquals("Grace Church", GlobalState.getInstance().getSiteName());
        // launch() without arguments keeps what the form stored, so this second launch must sign
        // in on its own.
        assertEquals(IndividualListActivity.class, screen(launch()));
    }

    @Test
    public void aPasswordWhoseCredentialsEncodeToPlusOrSlashSignsIn() throws Exception {
        // "staff@church.example:Password?1" encodes with a "/", which the URL-safe alphabet changes.
        server.find("users", "UserName", "staff@church.example").put("Password", "Password?1");
        assertEquals(IndividualListActivity.class, screen(shadowOf(login("staff@church.example", "Password?1")).getNextStartedActivity()));
    }

    @Test
    public void signInWithSeveralAccountsPicksTheChurch() throws Exception {
        // pat has accounts at more than one site, so a dialog listing the churches appears instead
        // of a started screen.
        LoginActivity activity = login("pat@church.example", "Password1");
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hope Chapel", shadowOf(pick).getItems()[1].toString());
        // Item 1 is Hope Chapel, site 2; after the pick the site is stored as "2" and GlobalState
        // holds 2.
        shadowOf(pick).clickOnItem(1);
        idle();
        assertEquals(MyInfoActivity.class, screen(shadowOf(activity).getNextStartedActivity()));
        assertEquals("2", prefs().getAuth3());
        assertEquals(2, GlobalState.getInstance().getSiteNumberInt());
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefused() throws Exception {
        LoginActivity activity = login("staff@church.example", "wrong");
        assertEquals(activity.getString(R.string.Login_Invalid), ShadowToast.getTextOfLatestToast());
        // Checks come in order: a wrong password gives Invalid, an empty password gives the
        // password prompt, and a user name of a single space is refused as empty.
        activity = login("staff@church.example", "");
        assertEquals(activity.getString(R.string.Login_Validation_Password), ShadowToast.getTextOfLatestToast());
        activity = login(" ", "Password1");
        assertEquals(activity.getString(R.string.Login_Validation_UserName), ShadowToast.getTextOfLatestToast());
        // The last attempt starts no screen, and no user name is left stored after all three.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", prefs().getAuth1());
    }

    @Test
    public void signOutReturnsToSignInAndTheNextLaunchDoesNotSignIn() throws Exception {
        // signIn goes through autoLoginIn, so the test starts already signed in with credentials
        // stored.
        signIn("staff@church.example");
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        shadowOf(info).clickMenuItem(R.id.signout);
        Intent i = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class, screen(i));
        // The stored name is checked only after the sign-in screen has been built from the
        // sign-out Intent.
        Robolectric.buildActivity(LoginActivity.class, i).setup();
        assertEquals("", prefs().getAuth1());
        assertEquals(LoginActivity.class, screen(launch()));
    }

    /**
     * Signs in as the given user, opens My Info and returns the resource entry names of the
     * visible drawer items. Names come in menu order, separated by single spaces; for example
     * "nav_account nav_cal" for fs.
     */
    private static String visibleDrawerItems(String user) throws Exception {
        signIn(user);
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                shown.append(activity.getResources().getResourceEntryName(menu.getItem(i).getItemId())).append(' ');
            }
        }
        return shown.toString().trim();
    }

    @Test
    public void drawerShowsWhatTheRoleAllowsAndEachItemOpensItsScreen() throws Exception {
        assertEquals("nav_people nav_account nav_mygroup nav_markattend nav_orgs nav_give nav_er nav_cal nav_connect nav_notif",
                visibleDrawerItems("staff@church.example"));
        // No individual login: no giving nor tasks; no organization permission.
        assertEquals("nav_people nav_account nav_mygroup nav_markattend nav_cal nav_notif", visibleDrawerItems("admin@church.example"));
        // A lay leader marks attendance through the ViewPostAttendance right; giving needs no individual here.
        assertEquals("nav_people nav_account nav_mygroup nav_markattend nav_give nav_er nav_cal nav_notif", visibleDrawerItems("leader@church.example"));
        // A non-member: no people, no attendance, no giving without non-member giving.
        assertEquals("nav_account nav_mygroup nav_orgs nav_cal nav_notif", visibleDrawerItems("guest@church.example"));
        assertEquals("nav_account nav_cal", visibleDrawerItems("fs@church.example"));

        // Staff is signed in again because the role checks above leave fs signed in.
        signIn("staff@church.example");
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        int[] items = {R.id.nav_people, R.id.nav_account, R.id.nav_mygroup, R.id.nav_markattend, R.id.nav_orgs,
                R.id.nav_give, R.id.nav_er, R.id.nav_cal, R.id.nav_connect, R.id.nav_notif};
        Class<?>[] screens = {IndividualListActivity.class, MyInfoActivity.class, MyGroupListActivity.class,
                MarkAttendListActivity.class, OrganizationListActivity.class, GivingActivity.class, ERActivity.class,
                EventListActivity.class, AssignmentSummaryListActivity.class, pnListActivity.class};
        // items and screens are parallel arrays, so entry i of one must match entry i of the
        // other. handleNavigationSelection is called with each id directly.
        for (int i = 0; i < items.length; i++) {
            activity.handleNavigationSelection(items[i]);
            assertEquals(screens[i], screen(shadowOf(activity).getNextStartedActivity()));
        }
    }

    @Test
    public void myInfoShowsSiteAndVersionAndSendsThePhoneKeyAfterSignIn() throws Exception {
        // pat's launch for site 2 leads to My Info, which is then built from the Intent the splash
        // started.
        Intent i = launch("pat@church.example", "Password1", 2);
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class, i).setup().get();
        idle();
        assertEquals("Hope Chapel", ((TextView) info.findViewById(R.id.txtOrganizationName)).getText().toString());
        assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.txtVersion)).getText().toString());
        // Feedback is hidden for pat here and must be visible for staff further down.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.btnFeedback).getVisibility());
        info.findViewById(R.id.btnFAQ).performClick();
        Intent faq = shadowOf(info).getNextStartedActivity();
        // FAQ does not open a screen of the app; it starts a VIEW Intent on the configured
        // address.
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(config.FAQ_URL_VALUE, faq.getDataString());
        // The stand-in keeps the key that the push service gave this device.
        assertEquals(1, server.array("pushvalues").size());
        // The posted key must equal this device's push token, and the record must carry site 2.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.array("pushvalues").get(0).path("phonekey").asText());
        assertEquals(2, server.array("pushvalues").get(0).path("sitenumber").asInt());

        signIn("staff@church.example");
        info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnFeedback).getVisibility());
        // Building My Info again for staff leaves the record count at one.
        assertEquals(1, server.array("pushvalues").size());
    }

    @Test
    public void expiredPasswordIsChangedAndOnlyTheNewOneSignsIn() throws Exception {
        // old must change its password, so the form sign-in opens PasswordChangeActivity instead
        // of the people list. Site number and user name go with it as extras.
        Intent i = shadowOf(login("old@church.example", "Password1")).getNextStartedActivity();
        assertEquals(PasswordChangeActivity.class, screen(i));
        assertEquals(1, i.getIntExtra("sitenumber", 0));
        assertEquals("old@church.example", i.getStringExtra("username"));

        PasswordChangeActivity change = Robolectric.buildActivity(PasswordChangeActivity.class, i).setup().get();
        ((EditText) change.findViewById(R.id.txtCurrentPassword)).setText("Password1");
        ((EditText) change.findViewById(R.id.txtNewPassword)).setText("Psalm23rd");
        ((EditText) change.findViewById(R.id.txtConfirmNewPassword)).setText("Psalm23rd");
        change.findViewById(R.id.btnChangePassword).performClick();
        // The change may not be finished after one idle, so waitFor polls until the screen closes
        // itself.
        waitFor(() -> change.isFinishing());
        assertEquals(IndividualListActivity.class, screen(shadowOf(change).getNextStartedActivity()));

        String url = config.CORE_SERVICE_URL_VALUE;
        // Checked straight against the API: the new password yields a user and the old one yields
        // null.
        assertNotNull(new ApiAccounts(url, config.APPLICATION_ID_VALUE, 1, "old@church.example", "Psalm23rd").user());
        assertNull(new ApiAccounts(url, config.APPLICATION_ID_VALUE, 1, "old@church.example", "Password1").user());
        // The posted passwords are not written to the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every log message recorded during the test is scanned for the new password.
            assertFalse(item.msg.contains("Psalm23rd"));
        }
    }

    @Test
    public void wrongCurrentPasswordIsRefusedAndKeepsTheOldOne() throws Exception {
        Intent i = shadowOf(login("old@church.example", "Password1")).getNextStartedActivity();
        PasswordChangeActivity change = Robolectric.buildActivity(PasswordChangeActivity.class, i).setup().get();
        ((EditText) change.findViewById(R.id.txtCurrentPassword)).setText("Password2");
        ((EditText) change.findViewById(R.id.txtNewPassword)).setText("Psalm23rd");
        ((EditText) change.findViewById(R.id.txtConfirmNewPassword)).setText("Psalm23rd");
        change.findViewById(R.id.btnChangePassword).performClick();
        // The progress dialog is an AlertDialog too; the refusal follows it.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The refusal's text must contain "password is not valid"; the screen stays open for
        // another try.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("password is not valid"));
        assertTrue(!change.isFinishing());
        // Still expired: the old password is asked to be changed again.
        assertEquals(PasswordChangeActivity.class, screen(shadowOf(login("old@church.example", "Password1")).getNextStartedActivity()));
    }

    @Test
    public void otherStatusesAreExplained() throws Exception {
        LoginActivity activity = login("gone@church.example", "Password1");
        // A deactivated account gets the Deactivated message in a dialog; no screen starts and
        // nothing is stored.
        assertEquals(activity.getString(R.string.Login_Status_Deactivated),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", prefs().getAuth1());
    }

    @Test
    public void realmNotActiveWelcomesAndSendsTheInvite() throws Exception {
        // Launching realm for site 3 routes to RealmActiveActivity, which is built from that
        // Intent.
        Intent i = launch("realm@church.example", "Password1", 3);
        RealmActiveActivity realm = Robolectric.buildActivity(RealmActiveActivity.class, i).setup().get();
        idle();
        TextView message = (TextView) realm.findViewById(R.id.textView3);
        assertEquals("Welcome Ruth! Old Grace Church now uses Church Life in its new realm.", message.getText().toString());
        // The tap posts an invite, replaces the text and hides the button. The recorded invite
        // carries the user's email and the realm site number "31", not the launch site 3.
        realm.findViewById(R.id.realmButton).performClick();
        idle();
        assertTrue(message.getText().toString().startsWith("Check your Email"));
        assertEquals(View.GONE, realm.findViewById(R.id.realmButton).getVisibility());
        assertEquals("realm@church.example", server.array("realminvites").get(0).path("email").asText());
        assertEquals("31", server.array("realminvites").get(0).path("realmsiteNumber").asText());
    }
}
