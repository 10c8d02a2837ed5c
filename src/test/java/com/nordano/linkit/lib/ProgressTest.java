package com.nordano.linkit.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 16: progress is saved on pause and loaded on start; a level opens when it is one past the
 * highest completed or among the first three.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressTest
{
	private Host host;

	@After
	public void tearDown()
	{
		host.finish();
	}

	private static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("LinkItTag", 0);
	}

	@Test
	public void savedProgressIsLoadedOnStart()
	{
		prefs().edit()
				.putString("CompletedLevels", ", 1 *0 , 2 *1 , 5 *3 ")
				.putInt("RemainingHints", 7)
				.putBoolean("Sound", false)
				.putBoolean("Ambience", false)
				.putBoolean("Vibrate", false)
				.commit();
		host = Host.launch();
		host.step(1200);
		host.tap(160, 160);

		Selector selector = host.game.getSelector();
		// 1 and 2 completed, 3 among the first three, 4 below the highest, 6 one past it, 7 on locked
		assertArrayEquals(new int[] {1, 1, 2, 2, 1, 2, 3, 3}, Arrays.copyOf(selector.levelStatus, 8));
		// the free edition's last level, then the paid ones
		assertArrayEquals(new int[] {3, 4}, Arrays.copyOfRange(selector.levelStatus, 29, 31));
		assertEquals(1, selector.levelBtn[1].usedHints);
		assertEquals(3, selector.levelBtn[4].usedHints);
		assertEquals(7, host.game.hints_Count);
		assertFalse(Settings.soundOn || Settings.musicOn || Settings.vibrateOn);
	}

	@Test
	public void completedLevelEntryIsReplacedSavedAndReloaded()
	{
		prefs().edit().putString("CompletedLevels", ", 1 *3 , 12 *1 ").commit();
		host = Host.launch();
		host.step(1200);

		// level 1 again without hints, level 16 (a number tempSubs swaps) after two hint groups
		host.game.lastShownHintGroup = -1;
		host.activity.markLevelAsCompleted(1);
		host.game.lastShownHintGroup = 1;
		host.activity.markLevelAsCompleted(16);
		host.controller.pause();
		assertEquals(", 12 *1 , 1 *0 , 16 *2 ", prefs().getString("CompletedLevels", null));

		host.finish();
		host = Host.launch();
		host.step(1200);
		host.tap(160, 160);
		Selector selector = host.game.getSelector();
		assertEquals(0, selector.levelBtn[0].usedHints);
		assertEquals(2, selector.levelBtn[15].usedHints);
		assertArrayEquals(new int[] {1, 2, 3}, Arrays.copyOfRange(selector.levelStatus, 15, 18));
	}
}
