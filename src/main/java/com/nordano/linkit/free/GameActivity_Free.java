/*
 * Free-build game activity that shows a bottom banner flipping between a MobFox view and an AdMob
 * view. A background Looper thread, started in onResume and quit in onPause, handles one refresh
 * message that asks MobFox for its next ad. When MobFox fails or finds none, AdMob is asked
 * instead, and AdMob's result callbacks schedule the next refresh with a delay chosen by the
 * outcome. Whichever network delivers an ad is flipped into view, and m_CurrentVisibility records
 * whether the banner is shown. The class also sets the free level cap and supplies the free game
 * object, dialog and completion action.
 */
package com.nordano.linkit.free;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.nordano.lib.game.GameAction;
import com.nordano.lib.utils.Screen;
import com.nordano.linkit.R;
import com.nordano.linkit.lib.Consts;
import com.nordano.linkit.lib.DialogLevelFinished;
import com.nordano.linkit.lib.GameActivity;
import com.nordano.linkit.lib.GameEx;
import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.Mode;
import com.mobfox.sdk.RequestException;

import java.util.concurrent.CountDownLatch;

public class GameActivity_Free extends GameActivity implements AdListener, BannerListener  {

	private static final int REFRESH_AD_MSG_ID = 101;
	private static final long REFRESH_INTERVAL = 45000L;					//time to refresh paid ads in milliseconds
	private static final long REFRESH_INTERVAL_AFTER_FAILURE = 10000L;		//time to refresh paid ads in milliseconds after failure
	private static final long REFRESH_INTERVAL_AFTER_CRASH = 120000L;		//time to refresh paid ads in milliseconds after an Error from the AdMob lib
	
	private final String AD_KEYWORDS = "online games gaming puzzle brain fun smart logic money rich kids children business auto cars drinks";
	private final boolean AD_TESTING = false;
	private final String TAG = "Link It";
	
	private static final String MOBFOX_PUBLISHER_ID = "YOUR_MOBFOX_PUBLISHER_ID";
	private static final String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";
	
	private FrameLayout.LayoutParams m_AdViewLayoutParams;
	
	private Handler refreshHandler; 
	private Looper refreshLooper;
	private MobFoxView mobfoxView;
	private AdRequest adMobRequest;
	private AdView adMobView;
	private ViewFlipper viewFlipper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Set before super.onCreate, so anything the parent reads during its setup already sees a
		// cap of 30.
		Consts.MAX_FREE_LEVEL = 30;
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected GameEx initGame() {
		return new GameEx_Free(getApplicationContext());
	}
	
	@Override
	protected void onCreateAds(FrameLayout l) {
		// When ads are disabled, no views are created, and viewFlipper, mobfoxView and adMobView
		// stay null.
		if (Settings_Free.ADS_ENABLED) {
			boolean includeLocation = true;
			boolean useAnimation = true;
			
			// Any exception during setup is reported to Flurry rather than thrown, which can leave
			// the views only partly built.
			try {
				/* Instantiate an MobFoxView and AdMobView*/
		        mobfoxView = new MobFoxView(this, MOBFOX_PUBLISHER_ID, Mode.LIVE, includeLocation, useAnimation);
		        mobfoxView.setBannerListener(this);
		        
		        adMobView = new AdView(this, AdSize.BANNER, ADMOB_PUBLISHER_ID);
				adMobView.setAdListener(this);
				adMobRequest = buildAdMobRequest();
		                
		        /* Add MobFoxView and AdMobView to Root. */        
		        viewFlipper = new ViewFlipper(this) {
		        	@Override
		        	protected void onDetachedFromWindow() {
		        	    try {
		        	        super.onDetachedFromWindow();
		        	    } catch (IllegalArgumentException e) {
		        	        stopFlipping();
		        	    }
		        	}
		        };
		        
		        // Child order matters: index 0 is MobFox and index 1 is AdMob, matching the
		        // setDisplayedChild calls in the load callbacks.
		        viewFlipper.addView(mobfoxView);
		        viewFlipper.addView(adMobView);
		        
		        if (useAnimation) {
		        	// The incoming view slides from one parent height below (y 1.0) up to place,
		        	// while the outgoing one slides up by one height (y -1.0), each over 1000 ms.
		        	Animation fadeInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,   0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		        	fadeInAnimation.setDuration(1000);
		        	Animation fadeOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,   0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
		        	fadeOutAnimation.setDuration(1000);

		        	viewFlipper.setInAnimation(fadeInAnimation);
		        	viewFlipper.setOutAnimation(fadeOutAnimation);
		        	viewFlipper.setAnimateFirstView(true);
		        }
		        
		        viewFlipper.setDisplayedChild(0);
		        
		        // Size comes from Consts in dips converted to pixels, and the banner is centred at
		        // the bottom of the frame.
		        m_AdViewLayoutParams = new FrameLayout.LayoutParams(Screen.dipToPixel_X(Consts.AD_WIDTH), Screen.dipToPixel_Y(Consts.AD_HEIGHT));
		        m_AdViewLayoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
		        l.addView(viewFlipper, m_AdViewLayoutParams);
		                
			} catch (Exception e) {
				FlurryAgent.onError("Ads OnCreate", Log.getStackTraceString(e), "");
			}
		}
	}	
	
	/**
	 * Each call starts a new thread that owns the Looper. refreshHandler is assigned on that
	 * thread, and this waits until it is, so a refresh can be sent or the looper quit at once.
	 */
	private void startRefreshLooperThread() {
		final CountDownLatch refreshReady = new CountDownLatch(1);
		Thread refreshThread = new Thread() {
			@Override
			public void run() {
				Log.i(TAG, "Ads Refresh Thread started");
				Looper.prepare();
				// Both fields are written on the new thread before countDown, so the waiting
				// caller sees them once await returns.
				refreshLooper = Looper.myLooper();
				refreshHandler = new Handler(refreshLooper) {
					@Override
					public void handleMessage(Message msg) {
						// process incoming messages here
					    switch (msg.what) {
						    case REFRESH_AD_MSG_ID:
						    	Log.i(TAG, "Refresh Ad message received. Requesting ad from MobFox");
						    	// This runs on the refresh thread; the outcome comes back through
						    	// bannerLoadSucceeded, bannerLoadFailed or noAdFound.
						    	mobfoxView.loadNextAd();
						break;
					    }
					}
				};
				refreshReady.countDown();
				// This blocks until stopRefreshLooperThread calls quit, after which the thread
				// logs and ends.
				Looper.loop();
				Log.i(TAG, "Refresh Thread stopped");
			}
		};
		refreshThread.start();
		try {
			// If the wait is interrupted, this returns early and refreshHandler may still be null,
			// which is why callers check it.
			refreshReady.await();
		} catch (InterruptedException e) {
		}
	}
	
	private void stopRefreshLooperThread() {
		// The null check makes a second call a no-op. Clearing the handler makes later ad
		// callbacks skip scheduling a refresh.
		if(refreshLooper != null) {
			refreshLooper.quit();
			refreshLooper = null;
			refreshHandler = null;
		}
	}
	
	public AdRequest buildAdMobRequest() {
		AdRequest adMobRequest = new AdRequest();
		adMobRequest.addKeyword(AD_KEYWORDS);
		adMobRequest.setTesting(AD_TESTING);
		
		return adMobRequest;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The pending refresh is removed before the looper is quit.
		if(refreshHandler != null)
			refreshHandler.removeMessages(REFRESH_AD_MSG_ID);
		
		if (adMobView != null) {
			adMobView.stopLoading();
		}
		
		if (mobfoxView != null) {
			mobfoxView.pause();
		}
		stopRefreshLooperThread();
		// After the next resume this is true again, so a later onChangeAdViewVisibility(true) does
		// nothing and only false hides the banner.
		m_CurrentVisibility = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume in GameActivity_Free");
		
		startRefreshLooperThread();
		// The new thread has set refreshHandler, so the first refresh is sent from here.
		if(refreshHandler != null) {
			// Removing first keeps a single refresh queued even if one was already pending.
			refreshHandler.removeMessages(REFRESH_AD_MSG_ID);
			refreshHandler.sendEmptyMessage(REFRESH_AD_MSG_ID);
		}
		
		m_CurrentVisibility = true;
	}
	
	/**
	 * The free build's level-finished dialog carries its own ad.
	 */
	@Override
	protected DialogLevelFinished InstanciateDialogLevelFinished(String msg) {
		return new DialogLevelFinished_Free(this, game, msg, R.color.green_text);
	}
	
	@Override
	protected void onStartLevel() {
		// The banner is shown only when the game reports enough room for it.
		onChangeAdViewVisibility(game.isEnoughSpaceForAds);
	}
	
	@Override
	public GameAction gaGameCompleted() {
		return gaGameCompleted;
	}

	
	/**
	 * Completion frees memory, marks the current plan as completed and stops the linking sound
	 * before the dialog is shown.
	 */
	private GameAction gaGameCompleted = new GameAction() {
		@Override
		public void performAction(Message msg) {
			System.gc();
			markLevelAsCompleted(currentPlanNumber);
			game.gameThread.stopShortSound(R.raw.link_in_progress);
			// level finished dialog
			showDialog(DIALOG_BUY_ME2);
		}
	};

	private boolean m_CurrentVisibility = false;
	
	@Override
	protected void onChangeAdViewVisibility(boolean isVisible) {
		
		Log.i(TAG, "onChangeAdViewVisibility  m_CurrentVisibility = " + m_CurrentVisibility);
		Log.i(TAG, "onChangeAdViewVisibility  isVisible = " + isVisible);
		 
		// The method only acts on a change. For example, with the banner shown, a call with true
		// sends no extra refresh. The field is set before posting, so the runnable reads whatever
		// value holds when it runs: calls with false and then true both end up showing.
		if (isVisible != m_CurrentVisibility) {
			m_CurrentVisibility = isVisible;
			 
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Showing requests a MobFox ad at once. Hiding cancels the queued refresh,
						// stops any AdMob load and pauses MobFox.
						if (m_CurrentVisibility) {
							viewFlipper.setVisibility(View.VISIBLE);
							if(refreshHandler != null) {
								refreshHandler.removeMessages(REFRESH_AD_MSG_ID);
								refreshHandler.sendEmptyMessage(REFRESH_AD_MSG_ID);
							}
						} else {
							viewFlipper.setVisibility(View.GONE);
							if(refreshHandler != null){
								refreshHandler.removeMessages(REFRESH_AD_MSG_ID);
							}
							
							if (adMobView != null) {
								adMobView.stopLoading();
							}
							
							mobfoxView.pause();
						}
					} catch (Exception e) {
						Log.w("Ads Error", e.getStackTrace().toString());
					}
				}
			});
		 }
	}

	@Override
	public void onDismissScreen(Ad ad) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		if(refreshHandler != null) {
			// AdMob failed, so MobFox is retried after 10 s.
			refreshHandler.sendEmptyMessageDelayed(REFRESH_AD_MSG_ID, REFRESH_INTERVAL_AFTER_FAILURE);
		}
		
		Log.i("Google AdMob", "Fail to received ad from Admob. Waiting " + REFRESH_INTERVAL + " milliseconds.");
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		
	}

	@Override
	public void onPresentScreen(Ad ad) {
		
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// The flip is posted to the UI thread, whatever thread delivers the callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (viewFlipper.getCurrentView() != adMobView) {
					viewFlipper.setDisplayedChild(1);
				}
			}
		});
		
		if(refreshHandler != null) {
			// The next MobFox attempt is 45 s after a successful AdMob ad.
			refreshHandler.sendEmptyMessageDelayed(REFRESH_AD_MSG_ID, REFRESH_INTERVAL);
		}

		Log.i("Google AdMob", "Received ad from Admob. Requesting new ad from MobFox in " + REFRESH_INTERVAL + " milliseconds.");
		Log.i("Google AdMob", "ad = " + ad.toString());
		Log.i("Google AdMob", "ad isready = " + ad.isReady());
	}

	@Override
	public void bannerLoadSucceeded() {
		// Only the MobFox view is flipped in; this callback sends no refresh message.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (viewFlipper.getCurrentView() != mobfoxView) {
					viewFlipper.setDisplayedChild(0);
				}
			}
		});
		
		Log.i(TAG, "New ad loaded from MobFox");
	}

	@Override
	public void bannerLoadFailed(RequestException arg0) {
		// Exceptions are swallowed so they never reach the MobFox caller.
		try {
			Log.i(TAG, "Error loading MobFox ad. Falling back to adMob");
			requestAdMobAdAndWaitForResponse(); 
		} catch(Exception e) { 
		}
	}

	@Override
	public void noAdFound() {
		try {
			Log.i(TAG, "No ad Found from MobFox. Falling back to adMob");
			requestAdMobAdAndWaitForResponse(); 
		} catch(Exception e) {
		}
	}
	
	/**
	 * An Error from the AdMob library reschedules a MobFox attempt after 120 s, and an Exception
	 * after 10 s. If loadAd returns normally, the next refresh comes from onReceiveAd or
	 * onFailedToReceiveAd.
	 */
	private void requestAdMobAdAndWaitForResponse() {
		try {
			adMobView.loadAd(adMobRequest); 
		} catch(Error e) {
			if(refreshHandler != null){
				refreshHandler.sendEmptyMessageDelayed(REFRESH_AD_MSG_ID, REFRESH_INTERVAL_AFTER_CRASH);
			}
		} catch(Exception e) { 
			if(refreshHandler != null){
				refreshHandler.sendEmptyMessageDelayed(REFRESH_AD_MSG_ID, REFRESH_INTERVAL_AFTER_FAILURE);
			}
		} 
	}
}
