package tallevex.besi.Shipping;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One price of a shipping service, e.g. {"value": 38000, "etd": "2-3", "note": ""}.
 */
public class Cost implements Serializable {
    private double value;

    public Cost(JSONObject json) {
        value = json.optDouble("value", 0);
    }

    public double getValue() {
        return value;
    }
}
