/*
 * Runs the main screen that drives the audio service. onStart starts and binds the service, and
 * AudioServiceConnection hands the instance back. From then on the toggles send action intents
 * through startService, while the seek bars call the service directly. The service reports its
 * state through onStateChanged, which is reflected onto the toggles without re-triggering their
 * listeners. Toggle states, volume and the next interstitial time are saved to preferences in
 * onPause and restored in onResume, and onCreate sets up a banner, a time-gated interstitial and a
 * screen-view hit.
 */
package com.bravatix.superear.earbooster;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.bravatix.superear.earbooster.Service.AudioService;
import com.bravatix.superear.earbooster.extras.ActivityUtils;
import com.bravatix.superear.earbooster.extras.App;
import com.bravatix.superear.earbooster.extras.StateListener;
import com.bravatix.superear.earbooster.extras.TrackerType;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

/**
 * One instance handles both toggles, both seek bars and the service callbacks, telling sources
 * apart by view id or by instance.
 */
public class MainActivity extends ActionBarActivity implements
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, StateListener {
	Tracker tracker;
	private SeekBar amplifierSeekBar, volumeSeekBar;
	ToggleButton serviceToggle, amplifyToggle;
	/**
	 * True from onServiceConnected until onStop or onServiceDisconnected. The start, stop and
	 * amplify helpers send nothing while it is false.
	 */
	boolean serviceBound = false;
	/**
	 * Set by AudioServiceConnection on connection. onProgressChanged tests only this field for
	 * null, not serviceBound.
	 */
	AudioService audioService;
	private AdView bannerView;
	private InterstitialAd interstitialAd;
	/**
	 * Earliest moment the interstitial may appear. It moves 40 minutes ahead after each display
	 * and is kept in preferences across pauses.
	 */
	private Date nextInterstitialTime;
	private ShareActionProvider shareProvider;
	private SharedPreferences prefs;
	/**
	 * Created as a field initializer, before onCreate has set tracker.
	 */
	AdListener adListener = new BannerAdListener(this);

	private void loadBanner() {
		Log.v("AUDIOPHONE", "loadBanner()");
		bannerView = (AdView) findViewById(R.id.banner);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("")
				.build();
		bannerView.setAdListener(adListener);
		bannerView.loadAd(adRequest);
	}
	private ServiceConnection serviceConnection = new AudioServiceConnection(this);

	/**
	 * Only when bound, sends the switch action to the service through startService. The intent
	 * carries just the action and class, not the state argument.
	 */
	private void notifyAmplificationSwitch(boolean state) {
		if (serviceBound) {
			final Intent notifyIntent = new Intent(
					"com.bravatix.superear.earbooster.ACTION_NOTIFICATION_SWITCH_AMPLIFICATION");
			notifyIntent.setClass(MainActivity.this, AudioService.class);
			startService(notifyIntent);
		}
	}

	private void loadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("")
				.build();
		interstitialAd.loadAd(adRequest);
	}

	private void loadTracker() {
		Log.v("AUDIOPHONE", "loadTracker()");
		tracker = ((App) getApplication()).getTracker(TrackerType.APP_TRACKER);
		tracker.setScreenName("com.bravatix.superear.earbooster.MainActivity");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * The ad is due when the stored time is at or before now. With a deadline 5 minutes in the
	 * past, compareTo is negative, so a loaded ad is shown and the deadline becomes 40 minutes
	 * from the current time. If nothing is loaded yet, a load starts and the deadline stays, so
	 * the next time the service toggle goes off it tries again.
	 */
	private void showInterstitialIfDue() {

		Log.v("AUDIOPHONE", "showInterstitial() date: "
				+ nextInterstitialTime.toString());
		if (nextInterstitialTime.compareTo(new Date()) <= 0) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
				nextInterstitialTime = ActivityUtils.getDateInMinutes(40);
			} else {
				loadInterstitial();
			}
		}
	}

	private void rateApp() {
		// Opens the store listing for this package. If no app handles market URIs, the exception
		// is only printed.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	private void setShareIntent() {
		Log.v("AUDIOPHONE", "setShareIntent()");
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent
				.setAction(Intent.ACTION_SEND)
				.putExtra(
						Intent.EXTRA_TEXT,
						getString(R.string.share_message)
								+ "  https://play.google.com/store/apps/details?id=com.bravatix.superear.earbooster")
				.setType("text/plain");
		shareProvider.setShareIntent(sendIntent);
	}

	/**
	 * Commands go through startService with an action string rather than through the binder.
	 * Nothing is sent until the binding exists.
	 */
	private void startAudioService() {
		if (serviceBound == true) {
			final Intent recordIntent = new Intent(
					"com.bravatix.superear.earbooster.ACTION_START_SERVICE");
			recordIntent.setClass(this, AudioService.class);
			startService(recordIntent);
		}
	}
	private void stopAudioService() {
		if (serviceBound == true) {
			Log.v("AUDIOPHONE", "stopRecording()");
			Intent stopIntent = new Intent("com.bravatix.superear.earbooster.ACTION_STOP_SERVICE");
			stopIntent.setClass(this, AudioService.class);
			startService(stopIntent);
		}
	}

	/**
	 * Updates are posted with runOnUiThread so the toggles change on the UI thread. The null check
	 * drops calls that arrive before onCreate has found the views.
	 */
	@Override
	public void onStateChanged(boolean isRunning, boolean isAmplifying) {

		// called by service
		if (serviceToggle != null) {
			Log.v("AUDIOPHONE", "notifyStatus() isRunning: " + isRunning
					+ " isAmplification: " + isAmplifying);

			// A fresh updater is made per call, so each posted run keeps its own pair of states.
			ToggleStateUpdater updater = new ToggleStateUpdater(this);
			updater.setRunning(isRunning);
			updater.setAmplifying(isAmplifying);
			runOnUiThread(updater);

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.service_toogle:
			if (isChecked) {
				startAudioService();
			} else {
				stopAudioService();
				// This is the only path that checks whether the interstitial is due: the user
				// turning the service toggle off.
				showInterstitialIfDue();
			}
			break;
		case R.id.amplify_toogle:
			notifyAmplificationSwitch(isChecked);
			break;
		default:
			break;
		}

	}

	/**
	 * Order matters here. interstitialAd and nextInterstitialTime must exist before onResume uses
	 * them. Listeners are attached before onResume restores the toggles, so that restore goes
	 * through onCheckedChanged.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		amplifierSeekBar = (SeekBar) findViewById(R.id.amplifierBar);
		volumeSeekBar = (SeekBar) findViewById(R.id.volumeBar);
		serviceToggle = (ToggleButton) findViewById(R.id.service_toogle);
		amplifyToggle = (ToggleButton) findViewById(R.id.amplify_toogle);

		serviceToggle.setOnCheckedChangeListener(this);
		amplifyToggle.setOnCheckedChangeListener(this);

		amplifierSeekBar.setOnSeekBarChangeListener(this);
		volumeSeekBar.setOnSeekBarChangeListener(this);

		prefs = getSharedPreferences(getString(R.string.preference_key_file),
				Context.MODE_PRIVATE);

		interstitialAd = new InterstitialAd(this);
		interstitialAd
				.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// Initial 40-minute delay, which onResume overwrites with any saved deadline.
		nextInterstitialTime = ActivityUtils.getDateInMinutes(40);
		loadBanner();
		loadTracker();
		loadInterstitial();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem item = menu.findItem(R.id.menu_item_share);

		shareProvider = (ShareActionProvider) MenuItemCompat
				.getActionProvider(item);

		// shareProvider exists only from here on, so setShareIntent must not run before the menu
		// is created.
		setShareIntent();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_rate_me:
			rateApp();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the toggles, volume and interstitial deadline, then asks the service to show its
	 * notification.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.v("AUDIOPHONE", "onPause()");
		final Intent showNotificationIntent = new Intent(this,
				AudioService.class);
		showNotificationIntent
				.setAction("com.bravatix.superear.earbooster.ACTION_SHOW_NOTIFICATION");
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean("com.bravatix.superear.earbooster.MainActivitySTATE_AMPLIFY_TOOGLE_BUTTON",
				amplifyToggle.isChecked());
		prefsEditor.putBoolean("com.bravatix.superear.earbooster.MainActivitySTATE_SERVICE_TOOGLE_BUTTON",
				serviceToggle.isChecked());
		prefsEditor.putInt("com.bravatix.superear.earbooster.MainActivitySTATE_VOLUME_PROGRESS",
				volumeSeekBar.getProgress());
		prefsEditor.putLong("com.bravatix.superear.earbooster.MainActivitySTATE_DATE_SHOW_INSTERSTITIAL",
				nextInterstitialTime.getTime());
		// commit writes synchronously, so the values are stored before the activity can be
		// stopped.
		prefsEditor.commit();
		startService(showNotificationIntent);

	}

	/**
	 * The bar is identified by instance and its raw progress is passed on. Changes are dropped
	 * until the first connection sets audioService.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (audioService != null) {
			if (seekBar.equals(amplifierSeekBar))
				audioService.setAmplifyLevel(progress);
			else if (seekBar.equals(volumeSeekBar))
				audioService.setVolume(progress);
		}
	}

	/**
	 * Restores only when audioService is already set. onResume runs afterwards and sets the same
	 * views again from preferences.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d("AUDIOPHONE", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null && this.audioService != null) {
			serviceToggle
					.setChecked(savedInstanceState
							.getBoolean("com.bravatix.superear.earbooster.MainActivitySTATE_SERVICE_TOOGLE_BUTTON"));
			amplifyToggle.setChecked(savedInstanceState
					.getBoolean("com.bravatix.superear.earbooster.MainActivitySTATE_AMPLIFY_TOOGLE_BUTTON"));
			volumeSeekBar.setProgress(savedInstanceState
					.getInt("com.bravatix.superear.earbooster.MainActivitySTATE_VOLUME_PROGRESS"));

		}

	}

	/**
	 * Restoring the toggles can fire onCheckedChanged, but the start and stop helpers do nothing
	 * unless bound. With no saved values, both toggles go off, volume goes to 0 and the deadline
	 * becomes 40 minutes from now.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.v("AUDIOPHONE", "onResume()");
		amplifyToggle.setChecked(prefs.getBoolean(
				"com.bravatix.superear.earbooster.MainActivitySTATE_AMPLIFY_TOOGLE_BUTTON", false));
		serviceToggle.setChecked(prefs.getBoolean(
				"com.bravatix.superear.earbooster.MainActivitySTATE_SERVICE_TOOGLE_BUTTON", false));
		volumeSeekBar.setProgress(prefs.getInt(
				"com.bravatix.superear.earbooster.MainActivitySTATE_VOLUME_PROGRESS", 0));
		// Changes the existing Date object in place rather than replacing the field.
		nextInterstitialTime.setTime(prefs.getLong(
				"com.bravatix.superear.earbooster.MainActivitySTATE_DATE_SHOW_INSTERSTITIAL", ActivityUtils
						.getDateInMinutes(40).getTime()));

	}

	/**
	 * Writes the same keys that onRestoreInstanceState reads. The interstitial deadline is kept
	 * only in preferences.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d("AUDIOPHONE", "onSaveInstanceState");
		outState.putBoolean("com.bravatix.superear.earbooster.MainActivitySTATE_SERVICE_TOOGLE_BUTTON",
				serviceToggle.isChecked());
		outState.putBoolean("com.bravatix.superear.earbooster.MainActivitySTATE_AMPLIFY_TOOGLE_BUTTON",
				amplifyToggle.isChecked());
		outState.putInt("com.bravatix.superear.earbooster.MainActivitySTATE_VOLUME_PROGRESS",
				volumeSeekBar.getProgress());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(this, AudioService.class);
		// Started as well as bound, so the service keeps running after onStop unbinds it.
		startService(intent);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

	}

	/**
	 * No work is needed here, because values are forwarded live from onProgressChanged.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unbind from the service, bound in onStart even if onServiceConnected has not come yet
		unbindService(serviceConnection);
		// Set here because unbinding does not deliver onServiceDisconnected.
		serviceBound = false;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
