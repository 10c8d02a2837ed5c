package com.nordano.linkit.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordano.lib.managers.BitmapManager;
import com.nordano.lib.managers.SoundManager;
import com.nordano.lib.managers.VibratorManager;
import com.nordano.linkit.free.GameActivity_Free;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of running the app (Robolectric stands in for Android): starts
 * GameActivity_Free as Android would, keeps the main looper and the clock going while the game
 * thread runs, and feeds it touches and keys like a finger. It creates no game object itself.
 */
public class Host
{
	private static final int FRAME_MS = 16;

	public final ActivityController<GameActivity_Free> controller;
	public final GameActivity_Free activity;
	public final GameEx game;

	private long downTime;
	private Dialog touched;

	private Host(ActivityController<GameActivity_Free> controller)
	{
		this.controller = controller;
		this.activity = controller.get();
		this.game = activity.game;
	}

	/**
	 * A new process: the engine's singletons start empty, the media player gets what a device's
	 * decoder would give, and the activity is created, started, resumed and shown.
	 */
	public static Host launch()
	{
		SoundManager.release();
		ReflectionHelpers.setStaticField(BitmapManager.class, "instance", null);
		ReflectionHelpers.setStaticField(VibratorManager.class, "instance", null);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Host host = new Host(Robolectric.buildActivity(GameActivity_Free.class).setup());
		host.step(100);
		return host;
	}

	/**
	 * Lets ms of time pass, in frames, on the main looper's clock and for the game thread.
	 */
	public void step(long ms)
	{
		for (long t = 0; t < ms; t += FRAME_MS)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			try
			{
				Thread.sleep(FRAME_MS);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A gesture goes to the dialog on top when it starts, else to the game view. A dialog's window
	 * sits centred on the screen, so its touches are taken relative to that window.
	 */
	private void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
		{
			downTime = now;
			touched = dialog();
		}
		if (touched != null)
		{
			View window = touched.getWindow().getDecorView();
			x -= (activity.getResources().getDisplayMetrics().widthPixels - window.getWidth()) / 2;
			y -= (activity.getResources().getDisplayMetrics().heightPixels - window.getHeight()) / 2;
		}
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		if (touched != null)
		{
			touched.dispatchTouchEvent(event);
		}
		else
		{
			game.onTouchEvent(event);
		}
		event.recycle();
	}

	/**
	 * A finger down and up at a pixel position.
	 */
	public void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		step(100);
		touch(MotionEvent.ACTION_UP, x, y);
		step(200);
	}

	/**
	 * A finger put down, moved in steps and lifted, in pixels.
	 */
	public void drag(float x1, float y1, float x2, float y2)
	{
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		step(100);
		for (int i = 1; i <= 10; i++)
		{
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			step(50);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		step(200);
	}

	/**
	 * A key pressed and released on the dialog on top, else on the activity.
	 */
	public void key(int keyCode)
	{
		Dialog dialog = dialog();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		if (dialog != null)
		{
			dialog.dispatchKeyEvent(down);
			dialog.dispatchKeyEvent(up);
		}
		else
		{
			activity.dispatchKeyEvent(down);
			activity.dispatchKeyEvent(up);
		}
		step(200);
	}

	/**
	 * The options menu as the menu key would open it, or null when the activity shows none.
	 */
	public RoboMenu menu()
	{
		RoboMenu menu = new RoboMenu(activity);
		return activity.onCreateOptionsMenu(menu) ? menu : null;
	}

	public void chooseMenuItem(int itemId)
	{
		RoboMenu menu = menu();
		activity.onOptionsItemSelected(menu.findItem(itemId));
		step(200);
	}

	/**
	 * The dialog on top, or null.
	 */
	public Dialog dialog()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/**
	 * Clicks the view showing this text in the dialog on top (else on the activity's screen), or
	 * its nearest clickable parent.
	 */
	public void click(String text)
	{
		View view = find((dialog() != null ? dialog().getWindow() : activity.getWindow()).getDecorView(), text);
		while (!view.isClickable())
		{
			view = (View) view.getParent();
		}
		view.performClick();
		step(300);
	}

	private static View find(View view, String text)
	{
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()))
		{
			return view;
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				View found = find(group.getChildAt(i), text);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The texts the dialog on top shows.
	 */
	public List<String> dialogTexts()
	{
		List<String> texts = new ArrayList<String>();
		if (dialog() != null)
		{
			collect(dialog().getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts)
	{
		if (view instanceof TextView && view.isShown())
		{
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * What the game surface showed last.
	 */
	public Bitmap screen()
	{
		return ((DisplaySurface) Shadow.extract(game)).screen();
	}

	public void saveScreen(File file) throws IOException
	{
		Bitmap screen = screen();
		if (screen != null)
		{
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	public String status()
	{
		switch (game.getStatus())
		{
			case 0:
				return "splash";
			case 1:
				return "main menu";
			case 2:
				return "level selector";
			default:
				return "level " + game.getLevelNumber();
		}
	}

	/**
	 * The process ends: the game loop stops.
	 */
	public void finish()
	{
		game.gameThread.setRunning(false);
		try
		{
			game.gameThread.join(1000);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		SoundManager.release();
	}
}
