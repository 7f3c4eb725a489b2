package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google Play services banner: a plain placeholder view. Ads are not served
 * here, so each loaded request is answered later on the UI thread as loaded, and a click reports
 * the banner opened, then closed.
 */
public class AdView extends View {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(v -> {
			if (listener != null) {
				listener.onAdOpened();
				listener.onAdClosed();
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Always reports loaded, posted to the main looper; the real AdView fetches an ad and can
	 * report a failure.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onAdLoaded();
			}
		});
	}
}
