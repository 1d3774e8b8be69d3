/*
 * Handles the monitor's broadcasts and records each action in CameraState.action. A granted
 * permission for a UVC device connects it. A UVC attach, while view state is on and the status
 * checker's tryAcquire succeeds, goes to onAttach if it passes the device filters and otherwise to
 * a not-supported dialog. A detach stops the permission thread, removes the device's control block
 * under the map lock, tells the listener and then closes the block.
 */
package com.dradalia.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.vl;

import unnamed.CameraState;

final class UsbMonitorReceiver extends BroadcastReceiver{
	
	private USBMonitor mMonitor;

	UsbMonitorReceiver(USBMonitor monitor) {
		super();
		mMonitor = monitor;	
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		vl.l(vl.getMethodName(), "mUsbReceiver onReceive S->");
		String action = intent.getAction();
		
		CameraState.action = action;
		vl.l(vl.getMethodName(), "mUsbReceiver onReceive action:%s", action);
		
    	// The literal equals USBMonitor's permission action. Denied grants, null devices and
    	// non-UVC devices are ignored.
    	if ("com.dradalia.USB_PERMISSION".equals(action)) {
			final UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
				if(device != null && mMonitor.IsUVCDevice(device)==true) {
					mMonitor.connectDevice(device);
				}
			}
    	} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
    		if(mMonitor.listener != null){
	    		final UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if(mMonitor.isViewState()==true){
					if(mMonitor.IsUVCDevice(device)==true) {
						vl.l(vl.getMethodName(), "find UVC Device vid : 0x%04x, pid : 0x%04x", device.getVendorId(), device.getProductId());
						// When tryAcquire returns false, the attach is dropped without the filter
						// check or the dialog.
						if(mMonitor.statusChecker.tryAcquire()) {
							
							if (mMonitor.includeVaultDevice(device)) {
								mMonitor.listener.onAttach(device);
							}else{
								CameraFi.showNotSupportedDialog(device, 3);
							}
						}
					}
				}
			}
		} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
			
			// This blocks until the permission thread has exited its wait loop.
			mMonitor.stopPermissionThread();
			UsbControlBlock ctrlBlock = null;
			final UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			
			vl.l(vl.getMethodName(), "Detach receive");
			if (device != null) {
				synchronized (mMonitor.controlBlocks) {
					ctrlBlock = mMonitor.controlBlocks.remove(device);
				}
				// The listener gets the block before it is closed, or null if the device was never
				// connected through connectDevice.
				if (mMonitor.listener != null) {
					mMonitor.listener.onDisconnect(device, ctrlBlock);
				}

				if (ctrlBlock != null) {
					ctrlBlock.close();
				}
			}
		}
		vl.l(vl.getMethodName(), "mUsbReceiver onReceive E->");
	}
}
