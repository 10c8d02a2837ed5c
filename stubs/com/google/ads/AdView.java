package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the AdMob SDK's AdView (no ad server can be reached here). An empty view the size
 * of its ad, in dip; a load answers as an unreachable ad server would: onFailedToReceiveAd with
 * NETWORK_ERROR, delivered on the main thread.
 */
public class AdView extends View implements Ad
{
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final AdSize size;
	private AdListener listener;
	private final Runnable failure = new Runnable()
	{
		@Override
		public void run()
		{
			if (listener != null)
			{
				listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NETWORK_ERROR);
			}
		}
	};

	public AdView(Activity activity, AdSize size, String publisherId)
	{
		super(activity);
		this.size = size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize(Math.round(size.width * density), widthMeasureSpec),
				resolveSize(Math.round(size.height * density), heightMeasureSpec));
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		mainHandler.post(failure);
	}

	public void stopLoading()
	{
		mainHandler.removeCallbacks(failure);
	}

	@Override
	public boolean isReady()
	{
		return false;
	}
}
