package com.mobfox.sdk;

/**
 * Stand-in for the MobFox SDK's RequestException: why an ad request failed.
 */
public class RequestException extends Exception
{
	public RequestException(String message)
	{
		super(message);
	}
}
