/*
 * Stand-in for the old Google AdMob SDK (com.google.ads): a banner view. There is no ad server
 * here, so it stays empty: each load is answered later, on the main thread as after a real
 * request, with onFailedToReceiveAd(NO_FILL).
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View implements Ad
{
	private final String adUnitId;
	private AdListener adListener;

	/**
	 * The size is ignored, so this view measures as a plain View and not as a banner of that size.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId)
	{
		super(activity);
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	/** the banner is done with: a load still unanswered is dropped */
	public void destroy()
	{
		adListener = null;
	}

	public void loadAd(AdRequest request)
	{
		Log.i("AdView", "no ad for the unit " + adUnitId);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (adListener != null)
					adListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
			}
		});
	}
}
