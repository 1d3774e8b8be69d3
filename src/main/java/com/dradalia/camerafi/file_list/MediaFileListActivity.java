/*
 * Shows a two-tab screen that lists saved images and videos, with one fragment per tab. The static
 * fields set by init are read later by the fragments, the adapter and MediaUtil, so init has to
 * run before this activity builds its tabs.
 */
package com.dradalia.camerafi.file_list;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

import com.dradalia.camerafi_sample_sdk.R;

public class MediaFileListActivity extends FragmentActivity{
	public static int mSaveLocation;
	public static String mMicroSDCardDirectory;
	public static boolean mUseSDCard;

	/**
	 * Stores the settings in static fields. A saveLocation of 0 makes MediaUtil use internal
	 * storage, and any other value uses microSDCardDirectory.
	 */
	public static void init(int saveLocation, String dirNameImage, String sirNameVideo, boolean useSDCard, String microSDCardDirectory) {
		mSaveLocation = saveLocation;
		Tab1Fragment.DIR_NAME = dirNameImage;
		Tab2Fragment.DIR_NAME = sirNameVideo;
		mUseSDCard = useSDCard;
		mMicroSDCardDirectory = microSDCardDirectory;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_file_list);

		FragmentTabHost tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabhost.setup(this, getSupportFragmentManager(), R.id.real_tabcontent);

        tabhost.addTab(tabhost.newTabSpec("0")
                .setIndicator(getString(R.string.image)), Tab1Fragment.class, null);
        tabhost.addTab(tabhost.newTabSpec("1")
                .setIndicator(getString(R.string.video)), Tab2Fragment.class, null);

        tabhost.setCurrentTab(0);

        // The title names the save location only when SD card use is enabled.
        if (mUseSDCard) {
        	changeTitle();
        }
	}
	
	private void changeTitle() {
		String oldTitle = getTitle().toString();
		String saveLocation = getResources().getString(R.string.save_location);
		// Example: with mSaveLocation 0, the title becomes the old title followed by
		// "(save-location label:internal-storage label)".
		String newTitle = String.format("%s(%s:%s)", oldTitle, saveLocation, mSaveLocation==0 ? getResources().getString(R.string.internal_storage) : getResources().getString(R.string.sd_card));
		setTitle(newTitle);
	}
}
