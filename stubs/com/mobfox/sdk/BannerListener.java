package com.mobfox.sdk;

/**
 * Stand-in for the MobFox SDK's BannerListener: the callbacks this app implements.
 */
public interface BannerListener
{
	void bannerLoadSucceeded();

	void bannerLoadFailed(RequestException e);

	void noAdFound();
}
