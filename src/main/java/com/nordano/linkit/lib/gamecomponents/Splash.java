/*
 * Shows one bitmap drawn at the canvas origin: loadContent registers it with the BitmapManager,
 * release deletes it, and draw skips drawing until the manager is set.
 */
package com.nordano.linkit.lib.gamecomponents;

import android.graphics.Canvas;

import com.nordano.lib.game.GameComponent;
import com.nordano.lib.managers.BitmapManager;

public class Splash extends GameComponent 
{  	
	private int ref;

    private BitmapManager bm;
	
	public Splash(int aRef)
	{
		this.ref=aRef;
	}
	
	@Override
    public void loadContent()
    {
       	super.loadContent();

       	bm = BitmapManager.getInstance();
       	bm.addBitmap(ref);
    }
	
	@Override
	public void release() {
		
		if (bm!=null)
			bm.deleteBitmap(ref);
		
		super.release();
		
	}
	
	@Override
    public void update()
    {
		super.update();
    }

	@Override
    public void draw(Canvas c)
    {
		try {
			
	        if (bm != null && c != null) {
	              
	        	bm.drawBitmap(c, ref, 0, 0);
 
	        }
		} catch (Exception ex) {}
    }
}
