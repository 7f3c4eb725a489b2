/*
 * Robolectric tests that drive MainActivity and AudioService through Host, with DeviceAudio
 * feeding a fixed microphone sample and an AudioTrack listener capturing what comes out. Tests
 * click a toggle, then deliver or await so started intents reach the service and the audio
 * thread's output can be compared; statics are reset before each test and the audio thread stopped
 * after it.
 */
package com.bravatix.superear.earbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.ShareActionProvider;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravatix.superear.earbooster.Service.AudioRecorder;
import com.bravatix.superear.earbooster.Service.AudioService;
import com.bravatix.superear.earbooster.Service.AudioThread;
import com.bravatix.superear.earbooster.extras.App;
import com.bravatix.superear.earbooster.extras.TrackerType;
import com.google.android.gms.analytics.Tracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** One test a job of ../shared/JOBS.md after the start, then the rules that they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DeviceAudio.Record.class, DeviceAudio.Manager.class })
public class JobsTest {
	// Prefix of the notification buttons' broadcast actions; sendNotificationButton appends the
	// suffix.
	static final String ACTION = "com.bravatix.superear.earbooster.ACTION_NOTIFICATION_";
	static final String KEY = "com.bravatix.superear.earbooster.MainActivitySTATE_";
	Host host;
	MainActivity activity;
	AudioManager audioManager;
	NotificationManager notificationManager;
	SharedPreferences prefs;
	// First sample of the last buffer written to an AudioTrack, set by the audio thread and polled
	// by the test thread; Integer.MIN_VALUE cannot come from a short, so nothing matches before
	// audio flows.
	volatile int written = Integer.MIN_VALUE;

	@Before
	public void setUp() throws Exception {
		// The app keeps its recorder and amplification in statics, which outlive a test's application.
		for (Object[] field : new Object[][] { { AudioThread.class, "recorder", null },
				{ AudioRecorder.class, "amplifyEnabled", false }, { AudioRecorder.class, "gain", 1.0 } }) {
			// Each row is class, field name and value: no recorder, amplification off and gain
			// 1.0.
			Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
			f.setAccessible(true);
			f.set(null, field[2]);
		}
		// Decodes the first two bytes low byte first, as DeviceAudio writes them, and the short
		// cast keeps the sign, so -20000 reads back as -20000.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written = (short) ((data[0] & 0xff) | (data[1] << 8)));
		host = new Host();
		activity = host.activity;
		audioManager = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
		// Headphones count as plugged in unless a test switches them off.
		audioManager.setWiredHeadsetOn(true);
		notificationManager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		prefs = host.app.getSharedPreferences(host.app.getString(R.string.preference_key_file), 0);
	}

	@After
	public void tearDown() {
		// Stops the audio thread a test left running, then drains whatever the stopping posted or
		// started.
		AudioThread.stopRunning();
		host.deliver();
	}

	/** Switches listening on with the microphone giving this sample, until the track gets the expected one. */
	private void listen(int sample, int expected) throws InterruptedException {
		activity.serviceToggle.performClick();
		hear(sample, expected);
	}

	private void hear(int sample, int expected) throws InterruptedException {
		DeviceAudio.sample = (short) sample;
		// Passes only once the track has received a buffer starting with the expected sample, or
		// fails after about 10 seconds.
		host.await(() -> written == expected);
	}

	private View notificationView() {
		Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
		// Inflates the RemoteViews as the system would, so the views the notification shows can be
		// inspected.
		return notification.contentView.apply(host.app, null);
	}

	private int notificationIcon(int buttonId) {
		ImageButton button = notificationView().findViewById(buttonId);
		// Identifies the icon by the drawable resource it was created from.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	private void sendNotificationButton(String action) throws Exception {
		// FLAG_NO_CREATE returns only a PendingIntent the app already made with a matching intent,
		// so this fires the button's own intent, and a null return fails the test at send.
		PendingIntent.getBroadcast(host.app, 0, new Intent(ACTION + action), PendingIntent.FLAG_NO_CREATE).send();
		host.deliver();
	}

	@Test
	public void listenToggleStartsAndStopsCopyingTheMicrophoneToTheTrack() throws Exception {
		// The gain starts at 1, so the sample comes out unchanged as 100.
		listen(100, 100);
		assertTrue(host.service.isRunning());
		activity.serviceToggle.performClick();
		host.deliver();
		assertFalse(host.service.isRunning());
		assertNotNull(shadowOf(audioManager).getLastAbandonedAudioFocusListener());
	}

	@Test
	public void listeningWithoutHeadphonesOrAudioFocusIsRefusedAndTheUserTold() throws Exception {
		audioManager.setWiredHeadsetOn(false);
		activity.serviceToggle.performClick();
		host.await(() -> !activity.serviceToggle.isChecked());
		assertEquals(activity.getString(R.string.headphones_needed), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		audioManager.setWiredHeadsetOn(true);
		// Headset present but the focus request denied must be refused with the same toast.
		shadowOf(audioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		activity.serviceToggle.performClick();
		host.await(() -> !activity.serviceToggle.isChecked());
		assertEquals(activity.getString(R.string.headphones_needed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void amplifyToggleSwitchesAmplificationAndItsIcon() throws Exception {
		((SeekBar) activity.findViewById(R.id.amplifierBar)).setProgress(29);
		// The tests expect progress 29 to triple samples, 19 to double them and 4 to leave them
		// unchanged.
		listen(100, 100);
		activity.amplifyToggle.performClick();
		host.deliver();
		// With amplification on, a microphone sample of 100 must reach the track as 300.
		hear(100, 300);
		assertEquals(R.drawable.ic_action_indoor, notificationIcon(R.id.imageButton_amplify));
		activity.amplifyToggle.performClick();
		host.deliver();
		hear(100, 100);
		assertEquals(R.drawable.ic_action_outside, notificationIcon(R.id.imageButton_amplify));
	}

	@Test
	public void amplifierLevelSetsTheGainAndAGainOfOneOrLessLeavesSamples() throws Exception {
		activity.amplifyToggle.performClick();
		host.deliver();
		SeekBar amplifier = (SeekBar) activity.findViewById(R.id.amplifierBar);
		amplifier.setProgress(19);
		// Progress 19 with amplification on turns 100 into 200.
		listen(100, 200);
		amplifier.setProgress(4);
		// At progress 4 the gain is one or less, so the new sample must pass through unchanged.
		hear(101, 101);
	}

	@Test
	public void amplifiedSamplesAreClippedToSixteenBits() throws Exception {
		activity.amplifyToggle.performClick();
		host.deliver();
		((SeekBar) activity.findViewById(R.id.amplifierBar)).setProgress(29);
		// 20000 tripled is 60000, beyond 32767, so the output must be clipped to Short.MAX_VALUE,
		// and -20000 likewise to Short.MIN_VALUE.
		listen(20000, Short.MAX_VALUE);
		hear(-20000, Short.MIN_VALUE);
	}

	@Test
	public void volumeBarSetsTheMusicStreamVolume() {
		((SeekBar) activity.findViewById(R.id.volumeBar)).setProgress(7);
		// No deliver is needed: the bar must set the volume at once on the UI thread.
		assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void leavingTheScreenShowsTheNotificationInTheForegroundWhileListening() throws Exception {
		listen(100, 100);
		// Clears earlier notifications so the one read below is the one posted on pause.
		notificationManager.cancelAll();
		host.controller.pause();
		host.deliver();
		TextView status = notificationView().findViewById(R.id.textView_notification_status);
		assertEquals(activity.getString(R.string.notification_running), status.getText().toString());
		assertEquals(R.drawable.ic_action_diapason_on, notificationIcon(R.id.imageButton_service));
		assertEquals(R.drawable.ic_action_outside, notificationIcon(R.id.imageButton_amplify));
		Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
		assertSame(notification, shadowOf(host.service).getLastForegroundNotification());
		assertEquals(new ComponentName(activity, MainActivity.class),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent());
	}

	@Test
	public void notificationButtonsSwitchListeningAndAmplificationAndClose() throws Exception {
		// Another service instance, created and destroyed, leaves no receiver to switch amplification back.
		Robolectric.buildService(AudioService.class).create().destroy();
		host.controller.pause();
		host.deliver();
		// With listening off, the amplification button alone must switch amplification, and the
		// activity's toggle must follow.
		sendNotificationButton("SWITCH_AMPLIFICATION");
		assertTrue(activity.amplifyToggle.isChecked());
		assertEquals(R.drawable.ic_action_indoor, notificationIcon(R.id.imageButton_amplify));
		sendNotificationButton("SWITCH_SERVICE");
		hear(100, 100);
		assertTrue(activity.serviceToggle.isChecked());
		sendNotificationButton("CLOSE_NOTIFICATION");
		assertFalse(host.service.isRunning());
		assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
	}

	@Test
	public void lostAudioFocusStopsTheRecorderAndUnpluggedHeadphonesStopListening() throws Exception {
		listen(100, 100);
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;
		// Called on the test thread; in response the service must abandon focus with this same
		// listener.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertSame(focus, shadowOf(audioManager).getLastAbandonedAudioFocusListener());

		// The system sends ACTION_AUDIO_BECOMING_NOISY when headphones are unplugged; the service
		// must then stop and the toggle go off.
		host.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		host.deliver();
		assertFalse(host.service.isRunning());
		assertFalse(activity.serviceToggle.isChecked());
	}

	@Test
	public void serviceStateReachesBothTogglesWithoutIntentsBack() throws Exception {
		// Calls back from another thread, so the update must reach the toggles through the main
		// looper, which is idled below.
		Thread service = new Thread(() -> activity.onStateChanged(true, true));
		service.start();
		service.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.serviceToggle.isChecked());
		assertTrue(activity.amplifyToggle.isChecked());
		// Showing the service's state must not send an intent back to the service.
		assertNull(shadowOf(host.app).peekNextStartedService());
	}

	@Test
	public void switchesBeforeTheServiceIsBoundSendNothing() {
		// Only created, never bound to the service, so the clicks must send no intent.
		MainActivity unbound = Robolectric.buildActivity(MainActivity.class).create().get();
		unbound.serviceToggle.performClick();
		unbound.amplifyToggle.performClick();
		assertNull(shadowOf(host.app).peekNextStartedService());
	}

	@Test
	public void stateIsSavedOnPauseReadBackOnResumeAndKeptAcrossInstances() {
		activity.amplifyToggle.performClick();
		((SeekBar) activity.findViewById(R.id.volumeBar)).setProgress(5);
		// Pausing saves the state; the interstitial due time is read to check that a second
		// instance leaves it unchanged.
		host.controller.pause().stop();
		long due = prefs.getLong(KEY + "DATE_SHOW_INSTERSTITIAL", 0);

		// A second instance must restore the toggle and the volume from the preferences and keep
		// the due time through its own pause.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().pause().get();
		assertTrue(again.amplifyToggle.isChecked());
		assertEquals(5, ((SeekBar) again.findViewById(R.id.volumeBar)).getProgress());
		assertEquals(due, prefs.getLong(KEY + "DATE_SHOW_INSTERSTITIAL", 0));

		// Instance state alone must restore the toggle, overriding the change made after saving.
		Bundle state = new Bundle();
		again.onSaveInstanceState(state);
		again.amplifyToggle.setChecked(false);
		again.onRestoreInstanceState(state);
		assertTrue(again.amplifyToggle.isChecked());
	}

	@Test
	public void shareItemOffersTheShareMessageAndTheStoreLink() throws Exception {
		// A made-up share target gives the share provider exactly one activity to list.
		ComponentName target = new ComponentName("org.example.share", "org.example.share.Share");
		shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(target);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(target, filter);
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		ShareActionProvider share = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_item_share));
		SubMenu targets = menu.addSubMenu("targets");
		// Fills the submenu as the action provider does when opened; invoking the first item sends
		// the share intent to that target.
		share.onPrepareSubMenu(targets);
		((MenuItemImpl) targets.getItem(0)).invoke();
		Intent sent = shadowOf(host.app).getNextStartedActivity();
		assertEquals(target, sent.getComponent());
		assertEquals(activity.getString(R.string.share_message)
				+ "  https://play.google.com/store/apps/details?id=com.bravatix.superear.earbooster",
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rateOpensTheStorePageAndOnlyLogsWhereNoAppTakesIt() {
		shadowOf(activity).clickMenuItem(R.id.menu_rate_me);
		assertEquals("market://details?id=com.bravatix.superear.earbooster",
				shadowOf(host.app).getNextStartedActivity().getDataString());
		// With checkActivities on, starting an activity that nothing resolves throws, and the app
		// must only log it, so nothing is started.
		shadowOf(host.app).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.menu_rate_me);
		assertNull(shadowOf(host.app).getNextStartedActivity());
	}

	// Stores the due time, marks the activity listening without sending anything so the click
	// turns listening off, then cycles pause and resume; returns the stored due time.
	private long switchOffWhenDue(long due) {
		host.controller.pause();
		prefs.edit().putLong(KEY + "DATE_SHOW_INSTERSTITIAL", due).commit();
		host.controller.resume();
		activity.onStateChanged(true, false);
		activity.serviceToggle.performClick();
		host.deliver();
		host.controller.pause();
		host.controller.resume();
		return prefs.getLong(KEY + "DATE_SHOW_INSTERSTITIAL", 0);
	}

	private long logged(String tag, String what) {
		return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(what)).count();
	}

	@Test
	public void bannerReportsItsEventsAndADueInterstitialIsShownOrRequested() {
		// A click reports opened then closed, and the load posted during launch reported adLoaded
		// once.
		activity.findViewById(R.id.banner).performClick();
		assertEquals(1, logged("Analytics", "&ea=adLoaded"));
		assertEquals(1, logged("Analytics", "&ea=adOpen"));
		assertEquals(1, logged("Analytics", "&ea=adClosed"));

		long past = System.currentTimeMillis() - 1000;
		// A past due time shows the interstitial and moves the due time at least 39 minutes ahead.
		assertTrue(switchOffWhenDue(past) >= System.currentTimeMillis() + 39 * 60000);
		assertEquals(1, logged("Ads", "interstitial shown"));
		// Once shown, the interstitial is used up, so the next due switch-off shows nothing and
		// keeps the due time, but requests a new ad, which the third call shows.
		assertEquals(past, switchOffWhenDue(past));
		assertEquals(1, logged("Ads", "interstitial shown"));
		switchOffWhenDue(past);
		assertEquals(2, logged("Ads", "interstitial shown"));
	}

	@Test
	public void appBuildsOneTrackerPerTypeAndHandsTheSameOneOutAgain() {
		App app = (App) activity.getApplication();
		// The activity must hold the app's cached APP_TRACKER, and another type must give another
		// tracker.
		Tracker appTracker = app.getTracker(TrackerType.APP_TRACKER);
		assertSame(activity.tracker, appTracker);
		assertSame(app.getTracker(TrackerType.GLOBAL_TRACKER), app.getTracker(TrackerType.GLOBAL_TRACKER));
		assertNotSame(appTracker, app.getTracker(TrackerType.GLOBAL_TRACKER));
	}
}
