/*
 * Launches the app once through Host with the listen toggle saved as on, and checks the
 * application class, the binding to AudioService, that the stopped service's state overrides the
 * saved toggle, and that a screen view and an ad load reached the Analytics log.
 */
package com.bravatix.superear.earbooster;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bravatix.superear.earbooster.extras.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The start: the README's start command runs this, and it is the start job's test. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensMainActivityBoundToAudioService() {
		// Left listening last time: the saved toggle is on, and the stopped service's state wins.
		Application app = RuntimeEnvironment.getApplication();
		// Written into the app's preference file before launch, under MainActivity's key prefix.
		app.getSharedPreferences(app.getString(R.string.preference_key_file), 0).edit()
				.putBoolean("com.bravatix.superear.earbooster.MainActivitySTATE_SERVICE_TOOGLE_BUTTON", true).commit();
		Host host = new Host();
		MainActivity activity = host.activity;
		assertTrue(activity.getApplication() instanceof App);
		assertSame(host.service, activity.audioService);
		assertTrue(activity.serviceBound);
		// Off despite the saved value, because the newly made service is not running.
		assertFalse(activity.serviceToggle.isChecked());
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("screenview")));
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("adLoaded")));
		// Prints the outcome so that a run from the command line shows it.
		System.out.println("MainActivity resumed, bound to AudioService; listen toggle "
				+ activity.serviceToggle.isChecked() + " as the service's running state");
	}
}
