/*
 * Checks the group list screen and its three roster screens against a local server, signing in
 * before each test and running AsyncTask background work on the calling thread. Static helpers
 * build a screen from an Intent and idle the main looper so the loaded list is shown, read the
 * first lines of its ListView rows, and tap a row by its first line to get the Intent it started,
 * which is null when the tap opens nothing. The group list is opened for the signed-in user, or
 * for another person through the indvnumber extra.
 */
package com.welroto.churchlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.welroto.churchlife.listhandling.ThreeLineListItem;
import com.welroto.churchlife.listhandling.ThreeLineListItemAdapter;
import com.welroto.churchlife.webservice.ApiAccounts;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/**
 * Issue 6: my groups, another person's groups, and the three kinds of roster.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        signIn("staff@church.example");
        // AsyncTasks run their background part at once, on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Stores the user from the accounts client and its password in shared global state; tests call
     * it again to switch to another account.
     */
    static void signIn(String user) throws Exception {
        GlobalState.getInstance().setUser(new ApiAccounts(config.CORE_SERVICE_URL_VALUE, config.APPLICATION_ID_VALUE, 1, user, "Password1").user());
        GlobalState.getInstance().setPassword("Password1");
    }

    /**
     * Idling after setup runs the posted results of the load, so the list holds rows before the
     * caller reads it.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static ThreeLineListItemAdapter list(Activity a) {
        return (ThreeLineListItemAdapter) ((ListView) a.findViewById(R.id.ListView01)).getAdapter();
    }

    static List<String> lines(Activity a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list(a).getCount(); i++) {
            l.add(list(a).getItem(i).getLine1());
        }
        return l;
    }

    /** Taps the row whose first line is line1 and returns the screen it started, or null. */
    static Intent tap(Activity a, String line1) {
        ListView lv = a.findViewById(R.id.ListView01);
        // A missing row fails with the row text and the whole list in the message, instead of
        // tapping position -1.
        int pos = lines(a).indexOf(line1);
        assertTrue(line1 + " in " + lines(a), pos >= 0);
        // No row view is passed; the position doubles as the row id.
        lv.performItemClick(null, pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private Intent myGroups(Intent extras) {
        // Sets the target class on the given Intent and keeps its extras, so indvnumber reaches
        // the screen.
        return extras.setClass(org.robolectric.RuntimeEnvironment.getApplication(), MyGroupListActivity.class);
    }

    @Test
    public void myGroupsListsEachOfMyGroupsOnce() {
        MyGroupListActivity a = open(MyGroupListActivity.class, myGroups(new Intent()));
        assertEquals("My Groups", a.getTitle().toString());
        // IndvId 1 leads and attends the Bible study: with duplicates off it is listed once
        assertEquals(java.util.Arrays.asList("Tuesday Bible Study", "Adult Sunday School", "Sanctuary Choir",
                "Food Pantry > Saturday Crew"), lines(a));
    }

    @Test
    public void anotherPersonsGroupsShowDuplicatesAndOpenNoRoster() {
        // With indvnumber 2 the title is "Groups", duplicate groups stay, the second row shows the
        // role "Leader", and tapping a group opens no roster.
        MyGroupListActivity a = open(MyGroupListActivity.class, myGroups(new Intent().putExtra("indvnumber", 2)));
        assertEquals("Groups", a.getTitle().toString());
        assertEquals(java.util.Arrays.asList("Tuesday Bible Study", "Young Adults", "Young Adults", "Sanctuary Choir"), lines(a));
        assertEquals("Leader", list(a).getItem(1).getLine3());
        assertNull(tap(a, "Young Adults"));
    }

    @Test
    public void eachKindOfGroupOpensItsRoster() {
        MyGroupListActivity a = open(MyGroupListActivity.class, myGroups(new Intent()));

        Intent group = tap(a, "Adult Sunday School");
        assertEquals(MyGroupRostersActivity.class.getName(), group.getComponent().getClassName());
        // A type 0 group opens the plain roster with its id 31; below, the activity row opens the
        // activity roster keyed by reserveid 5, and the type 4 small group opens the small-group
        // roster.
        assertEquals(31, group.getIntExtra("groupid", 0));
        assertEquals(0, group.getIntExtra("grouptype", -1));
        Activity roster = open(MyGroupRostersActivity.class, group);
        assertEquals("Adult Sunday School", roster.getTitle().toString());
        assertEquals(3, lines(roster).size());

        Intent activity = tap(a, "Food Pantry > Saturday Crew");
        assertEquals(MyGroupActRostersActivity.class.getName(), activity.getComponent().getClassName());
        assertEquals(5, activity.getIntExtra("reserveid", 0));
        assertEquals(3, lines(open(MyGroupActRostersActivity.class, activity)).size());

        Intent small = tap(a, "Tuesday Bible Study");
        assertEquals(MyGroupSGRostersActivity.class.getName(), small.getComponent().getClassName());
        assertEquals(4, small.getIntExtra("grouptype", -1));
        Activity sg = open(MyGroupSGRostersActivity.class, small);
        assertEquals(3, lines(sg).size());
        // Row ids are person ids as text, so the first small-group member has id "1".
        assertEquals("1", list(sg).getItem(0).getId());
    }

    @Test
    public void theLongRosterPagesOnTheMoreRow() {
        MyGroupListActivity a = open(MyGroupListActivity.class, myGroups(new Intent()));
        Activity choir = open(MyGroupRostersActivity.class, tap(a, "Sanctuary Choir"));
        String more = choir.getString(R.string.IndividualList_More);
        // A page holds 50 people, then the more row at index 50.
        assertEquals(51, lines(choir).size());
        assertEquals(more, lines(choir).get(50));

        tap(choir, more);
        // The second page follows the first and the more row is gone: 54 people in all
        assertEquals(54, lines(choir).size());
        assertTrue(lines(choir).contains("Dan Hart"));
        assertTrue(!lines(choir).contains(more));

        Intent person = tap(choir, "Dan Hart");
        assertEquals(IndividualActivity.class.getName(), person.getComponent().getClassName());
        // The person screen gets the chosen person as a JSON string, here with IndvId 130.
        assertTrue(person.getStringExtra("individual").contains("\"IndvId\":130"));
    }

    @Test
    public void aMemberOpensThatPerson() {
        MyGroupListActivity a = open(MyGroupListActivity.class, myGroups(new Intent()));
        Activity sg = open(MyGroupSGRostersActivity.class, tap(a, "Tuesday Bible Study"));
        String second = lines(sg).get(1);
        Intent person = tap(sg, second);
        assertEquals(IndividualActivity.class.getName(), person.getComponent().getClassName());
        assertTrue(person.getStringExtra("individual").contains("\"IndvId\":2"));
    }

    @Test
    public void aUserWithoutPeopleRightsOpensNoRoster() throws Exception {
        // A non-member with no search rights who belongs to groups
        server.find("users", "UserName", "guest@church.example").put("IndvId", 3);
        signIn("guest@church.example");
        MyGroupListActivity a = open(MyGroupListActivity.class, myGroups(new Intent()));
        assertEquals("Food Pantry > Saturday Crew", lines(a).get(lines(a).size() - 1));
        assertNull(tap(a, "Food Pantry > Saturday Crew"));
    }

    @Test
    public void tappingTheNoGroupsRowOpensNothing() throws Exception {
        // The admin account has no groups, so the list shows a single no-results row, and tapping
        // it opens nothing.
        signIn("admin@church.example");
        MyGroupListActivity a = open(MyGroupListActivity.class, myGroups(new Intent()));
        assertEquals(java.util.Arrays.asList(a.getString(R.string.MyGroupList_NoResults)), lines(a));
        assertNull(tap(a, a.getString(R.string.MyGroupList_NoResults)));
    }
}
