/*
 * Shows a level-finished message in a transparent dialog, colored from a color resource id, and
 * runs a caller-supplied click action when the dialog goes away. The caller must call setAction
 * before the dialog can stop. onStop posts MESSAGE_RESUME to the game handler and then invokes the
 * stored action, so a tap on the main layout and a dismissal by back press or outside touch all
 * end in the same action.
 */
package com.nordano.linkit.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordano.lib.game.Game;

public class DialogLevelFinished extends Dialog {

	protected final View dialogView;
    private Handler handler;
    private String msg;
	private int textColorReference;
	private View.OnClickListener onClickAction;
	protected Activity gameActivity;
	
    public DialogLevelFinished(Context context, Game game, String msg, int textColorReference) {
		super(context, R.style.Dialog_Transparent);
        LayoutInflater factory = LayoutInflater.from(context);
        this.dialogView = factory.inflate(R.layout.dialog_level_finished, null);
        this.handler = game.getGameHandler();
        this.msg = msg;
        this.textColorReference = textColorReference;
        // The context is cast to Activity, so passing a non-Activity context throws
        // ClassCastException here.
        this.gameActivity = (Activity) context;
	}
   	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(dialogView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        
        TextView aText = dialogView.findViewById(R.id.level_finished_reason);
        aText.setTextColor(Settings.gameResources.getColor(textColorReference));
        aText.setText(msg);
        aText.setTypeface(Settings.MAIN_FONT);
        
    }

    // set action for OK
    public void setAction(View.OnClickListener _onClickAction) {
       	onClickAction = _onClickAction;
   
		LinearLayout mainLayout = dialogView.findViewById(R.id.dlg_level_finished_main_layout);
        // The listener covers the whole main layout, so a tap anywhere on the message triggers the
        // action.
        mainLayout.setOnClickListener(onClickAction);
    }
    
	@Override
	protected void onStop() {
		super.onStop();
		handler.sendEmptyMessage(Consts.MESSAGE_RESUME); // just in case something went wrong
		// force action
		onClickAction.onClick(dialogView);
	}
}
