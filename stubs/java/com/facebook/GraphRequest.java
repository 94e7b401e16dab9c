// Stand-in for the Facebook SDK's GraphRequest: only the "/me" request, answered with no network
// from the stand-in's one local test account, with the fields asked for in the "fields" parameter
// (the account has id, name, email and picture). The answer is posted on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private static final String TEST_ID = "100000000000001";
    private static final String TEST_NAME = "Test User";
    private static final String TEST_EMAIL = "test.user@example.com";
    private static final String TEST_PICTURE_URL = "https://example.com/facebook/test-user.jpg";

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        JSONObject me = me(parameters.getString("fields", "id,name"));
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse()));
    }

    private static JSONObject me(String fields) {
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id" -> me.put("id", TEST_ID);
                    case "name" -> me.put("name", TEST_NAME);
                    case "email" -> me.put("email", TEST_EMAIL);
                    case "picture" -> me.put("picture", new JSONObject()
                            .put("data", new JSONObject().put("url", TEST_PICTURE_URL)));
                    default -> { } // the local account has no other field
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e); // put fails only for NaN numbers or a null name
        }
        return me;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
