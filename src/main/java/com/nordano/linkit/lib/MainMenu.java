/*
 * Draws a main menu of a background and three image buttons, each with a star beside it, and turns
 * touches on them into handler messages. The constructor loads the bitmaps into the shared
 * BitmapManager and lays the buttons out in one column. Touches need tap before tapUp: tap stores
 * the down point and shows the pressed image, and tapUp sends a button's message only when the
 * down and up points both fall in that button.
 */
package com.nordano.linkit.lib;

import android.graphics.Canvas;
import android.graphics.Point;

import com.nordano.lib.game.GameComponent;
import com.nordano.lib.managers.BitmapManager;
import com.nordano.lib.utils.Screen;

public class MainMenu extends GameComponent {

	/**
	 * Below 1 (a screen density under 240), init starts the column higher, at 140 dip instead of
	 * 180.
	 */
	private final float DENSITY_FACTOR = Screen.screenDensityX / 240f;

	protected BitmapManager bm;
	protected int ref = R.drawable.main_menu_bg;
	protected int seaStarRef = R.drawable.star;
	protected Point lastTouchDown = new Point();	

	protected MenuItem buttons[];
	protected int offset;
	protected int buttonHeightPix;
	protected int buttonWidthPix;
	protected int maxButtonHeightDip;

	protected int offsetXDip = 50;
	protected int offsetYDip;
	/**
	 * Vertical dip step between rows; the constructor lowers it to 60 when more than four items
	 * are requested.
	 */
	protected int shiftYDip = 80;

	private int maxItems;
	
	public int getMaxYDip() {
		return maxButtonHeightDip;
	}

    private void playHitButtonSound() {
        game.gameThread.playShortSound(R.raw.button_click, 1.0f);
    }	
	
	public MainMenu(GameEx game, int max) {
		setGame(game);
		maxItems = max;
		if(maxItems > 4){
			shiftYDip = 60;
		}
		bm = BitmapManager.getInstance();
		buttons = new MenuItem[maxItems];
		init();
	}

	private void init() {
		bm.addBitmap(ref);
		bm.addBitmap(seaStarRef);
        bm.addBitmap(R.drawable.help_cut_not_pressed);
        bm.addBitmap(R.drawable.help_cut_pressed);
        bm.addBitmap(R.drawable.play_cut_not_pressed);
        bm.addBitmap(R.drawable.play_cut_pressed);
        bm.addBitmap(R.drawable.settings_cut_not_pressed);
        bm.addBitmap(R.drawable.settings_cut_pressed);
        bm.addBitmap(R.drawable.star);

		offset = Screen.dipToPixel_X(offsetXDip);
		
        // The hit width is the image width plus a 50-dip margin that MenuItem extends to the left
        // of the image, where its star sits.
        buttonWidthPix = bm.getBitmapWidth(R.drawable.help_cut_pressed) + offset;
        buttonHeightPix = bm.getBitmapHeight(R.drawable.help_cut_pressed);

        if(DENSITY_FACTOR < 1){
        	offsetYDip = 140;
        }
        else{
        	offsetYDip = 180;
        }        
        
        // Rows sit at offsetYDip plus shiftYDip per index, e.g. 180, 260 and 340 dip on a density
        // of 240 or more.
        buttons[0] = new MenuItem(bm, 98, offsetYDip, buttonWidthPix, buttonHeightPix, offset, 
        		R.drawable.play_cut_not_pressed, R.drawable.play_cut_pressed, false);
        buttons[1] = new MenuItem(bm, 98, offsetYDip + shiftYDip, buttonWidthPix, buttonHeightPix, offset, 
        		R.drawable.settings_cut_not_pressed, R.drawable.settings_cut_pressed, false);
        buttons[2] = new MenuItem(bm, 98, offsetYDip + shiftYDip * 2, buttonWidthPix, buttonHeightPix, offset, 
                R.drawable.help_cut_not_pressed, R.drawable.help_cut_pressed, false);
        
        maxButtonHeightDip = buttons[2].yDip + Screen.pixelToDip_Y(buttonHeightPix);
	}

	public void draw(Canvas c) {
		try {
			if (bm != null && c != null) {
				bm.drawBitmap(c, ref, 0, 0);
				for(int i = 0; i < maxItems; i++){
					buttons[i].drawButton(c);
				}
			}
		} catch (Exception e) {

		}
	}

	public void tap(float tx, float ty) {
		int x = (int) tx;
		int y = (int) ty;
		lastTouchDown.set(x, y);
		
		for (int i = 0; i < maxItems; i++) {
			// Every button is cleared first, so only a button under the new touch shows its
			// pressed image.
			buttons[i].refCurrent = buttons[i].refUnpressed;
			if (buttons[i].RectInPix.contains(x, y)) {
				buttons[i].refCurrent = buttons[i].refPressed;
				playHitButtonSound();
			}
		}
	}

	public void tapUp(float tx, float ty) {
		if (handler != null) {
			int x = (int) tx;
			int y = (int) ty;

			for (int i = 0; i < maxItems; i++) {
				// Resetting angle rewinds the star spin that drawButton advances while a button is
				// pressed.
				buttons[i].angle = 0;
				buttons[i].refCurrent = buttons[i].refUnpressed;

				// Checking the stored down point too means a press that slides onto or off a
				// button sends nothing.
				if (buttons[i].RectInPix.contains(x, y)
						&& buttons[i].RectInPix.contains(lastTouchDown.x,
								lastTouchDown.y)) {
					buttons[i].refCurrent = buttons[i].refUnpressed;
				
					// The row index picks the message: 0 restart, 1 settings, 2 help, 3 buy menu.
					switch (i) {
					case 0:
						try {
							handler.sendEmptyMessage(Consts.MESSAGE_RESTART);
						} catch (Exception e) {

						}
						break;
					case 1:
						try {
							handler.sendEmptyMessage(Consts.MESSAGE_SHOWSETTINGS);
						} catch (Exception e) {

						}
						break;
					case 2:
						try {
							handler.sendEmptyMessage(Consts.MESSAGE_SHOWHELP);
						} catch (Exception e) {

						}
						break;
					case 3:
						try {
							handler.sendEmptyMessage(Consts.MESSAGE_BUY_ME_MENU);
						} catch (Exception e) {

						}
						break;
					}
				}
			}
		}
	}
}
