// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService: a Service that calls
// onTokenRefresh each time it is started, then stops. It also gives FirebaseInstanceId the
// application Context it keeps the token with.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.useContext(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called when the token may have changed; override to read the new one. */
    public void onTokenRefresh() {
    }
}
