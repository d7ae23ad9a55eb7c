/*
 * Stand-in for Google Play's In-app Billing service: no store can be had here. getBuyIntent
 * answers unpaid, response 0 with a BUY_INTENT for the store's purchase screen, unless a test's
 * own call to markOwned made the product owned (response 7). Nothing else marks it owned.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class InAppBillingServiceStandIn extends IInAppBillingService.Stub
{
	public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

	private final Context mContext;
	private final Set<String> mOwned = new HashSet<String>();

	public InAppBillingServiceStandIn(Context context)
	{
		mContext = context;
	}

	/** for a test only: the product counts as bought from now on */
	public void markOwned(String sku)
	{
		mOwned.add(sku);
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle answer = new Bundle();

		// apiVersion, packageName and type are ignored; Google Play checks them.
		if (mOwned.contains(sku))
		{
			answer.putInt("RESPONSE_CODE", 7);
			return answer;
		}

		Intent purchaseScreen = new Intent(PURCHASE_ACTION);
		purchaseScreen.setPackage("com.android.vending");
		purchaseScreen.putExtra("sku", sku);
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}
}
