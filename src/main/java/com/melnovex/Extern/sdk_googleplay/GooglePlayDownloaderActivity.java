/*
 * Makes sure the expansion file is present and complete before the game uses it, and downloads it
 * when it is not. onCreate builds the file name from the version and package, then compares the
 * file's length with the expected size. A complete file sends data ready to JNILib's callback at
 * once. Otherwise the callback is told to clean up, and a button starts the license check. allow
 * reads the main file URL from the policy and downloads it on a worker thread. The JNILib statics
 * carry the file name, URL and callback between these steps.
 */
package com.melnovex.Extern.sdk_googleplay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.melnovex.HdOv3.AppDelegate;
import com.melnovex.JNILib;
import com.melnovex.hiddenobjectresources.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes sure that the expansion file (main.<version>.<package name>.obb) is in place before the
 * game starts from it: when it is missing or incomplete, the user asks Google Play's licensing
 * for its URL and it is downloaded.
 */
public class GooglePlayDownloaderActivity extends Activity implements LicenseCheckerCallback
{
	private TextView           mText;
	private LicenseChecker     mChecker;
	private APKExpansionPolicy mPolicy;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Example: version 3 and package com.example.game give main.3.com.example.game.obb.
		JNILib.EXPANSION_FILENAME = "main." + JNILib.googleplay_apk_file_version + "." + getPackageName() + ".obb";

		// A complete file never shows the layout: the callback hears data ready, and the return
		// stops the rest of onCreate from running on a finishing activity.
		if (isExpansionFileComplete())
		{
			JNILib.EXPANSION_FILE_CALLBACK.onExpansionFileDataReady();
			finish();
			return;
		}

		// Runs on every start that finds the file missing or short, before the user presses
		// anything.
		JNILib.EXPANSION_FILE_CALLBACK.onExpansionFileCleanPrevious();

		setContentView(R.layout.download2);
		mText = (TextView) findViewById(R.id.textView1);
		mText.setText(R.string.launcher_main_text);
		Button button = (Button) findViewById(R.id.button1);
		button.setText(R.string.launcher_button_text);
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Each click starts a new check, but the checker and policy are made only once.
				checkLicense();
			}
		});
	}

	private boolean isExpansionFileComplete()
	{
		File expansion = new File(AppDelegate.getFullFilePathWithAppName());
		// Complete means a regular file whose byte length equals googleplay_apk_file_size exactly,
		// so a longer file also counts as incomplete.
		return expansion.isFile() && expansion.length() == JNILib.googleplay_apk_file_size;
	}

	/**
	 * Asks Google Play's licensing for the expansion file; the answer comes to allow, dontAllow or
	 * applicationError.
	 */
	private void checkLicense()
	{
		// allow later reads the URL from this same mPolicy, so it must be the policy that the
		// checker was given.
		if (mChecker == null)
		{
			mPolicy = new APKExpansionPolicy(this);
			mChecker = new LicenseChecker(this, mPolicy, JNILib.google_play_base64_key);
		}
		mChecker.checkAccess(this);
	}

	public void allow(int reason)
	{
		JNILib.EXPANSION_URL = mPolicy.getExpansionURL(APKExpansionPolicy.MAIN_FILE_URL_INDEX);
		JNILib.gotExpansionURL = true;
		// showText posts through runOnUiThread, so it works whatever thread the licensing library
		// calls back on.
		showText(R.string.launcher_progress_text);

		// Network and file I/O run off the UI thread, and the result is posted back to the UI
		// thread, where finish and the text change happen.
		new Thread()
		{
			@Override
			public void run()
			{
				final boolean complete = download();
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (complete)
						{
							JNILib.EXPANSION_FILE_CALLBACK.onExpansionFileDataReady();
							finish();
						}
						else
						{
							// The button stays, so another click runs the license check and the
							// download again.
							showText(R.string.launcher_error_text_no_conn);
						}
					}
				});
			}
		}.start();
	}

	public void dontAllow(int reason)
	{
		showText(R.string.state_failed_unlicensed);
	}

	public void applicationError(int errorCode)
	{
		showText(R.string.launcher_error_text_try_again);
	}

	private void showText(final int text)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				mText.setText(text);
			}
		});
	}

	/**
	 * Downloads JNILib.EXPANSION_URL to the expansion path; true once the file has its full size.
	 */
	private boolean download()
	{
		File expansion = new File(AppDelegate.getFullFilePathWithAppName());

		try
		{
			// A directory that can't be made shows up as an IOException from FileOutputStream
			// below, and the catch handles it.
			expansion.getParentFile().mkdirs();
			InputStream in = new URL(JNILib.EXPANSION_URL).openStream();
			OutputStream out = new FileOutputStream(expansion);
			byte[] buffer = new byte[4096];
			int bytes_read;

			try
			{
				// Copies in 4096-byte chunks; read returns -1 only at the end of the stream.
				while ((bytes_read = in.read(buffer)) != -1)
					out.write(buffer, 0, bytes_read);
			}
			finally
			{
				out.close();
				in.close();
			}
		}
		catch (IOException e)
		{
			// Deletes the partial copy so no bytes are left behind after a failure.
			expansion.delete();
			return false;
		}

		// A copy that ends without an exception still fails when its length is not the expected
		// size, for example when the server closes the stream early.
		return isExpansionFileComplete();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// mChecker is still null if no check ever ran, such as when the file was complete at
		// start.
		if (mChecker != null)
			mChecker.onDestroy();
	}
}
