/*
 * Runs the final checkout step: the cart items fill a list whose header holds the payment-method
 * chooser and whose footer shows the shipping details, the totals and the confirm button. Shipping
 * details come in as a Bundle extra under Api.JSON_MEMBER, and optional "Voucher", "Latitude" and
 * "Longitude" extras adjust the pricing. Payment methods and the global config are read from a
 * date-stamped preference cache, and the server is asked again when that cache is missing or too
 * old. onCreate runs init, which builds the views, loads payments and computes the footer; the
 * footer is computed again whenever the cart adapter reports a change. onResume opens the member
 * database and onPause closes it, and on confirm an Order is sent whose response opens either a
 * payment web page or the finish screen.
 */
package tallevex.besi.Order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import tallevex.besi.Cart.Cart;
import tallevex.besi.Cart.CartListAdapter;
import tallevex.besi.Cart.VoucherObject;
import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.Config;
import tallevex.besi.Global.NonScrollListView;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.Member.Member;
import tallevex.besi.Member.MemberDataSource;
import tallevex.besi.Product.Product;
import tallevex.besi.R;
import tallevex.besi.Shipping.City;
import tallevex.besi.Shipping.Kind;
import tallevex.besi.Shipping.Province;
import tallevex.besi.Web.WebsiteViewerActivity;
import tallevex.besi.Web.WebsiteViewerActivityHi;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the cart adapter's listener so the adapter can report cart changes through
 * onListUpdate, which runs setFooterConfirmation again to keep the totals in line with the list.
 */
public class ConfirmationActivity2 extends AppCompatActivity implements CartListAdapter.CartActionListener {
    private Toolbar toolbar;
    private View cartIndicator;
    private View shippingIndicator;
    private View confirmationIndicator;
    private ListView listCart;
    private RelativeLayout nextStep;

    /**
     * Opened in initDb on every onResume and closed in onPause; currentMember is the logged-in
     * member, or null when none exists, and sendOrder reads its access token.
     */
    private MemberDataSource memberDS;
    private Member currentMember;

    private NonScrollListView listPayment;
    /**
     * Holds the payment choices shown in the header list; its selected payment supplies the code
     * that sendOrder puts into the Order.
     */
    private PaymentChooserAdapter paymentAdapter;
    private CartListAdapter cartAdapter;
    /**
     * Last loaded payment list, from the cache or the server; null until the first load.
     */
    private ArrayList<Payment> payments;

    /**
     * Shipping cost picked on the previous screen, parsed from the member bundle in
     * setFooterConfirmation; while it is null, pricing falls back to distance from the store when
     * coordinates are supplied.
     */
    private CostObject kind;

    /**
     * Gate checked by isParamValid: populatePayment sets it for a non-empty list, and the server
     * fetch sets it after any successful API response.
     */
    private Boolean paymentsLoaded = false;

    /**
     * Application context, set at the very start of init; init's pixel calculation reads it, so
     * setContext must run before that.
     */
    private Context context;

    private TextView dateRequest, total, shippingPrice, grandTotal, memberDetail, name, email, phone, address, provinceInfo, cityInfo,
            courier, zipcode, notes, mainTitle, shippingNotes;
    private RelativeLayout loadContent;
    /**
     * Shipping details from the previous screen; stays null when the extra is absent, and then the
     * footer shows only the item total. sendOrder also writes the cart weight into it.
     */
    private Bundle memberBundle;

    private Switch swtCashback;
    private TextView cashback;
    private TextView cashbackUse;

    /**
     * Global config holding the store coordinates and price per kilometre, filled from the cache
     * or from fetchConfigFromServer.
     */
    private Config config;
    private TextView discount;

    /**
     * Resets currentMember to null before the lookup, so a member who has logged out since the
     * last pause is not reused. An SQLException from open is printed and the method carries on.
     */
    public void initDb() {
        memberDS = new MemberDataSource(getApplicationContext());
        try {
            memberDS.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        currentMember = null;
        if (memberDS.isMemberExist()) {
            currentMember = memberDS.getLoginMember();
        }
    }

    /**
     * Must run after setContentView because it looks views up. It sets the toolbar and title,
     * reads the member bundle, inflates the list header and footer, looks up their views, builds
     * the list, then loads payments and computes the footer totals.
     */
    public void init() {
        setContext(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mainTitle = (TextView) findViewById(R.id.txt_main_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_back2);
        // Tints the back arrow with the toolbar accent colour by multiplying it into the
        // drawable's pixels.
        upArrow.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.accent_apps_toolbar), PorterDuff.Mode.MULTIPLY));
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // The overridden setTitle writes into mainTitle, so this call has to come after mainTitle
        // is looked up above.
        setTitle(getString(R.string.label_confirmation));

        // The bundle is optional; without it memberBundle stays null and the footer is limited to
        // the item total.
        if (getIntent().getExtras().containsKey(Api.JSON_MEMBER))
            setMemberBundle(getIntent().getExtras().getBundle(Api.JSON_MEMBER));

        View header = null;
        View footer = null;


        if("GUDANG FOOD".equals("SYANA")){
            header = getLayoutInflater().inflate(R.layout.segment_confirmation_header_syana, null);
            footer = getLayoutInflater().inflate(R.layout.segment_confirmation_footer_syana, null);

            header.findViewById(R.id.view1).setBackgroundColor(getResources().getColor(R.color.accent_syana));
            header.findViewById(R.id.view2).setBackgroundColor(getResources().getColor(R.color.accent_syana));
            header.findViewById(R.id.view3).setBackgroundColor(getResources().getColor(R.color.accent_syana));


            cartIndicator = header.findViewById(R.id.view_cart_indicator);
            cartIndicator.setBackground(getResources().getDrawable(R.drawable.active_circle_indicator2));
            shippingIndicator = header.findViewById(R.id.view_shipping_indicator);
            shippingIndicator.setBackground(getResources().getDrawable(R.drawable.active_circle_indicator2));
            confirmationIndicator = header.findViewById(R.id.view_confirmation_indicator);
            confirmationIndicator.setBackground(getResources().getDrawable(R.drawable.active_circle_indicator2));

            header.findViewById(R.id.view_cart_indicator1).setBackground(getResources().getDrawable(R.drawable.nonactive_circle_indicator3));
            header.findViewById(R.id.view_shipping_indicator1).setBackground(getResources().getDrawable(R.drawable.nonactive_circle_indicator3));
            header.findViewById(R.id.view_confirmation_indicator1).setBackground(getResources().getDrawable(R.drawable.nonactive_circle_indicator3));
        }else if("GUDANG FOOD".equals("FRESH N JUMP") || "GUDANG FOOD".equals("GLOW DAMAI") || "GUDANG FOOD".equals("STORE2")){
            header = getLayoutInflater().inflate(R.layout.segment_confirmation_header_syana, null);
            footer = getLayoutInflater().inflate(R.layout.segment_confirmation_footer_syana, null);

            header.findViewById(R.id.view1).setBackgroundColor(getResources().getColor(R.color.accent_apps));
            header.findViewById(R.id.view2).setBackgroundColor(getResources().getColor(R.color.accent_apps));
            header.findViewById(R.id.view3).setBackgroundColor(getResources().getColor(R.color.accent_apps));

            cartIndicator = header.findViewById(R.id.view_cart_indicator);
            cartIndicator.setBackground(getResources().getDrawable(R.drawable.nonactive_circle_indicator4));
            shippingIndicator = header.findViewById(R.id.view_shipping_indicator);
            shippingIndicator.setBackground(getResources().getDrawable(R.drawable.nonactive_circle_indicator4));
            confirmationIndicator = header.findViewById(R.id.view_confirmation_indicator);
            confirmationIndicator.setBackground(getResources().getDrawable(R.drawable.nonactive_circle_indicator4));
        }else if("GUDANG FOOD".equals("IGROSSOKE") || "GUDANG FOOD".equals("JIMSHONEY")) {
            header = getLayoutInflater().inflate(R.layout.segment_confirmation_header_syana, null);
            footer = getLayoutInflater().inflate(R.layout.segment_confirmation_footer_syana, null);

            header.findViewById(R.id.view1).setBackgroundColor(getResources().getColor(R.color.primary_apps));
            header.findViewById(R.id.view2).setBackgroundColor(getResources().getColor(R.color.primary_apps));
            header.findViewById(R.id.view3).setBackgroundColor(getResources().getColor(R.color.primary_apps));

            cartIndicator = header.findViewById(R.id.view_cart_indicator);
            cartIndicator.setBackground(getResources().getDrawable(R.drawable.nonactive_circle_indicator4));
            shippingIndicator = header.findViewById(R.id.view_shipping_indicator);
            shippingIndicator.setBackground(getResources().getDrawable(R.drawable.nonactive_circle_indicator4));
            confirmationIndicator = header.findViewById(R.id.view_confirmation_indicator);
            confirmationIndicator.setBackground(getResources().getDrawable(R.drawable.nonactive_circle_indicator4));

            swtCashback = ((Switch) footer.findViewById(R.id.swt_cashback));
            cashback = ((TextView) footer.findViewById(R.id.txt_cashback));
            cashbackUse = ((TextView) footer.findViewById(R.id.txt_cashback_use));
            shippingNotes = ((TextView) footer.findViewById(R.id.txt_catatan_pembeli));

            ((LinearLayout) swtCashback.getParent()).setVisibility(View.VISIBLE);
            Api.useCashback = swtCashback.isChecked() ? 1 : 0;
        }else {
            // Standard header with the shared footer layout; the connector lines view1 and view3
            // are resized to 5dp and coloured grey, and the cart and confirmation circles are
            // drawn as active.
            header = getLayoutInflater().inflate(R.layout.segment_confirmation_header, null);
            footer = getLayoutInflater().inflate(R.layout.segment_confirmation_footer_syana, null);

            // 5dp line height in pixels
            float width = context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * 5;
            // Worked example: at densityDpi 480, 480 / 160 * 5 = 15, so the line is 15 px tall; at
            // 213 dpi the result 6.656 is cut to 6 px by the int cast.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) width);

            // One LayoutParams object is shared by view1 and view3, so both get the same height
            // and are centred vertically in their parent.
            param.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            cartIndicator = header.findViewById(R.id.view_cart_indicator);
            cartIndicator.setBackground(getResources().getDrawable(R.drawable.active_circle_indicator));

            header.findViewById(R.id.view1).setLayoutParams(param);
            header.findViewById(R.id.view1).setBackgroundColor(Color.parseColor("#555555"));
            header.findViewById(R.id.view3).setLayoutParams(param);
            header.findViewById(R.id.view3).setBackgroundColor(Color.parseColor("#555555"));

            confirmationIndicator = header.findViewById(R.id.view_confirmation_indicator);
            confirmationIndicator.setBackground(getResources().getDrawable(R.drawable.active_circle_indicator));
        }

        // These views belong to the inflated header and footer, which are not yet attached to the
        // activity, so they are looked up on those views directly.
        dateRequest = ((TextView) footer.findViewById(R.id.txt_shipping_date));
        listPayment = (NonScrollListView) header.findViewById(R.id.list_payment_method);
        paymentAdapter = new PaymentChooserAdapter(this);
        listPayment.setAdapter(paymentAdapter);

        total = (TextView) footer.findViewById(R.id.txt_total);
        shippingPrice = (TextView) footer.findViewById(R.id.txt_shipping_price);
        grandTotal = (TextView) footer.findViewById(R.id.txt_grand_total);
        memberDetail = (TextView) footer.findViewById(R.id.txt_member_detail);
        name = (TextView) footer.findViewById(R.id.txt_shipping_name);
        discount = (TextView) footer.findViewById(R.id.txt_discount);
        email = (TextView) footer.findViewById(R.id.txt_shipping_email);
        phone = (TextView) footer.findViewById(R.id.txt_shipping_phone);
        address = (TextView) footer.findViewById(R.id.txt_shipping_address);
        provinceInfo = (TextView) footer.findViewById(R.id.txt_shipping_province);
        cityInfo = (TextView) footer.findViewById(R.id.txt_shipping_city);
        courier = (TextView) footer.findViewById(R.id.txt_shipping_courier);
        zipcode = (TextView) footer.findViewById(R.id.txt_shipping_zipcode);
        notes = (TextView) footer.findViewById(R.id.txt_shipping_notes);
        nextStep = (RelativeLayout) footer.findViewById(R.id.btn_next);
        nextStep.setOnClickListener(nextStepClick);

        loadContent = (RelativeLayout) findViewById(R.id.content_loading);

        listCart = (ListView) findViewById(R.id.list_cart);
        cartAdapter = new CartListAdapter(this, false);

        // Header goes on before setAdapter, as older ListView versions reject headers added once
        // an adapter is set.
        listCart.addHeaderView(header);
        listCart.setAdapter(cartAdapter);

        listCart.addFooterView(footer);

        // Payments load first; the footer is then computed from the adapter's current cart and
        // computed again on every onListUpdate.
        showPayment();
        setFooterConfirmation(cartAdapter.getCart());
    }

    /**
     * Uses the payment methods cached in preferences. It refetches when there is no cache or the
     * cache is older than half of Api.SHORT_TIME_UPDATE. If the cached JSON is malformed, nothing
     * is shown and paymentsLoaded stays false.
     */
    private void showPayment() {
        String localData = Payment.getLocalDataFromPref(ConfirmationActivity2.this);
        if (localData.isEmpty()) {
            fetchPaymentFromServer();
        }else {
            try {
                JSONObject data = new JSONObject(localData);
                if (CT.isDataExpired(CT.myStringToDate(data.getString(Api.PARAM_DATE_REQUEST)), CT.myStringToDate(CT.currentDate()), Api.SHORT_TIME_UPDATE / 2.0)) {
                    fetchPaymentFromServer();
                } else {
                    // The existing list is cleared and reused so that it holds only the cached
                    // entries.
                    if (payments == null)
                        payments = new ArrayList<>();
                    else
                        payments.clear();

                    // A malformed entry throws into the catch below, so the entries already added
                    // stay in payments but populatePayment is not reached.
                    JSONArray arrayData = data.getJSONArray(Api.JSON_DATA);

                    for (int a = 0; a < arrayData.length(); a++) {
                        Payment payment = new Payment(arrayData.getJSONObject(a));
                        payments.add(payment);
                    }
                    populatePayment();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Asynchronous: the result arrives in the callback. A network failure or a failed API response
     * leaves payments, the adapter and paymentsLoaded untouched.
     */
    private void fetchPaymentFromServer() {
        String url = Api.USER_PAYMENT_METHOD;
        RequestParams params = new RequestParams();
        params.put(Api.PARAM_CLIENT_ID, Api.CLIENT_ID);
        Api.showLogRequestUrl(url, params);
        RequestToServer conn = new RequestToServer(url, params);
        conn.getJsonObject(new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean status, JSONObject response) {
                if (status) {
                    if (Api.isResponseSuccess(response)) {
                        try {
                            JSONArray arrayData = response.getJSONArray(Api.JSON_DATA);
                            // With an empty array nothing is shown or cached, though
                            // paymentsLoaded is still set to true below.
                            if (arrayData != null && arrayData.length() > 0) {
                                payments = new ArrayList<>();
                                for (int a = 0; a < arrayData.length(); a++) {
                                    payments.add(new Payment(arrayData.getJSONObject(a)));
                                }

                                populatePayment();

                                // Cached as a date stamp plus the raw array, the same shape
                                // showPayment reads back and ages.
                                JSONObject data = new JSONObject();
                                data.put(Api.PARAM_DATE_REQUEST, CT.currentDate());
                                data.put(Api.JSON_DATA, arrayData);

                                Payment.storeToLocal(getContext(), data.toString());
                            }
                            paymentsLoaded = true;
                        } catch (JSONException ex) {
                            ex.printStackTrace();

                        }
                    }
                }
            }
        });
    }

    /**
     * Pushes the list into the adapter and raises the loaded flag; a null or empty list changes
     * neither.
     */
    private void populatePayment() {
        if (this.payments != null && this.payments.size() > 0) {
            paymentsLoaded = true;
            paymentAdapter.addAll(payments);
            paymentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from init and from onListUpdate. It fills the shipping labels from memberBundle and
     * prices the order either from the parsed shipping kind or, when there is none, from the
     * distance to the store. Either way it subtracts any voucher value.
     */
    public void setFooterConfirmation(Cart cart) {
        // A null cart throws here and is caught, so the total label keeps its previous text.
        try {
            total.setText("Rp " + CT.niceNumberFormat(cart.getTotalPrice()));
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        // A JSON failure while parsing the shipping kind is caught by the outer catch, so kind
        // keeps its earlier value, which is null on the first call.
        if (getMemberBundle() != null) {
            try {
                if ("GUDANG FOOD".equals("SYANA") || "GUDANG FOOD".equals("GLOW DAMAI") || "GUDANG FOOD".equals("STORE2") || "GUDANG FOOD".equals("IGROSSOKE")|| "GUDANG FOOD".equals("JIMSHONEY"))
                    try {
                        // The shipping choice arrives as the courier service's JSON string inside
                        // the bundle. A parse failure leaves kind null, so the location-based or
                        // fallback pricing below is used.
                        kind = new CostObject(new Kind(new JSONObject(getMemberBundle().getString(Api.PARAM_SHIPPING))));
                    }catch (Exception e){
                        kind = null;
                    }
                else
                    kind = new CostObject(new Kind(new JSONObject(getMemberBundle().getString(Api.PARAM_SHIPPING))));

                if("GUDANG FOOD".equals("SYANA") || "GUDANG FOOD".equals("STORE2") || "GUDANG FOOD".equals("GLOW DAMAI")|| "GUDANG FOOD".equals("IGROSSOKE") || "GUDANG FOOD".equals("JIMSHONEY")){
                    Province prov = new Province(new JSONObject(getMemberBundle().getString(Api.PARAM_PROVINCE)));
                    City city = new City(new JSONObject(getMemberBundle().getString(Api.PARAM_CITY)));

                    provinceInfo.setText(prov.getProvince());
                    cityInfo.setText(city.getCityName());
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            name.setText(getMemberBundle().getString(Api.PARAM_SHIPPING_NAME));
            email.setText(getMemberBundle().getString(Api.PARAM_SHIPPING_EMAIL));
            phone.setText(getMemberBundle().getString(Api.PARAM_SHIPPING_PHONE));
            address.setText(getMemberBundle().getString(Api.PARAM_SHIPPING_ADDRESS));

            if("GUDANG FOOD".equals("GLOW DAMAI") || "GUDANG FOOD".equals("FRESH N JUMP") || "GUDANG FOOD".equals("STORE2")) {
                if(getMemberBundle().containsKey(Api.PARAM_DATE_REQUEST) && getMemberBundle().getString(Api.PARAM_DATE_REQUEST) != null) {
                    ((LinearLayout) dateRequest.getParent()).setVisibility(View.VISIBLE);
                    dateRequest.setText(CT.getFormatedDate(getMemberBundle().getString(Api.PARAM_DATE_REQUEST), CT.DATE_FORMAT_NICE2, CT.DATE_FORMAT_DB2));

                }else
                    ((LinearLayout) dateRequest.getParent()).setVisibility(View.GONE);
            }

            // Stays 0 without a voucher, so the grand total is then item total plus shipping.
            int discValue = 0;

            if(getIntent().hasExtra("Voucher")){
                // The voucher object passed by the previous screen; its value is subtracted and
                // also shown in the discount label.
                VoucherObject vouc = (VoucherObject) getIntent().getExtras().getSerializable("Voucher");
                discValue = vouc.getValue();
                discount.setVisibility(View.VISIBLE);
                discount.setText("Voucher Discount Rp."+CT.myCurrencyFormat(""+vouc.getValue()));
            }

            // Only the shipping-kind path below sets cost; the distance path computes its price
            // inline.
            double cost = 0;
            if (kind != null) {
                if("GUDANG FOOD".equals("SYANA") || "GUDANG FOOD".equals("STORE2") || "GUDANG FOOD".equals("GLOW DAMAI") || "GUDANG FOOD".equals("IGROSSOKE") || "GUDANG FOOD".equals("JIMSHONEY")){
                    cost = kind.getKind().getCost().get(0).getValue();
                    shippingNotes.setVisibility(View.GONE);
                    shippingPrice.setText("Rp. " + CT.niceNumberFormat(cost));
                    courier.setText(getMemberBundle().getString(Api.PARAM_COURIER).toUpperCase() + " - " + kind.getKind().getService());

                    cart.setItems();
                    grandTotal.setText("Rp. " + CT.niceNumberFormat((cart.getTotalPrice() + kind.getKind().getCost().get(0).getValue()) - discValue));

                }
                else {
                    // Worked example: item total 100000, kind price 15000 and voucher 5000 give a
                    // grand total of 110000 before formatting.
                    cost = kind.getPrice();
                    shippingPrice.setText("Rp. " + CT.niceNumberFormat(cost));
                    if("GUDANG FOOD".equals("GLOW DAMAI")){
                        courier.setText(kind.getTitle());

                        try {
                            Province prov = new Province(new JSONObject(getMemberBundle().getString(Api.PARAM_PROVINCE)));
                            City city = new City(new JSONObject(getMemberBundle().getString(Api.PARAM_CITY)));

                            provinceInfo.setText(prov.getProvince());
                            cityInfo.setText(city.getCityName());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    else
                        courier.setText(getMemberBundle().getString(Api.PARAM_COURIER).toUpperCase() + " - " + kind.getTitle());

                    grandTotal.setText("Rp. " + CT.niceNumberFormat(cart.getTotalPrice() + cost - discValue));
                }
            } else if (getIntent().hasExtra("Longitude") && getIntent().hasExtra("Latitude")) {
                // A Location with an empty provider name is used only to hold coordinates for
                // distanceTo.
                Location current = new Location("");
                current.setLatitude(getIntent().getExtras().getDouble("Latitude"));
                current.setLongitude(getIntent().getExtras().getDouble("Longitude"));

                String localData = Config.getConfigFromLocal(this);
                if (localData.isEmpty()) {
                    fetchConfigFromServer(current, cart, discValue);
                } else {
                    try {
                        JSONObject data = new JSONObject(localData);
                        // Config is refetched when its cache is older than a fifth of
                        // Api.SHORT_TIME_UPDATE, a tighter limit than the half used for payments.
                        if (CT.isDataExpired(CT.myStringToDate(data.getString(Api.PARAM_DATE_REQUEST)), CT.myStringToDate(CT.currentDate()), Api.SHORT_TIME_UPDATE / 5.0)) {
                            fetchConfigFromServer(current, cart, discValue);
                        } else {
                            config = new Config(data.getJSONObject(Api.JSON_DATA));
                            Location myLoc = new Location("");
                            myLoc.setLatitude(config.getLatitude());
                            myLoc.setLongitude(config.getLongitude());

                            // distanceTo returns metres. Worked example: pricePerKm 3000 and 2500
                            // m give 3000 * 2500 / 1000 = 7500 shipping, so items at 50000 with no
                            // voucher total 57500.
                            float distance = current.distanceTo(myLoc);

                            ((LinearLayout) shippingPrice.getParent()).setVisibility(View.VISIBLE);
                            shippingPrice.setText("Rp. " + CT.niceNumberFormat(config.getPricePerKm() * distance / 1000));
                            // Only the upper-cased courier code is shown here, without a service
                            // title.
                            courier.setText(getMemberBundle().getString(Api.PARAM_COURIER).toUpperCase());
                            grandTotal.setText("Rp. " + CT.niceNumberFormat((cart.getTotalPrice() + config.getPricePerKm() * distance / 1000) - discValue));

                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            } else if ((kind == null && "GUDANG FOOD".equals("IGROSSOKE"))||"GUDANG FOOD".equals("JIMSHONEY")) {
                shippingPrice.setText("Rp. " + CT.niceNumberFormat(cost));
                courier.setText("Lainnya");

                cart.setItems();
                grandTotal.setText("Rp. " + CT.niceNumberFormat(cart.getTotalPrice() - discValue));

                shippingNotes.setVisibility(View.VISIBLE);
                shippingNotes.setText("Pembayaran kurir dilakukan ditempat\nCatatan pembeli : " + getMemberBundle().getString(Api.PARAM_NOTES));

            }
            // Zip code and notes are filled whichever pricing path ran.
            zipcode.setText(getMemberBundle().getString(Api.PARAM_SHIPPING_ZIP_CODE));
            notes.setText(getMemberBundle().getString(Api.PARAM_NOTES));

            if("GUDANG FOOD".equals("IGROSSOKE") || "GUDANG FOOD".equals("JIMSHONEY")){
                double cashBack = Api.hitungCashback(cart, this);
                if(cashBack > 0.) {
                    cashback.setVisibility(View.VISIBLE);
                    double minCashback = Api.validMinimum(this, cart.getTotalPrice());
                    if(minCashback == -1.0){
                        if (cartAdapter != null) {
                            cartAdapter.setShowCashback(true);
                            cartAdapter.notifyDataSetChanged();
                        }
                        cashback.setText("Potensi Cashback senilai Rp. "+ CT.myCurrencyFormat("" + cashBack)+" akan ditambahkan setelah pembelian berhasil");
                    }else {
                        if (cartAdapter != null){
                            cartAdapter.setShowCashback(false);
                            cartAdapter.notifyDataSetChanged();
                        }
                        cashback.setText("Cashback berlaku dengan minimum transaksi Rp. "+ CT.myCurrencyFormat("" + minCashback));
                    }
                }else
                    cashback.setVisibility(View.GONE);

                if(Api.lastPoint > 0) {
                    cart.setItems();

                    cart.setItems();
                    final double tot = ((cart.getTotalPrice() + cost)- discValue);
                    swtCashback.setEnabled(true);
                    swtCashback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Api.useCashback = isChecked ? 1 : 0;
                            if (isChecked) {
                                ((LinearLayout)cashbackUse.getParent()).setVisibility(View.VISIBLE);
                                cashbackUse.setText("- Rp. "+CT.myCurrencyFormat(""+Api.cashbackUsed(tot)));
                                grandTotal.setText("Rp. " + CT.myCurrencyFormat("" + (tot - Api.cashbackUsed(tot))));
                            } else{
                                ((LinearLayout)cashbackUse.getParent()).setVisibility(View.GONE);
                                grandTotal.setText("Rp. " + CT.myCurrencyFormat("" + tot));
                            }
                        }
                    });
                }else {
                    swtCashback.setEnabled(false);
                    swtCashback.setOnCheckedChangeListener(null);
                    swtCashback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(context, "Anda tidak memiliki Cashback", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }


    }

    /**
     * Asynchronous counterpart of the cached distance branch: it caches the response data with
     * today's date in the shape setFooterConfirmation reads back, then applies the same
     * per-kilometre pricing using the cart and voucher value captured at call time. On a network
     * or API failure nothing is shown.
     */
    private void fetchConfigFromServer(final Location current, final Cart cart, final int discValue) {
        //Go to web service
        String url = Api.USER_GLOBAL_CONFIG;
        RequestParams params = new RequestParams();
        params.put(Api.PARAM_CLIENT_ID, Api.CLIENT_ID);

        Api.showLogRequestUrl(url, params);

        RequestToServer conn = new RequestToServer(url, params);
        conn.getJsonObject(new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean status, JSONObject response) {
                try {
                    if (status) {
                        if (Api.isResponseSuccess(response)) {
                            CT.log("initConfig", "server : " + response.toString());
                            config = new Config(response.getJSONObject(Api.JSON_DATA));

                            JSONObject data = new JSONObject();
                            data.put(Api.PARAM_DATE_REQUEST, CT.currentDate());
                            data.put(Api.JSON_DATA, response.getJSONObject(Api.JSON_DATA));

                            Config.storeConfigToLocal(ConfirmationActivity2.this, data.toString());

                            Location myLoc = new Location("");
                            myLoc.setLatitude(config.getLatitude());
                            myLoc.setLongitude(config.getLongitude());


                            float distance = current.distanceTo(myLoc);

                            ((LinearLayout) shippingPrice.getParent()).setVisibility(View.VISIBLE);
                            shippingPrice.setText("Rp. " + CT.niceNumberFormat(config.getPricePerKm() * distance / 1000));
                            courier.setText(getMemberBundle().getString(Api.PARAM_COURIER).toUpperCase());
                            grandTotal.setText("Rp. " + CT.niceNumberFormat((cart.getTotalPrice() + config.getPricePerKm() * distance / 1000) - discValue));
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Sending never starts here directly; a valid tap only opens the confirmation dialog, and the
     * order goes out from its OK button.
     */
    private View.OnClickListener nextStepClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isParamValid())
                showConfirmAlert();
        }
    };

    /**
     * Checks the connection first, then whether payments are loaded. When they are not, it starts
     * another load and returns false, so the user taps again once the list has arrived.
     */
    private boolean isParamValid() {
        //check internet connection
        if (!CT.isConnectingToInternet(this)) {
            Toast.makeText(context, "No Connection", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!paymentsLoaded) {
            showPayment();
            Toast.makeText(context, "Loading Payment", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Reopens the member database each time the activity comes back, paired with the close in
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initDb();
    }

    @Override
    protected void onPause() {
        // Closes the database that onResume opened, before the superclass pauses the activity.
        memberDS.close();
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before init because init looks up views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);
        if("GUDANG FOOD".equals("FRESH N JUMP"))
            ((ImageView) findViewById(R.id.imbg)).setVisibility(View.VISIBLE);

        CT.statusBar(this);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_confirmation, menu);
        return true;
    }

    /**
     * The home arrow is routed through onBackPressed so it plays the same reverse transition as
     * the back key; the settings item is consumed and does nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListUpdate(Cart cart) {

        // Recomputes the footer from the updated cart so the totals match the list.
        setFooterConfirmation(cart);
    }

    @Override
    public void onItemSelected(Product data) {

    }

    @Override
    public void onBackPressed() {
        // The transition is set right after the activity starts finishing, so it applies to this
        // exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Bundle getMemberBundle() {
        return memberBundle;
    }

    public void setMemberBundle(Bundle memberBundle) {
        this.memberBundle = memberBundle;
    }

    /**
     * Cancel only dismisses the dialog. OK dismisses it and sends only if the grand total label
     * has text, which is empty while no pricing path has filled it, for example before the config
     * fetch returns or after it fails.
     */
    public void showConfirmAlert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.label_confirmation_order));
        dialog.setMessage(R.string.alert_order_confirm);
        dialog.setCancelable(true).setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (grandTotal.getText().toString() == null || grandTotal.getText().toString().length() <= 0) {
                    Toast.makeText(ConfirmationActivity2.this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                } else {
                    sendOrder();
                }
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Needs a member bundle, a selected payment and a non-null currentMember, loaded in onResume.
     * The cart weight goes into the bundle before the Order is built from it, and the voucher and
     * coordinates are attached afterwards but before doSendOrder.
     */
    public void sendOrder() {
        if (!CT.isConnectingToInternet(getContext())) {
            Toast.makeText(getContext(), getContext().getString(R.string.alert_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        // Written into the bundle first because the Order constructor reads the shipping data from
        // that bundle.
        getMemberBundle().putDouble(Api.PARAM_WEIGHT, cartAdapter.getCart().getTotalWeight());
        final Order order = new Order(getContext(), getMemberBundle(), paymentAdapter.getSelectedPayment().getCode());
        CT.log("OrderData", order.getJsonOrder().toString());

        // The loading overlay stays up until orderCallback hides it.
        loadContent.setVisibility(View.VISIBLE);

        if(getIntent().hasExtra("Voucher"))
            order.setVoucher((VoucherObject)getIntent().getExtras().getSerializable("Voucher"));
        if(getIntent().hasExtra("Latitude") && getIntent().hasExtra("Longitude")){
            order.setLatitude(getIntent().getExtras().getDouble("Latitude"));
            order.setLongitude(getIntent().getExtras().getDouble("Longitude"));
        }

        order.doSendOrder(currentMember.getAccessToken(), orderCallback);
    }

    /**
     * On a successful request and API response it clears the local cart and opens the next screen:
     * the payment web page when a payment link is returned, otherwise the finish screen with the
     * server's order message. A failed API response shows the server message in a toast.
     */
    private RequestToServer.OnJSONResponseCallback orderCallback = new RequestToServer.OnJSONResponseCallback() {
        @Override
        public void onJsonResponse(boolean isSuccess, JSONObject contents) {
            CT.log("OrderFinishResponse", contents.toString());
            if (isSuccess) {
                if (Api.isResponseSuccess(contents)) {
                    try {
                        // The cart is cleared before the response fields are read, so a later JSON
                        // error still leaves it emptied.
                        Cart.deleteLocalData(getContext());
                        boolean isOnlinePayment = CT.isStringParamValid(contents.getJSONObject(Api.JSON_DATA), Api.PARAM_PAYMENT_LINK);

                        if (isOnlinePayment) {
                            Intent intent;
                            // Lollipop and newer open WebsiteViewerActivityHi; older versions open
                            // WebsiteViewerActivity.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                intent = new Intent(ConfirmationActivity2.this, WebsiteViewerActivityHi.class);
                            } else {
                                intent = new Intent(ConfirmationActivity2.this, WebsiteViewerActivity.class);
                            }
                            intent.putExtra(Api.PARAM_URL, contents.getJSONObject(Api.JSON_DATA).getString(Api.PARAM_PAYMENT_LINK));
                            // The invoice number serves both as the page title and as the post
                            // data.
                            intent.putExtra(Api.PARAM_TITLE, contents.getString(Api.PARAM_INVOICE_NUMBER));
                            intent.putExtra(Api.PARAM_POST_DATA, contents.getString(Api.PARAM_INVOICE_NUMBER));
                            startActivity(intent);
                        }
                        else if ("GUDANG FOOD".equals("IGROSSOKE") || "GUDANG FOOD".equals("JIMSHONEY")) {
                            Intent intent = new Intent(ConfirmationActivity2.this, OrderDetailActivity.class);
                            Api.fromOrder = true;
                            intent.putExtra(Api.JSON_ORDER, contents.getJSONObject(Api.JSON_DATA).toString());
                            startActivity(intent);
                        } else {
                            // Without a payment link the finish screen shows the server's order
                            // message.
                            Intent intent = new Intent(getContext(), OrderFinishActivity.class);
                            intent.putExtra(Api.PARAM_MESSAGE, contents.getString(Api.PARAM_ORDER_MESSAGE));
                            startActivity(intent);
                        }

                        // Applies the forward transition to whichever screen was just started.
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                } else {
                    Toast.makeText(ConfirmationActivity2.this, Api.getResponseMessage(contents), Toast.LENGTH_SHORT).show();
                }
            }
            // Runs on every outcome, network failure included, so the overlay is always hidden.
            loadContent.setVisibility(View.GONE);
        }
    };

    /**
     * The action bar's own title display is turned off in init, so the title is written into
     * mainTitle; this means mainTitle must already be looked up before any call.
     */
    @Override
    public void setTitle(CharSequence title) {
        mainTitle.setText(title.toString());
        super.setTitle(title);
    }
}
