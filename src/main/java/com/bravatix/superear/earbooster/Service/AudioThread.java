/*
 * Runs AudioRecorder.recordLoop on one background thread and gives AudioService static entry
 * points to it. startRunning uses instance to avoid starting a second thread. stopRunning clears
 * instance and the running flag and stops the recorder, so a later start creates a fresh thread.
 * Every call shares one lazily created AudioRecorder through getRecorder, and the StateListener
 * callback is told running and amplify state on request.
 */
package com.bravatix.superear.earbooster.Service;

import android.app.Activity;
import android.util.Log;

import com.bravatix.superear.earbooster.R;
import com.bravatix.superear.earbooster.extras.ActivityUtils;
import com.bravatix.superear.earbooster.extras.StateListener;

public class AudioThread extends Thread {

    private static StateListener callback;
    private static AudioThread instance;
    static volatile boolean running = false;
    private static AudioRecorder recorder;

    private AudioThread() { }

    public static synchronized void startRunning() {
        Log.d("AudioService", "startRunning()");
        if (instance == null) {
            instance = new AudioThread();
            instance.start();
        }
    }

    protected static void setCallback(StateListener callback) {
        AudioThread.callback = callback;
    }

    /**
     * Not synchronized. It clears instance before stopping the recorder, so a startRunning call
     * afterwards can create a new thread.
     */
    public static void stopRunning() {
        running = false;
        instance = null;
        try {
            getRecorder().stopRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void setAmplify(boolean enable) {
        AudioService.amplifyIcon = enable ? R.drawable.ic_action_indoor : R.drawable.ic_action_outside;
        getRecorder().setAmplifyEnabled(enable);
    }

    protected static void notifyCallback() {
        if (callback != null)
            callback.onStateChanged(running, isAmplifyEnabled());
    }

    static void setGain(int level) {
        getRecorder().setGain(level);
    }

    static void setVolume(int volume) {
        getRecorder().setVolume(volume);
    }

    protected static boolean isAmplifyEnabled() {
        return getRecorder().isAmplifyEnabled();
    }

    protected static boolean isRunning() {
        return running;
    }

    private static AudioRecorder getRecorder() {
        // Created on first use by any static call, and the one AudioRecorder is kept across thread
        // restarts.
        recorder = recorder != null ? recorder : new AudioRecorder();
        return recorder;
    }

    @Override
    public void run() {
        // Set only when the thread runs, so isRunning can still report false just after
        // startRunning returns.
        running = true;

        try {
            getRecorder().recordLoop();
        } catch (Exception e) {
            // The registered callback must be an Activity here, because it is cast before being
            // passed to ActivityUtils.
            ActivityUtils.setActivity((Activity) callback);
            e.printStackTrace();
            // Resets instance and running so that a later startRunning can try again.
            stopRunning();
        }
    }
}
