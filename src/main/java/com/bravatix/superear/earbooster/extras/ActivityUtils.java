/*
 * Computes a time offset from now and stores an activity statically, posting a UiThreadTask onto
 * its UI thread.
 */
package com.bravatix.superear.earbooster.extras;

import android.app.Activity;

import java.util.Calendar;
import java.util.Date;

public class ActivityUtils 
{
	static Activity activity;
	
	public static Date getDateInMinutes(int minutes){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.MINUTE, minutes);
		return calendar.getTime();
	}
	
	public static void setActivity (Activity act)
	{
		// Null is ignored, keeping any earlier activity.
		if (act != null) {
			activity = act;
		activity.runOnUiThread(new UiThreadTask());
		}
		
	}
}
