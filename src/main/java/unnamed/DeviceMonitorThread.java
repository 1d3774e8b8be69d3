package unnamed;

import android.hardware.usb.UsbDevice;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.vl;

import java.util.List;

/**
 * Polls the USB monitor while no camera is open and requests permission
 * for an attached UVC device.
 */
public final class DeviceMonitorThread extends Thread {
	/**
	 * Checked once per poll cycle, so a stop request takes effect only after the current sleep and
	 * scan finish.
	 */
	public volatile boolean stopRequested = false;
	private CameraFi self;
	private DeviceMonitorThread(CameraFi mainClass) {
		self = mainClass;
	}

	/**
	 * The byte argument is ignored; it only gives this public constructor a signature distinct
	 * from the private one.
	 */
	public DeviceMonitorThread(CameraFi mainClass, byte unused) {
		this(mainClass);
	}

	@Override
	public final void run() {
		super.run();
		vl.s(vl.getMethodName());
		try {
			while(!stopRequested) {
				// Polls every 500 ms. An interrupt during the sleep throws and ends the thread
				// through the catch below.
				Thread.sleep(500);
				if (CameraFi.getUVCCamera(self) == null) {			// if no device is connected
					
					/* 1. List devices on mUSBMonitor
					 */
					
					List<UsbDevice> list =
						CameraFi.mUSBMonitor.getDeviceList();
					int num = list.size();
					if (num > 0) {
						/* 2. Try-and-fail if device is connected but not permitted and  
						 *    if success, then leave the '2.' block.
						 *     
						 */
						for (int i = 0; i < num; i++) {
							/* Pick a UVC device
							 * 
							 */
							UsbDevice curDev = list.get(i);
							vl.l(vl.getMethodName(), "deviceClass : %d DeviceSubClass : %d",
								curDev.getDeviceClass(), curDev.getDeviceSubclass());
							if(CameraFi.mUSBMonitor.IsUVCDevice(curDev)
							) {
								/*
								 * Check app minimize.
								 * we want our preview while our app is running.
								 */
								if( CameraFi.isAppForeground(CameraFi.getAppContext()) ) {

									/* 3. Try and acquire interlock on Vault mVaultMonitor
									 * and if success, leave '3.'block
									 */
									if (CameraFi.getTextureView(self).getSurfaceTexture() == null) {
										vl.l(vl.getMethodName(), "st == null\n");
									} else {
										// Permission is requested only when tryAcquire succeeds;
										// otherwise the device is skipped and the scan stops at
										// the break below.
										if (CameraFi.getVaultMonitor(self).tryAcquire()) {
											/* 4. Check deviceSubclass and VID, PID
											 * 
											 */
											if (CameraFi.mUSBMonitor.includeVaultDevice(curDev)) {
												CameraFi.mUSBMonitor.requestPermission(curDev, 2);
												/* Wait or Wake-up with signal
												 */
												vl.l(vl.getMethodName(), "Dettach waiting");
												// Blocks this thread until the monitor is signalled,
												// so no polling happens while the permission request
												// is pending.
												CameraFi.getVaultMonitor(self).waitSignal();
												vl.l(vl.getMethodName(), "Dettach waiting exit");
											}
											else {
												CameraFi.showNotSupportedDialog(curDev, 2);
											}
										}
										else {
											vl.l(vl.getMethodName(), "Already run from another thread");
										}
										// Reached whether or not the monitor was acquired, so at
										// most one UVC device is handled per poll once the surface
										// texture exists.
										break; // stop scanning once a device has been handled
									}
								} else {
									vl.l(vl.getMethodName(), "app is background\n");
								}
							} else { // not a UVC device
								vl.l(vl.getMethodName(), "not found uvc device\n");
							}
							
						}

					}
				}
			}
		} catch (Exception e){
			// Any exception, including an interrupt, ends the polling loop for good; the thread
			// then logs its exit.
			vl.l(vl.getMethodName(), "DeviceMonitorThread run %s", e.toString());
			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
		}
		vl.e(vl.getMethodName());
	} 

}
