package tallevex.besi.Shipping;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One price of a shipping service: the amount, the days it takes and a note.
 */
public class Cost implements Serializable {
    private double value;
    private String etd;
    private String note;

    public Cost(JSONObject json) {
        value = json.optDouble("value", 0);
        etd = json.optString("etd");
        note = json.optString("note");
    }

    public double getValue() {
        return value;
    }
}
