package com.nordano.lib.game;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.nordano.lib.managers.BitmapManager;
import com.nordano.lib.managers.SoundManager;
import com.nordano.lib.managers.VibratorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Main Game object
 *  * This class is main part for starting game. It contains necessary mechanism for managing user input and game updating logic. 
 *
 */

public abstract class Game extends SurfaceView implements
SurfaceHolder.Callback
{
	/**
	 * game's worker thread
	 */
	public GameThread gameThread;
	/**
	 * array list of components of current game 
	 */
	public ArrayList<GameComponent> gameComponents;
	/**
	 * pool of user inputs, which are sent to the worker thread
	 */
	private ArrayBlockingQueue<UserInputEvent> mainGameUserInputPool;
	/**
	 * Bounds the touch events in flight: once all 20 are out, onTouchEvent blocks in take() until
	 * the game thread returns one to the pool.
	 */
	private final int MAIN_INPUT_POOL_SIZE = 20;
	/**
	 * game start time
	 */
	protected long startTime;
	
	/**
	 * this is used for updating game components without lock synchronization
	 * mechanism of processing each update message on the main loop time,
	 * instead of letting the thread of sender perform this job in asynchronous
	 * way
	 */
	protected Handler gameHandler;
	/**
	 * this map stores all user interactions for current game
	 */
	private Map<Integer, GameAction> allActions;
	/**
	 * Set only by initialise(), after every component's initialise() has run.
	 */
	private boolean isGameInitialised = false;
	/**
	 * true in user mode; false in the editor's super mode, where stones can be dragged into place
	 */
	public boolean global_user_mode = true;
	/**
	 * Current game action, which must be performed
	 */
	private GameAction actionLog = new GameAction()
	{
		@Override
		public void performAction(Message msg)
		{
			;
		}
	};
	
	/**
	 * Returns a shared action whose performAction does nothing.
	 */
	public GameAction getActionLog()
	{
		return this.actionLog;
	}
	
	/**
	 * @return handler for sending updating messages
	 */
	public Handler getGameHandler()
	{
		return gameHandler;
	}
	
	/**
	 * Handler() binds to the Looper of the calling thread, so actions run on that thread. Message
	 * ids with no registered action are dropped.
	 */
	private Handler createHandler()
	{
		return new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// code to be executed in main loop
				if (allActions.containsKey(msg.what))
				{
					allActions.get(msg.what).performAction(msg);
					return;
				}
			}
		};
	}
	
	/**
	 * Method is initialising game handler, which processes all update messages
	 */
	public void initHandler()
	{
		// Must run on a thread with a Looper. It must also run before loadContent and before any
		// component's setGame, because both read gameHandler.
		gameHandler = createHandler();
	}

	
	/**
	 * Standard override to get notification of when main SurfaceView changed
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		;
	}

	/**
	 * starting game thread on creating activity
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// if game thread is stopped - recreate
		if (gameThread.isAlive() == false)
		{
			// A Thread can be started only once, so a finished loop is replaced by a new one. The
			// constructor's thread is never started there, so the first surface creation starts
			// the loop here.
			Log.i("LinkIt", "recreating main game loop thread...");
			gameThread = new GameThread(this);
			gameThread.setRunning(true);
			gameThread.start();
		}
	}

	/**
	 * Standard override that the surface is being destroyed
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		;
	}
	
	/**
	 * Fills the pool up front so touch handling reuses 20 events instead of allocating. Each event
	 * is given the pool it goes back to.
	 */
	private void createInputObjectPool()
	{
		mainGameUserInputPool = new ArrayBlockingQueue<UserInputEvent>(MAIN_INPUT_POOL_SIZE);
		for (int i=0; i<MAIN_INPUT_POOL_SIZE; i++)
		{
			mainGameUserInputPool.add(new UserInputEvent(mainGameUserInputPool));
		}
	}

	/**
	 * Base constructor
	 * 
	 * @param context
	 *            the main application context
	 */
	public Game(Context context)
	{
		super(context);

		// init pool of user inputs
		createInputObjectPool();
		// inform the system that we'd like to be notified of changes to our
		// surface
		getHolder().addCallback(this);

		// create our main loop
		gameThread = new GameThread(this);
		// make sure keys will respond as well
		setFocusable(true);

		// create our array list
		gameComponents = new ArrayList<GameComponent>();
		allActions = new HashMap<Integer, GameAction>();
		// remember the creation time
		startTime = SystemClock.uptimeMillis();
		Log.i("LinkIt", "GAME IS CREATED");
	}

	/**
	 * initialisation of all game components inside game
	 */
	public void initialise()
	{
		// this should be called before any components are loaded
		// perform initialisation for components
		int gameComponentsSize = gameComponents.size();
		// The size is read once, so components added during this loop are not visited.
		for (int s = 0; s < gameComponentsSize; s++)
		{
			gameComponents.get(s).initialise();
		}
		isGameInitialised = true;
	}

	/**
	 * initialising and loading all resources
	 */
	public void loadContent()
	{
		// load sprite content and sprite information
		BitmapManager.init(getResources());
		// gameHandler is still null here unless initHandler ran first.
		SoundManager.init(getContext(), gameHandler);
		VibratorManager.init(getContext());
		// perform loading for components
		int gameComponentsSize = gameComponents.size();
		for (int s = 0; s < gameComponentsSize; s++)
		{
			// A component that throws while loading is skipped, so the remaining ones still load.
			try
			{
				gameComponents.get(s).loadContent();
			}
			catch (Exception e)
			{
				;
			}
		}
	}

	/**
	 * unload all resources
	 */
	public void unloadContent()
	{
		// purpose of this method is for nulling or de-referencing objects,
		// indicating to GC they are ready to collected
		;
	}

	public boolean isGameInitialised()
	{
		return isGameInitialised;
	}

	/**
	 * Actual pausing of the game
	 */
	public void actionPauseGame()
	{
		if (gameThread.isPaused())
		{
			Log.i("ERROR", "GAME IS ALREADY PAUSED");
		}
		else
		{
			Log.i("actionPauseGame", "PAUSING GAME");
			// Passing true also pauses the looping music.
			gameThread.pauseGame(true);
		}
	}

	/**
	 * Actual resume of the game
	 */
	public void actionResumeGame()
	{
		if (!gameThread.isPaused())
		{
			Log.i("ERROR", "GAME IS ALREADY RESUMED");
		}
		else
		{
			Log.i("actionResumeGame", "RESUMING FAME");
			// Also restarts background music, replaying the last track or the menu track if none
			// was set.
			gameThread.resumeGame();
		}
	}

	/**
	 * method processing all registered user inputs and saving to the pool of
	 * user input objects
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		try
		{
			// Batched move samples are fed oldest first and before the current sample, so the game
			// thread sees them in order.
			int hist = event.getHistorySize();
			if (hist > 0)
			{
				for (int i = 0; i < hist; i++)
				{
					// Blocks the UI thread while all pooled events are in use.
					UserInputEvent input = mainGameUserInputPool.take();
					input.initFromEventHistory(event, i);
					gameThread.feedInput(input);
				}
				

			}
			// take object from pool
			// if there are no objects - wait
			UserInputEvent input = mainGameUserInputPool.take();
			// initialise it
			input.initFromEvent(event);
			// send it to game thread
			gameThread.feedInput(input);
		}
		catch (InterruptedException e)
		{
			// An interrupted take drops the rest of this event's samples.
			;
		}
		
		try
		{
			// Runs on the UI thread for every touch event.
			Thread.sleep(16);
		}
		catch (InterruptedException e)
		{
				;
		}
		// making thread sleep, not to fulfill pool with so quick updates
		// if finger moves very fast, touch events may generate thousands of
		// times per second
		return true;
	}

	/**
	 * performing user touch down actions on every component
	 */
	public void onTouchDown(Point touchDownPoint)
	{
		// Called from the game thread. Components get the event in list order, and only if their
		// interaction is enabled.
		int cSize = gameComponents.size();
		GameComponent gc;
		for (int i = 0; i < cSize; i++)
		{
			gc = gameComponents.get(i);
			if (gc.isUserInteractionEnabled())
			{
				gc.onTouchDown(touchDownPoint);
			}
		}
	}

	/**
	 * performing user move touch actions for every component
	 */
	public void onTouchMove(Point touchDownPoint, Point currentPoint)
	{
		int cSize = gameComponents.size();
		GameComponent gc;
		for (int i = 0; i < cSize; i++)
		{
			gc = gameComponents.get(i);
			if (gc.isUserInteractionEnabled())
			{
				gc.onTouchMove(touchDownPoint, currentPoint);
			}
		}
	}

	/**
	 * performing user up touch actions for every component
	 */
	public void onTouchUp(Point touchDownPoint, Point touchUpPoint)
	{
		int cSize = gameComponents.size();
		GameComponent gc;
		for (int i = 0; i < cSize; i++)
		{
			gc = gameComponents.get(i);
			if (gc.isUserInteractionEnabled())
			{
				gc.onTouchUp(touchDownPoint, touchUpPoint);
			}
		}
	}

	public void registerAction(int actionId, GameAction action)
	{
		// A second registration with the same id replaces the first.
		allActions.put(actionId, action);
	}
}
