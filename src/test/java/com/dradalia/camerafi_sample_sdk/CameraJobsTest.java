/*
 * Checks the app's camera jobs end to end. AppHost starts MainActivity with a new CameraFi,
 * attaches UVC devices made by StandInUvcDevice and supplies the preview surface. Each test then
 * acts through views, through library calls, or through the static CameraFi_Native callbacks keyed
 * by the camera's nativePtr. It checks library state, the JPEG files saved under
 * DCIM/camerafisamplesdk, toasts and dialogs. The default device reports 1280x720 with format 9 as
 * its first mode and 1920x1080 as its second.
 */
package com.dradalia.camerafi_sample_sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafinative.CameraFi_Native;
import com.dradalia.camerafinative.NativeCamera;
import com.dradalia.usb.StandInUvcDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The camera jobs, followed from their start in the running app with stand-in cameras attached.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    /**
     * AppHost's before and after run around every test: each test starts with a new CameraFi and
     * ends with two Back presses and the activity destroyed.
     */
    @Rule
    public final AppHost host = new AppHost();

    /**
     * MainActivity keeps the library in a static field, which AppHost replaces before each test.
     */
    private static CameraFi library() {
        return MainActivity.mCameraFi;
    }

    private View view(int id) {
        return host.activity.findViewById(id);
    }

    /**
     * listFiles returns null when the folder does not exist yet; that becomes an empty array, so
     * length checks work before any picture is saved.
     */
    private static File[] pictures() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "camerafisamplesdk");
        File[] files = dir.listFiles((d, name) -> name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    /**
     * An IOException fails the test; bytes that are not an image make BitmapFactory return null.
     */
    private static Bitmap decode(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The newest AlertDialog's message as a String, so it can be compared with equals.
     */
    private static String dialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * After attach and surface, the library holds the first mode, and getResolution is the pixel
     * count 1280*720 = 921600. The shutter is enabled, yet IsRunning stays 0 because the native
     * preview is not running.
     */
    @Test
    public void attachPreviewsTheFirstModeWithoutANativePreviewUnlicensed() {
        host.startPreview();

        assertEquals(1280, library().curVaultDeviceInfo.getWidth());
        assertEquals(720, library().curVaultDeviceInfo.getHeight());
        assertEquals(9, library().curVaultDeviceInfo.getFormat());
        assertEquals(1280 * 720, CameraFi.getResolution(library()));
        assertTrue(view(R.id.imageViewShutter).isEnabled());
        assertEquals(0, library().getUVCCamera().IsRunning());
    }

    /**
     * Removing the device must clear the stored device and audio lists and the camera, disable the
     * shutter and show a toast. Attaching the same UsbDevice again brings the preview back in the
     * first mode.
     */
    @Test
    public void detachStopsTheCameraAndAttachPreviewsAgain() {
        UsbDevice device = host.startPreview();

        host.pullOut(device);
        assertFalse(view(R.id.imageViewShutter).isEnabled());
        assertNull(CameraFi.getDeviceInfoStore().vaultDeviceInfos);
        assertNull(CameraFi.getDeviceInfoStore().audioInfos);
        assertNull(library().getUVCCamera());
        assertTrue(ShadowToast.showedToast("USB device removed"));

        // Attaches directly rather than through host.plugIn, so waitForPreview does all the
        // idling.
        StandInUvcDevice.attach(host.activity, device);
        host.waitForPreview();
        assertTrue(view(R.id.imageViewShutter).isEnabled());
        assertEquals(1280, library().curVaultDeviceInfo.getWidth());
    }

    /**
     * Feeds the still callback three kinds of input and checks the file written each time and the
     * success flag reported to the listener.
     */
    @Test
    public void stillTriggerWritesAJpegFromAnRgbaFrameOrFromJpegBytes() {
        host.startPreview();
        long camera = library().getUVCCamera().getNativePtr();
        List<Boolean> saved = new ArrayList<>();
        library().setOnPictureTakeListener((action, success) -> saved.add(success));

        // Type 1 is given an RGBA frame of the preview size: 4 bytes per pixel, 1280*720*4 =
        // 3686400 bytes, all 0x40. It must come out as a 1280x720 JPEG named as six digits, an
        // underscore and six digits.
        byte[] rgba = new byte[1280 * 720 * 4];
        Arrays.fill(rgba, (byte) 0x40);
        CameraFi_Native.StillTriggerCallback(camera, rgba, rgba.length, 1);
        File[] files = pictures();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d{6}_\\d{6}\\.jpg"));
        Bitmap picture = decode(files[0]);
        assertEquals(1280, picture.getWidth());
        assertEquals(720, picture.getHeight());
        assertTrue(ShadowToast.showedToast("still image captured."));

        // The first file is removed so that pictures()[0] below can only be the second one.
        files[0].delete();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Type 0 is given encoded JPEG bytes; the saved file keeps their 64-pixel width.
        CameraFi_Native.StillTriggerCallback(camera, jpeg.toByteArray(), jpeg.size(), 0);
        assertEquals(64, decode(pictures()[0]).getWidth());

        // Four bytes that decode to no image. Both the per-camera route and the static
        // CameraFi.StillTriggerCallback must report failure.
        byte[] notAnImage = { 1, 2, 3, 4 };
        CameraFi_Native.StillTriggerCallback(camera, notAnImage, notAnImage.length, 0);
        CameraFi.StillTriggerCallback(notAnImage, notAnImage.length, 0);
        library().setOnPictureTakeListener(null);
        // One listener call per trigger, in order: the two real images succeed and the two
        // undecodable inputs fail.
        assertEquals(Arrays.asList(true, true, false, false), saved);
    }

    /**
     * takePicture draws a 32x24 bitmap into a 64x48 picture. The capture toast must appear only
     * when the file was actually written.
     */
    @Test
    public void composedPictureIsReportedCapturedOnlyWhenSaved() throws IOException {
        Bitmap drawn = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        library().takePicture(64, 48, drawn, 0, 0, "", true);
        assertEquals(1, pictures().length);
        assertTrue(ShadowToast.showedToast("still image captured."));

        File folder = pictures()[0].getParentFile();
        pictures()[0].delete();
        // The picture and its now empty folder are deleted so that a plain file can take the
        // folder's name.
        folder.delete();
        // a file where the picture folder belongs: the picture cannot be written
        assertTrue(folder.createNewFile());
        // Clears the recorded toasts, so the check below sees only what the second call showed.
        ShadowToast.reset();
        library().takePicture(64, 48, drawn, 0, 0, "", true);
        assertFalse(ShadowToast.showedToast("still image captured."));
        folder.delete();
    }

    /**
     * In the tampered state this test runs in, the shutter saves no file, takePicture() returns
     * false, and recording fails with CAMERAFI_ERR_UNKNOWN(3).
     */
    @Test
    public void shutterAndVolumeKeyAreRefusedWhileTampered() {
        host.startPreview();

        view(R.id.imageViewShutter).performClick();
        assertEquals(0, pictures().length);
        assertFalse(library().takePicture());

        // Switches to movie mode, so the next shutter click attempts a recording.
        view(R.id.imageViewCaptureMode).performClick();
        view(R.id.imageViewShutter).performClick();
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Recording failed.\nerror code : CAMERAFI_ERR_UNKNOWN(3)", dialogMessage());
        // Moves the main looper two seconds ahead; the recording time label must still be hidden
        // after the failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, view(R.id.textViewRecordingTime).getVisibility());

        // With volume key function 1, Volume Up is consumed and repeats the recording attempt. The
        // result is a new failure dialog, not the earlier one, with the same message.
        library().setVolumeKeyFunction(1);
        assertTrue(host.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertNotSame(failure, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Recording failed.\nerror code : CAMERAFI_ERR_UNKNOWN(3)", dialogMessage());

        // Switches back out of movie mode before AppHost's teardown.
        view(R.id.imageViewCaptureMode).performClick();
    }

    /**
     * Each set button shows the value read before it writes. For id 2, the first click on
     * btntest004 shows 0 and writes 7, and the second click shows the 7. btntest008 behaves the
     * same way with -5.
     */
    @Test
    public void controlFieldsShowTheValueReadBeforeTheirSet() {
        host.startPreview();
        EditText id = (EditText) view(R.id.test001);
        EditText value = (EditText) view(R.id.test002);
        EditText result = (EditText) view(R.id.test003);

        id.setText("2");
        value.setText("7");
        view(R.id.btntest004).performClick();
        assertEquals("0", result.getText().toString());
        view(R.id.btntest004).performClick();
        assertEquals("7", result.getText().toString());

        ((EditText) view(R.id.test005)).setText("2");
        ((EditText) view(R.id.test006)).setText("-5");
        view(R.id.btntest008).performClick();
        assertEquals("0", ((EditText) view(R.id.test007)).getText().toString());
        view(R.id.btntest008).performClick();
        assertEquals("-5", ((EditText) view(R.id.test007)).getText().toString());

        // Neither an empty value nor a lone minus parses as a number. The click then changes
        // nothing, so test003 stays empty and test007 keeps -5.
        value.setText("");
        result.setText("");
        view(R.id.btntest004).performClick();
        assertEquals("", result.getText().toString());
        value.setText("-");
        view(R.id.btntest004).performClick();
        assertEquals("", result.getText().toString());
        ((EditText) view(R.id.test006)).setText("-");
        view(R.id.btntest008).performClick();
        assertEquals("-5", ((EditText) view(R.id.test007)).getText().toString());
    }

    /**
     * Strength is measured only on every fifth VolumeCallback. After four calls it is still 0; on
     * the fifth, the largest sample 16384 over full scale 32768 gives 50.
     */
    @Test
    public void audioLevelIsMeasuredOnEveryFifthBuffer() {
        host.startPreview();
        long camera = library().getUVCCamera().getNativePtr();
        // audioBufferCount is static and survives across tests, so it is reset here to start
        // counting at the first call below.
        CameraFi.audioBufferCount = 0;
        library().clearAudioInputStregth();
        // 16 bit samples 0, 0, 16384: half of full scale
        byte[] pcm = { 0, 0, 0, 0, 0, 0x40 };

        for (int i = 0; i < 4; i++) {
            CameraFi_Native.VolumeCallback(camera, pcm, pcm.length, 1, 16);
        }
        assertEquals(0, library().getAudioInputStrength());
        CameraFi_Native.VolumeCallback(camera, pcm, pcm.length, 1, 16);
        assertEquals(50, library().getAudioInputStrength());
    }

    /**
     * Two cameras differ only in product id. The selection screen gets the device info and sample
     * rate list as extras. Picking the other camera stores its resolution key, and the app reopens
     * it after Back.
     */
    @Test
    public void selectCameraPicksAnotherCameraAndAudioAndRestartsOnIt() {
        host.plugIn("/dev/bus/usb/001/002", 0x1234, 0x0001);
        host.plugIn("/dev/bus/usb/001/003", 0x1234, 0x0002);
        host.giveSurface();
        host.waitForPreview();

        view(R.id.buttonSelectCamera).performClick();
        SelectCameraActivity select = host.follow(SelectCameraActivity.class);
        assertEquals(5, select.getIntent().getIntArrayExtra("devinfo")[0]);
        assertEquals(3, select.getIntent().getIntArrayExtra("audioSamplerateList")[0]);
        Spinner cameras = select.findViewById(R.id.spinnerSelectCamera);
        assertEquals(2, cameras.getCount());
        // The current location is 0 or 1, so 1 minus it is the other spinner position.
        int other = 1 - library().getCurCameraLocation();
        UsbDevice picked = (UsbDevice) cameras.getItemAtPosition(other);
        cameras.setSelection(other);
        AppHost.idle();
        assertEquals(picked, library().getCameraManager().getSelectedCamera());
        assertEquals(other, library().getCurCameraLocation());
        // The key is the vendor id, the product id as four hex digits, then unknown: and the mode
        // index, 0 here. For product 0x0002 that is 1234_0002_unknown:0/.
        assertEquals(String.format("1234_%04X_unknown:0/", picked.getProductId()), resolutionPreference(select));

        Spinner audio = select.findViewById(R.id.spinnerSelectAudioRecording);
        // Position 1 sets audio recording to 1 without the built-in microphone; position 2 turns
        // the built-in microphone on.
        audio.setSelection(1);
        AppHost.idle();
        assertEquals(1, library().getAudioRecording());
        assertFalse(library().getUseBuiltInMicrophone());
        audio.setSelection(2);
        AppHost.idle();
        assertTrue(library().getUseBuiltInMicrophone());

        select.findViewById(R.id.textViewInputVolumeControl).performClick();
        SeekBar volume = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekBarAudioInputControl);
        // The seekbar in the volume dialog writes straight to the static
        // MainActivity.mDisplayAudioVolume.
        volume.setProgress(80);
        assertEquals(80, MainActivity.mDisplayAudioVolume);

        // Back finishes the selection screen. The preview then restarts, and the new camera's
        // getPID must equal the picked device's product id.
        select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(select.isFinishing());
        host.waitForPreview();
        assertEquals(picked.getProductId(), library().getUVCCamera().getPID());
    }

    /**
     * The stored resolution key, or an empty string when none was written.
     */
    private static String resolutionPreference(android.content.Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("resolution", "");
    }

    /**
     * Modes are listed as size, format and fps in the device's order. Choosing index 1 stores the
     * key ending in :1/, and the restart opens the camera at 1920x1080.
     */
    @Test
    public void selectVideoSizeStoresTheModeAndRestartsWithIt() {
        UsbDevice device = host.startPreview();

        view(R.id.buttonSelectVideoSize).performClick();
        SelectVideoSizeActivity sizes = host.follow(SelectVideoSizeActivity.class);
        Spinner spinner = sizes.findViewById(R.id.spinnerSelectVideoSize);
        String[] items = new String[spinner.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (String) spinner.getItemAtPosition(i);
        }
        assertArrayEquals(new String[] { "1280x720, MJPEG, 30fps", "1920x1080, MJPEG, 30fps", "640x480, MJPEG, 30fps",
                "640x480, YUYV, 30fps" }, items);
        spinner.setSelection(1);
        AppHost.idle();
        assertEquals("1234_0001_unknown:1/", resolutionPreference(sizes));

        sizes.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.waitForPreview();
        assertEquals(1920, library().curVaultDeviceInfo.getWidth());
        NativeCamera camera = library().getUVCCamera();
        int[] dims = new int[3];
        // A capture read returns the full RGBA byte count, 1920*1080*4 = 8294400, and fills dims
        // with format 9, width 1920 and height 1080.
        assertEquals(1920 * 1080 * 4, camera.GetUVCCapBuf(new byte[1920 * 1080 * 4], dims, 1920 * 1080 * 4));
        assertArrayEquals(new int[] { 9, 1920, 1080 }, dims);

        // With the camera removed, the size screen shows a single "Not found USB camera" row.
        host.pullOut(device);
        view(R.id.buttonSelectVideoSize).performClick();
        sizes = host.follow(SelectVideoSizeActivity.class);
        spinner = sizes.findViewById(R.id.spinnerSelectVideoSize);
        assertEquals(1, spinner.getCount());
        assertEquals("Not found USB camera", spinner.getItemAtPosition(0));
    }
}
