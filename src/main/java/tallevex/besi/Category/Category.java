/*
 * Represents a product category with nested child categories. It can be filled by its
 * constructors, by Gson through the serialized-name annotations, or field by field from a
 * JSONObject in setData. Static helpers request the category list from the server through
 * RequestToServer. They also cache list and detail responses as strings in a private
 * SharedPreferences file. Each cached string is stamped with the app version code under its own
 * key, and the readers return an empty string when the entry is missing or the stamp differs from
 * the running version.
 */
package tallevex.besi.Category;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.Photo.Photo;
import tallevex.besi.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Serializable {

    /**
     * Also names the SharedPreferences file used by the cache methods; LIST_CATEGORY and
     * DETAIL_CATEGORY are the keys inside it.
     */
    public static String CLASS_NAME = "Category";
    public static String CLASS_LABEL = "Category";
    public static String LIST_CATEGORY = "list_category";

    public static String DETAIL_CATEGORY = "detail_category";

    /**
     * Boxed, so Gson leaves it null when the JSON has no "ID"; getId then throws
     * NullPointerException when it unboxes the value.
     */
    @Expose
    @SerializedName("ID")
    private Integer iD;

    @Expose
    @SerializedName("Title")
    private String title;

    @Expose
    @SerializedName("URLSegment")
    private String uRLSegment;

    @Expose
    @SerializedName("Photo")
    private Photo photo;

    @Expose
    @SerializedName("Child")
    private ArrayList<Category> child = null;

    /**
     * Not annotated, so Gson fills it only from a JSON key named "type". setData sets it to an
     * empty string when the key is absent, while Gson-built children may keep null.
     */
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Leaves type null and sets the URL segment to an empty string.
     */
    public Category(int ID, String title) {
        super();
        this.setId(ID);
        this.setName(title);
        this.setUrlSegment("");
    }

    public Category(int ID, String title, String uRLSegment) {
        super();
        this.setId(ID);
        this.setName(title);
        this.setUrlSegment(uRLSegment);
    }

    public Category(int ID, String title, String uRLSegment, String type) {
        super();
        this.setId(ID);
        this.setName(title);
        this.setUrlSegment(uRLSegment);
        this.setType(type);
    }

    /**
     * Parses through setData, so any field whose key fails the validity check keeps its Java
     * default, and iD can stay null.
     */
    public Category(JSONObject data) {
        this.setData(data);
    }

    public ArrayList<Category> getChild() {
        return child;
    }

    // Getter Setter
    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public int getId() {
        return iD;
    }

    public void setId(int iD) {
        this.iD = iD;
    }

    public String getName() {
        return title;
    }

    public void setName(String title) {
        this.title = title;
    }

    public String getUrlSegment() {
        return uRLSegment;
    }

    public void setUrlSegment(String uRLSegment) {
        this.uRLSegment = uRLSegment;
    }

    /**
     * An empty list is stored as null. A null argument throws NullPointerException from size().
     */
    public void setChild(ArrayList<Category> child) {
        if (child.size() > 0) {
            this.child = child;
        } else {
            this.child = null;
        }
    }

    /**
     * Each element is mapped by Gson rather than setData, so a child's fields come from the
     * annotated keys, and Gson parses its own "Child" arrays recursively. If any element is not an
     * object, the JSONException leaves the existing children untouched.
     */
    public void setChild(JSONArray data) {
        ArrayList<Category> pArrayList = new ArrayList<>();
        try {
            for (int i = 0; i < data.length(); i++) {
                pArrayList.add(new Gson().fromJson(data.getJSONObject(i).toString(), Category.class));
            }
            this.setChild(pArrayList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each scalar is copied only when CT.isStringParamValid accepts its key, so missing keys keep
     * their earlier values. A JSONException is only logged and stops the remaining steps, so later
     * fields such as the photo keep their previous state.
     */
    public void setData(JSONObject jsonObject) {
        try {
            if (CT.isStringParamValid(jsonObject, Api.PARAM_ID)) {
                this.setId(jsonObject.getInt(Api.PARAM_ID));
            }
            if (CT.isStringParamValid(jsonObject, Api.PARAM_TITLE)) {
                this.setName(jsonObject.getString(Api.PARAM_TITLE));
            }
            if (CT.isStringParamValid(jsonObject, Api.PARAM_URL_SEGMENT)) {
                this.setUrlSegment(jsonObject.getString(Api.PARAM_URL_SEGMENT));
            }

            // Reset before the optional read, so type is never null once setData gets this far,
            // even when the key is absent.
            this.setType("");
            if (CT.isStringParamValid(jsonObject, Api.PARAM_TYPE)) {
                Log.d("devlog", "category setData TYPE " + jsonObject.getString(Api.PARAM_TYPE));
                this.setType(jsonObject.getString(Api.PARAM_TYPE));
            }

            // isNull is true both for a missing key and for JSON null, so both skip children. An
            // empty array also leaves child unchanged.
            if (!jsonObject.isNull(Api.JSON_CHILD)) {
                if (jsonObject.getJSONArray(Api.JSON_CHILD).length() > 0) {
                    this.setChild(jsonObject.getJSONArray(Api.JSON_CHILD));
                }
            }

            // Cleared when the key is not valid, so reusing an object through setData does not
            // keep an old photo.
            if (CT.isStringParamValid(jsonObject, Api.JSON_PHOTO)) {
                this.setPhoto(new Photo(jsonObject.getJSONObject(Api.JSON_PHOTO)));
            } else {
                this.setPhoto(null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Server
    public static void getCategoriesFromServer(Context context, RequestToServer.OnJSONResponseCallback callbackReceiver) {
        // Without a connection only a toast is shown and the callback is never invoked.
        if (CT.isConnectingToInternet(context)) {
            String requestURL = Api.CATEGORY;
            RequestParams requestParams = new RequestParams();
            // Every request carries the client ID; getJsonObject delivers the JSON response to
            // callbackReceiver.
            requestParams.put(Api.PARAM_CLIENT_ID, Api.CLIENT_ID);

            if ("GUDANG FOOD".equals("FRESH N JUMP")) {
                requestParams.put(Api.PARAM_TYPE, "GUDANG");
            }

            Api.showLogRequestUrl(requestURL, requestParams);
            new RequestToServer(requestURL, requestParams).getJsonObject(callbackReceiver);
        } else
            Toast.makeText(context, context.getString(R.string.alert_internet_connection), Toast.LENGTH_SHORT).show();
    }

    // Local
    public static SharedPreferences getSharedLocalData(Context context) {
        return context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
    }

    public static void storeListToLocal(Context context, String dataString) {
        SharedPreferences data = getSharedLocalData(context);
        int vCode = CT.getAppVersion(context);
        Log.d("Result Post", "Saving " + LIST_CATEGORY + " on app version " + vCode);
        SharedPreferences.Editor editor = data.edit();
        editor.putString(LIST_CATEGORY, dataString);
        // The list's stamp; the detail keeps its own, so saving one does not revive the other.
        editor.putInt("appVersion", vCode);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }


    public static String getListFromLocal(Context context) {
        SharedPreferences data = getSharedLocalData(context);

        String result = data.getString(LIST_CATEGORY, "");
        if (result.isEmpty()) {
            return "";
        }

        // Stored data is only valid for the app version that saved it
        int prefVersionCode = data.getInt("appVersion", Integer.MIN_VALUE);

        // The Integer.MIN_VALUE default means a string saved without a stamp never matches a real
        // version code. A list saved under version 12 and read under 13 returns an empty string,
        // and the old string stays stored.
        if (prefVersionCode != CT.getAppVersion(context)) {
            return "";
        }
        return result;
    }

    /*
    DETAIL
     */

    public static void storeDetailToLocal(Context context, String dataString) {
        // Works like storeListToLocal, but the stamp key is "appVersion" followed by the detail
        // key, so list and detail expire independently.
        SharedPreferences data = getSharedLocalData(context);
        int vCode = CT.getAppVersion(context);
        Log.d("Result Post", "Saving " + DETAIL_CATEGORY + " on app version " + vCode);
        SharedPreferences.Editor editor = data.edit();
        editor.putString(DETAIL_CATEGORY, dataString);
        editor.putInt("appVersion" + DETAIL_CATEGORY, vCode);
        editor.commit();
    }


    public static String getDetailFromLocal(Context context) {
        SharedPreferences data = getSharedLocalData(context);

        String result = data.getString(DETAIL_CATEGORY, "");
        if (result.isEmpty()) {
            return "";
        }

        // An empty string comes back when nothing is stored, when no detail stamp exists, or when
        // the stamp differs from the running version code.
        int prefVersionCode = data.getInt("appVersion" + DETAIL_CATEGORY, Integer.MIN_VALUE);
        if (prefVersionCode != CT.getAppVersion(context)) {
            return "";
        }
        return result;
    }

}
