/*
 * Gathers the server endpoints, the request, extra and JSON key names, and the helpers every
 * screen uses to read replies and work out cashback. Every URL is concatenated from SERVER once,
 * when the class loads. All fields are mutable statics shared across the app: lastPoint,
 * useCashback and fromOrder carry state between screens, and cashbackUsed reads lastPoint.
 * isResponseSuccess and getResponseMessage read the Message object of a shop reply, while
 * isRORequestOk reads the status of a shipping-cost reply. hitungCashback, validMinimum and
 * cashbackUsed give the amount earned, the check against the configured minimum and the amount
 * spent.
 */
package tallevex.besi.Global;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tallevex.besi.Cart.Cart;
import tallevex.besi.Product.Product;
import tallevex.besi.R;

/**
 * Server addresses, request and JSON key names, and the helpers that read the server's replies.
 * Every reply carries a Message object whose Code is 200 on success and whose Text says what
 * happened.
 */
public class Api {
    /**
     * The shop server. It points at this machine, where the stand-in server listens.
     */
    public static String SERVER = "http://127.0.0.1:8765/";
    /**
     * BASE_URL and the endpoint fields below are built from SERVER only when the class loads, so
     * assigning SERVER later leaves all of them pointing at the old value.
     */
    public static String BASE_URL = SERVER + "api/";
    /**
     * The shipping-cost service, answering in the RajaOngkir format.
     */
    public static String RO_URL = SERVER + "rajaongkir/";

    public static String APP_NAME = "Besi";
    public static String CLIENT_ID = "besi-android";
    public static String RO_CLIENT_ID = "besi-shipping";
    public static int SPLASH_TIME_OUT = 2000;
    /**
     * In minutes, the unit of CT.isDataExpired.
     */
    public static double SHORT_TIME_UPDATE = 60;
    public static int MIN_ADDRESS_LENGHT = 10;
    /**
     * Result code that CartActivity compares with the login screen's result before going on to the
     * address list.
     */
    public static int LOGIN_SUCCESS = 100;
    public static String VALUE_HOME = "Home";

    /**
     * Points the member holds; cashbackUsed uses it as the upper limit of what a total can
     * consume.
     */
    public static int lastPoint = 0;
    /**
     * These static fields are shared by every screen and live only as long as the process, because
     * nothing here saves them.
     */
    public static int useCashback = 0;
    public static boolean fromOrder = false;

    // URLs
    public static String CATEGORY = BASE_URL + "category";
    public static String SLIDE_SHOW = BASE_URL + "slideshow";
    public static String USER_GLOBAL_CONFIG = BASE_URL + "config";
    public static String PRODUCT = BASE_URL + "product";
    public static String PRODUCT_SEARCH = BASE_URL + "product/search";
    public static String PRODUCT_DETAIL = BASE_URL + "product/detail";
    public static String PRODUCT_POIN = BASE_URL + "product/point";
    public static String REDEEM_PRODUCT = BASE_URL + "product/redeem";
    public static String MEMBER_POIN = BASE_URL + "member/point";
    public static String USER_LOGIN = BASE_URL + "member/login";
    public static String USER_LOGIN_FB = BASE_URL + "member/loginfacebook";
    public static String USER_LOGIN_GPLUS = BASE_URL + "member/logingoogle";
    public static String USER_LOGOUT = BASE_URL + "member/logout";
    public static String USER_REGISTER = BASE_URL + "member/register";
    public static String USER_DAFTAR = BASE_URL + "member/daftar";
    public static String USER_FORGOT_PASSWORD = BASE_URL + "member/forgotpassword";
    public static String USER_CHANGE_PASSWORD = BASE_URL + "member/changepassword";
    public static String USER_EDIT = BASE_URL + "member/edit";
    public static String USER_UPLOAD_PHOTO = BASE_URL + "member/photo";
    public static String USER_DEVICE = BASE_URL + "member/device";
    public static String USER_WISHLIST = BASE_URL + "member/wishlist";
    public static String USER_BOOKMARK = BASE_URL + "member/bookmark";
    public static String LIST_ADDRESS = BASE_URL + "member/address";
    public static String ADD_LIST_ADDRESS = BASE_URL + "member/address/save";
    public static String DELETE_ADDRESS = BASE_URL + "member/address/delete";
    public static String USER_PAYMENT_METHOD = BASE_URL + "payment";
    public static String SEND_ORDER = BASE_URL + "order/send";
    public static String USER_ORDER = BASE_URL + "order/list";
    public static String USER_ORDER_DETAIL = BASE_URL + "order/detail";
    public static String ORDER_TRACKING = BASE_URL + "order/tracking";
    /**
     * The shipping-cost endpoints hang off RO_URL, not BASE_URL, so their replies use a different
     * envelope, which isRORequestOk reads.
     */
    public static String RO_PROVINCE = RO_URL + "province";
    public static String RO_COST = RO_URL + "cost";

    // Request parameters, intent extras and JSON keys
    public static String PARAM_ABOUT_US = "AboutUs";
    public static String PARAM_ACCESS_TOKEN = "AccessToken";
    public static String PARAM_ADDRESS = "Address";
    public static String PARAM_ANDROID_ID = "AndroidID";
    public static String PARAM_BRANCH_OFFICE = "BranchOffice";
    public static String PARAM_CATEGORY_ID = "CategoryID";
    public static String PARAM_CITY = "City";
    public static String PARAM_CITY_ID = "CityID";
    public static String PARAM_CITY_ID2 = "city_id";
    public static String PARAM_CITY_NAME = "city_name";
    public static String PARAM_CLIENT_ID = "ClientID";
    /**
     * This key is read as "Code" in a shop reply's Message and, lowercased to "code", in a
     * shipping-cost reply's status.
     */
    public static String PARAM_CODE = "Code";
    public static String PARAM_COMMENT = "Comment";
    public static String PARAM_CONTACT = "Contact";
    public static String PARAM_CONTENT = "Content";
    public static String PARAM_COUNT = "Count";
    public static String PARAM_COURIER = "Courier";
    public static String PARAM_COURIER_SERVICE = "CourierService";
    public static String PARAM_DATEOFBIRTH = "DateOfBirth";
    public static String PARAM_DATE_REQUEST = "DateRequest";
    public static String PARAM_DESTINATION = "destination";
    public static String PARAM_DISCOUNT = "Discount";
    public static String PARAM_DISCOUNT_FIRST_ORDER = "DiscountFirstOrder";
    public static String PARAM_DOMAIN = "Domain";
    public static String PARAM_EMAIL = "Email";
    public static String PARAM_EMAIL_CONTACT = "EmailContact";
    public static String PARAM_EMAIL_FROM = "EmailFrom";
    public static String PARAM_FACEBOOK_ID = "FacebookID";
    public static String PARAM_FAQ = "FAQ";
    public static String PARAM_GENDER = "Gender";
    public static String PARAM_GOOGLE_ID = "GoogleID";
    public static String PARAM_ID = "ID";
    public static String PARAM_INVOICE_NUMBER = "InvoiceNumber";
    public static String PARAM_IS_FEATURED = "IsFeatured";
    public static String PARAM_KEY = "key";
    public static String PARAM_KEYWORD = "Keyword";
    public static String PARAM_LABEL = "Label";
    public static String PARAM_LIMIT_TIME_END = "LimitTimeEnd";
    public static String PARAM_LINK = "Link";
    public static String PARAM_MEDIUM = "Medium";
    public static String PARAM_MEMBER_PASSWORD = "Password";
    public static String PARAM_NEW_PASSWORD = "NewPassword";
    public static String PARAM_MESSAGE = "Message";
    public static String PARAM_MESSAGE_TEXT = "Text";
    public static String PARAM_MIN_ORDER_QTY = "MinOrderQty";
    public static String PARAM_NAME = "Name";
    public static String PARAM_NOTES = "Notes";
    public static String PARAM_ORDER = "Order";
    public static String PARAM_ORDER_DATA_ID = "OrderDataID";
    public static String PARAM_ORDER_FINISH_INFO = "OrderFinishInfo";
    public static String PARAM_ORDER_MESSAGE = "OrderMessage";
    public static String PARAM_ORDER_STRING = "OrderString";
    public static String PARAM_ORIGIN = "origin";
    public static String PARAM_ORIGINAL = "Original";
    public static String PARAM_PARENT_ID = "ParentID";
    public static String PARAM_PARENT_NAME = "ParentName";
    public static String PARAM_PAYMENT_CONFIRMATION_INFO = "PaymentConfirmationInfo";
    public static String PARAM_PAYMENT_LINK = "PaymentLink";
    public static String PARAM_PAYMENT_METHOD = "PaymentMethod";
    public static String PARAM_PHONE = "Phone";
    public static String PARAM_PHOTO = "Photo";
    public static String PARAM_PHOTO_URL = "PhotoURL";
    public static String PARAM_POSITION = "Position";
    public static String PARAM_POSTAL_CODE = "postal_code";
    public static String PARAM_POST_DATA = "PostData";
    public static String PARAM_PRICE = "Price";
    public static String PARAM_PRICE_BASE = "PriceBase";
    public static String PARAM_PRICE_DISCOUNT = "PriceDiscount";
    public static String PARAM_PRICE_FINAL = "PriceFinal";
    public static String PARAM_PRICE_INFO = "PriceInfo";
    public static String PARAM_PRICE_MAX = "PriceMax";
    public static String PARAM_PRICE_MIN = "PriceMin";
    public static String PARAM_PRICE_RESELLER = "PriceReseller";
    public static String PARAM_PRICE_USE = "PriceUse";
    public static String PARAM_PRODUCT_ID = "ProductID";
    public static String PARAM_PROVINCE = "Province";
    public static String PARAM_PROVINCE_ID = "ProvinceID";
    public static String PARAM_PROVINCE_ID2 = "province_id";
    public static String PARAM_QTY = "Qty";
    public static String PARAM_QTY_MAX = "QtyMax";
    public static String PARAM_QTY_MIN = "QtyMin";
    public static String PARAM_QUANTITY = "Quantity";
    public static String PARAM_RAJA_ONGKIR_ORIGIN_ID = "RajaOngkirOriginID";
    public static String PARAM_RATING = "Rating";
    public static String PARAM_REDEEM_DAY_LIMIT = "RedeemDayLimit";
    public static String PARAM_REFERRAL_CODE = "ReferralCode";
    public static String PARAM_REQUEST = "Request";
    public static String PARAM_SHIPPING = "Shipping";
    public static String PARAM_SHIPPING_ADDRESS = "ShippingAddress";
    public static String PARAM_SHIPPING_CITY = "ShippingCity";
    public static String PARAM_SHIPPING_COUNTRY = "ShippingCountry";
    public static String PARAM_SHIPPING_EMAIL = "ShippingEmail";
    public static String PARAM_SHIPPING_NAME = "ShippingName";
    public static String PARAM_SHIPPING_PHONE = "ShippingPhone";
    public static String PARAM_SHIPPING_PROVINCE = "ShippingProvince";
    public static String PARAM_SHIPPING_ZIP_CODE = "ShippingZipCode";
    public static String PARAM_SHORT_CONTENT = "ShortContent";
    public static String PARAM_SIZE_GUIDE_INFO = "SizeGuideInfo";
    public static String PARAM_SMALL = "Small";
    public static String PARAM_SORT = "Sort";
    /**
     * These two keys form the JSON text that addSort stores as each sort row's value.
     */
    public static String PARAM_SORT_FIELD = "SortField";
    public static String PARAM_SORT_ORDER = "SortOrder";
    public static String PARAM_START = "Start";
    public static String PARAM_STATUS = "Status";
    public static String PARAM_STOCK = "Stock";
    public static String PARAM_TELEPHONE = "Telephone";
    public static String PARAM_TERMS_OF_SERVICE = "TermsOfService";
    public static String PARAM_TITLE = "Title";
    public static String PARAM_TYPE = "Type";
    public static String PARAM_URL = "URL";
    public static String PARAM_URL_SEGMENT = "URLSegment";
    public static String PARAM_WEBVIEW_LINK = "WebviewLink";
    public static String PARAM_WEIGHT = "Weight";
    public static String PARAM_WISHLIST = "Wishlist";
    public static String PARAM_ZIPCODE = "ZipCode";

    public static String JSON_BRAND = "Brand";
    public static String JSON_CART_ITEM = "CartItem";
    public static String JSON_CART_SHIPPING = "CartShipping";
    public static String JSON_CATEGORY = "Category";
    public static String JSON_CHILD = "Child";
    public static String JSON_CITY = "City";
    public static String JSON_COLOR = "Color";
    public static String JSON_DATA = "Data";
    public static String JSON_LABEL = "Label";
    public static String JSON_LABEL_VALUE = "LabelValue";
    public static String JSON_MEMBER = "Member";
    /**
     * Every shop reply is expected to hold its outcome under this key; both isResponseSuccess and
     * getResponseMessage start from it.
     */
    public static String JSON_MESSAGE = "Message";
    public static String JSON_ORDER = "Order";
    public static String JSON_ORDER_COLOR = "OrderColor";
    public static String JSON_ORDER_LABEL = "OrderLabel";
    public static String JSON_PHOTO = "Photo";
    public static String JSON_PHOTOS = "Photos";
    public static String JSON_PRODUCT = "Product";
    public static String JSON_PRODUCT_DATA = "ProductData";
    public static String JSON_PROVINCE = "Province";
    public static String JSON_RAJAONGKIR = "rajaongkir";
    public static String JSON_RELATIONSHIP = "Relationship";
    public static String JSON_RESULTS = "results";
    public static String JSON_SLIDE_SHOW = "SlideShow";
    public static String JSON_SLIDE_SHOW_IMAGE = "Image";
    public static String JSON_SUPPLIER = "Supplier";
    public static String JSON_WHOLE_SALE_PRICE = "WholesalePrice";

    public static void showLogRequestUrl(String url, RequestParams params) {
        // The params appear as their toString rendering after a question mark, so the logged line
        // can be read as one request address.
        CT.log("Request", url + "?" + params);
    }

    /**
     * True when the reply's Message carries Code 200.
     */
    public static boolean isResponseSuccess(JSONObject response) {
        // Both a null reply and a reply without a Message object give false. Code is read with
        // optInt, so a missing or non-numeric code counts as 0 and also fails. For example, a
        // reply whose Message holds Code 200 and Text OK passes.
        JSONObject message = response == null ? null : response.optJSONObject(JSON_MESSAGE);
        return message != null && message.optInt(PARAM_CODE) == 200;
    }

    /**
     * The reply's Message Text, or "" when the reply has none.
     */
    public static String getResponseMessage(JSONObject response) {
        JSONObject message = response == null ? null : response.optJSONObject(JSON_MESSAGE);
        // A null reply or a reply without Message gives an empty string. optString also gives an
        // empty string when Message lacks Text, so callers never receive null.
        return message == null ? "" : message.optString(PARAM_MESSAGE_TEXT);
    }

    /**
     * True when a shipping-cost reply's status code is 200.
     */
    public static boolean isRORequestOk(JSONObject rajaOngkir) {
        // Unlike the two helpers above, this one calls rajaOngkir directly, so its argument must
        // not be null; a missing status object gives false.
        JSONObject status = rajaOngkir.optJSONObject("status");
        return status != null && status.optInt(PARAM_CODE.toLowerCase()) == 200;
    }

    /**
     * Sort choices for the product list; each value is JSON holding the sort field and order.
     */
    public static ArrayList<HashMap<String, Object>> getSortList(Context context) {
        // The call order fixes the ids: newest gets 0, cheapest 1, priciest 2 and name 3, so
        // reordering these lines changes which id means which sort.
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        addSort(list, context.getString(R.string.label_sort_newest), "Created", "DESC");
        addSort(list, context.getString(R.string.label_sort_cheapest), PARAM_PRICE, "ASC");
        addSort(list, context.getString(R.string.label_sort_priciest), PARAM_PRICE, "DESC");
        addSort(list, context.getString(R.string.label_sort_name), PARAM_TITLE, "ASC");
        return list;
    }

    private static void addSort(ArrayList<HashMap<String, Object>> list, String name, String field, String order) {
        HashMap<String, Object> row = new HashMap<>();
        // The id is the list size before this row is added, so rows are numbered 0, 1, 2 and so on
        // in the order addSort is called.
        row.put("id", list.size());
        row.put("name", name);
        try {
            // For the cheapest row the value is the text {"SortField":"Price","SortOrder":"ASC"}.
            // If building the JSON failed, the row would still be added, only without a value.
            row.put("value", new JSONObject().put(PARAM_SORT_FIELD, field).put(PARAM_SORT_ORDER, order).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        list.add(row);
    }

    /**
     * The folder where photos taken or edited in the app are written.
     */
    public static String getFileImagePath() {
        // The path is public Pictures followed by APP_NAME; this method only builds the path and
        // does not create the folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), APP_NAME).getAbsolutePath();
    }

    /**
     * Shows the product's cashback on the view, or hides the view when it has none.
     */
    public static void checkCashback(Product product, TextView view) {
        // Zero or a negative cashback hides the view, so a reused row never keeps another
        // product's text.
        if (product.getCashback() > 0) {
            view.setVisibility(View.VISIBLE);
            // The percentage goes through CT's format, so 5 reads as Cashback 5% and 2.5 as
            // Cashback 2,5%.
            view.setText("Cashback " + CT.niceNumberFormat(product.getCashback()) + "%");
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The cashback the cart earns: each line's cashback percentage of its price, up to the
     * product's maximum when it has one.
     */
    public static double hitungCashback(Cart cart, Context context) {
        double total = 0;
        // A null item list gives 0 instead of failing in the loop.
        if (cart.getItems() == null) {
            return total;
        }
        for (Product product : cart.getItems()) {
            // Each line earns price times quantity times percentage over 100. For example, price
            // 50000, quantity 2 and cashback 10 earn 10000.
            double cashback = product.getPriceUse() * product.getQuantity() * product.getCashback() / 100;
            // A maximum of 0 or less means no cap. With a maximum of 7500, the 10000 above is cut
            // to 7500, which is what gets added to the total.
            if (product.getCashbackMaximum() > 0 && cashback > product.getCashbackMaximum()) {
                cashback = product.getCashbackMaximum();
            }
            total += cashback;
        }
        return total;
    }

    /**
     * -1.0 when the total reaches the configured minimum for cashback, else that minimum.
     */
    public static double validMinimum(Context context, double total) {
        double minimum = 0;
        try {
            // The minimum comes from the config saved in local preferences, under its Data object.
            // If that text does not parse or lacks Data, minimum stays 0, and any total of 0 or
            // more then passes.
            minimum = new Config(new JSONObject(Config.getConfigFromLocal(context)).getJSONObject(JSON_DATA)).getMinimumCashback();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With a minimum of 100000, a total of 150000 returns -1.0 and a total of 80000 returns
        // 100000, so callers can show the amount still required.
        return total >= minimum ? -1.0 : minimum;
    }

    /**
     * The part of the member's points spent on a total.
     */
    public static double cashbackUsed(double total) {
        // The smaller of points held and total is spent. With lastPoint 3000 and a total of 10000
        // the result is 3000; with lastPoint 20000 it is 10000.
        return Math.min(lastPoint, total);
    }
}
