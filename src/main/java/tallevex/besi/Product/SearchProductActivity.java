/*
 * Runs a paged product search. The keyboard's search action swaps in a fresh ProductListAdapter
 * and requests offset 0. The list's scroll listener then requests the next offset once the last
 * row is visible, as long as canLoadMore is true and no request is pending. getProductFromServer
 * builds its parameters from the search box and sends them through RequestToServer. Its callback
 * appends the products, sets canLoadMore by whether a full page of 10 came back, clears the
 * loading flag and spinners, and toggles the no-results panel; rows report taps to
 * onProductClicked, which opens ProductDetailActivity.
 */
package tallevex.besi.Product;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import tallevex.besi.Bookmark.BookmarkActivity;
import tallevex.besi.Cart.Cart;
import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.Member.Member;
import tallevex.besi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductActivity extends AppCompatActivity implements ProductListAdapter.ProductSelectedListener {

    /**
     * Other editor actions return false so default handling runs. A new adapter, rather than
     * clearing the old one, is what lets getProductFromServer recognise and drop replies to an
     * earlier search.
     */
    private TextView.OnEditorActionListener searchItemSubmit = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                canLoadMore = true;
                productAdapter = new ProductListAdapter(SearchProductActivity.this);
                listProduct.setAdapter(productAdapter);
                getProductFromServer(true, 0);
                return true;
            }
            return false;
        }
    };

    private LinearLayout searchInfo;
    private EditText searchItem;
    private ListView listProduct;
    private ProductListAdapter productAdapter;
    private String keyword;
    private ProgressBar headerLoad;
    private ProgressBar footerLoad;
    private Toolbar toolbar;
    /**
     * True from the moment a request is sent until its callback runs; the scroll listener starts
     * no further page while it is set.
     */
    private Boolean loading = false;
    private Cart cart;
    private Context context;
    /**
     * Starts false so scrolling loads nothing before the first search; each reply then sets it
     * from the page size.
     */
    private Boolean canLoadMore = false;
    private Member currentMember;

    /**
     * Must run after setContentView, since it looks up views, and before any request, since
     * getContext returns null until setContext here.
     */
    public void init() {
        setContext(getApplicationContext());
        cart = new Cart(getContext());


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        searchItem = (EditText) findViewById(R.id.txt_search);
        searchItem.setOnEditorActionListener(searchItemSubmit);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The back arrow is tinted by MULTIPLY; with the strings shown, the literal comparison
        // leaves color_res at accent_apps.
        Drawable back = getResources().getDrawable(R.drawable.ic_back2);
        int color_res = R.color.accent_apps;
        if ("GUDANG FOOD".equals("IGROSSOKE") || "GUDANG FOOD".equals("JIMSHONEY")) {
            color_res = R.color.primary_apps;
        }
        back.setColorFilter(new PorterDuffColorFilter(getResources().getColor(color_res), PorterDuff.Mode.MULTIPLY));
        getSupportActionBar().setHomeAsUpIndicator(back);
        // Header and footer each hold a spinner and are list rows, so both count in the totalItem
        // that onScroll receives.
        View header = getLayoutInflater().inflate(R.layout.segment_loader, null);
        headerLoad = (ProgressBar) header.findViewById(R.id.prb_load_more);
        View footer = getLayoutInflater().inflate(R.layout.segment_loader, null);
        footerLoad = (ProgressBar) footer.findViewById(R.id.prb_load_more);
        searchInfo = (LinearLayout) findViewById(R.id.container_search_info);
        listProduct = (ListView) findViewById(R.id.list_product);
        listProduct.addHeaderView(header);
        listProduct.addFooterView(footer);

        listProduct.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentFirstVisibleItem, currentVisibleItemCount, totalItem, currentScrollState;
            private LinearLayout lBelow;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItem) {
                // Nothing is tracked or loaded until a search has enabled paging.
                if (canLoadMore) {
                this.currentFirstVisibleItem = firstVisibleItem;
                this.currentVisibleItemCount = visibleItemCount;
                this.totalItem = totalItem;
                // load the next page once the end of the list is visible
                if (!loading) {
                    // True when the visible rows reach the end of the list. Since totalItem counts
                    // the header and footer, totalItem - 2 is the number of products loaded and
                    // thus the next offset: with 10 products there are 12 rows, so first 3 with 9
                    // visible gives 12 - 3 == 9 and a request starting at 10.
                    if (totalItem - currentFirstVisibleItem == currentVisibleItemCount) {
                        Log.d("test", "ok");
                        Log.d("totalItem", "" + totalItem);
                        Log.d("currentFirst", "" + currentFirstVisibleItem);
                        Log.d("currentVisible", "" + currentVisibleItemCount);
                        getProductFromServer(true, totalItem - 2);
                    }
                }
                }
            }
        });
    }

    /**
     * Called after each reply to the current search; productAdapter must already be set.
     */
    public void setSearchInfo() {
        if (productAdapter.getCount() > 0) {
            searchInfo.setVisibility(View.GONE);
        } else {
            searchInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CT.statusBar(this);
        setContentView(R.layout.activity_search_product);
        currentMember = Member.getInstance(this);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_product, menu);
        return true;
    }

    /**
     * Unlike the search action, this keeps the current adapter and canLoadMore, so the results are
     * appended to whatever is shown.
     */
    public void showProduct(){
        getProductFromServer(true, 0);
    }

    /**
     * Reads the search box at call time, not the keyword field, so a later page uses whatever text
     * is typed when the scroll triggers it. A blank box sends no keyword, and the fixed literal
     * check leaves out type and access token with the strings shown.
     */
    public RequestParams getParams_2() {
        RequestParams params = new RequestParams();
        params.put(Api.PARAM_CLIENT_ID, Api.CLIENT_ID);
        if (!searchItem.getText().toString().trim().isEmpty()) {
            params.put(Api.PARAM_KEYWORD, searchItem.getText().toString().trim());
        }
        if ("GUDANG FOOD".equals("FRESH N JUMP")) {
            params.put(Api.PARAM_TYPE, "GUDANG");
            if (currentMember != null) {
                if (currentMember.getAccessToken() != null) {
                    params.put(Api.PARAM_ACCESS_TOKEN, currentMember.getAccessToken());
                }
            }
        }

        return params;
    }

    public void getProductFromServer(boolean isLoadMore, final int start) {
        // With no connection it returns before setting loading, so nothing is marked pending.
        if (!CT.isConnectingToInternet(getContext())) {
            Toast.makeText(getContext(), getContext().getString(R.string.alert_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        loading = true;
        // Every call in this class passes true, so the header spinner is the one shown.
        if (isLoadMore) {
            headerLoad.setVisibility(View.VISIBLE);
            footerLoad.setVisibility(View.GONE);
        } else {
            headerLoad.setVisibility(View.GONE);
            footerLoad.setVisibility(View.VISIBLE);
        }

        String url = Api.PRODUCT_SEARCH;
        RequestParams params = getParams_2();
        // The start offset is appended to the parameters built from the search box.
        params.add(Api.PARAM_START, "" + start);

        Api.showLogRequestUrl(url, params);
        // A reply to a search that a newer one has replaced is dropped.
        final ProductListAdapter adapter = productAdapter;
        new RequestToServer(
                url, params).getJsonObject(new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean success, JSONObject json) {
                // productAdapter is replaced on each new search, so a mismatch with the adapter
                // captured at send time marks a reply to an older search.
                if (adapter != productAdapter) {
                    return;
                }
                // A failed request adds nothing but still falls through to clear loading and the
                // spinners.
                if (success) {
                    if (Api.isResponseSuccess(json)) {
                        try {
                            JSONArray productArray = json.getJSONArray(Api.JSON_PRODUCT_DATA);
                            // A page of fewer than 10 is taken as the last: 7 results set
                            // canLoadMore false and stop scroll loads, while exactly 10 allow one
                            // more request.
                            if(productArray.length() < 10){
                                canLoadMore = false;
                            }
                            else{
                                canLoadMore = true;
                            }
                            for (int i = 0; i < productArray.length(); i++) {
                                // Products are appended, so each page extends the list already
                                // shown.
                                productAdapter.add(new Product(productArray.getJSONObject(i)));
                                productAdapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a failure reported by the server the message is toasted, and
                        // canLoadMore keeps its earlier value.
                        Toast.makeText(getContext(), Api.getResponseMessage(json), Toast.LENGTH_SHORT).show();
                    }

                }
                loading = false;
                // After every response to the current search, both spinners are hidden and the
                // no-results panel is refreshed.
                headerLoad.setVisibility(View.GONE);
                footerLoad.setVisibility(View.GONE);

                setSearchInfo();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_bookmark) {
            // REORDER_TO_FRONT brings an existing BookmarkActivity forward instead of stacking a
            // new one; the call then falls through to the superclass.
            Intent intent = new Intent(getContext(), BookmarkActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives taps from the ProductListAdapter built with this activity; the product travels as
     * its JSON string under Api.JSON_PRODUCT_DATA.
     */
    @Override
    public void onProductClicked(Product product) {
        Intent intent = new Intent(getContext(), ProductDetailActivity.class);
        intent.putExtra(Api.JSON_PRODUCT_DATA, product.getJson().toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }


    /**
     * Returns the application context stored by init, and null before init runs.
     */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
