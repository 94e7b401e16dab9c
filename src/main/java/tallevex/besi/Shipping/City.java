/*
 * Represents a shipping city filled from a JSON object, and adds static helpers for city lists.
 * The raw list JSON is cached as one string in a private preferences file together with the app
 * version. getLocalDataFromPref returns it only while that version still matches, so storeToLocal
 * must run before a cached read can succeed. JSON arrays become either City objects or
 * id/name/value maps headed by a placeholder entry.
 */
package tallevex.besi.Shipping;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A city used for shipping addresses.
 */
public class City implements Serializable {

    /**
     * CITY_LIST is the preferences key of the cached list, CLASS_NAME names the preferences file,
     * and CLASS_LABEL builds the placeholder text "Select City".
     */
    public static String CITY_LIST = "City";
    public static String CLASS_NAME = "City";
    public static String CLASS_LABEL = "City";

    /**
     * ID of the city.
     */
    private int cityId;

    /**
     * Province ID of the city
     */
    private int provinceId;

    /**
     * Province name as text
     */
    private String province;

    /**
     * City type
     */
    private String type;

    /**
     * City name
     */
    private String cityName;

    /**
     * City postal code
     */
    private String postalCode;

    /**
     * The JSONObject this city was built from.
     */
    private transient JSONObject json;

    /**
     * Default constructor.
     */
    public City() {
        // Province id stays 0 and the string fields other than the name stay null.
        cityId = 0;
        cityName = "City";
    }

    /**
     * Builds a city from a JSON object.
     */
    public City(JSONObject jsonObject) {
        // Keys absent from the object keep the Java defaults, so cityName can stay null.
        setData(jsonObject);
    }

    /**
     * Sets the fields first, then mirrors them in a JSON object under the keys setData reads; if
     * building the JSON fails, both fields are still set.
     */
    public City(int cityId, String cityName) {
        try {
            setCityId(cityId);
            setCityName(cityName);

            JSONObject o = new JSONObject();
            o.put(Api.PARAM_CITY_ID2, cityId);
            o.put(Api.PARAM_CITY_NAME, cityName);
            setJson(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    @Override
    public String toString() {
        // Null for a city built from JSON without a name key.
        return cityName;
    }

    /**
     * The field is transient, so after Java serialization this returns null.
     */
    public JSONObject getJson() {
        return json;
    }
    public void setJson(JSONObject json) {
        this.json = json;
    }

    public static SharedPreferences getSharedLocalData(Context context) {
        return context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns empty when nothing is cached or the stored version differs; a list cached under
     * version 12 reads as empty once the app is at 13. The boxed Integer is unboxed for ==, so the
     * versions are compared numerically.
     */
    public static String getLocalDataFromPref(Context context) {
        SharedPreferences prefs = getSharedLocalData(context);

        String output = "";

        // Cached data is only valid for the app version that stored it
        String mjson = prefs.getString(CITY_LIST, "");
        if (!mjson.isEmpty()) {
            Integer appVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
            if (appVersion == CT.getAppVersion(context))
                output = mjson;
        }

        return output;
    }



    /**
     * Replaces the JSON first, then copies each key present; absent keys leave the current field
     * untouched. A JSONException, such as a non-numeric id, stops at that key and keeps the fields
     * already set.
     */
    public void setData(JSONObject respJson) {

        try {

            setJson(respJson);

            if (respJson.has(Api.PARAM_CITY_ID2))
                setCityId(respJson.getInt(Api.PARAM_CITY_ID2));

            if (respJson.has(Api.PARAM_PROVINCE_ID2))
                setProvinceId(respJson.getInt(Api.PARAM_PROVINCE_ID2));

            if (respJson.has(Api.PARAM_PROVINCE.toLowerCase()))
                setProvince(respJson.getString(Api.PARAM_PROVINCE.toLowerCase()));

            if (respJson.has(Api.PARAM_TYPE.toLowerCase()))
                setType(respJson.getString(Api.PARAM_TYPE.toLowerCase()));

            if (respJson.has(Api.PARAM_CITY_NAME))
                setCityName(respJson.getString(Api.PARAM_CITY_NAME));

            if (respJson.has(Api.PARAM_POSTAL_CODE))
                setPostalCode(respJson.getString(Api.PARAM_POSTAL_CODE));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * commit writes synchronously, so a read right after sees the list and its version together.
     */
    public static void storeToLocal(Context context, String json) {
        SharedPreferences prefs = getSharedLocalData(context);
        int appVersion = CT.getAppVersion(context);
        Log.d("Result Post", "Saving " + CITY_LIST + " on app version " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(CITY_LIST, json);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    /**
     * Index 0 is always a placeholder whose id is the String "-1", while real entries carry the
     * Integer city id; two cities therefore yield three maps.
     */
    public static ArrayList<HashMap<String, Object>> getListFromJsonArray(JSONArray jsonArray) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();

        HashMap<String, Object> selectHash = new HashMap<>();
        selectHash.put("id", "-1");
        selectHash.put("name", "Select " + CLASS_LABEL);
        selectHash.put("value", "");
        list.add(selectHash);

        try {
            // A non-null array prints at least "[]", so the loop always runs; a null array throws
            // NullPointerException, which is caught below. A JSONException ends the loop but keeps
            // the entries added before it.
            if (!(jsonArray.toString().trim().length() <= 0 && jsonArray.length() <= 0)) {
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> hash = new HashMap<String, Object>();
                        hash.put("id", jsonArray.getJSONObject(i).getInt(Api.PARAM_CITY_ID2));
                        hash.put("name", jsonArray.getJSONObject(i).getString(Api.PARAM_CITY_NAME));
                        hash.put("value", jsonArray.getJSONObject(i).toString());
                        list.add(hash);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (NullPointerException e) {
            // a null array yields only the placeholder entry
        }

        return list;
    }

    /**
     * No placeholder, and setData catches its own errors, so missing keys don't stop the list;
     * only an element that is not an object ends it, keeping the cities added so far.
     */
    public static ArrayList<City> getCityList(JSONArray jsonArray) {
        ArrayList<City> list = new ArrayList<City>();

        try {
            if (!(jsonArray.toString().trim().length() <= 0 && jsonArray.length() <= 0)) {
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        City city = new City(jsonArray.getJSONObject(i));

                        list.add(city);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (NullPointerException e) {
            // a null array yields an empty list
        }

        return list;
    }
}
