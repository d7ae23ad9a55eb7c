/*
 * Base for host plugins. It holds the host activity and an optional callback, and SendMessage
 * passes an id and a text message to that callback.
 */
package com.valtalor.ase;

import android.app.Activity;

public class ASE_PluginBase	{
	protected static final	String PRE_TAG  = "ASE";

	// ---------------------------------------------------------
	// Attributes :
	private ASE_Callback	pCbk;
	protected Activity		pActivity;
	
	// ---------------------------------------------------------
	// Methods :
	
	public void SetCallback(ASE_Callback cbk)	{
		pCbk	= cbk;
	}
	
	/**
	 * Messages are dropped silently when no callback has been set.
	 */
	public void SendMessage(int idCallback, String sMessage)	{
      if(pCbk != null) {
      	pCbk.SendMessage(idCallback, sMessage);
      }
	}
	
	// ---------------------------------------------------------
	// Construction :
	public ASE_PluginBase(Activity pAct)	{
		pActivity	= pAct;	
		pCbk		= null;
	}
	
	public ASE_PluginBase()
	{
		pActivity	= null;	
		pCbk		= null;
	}

	public void SetActivity(Activity pAct)	{
		pActivity	= pAct;	
	}
	
	/**
	 * Returns null until SetActivity or the one-argument constructor has supplied an activity.
	 */
	public Activity GetActivity() {
		return pActivity;
	}
}
