/*
 * Stand-in for the Facebook SDK 3: its settings. There is no server to tell of the install.
 */
package com.facebook;

import android.content.Context;

public final class Settings
{
	private Settings()
	{
	}

	public static void publishInstallAsync(Context context, String applicationId)
	{
	}
}
