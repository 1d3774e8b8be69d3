/*
 * Shows a dialog saying the USB device is unsupported. The first message builds the dialog and
 * stores it through CameraFi.setLicenseDialog; later messages reshow it, so its text stays as
 * built then. That text gets vendor id, product id and message.arg1 only in debug builds.
 */
package unnamed;

import android.app.AlertDialog;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;

import com.dradalia.camerafi.CameraFi;

public final class UnsupportedDeviceHandler extends Handler
{
    @Override
    public final void handleMessage(final Message message) {
        if (CameraFi.getLicenseDialog() == null) {
            final UsbDevice usbDevice = (UsbDevice)message.obj;
            String s = "The USB device is not supported.";
            if (CameraFi.DEBUG) {
                s += String.format("(vid:%04X, pid:%04X)(%d)", usbDevice.getVendorId(), usbDevice.getProductId(), message.arg1);
            }
            CameraFi.setLicenseDialog(new AlertDialog.Builder(CameraFi.getAppContext()).setMessage(s).setPositiveButton(android.R.string.ok, null).show());
        }
        else {
            CameraFi.getLicenseDialog().show();
        }
    }
}
