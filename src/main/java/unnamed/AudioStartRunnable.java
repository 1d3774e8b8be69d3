/*
 * Runnable that starts the given AudioCapturer when it runs, so that start can be posted for later
 * execution.
 */
package unnamed;

import com.dradalia.camerafi.AudioCapturer;

public final class AudioStartRunnable implements Runnable
{
    private AudioCapturer capturer;
    
    public AudioStartRunnable(final AudioCapturer capturer)
    {
        this.capturer=capturer;
    }
    
    @Override
    public final void run()
    {
        this.capturer.start();
    }
}
