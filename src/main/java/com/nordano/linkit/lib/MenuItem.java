/*
 * Holds one menu button: its dip position, pixel hit rectangle, pressed and unpressed bitmap ids,
 * and a star drawn to its left. The constructor computes every rectangle once, and drawButton
 * paints the current image and then the star, turning the star 15 degrees per draw while the
 * pressed image is current.
 */
package com.nordano.linkit.lib;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.nordano.lib.managers.BitmapManager;
import com.nordano.lib.utils.Screen;

public class MenuItem {

	public int refUnpressed;
	public int refPressed;
	public int refCurrent;
	public Rect RectInPix;
	public Point TopLeftPix;
	public boolean locked;
	public int angle = 0;

	public int xDip;
	public int yDip;

	private Rect sourceRectPix = new Rect();
	private Rect destRectPix = new Rect();

	private int w;
	private int h;
	private double size_factor;
	private int wDest;
	private int hDest;

	private BitmapManager bm;

	public MenuItem(BitmapManager bm, int x, int y, int ButtonWidthPix,
			int ButtonHeightPix, int offset, int aUnpressedRef, int aPressedRef,
			boolean aLocked) {
		this.bm = bm;

		xDip = x;
		yDip = y;

		refUnpressed = aUnpressedRef;
		refPressed = aPressedRef;
		locked = aLocked;
		refCurrent = refUnpressed;

		TopLeftPix = new Point(Screen.dipToPixel_X(xDip), Screen
				.dipToPixel_Y(yDip));

		// Starts offset pixels left of the image, so touches on the star area count as hits too.
		RectInPix = new Rect(TopLeftPix.x - offset, TopLeftPix.y, TopLeftPix.x
				+ ButtonWidthPix, TopLeftPix.y + ButtonHeightPix);

		w = bm.getBitmapWidth(R.drawable.star);
		h = bm.getBitmapHeight(R.drawable.star);

		// Scales the star to about 72 dip wide, keeping its aspect: a 144 by 96 star gives factor
		// 0.5 and a 72 by 48 destination.
		size_factor = 72.0 / w;

		sourceRectPix.set(0, 0, w, h);

		wDest = (int) (size_factor * w);
		hDest = (int) (size_factor * h);

		int x1 = xDip - 46;
		int y1 = yDip - 15;
		
		destRectPix.set(Screen.dipToPixel_X(x1), Screen.dipToPixel_Y(y1),
				Screen.dipToPixel_X(x1 + wDest), Screen.dipToPixel_Y(y1 + hDest));
	}

	public void drawButton(Canvas c) {
		if (bm != null) {
			if (refCurrent == refPressed) {
				angle += 15;
			}
			
			bm.drawBitmap(c, refCurrent, xDip, yDip);
			bm.drawBitmap(c, R.drawable.star, sourceRectPix, destRectPix,
					angle);
		}
	}
}
