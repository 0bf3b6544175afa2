package com.ixvoro.statusforwhatsapp;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

/**
 * Gets this install's push token and hands it to the screens listening for "RegistrationSuccess"
 * (extra "token"), or tells them "RegistrationError".
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent registration;
        try {
            String token = InstanceID.getInstance(this).getToken(getPackageName(), "GCM");
            registration = new Intent("RegistrationSuccess");
            registration.putExtra("token", token);
        } catch (Exception e) {
            registration = new Intent("RegistrationError");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(registration);
    }
}
