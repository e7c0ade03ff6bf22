/*
 * Launches SplashActivity with no stored sign-in and follows each started screen until one starts
 * no other. If the start.user system property is set, it fills in the sign-in form and follows
 * again. It then prints the final screen's visible texts and draws its window into a 480 by 800
 * PNG. follow builds each screen with setup and visible, so its window has a laid-out decor view
 * for the text walk and the drawing. NATIVE graphics mode lets the Canvas produce real pixels.
 */
package com.welroto.churchlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * Issue 2: the start. The README's start command runs this: it launches SplashActivity as Android
 * would, follows the screens it opens (signing in on the way when start.user and start.password
 * are given), prints the title and visible texts of the screen it reaches and saves a picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // AsyncTask background work runs inline, so one idle per hop is enough for a screen to
        // start the next one.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The screen that the given one opens next, or the given one when it opens none. */
    private static Activity follow(Activity screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Each hop builds the started screen, idles once so its posted work can run, then reads
        // what it started in turn.
        while (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        return screen;
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A hidden or gone view is skipped along with all its children, so only text a user could
        // see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button are TextViews too, so typed and button text are printed, two spaces
        // in, one per line; empty text is skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void launchOpensTheSignInScreenAndShowsIt() throws Exception {
        // With no stored sign-in the chain must stop at the sign-in screen, which the else branch
        // asserts.
        new AppPreferences(RuntimeEnvironment.getApplication()).clearAuth();
        Activity screen = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        String user = System.getProperty("start.user");
        if (user != null) {
            ((EditText) screen.findViewById(R.id.txtUserName)).setText(user);
            ((EditText) screen.findViewById(R.id.txtPassword)).setText(System.getProperty("start.password", ""));
            screen.findViewById(R.id.btnLogin).performClick();
            screen = follow(screen);
        } else {
            assertEquals(LoginActivity.class, screen.getClass());
        }

        StringBuilder texts = new StringBuilder();
        View root = screen.getWindow().getDecorView();
        collectTexts(root, texts);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"\n" + texts);

        // Measures and lays out the root at exactly 480 by 800 so the drawing fills the bitmap
        // created below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and mkdirs creates target when
        // it is missing.
        File file = new File("target/start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect; the final assert only
            // checks that something was written.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
        assertTrue(file.length() > 0);
    }
}
