/*
 * Robolectric checks of what the app's start-up leaves behind: the AppHost rule supplies a
 * launched host.activity, and each test reads the toasts, views, started intents and shown dialogs
 * from that launch. They also read the CameraFi state held in the static MainActivity.mCameraFi.
 * That state is shared across the screen, so no test here builds its own.
 */
package com.dradalia.camerafi_sample_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dradalia.camerafi.CameraFi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit applies the rule around each test method, and every body assumes host.activity already
     * exists when it starts.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void mainScreenComesUpWithTheLibraryLoaded() {
        // That toast text is the one a failed library load would show, so its absence, together
        // with a non-null texture view, shows the load went through.
        assertFalse(ShadowToast.showedToast("Error. Library load failed."));
        assertNotNull(CameraFi.getTextureView(MainActivity.mCameraFi));
        assertNotNull(host.activity.findViewById(R.id.imageViewShutter));
        // The shutter view exists but starts disabled after launch.
        assertFalse(host.activity.findViewById(R.id.imageViewShutter).isEnabled());
    }

    @Test
    public void introShowsOnceAndClosesItself() {
        // getNextStartedActivity takes the intent off the shadow's queue, so the first launch must
        // have started IntroActivity.
        Intent intro = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        // A second MainActivity built in the same test starts nothing, which shows the intro is
        // not started again.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(again.get()).getNextStartedActivity());
        // The extra activity is torn down so it does not outlive the test.
        again.pause().stop().destroy();

        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        assertFalse(introActivity.isFinishing());
        // Idling the main looper for three seconds runs the delayed work that finishes the intro.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(introActivity.isFinishing());
    }

    @Test
    public void refusedLicenceAndTamperedWatermarkShowTheirDialogs() {
        String licence = null;
        String tamper = null;
        // Any dialog not titled "License" is taken as the tamper dialog, so with more than two
        // dialogs the last one shown wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A shown dialog that is not an android.app.AlertDialog would make this cast throw.
            ShadowAlertDialog shadow = shadowOf((android.app.AlertDialog) dialog);
            // String.valueOf turns a null title into "null" instead of throwing.
            if ("License".equals(String.valueOf(shadow.getTitle()))) {
                licence = String.valueOf(shadow.getMessage());
            } else {
                tamper = String.valueOf(shadow.getMessage());
            }
        }
        // The expected message is the licence type line, the expiry message, a blank line, then
        // further text.
        assertEquals("Fixed Term / Expiration Date : 2000-01-01\nLicense has expired.\n\nstand-in", licence);
        assertEquals("Application has been tamered with.\nPlease reinstall the application.", tamper);
        assertTrue(CameraFi.isTampered(MainActivity.mCameraFi));
        assertFalse(CameraFi.getSettings(MainActivity.mCameraFi).isValid());
    }
}
