/*
 * Stand-in for the Facebook SDK 3 session: the sign-in service cannot be had here. Opening a
 * session, or asking for new permissions, starts a sign-in screen for result from the request's
 * activity, as the SDK does; its answer comes back through onActivityResult. RESULT_OK opens
 * the session with the requested permissions and a token made here, anything else fails the
 * sign-in. No token is cached between runs.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.internal.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session
{
	public static final String SIGN_IN_ACTION = "com.facebook.SIGN_IN";
	public static final String PERMISSIONS_EXTRA = "permissions";
	static final int SIGN_IN_REQUEST_CODE = 0xFB;

	public interface StatusCallback
	{
		public void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder
	{
		private final Context context;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Session build()
		{
			return new Session(context);
		}
	}

	public static class OpenRequest
	{
		final Activity activity;
		List<String> permissions = new ArrayList<String>();
		StatusCallback callback;

		public OpenRequest(Activity activity)
		{
			this.activity = activity;
		}

		public OpenRequest setPermissions(List<String> permissions)
		{
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback)
		{
			this.callback = callback;
			return this;
		}
	}

	public static final class NewPermissionsRequest extends OpenRequest
	{
		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
			super(activity);
			setPermissions(permissions);
		}

		/** nothing is published here, so the audience changes nothing */
		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience)
		{
			return this;
		}
	}

	private static Session activeSession;

	private final Context context;
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private List<String> permissions = new ArrayList<String>();
	private OpenRequest pendingRequest;
	private SessionState pendingState;

	Session(Context context)
	{
		this.context = context;
	}

	public static Session getActiveSession()
	{
		return activeSession;
	}

	public static void setActiveSession(Session session)
	{
		activeSession = session;
	}

	/**
	 * No token is cached here, so no session opens without signing in.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		// Null even with allowLoginUI true, where the SDK starts sign-in and returns the new
		// session.
		return null;
	}

	public void openForRead(OpenRequest request)
	{
		// No state check here: the SDK throws when the session is already open or has a request
		// pending.
		signIn(request, SessionState.OPENED);
	}

	public void openForPublish(OpenRequest request)
	{
		signIn(request, SessionState.OPENED);
	}

	public void requestNewReadPermissions(NewPermissionsRequest request)
	{
		signIn(request, SessionState.OPENED_TOKEN_UPDATED);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request)
	{
		signIn(request, SessionState.OPENED_TOKEN_UPDATED);
	}

	private void signIn(OpenRequest request, SessionState stateOnSuccess)
	{
		state = SessionState.OPENING;
		pendingRequest = request;
		pendingState = stateOnSuccess;

		Intent signInScreen = new Intent(SIGN_IN_ACTION);
		signInScreen.putStringArrayListExtra(PERMISSIONS_EXTRA, new ArrayList<String>(request.permissions));
		request.activity.startActivityForResult(signInScreen, SIGN_IN_REQUEST_CODE);
	}

	/**
	 * Takes the sign-in screen's answer; false when it is not one.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		if (requestCode != SIGN_IN_REQUEST_CODE || pendingRequest == null)
			return false;

		OpenRequest request = pendingRequest;
		Exception exception = null;
		pendingRequest = null;

		if (resultCode == Activity.RESULT_OK)
		{
			if (pendingState == SessionState.OPENED)
				permissions = new ArrayList<String>();
			for (String permission : request.permissions)
				if (!permissions.contains(permission))
					permissions.add(permission);
			// A random token, which Facebook would not accept.
			accessToken = UUID.randomUUID().toString();
			state = pendingState;
		}
		else
		{
			exception = new FacebookException("Sign-in was not completed");
			state = SessionState.CLOSED_LOGIN_FAILED;
		}

		if (request.callback != null)
			request.callback.call(this, state, exception);
		return true;
	}

	public void closeAndClearTokenInformation()
	{
		state = SessionState.CLOSED;
		accessToken = null;
		permissions = new ArrayList<String>();
	}

	public SessionState getState()
	{
		return state;
	}

	public boolean isOpened()
	{
		return state.isOpened();
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public List<String> getPermissions()
	{
		return permissions;
	}

	public String getApplicationId()
	{
		return Utility.getMetadataApplicationId(context);
	}
}
