package tallevex.besi.Price;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;

import org.json.JSONException;
import org.json.JSONObject;

public class WholesalePrice {

    int qtyMin;
    int qtyMax;
    double price;

    public WholesalePrice() {}

    public WholesalePrice(int min, int max, double price) {
        qtyMin = min;
        qtyMax = max;
        this.price = price;
    }

    /**
     * Fields start at 0, so any key missing from the JSON reads as 0.
     */
    public WholesalePrice(JSONObject object)
    {
        qtyMin = 0;
        qtyMax = 0;
        price = 0;

        setData(object);
    }

    public int getQtyMin() {
        return qtyMin;
    }

    public void setQtyMin(int qtyMin) {
        this.qtyMin = qtyMin;
    }

    public int getQtyMax() {
        return qtyMax;
    }

    public void setQtyMax(int qtyMax) {
        this.qtyMax = qtyMax;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Only values above 0 replace the current ones. Keys are read in the order min, max, price. A
     * non-numeric value throws, is logged, and skips every key after it. Price is read with
     * getDouble, so its fraction stays.
     */
    public void setData(JSONObject object)
    {
        try {
            if(CT.isStringParamValid(object, Api.PARAM_QTY_MIN))
                if(object.getInt(Api.PARAM_QTY_MIN) > 0)
                    setQtyMin(object.getInt(Api.PARAM_QTY_MIN));
            if(CT.isStringParamValid(object, Api.PARAM_QTY_MAX))
                if(object.getInt(Api.PARAM_QTY_MAX) > 0)
                    setQtyMax(object.getInt(Api.PARAM_QTY_MAX));
            if(CT.isStringParamValid(object, Api.PARAM_PRICE))
                if(object.getDouble(Api.PARAM_PRICE) > 0)
                    setPrice(object.getDouble(Api.PARAM_PRICE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
