package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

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
        // Any message hides the texture view; INVISIBLE keeps the view's layout space.
        CameraFi.getTextureView(camera).setVisibility(View.INVISIBLE);
    }
}
