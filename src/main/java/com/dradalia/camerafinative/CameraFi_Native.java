/*
 * Loads a version-specific set of native shared libraries, keeps a static registry of NativeCamera
 * objects, and routes events to those cameras' listeners. Init_CameraFi copies library images from
 * the class path into the app cache directory through ResourceCopier. It then loads them with
 * System.load in a fixed order, choosing resource variants by API level and manufacturer, and
 * tries a reduced set if the first pass stops early. CreateExtCamera and CreateIntCamera get a
 * native handle, store it in the camera and add the camera to the shared list. The static callback
 * methods find the camera whose handle matches the one passed in and forward the event;
 * Deinit_CameraFi destroys and drops the whole registry, so it belongs last.
 */
package com.dradalia.camerafinative;

import android.content.Context;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ResourceCopier;

public class CameraFi_Native {

	/**
	 * Static registry shared by every instance and searched by handle in the callbacks below.
	 * CopyOnWriteArrayList iterators work on a snapshot, so a camera added while a callback is
	 * scanning is not seen by that scan and no ConcurrentModificationException is thrown. The raw
	 * type is why every read casts to NativeCamera.
	 */
	private static List mCameraList = new CopyOnWriteArrayList();

	private static final String jarVersion = "1.6.7.0404";

	/**
	 * Returns the constant above without calling into native code, unlike nativegetLibraryVersion,
	 * which needs a handle.
	 */
	public static String GetVersion() {
		return jarVersion;
	}

	/**
	 * nativeCreate and nativeDestroy are instance methods; the other natives are static and take
	 * the handle explicitly. The long returned here is the value the static callbacks compare
	 * against each camera's stored handle.
	 */
	protected final native long nativeCreate();

	protected final native void nativeDestroy(long nativePtr);

	protected static final native void nativePauseStreaming(long nativePtr);

	protected static final native void nativeResumeStreaming(long nativePtr);

	protected static final native void nativeUsingRawdataCallback(long nativePtr, boolean bDecode);

	protected static final native int nativeConnect(long nativePtr, int vendor_id, int product_id, int fd, String device_name);

	protected static final native int nativeRelease(long nativePtr);

	protected static final native int nativeSetPreviewDisplay(long nativePtr, Surface surface);

	protected static final native int nativeSetCaptureDisplay(long nativePtr, Surface surface);

	protected static final native int nativeStartPreview(long nativePtr);

	protected static final native int nativeStopPreview(long nativePtr);

	protected static final native int nativeStartRecording(long nativePtr, boolean immediate_start, String save_path);

	protected static final native int nativeStopRecording(long nativePtr);

	protected static final native void nativeSetResolution(long nativePtr, int xres, int yres, int fps, int format);

	protected static final native int nativeSetRecording(long nativePtr, byte[] rec);

	protected static final native int nativeSetRecMode(long nativePtr, int mode);

	protected static final native void nativeSetRecType(long nativePtr, int recType);

	protected static final native int nativeSetpantiltrel(long nativePtr, int[] rel_p);

	protected static final native int nativeSetUserWatermarkInit(long nativePtr, int frame_x, int frame_y, int w, int h,
			int img_pixel_size);

	protected static final native int nativeSetUserWatermarkXY(long nativePtr, int m_x, int m_y);

	protected static final native int nativeSetUserWatermarkBuf(long nativePtr, byte[] user_watermark_buf, int len);

	protected static final native int nativeSetVideoBitrate(long nativePtr, int vb_rate);

	protected static final native int nativeSetVideoFPS(long nativePtr, int vb_fps);

	protected static final native int nativeSetWatermarkInit(long nativePtr, int frame_x, int frame_y, int w, int h,
			int img_pixel_size);

	protected static final native int nativeSetWatermarkBuf(long nativePtr, byte[] watermark_buf, int len);

	protected static final native int nativeSetWatermark1(long nativePtr, byte[] wm1_byte, int len);

	protected static final native int nativeCameraIsRunning(long nativePtr);

	/**
	 * The _internal create/destroy pair is the one CreateIntCamera uses; the static _internal
	 * methods below take the handle it returns.
	 */
	protected final native long nativeCreate_internal();

	protected final native void nativeDestroy_internal(long nativePtr);

	protected static final native int nativeStart_internal(long nativePtr, String control_name);

	protected static final native int nativeStop_internal(long nativePtr);

	protected static final native int nativeRelease_internal(long nativePtr);

	protected static final native void nativeSetRecMode_internal(long nativePtr, int mode);

	protected static final native void nativesetSDKVersion(long nativePtr, int mode);

	protected static final native void nativesetDebug(long nativePtr, boolean debug);

	protected static final native String nativegetLibraryVersion(long nativePtr);

	protected static final native void nativeSetResolution_internal(long nativePtr, int xres, int yres, int format);

	protected static final native void nativeSetVideoBitrate_internal(long nativePtr, int vb_rate);

	protected static final native void nativeSetVideoFPS_internal(long nativePtr, int vb_rate);

	protected static final native void nativeSetAudioSamplerate_internal(long nativePtr, int samplerate);

	protected static final native void nativeSetAudioBit_internal(long nativePtr, int bit);

	protected static final native void nativeSetAudioChannels_internal(long nativePtr, int channels);

	protected static final native void nativeSetInternalAudio(long nativePtr, boolean useInternalAudio);

	protected static final native void nativeRecVideoOnly(long nativePtr, boolean upset);

	protected static final native void nativevideoDataCallback_internal(long nativePtr, byte[] data);

	protected static final native void nativeaudioDataCallback_internal(long nativePtr, byte[] data, int ret);

	protected static final native void nativesetIframeInterval(long nativePtr, int interval);

	protected static final native void nativesetStillResolutionIdx(long nativePtr, int vid, int pid, int img_idx);

	protected static final native int nativegetStillResolution(long nativePtr, int[] data);

	protected static final native String nativegetLastError(long nativePtr);

	protected static final native int nativegetAudioSamplerateList(long nativePtr, int[] obj);

	protected static final native double nativegetTransmissionperSec(long nativePtr);

	protected static final native double nativegetVideoTransmissionperSec(long nativePtr);

	protected static final native double nativegetAudioTransmissionperSec(long nativePtr);

	protected static final native int nativegetAudioDropFrame(long nativePtr);

	protected static final native int nativegetVideoDropFrame(long nativePtr);

	protected static final native double nativegetviewFPS(long nativePtr);

	protected static final native void nativesetAudioSamplerate(long nativePtr, int samplerate);

	protected static final native void nativesetForceAudioSamplerate(long nativePtr, int force_samplerate);

	protected static final native void nativesetAudioEchocancel(long native_ptr, boolean echocancel, int length,
			int gain_level);

	protected static final native void nativesetAudioDereverd(long native_ptr, boolean dereverb);

	protected static final native void nativesetAudioAgc(long native_ptr, boolean agc, int agc_level);

	protected static final native void nativesetAudioDenoise(long native_ptr, boolean denoise, int noise_level);

	protected static final native int nativesetAudioVolume(long native_ptr, int volume);

	protected static final native String nativeauthentification(long native_ptr, char[] auth_codes, int length);

	protected static final native int nativegetUVCDevInfo(long native_ptr, int[] dev_info);

	protected static final native void nativegetUVCCameraInputTerminalControl(long native_ptr, int mode, int[] dev_info);

	protected static final native int nativesetUVCCameraInputTerminalControl(long native_ptr, int mode, int dev_info);

	protected static final native void nativegetUVCCameraProcessingUnitControl(long native_ptr, int mode, int[] dev_info);

	protected static final native int nativesetUVCCameraProcessingUnitControl(long native_ptr, int mode, int dev_info);

	protected static final native int nativegetUVCGetCaptureBuf(long native_ptr, byte[] get_buf, int[] get_dims,
			int max_dims);

	protected static final native void nativeSetPixels(long native_ptr, Object pixels, byte[] rgb565);

	protected static final native int nativegetEnableControl(long native_ptr, int[] ids, int[] values);

	protected static final native String nativegetVLiveUrl(long native_ptr);

	protected static final native int nativesetVliveWaitTime(long native_ptr, int nTime);

	protected static final native void nativesetVliveLogLevel(long native_ptr, int nLevel);

	protected static final native void nativesetVliveMode(long native_ptr, int nMode);

	protected static final native void nativesetVliveDeblock(long native_ptr, int nFlag);

	protected static final native void nativesetVliveFilePath(long native_ptr, String szFileName);
	
	protected static final native int nativesendExtensionMsg(long native_ptr, int[] data, int len);
	
	protected static final native int nativerecvExtensionMsg(long native_ptr, int[] data, int len);
	
	/**
	 * Progress marker for the first load pass, written only after each step returns, so after an
	 * exception it holds the last stage reached. Init_CameraFi reads it to choose between giving
	 * up and the reduced pass. Per instance, unlike isloadlibrary.
	 */
	private int loadingStatus = 0;

	/**
	 * Cleared only when the first pass stops below stage 4 and the reduced library set is tried;
	 * each new instance starts at true.
	 */
	private boolean bUsingMediaLibrary = true;
	/**
	 * Static, so once any instance finishes a load, later Init_CameraFi calls on any instance skip
	 * all copying and loading and return true.
	 */
	private static boolean isloadlibrary = false;
	private boolean m_bVLive = false;

	public boolean getMediaLibraryStatus() {
		return bUsingMediaLibrary;
	}

	public void setVLive(boolean bVLive) {
		m_bVLive = bVLive;
	}

	private static boolean isLoaded;

	static {
		if (!isLoaded) {
			isLoaded = true;
		}
	}

	public CameraFi_Native() {
	}

	public CameraFi_Native(boolean boot) {
	}

	/**
	 * Returns whether the libraries are loaded in this process. Work happens only while the static
	 * flag is false: one full pass chosen by API level, then on an early failure a reduced pass.
	 * No exception escapes; failures are printed and logged under the tag libUVCCamera.
	 */
	public boolean Init_CameraFi(Context context) {
		// Sony devices load the VLive recorder and UVC libraries instead
		boolean bSonyDevice = false;
		// KITKAT_WATCH is API 20, so the manufacturer flag can only become true on API 21 and
		// later; the string match is exact and case-sensitive.
		if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH)
		{
			if( android.os.Build.MANUFACTURER.equals("Sony"))
			{
				Log.d("VaultUVC", "Find Sony Device\n");
				bSonyDevice = true;
			}
		}
		
		if (isloadlibrary == false) {
				try {
					// Every target lives in the app cache directory; each is filled by
					// ResourceCopier.copyResource before System.load, which needs the absolute
					// path built here.
					String usb_path = context.getCacheDir().getAbsolutePath() + "/libusb.so";
					String uvc_path = context.getCacheDir().getAbsolutePath() + "/libuvc.so";
					String vaultuvc_path = context.getCacheDir().getAbsolutePath() + "/libVaultUVC.so";
					String vaultlicense_path = context.getCacheDir().getAbsolutePath() + "/libVaultLicense.so";
					String omx_path = context.getCacheDir().getAbsolutePath() + "/libOMX.so";
					String vuac_path = context.getCacheDir().getAbsolutePath() + "/libvuac_camerafi.so";
					String mediarecorder_path = context.getCacheDir().getAbsolutePath() + "/MediaRecorder.so";
					String mediadecoder_path = context.getCacheDir().getAbsolutePath() + "/MediaDecoder.so";
					String vlive_path = context.getCacheDir().getAbsolutePath() + "/libvlive.so";
					String corkscrew_path = context.getCacheDir().getAbsolutePath() + "/libcorkscrew.so";
					String gccdemangle_path = context.getCacheDir().getAbsolutePath() + "/libgccdemangle.so";
					String live555_path = context.getCacheDir().getAbsolutePath() + "/liblive555.so";
					
					String libFFMpegLib_path = context.getCacheDir().getAbsolutePath() + "/libFFMpegLib.so"; 
					String libavcodec_path = context.getCacheDir().getAbsolutePath() + "/libavcodec-56.so"; 
					String libavformat_path = context.getCacheDir().getAbsolutePath() + "/libavformat-56.so";
					String libavutil_path = context.getCacheDir().getAbsolutePath() + "/libavutil-54.so";
					String mediarecorder2_path = context.getCacheDir().getAbsolutePath() + "/MediaRecorder_VLive.so"; 
					String vaultuvc_vl_path = context.getCacheDir().getAbsolutePath() + "/libVaultUVC_VL.so";	
					
					// The numeric suffix on a resource picks a build for an API range where
					// several exist: .0 below API 18, .1 for API 19–20, .5 for API 21–22 and .6
					// for API 23 and later. The libusb, libuvc, libvuac, license, live555 and
					// vlive resources keep one suffix at every level.
					String libusbName = "/native-lib/libusb.1";
					String libuvcName = "/native-lib/libuvc.1";
					String libvuacName = "/native-lib/libvuac.1";
					
					String libvaultlicenseName = "/native-lib/libVaultLicense.1";
					
					String libOMXName = "/native-lib/libOMX.1";
					String libmediadecoderName = "/native-lib/MediaDecoder.0";
					
					String libvaultuvcName = "/native-lib/libVaultUVC.0";
					String liblive555Name = "/native-lib/liblive555.1";
					String libvliveName = "/native-lib/libvlive.1";					

					// These four copies run on every API level before branching; every other file
					// is copied inside the branch that loads it.
					ResourceCopier.copyResource(libusbName, usb_path);
					ResourceCopier.copyResource(libuvcName, uvc_path);
					ResourceCopier.copyResource(libvuacName, vuac_path);

					ResourceCopier.copyResource(libvaultlicenseName, vaultlicense_path);
					// Below API 18: OMX is loaded where later branches load a recorder, and the
					// status goes 5, 6, then 8. Example: if loading libOMX throws, the status
					// stays 3, which is below 4, so the reduced pass runs.
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
						ResourceCopier.copyResource(libOMXName, omx_path);
						ResourceCopier.copyResource(libmediadecoderName, mediadecoder_path);
						ResourceCopier.copyResource(libvaultuvcName, vaultuvc_path);
						ResourceCopier.copyResource(liblive555Name, live555_path);
						ResourceCopier.copyResource(libvliveName, vlive_path);
						// Reset so a value left by an earlier failed call on this same instance
						// cannot carry into this pass.
						loadingStatus = 0;

						// loading libusb.so
						System.load(usb_path);
						loadingStatus = 1;

						// loading libuvc.so
						System.load(uvc_path);
						// Each stage value is written only after its load returns, so the number
						// reflects the last library that loaded.
						loadingStatus = 2;

						// loading libvuac.so
						System.load(vuac_path);
						loadingStatus = 3;

						// loading libOMX.so
						System.load(omx_path);
						loadingStatus = 4;

						// loading MediaDecoder.so
						System.load(mediadecoder_path);
						loadingStatus = 5;

						// loading liblive555.so libvlive.so
						System.load(live555_path);
						System.load(vlive_path);

						// loading libVaultUVC.so
						System.load(vaultuvc_path);
						loadingStatus = 6;

						// loading libVaultLicense.so
						System.load(vaultlicense_path);
						loadingStatus = 8;
					} else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
						loadingStatus = 0;

						// loading libusb.so
						System.load(usb_path);
						loadingStatus = 1;

						// loading libuvc.so
						System.load(uvc_path);
						loadingStatus = 2;

						// loading libvuac.so
						System.load(vuac_path);
						loadingStatus = 3;
						// Plain arm: copies and loads MediaRecorder and stages the standard
						// VaultUVC image. Other arm: loads the VLive recorder, then the codec
						// libraries, and stages libVaultUVC_VL. Both end at status 4.
						if (bSonyDevice == false) {
							ResourceCopier.copyResource("/native-lib/MediaRecorder.1", mediarecorder_path);
							ResourceCopier.copyResource("/native-lib/libVaultUVC.1", vaultuvc_path);

							// loading MediaRecorder.so
							System.load(mediarecorder_path);
							loadingStatus = 4;
						}
						else
						{
							Log.d("VaultUVC", "loading MediaRecorder4_VLive");
							ResourceCopier.copyResource("/native-lib/libavcodec-56.1", libavcodec_path); 
							ResourceCopier.copyResource("/native-lib/libavformat-56.1", libavformat_path);
							ResourceCopier.copyResource("/native-lib/libavutil-54.1", libavutil_path);
							ResourceCopier.copyResource("/native-lib/libFFMpegLib.1", libFFMpegLib_path);
							ResourceCopier.copyResource("/native-lib/MediaRecorder_VLive.1", mediarecorder2_path);
							ResourceCopier.copyResource("/native-lib/libVaultUVC_VL.1", vaultuvc_vl_path);

							System.load(mediarecorder2_path);
							System.load(libavutil_path);
							System.load(libavcodec_path);
							System.load(libavformat_path);
							System.load(libFFMpegLib_path);							
							loadingStatus = 4;
						}
						// A copy failure from here on throws with the status already at 4, so
						// Init_CameraFi returns false without the reduced pass.
						ResourceCopier.copyResource("/native-lib/MediaDecoder.1", mediadecoder_path);
						ResourceCopier.copyResource("/native-lib/libvlive.1", vlive_path);
						ResourceCopier.copyResource("/native-lib/liblive555.1", live555_path);

						// loading MediaDecoder.so
						System.load(mediadecoder_path);
						loadingStatus = 5;

						// loading liblive555.so libvlive.so
						System.load(live555_path);
						System.load(vlive_path);
						loadingStatus = 6;

						// loading libVaultUVC.so 
						if (bSonyDevice == false) {
							System.load(vaultuvc_path);
						} else {
							System.load(vaultuvc_vl_path);
						}
						loadingStatus = 7;

						// loading libVaultLicense.so
						System.load(vaultlicense_path);
						loadingStatus = 8;

					} else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
						loadingStatus = 0;

						// loading libusb.so
						System.load(usb_path);
						loadingStatus = 1;

						// loading libuvc.so
						System.load(uvc_path);
						loadingStatus = 2;

						// loading libvuac.so
						System.load(vuac_path);
						loadingStatus = 3;
						if (bSonyDevice == false) {
							ResourceCopier.copyResource("/native-lib/MediaRecorder.5", mediarecorder_path);
							ResourceCopier.copyResource("/native-lib/libVaultUVC.5", vaultuvc_path);

							// loading MediaRecorder.so
							System.load(mediarecorder_path);
							loadingStatus = 4;
						}
						else
						{
							Log.d("VaultUVC", "loading MediaRecorder5_VLive");
							ResourceCopier.copyResource("/native-lib/libavcodec-56.1", libavcodec_path); 
							ResourceCopier.copyResource("/native-lib/libavformat-56.1", libavformat_path);
							ResourceCopier.copyResource("/native-lib/libavutil-54.1", libavutil_path);
							ResourceCopier.copyResource("/native-lib/libFFMpegLib.1", libFFMpegLib_path);
							ResourceCopier.copyResource("/native-lib/MediaRecorder_VLive.5", mediarecorder2_path);
							ResourceCopier.copyResource("/native-lib/libVaultUVC_VL.5", vaultuvc_vl_path);
							
							System.load(mediarecorder2_path);
							System.load(libavutil_path);
							System.load(libavcodec_path);
							System.load(libavformat_path);
							System.load(libFFMpegLib_path);
							loadingStatus = 4;
						}

						ResourceCopier.copyResource("/native-lib/MediaDecoder.5", mediadecoder_path);
						ResourceCopier.copyResource("/native-lib/libvlive.1", vlive_path);
						ResourceCopier.copyResource("/native-lib/liblive555.1", live555_path);

						// loading MediaDecoder.so
						System.load(mediadecoder_path);
						loadingStatus = 5;

						// loading liblive555.so libvlive.so
						System.load(live555_path);
						System.load(vlive_path);
						loadingStatus = 6;

						// loading libVaultUVC.so 
						if (bSonyDevice == false) {
							System.load(vaultuvc_path);
						} else {
							System.load(vaultuvc_vl_path);
						}
						loadingStatus = 7;

						// loading libVaultLicense.so
						System.load(vaultlicense_path);
						loadingStatus = 8;
					} else {
						String corkscrew = "/native-lib/libcorkscrew.1";
						String gccdemangle = "/native-lib/libgccdemangle.1";
						ResourceCopier.copyResource(corkscrew, corkscrew_path);
						ResourceCopier.copyResource(gccdemangle, gccdemangle_path);
						System.load(gccdemangle_path);
						System.load(corkscrew_path);

						loadingStatus = 0;

						// loading libusb.so
						System.load(usb_path);
						loadingStatus = 1;

						// loading libuvc.so
						System.load(uvc_path);
						loadingStatus = 2;

						// loading libvuac.so
						System.load(vuac_path);
						loadingStatus = 3;

						ResourceCopier.copyResource("/native-lib/MediaDecoder.6", mediadecoder_path);
						ResourceCopier.copyResource("/native-lib/libvlive.1", vlive_path);
						ResourceCopier.copyResource("/native-lib/liblive555.1", live555_path);

						if (bSonyDevice == false) {
							ResourceCopier.copyResource("/native-lib/MediaRecorder.6", mediarecorder_path);
							ResourceCopier.copyResource("/native-lib/libVaultUVC.6", vaultuvc_path);

							// loading MediaRecorder.so
							System.load(mediarecorder_path);
							loadingStatus = 4;
						}
						else
						{
							Log.d("VaultUVC", "loading MediaRecorder6_VLive");
							ResourceCopier.copyResource("/native-lib/libavcodec-56.1", libavcodec_path); 
							ResourceCopier.copyResource("/native-lib/libavformat-56.1", libavformat_path);
							ResourceCopier.copyResource("/native-lib/libavutil-54.1", libavutil_path);
							ResourceCopier.copyResource("/native-lib/libFFMpegLib.1", libFFMpegLib_path);
							ResourceCopier.copyResource("/native-lib/MediaRecorder_VLive.6", mediarecorder2_path);
							ResourceCopier.copyResource("/native-lib/libVaultUVC_VL.6", vaultuvc_vl_path);

							System.load(mediarecorder2_path);
							System.load(libavutil_path);
							System.load(libavcodec_path);
							System.load(libavformat_path);
							System.load(libFFMpegLib_path);							
							loadingStatus = 4;
						}
						
						// loading MediaDecoder.so
						System.load(mediadecoder_path);
						loadingStatus = 5;

						// loading liblive555.so libvlive.so
						System.load(live555_path);
						System.load(vlive_path);
						loadingStatus = 6;

						if (bSonyDevice == false) {
							System.load(vaultuvc_path);
						} else {
							System.load(vaultuvc_vl_path);
						}
						loadingStatus = 7;

						// loading libVaultLicense.so
						System.load(vaultlicense_path);
						loadingStatus = 8;
					}
					// Reached only when the chosen branch loaded everything, with loadingStatus at
					// 8.
					isloadlibrary = true;
				} catch (IOException e) {
					e.printStackTrace();

					Log.d("libUVCCamera", "[1st]Library Load failed : " + e.toString());
				} catch (Throwable e) {
					e.printStackTrace();

					Log.d("libUVCCamera", "[1st]Library Load failed : " + e.toString());
				}

			// second library load, without the media recorder libraries
			if (loadingStatus == 8 || isloadlibrary) {
				// First pass finished.
				return isloadlibrary;
			} else if (loadingStatus >= 4) {
				// Failure at stage 4 or later: the recorder stage (OMX below API 18) already
				// loaded in this process, so no reduced pass is tried and false is returned.
				Log.d("libUVCCamera", "loadingStatus : " + loadingStatus);
				return isloadlibrary;
			}

			// Reached only when the first pass stopped below stage 4; getMediaLibraryStatus then
			// reports false for this instance.
			bUsingMediaLibrary = false;

			try {
				// Reduced set: license, streaming libraries and libVaultUVC_noRec, reusing the
				// first pass's cache paths. libusb, libuvc and libvuac are not loaded here; any
				// that loaded before the failure stay loaded.
				String vaultuvc_norec_path = context.getCacheDir().getAbsolutePath() + "/libVaultUVC_noRec.so";
				String vaultlicense_path = context.getCacheDir().getAbsolutePath() + "/libVaultLicense.so";
				String vlive_path = context.getCacheDir().getAbsolutePath() + "/libvlive.so";
				String live555_path = context.getCacheDir().getAbsolutePath() + "/liblive555.so";

				String libvaultuvcName = "/native-lib/libVaultUVC_noRec.0";
				String libvaultlicenseName = "/native-lib/libVaultLicense.1";
				String liblive555Name = "/native-lib/liblive555.1";
				String libvliveName = "/native-lib/libvlive.1";

				ResourceCopier.copyResource(libvaultlicenseName, vaultlicense_path);
				ResourceCopier.copyResource(libvaultuvcName, vaultuvc_norec_path);
				ResourceCopier.copyResource(libvliveName, vlive_path);
				ResourceCopier.copyResource(liblive555Name, live555_path);

				// loading liblive555.so libvlive.so
				System.load(live555_path);
				System.load(vlive_path);

				// loading libVaultUVC.so
				System.load(vaultuvc_norec_path);

				// loading libVaultLicense.so
				System.load(vaultlicense_path);

				// Set only if all four loads return; any Throwable leaves it false, and the method
				// returns false with bUsingMediaLibrary already cleared.
				isloadlibrary = true;
			} catch (Throwable e) {
				e.printStackTrace();

				Log.d("libUVCCamera", "[2nd]Library Load failed : " + e.toString());
			}
		}
		// On a repeat call after success, this is the only line run after the manufacturer check,
		// returning true.
		return isloadlibrary;
	}

	/**
	 * Calls destroy on every camera from both create methods, then empties and nulls the static
	 * list. Because the list is static this affects all instances, and no method that reads
	 * mCameraList may run afterwards.
	 */
	public void Deinit_CameraFi() {
		Iterator iter = mCameraList.iterator();

		for (; iter.hasNext();) {
			// Camera list destroy
			NativeCamera camera = ((NativeCamera) iter.next());
			camera.destroy();
		}

		mCameraList.clear();
		mCameraList = null;
	}

	/**
	 * Allocates a native object and writes its handle into the caller's camera, returning that
	 * same object. Registering one camera twice adds it twice; callbacks stop at the first match.
	 */
	public NativeCamera CreateExtCamera(NativeCamera camera) {
		Log.d("VaultUVC", "CreateExtCamera");

		long npID = nativeCreate();

		Log.d("VaultUVC", "nativeCreate End - NativePtr : " + npID);
		camera.setNativePtr(npID);

		mCameraList.add(camera);

		return camera;
	}

	/**
	 * Same as CreateExtCamera but with nativeCreate_internal and no logging.
	 */
	public NativeCamera CreateIntCamera(NativeCamera camera) {
		long npID = nativeCreate_internal();

		camera.setNativePtr(npID);

		mCameraList.add(camera);

		return camera;
	}

	/**
	 * Dispatches to the first camera whose handle equals nativePtr and whose listener is set; a
	 * matching camera without a listener is skipped and the scan continues. Example: with A
	 * (handle 5, no listener) then B (handle 5, listener), a call with 5 reaches B. With no match
	 * the event is dropped silently.
	 */
	public static void StillTriggerCallback(long nativePtr, byte[] buffer, int conn_id, int bytesPerFPS) {

		Iterator iter = mCameraList.iterator();
		for (; iter.hasNext();) {
			NativeCamera sourceCamera = ((NativeCamera) iter.next());

			if ((sourceCamera.getNativePtr() == nativePtr) && (sourceCamera.getListener() != null)) {
				sourceCamera.getListener().StillTriggerCallback(buffer, conn_id, bytesPerFPS);
				return;
			}
		}
		return;
	}

	/**
	 * Same matching rule as StillTriggerCallback; the extra value argument is passed through
	 * unchanged.
	 */
	public static void VolumeCallback(long nativePtr, byte[] buffer, int conn_id, int bytesPerFPS, int value) {

		Iterator iter = mCameraList.iterator();
		for (; iter.hasNext();) {
			NativeCamera sourceCamera = ((NativeCamera) iter.next());

			if ((sourceCamera.getNativePtr() == nativePtr) && (sourceCamera.getListener() != null)) {
				sourceCamera.getListener().VolumeCallback(buffer, conn_id, bytesPerFPS, value);
				return;
			}
		}
		return;
	}

	/**
	 * Same matching rule; forwards only the image type and flag.
	 */
	public static void sendPictureTake(long nativePtr, int imgType, boolean active) {

		Iterator iter = mCameraList.iterator();
		for (; iter.hasNext();) {
			NativeCamera sourceCamera = ((NativeCamera) iter.next());

			if ((sourceCamera.getNativePtr() == nativePtr) && (sourceCamera.getListener() != null)) {
				sourceCamera.getListener().sendPictureTake(imgType, active);
				return;
			}
		}
		return;
	}

	/**
	 * Matches on the preview listener instead of the general listener, so a camera with only a
	 * preview listener receives this event but none of the others.
	 */
	public static void PreviewDataCallback(long nativePtr, byte[] buffer, int conn_id) {

		Iterator iter = mCameraList.iterator();
		for (; iter.hasNext();) {
			NativeCamera sourceCamera = ((NativeCamera) iter.next());

			if ((sourceCamera.getNativePtr() == nativePtr) && (sourceCamera.getPreviewListener() != null)) {
				sourceCamera.getPreviewListener().PreviewDataCallback(buffer, conn_id);
				return;
			}
		}
		return;
	}

	/**
	 * Same matching rule, with log lines on entry and before dispatch; the error code, id and
	 * bytes pass through unchanged.
	 */
	public static void notifyErrCallback(long nativePtr, long errCode, int err_id, byte[] err_string) {

		Iterator iter = mCameraList.iterator();
		Log.d("VaultUVC", "notifyErrCallback");
		for (; iter.hasNext();) {
			NativeCamera sourceCamera = ((NativeCamera) iter.next());

			if ((sourceCamera.getNativePtr() == nativePtr) && (sourceCamera.getListener() != null)) {
				Log.d("VaultUVC", "call ErrorCallback");
				sourceCamera.getListener().ErrorCallback(errCode, err_id, err_string);
				return;
			}
		}
		return;
	}
}
