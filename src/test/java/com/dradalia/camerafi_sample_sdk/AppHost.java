package com.dradalia.camerafi_sample_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.Looper;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.usb.StandInUvcDevice;
import com.dradalia.widget.UVCCameraTextureView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric: it starts MainActivity before a test and
 * exits it after, plugs in stand-in UVC cameras and gives the preview view its SurfaceTexture.
 */
final class AppHost extends ExternalResource {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Override
    protected void before() {
        // each run starts as a new process would, with a new library object
        MainActivity.mCameraFi = new CameraFi();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** The app's own exit: Back twice releases the library and finishes the activity. */
    @Override
    protected void after() {
        activity.onBackPressed();
        activity.onBackPressed();
        controller.pause().stop().destroy();
    }

    UsbDevice plugIn(String deviceName, int vendorId, int productId) {
        UsbDevice device = StandInUvcDevice.create(deviceName, vendorId, productId, "Stand-in camera");
        StandInUvcDevice.attach(activity, device);
        idle();
        return device;
    }

    void pullOut(UsbDevice device) {
        StandInUvcDevice.detach(activity, device);
        idle();
    }

    /** What a window system does for a shown TextureView. */
    void giveSurface() {
        UVCCameraTextureView view = CameraFi.getTextureView(MainActivity.mCameraFi);
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        view.setSurfaceTexture(surfaceTexture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, view.getWidth(), view.getHeight());
        idle();
    }

    /** Plugs in one camera, gives the surface and waits until its preview has been set up. */
    UsbDevice startPreview() {
        UsbDevice device = plugIn("/dev/bus/usb/001/002", 0x1234, 0x0001);
        giveSurface();
        waitForPreview();
        return device;
    }

    void waitForPreview() {
        waitFor(() -> MainActivity.mCameraFi.getUVCCamera() != null && MainActivity.mCameraFi.curVaultDeviceInfo != null
                && CameraFi.getVaultMonitor(MainActivity.mCameraFi).lockCount.get() == 0);
    }

    /** Creates and shows the activity that the app started last, as the system would. */
    <T extends Activity> T follow(Class<T> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent);
        }
        T started = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return started;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                idle();
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
