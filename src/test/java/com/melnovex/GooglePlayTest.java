package com.melnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.melnovex.Extern.sdk_googleplay.GooglePlayDownloaderActivity;
import com.melnovex.HdOv3.HdOChaperonRouge.VirtualDelegate;
import com.melnovex.hiddenobjectresources.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The expansion-file launch and the purchase of the full game.
 */
public class GooglePlayTest extends GameTestBase
{
	private static final String PACKAGE = "com.melnovex.HdOv3.HdOChaperonRouge";

	private static File expansionFile(int version)
	{
		// Resolves to the external storage's Android/obb/<package>/main.<version>.<package>.obb.
		return new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + PACKAGE, "main." + version + "." + PACKAGE + ".obb");
	}

	private static GooglePlayDownloaderActivity startDownloader(VirtualDelegate game)
	{
		Intent downloader = shadowOf(game).getNextStartedActivity();
		assertEquals(GooglePlayDownloaderActivity.class.getName(), downloader.getComponent().getClassName());
		// Building the activity runs its onCreate, which makes the size check.
		return Robolectric.buildActivity(GooglePlayDownloaderActivity.class, downloader).setup().get();
	}

	@Test
	public void completeExpansionFileStartsTheGameFromIt() throws Exception
	{
		// A zip with one asset entry of 100 zero bytes. Its real length goes into the infos, so
		// the size check passes.
		File expansion = writeZip(expansionFile(3), "assets/sounds/theme.ogg", new byte[100]);
		addAsset("googleplay_infos.txt", "KEY\n" + expansion.length() + "\n3\n");
		VirtualDelegate game = launch();
		// The engine gets no call while the downloader has not yet reported.
		assertTrue(engine().isEmpty());

		// The downloader finishes in onCreate. idle then lets the game start from the file,
		// setting apkFilePath and calling SetCachePath once.
		assertTrue(startDownloader(game).isFinishing());
		idle();

		assertEquals(expansion.getPath(), JNILib.apkFilePath);
		assertEquals(1, engine("SetCachePath").size());
		assertEquals(0, JNILib.addSound("assets/sounds/theme.wav", false, false));
		assertEquals(1, JNILib.addSound("assets/sounds/theme.ogg", true, false));
		// Sound ids count up from 0, and none.ogg, which has no entry in the zip, gets -1.
		assertEquals(-1, JNILib.addSound("assets/sounds/none.ogg", true, false));
	}

	@Test
	public void incompleteExpansionFileIsCleanedAndItsDownloadRefused() throws Exception
	{
		// A version 2 file of the right size and a version 3 file one byte short. Both are gone
		// once the downloader has started.
		File old = writeFile(expansionFile(2), new byte[5]);
		File wrongSize = writeFile(expansionFile(3), new byte[4]);
		addAsset("googleplay_infos.txt", "KEY\n5\n3\n");
		VirtualDelegate game = launch();

		GooglePlayDownloaderActivity downloader = startDownloader(game);
		assertFalse(old.exists());
		assertFalse(wrongSize.exists());
		TextView text = (TextView) downloader.findViewById(R.id.textView1);
		assertEquals(downloader.getString(R.string.launcher_main_text), text.getText().toString());
		// The click's license check ends in dontAllow's unlicensed text, and the engine still gets
		// no calls.
		downloader.findViewById(R.id.button1).performClick();
		idle();
		assertEquals(downloader.getString(R.string.state_failed_unlicensed), text.getText().toString());
		assertTrue(engine().isEmpty());

		// Pausing and resuming the game starts the downloader again, as startDownloader asserts.
		this.game.pause().resume();
		startDownloader(game);
	}

	@Test
	public void unreadableInfosStartTheGameAtOnce() throws Exception
	{
		// A size that is not a number starts the game without the downloader.
		addAsset("googleplay_infos.txt", "KEY\nlarge\n3\n");
		VirtualDelegate game = launch();

		assertFalse(JNILib.googleplay_launcher);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(1, engine("SetCachePath").size());
	}

	/** offers the billing stand-in to the package manager and bindService */
	private static InAppBillingServiceStandIn offerBilling()
	{
		Application application = RuntimeEnvironment.getApplication();
		InAppBillingServiceStandIn store = new InAppBillingServiceStandIn(application);
		ResolveInfo service = new ResolveInfo();
		service.serviceInfo = new ServiceInfo();
		service.serviceInfo.packageName = "com.android.vending";
		service.serviceInfo.name = "InAppBillingService";
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(application.getPackageManager()).addResolveInfoForIntent(bind, service);
		shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), store);
		return store;
	}

	@Test
	public void withoutBillingTheEngineIsToldAndNothingIsBought()
	{
		VirtualDelegate game = launch();

		// Without offerBilling, page 2 makes the engine hear event 12 once, and buying opens no
		// purchase screen.
		JNILib.onFreemiumResume(2);
		JNILib.onFreemiumBuyFull(0);

		assertEquals(Arrays.asList("OnInternalEvent(12, 0)"), engine("OnInternalEvent"));
		assertNull(shadowOf(game).getLastIntentSenderRequest());
	}

	@Test
	public void purchaseScreenAnswersReachTheEngine()
	{
		offerBilling();
		VirtualDelegate game = launch();
		JNILib.onFreemiumResume(2);
		// Lets the bind deliver onServiceConnected, so the service is set before buying.
		idle();

		JNILib.onFreemiumBuyFull(0);
		ShadowActivity.IntentSenderRequest purchase = shadowOf(game).getLastIntentSenderRequest();
		assertNotNull(purchase);
		// The productId must equal package + ".buyfull", the product the purchase request built.
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + PACKAGE + ".buyfull\"}");
		// Cancelled gives 11 with 0 and paid gives 11 with 1. The other request code reaches
		// neither the engine nor the handler's log line, so that line counts 2.
		shadowOf(game).callOnActivityResult(purchase.requestCode, Activity.RESULT_CANCELED, null);
		shadowOf(game).callOnActivityResult(purchase.requestCode, Activity.RESULT_OK, paid);
		shadowOf(game).callOnActivityResult(purchase.requestCode + 1, Activity.RESULT_OK, paid);

		assertEquals(Arrays.asList("OnInternalEvent(11, 0)", "OnInternalEvent(11, 1)"), engine("OnInternalEvent"));
		assertEquals(2, Collections.frequency(log("AppDelegate"), "onActivityResult handled by InApp system."));
	}

	@Test
	public void ownedFullGameIsRestoredAtOnce()
	{
		offerBilling().markOwned(PACKAGE + ".buyfull");
		VirtualDelegate game = launch();
		JNILib.onFreemiumResume(2);
		idle();

		// The owned item makes getBuyIntent answer already owned, so restore reports 11 with 1 and
		// opens no screen.
		JNILib.onFreemiumRestore(0);

		assertEquals(Arrays.asList("OnInternalEvent(11, 1)"), engine("OnInternalEvent"));
		assertNull(shadowOf(game).getLastIntentSenderRequest());
	}

	@Test
	public void onlyPageTwoSetsBillingUpAndShutdownUnbinds()
	{
		offerBilling();
		VirtualDelegate game = launch();

		// Page 1 sets no billing up, so buying opens no purchase screen.
		JNILib.onFreemiumResume(1);
		JNILib.onFreemiumBuyFull(0);
		assertNull(shadowOf(game).getLastIntentSenderRequest());

		JNILib.onFreemiumResume(2);
		idle();
		// Shutdown unbinds the one connection that page 2's resume made.
		JNILib.onFreemiumShutdown();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
