/*
 * Tests people search, a person's screen and a person's staff positions against a server that is
 * started and stopped around each test, after credentials are saved and the user is signed in
 * automatically. The helpers chain together: peopleList() opens the search screen, search() runs a
 * query, and openPerson() taps the first result and starts the person screen from the intent that
 * tap produced. touchAndTap() sends a press at a chosen fraction of the list's width before
 * tapping a row. The tests press near the left (0.2) to dial, map and open screens, and near the
 * right (0.9) to text and email. Other tests call the individuals web API directly through api().
 */
package com.welroto.churchlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welroto.churchlife.listhandling.DefaultListItem;
import com.welroto.churchlife.listhandling.IndividualListItem;
import com.welroto.churchlife.webservice.ApiIndividuals;
import com.welroto.churchlife.webservice.ChangeRequest;
import com.welroto.churchlife.webservice.CoreIndividualDetail;
import com.welroto.churchlife.webservice.CoreIndividualPhone;
import com.welroto.churchlife.webservice.CorePagedResult;
import com.welroto.churchlife.webservice.CoreStaff;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import standin.StandInServer;

/**
 * Issue 4: search people and page, open a person and act on their rows, their groups and change
 * request screen, and a person's staff positions.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Background work runs at once, its result on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new AppPreferences(RuntimeEnvironment.getApplication()).setAuth("staff@church.example", "Password1", 1);
        // Automatic sign-in must succeed, with a positive return, before any screen loads people.
        assertTrue(SplashActivity.autoLoginIn(RuntimeEnvironment.getApplication()) > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static IndividualListActivity peopleList() {
        IndividualListActivity activity = Robolectric.buildActivity(IndividualListActivity.class).setup().get();
        // Lets the initial blank search's results reach the list before it is read.
        idle();
        return activity;
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    private static String title(ListView lv, int position) {
        Object item = lv.getAdapter().getItem(position);
        // The "more" and "no results" rows are DefaultListItems and person rows are
        // IndividualListItems; both kinds expose a title.
        return item instanceof DefaultListItem ? ((DefaultListItem) item).getTitle() : ((IndividualListItem) item).getTitle();
    }

    private static void tap(ListView lv, int position) {
        // The position doubles as the row id; idle() then runs whatever the click posted, such as
        // loading the next page.
        lv.performItemClick(null, position, position);
        idle();
    }

    private static void search(IndividualListActivity activity, String text) {
        EditText box = (EditText) activity.findViewById(R.id.searchEditText);
        box.setText(text);
        // Sending the keyboard's search action runs the query for the entered text.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** Opens a person from the people search, as a user would; returns the person's screen. */
    private static IndividualActivity openPerson(String searchText) {
        IndividualListActivity people = peopleList();
        search(people, searchText);
        tap(list(people, R.id.ListView01), 0);
        Intent intent = shadowOf(people).getNextStartedActivity();
        assertEquals(IndividualActivity.class.getName(), intent.getComponent().getClassName());
        // setup() and idle() let the person's details load before the screen is returned.
        IndividualActivity person = Robolectric.buildActivity(IndividualActivity.class, intent).setup().get();
        idle();
        return person;
    }

    /** The row whose title (or, for rows without one, whose first line) is this text. */
    private static int row(ListView lv, String text) {
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            IndividualListItem item = (IndividualListItem) a.getItem(i);
            // Rows without a title are matched by description, for example a phone row matched by
            // its number "555-201-0101".
            if (text.equals(item.getTitle()) || text.equals(item.getDescription())) {
                return i;
            }
        }
        // Failing here names the missing text instead of passing a -1 position on to the tap.
        throw new AssertionError("no row " + text);
    }

    /** Touches the list at this fraction of its width, then taps the row. */
    private static Intent touchAndTap(IndividualActivity person, String rowText, float fraction) {
        ListView lv = list(person, R.id.detailsListview);
        long t = SystemClock.uptimeMillis();
        // The ACTION_DOWN event is placed at x equal to width times fraction and y equal to 1; it
        // is dispatched before the click, so the row's action can depend on where it was pressed.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, lv.getWidth() * fraction, 1, 0));
        tap(lv, row(lv, rowText));
        // Returns the intent the row's action started, or null if it started none.
        return shadowOf(person).getNextStartedActivity();
    }

    @Test
    public void searchPagesWithMoreRowAndShowsNoResults() {
        IndividualListActivity people = peopleList();
        ListView lv = list(people, R.id.ListView01);
        String more = people.getString(R.string.IndividualList_More);

        // A blank search finds everyone, ten a page, sorted by last name, with the "more" row.
        assertEquals(11, lv.getAdapter().getCount());
        assertEquals("Adams, Fay", title(lv, 0));
        assertEquals(more, title(lv, 10));
        // Each pass taps the "more" row, now at index row, which appends ten people and a new
        // "more" row: tapping 10 gives 21 rows, tapping 20 gives 31, and so on up to tapping 40,
        // which gives 51.
        for (int row = 10; row < 50; row += 10) {
            tap(lv, row);
            assertEquals(row + 11, lv.getAdapter().getCount());
        }
        // The sixth page brings only four people, 54 in all, and no "more" row, so index 53 is the
        // last person.
        tap(lv, 50);
        assertEquals(54, lv.getAdapter().getCount());
        assertEquals("Stone, Max", title(lv, 53));

        // Part of a name; the goes-by name stands for the first name.
        search(people, "son");
        // Four rows match, sorted by last name with Johnson, Carl first.
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals("Johnson, Carl", title(lv, 0));
        assertEquals("Peterson, Dee", title(lv, 2));

        search(people, "nobody");
        assertEquals(1, lv.getAdapter().getCount());
        // With no match, the list holds one no-results row, and tapping it starts nothing.
        assertTrue(((DefaultListItem) lv.getAdapter().getItem(0)).isNoResultsItem());
        tap(lv, 0);
        assertNull(shadowOf(people).getNextStartedActivity());
    }

    @Test
    public void openPersonShowsHeaderAndRowsDialTextEmailMap() {
        IndividualActivity person = openPerson("staff");
        IndividualHeaderLayout header = (IndividualHeaderLayout) person.findViewById(R.id.individualHeaderLayout);
        assertEquals("Rev. Sam Staff", header.getHeaderText());
        // The picture the stand-in serves replaced the initials.
        assertEquals("", header.getAvatarText());
        // The change request marker is hidden for this person when the screen first opens.
        assertEquals(View.GONE, person.findViewById(R.id.changeRequestImageView).getVisibility());

        // Pressing at 0.2 on the first phone dials it; pressing at 0.9 on the second sends it a
        // text.
        Intent dial = touchAndTap(person, "555-201-0101", 0.2f);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-201-0101", dial.getDataString());
        Intent text = touchAndTap(person, "555-201-0102", 0.9f);
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("smsto:555-201-0102", text.getDataString());
        Intent mail = touchAndTap(person, "staff@church.example", 0.9f);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:staff@church.example", mail.getDataString());
        Intent map = touchAndTap(person, "12 Church St", 0.2f);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map query joins the street and the city line; decoding undoes the URI escaping of
        // spaces and commas.
        assertEquals("geo:0,0?q=12 Church St, Springfield, IL 62701", Uri.decode(map.getDataString()));
    }

    @Test
    public void personWithoutPictureShowsInitialsAndAddressLines() {
        IndividualActivity person = openPerson("baker");
        IndividualHeaderLayout header = (IndividualHeaderLayout) person.findViewById(R.id.individualHeaderLayout);
        // Without a picture, the avatar shows initials, here "AB".
        assertEquals("AB", header.getAvatarText());
        ListView lv = list(person, R.id.detailsListview);
        IndividualListItem address = (IndividualListItem) lv.getAdapter().getItem(row(lv, "40 Elm Ave"));
        // Address rows carry the second street line and the city line in description2 and
        // description3.
        assertEquals("Apt 4", address.getDescription2());
        assertEquals("Springfield, IL 62704", address.getDescription3());
    }

    @Test
    public void personOpensGroupsAndChangeRequestAndReloadsOnChange() throws Exception {
        IndividualActivity person = openPerson("staff");

        Intent groups = touchAndTap(person, person.getString(R.string.Individual_Groups), 0.2f);
        assertEquals(MyGroupListActivity.class.getName(), groups.getComponent().getClassName());
        // The groups screen gets the person's id, 1, as the "indvnumber" extra.
        assertEquals(1, groups.getIntExtra("indvnumber", 0));

        touchAndTap(person, person.getString(R.string.Individual_RequestChange), 0.2f);
        // The change request screen is started for a result, which the test delivers back below.
        Intent cr = shadowOf(person).getNextStartedActivityForResult().intent;
        assertEquals(IndividualChangeRequestActivity.class.getName(), cr.getComponent().getClassName());
        // The person's details are passed as a string and parsed back here, to check that the
        // phones and addresses came through.
        CoreIndividualDetail handed = CoreIndividualDetail.GetCoreIndividualDetail(cr.getStringExtra("individual"));
        assertEquals(1, handed.IndvId);
        assertEquals(2, handed.Phones.size());
        assertEquals("Mobile", handed.Phones.get(1).PhoneType);
        assertEquals("Springfield, IL 62701", handed.Addresses.get(0).CityStateZip);

        // A change request is posted while the change screen is open.
        GlobalState gs = GlobalState.getInstance();
        ChangeRequest change = new ChangeRequest();
        CoreIndividualPhone phone = CoreIndividualPhone.NewCoreIndividualPhone();
        phone.PhoneNumber = "555-201-0199";
        phone.PhoneTypeId = 3;
        change.setObject(phone);
        // Posts a phone change request through the API, so that fetching the person again finds a
        // pending request.
        api().phoneSave(gs.getUserName(), gs.getPassword(), config.APPLICATION_ID_VALUE, 1, change);
        View pending = person.findViewById(R.id.changeRequestImageView);

        // Back with nothing changed: no reload. Back after a change: the person is fetched again.
        shadowOf(person).receiveResult(cr, Activity.RESULT_OK, null);
        idle();
        // Without the dirty flag, the result causes no reload, so the marker stays hidden despite
        // the new request.
        assertEquals(View.GONE, pending.getVisibility());
        // Setting the flag named by Individual_DirtyFlag makes the next result reload the person.
        gs.setDirtyFlag(person.getString(R.string.Individual_DirtyFlag));
        shadowOf(person).receiveResult(cr, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.VISIBLE, pending.getVisibility());
        // The reload clears the flag, so a later result would not reload again.
        assertFalse(gs.getDirtyFlagExists(person.getString(R.string.Individual_DirtyFlag)));
    }

    @Test
    public void changeRequestRowOnlyWithTheRight() {
        // Setting the user's CreateChangeRequest right to "N" before the person is opened leaves
        // out the change request row, so Groups is the last row.
        GlobalState.getInstance().getUser().Rights.put("CreateChangeRequest", "N");
        IndividualActivity person = openPerson("staff");
        ListView lv = list(person, R.id.detailsListview);
        assertEquals(person.getString(R.string.Individual_Groups), title(lv, lv.getAdapter().getCount() - 1));
    }

    @Test
    public void personTheServiceDoesNotGiveShowsAnErrorAndOpensNothing() {
        IndividualListActivity people = peopleList();
        // Loading id 999, which the service does not return, must start no activity and must show
        // an error dialog.
        new IndividualActivityLoader(people, "Loading").loadIndividualWithProgressWindow(999);
        idle();
        assertNull(shadowOf(people).getNextStartedActivity());
        TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("This person could not be loaded.", message.getText().toString());
    }

    @Test
    public void staffReturnsPositionsOfAPerson() throws Exception {
        CorePagedResult<List<CoreStaff>> staff = api().staff(1, 0);
        assertEquals(2, staff.Page.size());
        assertEquals("Pastor SP", staff.Page.get(0).getPositionForDisplay());
        assertEquals("Grace Food Pantry", staff.Page.get(1).Org_RefName);
        assertTrue(staff.Page.get(0).Ordained);
        // A person with no positions gives an empty page, while the unknown id 999 gives null.
        assertEquals(0, api().staff(3, 0).Page.size());
        assertNull(api().staff(999, 0));
    }

    private static ApiIndividuals api() {
        GlobalState gs = GlobalState.getInstance();
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // The URL comes from saved preferences, and the site number and credentials from the
        // signed-in state.
        return new ApiIndividuals(prefs.getWebServiceUrl(), config.APPLICATION_ID_VALUE, gs.getSiteNumberInt(), gs.getUserName(), gs.getPassword());
    }
}
