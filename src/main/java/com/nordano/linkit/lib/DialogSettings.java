/*
 * Lets the player toggle sound, music and vibration in a transparent dialog, writing the choices
 * straight into the static flags of Settings. Each setting has two controls: an ImageButton whose
 * selected state shows the flag, and a Button that toggles the same flag and updates that
 * ImageButton, so both stay in step. Music changes take effect at once: turning it on asks the
 * game handler to start background music, and turning it off pauses looping sounds in the
 * SoundManager. Closing by OK, back press or outside touch ends in MESSAGE_RESUME from onStop.
 */
package com.nordano.linkit.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.nordano.lib.game.Game;
import com.nordano.lib.managers.SoundManager;

public class DialogSettings extends Dialog {

	private final View dialogView;
    private Handler playGameHandler;
	private Game game;
	/**
	 * Kept as fields so the text-button listeners can update the matching check box after a
	 * toggle.
	 */
	ImageButton soundBox;
	ImageButton musicBox;
	ImageButton vibrateBox;
	
    public DialogSettings(Context context, Game game) {
		super(context, R.style.Dialog_Transparent);
        LayoutInflater factory = LayoutInflater.from(context);
        this.dialogView = factory.inflate(R.layout.dialog_settings, null);
        this.playGameHandler = game.getGameHandler();
        this.game = game;
	}

   	private void playHitButtonSound() {
   		game.gameThread.playShortSound(R.raw.button_click, 1.0f);
	}
   	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(dialogView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        
        Button btOK = dialogView.findViewById(R.id.MenuButtonOK);
        btOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		   		playHitButtonSound();
				cancel();
				playGameHandler.sendEmptyMessage(Consts.MESSAGE_RESUME);
			}
		});
        
        // controls should reflect correct state at start
        soundBox = dialogView.findViewById(R.id.SettinsSounds);
        // Selected state is taken from Settings each time the dialog is created, so the boxes
        // match flags changed elsewhere.
        soundBox.setSelected(Settings.soundOn);
        soundBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		   		playHitButtonSound();
		   		// Flips the flag first and then reads it back for the view, so the box always
		   		// shows the stored value; for example, soundOn true becomes false and the box is
		   		// deselected.
		   		Settings.soundOn = !Settings.soundOn;
		   		v.setSelected(Settings.soundOn);
			}
		});
        Button sound = dialogView.findViewById(R.id.SettinsSounds1);
        sound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		   		playHitButtonSound();
		   		Settings.soundOn = !Settings.soundOn;
		   		soundBox.setSelected(Settings.soundOn);
			}
		});
        
        musicBox = dialogView.findViewById(R.id.SettinsMusic);
        musicBox.setSelected(Settings.musicOn);
        musicBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		   		playHitButtonSound();
		   		Settings.musicOn = !Settings.musicOn;
		   		v.setSelected(Settings.musicOn);
		   		
		   		SoundManager sm = SoundManager.getInstance();
		   		
		   		// When SoundManager.getInstance returns null, only the flag changes and the new
		   		// setting is not applied to playback from here.
		   		if (sm != null){
			   		// Starting music goes through the handler as MESSAGE_PLAY_BG_MUSIC, while
			   		// pausing calls the manager directly on the UI thread.
			   		if (Settings.musicOn)
			   			playGameHandler.sendEmptyMessage(Consts.MESSAGE_PLAY_BG_MUSIC);
			   		else 
			   			sm.pauseLoopingSounds();
		   		}
			}
		});
        Button music = dialogView.findViewById(R.id.SettinsMusic1);
        music.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		   		playHitButtonSound();
		   		Settings.musicOn = !Settings.musicOn;
		   		musicBox.setSelected(Settings.musicOn);

		   		SoundManager sm = SoundManager.getInstance();
		   		
		   		if (sm != null){
			   		// Mirrors the music box listener; keep both in step when changing either.
			   		if (Settings.musicOn)
			   			playGameHandler.sendEmptyMessage(Consts.MESSAGE_PLAY_BG_MUSIC);
			   		else 
			   			sm.pauseLoopingSounds();
		   		}
			}
		});
        
        vibrateBox = dialogView.findViewById(R.id.SettinsVibration);
        vibrateBox.setSelected(Settings.vibrateOn);
        vibrateBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		   		playHitButtonSound();
		   		Settings.vibrateOn = !Settings.vibrateOn;
		   		v.setSelected(Settings.vibrateOn);
			}
		});
        Button vibrate = dialogView.findViewById(R.id.SettinsVibration1);
        vibrate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		   		playHitButtonSound();
		   		Settings.vibrateOn = !Settings.vibrateOn;
		   		vibrateBox.setSelected(Settings.vibrateOn);
			}
		});
        
    }
    public View getView() {
    	return dialogView;
    }
    
	@Override
	protected void onStop() {
		super.onStop();
		playGameHandler.sendEmptyMessage(Consts.MESSAGE_RESUME); // just in case something went wrong
	}
}
