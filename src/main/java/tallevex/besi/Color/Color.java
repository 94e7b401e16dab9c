package tallevex.besi.Color;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.Basic;

/**
 * One colour a product comes in, read like any Basic from the server's JSON, which it keeps.
 */
public class Color extends Basic {
    private transient JSONObject json;

    public Color(JSONObject json) {
        super(json);
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * The colour of an order that names no colour: id 0, every colour.
     */
    public static Color getAllColor() {
        try {
            return new Color(new JSONObject().put(Api.PARAM_ID, 0).put(Api.PARAM_TITLE, "All"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Spinner rows {"id", "name", "value"} for the colours, the value being the colour's JSON.
     */
    public static ArrayList<HashMap<String, Object>> getColors(ArrayList<Color> colors) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        if (colors == null) {
            return list;
        }
        for (Color color : colors) {
            HashMap<String, Object> row = new HashMap<>();
            row.put("id", color.getId());
            row.put("name", color.getName());
            row.put("value", color.getJson().toString());
            list.add(row);
        }
        return list;
    }
}
