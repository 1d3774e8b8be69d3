/*
 * Keeps a list of native camera objects identified by product id, vendor id and file descriptor,
 * plus a selected USB device and the camera currently displayed. create and createVirtual first
 * look for an entry with the same three values and return it; otherwise they build a NativeCamera,
 * set its ids and add it. find only reports whether such an entry exists. After setLicense_false,
 * createVirtual returns null. The selected device and current camera are plain references that
 * callers set and clear, separate from the list.
 */
package com.dradalia.usb;

import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.dradalia.camerafi.vl;
import com.dradalia.camerafinative.CameraFi_Native;
import com.dradalia.camerafinative.NativeCamera;

import java.util.ArrayList;

public class CameraManager {

	/**
	 * Each entry is cast to NativeCamera when searched, then matched on PID, VID and FD.
	 */
	private ArrayList<CameraFi_Native> cameras = null;
	private UsbDevice usbDevice = null;
	private NativeCamera currentCamera = null;
	/**
	 * Starts true; only setLicense_false changes it and only createVirtual reads it.
	 */
	private boolean licensed = true;

	public CameraManager() {
		if(cameras == null) {
			cameras = new ArrayList<CameraFi_Native>();
		}
	}

	/**
	 * Scans the whole list without stopping early; for pid 1, vid 2, fd 3 it is true only if some
	 * entry has exactly those three values.
	 */
	public boolean find(int pid, int vid, int fd){
		boolean isFind = false;
		for(int i=0; i<cameras.size(); i++) {
			NativeCamera nativeCamera = (NativeCamera) cameras.get(i);
			if(nativeCamera.getPID() == pid)
				if(nativeCamera.getVID() == vid)
					if(nativeCamera.getFD() == fd) {
						isFind = true;
					}
		}
		return isFind;
	}

	public NativeCamera create(int pid, int vid, int fd) {
		NativeCamera native_camera = null;
		try {
			for (int i = 0; i < cameras.size(); i++) {
				NativeCamera nativeCamera = (NativeCamera) cameras.get(i);
				if (nativeCamera.getPID() == pid)
					if (nativeCamera.getVID() == vid)
						if (nativeCamera.getFD() == fd) {
							// A full match returns the existing object, so repeated calls with the
							// same triple never add a second entry.
							native_camera = nativeCamera;
							return native_camera;
						}
			}

			native_camera = new NativeCamera();
			native_camera.setPID(pid);
			native_camera.setVID(vid);
			native_camera.setFD(fd);
			cameras.add(native_camera);
		} catch (Exception e) {
			// Any exception during lookup or construction is logged and the method yields null
			// instead of throwing.
			Log.d("libUVCCamera", "exception : " + e.getMessage());
			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
			native_camera = null;
		}
		return native_camera;
	}

	public NativeCamera createVirtual(int pid, int vid, int fd,
			boolean video_mode) {
		NativeCamera native_camera = null;
		try {
			// When unlicensed no lookup happens, so even an already registered camera is not
			// returned.
			if (licensed) {
				for (int i = 0; i < cameras.size(); i++) {
					NativeCamera nativeCamera = (NativeCamera) cameras.get(i);
					if (nativeCamera.getPID() == pid)
						if (nativeCamera.getVID() == vid)
							if (nativeCamera.getFD() == fd) {
								native_camera = nativeCamera;
								return native_camera;
							}
				}
				native_camera = new NativeCamera(video_mode);
				native_camera.setPID(pid);
				native_camera.setVID(vid);
				native_camera.setFD(fd);
				cameras.add(native_camera);
			} else {
				Log.d("libUVCCamera", "License is false");
				native_camera = null;
			}
		} catch (Exception e) {
			Log.d("libUVCCamera", "exception : " + e.getMessage());
			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
			native_camera = null;
		}

		return native_camera;
	}
	
	/**
	 * Nothing happens if cfn is not in the list.
	 */
	public void delete(CameraFi_Native cfn) {
		cameras.remove(cfn);
	}
	public void delete(int pid, int vid, int fd) {
		for (int i = 0; i < cameras.size(); i++) {
			NativeCamera cfn = (NativeCamera) cameras.get(i);
			if(cfn != null) {
				if (cfn.getPID() == pid)
					if (cfn.getVID() == vid)
						if (cfn.getFD() == fd) {
							// Only the first matching entry is removed; breaking right away avoids
							// continuing the index loop over a list that has just shifted.
							cameras.remove(cfn);
							break;
						}
			}
		}
	}
	
	public void deleteAll() {
		// iterate backwards so removals do not skip elements
		for (int i = cameras.size() - 1; i >= 0; i--) {
			CameraFi_Native cfn = cameras.get(i);
			// Null entries are kept, so the list may still be non-empty afterwards.
			if(cfn != null) {
				cameras.remove(cfn);
			}
		}
	}

	public int getCameraQuantity(){
		return cameras.size();
	}
	
	/**
	 * True from setSelectedCamera with a non-null device until it is set to null again.
	 */
	public boolean IsSelectedCamera() {
		if(usbDevice == null) {
			return false;
		}else{
			return true;
		}
	}
	
	public void setSelectedCamera(UsbDevice usb_device) {
		usbDevice = usb_device;
	}

	public UsbDevice getSelectedCamera() {
		if(usbDevice != null) {
			return usbDevice;
		}else{
			return null;
		}
	}

	public NativeCamera getCurrent_UVCCamera() {
		return currentCamera;
	}

	public void setCurrent_UVCCamera(NativeCamera uvc) {
		currentCamera = uvc;
	}
	
	/**
	 * delCurrentCamera clears this reference without removing the camera from the list.
	 */
	public boolean IsDisplayCamera() {
		if(currentCamera == null) {
			return false;
		}else{
			return true;
		}
	}

	public void delCurrentCamera() {
		currentCamera = null;
	}

	/**
	 * One-way: nothing sets licensed back to true, so every later createVirtual call returns null.
	 */
	public void setLicense_false() { licensed = false; }
}
