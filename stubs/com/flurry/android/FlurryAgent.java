package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK (the service is not reached here): logs each call.
 */
public class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "session started: " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "session ended");
	}

	public static void onError(String errorId, String message, String errorClass)
	{
		Log.i(TAG, "error " + errorId + ": " + message + " " + errorClass);
	}
}
