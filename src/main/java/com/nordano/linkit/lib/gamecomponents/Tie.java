/*
 * Draws a connector between two stones and holds the angle offset that keeps the second stone
 * turned relative to the first. init registers the owning TiesGroup on stone1 and aligns stone2's
 * angle; Draw computes the rotated geometry once both stones have a pixel center.
 */
package com.nordano.linkit.lib.gamecomponents;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.nordano.lib.managers.BitmapManager;
import com.nordano.linkit.lib.R;

public class Tie {

	public static final int tieRef = R.drawable.tie;

	public Stone stone1,stone2;
	public int angle;
	
	private Matrix rotationMatrix = new Matrix();
	private Rect sourceRectPix = new Rect(0,0,0,0);
	private Rect destRectPix = new Rect(0,0,0,0);
	private int tieBitmapWidthPix = 0;
	private int tieBitmapHeightPix = 0;
	private boolean initialized = false;
	
	private BitmapManager bm = BitmapManager.getInstance();
	
	public Tie(Stone stone1,Stone stone2,int angle){
		this.stone1 = stone1;
		this.stone2 = stone2;
		this.angle = angle;
	}
	
	public void init(TiesGroup tiesGroup){
		
		stone1.addTie(tiesGroup);
		// A single subtraction covers sums below 720: 300 plus 90 gives 30.
		stone2.angle = stone1.angle + angle;
		if(stone2.angle>=360){
			stone2.angle-=360;
		}
	
        tieBitmapWidthPix = bm.getBitmapWidth(tieRef);
        tieBitmapHeightPix = bm.getBitmapHeight(tieRef);
	
	}
	
	private void updateDrawingParameters(){
		// A pixel center x of 0 is taken as not yet positioned, so drawing waits.
		if(stone1.centerPointPix.x!=0 && stone2.centerPointPix.x!=0){
			    
            double dx = (stone2.centerPointPix.x-stone1.centerPointPix.x);
            double dy = (stone2.centerPointPix.y-stone1.centerPointPix.y);
            
            int angle_show = (int)(Math.atan2(dy, dx)*180/Math.PI)+90;
            
            // The tie image runs rightward from stone1's center and is cropped to the distance,
            // capped at the bitmap width, then rotated toward stone2. angle_show-90 is the plain
            // atan2 angle, so stone2 straight below gives 90.
            sourceRectPix.right = (int) Math.min(Math.hypot(dx, dy),tieBitmapWidthPix);
            sourceRectPix.bottom = tieBitmapHeightPix;
            
            destRectPix.left = stone1.centerPointPix.x; 
            destRectPix.right = destRectPix.left + sourceRectPix.right;
            destRectPix.top = stone1.centerPointPix.y - tieBitmapHeightPix/2;           
            destRectPix.bottom = destRectPix.top + tieBitmapHeightPix;
            
            rotationMatrix.reset();  

            rotationMatrix.setRotate(angle_show-90, stone1.centerPointPix.x, stone1.centerPointPix.y);

            // The geometry is cached, and later Draw calls reuse it without recomputing.
            initialized = true;
            
		}
	}
	
	public void Draw(Canvas c){
		if(bm!=null && rotationMatrix!=null){
		
			if(!initialized)
				updateDrawingParameters();
			if(initialized)
				bm.drawBitmap(c, tieRef, rotationMatrix, sourceRectPix, destRectPix, null);
		
		}
	  
	}
	
}
