/*
 * Tracks USB video-class cameras. It registers a broadcast receiver for its own permission action
 * and for attach and detach events, lists attached devices that expose both UVC control and
 * streaming interfaces, and checks devices against a static filter list of vendor ID, product ID
 * and product name. Permission requests run either inline or on a PermissionThread, as
 * asyncPermission chooses; both paths save camera info to shared preferences and call
 * connectDevice once permission is held. connectDevice caches one UsbControlBlock per device in
 * controlBlocks, which the receiver shares and empties on detach. Until register runs,
 * permissionIntent is null and requests for devices without permission do nothing.
 */
package com.dradalia.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.vl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.FrameSync;
import unnamed.VolumeEntry;

/**
 * helper class to easy to use USB/UVC devices
 */
public class USBMonitor {

	private static final String TAG = USBMonitor.class.getSimpleName();
	/**
	 * The field is static, so each new monitor replaces the filters that the static
	 * includeVaultDevice uses for every caller; null lets every device pass.
	 */
	private static List deviceFilters;
    private static final String ACTION_USB_PERMISSION = "com.dradalia.USB_PERMISSION";

    public USBMonitor(final Context context, CameraFi cameraFi, final UsbMonitorListener listener, FrameSync statusChecker, List _deviceFilters, boolean _asyncPermission){
        this.context = context;
        this.cameraFi = cameraFi;
        usbManager 	= (UsbManager)context.getSystemService(Context.USB_SERVICE);
        this.listener = listener;
        this.statusChecker = statusChecker;
        deviceFilters = _deviceFilters;
	    asyncPermission = _asyncPermission;
    }
    
    private boolean viewState = true;
    
    public boolean isViewState() {
		return viewState;
	}

	public void setViewState(boolean viewState) {
		this.viewState = viewState;
	}

	/**
	 * Waits for the permission thread to end and unregisters the receiver, then removes and closes
	 * every cached control block under the map's lock.
	 */
	public void destroy() {
    	stopPermissionThread();
		unregister();
    	synchronized (controlBlocks) {
    		final Set<UsbDevice> keys = controlBlocks.keySet();
    		if (keys != null) {
    			UsbControlBlock value;
    			// iterate over a copy, entries are removed inside the loop
    			for (final UsbDevice key: new ArrayList<UsbDevice>(keys)) {
    				value = controlBlocks.remove(key);
    				value.close();
    			}
    		}
    	}
    }
    
    /**
     * unregister runs first so the receiver is not registered twice. Attach events are only
     * listened for on SDK levels after JELLY_BEAN, while detach is always listened for.
     */
    public void register() {
		unregister();
		// The permission result comes back as an ACTION_USB_PERMISSION broadcast, which
		// usbReceiver handles.
		permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
    	final IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
    		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		}
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);	
		
		context.registerReceiver(usbReceiver, filter);

	}

	/**
	 * permissionIntent also serves as the registered flag: non-null means register or
	 * unregister_attach ran. It is cleared even when unregisterReceiver throws, because the
	 * failure is only logged.
	 */
	public void unregister() {
    	if (permissionIntent != null) {
    		try {
    			context.unregisterReceiver(usbReceiver);
			} catch (final Exception e) {
				Log.d("unregister()", ""+e.toString());
				vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
			}
			permissionIntent = null;
    	}
	}
	
	/**
	 * Returns only devices that pass IsUVCDevice, or null when the manager returns no map.
	 */
	public List getDeviceList() {
		final HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
		List result = null;
		if (devices != null) {
			result = new ArrayList();
			for (final UsbDevice device: devices.values()) {
				if (IsUVCDevice(device)) {
					result.add(device);
				}
			}
		}
		return result;
	}
	
    //UVC camera only, do not support Audio &HID & Strage device
	@SuppressWarnings("unused")
    private List getUvcDevices(final VolumeEntry filter) {
		final HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
		List result = null;
		if (devices != null){
			result = new ArrayList();
			for (final UsbDevice device: devices.values()) {
				if (IsUVCDevice(device)) {
					result.add(device);
				}
			}
		}
		return result;
	}
    
    /**
     * Reads the product name the device reports and asks once more if it comes back as "unknown".
     * Then it matches the vendor and product IDs, as four-digit lowercase hex, against the
     * filters.
     */
    public boolean includeVaultDevice(final UsbDevice device){
    	boolean incluideBool = false;
    	
    	String productName = CameraFi.getReportedProductName(device);
    	if (productName.equals("unknown")){
    		vl.l(vl.getMethodName(), "reportedProductName is unknown");
    		// try once more
    		productName = CameraFi.getReportedProductName(device);
    		
    		if(CameraFi.DEBUG==true){
				if(CameraFi.mShowToastMessage==true){
					Toast.makeText(context, String.format("unknown => %s", productName), Toast.LENGTH_SHORT).show();
				}
			}
    	}
    	
    	incluideBool = includeVaultDevice(String.format("%04x", device.getVendorId()), String.format("%04x", device.getProductId()), productName);
    	
    	if(CameraFi.DEBUG==true){
			if(CameraFi.mShowToastMessage==true){
				Toast.makeText(context, String.format("reportedProductName:%s", productName), Toast.LENGTH_SHORT).show();
			}
		}
    	
    	return incluideBool;
    }
    
    /**
     * An entry matches when its index and flags, formatted as four-digit lowercase hex (vendor
     * 0x1A2B gives "1a2b"), equal vID and pID, and its path is empty, equals productName, or
     * productName is "unknown". The first match ends the scan. With no filter list set, every
     * device is accepted.
     */
    public static boolean includeVaultDevice(String vID, String pID, String productName){
    	
    	boolean incluideBool = false;
    	
	    vl.s(vl.getMethodName());

        if (deviceFilters != null) {
			for (int i = 0; i < deviceFilters.size(); i++) {
				VolumeEntry entry = (VolumeEntry) deviceFilters.get(i);
				String v = String.format("%04x", entry.getIndex());
				String p = String.format("%04x", entry.getFlags());
				String pName = entry.getPath();

				vl.l(vl.getMethodName(), "productName:%s, reportedProductName:%s", pName, productName);

				if (vID.equals(v) && pID.equals(p) && ("".equals(pName) || productName.equals(pName) || productName.equals("unknown"))) {
					incluideBool = true;
					break;
				}
			}
		} else {
			incluideBool = true;
		}

	    vl.e(vl.getMethodName());

        return incluideBool;
    }
    
    /**
     * Unlike getDeviceList, this iterates over all attached devices without the UVC check, or
     * returns null.
     */
    public Iterator getDevices() {
    	final HashMap<String, UsbDevice> list = usbManager.getDeviceList();
    	return list != null ? list.values().iterator() : null;
    }

    public void dumpDevices() {
    	final HashMap<String, UsbDevice>list = usbManager.getDeviceList();
    	if (list != null) {
    		final Set<String> keys = list.keySet();
    		if (keys != null && keys.size() > 0) {
        		for (final String key: keys) {
        			Log.i(TAG, "key=" + key + ":" + list.get(key));
        		}
        	} else {
        		Log.i(TAG, "no device");
        	}
	    } else {
    		Log.i(TAG, "no device");
    	}

    }

    public boolean hasPermission(UsbDevice device){
    	return usbManager.hasPermission(device);
    }

    /**
     * With asyncPermission, a fresh PermissionThread takes the work and this returns at once.
     * Otherwise it saves the camera info and either asks the system (when registered and without
     * permission) or connects directly. type is only used on the thread path.
     */
    public void requestPermission(UsbDevice device, int type){
    	if(asyncPermission==true){
    		startPermissionThread(device, type);
    	} else {
    		if(device != null){
    			String connected_camera = buildDeviceInfo(device);
    			saveConnectedCameraInfo(context, connected_camera);
    			if(permissionIntent != null && usbManager.hasPermission(device) == false) {
    				usbManager.requestPermission(device, permissionIntent);
    			}else if(usbManager.hasPermission(device) == true){
    				connectDevice(device);
    			}    			
    		}
    	}
    }
    
    /**
     * Same steps as the inline branch of requestPermission.
     */
    private void requestDevicePermission(UsbDevice device){
    	if(device != null){
			String connected_camera = buildDeviceInfo(device);
			saveConnectedCameraInfo(context, connected_camera);
			if(permissionIntent != null && usbManager.hasPermission(device) == false) {
				usbManager.requestPermission(device, permissionIntent);
			} else if(usbManager.hasPermission(device) == true){
				connectDevice(device);
			}    			
		}
    }
    
    /**
     * get or create the control block of the device and notify the listener.
     */
    final void connectDevice(UsbDevice device) {
    	UsbControlBlock ctrlBlock;
    	synchronized (controlBlocks) {
			ctrlBlock = controlBlocks.get(device);
			// Reusing the cached block keeps one block per device until a detach or destroy
			// removes it.
			if(ctrlBlock == null){
				ctrlBlock = new UsbControlBlock(device, usbManager, listener);
				controlBlocks.put(device, ctrlBlock);
			}
		}
		// The listener is called outside the lock; a repeat call for the same device passes the
		// same block again.
		if (listener != null) {
			listener.onConnect(device, ctrlBlock);
		}
	}
    
    /**
     * Unlike connectDevice, a newly created block is not stored in controlBlocks and the listener
     * is not told. Without permission this returns null.
     */
    public UsbControlBlock processConnect(UsbDevice usb_device){
    	
    	UsbControlBlock ctrlBlock = null;
		if (usbManager.hasPermission(usb_device)) {
			synchronized (controlBlocks) {
				ctrlBlock = controlBlocks.get(usb_device);
				if (ctrlBlock == null) {
					ctrlBlock = new UsbControlBlock(usb_device, usbManager, listener);
				}
			}
		}
		return ctrlBlock;
    }
    
    /**
     * Every access, here and in UsbMonitorReceiver, synchronizes on this map.
     */
    final HashMap<UsbDevice, UsbControlBlock> controlBlocks = new HashMap<UsbDevice, UsbControlBlock>();
    final UsbManager usbManager;
    /**
     * The receiver keeps a reference to this monitor and calls back into its package-private
     * members.
     */
    private final BroadcastReceiver usbReceiver = new UsbMonitorReceiver(this);
    		
    /**
     * Non-null from register or unregister_attach until unregister; PermissionThread also reads
     * it.
     */
    PendingIntent permissionIntent;
    final Context context;
    final UsbMonitorListener listener;
    FrameSync statusChecker;
    
    /**
     * Interface class 14 is USB Video. A device counts as UVC only if it has both a subclass 1
     * (video control) and a subclass 2 (video streaming) interface.
     */
    public boolean IsUVCDevice(UsbDevice usb_device){
    	boolean uvcfound = false;
    	boolean streamfound = false;
    	
    	int num_interface = usb_device.getInterfaceCount();
    	for(int i=0; i<num_interface; i++){
    		UsbInterface usb_if = usb_device.getInterface(i);
 	    	if(usb_if.getInterfaceClass() == 14 && usb_if.getInterfaceSubclass() == 1){
 	    		uvcfound = true;
 	    	}
 	    	if(usb_if.getInterfaceClass() == 14 && usb_if.getInterfaceSubclass() == 2){
 	    		streamfound = true;
 	    	}
 	    }
    	
    	boolean result = false;

    	if(uvcfound && streamfound){
    		result = true;
    	}

    	return result;
    }
    
    /**
     * vid and pid must be four-digit lowercase hex, such as "1a2b", to equal the formatted IDs.
     * device is reset to null on each miss, so it is non-null after the loop only when a match
     * ended it.
     */
    public boolean IsUVCDevice(String vid, String pid){
    	final List<UsbDevice> devs = getDeviceList();
    	final int N = devs.size();
    	
    	String v;
    	String p;
    	
    	UsbDevice device = null;
    	for (int i = 0; i < N; i++) {
    		device = devs.get(i);
			v = String.format("%04x", device.getVendorId());
			p = String.format("%04x", device.getProductId());
			if((vid.equals(v)&&pid.equals(p))){
				break;
			}
			else{
				device = null;
			}
		}
    	
    	if(device != null){
    		return IsUVCDevice(device);
    	}else{
    		return false;
    	}
    }
    
    /**
     * Produces three lines: a header, "VID : 0x1a2b, PID : 0x0003" for those IDs, and the camera
     * name from cameraFi.
     */
    final String buildDeviceInfo(UsbDevice usb_device){
    	String device_info = "";
    	device_info += "[Connected camera info]\n";
    	device_info += String.format("VID : 0x%04x, PID : 0x%04x\n", usb_device.getVendorId(),usb_device.getProductId());
    	device_info += String.format("Camera name : %s\n", cameraFi.getCameraName(usb_device));
        return device_info;
    }
    
    /**
     * Overwrites the connected_camera_info key in the default shared preferences. commit writes
     * synchronously, and this also runs on PermissionThread.
     */
    static void saveConnectedCameraInfo(Context context, String camera_info){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("connected_camera_info", camera_info);
        editor.commit();
    }
    
    /**
     * Registers the receiver again for detach broadcasts only, so attach and permission broadcasts
     * no longer arrive. permissionIntent is made non-null so that a later unregister still removes
     * the receiver.
     */
    public void unregister_attach() {
    	unregister();
		permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED), 0);
    	final IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
		context.registerReceiver(usbReceiver, filter);
	}
    
    /**
     * Builds a new block from fixed arguments on each call; the block is not stored in
     * controlBlocks.
     */
    public UsbControlBlock getUsbControlBlock(){
    	synchronized (controlBlocks) {	
    		return new UsbControlBlock(0xFFFF, 0xEEEE, "192.168.4.1:5000");
    	}
    }

	/**
	 * Chooses between the thread path and the inline path in requestPermission.
	 */
	private boolean asyncPermission;

	private PermissionThread permissionThread = null;
	/**
	 * Set by stopPermissionThread and cleared by startPermissionThread; PermissionThread checks it
	 * to end its wait early.
	 */
	boolean cancelRequested = false;

	/**
	 * An existing thread is stopped and awaited before the flag is cleared; otherwise the old
	 * thread would see cancelRequested false again and keep waiting.
	 */
	private void startPermissionThread(UsbDevice device, int requestType) {
		vl.s(vl.getMethodName());

		if (permissionThread != null) {
			stopPermissionThread();
		}

		cancelRequested = false;

		permissionThread = new PermissionThread(this, device, requestType);
		permissionThread.start();

		vl.e(vl.getMethodName());
	}

	/**
	 * Blocks the caller, checking every 100 ms, until the thread ends. The thread only sees the
	 * flag between its one-second sleeps, so this can wait about a second. With no thread, it only
	 * sets the flag.
	 */
	final void stopPermissionThread() {
		vl.s(vl.getMethodName());

		cancelRequested = true;

		if (permissionThread != null) {
			while (permissionThread.isAlive()) {
				try {
					vl.l(vl.getMethodName(), "wait valutThread end");

					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
					vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
				}
			}
		}

		permissionThread = null;

		vl.e(vl.getMethodName());
	}

	/**
	 * Supplies camera names and receives the permission-failure report from PermissionThread.
	 */
	CameraFi cameraFi;

}
