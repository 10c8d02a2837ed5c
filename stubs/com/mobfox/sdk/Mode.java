package com.mobfox.sdk;

/**
 * Stand-in for the MobFox SDK's Mode.
 */
public enum Mode
{
	LIVE, TEST
}
