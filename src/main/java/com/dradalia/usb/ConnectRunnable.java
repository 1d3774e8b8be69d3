/*
 * Runs the monitor's connectDevice on a permission thread's device, posted to the UI thread.
 */
package com.dradalia.usb;

final class ConnectRunnable implements Runnable {
	
	private PermissionThread thread;

	ConnectRunnable(PermissionThread t) {
		thread = t;
	}

	@Override
	public final void run() {
		
		thread.monitor.connectDevice(thread.device);
	}
	
}
