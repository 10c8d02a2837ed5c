/*
 * Runs the game loop on its own thread. While runFlag is set it either idles in 100 ms steps when
 * paused, or drains queued input, calls update() and draw() on the weakly held GameEx, posts the
 * returned canvas and sleeps to pad each frame to about 33 ms. Input arrives from other threads
 * through feedInput and is taken off the queue by processInput under the same mutex. It then goes
 * to the menu, the level selector or the game's touch methods, depending on the game status.
 * setRunning(true) must come before start(), or run() exits at once.
 */
package com.nordano.lib.game;

import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Log;

import com.nordano.lib.managers.SoundManager;
import com.nordano.linkit.lib.Consts;
import com.nordano.linkit.lib.GameEx;
import com.nordano.linkit.lib.MainMenu;
import com.nordano.linkit.lib.R;
import com.nordano.linkit.lib.Selector;
import com.nordano.linkit.lib.Settings;
import com.nordano.linkit.lib.gamecomponents.Background;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;

public class GameThread
                extends Thread
{
	protected Background background;
	private volatile boolean runFlag = false;
	private volatile boolean pauseFlag = false;
	public SoundManager soundManager;
	/**
	 * Held weakly so this thread does not keep the view alive; get() returns null once the view
	 * has been collected.
	 */
	private WeakReference<GameEx> game;

	private final int THREAD_INPUT_QUEUE_SIZE = 20;


	private int currentMusic;
	/**
	 * Bounded to 20 events, so put() in feedInput blocks while the queue is full.
	 */
	private ArrayBlockingQueue<UserInputEvent> threadUserInputQueue = new ArrayBlockingQueue<UserInputEvent>(
					THREAD_INPUT_QUEUE_SIZE);
	private final Object threadUserInputQueueMutex = new Object();

	/**
	 * Target frame length; 33 ms gives roughly 30 updates per second.
	 */
	private final int MIN_GAME_FRAME_TIME_MS = 33;
    
	public GameThread(Game game)
	{
		this.game = new WeakReference<GameEx>((GameEx) game);
		setName("GameThread");
		soundManager = SoundManager.getInstance();
	}

	/**
	 * Pause is always the inverse of run, so setRunning(false) also sends the loop into the paused
	 * branch, which then sees runFlag cleared and returns.
	 */
	public void setRunning(boolean run)
	{
		runFlag = run;
		pauseFlag = !run;
	}

	public void pauseGame(boolean pauseMusic)
	{
		pauseFlag = true;
		if (pauseMusic)
		{
			PauseMusic();
		}
	}

	public void resumeGame()
	{
		pauseFlag = false;
		// Passing 0 replays the last track, or the menu music if none was played yet.
		playBGMusic(0);
	}

	public boolean isRunning()
	{
		return runFlag;
	}

	public boolean isPaused()
	{
		return pauseFlag;
	}

	@Override
	public void run()

	{

		
		while (runFlag)
		{
			if (pauseFlag)
			{
				// game thread is sleeping
				try
				{
					// Polls rather than waits, so a stop request takes effect within about 100 ms.
					Thread.sleep(100);
					if (!runFlag)
					{
						return;
					}
					else
					{
						continue;
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					runFlag = false;
					continue;
				}
			}

			Canvas c = null;
			// This is null once the view is collected. update() then throws, and the catch clears
			// runFlag and ends the thread without rethrowing.
			GameEx gameInterface = game.get();
			try
			{
				// process input
				// update game logic
				// perform all game drawing to canvas
				long drawStartTime = System.currentTimeMillis();
				// get real input
				processInput();
				// make step of animation
				gameInterface.update();
				// draw on the screen
				c = gameInterface.draw();
				// force framerate to be constant
				long actualFrameTime = System.currentTimeMillis() - drawStartTime;
				// A 20 ms frame sleeps 13 ms; a 40 ms frame still sleeps 1 ms, so the loop always
				// yields briefly.
				long sleepTime = Math.max(MIN_GAME_FRAME_TIME_MS - actualFrameTime, 1);
				try
				{
					Thread.sleep(sleepTime);
				}
				catch (InterruptedException e)
				{
					; // sleep to reduce the number of updates and redraws
				}
			}
			catch (Throwable e)
			{
				// ensure we empty the canvas and posted the changes
				if (gameInterface == null)
				{
					runFlag = false;
					return;
				}
				else if (c != null)
				{
					// Posting here releases the canvas that draw() obtained before the error
					// propagates.
					gameInterface.getHolder().unlockCanvasAndPost(c);
				}
				throw e;
			}
			// ensure we empty the canvas and posted the changes
			if (gameInterface == null)
			{
				runFlag = false;
				break;
			}
			// Posting each frame is what makes the drawing visible; a null canvas is skipped.
			if (c != null)
				gameInterface.getHolder().unlockCanvasAndPost(c);
		}
	}

	public void feedInput(UserInputEvent input)
	{
		synchronized(threadUserInputQueueMutex)
		{
			try
			{
				threadUserInputQueue.put(input);
			}
			catch (InterruptedException e)
			{
				Log.e("EXCEPTION", e.getMessage(), e);
			}
		}
	}

	private void processInput()
	{
		synchronized (threadUserInputQueueMutex)
		{
			// Every queued event is handled before the next update, so a burst of touches lands in
			// one frame.
			while (false == threadUserInputQueue.isEmpty())
			{
				try
				{
					// get input event
					UserInputEvent inputEvent = threadUserInputQueue.take();
					// Type 1 goes to the key handler and type 2 to the touch handler. Any other
					// type is not handled, but the event is still returned to the pool.
					if (inputEvent.eventType == 1)
					{
						// process key event
						processKeyEvent(inputEvent);
					}
					else if (inputEvent.eventType == 2)
					{
						// process touch event
						processTouchEvent(inputEvent);
					}
					// return input event to the pool
					inputEvent.returnToPool();
				}
				catch (InterruptedException e)
				{
					Log.e("EXCEPTION", e.getMessage(), e);
				}
			}
		}
	}

	private void processKeyEvent(UserInputEvent inputEvent)
	{
	}

	/**
	 * points reused for every call of processTouchEvent, holding the last
	 * touch coordinates
	 */
	private Point lastTouchDownPoint = new Point(0, 0);
	/**
	 * These points are reused across events. Move and up always report the point from the last
	 * down action, which starts at (0,0).
	 */
	private Point lastMovePoint = new Point(0, 0);
	private Point lastTouchUpPoint = new Point(0, 0);

	/**
	 * Menu and level screens react only to down (3) and up (5), so moves are dropped there; the
	 * game screen also gets move (4).
	 */
	private void processTouchEvent(UserInputEvent inputEvent)
	{
		int touchX = inputEvent.x;
		int touchY = inputEvent.y;
		GameEx gameInterface = game.get();
		if (gameInterface != null)
		{
			if (gameInterface.getStatus() == Consts.STATUS_MENU)
			{
				MainMenu menu = gameInterface.getMenu();
				// action 3 - down, 5 - up
				if (inputEvent.action == 3) 
				{
					menu.tap(touchX, touchY);
				}
				else if (inputEvent.action == 5){
					menu.tapUp(touchX, touchY);
				}
			}
			else if (gameInterface.getStatus() == Consts.STATUS_LEVEL)
			{
				Selector selector = gameInterface.getSelector();
				if (inputEvent.action == 3) 
				{
					selector.tap(touchX, touchY);
				}
				else if (inputEvent.action == 5){
					selector.tapUp(touchX, touchY);
				}
			}
			else
			{
				// action 3 - down, 4 - move, 5 - up
				if (inputEvent.action == 3)
				{
					lastTouchDownPoint.set(touchX, touchY);
					gameInterface.onTouchDown(lastTouchDownPoint);
				}
				else if (inputEvent.action == 4)
				{
					lastMovePoint.set(touchX, touchY);
					gameInterface.onTouchMove(lastTouchDownPoint, lastMovePoint);
				}
				else if (inputEvent.action == 5)
				{
					lastTouchUpPoint.set(touchX, touchY);
					gameInterface.onTouchUp(lastTouchDownPoint, lastTouchUpPoint);
				}
			}
		}
	}
	
	
	
	

	public void resetGameObjects(boolean resetLevelNumber)
	{
		// Pausing with music and then resuming restarts the background track through
		// playBGMusic(0).
		pauseGame(true);
		resumeGame();
	}
	
	
	
	
	

	/**
	 * A positive ref becomes the current track. Otherwise the stored track, or R.raw.bg_menu, is
	 * played. Nothing plays when music is off or there is no sound manager.
	 */
	public void playBGMusic(int ref)
	{

		// Refetched on each call, so a sound manager initialised after this thread was built is
		// still picked up.
		soundManager = SoundManager.getInstance();
		if (soundManager != null && Settings.musicOn)
		{
			if (ref > 0)
			{
				currentMusic = ref;
			}
			else if (currentMusic > 0)
			{
				ref = currentMusic;
			}
			else
			{
				ref = R.raw.bg_menu;
			}
			currentMusic = ref;
			soundManager.playLoopingSound(ref);
		}
	}

	public void stopShortSound(int ref)
	{
		if (soundManager != null)
		{
			
		    soundManager.stopShortSound(ref);
		}
	}

	public void playShortSound(int ref, float speed)
	{
		if (soundManager != null && Settings.soundOn)
		{
			soundManager.playShortSound(ref, speed);
		}
	}

	public void playShortSoundLoop(int soundRef, float frequency)
	{
		if (soundManager != null && Settings.soundOn)
		{
			soundManager.playShortSoundGen(soundRef, frequency, -1);
		}
	}

	public void PauseMusic()
	{
		if (soundManager != null)
		{
			// Only looping sounds are paused here; short sounds are left playing.
			soundManager.pauseLoopingSounds();
		}

	}

	public void stopAllPlayingSounds()
	{
		if (soundManager != null)
		{
			soundManager.stopAllPlayingSounds();
		}
	}

}
