/*
 * Stops the shared recorder on every audio focus change, whether focus is lost, ducked or
 * regained, because the change value is never inspected.
 */
package com.bravatix.superear.earbooster.Service;

import android.media.AudioManager;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final AudioRecorder recorder;

    AudioFocusListener(AudioRecorder audioRecorder) {
        recorder = audioRecorder;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        recorder.stopRecording();
    }
}
