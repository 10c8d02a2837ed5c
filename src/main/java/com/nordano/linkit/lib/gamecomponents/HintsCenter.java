/*
 * Shows one hints button near the left edge and, when a touch is released inside it, sends
 * MESSAGE_SHOW_HINT_DIALOG through the handler. Its vertical position depends on screen density.
 * loadContent must run before the button can be touched or drawn, since it builds the button
 * rectangle.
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

public class HintsCenter extends GameComponent {
    
    private BitmapManager bm;
    
    Paint paint = new Paint();
    
    private int touchOnComponent = -1;
    
    private Point leftTopPix = new Point();
    /**
     * Density relative to 240: a screenDensityX of 160 gives about 0.67, placing the button at dip
     * 380, while 240 or more gives 1.0 or above and dip 420.
     */
    private final float DENSITY_FACTOR = Screen.screenDensityX / 240.0F;
    private Rect sourceRectPix = new Rect();
    private Rect destRectPix = new Rect();

    private int ref;
    
    public HintsCenter() {
        dipX = 5;
        dipY = DENSITY_FACTOR < 1 ? 380 : 420;
        layer = Consts.MID_LAYER;
        paint.setAntiAlias(true);
        paint.setTextSize(Screen.dipToPixel_X(12.0F));
        paint.setColor(Settings.gameResources.getColor(R.color.text_color));
        paint.setTypeface(Settings.MAIN_FONT);
        ref = R.drawable.levels_uncompleted;
        setUserInteractionEnabled(true);
    }

    @Override
    public void loadContent() {
        super.loadContent();
        bm = BitmapManager.getInstance();
        leftTopPix.x = Screen.dipToPixel_X(dipX);
        leftTopPix.y = Screen.dipToPixel_Y(dipY);
        int w = bm.getBitmapWidth(ref);
        // Width comes from the bitmap and height is fixed at 50; the source rectangle stays in
        // bitmap pixels, while the target is converted from dip.
        int h = 50;
        sourceRectPix.set(0, 0, w, h);
        destRectPix.set(leftTopPix.x, leftTopPix.y, leftTopPix.x
				+ Screen.dipToPixel_X(w)
				, leftTopPix.y + Screen.dipToPixel_Y(h));
    }

    @Override
    public void onTouchUp(Point touchDownPoint, Point touchUpPoint) {
        super.onTouchUp(touchDownPoint, touchUpPoint);
        touchOnComponent = whatTouched(touchUpPoint);
        // Only the release point matters; the touch-down result is overwritten here.
        if (touchOnComponent == 0) {
    		handler.sendEmptyMessage(Consts.MESSAGE_SHOW_HINT_DIALOG);
        }
    }
    
    @Override
    public void onTouchDown(Point touchDownPoint) {
        super.onTouchDown(touchDownPoint);
        touchOnComponent = whatTouched(touchDownPoint);
    }

    /**
     * Identifies which object is under touch point.
     * @param pointPix the touch point.
     * @return 0 - self, -1 - none of the objects
     */
    public int whatTouched(Point pointPix) {
        if (destRectPix.contains(pointPix.x, pointPix.y)) {
            return 0;
        }
        return -1;
    }

    @Override
    public void draw(Canvas c) {
        if (sourceRectPix.bottom != 0 && bm != null) {
        	// Text size is reset to 20 on every draw, replacing the 12 set in the constructor; the
        	// label comes from the hints string resource.
        	paint.setTextSize(Screen.dipToPixel_X(20.0F));
            if (ref > 0)
            	bm.drawBitmap(c, ref, sourceRectPix, destRectPix);
            bm.drawText(c, paint, dipX + 20, dipY + 40, Settings.gameResources.getString(R.string.hints));
        }
    }
}
