package com.google.android.gms.a;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Google Play services analytics tracker: each hit it sends is written to the
 * log with its screen name, tag "Analytics".
 */
public class p {
	private final String trackingId;
	private final boolean dryRun;
	private String screenName;

	p(String trackingId, boolean dryRun) {
		this.trackingId = trackingId;
		this.dryRun = dryRun;
	}

	public void a(String screenName) {
		this.screenName = screenName;
	}

	public void a(Map<String, String> hit) {
		Log.i("Analytics", (dryRun ? "dry run " : "") + trackingId + " " + screenName + " " + hit);
	}
}
