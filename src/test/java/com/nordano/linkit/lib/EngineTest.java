/*
 * Runs engine parts inside a launched app with native graphics, so drawing gives real pixels to
 * read back. Four checks: a sprite's frames by time; a new SoundManager after a MediaPlayer error;
 * a GameThread that ends when its game reference is gone; and a crash file that is mailed at the
 * next launch. Each test launches its own Host, and tearDown finishes it.
 */
package com.nordano.linkit.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;

import com.nordano.lib.game.GameComponentSprite;
import com.nordano.lib.game.GameThread;
import com.nordano.lib.managers.BitmapManager;
import com.nordano.lib.managers.SoundManager;

import java.lang.ref.WeakReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The engine's parts as the app runs them: sprites, the sound manager's restart, crash reports
 * (jobs 19 and 21).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest
{
	private Host host;

	@After
	public void tearDown()
	{
		host.finish();
	}

	@Test
	public void spriteShowsFramesByTime()
	{
		host = Host.launch();
		BitmapManager bm = BitmapManager.getInstance();
		// The bitmap must be stored before getBitmapFrame runs, since that reads it to cut the
		// frames.
		bm.addBitmap(R.drawable.bubble_frames);
		GameComponentSprite sprite = new GameComponentSprite();
		// four frames, the bubble growing from a dot to a full circle
		sprite.init(R.drawable.bubble_frames, new int[] {0, 1, 2, 3}, new int[] {100, 200, 300, 400}, false, 0, 0);
		sprite.start();
		sprite.updateState(1000);

		// The target starts fully transparent, so an alpha of 0 means no drawn frame covers the
		// sampled pixel at 1050. At 1350 some frame does.
		assertTrue(Color.alpha(drawn(sprite, 1050)) == 0);
		assertTrue(Color.alpha(drawn(sprite, 1350)) > 0);
		sprite.updateState(1500);
		// By 1500 the sprite must report itself finished.
		assertTrue(sprite.isFinished());
	}

	/**
	 * The pixel near the left edge of the frame drawn at that time: only the last, largest
	 * bubble reaches it.
	 */
	private int drawn(GameComponentSprite sprite, long timeMs)
	{
		sprite.updateState(timeMs);
		Bitmap target = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		sprite.draw(new Canvas(target), 0);
		int frame = BitmapManager.getInstance().getBitmapFrame(R.drawable.bubble_frames).getSingleFrameHeightPix();
		// Frames are square, so the height is also the frame width. For a 48-pixel frame the
		// sample is (4, 24): near the left edge and halfway down.
		return target.getPixel(frame / 12, frame / 2);
	}

	@Test
	public void failingPlayerRestartsTheSoundManager()
	{
		host = Host.launch();
		// By this point the app must have made the music player, since its private field is read
		// and its error listener fired.
		host.step(1200);
		SoundManager before = SoundManager.getInstance();
		MediaPlayer music = ReflectionHelpers.getField(before, "player");

		// Firing the error listener makes the manager post MESSAGE_RESTART_SOUND_MANAGER. The step
		// lets the main looper deliver it, and a different instance afterwards shows the restart
		// happened.
		shadowOf(music).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		host.step(100);

		assertNotSame(before, SoundManager.getInstance());
	}

	@Test
	public void gameThreadEndsQuietlyOnceItsViewIsGone() throws Exception
	{
		host = Host.launch();
		GameThread thread = new GameThread(host.game);
		// Clearing the weak reference before start means the thread finds no game from its first
		// pass.
		ReflectionHelpers.<WeakReference<?>>getField(thread, "game").clear();
		thread.setRunning(true);
		thread.start();
		thread.join(2000);

		assertFalse(thread.isAlive());
		// With no .stacktrace file, the thread did not end through an uncaught exception, which
		// the app's reporter would have saved.
		assertEquals(0, host.activity.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace")).length);
	}

	@Test
	public void savedCrashIsMailedAtTheNextStart() throws Exception
	{
		host = Host.launch();
		Thread crashing = new Thread(() -> {
			// Nothing catches this, so the default handler that the launched app installed writes
			// the report file.
			throw new IllegalStateException("stone lost its arrows");
		});
		crashing.start();
		crashing.join();
		// Finishing and launching again acts as the next start; the files directory keeps the
		// report in between.
		host.finish();

		host = Host.launch();
		// The latest alert dialog is the report prompt, and its positive button mails and then
		// deletes the reports.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		host.step(100);

		Intent mail = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("stone lost its arrows"));
		// The mail text holds the exception message from the saved trace, and no report file is
		// left behind.
		assertEquals(0, host.activity.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace")).length);
	}
}
