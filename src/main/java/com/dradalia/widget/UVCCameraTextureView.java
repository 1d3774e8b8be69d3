/*
 * Sizes a TextureView so a camera preview keeps a requested aspect ratio inside a screen area
 * built from injected display metrics and status bar height. Callers set the metrics, status bar
 * height, portrait position and view mode, then call setAspectRatio, which requests a layout pass.
 * onMeasure then computes the fitted size, clamps the view's on-screen bounds into a rectangle,
 * and forces exact measure specs. Because viewMode and previewRect are static, every instance
 * shares them, and the last instance to measure sets the rectangle.
 */
package com.dradalia.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.TextureView;

import com.dradalia.camerafi.vl;

import unnamed.CameraActionCallback;
import unnamed.PreviewController;

public class UVCCameraTextureView extends TextureView implements PreviewController {

    /**
     * The initial -1, or zero, leaves measuring to the superclass; onMeasure only fits the preview
     * when this is above zero.
     */
    private double aspectRatio = -1;

    /**
     * Zero makes the preview cover the available area, with one side overflowing; any other value
     * fits it inside the area.
     */
    private static int viewMode;
    private DisplayMetrics dm;
    private int portraitOffset = 0;
    /**
     * Percentage of the free height used in portrait, with the offset subtracted from it: offset
     * 10 and ratio 100 keep 90%.
     */
    private int portraitRatio = 100;
    /**
     * Must be set, as must dm, before a positive aspect ratio is measured; dm is dereferenced
     * without a null check.
     */
    private int statusBarHeight = -1;
    private static Rect previewRect;
    private CameraActionCallback rulerListener;
    private boolean hidden = false;

    /**
     * Returns the clamped screen rectangle from the latest fitted measure by any instance, or null
     * before any has happened.
     */
    public Rect getPreviewRect() {
        return previewRect;
    }

    public UVCCameraTextureView(Context context) {
        this(context, null, 0);
    }

    public UVCCameraTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UVCCameraTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Negative ratios throw; zero is accepted but turns fitting off in onMeasure. requestLayout
     * makes the new ratio take effect on the next measure pass.
     */
    @Override
    public void setAspectRatio(double ratio) {
        vl.s("UVCCameraTextureView - " + vl.getMethodName());
        if (ratio < 0) {
            throw new IllegalArgumentException();
        }
        aspectRatio = ratio;
        requestLayout();
        vl.e("UVCCameraTextureView - " + vl.getMethodName());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int iviewWidth;
        int iviewHeight;

        vl.s("UVCCameraTextureView - " + vl.getMethodName());
        vl.l("UVCCameraTextureView - " + vl.getMethodName(), "mRequestedAspect : %f",aspectRatio);

        if (aspectRatio > 0) {

            // Starts from the whole screen minus the status bar, not from the parent's measure
            // specs, which are ignored whenever fitting applies.
            iviewWidth = dm.widthPixels;
            iviewHeight = dm.heightPixels - statusBarHeight;

            // Portrait is detected by height exceeding width; for 1080x1920 with no status bar,
            // ratio 100 and offset 20, the height becomes 1920*80/100 = 1536.
            if (iviewHeight > iviewWidth) {
                iviewHeight = iviewHeight * (portraitRatio - portraitOffset) / 100;
            }

            vl.l("UVCCameraTextureView - " + vl.getMethodName(), "%d %d", iviewWidth, iviewHeight);

            final int horizontalPadding = getPaddingLeft() + getPaddingRight();
            final int verticalPadding = getPaddingTop() + getPaddingBottom();

            iviewWidth -= horizontalPadding;
            iviewHeight -= verticalPadding;

            final double viewAspectRatio = (double)iviewWidth / iviewHeight;
            // Positive when the requested ratio is wider than the area: 16/9 (about 1.778) against
            // 1080x1536 (about 0.703) gives about 1.53.
            final double aspectDifference = aspectRatio / viewAspectRatio - 1;

            vl.l("UVCCameraTextureView - " + vl.getMethodName(), "%f", aspectDifference);
            vl.l("UVCCameraTextureView - " + vl.getMethodName(), "%d %d", iviewWidth, iviewHeight);

            // Continuing the example, mode 0 keeps the height and widens to 1536*1.778+0.5, or
            // 2731, covering the area; other modes keep the width and set the height to
            // 1080/1.778+0.5, or 608, fitting inside it.
            if (viewMode == 0) {

                if (aspectDifference > 0) {
                    iviewWidth = (int) (iviewHeight * aspectRatio + 0.5);
                } else {
                    iviewHeight = (int) (iviewWidth / aspectRatio + 0.5);
                }

            } else {

                if (aspectDifference > 0) {
                    iviewHeight = (int) (iviewWidth / aspectRatio + 0.5);
                } else {
                    iviewWidth = (int) (iviewHeight * aspectRatio + 0.5);
                }
            }

            vl.l("UVCCameraTextureView - " + vl.getMethodName(), "%d %d", iviewWidth,
                    iviewHeight);

            // Hiding still runs the measure, but at zero content size, so only padding remains and
            // the stored rectangle becomes empty.
            if (hidden) {
                iviewWidth = 0;
                iviewHeight = 0;
            }

            // Bounds use the view's current position, clamped to the screen minus the status bar;
            // the inclusive maximums become the exclusive right and bottom edges of the Rect
            // below.
            int minX = (int)getX();
            int maxX = minX+iviewWidth-1;
            int minY = (int)getY();
            int maxY = minY+iviewHeight-1;

            if (minX < 0)
                minX = 0;

            if (maxX > dm.widthPixels-1)
                maxX = dm.widthPixels-1;

            if (minY < 0)
                minY = 0;

            if (maxY > dm.heightPixels-statusBarHeight-1)
                maxY = dm.heightPixels-statusBarHeight-1;

            logBounds(minX, maxX, minY, maxY);

            previewRect = new Rect(minX, minY, maxX+1, maxY+1);

            vl.l("UVCCameraTextureView - " + vl.getMethodName(), "%d %d", iviewWidth, iviewHeight);

            // EXACTLY specs make the superclass adopt the computed size, with the padding added
            // back.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(iviewWidth + horizontalPadding, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(iviewHeight + verticalPadding, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        vl.e("UVCCameraTextureView - " + vl.getMethodName());
    }

    public int getViewMode() {
        return viewMode;
    }

    /**
     * Static, so a mode set on any instance applies to all of them at their next measure; no
     * layout is requested here.
     */
    public void setViewMode(int mode) {
        UVCCameraTextureView.viewMode = mode;
    }

    /**
     * Takes effect only at the next measure pass, and only while the aspect ratio is positive.
     */
    public void setHideUVCCameraTextureView(boolean hide)
    {
        hidden = hide;
    }

    public void setUVCCameraTextureViewPortraitPosition(int offset, int ratio)
    {
        portraitOffset = offset;
        portraitRatio = ratio;
    }

    public void setDm(DisplayMetrics dm)
    {
        this.dm = dm;
    }

    public void setStatusBarHeight(int height)
    {
        statusBarHeight = height;
    }

    public void setRulerListener(CameraActionCallback listener) {
        this.rulerListener = listener;
    }

    /**
     * Logs the clamped inclusive bounds that onMeasure computed.
     */
    private void logBounds(int minX, int maxX, int minY, int maxY)
    {
        vl.s(vl.getMethodName());
        vl.l(vl.getMethodName(),"minX:%d, maxX:%d, minX:%d, maxX:%d",minX, maxX, minY, maxY);

        if (rulerListener != null) {
            // the listener is not notified here
            CameraActionCallback listener = rulerListener;
        }
        vl.e(vl.getMethodName());
    }
}
