/*
 * Keeps a shopping cart as one JSON string in a private SharedPreferences file: an object whose
 * Api.JSON_PRODUCT_DATA array holds one product JSON per entry, and entries added here carry their
 * quantity and an order color or order labels. Adds, updates and deletes read that string, edit
 * the array, write it back tagged with the app version, then call setItems to rebuild the
 * in-memory lists and the quantity, price and weight totals. A string saved under another app
 * version reads as empty. setMenuCart binds a toolbar badge to the total quantity, and the add
 * listener exists only after setContext.
 */
package tallevex.besi.Cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import tallevex.besi.Color.Color;
import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Label.Label;
import tallevex.besi.Label.LabelValue;
import tallevex.besi.Product.Product;
import tallevex.besi.R;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Cart {
    /**
     * Used for storage, toasts and the tooltip; setContext also casts it to Listener.
     */
    private Context context;
    /**
     * Stays null until setContext runs; once set, showToolTip calls it whenever an add stores a
     * new entry and shows the tooltip.
     */
    private Listener listener;
    /**
     * Badge views from the menu action view; they stay null until setMenuCart runs, and
     * setCartIndicator skips them while null.
     */
    private TextView qty;
    private ImageView indicator;
    /**
     * Product objects built by setItems from the stored entries, in storage order; empty when
     * nothing is stored.
     */
    private ArrayList<Product> items;
    /**
     * Raw stored JSON entries in storage order; deleteData removes from this list at the same
     * index it removes from storage.
     */
    private ArrayList<JSONObject> products;
    /**
     * Sum over entries of priceUse times quantity, written by setItems.
     */
    private double totalPrice;
    /**
     * Sum over entries of weight times quantity, written by setItems.
     */
    private double totalWeight;
    /**
     * Sum of entry quantities rather than the number of entries: two entries holding 2 and 3 give
     * 5.
     */
    private int totalQuantity;
    /**
     * Anchor view for the add tooltip; Cart never assigns it, so the owner sets it before calling
     * add.
     */
    public View imageNotif;
    public static String CLASS_LABEL = "Cart";
    /**
     * Name of the SharedPreferences file that holds the cart; clear and deleteLocalData wipe the
     * whole file, stored app version included.
     */
    public static String CLASS_NAME = "Cart";
    /**
     * Preference key under which the whole cart JSON string is stored.
     */
    public static String LIST_CART = "list_cart";

    public static int DEFAULT_QUANTITY = 1;
    /**
     * Implemented by the Context given to setContext; onDoneAdd fires just before the tooltip when
     * an add stores a new entry.
     */
    public interface Listener {
        public void onDoneAdd();
    }

    /**
     * Loads the raw entries first because, with nothing stored, getJsonArray returns null and
     * setProducts turns that into an empty list, which setItems alone would not set. setItems then
     * builds items and totals. The listener stays null here.
     */
    public Cart(Context context) {
        this.context = context;
        setProducts(getJsonArray());
        setItems();
    }

    public ArrayList<JSONObject> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<JSONObject> products) {
        this.products = products;
    }

    /**
     * Copies a JSONArray into the products list; null or empty input gives an empty list. If
     * reading an element fails partway, products keeps its value from before the call.
     */
    public void setProducts(JSONArray products) {
        ArrayList<JSONObject> productsJson = new ArrayList<>();
        if(products!=null && products.length()>0){
            try {
                for(int i=0;i<products.length();i++){
                    productsJson.add(products.getJSONObject(i));
                }
                setProducts(productsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            setProducts(productsJson);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * The new Context must implement Listener, or the cast throws ClassCastException; this is the
     * only place the listener is set.
     */
    public void setContext(Context context) {
        this.context = context;
        this.listener = (Listener) getContext();
    }

    /**
     * Adds an entry tagged with Color.getAllColor() as its order color. The duplicate check is
     * isProductExist(product), which matches by id and stored labels, not by color. On success the
     * cart is saved, reloaded by setItems and the tooltip shown; a duplicate only gets a toast and
     * changes nothing.
     */
    public void add(Product product, int quantity) {
        String resultCart = getListFromLocal(getContext());
        Log.d("Cart Add", resultCart);
        if (!resultCart.isEmpty()) {
            try {
                if (!isProductExist(product)) {
                    JSONObject json = new JSONObject(resultCart);
                    JSONArray dataArray = json.getJSONArray(Api.JSON_PRODUCT_DATA);
                    // Quantity and order color are put into the object getJson returns before it
                    // is appended, so the stored entry is that JSON with these two keys added.
                    dataArray.put(product.getJson().put(Api.PARAM_QUANTITY, quantity).put(Api.JSON_ORDER_COLOR, Color.getAllColor().getJson()));
                    json.put(Api.JSON_PRODUCT_DATA, dataArray);
                    Log.d("HasilAdd", json.toString());
                    storeListToLocal(getContext(), json.toString());
                    setItems();

                    showToolTip(product);
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.alert_product_on_cart), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Nothing stored, or a cart from another app version: a new object is started whose
            // data array holds just this entry.
            JSONObject json = new JSONObject();
            JSONArray dataArray = new JSONArray();
            try {
                dataArray.put(product.getJson().put(Api.PARAM_QUANTITY, quantity).put(Api.JSON_ORDER_COLOR, Color.getAllColor().getJson()));
                json.put(Api.JSON_PRODUCT_DATA, dataArray);
                storeListToLocal(getContext(), json.toString());
                setItems();

                showToolTip(product);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds an entry whose label selection is jsonArray, stored both under Api.PARAM_LABEL in the
     * product JSON and under Api.JSON_ORDER_LABEL. A duplicate is an entry with the same id whose
     * order labels include the id of jsonArray's first element. The first entry into an empty cart
     * gets a toast instead of the tooltip, so the listener is not called then.
     */
    public void add(Product product, int quantity, JSONArray jsonArray) {
        Product prod = new Product(product.getJson());
        prod.setLabels(jsonArray);
        JSONObject productJson = product.getJson();
        // PARAM_LABEL is replaced by the chosen labels so the stored entry carries only this
        // selection.
        productJson.remove(Api.PARAM_LABEL);
        try {
            productJson.put(Api.PARAM_LABEL, jsonArray);
            prod.setJson(productJson);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.e("aaa",jsonArray+"");
        String resultCart = getListFromLocal(getContext());
        Log.e("CartAdd", resultCart);
        if (!resultCart.isEmpty()) {
            try {
                JSONObject json = new JSONObject(resultCart);
                JSONArray dataArray = json.getJSONArray(Api.JSON_PRODUCT_DATA);
                if (!isProductExist(prod, jsonArray)) {
                    dataArray.put(prod.getJson().put(Api.PARAM_QUANTITY, quantity).put(Api.JSON_ORDER_LABEL, jsonArray));
                    json.put(Api.JSON_PRODUCT_DATA, dataArray);
                    Log.e("Hasil Add", json.toString());
                    storeListToLocal(getContext(), json.toString());
                    setItems();

                    showToolTip(prod);
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.alert_product_on_cart), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            JSONObject json = new JSONObject();
            JSONArray dataArray = new JSONArray();
            try {
                dataArray.put(prod.getJson().put(Api.PARAM_QUANTITY, quantity).put(Api.JSON_ORDER_LABEL, jsonArray));
                json.put(Api.JSON_PRODUCT_DATA, dataArray);
                storeListToLocal(getContext(), json.toString());
                setItems();

                Toast.makeText(getContext(), prod.getName() + " " + getContext().getString(R.string.alert_product_added), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds an entry with the given order color. A duplicate is an entry with the same id and an
     * order color of the same id, so one product can sit in the cart once per color. As with the
     * label overload, the first entry into an empty cart shows a toast, not the tooltip.
     */
    public void add(Product product, int quantity, JSONObject jsonObject) {
        String resultCart = getListFromLocal(getContext());
        Log.e("Cart Add", resultCart);
        if (!resultCart.isEmpty()) {
            try {
                if (!isProductExist(product, jsonObject)) {
                    JSONObject json = new JSONObject(resultCart);
                    JSONArray dataArray = json.getJSONArray(Api.JSON_PRODUCT_DATA);
                    dataArray.put(product.getJson().put(Api.PARAM_QUANTITY, quantity).put(Api.JSON_ORDER_COLOR, jsonObject));
                    json.put(Api.JSON_PRODUCT_DATA, dataArray);
                    Log.e("Hasil Add", json.toString());
                    storeListToLocal(getContext(), json.toString());
                    setItems();

                    showToolTip(product);
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.alert_product_on_cart), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            JSONObject json = new JSONObject();
            JSONArray dataArray = new JSONArray();
            try {
                dataArray.put(product.getJson().put(Api.PARAM_QUANTITY, quantity).put(Api.JSON_ORDER_COLOR, jsonObject));
                json.put(Api.JSON_PRODUCT_DATA, dataArray);
                storeListToLocal(getContext(), json.toString());
                setItems();

                Toast.makeText(getContext(), product.getName() + " " + getContext().getString(R.string.alert_product_added), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the first matching stored entry with the product's JSON plus the new quantity, then
     * saves and reloads. With order labels present, entries match on the id of their first order
     * label; otherwise they match on product id. The whole entry is replaced, so any field absent
     * from the product's JSON is gone from it. With nothing stored nothing happens; if nothing
     * matched, the unchanged array is still written back.
     */
    public void update(Product product, int quantity) {
        String resultCart = getListFromLocal(getContext());
        if (!resultCart.isEmpty()) {
            try {
                JSONObject json = new JSONObject(resultCart);
                JSONArray dataArray = json.getJSONArray(Api.JSON_PRODUCT_DATA);
                Log.d("Shoppingcart", "sebelum update : " + dataArray.toString());
                boolean found = false;

                for (int i = 0; i < dataArray.length() && !found; i++) {
                    if (product.getOrderLabels() != null && product.getOrderLabels().size() > 0) {
                        for (int j = 0; j < product.getOrderLabels().size(); j++) {
                            Product stored = new Product(dataArray.getJSONObject(i));
                            if (stored.getOrderLabels().get(0).getId() == product.getOrderLabels().get(0).getId()) {
                                // found ends the outer loop as well; break alone leaves only the
                                // inner loop.
                                dataArray.put(i, product.getJson().put(Api.PARAM_QUANTITY, quantity));
                                found = true;
                                break;
                            }
                        }
                    } else {


                        if (dataArray.getJSONObject(i).getInt(Api.PARAM_ID) == product.getId()) {
                            dataArray.put(i, product.getJson().put(Api.PARAM_QUANTITY, quantity));
                            // Here break leaves the outer loop directly, so found is not needed.
                            break;
                        }

                    }
                }
                json.put(Api.JSON_PRODUCT_DATA, dataArray);
                Log.d("Shoppingcart", "sesudah update : " + dataArray.toString());
                storeListToLocal(getContext(), json.toString());
                setItems();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wipes the whole preferences file but leaves items, products and totals in memory untouched
     * until setItems runs again.
     */
    public void clear() {


        SharedPreferences.Editor editor = getSharedLocalData(context).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Removes the first matching stored entry and the entry at the same index of getProducts(),
     * then saves and reloads. The label path runs when the product has labels, but it matches on
     * the first order label id of both sides; otherwise entries match on product id. With nothing
     * stored nothing changes.
     */
    public void deleteData(Product product) {
        String resultCart = getListFromLocal(getContext());
        if (!resultCart.isEmpty()) {
            try {
                JSONObject json = new JSONObject(resultCart);
                JSONArray dataArray = json.getJSONArray(Api.JSON_PRODUCT_DATA);
                Log.d("Shopping cart", "sebelum delete : " + dataArray.toString());
                boolean found = false;

                for (int i = 0; i < dataArray.length() && !found; i++) {
                    if (product.getLabels() != null && product.getLabels().size() > 0) {
                        for (int j = 0; j < product.getLabels().size(); j++) {
                            Product stored = new Product(dataArray.getJSONObject(i));
                            Log.e("prod", "" + product.getJson());
                            Log.e("prod1", "" + stored.getJson());
                            if (stored.getOrderLabels().get(0).getId() == product.getOrderLabels().get(0).getId()) {
                                Log.e("prod123", "" + product.getJson());
                                Log.e("prod456", "" + stored.getJson());
                                // Removing index i from both lists keeps them aligned only while
                                // products mirrors storage, which setItems keeps true.
                                dataArray.remove(i);
                                getProducts().remove(i);
                                found = true;
                                break;
                            }
                        }
                    } else {
                        if (dataArray.getJSONObject(i).getInt(Api.PARAM_ID) == product.getId()) {
                            dataArray.remove(i);
                            getProducts().remove(i);
                            break;
                        }
                    }
                }
                json.put(Api.JSON_PRODUCT_DATA, dataArray);
                Log.d("Shopping cart", "sesudah delete : " + dataArray.toString());
                storeListToLocal(getContext(), json.toString());
                Log.d("Total Update", getListFromLocal(getContext()));
                setItems();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sums the quantities of every in-memory item with this id, so a product stored once per color
     * or label is counted across all its entries; 0 when items is null.
     */
    public int totalByID(int id) {
        try {
            if (items != null) {
                int total = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getId() == id) {
                        total += items.get(i).getQuantity();
                    }
                }
                return total;
            } else {
                return 0;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * Counts stored entries, not units: 0 when products is null or nothing is stored. Storage is
     * read and parsed twice per call.
     */
    public int itemCount() {
        try {
            if (getProducts() != null) {
                if (getJsonArray() != null) {
                    return getJsonArray().length();
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the stored data array, or null when nothing is stored, the stored version differs or
     * parsing fails.
     */
    public JSONArray getJsonArray() {
        String resultCart = getListFromLocal(getContext());
        JSONArray dataArray = null;
        if (!resultCart.isEmpty()) {
            try {
                JSONObject json = new JSONObject(resultCart);
                dataArray = json.getJSONArray(Api.JSON_PRODUCT_DATA);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dataArray;
    }

    /**
     * Wires the cart action view of the menu: finds the badge views, fills them through
     * setCartIndicator and makes a tap open CartActivity. Run it each time the menu is created so
     * the badge views belong to the current menu.
     */
    public void setMenuCart(final Activity activity, Menu menu) {
        RelativeLayout v = (RelativeLayout) menu.findItem(R.id.action_shopping_cart).getActionView();
        RelativeLayout parent = (RelativeLayout) v.findViewById(R.id.item_cart_container);
        indicator = (ImageView) v.findViewById(R.id.img_notif_indicator);
        qty = (TextView) v.findViewById(R.id.txt_qty);
        setCartIndicator();
        // findViewById on a view returns the view itself when its own id matches, so the listener
        // lands on the container.
        parent.findViewById(R.id.item_cart_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cart = new Intent(activity, CartActivity.class);
                // REORDER_TO_FRONT brings a running CartActivity forward instead of stacking a
                // second one.
                cart.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(cart);
            }
        });
    }

    /**
     * Reloads from storage, then shows the total unit count in the badge, or hides the badge when
     * that count is 0.
     */
    public void setCartIndicator() {

        setItems();
        if (indicator != null) {
            Log.d("Cart count", " " + itemCount());
        }

        if (qty != null) {
            if (getTotalQuantity() > 0) {
                qty.setText(getTotalQuantity() + "");
                qty.setVisibility(View.VISIBLE);
            } else {
                qty.setText("");
                qty.setVisibility(View.GONE);
            }

        }
    }

    /**
     * All Cart data shares the one private preferences file named by CLASS_NAME.
     */
    public static SharedPreferences getSharedLocalData(Context context) {
        return context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves the cart string with the current app version, which getListFromLocal later compares;
     * commit writes synchronously before returning.
     */
    public static void storeListToLocal(Context context, String result) {
        SharedPreferences pref = getSharedLocalData(context);

        int iVersion = CT.getAppVersion(context);
        Log.d("ResultPost", "Saving " + LIST_CART + " on app version " + iVersion);

        SharedPreferences.Editor editor = pref.edit();

        editor.putString(LIST_CART, result);
        editor.putInt("appVersion", iVersion);
        editor.commit();
    }

    public static String getListFromLocal(Context context) {
        SharedPreferences pref = getSharedLocalData(context);
        String result = pref.getString(LIST_CART, "");

        if (result.isEmpty()) {
            return "";
        }

        // A cart stored by another app version is treated as empty
        int localAppVersion = pref.getInt("appVersion", Integer.MIN_VALUE);
        if (localAppVersion != CT.getAppVersion(context)) {
            return "";
        }

        return result;
    }

    /**
     * Same effect as clear(), usable without a Cart instance.
     */
    public static void deleteLocalData(Context context) {
        SharedPreferences.Editor editor = getSharedLocalData(context).edit();
        editor.clear();
        editor.commit();

    }

    public ArrayList<Product> getItems() {
        return items;
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    /**
     * Matches stored entries by id. A stored entry without labels matches on id alone; with
     * labels, each stored label is looked up by id among the product's labels and their first
     * label values are compared, and one equal pair is enough. Example: stored id 5 with size
     * value 10 and color value 3 against product id 5 with size 11 and color 3 gives true through
     * the color. Returns false when nothing is stored or parsing fails.
     */
    public boolean isProductExist(Product product) {
        String resultCart = getListFromLocal(getContext());
        if (!resultCart.isEmpty()) {
            try {
                JSONObject json = new JSONObject(resultCart);
                JSONArray dataArray = json.getJSONArray(Api.JSON_PRODUCT_DATA);
                boolean exist = false;
                for (int i = 0; i < dataArray.length(); i++) {
                    Product prod = new Product(dataArray.getJSONObject(i));
                    if (prod.getId() == product.getId()) {
                        if (prod.getLabels() != null && prod.getLabels().size() > 0) {
                            for (int j = 0; j < prod.getLabels().size(); j++) {
                                Label label = prod.getLabels().get(j);
                                LabelValue labelValue = label.getLabelValue().get(0);
                                // idx stays -1 when the product lacks this label, and that label
                                // then counts as no match.
                                int idx = -1;
                                for (int k = 0; k < product.getLabels().size(); k++) {
                                    if (product.getLabels().get(k).getId() == label.getId()) {
                                        idx = k;
                                        break;
                                    }
                                }
                                if (idx != -1) {
                                    if (labelValue.getId() ==
                                            new Label(product.getLabels().get(idx).getJson()).
                                                    getLabelValue().get(0).getId()) {
                                        exist = true;
                                    }
                                }
                            }
                        } else {
                            exist = true;
                        }
                    }
                    if (exist) {
                        break;
                    }
                }
                return exist;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * True when a stored entry has the product's id, non-null order labels and an order label
     * whose id equals that of jsonArray's first element; later elements of jsonArray are never
     * compared. An empty jsonArray throws inside the try and so yields false.
     */
    public boolean isProductExist(Product product, JSONArray jsonArray) {
        String resultCart = getListFromLocal(getContext());
        if (!resultCart.isEmpty()) {
            try {
                JSONObject json = new JSONObject(resultCart);
                JSONArray dataArray = json.getJSONArray(Api.JSON_PRODUCT_DATA);
                if (dataArray == null) {
                    return false;
                }
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject json1 = dataArray.getJSONObject(i);
                    if (json1.getInt(Api.PARAM_ID) == product.getId() && !json1.isNull(Api.JSON_ORDER_LABEL)) {
                        JSONArray jsonArray1 = json1.getJSONArray(Api.JSON_ORDER_LABEL);
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            if (jsonArray1.getJSONObject(j).getInt(Api.PARAM_ID) == jsonArray.getJSONObject(0).getInt(Api.PARAM_ID)) {
                                return true;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean checkLabel(JSONArray jsValue, JSONArray jsLabel) {
        if (jsValue == null) {
            return false;
        }
        for (int i = 0; i < jsLabel.length(); i++) {

        }
        return false;
    }

    /**
     * True when a stored entry has the product's id and an order color with the same id as
     * orderColor. Entries without an order color never match, and an orderColor lacking an id
     * returns false through the caught exception.
     */
    public boolean isProductExist(Product product, JSONObject orderColor) {
        String resultCart = getListFromLocal(getContext());
        Log.e("list", "." + resultCart);
        if (!resultCart.isEmpty()) {
            try {
                JSONObject json = new JSONObject(resultCart);
                JSONArray dataArray = json.getJSONArray(Api.JSON_PRODUCT_DATA);
                Log.e("arr", "." + dataArray.toString());
                boolean exist = false;
                for (int i = 0; i < dataArray.length(); i++) {
                    if (dataArray.getJSONObject(i).getInt(Api.PARAM_ID) == product.getId()) {
                        Log.e("asd", "." + product.getId());
                        if (!dataArray.getJSONObject(i).isNull(Api.JSON_ORDER_COLOR)) {
                            Log.e("asd 111", "." + dataArray.getJSONObject(i).getJSONObject(Api.JSON_ORDER_COLOR));

                            if (dataArray.getJSONObject(i).getJSONObject(Api.JSON_ORDER_COLOR).getInt(Api.PARAM_ID) ==
                                    (orderColor.getInt(Api.PARAM_ID))) {
                                Log.e("asd 1", "." + dataArray.getJSONObject(i).getJSONObject(Api.JSON_ORDER_COLOR).getInt(Api.PARAM_ID));
                                Log.e("asd 2", "." + orderColor.getInt(Api.PARAM_ID));
                                exist = true;
                            }
                        }
                    }
                    if (exist) {
                        break;
                    }
                }
                return exist;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * True only when a stored cart parses to an empty array. With nothing stored, or with a cart
     * from another app version, the final return gives false.
     */
    public boolean isEmpty() {


        String resultCart = getListFromLocal(getContext());
        if (!resultCart.isEmpty()) {
            try {
                JSONObject json = new JSONObject(resultCart);
                JSONArray dataArray = json.getJSONArray(Api.JSON_PRODUCT_DATA);
                if (dataArray != null) {
                    if (dataArray.length() > 0) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Rebuilds items, the stored entries of getProducts() and the three totals from storage.
     * Totals are replaced only when a stored cart parses. With nothing stored, items becomes empty
     * but the totals keep their earlier values.
     */
    public void setItems() {
        String resultCart = getListFromLocal(getContext());
        ArrayList<Product> items = new ArrayList<Product>();
        if (!resultCart.isEmpty()) {
            try {
                JSONObject json = new JSONObject(resultCart);
                JSONArray dataArray = json.getJSONArray(Api.JSON_PRODUCT_DATA);
                // deleteData removes from getProducts() at the stored index, so an add, update or
                // delete on this instance keeps it in step with storage.
                setProducts(dataArray);
                int quantity = 0;
                double price = 0;
                double weight = 0;
                // totalByID below reads this.items, so it gets the stored quantities first
                this.items = new ArrayList<Product>();
                for (int i = 0; i < dataArray.length(); i++) {
                    this.items.add(new Product(dataArray.getJSONObject(i)));
                }
                for (int i = 0; i < dataArray.length(); i++) {
                    Product product = new Product(dataArray.getJSONObject(i));
                    items.add(product);
                    quantity = quantity + product.getQuantity();
                    // setPriceUse receives the summed quantity for this id across all entries:
                    // entries of id 7 holding 2 and 3 each get 5. Price then adds getPriceUse()
                    // times the entry's own quantity.
                    product.setPriceUse(totalByID(product.getId()));
                    price = price + (product.getPriceUse() * product.getQuantity());
                    // Weight uses the entry's own quantity: weight 200 with quantity 3 adds 600.
                    weight = weight + (product.getWeight() * product.getQuantity());
                }

                setTotalQuantity(quantity);
                setTotalPrice(price);
                setTotalWeight(weight);
                // The fresh list replaces the one filled for totalByID; both hold the same stored
                // entries.
                this.items = items;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.items = items;
        }

        Log.d("Total Update", getTotalQuantity() + " - " + getTotalPrice());
    }

    /**
     * Notifies the listener if one is set, then shows a tooltip on imageNotif with the product
     * name and the added message.
     */
    private void showToolTip(Product product) {
        if (listener != null) {
            listener.onDoneAdd();
        }
        SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                .anchorView(imageNotif)
                .text(product.getName() + " " + getContext().getString(R.string.alert_product_added))
                .gravity(Gravity.BOTTOM)
                .animated(true)
                .transparentOverlay(true)
                .backgroundColor(android.graphics.Color.parseColor("#E26867"))
                .textColor(android.graphics.Color.WHITE)
                .arrowColor(android.graphics.Color.parseColor("#E26867"))
                .build();
        tooltip.show();
    }

    public double getTotalWeight() {
        return totalWeight;
    }

    public void setTotalWeight(double totalWeight) {
        this.totalWeight = totalWeight;
    }

    /**
     * Sums, per item, the number in the second-to-last value of its first order label times the
     * item's quantity, using BigDecimal so decimal labels add exactly. A label with a space splits
     * into number and unit, and the unit of the last such item is shown; without a space the label
     * must be a bare number. Example: 250 gr with quantity 3 and 100 gr with quantity 2 give 950
     * gr. Each item needs an order label with two or more values and a numeric first token, or
     * this throws.
     */
    public String txtTotalBerat() {
        BigDecimal sumBerat = new BigDecimal("0");
        String unit = "";
        for (int i = 0; i < getItems().size(); i++) {
            LabelValue lv = getItems().get(i).getOrderLabels().get(0).getLabelValue().get(getItems().get(i).getOrderLabels().get(0).getLabelValue().size() - 2);
            if (lv.getLabel().contains(" ")) {
                sumBerat = sumBerat.add(new BigDecimal(lv.getLabel().split(" ")[0]).multiply(new BigDecimal(getItems().get(i).getQuantity())));
                unit = lv.getLabel().split(" ")[1];
            } else {
                sumBerat = sumBerat.add(new BigDecimal(lv.getLabel()).multiply(new BigDecimal(getItems().get(i).getQuantity())));
            }
        }
        return "Total akumulasi berat : " + sumBerat.toString() + " " + unit;
    }
}
