package com.dradalia.camerafi.file_list;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the names that end with the given extension, e.g. ".jpg".
 */
public class MediaFilenameFilter implements FilenameFilter {
	private final String ext;

	public MediaFilenameFilter(String ext) {
		this.ext = ext;
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(ext);
	}
}
