/*
 * Drives the attendance flow through its screens. roster() walks from the group list to one date's
 * roster, check() and total() work that roster, and post() fills in the post screen and returns
 * the dialog it ends with. Each test starts a fresh server and signs in. It then reads what the
 * server recorded, through marking(), to see who was sent as present or absent. AsyncTask bodies
 * run inline, so after a click only the main looper needs idling for results and dialogs to
 * appear.
 */
package com.welroto.churchlife;

import static com.welroto.churchlife.GroupsTest.lines;
import static com.welroto.churchlife.GroupsTest.list;
import static com.welroto.churchlife.GroupsTest.open;
import static com.welroto.churchlife.GroupsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.welroto.churchlife.listhandling.ThreeLineListItemAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/**
 * Issue 7: marking attendance for a small group and a class, and remarking a posted date.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkAttendTest {

    /**
     * Holds the arrays the server records, such as "markings" and "markingEmails", which the tests
     * read after posting.
     */
    StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        GroupsTest.signIn("staff@church.example");
        // Runs each AsyncTask body at once on the calling thread; its result still arrives through
        // the main looper, which is why idle() follows each post.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Mark Attendance, then the group, then its date at this row: the roster screen. */
    private Activity roster(String group, int dateRow) {
        MarkAttendListActivity list = open(MarkAttendListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MarkAttendListActivity.class));
        // Tapping a group starts no activity (null), because its dates are listed in the same
        // screen, as the last test shows.
        assertEquals(null, tap(list, group));
        ListView lv = list.findViewById(R.id.ListView01);
        // Position and id are both the date row, so row 0 is the first date listed and row 1 the
        // one after it.
        lv.performItemClick(null, dateRow, dateRow);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MarkAttendRosterActivity.class.getName(), next.getComponent().getClassName());
        return open(MarkAttendRosterActivity.class, next);
    }

    /** Clicks the check box of the roster row for this person. */
    private static void check(Activity a, String name) {
        // Builds a fresh row view for the person's position and clicks its check box; the name
        // must be one of the roster's lines, as the tests take it from lines() of the same screen.
        ThreeLineListItemAdapter adapter = list(a);
        int pos = lines(a).indexOf(name);
        ((CheckBox) adapter.getView(pos, null, null).findViewById(R.id.markattendcheckbox)).performClick();
    }

    private static String total(Activity a) {
        // Reads the header, such as "Total Marked Present: 2", which the roster updates on each
        // check.
        return ((TextView) a.findViewById(R.id.headerTextView2)).getText().toString();
    }

    /** Continue on the roster, visitors and comment, post; returns the success dialog. */
    private static AlertDialog post(Activity roster, String visitors, String comment) {
        // Continue starts the post screen, which is then opened from the next started intent.
        roster.findViewById(R.id.continueButton).performClick();
        Activity post = open(MarkAttendPostActivity.class, shadowOf(roster).getNextStartedActivity());
        ((EditText) post.findViewById(R.id.etAddPart)).setText(visitors);
        ((EditText) post.findViewById(R.id.etComment)).setText(comment);
        post.findViewById(R.id.postMarkingsButton).performClick();
        // Lets the inline post's result reach the main looper, so the result dialog exists before
        // it is read.
        idle();
        // The latest dialog is either the success message or the one shown for a failed post.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private JsonNode marking(int group) {
        // Returns the first unapplied marking for the group, or null when none was recorded, as
        // after a failed post.
        for (JsonNode m : server.array("markings")) {
            if (m.path("Group_ID").asInt() == group && !m.path("Applied").asBoolean()) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void markASmallGroup() {
        Activity r = roster("Tuesday Bible Study", 0);
        assertEquals(3, lines(r).size());
        // Rows 0 and 2 become present and row 1 absent, which the server records below as Present
        // [1,3] and Absent [2].
        check(r, lines(r).get(0));
        check(r, lines(r).get(2));
        assertEquals("Total Marked Present: 2", total(r));

        AlertDialog done = post(r, "1", "Good night");
        assertEquals("Markings have been posted.", shadowOf(done).getMessage().toString());
        JsonNode m = marking(11);
        assertEquals("[1,3]", m.path("Present").toString());
        assertEquals("[2]", m.path("Absent").toString());
        assertEquals("1", m.path("Visitors").asText());
        assertEquals("Good night", m.path("Comment").asText());
        // The first recorded email carries the group id, the comment and the same MarkDate as the
        // marking.
        JsonNode email = server.array("markingEmails").get(0);
        assertEquals("11", email.path("GroupID").asText());
        assertEquals("Good night", email.path("CommentBody").asText());
        assertEquals(m.path("MarkDate").asText(), email.path("MarkDate").asText());

        // Close goes back to Mark Attendance, where the date now reads as marked with those present
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The Close button's started intent is read from the application's shadow rather than the
        // roster's.
        assertEquals(MarkAttendListActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        Activity again = roster("Tuesday Bible Study", 0);
        assertEquals("Total Marked Present: 2", total(again));
        // Reopening the same date loads the saved marks: the first row is checked and the second
        // not, matching Present [1,3].
        assertTrue(list(again).getItem(0).isChecked());
        assertFalse(list(again).getItem(1).isChecked());
    }

    @Test
    public void aPostThatFailsIsShownAndNotReportedAsPosted() {
        Activity r = roster("Tuesday Bible Study", 0);
        check(r, lines(r).get(0));
        // The service cannot be reached.
        new AppPreferences(RuntimeEnvironment.getApplication()).setWebServiceUrl("http://" + java.net.InetAddress.getLoopbackAddress().getHostAddress() + ":1");
        AlertDialog shown = post(r, "", "");
        assertNotEquals("Markings have been posted.", shadowOf(shown).getMessage().toString());
        // No unapplied marking exists for group 11, so the failure recorded nothing.
        assertEquals(null, marking(11));
    }

    @Test
    public void markAClass() {
        Activity r = roster("Adult Sunday School > Sunday 9:30 AM", 0);
        assertEquals(3, lines(r).size());
        check(r, lines(r).get(1));
        check(r, lines(r).get(2));
        post(r, "", "Lesson 4");

        JsonNode m = marking(31);
        // A class marking also carries the session's event id, here 301.
        assertEquals(301, m.path("EventID").asInt());
        assertEquals("[3,4]", m.path("Present").toString());
        assertEquals("Lesson 4", m.path("Comment").asText());

        // Marked: the class's marked roster shows them present; a change is posted in that form
        Activity again = roster("Adult Sunday School > Sunday 9:30 AM", 0);
        assertEquals("Total Marked Present: 2", total(again));
        // Checking row 0 on top of the two saved marks makes the reposted marking read Present
        // [1,3,4].
        check(again, lines(again).get(0));
        post(again, "", "");
        assertEquals("[1,3,4]", marking(31).path("Present").toString());
    }

    @Test
    public void aPostedDateShowsTheNoticeAndCanBeRemarked() {
        // The date before the latest was posted and applied already
        Activity r = roster("Tuesday Bible Study", 1);
        // Opening an applied date shows this notice before any marking can be made.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Attendance has already been posted. Would you like to enter new markings for this date?",
                shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Choosing to remark starts from an empty roster rather than from the applied marks.
        assertEquals("Total Marked Present: 0", total(r));
        check(r, lines(r).get(1));
        post(r, "0", "");
        assertEquals("[2]", marking(11).path("Present").toString());
        // After remarking there is one marking on the server, the new one with Present [2].
        assertEquals(1, server.array("markings").size());
    }

    @Test
    public void selectAllMarksEveryoneAndClearAllNoOne() {
        Activity r = roster("Tuesday Bible Study", 0);
        // Select All toggles: the first click marks all three, the second clears them, and the
        // third marks all again before posting.
        r.findViewById(R.id.selectall).performClick();
        assertEquals("Total Marked Present: 3", total(r));
        r.findViewById(R.id.selectall).performClick();
        assertEquals("Total Marked Present: 0", total(r));
        r.findViewById(R.id.selectall).performClick();
        post(r, "", "");
        assertEquals("[1,2,3]", marking(11).path("Present").toString());
    }

    @Test
    public void backFromAGroupsDatesShowsTheGroupsAgain() {
        MarkAttendListActivity list = open(MarkAttendListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MarkAttendListActivity.class));
        tap(list, "Tuesday Bible Study");
        // A group's dates replace the groups in the same list; this group is expected to show four
        // or more lines.
        assertTrue(lines(list).size() >= 4);
        list.onBackPressed();
        // Back returns to the two groups and keeps the screen open instead of finishing it.
        assertEquals(2, lines(list).size());
        assertFalse(list.isFinishing());
    }
}
