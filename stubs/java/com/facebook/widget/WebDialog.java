/*
 * Stand-in for the Facebook SDK 3 web dialog: the Facebook site cannot be had here. It shows a
 * plain dialog titled with its action and a Share button. Share completes with the dialog's
 * parameters and a post_id made here; cancelling completes with a FacebookException.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog
{
	public interface OnCompleteListener
	{
		public void onComplete(Bundle values, FacebookException error);
	}

	private static int postCount = 0;

	public WebDialog(Context context, String action, final Bundle parameters, int theme, final OnCompleteListener listener)
	{
		super(context, theme);
		setTitle(action);

		Button share = new Button(context);
		share.setText("Share");
		share.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Bundle values = new Bundle(parameters);
				values.putString("post_id", "post_" + (++postCount));
				dismiss();
				if (listener != null)
					listener.onComplete(values, null);
			}
		});
		setContentView(share);

		setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				if (listener != null)
					listener.onComplete(null, new FacebookException("User canceled the dialog"));
			}
		});
	}

	public static class Builder
	{
		private final Context context;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		Builder(Context context, String action, Bundle parameters)
		{
			this.context = context;
			this.action = action;
			this.parameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener)
		{
			this.listener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(context, action, parameters, 0, listener);
		}
	}

	public static class FeedDialogBuilder extends Builder
	{
		/**
		 * The session argument is ignored in this stub, unlike the SDK, whose builder reads the
		 * session's access token to make the dialog's request.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle parameters)
		{
			super(context, "feed", parameters);
		}
	}

	public static class RequestsDialogBuilder extends Builder
	{
		/**
		 * Here too the session is ignored, unlike the SDK, which takes its access token.
		 */
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
		{
			super(context, "apprequests", parameters);
		}
	}
}
