/*
 * Runs the preview start sequence for a USB camera. It waits for the texture view's surface when
 * one is used and finds the USB device at the camera's current location. It then reads and parses
 * the device's formats, picks a resolution entry and configures resolution, watermark, raw
 * callback and audio before starting preview. Every exit path resets the vault monitor's lockCount
 * to 0. Failures go out through sendPreviewFailfunc with an action code, and success through the
 * listener's startPreviewEndcallback.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.view.Surface;

import com.dradalia.camerafi.AudioCapturer;
import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.vl;

import java.util.Map;

public final class PreviewStarter implements Runnable
{
    private CameraFi camera;
    
    public PreviewStarter(final CameraFi camera)
    {
        this.camera=camera;
    }
    
    @Override
    public final void run()
    {
        vl.l(vl.getMethodName(), "run()");
        vl.l(vl.getMethodName(), "created UVCCamera -> VID : %x, PID : %x", CameraFi.getUVCCamera(camera).getVID(), CameraFi.getUVCCamera(camera).getPID());
        if(CameraFi.isUsesTextureView(camera))
        {
            SurfaceTexture surfaceTexture;
            // Polls every 50 ms until a SurfaceTexture exists; an interrupted sleep is logged and
            // polling continues, so the loop has no time limit.
            do
            {
                surfaceTexture=CameraFi.getTextureView(camera).getSurfaceTexture();
                vl.l(vl.getMethodName(),"st : "+surfaceTexture);
                try
                {
                    Thread.sleep(50L);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    vl.err(vl.getMethodName(),vl.getStackTraceToString(ex));
                }
            } while(surfaceTexture==null);
            CameraFi.setSurface(camera,new Surface(surfaceTexture));
            final int previewDisplay=CameraFi.getUVCCamera(camera).setPreviewDisplay(CameraFi.getSurface(camera));
            if(previewDisplay != 0)
            {
                vl.l(vl.getMethodName(),"setPreviewDisplay fail : "+previewDisplay);
                CameraFi.getVaultMonitor(camera).lockCount.set(0);
                camera.sendPreviewFailfunc(CameraActionCallback.ACTION_FAIL_GET_PREVIEW_DISPLAY);
                return;
            }
        }
        camera.curVaultDeviceInfo=CameraFi.getDeviceInfoStore().getSelectedVideoInfo();
        UsbDevice usbDevice=null;
        try
        {
            // The location is the list index that UsbConnectionHandler.onConnect stored; an index
            // outside the list throws and is reported as ACTION_FAIL_GET_USB_DEVICE.
            usbDevice=(UsbDevice)camera.getUSBMonitor().getDeviceList().get(camera.getCurCameraLocation());
        }
        catch(Exception ex)
        {
            vl.l(vl.getMethodName(),"getUSBMonitor().getDeviceList() fail : "+ex.toString());
            CameraFi.getVaultMonitor(camera).lockCount.set(0);
            camera.sendPreviewFailfunc(CameraActionCallback.ACTION_FAIL_GET_USB_DEVICE);
            vl.err(vl.getMethodName(),vl.getStackTraceToString(ex));
            return;
        }
        // Key for saved resolutions: vendor and product id as four uppercase hex digits plus the
        // reported name, e.g. vendor 0x0AB1 and product 0x00C2 give "0AB1_00C2_" followed by the
        // name.
        final String curDeviceString=String.format("%04X_%04X_%s",usbDevice.getVendorId(),usbDevice.getProductId(),CameraFi.getReportedProductName(usbDevice));
        final int[] array=new int[1021];
        camera.getUVCDevInfo(array);
        camera.parseVaultDeviceInfo(array);
        int curDeviceInfo=0;
        // The base location is used only while the first-run flag is unset, and the flag is set at
        // once, so later starts use the saved per-device map; a device missing from the map gets
        // entry 0.
        if(CameraFi.getBaseCurDeviceLocation(camera) >= 0 && !CameraFi.isFirstRun(camera))
        {
        	camera.setFirstRun(true);
            curDeviceInfo=CameraFi.getBaseCurDeviceLocation(camera);
        }
        else
        {
            final Map<String,Integer> resolutions=ResolutionPrefs.parseResolutions(ResolutionPrefs.loadResolutionString(CameraFi.activity));
            if(resolutions.containsKey(curDeviceString))
            {
            	curDeviceInfo=resolutions.get(curDeviceString);
            }
        }
        CameraFi.getDeviceInfoStore().curDeviceLocation=curDeviceInfo;
        if(CameraFi.getDeviceType(camera) == 32)
        {
            // For device type 32 the listener may adjust the catalog before the selection is read
            // again below.
            CameraFi.getConnectionListener(camera).setUSBCamResolution(CameraFi.getDeviceInfoStore());
        }
        // Re-read because curDeviceLocation has just changed; the read at the top used the old
        // location.
        camera.curVaultDeviceInfo=CameraFi.getDeviceInfoStore().getSelectedVideoInfo();
        if(camera.curVaultDeviceInfo==null)
        {
            vl.l(vl.getMethodName(),"mVaultDeviceInfo == null\n");
            CameraFi.getVaultMonitor(camera).lockCount.set(0);
            camera.sendPreviewFailfunc(CameraActionCallback.ACTION_VAULT_DEVICE_INFO_IS_NULL);
        }
        else
        {
            CameraFi.getUVCCamera(camera).SetResolution(camera.curVaultDeviceInfo.getFormat(),camera.curVaultDeviceInfo.getWidth(),camera.curVaultDeviceInfo.getHeight(),camera.curVaultDeviceInfo.getFrame());
            // Stores the pixel count, e.g. 1280 × 720 gives 921600, which NativeCallbackHandler
            // uses to size raw still captures.
            CameraFi.setResolution(camera,camera.curVaultDeviceInfo.getWidth()*camera.curVaultDeviceInfo.getHeight());
            final byte[] loadFrameBytesOf = CameraFi.loadFrameBytesOf(camera, CameraFi.getNotSupportedImagePath(camera));
            CameraFi.getUVCCamera(camera).SetWaterMarkBuf1(loadFrameBytesOf, 1382400);
            if(CameraFi.isRawCallback(camera) && CameraFi.getPreviewListener(camera)!=null)
            {
                CameraFi.getUVCCamera(camera).SetUsingRawdataCallback(true);
            }
            // startPreview stays 0 when the settings are not valid, so that case takes the success
            // branch without preview being started.
            int startPreview=0;
            if(CameraFi.getSettings(camera).isValid())
            {
                CameraFi.configureAudioOf(camera);
                CameraFi.getUVCCamera(camera).RecType(CameraFi.getDeviceType(camera));
                if(camera.getUseBuiltInMicrophone())
                {
                	AudioCapturer.getInstance(CameraFi.getCurrentInstance()).start();
                	CameraFi.getUVCCamera(camera).SetInternalAudio(true);
                }
                else
                {
                	// The unbraced if guards only the stop call; SetInternalAudio(false) runs for
                	// every device type.
                	if(CameraFi.getDeviceType(camera)!=32)
                	AudioCapturer.getInstance(CameraFi.getCurrentInstance()).stop();
                	CameraFi.getUVCCamera(camera).SetInternalAudio(false);
                }
                startPreview=CameraFi.getUVCCamera(camera).startPreview();
                if(CameraFi.isTampered(camera))
                {
                	CameraFi.getActivityHandler(camera).sendEmptyMessage(0);
                }
            }
            if(startPreview != 0)
            {
                vl.l(vl.getMethodName(),"startPreview fail : "+startPreview);
                CameraFi.getVaultMonitor(camera).lockCount.set(0);
                camera.sendPreviewFailfunc(CameraActionCallback.ACTION_FAIL_START_PREVIEW,String.format("%d",startPreview));
            }
            else
            {
                CameraFi.getCameraManager(camera).setCurrent_UVCCamera(CameraFi.getUVCCamera(camera));
                vl.l(vl.getMethodName(),"setRecording(); S->");
                if(CameraFi.isMediaLibraryStatus(camera))
                {
                	camera.setRecording();
                }
                vl.l(vl.getMethodName(),"setRecording(); <-E");
                if(CameraFi.getDeviceType(camera) != 32)
                {
                	CameraFi.sendAspectRatioMessage(camera);
                }
                vl.l(vl.getMethodName(),"run end");
                CameraFi.getVaultMonitor(camera).lockCount.set(0);
                CameraFi.getConnectionListener(camera).startPreviewEndcallback();
            }
        }
    }
}
