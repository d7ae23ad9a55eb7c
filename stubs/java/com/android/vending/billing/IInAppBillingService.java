/*
 * Stand-in for the AIDL interface of Google Play's In-app Billing service (version 3), which
 * apps copy from Google: only getBuyIntent and Stub.asInterface, the members this game calls.
 * The service runs in this process here (see InAppBillingServiceStandIn), so no proxy is needed.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService
	{
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			// A remote binder gives null here; the real AIDL Stub returns a proxy.
			return (local instanceof IInAppBillingService) ? (IInAppBillingService) local : null;
		}

		public IBinder asBinder()
		{
			return this;
		}
	}
}
