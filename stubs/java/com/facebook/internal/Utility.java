/*
 * Stand-in for the Facebook SDK 3: where the app's Facebook application id is kept.
 */
package com.facebook.internal;

import android.content.Context;

/**
 * getMetadataApplicationId ignores the context here; the SDK reads the app id from the manifest's
 * metadata.
 */
public final class Utility
{
	private static String applicationId;

	private Utility()
	{
	}

	public static void setMetadataApplicationId(String id)
	{
		applicationId = id;
	}

	public static String getMetadataApplicationId(Context context)
	{
		return applicationId;
	}
}
