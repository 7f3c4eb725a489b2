package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Google Play services analytics tracker: each hit it sends is written to the
 * log with its screen name, tag "Analytics".
 */
public class Tracker {
	private final String trackingId;
	private final boolean dryRun;
	private String screenName;

	Tracker(String trackingId, boolean dryRun) {
		this.trackingId = trackingId;
		this.dryRun = dryRun;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * Only logs the hit, which the real tracker would dispatch to Analytics.
	 */
	public void send(Map<String, String> hit) {
		Log.i("Analytics", (dryRun ? "dry run " : "") + trackingId + " " + screenName + " " + hit);
	}
}
