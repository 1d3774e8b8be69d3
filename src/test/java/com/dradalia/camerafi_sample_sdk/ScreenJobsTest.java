/*
 * Checks the main screen's controls and the settings and file list screens in the running app
 * through AppHost. The tests cover the capture mode and rotation buttons, view mode, the info
 * dialog, volume keys, exiting with Back, the media file list, the more-settings dialogs and the
 * debug toggle. Most checks read view state, such as drawables, visibility and the preview
 * TextureView's rotation, scale and x, or library getters. Only the view mode test starts a
 * preview; the other tests run with no camera attached. A Robolectric shadow gives one test a
 * second storage directory.
 */
package com.dradalia.camerafi_sample_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.file_list.MediaFileListActivity;
import com.dradalia.widget.UVCCameraTextureView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The main screen's controls and the settings and file list screens, in the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    /**
     * AppHost starts MainActivity with a new CameraFi before each test and exits it with two Back
     * presses afterwards.
     */
    @Rule
    public final AppHost host = new AppHost();

    private View view(int id) {
        return host.activity.findViewById(id);
    }

    /**
     * The TextureView whose rotation, scale and x carry the preview's turn, flip and placement.
     */
    private static UVCCameraTextureView preview() {
        return CameraFi.getTextureView(MainActivity.mCameraFi);
    }

    /**
     * The resource id an ImageView's drawable was created from, read through Robolectric's
     * drawable shadow, so it can be compared with R.drawable ids.
     */
    private int image(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A key-down event with the given repeat count; a count of 20 makes it look like a key that is
     * being held.
     */
    private static KeyEvent down(int keyCode, int repeat) {
        return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, repeat);
    }

    /**
     * Movie mode swaps both drawables, hides the rotation button and panel, and undoes the turn
     * and flip set just before. Switching back restores both images and the rotation button.
     */
    @Test
    public void captureModeSwitchesImagesAndMovieModeResetsTheRotation() {
        assertEquals(R.drawable.mode_video, image(R.id.imageViewCaptureMode));
        assertEquals(R.drawable.camera_normal, image(R.id.imageViewShutter));
        // Opens the panel, turns 90 degrees and flips, so the switch to movie mode has a transform
        // to undo.
        view(R.id.imageViewRotation).performClick();
        view(R.id.imageViewRotation1).performClick();
        view(R.id.imageViewRotation4).performClick();

        view(R.id.imageViewCaptureMode).performClick();
        assertEquals(R.drawable.mode_camera, image(R.id.imageViewCaptureMode));
        assertEquals(R.drawable.record, image(R.id.imageViewShutter));
        assertEquals(View.INVISIBLE, view(R.id.imageViewRotation).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.linearLayoutRotation).getVisibility());
        assertEquals(0f, preview().getRotation(), 0f);
        assertEquals(1f, preview().getScaleX(), 0f);

        view(R.id.imageViewCaptureMode).performClick();
        assertEquals(R.drawable.mode_video, image(R.id.imageViewCaptureMode));
        assertEquals(R.drawable.camera_normal, image(R.id.imageViewShutter));
        assertEquals(View.VISIBLE, view(R.id.imageViewRotation).getVisibility());
    }

    /**
     * After button 1 the preview is at 90 degrees; pressing 2 and then 3 brings it to 180. Flips
     * act on x or y depending on that angle.
     */
    @Test
    public void rotationPanelTurnsAndFlipsThePreview() {
        view(R.id.imageViewRotation).performClick();
        assertEquals(View.VISIBLE, view(R.id.linearLayoutRotation).getVisibility());

        view(R.id.imageViewRotation1).performClick();
        assertEquals(90f, preview().getRotation(), 0f);
        // a quarter turn: the vertical flip button flips the picture's x axis
        view(R.id.imageViewRotation4).performClick();
        assertEquals(-1f, preview().getScaleX(), 0f);
        assertEquals(1f, preview().getScaleY(), 0f);
        view(R.id.imageViewRotation2).performClick();
        view(R.id.imageViewRotation3).performClick();
        assertEquals(180f, preview().getRotation(), 0f);
        // upright or upside down: the horizontal flip button flips x back
        view(R.id.imageViewRotation5).performClick();
        assertEquals(1f, preview().getScaleX(), 0f);
        view(R.id.imageViewRotation4).performClick();
        assertEquals(-1f, preview().getScaleY(), 0f);

        // Undoes the vertical flip and presses 3 again; a second tap on imageViewRotation then
        // hides the panel.
        view(R.id.imageViewRotation4).performClick();
        view(R.id.imageViewRotation3).performClick();
        view(R.id.imageViewRotation).performClick();
        assertEquals(View.INVISIBLE, view(R.id.linearLayoutRotation).getVisibility());
    }

    /**
     * getViewMode alternates between 0 and 1, and the preview's x shows which mode is active.
     */
    @Test
    public void viewModeTogglesBetweenFillAndFit() {
        host.startPreview();
        int mode = MainActivity.mCameraFi.getViewMode();
        // Each click sets 1 - mode, so two clicks return to the starting mode whichever one the
        // app began in.
        view(R.id.buttonChangeViewMode).performClick();
        assertEquals(1 - mode, MainActivity.mCameraFi.getViewMode());
        // x is read after each click: first belongs to the toggled mode, second to the starting
        // one.
        float first = preview().getX();
        view(R.id.buttonChangeViewMode).performClick();
        assertEquals(mode, MainActivity.mCameraFi.getViewMode());
        float second = preview().getX();

        // fit (1) keeps the whole 16:9 picture on the portrait screen, fill (0) overflows its sides
        assertEquals(0f, mode == 0 ? first : second, 0f);
        assertTrue((mode == 0 ? second : first) < 0);
    }

    @Test
    public void infoShowsTheApkAndLibraryVersions() {
        // The dialog puts the apk version and the library's version string on two lines.
        view(R.id.buttonInfo).performClick();
        assertEquals("apk version : 1.0\nlib version : stand-in 1.0(04251)",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void volumeKeysAreSwallowedOrLeftToTheSystem() {
        // Function 2 consumes Volume Down; function 0 returns false, so the key goes on to the
        // system.
        MainActivity.mCameraFi.setVolumeKeyFunction(2);
        assertTrue(host.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down(KeyEvent.KEYCODE_VOLUME_DOWN, 0)));
        MainActivity.mCameraFi.setVolumeKeyFunction(0);
        assertFalse(host.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down(KeyEvent.KEYCODE_VOLUME_DOWN, 0)));
    }

    @Test
    public void backExitsOnlyOnASecondPressWithinTwoSeconds() {
        // The first press only shows the custom toast layout and keeps the activity open.
        host.activity.onBackPressed();
        assertNotNull(ShadowToast.getLatestToast().getView().findViewById(R.id.textViewToast));
        assertFalse(host.activity.isFinishing());
        // Three seconds of looper time exceed the two-second window, so the next press again only
        // warns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        host.activity.onBackPressed();
        assertFalse(host.activity.isFinishing());

        // A press within the window finishes the activity and leaves the library without a vault
        // monitor.
        host.activity.onBackPressed();
        assertTrue(host.activity.isFinishing());
        assertNull(MainActivity.mCameraFi.getVaultMonitor());
    }

    /**
     * Creates two .jpg files and one .txt file; only the two images are listed. Rows appear in
     * reverse of the order File.list returns, so row 0 is listed[1].
     */
    @Test
    public void fileListShowsSavedFilesNewestListedLastFirstAndOpensThem() throws Exception {
        File images = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "camerafisamplesdk");
        images.mkdirs();
        new File(images, "a.jpg").createNewFile();
        new File(images, "b.jpg").createNewFile();
        new File(images, "c.txt").createNewFile();
        String[] listed = images.list((dir, name) -> name.endsWith(".jpg"));
        // Drops intents started earlier, so follow sees the file list launch as the next one.
        shadowOf(host.activity).clearNextStartedActivities();

        view(R.id.imageViewPreview).performClick();
        MediaFileListActivity list = host.follow(MediaFileListActivity.class);
        assertTrue(list.getTitle().toString().endsWith("(Save location:Internal storage)"));
        ListView rows = list.findViewById(R.id.filelist);
        assertEquals(2, rows.getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals(listed[1], ((TextView) first.findViewById(R.id.text)).getText().toString());
        first.findViewById(R.id.RelativeLayoutItem).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(new File(images, listed[1])), open.getData());
        assertEquals("image/*", open.getType());

        ((TabHost) list.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppHost.idle();
        rows = list.findViewById(R.id.filelist);
        // The video tab has no files, so it shows one row reading "No video found.", and tapping
        // that row starts nothing.
        assertEquals(1, rows.getCount());
        View notFound = rows.getAdapter().getView(0, null, rows);
        assertEquals("No video found.", ((TextView) notFound.findViewById(R.id.text)).getText().toString());
        notFound.findViewById(R.id.RelativeLayoutItem).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void moreSettingsStoreVolumeKeysAndPrefixesAndShowTheSaveLocation() {
        view(R.id.buttonSelectCamera).performClick();
        host.follow(SelectCameraActivity.class).findViewById(R.id.textView_more_camera_settings).performClick();
        MoreCameraSettingsActivity more = host.follow(MoreCameraSettingsActivity.class);

        // Function 1 is set first so the dialog shows row 1 as checked.
        MainActivity.mCameraFi.setVolumeKeyFunction(1);
        more.findViewById(R.id.linear_layout_volume_keys).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView keys = dialog.findViewById(R.id.listViewVolumeKeys);
        assertEquals(1, keys.getCheckedItemPosition());
        // Clicking row 2 stores function 2 and closes the dialog.
        keys.performItemClick(null, 2, 2);
        assertEquals(2, MainActivity.mCameraFi.getVolumeKeyFunction());
        assertFalse(dialog.isShowing());

        // The negative button discards the typed text. The positive button stores it as prefix 0,
        // for images, and createFile then starts new image names with it. The video prefix dialog
        // still shows an empty prefix.
        typeImagePrefix(more, "cancelled_", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", MainActivity.mCameraFi.getPrefix(0));
        typeImagePrefix(more, "shot_", DialogInterface.BUTTON_POSITIVE);
        assertEquals("shot_", MainActivity.mCameraFi.getPrefix(0));
        assertTrue(CameraFi.createFile(MainActivity.mCameraFi, Environment.DIRECTORY_DCIM, ".jpg", "").getName().startsWith("shot_"));
        more.findViewById(R.id.linear_layout_save_video_prefix).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("", ((EditText) dialog.findViewById(R.id.editViewSavePrefix)).getText().toString());

        // Without a card there is one location, internal storage. Images go to
        // DCIM/camerafisamplesdk, videos to its camerafisamplesdk_Video subfolder.
        Spinner location = more.findViewById(R.id.spinnerSelectSaveLocation);
        assertEquals(1, location.getCount());
        assertEquals("Internal storage", location.getItemAtPosition(0));
        String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        assertEquals("Image:" + dcim + "/camerafisamplesdk",
                ((TextView) more.findViewById(R.id.textViewSelectSaveLocationImage)).getText().toString());
        assertEquals("Video:" + dcim + "/camerafisamplesdk/camerafisamplesdk_Video",
                ((TextView) more.findViewById(R.id.textViewSelectSaveLocationVideo)).getText().toString());
    }

    /** A device with a removable card: a second app-specific external files directory. */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowContextWithCard extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Makes a "card" folder next to the app's external files directory, so the app sees
            // two locations.
            File card = new File(getExternalFilesDir(null).getParentFile(), "card");
            card.mkdirs();
            // Keeps the normal directory first, so the card is position 1 in the spinner.
            return new File[] { getExternalFilesDir(type), card };
        }
    }

    @Test
    @Config(shadows = ShadowContextWithCard.class)
    public void pickingTheSdCardStoresItAndRebuildsTheListOnce() {
        view(R.id.buttonSelectCamera).performClick();
        host.follow(SelectCameraActivity.class).findViewById(R.id.textView_more_camera_settings).performClick();
        MoreCameraSettingsActivity more = host.follow(MoreCameraSettingsActivity.class);
        Spinner location = more.findViewById(R.id.spinnerSelectSaveLocation);
        assertEquals(2, location.getCount());

        // Selecting position 1 must store save location 1 and leave the spinner on 1 once the main
        // looper is idle.
        location.setSelection(1);
        // the pick is saved and the list rebuilt once; a rebuild that saves again never settles
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The 100-task cap stops an endless rebuild loop from hanging the test; the idle check
        // below then fails instead.
        for (int task = 0; task < 100 && !main.isIdle(); task++) {
            main.runOneTask();
        }
        assertTrue(main.isIdle());
        assertEquals(1, MainActivity.mCameraFi.getSaveLocation());
        assertEquals(1, location.getSelectedItemPosition());
    }

    /**
     * Opens the image prefix dialog, types prefix, presses the given button, then drains the main
     * looper so any posted work runs.
     */
    private static void typeImagePrefix(MoreCameraSettingsActivity more, String prefix, int button) {
        more.findViewById(R.id.linear_layout_save_image_prefix).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editViewSavePrefix)).setText(prefix);
        dialog.getButton(button).performClick();
        AppHost.idle();
    }

    /**
     * A volume key with repeat 20 on the camera selection screen sets the static CameraFi.DEBUG.
     * Down turns it on with a "Debug mode" toast, and Up turns it off with "Release mode". The
     * test ends with DEBUG false.
     */
    @Test
    public void holdingAVolumeKeyOnTheCameraScreenSwitchesDebugMode() {
        view(R.id.buttonSelectCamera).performClick();
        SelectCameraActivity select = host.follow(SelectCameraActivity.class);

        select.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down(KeyEvent.KEYCODE_VOLUME_DOWN, 20));
        assertTrue(CameraFi.DEBUG);
        assertTrue(ShadowToast.showedToast("Debug mode"));
        select.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, down(KeyEvent.KEYCODE_VOLUME_UP, 20));
        assertFalse(CameraFi.DEBUG);
        assertTrue(ShadowToast.showedToast("Release mode"));
    }
}
