package com.dradalia.camerafinative;

/**
 * Receives raw preview frames when the raw data callback is in use.
 */
public interface NativePreviewCBListener {
	void PreviewDataCallback(byte[] buffer, int size);
}
