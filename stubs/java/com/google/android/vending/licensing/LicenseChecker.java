/*
 * Stand-in for Google Play's License Verification Library (LVL): the licence check. The licence
 * server cannot be had here, so every check is refused: dontAllow(Policy.NOT_LICENSED), answered
 * on the main thread. No key or setting makes it allow.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker
{
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
	{
	}

	public void checkAccess(final LicenseCheckerCallback callback)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				callback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}

	/**
	 * This also drops a refusal that has not yet been delivered.
	 */
	public void onDestroy()
	{
		mHandler.removeCallbacksAndMessages(null);
	}
}
