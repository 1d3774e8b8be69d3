/*
 * Static helpers for saved media. They list a folder's files by extension, build the save folder
 * path from the activity's static settings, look up a media store id by display name, and wrap
 * file names as ImageVideoMedia entries. getMediaId queries the content resolver and is called
 * from the adapter's background thread.
 */
package com.dradalia.camerafi.file_list;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

public class MediaUtil {
	public static String[] getFileList(String strPath, String ext) {
		File fileRoot = new File (strPath);
		
		// Returns null when the path is missing or is not a directory. The tab fragments treat
		// null and an empty array alike.
		if (fileRoot.isDirectory() == false)
			return null;
		
		return fileRoot.list(new MediaFilenameFilter(ext));
	}
	
	public static String getSaveDirectory(String subFolder) {
		String saveDirectory;
		// 0 selects the public DCIM folder, and any other value places subFolder under
		// mMicroSDCardDirectory.
		if (MediaFileListActivity.mSaveLocation == 0) {
			saveDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + subFolder;
		} else {
			saveDirectory = MediaFileListActivity.mMicroSDCardDirectory + "/" + subFolder;
		}

		return saveDirectory;
	}

	public static long getMediaId(Context context, String display_name, boolean video) {
		long id=0;

		Uri baseUri;
		if (video) baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		else baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		String[] projection;
		if (video) projection = new String[] {
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DISPLAY_NAME
			};
		else projection = new String[] {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DISPLAY_NAME
			};
		
		String selection;
		if (video) selection =  	MediaStore.Video.Media.DISPLAY_NAME + "=?";
		else  selection =  	MediaStore.Images.Media.DISPLAY_NAME + "=?";

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(baseUri, projection, selection, new String[] { display_name }, null);
			// Each row's name is checked again with equals, and the first exact match wins. The
			// result stays 0 when the cursor is null or has no match.
			if ( null != cursor && cursor.moveToFirst() ) {
				do {
					String name = cursor.getString(1);
					if (display_name.equals(name)) {
						id = cursor.getLong(0);
						break;
					}
					
				} while ( cursor.moveToNext() );
			}
		} finally {
			if ( null != cursor ) {
				cursor.close();
			}
		}
		return id;
	}

	public static ArrayList<ImageVideoMedia> getImageVideoMediaList(Context context, ArrayList<String> arFilelist, boolean video, boolean mIsSavedFile) {
		ArrayList<ImageVideoMedia> arImageVideoMedia=new ArrayList<ImageVideoMedia>();
		// When mIsSavedFile is false, this returns an empty list, and the caller adds its
		// placeholder row.
		if (mIsSavedFile) {
			for (int i=0; i<arFilelist.size(); i++) {
				String file_name=arFilelist.get(i);
				long id=0;
				ImageVideoMedia imageVideoMedia=new ImageVideoMedia(id, file_name);
				arImageVideoMedia.add(imageVideoMedia);
			}
		}
		return arImageVideoMedia;
	}

	/**
	 * Wraps every name except not_found, so the placeholder string never becomes a media entry.
	 * Ids start at 0 and are filled in later by getView.
	 */
	public static ArrayList<ImageVideoMedia> getImageVideoMediaListExcept(Context context, ArrayList<String> arFilelist, String not_found) {
		ArrayList<ImageVideoMedia> arImageVideoMedia=new ArrayList<ImageVideoMedia>();
		for (int i=0; i<arFilelist.size(); i++) {
			long id=0;
			String display_name=arFilelist.get(i);
			if (display_name.equals(not_found) == false) {
				ImageVideoMedia imageVideoMedia=new ImageVideoMedia(id, display_name);
				arImageVideoMedia.add(imageVideoMedia);
			}
		}
		return arImageVideoMedia;
	}

}
