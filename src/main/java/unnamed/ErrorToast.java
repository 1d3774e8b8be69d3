/*
 * Runnable posted to the UI thread after a failed USB scan; it shows a short error toast only when
 * the library's toast setting is on, and it does not keep the scanner passed in.
 */
package unnamed;

import android.widget.Toast;

import com.dradalia.camerafi.CameraFi;

final class ErrorToast implements Runnable {

    ErrorToast(UsbDeviceScanner usbDeviceScanner) {}

    @Override
    public final void run() {
        if (CameraFi.getShowToastMessage()) {
            Toast toast = Toast.makeText(CameraFi.activity, "Error. populateList fail", Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
