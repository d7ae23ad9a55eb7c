/*
 * Stand-in for the old Google AdMob SDK (com.google.ads): a request for an ad.
 */
package com.google.ads;

import java.util.Set;

public class AdRequest
{
	public enum ErrorCode
	{
		INVALID_REQUEST,
		NO_FILL,
		NETWORK_ERROR,
		INTERNAL_ERROR
	}

	/** no ad server here, so test devices change nothing */
	public AdRequest setTestDevices(Set<String> testDevices)
	{
		return this;
	}
}
