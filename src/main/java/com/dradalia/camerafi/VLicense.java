package com.dradalia.camerafi;

import com.dradalia.camerafinative.CameraFi_Native;

/**
 * Hands the licence key to the native licence library, which answers with the decoded record.
 */
public class VLicense extends CameraFi_Native {
	public String a(char[] key, int length) {
		return nativeauthentification(0, key, length);
	}
}
