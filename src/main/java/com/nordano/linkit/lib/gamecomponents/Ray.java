/*
 * Draws a direction line from a stone's pixel center: the link bitmap, cropped to a length and
 * rotated about the center, plus a tip at its end. Bitmap sizes load lazily on the first Update
 * after the stone has a pixel position. Until then Update and Draw do nothing. Unlike Link, the
 * given angle is used directly as the rotation.
 */
package com.nordano.linkit.lib.gamecomponents;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.nordano.lib.managers.BitmapManager;
import com.nordano.lib.utils.Screen;
import com.nordano.linkit.lib.Consts;
import com.nordano.linkit.lib.R;

public class Ray  {

	private Matrix rotationMatrix = new Matrix();
	private Rect sourceRectPix = new Rect(0, 0, 0, 0);
	private Rect destRectPix = new Rect(0, 0, 0, 0);
	private Point linkTipPosPix = new Point(0, 0);  
	private int rayBitmapWidthPix = 0;
	private int rayBitmapHeightPix = 0;
    
	public static final int rayRef = R.drawable.link;
	public static final int rayTipRef = R.drawable.link_tip;

	private BitmapManager bm;
    
	public Stone stone;
	public int angle;
	public boolean initialized = false;

	public Ray(Stone stone, int angle_i){

		this.bm = BitmapManager.getInstance();	    	
		this.stone = stone;
		this.angle = angle_i;

	}
	
	private void init() {
				
		// Treats a stone center x of 0 as not yet placed and retries on the next Update.
		if (bm != null 
				&& this.stone.centerPointPix.x != 0)  {	        
			this.rayBitmapWidthPix = bm.getBitmapWidth(rayRef);
			this.rayBitmapHeightPix = bm.getBitmapHeight(rayRef);	
			this.initialized = true;
		}
		
	}

	public void Update(int angle_i, int size_i){

		if (!this.initialized) {
			init();
		}
		
		if (this.initialized) {
			
			// The line is never shorter than DIRECTION_LINE_LEN_DIP.
			size_i = Math.max(Consts.DIRECTION_LINE_LEN_DIP, size_i);
	
			this.sourceRectPix.right = Math.min(Screen.dipToPixel_X(size_i), rayBitmapWidthPix);  
			this.sourceRectPix.bottom = this.rayBitmapHeightPix;
	
			// Works in pixels from the stone center, so no dip conversion is needed for position.
			this.destRectPix.left = this.stone.centerPointPix.x;
			this.destRectPix.right = destRectPix.left + this.sourceRectPix.right;
			this.destRectPix.top = this.stone.centerPointPix.y - this.rayBitmapHeightPix / 2;
			this.destRectPix.bottom = this.destRectPix.top + this.rayBitmapHeightPix;
	
			this.linkTipPosPix.x = this.destRectPix.right;
			this.linkTipPosPix.y = this.destRectPix.top;
	
			rotationMatrix.reset();
			rotationMatrix.setRotate(angle_i, this.stone.centerPointPix.x, this.stone.centerPointPix.y);
		
		}
		
	} 

	public void Draw(Canvas c, Paint m_paint) {

		if (bm != null 
				&& rotationMatrix != null
				&& this.initialized) {
				
			bm.drawBitmap(c, rayRef, rotationMatrix, sourceRectPix, destRectPix, m_paint);
			bm.drawBitmap(c, rayTipRef, rotationMatrix, linkTipPosPix, m_paint);
		
		}
	
	}

}
