/*
 * Runs the background bubble particles, the link bubbles and every stone's sparks, stepping them
 * in update and painting them in draw in the same order: background, link bubbles, then sparks, so
 * later layers cover earlier ones. The background engine is built once in the constructor with ten
 * particles. linkBubbles is public, and Connective creates it when a connection starts and drops
 * it when the connection clears.
 */
package com.nordano.linkit.lib.gamecomponents;

import android.graphics.Canvas;

import com.nordano.lib.game.GameComponent;
import com.nordano.lib.managers.BitmapManager;
import com.nordano.lib.particleengine.ParticleEngine;
import com.nordano.linkit.lib.Consts;
import com.nordano.linkit.lib.GameEx;
import com.nordano.linkit.lib.R;

public class Bubbles extends GameComponent {
	
	public static final int[] textures = new int[] {
	    R.drawable.bubble_frames,
	    R.drawable.bubble3_90, 
	    R.drawable.bubble4_90
	};
	private BitmapManager bm;
	public ParticleEngine linkBubbles;
	private ParticleEngine bgBubbles;

    public Bubbles(GameEx game) {
    	setUserInteractionEnabled(false);
    	setGame(game);
    	bm = BitmapManager.getInstance();
    	for (int i = 0; i < textures.length; i++) {
    		bm.addBitmap(textures[i]);
    	}
    	int total_particles = 10;
    	
    	// init bgBubbles particle engine
    	bgBubbles = new ParticleEngine(Consts.BG_BUBBLES, total_particles
			                            , Bubbles.textures
			                            , 100, 490
			                            );
    }
    
    @Override
	public void update() {
    	super.update();
    	if (bgBubbles != null) {
    		bgBubbles.Update(1);
    	}
    	// linkBubbles is null whenever no connection is running, so this check skips it then.
    	if (linkBubbles != null) {
    		linkBubbles.Update(2);
    	}
    	// update sparks of stones
        int gameComponentsSize = game.gameComponents.size();
        // The size is read once before the loop; if a get or cast fails inside the try, only that
        // entry is skipped and the rest are still updated.
        for (int i = 0; i < gameComponentsSize; i++) {
        	try {
	            if (game.gameComponents.get(i) instanceof Stone) {
	                Stone stone = (Stone) game.gameComponents.get(i);
	                if (stone.sparks != null) {
	                	stone.sparks.Update(6);
	                }
	            }
        	}
			catch(Exception e) {}
        }
    }
    
    @Override
	public void draw(Canvas c) {
	    if (bm != null && c != null) {
	    	if (bgBubbles != null) {
	    		bgBubbles.Draw(c);
	    	}
	    	if (linkBubbles != null) {
	    		linkBubbles.Draw(c);
	    	}
	    	// draw sparks of stones
	        int gameComponentsSize = game.gameComponents.size();
	        for (int i = 0; i < gameComponentsSize; i++) {
	        	try {
		            if (game.gameComponents.get(i) instanceof Stone) {
		                Stone stone = (Stone) game.gameComponents.get(i);
		                if (stone.sparks != null) {
		                	stone.sparks.Draw(c);
		                }
		            }
	        	}
				catch(Exception e) {}
	        }
	    }
	}

}
