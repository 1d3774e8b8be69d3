/*
 * Shows each ImageVideoMedia as a row with its name and a thumbnail. The thumbnail is fetched once
 * per item on a background thread, which looks up the media store id and passes the bitmap back
 * through a Handler. The item's isLoaded flag and cached thumbnail carry that result into later
 * getView calls. Tapping a row opens the file in a viewer only when the owning tab's mIsSavedFile
 * flag is set.
 */
package com.dradalia.camerafi.file_list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi_sample_sdk.R;

import java.io.File;
import java.util.ArrayList;

public class MediaListAdapter  extends BaseAdapter {

	LayoutInflater Inflater;
	ArrayList<ImageVideoMedia> arSrc;
	int layout;
	Context maincon;
	/**
	 * Chooses between video and image placeholders, media store tables, tab state and MIME type.
	 */
	boolean video;
	public MediaListAdapter(Context context, int alayout, ArrayList<ImageVideoMedia> aarSrc, boolean aVideo){
		maincon=context;
		Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arSrc=aarSrc;
		layout=alayout;
		video=aVideo;
	}

	@Override
	public int getCount() {
		return arSrc.size();
	}
	
	@Override
	public ImageVideoMedia getItem(int position) {
		return arSrc.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = Inflater.inflate(layout, parent, false);
		}

		final ImageVideoMedia imageVideoMedia=getItem(pos);
		TextView txt = (TextView) convertView.findViewById(R.id.text); 
		txt.setText(imageVideoMedia.display_name);
		
		final ImageView img = (ImageView) convertView.findViewById(R.id.img);
		// The placeholder is set first because convertView may be a recycled row that still shows
		// another item's bitmap.
		img.setImageResource(video?R.drawable.no_thumbnail_video:R.drawable.no_thumbnail_image);
		// isLoaded is set before the thread starts, so later getView calls for this item never
		// start a second load.
		if (imageVideoMedia.isLoaded==false) {
			imageVideoMedia.isLoaded=true;
			
			// The Handler is created during getView on the UI thread, so handleMessage also runs
			// there and can touch img and refresh the list.
			final Handler handler = new Handler()
		    {
				@Override
		        public void handleMessage(Message msg) {
					Bitmap bitmap=(Bitmap) msg.obj;
					img.setImageBitmap(bitmap);
					notifyDataSetChanged();
		        }
		    };

		    // Looks up the media id and loads the thumbnail off the UI thread
		    Thread thread = new Thread()
			{
		        @Override
		        public void run() {
		        	// The media store lookup replaces the id passed to the constructor. It returns
		        	// 0 when no row matches.
		        	imageVideoMedia.id=MediaUtil.getMediaId(maincon, imageVideoMedia.display_name, video);
		        	Bitmap bitmap;
		        	
		        	if (video) bitmap = MediaStore.Video.Thumbnails.getThumbnail(maincon.getContentResolver(), imageVideoMedia.id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
					else bitmap=MediaStore.Images.Thumbnails.getThumbnail(maincon.getContentResolver(), imageVideoMedia.id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		        	
		        	// When the bitmap is null, no message is sent and the placeholder stays.
		        	// Because isLoaded is already true, the load is not retried.
		        	if (bitmap != null) {
		        		imageVideoMedia.thumbnail = bitmap;

		        		Message msg = handler.obtainMessage(1, bitmap);
			    	    handler.sendMessage(msg);
		        	}
		        }
		    };
		     
		    thread.start();
		} else {
			// For items already started, this shows the cached bitmap, or the placeholder while
			// loading is still running or when loading found nothing.
			if (imageVideoMedia.thumbnail != null) img.setImageBitmap(imageVideoMedia.thumbnail);
			else  img.setImageResource(video?R.drawable.no_thumbnail_video:R.drawable.no_thumbnail_image);
		}
		
		RelativeLayout relativeLayoutItem = (RelativeLayout) convertView.findViewById(R.id.RelativeLayoutItem);
		
		relativeLayoutItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read from the tab's static field at click time, so the not-found row
				// opens nothing.
				boolean mIsSavedFile = video ? Tab2Fragment.mIsSavedFile : Tab1Fragment.mIsSavedFile;

				if (mIsSavedFile) {
					ImageVideoMedia imageVideoMedia = getItem(pos);
					// Example: when mSaveLocation is 0, this gives the DCIM path, then "/", the
					// tab's DIR_NAME, "/" and the display name, such as "a.jpg".
					String filePath = MediaUtil.getSaveDirectory(video ? Tab2Fragment.DIR_NAME : Tab1Fragment.DIR_NAME) + "/" + imageVideoMedia.display_name;
					Intent intent = new Intent(Intent.ACTION_VIEW);
					File file = new File(filePath);
					intent.setDataAndType(Uri.fromFile(file), (video ? "video/*" : "image/*"));
					maincon.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}

}
