package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play services event hit builder: a category, b action, c label.
 */
public class j {
	private final Map<String, String> hit = new HashMap<>();

	public j() {
		hit.put("&t", "event");
	}

	public j a(String category) {
		hit.put("&ec", category);
		return this;
	}

	public j b(String action) {
		hit.put("&ea", action);
		return this;
	}

	public j c(String label) {
		hit.put("&el", label);
		return this;
	}

	public Map<String, String> a() {
		return new HashMap<>(hit);
	}
}
