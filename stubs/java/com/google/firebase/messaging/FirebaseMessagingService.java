// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService: a Service that
// turns each Intent it is started with into a RemoteMessage (its String extras become the data)
// and passes it to onMessageReceived. Nothing is received over the network: whoever starts the
// service with such an Intent plays the push server.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.useContext(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // Releases the wake lock of an Intent started by WakefulBroadcastReceiver (no-op otherwise).
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void handleIntent(Intent intent) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
        onMessageReceived(new RemoteMessage(data));
    }

    /** Called for each received message; override to handle it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
