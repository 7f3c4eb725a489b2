package com.bravatix.superear.earbooster.Service;

import android.os.Binder;

public class ServiceBinder extends Binder {
    final AudioService service;

    public ServiceBinder(AudioService service) {
        this.service = service;
    }

    public AudioService getService() {
        return service;
    }
}
