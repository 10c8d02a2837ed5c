/*
 * Seeds saved progress, launches the app and opens the level selector from the menu. It then
 * checks per-level statuses and hints, page turning, opening an unlocked level, ignoring a locked
 * one, and the store offer for paid levels. Button positions come from a fixed grid of 15 per
 * page, so tests tap pixels computed by `button()`. The store is checked through the next activity
 * the app starts.
 */
package com.nordano.linkit.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 2 to 5: the level selector's pages and buttons, opening a level, locked and paid levels,
 * and the store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectorTest
{
	private Host host;

	@After
	public void tearDown()
	{
		host.finish();
	}

	private Selector openSelector(String completedLevels)
	{
		// The progress string is written before launch, since it is loaded when the app starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("LinkItTag", 0).edit()
				.putString("CompletedLevels", completedLevels).commit();
		host = Host.launch();
		host.step(1200);
		// The tap at (160, 160) on the menu opens the selector, shown by status 2.
		host.tap(160, 160);
		assertEquals(2, host.game.getStatus());
		return host.game.getSelector();
	}

	/**
	 * Pixel centre of level n's button on its page.
	 */
	private static float[] button(int n)
	{
		// Buttons sit 3 across and 5 down per page, 80 px apart horizontally and 60 vertically,
		// and the returned point is offset 36 and 30 px into the button. Level 4 is slot 3, column
		// 0, row 1, giving (71, 210); level 31 is slot 0 on page 3, giving (71, 150).
		int slot = (n - 1) % 15;
		return new float[] {35 + 80 * (slot % 3) + 36, 120 + 60 * (slot / 3) + 30};
	}

	@Test
	public void statusesStarsAndPages()
	{
		Selector selector = openSelector(", 1 *0 , 2 *2 , 4 *3 ");

		// Array index is level minus 1, and the completed entries carry the hint counts 0 and 2.
		assertEquals(Selector.COMPLETED, selector.levelStatus[0]);
		assertEquals(0, selector.levelBtn[0].usedHints);
		assertEquals(2, selector.levelBtn[1].usedHints);
		// Level 3 is open as one of the first three.
		assertEquals(Selector.UNLOCKED, selector.levelStatus[2]);
		// Level 5 is open as one past the highest completed level, 4.
		assertEquals(Selector.UNLOCKED, selector.levelStatus[4]);
		assertEquals(Selector.LOCKED, selector.levelStatus[5]);
		// Level 30 is locked, and level 31 is the first paid level.
		assertEquals(Selector.LOCKED, selector.levelStatus[29]);
		assertEquals(Selector.PAID, selector.levelStatus[30]);
		assertTrue(selector.levelBtn[30].IsPaid());

		// Two taps on the right arrow reach page 3; one tap on the left arrow returns to page 2.
		host.tap(296, 44);
		host.tap(296, 44);
		assertEquals("3", selector.currentPageString);
		host.tap(56, 44);
		assertEquals("2", selector.currentPageString);
	}

	@Test
	public void tapOpensAnUnlockedLevel()
	{
		openSelector("");
		float[] level1 = button(1);
		host.tap(level1[0], level1[1]);

		assertEquals(3, host.game.getStatus());
		assertEquals("Level 1", host.game.getLevelText());
		assertEquals(R.raw.bg_in_game2, (int) ReflectionHelpers.getField(com.nordano.lib.managers.SoundManager.getInstance(), "playerRef"));
		View adSlot = ReflectionHelpers.getField(host.activity, "viewFlipper");
		// The ad slot shows only when the game reports enough room for ads.
		assertEquals(host.game.isEnoughSpaceForAds ? View.VISIBLE : View.GONE, adSlot.getVisibility());
	}

	@Test
	public void lockedLevelDoesNothingAndPaidLevelOffersTheStore()
	{
		Selector selector = openSelector("");
		float[] level4 = button(4);
		// With no progress, level 4 is locked, so the tap leaves the selector open with no dialog.
		host.tap(level4[0], level4[1]);
		assertEquals(2, host.game.getStatus());
		assertNull(host.dialog());

		host.tap(296, 44);
		host.tap(296, 44);
		float[] level31 = button(31);
		host.tap(level31[0], level31[1]);
		assertEquals(2, host.game.getStatus());
		// Tapping paid level 31 opens a dialog; its positive button leads to the store.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.step(100);

		Intent store = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(host.activity.getString(R.string.buyme_path), store.getDataString());
	}

	@Test
	public void fullVersionButtonOpensTheStore()
	{
		host = Host.launch();
		host.step(1200);
		// The tap at (160, 400) on the menu opens the store.
		host.tap(160, 400);

		Intent store = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(host.activity.getString(R.string.buyme_path), store.getDataString());
	}
}
