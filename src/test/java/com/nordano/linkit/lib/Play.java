package com.nordano.linkit.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

/**
 * The start command: runs the app and plays the steps given in -Dtouches, separated by spaces:
 * tap:X,Y and drag:X1,Y1,X2,Y2 in pixels on the game view, back, menu (lists the options menu),
 * menu:ID (chooses an item), click:TEXT (a dialog's button or text, _ for a space), wait:MS.
 * After each step target/screen.png shows the game surface, and the status, the dialog's texts and
 * any activity the app opens are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play
{
	@Test
	public void play() throws Exception
	{
		File screen = new File("target/screen.png");
		Host host = Host.launch();
		host.step(1500);
		report(host, "start", screen);
		for (String step : System.getProperty("touches", "").trim().split("\\s+"))
		{
			if (step.isEmpty())
			{
				continue;
			}
			String[] parts = step.split(":", 2);
			String arg = parts.length > 1 ? parts[1] : "";
			String[] n = arg.split(",");
			switch (parts[0])
			{
				case "tap":
					host.tap(Float.parseFloat(n[0]), Float.parseFloat(n[1]));
					break;
				case "drag":
					host.drag(Float.parseFloat(n[0]), Float.parseFloat(n[1]), Float.parseFloat(n[2]), Float.parseFloat(n[3]));
					break;
				case "back":
					host.key(KeyEvent.KEYCODE_BACK);
					break;
				case "menu":
					if (arg.isEmpty())
					{
						RoboMenu menu = host.menu();
						System.out.println(menu == null ? "no options menu" : "options menu: " + titles(menu));
					}
					else
					{
						host.chooseMenuItem(Integer.parseInt(arg));
					}
					break;
				case "click":
					host.click(arg.replace('_', ' '));
					break;
				case "wait":
					host.step(Long.parseLong(arg));
					break;
				default:
					throw new IllegalArgumentException("unknown step " + step);
			}
			host.step(500);
			report(host, step, screen);
		}
		host.finish();
	}

	private static String titles(RoboMenu menu)
	{
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < menu.size(); i++)
		{
			titles.append(menu.getItem(i).getItemId()).append('=').append(menu.getItem(i).getTitle()).append(' ');
		}
		return titles.toString().trim();
	}

	private static void report(Host host, String step, File screen) throws Exception
	{
		host.saveScreen(screen);
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		System.out.println("[" + step + "] " + host.status() + (host.dialog() != null ? ", dialog: " + host.dialogTexts() : "")
				+ (started != null ? ", opens: " + started.getAction() + " " + started.getDataString() : ""));
	}
}
