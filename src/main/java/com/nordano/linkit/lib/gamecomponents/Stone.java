/*
 * Represents one pearl or rock on the board. It picks drawables by type and, on load, bakes its
 * arrows and lock into a cached bitmap. Each frame draws that bitmap rotated to the current angle,
 * with selection, hint and hit-light overlays. Touch input toggles selection and drags the stone
 * in edit mode; in user mode, update turns it toward the pointer and any TiesGroup then turns the
 * stones tied to it. loadContent must run before update or draw, because it fetches the
 * BitmapManager and sizes the stone through initToStart.
 */
package com.nordano.linkit.lib.gamecomponents;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Message;

import com.nordano.lib.game.GameComponent;
import com.nordano.lib.managers.BitmapManager;
import com.nordano.lib.particleengine.ParticleEngine;
import com.nordano.lib.utils.Screen;
import com.nordano.linkit.lib.Consts;
import com.nordano.linkit.lib.R;
import com.nordano.linkit.lib.Settings;

public class Stone extends GameComponent{

	/**
	 * Scales the touch radius in DoesIntersect; a horizontal density of 240 gives 1 and 480 gives
	 * 2.
	 */
	public static final float DENSITY_FACTOR = Screen.screenDensityX/240f;
	public int angle = 0;
	public Point centerPointDip = new Point();
	public Point centerPointPix = new Point();
	/**
	 * One Ray per arrow slot, indexed like arrows; a slot stays null when that arrow is absent,
	 * and only loadContent fills them.
	 */
	public Ray[] rays = new Ray[4];
	public TiesGroup tieGroup = null; 
	public ParticleEngine sparks = null; 

	public boolean isObstacleStone = false;
	public boolean isBasicTransformingToObstacleStone = false;
	public boolean isHitThroughStone = false;
	public boolean isTwoHitStone = false;
	
	public boolean initConnection = false;
	public boolean revolving = true;
	public boolean stoneSelected = false;
	public boolean wasTriggered = false;
	public boolean touchOnComponent;
	
	private boolean locked = false;
	private int lockedRef = R.drawable.lock3;
	private int lightRef = -1;
	private int halfLightRef = -1;
	private int selectedRef = R.drawable.light;

	/**
	 * Picks the overlay in draw: 0 none, 1 half light, 2 full light; NeedsToBeFired sets it and
	 * ClearConnection resets it.
	 */
	private int degreeLight = 0;
	
	private double delta_x, delta_y;
	/**
	 * Hits left before the stone fires; initToStart sets 1, or 2 for two-hit stones.
	 */
	private int hitsCount = 1; 
	private int w,h;
	
	/**
	 * Ratio of the requested size in dip to the main bitmap's pixel width, so w and h times this
	 * give the on-screen size in dip.
	 */
	private double size_factor;
	private Paint m_paint = null;
	private Rect sourceRectPix = new Rect();
	private Rect destRectPix = new Rect();
	 
	private int mainBitmapWidth,mainBitmapHeight;
	
	/**
	 * Last pointer position in dip from onTouchMove; update measures it against the center to get
	 * the rotation angle.
	 */
	private int currentDipX,currentDipY; 
	private boolean central = false;
	public boolean generalConnection = false;
	public boolean touchInProgress = false;
	/**
	 * Set by turnTo for a programmatic turn; update then uses the fixed ray length and skips
	 * pointer-driven rotation, and draw clears it.
	 */
	private boolean artTouchInProgress = false;
	
	private Paint paint = new Paint();
	private StringBuilder sb = new StringBuilder();
	private final String DEGREE_SIGN = "\u00b0"; 
	
	private int arrowRef;
	private int baseLayer;
	private int mainRef;
	private int stoneRef;
	private Bitmap mainBitmap;
	private BitmapManager bm;
	private Matrix rotationMatrix;
	public int id;	
	public int[] arrows;
	private int type; 
	public int true_angle;
	private int size;
	private String strType;
	
	/**
	 * x and y give the center, while dipX and dipY hold the top-left corner: center 200 with size
	 * 60 gives 170. arrows needs at least four entries and is copied, so the caller may reuse its
	 * array.
	 */
	public Stone(int id,int type, int x, int y,int angle,int[] arrows,boolean locked,int size,String strType,int true_angle){
		super();
		this.id = id;
		this.type = type;
		
		this.dipX = x - size/2;
		this.dipY = y - size/2;
		this.angle = angle;		
		this.locked = locked;
		this.size = size;
		this.strType = strType;
		this.true_angle = true_angle;
		
		this.arrows = new int[4];
		System.arraycopy(arrows, 0, this.arrows, 0, 4);
		
		rotationMatrix = new Matrix();
		
		layer = Consts.MID_LAYER;
		baseLayer = layer;
		
		switch (type) {
		case Consts.STONE_TYPE_STARTING:
			mainRef = R.drawable.pearl_green;	
			lightRef = R.drawable.pearl_green_bright;
			arrowRef = R.drawable.arrow_green;
			// A starting stone is never locked, whatever the caller passed.
			this.locked = false;
			break;
		case Consts.STONE_TYPE_2HITS:
			mainRef = R.drawable.pearl_yellow;
			lightRef = R.drawable.pearl_yellow_bright;
			halfLightRef = R.drawable.pearl_yellow_half_bright;
			arrowRef = R.drawable.arrow_yellow;
			isTwoHitStone = true;
			break;
		case Consts.STONE_TYPE_OBSTACLE:
			mainRef = R.drawable.rock;
			arrowRef = -1;
			lightRef = -1;			
			isObstacleStone = true;
			break;
		case Consts.STONE_TYPE_BASIC:
			mainRef = R.drawable.pearl_white;
			lightRef = R.drawable.pearl_white_bright;
			arrowRef = R.drawable.arrow_white;
			break;
		case Consts.STONE_TYPE_BASIC_TO_OBSTACLE:
			mainRef = R.drawable.pearl_red;
			// For this type the full hit light is the rock image, so a fired stone shows as rock.
			lightRef = R.drawable.rock;
			arrowRef = R.drawable.arrow_red;
			break;
		case Consts.STONE_TYPE_HIT_THROUGH_OBSTACLES:
			mainRef = R.drawable.pearl_blue;
			lightRef = R.drawable.pearl_blue_bright;
			arrowRef = R.drawable.arrow_blue;
			break;
		default:
			break;
		}		
		setUserInteractionEnabled(true);		
	}
	
	@Override
	public void loadContent() {
		super.loadContent();
		bm = BitmapManager.getInstance();
		
		// A ref of -1 marks an absent overlay, which is then not registered.
		if(arrowRef>0){
			bm.addBitmap(arrowRef);
		}
		if(halfLightRef>0){
			bm.addBitmap(halfLightRef);
		}		
		if(lightRef>0){
			bm.addBitmap(lightRef);
		}	
		bm.addBitmap(lockedRef);
		bm.addBitmap(mainRef);
		bm.addBitmap(selectedRef);
		// From here mainRef is the key of the baked bitmap rather than the raw drawable; stoneRef
		// keeps it so initToStart can restore it after ConvertToRock.
		mainRef = addArrowsLockToBitmap(mainRef,angle,lockedRef,arrowRef,arrows);
		stoneRef = mainRef;
		initToStart();
		// initToStart must run first because it sets central, which gives the starting stone its
		// own spark count.
		int particlesCount = central?Consts.TOTAL_SPARKS_CENTRAL:Consts.TOTAL_SPARKS;
		sparks = new ParticleEngine(Consts.SPARKS,particlesCount,null,centerPointDip.x,centerPointDip.y);
	}
	
	public void setGeneralConnectionOn(boolean status){
		generalConnection = status;
		stoneHinted = false;
	}
	
	public int getType(){
		return type;
	}
	
	public boolean NeedsToBeFired(){
		
		// Example: a two-hit stone goes 2→1 (half light, returns false), then 1→0 (full light,
		// returns true); a basic stone fires on its first hit. Calls after zero push the count
		// below zero and return false with no light.
		hitsCount--;
		degreeLight = 0;
		
		if(hitsCount == 1 && isTwoHitStone){
			degreeLight = 1;
		}else
		if(hitsCount==0)
		{
			degreeLight = 2;
		}
		
		return (hitsCount==0);
	}
	
	public void StartConnection(){
		
		wasTriggered = true;
		
		showSparks();
	}
	
	public void ProcessBumpToStone(){

		// Only stones of the basic-to-obstacle type turn to rock when bumped.
		if(isBasicTransformingToObstacleStone)
		{
			ConvertToRock();
		}
	}
	
	public void ConvertToRock(){

		// draw reads mainRef, so switching it here is what makes the rock appear; the flags stop
		// rotation and mark the stone as an obstacle.
		mainRef = R.drawable.rock;
		revolving = false;
		isObstacleStone = true;
		isBasicTransformingToObstacleStone = false;
		
		mainBitmap = bm.getBitmap(mainRef);
		
	}
	
	public void ClearConnection(){
		
		wasTriggered = false;
		degreeLight = 0;
		
		setGeneralConnectionOn(false);
		
		if(sparks!=null)
			sparks.DisactivateAllParticles();
		
	}
	
	public void initToStart()
	{
		
		// Undoes any ConvertToRock by returning to the baked bitmap key.
		mainRef = stoneRef;
		
		w = bm.getBitmapWidth(mainRef);
		h = bm.getBitmapHeight(mainRef);
		sourceRectPix.set(0, 0, w, h);
		// Example: size 60 over a bitmap 120 pixels wide gives 0.5, so the stone covers 60 dip.
		size_factor = ((double)size)/w;
		updateCenterPoint();
		
		hitsCount = 1;
		
		// Locked stones don't rotate; the type switch below may also turn rotation off.
		revolving = !locked;
		
		// The ray paint is made only for stones that can rotate at this point, and it tints rays
		// with the ray color through SRC_ATOP.
		if(revolving){
			m_paint = new Paint();
			int rayFillColor = Settings.gameResources.getColor(R.color.ray_color);
			PorterDuffColorFilter filter = new PorterDuffColorFilter(rayFillColor,PorterDuff.Mode.SRC_ATOP);	
			m_paint.setColorFilter(filter);				
		}

		switch (type) {
		case Consts.STONE_TYPE_STARTING:	
			revolving = false;
			central = true;
			break;
		case Consts.STONE_TYPE_2HITS:				
			isObstacleStone = false;
			hitsCount = 2;
			break;
		case Consts.STONE_TYPE_OBSTACLE:				
			revolving = false;
			isObstacleStone = true;
			break;
		case Consts.STONE_TYPE_BASIC:
			break;
		case Consts.STONE_TYPE_BASIC_TO_OBSTACLE:				
			isBasicTransformingToObstacleStone = true;
			isObstacleStone = false;
			break;
		case Consts.STONE_TYPE_HIT_THROUGH_OBSTACLES:		
			isHitThroughStone = true;
			break;
		default:
			break;
		}
	}
	
	/**
	 * In general-connection mode, a release on the stone posts MESSAGE_RESTART_LEVEL. Otherwise, a release on
	 * a central stone whose touch is still in progress starts the connection.
	 */
	@Override
	public void onTouchUp(Point touchDownPoint, Point touchUpPoint)
	{
		super.onTouchUp(touchDownPoint, touchUpPoint);
		
		touchOnComponent = isTouched(touchUpPoint);
				
		boolean processGeneralConnection = (game.global_user_mode && generalConnection);		
		if(processGeneralConnection){
			
			if(touchOnComponent){
				Message m = new Message();
				m.what = Consts.MESSAGE_RESTART_LEVEL;
				handler.sendMessage(m);
			}
			
		}else{
			
			if(IsCentral() && touchInProgress){
				initConnection = touchOnComponent;				
				if(initConnection){
					game.StartConnection();				
				}
			}
			
			// Cleared on every release outside general-connection mode, so later moves no longer
			// turn the stone.
			touchInProgress = false;
			
		}	
		
	}
	
	private boolean stoneTouched = false;
	
	@Override
	public void onTouchDown(Point touchDownPoint)
	{
		super.onTouchDown(touchDownPoint);
	
		boolean processGeneralConnection = (game.global_user_mode && generalConnection);		
		if(!processGeneralConnection){

			touchOnComponent = isTouched(touchDownPoint);
			
			// A selected stone keeps the gesture even when the touch lands elsewhere, so it can be
			// turned from a distance.
			touchInProgress = touchOnComponent || stoneSelected;
		
			// Touching the stone itself toggles its selection and then passes this stone to
			// game.setAllUnselected.
			if(touchInProgress && touchOnComponent){
				stoneSelected = !stoneSelected;
				
				game.setAllUnselected(this);
			}
	
			if(touchOnComponent && type == Consts.STONE_TYPE_STARTING){
				notifyHelp_StartingStoneTouched();
			}	
		
		}
	
	}
	
	@Override
	public void onTouchMove(Point touchDownPoint,Point currentPoint){
		
		boolean processGeneralConnection = (game.global_user_mode && generalConnection);		
		
		if(!processGeneralConnection){
			
			currentDipX = Screen.pixelToDip_X(currentPoint.x);
			currentDipY = Screen.pixelToDip_Y(currentPoint.y);		
	
			// Outside user mode the stone is dragged so its scaled center sits under the pointer:
			// a pointer at 200 dip with a 60-dip stone puts dipX at 170.
			if(!game.global_user_mode && touchOnComponent)
			{
				moveToPositionDip(currentDipX-(int)(size_factor*w/2),currentDipY-(int)(size_factor*h/2));
				updateCenterPoint();
				setGeneralConnectionOn(false);
			}
			
			if(touchInProgress && type==Consts.STONE_TYPE_BASIC)
			{
				
				notifyHelp_BasicStoneRotated();
				
			}
			
		}
		
	}

	/**
	 * Draws outlined, centered 10-dip text, and does nothing until loadContent has set bm.
	 */
	private void drawText(Canvas c, int x, int y, int color, String text )
	{
		if(bm != null)
		{
			
			paint.setAntiAlias(true);
			paint.setTextSize(Screen.dipToPixel_X(10.0F));
			
			paint.setColor(color);
		    paint.setStrokeWidth(1);
		    paint.setStyle(Paint.Style.STROKE);
	    
		    paint.setTextAlign(Paint.Align.CENTER);
		    c.drawText(text, x, y, paint);
		    
		}
	}
	
	/**
	 * Key derivation: start at type, add 5000 << i per present arrow, and add angle+1000 if locked.
	 * Type 400000 with arrows 0 and 1, locked at 90, gives 400000+5000+10000+1090 = 416090. Each
	 * arrow set gives its own sum, below the next type's 100000.
	 */
	private int addArrowsLockToBitmap(int bitmapRef,int angle,int lockRef,int arrowRef,int[] arrows){

		int newRef = type;
		
		Bitmap bitmap = bm.getBitmap(bitmapRef);
		// A mutable ARGB_8888 copy takes the overlays, leaving the bitmap held by the manager
		// unchanged.
		mainBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);			
		
		mainBitmapWidth = mainBitmap.getWidth();
		mainBitmapHeight = mainBitmap.getHeight();
		int W = mainBitmapWidth;
		int H = mainBitmapHeight;
		
		if(arrowRef>0){
			Bitmap arrow_b = bm.getBitmap(arrowRef);		
			// Obstacles get no arrows or rays even when arrows are given.
			if(!isObstacleStone && arrow_b!=null && !arrow_b.isRecycled()){		
				for(int i=0;i<arrows.length;i++)
				{
					if(arrows[i]!=-1)
					{
						newRef+=5000<<i;
						
						// Arrow i is rotated by i*90 degrees and placed on the top, right, bottom
						// or left edge in that order, centered along that edge.
						int tempAngle = i*90;
						
						rays[i] = new Ray(this,tempAngle);
					
						rotationMatrix.reset();
						rotationMatrix.preRotate(tempAngle);
						
						Bitmap arrow_rotated = Bitmap.createBitmap(arrow_b, 0, 0,
								arrow_b.getWidth(), arrow_b.getHeight(), rotationMatrix, true);
					
						int w = arrow_rotated.getWidth();
						int h = arrow_rotated.getHeight();
						int dx = 0 ,dy = 0;
						
						switch (i) {
						case 0:
							dx = (W-w)/2;
							dy = 0;
							break;
						case 1:
							dx = W-w;
							dy = (H-h)/2;
							break;
						case 2:
							dx = (W-w)/2;
							dy = H-h;
							break;
						case 3:
							dx = 0;
							dy = (H-h)/2;
						default:
							break;
						}
						
						bm.overlayBitmap(mainBitmap, dx, dy, arrow_rotated);
						
					}
				}
			}
		}
		
		if(locked && lockRef>0)
		{
			
			Bitmap lock_b = bm.getBitmap(lockRef);	
			
			if(lock_b!=null && !lock_b.isRecycled()){
				
				rotationMatrix.reset();
				// The lock is counter-rotated by the stone's angle, so it stands upright once draw
				// rotates the whole bitmap by that angle.
				rotationMatrix.preRotate(360-angle);
				
				Bitmap lock_rotated = Bitmap.createBitmap(lock_b, 0, 0,
						lock_b.getWidth(), lock_b.getHeight(), rotationMatrix, true);
				
				int w = lock_rotated.getWidth();
				int h = lock_rotated.getHeight();
				
				newRef+=angle+Consts.LOCK_OFFSET;
				int dx = (W-w)/2;
				int dy = (H-h)/2; 	
				bm.overlayBitmap(mainBitmap, dx, dy, lock_rotated);
			
			}
			
		}
		
		// Registers the baked bitmap under its derived key; stones with the same type, arrows and
		// lock angle map to the same key.
		bm.addBitmap(newRef,mainBitmap);
		
		return newRef;
	}
	
	public boolean IsCentral(){
		return central;
	}
	
	@Override
	public void update(){
		super.update();
	
		// Moves the stone to the high layer while direction rays show, and back to its base layer
		// otherwise.
		layer = NeedShowDirLine()?Consts.HIGH_LAYER:baseLayer;
		
		delta_x = currentDipX - centerPointDip.x;
		delta_y = currentDipY - centerPointDip.y;
	
		// A hint highlight lasts only until the angle moves off the true angle.
		stoneHinted = (angle == true_angle) && stoneHinted;
		
		if(NeedShowDirLine()){
	
			int len = Consts.DIRECTION_LINE_LEN_DIP;
			
			// Pointer-driven rays reach the pointer; after turnTo they use the fixed length.
			if(!artTouchInProgress)
				len = (int)Math.hypot(delta_x, delta_y);	
		
			for(int i=0;i<arrows.length;i++){
				if(arrows[i]!=-1 && rays[i]!=null){
					// Ray i points at angle-90+i*90 in screen terms: at angle 0, ray 0 gets -90,
					// which is straight up because screen y grows downward.
					rays[i].Update(angle-90+i*90, len);
				}
			}	
			
			if(touchInProgress) 
			{ 
				if(!artTouchInProgress){ 
					// A currentDipX of 0 is treated as no pointer position yet.
					if(centerPointDip!=null && currentDipX!=0){
						
						// atan2 gives 0 for a pointer to the right, so adding 90 makes up 0, right
						// 90 and below 180. A pointer up and to the left gives -135+90=-45, which
						// wraps to 315.
						angle = (int) (Math.atan2(delta_y, delta_x)*180/Math.PI)+90; 
						if(angle>=360) 
							angle-=360;
						if(angle<0)
							angle+=360;
						
						if(tieGroup!=null){
							// Tied stones follow with byHint false, so their rays are not
							// suppressed.
							tieGroup.turnAllTiedTo(this,angle,false);
						}
							
					} 
				}
			}
		
		}
		
	}
	
	public void turnTo(int newAngle,boolean byHint){
		
		// Only rotating stones whose rays were built respond, so ray 0 always exists and is always
		// updated. While rotatedByHint is set, rays stay hidden; a later call with byHint false
		// clears it.
		if(revolving == true && rays[0] != null)  
		{
			angle = newAngle;
			artTouchInProgress = true; 			
			rotatedByHint = byHint;
		    for(int i=0;i<arrows.length;i++){
		    	if(i==0 || arrows[i]!=-1)
		    		rays[i].Update(angle-90+i*90, Consts.DIRECTION_LINE_LEN_DIP);
			}	
		}
		
	}
	
	public void DrawTie(Canvas c){
		if(tieGroup!=null){
			tieGroup.DrawTies(this,c); 
		}
	}
	
	public void addTie(TiesGroup tieGroup){
		this.tieGroup = tieGroup;
	}
	
	/**
	 * Identity is the top-left position, so two stones at the same spot count as equal; TiesGroup
	 * matches stones this way.
	 */
	public boolean eq(Stone stone){			
		return (dipX == stone.dipX) && (dipY == stone.dipY);	
	}
	
	public void updateCenterPoint()
	{  		
		// Center is the top-left plus half the scaled size: dipX 100 with size 60 gives 130.
		// destRectPix is the stone's footprint in pixels, used by touch tests and draw.
		centerPointDip.x = dipX+(int)(size_factor*w/2);
		centerPointDip.y = dipY+(int)(size_factor*h/2);		
		centerPointPix.x = Screen.dipToPixel_X(centerPointDip.x);
		centerPointPix.y = Screen.dipToPixel_Y(centerPointDip.y);
		destRectPix.set(Screen.dipToPixel_X(dipX),Screen.dipToPixel_Y(dipY),
				Screen.dipToPixel_X(dipX+(int)(size_factor*w)),
				Screen.dipToPixel_Y(dipY+(int)(size_factor*h)));
	}
	
	private boolean stoneRotated = false;
	private boolean stoneHinted = false;
	private boolean stoneHintedCurr = false;
	private long hintedBlickLastTime = 0;
	private boolean rotatedByHint = false;

	private void notifyHelp_BasicStoneRotated()
	{
		if(!stoneRotated){
			stoneRotated = true;
			if(handler!=null){
				Message m = new Message();
				m.what = Consts.MESSAGE_BASIC_STONE_ROTATED;
				handler.sendMessage(m);
			}			
		}
	}	
	
	private void notifyHelp_StartingStoneTouched()
	{	
		if(!stoneTouched){
			stoneTouched = true;
			if(handler!=null){
				Message m = new Message();
				m.what = Consts.MESSAGE_START_STONE_TOUCHED;
				handler.sendMessage(m);
			}			
		}
		
	}	
	
	public boolean DoesIntersect(Point point0)
	{  	

 		// point0 is in dip: a quick pixel rectangle test runs first, then a circle test in dip.
 		Point point = new Point(Screen.dipToPixel_X(point0.x),Screen.dipToPixel_Y(point0.y));
 		
 		boolean inRect = destRectPix.contains(point.x,point.y);
    	
 		if(!inRect)
    		return false;
    	
 		// Radius is 32 times size_factor times DENSITY_FACTOR, cut to an int: 0.5 and 1.0 give 16
 		// dip.
 		double R = 32*size_factor*DENSITY_FACTOR;
 		double distToCenter = Math.hypot(point0.x - centerPointDip.x, point0.y - centerPointDip.y);
 		
 		return distToCenter < (int)(R);
 		
 	}

	public boolean isTouched(Point pointPix)
	{  	
		// Takes a pixel point and tests the whole rectangle, not the circle.
		return destRectPix.contains(pointPix.x,pointPix.y);
	}	
	
	public String getXML(){
		
		// Each appended piece opens with the closing quote of the previous attribute. Rotating
		// stones write their current angle under true_angle and fixed ones under angle, while
		// obstacles write neither.
		String str = "<obj id=\""+String.valueOf(id)+"\" type=\""+strType+"\" x=\""+String.valueOf(centerPointDip.x)+"\" y=\""+String.valueOf(centerPointDip.y);
		
	    if(!isObstacleStone){
	    	str+="\""+(revolving?" true_angle=\"":" angle=\"")+String.valueOf(angle);
		}
		
		// Slot 0 is never written and slot i is written as arrow(i+1): a stone with arrow index 2
		// gets arrow3="y".
		for(int i=1;i<arrows.length;i++){
			if(arrows[i]!=-1){
				str+="\""+" arrow"+String.valueOf((i+1))+"=\"y";
			}
		}
		
		str+="\" size=\""+String.valueOf(size)+"\"/>";
		
		return str;
	}
	
	public int getMaxYDip(){
		return dipY+(int)(size_factor*h);	
	}
	
	public boolean EligibleToHint(){
		// A tied stone qualifies only if it is stone1 of its group's first tie.
		return revolving && (tieGroup == null || tieGroup.IsTheStoneFirst(this));
	}
	
	public void showHint(){
	
		game.setAllUnselected(this); 
		// Jumps straight to the true angle and turns tied stones with byHint true, which keeps
		// their rays hidden; stoneHinted then makes draw blink the highlight.
		angle = true_angle;
		if(tieGroup!=null)
			tieGroup.turnAllTiedTo(this, angle,true);
		stoneHinted = true;

	}
	
	public void showSparks(){
		
		if(sparks!=null){
			sparks.startIt();
		}
	
	}
	
	// Direction rays are shown only while rotating and once the pointer is clearly away from the center
	private boolean NeedShowDirLine(){
		
		return (touchInProgress || artTouchInProgress) && revolving && game.global_user_mode && !rotatedByHint
				&& rays != null && rays[0] != null && (Math.abs(delta_x) > 10.0 || Math.abs(delta_y) > 10.0);
				
	}
	
	@Override
	public void draw(Canvas c){
		
		if(bm != null){ 
	
			if(NeedShowDirLine()){

				layer = Consts.HIGH_LAYER;
				
				for(int i=0;i<arrows.length;i++){
					if(i==0 || arrows[i]!=-1 )
						rays[i].Draw(c,m_paint);
			    }
				
				// Because the flags are cleared here, a turnTo shows its rays for one drawn frame,
				// and the degree-text check below already sees them cleared.
				artTouchInProgress = false;
				rotatedByHint = false;
			}
			
			// bottom stays 0 until initToStart has sized the source rectangle.
			if(centerPointDip!=null && sourceRectPix.bottom!=0){

				if(stoneSelected && revolving){
					bm.drawBitmap(c, selectedRef, sourceRectPix, destRectPix);
				}
				else
				if(stoneHinted){
					// Flips the hint highlight every 500 ms, giving one blink per second.
					if(System.currentTimeMillis() - hintedBlickLastTime >500){
						hintedBlickLastTime = System.currentTimeMillis();
						stoneHintedCurr = !stoneHintedCurr;
					}
					if(stoneHintedCurr)
						bm.drawBitmap(c, selectedRef, sourceRectPix, destRectPix);
				}
				// Rotating about the pixel center makes the stone spin in place.
				rotationMatrix.setRotate(angle, centerPointPix.x, centerPointPix.y);
				bm.drawBitmap(c, mainRef, rotationMatrix, sourceRectPix, destRectPix, null);				
				
				switch (degreeLight) {
				case 1:
					if(halfLightRef>0){
						bm.drawBitmap(c, halfLightRef, sourceRectPix, destRectPix);
					}
					break;
				case 2:
					if(lightRef>0){
						bm.drawBitmap(c, lightRef, sourceRectPix, destRectPix);
					}
					break;
				default:
					break;
				}
				
				if(NeedShowDirLine()){
					sb.setLength(0);
					sb.append(angle);
					sb.append(DEGREE_SIGN);
					drawText(c, centerPointPix.x+Screen.dipToPixel_X(2.0F),centerPointPix.y+Screen.dipToPixel_Y(2.0F),Consts.DEGREE_TEXT_COLOR,sb.toString());
				}
			}
			
			
		
		}
		
	}
	
}
