/*
 * Runs the game's screen flow on top of Game: a splash screen, the main menu, the level selector
 * and a level in play. setStatus records the new screen and at once tells the handler whether an
 * ad fits under it. The next update sees that the status differs from gamePrevStatus, swaps the
 * component list and music to match, then updates every component. draw paints that same list
 * layer by layer, and both methods lock gameComponents while they walk it. startLevel builds a
 * level from PlanFactory, and the level's hint list is split into groups that are spent and then
 * shown in order.
 */
package com.nordano.linkit.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.nordano.lib.game.Game;
import com.nordano.lib.game.GameComponent;
import com.nordano.lib.game.GameThread;
import com.nordano.lib.utils.Screen;
import com.nordano.linkit.lib.gamecomponents.Bubbles;
import com.nordano.linkit.lib.gamecomponents.Connective;
import com.nordano.linkit.lib.gamecomponents.Mirror;
import com.nordano.linkit.lib.gamecomponents.Splash;
import com.nordano.linkit.lib.gamecomponents.Stone;

import java.util.ArrayList;

public class GameEx extends Game {
    
    /**
     * Built on first use by getMenu and kept for the life of the game, so the same menu object is
     * installed each time the menu screen returns.
     */
    protected MainMenu menu = null;
    protected final Object menu_Lock = new Object();
    
    protected Selector selector = null;
    protected final Object selector_Lock = new Object();
    
    /** Context the game was created with */
    public Context context;
    
    private Bubbles bubbles = null;
    
    // 0 = splash, 1 = main menu, 2 = level selector, 3 = in game
    private int m_gameStatus;
    
    /**
     * Status that update last acted on; whenever it differs from m_gameStatus, the next update
     * rebuilds components and music for the current status, so setPrevStatus can force or skip
     * that rebuild.
     */
    private int gamePrevStatus;
    
    /**
     * -1 until startLevel runs; its parity also picks the in-game music track.
     */
    public int numberPlan = -1;
    private String levelText = "";
    public Stone centralStone;
    public Connective connective;
    public Splash splash;
    
    public InGameHelp curInGameHelpComponent = null;
    
    /**
     * Set by CheckEnoughSpaceForAds for the current plan and read by setStatus for every status
     * other than level and menu.
     */
    public boolean isEnoughSpaceForAds = false;
    
    /**Hints system. Count of hints all summary */
    public int hints_Count = 5;
    private int[] hint_ids = null; //stone ids. 
    public int lastShownHint = -1; //last shown hint index in id array.
    public int lastShownHintGroup = -1; //index of the last spent hint group.
    public int hints_groups_count = Consts.HINT_GROUPS_COUNT; //how many groups of hints should be in level
    private int[] hint_groups = null; //array with count of hint in each group. ex. 3 groups. [0] = 2, [1]=2, [2]=1
    
    
    public GameEx(Context c) {
    	super(c);
    	context = c;
    }

	@Override
	public void initialise() {
		super.initialise();
	}
	
	public GameThread getGameThread() {
		return gameThread;
	}
	
	public void restartGame(boolean drawAtOnce) {
    	gameThread.resetGameObjects(drawAtOnce);
    }

    public void showLevels() {
    	getSelector().updateStatuses();
    	setStatus(Consts.STATUS_LEVEL);
    }

    /**
     * Restarts the current plan in place: each stone loses its connections and returns to its
     * start state, and each mirror is reinitialised, without rebuilding components; any connective
     * is then cleared.
     */
    public void resumeLevel()
    {
		int size = gameComponents.size(); 
		for (int index = 0; index < size; ++index) {
			GameComponent gc = gameComponents.get(index);
	        if (gc instanceof Stone) {
	        	((Stone) gc).ClearConnection();
	        	((Stone) gc).initToStart();
	        }
	        else if (gc instanceof Mirror) ((Mirror) gc).reinit();
	    }
		StopConnection();
    }
    
	public void notifyHelp_BasicStoneRotated() {
	}
	
	public void notifyHelp_StartingStoneTouched() {
	}
	
	public void startLevel(int aNumberPlan) {
    	StopConnection();
    	
        this.numberPlan = aNumberPlan;
        levelText = Settings.gameResources.getString(R.string.level_x, aNumberPlan);
        
        // Replaces the whole component list; the bubbles are registered afterwards so they appear
        // in every level.
        this.gameComponents = new PlanFactory(this, numberPlan).getPlan();
        
        loadContent();          
        
        // Order matters: the plan must be loaded before it is measured, and the flag must be set
        // before setStatus reads it for STATUS_GAME.
        CheckEnoughSpaceForAds();
        
        registerGameComponent(getBubbles());
        // If the status is already STATUS_GAME, setStatus returns early and sends no new ad
        // message.
        setStatus(Consts.STATUS_GAME);
        getSelector().updateStatuses();
    }
    
    /**
     * The flag ends true only when every stone and mirror fits, meaning its lowest point plus
     * AD_HEIGHT does not exceed the screen height in dip. The first one that overlaps returns with
     * the flag false. Exact equality still counts as fitting, and a plan with no stones or mirrors
     * always fits.
     */
    private void CheckEnoughSpaceForAds() {
    	isEnoughSpaceForAds = false;
    	int size = gameComponents.size(); 
		for (int index = 0; index < size; ++index) {
			GameComponent gc = gameComponents.get(index);
	        if (gc instanceof Stone) {
	            if (((Stone) gc).getMaxYDip()+Consts.AD_HEIGHT > Screen.screenHeightDip) 
	            	return;
	        }
	        else if (gc instanceof Mirror) {
	            if (((Mirror) gc).getMaxYDip()+Consts.AD_HEIGHT > Screen.screenHeightDip) 
	            	return;
	        }
		}
		isEnoughSpaceForAds = true;
    }
    
    


	public void setPrevStatus(int aStatus) {
		this.gamePrevStatus = aStatus;
	}
	
	public int getPrevStatus() {
		return gamePrevStatus;
	}
	
	public int getLevelNumber() {
		return numberPlan;
	}
	
    /**
     * One message object is reused by every setStatus call and delivered synchronously through
     * handleMessage, not queued.
     */
    private Message changeAdsVisibilityMsg = new Message();
    
    public void setStatus(int aStatus) {
    	// Re-entering the current status is a no-op, so no ad message is sent.
    	if (this.m_gameStatus == aStatus) return;
    	
        this.m_gameStatus = aStatus;
        
        if (this.m_gameStatus == Consts.STATUS_LEVEL) {
        	changeAdsVisibilityMsg.what = Consts.MESSAGE_CHANGE_ADS_VISIBILITY;
        	// arg1 is 1 when the content plus AD_HEIGHT fits. Selector and menu use a strict <, so
        	// content ending exactly AD_HEIGHT above the bottom counts as not fitting, unlike
        	// CheckEnoughSpaceForAds.
        	changeAdsVisibilityMsg.arg1 = (getSelector().getCurrPageMaxYDip()+Consts.AD_HEIGHT < Screen.screenHeightDip) ? 1 : 0;
        }
        else if (this.m_gameStatus == Consts.STATUS_MENU) {
        	changeAdsVisibilityMsg.what = Consts.MESSAGE_CHANGE_ADS_VISIBILITY;
        	changeAdsVisibilityMsg.arg1 = (getMenu().getMaxYDip()+Consts.AD_HEIGHT < Screen.screenHeightDip) ? 1 : 0;
        }
        else {
        	changeAdsVisibilityMsg.what = Consts.MESSAGE_CHANGE_ADS_VISIBILITY;
        	changeAdsVisibilityMsg.arg1 = (isEnoughSpaceForAds) ? 1 : 0;
        }
        gameHandler.handleMessage(changeAdsVisibilityMsg);
    }
    
    public int getStatus() {
    	return m_gameStatus; 
    }

    /**
     * Lazily creates the menu, rechecking null while holding menu_Lock; the same instance is
     * returned from then on.
     */
    public MainMenu getMenu() {
    	if (menu == null) {
    		synchronized (menu_Lock) {
    			if (menu == null) {
    				menu = new MainMenu(this, 3); 
    			}
    		}
    	}
        return menu;
    }

    public Selector getSelector() {
    	if (selector == null) {
    		synchronized (selector_Lock) {
    			if (selector == null) {
    				selector = new Selector(this); 
    			}
    		}
    	}
    	return this.selector;
    }
    
    /**
     * Unlike menu and selector, it is created without a lock. The single instance is re-registered
     * on every screen, and its layer decides where draw paints it among the others.
     */
    public Bubbles getBubbles() {
        if (this.bubbles == null)
        {
            this.bubbles = new Bubbles(this);
            this.bubbles.layer = Consts.EXTRA_HIGH_LAYER;
        }
        return this.bubbles;
    }

    public String getLevelText() {
        return levelText;
    }
    
	@Override
	public void onTouchDown(Point touchDownPoint) {
		super.onTouchDown(touchDownPoint);
	}
	
	public void update() {
		// Leaves the splash once SPLASH_TIME ms have passed since startTime; the resulting status
		// change is handled by the block below in the same call.
		if((m_gameStatus == Consts.STATUS_SPLASH)&&(startTime + Consts.SPLASH_TIME < SystemClock.uptimeMillis())) {
			setStatus(Consts.STATUS_MENU);
	    }
		
		synchronized (gameComponents) {
			// Runs once per status change; STATUS_GAME keeps the list startLevel built and only
			// changes the music.
			if (gamePrevStatus != m_gameStatus)
			{
				gamePrevStatus = m_gameStatus;
				
				switch (m_gameStatus)
				{
					case Consts.STATUS_GAME:
						gameThread.PauseMusic();
						// Even level numbers play bg_in_game1 and odd ones bg_in_game2, e.g. level
						// 4 plays bg_in_game1 and level 7 plays bg_in_game2.
						gameThread.playBGMusic((numberPlan % 2 == 0) ? R.raw.bg_in_game1 : R.raw.bg_in_game2); //play music 2
						break;
					case Consts.STATUS_LEVEL:
						gameComponents = new ArrayList<GameComponent>(); 
						registerGameComponent(getBubbles());
						registerGameComponent(getSelector());
						gameThread.playBGMusic(R.raw.bg_menu);
						break;
					case Consts.STATUS_MENU:
						// The splash is released only on the way to the menu, and System.gc asks
						// the VM to reclaim its memory.
						if (splash != null) {
							splash.release();
							splash = null;
							System.gc();
						}
						gameComponents = new ArrayList<GameComponent>();
						registerGameComponent(getBubbles());
						registerGameComponent(getMenu());
						gameThread.playBGMusic(R.raw.bg_menu);
						break;
				}
			}
			
			int size = gameComponents.size();
			for (int index = 0; index < size; ++index) {
				// Each component is updated in its own try, so one that throws is skipped for this
				// frame and the rest still update.
				try {
					gameComponents.get(index).update();
				}
				catch (Exception e) {}                    	
			}
		}
	}

	/**
	 * Returns the locked canvas with everything painted, or null when the surface gives no canvas;
	 * unlocking is left to the caller.
	 */
	public Canvas draw() {
		SurfaceHolder holder = this.getHolder();
		Canvas c = holder.lockCanvas(); //Do not call when already locked. 
		
		synchronized (holder) {			
			if (c == null){
				Log.i("CANVAS", "CANVAS IS NULL");
				return null;
			}
		
			synchronized (gameComponents) {
				try {
					int size = gameComponents.size();	
					// Paints from layer 0 up to MAX_LAYER, scanning the whole list once per layer,
					// so higher layers cover lower ones. A component whose layer is outside that
					// range is never drawn. One try covers the whole pass, so an exception ends
					// drawing for this frame.
					for (int lvl=0; lvl<=Consts.MAX_LAYER; ++lvl) {
						for (int index = 0; index < size; ++index) {
							if (gameComponents.get(index).layer == lvl) gameComponents.get(index).draw(c);
						}
					}
				}
				catch (Exception e) {}
			}
		}
			
		return c;
    }
	
	/**
	 * Switches every stone into connection mode and updates every component once right away,
	 * before activating the connective if one is set.
	 */
	public void StartConnection() {
		int size = gameComponents.size();
		for (int index = 0; index < size; ++index) {
			GameComponent gc = gameComponents.get(index);
			if (gc instanceof Stone) 
				((Stone) gc).setGeneralConnectionOn(true);
			
			gc.update();
		}
		if (this.connective != null)
			this.connective.activate();
	}
	
	public void StopConnection() {
		if (this.connective != null)
			this.connective.clearConnection();
	}
	
	/**
	 * Null is ignored; the component is bound to this game before it joins the list.
	 */
	public void registerGameComponent(GameComponent gameComponent) {
		if (gameComponent != null) {
			gameComponent.setGame(this);
			gameComponents.add(gameComponent);
		}
	}	
    
	/**
	 * Back goes from the level selector to the menu and from a level to the selector; in other
	 * statuses it does nothing here.
	 */
	public void ProcessKeyBack() {
    	switch (m_gameStatus)
    	{
    		case Consts.STATUS_LEVEL:    			
				setStatus(Consts.STATUS_MENU);
    			break;
    		case Consts.STATUS_GAME:
    			this.gameThread.PauseMusic();
    			setStatus(Consts.STATUS_LEVEL);
    			break;
    	}
    }

	/**
	 * Clears selection and touch flags on every stone except those that eq notThisStone.
	 */
	public void setAllUnselected(Stone notThisStone) {
		int size = gameComponents.size();
		for (int index = 0; index < size; ++index) {
			GameComponent gc = gameComponents.get(index);
	        if (gc instanceof Stone) {
	        	Stone stone = (Stone) gc;
	        	if (!stone.eq(notThisStone)) {
	        		stone.stoneSelected = false;
	        		stone.touchOnComponent = false;
	        		stone.touchInProgress = false;
	        	}
	        }
		}
	}
	
	/**
	 * A null list leaves the previous level's hint state as it is. The ids are split into at most
	 * HINT_GROUPS_COUNT groups: with 3 groups, 7 ids give small_part 2 and offset 1, so sizes 3,
	 * 2, 2, and 5 ids give sizes 2, 1, 2.
	 */
	public void initHintsForLevel(String hint_id_text) {
	    if(hint_id_text != null) {
	    	String[] ids = hint_id_text.split(",");
	    	hints_Count = ids.length;
	    	
	    	hints_groups_count = Math.min(Consts.HINT_GROUPS_COUNT, hints_Count);
	    	hint_groups = new int[hints_groups_count];
	    	
	    	//parse ids
	    	hint_ids = new int[ids.length];
	    	for(int i=0; i<ids.length; i++) {
	    		// Each id is trimmed, so spaces after commas are allowed; a non-integer entry
	    		// throws NumberFormatException out of this method.
	    		hint_ids[i] = Integer.parseInt(ids[i].trim());
	    	}
	    	
	    	//create statistics
	    	lastShownHint = -1;
	    	lastShownHintGroup = -1;
	    	
	    	int small_part = hints_Count/hints_groups_count;
	    	int offset = hints_Count % hints_groups_count;
	    	// Only indexes 0 to 2 are written: the remainder goes to the first and last groups,
	    	// and any later group stays 0.
	    	hint_groups[0] = small_part;
	    	if (offset > 0) hint_groups[0] = hint_groups[0] + 1; 
	    	if (hints_groups_count > 1) hint_groups[1] = small_part;
	    	if (hints_groups_count > 2) hint_groups[2] = hints_Count - hint_groups[0]-small_part;

	    }
	}
	
	/**
	 * Moves to the next group and takes its size off hints_Count; starting from -1, the first call
	 * selects group 0. It must run before showHintGroup, which reads
	 * hint_groups[lastShownHintGroup].
	 */
	public void SpendHintGroup() {
		//mark that hint group is spent
		if(hint_groups != null && lastShownHintGroup < hint_groups.length) {
			if (hint_ids != null && (lastShownHint < hint_ids.length)) {
				lastShownHintGroup++;
				if(lastShownHintGroup < hint_groups.length)
					hints_Count -= hint_groups[lastShownHintGroup];
				hints_groups_count--;
			}
		}
	}

	public void showHintGroup() {
	    //show 1 group of items
		if (hint_ids != null && (lastShownHint < hint_ids.length)&&(lastShownHintGroup < hint_groups.length)) {
			// lastShownHint is an inclusive index: starting at -1 with groups 3, 2, 2, it becomes
			// 2, then 4, then 6, the last of 7 ids.
			lastShownHint += hint_groups[lastShownHintGroup]; 

			//show them all in queue.
			showPrevHints();
		}
	}
	
	/**
	 * Shows every hint from index 0 through lastShownHint again, each on the first stone whose id
	 * matches; ids with no matching stone are passed over.
	 */
	public void showPrevHints() {
		//show them all before current index.
		if (this.hint_ids != null) {
			if (lastShownHint >= 0 && lastShownHint <= hint_ids.length-1) {
				//foreach showed hint id - find stone - and show it.
				
				int size = gameComponents.size();   
				for (int hint_index = 0; hint_index <= lastShownHint; ++hint_index) {
					int stoneID = hint_ids[hint_index];
					for (int index = 0; index < size; ++index) {
						GameComponent gc = gameComponents.get(index);
				        if (gc instanceof Stone) {
				            if (((Stone)gc).id == stoneID) {
								((Stone)gc).showHint();
								break;
				            }
				        }
					}
				}
			}
		}
	}
}
