/*
 * Lists the .jpg files in the image save folder in reverse order and shows them through a
 * MediaListAdapter in image mode. When there are none, a single entry holding the image-not-found
 * string is shown instead. The static mIsSavedFile flag then stops the adapter's click handler
 * from opening that entry.
 */
package com.dradalia.camerafi.file_list;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dradalia.camerafi_sample_sdk.R;

import java.util.ArrayList;
import java.util.Collections;

public class Tab1Fragment extends Fragment{
	/**
	 * Static so the adapter can read it. It is reassigned each time this view is created.
	 */
	public static boolean mIsSavedFile = false;
	ListView mfilelistView;

	String mSavedFileFolder = "";
	public static String DIR_NAME;
	String EXT = ".jpg";

	ArrayList<String> arFilelist;
	ArrayList<ImageVideoMedia> arImageVideoMedia;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_layout, container, false);
		
		arFilelist = new ArrayList<String>();
		
		String savedFileFolder = MediaUtil.getSaveDirectory(DIR_NAME);

		String[] fileList = MediaUtil.getFileList(savedFileFolder, EXT);

		if (fileList != null && fileList.length >0) {
			Collections.addAll(arFilelist, fileList);
			mIsSavedFile = true;
		} else {
			arFilelist.add(getResources().getString(R.string.image_not_found));
			mIsSavedFile = false;
		}

		// On KitKat or newer with microSD storage, names go through the filter that drops the
		// not-found string. Otherwise they are wrapped only when files were found.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && MediaFileListActivity.mSaveLocation == 1) {
			arImageVideoMedia = MediaUtil.getImageVideoMediaListExcept(view.getContext(), arFilelist, getResources().getString(R.string.image_not_found));
		} else arImageVideoMedia = MediaUtil.getImageVideoMediaList(view.getContext(), arFilelist, false, mIsSavedFile);
		
		Collections.reverse(arImageVideoMedia);
		
		// Both branches leave out the not-found entry, so it is added here after the reverse as
		// the only row.
		if (mIsSavedFile == false) arImageVideoMedia.add(new ImageVideoMedia(0, arFilelist.get(0)));
		
		MediaListAdapter mediaListAdapter = new MediaListAdapter(view.getContext(), R.layout.item_data_image, arImageVideoMedia, false);

		mfilelistView = (ListView) view.findViewById(R.id.filelist);
		mfilelistView.setAdapter(mediaListAdapter);
		
		return view;
	}
}
