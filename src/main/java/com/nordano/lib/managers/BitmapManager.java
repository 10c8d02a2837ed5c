package com.nordano.lib.managers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.nordano.lib.utils.Screen;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The one store of decoded bitmaps, kept by int key: a drawable id, or a key a component derives
 * for a bitmap it composed itself. Positions passed as plain ints are in dip; Rects and Points
 * are in pixels.
 */
public class BitmapManager
{
	private static BitmapManager instance;

	private Resources resources;
	/**
	 * Read by the game thread while the UI thread adds the bitmaps of a new level.
	 */
	private ConcurrentHashMap<Integer, Bitmap> bitmaps = new ConcurrentHashMap<Integer, Bitmap>();
	private ConcurrentHashMap<Integer, BitmapFrames> bitmapFrames = new ConcurrentHashMap<Integer, BitmapFrames>();

	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private BitmapManager(Resources resources)
	{
		this.resources = resources;
	}

	/**
	 * Makes the instance once; later calls keep the bitmaps already stored.
	 */
	public static synchronized void init(Resources resources)
	{
		if (instance == null)
		{
			instance = new BitmapManager(resources);
		}
	}

	public static BitmapManager getInstance()
	{
		return instance;
	}

	/**
	 * Decodes a drawable once.
	 */
	public void addBitmap(int ref)
	{
		if (!bitmaps.containsKey(ref))
		{
			Bitmap bitmap = BitmapFactory.decodeResource(resources, ref);
			if (bitmap != null)
			{
				bitmaps.put(ref, bitmap);
			}
		}
	}

	/**
	 * Stores a bitmap under the given key, replacing what was there.
	 */
	public void addBitmap(int ref, Bitmap bitmap)
	{
		bitmaps.put(ref, bitmap);
	}

	public Bitmap getBitmap(int ref)
	{
		return bitmaps.get(ref);
	}

	public int getBitmapWidth(int ref)
	{
		return bitmaps.get(ref).getWidth();
	}

	public int getBitmapHeight(int ref)
	{
		return bitmaps.get(ref).getHeight();
	}

	public void deleteBitmap(int ref)
	{
		bitmaps.remove(ref);
	}

	/**
	 * Draws the whole bitmap with its top left corner at a dip position.
	 */
	public void drawBitmap(Canvas c, int ref, int xDip, int yDip)
	{
		Bitmap bitmap = bitmaps.get(ref);
		if (bitmap != null)
		{
			c.drawBitmap(bitmap, Screen.dipToPixel_X(xDip), Screen.dipToPixel_Y(yDip), paint);
		}
	}

	public void drawBitmap(Canvas c, int ref, Rect srcPix, Rect dstPix)
	{
		Bitmap bitmap = bitmaps.get(ref);
		if (bitmap != null)
		{
			c.drawBitmap(bitmap, srcPix, dstPix, paint);
		}
	}

	/**
	 * Draws turned by angle degrees about the destination's centre.
	 */
	public void drawBitmap(Canvas c, int ref, Rect srcPix, Rect dstPix, int angle)
	{
		Bitmap bitmap = bitmaps.get(ref);
		if (bitmap != null)
		{
			c.save();
			c.rotate(angle, dstPix.exactCenterX(), dstPix.exactCenterY());
			c.drawBitmap(bitmap, srcPix, dstPix, paint);
			c.restore();
		}
	}

	/**
	 * Draws under the matrix; a null paint draws plainly.
	 */
	public void drawBitmap(Canvas c, int ref, Matrix matrix, Rect srcPix, Rect dstPix, Paint p)
	{
		Bitmap bitmap = bitmaps.get(ref);
		if (bitmap != null)
		{
			c.save();
			c.concat(matrix);
			c.drawBitmap(bitmap, srcPix, dstPix, p != null ? p : paint);
			c.restore();
		}
	}

	public void drawBitmap(Canvas c, int ref, Matrix matrix, Point topLeftPix, Paint p)
	{
		Bitmap bitmap = bitmaps.get(ref);
		if (bitmap != null)
		{
			c.save();
			c.concat(matrix);
			c.drawBitmap(bitmap, topLeftPix.x, topLeftPix.y, p != null ? p : paint);
			c.restore();
		}
	}

	public void drawText(Canvas c, Paint p, int xDip, int yDip, String text)
	{
		c.drawText(text, Screen.dipToPixel_X(xDip), Screen.dipToPixel_Y(yDip), p);
	}

	/**
	 * Draws a line between two dip points, width in pixels.
	 */
	public void drawLine(Canvas c, Point fromDip, Point toDip, int color, int width)
	{
		linePaint.setColor(color);
		linePaint.setStrokeWidth(width);
		c.drawLine(Screen.dipToPixel_X(fromDip.x), Screen.dipToPixel_Y(fromDip.y),
				Screen.dipToPixel_X(toDip.x), Screen.dipToPixel_Y(toDip.y), linePaint);
	}

	/**
	 * Draws one bitmap over another at a pixel offset; base must be mutable.
	 */
	public void overlayBitmap(Bitmap base, int dx, int dy, Bitmap over)
	{
		new Canvas(base).drawBitmap(over, dx, dy, paint);
	}

	/**
	 * The frames of the bitmap under ref, made on first use by reading it as a horizontal strip
	 * of square frames.
	 */
	public BitmapFrames getBitmapFrame(int ref)
	{
		BitmapFrames frames = bitmapFrames.get(ref);
		if (frames == null)
		{
			Bitmap bitmap = bitmaps.get(ref);
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			frames = new BitmapFrames(ref, w, h, w / h, 1);
			bitmapFrames.put(ref, frames);
		}
		return frames;
	}

	public void drawBitmapFrame(Canvas c, int ref, int frameIndex, Point topLeftDip, int angle)
	{
		getBitmapFrame(ref).drawFrame(c, frameIndex, topLeftDip, angle);
	}

	public void deleteBitmapFrame(int ref)
	{
		BitmapFrames frames = bitmapFrames.remove(ref);
		if (frames != null)
		{
			frames.release();
		}
	}
}
