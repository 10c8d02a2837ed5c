package com.nordano.linkit.lib;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.nordano.lib.game.GameComponent;
import com.nordano.linkit.lib.gamecomponents.Background;
import com.nordano.linkit.lib.gamecomponents.Connective;
import com.nordano.linkit.lib.gamecomponents.ControlCenter;
import com.nordano.linkit.lib.gamecomponents.HintsCenter;
import com.nordano.linkit.lib.gamecomponents.Mirror;
import com.nordano.linkit.lib.gamecomponents.Stone;
import com.nordano.linkit.lib.gamecomponents.Tie;
import com.nordano.linkit.lib.gamecomponents.TiesGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds one level's component list in this order: background, connective, the objects from the
 * level XML in file order, the hints button (and the editor's buttons in a build that is not a
 * release), then optional in-game help.
 */
public class PlanFactory {
	
	private int indexForFirstStone;
	
	/**
	 * Create all object's properties
	 */
	private Resources res;
	private int		 id;
	private enum OBJECT_TYPE { START, BASIC, OBST, B_TO_OBST, TWO_HIT, HIT_OBST, MIRROR }
	/**
	 * Parse fields are overwritten for each obj tag. The same arrows array is refilled every time.
	 */
	OBJECT_TYPE type;
	private int		 angleDef;
	private int[] 	arrows = new int[4];
	private int  	x, y, size;
	private int		true_angle;
	private boolean noRightTip;
	private boolean noLeftTip;
	
	private Connective connective;
	private Random rand;
	
	/**
	 * Block used to build new collection of objects
	 */
	private ArrayList<GameComponent> plan;
	private GameEx game;	
	
	/**
	 * Flag which shows that rotation for this object is locked
	 */
	boolean locked;
	
	/**
	 * Method for creating object of certain type
	 * @param type the type of object which will be created
	 * @param locked is the object locked ?
	 * @param noLeftTip is the left tip hidden for this object, matters only for mirror
	 * @param noRightTip is the right tip hidden for this object, matters only for mirror
	 */     
	private void createObject(int id, OBJECT_TYPE type, int x, int y, int angleDef, int[] arrows, boolean locked, int size, String strType, int true_angle, boolean noLeftTip, boolean noRightTip) {
		
		// Stone kinds differ only in the second constructor argument.
		switch (type) {
			case BASIC:
				registerComponent(new Stone(id, Consts.STONE_TYPE_BASIC, x, y, angleDef, arrows, locked, size, strType, true_angle));
				break;
			case TWO_HIT:
				registerComponent(new Stone(id, Consts.STONE_TYPE_2HITS, x, y, angleDef, arrows, locked, size, strType, true_angle));
				break;
			case B_TO_OBST:
				registerComponent(new Stone(id, Consts.STONE_TYPE_BASIC_TO_OBSTACLE, x, y, angleDef, arrows, locked, size, strType, true_angle));
				break;
			case HIT_OBST:
				registerComponent(new Stone(id, Consts.STONE_TYPE_HIT_THROUGH_OBSTACLES, x, y, angleDef, arrows, locked, size, strType, true_angle));
				break;
			case OBST:
				registerComponent(new Stone(id, Consts.STONE_TYPE_OBSTACLE, x, y, angleDef, arrows, locked, size, strType, true_angle));
				break;
			// A later START replaces the central stone held by the game and the connective.
			case START:
				Stone aCentralStone = new Stone(id, Consts.STONE_TYPE_STARTING, x, y, angleDef, arrows, locked, size, strType, true_angle);
				registerComponent(aCentralStone);
				game.centralStone = aCentralStone;
				connective.centralStone = aCentralStone;
				break;
			case MIRROR:
				// Mirror takes tip visibility, so the "n" flags are negated.
				registerComponent(new Mirror(id, x, y, angleDef, size, strType, !noLeftTip, !noRightTip));
				break;
		}
	}
	
	/**
	 * Add components to the plan
	 * @param gameComponent component to add, ignored if null
	 */	
	public void registerComponent(GameComponent gameComponent){
		if(gameComponent != null){
			gameComponent.setGame(game);
			plan.add(gameComponent);
		}
	}
	
	/**
	 * Constructor, puts in background as first game component
	 * @param game instance of the game
	 * @param levelNumber 1-based number of the level to load
	 */	
	public PlanFactory(GameEx game, int levelNumber){
		this.game = game;
		this.res = game.context.getResources();
		plan = new ArrayList<GameComponent>();

		Background background = new Background();
		registerComponent(background);

		connective = new Connective(game);
		registerComponent(connective);		
		game.connective = connective;
		rand = new Random();
		locked = false;
		
		// This is 1 after background and connective, and tie obj numbers are added to it. For
		// example, obj1="1" maps to plan index 2, the first object from the file.
		indexForFirstStone = plan.size() - 1;
		
		Settings.maxLevelNumber = Consts.MAX_SHOWN_LEVEL;		
		
		// levelNumber is 1-based: level 1 reads PlanIds[0].
		preparePlanFromFile(Consts.PlanIds[levelNumber - 1]);
		
		// Registered after the file's objects, so tie indices still count from the first of them.
		registerComponent(new HintsCenter());
		if (!Consts.USER_RELEASE) {
			registerComponent(new ControlCenter());
		}
		
		int levelsWithInGameHelp[] = {1, 2, 4, 5, 6, 8, 11, 14};
		
		final int levelsWithInGameHelpCount = levelsWithInGameHelp.length;
		// Cleared so a level without help drops the previous level's component.
		game.curInGameHelpComponent = null;
		
		for(int i = 0; i < levelsWithInGameHelpCount; i++){
			if(levelsWithInGameHelp[i] == levelNumber){
				InGameHelp aHelpComponent = new InGameHelp(levelNumber);
				registerComponent(aHelpComponent);
				game.curInGameHelpComponent = aHelpComponent;
			}
		}
	}

	/**
	 * Return plan
	 * @return the list of game components
	 */
	public ArrayList<GameComponent> getPlan() {
		return plan;
	}
	
	private void getPlanFromXML(int fileRef) throws XmlPullParserException, IOException {
		TiesGroup tieGroup = null;
		XmlResourceParser xpp;
		
		xpp = res.getXml(fileRef);          		

		try {
			// Moves past START_DOCUMENT; the loop reads from the first tag onward.
			xpp.next();
			int eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
		        if(eventType == XmlPullParser.START_TAG) {
		        	String aName = xpp.getName();
		            if(aName.equals("hints")){
		            	game.initHintsForLevel(xpp.getAttributeValue(null, "hints_order"));		            	
		            }
		            if (aName.equals("obj")) {
		            	id = xpp.getAttributeIntValue(null, "id", -1);
		            	
		            	String strType = xpp.getAttributeValue(null, "type");
		            	// An unknown or missing type throws from valueOf. preparePlanFromFile does
		            	// not catch that exception.
		            	type = OBJECT_TYPE.valueOf(strType); 
		            	
		            	angleDef = xpp.getAttributeIntValue(null, "angle", -1);	            	
		            	
		            	// objects without a fixed angle, and obstacles, start at a random angle
		            	locked = (angleDef != -1) && type != OBJECT_TYPE.OBST;
		            	if (!locked) {
		            		// Random start angle from 0 to 359.
		            		angleDef = rand.nextInt(360);
		            	}
		            			            					            		
		            	// The first arrow is always on. The others are 1 only for "y" in any case,
		            	// and -1 when absent.
		            	arrows[0] = 1;
		            	
		            	String yn = xpp.getAttributeValue(null, "arrow2");
		            	arrows[1] = ((yn != null) && yn.equalsIgnoreCase("y")) ? 1 : -1;
		            	yn = xpp.getAttributeValue(null, "arrow3");
		            	arrows[2] = ((yn != null) && yn.equalsIgnoreCase("y")) ? 1 : -1;		            	
		            	yn = xpp.getAttributeValue(null, "arrow4");
		            	arrows[3] = ((yn != null) && yn.equalsIgnoreCase("y")) ? 1 : -1;
		            	            	
		            	// Missing coordinates and size default to 0; a missing true_angle becomes
		            	// -1.
		            	x = xpp.getAttributeIntValue(null, "x", 0);
		            	y = xpp.getAttributeIntValue(null, "y", 0);
		            	size = xpp.getAttributeIntValue(null, "size", 0);		            	
		            	true_angle = xpp.getAttributeIntValue(null, "true_angle", -1);		            	
		            	
		            	yn = xpp.getAttributeValue(null, "righttip");		            			            	
		            	// Tips are hidden only on an explicit "n"; when absent they are shown.
		            	noRightTip = (yn != null) && yn.equalsIgnoreCase("n");

		            	yn = xpp.getAttributeValue(null, "lefttip");		            			            	
		            	noLeftTip = (yn != null) && yn.equalsIgnoreCase("n");
		            	
		            	createObject(id, type, x, y, angleDef, arrows, locked, size, strType, true_angle, noLeftTip, noRightTip);
		            }

		            if(aName.equals("tiegroup")){
		            	tieGroup = new TiesGroup();
		            }
		            
		            if(aName.equals("tie")){
		            	int obj1Index = xpp.getAttributeIntValue(null, "obj1", 0) + indexForFirstStone;
		            	int obj2Index = xpp.getAttributeIntValue(null, "obj2", 0) + indexForFirstStone;
		            	int tiedAngle = xpp.getAttributeIntValue(null, "angle", 0);		            	

		            	// Tie indices must name Stones. A Mirror or an out-of-range index throws
		            	// here.
		            	Stone stone1 = (Stone) plan.get(obj1Index);
		            	Stone stone2 = (Stone) plan.get(obj2Index);
		            	
		            	// A tie read before any tiegroup is dropped; otherwise it joins the most
		            	// recent group.
		            	if(tieGroup != null){
		            		tieGroup.add(new Tie(stone1, stone2, tiedAngle));
		            	}
		            }		            
		        }
		        
		        eventType = xpp.next();
			}
		} finally {
            // Closed even when parsing throws.
            xpp.close();
        }	
	}
	
	/**
	 * XML and IO errors are only logged. The plan keeps whatever was registered before the
	 * failure.
	 */
	private void preparePlanFromFile(int fileRef){
		try {
			getPlanFromXML(fileRef);
		} catch (XmlPullParserException e) {
			Log.i("LinkIt", e.getMessage());
		} catch (IOException e) {
			Log.i("LinkIt", e.getMessage());
		}		
	}
}
