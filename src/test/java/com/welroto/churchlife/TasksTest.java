/*
 * Tests the tasks list and the connection and comment APIs while signed in as staff for site 1.
 * AssignmentSummaryListActivity works at two levels. Opened plainly, it lists assignment types as
 * colour-coded rows; opened with an assignmenttypeid extra, it lists that type's assignments,
 * whose rows start IndividualActivity. The API tests call ApiConnections and ApiComments directly
 * and check both the returned pages and the list items built from them. Sign-in and screen opening
 * reuse GroupsTest's helpers.
 */
package com.welroto.churchlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.listhandling.ColorCodedListItem;
import com.welroto.churchlife.listhandling.ColorCodedListItemAdapter;
import com.welroto.churchlife.listhandling.ResponseListLoader;
import com.welroto.churchlife.listhandling.ThreeLineListItem;
import com.welroto.churchlife.webservice.ApiComments;
import com.welroto.churchlife.webservice.ApiConnections;
import com.welroto.churchlife.webservice.CoreComment;
import com.welroto.churchlife.webservice.CoreCommentChangeRequest;
import com.welroto.churchlife.webservice.CoreCommentSummary;
import com.welroto.churchlife.webservice.CoreConnection;
import com.welroto.churchlife.webservice.CoreConnectionChangeRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/**
 * Issue 11: my tasks, a person's connections and comments.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        GroupsTest.signIn("staff@church.example");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static ApiConnections connections() {
        // Each call builds a new client with the staff credentials for site 1.
        return new ApiConnections(config.CORE_SERVICE_URL_VALUE, config.APPLICATION_ID_VALUE, 1, "staff@church.example", "Password1");
    }

    static ApiComments comments() {
        return new ApiComments(config.CORE_SERVICE_URL_VALUE, config.APPLICATION_ID_VALUE, 1, "staff@church.example", "Password1");
    }

    static AssignmentSummaryListActivity summary() {
        // Opened without extras, so it shows the assignment type level.
        return GroupsTest.open(AssignmentSummaryListActivity.class, new Intent(RuntimeEnvironment.getApplication(), AssignmentSummaryListActivity.class));
    }

    static ListView listView(AssignmentSummaryListActivity a) {
        return a.findViewById(R.id.ListView01);
    }

    static List<String> titles(AssignmentSummaryListActivity a) {
        ColorCodedListItemAdapter adapter = (ColorCodedListItemAdapter) listView(a).getAdapter();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each line joins an item's title and description with one space, for example "Visitor
            // follow-up 2 open". An empty description leaves a trailing space, as the no-results
            // case shows.
            l.add(adapter.getItem(i).getTitle() + " " + adapter.getItem(i).getDescription());
        }
        return l;
    }

    static Intent tapRow(AssignmentSummaryListActivity a, int pos) {
        // Clicks with a null view, passing pos as both position and id. After the idle, the
        // started Intent is returned, or null when the row opens nothing.
        listView(a).performItemClick(null, pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    static List<String> responses(List<? extends Object> list) {
        List<String> l = new ArrayList<>();
        // Items are turned into their toString forms so they compare with plain strings.
        for (Object o : list) l.add(o.toString());
        return l;
    }

    @Test
    public void myTasksShowTypesInColourThenAssignmentsThenAPerson() {
        AssignmentSummaryListActivity a = summary();
        assertEquals("My Tasks", a.getTitle().toString());
        assertEquals(Arrays.asList("Visitor follow-up 2 open", "Hospital visit 1 open"), titles(a));
        android.view.View row = listView(a).getAdapter().getView(1, null, listView(a));
        // The second type row's swatch background must be a ColorDrawable holding this colour.
        assertEquals(0xFFC62828, ((ColorDrawable) row.findViewById(R.id.colorView).getBackground()).getColor());

        Intent type = tapRow(a, 0);
        // Tapping the first type passes its id, 1, as assignmenttypeid.
        assertEquals(1, type.getIntExtra("assignmenttypeid", 0));
        AssignmentSummaryListActivity assignments = GroupsTest.open(AssignmentSummaryListActivity.class, type);
        assertEquals("Visitor follow-up", assignments.getTitle().toString());
        // Soonest due first
        assertEquals(Arrays.asList("Johnson, Carl", "Peterson, Dee"), GroupsTest.lines(assignments));
        assertEquals("Visitor follow-up, due 03/10/2024", GroupsTest.list(assignments).getItem(0).getLine2());

        Intent person = GroupsTest.tap(assignments, "Peterson, Dee");
        assertEquals(IndividualActivity.class.getName(), person.getComponent().getClassName());
        assertTrue(person.getStringExtra("individual").contains("\"IndvId\":4"));
    }

    @Test
    public void aFirstPageRowOpensItsPersonAfterTheNextPageLoads() throws Exception {
        // Adds 21 more connections of type 1 for person 5, all assigned to staff. The first load
        // then shows 21 lines; tapping the More row opens no screen, and the rest load, 23 lines
        // in all.
        for (int i = 0; i < 21; i++) {
            CoreConnectionChangeRequest add = new CoreConnectionChangeRequest();
            add.IndvID = 5;
            add.ConnectionTypeID = 1;
            add.AssignedToIndvID = 1;
            add.DueDate = "2024-05-01T00:00:00";
            connections().connectionAdd("", "", "", add);
        }
        AssignmentSummaryListActivity a = summary();
        AssignmentSummaryListActivity assignments = GroupsTest.open(AssignmentSummaryListActivity.class, tapRow(a, 0));
        assertEquals(21, GroupsTest.lines(assignments).size());
        assertNull(GroupsTest.tap(assignments, assignments.getString(R.string.IndividualList_More)));
        assertEquals(23, GroupsTest.lines(assignments).size());

        // A person row from the first page must still open the right person after the next page
        // has loaded.
        Intent person = GroupsTest.tap(assignments, "Johnson, Carl");
        assertEquals(IndividualActivity.class.getName(), person.getComponent().getClassName());
        assertTrue(person.getStringExtra("individual").contains("\"IndvId\":3"));
    }

    @Test
    public void withNoTasksTheNoResultsRowOpensNothingAndLoadsNoMore() throws Exception {
        // admin has no tasks, so the list holds a single no-results row with an empty description.
        GroupsTest.signIn("admin@church.example");
        AssignmentSummaryListActivity a = summary();
        String none = a.getString(R.string.AssignmentList_NoResults);
        assertEquals(Arrays.asList(none + " "), titles(a));
        // Tapping that row starts nothing, and the list is unchanged afterwards.
        assertNull(tapRow(a, 0));
        assertEquals(Arrays.asList(none + " "), titles(a));
    }

    @Test
    public void connectionsTheirResponsesTypesAndAnAddedOne() throws Exception {
        ApiConnections api = connections();
        // For individual 3 the "true" query returns two connections and the "false" query one;
        // every call here passes 0 and 20 as the last two arguments.
        List<CoreConnection> all = api.connections("", "", "", 3, "true", 0, 20).Page;
        assertEquals(2, all.size());
        List<CoreConnection> done = api.connections("", "", "", 3, "false", 0, 20).Page;
        assertEquals(1, done.size());
        ThreeLineListItem row = ThreeLineListItem.getThreeLineListItem(done.get(0));
        assertEquals("Welcome letter", row.getLine1());
        assertEquals("02/20/2024 Visitor follow-up", row.getLine2());
        assertEquals("Sam Staff, Ann Baker", row.getLine3());

        CoreConnection one = api.connection("", "", "", 1);
        assertEquals("First visit on Sunday", one.Comment);
        assertEquals(Arrays.asList("Left a message"), responses(api.responses("", "", "", 1)));
        assertEquals(2, api.connectiontypes("", "", "").size());
        assertEquals(2, api.connectionteams("", "", "").size());
        // Index 2 of type 1's response types is the one described as "Left a message".
        assertEquals("Left a message", api.responsetypes("", "", "", 1).get(2).Resp_Desc);

        CoreConnectionChangeRequest add = new CoreConnectionChangeRequest();
        add.IndvID = 3;
        add.ConnectionTypeID = 2;
        add.TeamID = 1;
        add.Comment = "Visited at home";
        add.DueDate = "2024-04-01T00:00:00";
        add.Responses = Arrays.asList(4);
        // Without a ConnectionId, connectionAdd creates a connection. It then comes first in the
        // person's list, and response id 4 reads back as "Prayed together".
        api.connectionAdd("", "", "", add);
        CoreConnection added = api.connections("", "", "", 3, "true", 0, 20).Page.get(0);
        assertEquals("Visited at home", added.Comment);
        assertEquals("Hospital visit", added.ConnectionTypeDescription);
        assertEquals("Sam Staff", added.getAuthorList());
        assertEquals(Arrays.asList("Prayed together"), responses(api.responses("", "", "", added.ConnectionId)));
    }

    @Test
    public void aChangedConnectionsResponsesWaitAndAreTheMostRecent() throws Exception {
        CoreConnectionChangeRequest change = new CoreConnectionChangeRequest();
        change.ConnectionId = 1;
        change.Responses = Arrays.asList(1, 2);
        // With ConnectionId set, the saved responses stay as they were, and the new ones are
        // returned by crresponses instead.
        connections().connectionAdd("", "", "", change);

        assertEquals(Arrays.asList("Left a message"), responses(connections().responses("", "", "", 1)));
        assertEquals(Arrays.asList("Phoned", "Visited"), responses(connections().crresponses("", "", "", 1)));
        ResponseListLoader loader = new ResponseListLoader(RuntimeEnvironment.getApplication(), 1, "Responses");
        // Loads with an empty callback; idling delivers the result. The loaded text shows the
        // crresponses, each followed by a newline.
        loader.LoadNext(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Phoned\nVisited\n", loader.getListasString());
        assertEquals(2, loader.getItemPosition(2));
    }

    @Test
    public void addingAConnectionOfAnUnknownTypeFails() throws Exception {
        CoreConnectionChangeRequest add = new CoreConnectionChangeRequest();
        add.IndvID = 3;
        add.ConnectionTypeID = 9;
        // Type 9 is not known, so connectionAdd must throw AppException; fail is reached only if
        // it does not.
        try {
            connections().connectionAdd("", "", "", add);
            fail("an unknown connection type is refused");
        } catch (AppException expected) {
        }
        // Afterwards, connection id 9 looks up as null.
        assertNull(connections().connection("", "", "", 9));
    }

    @Test
    public void commentsSummaryOneTypeTypesAndAnAddedOne() throws Exception {
        ApiComments api = comments();
        List<CoreCommentSummary> summary = api.commentsummary("", "", "", 3, 0).Page;
        assertEquals(2, summary.size());
        // Built from a summary: the title is the type name, the description counts its comments as
        // "2 comments", and the colour is a hex string without a leading mark.
        ColorCodedListItem pastoral = new ColorCodedListItem(summary.get(0));
        assertEquals("Pastoral", pastoral.getTitle());
        assertEquals("2 comments", pastoral.getDescription());
        assertEquals("1565C0", pastoral.getColor());

        // The fifth argument selects the comment type, as the later lookup of the added type 3
        // confirms.
        List<CoreComment> pastoralComments = api.comments("", "", "", 3, 1, 0).Page;
        assertEquals("Interested in serving.", pastoralComments.get(0).CommentBody);
        assertEquals("02/18/2024", ThreeLineListItem.getThreeLineListItem(pastoralComments.get(0)).getLine2());
        assertEquals(2, pastoralComments.size());
        assertEquals(3, api.commenttypes("", "", "").size());

        CoreCommentChangeRequest add = new CoreCommentChangeRequest();
        add.IndvID = 3;
        add.CommentTypeId = 3;
        add.CommentBody = "Joined in March.";
        api.commentAdd("", "", "", add);
        // Adding a comment of type 3 raises the summary count from two to three.
        assertEquals(3, api.commentsummary("", "", "", 3, 0).Page.size());
        CoreComment added = api.comments("", "", "", 3, 3, 0).Page.get(0);
        assertEquals("Joined in March.", added.CommentBody);
        // The added comment's author is the signed-in staff user's name.
        assertEquals("Sam Staff", added.Author);
    }
}
