package com.dradalia.camerafinative;

/**
 * Receives the events that CameraFi_Native routes to a camera by its native pointer.
 */
public interface NativeCBListener {
	void StillTriggerCallback(byte[] buffer, int bufSize, int imgType);

	void VolumeCallback(byte[] buffer, int size, int channels, int bitsPerSample);

	void sendPictureTake(int imgType, boolean active);

	void ErrorCallback(long errCode, int errId, byte[] errString);
}
