package com.welroto.churchlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welroto.churchlife.listhandling.CalendarAdapter;
import com.welroto.churchlife.webservice.IEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

/**
 * Issue 8: the event list and an event's details, the month view, the calendar filter, and the
 * internal calendar. The seed's events lie a number of days from today, so any date will do.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Runs each AsyncTask's background work synchronously on the calling thread; its result is
        // still posted to the main looper, which idle then drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void signIn(String user) throws Exception {
        new AppPreferences(RuntimeEnvironment.getApplication()).setAuth(user, "Password1", 1);
        // autoLoginIn must report a positive result, or the test fails before any screen is
        // opened.
        assertTrue(SplashActivity.autoLoginIn(RuntimeEnvironment.getApplication()) > 0);
    }

    private static void idle() {
        // Runs every task already queued on the main looper, such as results posted by background
        // loads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible; the idle
        // after it lets the first load's result reach the views.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static List<String> names(ListView lv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Every adapter item is read as an IEvent, including the single no-results row that
            // the last list test expects.
            names.add(((IEvent) lv.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the row of this event; returns the details screen that the tap starts. */
    private static EventActivity open(Activity list, String name) {
        ListView lv = (ListView) list.findViewById(R.id.ListView01);
        // indexOf gives -1 for a name that is not listed, so callers must pass a name the list
        // shows.
        int position = names(lv).indexOf(name);
        lv.performItemClick(null, position, position);
        // The tap only records the started intent; the details screen is then built separately
        // from that intent.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
        return start(EventActivity.class, intent);
    }

    private static String day(int daysFromToday) {
        GregorianCalendar c = new GregorianCalendar();
        c.add(GregorianCalendar.DATE, daysFromToday);
        // Locale.US keeps the digits stable, and the yyyy-MM-dd form is the form that
        // CalendarAdapter.dayString entries are looked up by.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    @Test
    public void listsUpcomingEventsAndOpensOne() throws Exception {
        signIn("staff@church.example");
        EventListActivity list = start(EventListActivity.class, null);

        // From today to a month ahead, by start: past and later events are left out.
        ListView lv = (ListView) list.findViewById(R.id.ListView01);
        assertEquals(Arrays.asList("Sunday Worship", "Youth Night", "Choir Rehearsal", "Youth Retreat"), names(lv));

        EventActivity event = open(list, "Sunday Worship");
        // An event from a regular calendar passes its calendar id; the internal calendar test
        // checks the eventid extra instead.
        assertEquals("1", event.getIntent().getStringExtra("calendarid"));
        assertEquals("Sunday Worship", text(event, R.id.nameTextView));
        assertEquals("10:00 AM - 11:30 AM", text(event, R.id.timeTextView));
        assertEquals("Sanctuary", text(event, R.id.locationTextView));
        assertEquals("Ushers arrive at 9:30.", text(event, R.id.noteTextView));
        // The date line uses the default locale and two spaces after the comma, matching the
        // details screen's format.
        assertEquals(new SimpleDateFormat("EEEE,  MMMM d, yyyy").format(new GregorianCalendar().getTime()), text(event, R.id.dateTextView));
    }

    @Test
    public void monthViewStepsMonthsAndListsAndMarksATappedDay() throws Exception {
        signIn("staff@church.example");
        EventListActivity list = start(EventListActivity.class, null);
        // The month view opens from the list's menu; its intent is taken and started the same way
        // the details screen is.
        shadowOf(list).clickMenuItem(R.id.monthview);
        Intent intent = shadowOf(list).getNextStartedActivity();
        EventMonthViewActivity month = start(EventMonthViewActivity.class, intent);
        ListView lv = (ListView) month.findViewById(R.id.ListView01);
        GridView grid = (GridView) month.findViewById(R.id.gridview);

        // Today's events, today marked on this month's grid.
        GregorianCalendar shown = new GregorianCalendar();
        assertEquals(android.text.format.DateFormat.format("MMMM yyyy", shown).toString(), text(month, R.id.title));
        // Below the grid, the list first shows only today's two events.
        assertEquals(Arrays.asList("Sunday Worship", "Youth Night"), names(lv));
        assertTrue(marked(grid, day(0)));

        // Next and previous month: whole weeks from Sunday holding every day of the month.
        month.findViewById(R.id.next).performClick();
        shown.set(GregorianCalendar.DAY_OF_MONTH, 1);
        shown.add(GregorianCalendar.MONTH, 1);
        assertEquals(android.text.format.DateFormat.format("MMMM yyyy", shown).toString(), text(month, R.id.title));
        assertGrid(shown);
        month.findViewById(R.id.previous).performClick();
        month.findViewById(R.id.previous).performClick();
        // Two taps back from the next month land on the month before the current one.
        shown.add(GregorianCalendar.MONTH, -2);
        assertEquals(android.text.format.DateFormat.format("MMMM yyyy", shown).toString(), text(month, R.id.title));
        assertGrid(shown);
        // One tap forward returns to the current month before a day is tapped.
        month.findViewById(R.id.next).performClick();

        // A tapped day (three days on, perhaps in the next month) lists its event and is marked.
        if (!CalendarAdapter.dayString.contains(day(3))) {
            month.findViewById(R.id.next).performClick();
        }
        int position = CalendarAdapter.dayString.indexOf(day(3));
        // A cell view is built to pass to the click; idle then lets the tapped day's events load
        // into the list.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
        assertEquals(Arrays.asList("Choir Rehearsal"), names(lv));
        assertTrue(marked(grid, day(3)));

        // From the 31st, next and previous step to the month beside it, however short.
        month.month.set(2027, GregorianCalendar.JANUARY, 31);
        month.findViewById(R.id.next).performClick();
        assertEquals("February 2027", text(month, R.id.title));
        month.month.set(2027, GregorianCalendar.MARCH, 31);
        month.findViewById(R.id.previous).performClick();
        assertEquals("February 2027", text(month, R.id.title));
    }

    private static boolean marked(GridView grid, String day) {
        // dayString is the adapter's static list of the days in the shown grid, so a cell's
        // position is the index of its date there.
        int position = CalendarAdapter.dayString.indexOf(day);
        View cell = grid.getAdapter().getView(position, null, grid);
        // A day counts as marked when its cell's date_icon is visible.
        return cell.findViewById(R.id.date_icon).getVisibility() == View.VISIBLE;
    }

    /**
     * Checks that the day list is whole weeks, starting on the Sunday on or before the 1st and
     * covering every day of the month. Example: a month whose 1st is a Wednesday gives DAY_OF_WEEK
     * 4 minus SUNDAY 1, that is 3 leading days. Entry 3 is then the 1st, entry 0 is the Sunday
     * three days earlier, and the last entry is days.size() - 1 days after entry 0.
     */
    private static void assertGrid(GregorianCalendar month) {
        List<String> days = CalendarAdapter.dayString;
        assertEquals(0, days.size() % 7);
        GregorianCalendar first = (GregorianCalendar) month.clone();
        first.set(GregorianCalendar.DAY_OF_MONTH, 1);
        int leading = first.get(GregorianCalendar.DAY_OF_WEEK) - GregorianCalendar.SUNDAY;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        assertEquals(df.format(first.getTime()), days.get(leading));
        first.add(GregorianCalendar.DATE, -leading);
        assertEquals(df.format(first.getTime()), days.get(0));
        first.add(GregorianCalendar.DATE, days.size() - 1);
        // The entries after the leading days must number at least the month's length, for example
        // 31 for a 31-day month.
        assertTrue(days.size() - leading >= month.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
        assertEquals(df.format(first.getTime()), days.get(days.size() - 1));
    }

    @Test
    public void filterHidesUncheckedCalendarAndKeepsTheChoice() throws Exception {
        signIn("staff@church.example");
        EventListActivity list = start(EventListActivity.class, null);
        shadowOf(list).clickMenuItem(R.id.filter);
        idle();
        // The picker dialog fragment is found by its tag once the menu tap has been idled.
        DialogListMultiSelectFragment picker = (DialogListMultiSelectFragment) list.getSupportFragmentManager().findFragmentByTag("calendarpicker");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ListView choices = dialog.getListView();

        // With no saved choice every calendar is checked.
        assertEquals("Youth", choices.getAdapter().getItem(1).toString());
        assertTrue(choices.isItemChecked(0) && choices.isItemChecked(1));

        // Tapping the second row unchecks the Youth calendar, and the positive button applies the
        // choice.
        choices.performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ListView lv = (ListView) list.findViewById(R.id.ListView01);
        // Youth Night and Youth Retreat, both from the Youth calendar, are now left out.
        assertEquals(Arrays.asList("Sunday Worship", "Choir Rehearsal"), names(lv));

        // Kept: a new list shows the same calendars only.
        EventListActivity again = start(EventListActivity.class, null);
        assertEquals(Arrays.asList("Sunday Worship", "Choir Rehearsal"), names((ListView) again.findViewById(R.id.ListView01)));
    }

    @Test
    public void internalCalendarUserSeesItsEventsAndDetails() throws Exception {
        // This user's list holds only the internal calendar's events, and opening one passes an
        // event id.
        signIn("office@church.example");
        EventListActivity list = start(EventListActivity.class, null);
        assertEquals(Arrays.asList("Council Meeting", "Trustees Meeting"), names((ListView) list.findViewById(R.id.ListView01)));

        EventActivity event = open(list, "Council Meeting");
        assertEquals("501", event.getIntent().getStringExtra("eventid"));
        assertEquals("7:00 PM - 8:30 PM", text(event, R.id.timeTextView));
        assertEquals("Room 101", text(event, R.id.locationTextView));
        assertEquals("Monthly church council.", text(event, R.id.descriptionTextView));
    }

    @Test
    public void aUserWithNeitherCalendarSeesNoEventsAndNoError() throws Exception {
        // The seed user's record is changed before sign-in so that both the calendar and the
        // internal calendar are off.
        server.find("users", "UserName", "fs@church.example").put("CalendarDisabled", true).put("internalCalendarEnabled", false);
        signIn("fs@church.example");
        EventListActivity list = start(EventListActivity.class, null);
        // The only dialog shown is the loading one: no error is reported.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog);
        // The list shows a single row with the no-results text instead of events.
        assertEquals(Arrays.asList(list.getString(R.string.EventList_NoResults)), names((ListView) list.findViewById(R.id.ListView01)));
    }

    @Test
    public void anEventThatIsGoneIsReported() throws Exception {
        signIn("staff@church.example");
        EventListActivity list = start(EventListActivity.class, null);
        ListView lv = (ListView) list.findViewById(R.id.ListView01);
        lv.performItemClick(null, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The event is removed from the server after its intent was built, so the details screen's
        // own fetch finds nothing.
        server.array("events").remove(0);

        start(EventActivity.class, intent);
        assertEquals("The event was not found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
