/*
 * Declares the callbacks a camera connection reports through: preview start and stop, USB detach,
 * resolution choice, switching from internal to external, and errors.
 */
package com.dradalia.internalcam;

import unnamed.DeviceInfoCatalog;

public interface ConnectionListener {
    void startPreviewEndcallback();
    void stopPreviewEndcallback();
    void onDettachUSB();
    boolean setUSBCamResolution(DeviceInfoCatalog deviceInfoCatalog);
    void changeInternalToExternal();
    void errorCallback(long workerPointer, int currentThreadId, byte[] eosMessage);
}
