package com.google.android.gms.ads;

/**
 * Stand-in for the Google Play services banner listener.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
