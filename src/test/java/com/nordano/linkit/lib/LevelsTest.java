package com.nordano.linkit.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.view.View;

import com.nordano.lib.game.GameComponent;
import com.nordano.lib.managers.SoundManager;
import com.nordano.linkit.lib.gamecomponents.Stone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Every shipped level is won by turning its stones to their solution, the way the solve button
 * turns them, and tapping the green stone; each level-completed dialog leads to the next level,
 * and the last free one to the lite-game-completed dialog, with the ray sound stopped (jobs 7, 8, 17).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelsTest
{
	private Host host;

	@After
	public void tearDown()
	{
		host.finish();
	}

	/**
	 * Starts a level from the selector (opened with Play from the menu) with the message its
	 * button sends.
	 */
	static void startLevel(Host host, int level)
	{
		if (host.game.getStatus() == 1)
		{
			host.tap(160, 160);
		}
		host.game.getGameHandler().sendMessage(Message.obtain(null, Consts.MESSAGE_START_LEVEL, level, 0));
		host.step(300);
	}

	static void solve(GameEx game)
	{
		for (GameComponent gc : game.gameComponents)
		{
			if (gc instanceof Stone && ((Stone) gc).revolving && ((Stone) gc).true_angle >= 0)
			{
				((Stone) gc).angle = ((Stone) gc).true_angle;
			}
		}
	}

	static void connect(Host host)
	{
		Settings.inGameHelpView.setVisibility(View.GONE);
		host.tap(host.game.centralStone.centerPointPix.x, host.game.centralStone.centerPointPix.y);
		for (int t = 0; t < 150 && host.dialog() == null; t++)
		{
			host.step(100);
		}
	}

	@Test
	public void everyFreeLevelIsSolvedByItsTrueAngles()
	{
		host = Host.launch();
		host.step(1200);
		startLevel(host, 1);
		String completed = host.activity.getString(R.string.msg_level_completed);
		for (int level = 1; level < 30; level++)
		{
			assertEquals(level, host.game.getLevelNumber());
			solve(host.game);
			connect(host);
			assertTrue("level " + level, host.dialogTexts().contains(completed));
			host.click(completed);
		}
		solve(host.game);
		connect(host);
		assertTrue(host.dialogTexts().contains(host.activity.getString(R.string.msg_lite_game_completed)));
		Map<Integer, ?> playing = ReflectionHelpers.getField(SoundManager.getInstance(), "streams");
		assertFalse(playing.containsKey(R.raw.link_in_progress));
	}
}
