package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Play services interstitial ad. Nothing is served or shown here: a
 * loaded request makes it loaded, and showing it uses it up.
 */
public class f {
	private String adUnitId;
	private boolean loaded;

	public f(Context context) {
	}

	public void a(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void a(b_2 request) {
		loaded = true;
	}

	public boolean a() {
		return loaded;
	}

	public void b() {
		Log.i("Ads", "interstitial shown: " + adUnitId);
		loaded = false;
	}
}
