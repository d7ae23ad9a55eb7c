/*
 * Stand-in for the Chartboost ad SDK: there is no ad server here. A show or cache request asks
 * the delegate whether it may go on and, when it may, reports that the ad failed to load. The
 * lifecycle calls have nothing to show or hide.
 */
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost
{
	static final String DEFAULT_LOCATION = "Default";

	private static Chartboost sharedChartboost;

	private ChartboostDelegate delegate;

	public static Chartboost sharedChartboost()
	{
		if (sharedChartboost == null)
			sharedChartboost = new Chartboost();
		return sharedChartboost;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate)
	{
		this.delegate = delegate;
	}

	public void setImpressionsUseActivities(boolean impressionsUseActivities)
	{
	}

	public void startSession()
	{
	}

	public void showInterstitial()
	{
		showInterstitial(DEFAULT_LOCATION);
	}

	public void showInterstitial(String location)
	{
		// Unlike the SDK, showing only caches, and every cache fails here.
		cacheInterstitial(location);
	}

	public void cacheInterstitial()
	{
		cacheInterstitial(DEFAULT_LOCATION);
	}

	public void cacheInterstitial(String location)
	{
		if (delegate.shouldRequestInterstitial(location))
			delegate.didFailToLoadInterstitial(location);
	}

	public void showMoreApps()
	{
		cacheMoreApps();
	}

	public void cacheMoreApps()
	{
		if (delegate.shouldRequestMoreApps())
			delegate.didFailToLoadMoreApps();
	}

	public void onStart(Activity activity)
	{
	}

	public void onStop(Activity activity)
	{
	}

	public void onDestroy(Activity activity)
	{
	}

	public void onBackPressed()
	{
	}
}
