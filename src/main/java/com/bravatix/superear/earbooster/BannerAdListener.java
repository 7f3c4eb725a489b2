package com.bravatix.superear.earbooster;

import android.util.Log;

import com.google.android.gms.a.j;
import com.google.android.gms.ads.AdListener;

/**
 * Sends a tracker event for each banner callback. activity.tracker must be set first, which
 * loadTracker2 does during onCreate.
 */
class BannerAdListener extends AdListener {

	final MainActivity activity;

	BannerAdListener(MainActivity activity) {
		this.activity = activity;

	}
	@Override
	public void a() {
		super.a();
		Log.d("AUDIOPHONE", "AdListener.onAdLoaded()");
		activity.tracker.a(new j()
				.a("Admob").b("adLoaded")
				.c("bannerDown").a());
	}

	@Override
	public void b() {
		super.b();
		Log.d("AUDIOPHONE", "AdListener.onAdOpened()");
		activity.tracker.a(new j()
				.a("Admob")
				.b("adOpen").c("bannerDown").a());
	}

	@Override
	public void c() {
		super.c();
		Log.d("AUDIOPHONE", "AdListener.onAdClosed()");
		activity.tracker.a(new j()
				.a("Admob").b("adClosed")
				.c("bannerDown").a());
	}

}
