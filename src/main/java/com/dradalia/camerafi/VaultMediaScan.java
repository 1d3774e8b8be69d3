/*
 * Asks the media scanner to index one file. startScan opens a MediaScannerConnection, the
 * connected callback scans filePath with no MIME type, and the completion callback disconnects and
 * clears the connection. startScan must come first, as both callbacks use the scanner it creates.
 */
package com.dradalia.camerafi;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class VaultMediaScan implements MediaScannerConnection.MediaScannerConnectionClient {

	private Context context;
	private MediaScannerConnection scanner;
	private String filePath;

	public VaultMediaScan(Context context, String filePath)
	{
		vl.s(vl.getMethodName());
		this.context = context;
		this.filePath = filePath;
		vl.e(vl.getMethodName());
	}

	public void startScan()
	{
		vl.s(vl.getMethodName());
		scanner = new MediaScannerConnection(context, this);
		scanner.connect();
		vl.e(vl.getMethodName());
	}

	@Override
	public void onMediaScannerConnected()
	{
		vl.s(vl.getMethodName());
		scanner.scanFile(filePath, null);
		vl.e(vl.getMethodName());
	}

	@Override
	public void onScanCompleted(String path, Uri uri)
	{
		vl.s(vl.getMethodName());
		scanner.disconnect();
		scanner = null;
		vl.e(vl.getMethodName());
	}
}
