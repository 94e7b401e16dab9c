/*
 * Most tests build FirebaseService or FirebaseInstanceIdService by hand and start it, then read
 * what it left: notifications from the shadow NotificationManager, or the server's
 * device-registration replies logged under the tag "Device token". A message intent carries its
 * data as string extras, and its PARAM_TYPE extra picks the screen the notification opens. The
 * receiver test instead goes through the manifest's broadcast receiver and starts the service that
 * receiver asks for. The token tests log a member in, either straight against the server or
 * through LoginActivity, and check the token and member id each registration carries.
 */
package tallevex.besi.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.SessionManager;
import tallevex.besi.Member.LoginActivity;
import tallevex.besi.Member.Member;
import tallevex.besi.Order.OrderDetailActivity;
import tallevex.besi.R;
import tallevex.besi.TestServer;
import tallevex.besi.Web.WebViewerActivity;

/**
 * Push messages become notifications that open the right screen, and the device's push token
 * reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @ClassRule
    public static TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /** A data message as the push service hands it to the app. */
    private static Intent message(String... keysAndValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException at the
        // last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The single posted notification, on the Store channel; returns the activity its tap opens. */
    private Intent tapOfOnlyNotification(String title, String text) {
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Store", notification.getChannelId());
        // From Android 8 the channel's sound and vibration settings are the ones that apply.
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("Store");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // Title and text are compared as plain strings, so tags in the message's text must be gone
        // from the notification, as the order and topic tests expect.
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The shadow of the content PendingIntent keeps the intent it was made from, which is the
        // activity a tap starts.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void orderNoticeOpensTheOrder() {
        Robolectric.buildService(FirebaseService.class, message(Api.PARAM_TYPE, "ORDER", Api.PARAM_TITLE, "Order paid",
                Api.PARAM_MESSAGE, "Order <b>INV-7</b> is paid", Api.PARAM_INVOICE_NUMBER, "INV-7")).create().startCommand(0, 1);

        // The message text "Order <b>INV-7</b> is paid" is expected back as "Order INV-7 is paid".
        Intent tap = tapOfOnlyNotification("Order paid", "Order INV-7 is paid");
        assertEquals(OrderDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("INV-7", tap.getStringExtra(Api.PARAM_INVOICE_NUMBER));
    }

    @Test
    public void topicNoticeOpensItsLink() {
        Robolectric.buildService(FirebaseService.class, message(Api.PARAM_TYPE, "TOPIC", Api.PARAM_TITLE, "Sale",
                Api.PARAM_MESSAGE, "Old text", Api.PARAM_CONTENT, "Steel <i>10%</i> off",
                Api.PARAM_LINK, Api.SERVER + "page/about")).create().startCommand(0, 1);

        // PARAM_CONTENT, not PARAM_MESSAGE, supplies the text of a TOPIC notice: "Steel <i>10%</i>
        // off" shows as "Steel 10% off", and "Old text" goes unused.
        Intent tap = tapOfOnlyNotification("Sale", "Steel 10% off");
        assertEquals(WebViewerActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Api.SERVER + "page/about", tap.getStringExtra(Api.PARAM_LINK));
        assertEquals("Sale", tap.getStringExtra(Api.PARAM_TITLE));
    }

    @Test
    public void messageOfNoKnownTypePostsNothing() {
        // Type CHAT and a message with no type both end without a notification.
        Robolectric.buildService(FirebaseService.class, message(Api.PARAM_TYPE, "CHAT", Api.PARAM_TITLE, "Hi")).create().startCommand(0, 1);
        Robolectric.buildService(FirebaseService.class, message(Api.PARAM_TITLE, "Hi")).create().startCommand(0, 1);
        assertTrue(posted().isEmpty());
    }

    @Test
    public void receivedBroadcastIsHandedToTheService() throws Exception {
        // The RECEIVE action is the one the manifest's receiver is looked up by.
        Intent received = message(Api.PARAM_TYPE, "ORDER", Api.PARAM_TITLE, "Order sent",
                Api.PARAM_MESSAGE, "On its way", Api.PARAM_INVOICE_NUMBER, "INV-8").setAction("com.google.android.c2dm.intent.RECEIVE");
        // Robolectric does not register the manifest's receivers itself: register the one it names.
        String receiver = app.getPackageManager().queryBroadcastReceivers(received, 0).get(0).activityInfo.name;
        // The receiver class is made with its no-argument constructor and registered for the
        // RECEIVE action only.
        app.registerReceiver((BroadcastReceiver) Class.forName(receiver).newInstance(), new IntentFilter(received.getAction()));
        app.sendOrderedBroadcast(received, null);
        // Idling delivers the broadcast; the receiver is expected to start FirebaseService.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FirebaseService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so the service is built here with the
        // recorded intent.
        Robolectric.buildService(FirebaseService.class, started).create().startCommand(0, 1);
        assertEquals("INV-8", tapOfOnlyNotification("Order sent", "On its way").getStringExtra(Api.PARAM_INVOICE_NUMBER));
    }

    /** The server's reply to the n-th device registration, as the app received it. */
    private static JSONObject deviceReply(int n) throws Exception {
        // n counts from 1; the wait ends once at least n replies are logged, and reply n is entry
        // n - 1.
        TestServer.await("device registration " + n, () -> ShadowLog.getLogsForTag("Device token").size() >= n);
        JSONObject reply = new JSONObject(ShadowLog.getLogsForTag("Device token").get(n - 1).msg);
        assertTrue(reply.toString(), Api.isResponseSuccess(reply));
        return reply.getJSONObject(Api.JSON_DATA);
    }

    @Test
    public void refreshedTokenIsKeptAndStoredForTheMember() throws Exception {
        Member member = TestServer.logIn(app, "push@besi.example");
        // The service is started with no intent; the assertions below expect it to keep the
        // current token in SessionManager and to register it with the server.
        Robolectric.buildService(FirebaseInstanceIdService.class).create().startCommand(0, 1);

        String token = new SessionManager(app).getString(Api.PARAM_ANDROID_ID);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
        JSONObject device = deviceReply(1);
        assertEquals(token, device.getString(Api.PARAM_ANDROID_ID));
        // While a member is logged in, the registration carries that member's id.
        assertEquals(member.getMemberId(), device.getInt("MemberID"));
    }

    @Test
    public void loginRegistersTheTokenKeptWhileLoggedOut() throws Exception {
        TestServer.post(Api.USER_REGISTER, Api.PARAM_NAME, "Sari", Api.PARAM_EMAIL, "login@besi.example",
                Api.PARAM_MEMBER_PASSWORD, "secret1");
        Robolectric.buildService(FirebaseInstanceIdService.class).create().startCommand(0, 1);
        String token = new SessionManager(app).getString(Api.PARAM_ANDROID_ID);
        // The member is registered but not logged in, so the first registration has no MemberID.
        assertFalse(deviceReply(1).has("MemberID"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_email)).setText("login@besi.example");
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Logging in makes a second registration, which carries the token kept before and the new
        // member's id.
        JSONObject device = deviceReply(2);
        assertEquals(token, device.getString(Api.PARAM_ANDROID_ID));
        assertEquals(Member.getInstance(app).getMemberId(), device.getInt("MemberID"));
    }
}
