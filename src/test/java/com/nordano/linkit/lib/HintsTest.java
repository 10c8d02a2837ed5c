/*
 * Works the hints dialog of level 4 by tapping and clicking, then checks stone angles and the
 * count of hint groups left. Stones 2 and 3 are set to 0 first, so each turn shows. The first
 * group turns only stone 2 to 90. Previous hints puts it back after a reset without using a group.
 * The next group turns stone 3 to 180, and Cancel uses none, so three groups end at one.
 */
package com.nordano.linkit.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.nordano.lib.game.GameComponent;
import com.nordano.linkit.lib.gamecomponents.Stone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 10: the Hints button of a level as PlanFactory builds it, the hint dialog's count, spending
 * a group and showing the spent ones again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HintsTest
{
	private Host host;

	@After
	public void tearDown()
	{
		host.finish();
	}

	/**
	 * Returns null when no stone has that id, so a wrong id fails at the first use of the result.
	 */
	private Stone stone(int id)
	{
		for (GameComponent gc : host.game.gameComponents)
		{
			if (gc instanceof Stone && ((Stone) gc).id == id)
			{
				return (Stone) gc;
			}
		}
		return null;
	}

	private void tapHintsButton()
	{
		// A pixel position where the Hints button must be drawn; with no dialog showing, the tap
		// goes to the game view.
		host.tap(40, 405);
	}

	@Test
	public void hintsButtonOpensTheDialogAndEachGroupTurnsItsStones()
	{
		host = Host.launch();
		host.step(1200);
		LevelsTest.startLevel(host, 4);
		stone(2).angle = 0;
		stone(3).angle = 0;

		tapHintsButton();
		assertTrue(host.dialogTexts().contains("Hint groups left: 3"));
		// Before any group is used, the previous hints button is disabled.
		assertFalse(((Button) host.dialog().findViewById(R.id.previous_hint)).isEnabled());
		host.click("Get hint");
		assertNull(host.dialog());
		assertEquals(90, stone(2).angle);
		assertEquals(0, stone(3).angle);

		stone(2).angle = 0;
		tapHintsButton();
		assertTrue(host.dialogTexts().contains("Hint groups left: 2"));
		// Stone 2 returns to 90 and stone 3 stays at 0, so the button shows only the groups
		// already used.
		host.click("Previous hints");
		assertEquals(90, stone(2).angle);
		assertEquals(0, stone(3).angle);

		tapHintsButton();
		host.click("Get hint");
		assertEquals(180, stone(3).angle);
		tapHintsButton();
		host.click("Cancel");
		assertNull(host.dialog());
		// Two Get hint clicks out of three groups leave 1, which shows that Previous hints and
		// Cancel used none.
		assertEquals(1, host.game.hints_groups_count);
	}
}
