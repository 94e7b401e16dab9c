/*
 * Builds one ordered line item from a server JSON object and keeps its id, order data id,
 * quantity, unit price, product and chosen label values. The constructor hands the object to
 * setData, which copies each field only when CT.isStringParamValid accepts the key and, for
 * numbers, the value is above zero. Anything skipped keeps its default. getLabels turns the stored
 * label values into the text the list adapter shows under a row.
 */
package tallevex.besi.Order;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Label.LabelValue;
import tallevex.besi.Product.Product;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItem implements Serializable {
    private int id = 0;
    private int orderDataId = 0;
    private int quantity = 0;
    private double price = 0;

    private Product product = null;
    private ArrayList<LabelValue> orderedLabels = null;

    /**
     * All fields start at their defaults, so any key setData skips leaves 0 or null in place.
     */
    public OrderItem(JSONObject obj) {
        setData(obj);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrderDataId() {
        return orderDataId;
    }

    public void setOrderDataId(int orderDataId) {
        this.orderDataId = orderDataId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public ArrayList<LabelValue> getOrderedLabels() {
        return orderedLabels;
    }

    public void setOrderedLabels(ArrayList<LabelValue> orderedLabels) {
        this.orderedLabels = orderedLabels;
    }

    /**
     * An empty array leaves orderedLabels as it was, which is null for a new item. The list is
     * assigned only after every element parses, so a JSONException partway through keeps the old
     * value rather than a partial list.
     */
    public void setOrderedLabels(JSONArray labels){
        if(labels.length()>0){
            ArrayList<LabelValue> labelValues = new ArrayList<>();
            try {
                for(int i = 0; i < labels.length(); i++){
                    labelValues.add(new LabelValue(labels.getJSONObject(i)));
                }
                setOrderedLabels(labelValues);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives one line per label value in the form label, colon, title, each ending in a newline.
     * Two values give two lines with a trailing newline, and a null or empty list gives an empty
     * string.
     */
    public String getLabels(){
        String out = "";
        if(getOrderedLabels() !=null && getOrderedLabels().size() >0){
            for(int i = 0; i < getOrderedLabels().size(); i++){
                LabelValue lv = getOrderedLabels().get(i);
                out += lv.getLabel()+" : "+lv.getTitle()+"\n";
            }
        }
        return out;
    }

    /**
     * Each key is checked on its own. A JSONException from one key stops the rest, but fields
     * already set keep their values. A price of 0 or less is not copied, so the price stays at its
     * earlier value.
     */
    public void setData(JSONObject obj){
        try {
            if(CT.isStringParamValid(obj, Api.PARAM_ID) && obj.getInt(Api.PARAM_ID)>0){
                setId(obj.getInt(Api.PARAM_ID));
            }
            if(CT.isStringParamValid(obj, Api.PARAM_PRICE) && obj.getDouble(Api.PARAM_PRICE)>0){
                setPrice(obj.getDouble(Api.PARAM_PRICE));
            }
            if(CT.isStringParamValid(obj, Api.PARAM_QUANTITY) && obj.getInt(Api.PARAM_QUANTITY)>0){
                setQuantity(obj.getInt(Api.PARAM_QUANTITY));
            }
            if(CT.isStringParamValid(obj, Api.PARAM_ORDER_DATA_ID) && obj.getInt(Api.PARAM_ORDER_DATA_ID)>0){
                setOrderDataId(obj.getInt(Api.PARAM_ORDER_DATA_ID));
            }
            if(CT.isStringParamValid(obj, Api.JSON_PRODUCT)){
                setProduct(new Product(obj.getJSONObject(Api.JSON_PRODUCT)));
            }
            if(CT.isStringParamValid(obj, Api.JSON_LABEL_VALUE)){
                setOrderedLabels(obj.getJSONArray(Api.JSON_LABEL_VALUE));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
