package com.welroto.churchlife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.welroto.churchlife.listhandling.IndividualListItem;
import com.welroto.churchlife.webservice.ApiAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * Issue 5: a person's phones, emails and addresses changed through the change request screen,
 * the checks that refuse bad input, and a new photo picked, previewed and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeRequestTest {

    private StandInServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Background work runs at once, its result on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        GlobalState gs = GlobalState.getInstance();
        // The user is fetched from the service with the seed's password, and the same password is
        // stored alongside it on the shared GlobalState.
        gs.setUser(new ApiAccounts(config.CORE_SERVICE_URL_VALUE, config.APPLICATION_ID_VALUE, 1, "staff@church.example", "Password1").user());
        gs.setPassword("Password1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The signed-in staff member's own record (IndvId 1), opened as the people search opens it. */
    private IndividualActivity person() throws Exception {
        Intent intent = new Intent(app, IndividualActivity.class)
                .putExtra("individual", IndividualActivityLoader.fetchIndividual(app, 1).toJsonString());
        IndividualActivity person = Robolectric.buildActivity(IndividualActivity.class, intent).setup().get();
        idle();
        return person;
    }

    /** Taps the person's "Request a change" row; returns the intent it starts. */
    private static Intent requestChange(IndividualActivity person) {
        ListView lv = (ListView) person.findViewById(R.id.detailsListview);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Every row is checked, and the row titled with the request-change string is the one
            // tapped.
            if (person.getString(R.string.Individual_RequestChange).equals(((IndividualListItem) lv.getAdapter().getItem(i)).getTitle())) {
                lv.performItemClick(null, i, i);
            }
        }
        // The person screen starts the change request for a result, which the first test later
        // hands back to it.
        Intent intent = shadowOf(person).getNextStartedActivityForResult().intent;
        assertEquals(IndividualChangeRequestActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ActivityController<IndividualChangeRequestActivity> changeRequestScreen(Intent intent) {
        ActivityController<IndividualChangeRequestActivity> cr = Robolectric.buildActivity(IndividualChangeRequestActivity.class, intent).setup();
        idle();
        return cr;
    }

    /** Taps a row of a section (-1: its last, the "Add New" row); returns the editor's view. */
    private static View edit(Activity cr, int section, int row, String tag) {
        ViewGroup rows = (ViewGroup) cr.findViewById(section);
        // Row r of a section is child 2r, since the rows are every second child; -1 takes the last
        // child, the "Add New" row. Example: row 1 is child 2.
        rows.getChildAt(row < 0 ? rows.getChildCount() - 1 : row * 2).performClick();
        idle();
        // The editor is a dialog fragment found by its tag, and its view holds the fields that are
        // typed into.
        return ((DialogFragment) ((IndividualChangeRequestActivity) cr).getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static void type(View editor, int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    private static void save(View editor) {
        editor.findViewById(R.id.btnSave).performClick();
        idle();
    }

    private static boolean pendingShown(Activity activity) {
        // changeRequestImageView is the pending mark; the person screen and the change request
        // screen both have one.
        return activity.findViewById(R.id.changeRequestImageView).getVisibility() == View.VISIBLE;
    }

    private JsonNode changeRequest(int i) {
        // i counts the change requests in the order the server received them.
        return server.array("changerequests").get(i);
    }

    @Test
    public void addPhoneEditEmailRemoveAddressAreSavedAndThePersonShowsPending() throws Exception {
        IndividualActivity person = person();
        assertFalse(pendingShown(person));
        Intent crIntent = requestChange(person);
        IndividualChangeRequestActivity cr = changeRequestScreen(crIntent).get();

        // "Add New" offers only the phone type the person has not used (Home and Mobile are).
        View phone = edit(cr, R.id.phoneContentLinearLayout, -1, "phone_editor");
        assertEquals("Work", ((Spinner) phone.findViewById(R.id.phoneTypeSpinner)).getSelectedItem().toString());
        type(phone, R.id.phoneEditText, "555-201-0199");
        save(phone);
        // A saved change is confirmed with the saved toast.
        assertEquals(cr.getString(R.string.ChangeRequest_Saved), ShadowToast.getTextOfLatestToast());

        View email = edit(cr, R.id.emailContentLinearLayout, 0, "email_editor");
        type(email, R.id.emailEditText, "sam@church.example");
        save(email);

        View address = edit(cr, R.id.addressContentLinearLayout, 0, "address_editor");
        ((CheckBox) address.findViewById(R.id.removeCheckBox)).setChecked(true);
        save(address);

        assertEquals(3, server.array("changerequests").size());
        assertEquals("phone", changeRequest(0).path("Kind").asText());
        // A new phone has no ItemId, while the edited email below carries 11, the id of the row
        // that was edited.
        assertFalse(changeRequest(0).has("ItemId"));
        assertEquals("555-201-0199", changeRequest(0).path("Change").path("PhoneNumber").asText());
        // The phone type is sent as a number, not as the spinner's text.
        assertEquals(3, changeRequest(0).path("Change").path("PhoneType").asInt());
        assertEquals(11, changeRequest(1).path("ItemId").asInt());
        assertEquals("sam@church.example", changeRequest(1).path("Change").path("EmailAddress").asText());
        assertEquals("address", changeRequest(2).path("Kind").asText());
        // asText reads both a JSON boolean and the string as "true", so either form of Delete
        // passes.
        assertEquals("true", changeRequest(2).path("Change").path("Delete").asText());
        // The change request screen marks itself pending once changes are saved.
        assertTrue(pendingShown(cr));

        // Back on the person's screen, the person is fetched again and shows the pending change.
        cr.onBackPressed();
        // The result code and intent that the change request screen set on back are handed to the
        // person screen by hand; the idle after it runs the fetch again.
        shadowOf(person).receiveResult(crIntent, shadowOf(cr).getResultCode(), shadowOf(cr).getResultIntent());
        idle();
        assertTrue(pendingShown(person));
    }

    @Test
    public void anAddressWithLettersBeyondLatin1IsSentAsTyped() throws Exception {
        IndividualChangeRequestActivity cr = changeRequestScreen(requestChange(person())).get();
        View address = edit(cr, R.id.addressContentLinearLayout, 0, "address_editor");
        // The address holds letters outside Latin-1, and the server must store exactly the typed
        // text.
        type(address, R.id.line1EditText, "ul. Łąkowa 5");
        save(address);
        assertEquals("ul. Łąkowa 5", changeRequest(0).path("Change").path("Address1").asText());
    }

    /**
     * Background work waits on a thread of its own until the returned latch is released (2 s at
     * most), so a tap that waited for it would return only after it ran.
     */
    static CountDownLatch holdBackgroundWork() {
        CountDownLatch answer = new CountDownLatch(1);
        // Each task gets its own thread, so the tapping thread returns right away. await gives up
        // after 2 seconds, and the task then runs whether or not the latch was released.
        ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(() -> {
            try {
                answer.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the task still runs.
                Thread.currentThread().interrupt();
            }
            r.run();
        }).start());
        return answer;
    }

    @Test
    public void eachEditorStaysFreeWhileItsChangeIsSaved() throws Exception {
        IndividualChangeRequestActivity cr = changeRequestScreen(requestChange(person())).get();
        int[] sections = {R.id.phoneContentLinearLayout, R.id.emailContentLinearLayout, R.id.addressContentLinearLayout};
        String[] tags = {"phone_editor", "email_editor", "address_editor"};
        for (int i = 0; i < tags.length; i++) {
            View editor = edit(cr, sections[i], 0, tags[i]);
            // Each editor gets a fresh latch and executor; the previous latch was already
            // released.
            CountDownLatch answer = holdBackgroundWork();
            editor.findViewById(R.id.btnSave).performClick();
            // The tap returns at once, with the progress shown and nothing sent yet.
            assertEquals(View.VISIBLE, editor.findViewById(R.id.progress).getVisibility());
            // Nothing is sent while the latch holds, so the count still equals the number of
            // editors saved before this one.
            assertEquals(i, server.array("changerequests").size());
            answer.countDown();
            String tag = tags[i];
            // The tag is copied to a local because the lambda needs an effectively final variable.
            // The editor's fragment is gone once its save has finished.
            SignInTest.waitFor(() -> cr.getSupportFragmentManager().findFragmentByTag(tag) == null);
            assertEquals(i + 1, server.array("changerequests").size());
        }
    }

    @Test
    public void malformedPhoneAndEmailAndEmptyFirstAddressLineAreRefusedAndNothingIsSent() throws Exception {
        IndividualChangeRequestActivity cr = changeRequestScreen(requestChange(person())).get();

        View phone = edit(cr, R.id.phoneContentLinearLayout, -1, "phone_editor");
        // A seven-digit number is refused here, while the ten-digit number in the first test is
        // accepted.
        type(phone, R.id.phoneEditText, "555-0199");
        save(phone);
        assertEquals(cr.getString(R.string.ChangeRequest_PhoneNumber_Validation_Format), ShadowToast.getTextOfLatestToast());

        View email = edit(cr, R.id.emailContentLinearLayout, 0, "email_editor");
        // An address with no dotted domain after the @ is refused.
        type(email, R.id.emailEditText, "sam@church");
        save(email);
        assertEquals(cr.getString(R.string.ChangeRequest_Email_Validation_Format), ShadowToast.getTextOfLatestToast());

        View address = edit(cr, R.id.addressContentLinearLayout, 0, "address_editor");
        type(address, R.id.line1EditText, "");
        save(address);
        assertEquals(cr.getString(R.string.ChangeRequest_Address_Validation_Required_Line1), ShadowToast.getTextOfLatestToast());

        // A refused address leaves its editor open, and nothing reaches the server.
        assertNotNull(cr.getSupportFragmentManager().findFragmentByTag("address_editor"));
        assertEquals(0, server.array("changerequests").size());
        assertFalse(pendingShown(cr));
    }

    @Test
    public void pendingMarkOfASavedChangeOutlivesTurningTheScreen() throws Exception {
        ActivityController<IndividualChangeRequestActivity> controller = changeRequestScreen(requestChange(person()));
        View phone = edit(controller.get(), R.id.phoneContentLinearLayout, -1, "phone_editor");
        type(phone, R.id.phoneEditText, "555-201-0199");
        save(phone);

        // recreate destroys the activity and rebuilds it from saved state, as turning the screen
        // does.
        controller.recreate();
        idle();
        assertTrue(pendingShown(controller.get()));
    }

    @Test
    public void pickedPictureIsPreviewedUploadedAndThePersonShowsPending() throws Exception {
        Intent crIntent = requestChange(person());
        ActivityController<IndividualChangeRequestActivity> controller = changeRequestScreen(crIntent);
        IndividualChangeRequestActivity cr = controller.get();

        // A tap on the header's picture opens the chooser for this person.
        cr.findViewById(R.id.headerImageView).performClick();
        Intent chooserIntent = shadowOf(cr).getNextStartedActivityForResult().intent;
        // The chooser is built from the intent that the header tap started for a result.
        Image_Chooser chooser = Robolectric.buildActivity(Image_Chooser.class, chooserIntent).setup().get();

        // The gallery source starts a GET_CONTENT pick for a result.
        button(chooser.findViewById(android.R.id.content), "Gallery").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        File picture = new File(app.getCacheDir(), "picked.png");
        // A 40 by 30 PNG is written to the cache as the picked file; its width is checked later on
        // the chooser's preview bitmap.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick's result carries a file Uri to that picture.
        shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        assertEquals(chooser.getString(R.string.ImageChooser_Header_Upload), ((TextView) chooser.findViewById(R.id.tvHeader)).getText().toString());
        assertEquals(40, chooser.bm.getWidth());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.buttonUploadImage).getVisibility());

        chooser.findViewById(R.id.buttonUploadImage).performClick();
        idle();
        assertTrue(chooser.isFinishing());
        // The chooser finishes with result code 40, the same code the change request screen is
        // handed below.
        assertEquals(40, shadowOf(chooser).getResultCode());
        JsonNode upload = server.array("pictureuploads").get(0);
        assertEquals(1, upload.path("IndvId").asInt());
        // The uploaded Picture decodes to the file's exact bytes, so the file is sent unchanged
        // rather than re-encoded.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Base64.getDecoder().decode(upload.path("Picture").asText()));
        assertEquals("picture", changeRequest(0).path("Kind").asText());

        // The result is passed by hand to the change request screen, which then shows pending, and
        // the server's record for IndvId 1 now reports IsCRPending.
        shadowOf(cr).receiveResult(chooserIntent, 40, shadowOf(chooser).getResultIntent());
        assertTrue(pendingShown(cr));
        assertTrue(IndividualActivityLoader.fetchIndividual(app, 1).IsCRPending);

        // After the screen turns, back still tells the person's screen that a picture was posted.
        controller.recreate();
        controller.get().onBackPressed();
        // The code 40 is still set after the recreate.
        assertEquals(40, shadowOf(controller.get()).getResultCode());
    }

    /** Opens the picture chooser from the person's change request screen and taps a source. */
    private ActivityController<Image_Chooser> chooser(String source) throws Exception {
        IndividualChangeRequestActivity cr = changeRequestScreen(requestChange(person())).get();
        cr.findViewById(R.id.headerImageView).performClick();
        ActivityController<Image_Chooser> chooser = Robolectric.buildActivity(Image_Chooser.class, shadowOf(cr).getNextStartedActivityForResult().intent).setup();
        button(chooser.get().findViewById(android.R.id.content), source).performClick();
        return chooser;
    }

    /** The device's media store, as far as a camera intent's file Uri asks it to scan the file. */
    public static class MediaStore extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The path in arg comes back as a file Uri under EXTRA_STREAM. Every other provider
            // call does nothing and returns null, 0 or true.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Test
    public void aCancelledPhotoLeavesNothingToUpload() throws Exception {
        // The provider is registered under the media authority before the camera source is tapped.
        Robolectric.setupContentProvider(MediaStore.class, "media");
        ActivityController<Image_Chooser> chooser = chooser("Camera");
        Intent camera = shadowOf(chooser.get()).getNextStartedActivityForResult().intent;
        // Pausing before the result and resuming after it mirrors the chooser being covered by the
        // camera app.
        chooser.pause();
        // A cancelled camera result comes with no data intent.
        shadowOf(chooser.get()).receiveResult(camera, Activity.RESULT_CANCELED, null);
        chooser.resume();
        // With nothing captured, the upload button stays invisible.
        assertEquals(View.INVISIBLE, chooser.get().findViewById(R.id.buttonUploadImage).getVisibility());
    }

    @Test
    public void aFailedUploadIsShownAndNothingIsReportedAsPosted() throws Exception {
        Image_Chooser chooser = chooser("Gallery").get();
        File picture = new File(app.getCacheDir(), "picked.png");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        // The service cannot be reached.
        new AppPreferences(app).setWebServiceUrl("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":1");

        chooser.findViewById(R.id.buttonUploadImage).performClick();
        idle();
        // The chooser stays open, nothing reaches the server, an alert dialog is shown and the
        // progress bar is hidden again.
        assertFalse(chooser.isFinishing());
        assertEquals(0, server.array("pictureuploads").size());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.INVISIBLE, chooser.findViewById(R.id.pBar).getVisibility());
    }

    private static Button button(View view, String text) {
        // Searches the view tree depth-first for a Button whose text equals text exactly, and
        // returns null when none matches.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button b = button(((ViewGroup) view).getChildAt(i), text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
