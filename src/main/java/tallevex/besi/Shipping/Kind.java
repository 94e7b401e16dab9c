package tallevex.besi.Shipping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One service of a courier as the shipping-cost service lists it, e.g. {"service": "REG",
 * "description": "...", "cost": [{"value": 38000, "etd": "2-3", "note": ""}]}.
 */
public class Kind implements Serializable {
    private String service;
    private List<Cost> cost = new ArrayList<>();
    private transient JSONObject json;

    public Kind(JSONObject json) {
        this.json = json;
        service = json.optString("service");
        JSONArray costs = json.optJSONArray("cost");
        for (int i = 0; costs != null && i < costs.length(); i++) {
            cost.add(new Cost(costs.optJSONObject(i)));
        }
    }

    public String getService() {
        return service;
    }

    public List<Cost> getCost() {
        return cost;
    }

    public JSONObject getJson() {
        return json;
    }
}
