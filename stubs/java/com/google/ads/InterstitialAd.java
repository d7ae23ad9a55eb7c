/*
 * Stand-in for the old Google AdMob SDK (com.google.ads): a full-screen ad. There is no ad
 * server here: each load is answered later, on the main thread, with
 * onFailedToReceiveAd(NO_FILL), so it is never ready and show has nothing to show.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad
{
	private AdListener adListener;

	public InterstitialAd(Activity activity, String adUnitId)
	{
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (adListener != null)
					adListener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
			}
		});
	}

	public boolean isReady()
	{
		return false;
	}

	public void show()
	{
	}
}
