/*
 * Builds the app's main navigation drawer for the logged-in user, who is read once from
 * GlobalState and cached in _currentUser. onCreate sets up the toolbar and drawer toggle, fills
 * the drawer header with the user's site name and email, then hides each drawer entry whose show*
 * predicate is false. The predicates read the cached user's security role, permissions, rights and
 * merchant info, and isFSOnlyLogin vetoes several of them. Drawer taps and the go* helpers all
 * route through handleNavigationSelection, which starts the matching activity and closes the
 * drawer. doUpdatePhoneKey posts the user's push details on a background task, using the stored
 * service URL and GlobalState credentials.
 */
package com.welroto.churchlife;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.webservice.ApiNotifications;
import com.welroto.churchlife.webservice.CoreAccountMerchant;
import com.welroto.churchlife.webservice.CoreAcsUser;
import com.welroto.churchlife.webservice.PushInfo;

/**
 * The activity is registered as its own drawer listener in onCreate, so taps on drawer entries
 * arrive at onNavigationItemSelected.
 */
public class ChurchLifeMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;
    /**
     * Header text views, looked up in onCreate; each is filled only if the header layout actually
     * contains it.
     */
    TextView hmtv1;
    TextView hmtv2;
    /**
     * Also looked up again in onBackPressed before use.
     */
    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_church_life_menu);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Passing null turns off the drawer's icon tinting, so item icons keep their own colours.
        navigationView.setItemIconTintList(null);

        // The user must be loaded before the header and the show* predicates below, which all
        // dereference it without null checks.
        _currentUser = getCurrentUser();

        toolbar.setTitle("Church Life"); // Church Life Menu

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The anonymous toggle subclass adds debug logging for drawer events; only the
        // state-change override also calls the parent.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close){
            @Override
            public void onDrawerOpened(View drawerView) {
                Log.d("cwb", "drawer opened");
            }

            @Override
            public void onDrawerClosed(View view) {
                Log.d("cwb", "drawer closed");
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                Log.d("cwb", "drawer state changed");
            }
        };
        drawer.addDrawerListener(toggle);

        View hView =  navigationView.getHeaderView(0);
        hmtv1 = (TextView)hView.findViewById(R.id.hmtv1);
        hmtv2 = (TextView)hView.findViewById(R.id.hmtv2);
        if (hmtv1!=null) hmtv1.setText(_currentUser.SiteName);
        if (hmtv2!=null) hmtv2.setText(_currentUser.Email);

        // Run after the toggle is attached so the toolbar indicator matches the drawer's current
        // open or closed state.
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        final Menu navigationViewMenu = navigationView.getMenu();

        // Entries are hidden, not removed, so their ids still resolve in handleNavigationSelection
        // when reached through the go* helpers.
        if ( ! showPeopleMenu() ) {
            navigationViewMenu.findItem(R.id.nav_people).setVisible(false);
        }
        if ( ! showMyGroupMenu() ) {
            navigationViewMenu.findItem(R.id.nav_mygroup).setVisible(false);
        }
        if ( ! showMarkAttendMenu() ) {
            navigationViewMenu.findItem(R.id.nav_markattend).setVisible(false);
        }
        if ( ! showOrganizationMenu() ) {
            navigationViewMenu.findItem(R.id.nav_orgs).setVisible(false);
        }
        if ( ! showMyTasksMenu() ) {
            navigationViewMenu.findItem(R.id.nav_connect).setVisible(false);
        }
        if ( ! showCalendarMenu() ) {
            navigationViewMenu.findItem(R.id.nav_cal).setVisible(false);
        }
        if ( ! showNotifMenu() ) {
            navigationViewMenu.findItem(R.id.nav_notif).setVisible(false);
        }
        // The Give and ER entries share the same predicate, so they are always shown or hidden
        // together.
        if ( ! showER_GivingMenu() ) {
            navigationViewMenu.findItem(R.id.nav_give).setVisible(false);
        }
        if ( ! showER_GivingMenu() ) {
            navigationViewMenu.findItem(R.id.nav_er).setVisible(false);
        }
        // showAccountMenu always returns true, so this entry is never hidden.
        if ( ! showAccountMenu() ) {
            navigationViewMenu.findItem(R.id.nav_account).setVisible(false);
        }
    } // onCreate

    /**
     * Null until onCreate or the first getCurrentUser call; after that every predicate reads this
     * one cached object.
     */
    CoreAcsUser _currentUser;

    /**
     * Lazily loads the user from GlobalState on the first call and returns the cached object
     * afterwards.
     */
    public CoreAcsUser getCurrentUser() {
        if (_currentUser == null) {
            _currentUser = GlobalState.getInstance().getUser();
        }
        return _currentUser;
    }

    /**
     * True only when RealmStatus equals 4.
     */
    private boolean isRealmActive() { // suppose to show realm menu, i.e, The selectACS Realm screen
        return (getCurrentUser().RealmStatus == 4);
    }

    private boolean isActiveRealmLogin() {
        return getCurrentUser().isRealmActive;
    }

    /**
     * True when the realm status check passes but the user's isRealmActive flag is false.
     */
    private boolean showRealmMenu() {
        return isRealmActive() && ! isActiveRealmLogin();
    }

    // IF Security is not 'Non Member' AND (Member Search OR Locate Person permission exists) AND NOT FSUser Login => Show People Menu Item
    private boolean showPeopleMenu() {
        // Example: a Staff user with Locate Person but not Member Search gets allowed = true; the
        // same user with FSUser as role is still hidden by isFSOnlyLogin.
        boolean allowed = (! getCurrentUser().SecurityRole.equals(CoreAcsUser.SECURITYROLE_NONMEMBER)
                            && (getCurrentUser().HasPermission(CoreAcsUser.PERMISSION_MEMBERSEARCH)
                                || getCurrentUser().HasPermission(CoreAcsUser.PERMISSION_LOCATEPERSON)));
        return !isFSOnlyLogin() && (allowed);
    }


    // IF this IS an FSOnly Login => NO My Group Menu
    private boolean showMyGroupMenu() {
        return
                !isFSOnlyLogin();
    }

    // IF the user has the Staff or Administrator Security role
    // OR (the user has the Lay Leader Security role AND the 'ViewPostAttendance' right is 'A')
    // AND this is NOT a FSOnly Login => Show Mark Attend Menu Item
    private boolean showMarkAttendMenu() {
        // Short-circuiting means Rights is read only for Lay Leaders; Staff and Administrators
        // pass without a ViewPostAttendance entry.
        boolean allowed = (getCurrentUser().SecurityRole.equals(CoreAcsUser.SECURITYROLE_STAFF))
                        || (getCurrentUser().SecurityRole.equals(CoreAcsUser.SECURITYROLE_ADMINISTRATOR))
                        || ( (getCurrentUser().SecurityRole.equals(CoreAcsUser.SECURITYROLE_LAYLEADER))
                                && (getCurrentUser().Rights.get("ViewPostAttendance").equals("A")) );
        return !isFSOnlyLogin() && (allowed);
    }

    // IF The User Has Organizations Available
    //  AND They have Permission to 'Locate Organizations'
    //  AND Permission to View The Organization Record
    // => Allow their Org Screen
    private boolean showOrganizationMenu() {
        return (getCurrentUser().OrgsAvailable)
                && getCurrentUser().HasPermission(CoreAcsUser.PERMISSION_LOCATEORGANIZATIONS)
                && getCurrentUser().HasPermission(CoreAcsUser.PERMISSION_VIEWORGANIZATIONRECORD);
    }

    // IF they have the 'Assigned Contacts Only' Permission AND an Individual is logged in
    //     Then => Allow their My Tasks/Connect Item
    private boolean showMyTasksMenu() {
        // A user whose IndvId is zero or negative never sees this entry, even with the permission.
        return (getCurrentUser().HasPermission(CoreAcsUser.PERMISSION_ASSIGNEDCONTACTSONLY))
                && (getCurrentUser().IndvId > 0);
    }

    private boolean showAccountMenu() {
        return true;
    }

    private boolean showCalendarMenu() {
        return true;
    }

    // IF they are NOT a FSUser Login => Allow their Notifications Item
    private boolean showNotifMenu() {
        return !isFSOnlyLogin();
    }

    /**
     * The role is trimmed here, so "FSUser " with padding still counts, whereas the role-constant
     * comparisons in the other predicates are exact.
     */
    private boolean isFSOnlyLogin() {
        return getCurrentUser().SecurityRole.trim().equals("FSUser");
    }

    /**
     * Requires the internal calendar to be off and CalendarDisabled to be set, on top of not being
     * a Non-Member and not an FSUser login.
     */
    private boolean showRegisterMenu() {
        boolean allowed = (! getCurrentUser().SecurityRole.equals(CoreAcsUser.SECURITYROLE_NONMEMBER))
                && ( ! getCurrentUser().internalCalendarEnabled) && (getCurrentUser().CalendarDisabled);
        return ! isFSOnlyLogin() && allowed;
    }

    // Giving must be enabled (Merchant Info Exists and allows a payment type)
    // AND a Staff or Administrator user must be an Individual login
    // AND a 'Non-Member' user needs Non-Member Giving enabled
    // AND This is NOT an FSOnly Login
    // => Allow their Give Menu Item
    private boolean showER_GivingMenu() {
        CoreAccountMerchant mi = getCurrentUser().getMerchantInfo();
        boolean allowed = (mi != null) && (mi.AllowACH || mi.AllowCreditDebitCards || mi.DebitCardsOnly);
        // Example: merchant info allowing ACH gives allowed = true; for a Staff user with IndvId 0
        // this line then turns it false.
        if (allowed && (getCurrentUser().SecurityRole.equals(CoreAcsUser.SECURITYROLE_STAFF)
                || getCurrentUser().SecurityRole.equals(CoreAcsUser.SECURITYROLE_ADMINISTRATOR)))
            allowed = (getCurrentUser().IndvId > 0);
        // Reaching this line with allowed true means the merchant check passed, so mi is non-null
        // here; a Non-Member also needs NonMemberGivingEnabled. Other roles pass on the merchant
        // check alone.
        if (allowed && getCurrentUser().SecurityRole.equals(CoreAcsUser.SECURITYROLE_NONMEMBER))
            allowed = (mi.NonMemberGivingEnabled);
        return !isFSOnlyLogin() && allowed;
    }

    @Override
    public boolean onSupportNavigateUp() { // back-arrow
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // If the drawer is open, Back closes it and stays on this screen; only a closed drawer
        // lets the activity handle Back normally.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.church_life_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

                // Routed through onBackPressed so an open drawer is closed before leaving the
                // screen.
                case android.R.id.home: // home-arrow
                onBackPressed();
                return true;

            case R.id.settings:
                // Java switch cases share one scope, so this variable is also reused by the
                // signout case below.
                Intent i = new Intent(getBaseContext(), Preferences.class);
                startActivity(i);
                return true;

            case R.id.signout:
                // set logout to true
                finish();
                // This activity is finished first, then the login screen is started with the
                // "logout" extra set to true.
                i = new Intent(getBaseContext(), LoginActivity.class);
                i.putExtra("logout", true);
                startActivity(i);
                return true;

                default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns the installed package's versionName, or "0.0" when the lookup throws; the exception
     * is passed to ExceptionHelper instead of being rethrown.
     */
    public String getVersion() {
        PackageManager manager = getPackageManager();
        String sv = "0.0";
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            sv = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionHelper.notifyNonUsers(e);
        }
        return sv;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) { // drawer navigation
        int id = item.getItemId();
        return handleNavigationSelection(id);
    }

    /**
     * Maps a drawer item id to its target activity. It does not consult the show* predicates, so a
     * hidden screen opens if a caller passes its id; goHome is the only helper here that checks a
     * predicate first.
     */
    public boolean handleNavigationSelection(int id) {
        Intent i = null;
        switch (id) {
            case R.id.nav_people:
                i = new Intent().setClass(this,IndividualListActivity.class);
                break;
            case R.id.nav_account:
                i = new Intent().setClass(this,MyInfoActivity.class);
                break;
            case R.id.nav_mygroup:
                i = new Intent().setClass(this,MyGroupListActivity.class);
                break;
            case R.id.nav_markattend:
                i = new Intent().setClass(this,MarkAttendListActivity.class);
                break;
            case R.id.nav_orgs:
                i = new Intent().setClass(this,OrganizationListActivity.class);
                break;
            case R.id.nav_give:
                i = new Intent().setClass(this,GivingActivity.class);
                break;
            case R.id.nav_er:
                i = new Intent().setClass(this,ERActivity.class);
                break;
            case R.id.nav_cal:
                i = new Intent().setClass(this,EventListActivity.class);
                break;
            case R.id.nav_connect:
                i = new Intent().setClass(this,AssignmentSummaryListActivity.class);
                break;
            case R.id.nav_notif:
                i = new Intent().setClass(this,pnListActivity.class);
                break;
        } // switch (id)

        startActivity(i);

        // A local lookup that shadows the drawer field; closing the drawer after starting the
        // activity leaves it shut when the user returns.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void showWaitDialog(String msg)
    {
        FragmentManager fm = getSupportFragmentManager();
        final DialogWaitWindowFragment fragment = new DialogWaitWindowFragment();
        fragment.setMessage(msg);
        // The "wait_fragment" tag is how dismissWaitDialog later finds this dialog.
        fragment.show(fm,"wait_fragment");
    }


    public void dismissWaitDialog() {
        Fragment fg = getSupportFragmentManager().findFragmentByTag("wait_fragment");
        // Does nothing when no fragment with that tag exists, so calling it without an open dialog
        // is harmless.
        if (fg != null) ((DialogFragment) fg).dismiss();
    }

    public boolean goToPNList() {
        handleNavigationSelection(R.id.nav_notif);
        return true;
    }

    /**
     * Opens the people list when permitted, otherwise the account screen; because showAccountMenu
     * is always true, one of the two always opens.
     */
    public boolean goHome() {
        if (showPeopleMenu()) {
            handleNavigationSelection(R.id.nav_people);
        } else if (showAccountMenu()) {
            handleNavigationSelection(R.id.nav_account);
        }
        return true;
    }

    public boolean goMyTaskList() {
        handleNavigationSelection(R.id.nav_connect);
        return true;
    } // goMyTaskList()

    public boolean goMarkAttendList() {
        handleNavigationSelection(R.id.nav_markattend);
        return true;
    }

    public void doUpdatePhoneKey()
    {
        // Reads the _currentUser field directly rather than getCurrentUser, so onCreate must
        // already have loaded the user.
        PushInfo pi = new PushInfo();
        pi.sitenumber = _currentUser.SiteNumber;
        pi.individ = _currentUser.IndvId;
        pi.familyid = _currentUser.FamId;
        pi.username = _currentUser.UserName;
        new UpdatePhoneKeyTask().execute(pi);
    } //doUpdatePhoneKey()

    /**
     * doInBackground runs the network post on a worker thread; any exception is kept in the field
     * e and reported from onPostExecute on the UI thread.
     */
    private class UpdatePhoneKeyTask extends AsyncTask<PushInfo, Void, Boolean>
    {
        private Exception e = null;
        @Override
        protected Boolean doInBackground(PushInfo... params) {
            Boolean r = false;
            try {
                // Exceptions are caught here rather than thrown, so a failed post never crashes
                // the worker thread.
                r = updatePhoneKey(params[0]);
            } catch (Exception ex) {
                e = ex;
            }
            return r;
        }

        @Override
        protected void onPostExecute(Boolean r) {
            if (e != null) {
                ExceptionHelper.notifyNonUsers(e);
                r = false;
            }
        }
    } // UpdatePhoneKeyTask

    /**
     * Builds the notifications client from the stored service URL, the application id and
     * GlobalState's site number, user name and password, then posts the push info. It returns true
     * whenever the post does not throw; failures surface as AppException.
     */
    private Boolean updatePhoneKey(PushInfo pi) throws AppException
    {
        AppPreferences appPrefs = new AppPreferences(getApplicationContext());
        GlobalState g = GlobalState.getInstance();
        String auth1 = appPrefs.getAuth1();
        String auth2 = appPrefs.getAuth2();
        String auth3 = appPrefs.getAuth3();
        String url = appPrefs.getWebServiceUrl();
        Log.d("cwb", "url > " + url);
        // The site number and credentials come from GlobalState, not from the PushInfo passed in.
        ApiNotifications apiNotifications = new ApiNotifications(url, config.APPLICATION_ID_VALUE, g.getSiteNumberInt(), g.getUserName(), g.getPassword());
        apiNotifications.postPhoneKey(pi);
        return true;
    } //updatePhoneKey

} // ChurchLifeMenu
