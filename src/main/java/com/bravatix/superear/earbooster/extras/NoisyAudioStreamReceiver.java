/*
 * Forwards every broadcast it receives to AudioService by retargeting the received intent at that
 * service and starting it, so the service sees the original action and extras. Audio becoming
 * noisy and the notification actions are recognised, but unmatched actions are forwarded the same
 * way.
 */
package com.bravatix.superear.earbooster.extras;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.bravatix.superear.earbooster.Service.AudioService;

public class NoisyAudioStreamReceiver extends BroadcastReceiver {
    @Override 
    public void onReceive(Context context, Intent intent) {
    	Log.v("AUDIOMETER", "NoisyAudioStreamReceiver() intent " + intent.getAction());
        // A null action matches none of the branches, because each comparison calls equals on the
        // constant.
        String action = intent.getAction();
        // The created intents are discarded; the received intent is forwarded to the service as is.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
        	new Intent("com.bravatix.superear.earbooster.ACTION_STOP_SERVICE");
        }
        else if ("com.bravatix.superear.earbooster.ACTION_NOTIFICATION_SWITCH_SERVICE".equals(action))
        {
        	new Intent("com.bravatix.superear.earbooster.ACTION_NOTIFICATION_SWITCH_SERVICE");
        }
        else if ("com.bravatix.superear.earbooster.ACTION_NOTIFICATION_SWITCH_AMPLIFICATION".equals(action))
        {
        	new Intent("com.bravatix.superear.earbooster.ACTION_NOTIFICATION_SWITCH_AMPLIFICATION");
        }
        else if ("com.bravatix.superear.earbooster.ACTION_NOTIFICATION_CLOSE_NOTIFICATION".equals(action))
        {
        	new Intent("com.bravatix.superear.earbooster.ACTION_NOTIFICATION_CLOSE_NOTIFICATION");
        }
        else if ("com.bravatix.superear.earbooster.ACTION_UPDATE_NOTIFICATION".equals(action))
        {
        	new Intent("com.bravatix.superear.earbooster.ACTION_UPDATE_NOTIFICATION");
        }
        // setClass makes the intent explicit while leaving its action unchanged, so the service
        // can branch on the same action string it was broadcast with.
        intent.setClass(context, AudioService.class);
        context.startService(intent);
    }
}
