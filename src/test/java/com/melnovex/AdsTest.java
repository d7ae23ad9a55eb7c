/*
 * Checks that the Flurry, Chartboost and AdMob hooks in JNILib do nothing until their resume call.
 * Flurry logs events only inside a session. In the test environment every ad load fails, and the
 * tests read those failures as events in the "ASE" log. banners walks the content view tree and
 * counts AdView instances, to check what show and hide do.
 */
package com.melnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.valtalor.ase.ASE_AdMob;
import com.valtalor.ase.ASE_ChartBoost;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class AdsTest extends GameTestBase
{
	/** the banners in the activity's content */
	private static int banners(View view)
	{
		// An AdView counts as one banner and its children are not searched.
		if (view instanceof AdView)
			return 1;
		int count = 0;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				count += banners(((ViewGroup) view).getChildAt(i));
		return count;
	}

	@Test
	public void flurryLogsOnlyDuringItsSession()
	{
		launch();

		// The event before resume and the one after shutdown are not logged, and the second
		// shutdown adds no second "session ended".
		JNILib.onFlurryEvent("early");
		JNILib.onFlurryResume("FLURRYKEY");
		JNILib.onFlurryEvent("level_done");
		JNILib.onFlurryShutdown();
		JNILib.onFlurryEvent("late");
		JNILib.onFlurryShutdown();

		assertEquals(Arrays.asList("session started, key FLURRYKEY", "event level_done", "session ended"), log("FlurryAgent"));
	}

	@Test
	public void chartboostMoreAppsFailToLoadOnceResumed()
	{
		launch();

		JNILib.onChartboostShow("signature", "app");
		// Show before resume logs nothing.
		assertTrue(log("ASE").isEmpty());
		JNILib.onChartboostResume("signature", "app");
		JNILib.onChartboostShow("signature", "app");
		// Runs the main looper so the posted load and its failure reach the log before it is read.
		idle();

		assertEquals(Arrays.asList("CBEVENT_MOREAPPS_LOADFAIL "), log("ASE"));
	}

	@Test
	public void interstitialsFailToLoadUnlessRequestsAreForbidden()
	{
		launch();
		JNILib.onAdMobResume("publisher", "banner");
		JNILib.onChartboostResume("signature", "app");
		ASE_ChartBoost chartboost = JNILib.pChartBoost;

		JNILib.pAdmob.requestInterstital("interstitial");
		chartboost.showInterstitial("level_end");
		idle();
		assertFalse(JNILib.pAdmob.isInterstitalReady());
		// After these rules the second show logs nothing more: the expected list has a single
		// Chartboost failure.
		chartboost.setInterstitialRules("level_end", false, true);
		chartboost.showInterstitial("level_end");
		idle();

		assertEquals(Arrays.asList("CBEVENT_INTERSTITIAL_LOADFAIL level_end", "INTERSTITIAL_FAILED_TO_RECEIVED_AD NO_FILL"), log("ASE"));
	}

	@Test
	public void adMobShowsOneBannerAndHidesIt()
	{
		View content = launch().findViewById(android.R.id.content);

		JNILib.onAdMobShow("publisher", "banner");
		// Show before resume adds no view.
		assertEquals(0, banners(content));
		JNILib.onAdMobResume("publisher", "banner");
		JNILib.onAdMobShow("publisher", "banner");
		idle();
		// A second show keeps one banner but makes a second failed request, so each log has two
		// entries.
		JNILib.onAdMobShow("publisher", "banner");
		idle();

		assertEquals(1, banners(content));
		assertEquals(Collections.nCopies(2, "no ad for the unit publisher/banner"), log("AdView"));
		assertEquals(Collections.nCopies(2, "AD_FAILED_TO_RECEIVED_AD NO_FILL"), log("ASE"));
		// Hide takes the banner out of the tree.
		JNILib.onAdMobHide(0);
		assertEquals(0, banners(content));
	}
}
