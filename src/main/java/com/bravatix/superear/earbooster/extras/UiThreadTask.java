/*
 * Reads ActivityUtils.activity when it runs, not when it is built, and as a Runnable it can be
 * posted to the thread that may show toasts.
 */
package com.bravatix.superear.earbooster.extras;

import android.widget.Toast;

import com.bravatix.superear.earbooster.R;

/**
 * Tells the user on ActivityUtils.activity that listening needs headphones connected.
 */
class UiThreadTask implements Runnable {
	@Override
	public void run() {
		Toast.makeText(ActivityUtils.activity, R.string.headphones_needed, Toast.LENGTH_LONG).show();
	}
}
