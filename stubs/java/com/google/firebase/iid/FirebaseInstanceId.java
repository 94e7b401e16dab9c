// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: hands out this device's push
// token. The token is a random UUID made once and kept in the application's SharedPreferences; the
// Context for that comes from the Firebase services' onCreate. Until one has run, the token is
// kept for the life of the process only. Nothing is sent over the network.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "com.google.firebase.iid.stand-in";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private static Context appContext;
    private String processToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: called by the services' onCreate, since this stand-in cannot find the app itself. */
    public static synchronized void useContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public synchronized String getToken() {
        if (appContext == null) {
            if (processToken == null) {
                processToken = UUID.randomUUID().toString();
            }
            return processToken;
        }
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_TOKEN)) {
            // A token already handed out in this process is the one kept.
            String token = processToken != null ? processToken : UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return prefs.getString(KEY_TOKEN, null);
    }
}
