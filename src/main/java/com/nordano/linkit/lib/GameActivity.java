/*
 * Hosts the game view and turns the game's coded messages into Android work: dialogs, level
 * changes, sound restarts, store links and ad visibility. onCreate registers one GameAction per
 * message code on the GameEx instance, then builds the view tree with the help overlay layered
 * over the game. Settings and progress live in static Settings fields. loadPreferences fills them
 * from SharedPreferences in onCreate and on every onResume, and savePreferences writes them back
 * in onPause. Completed levels are kept as one string of ", N *H " entries. Subclasses supply ads
 * and a level-start hook.
 */
package com.nordano.linkit.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordano.lib.game.GameAction;
import com.nordano.lib.managers.SoundManager;
import com.nordano.lib.utils.ErrorReporter;
import com.nordano.lib.utils.Screen;
import com.nordano.linkit.lib.gamecomponents.Splash;
import com.flurry.android.FlurryAgent;

/**
 * Subclasses must implement onCreateAds, onChangeAdViewVisibility and onStartLevel, and may
 * override the dialog factory methods and initGame.
 */
public abstract class GameActivity extends Activity {

	/**
	 * Created in onCreate by initGame. Every action and dialog assumes it is already set.
	 */
	protected GameEx game;
	/**
	 * Time in milliseconds of the last accepted click on a level-finished dialog. All
	 * level-finished dialogs share it, so a double tap cannot advance two levels.
	 */
	protected long timeLevelFinishedDialog = 0;

	// Dialog IDs
	private final int DIALOG_RATE_ME = 0;
	/**
	 * Dialog ids are the keys passed to showDialog and matched in onCreateDialog, so each value
	 * must stay unique.
	 */
	private final int DIALOG_SETTINGS = 1;
	private final int DIALOG_BUY_ME = 2;
	/**
	 * Protected so subclasses can show this dialog. Only onCreateDialog gives it content.
	 */
	protected final int DIALOG_BUY_ME2 = 3;
	private final int DIALOG_SHOW_HINT = 4;
	private final int DIALOG_HELP = 5;
	private final int DIALOG_INACTIVE_CONNECTOR = 6;
	private final int DIALOG_OUT_OF_BOUNDS = 7;
	private final int DIALOG_LEVEL_COMPLETED = 8;
	private final int DIALOG_ROCK_COLLIDED = 9;
	protected final int DIALOG_GAME_COMPLETED = 10;
	
	/**
	 * -1 means the launch has not been counted yet. checkRateMe fills it once, and savePreferences
	 * stores it.
	 */
	private int currentLaunch = -1;
	
    private SharedPreferences mPrefs;
    
	/**
	 * These fields cache the dialogs that onCreateDialog hands back. Several are replaced with new
	 * instances when their event fires.
	 */
	private Dialog showHintDialog;
	private Dialog settingsDialog;
	private Dialog levelCompletedDialog;
	private Dialog inactiveConnectorDialog;
	private Dialog outOfBoundsDialog;
	private Dialog rockCollidedDialog;
	protected Dialog gameCompletedDialog;
	
	/**
	 * Level being played. gaStartLevel sets it from the message, and a level-finished click
	 * increments it.
	 */
	protected int currentPlanNumber;
	
	private Dialog helpDialog; 
	
	/**
	 * arg1 greater than zero asks for the ads to be shown. Zero or less hides them.
	 */
	private GameAction gaChangeAdsVisibility = new GameAction() {
		@Override
		public void performAction(Message msg) {
			int isVisible = msg.arg1;
			onChangeAdViewVisibility(isVisible > 0);
		}
	};
	
	private GameAction gaShowHintDialog = new GameAction() {
		@Override
		public void performAction(Message msg) {
			// The hint dialog is cached after its first creation, so its count is refreshed before
			// it is shown again.
			if (showHintDialog != null) {
				((DialogShowHint) showHintDialog).refreshHintCount();
			}
			showDialog(DIALOG_SHOW_HINT);
		}
	};
	
	private GameAction gaGetHint = new GameAction() {
		@Override
		public void performAction(Message msg) {
			// arg1 0 shows the next hint group. Any other value shows the hints that were already
			// revealed.
			if (msg.arg1 == 0) {
				game.showHintGroup();
			} else {
				game.showPrevHints();
			}
		}
	};
	
	private GameAction gaStartConnection = new GameAction() {
		@Override
		public void performAction(Message msg) {
			game.StartConnection();
		}
	};
	
	/**
	 * Records the level, builds a fresh dialog (which plays the completion sound), then blocks the
	 * thread running this action for 2.5 seconds before showing the dialog.
	 */
	private GameAction gaLevelCompleted = new GameAction() {
		@Override
		public void performAction(Message msg) {
			markLevelAsCompleted(currentPlanNumber);
			// The field is filled before showDialog so that onCreateDialog, when it runs for this
			// id, hands back this instance.
			levelCompletedDialog = createLevelFinishedDialog(Settings.gameResources.getString(R.string.msg_level_completed));
			System.gc();
			try {
				Thread.sleep(2500);
			} catch (InterruptedException e) {
			}
			showDialog(DIALOG_LEVEL_COMPLETED);
		}
	};
	
	/**
	 * Same sequence as gaLevelCompleted, but uses the game-completed message and dialog id.
	 */
	private GameAction gaGameCompleted = new GameAction() {
		@Override
		public void performAction(Message msg) {
			markLevelAsCompleted(currentPlanNumber);
			gameCompletedDialog = createLevelFinishedDialog(Settings.gameResources.getString(R.string.msg_game_completed));
			System.gc();
			try {
				Thread.sleep(2500);
			} catch (InterruptedException e) {
			}
			showDialog(DIALOG_GAME_COMPLETED);
		}
	};
	
	/**
	 * Building a resume dialog stops the link sound and plays the failure sound, so the sound
	 * plays when the event arrives. The same applies to the two actions below.
	 */
	private GameAction gaInactiveConnector = new GameAction() {
		@Override
		public void performAction(Message msg) {
			inactiveConnectorDialog = createResumeLevelDialog(Settings.gameResources.getString(R.string.msg_inactive_connector));
			System.gc();
			showDialog(DIALOG_INACTIVE_CONNECTOR);
		}
	};
	
	private GameAction gaOutOfBounds = new GameAction() {
		@Override
		public void performAction(Message msg) {
			outOfBoundsDialog = createResumeLevelDialog(Settings.gameResources.getString(R.string.msg_out_of_bounds));
			System.gc();
			showDialog(DIALOG_OUT_OF_BOUNDS);
		}
	};
	
	private GameAction gaRockCollided = new GameAction() {
		@Override
		public void performAction(Message msg) {
			rockCollidedDialog = createResumeLevelDialog(Settings.gameResources.getString(R.string.msg_rock_collided));
			System.gc();
			showDialog(DIALOG_ROCK_COLLIDED);
		}
	};
	
	private GameAction gaResume = new GameAction() {
		@Override
		public void performAction(Message msg) {
			resumeGame();
		}
	};
	
	private GameAction gaBuyMe = new GameAction() {
		@Override
		public void performAction(Message msg) {
			showDialog(DIALOG_BUY_ME);
		}
	};
	
	/**
	 * Opens the purchase URI directly, with no confirmation dialog.
	 */
	private GameAction gaBuyMeMenu = new GameAction() {
		@Override
		public void performAction(Message msg) {
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.buyme_path)));
			startActivity(i);
		}
	};
	
	private GameAction gaPlayBgMusic = new GameAction() {
		@Override
		public void performAction(Message msg) {
			// 0 replays the screen's own track, the menu's or the level's.
			game.gameThread.playBGMusic(0);
		}
	};
	
	private GameAction gaRestartSoundManager = new GameAction() {
		@Override
		public void performAction(Message msg) {
			// The "error" string in the message bundle is only logged.
			String error = msg.getData().getString("error");
			Log.i("LinkItTag", "Restarting soundManager " + error);
			SoundManager soundManager = SoundManager.getInstance();
			try {
				if (soundManager != null) {
					soundManager.stopAllPlayingSounds();
				}
				// The singleton is released and re-created with the game's handler. Any exception
				// is logged and dropped, so a failed restart leaves no sound manager running.
				SoundManager.release();
				SoundManager.init(getApplicationContext(), game.getGameHandler());
			} catch (Exception e) {
				if (e.getMessage() == null) {
					Log.w("LinkItTag", "e.getMessage() is null");
				} else {
					Log.w("LinkItTag", e.getMessage());
				}
			}
		}
	};
	
	private GameAction gaShowSettings = new GameAction() {
		@Override
		public void performAction(Message msg) {
			showSettings();
		}
	};
	
	private GameAction gaShowHelp = new GameAction() {
		@Override
		public void performAction(Message msg) {
			showHelp();
		}
	};
	
	/**
	 * Setting the status back to STATUS_LEVEL is all a restart does here.
	 */
	private GameAction gaRestart = new GameAction() {
		@Override
		public void performAction(Message msg) {
			game.setStatus(Consts.STATUS_LEVEL);
		}
	};
	
	private GameAction gaStartLevel = new GameAction() {
		@Override
		public void performAction(Message msg) {
			// arg1 carries the level number. It is kept so that completion marking and the move to
			// the next level use it.
			currentPlanNumber = msg.arg1;
			game.startLevel(currentPlanNumber);
			onStartLevel();
		}
	};
	
	private GameAction gaRestartLevel = new GameAction() {
		@Override
		public void performAction(Message msg) {
			// Shows the "cancelled" toast and continues the current level rather than reloading
			// it.
			showToast(getString(R.string.cancelled));
			game.resumeLevel();
		}
	};
	
	private GameAction gaBasicStoneRotated = new GameAction() {
		@Override
		public void performAction(Message msg) {
			game.notifyHelp_BasicStoneRotated();
		}
	};
	
	private GameAction gaStartingStoneTouched = new GameAction() {
		@Override
		public void performAction(Message msg) {
			game.notifyHelp_StartingStoneTouched();
		}
	};
	
	/**
	 * Startup order matters. Screen metrics, resources and the font are set up before the game is
	 * built. mPrefs is read before loadPreferences, which dereferences it. The splash is
	 * registered before the view tree is attached.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Screen.initScreenProperties(getWindowManager());
		
		// Runs right after screen setup, before resources or the game exist.
		checkForCrashes();
		
		Settings.gameResources = getResources();
		// The font is stored statically because the dialogs and the help overlay built later read
		// it from Settings.
		Settings.MAIN_FONT = Typeface.createFromAsset(getAssets(), "fonts/alsina_ultrajada.ttf");
        
        game = initGame();
        
        // Each action is registered under the message code that the game sends for it.
        game.registerAction(Consts.ACTION_LOG, game.getActionLog());
        
        game.registerAction(Consts.MESSAGE_RESUME, gaResume());
        game.registerAction(Consts.MESSAGE_RESTART_SOUND_MANAGER, gaRestartSoundManager());
        game.registerAction(Consts.MESSAGE_SHOW_HINT_DIALOG, gaShowHintDialog());
        game.registerAction(Consts.MESSAGE_GET_HINT, gaGetHint());
        game.registerAction(Consts.MESSAGE_SHOWSETTINGS, gaShowSettings());
        game.registerAction(Consts.MESSAGE_SHOWHELP, gaShowHelp());
        game.registerAction(Consts.MESSAGE_RESTART, gaRestart());
        game.registerAction(Consts.MESSAGE_BUY_ME, gaBuyMe());        
        game.registerAction(Consts.MESSAGE_BUY_ME_MENU, gaBuyMeMenu());        
        game.registerAction(Consts.MESSAGE_LEVEL_FINISHED, gaLevelCompleted());        
        game.registerAction(Consts.MESSAGE_GAME_COMPLETED, gaGameCompleted());        
        game.registerAction(Consts.MESSAGE_INACTIVE_CONNECTOR, gaInactiveConnector());
        game.registerAction(Consts.MESSAGE_OUT_OF_BOUNDS, gaOutOfBounds());        
        game.registerAction(Consts.MESSAGE_START_LEVEL, gaStartLevel());  
        game.registerAction(Consts.MESSAGE_RESTART_LEVEL, gaRestartLevel());  
        game.registerAction(Consts.MESSAGE_START_CONNECTION, gaStartConnection());
        game.registerAction(Consts.MESSAGE_ROCK_COLLIDED, gaRockCollided());
        game.registerAction(Consts.MESSAGE_BASIC_STONE_ROTATED, gaBasicStoneRotated());
        game.registerAction(Consts.MESSAGE_START_STONE_TOUCHED, gaStartingStoneTouched());
        game.registerAction(Consts.MESSAGE_PLAY_BG_MUSIC, gaPlayBgMusic());
        game.registerAction(Consts.MESSAGE_CHANGE_ADS_VISIBILITY, gaChangeAdsVisibility());
        
        // The handler and content are set up only after every action is registered.
        game.initHandler();
        game.loadContent();
        
        // Mode 0 opens a private preferences file. The same file holds settings, progress, hint
        // count, launch count and the rate-me flag.
        mPrefs = getSharedPreferences("LinkItTag", 0);    

        // Both previous and current status start at splash.
        game.setPrevStatus(Consts.STATUS_SPLASH);
        game.setStatus(Consts.STATUS_SPLASH);
        
        game.splash = new Splash(R.drawable.splash);
        game.splash.loadContent();
        game.registerGameComponent(game.splash);
        
        loadPreferences();
        
    
        // Dialogs are created here, at startup
        settingsDialog = createSettingsDialog();
        // Only settings and help are built eagerly. The other dialogs are built by their actions
        // or lazily in onCreateDialog.
        helpDialog = createHelpDialog();  
        
      	FrameLayout layout=new FrameLayout(this);        
		// The game view is added first so that the help overlay added later is drawn on top of it.
		layout.addView( game );
		
		// Inflating help layout
        LayoutInflater factory = LayoutInflater.from(this);
        
        final View prompt = factory.inflate(R.layout.view_in_game_help, null);
        
        Button okBtn = prompt.findViewById(R.id.ingamehelp_ok);
        okBtn.setTypeface(Settings.MAIN_FONT);
        
        okBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				playHitButtonSound();	              								
				// The OK button only hides the overlay. The back key hides it the same way.
				Settings.inGameHelpView.setVisibility(View.GONE);
			}
			
		});        
        
        TextView textView = prompt.findViewById(R.id.ingamehelp_text);
        textView.setTypeface(Settings.MAIN_FONT);
        
        TextView captionView = prompt.findViewById(R.id.ingamehelp_caption);
        captionView.setTypeface(Settings.MAIN_FONT);
		
        
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.WRAP_CONTENT,
        		FrameLayout.LayoutParams.WRAP_CONTENT);
        // The overlay is centered and sized to its content over the game view.
        lp.gravity=Gravity.CENTER;
		layout.addView(prompt, lp );
		
		prompt.setVisibility(View.GONE);
		// Stored statically so that onKeyDown and the game can find and toggle it.
		Settings.inGameHelpView = prompt;
		
		// end of creating help view
		
		setContentView(layout);
        // Ads are added after setContentView, into the same frame layout as the game and the help
        // overlay.
        onCreateAds( layout );
        
	}
	
	/**
	 * Factory hook, so a subclass can supply its own GameEx. It is built with the application
	 * context.
	 */
	protected GameEx initGame(){
		return new GameEx(this.getApplicationContext());
	}
		
	public void restartGame(boolean showSplash) {
		game.restartGame(showSplash);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// System.exit ends the whole process, so the static Settings state starts fresh on the
		// next launch.
		System.runFinalization();		
		System.exit(0);
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    Log.d("LinkItTag", "onStart called");    	
	    // Pairs with onEndSession in onStop, so each visible period is one analytics session.
	    FlurryAgent.onStartSession(this, getString(R.string.flurry_app_id));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d("LinkItTag", "onStop called");
		FlurryAgent.onEndSession(this);
	}
	
	private void resumeGame(){
		// Does nothing if the game or its thread does not exist yet.
		if (game!=null&&game.getGameThread()!=null)
			game.getGameThread().resumeGame();		
	}
	
	private void restartIfAfterSubmission(){
		// The flag is cleared before the restart, so the splash restart happens once per setting
		// of the flag.
		if (Settings.AFTER_SUBMISSION) {
			Settings.AFTER_SUBMISSION = false;
			restartGame(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d("LinkItTag", "onResume called");
	    // load saved preferences
	    loadPreferences();
	    // On later resumes the launch count is not recomputed, and the rate-me flag read from
	    // preferences blocks a second showing.
	    checkRateMe();
	    resumeGame();
	    
	    // Runs after resumeGame, so a pending restart replaces the resumed state.
	    restartIfAfterSubmission();
	}
	
	protected abstract void onCreateAds(FrameLayout layout);
	
	public GameAction gaChangeAdsVisibility(){
		return gaChangeAdsVisibility;
	}
	
	public GameAction gaShowHintDialog() {
		return gaShowHintDialog;
	}
	
	public GameAction gaGetHint() {
		return gaGetHint;
	}
	
	public GameAction gaStartConnection() {
		return gaStartConnection;
	}
	
	public GameAction gaLevelCompleted() {
		return gaLevelCompleted;
	}
	
	public GameAction gaGameCompleted() {
		return gaGameCompleted;
	}
	
	public GameAction gaInactiveConnector() {
		return gaInactiveConnector;
	}
	
	public GameAction gaOutOfBounds() {
		return gaOutOfBounds;
	}
	
	public GameAction gaRockCollided() {
		return gaRockCollided;
	}
	
	public GameAction gaResume() {
		return gaResume;
	}
	
	public GameAction gaBuyMe() {
		return gaBuyMe;
	}
	
	public GameAction gaBuyMeMenu() {
		return gaBuyMeMenu;
	}
	
	public GameAction gaPlayBgMusic() {
		return gaPlayBgMusic;
	}
	
	public GameAction gaRestartSoundManager() {
		return gaRestartSoundManager;
	}
	
	public GameAction gaShowSettings() {
		return gaShowSettings;
	}
	
	public GameAction gaShowHelp() {
		return gaShowHelp;
	}
	
	public GameAction gaRestart() {
		return gaRestart;
	}
	
	public GameAction gaStartLevel() {
		return gaStartLevel;
	}
	
	public GameAction gaRestartLevel() {
		return gaRestartLevel;
	}
	
	protected void showToast(String txt)
	{
		LayoutInflater inflater = getLayoutInflater();
	    // Inflates the custom toast layout and puts the text in its text view. LENGTH_SHORT sets
	    // the display time.
	    View layout = inflater.inflate(R.layout.toast_layout,
	                                   findViewById(R.id.toast_layout_root));

	    TextView text = layout.findViewById(R.id.text);
	    text.setText(txt);

	    Toast toast = new Toast(getApplicationContext());
	    toast.setDuration(Toast.LENGTH_SHORT);
	    toast.setView(layout);
	    toast.show();
	}
	
	protected abstract void onChangeAdViewVisibility(boolean visible);

	public GameAction gaBasicStoneRotated() {
		return gaBasicStoneRotated;
	}
	
	public GameAction gaStartingStoneTouched() {
		return gaStartingStoneTouched;
	}
	
	public void playHitButtonSound(){
		// Button clicks play at full volume (1.0) through the game thread.
		this.game.gameThread.playShortSound(R.raw.button_click, 1.0f);		
	}
	
	protected abstract void onStartLevel();
	
	private void checkForCrashes()
	{
		// Initialized with this activity, then asked to check for errors and send them only if the
		// user approves.
		ErrorReporter reporter = ErrorReporter.getInstance();
		reporter.initialize(this);
		reporter.checkErrorsAndSendMailIfUserApproves(this);
	}
	
	private void showHelp()
	{
		// Requests garbage collection before the dialog is shown, as several other dialog paths
		// do.
		System.gc();
		showDialog(DIALOG_HELP);            
	}
	public void showSettings()
	{
		System.gc();
		showDialog(DIALOG_SETTINGS);            
	}
	


	/**
	 * @return true if dialog has been shown
	 */
	private boolean checkRateMe(){
		
		// Launch count is the stored value plus one. For example, a stored 4 gives launch 5, and
		// at onPause 5 is written back.
		if (mPrefs != null) {
			// Counted once per launch; later resumes keep the count.
			if (currentLaunch < 0)
				currentLaunch = mPrefs.getInt(Settings.PREF_KEY_LAUNCH_NUMBER, 0) + 1;
			Settings.rateMeDialogHasBeenShown = mPrefs.getBoolean(Settings.PREF_KEY_RATE_ME_DIALOG_SHOWN, false);
			// The flag is committed before the dialog is shown, so the prompt appears at most once
			// across launches even if the app is killed while it is open.
			if (currentLaunch >= Settings.LAUNCHES_BEFORE_SHOW_RATE_ME && Settings.rateMeDialogHasBeenShown == false) {
				Settings.rateMeDialogHasBeenShown = true;
				SharedPreferences.Editor ed = mPrefs.edit();
				ed.putBoolean(Settings.PREF_KEY_RATE_ME_DIALOG_SHOWN, true);
				ed.commit();
				
				System.gc();
				showDialog(DIALOG_RATE_ME);
				
				return true;
			}
		}
		
		return false;
	}
	
    // Swaps the completion entries of each pair of level numbers, resetting their hint group to 0
    private String tempSubs(String s) {
    	// Comma-separated pairs. The tabs and spaces around each number are removed by trim.
    	String swappingData = "	16,80, 19,68, 21,84, 22,42, 23,73, 25,43, " +
    						  "	27,81, 26,46, 28,55, 29,82, 30,57, 31,83," +
    						  "32,58, 33,59, 34,61, 35,63, 36,65, 37,66, " +
    						  "	39,79, 40,74, 44,56, 45,75, 48,76 ";
    	
    	String[] data = swappingData.split(",");
    	
    	// Integer division pairs the tokens two by two. The trailing space after the last number
    	// is trimmed away.
    	for (int i = 0; i < data.length/2; i++) {
			// A pattern matches only an entry with no star suffix that is followed by another
			// comma, for example ", 16 , 17 *1 ".
			String s1 = ", "+data[2*i].trim()+" ,";
			String s1new = ", "+data[2*i].trim()+" *0 ,";
			String s2  = ", "+data[2*i+1].trim()+" ,";
			String s2new = ", "+data[2*i+1].trim()+" *0 ,";
			
			// After the first replacement the entry reads ", 80 *0 ,". That no longer matches the
			// second pattern, so the second replacement only reaches an original entry.
			s = s.replaceFirst(s1, s2new);
			s = s.replaceFirst(s2, s1new);
		}
    	
		return s;
	}
	
	private void loadPreferences(){
		
		// Missing keys fall back to defaults: the default hint count, an empty progress string,
		// and sound, music and vibration all on.
		game.hints_Count = mPrefs.getInt(Settings.PREF_KEY_HINTS, Settings.DEFAULT_HINTS_COUNTS);
		String completedLevels = mPrefs.getString(Settings.PREF_KEY_COMPLETED_LEVELS, "");
		try{
			// Any failure while rewriting is ignored, and the unmodified string is used.
			completedLevels = tempSubs(completedLevels);
		}catch (Exception e) {
		}
		
		Settings.completedLevels = completedLevels;				
        Settings.soundOn = mPrefs.getBoolean(Settings.PREF_KEY_SOUND, true);
        Settings.musicOn = mPrefs.getBoolean(Settings.PREF_KEY_AMBIENCE, true);
        Settings.vibrateOn = mPrefs.getBoolean(Settings.PREF_KEY_VIBRATE, true);	
	}
	
	private void savePreferences(){
	    SharedPreferences.Editor ed = mPrefs.edit();  
        // Writes the launch number computed in checkRateMe. Because onResume always precedes
        // onPause, it has been set by then.
        ed.putInt(Settings.PREF_KEY_LAUNCH_NUMBER, currentLaunch);
        
        ed.putBoolean(Settings.PREF_KEY_SOUND, Settings.soundOn);
        ed.putBoolean(Settings.PREF_KEY_AMBIENCE, Settings.musicOn);
        ed.putBoolean(Settings.PREF_KEY_VIBRATE, Settings.vibrateOn);
        
        ed.putString(Settings.PREF_KEY_COMPLETED_LEVELS, Settings.completedLevels);
        ed.putInt(Settings.PREF_KEY_HINTS, game.hints_Count);
        ed.commit();
	}

	
	@Override
	protected void onPause() {
		// The game is paused before saving so the saved hint count and progress reflect a halted
		// state.
		game.actionPauseGame();
		// commit writes synchronously, so the values are on disk before the activity can be
		// stopped or killed.
		savePreferences();

		super.onPause();
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Activity calls this the first time an id is shown and reuses the result afterwards.
    	// Unknown ids return null.
    	Dialog dialog = null;
    	    	
    	System.gc();
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
    	switch(id) {

        case DIALOG_RATE_ME:         	
        	builder
            .setMessage(R.string.rateme_prompt)
            .setCancelable(false)
            .setPositiveButton(this.getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int id) {
                            	 // Errors from launching the rating link, such as no app to handle
                            	 // it, are caught and ignored.
                            	 try {
		                             Intent i = new Intent(Intent.ACTION_VIEW,
		                            		Uri.parse(getString(R.string.rateme_path)));
		                             startActivity(i);
                            	 }
                            	 catch(Exception e) {};
                             }
            })
            .setNegativeButton(this.getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                   
                }
            });
        	dialog = builder.create();
        	
        break;
        case DIALOG_SETTINGS: 
        	// The settings, hint and help cases reuse the cached instances, creating them only if
        	// they are missing.
        	if ( settingsDialog == null ){
        		settingsDialog = createSettingsDialog();
        	}
        	dialog = settingsDialog;
        break;
        case DIALOG_BUY_ME:       	
        	builder
            .setMessage(R.string.buyme_prompt)
            .setCancelable(false)
            .setPositiveButton(this.getString(R.string.buyme_ok),
                    new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int id) {
                            	 try {
		                             Intent i = new Intent(Intent.ACTION_VIEW,
		                            		Uri.parse(getString(R.string.buyme_path)));
		                             startActivity(i);
                            	 }
                            	 catch(Exception e) {};
                             }
            })
            .setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
        	dialog = builder.create();
        break;
        case DIALOG_BUY_ME2:        	
        	builder
            .setMessage(R.string.msg_lite_game_completed)
            .setCancelable(false)
            .setPositiveButton(this.getString(R.string.buy),
                    new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int id) {
                            	 try {
		                             Intent i = new Intent(Intent.ACTION_VIEW,
		                            		Uri.parse(getString(R.string.buyme_path)));
		                             
		                             // The level list is shown before the store opens, so it is
		                             // waiting when the player returns. The negative button goes
		                             // to the same list.
		                             game.showLevels();
		                             startActivity(i);
                            	 }
                            	 catch(Exception e) {};
                             }
            })
            .setNegativeButton(this.getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	
                	game.showLevels();
                }
            });
        	dialog = builder.create();
        break;
        case DIALOG_SHOW_HINT:
        	if ( showHintDialog == null ){
        		showHintDialog = createShowHintDialog();
        	}
        	dialog = showHintDialog;
        break;
        case DIALOG_HELP:        	
        	if ( helpDialog == null ){
        		helpDialog = createHelpDialog();
        	}
        	dialog = helpDialog;            
        break;
        // Each event-driven case falls back to building its dialog only if the action has not
        // already done so.
        case DIALOG_INACTIVE_CONNECTOR: {      	        	
        	if ( inactiveConnectorDialog == null ){
        		inactiveConnectorDialog = createResumeLevelDialog(Settings.gameResources.getString(R.string.msg_inactive_connector));
        	}
        	dialog = inactiveConnectorDialog;
        }
        break;
        case DIALOG_OUT_OF_BOUNDS: {      	
        	if ( outOfBoundsDialog == null ){
        		outOfBoundsDialog = createResumeLevelDialog(Settings.gameResources.getString(R.string.msg_out_of_bounds));
        	}
        	dialog = outOfBoundsDialog;
        }
        break;
        case DIALOG_LEVEL_COMPLETED:{        	
        	if ( levelCompletedDialog == null ){
        		levelCompletedDialog = createLevelFinishedDialog(Settings.gameResources.getString(R.string.msg_level_completed));
        	}
        	dialog = levelCompletedDialog; 
        }
        break;
        case DIALOG_ROCK_COLLIDED:{        	
        	if ( rockCollidedDialog == null ){
        		rockCollidedDialog = createResumeLevelDialog(Settings.gameResources.getString(R.string.msg_rock_collided));
        	}
        	dialog = rockCollidedDialog;        	
        }
        break;
        case DIALOG_GAME_COMPLETED:{        	
        	if ( gameCompletedDialog == null ){
        		gameCompletedDialog = createLevelFinishedDialog(Settings.gameResources.getString(R.string.msg_game_completed));
        	}
        	dialog = gameCompletedDialog; 
        }
        break;
        default:
            dialog = null;
    	}
        return dialog;
    }   
    
    protected Dialog createShowHintDialog(){    	    	
        return new DialogShowHint(this, game);
    }
    
    protected Dialog createHelpDialog(){
        return new DialogHelp(this, game);
    }
    
    protected Dialog createSettingsDialog(){    
        return new DialogSettings(this, game);
    }
    
    /**
     * Creating the dialog stops the link-in-progress sound and plays the failure sound at once.
     * The button cancels the dialog and continues the level.
     */
    protected Dialog createResumeLevelDialog(String msg){
    	game.gameThread.stopShortSound(R.raw.link_in_progress);
    	game.gameThread.playShortSound(R.raw.level_failed, 1.0f);

        final DialogMsgBox dlg = new DialogMsgBox(this, game, msg, R.color.red_text );
 
        View.OnClickListener action = new View.OnClickListener() {

			public void onClick(View arg0) {
		        playHitButtonSound();	              								
		        dlg.cancel();
				game.resumeLevel();
			}
        	
        };
        
        dlg.setAction(action);        
    	return dlg;
    }
    
    /**
     * Subclasses can override this to supply another DialogLevelFinished. The base version uses
     * green text.
     */
    protected DialogLevelFinished InstanciateDialogLevelFinished(String msg)
    {
    	return new DialogLevelFinished(this, game, msg, R.color.green_text); 	
    }
    
    protected Dialog createLevelFinishedDialog(String msg){
    	game.gameThread.stopShortSound(R.raw.link_in_progress);
    	game.gameThread.playShortSound(R.raw.level_completed, 1.0f);

    	// Obtained through the overridable factory, and declared final so the click listener can
    	// cancel it.
    	final DialogLevelFinished dlg = InstanciateDialogLevelFinished(msg); 
 
        View.OnClickListener action = new View.OnClickListener() {
			public void onClick(View arg0) {				
				long timeStart = System.currentTimeMillis();
				
				// Clicks within one second of the last accepted one are ignored. For example, with
				// one accepted at 5000 ms, a click at 5600 is dropped and one at 6000 proceeds.
				if (timeStart - timeLevelFinishedDialog >= 1000) {
					
					timeLevelFinishedDialog = timeStart;					
					
			        playHitButtonSound();

		        	game.gameThread.PauseMusic();

					// The field keeps the incremented value even when it passes MAX_SHOWN_LEVEL
					// and the level list is shown instead.
					currentPlanNumber++; // go to next level
					
					if (currentPlanNumber <= Consts.MAX_SHOWN_LEVEL) {
						game.startLevel(currentPlanNumber);
						onStartLevel();
					}
					else {
						// Statuses are refreshed before the selector is shown, so the level just
						// finished appears completed.
						game.getSelector().updateStatuses();						
						game.showLevels();	
					}
			        
					// The dialog is cancelled only on an accepted click, so a rejected double tap
					// leaves it open.
					dlg.cancel();
				}
			}
        };
        
        dlg.setAction(action);    	
        
    	return dlg;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returning true for back consumes the key, so the activity is not finished while the
    	// overlay or the game handles it.
    	boolean processed = true;
    	
    	if ( keyCode == KeyEvent.KEYCODE_BACK) {	
	    	// Back first closes the help overlay if it is open. Otherwise, in any status but the
	    	// menu, the game handles it. In the menu the default activity behaviour applies.
	    	if ( Settings.inGameHelpView != null &&  Settings.inGameHelpView.getVisibility() == View.VISIBLE ){
	    		Settings.inGameHelpView.setVisibility( View.GONE );
	    	} else {
		    	if ( game != null && game.getStatus() != Consts.STATUS_MENU ){    		    	
		    		game.ProcessKeyBack();
		    	} else {
		    		processed = super.onKeyDown(keyCode, event);
		    	}
	    	}
    	} else {
    		processed = super.onKeyDown(keyCode, event);
    	}
    	
    	return processed;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
	  boolean result = true;
	  // Called when the menu is first built, so the status at that moment decides which items
	  // exist.
	  int status = game.getStatus();
      // Returning false shows no menu on the splash or the main menu.
      if (status==Consts.STATUS_SPLASH||status==Consts.STATUS_MENU) {
    	  result = false;
    	  return result;
      }
      
      // The item ids must match the cases in onOptionsItemSelected.
      menu.add(0, Consts.MENU_SETTINGS, 0, this.getString(R.string.menu_screen_settings)).setIcon(android.R.drawable.ic_menu_preferences);
      menu.add(0, Consts.MENU_HELP, 1, this.getString(R.string.menu_screen_help)).setIcon(android.R.drawable.ic_menu_help);
      menu.add(0, Consts.MENU_LEVEL_SELECT, 2, this.getString(R.string.menu_screen_levels)).setIcon(android.R.drawable.ic_menu_slideshow);
      
      return result;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) 
    {
        boolean result = true;
        
        switch (item.getItemId()) {
        case Consts.MENU_SETTINGS:
            showSettings();
            break;
        case Consts.MENU_HELP:
            showHelp();
            break;
        case Consts.MENU_LEVEL_SELECT:
            game.showLevels();
            break;
        // Returning false for unknown ids lets the system handle them.
        default:
            result = false;
        }
        
        return result;
    }
    
	/**
	 * Removes every existing entry for the level, then appends a fresh one. The result always
	 * holds exactly one entry for it.
	 */
	protected void markLevelAsCompleted(int currentPlanNumber) {
		// The leading comma and the trailing space make a match whole, so ", 3 " does not match
		// inside ", 13 ".
		String numb = ", "+String.valueOf(currentPlanNumber)+" ";

		while (true) {
			int i = Settings.completedLevels.indexOf(numb);
			if (i == -1)
				break;

			int len = Settings.completedLevels.length();
			String s = Settings.completedLevels.substring(0, i);

			// Skips the star and one following character, then the trailing space through the +1
			// below. For example, ", 3 *2 , 5 *1 " becomes ", 5 *1 " when level 3 is removed.
			int k = i + numb.length();
			if (len > k) {
				String tmp = Settings.completedLevels.substring(k, k + 1);
				if (tmp.equals("*")) {
					k = k + 2;
				}
			}

			Settings.completedLevels = s
					+ (len > k ? Settings.completedLevels.substring(k + 1)
							: "");
		}

		// The hint group is stored one-based. For example, level 3 with lastShownHintGroup 1
		// appends ", 3 *2 ".
		Settings.completedLevels += numb + "*"
				+ String.valueOf(game.lastShownHintGroup + 1) + " ";

	}
    
}
