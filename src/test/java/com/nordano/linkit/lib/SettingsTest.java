/*
 * Uses the menu screen, the options menu and the dialogs. It checks that the settings dialog
 * toggles the static sound, music and vibration flags, that pausing saves those flags, and that
 * sound and music react to them. It also checks that help resumes the game, that the options menu
 * exists only in the selector and in levels, and that back steps level, selector, menu, then
 * finishes. Music and short sounds are read from `SoundManager`'s private fields by reflection.
 */
package com.nordano.linkit.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.View;

import com.nordano.lib.managers.SoundManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings and help dialogs, the options menu and the back key (jobs 12, 13, 14 and 15).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest
{
	private Host host;

	@After
	public void tearDown()
	{
		host.finish();
	}

	@Test
	public void settingsFromMenuToggleEachFlagByBoxAndLabelAndAreSaved()
	{
		host = Host.launch();
		host.step(1200);
		// The tap at (160, 240) on the menu opens the settings dialog.
		host.tap(160, 240);
		assertTrue(host.dialog() instanceof DialogSettings);

		toggle(R.id.SettinsSounds, R.id.SettinsSounds1, "soundOn");
		toggle(R.id.SettinsMusic, R.id.SettinsMusic1, "musicOn");
		toggle(R.id.SettinsVibration, R.id.SettinsVibration1, "vibrateOn");

		// The pause is what writes the flags to preferences.
		host.controller.pause();
		SharedPreferences prefs = host.activity.getSharedPreferences("LinkItTag", 0);
		// Reading with a default of true means false can only come from the saved value.
		assertFalse(prefs.getBoolean("Sound", true));
		assertFalse(prefs.getBoolean("Ambience", true));
		assertFalse(prefs.getBoolean("Vibrate", true));
	}

	/**
	 * Box, label, box: each click flips the flag and leaves the box showing it; the flag ends off.
	 */
	private void toggle(int boxId, int labelId, String flag)
	{
		// Assumes the flag starts on; after three flips it is off, which the final preference
		// checks rely on.
		View box = host.dialog().findViewById(boxId);
		View label = host.dialog().findViewById(labelId);
		boolean on = true;
		for (View view : new View[] {box, label, box})
		{
			view.performClick();
			host.step(50);
			on = !on;
			// The static flag is read by its field name, and the box's selected state must match
			// it after every click.
			assertEquals(flag, on, (boolean) ReflectionHelpers.getStaticField(Settings.class, flag));
			assertEquals(flag, on, box.isSelected());
		}
	}

	@Test
	public void soundOffPlaysNoShortSounds()
	{
		host = Host.launch();
		host.step(1200);
		host.tap(160, 240);
		// The pool's played list is cleared so only sounds from the next clicks count.
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool"));
		pool.clearPlayed();

		// the click on the box still sounds, then sound is off
		host.dialog().findViewById(R.id.SettinsSounds).performClick();
		// The click on the box sounds before sound turns off.
		assertTrue(pool.wasResourcePlayed(R.raw.button_click));
		pool.clearPlayed();
		host.click("OK");

		assertNull(host.dialog());
		// With sound off, OK closes the dialog without a click sound.
		assertFalse(pool.wasResourcePlayed(R.raw.button_click));
	}

	@Test
	public void musicOffPausesAndOnResumesTheLevelsTrack()
	{
		host = Host.launch();
		host.step(1200);
		host.tap(160, 160);
		openLevel1();
		MediaPlayer music = ReflectionHelpers.getField(SoundManager.getInstance(), "player");
		// The level's track id is kept for comparison after music is switched back on.
		int levelTrack = ReflectionHelpers.getField(SoundManager.getInstance(), "playerRef");
		assertTrue(music.isPlaying());

		// Menu item 1 is Settings.
		host.chooseMenuItem(1);
		host.dialog().findViewById(R.id.SettinsMusic).performClick();
		host.step(100);
		assertFalse(music.isPlaying());

		// Clicking the Music label turns music back on.
		host.click("Music");
		host.click("OK");
		// The player is read again, since switching music on may use a different player object.
		music = ReflectionHelpers.getField(SoundManager.getInstance(), "player");
		assertTrue(music.isPlaying());
		// The same track resumes, not another one.
		assertEquals(levelTrack, (int) ReflectionHelpers.getField(SoundManager.getInstance(), "playerRef"));
	}

	@Test
	public void closingHelpFromMenuResumesTheGame()
	{
		host = Host.launch();
		host.step(1200);
		// The tap at (160, 320) on the menu opens the help dialog.
		host.tap(160, 320);
		assertTrue(host.dialog() instanceof DialogHelp);
		// the game paused behind the dialog, as when the activity loses the screen
		host.game.actionPauseGame();

		host.click("OK");

		assertNull(host.dialog());
		// Closing help must unpause the game thread and restart the music.
		assertFalse(host.game.gameThread.isPaused());
		MediaPlayer music = ReflectionHelpers.getField(SoundManager.getInstance(), "player");
		assertTrue(music.isPlaying());
	}

	@Test
	public void optionsMenuOnlyInSelectorAndLevel()
	{
		host = Host.launch();
		// No options menu right after launch, nor on the menu screen after it settles.
		assertNull(host.menu());
		host.step(1200);
		assertNull(host.menu());

		host.tap(160, 160);
		RoboMenu menu = host.menu();
		// Three items, with ids 1 to 3: Settings, Help and Levels.
		assertEquals(3, menu.size());
		assertEquals("Settings", menu.findItem(1).getTitle().toString());
		assertEquals("Help", menu.findItem(2).getTitle().toString());
		assertEquals("Levels", menu.findItem(3).getTitle().toString());
		host.chooseMenuItem(1);
		assertTrue(host.dialog() instanceof DialogSettings);
		host.click("OK");
		host.chooseMenuItem(2);
		assertTrue(host.dialog() instanceof DialogHelp);
		host.click("OK");

		openLevel1();
		// The Levels item returns from a level to the selector, status 2.
		host.chooseMenuItem(3);
		host.step(200);
		assertEquals(2, host.game.getStatus());
	}

	@Test
	public void backGoesLevelSelectorMenuThenLeaves()
	{
		host = Host.launch();
		host.step(1200);
		host.tap(160, 160);
		openLevel1();

		// Each back press steps one screen back: level to selector (2), selector to menu (1), and
		// menu to finishing the activity.
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(2, host.game.getStatus());
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, host.game.getStatus());
		assertFalse(host.activity.isFinishing());
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.activity.isFinishing());
	}

	/**
	 * Level 1 from the selector, and its help overlay closed.
	 */
	private void openLevel1()
	{
		// The tap at (70, 150) hits the first button on the selector's first page.
		host.tap(70, 150);
		host.step(500);
		assertEquals(3, host.game.getStatus());
		assertEquals(1, host.game.getLevelNumber());
		// OK closes level 1's help overlay.
		host.click("OK");
	}
}
