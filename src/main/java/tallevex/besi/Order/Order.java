/*
 * Assembles an order as JSON from a cart built for the context and a bundle of shipping details,
 * then posts it to the server. Each constructor runs the builders in a fixed order. The payment
 * code comes first, because the shipping object reads it. Then come the item array and the
 * shipping object, and last the order object, which nests both. doSendOrder only sends what
 * setJsonOrder last built, so a changed cart, bundle or payment code needs those builders run
 * again.
 */
package tallevex.besi.Order;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import tallevex.besi.Cart.Cart;
import tallevex.besi.Cart.VoucherObject;
import tallevex.besi.Global.Api;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.Label.Label;
import tallevex.besi.Label.LabelValue;
import tallevex.besi.Product.Product;
import tallevex.besi.Shipping.City;
import tallevex.besi.Shipping.Kind;
import tallevex.besi.Shipping.Province;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {
    public static String CLASS_NAME = "Order";
    public static String CLASS_LABEL = "Order";
    public static String DETAIL_MEMBER = "detail_member";

    private Context context;
    private JSONObject jsonMember;
    private JSONObject jsonOrder;
    private JSONObject jsonShipping;
    private JSONArray jsonItem;
    /**
     * Both coordinates must be set for either one to be sent; see the token variant of
     * doSendOrder.
     */
    private Double latitude;
    private Double longitude;
    private Cart cart;

    private String paymentCode;
    private VoucherObject voucher;


    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public VoucherObject getVoucher() {
        return voucher;
    }

    public void setVoucher(VoucherObject voucher) {
        this.voucher = voucher;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Cart getCart() {
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public JSONObject getJsonMember() {
        return jsonMember;
    }

    public void setJsonMember(JSONObject jsonMember) {
        this.jsonMember = jsonMember;
    }

    /**
     * Writes the shipping details into a new object and replaces jsonMember only if every put
     * succeeds. Dropship must be a JSON object string: anything else throws JSONException here,
     * which is logged and leaves the previous jsonMember in place, null on a fresh order. A null
     * string argument leaves its key out, since org.json's put removes a key when given null.
     */
    public void setJsonMember(String Name, String Email, String Phone, String Address, String Dropship, String City, String Province, String Country, String Zip, String Courier, String CourierService, String Comment, int cityId, double weight, String dateRequest) {
        JSONObject json;
        try {
            json = new JSONObject();
            {
                json.put(Api.PARAM_SHIPPING_NAME, Name);
                json.put(Api.PARAM_SHIPPING_EMAIL, Email);
                json.put(Api.PARAM_SHIPPING_PHONE, Phone);
                json.put(Api.PARAM_SHIPPING_ADDRESS, Address);
                json.put("Dropship", new JSONObject(Dropship));
                json.put(Api.PARAM_SHIPPING_CITY, City);
                json.put(Api.PARAM_SHIPPING_PROVINCE, Province);
                json.put(Api.PARAM_SHIPPING_COUNTRY, Country);
                json.put(Api.PARAM_SHIPPING_ZIP_CODE, Zip);
                json.put(Api.PARAM_COURIER, Courier);
                json.put(Api.PARAM_COURIER_SERVICE, CourierService);
                json.put(Api.PARAM_COMMENT, Comment);
                json.put(Api.PARAM_PAYMENT_METHOD, getPaymentCode());
                json.put("ShippingCityID", cityId);
                // The condition compares two fixed strings, so no input affects it. As written it
                // is false, and the weight is sent as given rather than multiplied by 1000.
                json.put(Api.PARAM_WEIGHT, ("GUDANG FOOD".equals("IGROSSOKE") || "GUDANG FOOD".equals("JIMSHONEY")) ? (1000 * weight) : weight);

                json.put(Api.PARAM_DATE_REQUEST, dateRequest);
            }
            this.setJsonMember(json);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Turns the bundle into the arguments of the method above. City and province come from JSON
     * strings in the bundle, and the courier service, and possibly the city id, come from the
     * shipping entry. Missing keys keep their defaults of empty text and id 0.
     */
    public void setJsonMember(Bundle bundle) {
        String cityName = "";
        int city_id = 0;
        String provinceName = "";
        String courier_service = "";

        // jsonShipping is reset to an empty object here, and nothing in this class fills it
        // afterwards.
        this.setJsonShipping(new JSONObject());
        try {

            if (bundle.containsKey(Api.PARAM_CITY)) {
                City city = new City(new JSONObject(bundle.getString(Api.PARAM_CITY)));

                cityName = city.getCityName();
                city_id = city.getCityId();

            }

            if (bundle.containsKey(Api.PARAM_PROVINCE)) {
                Province province = new Province(new JSONObject(bundle.getString(Api.PARAM_PROVINCE)));

                provinceName = province.getProvince();

            }

            // The shipping entry may hold either a JSON string for a Kind or a serialized
            // CostObject. If parsing it as a Kind fails, the value is read again as a CostObject;
            // if that read or cast also fails, the service stays empty.
            if (bundle.containsKey(Api.PARAM_SHIPPING)) {
                try {
                    Kind kind = new Kind(new JSONObject(bundle.getString(Api.PARAM_SHIPPING)));

                    courier_service = kind.getService();

                } catch (Exception e) {

                    try {
                        CostObject cost = (CostObject) bundle.getSerializable(Api.PARAM_SHIPPING);

                        courier_service = cost.getUrlSegment();

                        // the cost's id overrides the city id when it is numeric
                        try {
                            // For example, an id of 151 sets city_id to 151, while a non-numeric
                            // id leaves the city's own id in place.
                            city_id = Integer.parseInt(cost.getId());
                        } catch (Exception e2) {
                        }
                    } catch (Exception e1) {

                    }

                }

            }


        } catch (JSONException e) {
            // A JSONException from the city or province JSON skips the lookups after it, which
            // keep their defaults, and the order is still built.
            e.printStackTrace();
        }

        String mRequestDate = "";
        try {
            // getString returns null for a missing key rather than throwing, so a bundle without a
            // request date passes null and the key is left out of the shipping JSON.
            mRequestDate = bundle.getString(Api.PARAM_DATE_REQUEST);
        } catch (Exception e) {
            mRequestDate = "";
        }

        // The notes value is passed in as the comment, and the weight reads 0.0 when the bundle
        // has none.
        this.setJsonMember(bundle.getString(Api.PARAM_SHIPPING_NAME), bundle.getString(Api.PARAM_SHIPPING_EMAIL), bundle.getString(Api.PARAM_SHIPPING_PHONE), bundle.getString(Api.PARAM_SHIPPING_ADDRESS
        ), bundle.getString("Dropship"), cityName, provinceName, bundle.getString(Api.PARAM_SHIPPING_COUNTRY)
                , bundle.getString(Api.PARAM_SHIPPING_ZIP_CODE), bundle.getString(Api.PARAM_COURIER)
                , courier_service, bundle.getString(Api.PARAM_NOTES), city_id, bundle.getDouble(Api.PARAM_WEIGHT), mRequestDate);
    }

    /**
     * Builds one JSON entry per cart item with its id, its quantity and, when the product has
     * labels, the chosen label values. A JSONException on any item leaves the previous jsonItem
     * unchanged, null on a fresh order.
     */
    public void setJsonItem() {
        JSONArray mJsonItem = new JSONArray();
        JSONObject json;
        try {
            for (int i = 0; i < this.getCart().getItems().size(); i++) {

                json = new JSONObject();
                {
                    json.put(Api.PARAM_ID, this.getCart().getItems().get(i).getId());
                    json.put(Api.PARAM_QTY, this.getCart().getItems().get(i).getQuantity());
                    // getJsonLabel builds a fresh object on each call, so it runs twice for each
                    // labelled item; items without labels get no label key.
                    if (this.getJsonLabel(this.getCart().getItems().get(i)) != null) {
                        json.put(Api.PARAM_LABEL, this.getJsonLabel(this.getCart().getItems().get(i)));
                    }


                }
                mJsonItem.put(json);

            }

            this.setJsonItem(mJsonItem);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps each label's id, as a string key, to the id of its first label value; for example,
     * label 5 whose first value has id 12 gives {"5": 12}. Returns null, not an empty object, when
     * the product has no labels.
     */
    public JSONObject getJsonLabel(Product product) {
        ArrayList<Label> labels = product.getLabels();
        JSONObject labelIds = null;

        if (labels != null && labels.size() > 0) {
            labelIds = new JSONObject();
            for (int i = 0; i < labels.size(); i++) {

                Label label = labels.get(i);
                try {
                    // Labels or value lists that are null are skipped. A value list must hold at
                    // least one entry, because get(0) on an empty list throws an exception that
                    // this catch does not handle.
                    if (label != null && label.getLabelValue() != null) {
                        labelIds.put(String.valueOf(label.getId()), label.getLabelValue().get(0).getId());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return labelIds;
    }


    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {

        this.paymentCode = paymentCode;
    }

    public void setJsonItem(JSONArray jsonItem) {
        this.jsonItem = jsonItem;
    }

    public JSONArray getJsonItem() {
        return jsonItem;
    }

    public JSONObject getJsonOrder() {
        return jsonOrder;
    }

    public void setJsonOrder(JSONObject jsonOrder) {
        this.jsonOrder = jsonOrder;
    }

    /**
     * Nests the item array and the shipping object under the cart keys; whichever of them is null
     * is left out.
     */
    public void setJsonOrder() {
        JSONObject json;
        try {
            json = new JSONObject();
            {
                json.put(Api.JSON_CART_ITEM, this.getJsonItem());
                json.put(Api.JSON_CART_SHIPPING, this.getJsonMember());
            }
            this.setJsonOrder(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJsonShipping() {
        return jsonShipping;
    }

    public void setJsonShipping(JSONObject jsonShipping) {
        this.jsonShipping = jsonShipping;
    }

    public Order(Context context, Bundle bundle) {
        this.setContext(context);
        this.setCart(new Cart(this.getContext()));
        // Same as the constructor below, except that the payment code is fixed to paypal.
        this.setPaymentCode("paypal");
        this.setJsonItem();
        this.setJsonMember(bundle);
        this.setJsonOrder();
    }

    public Order(Context context, Bundle bundle, String paymentCode) {
        this.setContext(context);
        this.setCart(new Cart(this.getContext()));
        this.setPaymentCode(paymentCode);
        this.setJsonItem();
        this.setJsonMember(bundle);
        this.setJsonOrder();
    }

    /**
     * Sends the order with the client id instead of an access token, and adds none of the voucher,
     * location or type fields of the method below.
     */
    public void doSendOrder(RequestToServer.OnJSONResponseCallback callback) {
        RequestToServer requestToServer;
        String act = Api.SEND_ORDER;
        RequestParams params = new RequestParams();
        params.put(Api.PARAM_CLIENT_ID, Api.CLIENT_ID);
        params.put(Api.PARAM_ORDER_STRING, this.getJsonOrder());
        Api.showLogRequestUrl(act, params);
        requestToServer = new RequestToServer(act, params);
        requestToServer.getJsonObject(callback);
    }

    public void doSendOrder(String access_token, RequestToServer.OnJSONResponseCallback callback) {

        RequestToServer requestToServer;
        String act = Api.SEND_ORDER;
        RequestParams params = new RequestParams();
        params.put(Api.PARAM_ACCESS_TOKEN, access_token);
        params.put(Api.PARAM_ORDER_STRING, this.getJsonOrder());


        // The voucher code is sent only when a voucher has been set.
        if (voucher != null) {
            params.put("VoucherCode", voucher.getCode());
        }
        Log.e("lat", "+" + getLatitude());

        // Coordinates are sent only as a pair; a set latitude with a null longitude sends neither.
        if (getLatitude() != null && getLongitude() != null) {
            params.put("Latitude", latitude);
            params.put("Longitude", longitude);
        }


        // This and the following store checks compare fixed strings, so no runtime value picks the
        // branch. As written each one is false and the last else runs, so the type sent is local.
        if ("GUDANG FOOD".equals("FRESH N JUMP")) {
            if (!Cart.getListFromLocal(getContext()).isEmpty()) {
                try {
                    JSONObject object = new JSONObject(Cart.getListFromLocal(getContext()));

                    JSONArray jsonArray = object.getJSONArray(Api.JSON_PRODUCT_DATA);
                    Product product = new Product(jsonArray.getJSONObject(0));

                    params.put("BranchID", "" + product.getLabels().get(0).getLabelValue().get(0).getBranchID());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        if ("GUDANG FOOD".equals("IGROSSOKE") || "GUDANG FOOD".equals("JIMSHONEY")) {
            params.put("UseCash", "" + Api.useCashback);
        }

        if ("GUDANG FOOD".equals("SYANA") || "GUDANG FOOD".equals("IGROSSOKE") || "GUDANG FOOD".equals("JIMSHONEY")) {
            try {
                if (jsonMember.getString(Api.PARAM_COURIER).equalsIgnoreCase("Kurir lain")) {
                    params.put(Api.PARAM_TYPE, "local");
                } else {
                    params.put(Api.PARAM_TYPE, "rajaongkir");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if ("GUDANG FOOD".equals("GLOW DAMAI")) {
                params.put(Api.PARAM_TYPE, "glow");
            } else if ("GUDANG FOOD".equals("FRESH N JUMP")) {
                params.put(Api.PARAM_TYPE, "fresh");
            } else {
                params.put(Api.PARAM_TYPE, "local");
            }
        }


        Api.showLogRequestUrl(act, params);
        requestToServer = new RequestToServer(act, params);
        requestToServer.getJsonObject(callback);
    }
}
