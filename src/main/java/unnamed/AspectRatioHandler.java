/*
 * Handler that calls setAspectRatio on the given CameraFi for every message it receives, ignoring
 * the message contents.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.dradalia.camerafi.CameraFi;

public final class AspectRatioHandler extends Handler
{
    private CameraFi camera;
    
    public AspectRatioHandler(final CameraFi camera) {
        super();
        this.camera = camera;
    }
    
    @Override
    public final void handleMessage(final Message message) {
        camera.setAspectRatio();
    }
}
