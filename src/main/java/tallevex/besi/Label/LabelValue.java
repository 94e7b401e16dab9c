package tallevex.besi.Label;

import java.io.Serializable;

import org.json.JSONObject;

import tallevex.besi.Global.Api;

/**
 * One value of a label: the server sends the column's name under "Label" and the value under
 * "Title", so getTitle gives the column name and getLabel the value, e.g. "BERAT" and "200 GR".
 */
public class LabelValue implements Serializable {
    private int id;
    private String title;
    private String label;
    private double price;
    private double priceDiscount;
    private int stock;
    private int branchID;
    private transient JSONObject json;

    public LabelValue(JSONObject json) {
        this.json = json;
        id = json.optInt(Api.PARAM_ID);
        title = json.optString(Api.PARAM_LABEL);
        label = json.optString(Api.PARAM_TITLE);
        price = json.optDouble(Api.PARAM_PRICE, 0);
        priceDiscount = json.optDouble(Api.PARAM_PRICE_DISCOUNT, 0);
        stock = json.optInt(Api.PARAM_STOCK);
        branchID = json.optInt("BranchID");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public double getPrice() {
        return price;
    }

    public double getPriceDiscount() {
        return priceDiscount;
    }

    public int getStock() {
        return stock;
    }

    public int getBranchID() {
        return branchID;
    }

    public JSONObject getJson() {
        return json;
    }
}
