/*
 * Stand-in for Google Play's License Verification Library (LVL): the licence policy type.
 * The licence server cannot be reached here; see LicenseChecker, which always refuses.
 */
package com.google.android.vending.licensing;

public interface Policy
{
	/** the reason given when the server says that the app is not licensed */
	public static final int NOT_LICENSED = 0x0231;
}
