package com.nordano.linkit;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
