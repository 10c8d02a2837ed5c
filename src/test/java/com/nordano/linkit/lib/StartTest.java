/*
 * Launches the app under Robolectric and reads its status and pixel (5, 5). It then advances 1200
 * ms and checks that the status changed, the pixel is opaque and different, and the SoundManager
 * player is playing.
 */
package com.nordano.linkit.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.media.MediaPlayer;

import com.nordano.lib.managers.SoundManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 1: the start shows the splash for about a second, then the main menu with its music.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	private Host host;

	@After
	public void tearDown()
	{
		host.finish();
	}

	@Test
	public void splashThenMainMenuWithMusic()
	{
		host = Host.launch();
		assertEquals(0, host.game.getStatus());
		// The splash pixel is kept so the later check can require a different, fully opaque pixel.
		int splash = host.screen().getPixel(5, 5);

		// 1200 ms covers the roughly one-second splash with some margin.
		host.step(1200);
		assertEquals(1, host.game.getStatus());
		assertTrue(Color.alpha(host.screen().getPixel(5, 5)) == 255 && host.screen().getPixel(5, 5) != splash);
		// Reads the SoundManager instance's field named player by reflection.
		MediaPlayer music = ReflectionHelpers.getField(SoundManager.getInstance(), "player");
		assertTrue(music.isPlaying());
	}
}
