/*
 * Wraps one native camera handle. Each camera operation passes nativePtr and its own arguments to
 * a native method inherited from CameraFi_Native and returns that method's result, in some cases
 * with the arguments in a different order. The constructors hand this object to CreateExtCamera or
 * CreateIntCamera. nativePtr changes only through setNativePtr, so until that is called every
 * wrapper passes 0. The internal flag, set by the videoMode constructor, decides which native
 * destroy is used.
 */
package com.dradalia.camerafinative;

import android.view.Surface;

/**
 * The Java face of one native camera handle. Each wrapper passes the handle to its native in
 * CameraFi_Native; the constructors register the handle so that the static callbacks reach it.
 */
public class NativeCamera extends CameraFi_Native {

	/**
	 * Handle of the native camera. It is 0 until setNativePtr is called and is the first argument
	 * of every native wrapper below.
	 */
	private long nativePtr;
	/**
	 * True only for objects built with the videoMode constructor; destroy reads it to pick the
	 * native destroy call.
	 */
	private boolean internal;
	private int pid;
	private int vid;
	private int fd;
	/**
	 * Receives the events declared in NativeCBListener; null until setListener is called.
	 */
	private NativeCBListener listener;
	private NativePreviewCBListener previewListener;
	/**
	 * Created empty with the object and returned by getUSBDevInfo; open reads the USBDeviceInfo it
	 * is given, not this one.
	 */
	private USBDeviceInfo usbDevInfo = new USBDeviceInfo();

	/**
	 * Registers this object through CreateExtCamera and leaves internal false.
	 */
	public NativeCamera() {
		CreateExtCamera(this);
	}

	/**
	 * Passes videoMode to the CameraFi_Native constructor and sets internal before registering
	 * through CreateIntCamera, so destroy later takes the _internal path.
	 */
	public NativeCamera(boolean videoMode) {
		super(videoMode);
		internal = true;
		CreateIntCamera(this);
	}

	public long getNativePtr() {
		return nativePtr;
	}

	public void setNativePtr(long nativePtr) {
		this.nativePtr = nativePtr;
	}

	public NativeCBListener getListener() {
		return listener;
	}

	public void setListener(NativeCBListener listener) {
		this.listener = listener;
	}

	public NativePreviewCBListener getPreviewListener() {
		return previewListener;
	}

	public void setPreviewListener(NativePreviewCBListener previewListener) {
		this.previewListener = previewListener;
	}

	public int getPID() {
		return pid;
	}

	public void setPID(int pid) {
		this.pid = pid;
	}

	public int getVID() {
		return vid;
	}

	public void setVID(int vid) {
		this.vid = vid;
	}

	public int getFD() {
		return fd;
	}

	public void setFD(int fd) {
		this.fd = fd;
	}

	public USBDeviceInfo getUSBDevInfo() {
		return usbDevInfo;
	}

	/**
	 * Copies vendor id, product id, file descriptor and device path out of info, which must not be
	 * null, into nativeConnect. The pid, vid and fd fields of this object are not updated here.
	 */
	public int open(USBDeviceInfo info) {
		return nativeConnect(nativePtr, info.getVid(), info.getPid(), info.getFd(), info.getDevPath());
	}

	public int close() {
		return nativeRelease(nativePtr);
	}

	/**
	 * nativeDestroy_internal is used for cameras made with the videoMode constructor,
	 * nativeDestroy for the rest; nativePtr keeps its value afterwards.
	 */
	public void destroy() {
		if (internal) {
			nativeDestroy_internal(nativePtr);
		} else {
			nativeDestroy(nativePtr);
		}
	}

	public int setPreviewDisplay(Surface surface) {
		return nativeSetPreviewDisplay(nativePtr, surface);
	}

	public int startPreview() {
		return nativeStartPreview(nativePtr);
	}

	public int stopPreview() {
		return nativeStopPreview(nativePtr);
	}

	public int IsRunning() {
		return nativeCameraIsRunning(nativePtr);
	}

	/**
	 * Takes format first, but nativeSetResolution receives width, height, fps and then format.
	 */
	public void SetResolution(int format, int width, int height, int fps) {
		nativeSetResolution(nativePtr, width, height, fps, format);
	}

	public void SetUsingRawdataCallback(boolean decode) {
		nativeUsingRawdataCallback(nativePtr, decode);
	}

	public int SetRecording(byte[] intro) {
		return nativeSetRecording(nativePtr, intro);
	}

	public int SetRecMode(int mode) {
		return nativeSetRecMode(nativePtr, mode);
	}

	public void RecType(int recType) {
		nativeSetRecType(nativePtr, recType);
	}

	public void RecVideoOnly(boolean videoOnly) {
		nativeRecVideoOnly(nativePtr, videoOnly);
	}

	public void SetInternalAudio(boolean useInternalAudio) {
		nativeSetInternalAudio(nativePtr, useInternalAudio);
	}

	public int StartRecording(boolean addIntro, String savePath) {
		return nativeStartRecording(nativePtr, addIntro, savePath);
	}

	public int StopRecording() {
		return nativeStopRecording(nativePtr);
	}

	public int SetVideoFPS(int fps) {
		return nativeSetVideoFPS(nativePtr, fps);
	}

	public int SetVideoBitrate(int bitrate) {
		return nativeSetVideoBitrate(nativePtr, bitrate);
	}

	/**
	 * Takes width and height before x and y, while nativeSetWatermarkInit receives x, y, width,
	 * height, then type.
	 */
	public int SetWaterMarkInit(int width, int height, int x, int y, int type) {
		return nativeSetWatermarkInit(nativePtr, x, y, width, height, type);
	}

	public int SetWaterMarkBuf(byte[] buf, int len) {
		return nativeSetWatermarkBuf(nativePtr, buf, len);
	}

	public int SetWaterMarkBuf1(byte[] buf, int len) {
		return nativeSetWatermark1(nativePtr, buf, len);
	}

	/**
	 * Reorders its arguments the same way as SetWaterMarkInit: x and y go before width and height.
	 */
	public int SetUserWaterMarkInit(int width, int height, int x, int y, int type) {
		return nativeSetUserWatermarkInit(nativePtr, x, y, width, height, type);
	}

	public int SetUserWaterMarkBuf(byte[] buf, int len) {
		return nativeSetUserWatermarkBuf(nativePtr, buf, len);
	}

	public void SetAudioSamplerate(int samplerate) {
		nativesetAudioSamplerate(nativePtr, samplerate);
	}

	public void setForceAudioSamplerate(int samplerate) {
		nativesetForceAudioSamplerate(nativePtr, samplerate);
	}

	public int SetAudioVolume(int volume) {
		return nativesetAudioVolume(nativePtr, volume);
	}

	public void SetAudioSamplerate_internal(int samplerate) {
		nativeSetAudioSamplerate_internal(nativePtr, samplerate);
	}

	public void SetAudioChannels_internal(int channels) {
		nativeSetAudioChannels_internal(nativePtr, channels);
	}

	public void SetAudioBit_internal(int bit) {
		nativeSetAudioBit_internal(nativePtr, bit);
	}

	/**
	 * Forwards len bytes of audio to the native side; it belongs with the _internal samplerate,
	 * channel and bit setters above.
	 */
	public void audioDataCallback_internal(byte[] data, int len) {
		nativeaudioDataCallback_internal(nativePtr, data, len);
	}

	public int GetAudioSamplerateList(int[] samplerateList) {
		return nativegetAudioSamplerateList(nativePtr, samplerateList);
	}

	public int GetUVCDevInfo(int[] devInfo) {
		return nativegetUVCDevInfo(nativePtr, devInfo);
	}

	/**
	 * buf, dims and maxSize are supplied by the caller. In CameraJobsTest a 1920x1080 camera
	 * returns 1920*1080*4 and fills a three-element dims with format, width and height.
	 */
	public int GetUVCCapBuf(byte[] buf, int[] dims, int maxSize) {
		return nativegetUVCGetCaptureBuf(nativePtr, buf, dims, maxSize);
	}

	public int SetCameraInputTerminalControl(int controlId, int value) {
		return nativesetUVCCameraInputTerminalControl(nativePtr, controlId, value);
	}

	/**
	 * The value comes back through a one-element array, and the native return code is dropped.
	 * Callers therefore see only the array slot, which stays 0 if the native side does not write
	 * it.
	 */
	public int GetCameraInputTerminalControl(int controlId) {
		int[] value = new int[1];
		nativegetUVCCameraInputTerminalControl(nativePtr, controlId, value);
		return value[0];
	}

	public int SetCameraProcessingUnitControl(int controlId, int value) {
		return nativesetUVCCameraProcessingUnitControl(nativePtr, controlId, value);
	}

	/**
	 * Reads the value through a one-element array, as GetCameraInputTerminalControl does, and
	 * likewise drops the native return code.
	 */
	public int GetCameraProcessingUnitControl(int controlId) {
		int[] value = new int[1];
		nativegetUVCCameraProcessingUnitControl(nativePtr, controlId, value);
		return value[0];
	}

	public int GetEnableControl(int[] ids, int[] values) {
		return nativegetEnableControl(nativePtr, ids, values);
	}

	public int GetStillResolution(int[] resolution) {
		return nativegetStillResolution(nativePtr, resolution);
	}

	public void SetStillResolutionIdx(int width, int height, int format) {
		nativesetStillResolutionIdx(nativePtr, width, height, format);
	}

	public String GetLibraryVersion() {
		return nativegetLibraryVersion(nativePtr);
	}

	public void setDebug(boolean debug) {
		nativesetDebug(nativePtr, debug);
	}

	public int SetVliveWaitTime(int waitTime) {
		return nativesetVliveWaitTime(nativePtr, waitTime);
	}

	public void setVliveMode(int mode) {
		nativesetVliveMode(nativePtr, mode);
	}

	public void setVliveLogLevel(int level) {
		nativesetVliveLogLevel(nativePtr, level);
	}

	public double getviewFPS() {
		return nativegetviewFPS(nativePtr);
	}

	public void SetPixels(Object bitmap, byte[] data) {
		nativeSetPixels(nativePtr, bitmap, data);
	}

	public int Setpantiltrel(int[] value) {
		return nativeSetpantiltrel(nativePtr, value);
	}

	public int sendExtensionMsg(int[] data, int len) {
		return nativesendExtensionMsg(nativePtr, data, len);
	}

	public int recvExtensionMsg(int[] data, int len) {
		return nativerecvExtensionMsg(nativePtr, data, len);
	}
}
