/*
 * Grows a ray from a starting stone or mirror across the screen until it leaves the screen or
 * reaches a stone or mirror. The constructor picks the direction, and init caches its cosine and
 * sine and the bitmap size, then starts the looping progress sound. Each makeStep call moves the
 * end point forward one dip at a time, curSpeed times, and checks every position through
 * FindOverlap. Mirror hits depend on side-tracking state stored in the Mirror objects themselves.
 * Drawing uses a cropped, rotated link bitmap.
 */
package com.nordano.linkit.lib.gamecomponents;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.nordano.lib.game.GameComponent;
import com.nordano.lib.managers.BitmapManager;
import com.nordano.lib.utils.Screen;
import com.nordano.linkit.lib.Consts;
import com.nordano.linkit.lib.GameEx;
import com.nordano.linkit.lib.R;

public class Link extends GameComponent {
   
    public GameComponent gc_start;
    public GameComponent gc_res;
    public Point startDip;
    public Point endDip;
    /**
     * Degrees; rotation is ray_angle - 90, so 90 points along +x and 0 points toward smaller y.
     */
    public int ray_angle;
    
    /**
     * Number of one-dip sub-steps per makeStep call; it grows 3, 5, 7, … so the ray speeds up.
     */
    private int curSpeed = STARTING_CONNECTION_SPEED;
    
    public Point start_offset = new Point(0, 0);
    public int arrowNumber;
    public int rayLengthDip;
    
    /**
     * Copied from the starting stone's isHitThroughStone; FindOverlap lets such rays ignore
     * mirrors and pass obstacle stones.
     */
    private boolean IsGrayRay = false;
    /**
     * True after stopping on a mirror; draw then leaves out the tip.
     */
    private boolean toMirror;
    
    private static final int CONNECTION_ACCELERATION = 2;
    private static final int STARTING_CONNECTION_SPEED = 3;
    
    
    public static final int linkRef = R.drawable.link;    
    public static final int linkTipRef = R.drawable.link_tip;
    
    private Matrix rotationMatrix = new Matrix();
    private Rect sourceRectPix = new Rect(0, 0, 0, 0);
    private Rect destRectPix = new Rect(0, 0, 0, 0);
    private int rayBitmapWidthPix = 0;
    private int rayBitmapHeightPix = 0;
    private Point linkTipPosPix = new Point(0, 0);
    private double cos, sin;
    private BitmapManager bm;
    private boolean active;
    private float pitch;
	

    public Link(GameComponent gc_start, Point start, int arrowNumber, int angleRefl, GameEx game, float pitch) {

    	this.pitch = pitch;
    	this.endDip = new Point(0,0);
    		
        this.gc_start = gc_start;
        this.game = game;
        
        if (gc_start instanceof Stone) {
            
        	Stone stone = (Stone)gc_start;
            // Each arrow adds a quarter turn, e.g. stone angle 30 and arrowNumber 2 give 210.
            ray_angle = stone.angle + arrowNumber * 90;
            IsGrayRay = stone.isHitThroughStone;
            
        } else if (gc_start instanceof Mirror) {
            ray_angle = angleRefl;
        }
        
        this.startDip = start;
        this.arrowNumber = arrowNumber;
        
        init();
        
    }
    
    public void init() {
    	
        active = true;
        
        bm = BitmapManager.getInstance(); 
        
        // E.g. ray_angle 180 gives rad π/2, cos 0, sin 1, so the end point moves toward larger y.
        double rad = Math.PI * (ray_angle - 90) / 180;
        cos = Math.cos(rad);
        sin = Math.sin(rad);
        
        rayBitmapWidthPix = bm.getBitmapWidth(linkRef);
        rayBitmapHeightPix = bm.getBitmapHeight(linkRef);
        
        updateDrawingParameters();      
        
        // Stops any running loop of the progress sound before starting it again with this link's
        // pitch.
        this.game.gameThread.stopShortSound(R.raw.link_in_progress);        

        this.game.gameThread.playShortSoundLoop(R.raw.link_in_progress, this.pitch);
        
    }
    
    public void setActive(boolean status) {
        this.active = status;
    }
    
    public boolean getActive() {
        return this.active;
    }
    
    /**
     * Returns NO_EVENT while still growing, OUT_OF_BOUNDS, or a BUMP_* code for the first
     * component hit, deactivating the link in the last two cases.
     */
    public int makeStep() {
        
        if (startDip == null) 
        	return Consts.NO_EVENT;
        
        int result = Consts.NO_EVENT;
        
        for (int i = 0; i < curSpeed; i++) {
            
        	rayLengthDip++;
            // Recomputed from startDip on every sub-step rather than accumulated, so int
            // truncation does not build up along the ray.
            endDip.set((int)(startDip.x + rayLengthDip * cos), (int)(startDip.y + rayLengthDip * sin));
            
            if (OutOfBounds(endDip)) {
                setActive(false);
                updateDrawingParameters();
                // Returns before the speed increase, unlike the hit path.
                return Consts.OUT_OF_BOUNDS;
            }
            
            gc_res = FindOverlap(gc_start, endDip);
            
            if (gc_res == null) 
            	continue;
            
            setActive(false);
            
            toMirror = false;
            
            if (gc_res instanceof Stone) {
            
            	Stone stone = (Stone)gc_res;
            	
            	if (stone.IsCentral()) {
                    result = Consts.BUMP_TO_CENTRAL;
                } else if (stone.isObstacleStone) {
                    result = Consts.BUMP_TO_ROCK;
                } else {
                    result = Consts.BUMP_TO_STONE;
                }
            
            } else if (gc_res instanceof Mirror) {
                
            	toMirror = true;
                // Pulls the end back two dips toward the start, so the drawn ray stops on the
                // approach side of the mirror where the crossing was detected.
                rayLengthDip -= 2;
                endDip.set((int)(startDip.x + rayLengthDip * cos), (int)(startDip.y + rayLengthDip * sin));
                result = Consts.BUMP_TO_MIRROR;
            
            } 
            
            break;

        }
        
        updateDrawingParameters();
        
        // E.g. successive calls advance 3, 5, then 7 dips.
        curSpeed += CONNECTION_ACCELERATION;
        
        return result;
        
    }
    
    private boolean OutOfBounds(Point end_i) {
        // The allowed area extends curSpeed dips past each screen edge, e.g. with curSpeed 5, x
        // may run from -5 to width + 5.
        return !(end_i.x >= -curSpeed && end_i.x <= Screen.screenWidthDip + curSpeed
                && end_i.y >= -curSpeed && end_i.y <= Screen.screenHeightDip + curSpeed);
    }
    
    /**
     * Scans game.gameComponents in list order and returns the first stone or mirror the point
     * hits, or null. The origin stone is skipped by matching its center to startDip. The origin
     * mirror is skipped via equalTo.
     */
    private GameComponent FindOverlap(GameComponent gc, Point end_i) {
        
    	int gameComponentsSize = game.gameComponents.size();
        
        for (int i=0; i < gameComponentsSize; i++) {
            
        	GameComponent gc1 = game.gameComponents.get(i);
        	
            if (gc1 instanceof Stone) {
            	
                Stone stone = (Stone)gc1;
                
                if (stone.centerPointDip.equals(this.startDip) 
                		|| !stone.DoesIntersect(end_i)) {
                    continue;
                }
                
                // Obstacle stones stop only non-gray rays; other stones stop a ray only while not
                // yet triggered.
                if (stone.isObstacleStone? IsGrayRay : stone.wasTriggered) {
                    continue; 
                }
                
                return stone;
            	
            } else if (gc1 instanceof Mirror) {
                
                if (IsGrayRay) {
                    continue;
                }
                
                Mirror mirror = (Mirror)gc1;
                
                if (gc instanceof Mirror 
                		&& mirror.equalTo((Mirror)gc)) {
                    continue;
                }
                
                if (end_i == null
                		|| mirror.rect == null
                		|| !mirror.rect.contains(end_i.x, end_i.y)) {
                    continue;
                }
                                
                // Side of the mirror line the point is on, as -1, 0 or 1. E.g. with the line at x
                // 100 for this y, x 98 gives -1 and a later x 101 gives 1, which differs and
                // counts as a crossing.
                int X_offset = Integer.signum(end_i.x - mirror.getCurX(end_i.y));
                
                // DEPTH (2) can never come from signum, so it marks "no side recorded yet" for
                // this mirror.
                if (mirror.previousOffsetXtoLink == Mirror.DEPTH) {
                    mirror.previousOffsetXtoLink = X_offset;
                } else if (mirror.previousOffsetXtoLink != X_offset) {
                    // Clears the recorded sides so the next approach to this mirror starts fresh.
                    mirror.reinit();
                    return mirror;
                }
                
                int Y_offset = Integer.signum(end_i.y - mirror.getCurY(end_i.x));
                
                if (mirror.previousOffsetYtoLink == Mirror.DEPTH) {
                    mirror.previousOffsetYtoLink = Y_offset;
                } else if (mirror.previousOffsetYtoLink != Y_offset) {
                    mirror.reinit();
                    return mirror;
                }
                
            } else {
                continue;
            }
        }
        
        return null;
    }
    
    @Override
    public void draw(Canvas c) {
        
    	if (bm != null && rotationMatrix != null) {
            
    		bm.drawBitmap(c, linkRef, rotationMatrix, sourceRectPix, destRectPix, null);
            if (!toMirror)
                bm.drawBitmap(c, linkTipRef, rotationMatrix, linkTipPosPix, null);
        
    	}
    	
    }
    
    /**
     * Lays the bitmap out horizontally from the start point, cropped to the ray length in pixels
     * (capped at the bitmap width) and centred vertically on the start. It then rotates everything
     * about the start so the bitmap lines up with the ray.
     */
    private void updateDrawingParameters() {
        
    	sourceRectPix.right = Math.min(Screen.dipToPixel_X(this.rayLengthDip), this.rayBitmapWidthPix);
        sourceRectPix.bottom = rayBitmapHeightPix;
        
        destRectPix.left = Screen.dipToPixel_X(this.startDip.x);
        destRectPix.right = destRectPix.left + sourceRectPix.right;
        destRectPix.top = Screen.dipToPixel_Y(this.startDip.y) - rayBitmapHeightPix / 2;
        destRectPix.bottom = destRectPix.top + rayBitmapHeightPix;
    
        // The tip sits at the right end of the unrotated body and turns with it through the same
        // matrix.
        linkTipPosPix.x = destRectPix.right;
        linkTipPosPix.y = destRectPix.top;
        
        rotationMatrix.reset();
        rotationMatrix.setRotate(ray_angle - 90, Screen.dipToPixel_X(this.startDip.x), Screen.dipToPixel_Y(this.startDip.y));
        
    }
}
