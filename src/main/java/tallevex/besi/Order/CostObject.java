/*
 * Holds one shipping choice as a title, a URL segment, a price and an optional Kind. The JSON
 * constructor fills id, title, segment and price from server keys and leaves kind null. The Kind
 * constructor uses the service name as both title and segment, keeps id as "", and takes the price
 * from the first cost entry.
 */
package tallevex.besi.Order;

import java.io.Serializable;

import org.json.JSONObject;

import tallevex.besi.Global.Api;
import tallevex.besi.Shipping.Kind;

/**
 * A shipping choice with its title and price: either one the server defines, or a courier
 * service (Kind) priced at its first cost.
 */
public class CostObject implements Serializable {
    private String id = "";
    private String title = "";
    private String urlSegment = "";
    private double price;
    /**
     * Null for choices built from JSON; only the Kind constructor sets it.
     */
    private Kind kind;

    public CostObject(JSONObject json) {
        id = json.optString(Api.PARAM_ID);
        title = json.optString(Api.PARAM_TITLE);
        urlSegment = json.optString(Api.PARAM_URL_SEGMENT);
        // optDouble yields 0 when the price key is missing or not numeric.
        price = json.optDouble(Api.PARAM_PRICE, 0);
    }

    public CostObject(Kind kind) {
        this.kind = kind;
        title = kind.getService();
        urlSegment = kind.getService();
        // With an empty cost list the price stays at its default of 0.
        if (!kind.getCost().isEmpty()) {
            price = kind.getCost().get(0).getValue();
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlSegment() {
        return urlSegment;
    }

    public double getPrice() {
        return price;
    }

    public Kind getKind() {
        return kind;
    }
}
