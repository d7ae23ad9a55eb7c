package com.melnovex.Extern.sdk_googleplay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Finds Google Play's In-app Billing service (version 3).
 */
public class IabHelper
{
	static final String BILLING_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final String VENDING_PACKAGE     = "com.android.vending";

	static Intent getBindIntent()
	{
		Intent intent = new Intent(BILLING_BIND_ACTION);
		// Setting the package makes the service intent explicit, which bindService requires from
		// Android 5.0 on.
		intent.setPackage(VENDING_PACKAGE);
		return intent;
	}

	/**
	 * True only when a service on the device answers the billing bind intent.
	 */
	public static boolean isBillingAvailable(Context context)
	{
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(getBindIntent(), 0);
		// A null list counts as no service.
		return services != null && !services.isEmpty();
	}
}
