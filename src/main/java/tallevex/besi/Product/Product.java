/*
 * Holds one catalogue product built from a JSON object, and caches raw product JSON strings on the
 * device. The constructor hands the object to setData. setData resets each scalar field to a
 * default, copies each key that is present, and builds nested Category, Photo, Label, Brand,
 * Supplier, WholesalePrice, Color and Relationship objects from sub-objects and arrays. Once
 * price, priceFinal, quantity and the wholesale tiers are loaded, setData derives priceUse through
 * the tier-aware setPriceUse overloads, and a positive price-in-use value in the JSON can then
 * override it. The static helpers keep list, category, bookmark and detail strings in one private
 * SharedPreferences file, each stamped with the app version so that a cache from another version
 * reads back as empty.
 */
package tallevex.besi.Product;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import tallevex.besi.Brand.Brand;
import tallevex.besi.Category.Category;
import tallevex.besi.Color.Color;
import tallevex.besi.Global.Api;
import tallevex.besi.Global.Basic;
import tallevex.besi.Global.CT;
import tallevex.besi.Label.Label;
import tallevex.besi.Member.Relationship;
import tallevex.besi.Photo.Photo;
import tallevex.besi.Price.WholesalePrice;
import tallevex.besi.Supplier.Supplier;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, but json is transient, so a deserialized copy returns null from getJson until
 * setJson or setData runs again.
 */
public class Product extends Basic implements Serializable {
    /**
     * Also the SharedPreferences file name used by getSharedLocalData; since the field is not
     * final, assigning it moves every cache below to another file.
     */
    public static String CLASS_NAME = "Product";
    public static String CLASS_LABEL = "Product";
    /**
     * Status codes returned by getStatus, where 0 means neither applies.
     */
    public static final int NEW_PRODUCT = 1;
    public static final int OUT_OF_STOCK = 2;
    /**
     * Keys in the local preferences file. Each key except LIST_PRODUCT also forms its version
     * stamp as "appVersion" plus the key; LIST_PRODUCT uses the bare "appVersion" key.
     */
    public static String DETAIL_PRODUCT = "detail_product";
    public static String LIST_PRODUCT = "list_product";
    public static String LIST_PRODUCT_CATEGORY = "list_product_category";
    public static String LIST_BOOKMARK = "list_bookmark";

    public boolean isShowStock() {
        return showStock;
    }

    public void setShowStock(boolean showStock) {
        this.showStock = showStock;
    }

    /**
     * setData defaults this to true when the JSON has no ShowStock value, so stock is shown unless
     * the source turns it off.
     */
    private boolean showStock;
    private double weight;
    private double volume;
    private double price;
    private double priceDiscount;
    private double priceReseller;
    private double priceBase;
    /**
     * The unit price in effect for the current quantity, derived by the setPriceUse overloads from
     * price, priceFinal and wholesalePrices.
     */
    private double priceUse;
    /**
     * Counts as the selling price only when above 0 and below price; see setPriceUse().
     */
    private double priceFinal;
    private int sort;
    private int discount;
    private int stock;
    private int quantity;
    /**
     * getStatus derives its result from stock and isFeatured and does not read this field.
     */
    private int status;
    private boolean isFeatured;
    private String content;
    private String shareLink;
    /**
     * The raw object last passed to setData, kept by reference for getJson.
     */
    private transient JSONObject json;
    private Category category;
    private Photo photo;
    /**
     * Either null or non-empty, because setPhotos stores an empty list as null; callers must check
     * for null.
     */
    private ArrayList<Photo> photos;
    /**
     * Same rule as photos: null or non-empty.
     */
    private ArrayList<Color> colors;
    private Color orderColor;
    private int point;
    private Brand brand;
    private Supplier supplier;
    private ArrayList<WholesalePrice> wholesalePrices;
    private int minOrderQty;
    private int redeemDayLimit;
    private ArrayList<Label> labels;
    private ArrayList<Label> orderLabels;
    /**
     * Strings read from the Parent array; stays null until a non-empty array is read.
     */
    private ArrayList<String> parent;
    private double rating;
    private String limitTimeEnd;
    private String priceInfo;
    private String plainContent;
    private String code;
    private ArrayList<Label> chooseLabels;
    private Relationship relationship;
    /**
     * Boxed, but setData stores 0 when the key is absent, so it is null only before setData runs
     * or when set to null directly.
     */
    private Double cashback;
    private Double cashbackMaximum;
    private String cashbackEffectiveStartDate;
    private String cashbackEffectiveEndDate;
    private String unit;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPriceFinal() {
        return priceFinal;
    }

    public void setPriceFinal(double priceFinal) {
        this.priceFinal = priceFinal;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isFeatured() {
        return isFeatured;
    }

    public void setIsFeatured(boolean featured) {
        isFeatured = featured;
    }

    /**
     * Returns "" for a null content so callers can use string methods without a null check.
     */
    public String getContent() {
        if (content == null)
            return "";
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    /**
     * Stock takes priority: a featured product with stock 0 reports OUT_OF_STOCK. setData stores 0
     * for any stock not above 0, so a negative source value also reads as out of stock.
     */
    public int getStatus() {
        if (getStock() == 0)
            return OUT_OF_STOCK;
        if (isFeatured())
            return NEW_PRODUCT;
        return 0;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    /**
     * An empty list is stored as null to keep the null-or-non-empty rule; a null argument throws
     * NullPointerException from size().
     */
    public void setPhotos(ArrayList<Photo> photos) {
        if (photos.size() > 0) {
            this.photos = photos;
        } else {
            this.photos = null;
        }
    }

    /**
     * Builds one Photo per element. setPhotos is reached only after the whole loop, so if an
     * element is not an object the exception is printed and photos keeps its previous value.
     */
    public void setPhotos(JSONArray jsonValues) {
        ArrayList<Photo> temp = new ArrayList<>();
        try {
            for (int i = 0; i < jsonValues.length(); i++) {
                temp.add(new Photo(jsonValues.getJSONObject(i)));
            }
            setPhotos(temp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Color> getColors() {
        return colors;
    }

    public void setColors(ArrayList<Color> colors) {
        if (colors.size() > 0) {
            this.colors = colors;
        } else {
            this.colors = null;
        }
    }

    /**
     * Same flow as the photo version: one Color per element, assigned only if every element
     * parses.
     */
    public void setColors(JSONArray jsonValues) {
        ArrayList<Color> temp = new ArrayList<>();
        try {
            for (int i = 0; i < jsonValues.length(); i++) {
                temp.add(new Color(jsonValues.getJSONObject(i)));
            }
            setColors(temp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins color names with ", ", so colors Red and Blue give "Red, Blue"; no colors give "".
     */
    public String getColorVariation() {
        String result = "";
        if (getColors() != null && getColors().size() > 0) {
            for (int i = 0; i < getColors().size(); i++) {
                result += getColors().get(i).getName();
                if (i != getColors().size() - 1) {
                    result = result + ", ";
                }
            }
        }
        return result;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public Color getOrderColor() {
        return orderColor;
    }

    public void setOrderColor(Color orderColor) {
        this.orderColor = orderColor;
    }

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public Supplier getSupplier() {
        return supplier;
    }

    public void setSupplier(Supplier supplier) {
        this.supplier = supplier;
    }

    public int getMinOrderQty() {
        return minOrderQty;
    }

    public void setMinOrderQty(int minOrderQty) {
        this.minOrderQty = minOrderQty;
    }

    public int getRedeemDayLimit() {
        return redeemDayLimit;
    }

    public void setRedeemDayLimit(int redeemDayLimit) {
        this.redeemDayLimit = redeemDayLimit;
    }

    public double getPriceDiscount() {
        return priceDiscount;
    }

    public void setPriceDiscount(double priceDiscount) {
        this.priceDiscount = priceDiscount;
    }

    public double getPriceReseller() {
        return priceReseller;
    }

    public void setPriceReseller(double priceReseller) {
        this.priceReseller = priceReseller;
    }

    public double getPriceBase() {
        return priceBase;
    }

    public void setPriceBase(double priceBase) {
        this.priceBase = priceBase;
    }

    public double getPriceUse() {
        return priceUse;
    }

    public void setPriceUse(double priceUse) {
        this.priceUse = priceUse;
    }

    /**
     * Sets the default price in use from the loaded prices and quantity, then applies wholesale
     * tiers. priceFinal is taken only when it is set and below price; otherwise price is used.
     */
    public void setPriceUse() {
        //priceUse harus bisa diubah ubah sama quantity edit, dengan memperhatikan hrg grossir
        double defaultValue = getPrice();
        // Example: price 10000 with priceFinal 8500 gives 8500; priceFinal 0 or 12000 leaves
        // 10000.
        if ((getPriceFinal() > 0 && getPriceFinal() < getPrice()) || "ACME GROCER".equals("SAMPLE MART")) {
            defaultValue = getPriceFinal();
        }
        this.setPriceUse(defaultValue);
        // getQuantity() returns an int, so this call resolves to the tier overload, not the double
        // setter. Only a positive quantity goes through the tiers, and the tier pass starts from
        // the default just stored.
        if (getQuantity() > 0) {
            setPriceUse(getQuantity());
        }
    }

    /**
     * Picks the unit price for a quantity from wholesalePrices, falling back to price or a lower
     * positive priceFinal. Tiers are tested in list order and the first match ends the loop, so
     * ranges are expected in ascending order. Example with price 10000 and tiers 10-20 at 9000 and
     * 21-50 at 8000: quantity 30 gives 8000, 60 gives 8000 through the last-tier rule, and 5
     * matches nothing and gives 10000.
     */
    public void setPriceUse(int quantity) {
        if (getWholesalePrices() != null && getWholesalePrices().size() > 0) {
            CT.log("getQuantityEditListener", "proc " + getQuantity());
            for (int i = 0; i < getWholesalePrices().size(); i++) {
                WholesalePrice item = getWholesalePrices().get(i);
                // Only tiers with both bounds set take part in the range test. A quantity above
                // the max of the last tier also takes that tier's price.
                if (item.getQtyMin() > 0 && item.getQtyMax() > 0) {
                    // An in-range tier can only lower priceUse. For the first tier it is compared
                    // with priceUse as it stood on entry; for later tiers it is compared with the
                    // default stored at the end of the previous iteration.
                    if (quantity >= item.getQtyMin() && quantity <= item.getQtyMax()) {
                        if (getPriceUse() > item.getPrice()) setPriceUse(item.getPrice());
                        break;
                    } else if (quantity >= item.getQtyMax() && i == getWholesalePrices().size() - 1) {
                        setPriceUse(item.getPrice());
                        break;
                    }
                }

                // A tier with a minimum and a max of 0 is open-ended: any quantity at or above its
                // minimum takes its price, without the lower-only check.
                if (item.getQtyMin() > 0 && item.getQtyMax() == 0) {
                    if (quantity >= item.getQtyMin()) {
                        setPriceUse(item.getPrice());
                        break;
                    }
                }

                // Reached only when this tier did not match. Resetting to the default here means a
                // quantity that matches no tier ends at the default price.
                double defaultValue = getPrice();
                if ((getPriceFinal() > 0 && getPriceFinal() < getPrice()) || "ACME GROCER".equals("SAMPLE MART")) {
                    defaultValue = getPriceFinal();
                }
                this.setPriceUse(defaultValue);
            }
        } else {
            // Without tiers the quantity plays no part, and only the default applies.
            double defaultValue = getPrice();
            if ((getPriceFinal() > 0 && getPriceFinal() < getPrice()) || "ACME GROCER".equals("SAMPLE MART")) {
                defaultValue = getPriceFinal();
            }
            this.setPriceUse(defaultValue);
        }
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getLimitTimeEnd() {
        return limitTimeEnd;
    }

    public void setLimitTimeEnd(String limitTimeEnd) {
        this.limitTimeEnd = limitTimeEnd;
    }

    public String getPriceInfo() {
        return priceInfo;
    }

    public void setPriceInfo(String priceInfo) {
        this.priceInfo = priceInfo;
    }

    public ArrayList<String> getParent() {
        return parent;
    }

    /**
     * An empty array leaves parent unchanged rather than clearing it. The field is assigned after
     * every element is read, so an element that fails to read also leaves it unchanged.
     */
    public void setParent(JSONArray jsonValues) {
        ArrayList<String> temp = null;
        if (jsonValues.length() > 0) {
            try {
                temp = new ArrayList<>();
                for (int i = 0; i < jsonValues.length(); i++) {
                    temp.add(jsonValues.getString(i));
                }
                this.parent = temp;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<Label> getLabels() {
        return labels;
    }

    public ArrayList<Label> getOrderLabels() {
        return orderLabels;
    }

    public void setOrderLabels(ArrayList<Label> orderLabels) {
        this.orderLabels = orderLabels;
    }

    /**
     * Same rules as setParent: an empty array or a failing element leaves orderLabels as it was.
     */
    public void setOrderLabels(JSONArray jsonValues) {
        ArrayList<Label> temp = null;
        if (jsonValues.length() > 0) {
            try {
                temp = new ArrayList<>();
                for (int i = 0; i < jsonValues.length(); i++) {
                    temp.add(new Label(jsonValues.getJSONObject(i)));
                }
                this.setOrderLabels(temp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike setPhotos, stores the list as given, including an empty one.
     */
    public void setLabels(ArrayList<Label> labels) {
        this.labels = labels;
    }

    /**
     * Same rules as setParent: an empty array or a failing element leaves labels as it was.
     */
    public void setLabels(JSONArray jsonValues) {
        ArrayList<Label> temp = null;
        if (jsonValues.length() > 0) {
            try {
                temp = new ArrayList<>();
                for (int i = 0; i < jsonValues.length(); i++) {
                    temp.add(new Label(jsonValues.getJSONObject(i)));
                }
                this.setLabels(temp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<WholesalePrice> getWholesalePrices() {
        return wholesalePrices;
    }

    public void setWholesalePrices(ArrayList<WholesalePrice> wholesalePrices) {
        this.wholesalePrices = wholesalePrices;
    }

    /**
     * Same rules as setParent; the tiers are kept in source order, which the tier loop in
     * setPriceUse(int) relies on.
     */
    public void setWholesalePrices(JSONArray jsonValues) {
        ArrayList<WholesalePrice> temp = null;
        if (jsonValues.length() > 0) {
            try {
                temp = new ArrayList<>();
                for (int i = 0; i < jsonValues.length(); i++) {
                    temp.add(new WholesalePrice(jsonValues.getJSONObject(i)));
                }
                this.setWholesalePrices(temp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same effect as setIsFeatured.
     */
    public void setFeatured(boolean featured) {
        isFeatured = featured;
    }

    /**
     * Each scalar field is first reset to a default and then overwritten only when its key is
     * present, and for most numbers only when the value is above 0, so a zero or negative price,
     * stock or quantity stays 0. photos, labels, orderLabels, parent, wholesalePrices, colors and
     * unit are not reset, so a second call keeps their old values when the new JSON lacks them. A
     * JSONException stops parsing at that key, leaving later fields untouched and priceUse not
     * derived.
     */
    @Override
    public void setData(JSONObject json) {
        super.setData(json);
        setJson(json);
        try {
            setShowStock(true);
            if (CT.isStringParamValid(json, "ShowStock")) {
                setShowStock(json.getBoolean("ShowStock"));
            }
            // Cashback values default to 0 rather than null, so getCashback is non-null after
            // setData.
            setCashback(0D);
            if (CT.isStringParamValid(json, "Cashback")) {
                setCashback(json.getDouble("Cashback"));
            }
            setCashbackMaximum(0D);
            if (CT.isStringParamValid(json, "CashbackMaximum")) {
                setCashbackMaximum(json.getDouble("CashbackMaximum"));
            }
            setCashbackEffectiveStartDate("");
            if (CT.isStringParamValid(json, "CashbackEffectiveStartDate")) {
                setCashbackEffectiveStartDate(json.getString("CashbackEffectiveStartDate"));
            }
            setCashbackEffectiveEndDate("");
            if (CT.isStringParamValid(json, "CashbackEffectiveEndDate")) {
                setCashbackEffectiveEndDate(json.getString("CashbackEffectiveEndDate"));
            }
            setPoint(0);
            if (CT.isStringParamValid(json, "Point")) {
                setPoint(json.getInt("Point"));
            }
            setContent("");
            if (CT.isStringParamValid(json, Api.PARAM_CONTENT)) {
                setContent(json.getString(Api.PARAM_CONTENT));
            }
            setShareLink("");
            if (CT.isStringParamValid(json, Api.PARAM_LINK)) {
                setShareLink(json.getString(Api.PARAM_LINK));
            }
            setSort(0);
            // json.isNull is true both for a missing key and for a JSON null, so either case keeps
            // the default; a present value that cannot convert to int makes getInt throw and ends
            // parsing here.
            if (json.isNull(Api.PARAM_SORT) == false) {
                setSort(json.getInt(Api.PARAM_SORT));
            }
            setIsFeatured(false);
            if (json.isNull(Api.PARAM_IS_FEATURED) == false) {
                if (json.getBoolean(Api.PARAM_IS_FEATURED)) {
                    setIsFeatured(true);
                }
            }
            // A price that is not above 0 stays 0, which then also makes priceFinal lose the
            // "below price" test in setPriceUse().
            setPrice(0);
            if (json.isNull(Api.PARAM_PRICE) == false) {
                if (json.getDouble(Api.PARAM_PRICE) > 0) {
                    setPrice(json.getDouble(Api.PARAM_PRICE));
                }
            }
            setPriceFinal(0);
            if (CT.isStringParamValid(json, Api.PARAM_PRICE_FINAL)) {
                if (json.getDouble(Api.PARAM_PRICE_FINAL) > 0) {
                    setPriceFinal(json.getDouble(Api.PARAM_PRICE_FINAL));
                }
            }
            setPriceBase(0);
            if (CT.isStringParamValid(json, Api.PARAM_PRICE_BASE)) {
                if (json.getDouble(Api.PARAM_PRICE_BASE) > 0) {
                    setPriceBase(json.getDouble(Api.PARAM_PRICE_BASE));
                }
            }
            setPriceReseller(0);
            if (CT.isStringParamValid(json, Api.PARAM_PRICE_RESELLER)) {
                if (json.getDouble(Api.PARAM_PRICE_RESELLER) > 0) {
                    setPriceReseller(json.getDouble(Api.PARAM_PRICE_RESELLER));
                }
            }
            setPriceDiscount(0);
            if (CT.isStringParamValid(json, Api.PARAM_PRICE_DISCOUNT)) {
                if (json.getDouble(Api.PARAM_PRICE_DISCOUNT) > 0) {
                    setPriceDiscount(json.getDouble(Api.PARAM_PRICE_DISCOUNT));
                }
            }
            // Stock not above 0 is stored as 0, which getStatus reports as OUT_OF_STOCK.
            setStock(0);
            if (CT.isStringParamValid(json, Api.PARAM_STOCK)) {
                if (json.getInt(Api.PARAM_STOCK) > 0) {
                    setStock(json.getInt(Api.PARAM_STOCK));
                }
            }
            setDiscount(0);
            if (json.isNull(Api.PARAM_DISCOUNT) == false) {
                if (json.getInt(Api.PARAM_DISCOUNT) > 0) {
                    setDiscount(json.getInt(Api.PARAM_DISCOUNT));
                }
            }
            setMinOrderQty(0);
            if (json.isNull(Api.PARAM_MIN_ORDER_QTY) == false) {
                if (json.getInt(Api.PARAM_MIN_ORDER_QTY) > 0) {
                    setMinOrderQty(json.getInt(Api.PARAM_MIN_ORDER_QTY));
                }
            }
            setRedeemDayLimit(0);
            if (json.isNull(Api.PARAM_REDEEM_DAY_LIMIT) == false) {
                if (json.getInt(Api.PARAM_REDEEM_DAY_LIMIT) > 0) {
                    setRedeemDayLimit(json.getInt(Api.PARAM_REDEEM_DAY_LIMIT));
                }
            }
            setWeight(0);
            if (json.isNull(Api.PARAM_WEIGHT) == false) {
                if (json.getDouble(Api.PARAM_WEIGHT) > 0) {
                    setWeight(json.getDouble(Api.PARAM_WEIGHT));
                }
            }
            setVolume(0);
            if (json.isNull("Volume") == false) {
                if (json.getDouble("Volume") > 0) {
                    setVolume(json.getDouble("Volume"));
                }
            }
            // Read before setPriceUse() below, where a positive quantity selects the wholesale
            // tier.
            setQuantity(0);
            if (json.isNull(Api.PARAM_QUANTITY) == false) {
                if (json.getInt(Api.PARAM_QUANTITY) > 0) {
                    setQuantity(json.getInt(Api.PARAM_QUANTITY));
                }
            }
            setRating(0);
            if (CT.isStringParamValid(json, Api.PARAM_RATING)) {
                if (json.getDouble(Api.PARAM_RATING) > 0) {
                    setRating(json.getDouble(Api.PARAM_RATING));
                }
            }
            setLimitTimeEnd("");
            if (CT.isStringParamValid(json, Api.PARAM_LIMIT_TIME_END)) {
                setLimitTimeEnd(json.getString(Api.PARAM_LIMIT_TIME_END));
            }
            setPriceInfo("");
            if (CT.isStringParamValid(json, Api.PARAM_PRICE_INFO)) {
                setPriceInfo(json.getString(Api.PARAM_PRICE_INFO));
            }
            // Nested objects are reset to null first, so an absent key clears a value left from an
            // earlier call.
            setCategory(null);
            if (CT.isStringParamValid(json, Api.JSON_CATEGORY)) {
                setCategory(new Category(json.getJSONObject(Api.JSON_CATEGORY)));
            }
            setPhoto(null);
            if (CT.isStringParamValid(json, Api.JSON_PHOTO)) {
                setPhoto(new Photo(json.getJSONObject(Api.JSON_PHOTO)));
            }
            // Not reset beforehand, so an absent key keeps any photos from an earlier call.
            if (CT.isStringParamValid(json, Api.JSON_PHOTOS)) {
                setPhotos(json.getJSONArray(Api.JSON_PHOTOS));
            }
            if (CT.isStringParamValid(json, Api.JSON_LABEL)) {
                setLabels(json.getJSONArray(Api.JSON_LABEL));
            }
            if (CT.isStringParamValid(json, Api.JSON_ORDER_LABEL)) {
                setOrderLabels(json.getJSONArray(Api.JSON_ORDER_LABEL));
            }
            if (CT.isStringParamValid(json, "Parent")) {
                setParent(json.getJSONArray("Parent"));
            }
            setBrand(null);
            if (CT.isStringParamValid(json, Api.JSON_BRAND)) {
                setBrand(new Brand(json.getJSONObject(Api.JSON_BRAND)));
            }

            setSupplier(null);
            if (CT.isStringParamValid(json, Api.JSON_SUPPLIER)) {
                setSupplier(new Supplier(json.getJSONObject(Api.JSON_SUPPLIER)));
            }
            if (CT.isStringParamValid(json, Api.JSON_WHOLE_SALE_PRICE)) {
                setWholesalePrices(json.getJSONArray(Api.JSON_WHOLE_SALE_PRICE));
            }
            // An empty color array is skipped here, so colors keeps any earlier value instead of
            // becoming null through setColors.
            if (json.isNull(Api.JSON_COLOR) == false) {
                if (json.getJSONArray(Api.JSON_COLOR).length() > 0) {
                    setColors(json.getJSONArray(Api.JSON_COLOR));
                }
            }
            setOrderColor(null);
            if (json.isNull(Api.JSON_ORDER_COLOR) == false) {
                if (!json.getJSONObject(Api.JSON_ORDER_COLOR).toString().isEmpty()) {
                    setOrderColor(new Color(json.getJSONObject(Api.JSON_ORDER_COLOR)));
                }
            }
            setRelationship(null);
            if (CT.isStringParamValid(json, Api.JSON_RELATIONSHIP)) {
                setRelationship(new Relationship(json.getJSONObject(Api.JSON_RELATIONSHIP)));
            }
            // Must stay after price, priceFinal, quantity and wholesalePrices are loaded, since
            // setPriceUse() reads all four; moving it earlier would price against the reset
            // defaults.
            setPriceUse();
            // A positive price-in-use value from the JSON overrides the derived one. getDouble
            // returns a double, so this goes to the plain setter and skips the tier logic.
            if (CT.isStringParamValid(json, Api.PARAM_PRICE_USE)) {
                if (json.getDouble(Api.PARAM_PRICE_USE) > 0) {
                    setPriceUse(json.getDouble(Api.PARAM_PRICE_USE));
                }
            }
            // Unit has no reset, so it keeps its previous value when the key is absent.
            if (CT.isStringParamValid(json, "Unit")) {
                setUnit(json.getString("Unit"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getPlainContent() {
        return plainContent;
    }

    public void setPlainContent(String plainContent) {
        this.plainContent = plainContent;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ArrayList<Label> getChooseLabels() {
        return chooseLabels;
    }

    public void setChooseLabels(ArrayList<Label> chooseLabels) {
        this.chooseLabels = chooseLabels;
    }

    /**
     * Passes the JSON to Basic's constructor and then fills this class's fields through setData.
     */
    public Product(JSONObject json) {
        super(json);
        setData(json);
    }

    public Relationship getRelationship() {
        return relationship;
    }

    public void setRelationship(Relationship relationship) {
        this.relationship = relationship;
    }

    public Double getCashback() {
        return cashback;
    }

    public void setCashback(Double cashback) {
        this.cashback = cashback;
    }

    public Double getCashbackMaximum() {
        return cashbackMaximum;
    }

    public void setCashbackMaximum(Double cashbackMaximum) {
        this.cashbackMaximum = cashbackMaximum;
    }

    public String getCashbackEffectiveStartDate() {
        return cashbackEffectiveStartDate;
    }

    public void setCashbackEffectiveStartDate(String cashbackEffectiveStartDate) {
        this.cashbackEffectiveStartDate = cashbackEffectiveStartDate;
    }

    public String getCashbackEffectiveEndDate() {
        return cashbackEffectiveEndDate;
    }

    public void setCashbackEffectiveEndDate(String cashbackEffectiveEndDate) {
        this.cashbackEffectiveEndDate = cashbackEffectiveEndDate;
    }

    /* For Storing and Get List Locally */
    //==========================================
    public static SharedPreferences getSharedLocalData(Context context) {
        // MODE_PRIVATE keeps the file private to this app. Every store, get and delete helper
        // below goes through this one file, so they share its keys.
        return context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stamps the "appVersion" key along with the data. Each of the other caches keeps its own
     * stamp, "appVersion" plus its key, so storing one does not revive another. commit() writes
     * synchronously, and its result is ignored.
     */
    public static void storeListToLocal(Context context, String data) {
        SharedPreferences sp = getSharedLocalData(context);
        int appVersion = CT.getAppVersion(context);
        Log.d("Result Post", "Saving " + LIST_PRODUCT + " on app version " + appVersion);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LIST_PRODUCT, data);
        // Logs the whole payload at error level on every save.
        Log.e("list", "" + data);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    /**
     * Returns "" when nothing was stored or the stamp differs from the running app version.
     * Example: a list saved under version 12 and read under 13 returns "". A missing stamp reads
     * as Integer.MIN_VALUE and so counts as a mismatch unless the running version is that same
     * value.
     */
    public static String getListFromLocal(Context context) {
        SharedPreferences sp = getSharedLocalData(context);
        String data = sp.getString(LIST_PRODUCT, "");
        if (data.isEmpty()) return "";
        // Reads the bare "appVersion" stamp written only by storeListToLocal; the other caches
        // check their own stamps.
        int savedVersion = sp.getInt("appVersion", Integer.MIN_VALUE);
        if (savedVersion != CT.getAppVersion(context)) return "";
        return data;
    }

    public static void storeProductCategoryToLocal(Context context, String data) {
        SharedPreferences sp = getSharedLocalData(context);
        int appVersion = CT.getAppVersion(context);
        Log.d("Result Post", "Saving " + LIST_PRODUCT_CATEGORY + " on app version " + appVersion);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LIST_PRODUCT_CATEGORY, data);
        // The stamp key is "appVersion" plus the cache key, so saving categories does not refresh
        // the list's stamp.
        editor.putInt("appVersion" + LIST_PRODUCT_CATEGORY, appVersion);
        editor.commit();
    }

    /**
     * Same rule as getListFromLocal, checked against the category cache's own stamp.
     */
    public static String getProductCategoryFromLocal(Context context) {
        SharedPreferences sp = getSharedLocalData(context);
        String data = sp.getString(LIST_PRODUCT_CATEGORY, "");
        if (data.isEmpty()) return "";
        int savedVersion = sp.getInt("appVersion" + LIST_PRODUCT_CATEGORY, Integer.MIN_VALUE);
        if (savedVersion != CT.getAppVersion(context)) return "";
        return data;
    }

    /**
     * Same pattern as storeProductCategoryToLocal, stamped under "appVersion" plus LIST_BOOKMARK.
     */
    public static void storeBookmarkToLocal(Context context, String data) {
        SharedPreferences sp = getSharedLocalData(context);
        int appVersion = CT.getAppVersion(context);
        Log.d("Result Post", "Saving " + LIST_BOOKMARK + " on app version " + appVersion);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LIST_BOOKMARK, data);
        editor.putInt("appVersion" + LIST_BOOKMARK, appVersion);
        editor.commit();
    }

    /**
     * Returns "" when no bookmarks were stored or they were saved under another app version.
     */
    public static String getBookmarkFromLocal(Context context) {
        SharedPreferences sp = getSharedLocalData(context);
        String data = sp.getString(LIST_BOOKMARK, "");
        if (data.isEmpty()) return "";
        int savedVersion = sp.getInt("appVersion" + LIST_BOOKMARK, Integer.MIN_VALUE);
        if (savedVersion != CT.getAppVersion(context)) return "";
        return data;
    }

    /**
     * Holds a single detail string; each call replaces the previous one, whatever product it
     * belonged to.
     */
    public static void storeDetailToLocal(Context context, String data) {
        SharedPreferences sp = getSharedLocalData(context);
        int appVersion = CT.getAppVersion(context);
        Log.d("Result Post", "Saving " + DETAIL_PRODUCT + " on app version " + appVersion);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(DETAIL_PRODUCT, data);
        editor.putInt("appVersion" + DETAIL_PRODUCT, appVersion);
        editor.commit();
    }

    /**
     * Returns "" when no detail was stored or its stamp differs from the running app version.
     */
    public static String getDetailFromLocal(Context context) {
        SharedPreferences sp = getSharedLocalData(context);
        String data = sp.getString(DETAIL_PRODUCT, "");
        if (data.isEmpty()) return "";
        int savedVersion = sp.getInt("appVersion" + DETAIL_PRODUCT, Integer.MIN_VALUE);
        if (savedVersion != CT.getAppVersion(context)) return "";
        return data;
    }

    /**
     * Clears every cached list, the detail and the version stamps in this file.
     */
    public static void deleteLocalData(Context context) {
        // After this each getter returns "" until its store method runs again, since both data and
        // stamps are gone.
        SharedPreferences sp = getSharedLocalData(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
    //==========================================
}
