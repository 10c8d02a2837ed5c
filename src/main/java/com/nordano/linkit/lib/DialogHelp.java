/*
 * Shows the help layout as a transparent dialog over a running Game and tells the game's handler
 * to resume when the player is done. The OK button plays a click through the game thread, cancels
 * the dialog and posts MESSAGE_RESUME. onStop posts MESSAGE_RESUME again on every way the dialog
 * can close, including a back press or a touch outside it.
 */
package com.nordano.linkit.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.nordano.lib.game.Game;

public class DialogHelp extends Dialog {

	private final View dialogView;
    private Handler playGameHandler;
	private Game game;

    public DialogHelp(Context context, Game game) {
		super(context, R.style.Dialog_Transparent);
        LayoutInflater factory = LayoutInflater.from(context);
        // Inflated in the constructor rather than in onCreate, so getView can return the layout
        // before the dialog is shown.
        this.dialogView = factory.inflate(R.layout.dialog_help, null);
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
        
        Button help_ok = dialogView.findViewById(R.id.btn_help_ok);
        help_ok.setTypeface(Settings.MAIN_FONT);
        
        help_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		   		playHitButtonSound();
				cancel();
				playGameHandler.sendEmptyMessage(Consts.MESSAGE_RESUME);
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
