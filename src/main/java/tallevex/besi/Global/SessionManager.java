package tallevex.besi.Global;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps small session values, such as the push token, in the "Session" preferences file.
 */
public class SessionManager {
    public static final String CLASS_NAME = "Session";
    private SharedPreferences preferences;

    public SessionManager(Context context) {
        preferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
