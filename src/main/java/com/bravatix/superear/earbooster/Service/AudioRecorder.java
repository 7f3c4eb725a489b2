/*
 * Captures audio from the microphone and plays it straight back through the music stream,
 * optionally scaling each 16-bit sample by a shared gain. The constructor builds the record and
 * playback pair and the focus listener. recordLoop then runs a blocking capture-and-playback loop
 * on the calling thread until stopRecording clears the volatile running flag. Every start, stop or
 * amplify change sends an update action to AudioService so the notification is redrawn. gain and
 * amplifyEnabled are static, so all instances share them.
 */
package com.bravatix.superear.earbooster.Service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import com.bravatix.superear.earbooster.extras.App;

public class AudioRecorder {


    /**
     * Set by setGain as (level + 1) / 10; it only changes the audio when it is above 1 and
     * amplifyEnabled is true.
     */
    private static double gain = 1.0;
    private static boolean amplifyEnabled = false;
    private AudioRecord recorder;
    private AudioTrack track;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private int audioSource = MediaRecorder.AudioSource.CAMCORDER;
    private int sampleRate = 44100;
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * This is the minimum buffer for 44100 Hz stereo 16-bit audio, and it serves as the recorder
     * buffer, the track buffer and the size of each read chunk.
     */
    private int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    private int sampleBits = 16;
    private int channels = 1;
    /**
     * Volatile because stopRecording clears it from other threads while recordLoop polls it.
     */
    private volatile boolean running = false;
    private AudioManager audioManager;

    public AudioRecorder() {
        initAudio();
    }

    private void initAudio() {
        recorder = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                audioFormat, bufferSize, AudioTrack.MODE_STREAM);

        audioManager = (AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setParameters("noise suppression=auto");
        focusListener = new AudioFocusListener(this);
    }

    private void notifyServiceUpdate() {
        // Goes through startService rather than a direct call, so AudioService.onStartCommand
        // receives the update action and runs updateNotification.
        Intent i = new Intent("com.bravatix.superear.earbooster.ACTION_UPDATE_NOTIFICATION");
        i.setClass(App.getAppContext(), AudioService.class);
        App.getAppContext().startService(i);
    }

    public void recordLoop() {
        // Raised to urgent-audio priority because the whole loop runs on the calling thread,
        // normally AudioThread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        // Playback only starts with a wired headset or A2DP output. Otherwise an
        // IllegalThreadStateException is thrown for AudioThread.run to catch.
        if (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn()) {
            int audioFocusResponse = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (audioFocusResponse == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.d("AudioRecorder", "start() gain audio focus!!");
                byte[] buffer = new byte[bufferSize];

                running = true;
                try {
                    if (recorder == null || track == null) {
                        initAudio();
                    }
                    recorder.startRecording();
                    // The track is only started if it is not already playing, so a second loop on
                    // the same track does not call play twice.
                    if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                        track.play();
                    }
                    notifyServiceUpdate();
                    while (running) {
                        // res is the number of bytes read, and the loop writes exactly that many
                        // bytes to the track.
                        int res = recorder.read(buffer, 0, bufferSize);

                        if (AudioRecord.ERROR_INVALID_OPERATION != res) {
                            if (amplifyEnabled) {
                                // Levels 0 to 9 give a gain of 0.1 to 1.0, so they leave samples
                                // unchanged; only level 10 and above (gain 1.1 and more)
                                // amplifies.
                                if (gain > 1) {
                                    // scale 16-bit little-endian samples, clipped to the short range
                                    for (int i = 0; i + 1 < res; i += 2) {
                                        // Example: bytes 0x10, 0x27 form 10000. With gain 4 that
                                        // becomes 40000, which is clipped to 32767 and written
                                        // back as 0xFF, 0x7F.
                                        int sample = (int) ((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)) * gain);
                                        sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
                                        buffer[i] = (byte) sample;
                                        buffer[i + 1] = (byte) (sample >> 8);
                                    }
                                }
                            }
                            track.write(buffer, 0, res);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // the recorder may not be initialised, so stopRecording only notifies; focus goes here
                    running = false;
                    audioManager.abandonAudioFocus(focusListener);
                    AudioThread.stopRunning();
                }
            } else {
                Log.d("AudioRecorder", "start() Sorry, don't gain audio focus");
                throw new IllegalThreadStateException("don't gain audio focus!!!!");
            }

        } else {
            Log.d("AudioRecorder", "start() please connect the headsets!!!!");
            throw new IllegalThreadStateException("Please connect the headsets");
        }
    }

    public void setGain(int level) {
        // Example: level 0 gives 0.1, level 9 gives 1.0 and level 19 gives 2.0.
        gain = (level + 1) / 10d;
    }

    public void setAmplifyEnabled(boolean enable) {
        Log.d("AudioRecorder", "setVolumeAmplify(): " + enable);
        amplifyEnabled = enable;
        notifyServiceUpdate();
    }

    public void stopRecording() {
        Log.d("AudioRecorder", "stop()");
        // The running guard means repeated calls stop the track and recorder and abandon focus
        // only once, but the service is still notified each time.
        if (running) {
            running = false;
            track.stop();
            recorder.stop();
            audioManager.abandonAudioFocus(focusListener);
        }
        notifyServiceUpdate();
    }

    public void setVolume(int volume) {
        // Flags 0 means the volume changes without showing any system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public boolean isAmplifyEnabled() {
        return amplifyEnabled;
    }
}
