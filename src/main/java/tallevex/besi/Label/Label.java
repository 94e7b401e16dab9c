/*
 * Wraps one label object from a JSON response. setData keeps the whole object, reads its integer
 * id, turns a non-empty value array into LabelValue objects, and copies the type string when its
 * key is accepted. getLabelValue(Context) then flattens those values into a list of maps holding
 * each value's id, name and JSON text.
 */
package tallevex.besi.Label;

import android.content.Context;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Label {
    private int id = 0;
    private String title = "";
    private String type;
    /**
     * Stays null until setData finds a non-empty value array; while it is null,
     * getLabelValue(Context) also returns null.
     */
    private List<LabelValue> labelValue = null;
    private JSONObject json = null;


    public Label() {
    }

    public Label(JSONObject result) {
        setData(result);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public List<LabelValue> getLabelValue() {
        return labelValue;
    }

    public void setLabelValue(List<LabelValue> labelValue) {
        this.labelValue = labelValue;
    }

    public ArrayList<HashMap<String, Object>> getLabelValue(Context context) {
        if (getLabelValue() == null) {
            return null;
        }
        // Each entry becomes a map with keys id, name and value, where value is that LabelValue's
        // own JSON as text; the list keeps the order of labelValue.
        ArrayList<HashMap<String, Object>> labelValueList = new ArrayList<>();
        for (int l = 0; l < getLabelValue().size(); l++) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("id", getLabelValue().get(l).getId());
            hashMap.put("name", getLabelValue().get(l).getTitle());
            hashMap.put("value", getLabelValue().get(l).getJson().toString());
            labelValueList.add(hashMap);
        }
        return labelValueList;
    }

    public void setData(JSONObject result) {
        // The JSON is stored before any parsing, so getJson returns it even when parsing later
        // fails.
        setJson(result);
        try {
            // If the id is missing or not an integer, getInt throws, and neither the values nor
            // the type are read.
            setId(result.getInt(Api.PARAM_ID));
            // An empty array leaves labelValue unchanged, which is null on a fresh instance,
            // rather than setting an empty list.
            if (CT.isStringParamValid(result, Api.JSON_LABEL_VALUE) && result.getJSONArray(Api.JSON_LABEL_VALUE).length() > 0) {
                ArrayList<LabelValue> labelValues = new ArrayList<>();
                for (int i = 0; i < result.getJSONArray(Api.JSON_LABEL_VALUE).length(); i++) {
                    labelValues.add(new LabelValue(result.getJSONArray(Api.JSON_LABEL_VALUE).getJSONObject(i)));
                }
                setLabelValue(labelValues);
            }
            if (result.has(Api.PARAM_TYPE) && CT.isStringParamValid(result, Api.PARAM_TYPE)) {
                setType(result.getString(Api.PARAM_TYPE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
