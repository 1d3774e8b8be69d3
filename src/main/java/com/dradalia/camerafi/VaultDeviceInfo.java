/*
 * Holds a device's format, width, height and frame values as plain ints, all 0 until setAll runs.
 * Code outside the class reads them through the getters and can write them only all at once with
 * setAll, since the single setters are private.
 */
package com.dradalia.camerafi;

public class VaultDeviceInfo
{

    private int format;
    private int width;
    private int height;
    private int frame;

    public int getFormat()
    {
        return format;
    }

    private void setFormat(int format)
    {
        this.format = format;
    }

    public int getWidth()
    {
        return width;
    }

    private void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    private void setHeight(int height)
    {
        this.height = height;
    }

    public int getFrame()
    {
        return frame;
    }

    private void setFrame(int frame)
    {
        this.frame = frame;
    }

    public void setAll(int format, int width, int height, int frame)
    {
        this.format = format;
        this.width = width;
        this.height = height;
        this.frame = frame;
    }
}
