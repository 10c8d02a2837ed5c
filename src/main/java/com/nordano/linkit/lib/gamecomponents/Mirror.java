/*
 * A straight mirror segment of length size that starts at a point and runs along a given angle.
 * loadContent must run first: it computes the end point, the DIP bounding rect that Link tests
 * points against, and the rotated bitmap layout. getCurX and getCurY give the line equation Link
 * uses to tell which side a ray point is on. The crossing state Link keeps here is reset through
 * reinit, and getXML writes the mirror back out as a level object.
 */
package com.nordano.linkit.lib.gamecomponents;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.nordano.lib.game.GameComponent;
import com.nordano.lib.managers.BitmapManager;
import com.nordano.lib.utils.Screen;
import com.nordano.linkit.lib.R;

public class Mirror extends GameComponent {

    private int mirrorImageRef = R.drawable.mirror;
    private int mirrorTipLeftRef = R.drawable.mirror_tip_left;
    private int mirrorTipRightRef = R.drawable.mirror_tip_right;
    
    private Point tipLeftPosPix = new Point(0, 0);
    private Point tipRightPosPix = new Point(0, 0);    
    
    private Matrix rotationMatrix = new Matrix();
    private Rect sourceRectPix = new Rect(0, 0, 0, 0);
    private Rect destRectPix = new Rect(0, 0, 0, 0);
    
    private int wPix = 0;
    private int hPix = 0;
    private int tipLength;

    private BitmapManager bm;
    
    private Point start;
    private Point end;
    private double rad;
    /**
     * Direction cosine and sine of the mirror line, from angle - 90 degrees.
     */
    private double k_x, k_y;
    
    public int id;
    public int angle;
    
    private int size;
    private String strType;
    public Rect rect;
    
    private boolean showLeftTip;
    private boolean showRightTip;
    
    /**
     * Last side (-1, 0 or 1) of a ray point relative to the line; DEPTH means unset.
     */
    public int previousOffsetXtoLink = DEPTH;
    public int previousOffsetYtoLink = DEPTH;
    
    private Paint paint = new Paint();
    
    public static final int DEPTH = 2;

    public Mirror(int id, int x, int y, int angle, int size, String strType, boolean showLeftTip, boolean showRightTip) {

    	this.id = id;
        start = new Point(x,y);
        this.angle = angle;
        this.size = size;
        this.strType = strType;
        this.showLeftTip = showLeftTip;
        this.showRightTip = showRightTip;
        
    }

    @Override
    public void loadContent() {
        
    	super.loadContent();

    	bm = BitmapManager.getInstance(); 
    	bm.addBitmap(mirrorImageRef);
    	bm.addBitmap(mirrorTipLeftRef);
    	bm.addBitmap(mirrorTipRightRef);

    	this.rad = Math.PI * (this.angle - 90) / 180;
    	this.k_x = Math.cos(this.rad);
    	this.k_y = Math.sin(this.rad);
    	// E.g. start (10,20), angle 90, size 50 give rad 0, k_x 1, k_y 0, end (60,20).
    	this.end = new Point((int)(start.x + this.size * this.k_x), (int)(start.y + this.size * this.k_y));

    	int x_min, x_max, y_min, y_max;

    	// Max edges get DEPTH added; in the example above the rect is (10,20,62,22). Without the
    	// padding a horizontal or vertical mirror would have zero height or width, and
    	// Rect.contains never matches an empty rect.
    	if (start.x <= end.x) {
    		x_min = start.x;
    		x_max = end.x + DEPTH;
    	} else {
    		x_min = end.x;
    		x_max = start.x + DEPTH;
    	}

    	if (start.y <= end.y) {
    		y_min = start.y;
    		y_max = end.y + DEPTH;
    	} else {
    		y_min = end.y;
    		y_max = start.y + DEPTH;
    	}

    	this.rect = new Rect( x_min, y_min, x_max, y_max);
    	hPix = bm.getBitmapHeight(mirrorImageRef); 
    	wPix = bm.getBitmapWidth(mirrorImageRef); 

    	tipLength = bm.getBitmapWidth(mirrorTipLeftRef);	
    	
    	// Crops the bitmap to the mirror length in pixels, never beyond the bitmap width.
    	sourceRectPix.set(0, 0, Math.min(Screen.dipToPixel_X(size), wPix), hPix);
    	
    	destRectPix.left = Screen.dipToPixel_X( start.x );
    	destRectPix.right = destRectPix.left + sourceRectPix.right;
    	destRectPix.top = Screen.dipToPixel_Y( start.y ) - hPix / 2;
    	destRectPix.bottom = destRectPix.top + hPix;
    	
    	// Left tip sits just before the body, right tip just after it; both rotate with the body.
    	tipLeftPosPix.x = destRectPix.left - tipLength;
    	tipLeftPosPix.y = destRectPix.top;
    	tipRightPosPix.x = destRectPix.right;  
    	tipRightPosPix.y = destRectPix.top;

    	rotationMatrix.reset();
    	rotationMatrix.setRotate(this.angle - 90, Screen.dipToPixel_X(this.start.x), Screen.dipToPixel_Y(this.start.y));
    
    }    
    
    public void reinit() {
    	previousOffsetXtoLink = DEPTH;
    	previousOffsetYtoLink = DEPTH;
    }
    
    /**
     * X on the mirror line at the given y, e.g. k_x = k_y at start (0,0) and curY 10 give 10. When
     * k_y is 0 (a horizontal line) it returns 1000 instead of dividing by zero.
     */
    public int getCurX(int curY) {
        return (this.k_y == 0 ? 1000 : start.x + (int)((curY-start.y)*this.k_x/this.k_y));
    }
    
    public int getCurY(int curX) {
        return (this.k_x == 0 ? 1000 : start.y + (int)((curX-start.x)*this.k_y/this.k_x));
    }

    @Override
    public void draw(Canvas c) {
        
    	if (bm != null && rotationMatrix != null) {
            
    		bm.drawBitmap(c, mirrorImageRef, rotationMatrix, sourceRectPix, destRectPix, null);
            
    		if (showLeftTip) {        
                bm.drawBitmap(c, mirrorTipLeftRef, rotationMatrix, tipLeftPosPix, null);
            }
        	
    		if (showRightTip) {        
                bm.drawBitmap(c, mirrorTipRightRef, rotationMatrix, tipRightPosPix, null);
            }
        	
        }
    
    }

    private void drawText(Canvas c, int x_i, int y_i, int color, String str_i) {
        
		if (bm != null) {
        
			paint.setAntiAlias(true);
			paint.setTextSize(14);
            paint.setColor(color);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setTextAlign(Paint.Align.CENTER);
            c.drawText(str_i, x_i, y_i, paint);
        }
    
    }

    @Override
    public void update() {
        super.update();
    }
    
    /**
     * Same start and angle; size and type are ignored.
     */
    public boolean equalTo(Mirror m) {
        return (start.equals(m.start) && angle == m.angle);
    }    
    
    /**
     * Tip attributes are written only when a tip is hidden, e.g. a hidden left tip adds
     * lefttip="n".
     */
    public String getXML() {
        
    	return ("<obj id=\"" + id + "\"" +
                " type=\"" + strType + "\"" +
                " x=\"" + start.x + "\" y=\"" + start.y + "\"" +
                " angle=\"" + angle + "\""
                + " size=\"" + size + "\""
                + (showLeftTip ? "" : " lefttip=\"n\"")
                + (showRightTip ? "" : " righttip=\"n\"")
                + "/>");
    
    }

    /**
     * Includes the DEPTH padding.
     */
    public int getMaxYDip() {
        return rect.bottom;
    }

}
