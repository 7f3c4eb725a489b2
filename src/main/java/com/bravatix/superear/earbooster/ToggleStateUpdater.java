/*
 * Carries a pair of service states to the UI thread and applies it to the activity's two toggles.
 * Callers set both flags and then post it with runOnUiThread. Both flags default to false.
 */
package com.bravatix.superear.earbooster;

public class ToggleStateUpdater implements Runnable {
	final MainActivity activity;
	boolean running, amplifying;

	public ToggleStateUpdater(MainActivity activity) {
		this.activity = activity;
		running = false;
		amplifying = false;
	}

	public void setRunning(boolean isRunning) {
		this.running = isRunning;
	}
	public void setAmplifying(boolean amplifying) {
		this.amplifying = amplifying;
	}

	@Override
	public synchronized void run() {
		// listeners are detached while the toggles are updated
		activity.amplifyToggle.setEnabled(false);
		activity.serviceToggle.setEnabled(false);
		activity.amplifyToggle.setOnCheckedChangeListener(null);
		activity.serviceToggle.setOnCheckedChangeListener(null);
		// With the listeners detached, these setChecked calls do not re-enter onCheckedChanged, so
		// no start or stop intent goes back to the service.
		activity.serviceToggle.setChecked(running);
		activity.amplifyToggle.setChecked(amplifying);
		activity.serviceToggle.setOnCheckedChangeListener(activity);
		activity.amplifyToggle.setOnCheckedChangeListener(activity);
		activity.amplifyToggle.setEnabled(true);
		activity.serviceToggle.setEnabled(true);

	}

}
