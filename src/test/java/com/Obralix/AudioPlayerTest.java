/*
 * Checks AudioPlayer's format checks and its playback thread by counting the engine b() polls that
 * the thread records.
 */
package com.Obralix;

import static org.junit.Assert.assertEquals;

import android.media.AudioTrack;

import com.adobe.air.l;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The engine's audio: a PCM stream that polls the engine for more on the player's own thread. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
	private static void awaitPolls(int count) throws InterruptedException {
		// Waits up to 500 x 10 ms = 5 s for the player thread to log count b() calls, then
		// requires exactly that many, so an extra poll also fails.
		for (int i = 0; i < 500 && App.calls("b").size() < count; i++)
			Thread.sleep(10);
		assertEquals(count, App.calls("b").size());
	}

	@Test
	public void playerStreamsAndPollsTheEngine() throws InterruptedException {
		l.calls.clear();
		// 24-bit samples and three channels are refused with 0, while a player that is already set
		// up accepts a second init.
		assertEquals(0, new AudioPlayer().init(44100, 2, 24, 8192));
		assertEquals(0, new AudioPlayer().init(44100, 3, 16, 8192));
		AudioPlayer player = new AudioPlayer();
		assertEquals(1, player.init(44100, 2, 16, 8192));
		assertEquals(1, player.init(22050, 1, 8, 1024));

		player.startPlayback();
		awaitPolls(1);
		assertEquals(4, player.write(4, new byte[4]));
		awaitPolls(2);
		player.pause();
		// While paused, a write takes no bytes and no poll follows it.
		assertEquals(0, player.write(4, new byte[4]));
		player.resume();
		player.startPlayback();
		awaitPolls(3);

		AudioTrack track = ReflectionHelpers.getField(player, "audioTrack");
		player.stop();
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
	}
}
