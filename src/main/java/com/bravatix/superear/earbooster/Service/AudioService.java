/*
 * An Android service that wraps AudioThread behind start, stop and toggle operations and shows the
 * state in a notification. Commands arrive as intent actions in onStartCommand, or as direct calls
 * from clients bound through AudioBinder. startAudio, stopAudio and AudioThread.setAmplify write
 * static status text and icons, which buildNotification reads. updateNotification puts the service
 * in or out of the foreground depending on AudioThread.isRunning and then informs the
 * StateListener callback. The redraw is usually triggered by the update action that AudioRecorder
 * sends after each state change.
 */
package com.bravatix.superear.earbooster.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.bravatix.superear.earbooster.MainActivity;
import com.bravatix.superear.earbooster.R;
import com.bravatix.superear.earbooster.extras.App;
import com.bravatix.superear.earbooster.extras.NoisyAudioStreamReceiver;
import com.bravatix.superear.earbooster.extras.StateListener;

public class AudioService extends Service {

    /**
     * Stays null until startAudio or stopAudio runs, so a notification built before either one has
     * no status text.
     */
    private static String statusText;
    private static int serviceIcon = R.drawable.ic_action_diapason_off;
    /**
     * Parsed from a string resource in the constructor, so that resource must hold a plain integer
     * or construction throws NumberFormatException.
     */
    private static int notificationId;
    private final IBinder binder = new AudioBinder(this);
    private static boolean customNotificationView = true;
    /**
     * Cleared only by the close action; while it is false, updateNotification removes the service
     * from the foreground and cancels all notifications.
     */
    private static boolean notificationEnabled = true;
    /**
     * Package-visible so that AudioThread.setAmplify can swap the amplify button icon.
     */
    static int amplifyIcon = R.drawable.ic_action_outside;
    /**
     * Holds the single receiver registered for all five filters, so onDestroy can unregister it
     * with one call.
     */
    protected static BroadcastReceiver noiseReceiver;

    public AudioService() {
        // Uses the application context because the service's own context is not attached yet while
        // its constructor runs.
        notificationId = Integer.parseInt(App.getAppContext().getString(R.string.notification_id));

        registerReceivers();
    }

    /**
     * Flips the amplify state through AudioThread, which also swaps amplifyIcon; a
     * NullPointerException is only logged.
     */
    public static void toggleAmplify() {
        try {
            AudioThread.setAmplify(!AudioThread.isAmplifyEnabled());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void registerReceivers() {
        Context context = App.getAppContext();

        noiseReceiver = new NoisyAudioStreamReceiver();
        IntentFilter filterAudioNoisy = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        IntentFilter filterSwitchService = new IntentFilter("com.bravatix.superear.earbooster.ACTION_NOTIFICATION_SWITCH_SERVICE");
        IntentFilter filterSwitchAmplification = new IntentFilter("com.bravatix.superear.earbooster.ACTION_NOTIFICATION_SWITCH_AMPLIFICATION");
        IntentFilter filterCloseNotification = new IntentFilter("com.bravatix.superear.earbooster.ACTION_NOTIFICATION_CLOSE_NOTIFICATION");
        IntentFilter filterUpdateNotification = new IntentFilter("com.bravatix.superear.earbooster.ACTION_UPDATE_NOTIFICATION");
        // only senders holding this app's signature permission reach the app's own actions
        String permission = "com.bravatix.superear.earbooster.permission.NOTIFICATION_ACTION";

        // The system's becoming-noisy broadcast is registered without a permission, since the
        // system sends it and not this app.
        context.registerReceiver(noiseReceiver, filterAudioNoisy);
        context.registerReceiver(noiseReceiver, filterSwitchService, permission, null);
        context.registerReceiver(noiseReceiver, filterSwitchAmplification, permission, null);
        context.registerReceiver(noiseReceiver, filterCloseNotification, permission, null);
        context.registerReceiver(noiseReceiver, filterUpdateNotification, permission, null);

    }

    private Notification buildNotification() {
        // The status bar icon is always the "on" drawable; serviceIcon only shows inside the
        // custom view.
        Notification notification = new Notification(R.drawable.ic_action_diapason_on, statusText, System.currentTimeMillis());
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification body opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (customNotificationView) {
            RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification);
            notificationView.setImageViewResource(R.id.imageButton_service, serviceIcon);
            notificationView.setImageViewResource(R.id.imageButton_amplify, amplifyIcon);
            notificationView.setTextViewText(R.id.textView_notification_status, statusText);

            notification.contentView = notificationView;
            notification.contentIntent = pendingIntent;

            Intent switchService = new Intent("com.bravatix.superear.earbooster.ACTION_NOTIFICATION_SWITCH_SERVICE");
            // All three broadcast PendingIntents use request code 0, but they stay distinct
            // because their intent actions differ.
            PendingIntent switchServiceIntent = PendingIntent.getBroadcast(App.getAppContext(), 0, switchService, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationView.setOnClickPendingIntent(R.id.imageButton_service, switchServiceIntent);

            Intent switchAmplification = new Intent("com.bravatix.superear.earbooster.ACTION_NOTIFICATION_SWITCH_AMPLIFICATION");
            PendingIntent switchAmplifyIntent = PendingIntent.getBroadcast(App.getAppContext(), 0, switchAmplification, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationView.setOnClickPendingIntent(R.id.imageButton_amplify, switchAmplifyIntent);

            Intent closeNotification = new Intent("com.bravatix.superear.earbooster.ACTION_NOTIFICATION_CLOSE_NOTIFICATION");
            PendingIntent closeNotificationIntent = PendingIntent.getBroadcast(App.getAppContext(), 0, closeNotification, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationView.setOnClickPendingIntent(R.id.imageButton_close, closeNotificationIntent);

        } else {
            // Fallback used when the custom layout is turned off; it shows only the app name and
            // the status text.
            notification.setLatestEventInfo(this, getString(R.string.app_name), statusText, pendingIntent);
        }

        return notification;
    }

    private void updateNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (notificationEnabled) {
            Notification notification = buildNotification();

            // The service is foreground only while audio runs. stopForeground(true) removes the
            // notification, and the notify call below posts it again, so a stopped state still
            // leaves a visible notification.
            if (AudioThread.isRunning()) {
                startForeground(notificationId, notification);
            } else {
                stopForeground(true);
            }

            nm.notify(notificationId, notification);
        } else {
            stopForeground(true);
            nm.cancelAll();
        }

        // The callback runs even when the notification is turned off, so the UI state stays
        // current either way.
        AudioThread.notifyCallback();
    }

    public void setAmplifyLevel(int level) {
        AudioThread.setGain(level);
    }

    public void setCallback(StateListener callback) {
        AudioThread.setCallback(callback);
    }

    /**
     * Returns true unless stopRunning throws. The stopForeground argument is not read here, and
     * the redraw relies on the update action sent by AudioRecorder.stopRecording.
     */
    public boolean stopAudio(boolean stopForeground) {
        Log.d("AudioService", "AudioService.stopService()");
        boolean serviceStopped = false;

        try {
            AudioThread.stopRunning();
            serviceIcon = R.drawable.ic_action_diapason_off;
            statusText = App.getAppContext().getString(R.string.notification_stopped);
            serviceStopped = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serviceStopped;
    }

    /**
     * AudioThread.startRunning only starts a thread. A missing headset or refused focus fails on
     * that thread, so this method still returns true and sets the "running" text.
     */
    public boolean startAudio() {
        Log.d("AudioService", "AudioService.startService()");
        boolean serviceStarted = false;

        try {
            AudioThread.startRunning();
            serviceIcon = R.drawable.ic_action_diapason_on;
            statusText = App.getAppContext().getString(R.string.notification_running);
            serviceStarted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serviceStarted;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Unregistering once removes all five filters registered for noiseReceiver.
        App.getAppContext().unregisterReceiver(noiseReceiver);
        super.onDestroy();
    }

    /**
     *
     * @param intent: Intent which called this service
     * @return START_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a START_STICKY restart the system may pass a null intent, and that case is
        // ignored.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            customNotificationView = true;

            if (action.equals("com.bravatix.superear.earbooster.ACTION_SHOW_NOTIFICATION")) {
                notificationEnabled = true;
                updateNotification();
            } else if (action.equals("com.bravatix.superear.earbooster.ACTION_START_SERVICE")) {
                notificationEnabled = true;
                startAudio();
            } else if (action.equals("com.bravatix.superear.earbooster.ACTION_STOP_SERVICE") || action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                notificationEnabled = true;
                stopAudio(false);
            } else if (action.equals("com.bravatix.superear.earbooster.ACTION_NOTIFICATION_CLOSE_NOTIFICATION")) {
                notificationEnabled = false;
                // Turning off notificationEnabled first means the update that follows the stop
                // cancels the notification instead of reposting it.
                stopAudio(true);
            } else if (action.equals("com.bravatix.superear.earbooster.ACTION_NOTIFICATION_SWITCH_SERVICE")) {
                // Unlike the other branches, this one leaves notificationEnabled unchanged.
                toggleService();
            } else if (action.equals("com.bravatix.superear.earbooster.ACTION_NOTIFICATION_SWITCH_AMPLIFICATION")) {
                notificationEnabled = true;
                toggleAmplify();
            } else if (action.equals("com.bravatix.superear.earbooster.ACTION_SCREEN_OFF")) {
                // screen state changes need no handling
            } else if (action.equals("com.bravatix.superear.earbooster.ACTION_SCREEN_ON")) {
                // screen state changes need no handling
            } else if (action.equals("com.bravatix.superear.earbooster.ACTION_UPDATE_NOTIFICATION")) {
                updateNotification();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, with a possibly
        // null intent.
        return START_STICKY;
    }

    public void toggleService() {
        // Decides from AudioThread's running flag, which run sets only once the thread has
        // started.
        if (AudioThread.isRunning()) {
            stopAudio(true);
        } else {
            startAudio();
        }
    }

    public void setVolume(int volume) {
        AudioThread.setVolume(volume);
    }

    public boolean isRunning() {
        return AudioThread.isRunning();
    }

}
