/*
 * Reacts to the preview TextureView's surface lifecycle. When the surface appears, it clears
 * CameraFi's shared destroyed flag and starts USB camera detection. When the surface is destroyed,
 * it sets the flag and tears down recording, attach monitoring and the camera. The USB monitor,
 * frame sync and camera manager are taken from the CameraFi instance once, in the constructor.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.view.TextureView;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.vl;
import com.dradalia.usb.CameraManager;
import com.dradalia.usb.USBMonitor;

import java.util.List;

/**
 * A {@link TextureView.SurfaceTextureListener} implementation
 */

public final class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
	private CameraFi self;
	private USBMonitor usbMonitor;
	private FrameSync vaultMonitor;
	private CameraManager cameraManager;
	//----------------------------------------------------------------------
	public PreviewSurfaceListener(CameraFi  camera) {
		vl.s(vl.getMethodName());
		self = camera;
		usbMonitor = self.getUSBMonitor();
		vaultMonitor = self.getVaultMonitor();
		cameraManager = self.getCameraManager();
		vl.e(vl.getMethodName());
	}
	
	//----------------------------------------------------------------------
	//	Methods
	//----------------------------------------------------------------------
	@Override
	public final void onSurfaceTextureUpdated(SurfaceTexture arg0) {
	}
	@Override
	public final void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) {
		vl.s(vl.getMethodName());
		vl.e(vl.getMethodName());
	}
	@Override
	public final boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
		vl.s(vl.getMethodName());
		CameraFi.bOnSurfaceTextureDestroyed = true;
		vl.l(vl.getMethodName(), "CameraFi.bOnSurfaceTextureDestroyed : " + CameraFi.bOnSurfaceTextureDestroyed);
		stopPreview();
		vl.e(vl.getMethodName());
		// Returning true tells TextureView that the SurfaceTexture is released once this callback
		// returns.
		return true;
	}

	@Override
	public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		vl.s(vl.getMethodName());
		CameraFi.bOnSurfaceTextureDestroyed = false;
		vl.l(vl.getMethodName(), "CameraFi.bOnSurfaceTextureDestroyed : "
				+ CameraFi.bOnSurfaceTextureDestroyed);
		startUsbDetection();
		
		vl.e(vl.getMethodName());
	}
	public final void stopPreview() {

		/** ready for reattach
		*
		**/
		vl.s(vl.getMethodName());
		// Teardown runs only when CameraFi.mIsExternal is set, and recording is stopped before the
		// camera is released.
		if(CameraFi.mIsExternal){
			/**Recording stop first.
			*
			**/
			self.stopRecording();
			usbMonitor.unregister_attach();
		 	self.ReleaseCamera();	// stop preview
		}
		vl.e(vl.getMethodName());
	}

	public final void startUsbDetection() {
		vl.s(vl.getMethodName());
		usbMonitor.register();
		UsbDevice curDev = null;
		List<UsbDevice> list = usbMonitor.getDeviceList();
		int num = list.size();
		// A camera already selected takes priority: permission is requested for it with code 11,
		// and the device list is not scanned.
		if( !cameraManager.IsSelectedCamera() ) {
			// No scan happens in block mode or when no device is listed. Otherwise only the first
			// UVC device is acted on, because every branch inside the UVC check breaks out of the
			// loop.
			if ((num > 0) && !self.IsBlockMode()) {
				for (int i = 0; i < num; i++) {
					curDev = list.get(i);
					if(usbMonitor.IsUVCDevice(curDev) ) {
						vl.l(vl.getMethodName(), "VID : 0x%04x, PID : 0x%04x\n", curDev.getVendorId(), curDev.getProductId());
						// If the frame sync cannot be acquired, the scan stops without asking for
						// permission. Otherwise a supported device gets a permission request with
						// code 1, and an unsupported one gets the not-supported dialog with code
						// 1.
						if (vaultMonitor.tryAcquire()) {
							if (usbMonitor.includeVaultDevice(curDev) ) {
								usbMonitor.requestPermission(curDev, 1);
								break;
							} else {
								CameraFi.showNotSupportedDialog(curDev, 1);
								break;
							}
						} else {
							vl.l(vl.getMethodName(), "mVaultMonitor.InterlockCompare() == false\n");
							break;
						}			
					}	
				}
			}
		} else {
			vl.l(vl.getMethodName(), "mCameraManager.getSelectedCamera() : %x, %x",
				cameraManager.getSelectedCamera().getVendorId(), cameraManager.getSelectedCamera().getProductId());
			usbMonitor.requestPermission(cameraManager.getSelectedCamera(), 11);
		}
	vl.e(vl.getMethodName());
	}

}
