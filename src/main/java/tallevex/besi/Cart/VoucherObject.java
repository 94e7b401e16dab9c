package tallevex.besi.Cart;

import java.io.Serializable;

import org.json.JSONObject;

import tallevex.besi.Global.Api;

/**
 * A voucher the server accepted: its code and the discount in rupiah.
 */
public class VoucherObject implements Serializable {
    private String code;
    private int value;

    public VoucherObject(JSONObject json) {
        code = json.optString(Api.PARAM_CODE);
        value = json.optInt("Value");
    }

    public String getCode() {
        return code;
    }

    public int getValue() {
        return value;
    }
}
