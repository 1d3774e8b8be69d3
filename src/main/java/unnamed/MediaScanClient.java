/*
 * Callback for the shared scanner connection. Once it is connected, it asks for the single pending
 * path to be scanned; when that scan completes, it disconnects and clears the shared instance so
 * that a new scan can start.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    MediaScanClient() {
        super();
    }

    @Override
    public final void onMediaScannerConnected() {
        MediaScanHelper.instance.scanFile(MediaScanHelper.mediaPath, null);
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        MediaScanHelper.instance.disconnect();
        MediaScanHelper.instance = null;
    }
}
