/*
 * Represents one button of the level selector: its position in dip, plan number, page and status.
 * The constructor fixes the button's drawn size from a reference bitmap, and SetStatus picks which
 * status bitmap to show. DrawButton then paints the highlight, the status bitmap, the level
 * number, the stars and a lock overlay, in that order, through the shared BitmapManager.
 */
package com.nordano.linkit.lib;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;

import com.nordano.lib.managers.BitmapManager;
import com.nordano.lib.utils.Screen;

public class LevelItem {
	
	/**
	 * Stays 0 until SetStatus runs, and DrawButton draws nothing while it is 0.
	 */
	protected int ref;
	protected int refLock = R.drawable.levels_lock;
	private int refPressed = R.drawable.levels_selected;
	private int refStar = R.drawable.level_completed_star;
	private int refStar_Empty = R.drawable.level_completed_star_empty;
	
	private boolean locked;
	private boolean completed;
	
	/**
	 * Number of hints used on the level, which sets how many stars drawStars fills.
	 */
	public int usedHints = 0;
	
	private Rect sourceRectPix;
    public Rect destRectPix;
    private int w,h;
    /**
     * Scales the reference bitmap so that its width maps to 72 dip.
     */
    private double size_factor;
	
	public int xDip, yDip;
	public int planId;
	public int page;

    public boolean pressed = false;
    
    public int CurrentRef;
    
    protected BitmapManager bm;
 	
    public LevelItem(BitmapManager bmMan, int X, int Y, int aPage, int planNum) {
		sourceRectPix = new Rect();
		destRectPix = new Rect();

		bm = bmMan;
		planId = planNum;
		page = aPage;
		xDip = X;
		yDip = Y;
		
		// If the bitmap size cannot be read, a 69 x 65 dip size converted to pixels is used
		// instead.
		try {
			w = bm.getBitmapWidth(R.drawable.levels_completed);
			h = bm.getBitmapHeight(R.drawable.levels_completed);
		}
		catch(Exception e) {
			w=Screen.dipToPixel_X(69.0F);
			h=Screen.dipToPixel_Y(65.0F);
		}
		size_factor = 72.0 / w;

		sourceRectPix.set(0,0, w, h);
		// The destination keeps the bitmap's aspect ratio at 72 dip wide: for a 138 x 130 bitmap
		// the factor is about 0.5217, so the height is (int)(0.5217*130) = 67 dip.
		destRectPix.set(Screen.dipToPixel_X(xDip), Screen.dipToPixel_Y(yDip), Screen.dipToPixel_X(xDip+(int)(size_factor*w)), Screen.dipToPixel_Y(yDip+(int)(size_factor*h)));
	}
	
	/**
	 * Selector.LOCKED means locked and Selector.COMPLETED means completed. Every other value means
	 * uncompleted. Any pressed highlight is cleared.
	 */
	public void SetStatus(int status) {
		locked = false;
		completed = false;
			
		if (status == Selector.LOCKED) locked = true;
		else if (status == Selector.COMPLETED) completed = true;
		
		if (locked)	ref = R.drawable.levels_locked;
		else if (completed) ref = R.drawable.levels_completed;
		else ref = R.drawable.levels_uncompleted;

		pressed = false;
	}
	
	public boolean GetCompleted() {
		return completed;
	}
	
	public boolean IsLocked() {
		return locked; 
	}
	
	public boolean IsPaid() {
		return false;
	}
	
	public void DrawButton(Canvas c, TextPaint textPaint, int ind) {
		if (bm != null && ref != 0) {
			// The pressed highlight is drawn first, so the status bitmap lands on top of it.
			if (pressed) bm.drawBitmap(c, refPressed, sourceRectPix, destRectPix);
	        bm.drawBitmap(c, ref, sourceRectPix, destRectPix);
					
			// The shift moves shorter numbers further right: 7 gets 12+5+7+4 = 28, 42 gets 21, 150
			// gets 16, and 200 or more gets 12.
			int shift = 12;
			if (ind<100) shift+=5;
			if (ind<10) shift+=7;
			if (ind<200) shift+=4;
			bm.drawText(c, textPaint, xDip + shift, yDip + 45, Integer.toString(ind)); 
    			
			if (completed) drawStars(c);
        	// Drawn last so the lock overlay covers the number and the button.
        	drawPaidOrLockButton(c);
		}
	}
	
	/**
	 * Subclasses may override this and IsPaid; here only locked items get the lock drawn at the
	 * item's top-left corner.
	 */
	protected void drawPaidOrLockButton(Canvas c) {
		if (IsLocked())	bm.drawBitmap(c, refLock, xDip, yDip);
	}
	
	protected void drawStars(Canvas c) {
		int dx = 16;
		int first_s = xDip +11;
		int dy = 39;
		
		// 0 hints gives three full stars, each extra hint turns one into an empty star, 3 gives
		// none full, and any other count draws no stars. Stars sit 16 apart, starting 11 right of
		// and 39 below the item's origin.
		switch(usedHints) { //how many stars for current level;
    		case 0:
    			bm.drawBitmap(c, refStar, first_s, yDip+dy);
    			bm.drawBitmap(c, refStar, first_s + dx, yDip+dy);
    			bm.drawBitmap(c, refStar, first_s + dx+dx , yDip+dy);
    			break;
    		case 1:
    			bm.drawBitmap(c, refStar, first_s, yDip+dy);
    			bm.drawBitmap(c, refStar, first_s + dx, yDip+dy);
    			bm.drawBitmap(c, refStar_Empty, first_s + dx+dx , yDip+dy);
    			break;
    		case 2:
    			bm.drawBitmap(c, refStar, first_s , yDip+dy);
    			bm.drawBitmap(c, refStar_Empty, first_s + dx, yDip+dy);
    			bm.drawBitmap(c, refStar_Empty, first_s + dx+dx , yDip+dy);
    			break;
    		case 3:
    			bm.drawBitmap(c, refStar_Empty, first_s, yDip+dy);
    			bm.drawBitmap(c, refStar_Empty, first_s + dx, yDip+dy);
    			bm.drawBitmap(c, refStar_Empty, first_s + dx+dx, yDip+dy);
    			break;
    	}

	}
	
	/**
	 * Bottom edge of the button in dip, using the same scaled height as destRectPix.
	 */
	public int getButtonYDip() {
		return yDip + (int)(size_factor*h);
	}
}
