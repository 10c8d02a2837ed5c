/*
 * Counts app launches across restarts and checks that the rate-me prompt appears only on the
 * third. Yes opens the store page as a view intent, and the prompt does not return on a fourth
 * launch. A restart pauses first so the counter is saved, then tears down and relaunches. A
 * further test shows pause and resume of one activity do not count as launches.
 */
package com.nordano.linkit.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 18: the rate-me dialog shows once, on the third launch, and Yes opens the store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RateMeTest
{
	private Host host;

	@After
	public void tearDown()
	{
		host.finish();
	}

	/**
	 * The process ends after the activity has paused (and saved), and the app starts again.
	 */
	private void relaunch()
	{
		// Pausing before finishing is what saves the launch count; without it the next launch
		// would not see the earlier ones.
		host.controller.pause();
		host.finish();
		host = Host.launch();
		host.step(1200);
	}

	@Test
	public void rateMeOnceOnTheThirdLaunchAndYesOpensTheStore()
	{
		host = Host.launch();
		host.step(1200);
		// The first launch shows no prompt.
		assertNull(host.dialog());
		relaunch();
		assertNull(host.dialog());
		relaunch();
		// The prompt appears on the third launch.
		assertTrue(host.dialogTexts().contains(host.activity.getString(R.string.rateme_prompt)));

		host.click("Yes");
		Intent store = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The intent's data must equal the store URI from `R.string.rateme_path`.
		assertEquals(Uri.parse(host.activity.getString(R.string.rateme_path)), store.getData());

		relaunch();
		// After Yes, a fourth launch shows no prompt again.
		assertNull(host.dialog());
	}

	@Test
	public void resumingIsNotALaunch()
	{
		host = Host.launch();
		host.step(1200);
		for (int i = 0; i < 2; i++)
		{
			// Two pause-and-resume cycles of one activity would reach three starts if they counted
			// as launches; no dialog shows they do not.
			host.controller.pause().resume();
			host.step(200);
		}
		assertNull(host.dialog());
	}
}
