package tallevex.besi.Global;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;

import tallevex.besi.R;

/**
 * Posts a fixed test notification when created.
 */
public class HandleNotifActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The vibration pattern alternates wait and vibrate periods of 1000 ms each.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(HandleNotifActivity.this, "Store")
                        .setSmallIcon(R.drawable.syana512)
                        .setContentTitle("test")
                        .setContentText("body")
                        .setAutoCancel(true)
                        .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
//Heads-up notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);


        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
// For API 26+, you need to create a NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "Store";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    Api.APP_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every launch.
            mNotificationManager.createNotificationChannel(channel);
        }

// mNotificationId is a unique integer your app uses to identify the
// notification. For example, to cancel the notification, you can pass its ID
// number to NotificationManager.cancel().
        int mNotificationId = 0;
// Builds the notification and issues it.
        mNotificationManager.notify(mNotificationId, mBuilder.build());



    }
}
