package com.google.android.gms.ads;

/**
 * Stand-in for the Google Play services ad request; DEVICE_ID_EMULATOR is the emulator's
 * test-device id. Nothing is served here, so a request carries nothing.
 */
public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	/**
	 * Stand-in for the ad request builder.
	 */
	public static class Builder {
		/**
		 * Ignores the device id, unlike the real builder, which adds it to the request.
		 */
		public Builder addTestDevice(String device) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
