/*
 * Stand-in for the old Google AdMob SDK (com.google.ads): the banner sizes.
 */
package com.google.ads;

public enum AdSize
{
	BANNER,
	IAB_MRECT,
	IAB_BANNER,
	IAB_LEADERBOARD,
	SMART_BANNER
}
