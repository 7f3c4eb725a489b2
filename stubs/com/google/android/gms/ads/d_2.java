package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Play services ad request builder: b adds a test device, a builds.
 */
public class d_2 {
	private final List<String> testDevices = new ArrayList<>();

	public d_2 b(String device) {
		testDevices.add(device);
		return this;
	}

	public b_2 a() {
		return new b_2(testDevices);
	}
}
