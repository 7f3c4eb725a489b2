package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play services screen-view hit builder.
 */
public class i {
	public Map<String, String> a() {
		Map<String, String> hit = new HashMap<>();
		hit.put("&t", "screenview");
		return hit;
	}
}
