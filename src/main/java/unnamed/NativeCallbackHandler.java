/*
 * Receives callbacks from the native camera layer and turns them into app effects. Picture results
 * are forwarded to CameraFi.sendPictureTakefunc, and audio buffers update the shared static meter
 * fields audioBufferCount, audioPeakValue and audioInputStrength. Still-trigger buffers are
 * written as JPEG files under DCIM, and error codes are logged and handed to the camera's
 * connection listener. The RGBA still path depends on the selected video info and on the pixel
 * count PreviewStarter stores, which size its bitmap and pixel array.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.Toast;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.VaultDeviceInfo;
import com.dradalia.camerafi.VaultMediaScan;
import com.dradalia.camerafi.vl;
import com.dradalia.camerafinative.NativeCBListener;

import java.io.File;
import java.io.FileOutputStream;

public final class NativeCallbackHandler implements NativeCBListener
{
    private CameraFi camera;
    
    public NativeCallbackHandler(final CameraFi camera)
    {
        this.camera=camera;
    }
    
    @Override
    public final void sendPictureTake(final int type, final boolean success) {
        CameraFi.sendPictureTakefunc(type, success);
    }
    
    @Override
    public final void VolumeCallback(final byte[] array, final int size, final int channels, final int bitsPerSample)
    {
        // only every fifth buffer is measured
        if (++CameraFi.audioBufferCount % 5 == 0) {
            final long maximumSampleValue = CameraFi.GetMaximumSampleValue(array, size, bitsPerSample, channels);
            // audioPeakValue keeps the largest peak seen so far.
            CameraFi.audioPeakValue = CameraFi.audioPeakValue < maximumSampleValue ? maximumSampleValue : CameraFi.audioPeakValue;
            // level is the peak as a fraction of the full-scale constant for the bit depth; any
            // depth other than 8, 16 or 24 leaves it at 0, so strength reads 0.
            float level = 0.0f;
            if (bitsPerSample == 8) {
                level = (float)maximumSampleValue / CameraFi.fullScale8Bit;
            }
            else if (bitsPerSample == 16) {
                level = (float)maximumSampleValue / CameraFi.fullScale16Bit;
            }
            else if (bitsPerSample == 24) {
                level = (float)maximumSampleValue / CameraFi.fullScale24Bit;
            }
            // The fraction is scaled to a percentage and truncated: a peak at half of full scale
            // gives 50, and a fraction of 0.999 gives 99.
            CameraFi.audioInputStrength = (int)(level * 100.0f);
        }
    }
    
    @Override
    public final void StillTriggerCallback(final byte[] array, final int bufSize, final int bufferType)
    {
        vl.s(vl.getMethodName());
        vl.l(vl.getMethodName(), "bufSize : %d", bufSize);
        // saved stays true unless an exception is caught, and it decides the result sent at the
        // end.
        boolean saved = true;
        FileOutputStream compressOutputStream = null;
        try {
            final VaultDeviceInfo selectedVideoInfo = CameraFi.getDeviceInfoStore().getSelectedVideoInfo();
            Bitmap compressBitmap;
            File captureFile;
            // type 1 delivers a raw RGBA frame, anything else JPEG data
            if (bufferType == 1) {
                final int width = selectedVideoInfo.getWidth();
                final int height = selectedVideoInfo.getHeight();
                vl.l(vl.getMethodName(), "recv rgba buffer\n");
                captureFile = CameraFi.createFile(this.camera, Environment.DIRECTORY_DCIM, ".jpg", "");
                compressOutputStream = new FileOutputStream(captureFile);
                final int[] pixels = new int[CameraFi.getResolution(this.camera)];
                // Each pixel takes four source bytes in R, G, B, A order, so bufSize / 4 pixels
                // are read; the array itself is sized by the width times height stored through
                // CameraFi.setResolution.
                for (int len = bufSize / 4, i = 0; i < len; ++i) {
                    final int redIndex = i * 4 + 0;
                    final int greenIndex = i * 4 + 1;
                    final int blueIndex = i * 4 + 2;
                    final int alphaIndex = i * 4 + 3;
                    // Red, green and blue are masked to 0–255 and shifted into bits 16, 8 and 0;
                    // bytes 0x12, 0x34 and 0x56 give low 24 bits of 0x123456.
                    pixels[i] = ((array[redIndex] & 0xFF) << 16 | (array[greenIndex] & 0xFF) << 8 | (array[blueIndex] & 0xFF) << 0 | (array[alphaIndex] & ~0xFFFFFF));
                }
                compressBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // On this early return the stream is closed here and again quietly in finally, and
                // failure is reported directly.
                if (compressBitmap == null) {
                    vl.l(vl.getMethodName(), "createBitmap fail");
                    compressOutputStream.close();
                    CameraFi.sendPictureTakefunc(1, false);
                    return;
                }
                compressBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            }
            else {
                vl.l(vl.getMethodName(), "recv jpeg buffer\n");
                captureFile = CameraFi.createFile(this.camera, Environment.DIRECTORY_DCIM, ".jpg", "");
                compressOutputStream = new FileOutputStream(captureFile);
                // decodeByteArray reads bufSize bytes as a compressed image; if it yields null and
                // no watermark is applied, the compress call throws and the catch marks the
                // capture as failed.
                compressBitmap = BitmapFactory.decodeByteArray(array, 0, bufSize);
            }
            if (CameraFi.getSettings(this.camera).isWatermark()) {
                // The watermark is copied from resources into the cache directory on every
                // capture, then loaded back from that file before it is overlaid.
                final String s = CameraFi.getAppContext().getCacheDir().getAbsolutePath() + "/watermark.png";
                ResourceCopier2.copyResource("/watermark/watermark.png", s);
                final BitmapDrawable bitmapDrawable = (BitmapDrawable)BitmapDrawable.createFromPath(s);
                compressBitmap = CameraFi.overlayBitmapOf(this.camera, compressBitmap, bitmapDrawable.getBitmap());
            }
            // A false return from compress is only logged; saved stays true and success is still
            // reported.
            if (!compressBitmap.compress(Bitmap.CompressFormat.JPEG, 100, compressOutputStream)) {
                vl.l(vl.getMethodName(), "bitmat compress fail");
            }
            compressOutputStream.close();
            vl.l(vl.getMethodName(), "file.getPath() : %s", captureFile.getPath());
            // The file goes to one of two media scanners chosen by CameraFi flags, and only after
            // the stream has been closed.
            if (CameraFi.isUseMediaScan()) {
                if (CameraFi.isOldMediaScan()) {
                    MediaScanHelper.startScan(CameraFi.getAppContext(), captureFile.getPath());
                }
                else {
                    new VaultMediaScan(CameraFi.getAppContext(), captureFile.getPath()).startScan();
                }
            }
            if (CameraFi.DEBUG && CameraFi.mShowToastMessage) {
                Toast.makeText(CameraFi.getAppContext(), String.format("width : %d, height : %d", compressBitmap.getWidth(), compressBitmap.getHeight()), Toast.LENGTH_SHORT).show();
            }
            if (CameraFi.mShowToastMessage) {
                Toast.makeText(CameraFi.getAppContext(), "still image captured.", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex) {
            vl.l(vl.getMethodName(), ex.getMessage());
            ex.printStackTrace();
            vl.err(vl.getMethodName(), vl.getStackTraceToString(ex));
            saved = false;
        }
        finally {
            // closeQuietly covers the exception path, where the stream may still be open or may be
            // null.
            CameraFi.closeQuietly(compressOutputStream);
        }
        // The result is always reported as type 1, whatever bufferType was, except on the
        // createBitmap early return, which reports failure itself.
        CameraFi.sendPictureTakefunc(1, saved);
        vl.e(vl.getMethodName());
    }
    
    @Override
    public final void ErrorCallback(final long id, final int errorCode, final byte[] array) {
    	// These two codes are only logged by name; every code, including these, is forwarded to
    	// the connection listener.
    	if(errorCode == 16777217)
    	{
    		vl.l(vl.getMethodName(), "VL_ERROR_SOCKET_READ");
    	}
    	else if(errorCode == 16777218)
    	{
    		vl.l(vl.getMethodName(), "VL_ERROR_SOCKET_WRITE");
    	}
        CameraFi.getConnectionListener(this.camera).errorCallback(id, errorCode, array);
    }
}
