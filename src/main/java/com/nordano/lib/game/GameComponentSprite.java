package com.nordano.lib.game;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.nordano.lib.managers.BitmapManager;
import com.nordano.lib.utils.Screen;

/**
 * Base class for sprite objects Handles basic functionality like initializing,
 * cleanup, update state and drawing from associated bitmapManager which is
 * using for getting stored bitmaps
 * 
 * 
 */
public class GameComponentSprite
{
	/**
	 * sprite position in dip
	 */
	private Point posDip = new Point(0, 0);

	/**
	 * reference to the stored bitmap frames of this sprite
	 */
	private int spriteFramesBitmapRef;

	/**
	 * indexes of bitmap frames for each animation step
	 */
	private int[] frameIndexSequence;
	/**
	 * timings of frames switchings for each animation step
	 */
	private int[] frameDelaySequence;
	/**
	 * current bitmap frame index drawing
	 */
	private int curFrameIndexToDraw;

	/**
	 * total number of animation steps
	 */
	private int totalFramesCount;
	/**
	 * total length of animation cycle in ms
	 */
	private int animationCycleLengthMs;
	/**
	 * was anumation set to run in a loop
	 */
	private boolean isLooped;

	/**
	 * sprite size in pixels
	 */
	private int frameWidthPix;
	private int frameHeightPix;
	/**
	 * sprite size in dip
	 */
	private int frameWidthDip;
	private int frameHeightDip;
	/**
	 * center position of the sprite on the screen
	 */
	private Point centerDip = new Point(0, 0);

	/**
	 * animation state - is it animating now
	 */
	private boolean isFinished = false;
	/**
	 * animation state - is it not stopped
	 */
	private boolean isStarted = false;

	/**
	 * time when current animation started, -1 if not yet known
	 */
	private long timeAnimationStartedMs = -1;
	/**
	 * bitmap manager for storing all resources
	 */
	private BitmapManager bitmapManager;

	/**
	 * method for setting all sprite settings
	 * 
	 * @param spritesBitmapRef
	 *            reference to stored bitmap frames for each animation step
	 * @param frameIndexes
	 *            animation frames order
	 * @param frameDelays
	 *            timings for each frames
	 * @param isLooped
	 *            is looped animation
	 * @param xDip
	 *            position of sprite on screen - horizontal
	 * @param yDip
	 *            position of sprite on screen - vertical
	 */
	public void init(int spritesBitmapRef, int[] frameIndexes, int[] frameDelays, boolean isLooped, int xDip, int yDip)
	{
		// getting playback window for bitmap frames
		this.bitmapManager = BitmapManager.getInstance();
		// storing some settings
		this.spriteFramesBitmapRef = spritesBitmapRef;
		// frameIndexes must be non-empty and frameDelays at least as long, because the cycle
		// length is read from frameDelays at the last frame index.
		this.frameIndexSequence = frameIndexes;
		this.frameDelaySequence = frameDelays;
		this.isLooped = isLooped;

		// set start position of sprite on screen
		posDip.x = xDip;
		posDip.y = yDip;
		// count of frames in this sprite
		totalFramesCount = frameIndexes.length;
		// count time of full cycle of animation
		animationCycleLengthMs = frameDelaySequence[totalFramesCount - 1];
		// set that we are at the beginning of animation
		isFinished = false;		
		isStarted = false;

		// get real pixel sizes for bitmap frame
		frameWidthPix = bitmapManager.getBitmapFrame(spriteFramesBitmapRef).getSingleFrameWidthPix();
		// A bitmap must already be stored under spritesBitmapRef in BitmapManager.
		frameHeightPix = bitmapManager.getBitmapFrame(spriteFramesBitmapRef).getSingleFrameHeightPix();

		// obtain size for current sprite in dip
		frameWidthDip = Screen.pixelToDip_X(frameWidthPix);
		frameHeightDip = Screen.pixelToDip_Y(frameHeightPix);
		// The pixel rect is built from the start position and the frame size in pixels.
		currentRectInPix = new Rect();
		refreshCurrentRect();
	}

	/**
	 * Changes only the ref; the frame sizes and cached rect still come from the bitmap given to
	 * init.
	 */
	public void setBitmapRef(int ref)
	{
		this.spriteFramesBitmapRef = ref;
	}

	/**
	 * clean up all referenced to bitmap manager and bitmap data
	 */
	public void cleanUp()
	{
		// After this, draw does nothing because bitmapManager is null.
		frameIndexSequence = null;
		frameDelaySequence = null;
		totalFramesCount = 0;
		animationCycleLengthMs = 0;
		if (null != bitmapManager)
		{
			bitmapManager.deleteBitmapFrame(spriteFramesBitmapRef);
		}
		bitmapManager = null;
	}

	/**
	 * move this sprite in to new dip position
	 * 
	 * @param xDip
	 * @param yDip
	 */
	public void setPosition(int xDip, int yDip)
	{
		// Unlike the moveSprite methods, this leaves the cached pixel rect as it is, so
		// containsPointPix still tests the previous position.
		posDip.x = xDip;
		posDip.y = yDip;
	}

	/**
	 * 
	 * @return is animation finished
	 */
	public boolean isFinished()
	{
		return isFinished;

	}

	/**
	 * 
	 * @return is sprite started to run
	 */
	public boolean isStarted()
	{
		return isStarted;
	}

	/**
	 * start running sprite
	 */
	public void start()
	{
		isStarted = true;
		// -1 makes the next updateState take its own time as the start, so timing counts from the
		// first update rather than from this call.
		timeAnimationStartedMs = -1;
	}

	/**
	 * Reset sprite state to begining
	 */
	public void reset()
	{
		// The start time is left as it is; start() is what clears it.
		isFinished = false;
		isStarted = false;
	}

	/**
	 * updating state of current sprite: running for how many time, etc
	 * 
	 * @param timeMs
	 *            current time in ms
	 */
	public void updateState(long timeMs)
	{
		if (isStarted && !isFinished)
		{
			if (timeAnimationStartedMs == -1)
			{
				timeAnimationStartedMs = timeMs;
			}
			// Delays are cumulative end times. For example, with delays {100, 250, 400} the cycle
			// is 400 ms and 180 ms picks entry 1; when looped, 450 ms becomes 50 and picks entry
			// 0.
			long deltaTime = timeMs - timeAnimationStartedMs;

			// restart animation if it needs
			if (deltaTime > animationCycleLengthMs)
			{
				// A non-looped sprite stops here and is no longer drawn.
				if (!isLooped)
				{
					isFinished = true;
					isStarted = false;
					return;
				}
				// restart animation cycle
				deltaTime = deltaTime % animationCycleLengthMs;
			}

			// detect current frame id to draw, depending on current time
			for (int i = 0; i < totalFramesCount; i++)
			{
				// recalculate current frame index, based on current time
				if (frameDelaySequence[i] > deltaTime)
				{
					// Entry i covers times below frameDelaySequence[i]. At exactly the cycle
					// length no entry matches, so frame 0 is used.
					curFrameIndexToDraw = frameIndexSequence[i];
					return;
				}
			}
			// some default action
			curFrameIndexToDraw = frameIndexSequence[0];

		}
	}

	/**
	 * draw this sprite onto the canvas
	 * 
	 * @param c
	 *            canvas for drawing
	 * @param angle
	 *            angle in degrees
	 */
	public void draw(Canvas c, int angle)
	{
		// Nothing is drawn before start() or after a non-looped cycle ends.
		if (isStarted && !isFinished)
		{
			if(bitmapManager != null)
			{
				
				bitmapManager.drawBitmapFrame(c, spriteFramesBitmapRef, curFrameIndexToDraw, posDip, angle);
			}
		}
	}

	/**
	 * cached rect in pixels for sprite
	 */
	private Rect currentRectInPix;

	/**
	 * create new rect in pixel and stored it
	 */
	private void refreshCurrentRect()
	{
		// Hit tests use pixels. For example, a 64×48 px frame gives a rect 64 wide and 48 high at
		// the converted position.
		int left = Screen.dipToPixel_X(posDip.x);
		int top = Screen.dipToPixel_Y(posDip.y);
		int right = left + frameWidthPix;
		int bottom = top + frameHeightPix;
		currentRectInPix.set(left, top, right, bottom);
	}

	/**
	 * detect if this sprite and some point on the screen is overlapping
	 * 
	 * @param pointPix
	 *            point in pixel
	 * @return
	 */
	public boolean containsPointPix(Point pointPix)
	{
		// Takes a point in pixels; the rect follows only init and the moveSprite methods.
		return currentRectInPix.contains(pointPix.x, pointPix.y);
	}

	/**
	 * move sprite to new possition
	 * 
	 * @param newPositionDip
	 */
	public void moveSpriteToPositionDip(Point newPositionDip)
	{
		posDip.set(newPositionDip.x, newPositionDip.y);
		refreshCurrentRect();
	}

	/**
	 * move sprite to new possition
	 * 
	 * @param x
	 *            pixel new possition
	 * @param y
	 *            pixel new possition
	 */
	public void moveSpriteToPositionPix(int x, int y)
	{
		posDip.set(Screen.pixelToDip_X(x), Screen.pixelToDip_Y(y));
		refreshCurrentRect();
	}

	/**
	 * get center of the sprite frame
	 * 
	 * @return
	 */
	public Point getCenterDip()
	{
		// Returns the same Point on every call, so callers must copy it to keep a value. Halves
		// round down, e.g. a width of 45 gives 22.
		centerDip.set(posDip.x + frameWidthDip / 2, posDip.y + frameHeightDip / 2);
		return centerDip;
	}

	public Rect destRect()
	{
		// TODO: itialize somewhere and don't create any new
		int delta = 0;
		// This rect is in dip, unlike currentRectInPix, and a new one is made on each call.
		return new Rect(posDip.x + delta, posDip.y + delta, posDip.x + frameWidthDip - delta, posDip.y + frameHeightDip
				- delta);
	}

	/**
	 * Expects a point in dip; null gives false.
	 */
	public boolean DoesIntersect(Point point)
	{
		if (point == null)
			return false;

		return destRect().contains(point.x, point.y);
	}
}
