/*
 * Stand-in for Google Play's License Verification Library (LVL): the policy that would keep the
 * expansion file URLs sent by the licence server. No server answers here, so it holds no URL.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class APKExpansionPolicy implements Policy
{
	public static final int MAIN_FILE_URL_INDEX = 0;

	public APKExpansionPolicy(Context context)
	{
	}

	public String getExpansionURL(int index)
	{
		return null;
	}
}
