/*
 * Offers the player a new hint group, the previously shown one again, or cancel, in a transparent
 * dialog over a GameEx. Button states come from refreshHintCount, which reads the game's remaining
 * hint groups and last shown hint. A new hint is first spent on the game and then requested from
 * the handler with MESSAGE_GET_HINT and arg1 0. The previous one is requested with arg1 -1 and
 * spends nothing. Every close ends in MESSAGE_RESUME from onStop.
 */
package com.nordano.linkit.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DialogShowHint extends Dialog {

	private final View dialogView;
    private Handler handler;
	private GameEx game;
	private Button askHint;
	private Button prevHints;
	private TextView count_text;
	
	
    public DialogShowHint(Context context, GameEx game) {
		super(context, R.style.Dialog_Transparent);
        LayoutInflater factory = LayoutInflater.from(context);
        this.dialogView = factory.inflate(R.layout.dialog_show_hint, null);
        this.handler = game.getGameHandler();
        this.game = game;
	}

   	private void playHitButtonSound() {
   		game.gameThread.playShortSound(R.raw.button_click, 1.0f);
	}
    public View getView() {
    	return dialogView;
    }
    
   	private void setEnabled(Button btn, boolean enable) {
   		// The buttons are null until onCreate finds them, so refreshHintCount can be called
   		// earlier without failing.
   		if (btn != null) {
   			btn.setEnabled(enable);
   		}
   	}
 
   	public void refreshHintCount() {
   		
   		if (count_text != null) {
   			count_text.setTypeface(Settings.MAIN_FONT);
   			count_text.setText(Settings.gameResources.getString(R.string.hints_count, game.hints_groups_count));
   		}

   		// New hints need at least one group left, so a count of 0 disables the button. Previous
   		// hints need lastShownHint of 0 or more, so that button stays disabled until a group has
   		// been shown.
   		setEnabled(askHint, game.hints_groups_count > 0);
        setEnabled(prevHints, game.lastShownHint >= 0); // a hint group was already shown
   	}
   	
	@Override
	protected void onStop() {
		super.onStop();
		handler.sendEmptyMessage(Consts.MESSAGE_RESUME); // just in case something went wrong
	}
   	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(dialogView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        
        count_text = dialogView.findViewById(R.id.hints_count);
        
        askHint = dialogView.findViewById(R.id.get_hint);
        prevHints = dialogView.findViewById(R.id.previous_hint);
        
        refreshHintCount();
        
        askHint.setTypeface(Settings.MAIN_FONT);
        askHint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// show next group of hints
				game.SpendHintGroup();
				
				// Refreshed right after spending so the counter and buttons reflect the new count
				// while the dialog still exists.
				refreshHintCount();
				
				// Posted after SpendHintGroup, so the handler sees the updated game state when it
				// draws the hint.
				Message msg = new Message();
			    msg.what = Consts.MESSAGE_GET_HINT;
			    msg.arg1 = 0; // draw hint (default behaviour)
			    handler.sendMessage(msg);
				// close the dialog
				playHitButtonSound();
				cancel();
			}
		});
        
        prevHints.setEnabled(game.lastShownHint >= 0);
        prevHints.setTypeface(Settings.MAIN_FONT);
        prevHints.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// show PREVIOUS group of hints (hint groups count not changed)
				
				Message msg = new Message();
			    msg.what = Consts.MESSAGE_GET_HINT;
			    msg.arg1 = -1; // go back, because already spent;
			    handler.sendMessage(msg);
				// close the dialog
				playHitButtonSound();
				cancel();
			}
		});
        
        Button cancel = dialogView.findViewById(R.id.hints_cancel);
        cancel.setTypeface(Settings.MAIN_FONT);
        cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				playHitButtonSound();
				cancel();
				handler.sendEmptyMessage(Consts.MESSAGE_RESUME);
			}
		});
		
    }
}
