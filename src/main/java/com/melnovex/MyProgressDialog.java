package com.melnovex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.melnovex.hiddenobjectresources.R;

/**
 * The loading dialog: a bare spinner in the ProgressSpinner style.
 */
public class MyProgressDialog extends Dialog
{
	public MyProgressDialog(Context context)
	{
		super(context, R.style.ProgressSpinner);
	}

	/**
	 * Shows this dialog with a spinner; the spinner is always indeterminate.
	 */
	public void show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		setTitle(title);
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
		// A new ProgressBar replaces the content on each call; in its default style it spins
		// without showing progress.
		setContentView(new ProgressBar(context));
		show();
	}
}
