/*
 * Wraps one order's JSON object. The item list and the driver are parsed once in the constructor,
 * while every other getter reads the stored JSON on each call. Text getters go through get, which
 * returns "" for any key that CT.isStringParamValid rejects; getDateRequest returns null instead.
 * The amount getters default to 0.
 */
package tallevex.besi.Order;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.Basic;
import tallevex.besi.Global.CT;

/**
 * An order as the server reports it: number, status, totals, where it ships and its items.
 */
public class Invoice {
    public static String STATUS_PAID = "Paid";
    public static String STATUS_CONFIRMED = "Confirmed";

    private JSONObject json;
    private ArrayList<OrderItem> orderItems = new ArrayList<>();
    private Basic driver;

    public Invoice(JSONObject json) throws JSONException {
        this.json = json;
        // A missing or non-array Items key yields null, and the loop guard treats it as no items,
        // leaving the list empty. A malformed element makes getJSONObject throw out of the
        // constructor.
        JSONArray items = json.optJSONArray("Items");
        for (int i = 0; items != null && i < items.length(); i++) {
            orderItems.add(new OrderItem(items.getJSONObject(i)));
        }
        // Driver stays null unless CT.isStringParamValid accepts the key, so callers must check
        // getDriver for null.
        if (CT.isStringParamValid(json, "Driver")) {
            driver = new Basic(json.getJSONObject("Driver"));
        }
    }

    private String get(String key) {
        // Keys that fail CT.isStringParamValid read as "", so text getters never return null.
        return CT.isStringParamValid(json, key) ? json.optString(key) : "";
    }

    public String getInvoiceNumber() {
        return get(Api.PARAM_INVOICE_NUMBER);
    }

    public String getCreated() {
        return get("Created");
    }

    public String getStatus() {
        return get(Api.PARAM_STATUS);
    }

    public String getPaymentLink() {
        return get(Api.PARAM_PAYMENT_LINK);
    }

    public double getSubtotal() {
        // Missing or non-numeric amounts read as 0, and the same holds for shipping and total.
        return json.optDouble("Subtotal", 0);
    }

    public double getShipping() {
        return json.optDouble(Api.PARAM_SHIPPING, 0);
    }

    public double getTotal() {
        return json.optDouble("Total", 0);
    }

    public String getDateRequest() {
        // Unlike get, this returns null rather than "" when the key is not valid, so callers can
        // tell a missing request date from an empty one.
        return CT.isStringParamValid(json, Api.PARAM_DATE_REQUEST) ? json.optString(Api.PARAM_DATE_REQUEST) : null;
    }

    public String getShippingName() {
        return get(Api.PARAM_SHIPPING_NAME);
    }

    public String getShippingEmail() {
        return get(Api.PARAM_SHIPPING_EMAIL);
    }

    public String getShippingPhone() {
        return get(Api.PARAM_SHIPPING_PHONE);
    }

    public String getShippingAddress() {
        return get(Api.PARAM_SHIPPING_ADDRESS);
    }

    public String getShippingProvince() {
        return get(Api.PARAM_SHIPPING_PROVINCE);
    }

    public String getShippingCity() {
        return get(Api.PARAM_SHIPPING_CITY);
    }

    public String getShippingCourier() {
        return get(Api.PARAM_COURIER);
    }

    public String getShippingCourierService() {
        return get(Api.PARAM_COURIER_SERVICE);
    }

    public String getShippingZipCode() {
        return get(Api.PARAM_SHIPPING_ZIP_CODE);
    }

    public String getComments() {
        return get(Api.PARAM_COMMENT);
    }

    public String getTrackingNumber() {
        return get("TrackingNumber");
    }

    public ArrayList<OrderItem> getOrderItems() {
        return orderItems;
    }

    public Basic getDriver() {
        return driver;
    }
}
