/*
 * ConnectionListener whose only effect is on the static CameraFi.mIsExternal flag:
 * changeInternalToExternal sets it to true and onDettachUSB clears it. setUSBCamResolution reports
 * success without touching the catalog, and the preview and error callbacks do nothing.
 */
package unnamed;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.internalcam.ConnectionListener;

public final class ExternalCameraListener implements ConnectionListener
{
    private CameraFi camera;
    
    public ExternalCameraListener(final CameraFi camera)
    {
    }
    
    @Override
    public final void changeInternalToExternal()
    {
        CameraFi.mIsExternal = true;
    }
    
    @Override
    public final void onDettachUSB()
    {
        CameraFi.mIsExternal = false;
    }
    
    @Override
    public final boolean setUSBCamResolution(final DeviceInfoCatalog deviceInfoCatalog)
    {
        return true;
    }
    
    @Override
    public final void startPreviewEndcallback()
    {
    }
    
    @Override
    public final void stopPreviewEndcallback()
    {
    }
    
    @Override
    public final void errorCallback(final long id, final int errorCode, final byte[] array)
    {
    }
}
