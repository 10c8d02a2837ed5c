/*
 * Builds and runs the level-selection screen. The constructor reads level plan ids from the XML
 * config, keeping only levels whose height fits the screen, and shrinks maxActiveLevel to that
 * count. It then works out the page count, lays out the level buttons and sets each button's
 * status from Settings.completedLevels. draw renders the current page, and tap and tapUp act as a
 * pair: a release only triggers a level or arrow when the touch-down recorded by tap fell inside
 * the same button. Page changes report to the handler whether there is room for an ad.
 */
package com.nordano.linkit.lib;

import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;

import com.nordano.lib.game.GameComponent;
import com.nordano.lib.managers.BitmapManager;
import com.nordano.lib.utils.Screen;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Selector extends GameComponent {
    public final static int COMPLETED = 1;
    public final static int UNLOCKED = 2;
    public final static int LOCKED = 3;
    public final static int PAID = 4;

    /**
     * Ratio of the horizontal screen density to 240; below 1 the arrow row moves to the top of the
     * screen.
     */
    private final float DENSITY_FACTOR = Screen.screenDensityX / 240.0f;

    /**
     * One-based index of the page being shown.
     */
    private int currPage = 1;

    /**
     * Plan ids read from config, in config order; index i holds the id for displayed level i + 1.
     */
    protected int[] levels;
    protected int maxPage = 1;

    protected BitmapManager bm;

    public int[] levelStatus;
    protected LevelItem[] levelBtn;

    private LevelItem[] arrowsBtn;

    private final int bgRef = R.drawable.menu_levels_bg;

    /**
     * Pixel position of the most recent touch-down, compared against buttons in tapUp.
     */
    private Point lastTouchDown = new Point(); //pix

    public String currentPageString = "1";

    private TextPaint textPaint = null;

    /**
     * Stays false until the constructor finishes, so draw does nothing before then.
     */
    private boolean wasInitialised = false;

    /**
     * Starts as the array capacity and is reduced to the number of levels actually accepted from
     * config.
     */
    protected int maxActiveLevel = Consts.MAX_SHOWN_LEVEL;
    private int arrowsX;
    private int arrowsY;

    /**
     * Reused for every page change rather than allocated each time.
     */
    private Message changeAdsVisibilityMsg = new Message();

    public Selector(GameEx g) {
        super();
        // Must come before the config read, which reaches the resources through game.context.
        setGame(g);

        arrowsX = 20;
        arrowsY = DENSITY_FACTOR < 1.0f ? 10 : 430;

        bm = BitmapManager.getInstance();

        // Sized to the upper bound before parsing; the parser stops once it has filled this many
        // entries.
        levels = new int[maxActiveLevel];
        try {
            // Parse errors are only logged; the parser's finally block still sets maxActiveLevel
            // to the ids collected so far.
            getRelevantPlansFromConfig();
        } catch (XmlPullParserException e) {
            Log.i("LinkIt", e.getMessage());
        } catch (IOException e) {
            Log.i("LinkIt", e.getMessage());
        }

        bm.addBitmap(bgRef);
        bm.addBitmap(R.drawable.levels_locked);
        bm.addBitmap(R.drawable.levels_lock);
        bm.addBitmap(R.drawable.levels_completed);
        bm.addBitmap(R.drawable.level_completed_star);
        bm.addBitmap(R.drawable.level_completed_star_empty);
        bm.addBitmap(R.drawable.levels_uncompleted);
        bm.addBitmap(R.drawable.levels_selected);
        bm.addBitmap(R.drawable.levels_arrow_left);
        bm.addBitmap(R.drawable.levels_arrow_right);

        textPaint = new TextPaint();
        textPaint.setTypeface(Settings.MAIN_FONT);
        textPaint.setColor(Settings.gameResources.getColor(R.color.text_color));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(Screen.dipToPixel_Y(36.0f));

        // maxLevelOnPage holds cumulative exclusive bounds. maxPage is one past the last bound
        // that maxActiveLevel exceeds, or 1 when it exceeds none. With bounds 12, 24, 36 and 30
        // levels, 30 > 24 gives maxPage 3.
        for (int i = Consts.maxLevelOnPage.length; i > 0; i--) {
            if (maxActiveLevel > Consts.maxLevelOnPage[i - 1]) {
                maxPage = i + 1;
                break;
            }
        }

        // Allocated only after the config read, so these arrays match the reduced level count.
        levelStatus = new int[maxActiveLevel];
        levelBtn = new LevelItem[maxActiveLevel];
        initLevelItems();

        arrowsBtn = new LevelItem[2];
        // Arrow buttons use page 0 and plan 0, so they never match the level-button page checks.
        arrowsBtn[0] = new LevelItem(bm, arrowsX, arrowsY, 0, 0);
        arrowsBtn[1] = new LevelItem(bm, arrowsX + 240, arrowsY, 0, 0);

        // Sets statuses and picks the opening page before drawing is allowed.
        updateStatuses();
        
        wasInitialised = true;
    }

    /**
     * Fills buttons page by page until the cumulative bound for that page or maxActiveLevel is
     * reached. x restarts at 1 on each page, giving three columns 80 apart from 35 and rows 60
     * apart from 120. For example, x = 5 gives column 1 (x 115) and row 1 (y 180).
     */
    protected void initLevelItems() {
        int levelId = 0;
        for (int y = 1; y <= maxPage; y++) {
            int x = 1;
            while (levelId < Consts.maxLevelOnPage[y - 1] && levelId < maxActiveLevel) {
                    levelBtn[levelId] = new LevelItem(bm,
                                    35 + 80 * ((x - 1) % 3),
                                    120 + 60 * ((x - 1) / 3), y, levels[levelId]);
                    levelId++;
                x++;
            }
        }
    }

    private void playHitButtonSound() {
        game.gameThread.playShortSound(R.raw.button_click, 1.0f);
    }

    public void loadContent() {
        super.loadContent();
    }

    public void updateStatuses() {
        // maxCompleted tracks the highest completed zero-based index below MAX_FREE_LEVEL and
        // drives both unlocking and the opening page.
        int lastCompleted = -1;
        int maxCompleted = -1;
        String[] levelsStr = Settings.completedLevels.split(",");
        for (int i = 0; i < levelsStr.length; ++i) {
            try {
                String levelToken = levelsStr[i].trim();
                if (levelToken.length() == 0)
                    continue;
                String hintsToken = "0";
                // A token without "*" keeps the hint count "0"; for example, "7*2" gives level
                // index 6 with 2 hints.
                int hintIndex = levelToken.indexOf("*");
                if (hintIndex >= 0) {
                    hintsToken = levelToken.substring(hintIndex+1).trim();
                    levelToken = levelToken.substring(0, hintIndex).trim();
                }
                int level = Integer.parseInt(levelToken) - 1;
                if (level >= 0 && level < maxActiveLevel) {
                    lastCompleted = level;
                    if (lastCompleted > maxCompleted && lastCompleted < Consts.MAX_FREE_LEVEL) {
                        maxCompleted = lastCompleted;
                    }
                    levelStatus[level] = COMPLETED;
                    if (hintsToken != ""){
                        try {
                            levelBtn[level].usedHints = Integer.parseInt(hintsToken);
                        }
                        catch (Exception e) {
                            levelBtn[level].usedHints = 0;
                        }
                    }
                }
            }
            catch (Exception e){
                Log.w("Link It", "updateStatuses level failed: Settings.completedLevels = " + Settings.completedLevels);
            }
        }
        for (int i = 0; i < maxActiveLevel; i++) {
            // A level locks only if it is more than one past maxCompleted and at or beyond
            // MAX_UNLOCKED_LEVEL. With maxCompleted 4, index 5 stays open as the next level to
            // play.
            if (i > (maxCompleted + 1) && i >= Consts.MAX_UNLOCKED_LEVEL)
                levelStatus[i] = LOCKED;
            else if (levelStatus[i] != COMPLETED)
                levelStatus[i] = UNLOCKED;
            // Applied last, so PAID overrides even a completed status for levels past the free
            // range.
            if (i >= Consts.MAX_FREE_LEVEL)
                levelStatus[i] = PAID;

            if (levelBtn[i] != null) {
                levelBtn[i].SetStatus(levelStatus[i]);
            }
        }
        currPage = 1;
        currentPageString = "1";
        // Opens on the page after the highest bound that maxCompleted reaches. With bounds 12 and
        // 24, maxCompleted 12 (level 13) gives page 2.
        for (int i = Consts.maxLevelOnPage.length; i > 0; i--) {
            if (maxCompleted >= Consts.maxLevelOnPage[i - 1]) {
                currPage = i + 1;
                currentPageString = Integer.toString(getCurrPage());
                break;
            }
        }
    }

    public void update() {
        super.update();
    }

    public void draw(Canvas canvas) {
        if (bm == null || canvas == null || !wasInitialised) 
                return;
		
        bm.drawBitmap(canvas, bgRef, 0, 0);

        for (int i = 0; i < maxActiveLevel; i++) {
            if (getCurrPage() == levelBtn[i].page) {
                // Displayed numbers are one-based while the array is zero-based.
                levelBtn[i].DrawButton(canvas, textPaint, i + 1);
            }
        }

        // Each arrow is drawn only when moving in its direction is possible.
        if (getCurrPage() > 1)
            bm.drawBitmap(canvas, R.drawable.levels_arrow_left, arrowsBtn[0].xDip, arrowsBtn[0].yDip);
        if (getCurrPage() < maxPage)
            bm.drawBitmap(canvas, R.drawable.levels_arrow_right, arrowsBtn[1].xDip, arrowsBtn[1].yDip);

        bm.drawText(canvas, textPaint, arrowsX + 132, arrowsY + 35, currentPageString);
    }

    public void tap(float _x, float _y) {
        // click has been received
        int x = (int) _x;
        int y = (int) _y;

        // Stored so tapUp can require the press and the release to land on the same button.
        lastTouchDown.set(x, y);

        // At most one level button and one arrow are marked pressed per touch.
        for (int i = 0; i < maxActiveLevel; i++) {
            if (levelBtn[i] != null && levelBtn[i].page == getCurrPage() && levelBtn[i].destRectPix.contains(x, y)) {
                levelBtn[i].pressed = true;
                playHitButtonSound();
                break;
            }
        }

        for (int i = 0; i < 2; i++) {
            if (arrowsBtn[i].destRectPix.contains(x, y)) {
                arrowsBtn[i].pressed = true;
                playHitButtonSound();
                break;
            }
        }
    }

    /**
     * A level tap sends MESSAGE_BUY_ME for paid levels and MESSAGE_START_LEVEL otherwise, with arg1
     * set to the level's plan id. Locked levels and taps that started elsewhere send nothing.
     */
    public void tapUp(float _x, float _y) {
        if (this.handler == null)
            return;

        for (int i = 0; i < maxActiveLevel; i++) {
            // Every button's pressed flag is cleared on release, whether or not it was hit.
            levelBtn[i].pressed = false;

            if (!levelBtn[i].IsLocked()) {
                if (levelBtn[i].page == getCurrPage() && levelBtn[i].destRectPix.contains((int) _x, (int) _y)) {
                    boolean touchDownOnButton = levelBtn[i].destRectPix.contains(lastTouchDown.x, lastTouchDown.y);

                    try {
                        if (touchDownOnButton) {
                            Message myMessage = new Message();
                            if (levelBtn[i].IsPaid()) {
                                myMessage.what = Consts.MESSAGE_BUY_ME;
                            }
                            else {
                                myMessage.what = Consts.MESSAGE_START_LEVEL;
                            }
                            myMessage.arg1 = levelBtn[i].planId;
                            this.handler.sendMessage(myMessage);
                            // Only the first matching button sends a message per release.
                            break;
                        }
                    }
                    catch (Exception e) {
                    }
                }
            }
        }

        for (int i = 0; i < 2; i++) {
            arrowsBtn[i].pressed = false;

            // An arrow acts only when both the touch-down and the release lie inside it, and the
            // page stays within 1..maxPage.
            if (arrowsBtn[i].destRectPix.contains((int) _x, (int) _y) && arrowsBtn[i].destRectPix.contains(lastTouchDown.x, lastTouchDown.y)) {
                if (i == 0 && getCurrPage() > 1)
                    changeCurrentPage(-1);
                else if (i == 1 && getCurrPage() < maxPage)
                    changeCurrentPage(+1);
                currentPageString = Integer.toString(getCurrPage());
            }
        }
    }

    /**
     * arg1 is 1 when the lowest element on the new page plus AD_HEIGHT fits within the screen
     * height in dip, otherwise 0.
     */
    private void changeCurrentPage(int i) {
        currPage += i;
        changeAdsVisibilityMsg.what = Consts.MESSAGE_CHANGE_ADS_VISIBILITY;
        changeAdsVisibilityMsg.arg1 = getCurrPageMaxYDip() + Consts.AD_HEIGHT <= Screen.screenHeightDip ? 1 : 0;
        Log.d("Link It", "getCurrPageMaxYDip() = " + getCurrPageMaxYDip()); 
        Log.d("Link It", "Screen.screenHeightDip = " + Screen.screenHeightDip); 
        Log.d("Link It", "changeAdsVisibilityMsg.arg1 = " + changeAdsVisibilityMsg.arg1); 
        // Called directly instead of through sendMessage, so the handler runs synchronously on the
        // calling thread.
        handler.handleMessage(changeAdsVisibilityMsg);
    } 
		
    private int getCurrPage() {
        return currPage;
    }

    /**
     * Returns the bottom of the current page's content in dip, taken as the lower of the page's
     * last button and the arrow bitmap. It falls back to 480 if any lookup fails. With a page
     * bound of 24 and 20 active levels, the last button index is 19.
     */
    public int getCurrPageMaxYDip() {
        int ret = 480;
        try {
            int lastLevelButtonId = Math.min(maxActiveLevel, Consts.maxLevelOnPage[getCurrPage() - 1]) - 1;
            if (levelBtn[lastLevelButtonId] != null && arrowsBtn[0] != null) {
                ret = Math.max(
                        levelBtn[lastLevelButtonId].getButtonYDip(),
                        arrowsBtn[0].yDip + Screen.pixelToDip_Y(bm.getBitmapHeight(R.drawable.levels_arrow_left))
                );
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Walks the config's level tags and keeps ids that are positive and whose height minus 15 is
     * below the screen height. For example, a height of 500 on a 490 dip screen is kept, because
     * 490 > 485. A missing height reads as -1 and is always kept, while a missing id reads as -1
     * and is dropped.
     */
    private void getRelevantPlansFromConfig() throws XmlPullParserException, IOException {
        int nodesCount = 0;
        int offset = 15;
        XmlResourceParser xml = game.context.getResources().getXml(R.xml.config);
        try {
            // Advances past the start of the document before the loop reads event types.
            xml.next();
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT && nodesCount < maxActiveLevel) {
                if (eventType == XmlPullParser.START_TAG && xml.getName().equals("level")) {
                    int currId = xml.getAttributeIntValue(null, "id", -1);
                    int currHeight = xml.getAttributeIntValue(null, "height", -1);
                    // keep only levels that fit on the screen
                    if (currId > 0 && Screen.screenHeightDip > currHeight - offset) {
                        levels[nodesCount++] = currId;
                    }

                }
                eventType = xml.next();
            }
        } finally {
            // Runs even when parsing throws, so the level count always matches the ids stored.
            maxActiveLevel = nodesCount;
            xml.close();
        }
    }
}
