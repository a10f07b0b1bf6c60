// Stand-in for Firebase Cloud Messaging's service base (the served client needs Google Play
// services and Firebase's servers, which are not here). Whoever delivers a push or a new token
// calls these; they do nothing themselves.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
