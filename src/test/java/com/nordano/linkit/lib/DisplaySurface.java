package com.nordano.linkit.lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's display behind a SurfaceView (Robolectric's own holder never creates
 * the surface and has no canvas). Once the view is attached the surface is created, as Android
 * does; lockCanvas draws on a screen-sized bitmap, and each posted frame becomes what the screen
 * shows.
 */
@Implements(SurfaceView.class)
public class DisplaySurface extends ShadowSurfaceView
{
	private final Display display = new Display();

	@Implementation
	@Override
	protected SurfaceHolder getHolder()
	{
		return display;
	}

	@Implementation
	@Override
	protected void onAttachedToWindow()
	{
		for (SurfaceHolder.Callback callback : display.getCallbacks())
		{
			callback.surfaceCreated(display);
			callback.surfaceChanged(display, PixelFormat.RGBA_8888, display.width, display.height);
		}
	}

	/**
	 * A copy of the last frame posted, or null before the first.
	 */
	public Bitmap screen()
	{
		return display.screen();
	}

	static class Display extends FakeSurfaceHolder
	{
		final int width;
		final int height;
		private Bitmap back;
		private Bitmap front;

		Display()
		{
			DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
			width = metrics.widthPixels;
			height = metrics.heightPixels;
		}

		@Override
		public Canvas lockCanvas()
		{
			if (back == null)
			{
				back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(back);
		}

		@Override
		public Canvas lockCanvas(Rect dirty)
		{
			return lockCanvas();
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas)
		{
			front = back.copy(Bitmap.Config.ARGB_8888, false);
		}

		@Override
		public Rect getSurfaceFrame()
		{
			return new Rect(0, 0, width, height);
		}

		synchronized Bitmap screen()
		{
			return front;
		}
	}
}
