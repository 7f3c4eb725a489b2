package com.bravatix.superear.earbooster.extras;

import android.app.Application;
import android.content.Context;

import com.bravatix.superear.earbooster.R;
import com.google.android.gms.a.e;
import com.google.android.gms.a.p;

import java.util.HashMap;

public class App extends Application {

	/**
	 * Null until onCreate runs, so calls made before the application is created get null.
	 */
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this.getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}

	HashMap trackers = new HashMap();
	
	/**
	 * Synchronized so concurrent callers share one tracker per type; each is built once, cached
	 * and returned on later calls.
	 */
	public synchronized p getTracker(TrackerType trackerId) {
		if (!trackers.containsKey(trackerId)) {
			e analytics = e.a((Context) this);
			analytics.a(false);
			p t = trackerId == TrackerType.APP_TRACKER ? analytics.a("UA-00000000-0")
					: trackerId == TrackerType.GLOBAL_TRACKER ? analytics
							.a(R.xml.global_tracker) : analytics
							.a(R.xml.global_tracker);
			trackers.put(trackerId, t);
		}
		return (p) trackers.get(trackerId);
	}
}
