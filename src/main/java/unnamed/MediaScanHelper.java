/*
 * Runs one media scan at a time through a single static connection. startScan records the path and
 * connects only when no scan is pending; MediaScanClient then scans that path and clears the
 * instance when it is done.
 */
package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;

public final class MediaScanHelper extends MediaScannerConnection {
    static MediaScanHelper instance = null;
    static String mediaPath = null;

    private static MediaScannerConnectionClient scannerClient = null;

    static {
        scannerClient = new MediaScanClient();
    }

    private MediaScanHelper(Context context, MediaScannerConnectionClient client) {
        super(context, client);
    }

    /**
     * While a scan is pending, further calls return the existing instance and their path is
     * ignored.
     */
    public static MediaScanHelper startScan(Context context, String path) {
        if (instance == null) {
            mediaPath = path;
            instance = new MediaScanHelper(context, scannerClient);
            instance.connect();
        }

        return instance;
    }

}
