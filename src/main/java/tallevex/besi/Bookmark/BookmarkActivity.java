/*
 * Shows the logged-in member's wishlist as a paged list. onCreate requires a member from
 * MemberDataSource; if there is none it opens the login screen and finishes. init wires up the
 * toolbar, the footer, swipe refresh and scroll paging, and fetchWishlistFromServer then requests
 * pages of count items from offset start, sending the member's access token. Each returned product
 * goes into the list adapter and, through Bookmark.add, into the local cache. onResume and
 * onNewIntent rebuild the adapter from that cache alone. Rows removed in BookmarkListAdapter come
 * back through the BookmarkActionListener callbacks, which forward the removal to the server
 * through Member.doBookmark.
 */
package tallevex.besi.Bookmark;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import tallevex.besi.Cart.Cart;
import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.Member.LoginActivity;
import tallevex.besi.Member.Member;
import tallevex.besi.Member.MemberDataSource;
import tallevex.besi.Product.Product;
import tallevex.besi.Product.ProductDetailActivity;
import tallevex.besi.Product.SearchProductActivity;
import tallevex.besi.R;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkActivity extends AppCompatActivity implements BookmarkListAdapter.BookmarkActionListener
{
    /**
     * Holds the application context set by init, used to build the cart and to start the detail
     * and search screens.
     */
    private Context context;

    private SwipeRefreshLayout containerBookmark;
    private ListView listBookmark;
    private ProgressBar loadMore;
    private LinearLayout bookmarkInfo;

    private Toolbar toolbar;
    private TextView mainTitle;

    /**
     * Separate from the adapter's own Bookmark, though both read and write the same preferences
     * store; this one only saves fetched products.
     */
    private Bookmark bookmark;
    private BookmarkListAdapter bookmarkAdapter;

    /**
     * Set to true by onListUpdate once a row has been removed.
     */
    private boolean isUpdate;

    //menu custom
    private Cart cart;

    //database
    private Member member;
    private MemberDataSource memberDS;

    /**
     * Paging state: start is the offset of the next page and count its size (10 from init).
     * doLoadData says whether scrolling may request another page; it goes false while a load-more
     * request is pending and after an empty page.
     */
    private int start;
    private int count;
    private boolean doLoadData;

    /**
     * member stays null when no member is logged in; onCreate then opens the login screen instead.
     */
    public void initDb()
    {
        //connect to db, the same data source again on each resume
        if(memberDS == null)
            memberDS = new MemberDataSource(this);

        // A failed open is only printed, and isMemberExist below still runs on the data source.
        try
        {
            memberDS.open();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        //try load member profile
        member = null;

        if(memberDS.isMemberExist())
        {
            member = memberDS.getLoginMember();
        }
    }

    public void init()
    {
        setContext(getApplicationContext());

        // The first page covers items 0 to 9, and getParams advances start by count for each
        // further page.
        setStart(0);
        setCount(10);
        setDoLoadData(true);

        // The fetch callback uses this instance to store each received product in the local cache.
        bookmark = new Bookmark(this);
        cart = new Cart(getContext());

        //toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mainTitle = (TextView) findViewById(R.id.txt_main_title);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Drawable backIcon = getResources().getDrawable(R.drawable.ic_back2);
        // Tints the back arrow with the toolbar accent colour before it becomes the up indicator.
        backIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.accent_apps_toolbar), PorterDuff.Mode.MULTIPLY));

        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        setIsUpdate(false);

        //set activity title
        setTitle(getString(R.string.label_bookmark));

        // The footer holds both the empty-list notice and the load-more spinner, so both sit below
        // the last row.
        View footer = getLayoutInflater().inflate(R.layout.segment_bookmark_footer, null);
        bookmarkInfo = (LinearLayout) footer.findViewById(R.id.container_empty_bookmark);
        loadMore = (ProgressBar) footer.findViewById(R.id.prb_load_more);

        containerBookmark = (SwipeRefreshLayout) findViewById(R.id.container_bookmark);
        containerBookmark.setOnRefreshListener(containerBookmarkRefresh);

        listBookmark = (ListView) findViewById(R.id.list_bookmark);
        listBookmark.setOnScrollListener(listDataScroll);

        // The adapter fills itself from the local cache, so cached rows show before the server
        // answers.
        bookmarkAdapter = new BookmarkListAdapter(this);
        listBookmark.setAdapter(bookmarkAdapter);
        listBookmark.addFooterView(footer);

        setFooter(bookmarkAdapter.getBookmark());
    }

    /**
     * Shows the empty notice when the Bookmark's in-memory list is null or empty. This checks the
     * local cache, whereas the fetch callback and onListUpdate check the adapter's rows.
     */
    public void setFooter(Bookmark bookmark)
    {
        if(bookmark.getProducts() != null && bookmark.getProducts().size() > 0)
        {
            //hide empty bookmark notification
            bookmarkInfo.setVisibility(View.GONE);
        }
        else
        {
            //show empty bookmark notification
            bookmarkInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);

        CT.statusBar(this);

        initDb();
        // initDb has to run before init, because getParams reads the member's access token.
        // Calling finish inside onCreate leads straight to onDestroy, so onResume, which uses the
        // views that init sets, does not run.
        if (member == null) {
            // The wishlist is the member's: log in first.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        init();
        showWishlistProduct();
    }

    private void showWishlistProduct()
    {
        // Refresh mode starts from offset 0 and clears the adapter when the answer arrives.
        fetchWishlistFromServer(true);
    }

    //handling infinite list view
    private AbsListView.OnScrollListener listDataScroll = new AbsListView.OnScrollListener()
    {
        private int currentFirstVisibleItem;
        private int currentVisibleItemCount;
        private int currentScrollState;
        // Number of rows left below the view when the next page is requested: with 1, the request
        // fires once the last-but-one row is visible.
        private int treshold = 1;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            //load more data
            if(isDoLoadData()) {
                // The spinner appears on any scroll state change while more pages may exist.
                loadMore.setVisibility(View.VISIBLE);
            }

            this.currentScrollState = scrollState;
            // Checked only on scroll state changes, using the positions that onScroll last
            // recorded.
            this.isScrollCompleted();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            this.currentFirstVisibleItem = firstVisibleItem;
            this.currentVisibleItemCount = visibleItemCount;
        }

        public void isScrollCompleted()
        {
            //load more data
            if (currentFirstVisibleItem + currentVisibleItemCount >= (bookmarkAdapter.getCount()-treshold) && isDoLoadData())
            {
                setDoLoadData(false);
                fetchWishlistFromServer(false);
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener containerBookmarkRefresh = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            fetchWishlistFromServer(true);
        }
    };

    /**
     * Sends one wishlist page request. isRefresh picks between the pull-to-refresh indicator and
     * the footer spinner, and through getParams decides whether start resets to 0 or advances by
     * count.
     */
    public void fetchWishlistFromServer(final boolean isRefresh)
    {
        if(isRefresh)
            containerBookmark.setRefreshing(true);
        else
            //load more data
            loadMore.setVisibility(View.VISIBLE);

        String url = Api.USER_WISHLIST;
        // getParams changes start and doLoadData, so it runs exactly once per request, before
        // sending.
        RequestParams params = getParams(isRefresh);

        Api.showLogRequestUrl(url, params);

        RequestToServer http = new RequestToServer(url, params);
        http.getJsonObject(new RequestToServer.OnJSONResponseCallback()
        {
            @Override
            public void onJsonResponse(boolean result, JSONObject response)
            {
                CT.log("fetchWishlistFromServer", response.toString());

                // When result is false, nothing in the list changes and only the indicators below
                // are reset.
                if(result)
                {
                    if(Api.isResponseSuccess(response))
                    {
                        try
                        {
                            if(isRefresh)
                            {
                                // The clear happens inside the callback and only after a
                                // successful answer, so a failed refresh keeps the old rows. The
                                // field is read when the answer arrives, so it may be an adapter
                                // that onResume created after the request was sent.
                                bookmarkAdapter.clear();
                            }

                            JSONArray data = response.getJSONArray(Api.JSON_DATA);
                            if(data.length() > 0)
                            {
                                for (int i = 0; i < data.length(); i++)
                                {
                                    Product product = new Product(data.getJSONObject(i));
                                    // Each product is also saved to the local cache, and
                                    // Bookmark.add skips ids already stored, so a refresh adds no
                                    // duplicate cache entries.
                                    bookmarkAdapter.add(product);

                                    //save bookmark to local
                                    bookmark.add(product);
                                }

                                bookmarkAdapter.notifyDataSetChanged();
                                CT.log("BookmarkedItem", Bookmark.getListFromLocal(BookmarkActivity.this));
                                // A non-empty page re-enables paging. An empty page stops it until
                                // getParams sets it back on the next refresh.
                                setDoLoadData(true);
                            }
                            else
                            {
                                setDoLoadData(false);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        Toast.makeText(BookmarkActivity.this, Api.getResponseMessage(response), Toast.LENGTH_SHORT).show();
                    }
                }

                // Runs after every answer, successful or not, so neither indicator stays visible.
                containerBookmark.setRefreshing(false);
                loadMore.setVisibility(View.GONE);

                // The empty notice follows the adapter's row count, which includes both server
                // rows and cached rows.
                if(bookmarkAdapter.getCount()>0)
                {
                    bookmarkInfo.setVisibility(View.GONE);
                }
                else
                {
                    bookmarkInfo.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Example: a refresh sends start 0 and count 10, and the next two load-more calls send start
     * 10 and then 20. Another refresh sends 0 again and re-enables paging. Needs a non-null
     * member, which onCreate ensures before any fetch.
     */
    private RequestParams getParams(boolean isRefresh)
    {
        RequestParams params = new RequestParams();

        //prepare params
        params.put(Api.PARAM_ACCESS_TOKEN, member.getAccessToken());

        //handling infinite list view
        if(!isRefresh)
            setStart(getStart() + getCount());
        else
        {
            setStart(0);
            setDoLoadData(true);
        }

        params.put(Api.PARAM_START, getStart());
        params.put(Api.PARAM_COUNT, getCount());

        return params;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        //reset adapter to remove just deleted item
        bookmarkAdapter = new BookmarkListAdapter(this);
        // The new adapter loads a fresh Bookmark from the local cache, so its rows match what is
        // stored at this moment.
        listBookmark.setAdapter(bookmarkAdapter);

        //update empty bookmark label in footer
        setFooter(bookmarkAdapter.getBookmark());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bookmark, menu);

        //load menu custom
        cart.setMenuCart(this, menu);

        // The cart icon lives in the action view prepared by cart.setMenuCart, so that call has to
        // come first.
        ImageView cartIcon = (ImageView) menu.findItem(R.id.action_shopping_cart).getActionView().findViewById(R.id.img_notif);
        //change color of cart notification icon in toolbar
        cartIcon.setColorFilter(getResources().getColor(R.color.accent_apps_toolbar));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        if(id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        if(id == R.id.action_search)
        {
            Intent intent = new Intent(getContext(), SearchProductActivity.class);
            // REORDER_TO_FRONT brings an existing search screen forward instead of stacking a new
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }

        // The search item falls through to here, so it returns the result of the superclass.
        return super.onOptionsItemSelected(item);
    }

    //----------------------------- Method callback section ------------------------//
    @Override
    public void onListUpdate(Bookmark bookmark)
    {
        // The adapter calls this after it has removed the row and the cached entry, so getCount
        // already excludes the removed product.
        setIsUpdate(true);
        // The rows may come from the server and not from this cache, so the rows decide.
        bookmarkInfo.setVisibility(bookmarkAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemSelected(Product product)
    {
        Intent intent = new Intent(getContext(), ProductDetailActivity.class);
        // The product travels as its JSON string under Api.JSON_PRODUCT_DATA, the same key the
        // adapter's fallback uses.
        intent.putExtra(Api.JSON_PRODUCT_DATA, product.getJson().toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onDeleteItem(Product product)
    {
        // The row and the cached entry are already gone; this asks the server to drop the
        // bookmark, and its answer only triggers a redraw.
        member.doBookmark(product.getId(), Bookmark.DELETE, unbookmarkCallback);
    }

    private RequestToServer.OnJSONResponseCallback unbookmarkCallback = new RequestToServer.OnJSONResponseCallback() {
        @Override
        public void onJsonResponse(boolean result, JSONObject response) {
            // Redraws whatever the result is; a failed server delete does not bring the row back.
            bookmarkAdapter.notifyDataSetChanged();
        }
    };

    //--------------- Setter Getter section --------------//
    public Context getContext()
    {
        return context;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public boolean isUpdate()
    {
        return isUpdate;
    }

    public void setIsUpdate(boolean isUpdate)
    {
        this.isUpdate = isUpdate;
    }

    /**
     * Also runs right after onCreate, replacing the adapter built in init. Each return to this
     * screen rebuilds the rows from the local cache and reads the member again.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads the member on every resume; member becomes null if nobody is logged in any more.
        initDb();
        cart.setCartIndicator();

        bookmarkAdapter = new BookmarkListAdapter(this);
        // A fetch that is still pending reads bookmarkAdapter when its answer arrives, so that
        // answer lands in this new adapter.
        listBookmark.setAdapter(bookmarkAdapter);

        setFooter(bookmarkAdapter.getBookmark());
    }

    @Override
    protected void onDestroy()
    {
        // Closes the data source that initDb opened; onCreate calls initDb before it can return,
        // so memberDS is set here.
        memberDS.close();
        super.onDestroy();
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // mainTitle has to be found before any call reaches this method; init calls setTitle only
        // after the lookup.
        mainTitle.setText(title.toString());
        super.setTitle(title);
    }

    //---------------------- getter setter section --------------------//
    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isDoLoadData() {
        return doLoadData;
    }

    public void setDoLoadData(boolean doLoadData) {
        this.doLoadData = doLoadData;
    }
}
