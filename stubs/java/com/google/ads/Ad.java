/*
 * Stand-in for the old Google AdMob SDK (com.google.ads): an ad, a banner or an interstitial.
 * There is no ad server here.
 */
package com.google.ads;

public interface Ad
{
}
