/*
 * Drives the rays that spread from the central stone. When centralStone.initConnection is raised,
 * update starts one link per arrow, then advances every active link by one step and reacts to what
 * each step hit. A fired stone adds links from its centre, and a mirror adds a reflected link. A
 * rock pauses stepping and defers MESSAGE_ROCK_COLLIDED to the next update, while leaving the
 * bounds pauses stepping and sends MESSAGE_OUT_OF_BOUNDS at once. pendingMsg carries deferred
 * results between updates, ConnectionInProgress and ConnectionOnPause gate stepping and drawing,
 * and the link bubble emitter lives in the Bubbles component.
 */
package com.nordano.linkit.lib.gamecomponents;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Message;

import com.nordano.lib.game.GameComponent;
import com.nordano.lib.managers.BitmapManager;
import com.nordano.lib.managers.VibratorManager;
import com.nordano.lib.particleengine.ParticleEngine;
import com.nordano.lib.utils.Screen;
import com.nordano.linkit.lib.Consts;
import com.nordano.linkit.lib.GameEx;
import com.nordano.linkit.lib.R;
import com.nordano.linkit.lib.Settings;

import java.util.ArrayList;

public class Connective extends GameComponent {

	/**
	 * Nothing in update runs while this is null; its initConnection flag is what starts a
	 * connection.
	 */
	public Stone centralStone;

	/**
	 * Links appended while update iterates are stepped in that same pass, because the loop bound
	 * rereads links.size().
	 */
	private ArrayList<Link> links;
	
	private Link link;
	private int event;

    protected VibratorManager vibratorManager;
    private boolean ConnectionInProgress = false;
    private boolean ConnectionOnPause    = false;
    /**
     * -1 means no message; any other value is sent by the next update and then reset.
     */
    private int pendingMsg               = -1;
    private Paint paint                  = new Paint();
    private String hintsOrder            = "";
	private BitmapManager bm;
	
	public static final int[] textures = new int[] {
	    R.drawable.bubble1_48
	};

	/**
	 * Sets up the text paint and loads the link bitmaps.
	 * @param gameEx The parent game class.
	 */
	public Connective(GameEx gameEx) {
		setGame(gameEx);
		paint.setAntiAlias(true);
		paint.setTextSize(Screen.dipToPixel_X(26.0F));
		paint.setColor(Settings.gameResources.getColor(R.color.text_color));
		paint.setTypeface(Settings.MAIN_FONT);
		links = new ArrayList<Link>();
		vibratorManager = VibratorManager.getInstance();
		bm = BitmapManager.getInstance();
		bm.addBitmap(R.drawable.link);
		bm.addBitmap(R.drawable.link_tip);
		bm.addBitmap(R.drawable.tie);
        for (int i = 0; i < textures.length; i++) {
            bm.addBitmap(textures[i]);
        }
	}

	/**
	 * Marks the connection running and unpaused, and gives Bubbles a fresh link bubble engine each
	 * time a connection starts.
	 */
	public void activate() {
		ConnectionInProgress = true;
		ConnectionOnPause    = false;
		// init bubbles particle engine
    	game.getBubbles().linkBubbles = new ParticleEngine(Consts.LINK_BUBBLES, Consts.TOTAL_LINK_BUBBLES
			                            , Connective.textures
			                            , 100, 490
			                            );
	}

	/**
	 * Stops the progress sound, drops all links, resets both flags and detaches the link bubbles;
	 * the null check lets it run again when no bubbles exist.
	 */
	public void clearConnection() {
		game.gameThread.stopShortSound(R.raw.link_in_progress);
		links.clear();
		ConnectionInProgress = false;
		ConnectionOnPause = false;
    	if (game.getBubbles().linkBubbles != null) {
	    	game.getBubbles().linkBubbles.DisactivateAllParticles();
	    	game.getBubbles().linkBubbles = null;
    	}
	}

	private void writeLocationToLog() {
		if (!game.global_user_mode) {
			ConnectionInProgress = false;
		}
	}

	/**
	 * Pauses all stepping. MESSAGE_ROCK_COLLIDED is sent on the next update, which then also clears
	 * the connection.
	 */
	private void ProcessBumpToRock() {
		vibrate(140, 50);
		ConnectionOnPause    = true;
		pendingMsg           = Consts.MESSAGE_ROCK_COLLIDED;
	}
	
	// when no link is active any more, finish the level;
	// report it as unfinished if some stone was not triggered
	private void CheckIfLevelFinished() {
		// if there are any active links - return
		for (int j = 0; j < links.size(); j++) {
			if (links.get(j).getActive()) {
				return;
			}
		}
		// With no link left active, the default code is MESSAGE_LEVEL_FINISHED, or
		// MESSAGE_GAME_COMPLETED once the level number reaches MAX_FREE_LEVEL.
		centralStone.showSparks();
		// linkBubbles may already be null after clearConnection, so it is checked first.
		if (game.getBubbles().linkBubbles != null) {
			game.getBubbles().linkBubbles.stopIt();
		}
		pendingMsg           = Consts.MESSAGE_LEVEL_FINISHED;
		if (game.getLevelNumber() >= Consts.MAX_FREE_LEVEL) {
			pendingMsg = Consts.MESSAGE_GAME_COMPLETED;
		}
		int gameComponentsSize = game.gameComponents.size();
		for (int i = 0; i < gameComponentsSize; i++) {
			GameComponent gc = game.gameComponents.get(i);
            if (gc instanceof Stone) {
                Stone aStone = (Stone) gc;
                // excluding central stone and obstacle stones
                if (!aStone.IsCentral() && !aStone.isObstacleStone && !aStone.wasTriggered) {
	    			// An untriggered regular stone overrides either code with
	    			// MESSAGE_INACTIVE_CONNECTOR, even past the free-level limit.
	    			pendingMsg           = Consts.MESSAGE_INACTIVE_CONNECTOR;
					return;
                }
            }
		}
	}

	@Override
	public void draw(Canvas c) {
		// Level text is drawn first, then every stone's tie, then the links, so links lie over
		// ties.
		bm.drawText(c, paint, 24, 30, game.getLevelText());
		// draw ties
        int gameComponentsSize = game.gameComponents.size();
        int i;
        for (i = 0; i < gameComponentsSize; i++) {
            if (game.gameComponents.get(i) instanceof Stone) {
                Stone stone = (Stone) game.gameComponents.get(i);
                if (stone.tieGroup != null) {
                	stone.DrawTie(c);
                }
            }
        }
        // draw links
		if (ConnectionInProgress) {
			for (i = 0; i < links.size(); i++) {
				// An index that fails to resolve yields null, and that link is skipped.
				try {
					link = links.get(i);
				}
				catch(Exception ex) {
					link = null;
				}
				if (link != null) {
					// Links with no end point yet, or one still at 0,0, are not drawn.
					if ((link.endDip != null) && !link.endDip.equals(0, 0))
						link.draw(c);
				}
			}
		}
	}
	
	@Override
	public void update() {
	    super.update();
	    if (centralStone != null) {
	    	// invoke pending message from Connective
			if (pendingMsg > -1 && handler != null) {
				Message msg = new Message();
				msg.what = pendingMsg;
				handler.sendMessage(msg);
	            if (pendingMsg == Consts.MESSAGE_ROCK_COLLIDED) {
	            	// ray busted - clear links
	            	clearConnection();
	            }
				pendingMsg = -1;
			}
	        
	    	boolean isOutOfBounds = false;
			// initConnection is consumed once. Index 0 always gets a link, and other indices only
			// where their arrow count is positive: arrows {0, 2, 0, 1} yields links for indices 0,
			// 1 and 3.
			if (centralStone.initConnection) {
				centralStone.initConnection = false;
	    		activate();
				for (int i = 0; i < centralStone.arrows.length; i++) {
					if (i == 0 || centralStone.arrows[i] > 0)
						links.add(
							new Link(	centralStone,
								   		centralStone.centerPointDip,
								   		i,
								   		0,
                                        game, calcPitch()
							)
						);
				}
			}
			// While paused, links are not stepped but are still drawn, since draw checks only
			// ConnectionInProgress.
			if (!ConnectionOnPause && ConnectionInProgress) {
				for (int i = 0; i < links.size(); i++) {
					try {
						link = links.get(i);
					}
					catch(Exception ex) {
						link = null;
					}
					if (link != null) {
						if (link.getActive()) {
							event = link.makeStep();
					    	// The emitter follows each stepped link's tip, so after the loop it
					    	// sits at the last active link's end.
					    	if (game.getBubbles().linkBubbles != null) {
					    		game.getBubbles().linkBubbles.setEmitterLocation(link.endDip.x, link.endDip.y);
					    	}
							switch(event) {
				    			case Consts.OUT_OF_BOUNDS:
				    				// Leaving the bounds pauses every link. MESSAGE_OUT_OF_BOUNDS is sent
				    				// right after this loop, not deferred like pendingMsg.
				    				isOutOfBounds = true;
				    				ConnectionOnPause = true;
				    				break;
				    			case Consts.BUMP_TO_STONE:
				    				// the link hit a stone
				    				Stone aNextStone = (Stone)link.gc_res;
				    				// A stone that needs firing spawns links from its own centre
				    				// by the same arrow rule as the central stone; otherwise a
				    				// two-hit stone triggers the level check, and any other stone
				    				// does nothing further.
				    				if (aNextStone.NeedsToBeFired()) {
				    					// => fire!
                                        game.gameThread.stopShortSound(R.raw.link_in_progress);
				    					game.gameThread.playShortSound(R.raw.pearl_activated, calcPitch());
				    					aNextStone.ProcessBumpToStone();
				    					aNextStone.StartConnection();
				    					for (int k = 0; k < aNextStone.arrows.length; k++) {
				    						if (k == 0 || aNextStone.arrows[k] > 0)
					    					links.add(
				    							new Link(	link.gc_res,
				    								   		aNextStone.centerPointDip,
				    								   		k,
														0,
                                                        game, calcPitch()
					    							)
					    						);
				    					}
				    				}
				    				else if (aNextStone.isTwoHitStone) {
				    					// => check if level completed
						    			CheckIfLevelFinished();
									}
					    			break;
				    			case Consts.BUMP_TO_CENTRAL:
					    			// check if there are some NOT active links left
					    			CheckIfLevelFinished();
					    			break;
				    			case Consts.BUMP_TO_MIRROR: {
				    				// the link hit a mirror - add the reflected link
				    				game.gameThread.stopShortSound(R.raw.link_in_progress);
				    				game.gameThread.playShortSound(R.raw.mirror, 1.0F);
				    				Mirror mirror = (Mirror) link.gc_res;
				    				// Mirror angles above 180 are folded down by 180, so 45 and
				    				// 225 reflect the same way. The new direction is twice the
				    				// mirror angle minus the ray angle, wrapped if negative:
				    				// mirror 225 with ray 120 gives 45 + 45 - 120 = -30, then 330.
				    				int a_m = mirror.angle;
				    				if (a_m > 180) {
				    					a_m -= 180;
				    				}
				    				int angle_refl = a_m + a_m - link.ray_angle;
				    				if (angle_refl < 0) {
				    					angle_refl += 360;
				    				}
				    				// The reflected link starts where the current one ended, at
				    				// the hit point on the mirror.
				    				links.add(new Link(link.gc_res, link.endDip, 0, angle_refl, game, calcPitch()));
				    				break;
				    			}
				    			case Consts.BUMP_TO_ROCK:
				    				ProcessBumpToRock();
				    				break;
                                default:
                                    break;
							}
						}
					}
				}
			// Sent at most once per update, even when several links left the bounds; the
			// connection is paused, not cleared.
			if (isOutOfBounds) {
        		if (handler != null) {
	    		Message msg = new Message();
	    			msg.what = Consts.MESSAGE_OUT_OF_BOUNDS;
	    			handler.sendMessage(msg);
        		}
			}
			}
	    }
	}
    private void vibrate(long wait, long ms) {
        if (vibratorManager != null) {
            vibratorManager.vibrate(wait, ms);
        }
    }

    /**
     * Pitch grows with the share of links among all components and is capped: 4 links over 10
     * components gives 1.4, while 12 over 10 would give 2.2 and is cut to 1.8.
     */
    private float calcPitch() {
        float pitch = 1 + (((float)links.size()) / (float)game.gameComponents.size());
        if (pitch > 1.8f) {
            pitch = 1.8f;
        }
        return pitch;
    }
}
