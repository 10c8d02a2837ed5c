package com.google.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the AdMob SDK's AdRequest: keywords and the testing flag of one ad request.
 */
public class AdRequest
{
	public enum ErrorCode
	{
		NO_FILL, NETWORK_ERROR
	}

	private Set<String> keywords = new HashSet<String>();
	private boolean testing;

	public void addKeyword(String keyword)
	{
		keywords.add(keyword);
	}

	public void setTesting(boolean testing)
	{
		this.testing = testing;
	}
}
