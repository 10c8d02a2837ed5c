package com.nordano.lib.managers;

import android.content.Context;
import android.os.Vibrator;

import com.nordano.linkit.lib.Settings;

/**
 * Vibrates the device, only while the vibration setting is on.
 */
public class VibratorManager
{
	private static VibratorManager instance;

	private Vibrator vibrator;

	private VibratorManager(Context context)
	{
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Makes the instance once.
	 */
	public static synchronized void init(Context context)
	{
		if (instance == null)
		{
			instance = new VibratorManager(context);
		}
	}

	public static VibratorManager getInstance()
	{
		return instance;
	}

	/**
	 * Vibrates once for ms milliseconds after waiting waitMs.
	 */
	public void vibrate(long waitMs, long ms)
	{
		if (vibrator != null && Settings.vibrateOn)
		{
			vibrator.vibrate(new long[] {waitMs, ms}, -1);
		}
	}
}
