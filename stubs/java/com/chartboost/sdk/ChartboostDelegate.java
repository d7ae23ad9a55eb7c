/*
 * Stand-in for the Chartboost SDK's delegate: the questions and reports that Chartboost sends
 * to the app, as ASE_ChartBoost answers them.
 */
package com.chartboost.sdk;

public interface ChartboostDelegate
{
	public boolean shouldRequestMoreApps();

	public boolean shouldDisplayMoreApps();

	public void didFailToLoadMoreApps();

	public void didShowMoreApps();

	public void didCloseMoreApps();

	public void didClickMoreApps();

	public void didDismissMoreApps();

	public void didCacheMoreApps();

	public boolean shouldRequestInterstitial(String location);

	public boolean shouldDisplayInterstitial(String location);

	public void didFailToLoadInterstitial(String location);

	public void didCacheInterstitial(String location);

	public void didShowInterstitial(String location);

	public void didCloseInterstitial(String location);

	public void didClickInterstitial(String location);

	public void didDismissInterstitial(String location);

	public boolean shouldDisplayLoadingViewForMoreApps();

	public boolean shouldRequestInterstitialsInFirstSession();

	public void didFailToLoadUrl(String url);
}
