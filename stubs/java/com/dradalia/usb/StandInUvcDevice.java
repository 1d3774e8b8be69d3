package com.dradalia.usb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;

/**
 * Stand-in for a USB (UVC) camera on the host's side, for Robolectric's UsbManager shadow: a
 * device with a video control (class 14, subclass 1) and a video streaming (class 14, subclass 2)
 * interface, plugged in with permission or pulled out, each with its broadcast.
 */
public final class StandInUvcDevice {
	private StandInUvcDevice() {
	}

	public static UsbDevice create(String deviceName, int vendorId, int productId, String productName) {
		UsbInterface control = new UsbInterface(0, 0, "control", 14, 1, 0);
		UsbInterface streaming = new UsbInterface(1, 0, "streaming", 14, 2, 0);
		control.setEndpoints(new UsbEndpoint[0]);
		streaming.setEndpoints(new UsbEndpoint[0]);
		UsbConfiguration configuration = new UsbConfiguration(1, "camera", 0, 250);
		configuration.setInterfaces(new UsbInterface[] { control, streaming });
		return new UsbDevice.Builder(deviceName, vendorId, productId, 239, 2, 1, "Stand-in", productName, "1.0",
				new UsbConfiguration[] { configuration }, "0", false, false, false, false, true).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "0";
					}
				});
	}

	public static void attach(Context context, UsbDevice device) {
		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
		context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
	}

	public static void detach(Context context, UsbDevice device) {
		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
		context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
	}
}
