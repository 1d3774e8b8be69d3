/*
 * Runs on a background thread: it saves a description of the device, then polls the USB permission
 * once a second, up to five times, and stops early if the monitor's cancelRequested flag is set.
 * If permission is still missing and a permission intent exists, it asks the system for
 * permission, but only for request types 1 and 6. If permission is held, it posts a
 * ConnectRunnable so that connectDevice runs on the UI thread. That step casts the monitor's
 * context to Activity, so the context must be an Activity.
 */
package com.dradalia.usb;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.dradalia.camerafi.vl;

import unnamed.CameraActionCallback;

final class PermissionThread extends Thread {
	
	private int requestType;
	UsbDevice device;
	USBMonitor monitor;

	public PermissionThread(USBMonitor monitor, UsbDevice device, int requestType) {
		super();
		this.monitor = monitor;
		this.device = device;
		this.requestType = requestType;
	}

	@Override
	public final void run() {
		super.run();
		
		Log.d("requestPermission","S->");
		if(device != null){
			String connected_camera = monitor.buildDeviceInfo(device);
			USBMonitor.saveConnectedCameraInfo(monitor.context, connected_camera);
			
			Log.d("requestPermission","mPermissionIntent:"+monitor.permissionIntent);
			Log.d("requestPermission","mUsbManager.hasPermission(device):"+monitor.usbManager.hasPermission(device)+", type:"+requestType);
			
			int count = 0;
			int limit = 5;
			// request type 6 does not wait for the permission
			if(requestType == 6) {
				limit = 0;
			}
			
			// The conditions are tested left to right, so count only increases while permission is
			// missing and no cancel is pending. With limit 5 the loop sleeps at most five times,
			// about five seconds. With limit 0 the test 0 < 0 fails before any sleep.
			while (
					monitor.usbManager.hasPermission(device)  == false &&
					monitor.cancelRequested == false &&
					count++ < limit
			){
				
				Log.d("requestPermission","mUsbManager.hasPermission(device) == false, type:"+requestType);
				
				try {
					Thread.sleep(1000);

				} catch (Exception e) {
					e.printStackTrace();
					vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
				}
			}
			
			// Permission is queried again here, so a grant that arrives during the wait takes the
			// connect branch.
			if (monitor.permissionIntent != null && monitor.usbManager.hasPermission(device) == false) {

				Log.d("requestPermission","mUsbManager.requestPermission(device, mPermissionIntent);");
				// Other request types only wait; they never ask the system for permission.
				if(requestType == 1 || requestType== 6){
					try{
						monitor.usbManager.requestPermission(device, monitor.permissionIntent);
					}catch(Exception e){
						Log.d("requestPermission","mUsbManager.requestPermission(device, mPermissionIntent); fail : "+e.toString());
						// A request that throws is reported to the camera layer as a permission
						// failure.
						monitor.cameraFi.sendPreviewFailfunc(CameraActionCallback.ACTION_FAIL_REQUEST_PERMISSION);
						
						vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
					}
				}
			} else if (monitor.usbManager.hasPermission(device) == true){
				
				((Activity)monitor.context).runOnUiThread(new ConnectRunnable(this));
				
				Log.d("requestPermission","processConnect(device);");
			}
		}
		
		Log.d("requestPermission","<-E");
	}
	
}
