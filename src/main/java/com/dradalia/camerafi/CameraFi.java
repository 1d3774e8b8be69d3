/*
 * Drives a USB camera through a native library for one host Activity. create prepares logging, the
 * native library, the preview view, license state and a USB monitor. startPreview then opens the
 * device described by the stored control block and queues the preview start on a background
 * executor. Capture, recording and audio calls go through the NativeCamera held in uvcCamera. Much
 * state is static or reached through instance and the static accessors that take a CameraFi, so
 * handlers and threads elsewhere share it. The FrameSync in vaultMonitor gates work: lockCount
 * admits one queued preview start, and a true enabled flag blocks capture and preview.
 */
package com.dradalia.camerafi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dradalia.camerafinative.CameraFi_Native;
import com.dradalia.camerafinative.NativeCBListener;
import com.dradalia.camerafinative.NativeCamera;
import com.dradalia.camerafinative.NativePreviewCBListener;
import com.dradalia.camerafinative.USBDeviceInfo;
import com.dradalia.internalcam.ConnectionListener;
import com.dradalia.usb.CameraManager;
import com.dradalia.usb.UsbMonitorListener;
import com.dradalia.usb.USBMonitor;
import com.dradalia.usb.UsbControlBlock;
import com.dradalia.widget.UVCCameraTextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.License;
import unnamed.MediaScanHelper;
import unnamed.FrameSync;
import unnamed.DeviceInfo;
import unnamed.UsbDeviceScanner;
import unnamed.UsbConnectionHandler;
import unnamed.ExternalCameraListener;
import unnamed.NativeCallbackHandler;
import unnamed.HideViewHandler;
import unnamed.AspectRatioHandler;
import unnamed.UnsupportedDeviceHandler;
import unnamed.LicenseDialogListener;
import unnamed.PreviewStarter;
import unnamed.UsbPermissionThread;
import unnamed.DeviceMonitorThread;
import unnamed.PreviewSurfaceListener;
import unnamed.CameraState;
import unnamed.ResolutionPrefs;
import unnamed.SampleRatePrefs;
import unnamed.ResourceCopier2;
import unnamed.CameraActionCallback;
import unnamed.VolumeEntry;
import unnamed.SampleRateInfo;
import unnamed.DeviceInfoCatalog;

public class CameraFi {
	public static boolean DEBUG = false;
	/**
	 * The queue is an unbounded LinkedBlockingQueue, and ThreadPoolExecutor only adds threads
	 * beyond the core one when its queue is full. That never happens here, so submitted tasks run
	 * one at a time on a single worker. The pool is static, so StopCamera and stopConnMgrThread,
	 * which poll getActiveCount, wait for a task from any instance.
	 */
	private static ThreadPoolExecutor taskExecutor = new ThreadPoolExecutor(1, 4, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	/**
	 * Set by create from its context, which must therefore be an Activity. Toasts and every
	 * preference getter and setter read it, so they need create to have run first.
	 */
	public static Activity activity = null;

	/**
	 * When true, a second create skips native setup and only re-registers the USB monitor. destroy
	 * clears it so the next create repeats the full setup.
	 */
	private boolean started = false;
	private License cameraSettings;
	/**
	 * startRecording reads this object's width and height to size both watermark buffers and
	 * dereferences it, so callers must set it before recording.
	 */
	public VaultDeviceInfo curVaultDeviceInfo;
	public static USBMonitor mUSBMonitor = null;
	private static UsbDeviceScanner deviceRegistry = new UsbDeviceScanner();
	private static DeviceInfoCatalog deviceInfoStore = new DeviceInfoCatalog();

	/**
	 * Rotation and scale are static and shared by every instance. setRotation and setScale apply
	 * them to the preview view, and takePictureToFile reapplies them to saved stills while
	 * saveScaleRotate is true.
	 */
	private static float rotation = 0.0f;
	private static float scaleX = 1.0f;
	private static float scaleY = 1.0f;
	private boolean saveScaleRotate = true;

	private static Context appContext;

	/**
	 * Null whenever no device is open. startPreview sets it, and StopCamera, ReleaseCamera and
	 * stopPreview clear it after destroying the camera and removing it from cameraManager.
	 */
	private NativeCamera uvcCamera = null;
	private CameraManager cameraManager = null;
	private UVCCameraTextureView textureView = null;
	/**
	 * Preview output surface stored through setSurface. Every teardown path releases it and sets
	 * it to null, so a later start never reuses a released surface.
	 */
	private Surface surface = null;
	private PreviewSurfaceListener textureListener = null;
	private FrameSync vaultMonitor = null;

	private ImageView shutterImageView = null;
	private UsbControlBlock ctrlBlock = null;
	/**
	 * Pixel count of the current frame. takePictureToFile and getBitmap allocate four bytes per
	 * pixel for the raw buffer and one int per pixel for the converted image, and both refuse to
	 * capture while it is 0. For example, a 1280x720 frame gives 921600 pixels and a 3686400-byte
	 * buffer.
	 */
	private int resolution = 0;
	private String imageFolder;
	private String videoFolder;
	private String pendingPath;
	private CameraActionCallback previewFailListener = null;
	/**
	 * These are percentages of the usable screen height for portrait layout. The preview area
	 * keeps portraitSize minus portraitOffset percent of the height and moves down by
	 * portraitOffset percent. The defaults of 0 and 100 leave portrait layout unchanged.
	 */
	private int portraitOffset = 0;
	private int portraitSize = 100;
	/**
	 * Holds 16 for normal recording and 32 after setRecLiveMode. With 32, recording uses the vlive
	 * fps and bitrate, sends output to the stream URL instead of an mp4 file, and the stop paths
	 * leave AudioCapturer running.
	 */
	private int deviceType = 16;
	private CameraFi_Native nativeLib = new CameraFi_Native();
	/**
	 * startRecording reads this only in live mode. A value containing the rtmp scheme is used
	 * as-is; any other value is appended to a fixed local rtsp base.
	 */
	public String RtmpUrl = "";
	private int vliveBitrate;
	private int vliveFps;

	public void setVlive_bitrate(int vlive_bitrate) {
		this.vliveBitrate = vlive_bitrate;
	}

	public void setVlive_fps(int vlive_fps) {
		this.vliveFps = vlive_fps;
	}

	private static final int DEFAULT_ONE = 1;
	private static final int DEFAULT_FOUR = 4;
	private static final int DEFAULT_TEN = 10;

	/**
	 * The top edge of the window's visible display frame, measured in create. setAspectRatio
	 * subtracts it from the display height and measures it again only when it holds -1.
	 */
	private int statusBarHeight = 0;

	private boolean firstRun = false;
	/**
	 * Global switch for every toast in this class, set from create's showToastMessage argument.
	 */
	public static boolean mShowToastMessage;
	/**
	 * startRecording sets this before it calls the native StartRecording. stopRecording hands the
	 * path to the media scanner.
	 */
	public static String mRecordePath;

	private int baseCurDeviceLocation = -1;
	/**
	 * Becomes false when create receives no view. The class then builds an offscreen view,
	 * attaches no surface listener, and drives connection through connMgrThread. stopConnMgrThread
	 * and updateCameraSettings take their thread branches in this case.
	 */
	private boolean usesTextureView = true;
	public static int audioBufferCount = 0;
	public static long audioPeakValue = 0L;
	/**
	 * Can become true only through SetUsingRawCallback, and only when the license sets
	 * useOtherTextureView.
	 */
	private boolean rawCallback = false;
	/**
	 * Filled from the native library in create, after native initialisation succeeds.
	 */
	private boolean mediaLibraryStatus = true;
	/**
	 * Tracks whether this class last enabled or disabled the shutter view.
	 * isEnabledShutterImageView reports it.
	 */
	private boolean shutterEnabled = false;

	public Watermark getCameraFiWatermark() {
		return cameraWatermark;
	}

	/**
	 * startRecording converts both watermarks to pixel buffers for the camera. The user watermark
	 * is sent only once it holds a bitmap.
	 */
	private Watermark cameraWatermark = new Watermark();
	private Watermark userWatermark = new Watermark();

	public Watermark getUserWatermark() {
		return userWatermark;
	}

	public static ConnectionListener getConnectionListener(CameraFi inst) {
		return inst.connectionListener;
	}

	/**
	 * Each handler receives this object and calls back into it from native, UI and USB events.
	 * Java builds them during field initialisation, before the constructor body runs.
	 */
	private ConnectionListener connectionListener = new ExternalCameraListener(this);
	private NativeCBListener nativeCBListener = new NativeCallbackHandler(this);
	private Handler activityHandler = new HideViewHandler(this);
	private Handler pictureHandler = new AspectRatioHandler(this);
	private final UsbMonitorListener usbConnectListener = new UsbConnectionHandler(this);
	/**
	 * Starts true. updateCameraSettings restarts the preview through the texture listener only
	 * when this is false, meaning a surface is currently alive.
	 */
	public static boolean bOnSurfaceTextureDestroyed = true;
	/**
	 * Static, so the most recently registered listener receives results from every instance. It
	 * hears action 0 for frame grabs and action 1 for still-trigger captures.
	 */
	private static PictureTakeListener pictureTakeListener = null;
	/**
	 * The most recently constructed object. getInstance and getCurrentInstance both return it, and
	 * static callbacks such as StillTriggerCallback save through it.
	 */
	private static CameraFi instance;
	private static AlertDialog licenseDialog;
	/**
	 * When true, destroy detaches the USB monitor and releases the camera, and stopPreview also
	 * disables the shutter view.
	 */
	public static boolean mIsExternal = false;

	public static CameraFi getInstance() {
		return instance;
	}

	private UsbPermissionThread connMgrThread;
	private boolean externalFlag;
	private DeviceMonitorThread legacyThread;
	/**
	 * useMediaScan switches media-scanner notification off for pictures and videos. oldMediaScan
	 * chooses MediaScanHelper over VaultMediaScan. Both are static and shared by every instance.
	 */
	private static boolean oldMediaScan = false;
	private static boolean useMediaScan = true;
	private NativePreviewCBListener previewListener;
	private RelativeLayout audioLayout;
	private RelativeLayout builtInMicLayout;
	private RelativeLayout audioDisabledLayout;
	/**
	 * Bit mask from create. parseVaultDeviceInfo keeps a video format only when all of that
	 * format's bits lie inside this mask.
	 */
	private int formatMask;
	/**
	 * Set from the watermark integrity check in create, which is skipped in DEBUG. When true,
	 * frame-grab pictures fail and startRecording returns 3.
	 */
	private boolean tampered;

	// audio input magnitude
	public static int audioInputStrength = 0;
	/**
	 * These are the magnitudes of the most negative sample at each bit depth: 2^7, 2^15 and 2^23.
	 * They are the largest values GetMaximumSampleValue can return for 8-, 16- and 24-bit buffers,
	 * so a peak divided by the matching constant is at most 1.
	 */
	public static long fullScale8Bit = 128;
	public static long fullScale16Bit = 32768;
	public static long fullScale24Bit = 8388608;

	/**
	 * Static handler for showNotSupportedDialog. Each message carries what 1, the device as obj
	 * and the caller's arg1.
	 */
	private static Handler notifyHandler = new UnsupportedDeviceHandler();

	private static int touchFocusMode;

	/**
	 * Each construction replaces the static instance and creates a fresh CameraManager. Nothing
	 * here touches Android, so create must follow before any camera, preference or view call.
	 */
	public CameraFi() {
		cameraManager = new CameraManager();
		instance = this;
	}

	/**
	 * The static accessors that take a CameraFi let helper handlers, threads and listeners in
	 * other packages reach private state. They do no checks and return whatever the field holds,
	 * which is null before create for most of them.
	 */
	public static License getSettings(CameraFi inst) {
		return inst.cameraSettings;
	}

	public static NativeCamera getUVCCamera(CameraFi inst) {
		return inst.uvcCamera;
	}

	public static CameraManager getCameraManager(CameraFi inst) {
		return inst.cameraManager;
	}

	public static UVCCameraTextureView getTextureView(CameraFi inst) {
		return inst.textureView;
	}

	public static void setSurface(CameraFi inst, Surface surface_) {
		inst.surface = surface_;
	}

	public static Surface getSurface(CameraFi inst) {
		return inst.surface;
	}

	public static FrameSync getVaultMonitor(CameraFi inst) {
		return inst.vaultMonitor;
	}

	public static DeviceInfoCatalog getDeviceInfoStore() {
		return deviceInfoStore;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static ImageView getShutterImageView(CameraFi inst) {
		return inst.shutterImageView;
	}

	public static void setCtrlBlock(CameraFi inst, UsbControlBlock ctrlBlock_) {
		inst.ctrlBlock = ctrlBlock_;
	}

	public static boolean isExternalFlag(CameraFi inst) {
		return inst.externalFlag;
	}

	public static void setLicenseDialog(AlertDialog dialog) {
		licenseDialog = dialog;
	}

	public static AlertDialog getLicenseDialog() {
		return licenseDialog;
	}

	public static int getResolution(CameraFi inst) {
		return inst.resolution;
	}

	public static void setResolution(CameraFi inst, int resolution) {
		inst.resolution = resolution;
	}

	public static CameraFi getCurrentInstance() {
		return instance;
	}

	public static boolean isTampered(CameraFi inst) {
		return inst.tampered;
	}

	public static int getDeviceType(CameraFi inst) {
		return inst.deviceType;
	}

	public static NativePreviewCBListener getPreviewListener(CameraFi inst) {
		return inst.previewListener;
	}

	public static boolean isFirstRun(CameraFi inst) {
		return inst.firstRun;
	}

	public static int getBaseCurDeviceLocation(CameraFi inst) {
		return inst.baseCurDeviceLocation;
	}

	public static boolean isUsesTextureView(CameraFi inst) {
		return inst.usesTextureView;
	}

	public static boolean isRawCallback(CameraFi inst) {
		return inst.rawCallback;
	}

	public static UsbPermissionThread getConnMgrThread(CameraFi inst) {
		return inst.connMgrThread;
	}

	public static boolean isMediaLibraryStatus(CameraFi inst) {
		return inst.mediaLibraryStatus;
	}

	public static void disableShutter(CameraFi inst, boolean shutterenabled) {
		inst.shutterEnabled = false;
	}

	public static boolean isOldMediaScan() {
		return oldMediaScan;
	}

	public static boolean isUseMediaScan() {
		return useMediaScan;
	}

	/**
	 * Replaces the ExternalCameraListener built during field initialisation. stopPreview calls
	 * stopPreviewEndcallback on whichever listener is set at that moment.
	 */
	public void setCameraFiManager(ConnectionListener listener) {
		this.connectionListener = listener;
	}

	public USBMonitor getUSBMonitor() {
		return mUSBMonitor;
	}

	public FrameSync getVaultMonitor() {
		return vaultMonitor;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	/**
	 * The context must be an Activity, because the method casts it and reads its window. The first
	 * call loads the native library, builds the view and USB monitor, and checks the license and
	 * the watermark images. Later calls before destroy only refresh the stored arguments, logging
	 * and status bar height, then re-register the USB monitor.
	 */
	public void create(Context context, UVCCameraTextureView view, boolean external, String imageFolder, String videoFolder,
			String license, List deviceList, int formatMask, boolean showToastMessage, boolean usbMonitorFlag) {
		appContext = context;
		activity = (Activity) context;
		this.formatMask = formatMask;
		this.externalFlag = external;
		this.imageFolder = imageFolder;
		this.videoFolder = videoFolder;
		CameraFi.mShowToastMessage = showToastMessage;
		// Logging to logcat and to file is switched on whatever the debug state. DEBUG only raises
		// the level to 3.
		TextLog.init(appContext);
		TextLog.logEnabled = true;
		TextLog.fileLogEnabled = true;
		if (DEBUG) {
			TextLog.logLevel = 3;
		}
		// This is measured before the started check, so a repeated create also refreshes it.
		statusBarHeight = getStatusBarHeight();

		if (started) {
			mUSBMonitor.register();
			return;
		}
		started = true;

		// Native initialisation must succeed before any NativeCamera is made. On failure the
		// method ends with at most a toast, and no view, license or USB monitor is set up.
		if (!nativeLib.Init_CameraFi(context)) {
			if (CameraFi.mShowToastMessage) {
				Toast.makeText(activity, "Error. Library load failed.", Toast.LENGTH_SHORT).show();
			}
			return;
		}

		mediaLibraryStatus = nativeLib.getMediaLibraryStatus();
		vl.s(vl.getMethodName());
		// Without a caller view, an offscreen UVCCameraTextureView still holds the display metrics
		// and view mode that layout and capture read. It gets no surface listener.
		if (view == null) {
			vl.l(vl.getMethodName(), "view == null");
			textureView = new UVCCameraTextureView(context);
			usesTextureView = false;
		} else {
			textureView = view;
		}

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		textureView.setDm(dm);

		vaultMonitor = new FrameSync();
		cameraSettings = new License(license);

		License settings = cameraSettings;
		vl.s(vl.getMethodName());
		vl.e(vl.getMethodName());
		List deviceFilter;
		// Device entries supplied by the license take precedence over the caller's deviceList as
		// the USB monitor's filter.
		if (settings.entriesLoaded) {
			vl.s(vl.getMethodName());
			vl.e(vl.getMethodName());
			deviceFilter = cameraSettings.entries;
		} else {
			deviceFilter = deviceList;
		}

		// The monitor shares vaultMonitor with this class, so its connection events and the
		// enabled flag that setUSBStatus writes meet in one object.
		mUSBMonitor = new USBMonitor(appContext, this, usbConnectListener, vaultMonitor, deviceFilter, usbMonitorFlag);
		textureListener = new PreviewSurfaceListener(this);
		if (usesTextureView) {
			textureView.setSurfaceTextureListener(textureListener);
		}
		vaultMonitor.release();
		// The gate is reset before the monitor registers, so the first attach can queue a preview
		// start: with lockCount at 0, the compareAndSet(0, 1) in startPreview succeeds.
		vaultMonitor.lockCount.set(0);
		mUSBMonitor.register();
		mUSBMonitor.setViewState(usesTextureView);
		vl.l(vl.getMethodName(), "Library Version : %s", getLibraryVersion());

		// Thread mode needs a worker to drive connections, because no surface callback exists to
		// start the preview.
		if (!usesTextureView) {
			vl.l(vl.getMethodName(), "mConnMgrThread start\n");
			connMgrThread = new UsbPermissionThread(this);
			connMgrThread.start();
		}

		// Starts a DeviceMonitorThread only on API 16 and lower. destroy stops it under the same
		// version test.
		startLegacyThread();

		if (DEBUG) {
			applyDebugFlag(true);
		}

		Object[] licenseText = new Object[3];
		vl.s(vl.getMethodName());
		vl.e(vl.getMethodName());
		licenseText[0] = cameraSettings.licenseType;
		vl.s(vl.getMethodName());
		vl.e(vl.getMethodName());
		licenseText[1] = cameraSettings.message;
		vl.s(vl.getMethodName());
		vl.e(vl.getMethodName());
		licenseText[2] = cameraSettings.deviceId;
		// The dialog text is the license type, a newline, the message, a blank line, then the
		// device id.
		String licenseMessage = String.format("%s\n%s\n\n%s", licenseText);

		if (!cameraSettings.isValid()) {
			// The manager is marked before any camera is created through it.
			cameraManager.setLicense_false();
			new AlertDialog.Builder(appContext).setTitle("License").setMessage(licenseMessage)
					.setPositiveButton(android.R.string.ok, null).show();
		}

		// the bundled watermark images are verified against known checksums
		if (!DEBUG) {
			tampered = checkWatermarkIntegrity();
		}
		// The tamper dialog cannot be cancelled, and its button is handled by
		// LicenseDialogListener.
		if (tampered) {
			new AlertDialog.Builder(appContext)
					.setMessage("Application has been tamered with.\nPlease reinstall the application.")
					.setPositiveButton(android.R.string.ok, new LicenseDialogListener(this)).setCancelable(false).show();
		}
		vl.e(vl.getMethodName());
	}

	/**
	 * Clears started so the next create repeats the full setup. The camera, manager contents and
	 * USB monitor are dropped, but static state survives: the picture listener, rotation, scale
	 * and the media-scan flags.
	 */
	public void destroy() {
		vl.s(vl.getMethodName());
		started = false;
		// Outside external mode the camera is not stopped here, so callers stop it first with
		// StopCamera or stopPreview.
		if (mIsExternal) {
			mUSBMonitor.unregister_attach();
			instance.ReleaseCamera();
		}
		// Waits for the shared executor to go idle, and in thread mode joins the connection
		// thread, before the surface and vaultMonitor are torn down.
		stopConnMgrThread();
		if (licenseDialog != null) {
			licenseDialog = null;
		}
		if (surface != null) {
			surface.release();
			surface = null;
		}
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			// The legacy thread is told to stop, then woken through vaultMonitor so it can see the
			// request.
			legacyThread.stopRequested = true;
			vaultMonitor.signal();
			vaultMonitor.release();
		}
		// lockCount and state are cleared only after every thread waiting on them has been
		// told to stop.
		if (vaultMonitor != null) {
			vaultMonitor.lockCount = null;
			vaultMonitor.state = null;
		}
		if (cameraManager != null) {
			cameraManager.deleteAll();
		}
		if (mUSBMonitor != null) {
			mUSBMonitor.destroy();
		}
		vaultMonitor = null;
		uvcCamera = null;
		vl.l(vl.getMethodName(), "mUVCCamera = null;");
		vl.e(vl.getMethodName());
	}

	public static Handler getActivityHandler(CameraFi inst) {
		return inst.activityHandler;
	}

	private boolean startPreviewTask() {
		boolean result = true;
		if (vaultMonitor.lockCount.compareAndSet(0, 1)) {
			taskExecutor.execute(new PreviewStarter(this));
		} else {
			vl.l(vl.getMethodName(), "already run");
			result = false;
		}
		return result;
	}

	/**
	 * Posts what 1 to pictureHandler, so the aspect-ratio work runs on that handler's thread
	 * instead of the caller's.
	 */
	public static void sendAspectRatioMessage(CameraFi inst) {
		Message message = inst.pictureHandler.obtainMessage(1, null);
		inst.pictureHandler.sendMessage(message);
	}

	private void sendAspectRatioMessage() {
		Message message = pictureHandler.obtainMessage(1, null);
		pictureHandler.sendMessage(message);
	}

	private void updateViewPosition(int barHeight) {
		vl.s(vl.getMethodName());
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) appContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

		dm.heightPixels -= barHeight;

		VaultDeviceInfo info = deviceInfoStore.getSelectedVideoInfo();
		if (info != null) {
			int sourceWidth = info.getWidth();
			int sourceHeight = info.getHeight();

			boolean bPortrait = dm.heightPixels > dm.widthPixels;

			if (bPortrait) {
				dm.heightPixels = dm.heightPixels * (portraitSize - portraitOffset) / 100;
			}

			int w = dm.widthPixels;
			int h = dm.heightPixels;
			boolean sourceRatio = (float) w / h > (float) sourceWidth / sourceHeight;

			if (getViewMode() == 0) {
				if (!sourceRatio) {
					w = h * sourceWidth / sourceHeight;
				} else {
					h = w * sourceHeight / sourceWidth;
				}
			} else if (sourceRatio) {
				w = h * sourceWidth / sourceHeight;
			} else {
				h = w * sourceHeight / sourceWidth;
			}

			int x = (dm.widthPixels - w) / 2;
			int y = (dm.heightPixels - h) / 2;

			if (bPortrait) {
				y += dm.heightPixels * portraitOffset / (portraitSize - portraitOffset);
			}

			vl.l(vl.getMethodName(), "%d %d %d %d %d %d " + sourceRatio, w, h, dm.widthPixels, dm.heightPixels, x, y);

			textureView.setX(x);
			textureView.setY(y);
		}
		vl.e(vl.getMethodName());
	}

	/**
	 * Polls every 300 ms until the shared executor has no running task, so a queued PreviewStarter
	 * cannot act on a camera being destroyed. An interrupt is logged and the wait goes on.
	 */
	public void StopCamera() {
		vl.s(vl.getMethodName());
		while (taskExecutor.getActiveCount() > 0) {
			try {
				Thread.sleep(300L);
				vl.l(vl.getMethodName(), "[EXECUTER] - wait for exit run thread");
			} catch (InterruptedException e) {
				e.printStackTrace();
				vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
			}
		}
		if (uvcCamera != null) {
			// Teardown runs in this order: stopPreview, surface release, destroy, then removal
			// from the manager. A non-zero stopPreview result is only logged, and teardown
			// continues.
			int ret = uvcCamera.stopPreview();
			if (ret != 0) {
				vl.l(vl.getMethodName(), "stopPreview fail : " + ret);
			}
			if (surface != null) {
				surface.release();
				surface = null;
			}
			uvcCamera.destroy();
			cameraManager.delete(uvcCamera);
			uvcCamera = null;
			vl.l(vl.getMethodName(), "mUVCCamera = null;");
			// Audio capture stops here only outside live mode (deviceType 32).
			if (deviceType != 32) {
				AudioCapturer.getInstance(instance).stop();
			}
		}
		vl.e(vl.getMethodName());
	}

	/**
	 * Does the same teardown as StopCamera without the upfront executor wait. Instead it stops the
	 * connection thread after destroying the camera, and it only logs when no camera is open.
	 */
	public void ReleaseCamera() {
		if (uvcCamera != null) {
			int ret = uvcCamera.stopPreview();
			if (ret != 0) {
				vl.l(vl.getMethodName(), "stopPreview fail : " + ret);
			}
			if (surface != null) {
				surface.release();
				surface = null;
			}
			uvcCamera.destroy();
			stopConnMgrThread();
			cameraManager.delete(uvcCamera);
			uvcCamera = null;
			vl.l(vl.getMethodName(), "mUVCCamera = null;");
			if (deviceType != 32) {
				AudioCapturer.getInstance(instance).stop();
			}
		} else {
			vl.l(vl.getMethodName(), "mUVCCamera is null");
		}
	}

	/**
	 * Waits for the executor to go idle. In thread mode connMgrThread must already exist from
	 * create. The method sets stopRequested, then signals vaultMonitor so a thread waiting there
	 * wakes and sees it. It then joins the thread and resets its request state. In TextureView
	 * mode only the wait runs.
	 */
	private void stopConnMgrThread() {
		vl.s(vl.getMethodName());
		while (taskExecutor.getActiveCount() > 0) {
			try {
				Thread.sleep(300L);
				vl.l(vl.getMethodName(), "[EXECUTER] - wait for exit run thread");
			} catch (InterruptedException e) {
				e.printStackTrace();
				vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
			}
		}
		if (!usesTextureView && connMgrThread.isAlive()) {
			vl.l(vl.getMethodName(), "mConnMgrThread join IN\n");
			try {
				connMgrThread.stopRequested = true;
				vaultMonitor.signal();
				connMgrThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
				vl.l(vl.getMethodName(), "catch : %s\n", e.toString());
				vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
			}
			vl.l(vl.getMethodName(), "mConnMgrThread join OUT\n");
			connMgrThread.resetRequestState();
		}
		vl.e(vl.getMethodName());
	}

	/**
	 * Importance 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND. The method returns true only
	 * when a process named like the package has that importance. A null process list counts as not
	 * foreground.
	 */
	public static boolean isAppForeground(Context context) {
		List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService("activity"))
				.getRunningAppProcesses();
		if (processes != null) {
			String packageName = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.importance == 100 && info.processName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isForegroundProcess(Context context) {
		List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService("activity"))
				.getRunningAppProcesses();
		if (processes != null) {
			String packageName = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.importance == 100 && info.processName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	private void startLegacyThread() {
		vl.s(vl.getMethodName());
		vl.l(vl.getMethodName(), "android.os.Build.VERSION.SDK_INT : %d", Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			legacyThread = new DeviceMonitorThread(this, (byte) 0);
			legacyThread.start();
		}
		vl.e(vl.getMethodName());
	}

	/**
	 * The dialog itself is built by UnsupportedDeviceHandler on its own thread. This only packages
	 * the device and arg1 into a message.
	 */
	public static void showNotSupportedDialog(UsbDevice device, int arg1) {
		Message message = notifyHandler.obtainMessage(1, device);
		message.arg1 = arg1;
		notifyHandler.sendMessage(message);
	}

	/**
	 * Returns true while the keyguard restricts input, which means the lock screen is up. Apart
	 * from logging, it has no side effects.
	 */
	public boolean IsBlockMode() {
		boolean blocked;
		if (((KeyguardManager) appContext.getSystemService("keyguard")).inKeyguardRestrictedInputMode()) {
			vl.l(vl.getMethodName(), "keyguard Restricted Input Mode");
			blocked = true;
		} else {
			vl.l(vl.getMethodName(), "non keyguard Restricted Input Mode");
			blocked = false;
		}
		return blocked;
	}

	/**
	 * Requests USB permission for the first UVC device the monitor lists. It does nothing when
	 * there is no such device or create has not run.
	 */
	public void forceAttach() {
		vl.s(vl.getMethodName());
		UsbDevice device = findUVCDevice();
		if (device != null && mUSBMonitor != null) {
			mUSBMonitor.requestPermission(device, 6);
		}
		vl.e(vl.getMethodName());
	}

	/**
	 * Returns false when no UVC device is attached or the monitor is missing. Otherwise the USB
	 * monitor decides.
	 */
	public boolean hasPermission() {
		vl.s(vl.getMethodName());
		UsbDevice device = findUVCDevice();
		boolean ret = device != null && mUSBMonitor != null ? mUSBMonitor.hasPermission(device) : false;
		vl.e(vl.getMethodName());
		return ret;
	}

	/**
	 * Returns the first entry in the monitor's list that IsUVCDevice accepts, in the order
	 * getDeviceList supplies. It returns null for an empty list or a missing monitor.
	 */
	private static UsbDevice findUVCDevice() {
		List list;
		if (mUSBMonitor == null) {
			list = new ArrayList<>();
		} else {
			list = mUSBMonitor.getDeviceList();
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			UsbDevice device = (UsbDevice) list.get(i);
			if (mUSBMonitor.IsUVCDevice(device)) {
				return device;
			}
		}
		return null;
	}

	private static final String getTimeStamp() {
		vl.s(vl.getMethodName());
		// Produces a second-resolution stamp: two-digit year, month and day, an underscore, then
		// hours, minutes and seconds. The fixed locale keeps the digits and layout the same
		// whatever language the device uses.
		String timeStamp = new SimpleDateFormat("yyMMdd_HHmmss", Locale.KOREA).format(new Date(System.currentTimeMillis()));
		vl.e(vl.getMethodName());
		return timeStamp;
	}

	public static File createFile(CameraFi inst, String type, String ext, String fileName) {
		return inst.createOutputFile(type, ext, fileName);
	}

	/**
	 * fileName is a suffix placed after the timestamp: prefix + timestamp + suffix + ext. Returns
	 * null when the directory cannot be written. Two captures in the same second with the same
	 * prefix and suffix get the same name.
	 */
	private File createOutputFile(String type, String ext, String fileName) {
		vl.s(vl.getMethodName());
		vl.l(vl.getMethodName(), "type:%s, ext:%s", type, ext);

		File dir = null;
		// Save location 0 puts pictures under the public directory named by type. Any other value
		// uses the volume from getMicroSDCardDirectory. Both branches use imageFolder, whatever
		// type is.
		if (getSaveLocation() == 0) {
			dir = new File(Environment.getExternalStoragePublicDirectory(type), this.imageFolder);
		} else {
			dir = new File(getMicroSDCardDirectory(), this.imageFolder);
		}
		vl.l(vl.getMethodName(), "dir.toString():%s", dir.toString());
		// mkdirs returns false when the folder already exists, so its result is only logged.
		// Writability decides whether a file is returned.
		boolean ret = dir.mkdirs();
		vl.l(vl.getMethodName(), "dir.mkdirs():" + ret);

		File file = null;
		if (dir.canWrite()) {
			// The prefix comes from the image_prefix preference, empty by default. For example, a
			// prefix of IMG_, an empty fileName and .jpg give IMG_ followed by the stamp and .jpg.
			String prefix = String.valueOf(getPrefix(0));
			file = new File(dir, prefix + getTimeStamp() + fileName + ext);
		} else {
			vl.l(vl.getMethodName(), "can not write dir...");
			vl.e(vl.getMethodName());
		}
		return file;
	}

	private static File createFileInStorage(String path, String fileName, String ext) {
		vl.s(vl.getMethodName());
		vl.l(vl.getMethodName(), "pathName:%s, fileName:%s, ext:%s", path, fileName, ext);

		File dir = new File(Environment.getExternalStorageDirectory(), path);
		vl.l(vl.getMethodName(), "dir.toString():%s", dir.toString());
		boolean ret = dir.mkdirs();
		vl.l(vl.getMethodName(), "dir.mkdirs():" + ret);

		File file = null;
		if (dir.canWrite()) {
			file = new File(dir, fileName + ext);
		} else {
			vl.l(vl.getMethodName(), "can not write dir...");
			vl.e(vl.getMethodName());
		}
		return file;
	}

	/**
	 * Every path calls sendPictureTakefunc(0, result) exactly once before returning, so a
	 * registered listener always hears the outcome. The checks run in order: the tamper flag, the
	 * unstable-USB flag, then whether the camera is running with a known resolution.
	 */
	private boolean takePictureToFile(File file) {
		vl.s(vl.getMethodName());

		boolean report;
		if (tampered) {
			vl.l(vl.getMethodName(), "modifiedWatermarkImage is true");

			sendPictureTakefunc(0, false);
			report = false;
		} else if (uvcCamera != null && vaultMonitor.enabled) {
			if (CameraFi.mShowToastMessage) {
				Toast.makeText(activity, "usb status is unstable. please unplug & plug your USB Device", Toast.LENGTH_SHORT).show();
			}

			sendPictureTakefunc(0, false);
			report = false;
		} else if (uvcCamera != null && uvcCamera.IsRunning() != 0 && resolution != 0) {
			byte recvBuf[];
			int frameInfo[];
			try {
				vl.l(vl.getMethodName(), "resolution : %d\n", resolution);
				// Allocation can fail for a large resolution. Both the exception and the
				// OutOfMemoryError paths report failure and return before reading a frame.
				recvBuf = new byte[resolution * 4];
				frameInfo = new int[3];
			} catch (Exception e) {
				String msg = e.getMessage();
				vl.l(vl.getMethodName(), msg);

				sendPictureTakefunc(0, false);

				vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
				return false;
			} catch (OutOfMemoryError e) {
				String msg = e.getMessage();
				vl.l(vl.getMethodName(), msg);

				sendPictureTakefunc(0, false);

				vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
				return false;
			}

			// GetUVCCapBuf fills recvBuf with one frame and frameInfo with format, width and
			// height at indexes 0, 1 and 2, and returns the byte count. Zero or less means no
			// frame arrived.
			int Ret = uvcCamera.GetUVCCapBuf(recvBuf, frameInfo, resolution * 4);
			if (Ret > 0) {
				vl.l(vl.getMethodName(), "recv data length : %d", Ret);
				FileOutputStream out = null;
				try {
					int frmWidth = frameInfo[1];
					int frmHeight = frameInfo[2];

					out = new FileOutputStream(file);
					int[] imgIntArray = new int[resolution];

					// RGBA bytes to ARGB pixels
					int pixelCount = Ret / 4;
					// Only Ret / 4 pixels are converted, so a short frame leaves the rest of
					// imgIntArray at zero.
					for (int p = 0; p < pixelCount; p++) {
						imgIntArray[p] = (recvBuf[p * 4] & 0xFF) << 16 | (recvBuf[p * 4 + 1] & 0xFF) << 8
								| (recvBuf[p * 4 + 2] & 0xFF) | recvBuf[p * 4 + 3] & 0xFF000000;
					}

					// The bitmap takes its size from frameInfo, not from resolution, so width
					// times height must not exceed resolution or setPixels reads past the
					// converted data.
					Bitmap bitmap = Bitmap.createBitmap(frmWidth, frmHeight, Bitmap.Config.ARGB_8888);
					if (bitmap == null) {
						vl.l(vl.getMethodName(), "createBitmap fail");
						out.close();

						sendPictureTakefunc(0, false);
						return false;
					}

					bitmap.setPixels(imgIntArray, 0, frmWidth, 0, 0, frmWidth, frmHeight);

					if (saveScaleRotate) {
						// Scale is applied before rotation. createBitmap with a matrix can change
						// the output size: a 90-degree rotation of 1280x720 yields 720x1280.
						Matrix mtx = new Matrix();
						mtx.postScale(scaleX, scaleY);
						mtx.postRotate(rotation);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
					}

					vl.l(vl.getMethodName(), "format : YUYV - width : %d, height : %d", frmWidth, frmHeight);

					if (cameraSettings.isWatermark()) {
						// The watermark resource is copied into the cache and decoded again for
						// every capture, then scaled onto the picture by overlayBitmap.
						String watermarkString = appContext.getCacheDir().getAbsolutePath() + "/watermark.png";
						ResourceCopier2.copyResource("/watermark/watermark.png", watermarkString);
						BitmapDrawable mWaterMarkTmapDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(watermarkString);
						Bitmap watermarkBitmap = mWaterMarkTmapDrawable.getBitmap();

						bitmap = overlayBitmap(bitmap, watermarkBitmap);
					}

					// Encodes the picture as JPEG at quality 100 into the open stream.
					boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					if (!result) {
						vl.l(vl.getMethodName(), "bitmat compress fail");
					}

					out.close();
					vl.l(vl.getMethodName(), "file.getPath() : %s", file.getPath());
					// notify system the image has been saved
					if (useMediaScan) {
						if (oldMediaScan) {
							MediaScanHelper.startScan(appContext, file.getPath());
						} else {
							new VaultMediaScan(appContext, file.getPath()).startScan();
						}
					}
					report = true;
					if (DEBUG && CameraFi.mShowToastMessage) {
						Toast.makeText(appContext, String.format("width : %d, height : %d, format : %d", frmWidth, frmHeight, frameInfo[0]), Toast.LENGTH_SHORT).show();
					}
					if (CameraFi.mShowToastMessage) {
						Toast.makeText(appContext, "still image captured.", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					String msg = e.getMessage();
					vl.l(vl.getMethodName(), msg);
					report = false;
					vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
				} catch (OutOfMemoryError e) {
					report = false;
					if (CameraFi.mShowToastMessage) {
						Toast.makeText(appContext, "Out of memory, please try again in a few minutes.", Toast.LENGTH_SHORT).show();
					}
					vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
				} finally {
					// Runs on every exit from the try, so a stream left open by a failure is
					// closed.
					closeQuietly(out);
				}
			} else {
				report = false;
				if (CameraFi.mShowToastMessage) {
					Toast.makeText(appContext, "still image capture failed.", Toast.LENGTH_SHORT).show();
				}
			}

			sendPictureTakefunc(0, report);

			vl.e(vl.getMethodName());
		} else {
			vl.l(vl.getMethodName(), "camera is not running state");

			sendPictureTakefunc(0, false);
			report = false;
		}

		return report;
	}

	/**
	 * Adds up, over every pixel, the low 28 bits of the ARGB value modulo 255. The mask keeps the
	 * int non-negative, so each term lies between 0 and 254. For example, 0xFF0000FF masks to
	 * 0x0F0000FF, which is 251658495, and 251658495 % 255 is 15.
	 */
	private static long computeChecksum(Bitmap tmpBitmap) {
		vl.s(vl.getMethodName());

		long checksum = 0;
		int pixel = 0x00;

		int width = tmpBitmap.getWidth();
		int height = tmpBitmap.getHeight();

		if (tmpBitmap != null) {
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					pixel = tmpBitmap.getPixel(x, y);
					pixel &= 0x0FFFFFFF;
					checksum += pixel % 255;
				}
			}
		}

		vl.l(vl.getMethodName(), "checksum:%d(0x%08X)", checksum, checksum);

		vl.e(vl.getMethodName());
		return checksum;
	}

	/**
	 * Returns 0 when the resource cannot be copied or decoded. Every expected value in
	 * checkWatermarkIntegrity is nonzero, so a missing or unreadable image counts as a mismatch.
	 */
	private long watermarkChecksum(String fileName) {
		vl.s(vl.getMethodName());

		long checksum = 0;

		try {
			String watermarkString = appContext.getCacheDir().getAbsolutePath() + fileName;
			ResourceCopier2.copyResource("/watermark/" + fileName, watermarkString);
			BitmapDrawable mWaterMarkTmapDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(watermarkString);
			Bitmap watermarkBitmap = mWaterMarkTmapDrawable.getBitmap();

			checksum = computeChecksum(watermarkBitmap);
		} catch (Exception e) {
			vl.l(vl.getMethodName(), "e:%s", e.getMessage());

			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
		}

		vl.e(vl.getMethodName());
		return checksum;
	}

	// returns true when any bundled watermark image does not match its expected checksum
	private boolean checkWatermarkIntegrity() {
		// files and checksums are parallel arrays matched by index. The loop stops at the first
		// mismatch.
		String[] files = { "watermark.png", "640p-02.png", "720p-02.png", "800p-02.png", "1280p-02.png", "1600p-02.png", "1920p-02.png" };
		long[] checksums = { 1394041L, 370227L, 406806L, 483174L, 1052212L, 1579767L, 2158618L };

		for (int i = 0; i < files.length; i++) {
			long fileChecksum = watermarkChecksum(files[i]);

			if (checksums[i] != fileChecksum) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Builds a new width by height image and draws onto it: the live preview frame in some cases,
	 * then isBitmap at left and top, then the watermark, then a crop for view mode 1. It saves the
	 * result as JPEG. Errors are logged and swallowed, and the picture listener is not notified.
	 */
	public void takePicture(int width, int height, Bitmap isBitmap, float left, float top, String fileName, boolean capture) {
		CameraState.functionPosition = "takePicture(bitmap) S";

		FileOutputStream out = null;
		try {
			// fileName becomes the suffix after the timestamp. When the folder is not writable,
			// file is null, FileOutputStream throws, and the catch below ends the call with only a
			// log entry.
			File file = createOutputFile(Environment.DIRECTORY_DCIM, ".jpg", fileName);
			out = new FileOutputStream(file);

			Bitmap mCapBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mCapBitmap);

			// The current preview frame is drawn under the overlay only for a non-empty fileName
			// with capture false. It goes at the view's on-screen offset, so it lines up with
			// where the user saw it.
			if (!fileName.equals("") && !capture) {
				canvas.drawBitmap(textureView.getBitmap(), textureView.getX(), textureView.getY(), null);
			}
			canvas.drawBitmap(isBitmap, left, top, null);

			if (cameraSettings.isWatermark()) {
				String watermarkString = appContext.getCacheDir().getAbsolutePath() + "/watermark.png";
				ResourceCopier2.copyResource("/watermark/watermark.png", watermarkString);
				BitmapDrawable mWaterMarkTmapDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(watermarkString);
				Bitmap watermarkBitmap = mWaterMarkTmapDrawable.getBitmap();

				mCapBitmap = overlayBitmap(mCapBitmap, watermarkBitmap);
			}

			// View mode 1 crops the composed image to the preview rectangle after the watermark is
			// added, so a watermark drawn near the edge can be cut off.
			if (textureView.getViewMode() == 1) {
				mCapBitmap = cropBitmap(mCapBitmap, textureView.getPreviewRect());
			}

			boolean result = mCapBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			if (!result) {
				vl.l(vl.getMethodName(), "bitmat compress fail");
			}

			out.close();
			vl.l(vl.getMethodName(), "file.getPath() : %s", file.getPath());

			// notify system the image has been saved
			if (useMediaScan) {
				if (oldMediaScan) {
					MediaScanHelper.startScan(appContext, file.getPath());
				} else {
					new VaultMediaScan(appContext, file.getPath()).startScan();
				}
			}

			if (CameraFi.mShowToastMessage) {
				Toast.makeText(appContext, "still image captured.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			vl.l(vl.getMethodName(), e.toString());

			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
		} finally {
			closeQuietly(out);
		}

		CameraState.functionPosition = "takePicture(bitmap) E";
	}

	/**
	 * The file goes under DCIM with the image prefix and a timestamp. The outcome reaches the
	 * picture listener as action 0.
	 */
	public boolean takePicture() {
		CameraState.functionPosition = "takePicture S";

		File file = createOutputFile(Environment.DIRECTORY_DCIM, ".jpg", "");

		boolean bRet = takePictureToFile(file);

		CameraState.functionPosition = "takePicture E";
		return bRet;
	}

	/**
	 * Writes fileName.jpg under the external storage root plus dir, with no prefix or timestamp,
	 * so a repeated name overwrites the earlier file. When the folder is not writable, a null file
	 * reaches takePictureToFile, which then reports failure.
	 */
	public boolean takePicture(String dir, String fileName) {
		CameraState.functionPosition = "takePicture S";
		vl.s(vl.getMethodName());
		vl.l(vl.getMethodName(), "pathName:%s, fileName:%s, ext:%s", dir, fileName, ".jpg");

		File file = null;
		File dir_ = new File(Environment.getExternalStorageDirectory(), dir);
		vl.l(vl.getMethodName(), "dir.toString():%s", dir_.toString());
		boolean ret = dir_.mkdirs();
		vl.l(vl.getMethodName(), "dir.mkdirs():" + ret);

		if (dir_.canWrite()) {
			file = new File(dir_, fileName + ".jpg");
		} else {
			vl.l(vl.getMethodName(), "can not write dir...");
			vl.e(vl.getMethodName());
		}

		boolean bRet = takePictureToFile(file);

		CameraState.functionPosition = "takePicture E";
		return bRet;
	}

	/**
	 * Grabs a frame the same way takePictureToFile does but returns it instead of saving. The
	 * result is null on unstable USB, a stopped camera, zero resolution, a failed read or an
	 * error. It applies the watermark but not the saved scale and rotation, and it does not notify
	 * the picture listener.
	 */
	public Bitmap getBitmap() {
		Bitmap ret = null;

		vl.s(vl.getMethodName());

		if (uvcCamera != null && vaultMonitor.enabled) {
			if (CameraFi.mShowToastMessage) {
				Toast.makeText(activity, "usb status is unstable. please unplug & plug your USB Device", Toast.LENGTH_SHORT).show();
			}
		} else if (uvcCamera != null && uvcCamera.IsRunning() != 0 && resolution != 0) {
			byte recvBuf[];
			int frameInfo[];
			try {
				vl.l(vl.getMethodName(), "resolution : %d\n", resolution);
				recvBuf = new byte[resolution * 4];
				frameInfo = new int[3];
			} catch (Exception e) {
				String msg = e.getMessage();
				vl.l(vl.getMethodName(), msg);
				vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
				return ret;
			} catch (OutOfMemoryError e) {
				String msg = e.getMessage();
				vl.l(vl.getMethodName(), msg);
				vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
				return ret;
			}

			int Ret = uvcCamera.GetUVCCapBuf(recvBuf, frameInfo, resolution * 4);

			if (Ret > 0) {
				vl.l(vl.getMethodName(), "recv data length : %d", Ret);
				try {
					int frmWidth = frameInfo[1];
					int frmHeight = frameInfo[2];

					int[] imgIntArray = new int[resolution];

					// RGBA bytes to ARGB pixels
					int pixelCount = Ret / 4;
					for (int p = 0; p < pixelCount; p++) {
						imgIntArray[p] = (recvBuf[p * 4] & 0xFF) << 16 | (recvBuf[p * 4 + 1] & 0xFF) << 8
								| (recvBuf[p * 4 + 2] & 0xFF) | recvBuf[p * 4 + 3] & 0xFF000000;
					}

					ret = Bitmap.createBitmap(frmWidth, frmHeight, Bitmap.Config.ARGB_8888);
					if (ret == null) {
						vl.l(vl.getMethodName(), "createBitmap fail");
						return ret;
					}

					ret.setPixels(imgIntArray, 0, frmWidth, 0, 0, frmWidth, frmHeight);

					vl.l(vl.getMethodName(), "format : YUYV - width : %d, height : %d", frmWidth, frmHeight);

					if (cameraSettings.isWatermark()) {
						String watermarkString = appContext.getCacheDir().getAbsolutePath() + "/watermark.png";
						ResourceCopier2.copyResource("/watermark/watermark.png", watermarkString);
						BitmapDrawable mWaterMarkTmapDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(watermarkString);
						Bitmap watermarkBitmap = mWaterMarkTmapDrawable.getBitmap();

						ret = overlayBitmap(ret, watermarkBitmap);
					}

					if (DEBUG && CameraFi.mShowToastMessage) {
						Toast.makeText(appContext, String.format("width : %d, height : %d", frmWidth, frmHeight), Toast.LENGTH_SHORT).show();
					}
					if (CameraFi.mShowToastMessage) {
						Toast.makeText(appContext, "Success get the bitmap.", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					String msg = e.getMessage();
					vl.l(vl.getMethodName(), msg);
					vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
				} catch (OutOfMemoryError e) {
					if (CameraFi.mShowToastMessage) {
						Toast.makeText(appContext, "Out of memory, please try again in a few minutes.", Toast.LENGTH_SHORT).show();
					}
					vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
				}
			} else if (CameraFi.mShowToastMessage) {
				Toast.makeText(appContext, "Fail get the bitmap.", Toast.LENGTH_SHORT).show();
			}
			vl.e(vl.getMethodName());
		} else {
			vl.l(vl.getMethodName(), "camera is not running state");
		}
		return ret;
	}

	public void loadShutterSound(int streamType) {
		vl.s(vl.getMethodName());
		int STREAM_SYSTEM_ENFORCED;
		try {
			// Reads the hidden AudioSystem.STREAM_SYSTEM_ENFORCED constant through reflection,
			// because it is not public API. It falls back to 1 when the lookup fails.
			STREAM_SYSTEM_ENFORCED = Class.forName("android.media.AudioSystem").getDeclaredField("STREAM_SYSTEM_ENFORCED").getInt(null);
		} catch (Exception e) {
			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
			STREAM_SYSTEM_ENFORCED = 1;
		}

		vl.l(vl.getMethodName(), "streamType : %d", STREAM_SYSTEM_ENFORCED);
		vl.e(vl.getMethodName());
	}

	/**
	 * A throwaway NativeCamera is created and destroyed just to read the library version, so this
	 * works with no device open.
	 */
	public String getLibraryVersion() {
		NativeCamera lib = new NativeCamera();
		String LibVersionString = lib.GetLibraryVersion();
		lib.destroy();
		return LibVersionString;
	}

	public String getJarVersion() {
		return "04251";
	}

	/**
	 * Applies the flag to the open camera if there is one. Otherwise it sets it on a temporary
	 * NativeCamera.
	 */
	private void applyDebugFlag(boolean b) {
		if (uvcCamera != null) {
			uvcCamera.setDebug(b);
		} else {
			NativeCamera lib = new NativeCamera();
			lib.setDebug(b);
			lib.destroy();
		}
	}

	/**
	 * These counts come from the registry's latest scan result, not from a fresh scan.
	 */
	public int getHubCount() {
		return deviceRegistry.getScanResult().hubCount;
	}

	public int getCameraCount() {
		return deviceRegistry.getScanResult().cameraCount;
	}

	public int getBaseHubCount() {
		return deviceRegistry.getScanResult().baseHubCount;
	}

	public int getUVCDevInfo(int[] devinfo) {
		vl.s(vl.getMethodName());

		int ret = -1;

		if (uvcCamera != null) {
			ret = uvcCamera.GetUVCDevInfo(devinfo);
		}
		vl.e(vl.getMethodName());
		return ret;
	}

	/**
	 * Opens a separate temporary NativeCamera on the device's own connection to read its 1021-int
	 * info buffer, then closes it, leaving uvcCamera untouched. It returns null when the monitor
	 * cannot connect to the device.
	 */
	public int[] getUVCDevInfo(UsbDevice vaultselectdevice) {
		vl.s(vl.getMethodName());

		int[] devinfo = new int[509 * 2 + 2 + 1];

		UsbControlBlock tVaultControl = mUSBMonitor.processConnect(vaultselectdevice);

		if (tVaultControl == null) {
			return null;
		}

		NativeCamera vaultCamera = new NativeCamera();
		USBDeviceInfo info = vaultCamera.getUSBDevInfo();
		info.setDevPath(tVaultControl.getDevPath());
		info.setFd(tVaultControl.getFileDescriptor());
		info.setPid(tVaultControl.getProductId());
		info.setVid(tVaultControl.getVenderId());

		vaultCamera.open(info);
		vl.l(vl.getMethodName(), "FD : %d", tVaultControl.getFileDescriptor());
		vaultCamera.GetUVCDevInfo(devinfo);
		vaultCamera.close();
		vl.e(vl.getMethodName());
		return devinfo;
	}

	public String[] getSelectCamera() {
		String[] ret = null;
		vl.s(vl.getMethodName());
		try {
			HashMap<String, DeviceInfo> vaultUsbDevices = deviceRegistry.getDevices();
			// Keys come from HashMap iteration, whose order is unspecified. The leading index in
			// each line is therefore a position in this call's output, not a stable device id.
			String[] keyset = vaultUsbDevices.keySet().toArray(new String[vaultUsbDevices.keySet().size()]);
			if (vaultUsbDevices.size() > 0) {
				ret = new String[vaultUsbDevices.size()];

				for (int i = 0; i < vaultUsbDevices.size(); i++) {
					DeviceInfo vaultUsbDevice = vaultUsbDevices.get(keyset[i]);

					ret[i] = String.format("%s %s %s (0x%s,0x%s)", i, vaultUsbDevice.manufacturer, vaultUsbDevice.product, vaultUsbDevice.vendorId, vaultUsbDevice.productId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
		}
		vl.e(vl.getMethodName());
		return ret;
	}

	/**
	 * Returns one line per kept format, in the form width x height, format name, fps. Format 9
	 * prints as MJPEG and any other as YUYV. It returns null when the list is empty or was never
	 * parsed.
	 */
	public String[] getVideoSize() {
		vl.s(vl.getMethodName());

		DeviceInfoCatalog tdevvaultdeviceinfo = getDeviceInfoStore();

		String[] ret = null;

		int count = (tdevvaultdeviceinfo.vaultDeviceInfos == null) ? 0 : tdevvaultdeviceinfo.vaultDeviceInfos.size();
		if (count > 0) {
			ret = new String[count];
			for (int i = 0; i < count; i++) {
				VaultDeviceInfo vaultDevice = tdevvaultdeviceinfo.vaultDeviceInfos.get(i);
				ret[i] = String.format("%dx%d, %s, %dfps", vaultDevice.getWidth(), vaultDevice.getHeight(), vaultDevice.getFormat() == 9 ? "MJPEG" : "YUYV", vaultDevice.getFrame());
			}
		}

		vl.e(vl.getMethodName());
		return ret;
	}

	/**
	 * Converts each rate to kilohertz as a float string: 44100 becomes 44.1 kHZ and 48000 becomes
	 * 48.0 kHZ. It returns null when no rates have been parsed.
	 */
	public String[] getAudioSampleRate() {
		vl.s(vl.getMethodName());

		DeviceInfoCatalog deviceInfoCatalog = getDeviceInfoStore();
		String[] ret = null;

		int count = (deviceInfoCatalog.audioInfos == null) ? 0 : deviceInfoCatalog.audioInfos.size();
		if (count > 0) {
			ret = new String[count];
			for (int i = 0; i < count; i++) {
				SampleRateInfo sampleRateInfo = deviceInfoCatalog.audioInfos.get(i);
				float sampleRate = (float) sampleRateInfo.rate / 1000;
				ret[i] = String.format("%s kHZ", Float.valueOf(sampleRate).toString());
			}
		}

		vl.e(vl.getMethodName());
		return ret;
	}

	public int getCurCameraLocation() {
		vl.s(vl.getMethodName());

		int location = deviceInfoStore.selectedIndex;
		vl.e(vl.getMethodName());

		return location;
	}

	public void setCurCameraLocation(int index) {
		vl.s(vl.getMethodName());

		deviceInfoStore.selectedIndex = index;
		vl.e(vl.getMethodName());
	}

	public int getCurDeviceLocation() {
		vl.s(vl.getMethodName());

		int location = deviceInfoStore.curDeviceLocation;
		vl.e(vl.getMethodName());

		return location;
	}

	/**
	 * Stores the index in the catalogue and persists it per camera in the resolution preference,
	 * as key:index/ entries. The key is the upper-case hex vendor and product id plus the reported
	 * product name, for example 1234_5678_Cam:2/. The camera is looked up in the USB device list
	 * at getCurCameraLocation, which must be a valid index.
	 */
	public void setCurDeviceLocation(int index) {
		vl.s(vl.getMethodName());

		deviceInfoStore.curDeviceLocation = index;

		UsbDevice device = (UsbDevice) getUSBMonitor().getDeviceList().get(getCurCameraLocation());
		String key = String.format("%04X_%04X_%s", device.getVendorId(), device.getProductId(), getReportedProductName(device));

		Activity activity = CameraFi.activity;
		String resolutionString = ResolutionPrefs.loadResolutionString(activity);
		Map<String, Integer> resolutionMap = ResolutionPrefs.parseResolutions(resolutionString);

		// put replaces any earlier index for the same camera, so each camera keeps one entry.
		resolutionMap.put(key, index);

		resolutionString = "";

		// The whole string is rebuilt from the map, in its iteration order, each time any camera's
		// choice changes.
		Iterator keys = resolutionMap.keySet().iterator();

		while (keys.hasNext()) {
			String keyStr = (String) keys.next();
			Integer value = resolutionMap.get(keyStr);
			resolutionString += String.format("%s:%d/", keyStr, value);
		}

		SharedPreferences shPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor prefsEditor = shPrefs.edit();

		prefsEditor.putString("resolution", resolutionString);
		// commit writes synchronously, so the value is on disk before the method returns.
		prefsEditor.commit();
		vl.e(vl.getMethodName());
	}

	public int getCurAudioLocation() {
		vl.s(vl.getMethodName());

		int location = deviceInfoStore.selectedAudioIndex;
		vl.e(vl.getMethodName());

		return location;
	}

	/**
	 * Does the same as setCurDeviceLocation for the audio sample-rate index. It uses the
	 * samplerate preference and SampleRatePrefs, with the same key format.
	 */
	public void setCurAudioLocation(int index) {
		vl.s(vl.getMethodName());

		deviceInfoStore.selectedAudioIndex = index;

		UsbDevice device = (UsbDevice) getUSBMonitor().getDeviceList().get(getCurCameraLocation());
		String key = String.format("%04X_%04X_%s", device.getVendorId(), device.getProductId(), getReportedProductName(device));

		Activity activity = CameraFi.activity;
		String sampleRateString = SampleRatePrefs.loadSampleRateString(activity);
		Map<String, Integer> sampleRateMap = SampleRatePrefs.parseSampleRates(sampleRateString);

		sampleRateMap.put(key, index);

		sampleRateString = "";

		Iterator keys = sampleRateMap.keySet().iterator();

		while (keys.hasNext()) {
			String keyStr = (String) keys.next();
			Integer value = sampleRateMap.get(keyStr);
			sampleRateString += String.format("%s:%d/", keyStr, value);
		}

		SharedPreferences shPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor prefsEditor = shPrefs.edit();

		prefsEditor.putString("samplerate", sampleRateString);
		prefsEditor.commit();
		vl.e(vl.getMethodName());
	}

	/**
	 * Replaces the catalogue's video list from a native buffer. Element 0 is the count, followed
	 * by four ints per format starting at index 1. An entry is kept only if its first int has no
	 * bits outside formatMask and its width is at least 640. With formatMask 9, format 3 gives 3 &
	 * 9 = 1, not 3, and is dropped, while format 9 passes.
	 */
	public void parseVaultDeviceInfo(int[] vaultdeviceinfobuffer) {
		vl.s(vl.getMethodName());
		DeviceInfoCatalog tdevvaultdeviceinfo = getDeviceInfoStore();
		int format = formatMask;
		tdevvaultdeviceinfo.vaultDeviceInfos = new ArrayList<VaultDeviceInfo>();
		int iCount = vaultdeviceinfobuffer[0];

		vl.l(vl.getMethodName(), "iCount : %d", iCount);
		for (int vaultindex = 0; vaultindex < iCount; vaultindex++) {
			vl.l(vl.getMethodName(), "devinfo(%d) = [%4d, %4d, %4d, %4d]", vaultindex, vaultdeviceinfobuffer[(4 * vaultindex) + 1], vaultdeviceinfobuffer[(4 * vaultindex) + 2], vaultdeviceinfobuffer[(4 * vaultindex) + 3], vaultdeviceinfobuffer[(4 * vaultindex) + 4]);

			if ((vaultdeviceinfobuffer[(4 * vaultindex) + 1] & format) == vaultdeviceinfobuffer[(4 * vaultindex) + 1]) {
				VaultDeviceInfo vaultDeviceInfo = new VaultDeviceInfo();
				vaultDeviceInfo.setAll(vaultdeviceinfobuffer[(4 * vaultindex) + 1], vaultdeviceinfobuffer[(4 * vaultindex) + 2], vaultdeviceinfobuffer[(4 * vaultindex) + 3], vaultdeviceinfobuffer[(4 * vaultindex) + 4]);
				if (vaultDeviceInfo.getWidth() >= 640) {
					tdevvaultdeviceinfo.vaultDeviceInfos.add(vaultDeviceInfo);
				}
			}
		}
		vl.l(vl.getMethodName(), "listVaultDeviceInfo.size() : %d", tdevvaultdeviceinfo.vaultDeviceInfos.size());
		vl.e(vl.getMethodName());
	}

	/**
	 * Replaces the catalogue's audio list. Element 0 is the count, and rates follow at indexes 1
	 * to count. Every rate is kept in order, so list position i matches buffer index i + 1.
	 */
	public void parseVaultAudioInfo(int[] vaultAudioInfo) {
		vl.s(vl.getMethodName());
		DeviceInfoCatalog tAudioInfo = getDeviceInfoStore();
		tAudioInfo.audioInfos = new ArrayList<SampleRateInfo>();
		int iCount = vaultAudioInfo[0];

		vl.l(vl.getMethodName(), "iCount : %d", iCount);
		for (int vaultindex = 0; vaultindex < iCount; vaultindex++) {
			vl.l(vl.getMethodName(), "sampleRateList(%d) = [%d]", vaultindex + 1, vaultAudioInfo[vaultindex + 1]);

			SampleRateInfo sampleRateInfo = new SampleRateInfo();

			sampleRateInfo.rate = vaultAudioInfo[vaultindex + 1];
			tAudioInfo.audioInfos.add(sampleRateInfo);
		}

		vl.l(vl.getMethodName(), "listVaultAudioInfo.size() : %d", tAudioInfo.audioInfos.size());
		vl.e(vl.getMethodName());
	}

	/**
	 * Passing true marks USB as unstable. startPreview, getBitmap and takePictureToFile then
	 * refuse to run while a camera object exists.
	 */
	public void setUSBStatus(boolean status) {
		vl.s(vl.getMethodName());
		vaultMonitor.enabled = status;
		vl.e(vl.getMethodName());
	}

	public static Bitmap overlayBitmapOf(CameraFi inst, Bitmap original, Bitmap b2) {
		return overlayBitmap(original, b2);
	}

	// A picture stream that a failure left open is closed; closing a closed stream does nothing.
	public static void closeQuietly(FileOutputStream out) {
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
		}
	}

	/**
	 * Scales the watermark to one third of the picture's width, keeping its aspect ratio, and
	 * centres it on the bottom edge. A 1920x1080 picture with a 600x200 watermark gives 640x213
	 * placed at (640, 867). On error the copy is returned without the watermark.
	 */
	private static Bitmap overlayBitmap(Bitmap original, Bitmap b2) {
		vl.s(vl.getMethodName());

		Bitmap mBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mBitmap);

		try {
			canvas.drawBitmap(original, 0, 0, null);

			int width = original.getWidth() / 3;
			int height = width * b2.getHeight() / b2.getWidth();

			Bitmap resized = Bitmap.createScaledBitmap(b2, width, height, true);

			Point position = new Point((original.getWidth() - resized.getWidth()) / 2, original.getHeight() - resized.getHeight());
			canvas.drawBitmap(resized, position.x, position.y, null);
		} catch (Exception e) {
			vl.l(vl.getMethodName(), e.toString());

			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
		}

		vl.e(vl.getMethodName());
		return mBitmap;
	}

	/**
	 * Draws the source shifted by the rectangle's top-left corner, so only the rectangle lands on
	 * the new bitmap. A rectangle from (100, 50) to (740, 530) yields a 640x480 image holding that
	 * part of the source.
	 */
	private static Bitmap cropBitmap(Bitmap src, Rect previewRect) {
		vl.s(vl.getMethodName());

		Bitmap mBitmap = Bitmap.createBitmap(previewRect.width(), previewRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mBitmap);

		try {
			canvas.drawBitmap(src, (float) 0 - previewRect.left, (float) 0 - previewRect.top, null);
		} catch (Exception e) {
			vl.l(vl.getMethodName(), e.toString());

			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
		}

		vl.e(vl.getMethodName());
		return mBitmap;
	}

	/**
	 * b2 is drawn unscaled at point multiplied by scale. A point at (100, 40) with scale 1.5 lands
	 * at (150, 60). The result keeps the original's size, so anything past its edges is cut off.
	 */
	public Bitmap addImageToImage(Bitmap original, Bitmap b2, Point point, float scale) {
		Bitmap mBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mBitmap);

		try {
			canvas.drawBitmap(original, 0, 0, null);

			canvas.drawBitmap(b2, point.x * scale, point.y * scale, null);
		} catch (Exception e) {
			vl.l(vl.getMethodName(), e.toString());

			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
		}

		return mBitmap;
	}

	public static String getVersionName() {
		vl.s(vl.getMethodName());

		String version = "";

		try {
			PackageManager manager = appContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(appContext.getPackageName(), 0);
			// Returns an empty string when the package lookup fails.
			version = info.versionName;
		} catch (Exception e) {
			vl.l(vl.getMethodName(), e.toString());

			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
		}

		vl.e(vl.getMethodName());
		return version;
	}

	/**
	 * The shutter stays disabled until startPreview enables it.
	 */
	public void loadShutterImageView(ImageView shutterimageview) {
		shutterImageView = shutterimageview;
		if (shutterImageView != null) {
			shutterImageView.setEnabled(false);
		}
	}

	/**
	 * The three layout loaders set the same visibility stopPreview leaves behind: USB audio and
	 * built-in mic indicators hidden, the audio-disabled indicator shown.
	 */
	public void loadAudioRelativeLayout(RelativeLayout audioRelativeLayout) {
		audioLayout = audioRelativeLayout;
		audioLayout.setVisibility(View.INVISIBLE);
	}

	public void loadBuiltInMicrophoneRelativeLayout(RelativeLayout builtinmicrophoneRelativeLayout) {
		builtInMicLayout = builtinmicrophoneRelativeLayout;
		builtInMicLayout.setVisibility(View.INVISIBLE);
	}

	public void loadAudioDisableRelativeLayout(RelativeLayout recordingInvalid) {
		audioDisabledLayout = recordingInvalid;
		audioDisabledLayout.setVisibility(View.VISIBLE);
	}

	public NativeCamera getUVCCamera() {
		return uvcCamera;
	}

	public void setUVCCamera(NativeCamera cam) {
		uvcCamera = cam;
	}

	public void setUVCCamera_null() {
		uvcCamera = null;
		vl.l(vl.getMethodName(), "mUVCCamera = null;");
	}

	/**
	 * Positions the preview view for the selected video format inside the screen minus the status
	 * bar, then sets the view's aspect ratio. It needs create and a selected format; without a
	 * format, only the status bar height is pushed to the view.
	 */
	public void setAspectRatio() {
		if (statusBarHeight == -1) {
			statusBarHeight = getStatusBarHeight();
		}

		textureView.setStatusBarHeight(statusBarHeight);

		vl.s(vl.getMethodName());
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) appContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The usable height excludes the status bar; for example, 2340 px with a 60 px bar leaves
		// 2280.
		dm.heightPixels -= statusBarHeight;

		VaultDeviceInfo info = getDeviceInfoStore().getSelectedVideoInfo();
		if (info != null) {
			int sourceWidth = info.getWidth();
			int sourceHeight = info.getHeight();

			boolean bPortrait = dm.heightPixels > dm.widthPixels;

			if (bPortrait) {
				// Portrait layout keeps only portraitSize minus portraitOffset percent of the
				// height. With offset 10 and size 60, 2280 becomes 2280 * 50 / 100 = 1140.
				dm.heightPixels = dm.heightPixels * (portraitSize - portraitOffset) / 100;
			}

			int w = dm.widthPixels;
			int h = dm.heightPixels;
			// True when the screen area is wider, relative to its height, than the video.
			boolean sourceRatio = (float) w / h > (float) sourceWidth / sourceHeight;

			// Mode 0 fills: the video scales to cover the whole area and overflows one side. Other
			// modes fit the video inside it. For a 1080x2280 area and 1280x720 video, mode 0 gives
			// w = 2280 * 1280 / 720 = 4053 and x = -1486. Fit mode gives h = 1080 * 720 / 1280 =
			// 607 and y = (2280 - 607) / 2 = 836.
			if (getViewMode() == 0) {
				if (!sourceRatio) {
					w = h * sourceWidth / sourceHeight;
				} else {
					h = w * sourceHeight / sourceWidth;
				}
			} else if (sourceRatio) {
				w = h * sourceWidth / sourceHeight;
			} else {
				h = w * sourceHeight / sourceWidth;
			}

			int x = (dm.widthPixels - w) / 2;
			int y = (dm.heightPixels - h) / 2;

			if (bPortrait) {
				// Shifts down by offset percent of the full usable height, because dividing by
				// size minus offset undoes the earlier scaling. For example, 1140 * 10 / 50 = 228,
				// which is 10 percent of 2280.
				y += dm.heightPixels * portraitOffset / (portraitSize - portraitOffset);
			}

			vl.l(vl.getMethodName(), "%d %d %d %d %d %d " + sourceRatio, w, h, dm.widthPixels, dm.heightPixels, x, y);

			textureView.setX(x);
			textureView.setY(y);
		}

		vl.e(vl.getMethodName());

		// set AspectRatio
		VaultDeviceInfo deviceInfo = deviceInfoStore.getSelectedVideoInfo();
		if (deviceInfo != null) {
			vl.l(vl.getMethodName(), "%d %d", deviceInfo.getWidth(), deviceInfo.getHeight());
			// Uses a double ratio so 1280x720 gives 1.777 rather than an integer 1.
			double aspectRatio = (double) deviceInfo.getWidth() / deviceInfo.getHeight();
			textureView.setAspectRatio(aspectRatio);
		}
	}

	public int getViewMode() {
		return textureView.getViewMode();
	}

	public void setViewMode(int viewmode) {
		textureView.setViewMode(viewmode);
	}

	/**
	 * Defaults to 1, the video-only mode.
	 */
	public int getAudioRecording() {
		vl.s(vl.getMethodName());
		SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(activity);
		int audioRecording = sh_Pref.getInt("audio_recording", 1);

		vl.l(vl.getMethodName(), "audioRecording:%d", audioRecording);

		vl.e(vl.getMethodName());
		return audioRecording;
	}

	/**
	 * Returns -1 and stores 1 (video only) when mode 2 is asked for but the license has no audio.
	 * Otherwise it stores the value as given and returns 0.
	 */
	public int setAudioRecording(int audioRecording) {
		vl.s(vl.getMethodName());
		int ret = 0;

		vl.l(vl.getMethodName(), "before audioRecording : %d", audioRecording);

		License mSettings = cameraSettings;
		vl.s(vl.getMethodName());
		vl.l(vl.getMethodName(), "mUseAudio : " + mSettings.useAudio);
		vl.e(vl.getMethodName());

		if (!mSettings.useAudio && audioRecording == 2) {
			ret = -1;
			audioRecording = 1;
		}

		vl.l(vl.getMethodName(), "after audioRecording : %d", audioRecording);
		SharedPreferences shPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor prefsEditor = shPrefs.edit();

		prefsEditor.putInt("audio_recording", audioRecording);
		prefsEditor.commit();
		vl.e(vl.getMethodName());

		return ret;
	}

	public boolean getUseBuiltInMicrophone() {
		vl.s(vl.getMethodName());
		SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean useBuiltInMicrophone = sh_Pref.getBoolean("use_built_in_microphone", false);

		vl.l(vl.getMethodName(), "useBuiltInMicrophone:" + useBuiltInMicrophone);

		vl.e(vl.getMethodName());
		return useBuiltInMicrophone;
	}

	public void setUseBuiltInMicrophone(boolean selectUseBuiltInMicrophone) {
		vl.s(vl.getMethodName());
		SharedPreferences shPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor prefsEditor = shPrefs.edit();

		prefsEditor.putBoolean("use_built_in_microphone", selectUseBuiltInMicrophone);
		prefsEditor.commit();
		vl.e(vl.getMethodName());
	}

	public int getTouchFocus() {
		return touchFocusMode;
	}

	public void setTouchFocus(int mode) {
		touchFocusMode = mode;
	}

	/**
	 * Returns an empty string when the device is null, unknown or fails to parse. A registry entry
	 * matches when its vendor and product id strings equal the lower-case four-digit hex ids and
	 * its devNum equals the device id modulo 1000. Device id 2003 matches devNum 3. An empty
	 * devNum counts as 0.
	 */
	public String getCameraName(UsbDevice vaultselectdevice) {
		vl.s(vl.getMethodName());

		String ret = "";

		if (vaultselectdevice != null) {
			try {
				HashMap<String, DeviceInfo> vaultUsbDevices = deviceRegistry.getDevices();
				String[] keyset = vaultUsbDevices.keySet().toArray(new String[vaultUsbDevices.keySet().size()]);
				vl.l(vl.getMethodName(), "listVaultUsbDevice.keySet().size() : %d", vaultUsbDevices.keySet().size());

				if (vaultUsbDevices.size() > 0) {
					String VENDER_ID = String.format("%04x", vaultselectdevice.getVendorId());
					String PRODUCT_ID = String.format("%04x", vaultselectdevice.getProductId());

					int numericDeviceId = vaultselectdevice.getDeviceId() % 1000;

					for (int i = 0; i < vaultUsbDevices.size(); i++) {
						vl.l(vl.getMethodName(), "arrayKeySet[i] : %s", keyset[i]);

						DeviceInfo vaultUsbDevice = vaultUsbDevices.get(keyset[i]);
						String temp = vaultUsbDevice.devNum;
						int devId = temp.equals("") ? 0 : Integer.parseInt(temp);

						vl.l(vl.getMethodName(), "i:%d, ss:%s, vaultUsbDevice vid:%s, pid:%s", i, temp, vaultUsbDevice.vendorId, vaultUsbDevice.productId);
						if (vaultUsbDevice.vendorId.equals(VENDER_ID) && vaultUsbDevice.productId.equals(PRODUCT_ID)
								&& devId == numericDeviceId) {
							ret = String.format("%s(%s)", vaultUsbDevice.product, vaultUsbDevice.manufacturer);
							if (DEBUG) {
								ret = String.format("(%s:%s:%s:%d:%s)%s(%s)", temp, VENDER_ID, PRODUCT_ID, vaultselectdevice.getDeviceId(), vaultUsbDevice.devNum, vaultUsbDevice.product, vaultUsbDevice.manufacturer);
							}
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

				vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
			}
		}

		vl.e(vl.getMethodName());
		return ret;
	}

	/**
	 * Matches in the same way as getCameraName. It returns the bare product name, or unknown when
	 * no entry matches. The returned text becomes part of the preference keys for resolution and
	 * sample rate.
	 */
	public static String getReportedProductName(UsbDevice vaultselectdevice) {
		vl.s(vl.getMethodName());

		String ret = "unknown";

		try {
			HashMap<String, DeviceInfo> vaultUsbDevices = deviceRegistry.getDevices();
			String[] keyset = vaultUsbDevices.keySet().toArray(new String[vaultUsbDevices.keySet().size()]);

			if (vaultselectdevice != null && vaultUsbDevices.size() > 0) {
				String VENDER_ID = String.format("%04x", vaultselectdevice.getVendorId());
				String PRODUCT_ID = String.format("%04x", vaultselectdevice.getProductId());

				int numericDeviceId = vaultselectdevice.getDeviceId() % 1000;

				for (int i = 0; i < vaultUsbDevices.size(); i++) {
					DeviceInfo vaultUsbDevice = vaultUsbDevices.get(keyset[i]);

					String temp = vaultUsbDevice.devNum;
					int ss = temp.equals("") ? 0 : Integer.parseInt(temp);

					vl.l(vl.getMethodName(), "i:%d, ss:%s, vaultUsbDevice vid:%s, pid:%s, ReportedProductName:%s", i, temp, vaultUsbDevice.vendorId, vaultUsbDevice.productId, vaultUsbDevice.product);

					if (vaultUsbDevice.vendorId.equals(VENDER_ID) && vaultUsbDevice.productId.equals(PRODUCT_ID) && ss == numericDeviceId) {
						ret = vaultUsbDevice.product;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
			ret = "unknown";
		}

		vl.e(vl.getMethodName());
		return ret;
	}

	/**
	 * Requires setCtrlBlock to have stored the control block of a permitted device. The method
	 * refuses while USB is flagged unstable and tears down any camera the manager still displays.
	 * It then creates and opens a new camera, picks the audio indicators, queues PreviewStarter at
	 * most once and enables the shutter. If create or open fails, it returns before the layouts
	 * and shutter change.
	 */
	public void startPreview() {
		// CameraState.functionPosition records S on entry and E on exit as a marker of the last
		// step reached. Early returns below leave the S marker in place.
		CameraState.functionPosition = "startPreview S";
		vl.s(vl.getMethodName());

		if (uvcCamera != null && vaultMonitor.enabled) {
			if (CameraFi.mShowToastMessage) {
				Toast.makeText(activity, "usb status is unstable. please unplug & plug your USB Device", Toast.LENGTH_SHORT).show();
			}

			return;
		}

		if (uvcCamera != null) {
			vl.l(vl.getMethodName(), "Exist UVCCamera -> VID : %x, PID : %x", uvcCamera.getVID(), uvcCamera.getPID());
		}

		// The old camera is removed from both the current-camera map and the created map, so the
		// manager never hands out a destroyed object.
		if (cameraManager.IsDisplayCamera()) {
			vl.l(vl.getMethodName(), "find running camera");
			// previous still running
			NativeCamera currentCamera = cameraManager.getCurrent_UVCCamera();
			currentCamera.destroy();
			cameraManager.delCurrentCamera(); // delete from current camera map
			cameraManager.delete(currentCamera); // delete from create map

			if (surface != null) {
				surface.release();
				surface = null;
			}
		}

		uvcCamera = cameraManager.create(ctrlBlock.getProductId(), ctrlBlock.getVenderId(), ctrlBlock.getFileDescriptor());
		if (uvcCamera == null) {
			vl.l(vl.getMethodName(), "createCamera fail");
			return;
		}
		uvcCamera.setListener(nativeCBListener);
		uvcCamera.setPreviewListener(previewListener);

		vl.l(vl.getMethodName(), "FD : %d", ctrlBlock.getFileDescriptor());
		vl.l(vl.getMethodName(), "mCtrlBlock -> VID : %x, PID : %x", ctrlBlock.getVenderId(), ctrlBlock.getProductId());
		vl.l(vl.getMethodName(), "created UVCCamera -> VID : %x, PID : %x", uvcCamera.getVID(), uvcCamera.getPID());
		USBDeviceInfo info = uvcCamera.getUSBDevInfo();

		info.setDevPath(ctrlBlock.getDevPath());
		info.setFd(ctrlBlock.getFileDescriptor());
		info.setPid(ctrlBlock.getProductId());
		info.setVid(ctrlBlock.getVenderId());

		int result = uvcCamera.open(info);
		if (result != 0) {
			vl.l(vl.getMethodName(), "mUVCCamera open error(%d)", result);
			return;
		}

		// The saved record mode is applied first. The indicator logic below may then lower it to
		// video only.
		uvcCamera.SetRecMode(getAudioRecording());

		vaultMonitor.release();

		int builtInMicVisibility;
		int audioVisibility;
		// The built-in microphone preference wins. Otherwise USB audio shows only when the saved
		// mode is 2 and the camera reports sample rates. The one device for which notAvailableMic
		// is true is forced to video only. A saved mode of 1 also tells the camera to record video
		// only.
		if (getUseBuiltInMicrophone()) {
			builtInMicVisibility = View.VISIBLE;
			audioVisibility = View.INVISIBLE;
		} else if (getAudioRecording() == 2 && includeMic()) {
			if (notAvailableMic()) {
				uvcCamera.SetRecMode(1);
				uvcCamera.RecVideoOnly(true);
				builtInMicVisibility = View.INVISIBLE;
				audioVisibility = View.INVISIBLE;
			} else {
				builtInMicVisibility = View.INVISIBLE;
				audioVisibility = View.VISIBLE;
			}
		} else {
			if (getAudioRecording() == 1) {
				uvcCamera.RecVideoOnly(true);
			}
			builtInMicVisibility = View.INVISIBLE;
			audioVisibility = View.INVISIBLE;
		}

		if (audioLayout != null)
			audioLayout.setVisibility(audioVisibility);
		if (builtInMicLayout != null)
			builtInMicLayout.setVisibility(builtInMicVisibility);
		// The audio-disabled layout is shown exactly when both audio indicators are hidden.
		if (audioDisabledLayout != null)
			audioDisabledLayout.setVisibility(audioVisibility == View.INVISIBLE && builtInMicVisibility == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);

		// Only the caller that moves lockCount from 0 to 1 queues a PreviewStarter, so repeated
		// starts cannot stack preview tasks.
		if (vaultMonitor.lockCount.compareAndSet(0, 1)) {
			taskExecutor.execute(new PreviewStarter(this));
		} else {
			vl.l(vl.getMethodName(), "already run");
		}

		if (shutterImageView != null) {
			shutterImageView.setEnabled(true);
			shutterEnabled = true;
		}

		vl.e(vl.getMethodName());
		CameraState.functionPosition = "startPreview E";
	}

	/**
	 * Unlike StopCamera, it does not wait for the executor, and it destroys the camera before
	 * releasing the surface. It always resets the audio indicators to the idle state and ends with
	 * stopPreviewEndcallback, even when no camera was open.
	 */
	public void stopPreview() {
		CameraState.functionPosition = "stopPreview S";
		vl.s(vl.getMethodName());

		if (uvcCamera != null) {
			uvcCamera.stopPreview();
			uvcCamera.destroy();
			if (surface != null) {
				surface.release();
				surface = null;
			}
			cameraManager.delete(uvcCamera);
			uvcCamera = null;
			vl.l(vl.getMethodName(), "mUVCCamera = null;");
		}

		if (shutterImageView != null && mIsExternal) {
			shutterImageView.setEnabled(false);
			shutterEnabled = false;
		}
		if (audioLayout != null)
			audioLayout.setVisibility(View.INVISIBLE);
		if (builtInMicLayout != null)
			builtInMicLayout.setVisibility(View.INVISIBLE);
		if (audioDisabledLayout != null)
			audioDisabledLayout.setVisibility(View.VISIBLE);

		if (deviceType != 32) {
			AudioCapturer.getInstance(instance).stop();
		}

		connectionListener.stopPreviewEndcallback();

		vl.e(vl.getMethodName());
		CameraState.functionPosition = "stopPreview E";
	}

	/**
	 * The angle is stored statically even when there is no view, so later saved stills still use
	 * it.
	 */
	public void setRotation(float rotation) {
		vl.s(vl.getMethodName());

		CameraFi.rotation = rotation;

		if (textureView != null) {
			textureView.setRotation(CameraFi.rotation);
		} else {
			vl.l(vl.getMethodName(), "mUVCCameraView is null");
		}

		vl.e(vl.getMethodName());
	}

	public void setScale(float x, float y) {
		vl.s(vl.getMethodName());
		scaleX = x;
		scaleY = y;
		textureView.setScaleX(scaleX);
		textureView.setScaleY(scaleY);
		vl.e(vl.getMethodName());
	}

	/**
	 * In thread mode, a live connection thread is reset and woken through vaultMonitor so it
	 * reconnects with the new settings. In TextureView mode, the preview restarts through the
	 * texture listener, but only while a surface exists.
	 */
	public void updateCameraSettings() {
		vl.s(vl.getMethodName());

		vl.l(vl.getMethodName(), "CameraFi.bOnSurfaceTextureDestroyed : " + bOnSurfaceTextureDestroyed);
		if (!usesTextureView) {
			if (connMgrThread.isAlive()) {
				if (deviceType != 32) {
					AudioCapturer.getInstance(instance).stop();
				}

				connMgrThread.resetRequestState();
				vaultMonitor.signal();
			}
		} else {
			if (!bOnSurfaceTextureDestroyed) {
				textureListener.stopPreview();
				textureListener.startUsbDetection();
			}
		}

		vl.e(vl.getMethodName());
	}

	/**
	 * Builds the intro image that matches the selected format's aspect ratio, scales it to the
	 * frame size and passes its raw bytes to the camera. It returns 1 when no camera is open or
	 * the image fails before the native call.
	 */
	public int setRecording() {
		vl.s(vl.getMethodName());
		int ret = 1;
		try {
			byte[] byteArr = null;

			if (uvcCamera != null) {
				String imgLocation = makeIntroImage();
				byteArr = loadScaledBytes(imgLocation);

				ret = uvcCamera.SetRecording(byteArr);
				vl.l(vl.getMethodName(), "ret:%d", ret);
			} else {
				vl.l(vl.getMethodName(), "mUVCCamera is null");
			}
		} catch (Exception e) {
			e.printStackTrace();

			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
		}
		vl.e(vl.getMethodName());
		return ret;
	}

	/**
	 * Return values set here: 3 when tampered, 500 when the license is invalid, and 2 when the
	 * license is valid but its date check fails. It returns 1 when no camera is open or no video
	 * format is selected. Otherwise it returns the most recent native result, normally
	 * StartRecording's. Early returns skip the debug toast and the E marker.
	 */
	public int startRecording() {
		CameraState.functionPosition = "startRecording S";
		vl.s(vl.getMethodName());

		if (tampered) {
			return 3;
		}

		int ret = 2;
		if (uvcCamera != null) {
			License vsetting = cameraSettings;

			boolean expiredDateValidated = false;
			if (vsetting.isValid()) {
				vl.s(vl.getMethodName());

				String curDate = License.formatCurrentDate("yyMMdd");

				// The build date and today are both in yyMMdd form, so string order matches date
				// order. Recording proceeds only while the build date sorts after today, which
				// means the day equal to it already fails.
				if (vsetting.buildDate.compareTo(curDate) > 0) {
					expiredDateValidated = true;
				} else {
					expiredDateValidated = false;
				}

				vl.e(vl.getMethodName());

				if (expiredDateValidated) {
					vl.s(vl.getMethodName());
					if (uvcCamera != null) {
						if (deviceType == 32) {
							uvcCamera.SetVideoFPS(vliveFps);
						} else {
							uvcCamera.SetVideoFPS(25);
						}
					} else {
						vl.l(vl.getMethodName(), "mUVCCamera is null");
					}
					vl.e(vl.getMethodName());

					vl.s(vl.getMethodName());

					VaultDeviceInfo info = getDeviceInfoStore().getSelectedVideoInfo();

					boolean bFind = false;
					if (info != null) {
						int width = info.getWidth();
						int height = info.getHeight();
						int bitrate = 0;

						// Bitrate tiers by pixel count: up to 307200 pixels gets 1 Mbps, up to
						// 921600 gets 3 Mbps, and anything larger gets 10 Mbps. For example,
						// 800x600 has 480000 pixels and gets 3 Mbps, and 1920x1080 gets 10 Mbps.
						if (width * height <= 640 * 480) {
							bitrate = 1 * 1000000;
						} else if (width * height <= 1280 * 720) {
							bitrate = 3 * 1000000;
						} else {
							bitrate = 10 * 1000000;
						}

						if (deviceType == 32) {
							uvcCamera.SetVideoBitrate(vliveBitrate);
						} else {
							uvcCamera.SetVideoBitrate(bitrate);
						}

						bFind = true;
					}

					if (!bFind) {
						ret = 1;
						return ret;
					}

					// The watermark buffer is sized from curVaultDeviceInfo. The buffer length
					// sent is the watermark's own width times height times 4: a 200x60 watermark
					// gives 48000 bytes.
					byte[] byteArr = cameraWatermark.changeImgFiletoByteArr(appContext, curVaultDeviceInfo.getWidth(), curVaultDeviceInfo.getHeight(), deviceType);

					int bufSize = cameraWatermark.getWidth() * cameraWatermark.getHeight() * 4;

					if (byteArr != null) {
						uvcCamera.SetWaterMarkInit(cameraWatermark.getWidth(), cameraWatermark.getHeight(), cameraWatermark.getmWatermarkX(), cameraWatermark.getmWatermarkY(), cameraWatermark.getType());
						ret = uvcCamera.SetWaterMarkBuf(byteArr, bufSize);
					} else {
						ret = 1;
					}

					if (userWatermark.getWatermarkBitmap() != null) {
						byte[] watermarkByteArr = userWatermark.changeImgFiletoByteArr(appContext, curVaultDeviceInfo.getWidth(), curVaultDeviceInfo.getHeight(), deviceType);
						int watermarkBufSize = userWatermark.getWidth() * userWatermark.getHeight() * 4;
						if (watermarkByteArr != null) {
							uvcCamera.SetUserWaterMarkInit(userWatermark.getWidth(), userWatermark.getHeight(), userWatermark.getmWatermarkX(), userWatermark.getmWatermarkY(), userWatermark.getType());
							ret = uvcCamera.SetUserWaterMarkBuf(watermarkByteArr, watermarkBufSize);
						}
					}

					// use built in microphone
					if (getUseBuiltInMicrophone()) {
						// The phone microphone path fixes recording at mode 2 with 44100 Hz, one
						// channel and 16 bits.
						uvcCamera.SetRecMode(2);
						uvcCamera.SetAudioSamplerate_internal(44100);
						uvcCamera.SetAudioChannels_internal(1);
						uvcCamera.SetAudioBit_internal(16);
					} else {
						try {
							uvcCamera.SetRecMode(getAudioRecording());
							if (notAvailableMic()) {
								uvcCamera.SetRecMode(1);
							}
							configureAudio();
						} catch (IndexOutOfBoundsException e) {
							vl.err(vl.getMethodName(), vl.getStackTraceToString(e));

							return ret;
						}
					}

					// set video live wait time
					if (deviceType == 32) {
						uvcCamera.SetVliveWaitTime(10 * 1000);
					}

					File dir_ = null;
					// Videos follow the same save-location rule as pictures, but go into
					// videoFolder under DCIM or the removable volume.
					if (getSaveLocation() == 0) {
						dir_ = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), videoFolder);
					} else {
						dir_ = new File(getMicroSDCardDirectory(), videoFolder);
					}

					boolean ret_ = dir_.mkdirs();
					vl.l(vl.getMethodName(), "dir_.mkdirs():" + ret_);

					Date ddd = new Date(System.currentTimeMillis());
					SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmmss");

					// The path is the folder, a slash, the video_prefix preference, the stamp and
					// .mp4. For example, a prefix of VID_ gives a VID_ name followed by the stamp
					// and .mp4.
					mRecordePath = dir_.getPath();
					mRecordePath += "/";
					mRecordePath += getPrefix(1);
					String formattedDate = sdf.format(ddd);
					mRecordePath += formattedDate;
					mRecordePath += ".mp4";

					if (deviceInfoStore.getSelectedVideoInfo() == null) {
						return ret;
					}

					uvcCamera.RecType(deviceType);
					// set VLiveMode
					if (RtmpUrl.contains("rtmp://")) {
						uvcCamera.setVliveMode(1);
					} else {
						uvcCamera.setVliveMode(2);
					}
					String vliveUrl = "";
					if (RtmpUrl.contains("rtmp://")) {
						vliveUrl = RtmpUrl;
					} else {
						vliveUrl = "rtsp://localhost/" + RtmpUrl;
					}

					License introSettings = cameraSettings;
					vl.s(vl.getMethodName());
					vl.l(vl.getMethodName(), "mAddIntro : " + introSettings.addIntro);
					if (License.isKeyAuthEnabled()) {
						// With key auth, addIntro is cleared on the shared License object itself,
						// so later recordings also have no intro.
						introSettings.addIntro = false;
					}
					vl.e(vl.getMethodName());

					// Normal mode records to the file path, and live mode streams to the URL.
					ret = uvcCamera.StartRecording(introSettings.addIntro, (deviceType == 32) ? vliveUrl : mRecordePath);
					vl.l(vl.getMethodName(), "ret:%d", ret);

				} else {
					vl.l(vl.getMethodName(), "License for the record has expired.");
				}
			} else {
				vl.l(vl.getMethodName(), "License has expired.");

				ret = 500;
			}
		} else {
			vl.l(vl.getMethodName(), "mUVCCamera is null");

			ret = 1;
		}
		if (CameraFi.DEBUG && CameraFi.mShowToastMessage && deviceType != 32) {
			Toast.makeText(appContext, String.format("ret:%d", ret), Toast.LENGTH_SHORT).show();
		}

		vl.e(vl.getMethodName());
		CameraState.functionPosition = "startRecording E";

		return ret;
	}

	private void updateVideoFps() {
		vl.s(vl.getMethodName());

		if (uvcCamera != null) {
			if (deviceType == 32) {
				uvcCamera.SetVideoFPS(vliveFps);
			} else {
				uvcCamera.SetVideoFPS(25);
			}
		} else {
			vl.l(vl.getMethodName(), "mUVCCamera is null");
		}

		vl.e(vl.getMethodName());
	}

	private boolean updateVideoBitrate() {
		vl.s(vl.getMethodName());

		VaultDeviceInfo info = getDeviceInfoStore().getSelectedVideoInfo();

		boolean bFind = false;
		if (info != null) {
			int width = info.getWidth();
			int height = info.getHeight();
			int bitrate = 0;

			if (width * height <= 640 * 480) {
				bitrate = 1 * 1000000;
			} else if (width * height <= 1280 * 720) {
				bitrate = 3 * 1000000;
			} else {
				bitrate = 10 * 1000000;
			}
			if (deviceType == 32) {
				uvcCamera.SetVideoBitrate(vliveBitrate);
			} else {
				uvcCamera.SetVideoBitrate(bitrate);
			}

			bFind = true;
		}

		return bFind;
	}

	/**
	 * Returns -65536 and leaves the array untouched when no camera is open. After the native call,
	 * it logs entries 0 to count + 1, so the array must hold at least count + 2 ints. The callers
	 * in this class pass 32.
	 */
	public int getAudioSamplerateList(int[] samplerateList) {
		vl.s(vl.getMethodName());

		int ret = -65536;

		if (uvcCamera != null) {
			ret = uvcCamera.GetAudioSamplerateList(samplerateList);
			vl.l(vl.getMethodName(), "ret : %d", ret);

			for (int i = 0; i < samplerateList[0] + 2; i++) {
				vl.l(vl.getMethodName(), "samplerateList[%d] : %d\n", i, samplerateList[i]);
			}

		} else {
			vl.l(vl.getMethodName(), "mUVCCamera is null");
		}

		vl.e(vl.getMethodName());
		return ret;
	}

	public static void configureAudioOf(CameraFi inst) {
		inst.configureAudio();
	}

	/**
	 * When the camera reports sample rates, the method picks one and, in live mode, also sets up
	 * the internal audio. Without rates, it falls back to video only, or in live mode follows the
	 * built-in mic and saved record-mode choice. isFebonDevice and isSmartPhoneEye read the USB
	 * device list and can throw IndexOutOfBoundsException; startRecording catches it.
	 */
	private void configureAudio() {
		vl.s(vl.getMethodName());

		if (uvcCamera != null) {
			int[] samplerateList = new int[32];

			getAudioSamplerateList(samplerateList);
			if (samplerateList[0] > 0) {
				vl.l(vl.getMethodName(), "mUVCCamera.SetAudioSamplerate(samplerateList[1]);");

				if (isFebonDevice()) {
					// The device that isFebonDevice matches is fixed at 48000 Hz rather than being
					// chosen from its list.
					uvcCamera.SetAudioSamplerate(48000);
					uvcCamera.setForceAudioSamplerate(48000);
				} else {
					parseVaultAudioInfo(samplerateList);
					int index = 0;
					DeviceInfoCatalog deviceInfoCatalog = getDeviceInfoStore();

					// pick the sample rate closest to 44.1 kHz
					int count = (deviceInfoCatalog.audioInfos == null) ? 0 : deviceInfoCatalog.audioInfos.size();
					if (count > 0) {
						// Only a strictly smaller distance replaces the choice, so a tie keeps the
						// earlier rate. For rates 32000 and 48000 the distances are 12100 and
						// 3900, so index 1 and 48000 are chosen. With no parsed rates, index stays
						// 0.
						int closedDistance = 0xFFFFFF;

						for (int i = 0; i < count; i++) {
							SampleRateInfo sampleRateInfo = deviceInfoCatalog.audioInfos.get(i);
							int distance = Math.abs(sampleRateInfo.rate - 44100);

							if (distance < closedDistance) {
								closedDistance = distance;
								index = i;
							}
						}
					}

					vl.l(vl.getMethodName(), "defaultAudioLocation:%d, ", index, samplerateList[index + 1]);

					// The parsed list skips the count at element 0, so list index i corresponds to
					// samplerateList[i + 1].
					uvcCamera.SetAudioSamplerate(samplerateList[index + 1]);
				}

				// In live mode, the internal audio runs as mono 16-bit: 48000 Hz for the
				// isFebonDevice match and 44100 Hz for every other device. The isSmartPhoneEye
				// match also gets volume 70.
				if (deviceType == 32) {
					uvcCamera.SetRecMode(2);

					uvcCamera.SetRecMode(getAudioRecording());
					uvcCamera.SetAudioBit_internal(16);
					if (isFebonDevice()) {
						uvcCamera.SetAudioChannels_internal(1);
						uvcCamera.SetAudioSamplerate_internal(48000);
					} else if (isSmartPhoneEye()) {
						uvcCamera.SetAudioChannels_internal(1);
						uvcCamera.SetAudioSamplerate_internal(44100);
						uvcCamera.SetAudioVolume(70);
					} else {
						uvcCamera.SetAudioChannels_internal(1);
						uvcCamera.SetAudioSamplerate_internal(44100);
					}
				}
			} else {
				vl.l(vl.getMethodName(), "mUVCCamera.SetRecMode(UVCCamera.REC_MODE_VIDEO);");
				// Without a USB microphone, normal mode records video only. Live mode follows the
				// built-in mic and saved-mode choice, and sets nothing further for the built-in
				// mic case.
				if (deviceType == 16) {
					uvcCamera.SetRecMode(1);
				} else if (deviceType == 32) {
					int recmode = getAudioRecording();
					int mode = 0;
					if (getUseBuiltInMicrophone()) {
						mode = 2;
					} else if (recmode == 1) {
						// video only
						mode = 0;
					} else {
						mode = 1;
					}

					if (mode == 1) {
						uvcCamera.SetRecMode(2);

						uvcCamera.SetAudioSamplerate(44100);
						uvcCamera.SetAudioChannels_internal(1);
						uvcCamera.SetAudioBit_internal(16);
					} else if (mode == 0) {
						uvcCamera.SetRecMode(1);
					}
				}
			}

		} else {
			vl.l(vl.getMethodName(), "mUVCCamera is null");
		}
		vl.e(vl.getMethodName());
	}

	/**
	 * Returns 1 when no camera is open, otherwise the native StopRecording result. Media scanning
	 * runs either way.
	 */
	public int stopRecording() {
		CameraState.functionPosition = "stopRecording S";
		vl.s(vl.getMethodName());

		int retcode = 1;
		if (uvcCamera != null) {
			retcode = uvcCamera.StopRecording();
			vl.l(vl.getMethodName(), "ret:%d", retcode);

		} else {
			vl.l(vl.getMethodName(), "mUVCCamera is null");
		}

		// Scans the last stored mRecordePath, whatever the last successful startRecording set;
		// before any recording there is no path to scan.
		if (useMediaScan && mRecordePath != null) {
			if (oldMediaScan) {
				// scan new video file
				MediaScanHelper.startScan(appContext, mRecordePath);
			} else {
				new VaultMediaScan(appContext, mRecordePath).startScan();
			}
		}

		if (CameraFi.DEBUG && CameraFi.mShowToastMessage && deviceType != 32) {
			Toast.makeText(appContext, String.format("ret:%d", retcode), Toast.LENGTH_SHORT).show();
		}

		vl.e(vl.getMethodName());
		CameraState.functionPosition = "stopRecording E";

		return retcode;
	}

	public static String getNotSupportedImagePath(CameraFi inst) {
		return getNotSupportedImagePath();
	}

	/**
	 * Copies the bundled image into the cache on every call and returns the cache path, even when
	 * the copy fails.
	 */
	private static String getNotSupportedImagePath() {
		String location = appContext.getCacheDir().getAbsolutePath() + "/notsupport.png";

		try {
			ResourceCopier2.copyResource("/watermark/notsupport.png", location);
		} catch (IOException e) {
			e.printStackTrace();

			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
		}

		vl.e(vl.getMethodName());
		return location;
	}

	/**
	 * Picks an intro image by the width-to-height ratio times 100, truncated. 640x480 gives 133
	 * and uses intro_133; 720x480 gives 150 and uses intro_150; 1280x720 gives 177 and uses
	 * intro_177. A format must be selected first.
	 */
	private static String makeIntroImage() {
		vl.s(vl.getMethodName());

		String location = "";

		VaultDeviceInfo info = getDeviceInfoStore().getSelectedVideoInfo();
		int wid = info.getWidth();
		int hei = info.getHeight();
		int aspectRatio = (int) ((double) wid / hei * 100.0);

		String imgLocation = "";
		if (aspectRatio <= 133) {
			location = appContext.getCacheDir().getAbsolutePath() + "/intro_133.png";
			imgLocation = "/watermark/intro_133.png";
			vl.l(vl.getMethodName(), "width : %d,  height : %d, rate : %d, intro : %s", wid, hei, aspectRatio, location);
		} else if (aspectRatio <= 150) {
			location = appContext.getCacheDir().getAbsolutePath() + "/intro_150.png";
			imgLocation = "/watermark/intro_150.png";

			vl.l(vl.getMethodName(), "width : %d,  height : %d, rate : %d, intro : %s", wid, hei, aspectRatio, location);
		} else {
			location = appContext.getCacheDir().getAbsolutePath() + "/intro_177.png";
			imgLocation = "/watermark/intro_177.png";
			vl.l(vl.getMethodName(), "width : %d,  height : %d, rate : %d, intro : %s", wid, hei, aspectRatio, location);
		}

		try {
			ResourceCopier2.copyResource(imgLocation, location);
		} catch (IOException e) {
			e.printStackTrace();

			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
		}

		vl.e(vl.getMethodName());
		return location;
	}

	/**
	 * Scales the decoded image to the selected frame size and returns its raw pixel bytes. At 4
	 * bytes per pixel, 1280x720 gives 3686400 bytes.
	 */
	private static byte[] loadScaledBytes(String path) {
		vl.s(vl.getMethodName());

		BitmapDrawable mWaterMarkTmapDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(path);
		Bitmap tmpBitmap = mWaterMarkTmapDrawable.getBitmap();
		ByteBuffer mByteBuffer = null;

		try {
			VaultDeviceInfo info = getDeviceInfoStore().getSelectedVideoInfo();
			tmpBitmap = Bitmap.createScaledBitmap(tmpBitmap, info.getWidth(), info.getHeight(), true);

			mByteBuffer = ByteBuffer.allocate(tmpBitmap.getByteCount());
			tmpBitmap.copyPixelsToBuffer(mByteBuffer);
		} catch (Exception e) {
			vl.l(vl.getMethodName(), e.toString());

			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
		}

		vl.e(vl.getMethodName());
		return mByteBuffer.array();
	}

	public static byte[] loadFrameBytesOf(CameraFi inst, String path) {
		return loadFrameBytes(path);
	}

	/**
	 * Always scales to 720x480, so a 4-byte-per-pixel image gives 1382400 bytes whatever frame
	 * size is selected.
	 */
	private static byte[] loadFrameBytes(String path) {
		vl.s(vl.getMethodName());

		BitmapDrawable mWaterMarkTmapDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(path);
		Bitmap tmpBitmap = mWaterMarkTmapDrawable.getBitmap();
		ByteBuffer mByteBuffer = null;

		try {
			tmpBitmap = Bitmap.createScaledBitmap(tmpBitmap, 720, 480, true);
			mByteBuffer = ByteBuffer.allocate(tmpBitmap.getByteCount());
			tmpBitmap.copyPixelsToBuffer(mByteBuffer);
		} catch (Exception e) {
			vl.l(vl.getMethodName(), e.toString());

			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
		}

		vl.e(vl.getMethodName());
		return mByteBuffer.array();
	}

	/**
	 * These forwarders dereference uvcCamera without a check, so call them only while a camera is
	 * open.
	 */
	public int SetVideoFPS(int cnt) {
		return uvcCamera.SetVideoFPS(cnt);
	}

	public int SetVideoBitrate(int bps) {
		return uvcCamera.SetVideoBitrate(bps);
	}

	public int SetCameraInputTerminalControl(int nConID, int value) {
		return uvcCamera.SetCameraInputTerminalControl(nConID, value);
	}

	public int GetCameraInputTerminalControl(int nConID) {
		return uvcCamera.GetCameraInputTerminalControl(nConID);
	}

	public int SetCameraProcessingUnitControl(int nConID, int value) {
		return uvcCamera.SetCameraProcessingUnitControl(nConID, value);
	}

	public int GetCameraProcessingUnitControl(int nConID) {
		return uvcCamera.GetCameraProcessingUnitControl(nConID);
	}

	public int GetEnableControl(int[] tempEnableControls, int[] tempEnableControlsExt) {
		return uvcCamera.GetEnableControl(tempEnableControls, tempEnableControlsExt);
	}

	/**
	 * Type 0 reads image_prefix and any other value reads video_prefix. Both default to an empty
	 * string.
	 */
	public String getPrefix(int type) {
		vl.s(vl.getMethodName());

		SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(activity);
		String imagePrefix = sh_Pref.getString(type == 0 ? "image_prefix" : "video_prefix", "");

		vl.e(vl.getMethodName());
		return imagePrefix;
	}

	public void setPrefix(int type, String prefix) {
		vl.s(vl.getMethodName());

		SharedPreferences shPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor prefsEditor = shPrefs.edit();
		prefsEditor.putString(type == 0 ? "image_prefix" : "video_prefix", prefix);
		prefsEditor.commit();

		vl.e(vl.getMethodName());
	}

	/**
	 * Defaults to 0 when the preference was never set.
	 */
	public int getVolumeKeyFunction() {
		vl.s(vl.getMethodName());

		SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(activity);
		int volumeKeyFunction = sh_Pref.getInt("volume_key_function", 0);

		vl.e(vl.getMethodName());

		return volumeKeyFunction;
	}

	public void setVolumeKeyFunction(int value) {
		vl.s(vl.getMethodName());

		SharedPreferences shPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor prefsEditor = shPrefs.edit();
		prefsEditor.putInt("volume_key_function", value);
		prefsEditor.commit();

		vl.e(vl.getMethodName());
	}

	/**
	 * 0, the default, means the public DCIM area. Any other value makes the capture paths use
	 * getMicroSDCardDirectory.
	 */
	public int getSaveLocation() {
		vl.s(vl.getMethodName());
		SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(activity);
		int location = sh_Pref.getInt("save_location", 0);

		vl.e(vl.getMethodName());
		return location;
	}

	public void setSaveLocation(int location) {
		vl.s(vl.getMethodName());

		SharedPreferences shPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor prefsEditor = shPrefs.edit();
		prefsEditor.putInt("save_location", location);
		prefsEditor.commit();

		vl.e(vl.getMethodName());
	}

	/**
	 * Returns -65536 when no camera is open. Otherwise it returns whatever the camera returns.
	 */
	public int sendExtensionMsg(int[] data, int len) {
		vl.s(vl.getMethodName());

		int ret = -65536;
		NativeCamera camera = getUVCCamera();

		if (camera != null) {
			ret = camera.sendExtensionMsg(data, len);
		}

		vl.e(vl.getMethodName());
		return ret;
	}

	public int recvExtensionMsg(int[] data, int len) {
		int ret = -65536;
		NativeCamera camera = getUVCCamera();
		if (camera != null) {
			ret = camera.recvExtensionMsg(data, len);
		}
		return ret;
	}

	/**
	 * Returns an empty string when no single removable volume can be identified.
	 */
	public String getMicroSDCardDirectory() {
		vl.s(vl.getMethodName());

		String location = "";

		// get microSD-Card directory
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			// Before KitKat, mount points are kept only if the fstab volume list names them, they
			// exist as directories and isUsableVolume accepts them.
			List<String> mounted = VolumeEntry.readMountPoints();
			List<String> voldlist = VolumeEntry.readFstabVolumes();

			for (int i = 0; i < mounted.size(); i++) {
				String mountPath = mounted.get(i);
				if (!voldlist.contains(mountPath)) {
					// remove(i--) steps the index back, so the element that slides into slot i is
					// still checked.
					mounted.remove(i--);
					continue;
				}
				File dir = new File(mountPath);
				if (dir.exists() && dir.isDirectory()) {
					if (!VolumeEntry.isUsableVolume(mountPath)) {
						mounted.remove(i--);
					}
				} else {
					mounted.remove(i--);
				}
			}

			// A result is given only when exactly one candidate survives. Zero or several give an
			// empty string.
			if (mounted.size() == 1) {
				location = mounted.get(0);
			} else {
				location = "";
			}
		} else {
			File[] aFile = ContextCompat.getExternalFilesDirs(activity.getApplicationContext(), null);
			vl.l(vl.getMethodName(), "file.length : %d", aFile.length);

			// On KitKat and later, the second app-specific external files directory is taken as
			// the removable card. This happens only when exactly two are reported and the second
			// is mounted (non-null).
			if (aFile.length == 2 && aFile[1] != null) {
				location = aFile[1].toString();
			}
		}

		vl.e(vl.getMethodName());
		return location;
	}

	/**
	 * Type 0 means images; any other value means videos.
	 */
	public String getSaveDirectory(int type) {
		return (type == 0) ? imageFolder : videoFolder;
	}

	public static boolean getShowToastMessage() {
		return mShowToastMessage;
	}

	public int getAudioInputStrength() {
		return audioInputStrength;
	}

	public void clearAudioInputStregth() {
		audioInputStrength = 0;
	}

	/**
	 * Returns the largest absolute sample value in a little-endian signed PCM buffer. Every sample
	 * is scanned regardless of channel. A trailing partial sample is ignored: 1025 bytes at 16
	 * bits is read as 512 samples.
	 */
	public static long GetMaximumSampleValue(byte[] pcmBuffer, int bufferSize, int bitDepth, int channelCount) {
		long maximumSampleValue = 0;

		int bytesPerSample = bitDepth / 8;
		int sampleCount = bufferSize / bytesPerSample;

		for (int index = 0; index < sampleCount; index++) {
			int pcmIndex = index * bytesPerSample;

			// sign-extend when the most significant bit of the sample is set
			int signBits;
			// The sign test reads the sample's last byte, the most significant in little-endian
			// order. -1 << bitDepth fills every bit above the sample. For 16-bit bytes 0x00, 0x80
			// this gives 0xFFFF8000, which is -32768, and its absolute value 32768 equals
			// fullScale16Bit.
			if ((pcmBuffer[bytesPerSample - 1 + pcmIndex] & 0x80) == 0x80) {
				signBits = -1 << bitDepth;
			} else {
				signBits = 0;
			}

			int pcmLeft;
			if (bitDepth == 8) {
				pcmLeft = signBits | pcmBuffer[pcmIndex] & 0xFF;
			} else if (bitDepth == 16) {
				pcmLeft = signBits | (pcmBuffer[pcmIndex] & 0xFF) << 0;
				pcmLeft |= (pcmBuffer[pcmIndex + 1] & 0xFF) << 8;
			} else if (bitDepth == 24) {
				pcmLeft = signBits | (pcmBuffer[pcmIndex] & 0xFF) << 0 | (pcmBuffer[pcmIndex + 1] & 0xFF) << 8;
				pcmLeft |= (pcmBuffer[pcmIndex + 2] & 0xFF) << 16;
			} else {
				// Any depth other than 8, 16 or 24 stops at the first sample and returns 0.
				return maximumSampleValue;
			}

			int absValue = Math.abs(pcmLeft);
			if (maximumSampleValue < absValue) {
				maximumSampleValue = absValue;
			}
		}

		return maximumSampleValue;
	}

	/**
	 * Native callback for a still trigger on the camera. imgType 1 delivers RGBA pixels sized like
	 * the selected video format, and any other value a JPEG. The picture is saved through the last
	 * constructed instance, and action 1 is reported exactly once on every path.
	 */
	public static void StillTriggerCallback(byte[] pDataBuffer, int bufSize, int imgType) {
		vl.s(vl.getMethodName());

		vl.l(vl.getMethodName(), "bufSize : %d", bufSize);

		CameraFi cf = CameraFi.getInstance();

		boolean saved = true;
		FileOutputStream out = null;
		try {
			File file = null;
			Bitmap bitmap;
			VaultDeviceInfo info = getDeviceInfoStore().getSelectedVideoInfo();

			if (imgType == 1) {
				int wid = info.getWidth();
				int hei = info.getHeight();
				vl.l(vl.getMethodName(), "recv rgba buffer\n");
				file = cf.createOutputFile(Environment.DIRECTORY_DCIM, ".jpg", "");
				out = new FileOutputStream(file);

				// bufSize / 4 pixels go into an array of the instance's resolution, so bufSize
				// must not exceed resolution times 4.
				int[] imgIntArray = new int[cf.resolution];

				int pixelCount = bufSize / 4;
				for (int p = 0; p < pixelCount; p++) {
					imgIntArray[p] = (pDataBuffer[p * 4] & 0xFF) << 16 | (pDataBuffer[p * 4 + 1] & 0xFF) << 8
							| (pDataBuffer[p * 4 + 2] & 0xFF) | pDataBuffer[p * 4 + 3] & 0xFF000000;
				}

				bitmap = Bitmap.createBitmap(wid, hei, Bitmap.Config.ARGB_8888);
				if (bitmap == null) {
					vl.l(vl.getMethodName(), "createBitmap fail");
					out.close();

					sendPictureTakefunc(1, false);
					return;
				}

				bitmap.setPixels(imgIntArray, 0, wid, 0, 0, wid, hei);
			} else {
				vl.l(vl.getMethodName(), "recv jpeg buffer\n");
				file = cf.createOutputFile(Environment.DIRECTORY_DCIM, ".jpg", "");
				out = new FileOutputStream(file);
				// If the JPEG data cannot be decoded, decodeByteArray returns null. The later
				// compress then throws, and the capture is reported as failed.
				bitmap = BitmapFactory.decodeByteArray(pDataBuffer, 0, bufSize);
			}

			if (cf.cameraSettings.isWatermark()) {
				String watermarkString = appContext.getCacheDir().getAbsolutePath() + "/watermark.png";
				ResourceCopier2.copyResource("/watermark/watermark.png", watermarkString);

				BitmapDrawable mWaterMarkTmapDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(watermarkString);
				Bitmap watermarkBitmap = mWaterMarkTmapDrawable.getBitmap();

				bitmap = overlayBitmap(bitmap, watermarkBitmap);
			}

			boolean ret = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			if (!ret) {
				vl.l(vl.getMethodName(), "bitmat compress fail");
			}

			out.close();
			vl.l(vl.getMethodName(), "file.getPath() : %s", file.getPath());

			// notify system the image has been saved
			if (useMediaScan) {
				if (oldMediaScan) {
					MediaScanHelper.startScan(appContext, file.getPath());
				} else {
					new VaultMediaScan(appContext, file.getPath()).startScan();
				}
			}

			if (DEBUG && mShowToastMessage) {
				Toast.makeText(appContext, String.format("width : %d, height : %d", bitmap.getWidth(), bitmap.getHeight()), Toast.LENGTH_SHORT).show();
			}
			if (mShowToastMessage) {
				Toast.makeText(appContext, "still image captured.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			String msg = e.getMessage();
			vl.l(vl.getMethodName(), msg);

			e.printStackTrace();
			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
			saved = false;
		} finally {
			closeQuietly(out);
		}

		sendPictureTakefunc(1, saved);
		vl.e(vl.getMethodName());
	}

	/**
	 * Returns -65536 when no camera is open. Otherwise the camera fills the array and supplies the
	 * result.
	 */
	public int getStillResolution(int[] resolution) {
		vl.s(vl.getMethodName());
		int ret = -65536;
		NativeCamera camera = getUVCCamera();

		if (camera != null) {
			ret = camera.GetStillResolution(resolution);
		}

		vl.e(vl.getMethodName());
		return ret;
	}

	public void setStillResolutionIdx(int mWidth, int mHeight, int mFormat) {
		vl.s(vl.getMethodName());
		NativeCamera camera = getUVCCamera();
		if (camera != null) {
			camera.SetStillResolutionIdx(mWidth, mHeight, mFormat);
		}
		vl.e(vl.getMethodName());
	}

	/**
	 * Returns -65536 when no camera is open. Otherwise it returns the camera's result, which is
	 * logged either way.
	 */
	public int setAudioVolume(int volPercent) {
		vl.s(vl.getMethodName());
		int ret = -65536;
		NativeCamera camera = getUVCCamera();
		if (camera != null) {
			ret = camera.SetAudioVolume(volPercent);
		}
		vl.l(vl.getMethodName(), "ret:%d", ret);

		vl.e(vl.getMethodName());
		return ret;
	}

	/**
	 * Returns true when the camera reports at least one audio sample rate, which this class treats
	 * as having a USB microphone.
	 */
	public boolean includeMic() {
		boolean ret = false;
		vl.s(vl.getMethodName());

		if (uvcCamera != null) {
			int[] samplerateList = new int[32];

			getAudioSamplerateList(samplerateList);
			if (samplerateList[0] > 0) {
				ret = true;
			}
		} else {
			vl.l(vl.getMethodName(), "mUVCCamera is null");
		}

		vl.e(vl.getMethodName());
		return ret;
	}

	/**
	 * Returns true only for one vendor and product id pair that also reports an exact product
	 * name. The device comes from the USB list at getCurCameraLocation, which must be a valid
	 * index.
	 */
	public boolean notAvailableMic() {
		UsbDevice device = (UsbDevice) getUSBMonitor().getDeviceList().get(getCurCameraLocation());
		String reportedProductName = CameraFi.getReportedProductName(device);
		return (device.getVendorId() == 1118 && device.getProductId() == 1906) && reportedProductName.equals("Microsoft\u00ae LifeCam Studio(TM)");
	}

	/**
	 * Checks one vendor and product id pair plus its exact product name. An empty or null device
	 * list returns false, but the selected index must still be within the list.
	 */
	public boolean isFebonDevice() {
		List<UsbDevice> deviceList = mUSBMonitor.getDeviceList();
		if (deviceList != null && (deviceList.size()) > 0) {
			UsbDevice device = deviceList.get(getCurCameraLocation());
			String reportedProductName = CameraFi.getReportedProductName(device);

			if ((device.getVendorId() == 1276 && device.getProductId() == 1) && reportedProductName.equals("HD TV CAM")) {
				return true;
			}
		}

		return false;
	}

	public void onSurfaceTextureDestroyed() {
		textureListener.stopPreview();
	}

	public void setOnPictureTakeListener(PictureTakeListener listener) {
		pictureTakeListener = listener;
	}

	/**
	 * Static and synchronous, so the listener runs on whichever thread calls this. For still
	 * triggers, that is the native callback's thread.
	 */
	public static void sendPictureTakefunc(int message, boolean result) {
		vl.s(vl.getMethodName());
		vl.l(vl.getMethodName(), "action:%d, result:" + result, message);
		if (pictureTakeListener != null) {
			pictureTakeListener.onReceive(message, result);
		}
		vl.e(vl.getMethodName());
	}

	public void setOnPreviewFailListener(CameraActionCallback listener) {
		previewFailListener = listener;
	}

	public void sendPreviewFailfunc(String msg, String add) {
		vl.s(vl.getMethodName());
		Log.d("sendPreviewFailfunc", String.format("action:%s, add:%s", msg, add));

		if (previewFailListener != null) {
			CameraActionCallback listener = previewFailListener;
		}

		vl.e(vl.getMethodName());
	}

	public void sendPreviewFailfunc(String msg) {
		sendPreviewFailfunc(msg, "");
	}

	/**
	 * The offset argument acts as the byte count. Zero-length input and input arriving with no
	 * camera open are dropped.
	 */
	public void capturedAudioReceived(byte[] input, int inputOffset, long detectTime) {
		if (uvcCamera != null && inputOffset != 0) {
			uvcCamera.audioDataCallback_internal(input, inputOffset);
		}
	}

	public void setHideUVCCameraTextureView(boolean hideUVCCameraTextureView) {
		vl.s(vl.getMethodName());
		vl.l(vl.getMethodName(), "hideUVCCameraTextureView:" + hideUVCCameraTextureView);
		textureView.setHideUVCCameraTextureView(hideUVCCameraTextureView);
		vl.e(vl.getMethodName());
	}

	/**
	 * Switches this instance to live mode for good: nothing in this class sets deviceType back to
	 * 16.
	 */
	public void setRecLiveMode() {
		this.deviceType = 32;
		nativeLib.setVLive(true);
	}

	/**
	 * Both values are percentages that setAspectRatio uses for portrait layout. They are also
	 * passed straight to the view.
	 */
	public void setUVCCameraTextureViewPortraitPosition(int y, int height) {
		this.portraitOffset = y;
		this.portraitSize = height;
		textureView.setUVCCameraTextureViewPortraitPosition(y, height);
	}

	/**
	 * The top edge of the window's visible frame is used as the status bar height.
	 */
	private static int getStatusBarHeight() {
		vl.s(vl.getMethodName());
		Rect rectangle = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
		int ret = rectangle.top;
		vl.l(vl.getMethodName(), "statusBarHeight:%d", ret);

		vl.e(vl.getMethodName());
		return ret;
	}

	/**
	 * These return the codes this class uses. 9 and 3 are the MJPEG and YUYV formats that
	 * getVideoSize labels. 1 and 2 are the video-only and video-and-audio record modes used with
	 * SetRecMode and the audio_recording preference.
	 */
	public int SetMJPEG() {
		return 9;
	}

	public int SetYUYV() {
		return 3;
	}

	public int SetVideoOnly() {
		return 1;
	}

	public int SetVideoAudio() {
		return 2;
	}

	public void SetPreviewListener(NativePreviewCBListener listener) {
		previewListener = listener;
	}

	public void setFirstRun(boolean firstRun) {
		this.firstRun = firstRun;
	}

	public void setBaseCurDeviceLocation(int location) {
		this.baseCurDeviceLocation = location;
	}

	/**
	 * The request is ignored unless the license allows another texture view.
	 */
	public void SetUsingRawCallback(boolean useRawCallback) {
		License settings = cameraSettings;
		vl.s(vl.getMethodName());
		vl.l(vl.getMethodName(), "mUseOtherTextureView : " + settings.useOtherTextureView);
		vl.e(vl.getMethodName());
		if (settings.useOtherTextureView) {
			this.rawCallback = useRawCallback;
		}
	}

	public VaultDeviceInfo getCurVaultDeviceInfo() {
		return curVaultDeviceInfo;
	}

	/**
	 * Updates the static flag, the log level (3 or 0) and the native debug flag. In live mode with
	 * an open camera, it also sets the stream log level to 4 or 0.
	 */
	public void setDebugMode(boolean debug) {
		DEBUG = debug;
		TextLog.logLevel = debug ? 3 : 0;
		if (mShowToastMessage) {
			Toast.makeText(activity, (debug ? "Debug" : "Release") + " mode", Toast.LENGTH_SHORT).show();
		}
		applyDebugFlag(debug);
		if (deviceType == 32 && uvcCamera != null) {
			if (DEBUG) {
				uvcCamera.setVliveLogLevel(4);
			} else {
				uvcCamera.setVliveLogLevel(0);
			}
		}
	}

	/**
	 * Returns 0.0 when no camera is open.
	 */
	public double getViewFPS() {
		return uvcCamera == null ? 0.0 : uvcCamera.getviewFPS();
	}

	private void configureVliveAudio() {
		uvcCamera.SetRecMode(2);
		uvcCamera.SetRecMode(getAudioRecording());
		uvcCamera.SetAudioBit_internal(16);
		if (isFebonDevice()) {
			uvcCamera.SetAudioChannels_internal(1);
			uvcCamera.SetAudioSamplerate_internal(48000);
		} else if (isSmartPhoneEye()) {
			uvcCamera.SetAudioChannels_internal(1);
			uvcCamera.SetAudioSamplerate_internal(44100);
			uvcCamera.SetAudioVolume(70);
		} else {
			uvcCamera.SetAudioChannels_internal(1);
			uvcCamera.SetAudioSamplerate_internal(44100);
		}
	}

	/**
	 * Returns true only for one vendor and product id pair with an exact product name. An
	 * out-of-range selected index returns false instead of throwing.
	 */
	private boolean isSmartPhoneEye() {
		try {
			UsbDevice device = (UsbDevice) getUSBMonitor().getDeviceList().get(getCurCameraLocation());
			String reportedProductName = getReportedProductName(device);
			if (device.getVendorId() == 1614 && device.getProductId() == 39211
					&& reportedProductName.equals("SmartPhone Eye")) {
				return true;
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void transformPixels(Bitmap bitmap, byte[] data) {
		NativeCamera camera = getUVCCamera();
		if (camera != null) {
			camera.SetPixels(bitmap, data);
		}
	}

	public void Setpantiltrel(int[] value) {
		if (uvcCamera != null) {
			uvcCamera.Setpantiltrel(value);
		}
	}

	public boolean getUsingMediaLibrary() {
		return mediaLibraryStatus;
	}

	public boolean isEnabledShutterImageView() {
		return shutterEnabled;
	}

	// type 0 == intro, 1 == watermark
	public void setAddWatermark(boolean value, int type) {
		if (type == 0) {
			if (cameraSettings.useAddIntro) {
				cameraSettings.addIntro = value;
			}
		} else if (type == 1) {
			if (cameraSettings.useAddWatermark) {
				cameraSettings.watermark = value;
			}
		}
	}

	public void setOldMediaScan(boolean val) {
		oldMediaScan = val;
	}

	public void setUseMediaScan(boolean val) {
		useMediaScan = val;
	}

	/**
	 * Affects only takePictureToFile, which re-applies the stored scale and rotation to saved
	 * stills while this is true.
	 */
	public void setSaveScaleRotate(boolean val) {
		saveScaleRotate = val;
	}

	/**
	 * Restarts only a capturer that is already recording, so it picks up the new audio route. An
	 * idle capturer is left alone.
	 */
	private void restartAudioCapture() {
		vl.s(vl.getMethodName());

		if (AudioCapturer.getInstance(this).getisRecording()) {
			vl.l(vl.getMethodName(), "AudioCapturer is recording");
			AudioCapturer.getInstance(this).stop();
			AudioCapturer.getInstance(this).start();
		}
		vl.e(vl.getMethodName());
	}

	/**
	 * Reads the state and microphone extras of a headset plug broadcast. Only headsets with a
	 * microphone count: a running capture is restarted and the capturer is told whether one is now
	 * connected. Other states are ignored.
	 */
	public void restartAudioCapturer(Intent intent) {
		vl.s(vl.getMethodName());

		int state = intent.getIntExtra("state", -1);
		int isMicrophone = intent.getIntExtra("microphone", -1);

		vl.l(vl.getMethodName(), "isConnected:%d, isMicrophone:%d", state, isMicrophone);

		switch (state) {
		case 0:
			// Headset disconnected
			if (isMicrophone == 1) {
				restartAudioCapture();
				AudioCapturer.getInstance(this).setHeadsetConnected(false);
			}
			break;
		case 1:
			// Headset connected
			if (isMicrophone == 1) {
				restartAudioCapture();
				AudioCapturer.getInstance(this).setHeadsetConnected(true);
			}
			break;
		default:
			break;
		}

		vl.e(vl.getMethodName());
	}
}
