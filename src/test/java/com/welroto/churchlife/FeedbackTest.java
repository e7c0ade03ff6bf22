/*
 * Drives the feedback screen and the SOAP ticket client against a local server started before each
 * test, then reads the server's stored arrays to see what arrived. Each test signs in the staff
 * account and runs AsyncTask background work on the calling thread, so a test mostly needs only to
 * idle the main looper for results, toasts and finishing to land. The feedback screen is built
 * from the Intent that My Info's button started. The ticket tests call Ticket directly, both
 * synchronously and through a listener that records its reports.
 */
package com.welroto.churchlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.welroto.churchlife.webservice.ApiAccounts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Issue 12: sending feedback from My Info, and the SOAP ticket client against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Sent with every ticket call; the server accepts it, while "bad-token" below is refused with
     * a fault.
     */
    static final String TOKEN = "YOUR_TICKET_API_TOKEN";
    /**
     * A fresh server per test, so array sizes, such as the single ticket present before anything
     * is sent, start the same in every test.
     */
    StandInServer server;

    @Before
    public void signIn() throws Exception {
        server = StandInServer.start();
        // Keeps the signed-in staff user and its password in the shared global state that the
        // screens use for their calls.
        GlobalState.getInstance().setUser(new ApiAccounts(config.CORE_SERVICE_URL_VALUE, config.APPLICATION_ID_VALUE, 1, "staff@church.example", "Password1").user());
        GlobalState.getInstance().setPassword("Password1");
        // AsyncTasks run their background part at once, on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private FeedbackActivity openFeedback() {
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        info.findViewById(R.id.btnFeedback).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        return Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
    }

    @Test
    public void sendFeedbackLogsItAndOpensATicket() {
        FeedbackActivity a = openFeedback();
        ((EditText) a.findViewById(R.id.feedbackText)).setText("The roster is slow");
        ((EditText) a.findViewById(R.id.emailText)).setText("reply@church.example");
        a.findViewById(R.id.btnSave).performClick();
        // The click already ran the background work, but its results are posted to the main
        // looper; idling runs them so the toast and finish can be checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Saving makes two separate sends: one feedback entry carrying the text and the signed-in
        // user name, and a ticket found by the typed reply address.
        JsonNode logged = server.array("feedback").get(0);
        assertEquals("The roster is slow", logged.path("FeedBack").asText());
        assertEquals("staff@church.example", logged.path("UserName").asText());
        JsonNode ticket = server.find("tickets", "ContactEmail", "reply@church.example");
        // The ticket subject is the text with "subject | " in front of it.
        assertEquals("subject | The roster is slow", ticket.path("Subject").asText());
        assertEquals("1", ticket.path("SiteNumber").asText());
        assertEquals(a.getString(R.string.Feedback_Saved), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void theScreenStaysFreeWhileTheFeedbackIsSaved() throws Exception {
        FeedbackActivity a = openFeedback();
        ((EditText) a.findViewById(R.id.feedbackText)).setText("Hello");
        // Background work is held back until answer is counted down, which lets the test look at
        // the screen between the tap and the save.
        CountDownLatch answer = ChangeRequestTest.holdBackgroundWork();
        a.findViewById(R.id.btnSave).performClick();
        // The tap returns at once, with the save dialog shown and nothing saved yet.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, server.array("feedback").size());
        answer.countDown();
        // The server starts with one ticket, so a count of 2 means the feedback's ticket has
        // arrived; waiting on both conditions covers either send finishing last.
        SignInTest.waitFor(() -> a.isFinishing() && server.array("tickets").size() == 2);
        assertEquals(1, server.array("feedback").size());
    }

    @Test
    public void emptyFeedbackOrEmailIsRefusedAndNothingSent() {
        FeedbackActivity a = openFeedback();
        // With nothing typed, the feedback text is checked first, so its message is the one shown.
        a.findViewById(R.id.btnSave).performClick();
        assertEquals(a.getString(R.string.Feedback_Validation_Feedback), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.feedbackText)).setText("Hello");
        ((EditText) a.findViewById(R.id.emailText)).setText("");
        a.findViewById(R.id.btnSave).performClick();
        assertEquals(a.getString(R.string.Feedback_Validation_Email), ShadowToast.getTextOfLatestToast());

        // Neither refused tap sends anything: no feedback entry, only the ticket present from the
        // start, and the screen stays open.
        assertEquals(0, server.array("feedback").size());
        assertEquals(1, server.array("tickets").size());
        assertFalse(a.isFinishing());
    }

    @Test
    public void failedFeedbackLogKeepsTheScreenOpenButStillSendsTheTicket() {
        FeedbackActivity a = openFeedback();
        // Changing the stored password after the screen has opened makes the feedback log fail
        // while the ticket is still created.
        GlobalState.getInstance().setPassword("wrong");
        ((EditText) a.findViewById(R.id.feedbackText)).setText("Lost");
        a.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, server.array("feedback").size());
        // The email field was left as opened, yet the ticket carries the signed-in user's address
        // as its contact email.
        assertEquals("subject | Lost", server.find("tickets", "ContactEmail", "staff@church.example").path("Subject").asText());
        assertFalse(a.isFinishing());
    }

    @Test
    public void ticketClientCreatesReadsAndAddsInteractions() {
        Ticket tix = new Ticket();
        // Creating a ticket returns its id and records a contact under the given email, whose
        // ContactId then lists that contact's tickets.
        String id = tix.CreateNewTicketFromEmailForm(TOKEN, "CL_ANDROID", "1", "Sam", "Staff", "staff@church.example", true, "WEB", "Login", "Cannot sign in", "First note");
        String contactId = server.find("ticketContacts", "Email", "staff@church.example").path("ContactId").asText();

        VectorTicket1 mine = tix.GetTicketInfo(TOKEN, "1", contactId, false, "CL_ANDROID");
        assertEquals(1, mine.size());
        assertEquals(id, mine.get(0).ticketId);
        assertEquals("Cannot sign in", mine.get(0).subject);
        assertEquals("Open", mine.get(0).status);

        tix.AddEmailInteractionForTicket(TOKEN, "CL_ANDROID", id, "staff@church.example", "1", "More detail", "Re: Cannot sign in");
        VectorTicketActivity acts = tix.GetTicketActivityInfo(TOKEN, id);
        // The first note given at creation is activity 0; the added interaction follows it, and
        // its comments contain the added text rather than equal it.
        assertEquals(2, acts.size());
        assertEquals("First note", acts.get(0).ticketActivityComments);
        assertTrue(acts.get(1).ticketActivityComments.contains("More detail"));
        assertEquals(id, acts.get(1).ticketId);
    }

    /** Records what a Ticket reports, in order. */
    static class Events implements IWsdl2CodeEvents {
        /**
         * A finish adds two entries, method name then data, while a fault adds only its message.
         */
        final List<Object> seen = new ArrayList<Object>();

        public void Wsdl2CodeStartedRequest() { seen.add("started"); }
        public void Wsdl2CodeEndedRequest() { seen.add("ended"); }
        public void Wsdl2CodeFinished(String methodName, Object data) { seen.add(methodName); seen.add(data); }
        public void Wsdl2CodeFinishedWithException(Exception ex) { seen.add(ex.getMessage()); }
    }

    @Test
    public void asyncFormsReportThroughTheListenerIncludingAFault() throws Exception {
        Events events = new Events();
        Ticket tix = new Ticket(events);
        tix.GetTicketInfoAsync(TOKEN, "1", "C00001", true, "CL_ANDROID");
        shadowOf(Looper.getMainLooper()).idle();
        // On success the method name sits at index 2 and the data at 3, after "started" and one
        // entry between them.
        assertEquals("GetTicketInfo", events.seen.get(2));
        VectorTicket1 tickets = (VectorTicket1) events.seen.get(3);
        assertEquals("T00001", tickets.get(0).ticketId);
        assertEquals("Rita Rep", tickets.get(0).repName);

        events.seen.clear();
        tix.GetTicketActivityInfoAsync(TOKEN, "T99999");
        shadowOf(Looper.getMainLooper()).idle();
        // A fault takes the place of the finish report: started, the fault's message, then ended.
        assertEquals("[started, Ticket T99999 was not found., ended]", events.seen.toString());

        events.seen.clear();
        tix.CreateNewTicketFromEmailFormAsync("bad-token", "CL_ANDROID", "1", "Sam", "Staff", "staff@church.example", true, "WEB", "p", "s", "n");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[started, The token is not valid., ended]", events.seen.toString());
        // The refused create stores nothing, so the starting ticket is still the only one.
        assertEquals(1, server.array("tickets").size());

        // A fault in answer to an added interaction reaches the listener too.
        events.seen.clear();
        tix.AddEmailInteractionForTicket(TOKEN, "CL_ANDROID", "T99999", "staff@church.example", "1", "More", "Re: More");
        // The synchronous call reports no start or end, only the fault's message.
        assertEquals("[Ticket T99999 was not found.]", events.seen.toString());
    }
}
