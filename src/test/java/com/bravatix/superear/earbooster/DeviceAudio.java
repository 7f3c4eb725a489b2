/*
 * Robolectric shadows, installed by JobsTest's @Config, that let the app's recording loop run
 * under test and read back whatever sample a test last set.
 */
package com.bravatix.superear.earbooster;

import android.media.AudioManager;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.concurrent.locks.LockSupport;

/**
 * Audio shadows that behave as a device does where Robolectric's do not: a whole-frame buffer
 * size, a microphone that gives the test's sample, and parameters without a trailing ';'.
 */
public class DeviceAudio {
	/**
	 * The test thread writes it and the audio thread reads it on every read, hence volatile.
	 */
	static volatile short sample;

	@Implements(AudioRecord.class)
	public static class Record {
		@Implementation
		protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
			return 4096;
		}

		@Implementation
		protected int native_start(int syncEvent, int sessionId) {
			return 0;
		}

		@Implementation
		protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
			// Sleeps 1 ms per read so the recording loop paces itself instead of spinning.
			LockSupport.parkNanos(1000000);
			// Writes 16-bit samples low byte first; with offset 0 and size 5 it fills bytes 0 to 3
			// and leaves byte 4, yet reports 5 read.
			for (int i = offset; i + 1 < offset + size; i += 2) {
				data[i] = (byte) sample;
				data[i + 1] = (byte) (sample >> 8);
			}
			return size;
		}
	}

	@Implements(AudioManager.class)
	public static class Manager extends ShadowAudioManager {
		@Implementation
		@Override
		protected void setParameters(String parameters) {
			super.setParameters(parameters + ";");
		}
	}
}
