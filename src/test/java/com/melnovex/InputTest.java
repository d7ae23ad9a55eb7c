package com.melnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melnovex.HdOv3.AppDelegate;
import com.melnovex.HdOv3.HdOChaperonRouge.VirtualDelegate;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

public class InputTest extends GameTestBase
{
	/** a touch event with one pointer (ids 0, 1, ...) for each x, y pair */
	private static MotionEvent touch(int action, float... xy)
	{
		// An odd trailing value is dropped: touch(ACTION_DOWN, 10, 20, 30, 40) makes pointer 0 at
		// (10, 20) and pointer 1 at (30, 40).
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			pointers[i] = new MotionEvent.PointerProperties();
			pointers[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The arguments are downTime 0, eventTime 0, action, pointer count, the pointers,
		// metaState 0, buttonState 0, x and y precision 1, deviceId 0, edgeFlags 0, source 0 and
		// flags 0.
		return MotionEvent.obtain(0, 0, action, count, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineOnTheNextFrameInTwoFingerSlots()
	{
		// The multitouch feature is declared before launch(), so the game sees it from the start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		launch();
		View view = (View) JNILib.KEYBORAD_HANDLER;

		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 2));
		// A touch that comes before any surface size is not queued, and it never shows up in the
		// engine's calls below.
		assertTrue(JNILib.motion_touch_list.isEmpty());

		renderer().onSurfaceChanged(null, 1280, 800);
		// ACTION_POINTER_INDEX_SHIFT is 8, so second is 256. OR-ing it into the action names
		// pointer index 1, and 2 * second (512) names index 2.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 2 * second, 10, 20, 30, 40, 50, 60));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41, 51, 61));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 11, 21, 31, 41, 51, 61));
		assertTrue(engine("IncomingOSMessage").isEmpty());
		renderer().onDrawFrame(null);

		// The trace gives down 1, move 2, up 3, followed by x, y, the slot and the event's pointer
		// count (1, 2, 3, 3, 3). The third finger's down at index 2 yields nothing, and the move
		// and up report only slots 0 and 1. The up carries no index bits, so it is pointer 0's.
		assertEquals(Arrays.asList("IncomingOSMessage(1, 10, 20, 0, 1)", "IncomingOSMessage(1, 30, 40, 1, 2)",
			"IncomingOSMessage(2, 11, 21, 0, 3)", "IncomingOSMessage(2, 31, 41, 1, 3)", "IncomingOSMessage(3, 11, 21, 0, 3)"),
			engine("IncomingOSMessage"));
	}

	@Test
	public void backAndUnknownKeysGoToTheEngineThroughTheGlThread() throws Exception
	{
		launch();
		View view = (View) JNILib.KEYBORAD_HANDLER;

		// Back is taken (true) and reaches the engine as code 8, on another thread, so the test
		// waits for it.
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		waitFor("HdODelegate", "OnKeyboard(8)");
		// The view does not take a letter key, and nothing is sent for it.
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

		// the engine's codes for the keys that the queue takes
		JNILib.queueKeyEvent(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The expected list starts with the earlier back's 8. Then ENTER gives 10, DEL gives 8 and
		// A gives 97.
		JNILib.queueKeyEvent(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		JNILib.queueKeyEvent(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertEquals(Arrays.asList("OnKeyboard(8)", "OnKeyboard(10)", "OnKeyboard(8)", "OnKeyboard(97)"), engine("OnKeyboard"));
	}

	@Test
	public void tiltIsSmoothedScaledAndSentOnTheNextFrame()
	{
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
		launch();
		renderer().onSurfaceChanged(null, 1280, 800);

		// From a resting 0, y = 5 gives tilt_x = 5 × 0.4 × -0.2 = -0.4, and x = 10 gives tilt_y =
		// 10 × 0.4 × -0.2 = -0.8. z = 0 gives -0 in the frame's SetTilt.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 10, 5, 0 }).build());
		// 0.4 of the new value, times -0.2, with x and y swapped in rotation 0
		assertEquals(-0.4f, JNILib.tilt_x, 1e-6f);
		assertEquals(-0.8f, JNILib.tilt_y, 1e-6f);
		assertTrue(engine("SetTilt").isEmpty());
		renderer().onDrawFrame(null);
		assertEquals(Arrays.asList("SetTilt(-0.4, -0.8, -0)"), engine("SetTilt"));
	}

	@Test
	public void httpRequestsHandTheBodyAndIdsToTheEngine() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back from getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "scores=12".getBytes("UTF-8");
			// Only /scores gets 200. Other paths get 404, with the same body.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/scores") ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try
		{
			launch();
			String site = "http://127.0.0.1:" + server.getAddress().getPort();

			assertTrue(JNILib.sendHttpRequest(7, 9, site + "/scores"));
			waitFor("HdODelegate", "HttpHandleResponse(1, scores=12, 7, 9)");
			assertTrue(JNILib.sendHttpRequest(8, 10, site + "/missing"));
			// On a 404 the engine gets 0 and an empty body, although the server sent one.
			waitFor("HdODelegate", "HttpHandleResponse(0, , 8, 10)");
			// A string that is not a URL is refused at once and sends nothing to the engine, as
			// the two-entry list below shows.
			assertFalse(JNILib.sendHttpRequest(1, 1, "no url"));

			assertEquals(Arrays.asList("HttpHandleResponse(1, scores=12, 7, 9)", "HttpHandleResponse(0, , 8, 10)"), engine("HttpHandleResponse"));
		}
		finally
		{
			// The server is stopped in finally, so its thread and port are released even when an
			// assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void hotLinksOpenOnlyGoodUrls()
	{
		VirtualDelegate activity = launch();

		assertFalse(JNILib.onHotLinks("no url"));
		// A refused link starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(JNILib.onHotLinks("http://example.com/games"));
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("http://example.com/games"), link.getData());
	}

	@Test
	public void softKeyboardShowsAndHides()
	{
		launch();
		InputMethodManager keyboard = (InputMethodManager) AppDelegate.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		JNILib.showSoftKeyboard(true);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		JNILib.showSoftKeyboard(false);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void loadingDialogShowsAndHidesTheSameSpinner()
	{
		launch();

		JNILib.onShowLoading(0);
		// The spinner is seen only after idle() runs the main looper's posted work, so the test
		// idles before it looks.
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyProgressDialog);
		assertTrue(dialog.isShowing());
		JNILib.onHideLoading(0);
		idle();
		// The same dialog object that was shown must now be hidden, not a new one.
		assertFalse(dialog.isShowing());
	}
}
