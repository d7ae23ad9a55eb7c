/*
 * Stand-in for the Facebook SDK 3: the signed-in user as the Graph service describes it.
 */
package com.facebook.model;

public interface GraphUser
{
	public String getId();

	public String getUsername();
}
