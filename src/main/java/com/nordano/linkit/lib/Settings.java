/*
 * Holds process-wide static settings: preference key names, default limits and the current sound,
 * vibration and progress state that other classes read and write directly, such as Selector
 * reading completedLevels, MAIN_FONT and gameResources.
 */
package com.nordano.linkit.lib;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;

public class Settings {

    /**
     * Read by Selector's constructor, so it must be assigned before a Selector is created.
     */
    public static Typeface MAIN_FONT;

    //PREFS
    public static final String PREF_KEY_COMPLETED_LEVELS = "CompletedLevels";
    public static final String PREF_KEY_SOUND = "Sound";
    public static final String PREF_KEY_AMBIENCE = "Ambience";
    public static final String PREF_KEY_VIBRATE = "Vibrate";
    public static final String PREF_KEY_HINTS = "RemainingHints";
    public static final String PREF_KEY_LAUNCH_NUMBER = "LaunchNumber";
    public static final String PREF_KEY_RATE_ME_DIALOG_SHOWN = "RateMeDialogShown";

    public static boolean AFTER_SUBMISSION = false; 
    
    public static final int DEFAULT_HINTS_COUNTS = 20;
    public static final int LAUNCHES_BEFORE_SHOW_RATE_ME = 3;


    public static boolean soundOn = true;
    public static boolean musicOn = true;
    public static boolean vibrateOn = false;
    /**
     * Entries are comma separated with one-based level numbers, and the "*" part may be omitted,
     * in which case zero hints are assumed.
     */
    public static String completedLevels = "";    //this one contains pairs in format "(levelNumber)*(hintsUsed)"
    public static boolean rateMeDialogHasBeenShown = false;
    /**
     * Selector takes its text color from here, so this must be set before any Selector is built.
     */
    public static Resources gameResources;
    public static int maxLevelNumber = -1;
    public static View inGameHelpView = null;
}
