/*
 * Checks how the app answers a web link and posts a test notice, under Robolectric. open sends a
 * VIEW intent for the link through the package manager, so the manifest's intent filters decide
 * which activity takes it, then creates DeepLinkActivity with the resolved intent. The notice test
 * builds HandleNotifActivity and reads what the notification manager received.
 */
package tallevex.besi.Global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tallevex.besi.MainActivity;

/**
 * A shop link opens the app, and the test notice shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private static Activity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Limiting the intent to this package keeps the resolution to the app's own activities.
        view.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's intent filter is what routes the link to DeepLinkActivity.
        Intent resolved = new Intent(view).setClassName(view.getPackage(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // Only create() runs, as the activity is expected to hand the link on and finish there.
        return Robolectric.buildActivity(DeepLinkActivity.class, resolved).create().get();
    }

    @Test
    public void linkWithoutPathOpensHome() {
        // A link with no path starts MainActivity and finishes.
        Activity link = open("https://besi.example");
        assertEquals(MainActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
        assertTrue(link.isFinishing());

        // A product path starts nothing here, yet the activity still finishes.
        Activity other = open("https://besi.example/product/12");
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }

    @Test
    public void testNoticeIsPostedOnTheStoreChannel() {
        // Setting up the activity must post exactly one notice, titled "test" with text "body", on
        // the "Store" channel named after the app.
        Robolectric.buildActivity(HandleNotifActivity.class).setup();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("test", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("body", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Store", posted.get(0).getChannelId());
        assertEquals(Api.APP_NAME, manager.getNotificationChannel("Store").getName().toString());
    }
}
