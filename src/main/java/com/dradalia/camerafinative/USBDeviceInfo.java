package com.dradalia.camerafinative;

/**
 * What the native layer needs to open a USB device: its ids, file descriptor and device path.
 */
public class USBDeviceInfo {
	private String devPath;
	private int fd;
	private int pid;
	private int vid;

	public String getDevPath() {
		return devPath;
	}

	public void setDevPath(String devPath) {
		this.devPath = devPath;
	}

	public int getFd() {
		return fd;
	}

	public void setFd(int fd) {
		this.fd = fd;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}
}
