/*
 * Holds app-wide settings parsed from a JSON object, and caches the raw JSON text in private
 * SharedPreferences together with the app version it was saved under. Both constructors reset
 * strings to empty, numbers to 0, and topic and webViewLink to null before any parsing. setData
 * then overwrites only the keys it accepts, so a missing key keeps its default. storeConfigToLocal
 * writes the text and version, getConfigFromLocal returns the text only when the saved version
 * equals the current one, and deleteLocalData empties the whole preferences file. An empty string
 * from getConfigFromLocal means nothing usable is cached.
 */
package tallevex.besi.Global;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    public static String CLASS_LABEL = "Configuration";
    /**
     * Also used as the SharedPreferences file name, so changing it leaves data saved under the old
     * name unreachable.
     */
    public static String CLASS_NAME = "Config";
    private double minimumCashback;
    /**
     * Stays null until setData parses a "Topic" array, so readers must check for null.
     */
    private ArrayList<String> topic;
    private String domain;
    private String emailFrom;
    private String emailContact;
    private String orderFinishInfo;
    private String sizeGuideInfo;
    private String paymentConfirmationInfo;
    private String courier;
    /**
     * setData accepts only positive values here, so 0 means no origin has been configured.
     */
    private int rajaOngkirOriginID;
    private String province;
    private String city;
    private double discountFirstOrder;
    /**
     * pricePerKm, latitude and longitude are not set by the constructors and start at the Java
     * default of 0.
     */
    private double pricePerKm;
    private double latitude;
    private double longitude;
    /**
     * Null unless the JSON carries a PARAM_WEBVIEW_LINK entry.
     */
    private WebViewLink webViewLink;

    public Config() {
        this.domain = "";
        this.emailFrom = "";
        this.emailContact = "";
        this.orderFinishInfo = "";
        this.sizeGuideInfo = "";
        this.paymentConfirmationInfo = "";
        this.courier = "";
        this.rajaOngkirOriginID = 0;
        this.province = "";
        this.city = "";
        this.discountFirstOrder = 0;
        this.setWebViewLink(null);
        this.setTopic(null);
        this.setMinimumCashback(0);
    }

    /**
     * Repeats the defaults of the no-argument constructor, so every field has a value even when
     * setData stops early.
     */
    public Config(JSONObject config) {
        this.domain = "";
        this.emailFrom = "";
        this.emailContact = "";
        this.orderFinishInfo = "";
        this.sizeGuideInfo = "";
        this.paymentConfirmationInfo = "";
        this.courier = "";
        this.rajaOngkirOriginID = 0;
        this.province = "";
        this.city = "";
        this.discountFirstOrder = 0;
        this.setWebViewLink(null);
        this.setTopic(null);
        this.setMinimumCashback(0);
        this.setData(config);
    }

    public double getMinimumCashback() {
        return minimumCashback;
    }
    public void setMinimumCashback(double minimumCashback) {
        this.minimumCashback = minimumCashback;
    }
    public ArrayList<String> getTopic() {
        return topic;
    }
    public void setTopic(ArrayList<String> topic) {
        this.topic = topic;
    }
    public String getDomain() {
        return domain;
    }
    public void setDomain(String domain) {
        this.domain = domain;
    }
    public String getEmailFrom() {
        return emailFrom;
    }
    public void setEmailFrom(String emailFrom) {
        this.emailFrom = emailFrom;
    }
    public String getEmailContact() {
        return emailContact;
    }
    public void setEmailContact(String emailContact) {
        this.emailContact = emailContact;
    }
    public String getOrderFinishInfo() {
        return orderFinishInfo;
    }
    public void setOrderFinishInfo(String orderFinishInfo) {
        this.orderFinishInfo = orderFinishInfo;
    }
    public String getSizeGuideInfo() {
        return sizeGuideInfo;
    }
    public void setSizeGuideInfo(String sizeGuideInfo) {
        this.sizeGuideInfo = sizeGuideInfo;
    }
    public String getPaymentConfirmationInfo() {
        return paymentConfirmationInfo;
    }
    public void setPaymentConfirmationInfo(String paymentConfirmationInfo) {
        this.paymentConfirmationInfo = paymentConfirmationInfo;
    }
    public String getCourier() {
        return courier;
    }
    public void setCourier(String courier) {
        this.courier = courier;
    }
    public int getRajaOngkirOriginID() {
        return rajaOngkirOriginID;
    }
    public void setRajaOngkirOriginID(int rajaOngkirOriginID) {
        this.rajaOngkirOriginID = rajaOngkirOriginID;
    }
    public String getProvince() {
        return province;
    }
    public void setProvince(String province) {
        this.province = province;
    }
    public String getCity() {
        return city;
    }
    public void setCity(String city) {
        this.city = city;
    }
    public double getDiscountFirstOrder() {
        return discountFirstOrder;
    }
    public void setDiscountFirstOrder(double discountFirstOrder) {
        this.discountFirstOrder = discountFirstOrder;
    }
    public double getPricePerKm() {
        return pricePerKm;
    }
    public void setPricePerKm(double pricePerKm) {
        this.pricePerKm = pricePerKm;
    }
    public double getLatitude() {
        return latitude;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public double getLongitude() {
        return longitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    public WebViewLink getWebViewLink() {
        return webViewLink;
    }
    public void setWebViewLink(WebViewLink webViewLink) {
        this.webViewLink = webViewLink;
    }

    public void setData(JSONObject config) {
        try {
            // Some keys are literal strings ("MinimumCashback", "Latitude", "Longitude",
            // "PricePerKm", "Topic"); the others come from Api constants.
            if (CT.isStringParamValid(config, "MinimumCashback")) {
                this.setMinimumCashback(config.getDouble("MinimumCashback"));
            }

            if (CT.isStringParamValid(config, Api.PARAM_DOMAIN)) {
                this.setDomain(config.getString(Api.PARAM_DOMAIN));
            }

            if (CT.isStringParamValid(config, Api.PARAM_EMAIL_FROM)) {
                this.setEmailFrom(config.getString(Api.PARAM_EMAIL_FROM));
            }

            if (CT.isStringParamValid(config, Api.PARAM_EMAIL_CONTACT)) {
                this.setEmailContact(config.getString(Api.PARAM_EMAIL_CONTACT));
            }

            if (CT.isStringParamValid(config, Api.PARAM_ORDER_FINISH_INFO)) {
                this.setOrderFinishInfo(config.getString(Api.PARAM_ORDER_FINISH_INFO));
            }

            if (CT.isStringParamValid(config, Api.PARAM_SIZE_GUIDE_INFO)) {
                this.setSizeGuideInfo(config.getString(Api.PARAM_SIZE_GUIDE_INFO));
            }

            if (CT.isStringParamValid(config, Api.PARAM_PAYMENT_CONFIRMATION_INFO)) {
                this.setPaymentConfirmationInfo(config.getString(Api.PARAM_PAYMENT_CONFIRMATION_INFO));
            }

            if (CT.isStringParamValid(config, Api.PARAM_COURIER)) {
                this.setCourier(config.getString(Api.PARAM_COURIER));
            }

            // The origin id and, further down, the first-order discount are kept only when greater
            // than 0: an incoming 0 or -5 leaves the previous value, which is 0 after
            // construction.
            if (CT.isStringParamValid(config, Api.PARAM_RAJA_ONGKIR_ORIGIN_ID) && config.getInt(Api.PARAM_RAJA_ONGKIR_ORIGIN_ID) > 0) {
                this.setRajaOngkirOriginID(config.getInt(Api.PARAM_RAJA_ONGKIR_ORIGIN_ID));
            }

            if (CT.isStringParamValid(config, Api.PARAM_PROVINCE)) {
                this.setProvince(config.getString(Api.PARAM_PROVINCE));
            }

            if (CT.isStringParamValid(config, Api.PARAM_CITY)) {
                this.setCity(config.getString(Api.PARAM_CITY));
            }

            if (CT.isStringParamValid(config, Api.PARAM_DISCOUNT_FIRST_ORDER) && config.getDouble(Api.PARAM_DISCOUNT_FIRST_ORDER) > 0) {
                this.setDiscountFirstOrder(config.getDouble(Api.PARAM_DISCOUNT_FIRST_ORDER));
            }

            if (CT.isStringParamValid(config, Api.PARAM_WEBVIEW_LINK)) {
                // The nested object is handed whole to WebViewLink's constructor for parsing.
                this.setWebViewLink(new WebViewLink(config.getJSONObject(Api.PARAM_WEBVIEW_LINK)));
            }

            if (CT.isStringParamValid(config, "Latitude")) {
                // getString also turns a JSON number into text, so both "-6.2" and -6.2 end up as
                // -6.2 after parseDouble.
                this.setLatitude(Double.parseDouble(config.getString("Latitude")));
            }

            if (CT.isStringParamValid(config, "Longitude")) {
                this.setLongitude(Double.parseDouble(config.getString("Longitude")));
            }

            if (CT.isStringParamValid(config, "PricePerKm")) {
                this.setPricePerKm(config.getDouble("PricePerKm"));
            }

            if (config.has("Topic") && CT.isStringParamValid(config, "Topic")) {
                // Builds a new list from each array element in order; an empty array gives an
                // empty list, not null.
                ArrayList<String> topic = new ArrayList<>();
                JSONArray jTopic = config.getJSONArray("Topic");
                for (int it = 0; it < jTopic.length(); it++) {
                    topic.add(jTopic.getString(it));
                }
                this.setTopic(topic);
            }
        } catch (JSONException e) {
            // Parsing stops at the key that failed: keys already read keep their new values, and
            // later keys keep their defaults.
            e.printStackTrace();
        }
    }

    /**
     * Preference key under which the raw config JSON text is stored.
     */
    public static String CONFIG = "config";

    public static SharedPreferences getSharedLocalData(Context ctx) {
        // Every call opens the same MODE_PRIVATE file named by CLASS_NAME.
        return ctx.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
    }

    public static void storeConfigToLocal(Context ctx, String data) {
        SharedPreferences config = getSharedLocalData(ctx);
        int thisAppVersion = CT.getAppVersion(ctx);
        // The saved version is what later lets getConfigFromLocal reject a cache written by
        // another app version.
        Log.d("Result Post", "Saving " + CONFIG + " on app version " + thisAppVersion);
        SharedPreferences.Editor editor = config.edit();
        editor.putString(CONFIG, data);
        editor.putInt("appVersion", thisAppVersion);
        // commit writes synchronously, so a read right after this call sees the new text.
        editor.commit();
    }

    public static String getConfigFromLocal(Context ctx) {
        SharedPreferences config = getSharedLocalData(ctx);
        String configData = config.getString(CONFIG, "");
        if (configData.isEmpty()) {
            return "";
        }

        // Integer.MIN_VALUE as the default means an entry saved without a version never matches a
        // real version. Example: text saved under version 5, app now at 6: the versions differ and
        // "" is returned, although the old text stays stored until it is overwritten or cleared.
        int versionLocal = config.getInt("appVersion", Integer.MIN_VALUE); // get last app version
        int versionCurrent = CT.getAppVersion(ctx); // get current app version
        if (versionLocal != versionCurrent) {
            return "";
        }

        return configData;
    }

    public static void deleteLocalData(Context ctx) {
        SharedPreferences config = Config.getSharedLocalData(ctx);
        SharedPreferences.Editor editor = config.edit();
        // Removes the stored version as well as the text, so the next read returns "" at the empty
        // check.
        editor.clear();
        editor.commit();
    }
}
