/*
 * Callback for picture events, given one of three action codes and a success flag.
 */
package com.dradalia.camerafi;

public interface PictureTakeListener
{
	public static final int ACTION_TAKE_PICTURE = 0;
	public static final int ACTION_STILL_TRIGGER = 1;
	public static final int ACTION_PICTURE_READY = 2;

	void onReceive(int action, boolean success);
}
