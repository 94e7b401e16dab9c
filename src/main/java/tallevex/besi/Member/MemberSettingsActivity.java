/*
 * Shows the settings screen: a toolbar with an up arrow and the settings title, and a
 * SettingsFragment loaded from pref_settings. The fragment is added only on a fresh start. On
 * recreation the framework restores the existing fragment, so adding it again would stack a second
 * copy. When no member is logged in, the fragment removes the "account" preference, so those
 * entries are reachable only while logged in.
 */
package tallevex.besi.Member;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import tallevex.besi.Global.CT;
import tallevex.besi.R;

/**
 * The app's settings: whether new-message notifications ring, and with which sound (the keys
 * the push service reads), and a way to change the password while logged in.
 */
public class MemberSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_settings);
        CT.statusBar(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.txt_main_title)).setText(R.string.label_settings);
        // A non-null state means the activity is being recreated, and the fragment manager has
        // already restored the fragment into container_settings.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container_settings, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key, finishing this screen instead of
        // navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_settings);
            // Member.getInstance returning null means no one is logged in, so the "account" group
            // is removed from the screen built just above.
            if (Member.getInstance(getActivity()) == null) {
                getPreferenceScreen().removePreference(findPreference("account"));
            }
        }
    }
}
