/*
 * Posts the device's push token, with the client id and the member's access token, to the
 * user-device endpoint. The reply is only written to the log, whether the exchange succeeded or
 * failed.
 */
package tallevex.besi.Global;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Tells the server which push token belongs to this device and member.
 */
public class ServiceUtil {

    public static void sendRegistrationIdToServer(Context context, String accessToken, String token) {
        RequestParams params = new RequestParams();
        params.put(Api.PARAM_CLIENT_ID, Api.CLIENT_ID);
        params.put(Api.PARAM_ACCESS_TOKEN, accessToken);
        params.put(Api.PARAM_ANDROID_ID, token);
        Api.showLogRequestUrl(Api.USER_DEVICE, params);
        // Success is ignored: RequestToServer hands a failed exchange over as a JSON object too,
        // with the error under Message.Text, so the log shows either outcome.
        new RequestToServer(Api.USER_DEVICE, params).getJsonObject(new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean success, JSONObject response) {
                CT.log("Device token", response.toString());
            }
        });
    }
}
