/*
 * Stand-in for the Facebook SDK 3: a Graph request. No Graph server can be had here: a request
 * is answered on the main thread with an empty Response, and the "me" request with no user.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request
{
	public interface Callback
	{
		public void onCompleted(Response response);
	}

	public interface GraphUserCallback
	{
		public void onCompleted(GraphUser user, Response response);
	}

	private Callback callback;

	/**
	 * All four arguments are ignored; the SDK sends them to Graph.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod)
	{
	}

	public void setCallback(Callback callback)
	{
		this.callback = callback;
	}

	public void setRestMethod(String restMethod)
	{
	}

	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (callback != null)
					callback.onCompleted(new Response());
			}
		});
	}

	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				callback.onCompleted(null, new Response());
			}
		});
	}
}
