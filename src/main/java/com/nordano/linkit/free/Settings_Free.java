/*
 * Free-build settings holding a static, mutable switch that turns banner ads on.
 */
package com.nordano.linkit.free;

import com.nordano.linkit.lib.Settings;

public class Settings_Free extends Settings {
 public static boolean ADS_ENABLED = true;
}
