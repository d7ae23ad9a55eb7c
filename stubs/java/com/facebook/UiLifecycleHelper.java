/*
 * Stand-in for the Facebook SDK 3: the helper that follows an activity's life. Nothing is
 * cached here, so there is nothing to restore.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class UiLifecycleHelper
{
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback)
	{
	}

	public void onCreate(Bundle savedInstanceState)
	{
	}
}
