/*
 * Reacts to USB monitor events for the camera. On attach it requests permission. On connect it
 * records which listed device was opened, stores its control block and starts preview in external
 * mode. On disconnect of a UVC device it tears down device info, preview, the camera manager entry
 * and the vault monitor. A static table also gives a camera count per device model.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.widget.Toast;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.vl;
import com.dradalia.usb.UsbControlBlock;
import com.dradalia.usb.UsbMonitorListener;

import java.util.ArrayList;
import java.util.List;

public class UsbConnectionHandler implements UsbMonitorListener
{
    CameraFi camera;
    
    public UsbConnectionHandler(CameraFi camera)
    {
        this.camera=camera;
    }

    UsbConnectionHandler() {
	}
	
    /**
     * A linear search of a fixed table where the first exact, case-sensitive match wins: "Nexus 6"
     * gives 4, and any unlisted model gives 2.
     */
    public static int getModelCameraCount(final String model)
    {
        final ArrayList<ResolutionPrefs> list = new ArrayList<ResolutionPrefs>();
        list.add(new ResolutionPrefs("HTC_M8x", 2));
        list.add(new ResolutionPrefs("Nexus 5", 2));
        list.add(new ResolutionPrefs("Nexus 6", 4));
        list.add(new ResolutionPrefs("Nexus 7", 2));
        list.add(new ResolutionPrefs("Nexus 9", 3));
        list.add(new ResolutionPrefs("SHV-E210K", 3));
        list.add(new ResolutionPrefs("SM-G900H", 3));
        list.add(new ResolutionPrefs("SM-T805", 4));
        list.add(new ResolutionPrefs("SHV-E160S", 1));
        list.add(new ResolutionPrefs("IM-A870S", 2));
        list.add(new ResolutionPrefs("LG-D855", 2));
        list.add(new ResolutionPrefs("SGP312", 1));
        list.add(new ResolutionPrefs("HUAWEI MT7-L09", 2));
        int count = 2;
        for (int i = 0; i < list.size(); ++i) {
            final ResolutionPrefs resolutionPrefs = list.get(i);
            if (resolutionPrefs.name.equals(model)) {
                count = resolutionPrefs.value;
                break;
            }
        }
        return count;
    }
    
    @Override
    public void onAttach(final UsbDevice usbDevice) {
        vl.s(vl.getMethodName());
        // When a texture view is used but not yet available, the monitor is released instead of
        // asking for permission; otherwise permission is requested with code 4.
        if (CameraFi.isUsesTextureView(camera) && !CameraFi.getTextureView(camera).isAvailable()) {
            vl.l(vl.getMethodName(), "mUVCCameraView.isAvailable() == false\n");
            CameraFi.getVaultMonitor(camera).release();
        }
        else {
            vl.l(vl.getMethodName(), "onattach : requestPermission");
            CameraFi.mUSBMonitor.requestPermission(usbDevice, 4);
        }
        vl.e(vl.getMethodName());
    }
    
    @Override
    public void onConnect(final UsbDevice usbDevice, final UsbControlBlock usbControlBlock) {
        vl.s(vl.getMethodName());
        
        int position = 0;
        
        // The listener is told first, so the mIsExternal check below sees its change;
        // ExternalCameraListener's version sets it to true.
        CameraFi.getConnectionListener(camera).changeInternalToExternal();
        
        vl.l(vl.getMethodName(), "position : %d", position);
        final List<UsbDevice> deviceList = camera.getUSBMonitor().getDeviceList();
        position = 0;
        // The loop does not break, so the last matching index wins, and a device not in the list
        // leaves position 0; with list [A, B] and device B, position is 1.
        for (int i = 0; i < deviceList.size(); ++i) {
            if (usbDevice.equals(deviceList.get(i))) {
                position = i;
            }
        }
        vl.l(vl.getMethodName(), "deviceList.size() : %d, position : %d", deviceList.size(), position);
        camera.setCurCameraLocation(position);
        CameraFi.setCtrlBlock(camera, usbControlBlock);
        // Preview starts only when both the camera's external flag and the static mIsExternal are
        // set.
        if (CameraFi.isExternalFlag(camera) && CameraFi.mIsExternal) {
            camera.startPreview();
        }
        vl.e(vl.getMethodName());
    }
    
    @Override
    public void onCancel() {
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
    }
    
    @Override
    public void onDisconnect(final UsbDevice usbDevice, final UsbControlBlock usbControlBlock) {
        vl.s(vl.getMethodName());
        vl.l(vl.getMethodName(), "%d %d 0x%X 0x%X", usbDevice.getDeviceClass(), usbDevice.getDeviceSubclass(), usbDevice.getVendorId(), usbDevice.getProductId());
        if (CameraFi.getShutterImageView(camera) != null) {
            CameraFi.getShutterImageView(camera).setEnabled(false);
            CameraFi.disableShutter(camera, false);
        }
        if (CameraFi.mUSBMonitor.IsUVCDevice(usbDevice)) {
            final DeviceInfoCatalog deviceInfoStore = CameraFi.getDeviceInfoStore();
            // Both lists are cleared and nulled, which leaves the catalog with no video or audio
            // entries until they are filled again.
            if (deviceInfoStore.vaultDeviceInfos != null) {
                deviceInfoStore.vaultDeviceInfos.clear();
                deviceInfoStore.vaultDeviceInfos = null;
            }
            final DeviceInfoCatalog deviceInfoStore2 = CameraFi.getDeviceInfoStore();
            if (deviceInfoStore2.audioInfos != null) {
                deviceInfoStore2.audioInfos.clear();
                deviceInfoStore2.audioInfos = null;
            }
            if (CameraFi.getLicenseDialog() != null) {
                CameraFi.getLicenseDialog().dismiss();
            }
            // onDettachUSB runs before stopPreview, and ExternalCameraListener's version clears
            // mIsExternal there; preview is not stopped for device type 32.
            if (CameraFi.isExternalFlag(camera) && CameraFi.mIsExternal) {
                CameraFi.getConnectionListener(camera).onDettachUSB();
                if (CameraFi.getDeviceType(camera) != 32) {
                    camera.stopPreview();
                }
            }
            if (CameraFi.mShowToastMessage) {
                Toast.makeText(CameraFi.getAppContext(), "USB device removed", Toast.LENGTH_SHORT).show();
            }
            if (usbControlBlock != null) {
                CameraFi.getCameraManager(camera).delete(usbControlBlock.getProductId(), usbControlBlock.getVenderId(), usbControlBlock.getFileDescriptor());
            }
            // The monitor is disabled, signalled and released; it is the same monitor
            // UsbPermissionThread blocks on with waitSignal.
            if (CameraFi.getVaultMonitor(camera) != null) {
                CameraFi.getVaultMonitor(camera).enabled = false;
                CameraFi.getVaultMonitor(camera).signal();
                CameraFi.getVaultMonitor(camera).release();
            }
            // Without a texture view, the permission thread's flag goes back to 0 so it may
            // request permission again.
            if (!CameraFi.isUsesTextureView(camera)) {
                CameraFi.getConnMgrThread(camera).resetRequestState();
            }
        }
        vl.e(vl.getMethodName());
    }
}
