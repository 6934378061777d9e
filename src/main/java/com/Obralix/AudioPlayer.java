/*
 * Streams PCM audio through an AudioTrack in stream mode. init releases any earlier track and
 * quits any earlier handler looper, maps the bit depth and channel count to AudioTrack constants,
 * and builds and starts the track. It then creates, without starting, a thread that runs a looper
 * and calls l.b(). startPlayback starts that thread, or posts a PlaybackPoll to its handler once
 * it runs, and each unpaused write also posts one, so l.b() keeps running on the looper thread.
 * stop releases the track and quits the looper.
 */
package com.Obralix;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.adobe.air.l;

public final class AudioPlayer {
	private AudioTrack audioTrack;
	private boolean paused = false;
	private Thread playbackThread;
	/**
	 * Set on the playback thread inside run and read by callers of init, write, startPlayback and
	 * stop; it stays null until that thread has called Looper.prepare.
	 */
	private volatile Handler handler;
	

	/**
	 * Returns 1 only when a new track was built and started. It returns 0 for a bit depth other
	 * than 8 or 16, for a channel count other than 1 or 2, or when the new track is not in the
	 * stopped state. Example: 44100 Hz, 2 channels, 16 bits and minBufferSize 0 use the platform
	 * minimum buffer.
	 */
	public final int init(int sampleRate, int channelCount, int bitDepth, int minBufferSize) {
		int result = 0;
		
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
		}
		if (handler != null)
			handler.getLooper().quit();
		
		int audioFormat;
		if (bitDepth == 16) {
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		} else if (bitDepth == 8) {
			audioFormat = AudioFormat.ENCODING_PCM_8BIT;
		} else {
			return result;
		}
		
		int channels;
		if (channelCount == 2) {
			channels = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		} else if (channelCount == 1) {
			channels = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		} else {
			return result;
		}
				
		int bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRate,channels,audioFormat);
		// The caller's size is used only when it is larger, so the buffer is at least the size
		// AudioTrack reports as its minimum.
		if(minBufferSize>bufferSizeInBytes)bufferSizeInBytes=minBufferSize;
			
		audioTrack = new AudioTrack(
				(AudioManager.STREAM_MUSIC), 
				sampleRate,
				channels,
				audioFormat,
				bufferSizeInBytes,
				AudioTrack.MODE_STREAM);
		
		
		if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
			audioTrack.release();
		} else {
			result = 1;
			audioTrack.play();
			
			// The thread is only created here; startPlayback is what starts it.
			playbackThread = new Thread() {
				@Override
				public final void run() {
					Looper.prepare();
					handler = new Handler();
					l.b();
					Looper.loop();
				}
			};
		}
		
		return result;
	}


	/**
	 * Writes size bytes from the start of bytes only while unpaused and playing. It returns the
	 * count from AudioTrack.write, or 0 when nothing was written.
	 */
	public final int write(int size, final byte bytes[]) {
		int result = 0;
		if (!paused && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			result = audioTrack.write(bytes, 0, size);
		}
		
		if (!paused) {
			handler.post(new PlaybackPoll());
		}
		
		return result;	}

	
	public final void startPlayback() {
		if (!playbackThread.isAlive()) {
			playbackThread.start();
		} else if (handler != null) {
			handler.post(new PlaybackPoll());
		}
	}
	
	public final void stop() {
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
		}
		audioTrack = null;
		if (handler != null)
			handler.getLooper().quit();
	}
	
	public final void pause() {
		paused = true;
	}
	
	public final void resume() {
		paused = false;
	}
	
	/**
	 * Posted to the looper thread's handler so that l.b() runs on that thread rather than the
	 * caller's.
	 */
	private final class PlaybackPoll implements Runnable {
		private PlaybackPoll() {
			
		}
		
		public final void run() {
			l.b();
		}
	}
}
