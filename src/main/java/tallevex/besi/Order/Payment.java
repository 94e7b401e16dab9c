package tallevex.besi.Order;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;

/**
 * A payment method the shop offers, and the cache of the method list in the "Payment"
 * preferences file.
 */
public class Payment {
    public static String CLASS_NAME = "Payment";
    public static String LIST_PAYMENT = "list_payment";
    private String code;
    private String name;

    public Payment(JSONObject json) {
        code = json.optString(Api.PARAM_CODE);
        name = json.optString(Api.PARAM_TITLE);
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    private static SharedPreferences getSharedLocalData(Context context) {
        return context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
    }

    public static void storeToLocal(Context context, String data) {
        getSharedLocalData(context).edit().putString(LIST_PAYMENT, data).putInt("appVersion", CT.getAppVersion(context)).commit();
    }

    /**
     * "" when nothing is stored or it was stored by another app version.
     */
    public static String getLocalDataFromPref(Context context) {
        SharedPreferences data = getSharedLocalData(context);
        if (data.getInt("appVersion", Integer.MIN_VALUE) != CT.getAppVersion(context)) {
            return "";
        }
        return data.getString(LIST_PAYMENT, "");
    }
}
