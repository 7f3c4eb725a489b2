package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Play services ad request; DEVICE_ID_EMULATOR is the emulator's
 * test-device id.
 */
public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";
	final List<String> testDevices;

	AdRequest(List<String> testDevices) {
		this.testDevices = testDevices;
	}

	/**
	 * Stand-in for the ad request builder.
	 */
	public static class Builder {
		private final List<String> testDevices = new ArrayList<>();

		public Builder addTestDevice(String device) {
			testDevices.add(device);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(testDevices);
		}
	}
}
