package com.mobfox.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the MobFox SDK's MobFoxView (no ad server can be reached here). A plain empty
 * view; a load answers as an unreachable ad server would: bannerLoadFailed, delivered on the main
 * thread.
 */
public class MobFoxView extends View
{
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private BannerListener listener;
	private final Runnable failure = new Runnable()
	{
		@Override
		public void run()
		{
			if (listener != null)
			{
				listener.bannerLoadFailed(new RequestException("ad server unreachable"));
			}
		}
	};

	public MobFoxView(Activity activity, String publisherId, Mode mode, boolean includeLocation, boolean animation)
	{
		super(activity);
	}

	public void setBannerListener(BannerListener listener)
	{
		this.listener = listener;
	}

	/**
	 * May be called from any thread.
	 */
	public void loadNextAd()
	{
		mainHandler.post(failure);
	}

	public void pause()
	{
		mainHandler.removeCallbacks(failure);
	}
}
