/*
 * Hands a bound client the AudioService instance it was built with, so the client can call the
 * service directly.
 */
package com.bravatix.superear.earbooster.Service;

import android.os.Binder;

public class AudioBinder extends Binder {
    final AudioService service;

    public AudioBinder(AudioService service) {
        this.service = service;
    }

    public AudioService getService() {
        return service;
    }
}
