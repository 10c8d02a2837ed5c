package com.nordano.lib.managers;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.nordano.lib.utils.Screen;

/**
 * Animation bitmap (sprite) split into frames;
 * gives the area of one frame of the animation
 * and draws it
 * 
 */
public class BitmapFrames {

    private float frameWidthPix;
    private float frameHeightPix;

    private int horFrameCount;
    private int bitmapRef;

    /**
     * These rects are reused on every draw, so each call overwrites the previous values.
     */
    private Rect drawFrameSourceRect = new Rect();
    private Rect drawFrameDestRectPix = new Rect();

    private BitmapManager bitmapManager = BitmapManager.getInstance();

    private int bmWidthPix; // bitmap width
    private int bmHeightPix; // bitmap height

    /**
     * constructor
     * 
     * @param bitmapRef bitmap resource
     * 
     * @param horFrameCount horizontal frame count
     * @param verFrameCount vertical frame count
     */
    public BitmapFrames(int bitmapRef, int bitmapWidth, int bitmapHeight, int horFrameCount,
            int verFrameCount) {

        this.bitmapRef = bitmapRef;
        this.bmWidthPix = bitmapWidth;
        this.bmHeightPix = bitmapHeight;
        this.horFrameCount = horFrameCount;

        // Integer division happens before the float store, so any remainder is dropped: a
        // 100-pixel-wide bitmap with 3 columns gives frames 33 wide. A zero frame count throws
        // ArithmeticException.
        frameWidthPix = (this.bmWidthPix / horFrameCount);
        frameHeightPix = (this.bmHeightPix / verFrameCount);
    }

    /**
     * Release all references to allow GC job.
	 */
    public void release() {
        // After this, drawFrame throws NullPointerException.
        bitmapManager = null;
    }

    /**
     * Obtain one specific frame of animation
     * 
     * @param frameIndex index of frame,i.e. 0, 1, 2, ...
     * @param frame rectangle for storing size of frame
     */
    private void getFrame(int frameIndex, Rect frame) {

        int row, column;

        // Frames are numbered row by row. With 4 columns, index 6 is row 1, column 2.
        row = frameIndex / horFrameCount;
        column = frameIndex % horFrameCount;

        frame.left = (int) (column * frameWidthPix);
        frame.top = (int) (row * frameHeightPix);
        frame.right = (int) (frame.left + frameWidthPix);
        frame.bottom = (int) (frame.top + frameHeightPix);

    }

    /**
     * Display one specific frame of sprite(frameIndex) in a view at
     * (topLeftDip)
     * 
     * @param canvas Canvas on which to draw BitMap
     * 
     * @param frameIndex index of frame,i.e. 0, 1, 2, ...
     * @param topLeftDip desired top left position, in Android co-ordinates, 0 being top left
     * @param angle rotation angle
     */
    public void drawFrame(Canvas canvas, int frameIndex, Point topLeftDip, int angle) {
        getFrame(frameIndex, drawFrameSourceRect);

        drawFrameDestRectPix.left = Screen.dipToPixel_X(topLeftDip.x);
        drawFrameDestRectPix.top = Screen.dipToPixel_Y(topLeftDip.y);
        // The destination has the same pixel size as the source frame, so the frame is drawn
        // unscaled. Only its position is converted from dip.
        drawFrameDestRectPix.right = drawFrameDestRectPix.left + (int) frameWidthPix;
        drawFrameDestRectPix.bottom = drawFrameDestRectPix.top + (int) frameHeightPix;

        bitmapManager.drawBitmap(canvas, bitmapRef, drawFrameSourceRect, drawFrameDestRectPix,
                angle);
    }

    public int getSingleFrameWidthPix() {
        return (int) frameWidthPix;
    }

    public int getSingleFrameHeightPix() {
        return (int) frameHeightPix;
    }

}
