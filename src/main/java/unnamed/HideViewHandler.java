package unnamed;

import android.os.Handler;
import android.os.Message;

import com.dradalia.camerafi.CameraFi;

public final class HideViewHandler extends Handler
{
    private CameraFi camera;
    
    public HideViewHandler(final CameraFi camera) {
        super();
        this.camera = camera;
    }
    
    @Override
    public final void handleMessage(final Message message) {
        // Any message hides the texture view. 4 is View.INVISIBLE, which keeps the view's layout
        // space.
        CameraFi.getTextureView(camera).setVisibility(4);
    }
}
