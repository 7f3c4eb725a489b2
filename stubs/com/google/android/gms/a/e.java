package com.google.android.gms.a;

import android.content.Context;

/**
 * Stand-in for the Google Play services analytics entry point: one instance a process, making
 * trackers for a tracking id or a tracker xml resource. Nothing is sent anywhere.
 */
public class e {
	private static e instance;
	private final Context context;
	private boolean dryRun;

	private e(Context context) {
		this.context = context;
	}

	public static synchronized e a(Context context) {
		if (instance == null) {
			instance = new e(context.getApplicationContext());
		}
		return instance;
	}

	public void a(boolean dryRun) {
		this.dryRun = dryRun;
	}

	public p a(String trackingId) {
		return new p(trackingId, dryRun);
	}

	public p a(int configResId) {
		return new p(context.getResources().getResourceEntryName(configResId), dryRun);
	}
}
