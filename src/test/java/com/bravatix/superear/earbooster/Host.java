/*
 * Test harness shared by StartTest and JobsTest that creates the service, registers its binder so
 * a bindService for AudioService connects to it, launches MainActivity and drains pending work.
 * Tests call deliver after any step that may start the service, and await when the result comes
 * from the audio thread, which runs apart from the main looper.
 */
package com.bravatix.superear.earbooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.bravatix.superear.earbooster.Service.AudioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Does the two parts of Android that Robolectric leaves to the run: binds MainActivity to the real
 * AudioService, and hands each intent sent with startService to AudioService.onStartCommand.
 */
class Host {
	final Application app = RuntimeEnvironment.getApplication();
	final AudioService service = Robolectric.buildService(AudioService.class).create().get();
	final ActivityController<MainActivity> controller;
	final MainActivity activity;

	/** Launches MainActivity as the launcher does, from the manifest's launcher intent. */
	Host() {
		// Must precede the launch, so a bind made while the activity is set up finds this
		// service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AudioService.class), service.onBind(null));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		activity = controller.get();
		deliver();
	}

	/** Runs the UI thread and hands every started intent to the service, until none is left. */
	void deliver() {
		for (Intent intent;;) {
			// Idles first, because a task posted to the UI thread may itself call startService.
			shadowOf(Looper.getMainLooper()).idle();
			if ((intent = shadowOf(app).getNextStartedService()) == null) {
				return;
			}
			service.onStartCommand(intent, 0, 0);
		}
	}

	/** Delivers until the condition holds, and once more, for what the audio thread does on its own. */
	void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000;; Thread.sleep(5)) {
			// Reads the condition before delivering, so whatever the observed state triggered is
			// drained once more before returning.
			boolean met = condition.getAsBoolean();
			deliver();
			if (met) {
				return;
			}
			// Gives up after about 10 seconds of polling every 5 ms.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
		}
	}
}
