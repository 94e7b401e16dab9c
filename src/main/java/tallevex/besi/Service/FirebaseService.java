/*
 * Turns incoming Firebase data messages into system notifications whose tap opens a screen chosen
 * by the message type. onMessageReceived hands the message to notif, which stores its data map in
 * mReceiceData and then calls sendNotification; that method asks getOpenIntent for the target
 * activity, so the field must be set before either of them runs. ORDER messages open the order
 * detail for an invoice and get sound, vibration and lights, and TOPIC messages open a web page
 * without these. Other types post nothing. A second path reads the same keys from the extras of an
 * Intent held in mReceiveIntent.
 */
package tallevex.besi.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import tallevex.besi.Global.Api;
import tallevex.besi.MainActivity;
import tallevex.besi.Order.OrderDetailActivity;
import tallevex.besi.R;
import tallevex.besi.Web.WebViewerActivity;

import java.util.Date;
import java.util.Map;

public class FirebaseService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Intent whose extras are read instead of the data map; getOpenIntent and sendNotification
     * consult it only while mReceiceData is null.
     */
    private Intent mReceiveIntent;
    /**
     * Data payload of the last message that had a non-null map; notif overwrites it but never
     * clears it, so it stays set across later calls.
     */
    private Map<String,String> mReceiceData;

    //Tipe Notif
    private static final String TYPE_USERTYPE = "USERTYPE";
    private static final String TYPE_USER = "USER";
    private static final String TYPE_TOPIC = "TOPIC";
    private static final String TYPE_FOLLOW = "FOLLOW";
    private static final String TYPE_COMMENT = "COMMENT";
    private static final String TYPE_TRUCK_LOCATION = "TRUCK_LOCATION";
    private static final String TYPE_CHAT = "CHAT";
    /**
     * ORDER and TOPIC are the only types compared against below, and the type value must match
     * exactly, case included.
     */
    private static final String TYPE_ORDER = "ORDER";

    private SharedPreferences prefs;


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        notif(remoteMessage);
        Log.e("notif", remoteMessage.getData() + "");
    }


    /**
     * Copies the map into the field before sendNotification reads it; a null map returns at once
     * and leaves the previous map in place.
     */
    private void notif(RemoteMessage remoteMessage){
        if(remoteMessage.getData() != null){
            mReceiceData = remoteMessage.getData();
            sendNotification();
        } else{
            return;
        }
    }

    /**
     * Sets mReceiveIntent, but sendNotification reads it only while mReceiceData is still null, so
     * a map from an earlier data message takes precedence.
     */
    private void notif(Intent intent){
        mReceiveIntent = intent;
        sendNotification();
    }

    /**
     * Picks the activity to open. A type of ORDER gives OrderDetailActivity with the invoice
     * extra, and TOPIC gives WebViewerActivity with title and link. Any other type, or no type at
     * all, falls back to MainActivity.
     */
    private Intent getOpenIntent(){
        if( mReceiceData != null && mReceiceData.containsKey(Api.PARAM_TYPE) ){
            if(mReceiceData.get(Api.PARAM_TYPE).equals(TYPE_ORDER)){
                Intent openIntent = new Intent (this, OrderDetailActivity.class);
                try {
                    openIntent.putExtra(Api.PARAM_INVOICE_NUMBER, mReceiceData.get(Api.PARAM_INVOICE_NUMBER));
                    // NEW_TASK lets the activity start from a service context;
                    // EXCLUDE_FROM_RECENTS keeps the opened screen out of the recents list.
                    openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    return openIntent;
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            else if(mReceiceData.get(Api.PARAM_TYPE).equals(TYPE_TOPIC)){
                Intent openIntent = new Intent (this, WebViewerActivity.class);
                try {
                    openIntent.putExtra(Api.PARAM_TITLE, mReceiceData.get(Api.PARAM_TITLE));
                    openIntent.putExtra(Api.PARAM_LINK, mReceiceData.get(Api.PARAM_LINK));
                    openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    return openIntent;
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else if(mReceiveIntent != null){
            // hasExtra is checked first so a missing type falls through to MainActivity.
            if( mReceiveIntent.hasExtra(Api.PARAM_TYPE) && mReceiveIntent.getExtras().getString(Api.PARAM_TYPE).equals(TYPE_ORDER)){
                Intent openIntent = new Intent (this, OrderDetailActivity.class);
                try {
                    openIntent.putExtra(Api.PARAM_INVOICE_NUMBER, mReceiveIntent.getExtras().getString(Api.PARAM_INVOICE_NUMBER));
                    openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    return openIntent;
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        return new Intent(this, MainActivity.class);
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }

    /**
     * Builds and shows a notification from the received data.
     */
    private void sendNotification() {
        Log.e("receive", mReceiceData + "");

        int smallNotif;

        if(mReceiceData != null){

            // Read on each call so a changed sound setting applies to the next notification.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Seconds since the epoch wrapped into int range: 1,700,000,000,500 ms becomes
            // 1,700,000,000, which is below Integer.MAX_VALUE and so unchanged. It serves as both
            // the notification id and the PendingIntent request code. Notifications in different
            // seconds therefore stay separate, while two in the same second share an id and the
            // later replaces the earlier.
            int notificationId = (int) (((new Date()).getTime() / 1000L) % Integer.MAX_VALUE);

            Intent openIntent = getOpenIntent();

            // Adds CLEAR_TOP to whatever getOpenIntent returned, including the MainActivity
            // fallback, which had no flags.
            openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets the pending intent launch only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, openIntent,
                    PendingIntent.FLAG_ONE_SHOT);

            // Both sides are fixed literals, so only the third test is true and the icon is always
            // R.drawable.logo.
            if ("GUDANG FOOD".equals("SYANA")){
                smallNotif = R.drawable.syana512;
            }else if ("GUDANG FOOD".equals("FRESH N JUMP")){
                smallNotif = R.drawable.freshnjump512;
            }else if ("GUDANG FOOD".equals("GUDANG FOOD")){
                smallNotif = R.drawable.logo;
            }else if ("GUDANG FOOD".equals("STORE2")){
                smallNotif = R.drawable.iconctstore;
            }else if("GUDANG FOOD".equals("IGROSSOKE")) {
                smallNotif = R.drawable.igrossnotif;
            }else {
                smallNotif = R.drawable.ic_launcher;
            }

            // Calling equals on the constant keeps a missing type key from throwing.
            if (TYPE_ORDER.equals(mReceiceData.get(Api.PARAM_TYPE))) {

                // When both message and content keys exist, content wins because it is read
                // second; with neither, the body is empty.
                String txt = "";

                if(mReceiceData.containsKey(Api.PARAM_MESSAGE))
                    txt = mReceiceData.get(Api.PARAM_MESSAGE);

                if (mReceiceData.containsKey(Api.PARAM_CONTENT))
                    txt = mReceiceData.get(Api.PARAM_CONTENT);

                // The channel id "Store" matches the channel created below on Android O and later;
                // Html.fromHtml renders markup in both the collapsed text and the big-text view.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Store")
                        .setSmallIcon(smallNotif)
                        .setColor(getResources().getColor(R.color.primary_apps))
                        .setContentTitle(mReceiceData.get(Api.PARAM_TITLE))
                        .setContentText(Html.fromHtml(txt))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(Html.fromHtml(txt)))
                        .setAutoCancel(true);

                // If the user enabled the new-message setting, the stored ringtone URI string is
                // used; otherwise the system default notification sound plays.
                if(prefs.getBoolean("notifications_new_message", false)) {
                    notificationBuilder.setSound(Uri.parse(prefs.getString("notifications_new_message_ringtone", "")));
                } else {
                    notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
                // Waits 500 ms, then alternates 500 ms of vibration with 500 ms pauses; the LEDs
                // flash cyan, 500 ms on and 500 ms off.
                notificationBuilder.setVibrate(new long[]{500, 500, 500, 500, 500});
                notificationBuilder.setLights(Color.CYAN, 500, 500);
                // Priority applies before Android O; from O on, the channel's IMPORTANCE_HIGH
                // governs instead.
                notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                notificationBuilder.setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // The channel is created before notify so it exists when the notification is
                // posted; creating it again with the same id keeps the single existing channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = "Store";
                    NotificationChannel channel = new NotificationChannel(
                            channelId,
                            Api.APP_NAME,
                            NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                }

                notificationManager.notify(notificationId, notificationBuilder.build());
            }
            else if (TYPE_TOPIC.equals(mReceiceData.get(Api.PARAM_TYPE))) {

                String txt = "";

                if(mReceiceData.containsKey(Api.PARAM_MESSAGE))
                    txt = mReceiceData.get(Api.PARAM_MESSAGE);

                if (mReceiceData.containsKey(Api.PARAM_CONTENT))
                    txt = mReceiceData.get(Api.PARAM_CONTENT);


                // Unlike the order branch, no sound, vibration or lights are set, so on O and
                // later the alert follows the channel's settings.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Store")
                        .setSmallIcon(smallNotif)
                        .setColor(getResources().getColor(R.color.primary_apps))
                        .setContentTitle(mReceiceData.get(Api.PARAM_TITLE))
                        .setContentText(Html.fromHtml(txt))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(Html.fromHtml(txt)))
                        .setAutoCancel(true).setChannelId("Store");

                notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                notificationBuilder.setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = "Store";
                    NotificationChannel channel = new NotificationChannel(
                            channelId,
                            Api.APP_NAME,
                            NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                }

                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            int notificationId = (int) (((new Date()).getTime() / 1000L) % Integer.MAX_VALUE);

            Intent openIntent = getOpenIntent();

            openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, openIntent,
                    PendingIntent.FLAG_ONE_SHOT);

            // Only ORDER intents post a notification here; the type extra must be present, since
            // getString's result is compared directly.
            if (mReceiveIntent.getExtras().getString(Api.PARAM_TYPE).equals(TYPE_ORDER)) {

                String txt = "";

                if(mReceiveIntent.hasExtra(Api.PARAM_MESSAGE))
                    txt = mReceiveIntent.getExtras().getString(Api.PARAM_MESSAGE);

                if (mReceiveIntent.hasExtra(Api.PARAM_CONTENT))
                    txt = mReceiveIntent.getExtras().getString(Api.PARAM_CONTENT);

                // Same fixed comparison as above, so the icon is again R.drawable.logo.
                if ("GUDANG FOOD".equals("SYANA")){
                    smallNotif = R.drawable.syana512;
                }else if ("GUDANG FOOD".equals("FRESH N JUMP")){
                    smallNotif = R.drawable.freshnjump512;
                }else if ("GUDANG FOOD".equals("GUDANG FOOD")){
                    smallNotif = R.drawable.logo;
                }else if ("GUDANG FOOD".equals("STORE2")){
                    smallNotif = R.drawable.iconctstore;
                }else {
                    smallNotif = R.drawable.ic_launcher;
                }

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(smallNotif)
                        .setColor(getResources().getColor(R.color.primary_apps))
                        .setContentTitle(mReceiveIntent.getExtras().getString(Api.PARAM_TITLE))
                        .setContentText(Html.fromHtml(txt))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(Html.fromHtml(txt)))
                        .setAutoCancel(true);

                if(prefs.getBoolean("notifications_new_message", false)) {
                    notificationBuilder.setSound(Uri.parse(prefs.getString("notifications_new_message_ringtone", "")));
                } else {
                    notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
                notificationBuilder.setVibrate(new long[]{500, 500, 500, 500, 500});
                notificationBuilder.setLights(Color.CYAN, 500, 500);
                notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                notificationBuilder.setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }


    }
}
