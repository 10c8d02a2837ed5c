/*
 * Adds a medium-rectangle AdMob ad to the level-finished dialog. After the parent dialog has built
 * its view, onCreate creates the AdView, registers this class as its listener and appends it to
 * the dialog's main layout. It then starts a single load, using the request from
 * buildAdMobRequest. The listener callbacks only log and re-show the view; nothing here schedules
 * another load.
 */
package com.nordano.linkit.free;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.nordano.lib.game.Game;
import com.nordano.linkit.R;
import com.nordano.linkit.lib.DialogLevelFinished;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class DialogLevelFinished_Free extends DialogLevelFinished implements AdListener {
	
	private final String AD_KEYWORDS = "online games gaming puzzle brain fun smart logic money rich kids children business auto cars drinks";
	private final boolean AD_TESTING = false;
	private static final String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_DIALOG_PUBLISHER_ID";
	private AdRequest adMobRequest;
	private AdView adMobView;
	
	public DialogLevelFinished_Free(Context context, Game game, String msg, int textColorRef) {
		super(context, game, msg, textColorRef);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The parent's setup runs first, so the dialog's view and its main layout exist before the
		// ad is attached to them.
		super.onCreate(savedInstanceState);
		
		adMobView = new AdView(gameActivity, AdSize.IAB_MRECT, ADMOB_PUBLISHER_ID);
		adMobView.setAdListener(this);
		adMobRequest = buildAdMobRequest();
		LinearLayout mainLayout = dialogView.findViewById(R.id.dlg_level_finished_main_layout);
		mainLayout.addView(adMobView);
		adMobView.setVisibility(View.VISIBLE);
		// Results arrive through onReceiveAd or onFailedToReceiveAd below.
		adMobView.loadAd(adMobRequest);
	}
	
	public AdRequest buildAdMobRequest() {
		AdRequest adMobRequest = new AdRequest();
		// The whole keyword string is added as one keyword; it is not split on spaces.
		adMobRequest.addKeyword(AD_KEYWORDS);
		adMobRequest.setTesting(AD_TESTING);
		
		return adMobRequest;
	}

	@Override
	public void onDismissScreen(Ad ad) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		Log.i("Google AdMob2", "Fail to received ad from Admob");
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		
	}

	@Override
	public void onPresentScreen(Ad ad) {
		
	}

	@Override
	public void onReceiveAd(Ad ad) {
		adMobView.setVisibility(View.VISIBLE);
		Log.i("Google AdMob2 ", "Received ad from Admob.");
	}
}
