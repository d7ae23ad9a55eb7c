/*
 * Stand-in for the Facebook SDK 3: an error of the SDK, such as a cancelled dialog.
 */
package com.facebook;

public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
