/*
 * Holds the watermark bitmap with its size and placement, and turns it into raw pixel bytes.
 * changeImgFiletoByteArr picks a bundled PNG by resolution through GetWatermarkPath, decodes and
 * positions it, and returns its pixels. createWaterMark loads a chosen image at a scale instead.
 * Both recycle the previous bitmap and update width and height. setRemoved(true) zeroes the size
 * and makes changeImgFiletoByteArr return null.
 */
package com.dradalia.camerafi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import unnamed.ResourceCopier2;

public class Watermark
{
    private int width;
    private int height;
    private boolean enabled = true;

    private Bitmap watermarkBitmap = null;
    private int watermarkX = 0;
    private int watermarkY = 0;
    private int type = 0;

    private boolean customWatermark = false;
    private boolean removed = false;

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public boolean getFlag()
    {
        return enabled;
    }

    public Bitmap getWatermarkBitmap()
    {
        return watermarkBitmap;
    }

    public void setWatermarkBitmap(Bitmap m)
    {
        watermarkBitmap = m;
    }

    public int getmWatermarkX()
    {
        return watermarkX;
    }

    public void setmWatermarkX(int mWatermarkX)
    {
        this.watermarkX = mWatermarkX;
    }

    public int getmWatermarkY()
    {
        return watermarkY;
    }

    public void setmWatermarkY(int mWatermarkY)
    {
        this.watermarkY = mWatermarkY;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public boolean isCustomWatermark()
    {
        return customWatermark;
    }

    public void setCustomWatermark(boolean customWatermark)
    {
        this.customWatermark = customWatermark;
    }

    public boolean isRemoved()
    {
        return removed;
    }

    /**
     * Clearing the flag does not restore the size; the next bitmap load sets it again.
     */
    public void setRemoved(boolean b)
    {
        removed = b;
        if (b) {
            width = 0;
            height = 0;
        }
    }

    /**
     * Brackets are 1750 and up for 1920p, 1450–1749 for 1600p, 1000–1449 for 1280p, 800–999 for
     * 800p, 700–799 for 720p and 0–699 for 640p, with the -02 name when mainWidget is false; for
     * example, 1080 gives 1280p.png. The file under /watermark/ is copied into the cache
     * directory, and the cache path is returned even if the copy throws.
     */
    public String GetWatermarkPath(Context context, int screenResolution, boolean mainWidget)
    {
        String resouce = null;

        if (screenResolution >= 1750) {
            if (mainWidget == true) {
                resouce = "1920p.png";
            } else {
                resouce = "1920p-02.png";
            }
        } else if (screenResolution >= 1450 && screenResolution < 1750) {
            if (mainWidget == true) {
                resouce = "1600p.png";
            } else {
                resouce = "1600p-02.png";
            }
        } else if (screenResolution >= 1000 && screenResolution < 1450) {
            if (mainWidget == true) {
                resouce = "1280p.png";
            } else {
                resouce = "1280p-02.png";
            }
        } else if (screenResolution >= 800 && screenResolution < 1000) {
            if (mainWidget == true) {
                resouce = "800p.png";
            } else {
                resouce = "800p-02.png";
            }
        } else if (screenResolution >= 700 && screenResolution < 800) {
            if (mainWidget == true) {
                resouce = "720p.png";
            } else {
                resouce = "720p-02.png";
            }
        } else if (screenResolution >= 0 && screenResolution < 700) {
            if (mainWidget == true) {
                resouce = "640p.png";
            } else {
                resouce = "640p-02.png";
            }
        }

        String filePath = new StringBuilder(context.getCacheDir().getAbsolutePath()).append("/").append(resouce).toString();

        resouce = new StringBuilder("/").append("watermark").append("/").append(resouce).toString();
        try {
            ResourceCopier2.copyResource(resouce, filePath);
        } catch (IOException e) {
            e.printStackTrace();
            vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
        }

        vl.e(vl.getMethodName());

        return filePath;
    }

    public byte[] changeImgFiletoByteArr(Context context, int screenResolution, int pixelOffset, int pixelFormat) {

        vl.s(vl.getMethodName());

        byte[] result = null;

        if (isRemoved())
            return null;

        // Only pixel format 32 selects the main-widget image.
        boolean mainWidget = (pixelFormat == 32) ? true : false;

        ByteBuffer byteBuffer = null;

        try {
            // A custom watermark skips loading and reuses the bitmap set earlier through
            // setWatermarkBitmap or createWaterMark.
            if (customWatermark == false) {
                String uri = GetWatermarkPath(context, screenResolution, mainWidget);
                Bitmap watermark = ((BitmapDrawable) BitmapDrawable.createFromPath(uri)).getBitmap();

                width = watermark.getWidth();
                height = watermark.getHeight();

                // Right edge inset by one twentieth of pixelOffset, bottom the same inset above
                // pixelOffset. For example, resolution 1920, pixelOffset 1080 and a 200x60 image
                // give x 1666 and y 966.
                setmWatermarkX(screenResolution - width - pixelOffset / 20);
                setmWatermarkY(pixelOffset - height - pixelOffset / 20);

                if (watermarkBitmap != null) {
                    watermarkBitmap.recycle();
                }
                watermarkBitmap = Bitmap.createScaledBitmap(watermark, width, height, true);
            }

            // The array length equals getByteCount in the bitmap's own config, so a 200x60
            // ARGB_8888 image gives 48000 bytes.
            if (watermarkBitmap != null) {
                byteBuffer = ByteBuffer.allocate(watermarkBitmap.getByteCount());
                watermarkBitmap.copyPixelsToBuffer(byteBuffer);
            }
        } catch (Exception e) {
            vl.l(vl.getMethodName(), e.toString());
            vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
        }

        vl.e(vl.getMethodName());

        if (byteBuffer != null) {
            result = byteBuffer.array();
        }

        return result;
    }

    /**
     * Scale applies to both sides, e.g. 400x200 at 0.5 gives 200x100. The previous bitmap is
     * recycled and the size fields follow the new one. A file that cannot be decoded returns null
     * and keeps the previous bitmap.
     */
    public Bitmap createWaterMark(File imgFile, double scale)
    {
        Bitmap imgBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        if (imgBitmap == null) {
            return null;
        }
        if (watermarkBitmap != null) {
            watermarkBitmap.recycle();
        }

        // Casting truncates, so 401x201 at 0.5 gives 200x100. A scale that yields 0 makes
        // createScaledBitmap throw.
        int targetWidth = (int) (imgBitmap.getWidth() * scale);
        int targetHeight = (int) (imgBitmap.getHeight() * scale);

        watermarkBitmap = Bitmap.createScaledBitmap(imgBitmap, targetWidth, targetHeight, true);

        width = watermarkBitmap.getWidth();
        height = watermarkBitmap.getHeight();

        return watermarkBitmap;
    }
}
