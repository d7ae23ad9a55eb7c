package com.melnovex;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melnovex.HdOv3.HdOChaperonRouge.VirtualDelegate;
import com.valtalor.ase.ASE_AdMob;
import com.valtalor.ase.ASE_ChartBoost;
import com.valtalor.ase.ASE_Facebook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: the game's static state reset, its launch, the host's part that
 * Robolectric does not play, and the engine stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
	protected ActivityController<VirtualDelegate> game;

	@Before
	public void resetGame()
	{
		// JNILib keeps its state in static fields that outlive a test, so each is reset before the
		// next launch.
		JNILib.world_loaded = 0;
		JNILib.world_paused = 0;
		// Launch sets this to false when no googleplay_infos.txt is found.
		JNILib.googleplay_launcher = true;
		JNILib.motion_touch_list.clear();
		Arrays.fill(JNILib.touch_address, 255);
		Arrays.fill(JNILib.touch_down, false);
		JNILib.tab_sounds.clear();
		JNILib.flurry_enabled = false;
		JNILib.pChartBoost = null;
		JNILib.pAdmob = null;
		JNILib.pFacebook = null;
		JNILib.googleplay_inapp = null;
		JNILib.bVideoIsRunning = false;
		JNILib.SURFACE_VIEW = null;
		// Clears each plugin's static pInstance, so that no instance carries over from an earlier
		// test.
		for (Class<?> plugin : new Class<?>[] { ASE_AdMob.class, ASE_ChartBoost.class, ASE_Facebook.class })
			ReflectionHelpers.setStaticField(plugin, "pInstance", null);
		// every sound and movie is a second long for Robolectric's MediaPlayer
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Adds an asset to the ones packaged from src/test/assets, for this test only: the host's
	 * part, through the asset manager's (hidden) addAssetPath.
	 */
	protected static void addAsset(String name, String text) throws Exception
	{
		// The entry sits under assets/ in the zip, so the name is found the way src/test/assets
		// files are.
		File zip = writeZip(File.createTempFile("assets", ".zip"), "assets/" + name, text.getBytes("UTF-8"));
		// addAssetPath is hidden, so it is reached through reflection.
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(RuntimeEnvironment.getApplication().getAssets(), zip.getPath());
	}

	protected VirtualDelegate launch()
	{
		// setup runs create, start, postCreate, resume and visible.
		game = Robolectric.buildActivity(VirtualDelegate.class).setup();
		return game.get();
	}

	/** the GL thread's part: the renderer that AppRendererView installed */
	protected static GLSurfaceView.Renderer renderer()
	{
		// The cast holds only while the HTTP handler is the renderer's own object.
		return (GLSurfaceView.Renderer) JNILib.HTTP_HANDLER;
	}

	/** the host's part: the surface of a SurfaceView is created */
	protected static void surfaceCreated(SurfaceView view)
	{
		SurfaceHolder holder = view.getHolder();
		// Robolectric creates no surface, so its callbacks are called here by hand.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
	}

	protected static List<String> log(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/** what the engine stand-in received */
	protected static List<String> engine()
	{
		return log("HdODelegate");
	}

	/** the engine's calls of one method */
	protected static List<String> engine(String method)
	{
		List<String> calls = new ArrayList<String>();
		for (String call : engine())
			if (call.startsWith(method + "("))
				calls.add(call);
		return calls;
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** runs the main looper until the message is logged under the tag, for work on other threads */
	protected static void waitFor(String tag, String message) throws InterruptedException
	{
		// At most 500 tries of 10 ms, about 5 seconds. It returns without failing when time runs
		// out, so the caller asserts.
		for (int tries = 0; tries < 500 && !log(tag).contains(message); tries++)
		{
			Thread.sleep(10);
			idle();
		}
	}

	protected static File writeFile(File file, byte[] data) throws IOException
	{
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/** writes a zip that holds one entry */
	protected static File writeZip(File file, String entry, byte[] data) throws IOException
	{
		file.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		out.putNextEntry(new ZipEntry(entry));
		out.write(data);
		out.close();
		return file;
	}
}
