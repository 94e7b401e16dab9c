package tallevex.besi.Order;

import org.json.JSONObject;

/**
 * One step in a parcel's tracking history: when, and what happened.
 */
public class ResiObject {
    private String tanggal;
    private String deskripsi;

    public ResiObject(JSONObject json) {
        tanggal = json.optString("Date");
        deskripsi = json.optString("Description");
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getDeskripsi() {
        return deskripsi;
    }
}
