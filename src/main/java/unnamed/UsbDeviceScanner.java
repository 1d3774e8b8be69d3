/*
 * Enumerates USB devices by reading the Linux sysfs tree under /sys/bus/usb/devices, building a
 * DeviceInfo for each entry and counting hubs and supported cameras. Both public getters rescan
 * before returning, so each call clears and refills the map and counters; the returned map and
 * counter object are the same instances on every call. A failure during a scan is logged and, in
 * debug builds, reported by a toast posted to the UI thread.
 */
package unnamed;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.vl;
import com.dradalia.usb.USBMonitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public final class UsbDeviceScanner {

    /**
     * Keyed by sysfs entry name and cleared at the start of every scan.
     */
    private HashMap devices;
    private ModelCounters scanResult;

    public UsbDeviceScanner() {
        super();
        devices = new HashMap();
        scanResult = new ModelCounters();
    }

    private void populateList() {

        // baseHubCount is not reset here, so it keeps its last value when a scan finds no camera.
        scanResult.hubCount = 0;
        scanResult.cameraCount = 0;
        devices.clear();

        try {
            File devicesDir = new File("/sys/bus/usb/devices/");
            if (!devicesDir.isDirectory()) {
                vl.l(vl.getMethodName(), "return !localFile1.isDirectory()");
                return;
            }

            // listFiles returns null if the directory cannot be listed; iterating it then throws
            // NullPointerException, which the catch below logs.
            for (File deviceDir : devicesDir.listFiles()) {
                if ((".").equals(deviceDir.getName()) || ("..").equals(deviceDir.getName())) {
                    continue;
                }
                // The trailing separator lets attribute file names be appended directly.
                String str = deviceDir.getAbsolutePath() + File.separator;

                DeviceInfo info = new DeviceInfo();
                // Missing attribute files read as empty strings, so entries without them are still
                // added.
                info.setProductId(readSysFile(str + "idProduct"));
                info.setVendorId(readSysFile(str + "idVendor"));
                info.setDeviceClass(readSysFile(str + "bDeviceClass"));
                info.setDevNum(readSysFile(str + "devnum"));
                info.setDeviceSubClass(readSysFile(str + "bDeviceSubClass"));
                info.setSysPath(str);
                info.setProduct(readSysFile(str + "product"));
                info.setManufacturer(readSysFile(str + "manufacturer"));

                String name = deviceDir.getName();

                devices.put(name, info);

                // 09 is the USB hub device class.
                if (info.getDeviceClass().equals("09")){

                    this.scanResult.hubCount++;
                }

                // A device counts as a camera only if it is recognized as UVC and also passes the
                // inclusion check on vendor ID, product ID and product name.
                if (CameraFi.mUSBMonitor.IsUVCDevice(info.getVendorId(), info.getProductId()))
                {
                    if(USBMonitor.includeVaultDevice(info.getVendorId(), info.getProductId(), info.getProduct())){

                        this.scanResult.cameraCount++;
                    }
                }
            }
        } catch (Exception e) {

            if (CameraFi.DEBUG) {
                ErrorToast errorToast = new ErrorToast(this);
                CameraFi.activity.runOnUiThread(errorToast);
            }
            vl.l(vl.getMethodName(), "Error. populateList fail" + " : " + e.toString());
            vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
        }

        // The hub count becomes the baseline only on scans that found a camera.
        if (this.scanResult.cameraCount > 0){

            this.scanResult.baseHubCount = this.scanResult.hubCount;
        }
    }

    /**
     * Returns the trimmed file content, or an empty string when the path is missing, is a
     * directory, or fails to read: a file holding "09\n" yields "09".
     */
    private static String readSysFile(String path) {
        String str = "";
        File file = new File(path);
        if (!file.exists()) {
            return str;
        }
        if (file.isDirectory()) {
            return str;
        }
        StringBuffer buffer = new StringBuffer(1000);
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            char[] chars = new char[1024];
            for (;;) {
                int i = reader.read(chars);
                if (i == -1)
                    break;
                buffer.append(String.valueOf(chars, 0, i));
                // Any exception while reading leaves the result empty, because the content is only
                // assigned after the loop finishes.
                chars = new char[1024];
            }

            reader.close();
            str = buffer.toString();
            if (str == null)
                str = "";
            str = str.trim();
        } catch (FileNotFoundException e) {
            vl.l(vl.getMethodName(), "FileNotFoundException localFileNotFoundException");
            e.printStackTrace();
            vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
            str = "";
        } catch (IOException e) {
            vl.l(vl.getMethodName(), "IOException localIOException");
            e.printStackTrace();
            vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
        } catch (Exception e) {
            vl.l(vl.getMethodName(), "Exception e");
            e.printStackTrace();
            vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
        }
        return str;
    }

    /**
     * Rescans on every call, so the map reflects the devices present right now.
     */
    public final HashMap getDevices() {
        vl.s(vl.getMethodName());
        populateList();
        vl.e(vl.getMethodName());
        return devices;
    }
    /**
     * Also rescans, so calling both getters in a row scans twice.
     */
    public final ModelCounters getScanResult() {
        populateList();
        return scanResult;
    }



}
