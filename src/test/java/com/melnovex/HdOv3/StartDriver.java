package com.melnovex.HdOv3;

import android.opengl.GLSurfaceView;

import com.melnovex.JNILib;
import com.melnovex.HdOv3.HdOChaperonRouge.VirtualDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the game in Robolectric, plays the GL thread's part and prints what the
 * engine stand-in received. Run it by name: mvn -q test -Dtest=StartDriver
 */
@RunWith(RobolectricTestRunner.class)
public class StartDriver
{
	@Test
	public void start()
	{
		ActivityController<VirtualDelegate> game = Robolectric.buildActivity(VirtualDelegate.class).setup();

		// no EGL surface here: the GL thread's calls are made by hand
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) JNILib.HTTP_HANDLER;
		// The size must be known first: in InputTest a touch made before onSurfaceChanged never
		// reaches the engine, and tilt is sent only after it.
		renderer.onSurfaceChanged(null, 800, 1280);
		for (int frame = 0; frame < 3; frame++)
			renderer.onDrawFrame(null);

		// A pause and resume while the game still runs, so the engine gets that pair once before
		// the real exit.
		game.pause().resume();
		game.get().finish();
		game.pause().stop().destroy();

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HdODelegate"))
			System.out.println("engine: " + item.msg);
	}
}
