package com.nordano.lib.game;

import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;

import com.nordano.linkit.lib.GameEx;

/**
 * Each Component class, extending, must override update(), draw() and
 * loadContent() to add any desired logic.
 * 
 *
 */
public class GameComponent
{
	/**
	 * default layer priority is zero, but some components may override this
	 * Prority is used when we need to draw objects one on top of another in
	 * certain order example - game area, actual game objects, controlls, etc
	 * 0 - background objects and components 1 - game area and objects inside it
	 * 2 - controll panel above game area
	 */
	public int layer = 0;
	/**
	 * component x position,in dip
	 */
	protected int dipX;
	/**
	 * component y position,in dip
	 */
	protected int dipY;
	/**
	 * main sprite which we use for updating and drawing
	 */
	protected GameComponentSprite mainSprite;
	/**
	 * reference to the main game object
	 */
	protected GameEx game;
	/**
	 * handler for sending update messages
	 */
	protected Handler handler;

	/**
	 * place to specify some additional initializing, which does not require
	 * loading of any resources called right after component is created
	 */
	public void initialise()
	{
		;
	}

	/**
	 * place to specify loading of resources called after all components are
	 * initialized
	 */
	public void loadContent()
	{
		;
	}

	public int getX()
	{
		return dipX;
	}

	public int getY()
	{
		return dipY;
	}

	/**
	 * method called inside each pass of the main game loop
	 */
	public void update()
	{
		
	}

	/**
	 * method called inside each pass of the main game loop
	 */
	public void draw(Canvas c)
	{
		
	}

	/**
	 * clean up - get rid of all resources
	 */
	public void release()
	{
		// Only the main sprite is released; a component holding more sprites must release them
		// itself.
		if (null != mainSprite)
		{
			mainSprite.cleanUp();
		}
	}

	public void setGame(GameEx game)
	{
		this.game = game;
		// Copies the handler as it is now, so the game's initHandler must already have run or
		// handler stays null.
		this.handler = game.getGameHandler();
	}

	/**
	 * getter for handler - into other thread Using for sending touch events
	 * 
	 * @return
	 */
	public Handler getHandler()
	{
		return handler;
	}
	

	/**
	 * flag indicating if this component should handle any user interactions it
	 * is false by default, but components may override it, as well as corresponding underlying methods
	 */
	private boolean userInteractionEnabled = false;

	public void onTouchDown(Point touchDownPoint)
	{
		;
	}

	public void onTouchMove(Point touchDownPoint, Point currentPoint)
	{
		;
	}

	public void onTouchUp(Point touchDownPoint, Point touchUpPoint)
	{
		;
	}

	public void setUserInteractionEnabled(boolean userInteractionEnabled)
	{
		this.userInteractionEnabled = userInteractionEnabled;
	}

	public void moveToPositionDip(int newX, int newY)
	{
		// Moves only the component's own coordinates; mainSprite keeps its position.
		dipX = newX;
		dipY = newY;
	}

	/**
	 * Game skips this component's onTouch methods while this returns false, which is the default.
	 */
	public boolean isUserInteractionEnabled()
	{
		return userInteractionEnabled;
	}
}
