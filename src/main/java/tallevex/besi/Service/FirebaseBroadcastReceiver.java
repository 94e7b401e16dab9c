package tallevex.besi.Service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Redirects each received intent to FirebaseService and holds a wake lock until
 * completeWakefulIntent is called with that same intent.
 */
public class FirebaseBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that FirebaseService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                FirebaseService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
