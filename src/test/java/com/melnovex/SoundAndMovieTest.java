/*
 * Checks how JNILib keeps sounds: slots in tab_sounds that are reused after removal, a SoundPool
 * play that waits for its load, and mute with restore. It also follows a movie from
 * onNativeMovieStart through the VideoPlaybackActivity the game starts for result, with its timed
 * subtitles, until a touch, the movie's end or a missing file stops it. Robolectric makes no real
 * surfaces, so the helpers fire surfaceCreated by hand and pump the main looper with idle().
 */
package com.melnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.melnovex.hiddenobjectresources.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class SoundAndMovieTest extends GameTestBase
{
	@Test
	public void soundsGoToTheirPlayerAndFreedSlotsAreReused()
	{
		launch();

		// A looping sound gets a MediaPlayer in slot 0. A plain wav gets a SoundPool id in slot 1.
		// A missing file gives -1 and takes no slot.
		assertEquals(0, JNILib.addSound("assets/sounds/music.ogg", true, false));
		assertEquals(1, JNILib.addSound("assets/sounds/click.wav", false, false));
		assertEquals(-1, JNILib.addSound("assets/sounds/none.ogg", false, false));
		assertNotNull(JNILib.tab_sounds.get(0).mMediaPlayer);
		assertNull(JNILib.tab_sounds.get(1).mMediaPlayer);
		assertTrue(JNILib.tab_sounds.get(1).mSoundPoolID != -1);

		// Removing slot 0 frees it, so the next add gets 0 again, not 2. With the third argument
		// true, that sound gets a MediaPlayer too.
		JNILib.removeSound(0);
		assertEquals(0, JNILib.addSound("assets/sounds/click.ogg", false, true));
		assertNotNull(JNILib.tab_sounds.get(0).mMediaPlayer);
	}

	@Test
	public void poolSoundPlayedBeforeItsLoadStartsWhenLoaded()
	{
		launch();
		int click = JNILib.addSound("assets/sounds/click.ogg", false, false);
		SoundObject sound = JNILib.tab_sounds.get(click);

		// A play asked for before the pool has loaded the sound is remembered, not lost.
		JNILib.playSound(click);
		assertTrue(sound.mSoundPoolPlayPending);
		// The shadow SoundPool completes no load by itself, so the test takes its registered
		// listener by reflection and calls it with status 0, which means success.
		SoundPool.OnLoadCompleteListener loaded = ReflectionHelpers.getField(shadowOf(JNILib.sound_pool), "listener");
		loaded.onLoadComplete(JNILib.sound_pool, sound.mSoundPoolID, 0);

		assertTrue(sound.mSoundPoolLoaded);
		assertFalse(sound.mSoundPoolPlayPending);
	}

	@Test
	public void muteSilencesEverySoundAndUnmuteRestoresTheLastVolume()
	{
		launch();
		int music = JNILib.addSound("assets/sounds/music.ogg", true, false);
		int click = JNILib.addSound("assets/sounds/click.ogg", false, false);

		JNILib.setVolumeSound(music, 0.5f);
		// 7 is not a sound, yet unmute restores 0.7 to both sounds. The last volume given, for any
		// address, is what unmute brings back.
		JNILib.setVolumeSound(7, 0.7f);
		JNILib.muteSounds();
		assertEquals(0f, shadowOf(JNILib.tab_sounds.get(music).mMediaPlayer).getLeftVolume(), 0f);
		assertEquals(0f, JNILib.tab_sounds.get(click).volume, 0f);
		JNILib.unmuteSounds();
		assertEquals(0.7f, shadowOf(JNILib.tab_sounds.get(music).mMediaPlayer).getLeftVolume(), 0f);
		assertEquals(0.7f, JNILib.tab_sounds.get(click).volume, 0f);

		// invalid addresses are ignored
		JNILib.playSound(-1);
		JNILib.stopSound(7);
		JNILib.removeSound(7);
		assertFalse(JNILib.isPlayingSound(7));
	}

	/** starts the movie and its player, whose surface is then created */
	private VideoPlaybackActivity startMovie(SurfaceView game)
	{
		JNILib.onNativeMovieStart("assets/intro.ogv");
		assertTrue(JNILib.onNativeMoviePoll(0));
		idle();
		assertEquals(View.GONE, game.getVisibility());
		// The parameter game hides GameTestBase's field game, so this.game is needed to reach the
		// launched activity.
		Intent player = shadowOf(this.game.get()).getNextStartedActivityForResult().intent;
		assertEquals(VideoPlaybackActivity.class.getName(), player.getComponent().getClassName());
		VideoPlaybackActivity movie = Robolectric.buildActivity(VideoPlaybackActivity.class, player).setup().get();
		// The player's surface has to be created before playback starts.
		surfaceCreated((SurfaceView) movie.findViewById(R.id.surface));
		return movie;
	}

	private static void assertStopped(VideoPlaybackActivity movie, SurfaceView game)
	{
		assertFalse(JNILib.onNativeMoviePoll(0));
		assertEquals(View.VISIBLE, game.getVisibility());
		assertTrue(movie.isFinishing());
	}

	private static void touch(VideoPlaybackActivity movie)
	{
		long now = SystemClock.uptimeMillis();
		// The arguments are downTime, eventTime, action, x 5, y 5 and metaState 0.
		movie.findViewById(R.id.surface).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	private static void waitForSubtitle(TextView subtitle, String text) throws InterruptedException
	{
		// Up to 500 tries of 10 ms, about 5 s. Each try runs the looper, because subtitle changes
		// are posted to it. On a timeout, the assert shows the last text.
		for (int tries = 0; tries < 500 && !subtitle.getText().toString().equals(text); tries++)
		{
			Thread.sleep(10);
			idle();
		}
		assertEquals(text, subtitle.getText().toString());
	}

	@Test
	public void movieShowsItsSubtitlesUntilTouched() throws Exception
	{
		launch();
		SurfaceView game = (SurfaceView) JNILib.KEYBORAD_HANDLER;
		surfaceCreated(game);

		VideoPlaybackActivity movie = startMovie(game);
		TextView subtitle = (TextView) movie.findViewById(R.id.subtitle);
		waitForSubtitle(subtitle, "Hello");
		waitForSubtitle(subtitle, "World");

		// the surface goes, as when the game is left: the subtitle clock stops ticking
		movie.surfaceDestroyed(null);
		Thread.sleep(50);
		idle();
		Thread.sleep(100);
		// Once the surface is gone, no more subtitle updates are posted, so the looper stays idle.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		// and comes back: the movie and its subtitles start over
		surfaceCreated((SurfaceView) movie.findViewById(R.id.surface));
		waitForSubtitle(subtitle, "Hello");
		waitForSubtitle(subtitle, "World");
		touch(movie);
		assertStopped(movie, game);

		JNILib.onNativeMovieStart("assets/none.ogv");
		idle();
		// A movie file that is not there never starts: the poll is false and no player is
		// launched.
		assertFalse(JNILib.onNativeMoviePoll(0));
		assertNull(shadowOf(this.game.get()).getNextStartedActivityForResult());
	}

	@Test
	public void movieEndShowsTheGameAgain()
	{
		launch();
		SurfaceView game = (SurfaceView) JNILib.KEYBORAD_HANDLER;
		surfaceCreated(game);

		VideoPlaybackActivity movie = startMovie(game);
		// Two seconds of the main looper's clock let the movie end by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertStopped(movie, game);
		// A touch after the end changes nothing.
		touch(movie);
		assertStopped(movie, game);
	}

	@Test
	public void subtitleParseKeepsTheEntriesBeforeABadOne()
	{
		// 1 h 2 min 3 s 450 ms = 3600000 + 120000 + 3000 + 450 = 3723450 ms.
		assertEquals(3723450, VideoPlaybackActivity.getTimeFromString("01:02:03,450"));
		// A dot before the milliseconds, a one-digit hour or two-digit milliseconds each give -1.
		assertEquals(-1, VideoPlaybackActivity.getTimeFromString("01:02:03.450"));
		assertEquals(-1, VideoPlaybackActivity.getTimeFromString("1:02:03,450"));
		assertEquals(-1, VideoPlaybackActivity.getTimeFromString("01:02:03,45"));

		launch();
		// create() alone makes no surface, so only the parsing runs.
		VideoPlaybackActivity movie = Robolectric.buildActivity(VideoPlaybackActivity.class).create().get();
		movie.readSubtitleFile("assets/bad.srt");
		assertEquals(0, movie.GetSubtitleIndex(500));
		assertEquals(1, movie.GetSubtitleIndex(1500));
		// Entries cover 500 ms and 1500 ms, but nothing from 3500 ms on.
		assertEquals(-1, movie.GetSubtitleIndex(3500));
	}
}
