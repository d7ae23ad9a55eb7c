/*
 * Stand-in for Google Play's License Verification Library (LVL): the callback that hears the
 * licence check's answer.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback
{
	public void allow(int reason);

	public void dontAllow(int reason);

	public void applicationError(int errorCode);
}
