package com.melnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ViewGroup;

import com.melnovex.HdOv3.HdOChaperonRouge.VirtualDelegate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class GameStartTest extends GameTestBase
{
	@Test
	public void startLoadsTheWorldOnceAndRendersUntilPaused()
	{
		VirtualDelegate activity = launch();

		// no googleplay_infos.txt: the game starts at once, without the downloader
		assertFalse(JNILib.googleplay_launcher);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertSame(JNILib.KEYBORAD_HANDLER, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

		// Trace: the first draw does nothing, the first surface change loads the world, the draw
		// renders, and the second change reports OnSurfaceChanged. After the pause, neither the
		// change nor the draw reaches the engine.
		renderer().onDrawFrame(null);
		renderer().onSurfaceChanged(null, 800, 1280);
		renderer().onDrawFrame(null);
		renderer().onSurfaceChanged(null, 800, 1280);
		game.pause();
		renderer().onSurfaceChanged(null, 800, 1280);
		renderer().onDrawFrame(null);

		List<String> engine = engine();
		assertEquals("SetCachePath(" + activity.getCacheDir().getAbsolutePath() + "/)", engine.get(0));
		// The larger side comes first: onSurfaceChanged(800, 1280) gives 1280, 800.
		assertTrue(engine.get(1), engine.get(1).startsWith("LoadWorld(1280, 800, "));
		assertEquals(Arrays.asList("RenderWorld()", "OnSurfaceChanged(1280, 800)"), engine.subList(2, engine.size()));
	}

	@Test
	public void lifecycleMutesSavesAndUnloads() throws Exception
	{
		launch();
		int music = JNILib.addSound("assets/sounds/music.ogg", true, false);
		JNILib.setVolumeSound(music, 0.5f);
		MediaPlayer player = JNILib.tab_sounds.get(music).mMediaPlayer;

		game.pause();
		assertEquals(1, JNILib.world_paused);
		// Pause sets the player's volume to 0, and resume brings back the 0.5 set earlier.
		assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
		game.resume();
		assertEquals(0, JNILib.world_paused);
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);

		game.saveInstanceState(new Bundle());
		// No world is loaded yet, so saving does not call OnSaveDatas; after the surface change it
		// is called exactly once.
		assertFalse(engine().contains("OnSaveDatas()"));
		renderer().onSurfaceChanged(null, 1280, 800);
		game.saveInstanceState(new Bundle());
		assertEquals(1, Collections.frequency(engine(), "OnSaveDatas()"));

		game.pause().stop().destroy();
		// Destroy clears world_loaded, and UnloadWorld is the engine's last call.
		assertEquals(0, JNILib.world_loaded);
		assertEquals("UnloadWorld()", engine().get(engine().size() - 1));
	}

	@Test
	public void hdIsDisabledOnlyOnListedDevices()
	{
		ShadowBuild.setBrand("SAMSUNG");
		ShadowBuild.setModel("gt-s5830");
		VirtualDelegate activity = launch();
		assertTrue(JNILib.hd_def_disabled);

		ShadowBuild.setModel("GT-I9000");
		// GetHDDisabled reads the current model, so after launch a change to GT-I9000 gives false.
		assertFalse(activity.GetHDDisabled());
	}
}
