/*
 * Callbacks from USBMonitor and its receiver: attach for accepted UVC devices, connect with the
 * cached control block, and disconnect on detach with a block that may be null.
 */
package com.dradalia.usb;

import android.hardware.usb.UsbDevice;

/**
 * UVC/UsbDevice connection callback listener interface
 */
public interface UsbMonitorListener {
	public abstract void onAttach(final UsbDevice device);
	public abstract void onConnect(final UsbDevice device, final UsbControlBlock ctrlBlock);
	public abstract void onDisconnect(UsbDevice usb_device, UsbControlBlock controlBlock);
	public abstract void onCancel();
}
