/*
 * Stand-in for the Flurry analytics SDK: there is no analytics server here, so the session
 * start with its key, each event and the session end are written to android.util.Log
 * (tag "FlurryAgent").
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent
{
	static final String TAG = "FlurryAgent";

	private FlurryAgent()
	{
	}

	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "session started, key " + apiKey);
	}

	public static void logEvent(String eventId)
	{
		Log.i(TAG, "event " + eventId);
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "session ended");
	}
}
