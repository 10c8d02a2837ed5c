/*
 * Shows two buttons, a mode switch at dip 50,450 and a solve button at dip 200,450, and acts on
 * the one under a released touch. The mode switch toggles game.global_user_mode and, on entering
 * user mode, turns the central stone's general connection off. Solve sets each revolving stone
 * with a non-negative true_angle to that angle. Outside user mode, draw also paints a yellow grid
 * with coordinate labels every 20 units. loadContent must run before touches or drawing take
 * effect, since it builds the button rectangles.
 */
package com.nordano.linkit.lib.gamecomponents;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.nordano.lib.game.GameComponent;
import com.nordano.lib.managers.BitmapManager;
import com.nordano.lib.utils.Screen;
import com.nordano.linkit.lib.Consts;
import com.nordano.linkit.lib.R;
import com.nordano.linkit.lib.Settings;

public class ControlCenter extends GameComponent {
    
    private BitmapManager bm;
    
    /**
     * Text size is changed inside draw, to 8 for grid labels and then 24, so button labels keep 12
     * only until super mode has been drawn once.
     */
    Paint paint = new Paint();
    
    /**
     * Set on touch down and overwritten on touch up; only the release position decides the action.
     */
    private int touchOnComponent = -1;
    
    /**
     * Reused for both buttons while loadContent computes their rectangles.
     */
    private Point leftTopPix = new Point();
    private Point fromPoint  = new Point();
    private Point toPoint    = new Point();
    private Rect sourceRectPix = new Rect();
    private Rect destRectPix = new Rect();
    private Rect sourceRectPix1 = new Rect();
    private Rect destRectPix1 = new Rect();

    private int ref;
    private int ref1;
    private int dipX1;
    private int dipY1;
    
    public ControlCenter() {
        dipX = 50;
        dipY = 450;
        
        dipX1 = 200;
        dipY1 = 450;
        layer = Consts.MID_LAYER;
        paint.setAntiAlias(true);
        paint.setTextSize(Screen.dipToPixel_X(12.0F));
        paint.setColor(Settings.gameResources.getColor(R.color.text_color));
        paint.setTypeface(Settings.MAIN_FONT);
        ref = R.drawable.levels_uncompleted;
        ref1 = R.drawable.levels_completed;
        setUserInteractionEnabled(true);
    }

    @Override
    public void loadContent() {
        super.loadContent();
        bm = BitmapManager.getInstance();
        leftTopPix.x = Screen.dipToPixel_X(dipX);
        leftTopPix.y = Screen.dipToPixel_Y(dipY);
        int w = bm.getBitmapWidth(ref);
        // The source is the bitmap's full width by 50 pixels; the target converts the same width
        // and height from dip to pixels at dipX,dipY. Until this runs, both rectangles are empty,
        // so whatTouched returns -1.
        int h = 50;
        sourceRectPix.set(0, 0, w, h);
        destRectPix.set(leftTopPix.x, leftTopPix.y, leftTopPix.x
				+ Screen.dipToPixel_X(w)
				, leftTopPix.y + Screen.dipToPixel_Y(h));
        
        leftTopPix.x = Screen.dipToPixel_X(dipX1);
        leftTopPix.y = Screen.dipToPixel_Y(dipY1);
        w = bm.getBitmapWidth(ref1);
        h = 50;
        sourceRectPix1.set(0, 0, w, h);
        destRectPix1.set(leftTopPix.x, leftTopPix.y, leftTopPix.x
				+ Screen.dipToPixel_X(w)
				, leftTopPix.y + Screen.dipToPixel_Y(h));
    }

    @Override
    public void onTouchUp(Point touchDownPoint, Point touchUpPoint) {
        super.onTouchUp(touchDownPoint, touchUpPoint);
        touchOnComponent = whatTouched(touchUpPoint);
        if (touchOnComponent == 0) {
            game.global_user_mode = !game.global_user_mode;
            if (game.global_user_mode) {
                game.centralStone.setGeneralConnectionOn(false);
            }
        }
        else if (touchOnComponent == 1) {
        	// turn revolving stones to their solution angle
            int gameComponentsSize = game.gameComponents.size();
            for (int i = 0; i < gameComponentsSize; i++) {
                GameComponent gc = game.gameComponents.get(i);
                if (gc instanceof Stone) {
                	Stone stone = (Stone) gc;
                	// Stones whose true_angle is negative keep their current angle.
                	if (stone.revolving && stone.true_angle >= 0) {
                		stone.angle = stone.true_angle;
                	}
                }
            }
        }
    }
    
    @Override
    public void onTouchDown(Point touchDownPoint) {
        super.onTouchDown(touchDownPoint);
        touchOnComponent = whatTouched(touchDownPoint);
    }

    @Override
    public void onTouchMove(Point touchDownPoint, Point currentPoint) {
        super.onTouchMove(touchDownPoint, currentPoint);
    }

    /**
     * Identifies which object is under touch point.
     * @param pointPix the touch point.
     * @return 0 - mode button, 1 - solve button, -1 - none of the objects
     */
    public int whatTouched(Point pointPix) {
        // The mode rectangle is tested first, so a point inside both counts as the mode button.
        if (destRectPix.contains(pointPix.x, pointPix.y)) {
            return 0;
        }
        else if (destRectPix1.contains(pointPix.x, pointPix.y)) {
            return 1;
        }
        return -1;
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public void draw(Canvas c) {
        // sourceRectPix.bottom is 0 until loadContent sets its height, so nothing is drawn before
        // that.
        if (sourceRectPix.bottom != 0 && bm != null) {
            if (!game.global_user_mode) {
            	paint.setTextSize(Screen.dipToPixel_X(8.0F));
                // Vertical lines start at x = 20 and repeat every 20 up to the screen width, each
                // labelled near the top; the horizontal pass below does the same for y.
                for (int x = 20; x < Screen.screenWidthDip; x+=20) {
                    fromPoint.set(x, 0);
                    toPoint.set(x, (int) Screen.screenHeightDip);
                    bm.drawLine(c, fromPoint, toPoint, 0xffffff00, 1);
            		bm.drawText(c, paint, x, 16, String.valueOf(x));
                }
                for (int y = 20; y < Screen.screenHeightDip; y+=20) {
                    fromPoint.set(10, y);
                    toPoint.set((int) Screen.screenWidthDip, y);
                    bm.drawLine(c, fromPoint, toPoint, 0xffffff00, 1);
            		bm.drawText(c, paint, 10, y, String.valueOf(y));
                }
            	paint.setTextSize(Screen.dipToPixel_X(24.0F));
            }
            if (ref > 0)
            	bm.drawBitmap(c, ref, sourceRectPix, destRectPix);
            // The label shows the current mode, either user mode or super mode.
            bm.drawText(c, paint, dipX + 20, dipY + 30, (game.global_user_mode ? "user mode" : "super mode"));
            if (ref1 > 0)
            	bm.drawBitmap(c, ref1, sourceRectPix1, destRectPix1);
            bm.drawText(c, paint, dipX1 + 20, dipY1 + 30, "solve");
        }
    }
}
