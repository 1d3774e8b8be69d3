package com.dradalia.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

/**
 * An opened USB device: its ids, device path and the file descriptor of its connection.
 */
public final class UsbControlBlock {
	private final int venderId;
	private final int productId;
	private final String devPath;
	private UsbDeviceConnection connection;

	/**
	 * Opens the device through the manager; the caller must hold the permission for it.
	 */
	public UsbControlBlock(UsbDevice device, UsbManager usbManager, UsbMonitorListener listener) {
		this(device.getVendorId(), device.getProductId(), device.getDeviceName());
		connection = usbManager.openDevice(device);
	}

	public UsbControlBlock(int venderId, int productId, String devPath) {
		this.venderId = venderId;
		this.productId = productId;
		this.devPath = devPath;
	}

	public int getVenderId() {
		return venderId;
	}

	public int getProductId() {
		return productId;
	}

	public String getDevPath() {
		return devPath;
	}

	/**
	 * -1 when the device is not open.
	 */
	public int getFileDescriptor() {
		return connection != null ? connection.getFileDescriptor() : -1;
	}

	public void close() {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
