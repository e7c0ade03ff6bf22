/*
 * Tests the notification list and detail screens, the push message service and the token refresh
 * service against a server started for each test. send() and listed() call the notifications web
 * API directly, so a notification can be created and read back without the screens. detail() opens
 * pnDetail for an intent and returns its dialog's title and message. The push tests feed
 * RemoteMessage objects to FBMessagingService, then inspect the notifications posted to the
 * NotificationManager and the intents behind them.
 */
package com.welroto.churchlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.webservice.ApiNotifications;
import com.welroto.churchlife.webservice.CWPushInfo;
import com.welroto.churchlife.webservice.CoreNotification;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/**
 * Issue 10: the notification list, a notification, push messages and the phone key.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        GroupsTest.signIn("staff@church.example");
        // AsyncTask work runs inline, leaving only the main looper to idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static ApiNotifications api() {
        GlobalState gs = GlobalState.getInstance();
        // Uses site 1 and the signed-in user's credentials from GlobalState; the URL and
        // application id come from config.
        return new ApiNotifications(config.CORE_SERVICE_URL_VALUE, config.APPLICATION_ID_VALUE, 1, gs.getUserName(), gs.getPassword());
    }

    /**
     * Posts a notification for site 1 and this user: line1 is the title and line2 the text shown
     * in the list.
     */
    static void send(String title, String text) throws AppException {
        CWPushInfo info = new CWPushInfo();
        info.sitenumber = 1;
        info.username = "staff@church.example";
        info.line1 = title;
        info.line2 = text;
        api().postCWPN(info);
    }

    static List<CoreNotification> listed() throws AppException {
        // Returns the Page list from the notifications call for this user on site "1".
        return api().notifications("staff@church.example", "Password1", "1", null, 0).Page;
    }

    /** The dialog that pnDetail shows for the intent: its title and message. */
    static List<String> detail(Intent intent) {
        // setup() takes the activity through create, start and resume, so pnDetail has shown its
        // dialog before it is read.
        Robolectric.buildActivity(pnDetail.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<String> shown = new ArrayList<>();
        shown.add(shadowOf(dialog).getTitle().toString());
        shown.add(shadowOf(dialog).getMessage().toString());
        return shown;
    }

    @Test
    public void theListShowsSentNotificationsAndATapOpensOne() throws Exception {
        send("Potluck Sunday", "Bring a dish to share.");
        pnListActivity list = GroupsTest.open(pnListActivity.class, new Intent(RuntimeEnvironment.getApplication(), pnListActivity.class));
        assertEquals("Notifications", list.getTitle().toString());
        // Newest first: the sent one, then the seed's from yesterday and six days ago
        assertEquals(java.util.Arrays.asList("Bring a dish to share.", "Bring canned goods on Sunday.", "Choir meets at 6 PM this week."),
                GroupsTest.lines(list));

        Intent open = GroupsTest.tap(list, "Bring a dish to share.");
        // The intent started by tapping the sent row must target pnDetail.
        assertEquals(pnDetail.class.getName(), open.getComponent().getClassName());
        // The detail dialog shows line1 as its title and line2 as its message.
        assertEquals(java.util.Arrays.asList("Potluck Sunday", "Bring a dish to share."), detail(open));
    }

    @Test
    public void aPushMessageReplacesTheOneShownAndItsTapOpensIt() {
        java.util.Map<String, String> data = new java.util.HashMap<>();
        data.put("D1", "7");
        // D2 to D4 are missing from the payload, so pnDetail gets null extras for them
        FBMessagingService service = Robolectric.buildService(FBMessagingService.class).create().get();
        // The first message carries an empty data map and the second carries D1, each with its own
        // title and text.
        service.onMessageReceived(new RemoteMessage("cwpn", new java.util.HashMap<>(), new RemoteMessage.Notification("Choir robes", "Pick up at 6 PM")));
        service.onMessageReceived(new RemoteMessage("cwpn", data, new RemoteMessage.Notification("Snow closure", "No service today")));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Only one notification remains after both messages, and it shows the second message's
        // title and text, so each push replaces the one before.
        assertEquals(1, shown.size());
        assertEquals("Snow closure", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("No service today", shadowOf(shown.get(0)).getContentText().toString());

        // The intent saved in the notification's PendingIntent is what a tap would start, and it
        // carries D1 on to pnDetail.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(pnDetail.class.getName(), tap.getComponent().getClassName());
        assertEquals("7", tap.getStringExtra("D1"));
        assertEquals(java.util.Arrays.asList("Snow closure", "No service today"), detail(tap));
    }

    @Test
    public void aDataOnlyPushMessageIsShownAndItsTapOpensIt() {
        java.util.Map<String, String> data = new java.util.HashMap<>();
        data.put("D1", "7");
        // A message with no notification part still produces a notification; its tap intent and D1
        // are checked.
        Robolectric.buildService(FBMessagingService.class).create().get().onMessageReceived(new RemoteMessage("cwpn", data, null));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(pnDetail.class.getName(), tap.getComponent().getClassName());
        assertEquals("7", tap.getStringExtra("D1"));
    }

    @Test
    public void aRefreshedTokenIsKeptAndSentAsThePhoneKey() throws Exception {
        // Clears the stored key so the assertion below sees the value the refresh stored.
        GlobalState.getInstance().setFBKey("");
        Robolectric.buildService(FBInstanceIDService.class).create().get().onTokenRefresh();
        // Idling lets any work the refresh queued on the main looper finish before the server's
        // pushvalues are read.
        shadowOf(Looper.getMainLooper()).idle();

        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, GlobalState.getInstance().getFBKey());
        // One pushvalues row holds the token as phonekey, with the signed-in username and individ
        // 1.
        assertEquals(1, server.array("pushvalues").size());
        assertEquals(token, server.array("pushvalues").get(0).path("phonekey").asText());
        assertEquals("staff@church.example", server.array("pushvalues").get(0).path("username").asText());
        assertEquals(1, server.array("pushvalues").get(0).path("individ").asInt());
    }

    @Test
    public void beforeSignInARefreshedTokenIsOnlyKept() {
        // With no user signed in, the refresh only stores the key locally and leaves pushvalues
        // empty.
        GlobalState.getInstance().setUser(null);
        Robolectric.buildService(FBInstanceIDService.class).create().get().onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), GlobalState.getInstance().getFBKey());
        assertEquals(0, server.array("pushvalues").size());
    }

    @Test
    public void sendReadAndDeleteANotification() throws Exception {
        send("Snow day", "Services are cancelled.");
        // The sent notification is the newest, so it comes first in the list.
        CoreNotification sent = listed().get(0);
        assertEquals("Services are cancelled.", sent.line2);

        CoreNotification read = api().notificationDetail("staff@church.example", "Password1", config.APPLICATION_ID_VALUE, sent.id);
        assertEquals("Snow day", read.line1);
        assertEquals(1, read.sitenumber);

        // Deletion takes the id as a string, while the detail call takes it as an int.
        api().deletenotification("staff@church.example", "Password1", config.APPLICATION_ID_VALUE, Integer.toString(sent.id));
        assertEquals(2, listed().size());
        // The two remaining notifications are the earlier ones, with "Food drive" now first.
        assertEquals("Food drive", listed().get(0).line1);
        // Asking for the details of a deleted id returns null rather than throwing.
        assertNull(api().notificationDetail("staff@church.example", "Password1", config.APPLICATION_ID_VALUE, sent.id));
        try {
            // Deleting the same id again must throw AppException; the empty catch accepts it.
            api().deletenotification("staff@church.example", "Password1", config.APPLICATION_ID_VALUE, Integer.toString(sent.id));
            fail("a deleted notification can't be deleted again");
        } catch (AppException expected) {
        }
    }
}
