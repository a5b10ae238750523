// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging): the service
// base class the app's push service extends. Nothing delivers messages here; a test may call
// onMessageReceived itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
