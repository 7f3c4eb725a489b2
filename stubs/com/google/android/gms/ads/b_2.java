package com.google.android.gms.ads;

import java.util.List;

/**
 * Stand-in for the Google Play services ad request; a is the emulator's test-device id.
 */
public class b_2 {
	public static final String a = "emulator";
	final List<String> testDevices;

	b_2(List<String> testDevices) {
		this.testDevices = testDevices;
	}
}
