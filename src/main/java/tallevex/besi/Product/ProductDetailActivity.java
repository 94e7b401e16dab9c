/*
 * Shows one product and lets the user order or redeem it. The product arrives as JSON in the
 * launching intent, or as an id that is then fetched from the server, or both. Each load goes
 * through setDetailData, which fills the photo slider, prices, badges, breadcrumb, wholesale tiers
 * and bookmark icon. populateLabel builds a table of label variants, and each row's order button
 * opens the quantity dialog that adds to Cart. When the intent carries a "Point" extra, the price
 * is replaced by points and the action becomes a server redemption. The fields product,
 * jsonLabels, jsonPhotos, quantity and currentMember are shared across these steps, and onResume
 * reloads the cart, the member, the server copy and the table in that order.
 */
package tallevex.besi.Product;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.viewpagerindicator.CirclePageIndicator;

import tallevex.besi.Bookmark.Bookmark;
import tallevex.besi.Bookmark.BookmarkActivity;
import tallevex.besi.Cart.Cart;
import tallevex.besi.Category.Category;
import tallevex.besi.Color.Color;
import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.Global.SpinnerAdapter;
import tallevex.besi.Global.Util;
import tallevex.besi.Label.Label;
import tallevex.besi.Label.LabelValue;
import tallevex.besi.MainActivity;
import tallevex.besi.Member.LoginActivity;
import tallevex.besi.Member.Member;
import tallevex.besi.Member.MemberDataSource;
import tallevex.besi.Member.ProfileActivity;
import tallevex.besi.Order.OrderListActivity;
import tallevex.besi.Photo.Photo;
import tallevex.besi.Photo.PhotoSlideAdapter;
import tallevex.besi.Photo.PhotoViewerActivity;
import tallevex.besi.Price.WholesalePrice;
import tallevex.besi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PhotoSlideAdapter.PhotoActionListener so a slide tap reaches onPhotoClicked.
 * Implements Cart.Listener so onDoneAdd can rebuild the label table after an item is added.
 */
public class ProductDetailActivity extends AppCompatActivity implements
        PhotoSlideAdapter.PhotoActionListener, Cart.Listener {
    private Context context;
    private Toolbar toolbar;
    private Bookmark bookmark;
    private ImageView anchor;
    private TextView mainTitle;
    private ImageView bookmarkIndicator;
    private RelativeLayout containerPhotos;
    private ViewPager photos;
    private CirclePageIndicator photosIndicator;
    private RelativeLayout indicatorNew;
    private RelativeLayout indicatorSoldOut;
    private TextView title;
    private TextView stock;
    private TextView title2;
    private TextView price;
    private TextView cashback;
    private TextView priceOld;
    private ImageView share;
    private TextView poin;
    private TextView weight;
    private LinearLayout linBreadcrumb;
    private TextView description;
    private Spinner colors;
    private RelativeLayout addToCart;
    private TextView addToCartText;
    private TextView currency;
    private LinearLayout containerLabel;
    private SpinnerAdapter colorAdapter;
    private LinearLayout containerWholesale;
    private LinearLayout containerWholesaleList;
    /**
     * Raw JSON of the photos, kept in the same order as arrPhotos so a slide position indexes the
     * same photo here; rebuilt from empty on every setDetailData.
     */
    private JSONArray jsonPhotos;
    /**
     * Labels sent with the next cart add. init sets it to an empty array, a row's order button
     * replaces it with that row's single label, and the spinner listener from getValueSelected
     * appends to it.
     */
    private JSONArray jsonLabels;
    /**
     * Product on screen, replaced by setProduct or by a server response. setDetailData, canOrder,
     * showQuantityAlert and the bookmark code dereference it, so they run only once a product has
     * been loaded.
     */
    private Product product;
    private Cart cart;
    private ArrayList<Photo> arrPhotos;
    private PhotoSlideAdapter photosAdapter;
    /**
     * Quantity confirmed in the last dialog. Cancel sets it to 0; canOrder and cart.add read it
     * right after it is set.
     */
    private int quantity;
    private int totalStock;
    /**
     * Id used to build the detail URL. It comes from the PARAM_ID extra, or from the product JSON
     * through setProduct, so onResume can refetch whichever way the screen was opened.
     */
    private int productId;
    private TableLayout tableLayout;

    private MemberDataSource memberDS;
    /**
     * Logged-in member, or null for a guest. It is reloaded on every onResume by initDb; null
     * means no access token is sent and the bookmark tap opens login.
     */
    private Member currentMember;
    /**
     * Spinner position last chosen in the getValueSelected listener, used to pick the branch of
     * product.getLabels().get(0) that the quantity dialog compares with the cart.
     */
    private int indexGudang = 0;
    /**
     * True when the intent has a "Point" extra. It switches the screen to point redemption: no
     * server refetch, points instead of price, and a redeem action.
     */
    private Boolean point = false;

    /**
     * Reads the logged-in member from the local member store, then closes it. A SQLException from
     * open is only printed, and the member lookup still runs afterwards.
     */
    public void initDb() {
        memberDS = new MemberDataSource(getApplicationContext());
        try {
            memberDS.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reset before the lookup, so a member who logged out since the last resume is seen as a
        // guest.
        currentMember = null;
        if (memberDS.isMemberExist()) {
            currentMember = memberDS.getLoginMember();
        }
        memberDS.close();
    }

    /**
     * Binds the views, sets up the toolbar, creates Cart and Bookmark, and starts jsonLabels as an
     * empty array so isLabelExist and cart.add always have one. It then loads the product from the
     * intent. If both extras are present, the JSON is shown at once and the fetch by id replaces
     * it when the server answers.
     */
    public void init() {
        // Base init
        setContext(getApplicationContext());

        // Init action bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mainTitle = (TextView) findViewById(R.id.txt_main_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's own title is hidden; the setTitle override writes to mainTitle instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Drawable drawable = getResources().getDrawable(R.drawable.ic_back2);
        // Tints the back arrow with the toolbar accent color using MULTIPLY, so the drawable's
        // dark pixels take on the accent.
        drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.accent_apps_toolbar), PorterDuff.Mode.MULTIPLY));
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        // Init view elements
        containerPhotos = (RelativeLayout) findViewById(R.id.container_slider);
        photos = (ViewPager) findViewById(R.id.vpg_product_photos);
        photosIndicator = (CirclePageIndicator) findViewById(R.id.cpi_product_photos);
        indicatorNew = (RelativeLayout) findViewById(R.id.container_indicator_new);
        // Both badges start hidden; setDetailData shows at most one of them according to the
        // product status.
        indicatorNew.setVisibility(View.GONE);
        indicatorSoldOut = (RelativeLayout) findViewById(R.id.container_indicator_sold_out);
        indicatorSoldOut.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.txt_title);
        cashback = (TextView) findViewById(R.id.txt_cashback);
        linBreadcrumb = (LinearLayout) findViewById(R.id.lin_breadcrumb);
        stock = (TextView) findViewById(R.id.txt_stock);
        title2 = (TextView) findViewById(R.id.txt_title2);
        price = (TextView) findViewById(R.id.txt_price);
        priceOld = (TextView) findViewById(R.id.txt_price_old);
        poin = (TextView) findViewById(R.id.txt_poin);
        addToCartText = (TextView) findViewById(R.id.txt_add_to_cart);
        currency = (TextView) findViewById(R.id.txt_currency);
        weight = (TextView) findViewById(R.id.txt_weight);
        tableLayout = (TableLayout) findViewById(R.id.table_layout);
        share = (ImageView) findViewById(R.id.img_share);
        // Both the share icon and the share menu action end in shareProduct.
        share.setOnClickListener(shareClick);
        bookmarkIndicator = (ImageView) findViewById(R.id.img_bookmark);
        bookmarkIndicator.setOnClickListener(bookmarkClick);
        colors = (Spinner) findViewById(R.id.spn_color);
        description = (TextView) findViewById(R.id.txt_description);
        addToCart = (RelativeLayout) findViewById(R.id.btn_add_to_cart);
        addToCart.setOnClickListener(addToCartClick);
        // The two literals compared are equal, so this branch always runs and the add-to-cart
        // button is always hidden. Orders then start from the per-variant buttons that
        // populateLabel builds.
        if("GUDANG FOOD".equals("GUDANG FOOD")){
            addToCart.setVisibility(View.GONE);
        }
        containerLabel = (LinearLayout) findViewById(R.id.container_label);
        containerWholesale = (LinearLayout) findViewById(R.id.container_whole_sale_price);
        containerWholesaleList = (LinearLayout) findViewById(R.id.container_whole_sale_list);

        // Init Class
        cart = new Cart(getContext());
        // Init Bookmark class
        bookmark = new Bookmark(getContext());

        // Check content from intent
        setJsonLabels(new JSONArray());
        // A JSON extra displays the product straight away without waiting for the network.
        if (getIntent().getExtras().containsKey(Api.JSON_PRODUCT_DATA)) {
            setProduct(getIntent());
            setDetailData();
        }

        // An id extra triggers a fetch from the server. setProduct has already set productId when
        // JSON was given, so a later PARAM_ID value overrides it.
        if (getIntent().getExtras().containsKey(Api.PARAM_ID)) {
            setProductId(getIntent().getExtras().getInt(Api.PARAM_ID));
            fetchDataFromServer();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        // point must be set before init, because setDetailData, which init may call, branches on
        // it.
        if (getIntent().hasExtra("Point")) {
            point = true;
        }else{
            point = false;
        }

        // Init status bar
        CT.statusBar(this);

        init();

    }

    /**
     * Requests the product by id and, on success, replaces product and rebuilds the views and the
     * label table. The URL is PRODUCT_DETAIL + "/" + id; for example, id 42 gives PRODUCT_DETAIL +
     * "/42". In point mode nothing is requested, so the intent JSON stays on screen. When this is
     * called from init, initDb has not run yet, so no access token is sent; onResume calls it
     * again after loading the member.
     */
    public void fetchDataFromServer() {
        if(!point) {
            String url = Api.PRODUCT_DETAIL + "/" + getProductId();
            RequestParams params = new RequestParams();
            params.put(Api.PARAM_CLIENT_ID, Api.CLIENT_ID);
            // The access token is added only for a logged-in member, so a guest request carries
            // just the client id.
            if (currentMember != null) {
                params.put(Api.PARAM_ACCESS_TOKEN, currentMember.getAccessToken());
            }

            if("GUDANG FOOD".equals("FRESH N JUMP")){
                params.put(Api.PARAM_TYPE, "GUDANG");
                if(currentMember != null && currentMember.getAccessToken() != null) {
                    params.put(Api.PARAM_ACCESS_TOKEN, currentMember.getAccessToken());
                }
            }

            Api.showLogRequestUrl(url, params);
            new RequestToServer(url, params).getJsonObject(new RequestToServer.OnJSONResponseCallback() {
                @Override
                public void onJsonResponse(boolean success, JSONObject response) {
                    // product is replaced only when both the transport flag and the API status
                    // report success. Any other outcome, including a JSON error, leaves the
                    // current display as it is.
                    if (success) {
                        CT.log("ProductDetailReq", response.toString());
                        if (Api.isResponseSuccess(response)) {
                            try {
                                product = new Product(response.getJSONObject(Api.JSON_PRODUCT));
                                setDetailData();
                                // populateLabel runs after setDetailData so the variant table
                                // matches the freshly fetched labels.
                                populateLabel();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A re-launch with new product JSON updates productId through setProduct, and the onResume
        // that follows refetches that id and rebuilds the label table.
        setProduct(intent);
        setDetailData();
    }

    @Override
    public void onPhotoClicked(Photo photo, int pos) {
        Intent viewer = new Intent(getContext(), PhotoViewerActivity.class);
        // The whole photo JSON array goes to the viewer together with the tapped position. The
        // position is valid in it because jsonPhotos is built in the same order as arrPhotos.
        viewer.putExtra(Api.JSON_PHOTOS, getJsonPhotos().toString());
        viewer.putExtra(Api.PARAM_POSITION, pos);
        startActivity(viewer);
    }

    public void setPhotoSlider() {
        // With no photos the slider area is hidden. With exactly one photo only the dot indicator
        // is hidden, since there is nothing to page to.
        if (arrPhotos.size() > 0) {
            if (arrPhotos.size() == 1) {
                photosIndicator.setVisibility(View.GONE);
            } else {
                photosIndicator.setVisibility(View.VISIBLE);
            }
            containerPhotos.setVisibility(View.VISIBLE);
        } else {
            containerPhotos.setVisibility(View.GONE);
        }
        // A new adapter is built on every call, so a refreshed product never shows slides from the
        // previous one.
        photosAdapter = new PhotoSlideAdapter(this, arrPhotos);
        photos.setAdapter(photosAdapter);
        photosIndicator.setViewPager(photos);
    }

    public void setProduct(Intent intent) {
        // Cleared first, so product never keeps the previous product once a new intent has been
        // handled.
        product = null;
        Log.d("New intent", intent.getExtras().getString(Api.JSON_PRODUCT_DATA));
        try {
            // Parses the JSON_PRODUCT_DATA extra. A JSONException is only printed.
            JSONObject jsonProduct = new JSONObject(intent.getExtras().getString(Api.JSON_PRODUCT_DATA));
            product = new Product(jsonProduct);

            // Keeps productId in step with the shown product, so fetchDataFromServer asks for this
            // same product.
            setProductId(product.getId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds every product view from product. It is called after an intent load and after each
     * server response, so each step resets what it draws instead of adding to it.
     */
    public void setDetailData() {

        // handle photo adapter
        arrPhotos = new ArrayList<>();
        arrPhotos.clear();

        try {
            // Reset here so repeated refreshes do not pile up duplicate photo entries.
            jsonPhotos = new JSONArray();
            // The main photo is placed first, then the gallery. For example, a main photo plus 3
            // gallery photos gives 4 slides with dots shown, and tapping slide 2 opens the viewer
            // at index 2 of the same 4-entry JSON.
            if(product.getPhoto() != null){
                // The product photo must be the first one
                arrPhotos.add(product.getPhoto());
                setJsonPhotos(product.getJson().getJSONObject(Api.JSON_PHOTO));
            }
            if (product.getPhotos() != null && product.getPhotos().size() > 0) {
                // Appending at arrPhotos.size() keeps the gallery after the main photo.
                arrPhotos.addAll(arrPhotos.size(), product.getPhotos());
                setJsonPhotos(product.getJson().getJSONArray(Api.JSON_PHOTOS));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPhotoSlider();

        if ("GUDANG FOOD".equals("IGROSSOKE") || "GUDANG FOOD".equals("JIMSHONEY")) {
            if (product.getCashback() != null) {
                if(product.getCashback() != 0) {
                    cashback.setVisibility(View.VISIBLE);
                    cashback.setText("Cashback " + product.getCashback() + "% (max Rp. " + CT.myCurrencyFormat("" + product.getCashbackMaximum()) + ")");
                }
            }
            if (product.isShowStock()) {
                stock.setText("Stock : " + product.getStock());
                stock.setVisibility(View.VISIBLE);
            }

            String wghtVlm = "";
            if(product.getWeight() > 0){
                wghtVlm = "Berat : " + product.getWeight() + " Kg";
            }
            if(product.getWeight() > 0 && product.getVolume() > 0){
                wghtVlm += " , " ;
            }
            if(product.getVolume() > 0){
                wghtVlm += "Ukuran : " + product.getVolume() + " m3";
            }
            if(product.getWeight() > 0 || product.getVolume() > 0){
                weight.setVisibility(View.VISIBLE);
                weight.setText(wghtVlm);
            }
        }

        title.setText(product.getName());
        title2.setText(product.getName());

        if("GUDANG FOOD".equals("FRESH N JUMP")){
            if(product.getUnit() != null){
                title2.setText(product.getName() + " /" + product.getUnit());
            }
        }

        // totalStock starts as the product's stock; the getValueSelected listener replaces it with
        // the stock of a chosen label value.
        totalStock = product.getStock();
        setTitle(product.getName());
        // The color spinner gets an adapter only when the product has colors. overwriteOrder reads
        // that adapter to decide whether jsonLabels are sent with the add.
        if (product.getColors() != null) {
            colorAdapter = new SpinnerAdapter(getContext(), Color.getColors(product.getColors()));
            colors.setAdapter(colorAdapter);
            colorAdapter.notifyDataSetChanged();
        }
        // The content is HTML and is rendered into styled text.
        description.setText(Html.fromHtml(product.getContent()));

        // Point mode shows the point cost, hides the price, old price and currency, and relabels
        // the button "REDEEM POINT". The status badges stay hidden as init left them.
        if (point) {
            poin.setVisibility(View.VISIBLE);
            poin.setText(product.getPoint() + " pts");
            price.setVisibility(View.GONE);
            priceOld.setVisibility(View.GONE);
            addToCartText.setText("REDEEM POINT");
            currency.setVisibility(View.GONE);
        } else {
            // Shows priceUse. The regular price is shown struck through with an "Rp " prefix only
            // when priceUse is lower; for example, price 100000 with priceUse 80000 shows both,
            // while equal prices show one.
            price.setText(CT.niceNumberFormat(product.getPriceUse()));
            if (product.getPriceUse() < product.getPrice()) {
                priceOld.setVisibility(View.VISIBLE);
                priceOld.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                priceOld.setText("Rp " + CT.niceNumberFormat(product.getPrice()));
            } else {
                priceOld.setVisibility(View.GONE);
            }

            // check product status; the sold-out badge is hidden first, so a server copy that is
            // back in stock drops it
            indicatorSoldOut.setVisibility(View.GONE);
            // A NEW status shows only the new badge, and OUT_OF_STOCK shows only the sold-out
            // badge.
            if (product.getStatus() == Product.NEW_PRODUCT) {
                indicatorNew.setVisibility(View.VISIBLE);
                indicatorSoldOut.setVisibility(View.GONE);
            }
            if (product.getStatus() == Product.OUT_OF_STOCK) {
                indicatorNew.setVisibility(View.GONE);
                indicatorSoldOut.setVisibility(View.VISIBLE);
            }
            // A product that earns points shows its points next to the price.
            if (product.getPoint() > 0) {
                poin.setText(product.getPoint() + " pts");
                poin.setVisibility(View.VISIBLE);
            }
        }

        // Generate breadcrumb;
        linBreadcrumb.removeAllViews();
        // Follows only the first child at each level. For example, category A with children [B,
        // C], where B has child [D], renders "A > B > D", with a separator added only before a
        // child.
        Category category = product.getCategory();
        while (category != null) {
            linBreadcrumb.addView(generateBreadcrumb(category));
            if (category.getChild() != null && category.getChild().size() > 0) {
                linBreadcrumb.addView(generateBreadcrumbSeparator());
                category = category.getChild().get(0);
            } else {
                category = null;
            }
        }

        populateWholeSalePrice();

        // fix bookmark view
        setBookmarkItem();
    }

    /**
     * Each breadcrumb item opens MainActivity filtered to that category, passing its id and name.
     */
    private TextView generateBreadcrumb(final Category category) {
        TextView txtView = new TextView(this);
        txtView.setText(category.getName());
        txtView.setTextColor(getResources().getColor(R.color.accent_apps));
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Pixel padding, matching the separator so the items line up in one row.
        txtView.setPadding(0, 20, 20, 20);
        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductDetailActivity.this, MainActivity.class);
                intent.putExtra(Api.PARAM_CATEGORY_ID, category.getId());
                intent.putExtra(Api.PARAM_NAME, category.getName());
                startActivity(intent);
            }
        });
        return txtView;
    }

    private TextView generateBreadcrumbSeparator() {
        TextView txtView = new TextView(this);
        txtView.setText(">");
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        txtView.setPadding(0, 20, 20, 20);
        return txtView;
    }

    /**
     * Builds the variant table. Pass i = -1 is the header; each later pass is one label row with
     * its values, the quantity of that label already in the cart, and an order button. With n =
     * parent.size(), n - 2 columns are drawn: header cells show parent[0..n-4] and then
     * parent[n-2]. For example, with n = 5 and values V0..V4, a row shows V0 (with V2 stacked
     * beneath it when V2 is non-empty), V1 and V3. V4 is read as the stock when the row is
     * ordered.
     */
    private void populateLabel() {
        // Earlier rows are removed first, because this runs on every resume, after each server
        // response and after each cart add.
        tableLayout.removeAllViewsInLayout();

        // Without a product or labels the table is left empty.
        if (product == null || product.getLabels() == null) {
            return;
        }

        final ArrayList<String> parent = product.getParent();
        final ArrayList<Label> labels = product.getLabels();

        if (labels != null && labels.size() > 0) {
            // Starting at -1 makes the first pass the header row.
            for (int i = -1; i < labels.size(); i++) {
                final int pos = i;

                TableRow tr = new TableRow(this);

                // A 2-pixel colored view at the start of each row forms the table's left border.
                View brs = new LinearLayout(this);
                brs.setBackgroundColor(android.graphics.Color.parseColor("#acacac"));

                TableRow.LayoutParams lp = new TableRow.LayoutParams(2, TableRow.LayoutParams.MATCH_PARENT);
                brs.setLayoutParams(lp);
                tr.addView(brs);

                // Inflated for every row, including the header. The header copy is made INVISIBLE
                // rather than GONE so it still takes its width and the columns line up.
                View view = getLayoutInflater().inflate(R.layout.segment_add_cart, null);

                if (i >= 0) {
                    for (int row = 0; row < parent.size() - 2; row++) {
                        LinearLayout firstCell = new LinearLayout(this);
                        TableRow.LayoutParams params = new TableRow.LayoutParams
                                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        params.leftMargin = 10;
                        params.rightMargin = 50;
                        firstCell.setLayoutParams(params);
                        if (row == 0) {
                            // find the cart item already ordered with this label
                            Product cartItem = null;
                            // Finds the cart item whose first order label has this label's id. For
                            // example, if the cart holds 3 of this variant, "3x" is drawn in bold
                            // before the values.
                            for (int x = 0; x < cart.getItems().size(); x++) {
                                if (cart.getItems().get(x).getOrderLabels().get(0).getId() == labels.get(i).getId()) {
                                    cartItem = cart.getItems().get(x);
                                    break;
                                }

                            }

                            if (cartItem != null) {
                                TextView viewa = new TextView(this);
                                // Margin -1 gives a compact wrap-width cell with a 10-pixel right
                                // margin for the count.
                                marginRight(viewa, -1);
                                viewa.setText(cartItem.getQuantity() + "x");
                                viewa.setTypeface(null, Typeface.BOLD);
                                viewa.setTextColor(getResources().getColor(R.color.primary_IGROSSOKE));
                                firstCell.addView(viewa);
                            }
                        }
                        // In the first column, a non-empty value at index n - 3 is stacked in
                        // smaller text under value 0 instead of getting its own column.
                        if (row == 0 && labels.get(i).getLabelValue().get(parent.size() - 3).getLabel().length() > 0) {
                            TextView viewa = new TextView(this);
                            marginRight(viewa, row == 0 ? 0 : 1);
                            TextView viewb = new TextView(this);
                            marginRight(viewb, row == 0 ? 0 : 1);

                            viewa.setText(labels.get(i).getLabelValue().get(row).getLabel());
                            viewb.setText(labels.get(i).getLabelValue().get(parent.size() - 3).getLabel());
                            viewb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                            LinearLayout a = new LinearLayout(this);
                            a.setLayoutParams(new LinearLayout.LayoutParams
                                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                            a.setOrientation(LinearLayout.VERTICAL);

                            a.addView(viewa);
                            a.addView(viewb);
                            firstCell.addView(a);

                            tr.addView(firstCell);
                        } else {
                            // The last column shows the value after index n - 3, matching the
                            // header's parent[n-2].
                            if (row == parent.size() - 3) {
                                TextView viewb = new TextView(this);
                                marginRight(viewb, row == 0 ? 0 : 1);
                                tr.addView(viewb);
                                viewb.setText(labels.get(i).getLabelValue().get(row + 1).getLabel());
                            } else {
                                TextView viewa = new TextView(this);
                                marginRight(viewa, row == 0 ? 0 : 1);

                                if (row == 0) {
                                    firstCell.addView(viewa);
                                    tr.addView(firstCell);
                                } else {
                                    tr.addView(viewa);
                                }

                                viewa.setText(labels.get(i).getLabelValue().get(row).getLabel());
                            }
                        }
                    }

                    // Only label rows get a working order button; the header's copy stays
                    // invisible.
                    CardView add = (CardView) view.findViewById(R.id.crd_order);
                    add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            JSONArray jsonArray = new JSONArray();

                            // jsonLabels is replaced with just this row's label, so the add that
                            // follows carries one variant.
                            jsonArray.put(labels.get(pos).getJson());

                            setJsonLabels(jsonArray);
                            // product stock is overwritten with the row's last label value parsed
                            // as an integer (for example "12" gives 12), so canOrder checks the
                            // quantity against this variant's stock.
                            product.setStock(Integer.parseInt(labels.get(pos).getLabelValue().get(labels.get(pos).getLabelValue().size() - 1).getLabel()));
                            showQuantityAlert();
                        }
                    });

                } else {
                    // Header cells follow the same column rule as the label rows, skipping
                    // parent[n-3] and parent[n-1].
                    for (int row = 0; row < parent.size() - 2; row++) {
                        TextView viewx = new TextView(this);
                        marginRight(viewx, row == 0 ? 0 : 1);
                        tr.addView(viewx);


                        if (row == parent.size() - 3) {
                            viewx.setText(parent.get(row + 1));
                        } else {
                            viewx.setText(parent.get(row));
                        }

                        viewx.setTextColor(android.graphics.Color.WHITE);
                        ((TableRow.LayoutParams) viewx.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
                        viewx.setTypeface(null, Typeface.BOLD);
                    }


                    tr.setBackgroundColor(android.graphics.Color.parseColor("#acacac"));
                    // Hidden but still taking space, so the header keeps the same column widths as
                    // the rows with buttons.
                    view.setVisibility(View.INVISIBLE);
                }

                view.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                tr.addView(view);
                tableLayout.addView(tr);
                // A 2-pixel full-width line is added after each row as the row divider.
                View border = new LinearLayout(this);
                border.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 2));
                border.setBackgroundColor(android.graphics.Color.parseColor("#acacac"));

                tableLayout.addView(border);
            }
        }
    }

    /**
     * Margin 0 makes a weighted, full-width cell with a 10-pixel left margin; any other value
     * makes a wrap-width cell. Margin -1 gives a 10-pixel right margin, and 0 or above gives 50.
     * Every cell gets 10 pixels of top padding and 14sp text.
     */
    private void marginRight(TextView view, int margin) {
        TableRow.LayoutParams lp;
        if (margin == 0) {
            lp = new TableRow.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lp.leftMargin = 10;
        } else {
            lp = new TableRow.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (margin > -1) {
            lp.rightMargin = 50;
        } else {
            lp.rightMargin = 10;
        }
        view.setPadding(0, 10, 0, 0);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setLayoutParams(lp);
    }

    /**
     * Shows one row per wholesale tier as "min - max" with its price. For example, a tier from 10
     * to 49 shows "10 - 49". The section is hidden when the product has no tiers.
     */
    private void populateWholeSalePrice() {
        if (product.getWholesalePrices() != null && product.getWholesalePrices().size() > 0) {
            containerWholesale.setVisibility(View.VISIBLE);
            // Cleared first so a refresh replaces the tiers instead of adding to them.
            containerWholesaleList.removeAllViewsInLayout();

            for (int i = 0; i < product.getWholesalePrices().size(); i++) {
                WholesalePrice price = product.getWholesalePrices().get(i);
                View row = getLayoutInflater().inflate(R.layout.segment_wholesale_list, null);
                TextView txtQty = (TextView) row.findViewById(R.id.txt_qty_range);
                txtQty.setText(price.getQtyMin() + " - " + price.getQtyMax());
                TextView txtPrice = (TextView) row.findViewById(R.id.txt_price);
                txtPrice.setText(CT.niceNumberFormat(price.getPrice()));

                containerWholesaleList.addView(row);
            }
        } else {
            containerWholesale.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a spinner listener for one label. It records the chosen value in jsonLabels and, for
     * typed labels, shows that value's price and stock and stores its final price on product.
     */
    private AdapterView.OnItemSelectedListener getValueSelected(final Label label) {

        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    JSONObject json = label.getJson();
                    JSONArray array = new JSONArray();
                    // The label's JSON_LABEL_VALUE becomes a one-element array holding only the
                    // chosen value.
                    array.put(label.getLabelValue().get(pos).getJson());
                    json.put(Api.JSON_LABEL_VALUE, array);

                    // A label whose id is already in jsonLabels is not appended a second time.
                    if (!isLabelExist(label.getId())) {
                        getJsonLabels().put(json);
                    }

                    // show the price and stock of the selected value
                    if (label.getType() != null) {
                        // A positive discount shows the discount price with the normal price
                        // struck through; otherwise only the normal price is shown. For example,
                        // price 50000 with discount 45000 shows 45000 and "Rp. 50000" struck
                        // through. The chosen amount is written to priceFinal both on product and
                        // in its JSON.
                        if (label.getLabelValue().get(pos).getPriceDiscount() > 0) {
                            price.setText(CT.niceNumberFormat(label.getLabelValue().get(pos).getPriceDiscount()));

                            priceOld.setVisibility(View.VISIBLE);
                            priceOld.setText("Rp. " + CT.niceNumberFormat(label.getLabelValue().get(pos).getPrice()));
                            priceOld.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                            product.setPriceFinal(label.getLabelValue().get(pos).getPriceDiscount());
                            product.getJson().put(Api.PARAM_PRICE_FINAL, label.getLabelValue().get(pos).getPriceDiscount());
                        } else {
                            price.setText(CT.niceNumberFormat(label.getLabelValue().get(pos).getPrice()));
                            priceOld.setVisibility(View.GONE);
                            product.setPriceFinal(label.getLabelValue().get(pos).getPrice());
                            product.getJson().put(Api.PARAM_PRICE_FINAL, label.getLabelValue().get(pos).getPrice());
                        }

                        stock.setVisibility(View.VISIBLE);
                        stock.setText("Stock : " + label.getLabelValue().get(pos).getStock());
                        totalStock = label.getLabelValue().get(pos).getStock();
                        // Records the chosen position for the branch comparison in the quantity
                        // dialog.
                        indexGudang = pos;
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    /**
     * Scans jsonLabels linearly for an entry whose PARAM_ID equals id. An entry that cannot be
     * read ends the scan with false, even if a later entry would match.
     */
    public boolean isLabelExist(int id) {
        if (getJsonLabels().length() > 0) {
            for (int i = 0; i < getJsonLabels().length(); i++) {
                try {
                    if (getJsonLabels().getJSONObject(i).getInt(Api.PARAM_ID) == id) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product_detail, menu);
        // The cart wires up its own menu item here. The badge icon inside the action view is then
        // tinted with the toolbar accent color.
        cart.setMenuCart(this, menu);
        View a = menu.findItem(R.id.action_shopping_cart).getActionView();
        anchor = (ImageView) a.findViewById(R.id.img_notif);
        cart.imageNotif = findViewById(R.id.anchor);
        cart.setContext(this);
        anchor.setColorFilter(getResources().getColor(R.color.accent_apps_toolbar));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        // Home acts as Back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.action_bookmark) {
            Intent intent = new Intent(getContext(), BookmarkActivity.class);
            // REORDER_TO_FRONT brings an existing bookmark screen forward instead of stacking a
            // new one; search does the same.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
        if (id == R.id.action_share) {
            shareProduct();
        }
        if (id == R.id.action_search) {
            Intent intent = new Intent(getContext(), SearchProductActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }

        // A logged-in member goes to the profile screen and a guest goes to login.
        if (id == R.id.action_member) {
            if (currentMember != null) {
                startActivity(new Intent(this, ProfileActivity.class));
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The cart is reloaded first so the badge and the "Nx" counts are current. The member is read
     * before setBookmarkItem and fetchDataFromServer, since both depend on currentMember.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cart.setItems();
        cart.setCartIndicator();

        initDb();

        setBookmarkItem();
        fetchDataFromServer();
        // The literals are equal, so the label table is always rebuilt on resume.
        if ("GUDANG FOOD".equals("GUDANG FOOD")) {
            populateLabel();
        }
    }

    @Override
    public void onDoneAdd() {
        // Called by Cart after an add, so the row counts update without leaving the screen.
        populateLabel();
    }

    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            shareProduct();
        }
    };

    /**
     * A guest is sent to login. A member toggles the product in the local bookmark store and sends
     * the matching ADD or DELETE to the server.
     */
    private View.OnClickListener bookmarkClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (currentMember != null) {
                if (bookmark.isProductExist(product)) {
                    // remove the favourite
                    bookmark.delete(product);

                    // tell server transaction delete
                    currentMember.doBookmark(product.getId(), Bookmark.DELETE, bookmarkCallback);
                } else {
                    bookmark.add(product);

                    // tell server transaction add
                    currentMember.doBookmark(product.getId(), Bookmark.ADD, bookmarkCallback);
                }
            } else {
                Intent i = new Intent(ProductDetailActivity.this, LoginActivity.class);
                startActivity(i);

            }
            // The icon follows the local store immediately and does not wait for the server's
            // answer.
            setBookmarkItem();
        }
    };

    private RequestToServer.OnJSONResponseCallback bookmarkCallback = new RequestToServer.OnJSONResponseCallback() {
        @Override
        public void onJsonResponse(boolean status, JSONObject result) {
            // The server's bookmark answer is only logged; the local store is not rolled back if
            // it fails.
            CT.log("bookmarkCallback", result.toString());

        }
    };

    /**
     * Asks for confirmation before redeeming. Confirm turns the same dialog into a progress
     * spinner and calls sendRedeem, which later dismisses it or turns it into an error.
     */
    private void redeemPoint() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(ProductDetailActivity.this, SweetAlertDialog.WARNING_TYPE);
        // Not cancelable, so the dialog cannot be dismissed while a request may be running.
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setTitleText("Redeem Point")
                .setContentText("Anda yakin ingin menukar poin sebanyak " + product.getPoint() + " dengan " + product.getName())
                .setConfirmText("Redeem")
                .setCancelText("Batal")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.showCancelButton(false);
                        pDialog.setCancelable(false);
                        pDialog.setCanceledOnTouchOutside(false);
                        pDialog.setContentText("").changeAlertType(SweetAlertDialog.PROGRESS_TYPE);


                        sendRedeem(pDialog);
                    }
                })
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        pDialog.cancel();
                    }
                }).show();
    }

    /**
     * On success, opens the order list in point mode with CLEAR_TOP and closes this screen. A
     * non-success response or a failed request turns the same dialog into an error showing the
     * message.
     */
    private void sendRedeem(final SweetAlertDialog dialog) {
        String url = Api.REDEEM_PRODUCT;
        RequestParams params = new RequestParams();
        params.put(Api.PARAM_CLIENT_ID, Api.CLIENT_ID);
        // The access token is sent only for a logged-in member; a guest request carries the client
        // id and product id only.
        if (currentMember != null) {
            params.put(Api.PARAM_ACCESS_TOKEN, currentMember.getAccessToken());
        }
        params.put(Api.PARAM_PRODUCT_ID, "" + product.getId());

        Api.showLogRequestUrl(url, params);
        new RequestToServer(url, params).getJsonObject(new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean status, final JSONObject result) {

                if (status) {
                    CT.log("ProductDetailReq", result.toString());
                }
                if (status && Api.isResponseSuccess(result)) {

                    try {

                        // The dialog is dismissed before this screen finishes.
                        dialog.dismiss();

                        Intent intent = new Intent(ProductDetailActivity.this, OrderListActivity.class);
                        intent.putExtra("Point", true);
                        // CLEAR_TOP brings back an existing order list rather than opening a
                        // second one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } catch (Exception err) {
                        err.printStackTrace();
                    }

                } else {
                    dialog.setContentText(Api.getResponseMessage(result))
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    dialog.dismiss();
                                }
                            })
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                }
            }
        });
    }

    private View.OnClickListener addToCartClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // validate the product Options
            if (point) {
                // In point mode the button redeems; otherwise it opens the quantity dialog.
                redeemPoint();
            } else {
                showQuantityAlert();
            }
        }
    };

    /**
     * Opens a dialog whose number field starts at Cart.DEFAULT_QUANTITY. Plus and minus adjust it,
     * Cancel sets quantity to 0, and OK checks stock and adds the product with jsonLabels, then
     * redraws the menu so the cart badge updates.
     */
    public void showQuantityAlert() {
        Log.e("Product", "" + product.getPriceFinal());
        LayoutInflater inflateQuantity = LayoutInflater.from(getContext());
        View quantityView = inflateQuantity.inflate(R.layout.alert_quantity, null);

        // Build custom view alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(quantityView);
        builder.setTitle(getString(R.string.label_add_to_bag));

        final EditText quantity = (EditText) quantityView.findViewById(R.id.edt_quantity);

        Button btnPlus = (Button) quantityView.findViewById(R.id.btn_plus);
        Button btnMin = (Button) quantityView.findViewById(R.id.btn_min);

        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is left alone; only a non-empty value is incremented.
                if (quantity.getText().length() > 0) {
                    quantity.setText("" + (Integer.parseInt(quantity.getText().toString()) + 1));
                }
            }
        });

        btnMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quantity.getText().length() > 0) {
                    // The buttons never take the value below 1. A value typed directly into the
                    // field is not limited by them.
                    if (Integer.parseInt(quantity.getText().toString()) > 1) {
                        quantity.setText("" + (Integer.parseInt(quantity.getText().toString()) - 1));
                    }

                }
            }
        });

        quantity.setText("" + Cart.DEFAULT_QUANTITY);

        builder.setCancelable(true)
                .setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int id) {
                        setQuantity(0);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // An emptied field orders nothing, as plus and minus ignore it too.
                        if (quantity.getText().length() == 0) {
                            return;
                        }
                        if ("GUDANG FOOD".equals("FRESH N JUMP")) {
                            if (product.getLabels() != null && product.getLabels().get(0).getId() == 0) {
                                if (cart.getItems().size() > 0 && cart.getItems().get(0).getLabels().get(0).getLabelValue().get(0).getBranchID() != product.getLabels().get(0).getLabelValue().get(indexGudang).getBranchID()) {
                                    try {
                                        overwriteOrder(Integer.parseInt(quantity.getText().toString()), "Cabang Berbeda", "Cart anda memiliki pesanan dari cabang " +
                                                cart.getItems().get(0).getLabels().get(0).getLabelValue().get(0).getTitle() + ". Apakah anda ingin menghapusnya dan mengganti dari "
                                                + product.getLabels().get(0).getLabelValue().get(0).getTitle() + "?");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    setQuantity(Integer.parseInt(quantity.getText().toString()));
                                    if (colorAdapter != null && colorAdapter.getItemId(colors.getSelectedItemPosition()) > -1) {
                                        cart.add(product, getQuantity(), jsonLabels);
                                    } else {
                                        if (canOrder()) {
                                            cart.add(product, getQuantity());
                                        }
                                    }
                                    invalidateOptionsMenu();
                                }
                            } else {
                                Toast.makeText(ProductDetailActivity.this, "Tidak ada gudang.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // This is the path each confirm with a non-empty field takes, since
                            // the two literals compared above differ. The quantity is stored and
                            // checked by canOrder against product stock, which a row click set to
                            // that variant's stock.
                            setQuantity(Integer.parseInt(quantity.getText().toString()));
                            if (canOrder()) {
                                cart.add(product, getQuantity(), jsonLabels);
                            }
                            // Redraws the options menu so the cart badge reflects the add.
                            invalidateOptionsMenu();
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
        // Looks up the platform's title divider and title ids by name. If one is missing,
        // getIdentifier gives 0, findViewById returns null and the exception is caught, so this
        // styling is applied only where those views exist.
        int titleDividerId = alert.getContext().getResources()
                .getIdentifier("android:id/titleDivider", null, null);
        try {
            View titleDivider = alert.findViewById(titleDividerId);
            titleDivider.setBackgroundColor(getResources().getColor(R.color.my_color));
        } catch (Exception e) {
            e.printStackTrace();
        }
        int alertTitleId = alert.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
        try {
            TextView alertTitle = (TextView) alert.findViewById(alertTitleId);
            alertTitle.setTextColor(getResources().getColor(R.color.black));
        } catch (Exception e) {

        }

    }

    /**
     * Asks whether to empty the cart before ordering. Cancel leaves the cart unchanged. Confirm
     * clears the whole cart and adds the product: with jsonLabels when the color spinner's
     * selected item has an id above -1, otherwise as a plain add after canOrder passes.
     */
    private void overwriteOrder(final int quantity, String title, String message) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ProductDetailActivity.this, R.style.custom_dialog_box);
        builder.setTitle(title);
        builder.setMessage(message);

        // Not cancelable, so the user must pick one of the two buttons.
        builder.setCancelable(false);

        builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cart.clear();
                setQuantity(quantity);
                if (colorAdapter != null && colorAdapter.getItemId(colors.getSelectedItemPosition()) > -1) {
                    cart.add(product, getQuantity(), jsonLabels);
                } else {
                    if (canOrder()) {
                        cart.add(product, getQuantity());
                    }
                }
                invalidateOptionsMenu();
            }
        });

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.setOnShowListener(Util.getDialogOnShow(ProductDetailActivity.this, dialog));
        dialog.show();
    }

    /**
     * Blocks an order when stock is 0 or the quantity is above stock, showing a matching toast.
     * For example, stock 5 with quantity 6 returns false, and quantity 5 returns true.
     */
    public boolean canOrder() {
        if (product.getStock() == 0) {
            Toast.makeText(this, "" + getString(R.string.alert_stock_not_available),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (getQuantity() > product.getStock()) {
            Toast.makeText(this, "" + getString(R.string.alert_stock_limit),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Returns the application context stored at the start of init; it is null before init runs.
     */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * The active icon appears only for a logged-in member whose local bookmarks hold this product;
     * a guest always sees the inactive icon.
     */
    public void setBookmarkItem() {
        if (currentMember != null && bookmark.isProductExist(product)) {
            bookmarkIndicator.setImageResource(R.mipmap.like_icon_active);
        } else {
            bookmarkIndicator.setImageResource(R.mipmap.like_icon);
        }
    }

    /**
     * Sets the icon straight from the flag, without checking the member or the bookmark store.
     */
    public void setBookmarkItem(boolean active) {
        if (active) {
            bookmarkIndicator.setImageResource(R.mipmap.like_icon_active);
        } else {
            bookmarkIndicator.setImageResource(R.mipmap.like_icon);
        }
    }

    /**
     * Downloads the image with Picasso and, once it loads, shares it through a chooser. If the
     * download fails, nothing is shown to the user.
     */
    public void shareItem(final String url) {
        Picasso.with(getApplicationContext())
                .load(url)
                .into(new Target() {
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }

                    @Override
                    public void onBitmapFailed(Drawable drawable) {
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        // The stream extra is the FileProvider uri from getLocalBitmapUri, which
                        // is null if writing the file failed.
                        share.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                        startActivity(Intent.createChooser(share, "Share Image"));
                    }
                });
    }

    /**
     * Writes the bitmap as a PNG in the app's external pictures folder and returns a FileProvider
     * uri with the authority package name + ".provider". It returns null on an IOException.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // Use methods on Context to access package-specific directories on external storage.
            // This way, you don't need to request external read/write permission.
            File file =  new File(getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();

            bmpUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Shares the product name as the subject and its share link as the text. The catch covers a
     * tap before any product has loaded, when product is still null, and shows a "please wait"
     * toast instead.
     */
    public void shareProduct() {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // CLEAR_WHEN_TASK_RESET removes the chooser from the task when the task is reset.
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            String caption = product.getName();
            String shareLink = product.getShareLink();
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, caption);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.label_share_via)));
        } catch (NullPointerException err) {
            Log.d("Nullpointer", err.getMessage());
            Toast.makeText(getContext(), getString(R.string.label_please_wait), Toast.LENGTH_SHORT).show();
        }

    }

    public JSONArray getJsonPhotos() {
        return jsonPhotos;
    }

    /**
     * Appends one photo object and skips null, so a product without a main photo adds nothing
     * here.
     */
    public void setJsonPhotos(JSONObject json) {
        if (json != null) {
            getJsonPhotos().put(json);
        }
    }

    /**
     * Appends each element in order. An element that fails to read stops the copy, and the
     * elements after it are not added.
     */
    public void setJsonPhotos(JSONArray array) {
        if (array != null && array.length() > 0) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    getJsonPhotos().put(array.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every read is logged, including each pass of isLabelExist.
     */
    public JSONArray getJsonLabels() {
        Log.e("jsonLabel", "" + jsonLabels.toString());
        return jsonLabels;
    }

    public void setJsonLabels(JSONArray jsonLabels) {
        this.jsonLabels = jsonLabels;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * Mirrors the title into the custom toolbar text, since the default title display is turned
     * off. mainTitle must already be bound, which init does before any call from setDetailData.
     */
    @Override
    public void setTitle(CharSequence title) {
        mainTitle.setText(title.toString());
        super.setTitle(title);
    }
}
