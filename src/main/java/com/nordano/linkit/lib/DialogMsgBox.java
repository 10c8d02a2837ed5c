/*
 * Shows a colored message with a hint button and a resume button in a transparent dialog over a
 * GameEx. The hint button posts MESSAGE_SHOW_HINT_DIALOG before closing, and the resume button
 * only closes. Either way, cancel leads to onStop, which posts MESSAGE_RESUME and then runs the
 * action stored by setAction, so that action runs on each close however the dialog was dismissed.
 */
package com.nordano.linkit.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogMsgBox extends Dialog {

	private final View dialogView;
    private Handler handler;
	private GameEx game;
	private Button askHint;
    private String msg;
	private int textColorReference;
	private View.OnClickListener onClickAction;
	
    public DialogMsgBox(Context context, GameEx game, String msg, int textColorReference) {
		super(context, R.style.Dialog_Transparent);
        LayoutInflater factory = LayoutInflater.from(context);
        // Inflated in the constructor so setAction can find the main layout before onCreate has
        // run.
        this.dialogView = factory.inflate(R.layout.dialog_resume_level, null);
        this.handler = game.getGameHandler();
        this.game = game;
        this.msg = msg;
        this.textColorReference = textColorReference;
	}

   	private void setEnabled(Button btn, boolean enable) {
   		btn.setEnabled(enable);
   	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(dialogView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        
        TextView aText = dialogView.findViewById(R.id.resume_level_reason);
        // textColorReference is a color resource id resolved through the shared
        // Settings.gameResources, not a color value.
        aText.setTextColor(Settings.gameResources.getColor(textColorReference));
        aText.setText(msg);
        aText.setTypeface(Settings.MAIN_FONT);
        
      	askHint = dialogView.findViewById(R.id.btn_get_hint);
      	askHint.setTypeface(Settings.MAIN_FONT);    
    	askHint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The hint request is posted before cancel, so the handler receives
				// MESSAGE_SHOW_HINT_DIALOG ahead of the MESSAGE_RESUME that onStop sends.
				handler.sendEmptyMessage(Consts.MESSAGE_SHOW_HINT_DIALOG);
				playHitButtonSound();
				cancel();
			}
		});
        
        Button ok = dialogView.findViewById(R.id.btn_resume_level);
        ok.setTypeface(Settings.MAIN_FONT);        
        
        ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				playHitButtonSound();
				cancel();
			}
		});
    }

    // set action for OK
    public void setAction(View.OnClickListener _onClickAction) {
       	onClickAction = _onClickAction;
   
		LinearLayout mainLayout = dialogView.findViewById(R.id.dlg_resume_level_main_layout);
        mainLayout.setOnClickListener(onClickAction);
    }

    
	@Override
	protected void onStop() {
		super.onStop();
		handler.sendEmptyMessage(Consts.MESSAGE_RESUME); // just in case something went wrong
		// force action
		onClickAction.onClick(dialogView);
	}
	
   	private void playHitButtonSound() {
   		game.gameThread.playShortSound(R.raw.button_click, 1.0f);
	}   	
}
