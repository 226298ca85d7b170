/*
 * Stand-in for the Firebase Cloud Messaging client's FirebaseMessagingService, which no registry
 * here serves. It is a plain Service with the two hooks that the FCM host calls; the host itself
 * (or a test playing it) hands the message or token in.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
