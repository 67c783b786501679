// Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging, not served here): the base of an
// app's MESSAGING_EVENT service. Firebase Cloud Messaging is a push service with no server here, so nothing calls
// onNewToken but the app's own code or a test, and the service binds nothing.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    /** Called when the push service gives this installation a new token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
