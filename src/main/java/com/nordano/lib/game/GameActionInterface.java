package com.nordano.lib.game;

import android.os.Message;

/*
 * GameActionInterface.java 
 * The canonical interface of game actions
 */

public interface GameActionInterface
{
	/**
	 * Receives the message whose what matched the id this action was registered under.
	 */
	public void performAction(Message msg);
}
