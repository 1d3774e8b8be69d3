/*
 * Dialog click handler that finishes the activity held in CameraFi.activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.dradalia.camerafi.CameraFi;

/**
 * OK of the tamper dialog: closes the activity.
 */
public final class LicenseDialogListener implements DialogInterface.OnClickListener
{
    public LicenseDialogListener(final CameraFi camera)
    {
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // Reads the static field when clicked, whichever button was pressed.
        CameraFi.activity.finish();
    }
}
