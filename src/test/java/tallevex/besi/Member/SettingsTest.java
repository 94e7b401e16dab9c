/*
 * Checks the settings screen by tapping its preference rows, found by title in the list of the
 * fragment in container_settings. The test opens the ringtone picker, hands a picked sound back as
 * the picker's result and reads the default shared preferences to see what was stored.
 */
package tallevex.besi.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import tallevex.besi.R;

/**
 * The settings screen: the notification sound, and the account entry of a logged-in member.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Taps the settings row with this title; false when the screen has none.
     */
    static boolean tap(Activity settings, int title) {
        // Uses the framework fragment manager, not the support one, and the standard list id to
        // reach the preference rows.
        ListView list = settings.getFragmentManager().findFragmentById(R.id.container_settings).getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items that are not Preferences, and rows with another title, are skipped;
            // the first match is tapped.
            if (adapter.getItem(i) instanceof Preference
                    && settings.getString(title).equals(((Preference) adapter.getItem(i)).getTitle().toString())) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                // Runs pending main-looper work so the click's effects exist before the caller
                // checks them.
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    @Test
    public void soundAndRingtoneAreKeptForThePushNotices() throws Exception {
        MemberSettingsActivity settings = Robolectric.buildActivity(MemberSettingsActivity.class).setup().get();
        // The test logs no member in, and the change-password row must be absent.
        assertFalse(tap(settings, R.string.label_change_pass));
        // One tap must leave notifications_new_message true, as the preference check below reads
        // it.
        assertTrue(tap(settings, R.string.label_custom_sound));
        assertTrue(tap(settings, R.string.label_ringtone));
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        // Answers the picker request with RESULT_OK and the picked URI, as the platform picker
        // would.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        assertTrue(prefs.getBoolean("notifications_new_message", false));
        // The sound is stored as its URI string.
        assertEquals(sound.toString(), prefs.getString("notifications_new_message_ringtone", ""));
    }
}
