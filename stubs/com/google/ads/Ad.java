package com.google.ads;

/**
 * Stand-in for the AdMob SDK's Ad (ads are not served here): the members this app calls.
 */
public interface Ad
{
	boolean isReady();
}
