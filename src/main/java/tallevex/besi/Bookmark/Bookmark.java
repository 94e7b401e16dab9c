/*
 * Keeps a local copy of the member's bookmarked products in a private SharedPreferences file,
 * stored as one JSON object whose product array sits under Api.JSON_PRODUCT_DATA. Every method
 * that changes or queries the list re-reads that stored string through getListFromLocal and parses
 * it, and writes save the whole object back through storeListToLocal. Several Bookmark instances
 * built on any context of the app therefore share one store. The in-memory products list is filled
 * only by the one-argument constructor, and delete is its only other writer. Stored data counts
 * only while its saved app version matches the running one.
 */
package tallevex.besi.Bookmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Product.Product;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bookmark
{
    /**
     * Action names for bookmark requests; the activity sends DELETE when a row is removed.
     */
    public static String ADD = "ADD";
    public static String DELETE = "DELETE";

    public static String CLASS_LABEL = "Bookmark";

    /**
     * CLASS_NAME names the preferences file, and LIST_BOOKMARK names the key of the stored JSON
     * string.
     */
    public static String CLASS_NAME = "Bookmark";
    public static String LIST_BOOKMARK = "list_bookmark";

    /**
     * Stays null when nothing is stored, when the stored version is stale or when parsing fails,
     * so callers such as itemCount and the activity's setFooter check for null.
     */
    private ArrayList<Product> products;
    private Context context;

    public Bookmark(Context context)
    {
        setContext(context);
        setProducts();
    }

    public Bookmark(Context context, ArrayList<Product> products)
    {
        setContext(context);
        setProducts(products);
    }

    public ArrayList<Product> getProducts()
    {
        return products;
    }

    public void setProducts(ArrayList<Product> products)
    {
        this.products = products;
    }

    //get list of bookmark products from local
    public void setProducts()
    {
        ArrayList<Product> _products = new ArrayList<>();
        String localData = getListFromLocal(getContext());
        Log.d("Bookmarklocal", localData);

        // An empty string means nothing is stored or the stored copy belongs to another app
        // version; products then keeps its previous value.
        if(!localData.isEmpty()) {
            try {
                JSONObject json = new JSONObject(localData);
                JSONArray data = json.getJSONArray(Api.JSON_PRODUCT_DATA);

                for (int i = 0; i < data.length(); i++)
                {
                    Product product = new Product(data.getJSONObject(i));
                    _products.add(product);
                }

                // Assigned only after every entry has parsed, so a JSONException part way through
                // leaves the earlier list in place.
                setProducts(_products);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public Context getContext()
    {
        return context;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * Appends the product's JSON unless a stored entry has the same id. Duplicates are detected by
     * id alone, through isProductExist, which reads the store a second time.
     */
    public void add(Product product)
    {
        String localData = getListFromLocal(getContext());

        // Nothing is stored yet, or the version is stale, so this starts a fresh object holding
        // just this product: the first add gives an array of length one.
        if(localData.isEmpty()) {
            JSONObject bookmark = new JSONObject();
            JSONArray array = new JSONArray();
            array.put(product.getJson());

            try {
                bookmark.put(Api.JSON_PRODUCT_DATA, array);
                storeListToLocal(getContext(), bookmark.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if(!isProductExist(product))
            {
                try {
                    JSONObject json = new JSONObject(localData);
                    JSONArray data = json.getJSONArray(Api.JSON_PRODUCT_DATA);
                    data.put(product.getJson());
                    json.put(Api.JSON_PRODUCT_DATA, data);
                    storeListToLocal(getContext(), json.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes the first stored entry whose id equals the product's id and saves the rest. Ids are
     * read with getInt, so an entry without a numeric id throws and aborts the whole delete before
     * anything is saved.
     */
    public void delete(Product product)
    {
        String localData = getListFromLocal(getContext());

        if(!localData.isEmpty())
        {
            try {
                JSONObject json = new JSONObject(localData);
                JSONArray data = json.getJSONArray(Api.JSON_PRODUCT_DATA);

                for (int i = 0; i < data.length(); i++) {

                    JSONObject obj = data.getJSONObject(i);
                    if (obj.getInt(Api.PARAM_ID) == product.getId()) {
                        try {
                            // Removes the in-memory entry at the matching stored index. Any
                            // exception here, such as a null list or an index past its end, is
                            // printed and the stored removal still goes ahead.
                            getProducts().remove(i);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Example: stored ids [5, 8, 9]; deleting 8 removes index 1 and saves [5,
                        // 9]. The break stops at the first match.
                        data.remove(i);
                        break;
                    }
                }
                json.put(Api.JSON_PRODUCT_DATA, data);
                storeListToLocal(getContext(), json.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when a stored entry's id equals product.getId(); a null product, an empty
     * store or data that cannot be parsed all give false.
     */
    public boolean isProductExist(Product product)
    {
        if(product == null) return false;
        String localData = getListFromLocal(getContext());

        if(!localData.isEmpty()) {
            try {
                JSONObject json = new JSONObject(localData);
                JSONArray data = json.getJSONArray(Api.JSON_PRODUCT_DATA);
                boolean isProductSaved = false;

                for (int i = 0; i < data.length(); i++)
                {
                    JSONObject obj = data.getJSONObject(i);
                    if(obj.getInt(Api.PARAM_ID) == product.getId()) {
                        isProductSaved = true;
                    }
                    //if product is available try not to iterate the rest of array
                    //just break from the loop
                    if(isProductSaved)
                        break;
                }

                return isProductSaved;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Counts the in-memory list, not the store, so add calls made after construction are not
     * reflected.
     */
    public int itemCount()
    {
        if(getProducts() != null)
            return getProducts().size();

        return 0;
    }

    /**
     * Returns true only when stored data parses and its array has no entries; an empty store, a
     * stale version or a parse failure return false.
     */
    public boolean isEmpty()
    {
        String localData = getListFromLocal(getContext());
        if(!localData.isEmpty()) {
            try {
                JSONObject json = new JSONObject(localData);
                JSONArray data = json.getJSONArray(Api.JSON_PRODUCT_DATA);
                return !(data.length() > 0);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    //---------------- Shared preference section --------------------//
    public static SharedPreferences getSharedLocalData(Context context)
    {
        // Every static helper opens this same private file, so all Bookmark objects share the one
        // store.
        return context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Overwrites the whole list in one write and stamps it with the current app version; commit
     * writes before returning.
     */
    public static void storeListToLocal(Context context, String products)
    {
        SharedPreferences sharedPref = getSharedLocalData(context);
        int versionId = CT.getAppVersion(context);

        Log.d("Result Post", "Saving " + LIST_BOOKMARK + " on app version " + versionId);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(LIST_BOOKMARK, products);
        editor.putInt("appVersion", versionId);
        editor.commit();
    }

    /**
     * Returns the stored JSON, or "" when nothing is stored or the saved version differs from
     * CT.getAppVersion. The Integer.MIN_VALUE default makes data saved without a version count as
     * stale. Example: a list saved on version 3 and read on version 4 gives "", and the next add
     * starts a new list over it.
     */
    public static String getListFromLocal(Context context)
    {
        SharedPreferences sharedPref = getSharedLocalData(context);

        String data = sharedPref.getString(LIST_BOOKMARK, "");

        if(data.isEmpty())
        {
            return "";
        }

        int currentVersion = CT.getAppVersion(context);
        int localVersion = sharedPref.getInt("appVersion", Integer.MIN_VALUE);

        if(localVersion != currentVersion)
            return "";

        return data;
    }

    /**
     * Clears the whole preferences file, the list and its version stamp alike.
     */
    public static void deleteLocalData(Context context)
    {
        SharedPreferences sharedPref = getSharedLocalData(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.clear();
        editor.commit();
    }
}
