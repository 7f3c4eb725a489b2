/*
 * Receives the bound audio service for the main activity, stores it and registers the activity for
 * state callbacks. On disconnect only the bound flag is cleared.
 */
package com.bravatix.superear.earbooster;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bravatix.superear.earbooster.Service.AudioBinder;

class AudioServiceConnection  implements ServiceConnection {

	final MainActivity activity;
	AudioServiceConnection(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
			AudioBinder binder = (AudioBinder) service;
			activity.audioService = binder.getService();
			activity.audioService.setCallback(activity);
			// This runs while serviceBound is still false on a first connection, so if it flips
			// the toggle, the listener's start and stop helpers send no intent.
			activity.serviceToggle.setChecked(activity.audioService.isRunning());
			activity.serviceBound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}

}
