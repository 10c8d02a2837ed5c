/*
 * Holds one particle of a 2D effect, which is either a short line (spark) or a sprite drawn from a
 * horizontal strip of square frames. Initialize sets its whole start state, so one instance can be
 * reused. While ttl is positive, Update advances it one tick: it moves the particle, spins it,
 * picks the animation frame and grows the target rectangle. Draw then paints it through the shared
 * BitmapManager. Positions are kept in dip and converted to pixels with Screen.
 */
package com.nordano.lib.particleengine;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.nordano.lib.managers.BitmapManager;
import com.nordano.lib.utils.Screen;
import com.nordano.linkit.lib.Consts;

public class Particle {
	public static final int LINE_WIDTH = 2;

	private int type;
	private int particleRef;

	private double dipX, dipY, velocityX, velocityY, angularVelocity, size;
	private int color;
	/**
	 * Counts the ticks left to live; ParticleEngine reads and writes it directly, using 0 for a
	 * particle that just expired and -1 for a free pool slot.
	 */
	public int ttl;
	private int max_ttl;
	private double angle;

	private BitmapManager bm;

	private int width, height;
	private int frames;
	private int frame_size;

	/**
	 * Sine and cosine of the spark direction, cached in Initialize and reused on each Update to
	 * move the line and place its end point.
	 */
	private double sin, cos;

	final private int SIZE_DIVISOR = 3;

	/**
	 * Divides the per-tick growth of a sprite; a value of 2 adds one pixel of width and height for
	 * every two ticks lived.
	 */
	private float scaleSpeedInverse = 1.0f;
	// ------------------------------------------------------------------------
	
	private Point leftTopPix;
	private Rect sourceRectPix;
	private Rect destRectPix;
	private Point startDip;
	private Point endDip;
	// ------------------------------------------------------------------------
	
	public Particle() {
		leftTopPix = new Point();
		sourceRectPix = new Rect();
		destRectPix = new Rect();
		startDip = new Point();
		endDip = new Point();
		bm = BitmapManager.getInstance();
	}

	// ------------------------------------------------------------------------
	
	public void Initialize(int type, int particleRef, int positionX, int positionY,
			double velocityX, double velocityY, double angle,
			double angularVelocity, int color, double size, int ttl, float scaleSpeedInverse) {
		// ---------------------------------------------------------

		if (bm == null) {
			bm = BitmapManager.getInstance();
		}

		this.type = type;
		this.particleRef = particleRef;
		dipX = positionX;
		dipY = positionY;
		this.velocityX = velocityX;
		this.velocityY = velocityY;
		this.angle = angle;
		this.angularVelocity = angularVelocity;
		this.color = color;
		this.size = size;
		this.max_ttl = ttl;
		this.ttl = ttl;
		this.scaleSpeedInverse = scaleSpeedInverse;

		leftTopPix.x = Screen.dipToPixel_X((int)dipX);
		leftTopPix.y = Screen.dipToPixel_Y((int)dipY);

		// type 3: line (spark) particle
		if (type == Consts.SPARKS) {
			// Subtracting 90 degrees makes angle 0 point up on screen: angle 0 gives cos 0 and sin
			// -1, so the end point lands size dip above the start.
			double angleRads = (((angle-90.0) * Math.PI) / 180.0);
			this.cos = Math.cos(angleRads);
			this.sin = Math.sin(angleRads);
			startDip.set((int)dipX, (int)dipY);
			endDip.set((int)(dipX + size * cos), (int)(dipY + size * sin));
		} else {
			if (bm != null) {
				width = bm.getBitmapWidth(particleRef);
				height = bm.getBitmapHeight(particleRef);
			} else {
				width = 90; // fallback size
				height = 90;
			}
			
			// The bitmap is read as a horizontal strip of square frames whose side is the height;
			// for example, a 360 by 90 image gives 4 frames of 90 pixels.
			frames = width / height;
			frame_size = height;

			sourceRectPix.set(0, 0, frame_size, height);
			
			// size is the line length for lines and a scale of the animation frame size for others
			int scrWidthPix = (int)(Screen.dipToPixel_X((float)(frame_size*size))/SIZE_DIVISOR + (max_ttl-ttl)/scaleSpeedInverse);
			int scrHeightPix = (int)(Screen.dipToPixel_Y((float)(height*size))/SIZE_DIVISOR + (max_ttl-ttl)/scaleSpeedInverse);
			
			destRectPix.set(leftTopPix.x, leftTopPix.y, leftTopPix.x + scrWidthPix, leftTopPix.y + scrHeightPix);
		}
	}

	// ------------------------------------------------------------------------
	
	public void Update() {
		if (ttl > 0) {
			ttl--;
			angle += angularVelocity;

			if (type == Consts.SPARKS) {
				// Sparks travel along their own direction at speed velocityX; velocityY is not
				// used for them.
				dipX += velocityX * cos;
				dipY += velocityX * sin;
				startDip.set((int)dipX, (int)dipY);
				endDip.set((int)(dipX + size * cos), (int)(dipY + size * sin));

			} else {
				dipX += velocityX;
				dipY += velocityY;

				leftTopPix.x = Screen.dipToPixel_X((int)dipX);
				leftTopPix.y = Screen.dipToPixel_Y((int)dipY);

				// set corrected current frame
				if (ttl >= frames) {
					sourceRectPix.set(0, 0, frame_size, height);
				} else {
					int x = frame_size * (frames - ttl - 1);
					sourceRectPix.set(x, 0, frame_size + x, height);
				}

				// size is the line length for lines and a scale of the animation frame size for others
				int scrWidthPix = (int)(Screen.dipToPixel_X((float)(frame_size*size))/SIZE_DIVISOR + (max_ttl-ttl)/scaleSpeedInverse);
				int scrHeightPix = (int)(Screen.dipToPixel_Y((float)(height*size))/SIZE_DIVISOR + (max_ttl-ttl)/scaleSpeedInverse);
				
				// keep the sizes odd
				if (scrWidthPix%2 == 0) {
					scrWidthPix++;
				}
				if (scrHeightPix%2 == 0) {
					scrHeightPix++;
				}
				
				destRectPix.set(leftTopPix.x, leftTopPix.y, leftTopPix.x + scrWidthPix, leftTopPix.y + scrHeightPix);
			}
		}
	}

	// ------------------------------------------------------------------------
	
	public void Draw(Canvas c) {
		// Nothing is drawn once ttl is zero or negative, or when no BitmapManager is available.
		if (!((ttl <= 0) || (bm == null))) {
			if (type == Consts.SPARKS) {
				 // The spark end points are passed in dip, unlike the pixel rectangles used for
				 // sprites.
				 bm.drawLine(c, startDip, endDip, color, LINE_WIDTH);

			} else {
				bm.drawBitmap(c, particleRef, sourceRectPix, destRectPix, (int)angle);
			}
		}
	}
}
