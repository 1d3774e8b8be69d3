/*
 * Declares the callback a caller implements to learn when the camera becomes ready or stops, along
 * with string constants that name failure actions such as surface, USB or preview failures.
 */
package unnamed;

/**Callback interface for camera action.
 */
public interface CameraActionCallback {
    String ACTION_FAIL_GET_SURFACE_TEXTURE = "ACTION_FAIL_GET_SURFACE_TEXTURE";
    String ACTION_FAIL_GET_PREVIEW_DISPLAY = "ACTION_FAIL_GET_PREVIEW_DISPLAY";
    String ACTION_FAIL_GET_USB_DEVICE = "ACTION_FAIL_GET_USB_DEVICE";
    String ACTION_FAIL_REQUEST_PERMISSION = "ACTION_FAIL_REQUEST_PERMISSION";
    String ACTION_VAULT_DEVICE_INFO_IS_NULL = "ACTION_VAULT_DEVICE_INFO_IS_NULL";
	String ACTION_FAIL_START_PREVIEW = "ACTION_FAIL_START_PREVIEW";

	void onCameraReady();
	void onCameraStopped();
}
