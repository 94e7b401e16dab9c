/*
 * Holds one province as an id and a name, converts it to and from a JSON object keyed by those two
 * fields, and caches the province list of the shipping-cost service in shared preferences.
 * fetchToLocal requests the list, wraps its results array with a request date and passes that
 * string to storeToLocal, which saves it together with the current app version.
 * getLocalDataFromPref hands the string back only while that version still matches. The list
 * helpers turn a JSON array either into Province objects or into spinner-style maps headed by a
 * placeholder row.
 */
package tallevex.besi.Shipping;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.RequestToServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Province implements Serializable {
	private int provinceId;
	private String province;
	
	/**
	 * Marked transient, so a serialized Province keeps only its id and name, and json is null
	 * after deserialization.
	 */
	private transient JSONObject json;
	public static String CLASS_LABEL = "Province";
	public static String CLASS_NAME = "Province";
	public static String PROVINCE_LIST = "province";
	
	public Province(){
		provinceId = 0;
		province = "Province";
	}
	
	public Province(int provinceId, String province){
		try{
			this.provinceId = provinceId;
			this.province = province;
			// Writes the same two keys that setData reads, so new Province(p.getJson()) yields the
			// same id and name.
			JSONObject obj = new JSONObject();
			obj.put(Api.PARAM_PROVINCE_ID2, provinceId);
			obj.put(Api.PARAM_PROVINCE.toLowerCase(), province);
			this.setJson(obj);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public Province(JSONObject obj){
		this.setData(obj);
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
	
	public JSONObject getJson() {
		return json;
	}
	public void setJson(JSONObject json) {
		this.json = json;
	}
	public void setData(JSONObject obj){
		try {
			// json is set before the keys are read, so a missing or mistyped key still keeps the
			// raw JSON. If getInt succeeds but getString fails, the id is updated and the name is
			// not; the JSONObject constructor then leaves the name null.
			this.setJson(obj);
			this.setProvinceId(obj.getInt(Api.PARAM_PROVINCE_ID2));
			this.setProvince(obj.getString(Api.PARAM_PROVINCE.toLowerCase()));

		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	public static String getLocalDataFromPref(Context _c){
		SharedPreferences prefs = getSharedLocalData(_c);
		
		// An empty string is the caller's sign that there is no usable cache, both when nothing is
		// stored and when the stored version differs.
		String data = prefs.getString(Province.PROVINCE_LIST, "");
		if(data.isEmpty()){
			return "";
		}
		// Cached data is only valid for the app version that stored it
		int localAppVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
	    if (localAppVersion != CT.getAppVersion(_c)) {
	    	return "";
	    } else{
	    	return data;
	    }
	}

	public static SharedPreferences getSharedLocalData(Context _c){
		return _c.getSharedPreferences(Province.CLASS_NAME, Context.MODE_PRIVATE);
	}

	
	public static void storeToLocal(Context _c, String provinceList){
		SharedPreferences prefs = getSharedLocalData(_c);
		int mAppVersion = CT.getAppVersion(_c);
        
        Log.d("Result Post", "Saving "+Province.PROVINCE_LIST+" on app version " + mAppVersion);

        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(Province.PROVINCE_LIST, provinceList);

        ed.putInt("appVersion", mAppVersion);

        // commit writes synchronously, and the list and the version go in one edit, so a later
        // getLocalDataFromPref sees both together.
        ed.commit();
	}
	
	/**
	 * Caches the provinces of the shipping-cost service as the shipping screen does, then runs
	 * onStored, if given. A failure leaves the cache as it was.
	 */
	public static void fetchToLocal(final Context _c, final Runnable onStored){
		// The client id is sent as a query parameter under Api.PARAM_KEY; the request carries no
		// other params.
		String url = Api.RO_PROVINCE + "?" + Api.PARAM_KEY + "=" + Api.RO_CLIENT_ID;
		Api.showLogRequestUrl(url, new RequestParams());
		new RequestToServer(url, new RequestParams(), false).getJsonObject(new RequestToServer.OnJSONResponseCallback() {
			@Override
			public void onJsonResponse(boolean success, JSONObject response) {
				JSONObject rajaOngkir = response.optJSONObject(Api.JSON_RAJAONGKIR);
				// Nothing is stored unless the call succeeded and the body holds the service's
				// wrapper object in a form Api.isRORequestOk accepts.
				if (success && rajaOngkir != null && Api.isRORequestOk(rajaOngkir)) {
					try {
						// The stored string is an object holding the request date and the results
						// array under JSON_PROVINCE. onStored runs only after storing, and it does
						// not run on a JSONException.
						JSONObject local = new JSONObject();
						local.put(Api.PARAM_DATE_REQUEST, CT.currentDate());
						local.put(Api.JSON_PROVINCE, rajaOngkir.getJSONArray(Api.JSON_RESULTS));
						storeToLocal(_c, local.toString());
						if (onStored != null) onStored.run();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public static ArrayList<HashMap<String, Object>> getListFromJsonArray(JSONArray arr){
		ArrayList<HashMap<String, Object>> rv = new ArrayList<HashMap<String, Object>>();
		
		HashMap<String, Object> item1 = new HashMap<String, Object>();
		
		// Row 0 is a placeholder with id "-1" and an empty value, so row i+1 holds arr element i;
		// an array of two provinces gives three rows.
		item1.put("id", "-1");
		item1.put("name", "Select "+Province.CLASS_LABEL);
		item1.put("value", "");
		rv.add(item1);
		
		// A null arr throws here and is swallowed, which leaves only the placeholder. A
		// JSONException stops the loop but keeps the rows added before it.
		try{
			if(arr.toString().trim().length() > 0 || arr.length() > 0){
				try {
					for(int i=0; i<arr.length(); i++){
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("id", arr.getJSONObject(i).getInt(Api.PARAM_PROVINCE_ID2));
						item.put("name", arr.getJSONObject(i).getString("province"));
						// value holds the element's full JSON text, which can rebuild the object
						// through new Province(new JSONObject(value)).
						item.put("value", arr.getJSONObject(i).toString());
						rv.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch(NullPointerException e){
			
		}
		
		return rv;
	}
	/**
	 * Unlike getListFromJsonArray, this adds no placeholder. A null arr gives an empty list, and
	 * an element that is not an object stops the loop while keeping the earlier provinces.
	 */
	public static ArrayList<Province> getProvinceList(JSONArray arr){
		ArrayList<Province> rv = new ArrayList<Province>();
		
		try{
			if(arr.toString().trim().length() > 0 || arr.length() > 0){
				try {
					for(int i=0; i<arr.length(); i++){
						Province item = new Province(arr.getJSONObject(i));
						rv.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch(NullPointerException e){
			
		}
		
		return rv;
	}
    @Override
    public String toString() {
        // Returns the name, so any string conversion of a Province shows it; for the no-argument
        // constructor that is "Province".
        return this.getProvince();
    }

}
