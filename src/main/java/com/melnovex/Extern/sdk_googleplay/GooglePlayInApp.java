package com.melnovex.Extern.sdk_googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.melnovex.JNILib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buys the full game through Google Play's In-app Billing service, version 3.
 */
public class GooglePlayInApp implements ServiceConnection
{
	static final String TAG = "GooglePlayInApp";

	/** the request code of the purchase screen, so that its result comes back here */
	static final int PURCHASE_REQUEST_CODE = 10001;

	static final int BILLING_API_VERSION = 3;
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	private Context              mContext;
	private IInAppBillingService mService = null;
	private boolean              mBound;
	private String               mProduct = "";

	public GooglePlayInApp(Context context)
	{
		mContext = context;
		// mBound keeps whether bindService succeeded, so onShutDown unbinds only then. mService
		// stays null until onServiceConnected.
		mBound = context.bindService(IabHelper.getBindIntent(), this, Context.BIND_AUTO_CREATE);
	}

	public void onServiceConnected(ComponentName name, IBinder service)
	{
		mService = IInAppBillingService.Stub.asInterface(service);
	}

	public void onServiceDisconnected(ComponentName name)
	{
		mService = null;
	}

	/**
	 * Buys <package name>.<item>. An item already owned counts as bought at once, which is how a
	 * purchase is restored.
	 */
	public void initiatePurchaseRequest(String item)
	{
		String packageName = mContext.getPackageName();
		mProduct = packageName + "." + item;

		// Until the service connects, a purchase fails at once with result 0.
		if (mService != null)
		{
			try
			{
				// The developer payload is left empty; handleInAppActivityResult checks the
				// product id instead.
				Bundle buyIntentBundle = mService.getBuyIntent(BILLING_API_VERSION, packageName, mProduct, "inapp", "");
				int response = buyIntentBundle.getInt("RESPONSE_CODE");

				// ITEM_ALREADY_OWNED reports bought without showing the purchase screen.
				if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
				{
					sendPurchaseResult(true);
					return;
				}

				if (response == BILLING_RESPONSE_RESULT_OK)
				{
					PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					// The result comes back through the activity's onActivityResult with
					// PURCHASE_REQUEST_CODE.
					JNILib.ACTIVITY.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
					return;
				}

				Log.w(TAG, "getBuyIntent answered " + response);
			}
			catch (RemoteException e)
			{
				Log.w(TAG, "billing service failed", e);
			}
			catch (IntentSender.SendIntentException e)
			{
				Log.w(TAG, "purchase screen failed", e);
			}
		}

		// Every path that shows no purchase screen ends here, so the engine always hears an
		// answer.
		sendPurchaseResult(false);
	}

	/**
	 * Takes the result of the purchase screen; false for any other request code.
	 */
	public boolean handleInAppActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != PURCHASE_REQUEST_CODE)
			return false;

		boolean bought = false;

		// A cancelled screen, no data, or a non-zero RESPONSE_CODE all count as not bought.
		if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", -1) == BILLING_RESPONSE_RESULT_OK)
		{
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

			try
			{
				// The purchase must be for the product of the last request made here.
				bought = purchaseData != null && mProduct.equals(new JSONObject(purchaseData).getString("productId"));
			}
			catch (JSONException e)
			{
				Log.w(TAG, "unreadable purchase data", e);
			}
		}

		sendPurchaseResult(bought);
		// True even when nothing was bought: the request code was ours, so the caller stops
		// looking.
		return true;
	}

	public void onShutDown()
	{
		if (mBound)
		{
			mContext.unbindService(this);
			mBound = false;
		}
		// Cleared even when not bound, so later purchases fail at once with result 0.
		mService = null;
	}

	private void sendPurchaseResult(boolean bought)
	{
		// The engine hears the outcome as internal event 11: value 1 bought, 0 not bought
		// (event 12 says that billing is not available at all).
		JNILib.OnInternalEvent(11, bought ? 1 : 0);
	}
}
