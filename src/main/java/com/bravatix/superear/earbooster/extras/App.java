/*
 * Holds the application context in a static field set in onCreate, and lazily builds one Google
 * Analytics Tracker per TrackerType, caching it in a map so later calls return the same instance.
 */
package com.bravatix.superear.earbooster.extras;

import android.app.Application;
import android.content.Context;

import com.bravatix.superear.earbooster.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class App extends Application {

	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this.getApplicationContext();
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getAppContext() {
		return appContext;
	}

	HashMap trackers = new HashMap();
	
	public synchronized Tracker getTracker(TrackerType trackerId) {
		if (!trackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.setDryRun(false);
			// ECOMMERCE_TRACKER falls through to the same global_tracker configuration as
			// GLOBAL_TRACKER.
			Tracker t = trackerId == TrackerType.APP_TRACKER ? analytics.newTracker("UA-00000000-0")
					: trackerId == TrackerType.GLOBAL_TRACKER ? analytics
							.newTracker(R.xml.global_tracker) : analytics
							.newTracker(R.xml.global_tracker);
			trackers.put(trackerId, t);
		}
		return (Tracker) trackers.get(trackerId);
	}
}
