/*
 * Checks the in-game help overlay on three levels. Level 1 shows its caption and OK hides the
 * overlay, level 3 shows none, and level 14 shows its caption and is closed with the back key. A
 * second back press leaves the level for the selector. The overlay is read through the shared
 * static `Settings.inGameHelpView`, so each check sees whatever the latest started level left in
 * it.
 */
package com.nordano.linkit.lib;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 11: the in-game help overlay on the levels that have one; OK and the back key close it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InGameHelpTest
{
	private Host host;

	@After
	public void tearDown()
	{
		// Every test assigns `host`, so teardown can end the launched activity unconditionally.
		host.finish();
	}

	private String caption()
	{
		// Reads the caption text from the overlay view the running level filled in.
		return ((TextView) Settings.inGameHelpView.findViewById(R.id.ingamehelp_caption)).getText().toString();
	}

	@Test
	public void helpShowsOnItsLevelsAndOkOrBackClosesIt()
	{
		host = Host.launch();
		host.step(1200);
		LevelsTest.startLevel(host, 1);
		assertEquals(View.VISIBLE, Settings.inGameHelpView.getVisibility());
		assertEquals(host.activity.getString(R.string.help_level1_caption), caption());
		host.click("OK");
		assertEquals(View.GONE, Settings.inGameHelpView.getVisibility());

		LevelsTest.startLevel(host, 3);
		// Level 3 has no help, so the overlay stays hidden after it starts.
		assertEquals(View.GONE, Settings.inGameHelpView.getVisibility());

		LevelsTest.startLevel(host, 14);
		assertEquals(host.activity.getString(R.string.help_level14_caption), caption());
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, Settings.inGameHelpView.getVisibility());
		// The first back press only closes the overlay; status 3 shows the game is still in the
		// level.
		assertEquals(3, host.game.getStatus());
		host.key(KeyEvent.KEYCODE_BACK);
		// With the overlay gone, back now leaves the level for the selector, status 2.
		assertEquals(2, host.game.getStatus());
	}
}
