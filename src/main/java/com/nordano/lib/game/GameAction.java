package com.nordano.lib.game;

import android.os.Message;

/*
 * GameAction.java 
 * Base class for all game actions - used for routing main messages in the update handler of the Game class
 * 
 */
public class GameAction 
    implements GameActionInterface 
{
	// code to be executed in main loop
	public void performAction(Message msg)
	{
		// Does nothing by default; subclasses override it to run on the handler's thread.
		;
	}
}
