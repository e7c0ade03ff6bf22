/*
 * Tests the organization list and one organization's staff screen against a server that is started
 * and stopped around each test, after credentials are saved and the user is signed in
 * automatically. openStaff() lists the site's organizations, checks their names and taps one by
 * name. staff() then starts the staff screen and polls until its rows or an error dialog appear.
 * The tests check the staff rows and the dial and mail intents that tapping them starts.
 */
package com.welroto.churchlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.welroto.churchlife.listhandling.IndividualListItem;
import com.welroto.churchlife.listhandling.ThreeLineListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * Issue 9: the site's organizations, one organization's staff and acting on their rows.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new AppPreferences(RuntimeEnvironment.getApplication()).setAuth("staff@church.example", "Password1", 1);
        // A positive return is taken as a signed-in session, which the screens below need.
        assertTrue(SplashActivity.autoLoginIn(RuntimeEnvironment.getApplication()) > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the organization list and taps this organization; returns its staff screen, loaded. */
    private static OrganizationStaffActivity openStaff(String orgName) throws Exception {
        OrganizationListActivity orgs = Robolectric.buildActivity(OrganizationListActivity.class).setup().get();
        // Lets the organization list's load result reach the main looper before the adapter is
        // read.
        idle();
        ListView lv = (ListView) orgs.findViewById(R.id.ListView01);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row's name is read from line1 of its ThreeLineListItem.
            names.add(((ThreeLineListItem) lv.getAdapter().getItem(i)).getLine1());
        }
        assertEquals(Arrays.asList("Grace Church", "Grace Food Pantry", "Youth Council"), names);

        // The position is the organization's index in the listed names; 0 is passed as the row id.
        lv.performItemClick(null, names.indexOf(orgName), 0);
        Intent intent = shadowOf(orgs).getNextStartedActivity();
        // The tapped organization's name travels as the "orgname" extra, and staff() starts the
        // staff screen from this same intent.
        assertEquals(orgName, intent.getStringExtra("orgname"));
        return staff(intent);
    }

    /** Starts the staff screen and waits for its loading thread to finish. */
    private static OrganizationStaffActivity staff(Intent intent) throws Exception {
        OrganizationStaffActivity staff = Robolectric.buildActivity(OrganizationStaffActivity.class, intent).setup().get();
        ListView lv = (ListView) staff.findViewById(R.id.detailsListview);
        // Waits up to 500 passes of 10 ms, about 5 seconds, until the adapter is set or a dialog
        // is shown; idling on each pass runs what the loading thread posted to the main looper.
        for (int i = 0; i < 500 && lv.getAdapter() == null && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return staff;
    }

    private static IndividualListItem row(ListView lv, int position) {
        return (IndividualListItem) lv.getAdapter().getItem(position);
    }

    @Test
    public void listsOrganizationsAndActsOnAStaffRow() throws Exception {
        OrganizationStaffActivity staff = openStaff("Grace Church");
        assertEquals("Grace Church", ((TextView) staff.findViewById(R.id.nameTextView)).getText().toString());

        // Position, name, phone, email and address.
        ListView lv = (ListView) staff.findViewById(R.id.detailsListview);
        assertEquals(5, lv.getAdapter().getCount());
        // The position row is checked by its title and the other rows by their descriptions.
        assertEquals("Pastor SP", row(lv, 0).getTitle());
        assertTrue(row(lv, 1).getDescription().contains("Sam"));
        assertEquals("555-201-0101", row(lv, 2).getDescription());
        assertEquals("staff@church.example", row(lv, 3).getDescription());
        assertEquals("12 Church St", row(lv, 4).getDescription());

        // Row 2 is the phone row; tapping it starts a dial intent carrying the number.
        lv.performItemClick(null, 2, 2);
        Intent dial = shadowOf(staff).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getData().toString().contains("555-201-0101"));

        // Row 3, the email row, starts a SENDTO intent with a mailto URI.
        lv.performItemClick(null, 3, 3);
        Intent mail = shadowOf(staff).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:staff@church.example", mail.getData().toString());
    }

    @Test
    public void anOrganizationWithoutStaffSaysSo() throws Exception {
        ListView lv = (ListView) openStaff("Youth Council").findViewById(R.id.detailsListview);
        // With no staff, the list holds a single message row instead of being empty.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Sorry, no staff records found.", row(lv, 0).getDescription());
    }

    @Test
    public void anOrganizationOfNoSiteIsReported() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrganizationStaffActivity.class);
        // Organization id 99 belongs to no site, so the screen shows the not-found message as a
        // dialog.
        intent.putExtra("orgid", 99);
        intent.putExtra("orgname", "Nowhere");
        // staff() stops waiting once the error dialog appears, since no adapter is ever set.
        staff(intent);
        assertEquals("What was asked for was not found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
