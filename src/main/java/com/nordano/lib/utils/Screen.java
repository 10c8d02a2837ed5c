package com.nordano.lib.utils;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen properties and conversions between dip and pixels. Game positions are kept in dip and
 * converted to pixels only for drawing and touch tests.
 */
public class Screen
{
	/**
	 * horizontal density of the display in dpi (160 mdpi, 240 hdpi)
	 */
	public static float screenDensityX = 160f;
	/**
	 * display size in dip
	 */
	public static float screenWidthDip;
	public static float screenHeightDip;
	/**
	 * pixels per dip
	 */
	private static float scale = 1f;

	/**
	 * Reads the default display's metrics. Called once, before any component is built.
	 */
	public static void initScreenProperties(WindowManager windowManager)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		scale = metrics.density;
		screenDensityX = metrics.densityDpi;
		screenWidthDip = metrics.widthPixels / scale;
		screenHeightDip = metrics.heightPixels / scale;
	}

	public static int dipToPixel_X(float dip)
	{
		return Math.round(dip * scale);
	}

	public static int dipToPixel_Y(float dip)
	{
		return Math.round(dip * scale);
	}

	public static int pixelToDip_X(int pix)
	{
		return Math.round(pix / scale);
	}

	public static int pixelToDip_Y(int pix)
	{
		return Math.round(pix / scale);
	}
}
