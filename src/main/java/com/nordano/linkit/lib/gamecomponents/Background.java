/*
 * Paints the level background bitmap at the canvas origin and, when a touch is released on it, may
 * post MESSAGE_RESTART_LEVEL through the handler. loadContent must run first, because it sets the
 * bitmap manager that draw checks.
 */
package com.nordano.linkit.lib.gamecomponents;

import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Message;

import com.nordano.lib.game.GameComponent;
import com.nordano.lib.managers.BitmapManager;
import com.nordano.linkit.lib.Consts;
import com.nordano.linkit.lib.R;

public class Background extends GameComponent {
	private BitmapManager bm;
	private final int bgRef = R.drawable.game_bg;

	public Background() {
		setUserInteractionEnabled(true);
	}

	@Override
	public void loadContent() {
		super.loadContent();
		bm = BitmapManager.getInstance();
		bm.addBitmap(bgRef);
	}

	@Override
	public void update() {
		super.update();
	}

	@Override
	public void draw(Canvas c) {
	    // Until loadContent has run, bm is null and nothing is drawn; the bitmap is placed at 0,0.
	    if (bm != null && c != null) {
	        bm.drawBitmap(c, bgRef, 0, 0);
	    }
	}

    @Override
    public void onTouchUp(Point touchDownPoint, Point touchUpPoint) {
        super.onTouchUp(touchDownPoint, touchUpPoint);
        // A touch released on the background sends MESSAGE_RESTART_LEVEL only in user mode and only
        // while the central stone's generalConnection is set.
        if (game.global_user_mode && game.centralStone.generalConnection) {
            Message msg = new Message();
            msg.what = Consts.MESSAGE_RESTART_LEVEL;
            handler.sendMessage(msg);
        }
    }
}
