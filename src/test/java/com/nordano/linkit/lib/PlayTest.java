/*
 * Drives the running app through real drags, taps and raw touch events, then inspects stones,
 * dialogs, toasts, the vibrator, the log and ad views. Each test starts from a fresh launch and
 * opens a level through `LevelsTest.startLevel`. Tests either turn stones by dragging or set their
 * angles directly, and then reuse `LevelsTest.connect` to trigger the connection and wait for the
 * result dialog. Stones are found by the id that `stone()` looks up among the game's registered
 * components.
 */
package com.nordano.linkit.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.nordano.lib.game.GameComponent;
import com.nordano.lib.managers.BitmapManager;
import com.nordano.linkit.lib.gamecomponents.Mirror;
import com.nordano.linkit.lib.gamecomponents.Stone;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 6 to 9 and 20, 21: turning stones, connections that win or lose, cancelling, the touch
 * path and the ads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest
{
	private Host host;

	@After
	public void tearDown()
	{
		host.finish();
	}

	/**
	 * Launches the app, lets it settle on the menu for 1200 ms, then opens the given level; every
	 * test calls this first.
	 */
	private void start(int level)
	{
		host = Host.launch();
		host.step(1200);
		LevelsTest.startLevel(host, level);
	}

	/**
	 * The level's stone with this id, as PlanFactory built it.
	 */
	private Stone stone(int id)
	{
		// Linear scan of all registered components; returns null when the level has no stone with
		// that id.
		for (GameComponent gc : host.game.gameComponents)
		{
			if (gc instanceof Stone && ((Stone) gc).id == id)
			{
				return (Stone) gc;
			}
		}
		return null;
	}

	private void dragFromCentre(Stone stone, int dx, int dy)
	{
		// The centre is copied into a new `Point` before the drag, so the drag's start and end
		// come from fixed values.
		Point c = new Point(stone.centerPointPix);
		host.drag(c.x, c.y, c.x + dx, c.y + dy);
	}

	@Test
	public void draggingTurnsAStoneAndTheConnectionWins()
	{
		start(1);
		dragFromCentre(stone(2), 0, 100);
		// A drag 100 px straight down from the centre leaves stone 2 at 180 degrees.
		assertEquals(180, stone(2).angle);

		LevelsTest.connect(host);

		assertTrue(host.dialogTexts().contains(host.activity.getString(R.string.msg_level_completed)));
		// Progress is kept as a string of entries like ", 1 *0 ", level number then hints used, so
		// level 1 is recorded with 0 hints.
		assertTrue(Settings.completedLevels.contains(", 1 *0 "));
		host.click(host.activity.getString(R.string.msg_level_completed));
		assertEquals(2, host.game.getLevelNumber());
	}

	/**
	 * A mirror drawn up and slightly left still holds its line in its hit rect, and stones of one
	 * kind with other arrows keep their own images.
	 */
	@Test
	public void piecesKeepTheirOwnShapes()
	{
		start(1);
		// The check point (100, 125) lies 25 px below the position passed to the mirror, inside
		// the rect computed by `loadContent`.
		Mirror mirror = new Mirror(9, 100, 100, 181, 50, "MIRROR", true, true);
		mirror.setGame(host.game);
		mirror.loadContent();
		assertTrue(mirror.rect.contains(100, 125));

		// The two stones differ only in their direction arrays, so differing bitmaps behind their
		// `stoneRef` fields show the image is chosen per arrow layout.
		Stone rightAndDown = new Stone(10, 400000, 100, 100, 0, new int[] {-1, 0, 0, -1}, false, 40, "BASIC", 0);
		Stone left = new Stone(11, 400000, 200, 100, 0, new int[] {-1, -1, -1, 0}, false, 40, "BASIC", 0);
		rightAndDown.setGame(host.game);
		left.setGame(host.game);
		rightAndDown.loadContent();
		left.loadContent();
		BitmapManager bm = BitmapManager.getInstance();
		assertNotSame(bm.getBitmap(ReflectionHelpers.<Integer>getField(rightAndDown, "stoneRef")),
				bm.getBitmap(ReflectionHelpers.<Integer>getField(left, "stoneRef")));
	}

	@Test
	public void tiedStonesTurnTogetherLockedAndCentralStonesStay()
	{
		start(14);
		// On level 14 a leftward drag on stone 5 gives 270, while stone 6 keeps angle 0.
		dragFromCentre(stone(5), -100, 0);
		assertEquals(270, stone(5).angle);
		assertEquals(0, stone(6).angle);

		start(8);
		// Stone 2 ends at 90 after the downward drag, and stone 1 stays at 0 despite its own drag.
		dragFromCentre(stone(2), 0, 100);
		dragFromCentre(stone(1), 100, 0);
		assertEquals(90, stone(2).angle);
		assertEquals(0, stone(1).angle);
	}

	/**
	 * Shared loss check: the named message must appear, Resume must close the dialog, and
	 * afterwards no stone may be triggered or marked connected.
	 */
	private void assertLost(int message)
	{
		LevelsTest.connect(host);
		assertTrue(host.dialogTexts().contains(host.activity.getString(message)));
		host.click("Resume");
		assertNull(host.dialog());
		for (GameComponent gc : host.game.gameComponents)
		{
			assertFalse(gc instanceof Stone && (((Stone) gc).wasTriggered || ((Stone) gc).generalConnection));
		}
	}

	@Test
	public void eachWayToLoseShowsItsBoxAndResumeResetsTheLevel()
	{
		start(1);
		// At 90 degrees stone 2 on level 1 sends the ray out of bounds.
		stone(2).angle = 90;
		assertLost(R.string.msg_out_of_bounds);

		LevelsTest.startLevel(host, 2);
		stone(2).angle = 270;
		assertLost(R.string.msg_inactive_connector);

		LevelsTest.startLevel(host, 8);
		// Level 8 is first solved and then stone 3 is turned back to 0, so the only fault is the
		// rock collision.
		LevelsTest.solve(host.game);
		stone(3).angle = 0;
		assertLost(R.string.msg_rock_collided);
		Vibrator vibrator = (Vibrator) host.activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		// In an Android vibration pattern, index 0 is the initial delay and index 1 the first
		// on-time, so the collision vibrates for 50 ms.
		assertEquals(50, shadowOf(vibrator).getPattern()[1]);
	}

	@Test
	public void vibrationSwitchOffStopsTheRockVibration()
	{
		start(8);
		// The static flag is switched off directly, without the settings dialog.
		Settings.vibrateOn = false;
		LevelsTest.solve(host.game);
		stone(3).angle = 0;
		assertLost(R.string.msg_rock_collided);
		Vibrator vibrator = (Vibrator) host.activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		// No pattern recorded means the collision requested no vibration at all.
		assertNull(shadowOf(vibrator).getPattern());
	}

	@Test
	public void aTapDuringTheConnectionCancelsIt()
	{
		start(1);
		LevelsTest.solve(host.game);
		// The overlay is hidden so the tap reaches the central stone rather than the help.
		Settings.inGameHelpView.setVisibility(View.GONE);
		host.tap(host.game.centralStone.centerPointPix.x, host.game.centralStone.centerPointPix.y);
		// A second tap while the ray is still travelling cancels the connection.
		host.tap(300, 300);
		host.step(2000);

		// The cancel notice is a toast; its text view has id `text`.
		assertEquals(host.activity.getString(R.string.cancelled),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
		assertNull(host.dialog());
		assertFalse(stone(2).wasTriggered);
	}

	@Test
	public void touchesReachTheGameAsDownMovesAndUpInOrder()
	{
		start(3);
		final List<String> seen = new ArrayList<String>();
		// A probe component that records each callback it receives, in order, with the reported
		// point.
		GameComponent probe = new GameComponent()
		{
			@Override
			public void onTouchDown(Point p)
			{
				seen.add("down " + p.x + "," + p.y);
			}

			@Override
			public void onTouchMove(Point down, Point p)
			{
				seen.add("move " + p.x + "," + p.y);
			}

			@Override
			public void onTouchUp(Point down, Point p)
			{
				seen.add("up " + p.x + "," + p.y);
			}
		};
		// Interaction is enabled so the game passes touches to the probe once it is registered.
		probe.setUserInteractionEnabled(true);
		host.game.registerGameComponent(probe);

		long t = SystemClock.uptimeMillis();
		// The move carries two samples: (20, 21) becomes historical and (30, 31) current once
		// `addBatch` runs. The expected list shows both reach the probe, oldest first.
		MotionEvent move = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, 21, 0);
		move.addBatch(t + 10, 30, 31, 1, 1, 0);
		host.game.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 11, 0));
		host.game.onTouchEvent(move);
		host.game.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40, 41, 0));
		// Time is advanced before the check so any handling the game schedules has run.
		host.step(200);

		assertEquals("[down 10,11, move 20,21, move 30,31, up 40,41]", seen.toString());
	}

	@Test
	public void adSlotRefreshesThroughBothStandInsAndAnalyticsSessionsRun()
	{
		start(1);
		// `viewFlipper` is read by reflection as the activity's ad slot.
		View adSlot = ReflectionHelpers.getField(host.activity, "viewFlipper");
		assertEquals(View.VISIBLE, adSlot.getVisibility());
		host.step(500);
		// Both log lines must appear after 500 ms: the first ad source fails and falls back, and
		// the fallback reports a 45000 ms wait.
		assertTrue(logged("Error loading MobFox ad. Falling back to adMob"));
		assertTrue(logged("Fail to received ad from Admob. Waiting 45000 milliseconds."));

		LevelsTest.solve(host.game);
		LevelsTest.connect(host);
		LinearLayout finished = (LinearLayout) host.dialog().findViewById(R.id.dlg_level_finished_main_layout);
		// The level-finished dialog ends with an `AdView` as its last child.
		assertTrue(finished.getChildAt(finished.getChildCount() - 1) instanceof AdView);

		assertTrue(logged("session started: " + host.activity.getString(R.string.flurry_app_id)));
		// Pausing and stopping the activity ends the analytics session.
		host.controller.pause().stop();
		assertTrue(logged("session ended"));
	}

	@Test
	public void adsRefreshAgainOnResume()
	{
		start(1);
		host.controller.pause();
		// The log is cleared between pause and resume, so the fallback message found later can
		// only come from the resume.
		ShadowLog.clear();
		host.controller.resume();
		host.step(500);
		assertTrue(logged("Error loading MobFox ad. Falling back to adMob"));
	}

	/**
	 * True when any captured log entry has exactly this message; tag and level are ignored.
	 */
	private static boolean logged(String message)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
		{
			if (message.equals(item.msg))
			{
				return true;
			}
		}
		return false;
	}
}
