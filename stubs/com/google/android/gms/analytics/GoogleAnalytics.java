package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the Google Play services analytics entry point: one instance a process, making
 * trackers for a tracking id or a tracker xml resource. Nothing is sent anywhere.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Context context;
	private boolean dryRun;

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics(context.getApplicationContext());
		}
		return instance;
	}

	public void setDryRun(boolean dryRun) {
		this.dryRun = dryRun;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId, dryRun);
	}

	/**
	 * Uses the resource's entry name as the tracking id; the real library reads the tracker xml.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker(context.getResources().getResourceEntryName(configResId), dryRun);
	}
}
