/*
 * Reports banner ad lifecycle events to analytics. Each of the three overridden callbacks calls
 * the base handler, logs, and sends an Admob event labelled bannerDown whose action names the
 * callback.
 */
package com.bravatix.superear.earbooster;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Sends a tracker event for each banner callback. activity.tracker must be set first, which
 * loadTracker does during onCreate.
 */
class BannerAdListener extends AdListener {

	/**
	 * The tracker is read from here only when a callback fires. That lets the listener be built in
	 * a field initializer, before onCreate.
	 */
	final MainActivity activity;

	BannerAdListener(MainActivity activity) {
		this.activity = activity;

	}
	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		Log.d("AUDIOPHONE", "AdListener.onAdLoaded()");
		activity.tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Admob").setAction("adLoaded")
				.setLabel("bannerDown").build());
	}

	@Override
	public void onAdOpened() {
		super.onAdOpened();
		Log.d("AUDIOPHONE", "AdListener.onAdOpened()");
		activity.tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Admob")
				.setAction("adOpen").setLabel("bannerDown").build());
	}

	@Override
	public void onAdClosed() {
		super.onAdClosed();
		Log.d("AUDIOPHONE", "AdListener.onAdClosed()");
		activity.tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Admob").setAction("adClosed")
				.setLabel("bannerDown").build());
	}

}
