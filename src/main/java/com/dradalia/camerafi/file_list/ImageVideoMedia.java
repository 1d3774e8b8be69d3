/*
 * Holds one list row: display name, media store id, cached thumbnail, and whether thumbnail
 * loading has started.
 */
package com.dradalia.camerafi.file_list;

import android.graphics.Bitmap;

public class ImageVideoMedia {
	ImageVideoMedia(long id, String display_name) {
		this.id=id;
		this.display_name=display_name;
		this.isLoaded=false;
		this.thumbnail=null;
	}
	public long id;

	public boolean isLoaded;

	public String display_name;
	Bitmap thumbnail;
}
