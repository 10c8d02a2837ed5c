package com.nordano.lib.game;

import android.view.MotionEvent;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * One user input passed from the UI thread to the game thread. Events are pooled: the game
 * thread returns each one to the pool it came from after handling it.
 */
public class UserInputEvent
{
	/**
	 * event types: 1 - key, 2 - touch
	 */
	public int eventType;
	/**
	 * touch actions: 3 - down, 4 - move, 5 - up, 0 - anything else (ignored)
	 */
	public int action;
	/**
	 * touch position in pixels
	 */
	public int x;
	public int y;

	private ArrayBlockingQueue<UserInputEvent> pool;

	public UserInputEvent(ArrayBlockingQueue<UserInputEvent> pool)
	{
		this.pool = pool;
	}

	/**
	 * Takes the current sample of a touch event.
	 */
	public void initFromEvent(MotionEvent event)
	{
		eventType = 2;
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				action = 3;
				break;
			case MotionEvent.ACTION_MOVE:
				action = 4;
				break;
			case MotionEvent.ACTION_UP:
				action = 5;
				break;
			default:
				action = 0;
				break;
		}
		x = (int) event.getX();
		y = (int) event.getY();
	}

	/**
	 * Takes batched move sample i of a touch event.
	 */
	public void initFromEventHistory(MotionEvent event, int i)
	{
		eventType = 2;
		action = 4;
		x = (int) event.getHistoricalX(i);
		y = (int) event.getHistoricalY(i);
	}

	public void returnToPool()
	{
		pool.offer(this);
	}
}
