// Stand-in for the Iterable SDK's push handling: it claims Iterable's own pushes (their data
// carries an "itbl" entry) and registers a refreshed token for the current user.
package com.iterable.iterableapi;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public class IterableFirebaseMessagingService {
    private static final String ITERABLE_DATA_KEY = "itbl";

    public static boolean handleMessageReceived(Context context, RemoteMessage remoteMessage) {
        return remoteMessage.getData().containsKey(ITERABLE_DATA_KEY);
    }

    public static void handleTokenRefresh() {
        IterableApi.getInstance().registerForPush();
    }
}
