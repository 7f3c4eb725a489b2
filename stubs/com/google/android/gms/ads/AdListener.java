package com.google.android.gms.ads;

/**
 * Stand-in for the Google Play services banner listener, under the short name the app was built
 * with: a() the banner loaded, b() it opened, c() it closed.
 */
public abstract class AdListener {
	public void a() {
	}

	public void b() {
	}

	public void c() {
	}
}
