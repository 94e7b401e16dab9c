/*
 * Shows a two-column product grid that is filled from a locally cached JSON page when one exists,
 * then from the server through fetchProductFromServer. Data moves from getParams, which builds the
 * request and advances the paging offset, to the response callback, which fills ProductGridAdapter
 * and may rewrite the cache. Three things trigger a fetch: pull to refresh, scrolling to the end,
 * and the sort or filter dialogs. The dialogs store their choices in jsonSort and jsonFilter,
 * which getParams reads on every request. onCreate reads getArguments() without a null check, so
 * the fragment must get arguments, as both newInstance factories provide.
 */
package tallevex.besi.Product;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.loopj.android.http.RequestParams;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.MoneyEditText;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.Global.SpinnerAdapter;
import tallevex.besi.MainActivity;
import tallevex.besi.Member.Member;
import tallevex.besi.Member.MemberListener;
import tallevex.besi.R;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself on the hosting MainActivity in onAttach, so onMemberLogin can reload the list
 * with the new member's access token.
 */
public class ProductFragment extends Fragment implements MemberListener {
    /**
     * Set in onCreate: 0 for the general list (also for a missing id or an argument of 1000), a
     * positive value for a category; -1 hides sorting and shows a header text built from the
     * "Point" argument.
     */
    private int categoryId;
    /**
     * Path suffix appended to Api.PRODUCT; empty when none, and left null when the arguments carry
     * no category id. A non-empty value turns off sorting, scroll paging and caching of the
     * category list.
     */
    private String specialRequest;

    private SwipeRefreshLayout containerProduct;
    private GridViewWithHeaderAndFooter productList;
    private ProductGridAdapter productAdapter;
    /**
     * The visibility of loadMore, the footer spinner, also serves as the in-flight guard for
     * scroll paging in isScrollCompleted.
     */
    private ProgressBar newLoad, loadMore;

    private RelativeLayout sort, filter, loadContent;
    private LinearLayout containerButton, emptyInfo;
    /**
     * Distance the sort/filter bar slides up in hideView, read from the wide button height
     * dimension.
     */
    private int buttonHeight;

    private String sortOrder, sortField;
    /**
     * start is the paging offset sent to the server, count the page size (10), and idxSort the
     * sort row preselected when the sort dialog reopens.
     */
    private int start, count, idxSort;
    /**
     * doLoadData goes false after an empty page and stops scroll paging until a refresh resets it.
     * filterMode, once set by either dialog, keeps later results out of the cache.
     */
    private boolean doLoadData, filterMode, canSort;
    /**
     * A null jsonSort sends no sort parameters. jsonFilter always holds keyword, min price and max
     * price; blank or zero entries are left out of the request.
     */
    private JSONObject jsonSort, jsonFilter;
    private Member currentMember;
    @BindView(R.id.txt_list)
    TextView txtList;

    /**
     * Pull to refresh reloads from offset 0, and a successful response replaces the adapter
     * contents.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshProduct = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            fetchProductFromServer(true);
        }
    };

    /**
     * Slides the sort/filter bar away while scrolling down and back while scrolling up, and
     * requests the next page when the end of the grid is reached while idle.
     */
    private AbsListView.OnScrollListener listDataScroll = new AbsListView.OnScrollListener() {
        // currentLastItem is the first visible position at the previous state change. For example,
        // 4 then 9 hides the bar, 9 then 3 shows it, and an equal value leaves it as it is.
        int currentFirstItem, currentLastItem;
        int currentFirstVisibleItem;
        int currentVisibleItemCount;
        int currentScrollState, treshold = 0;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            if (absListView.getId() == productList.getId()) {
                currentFirstItem = productList.getFirstVisiblePosition();
                if (currentFirstItem > currentLastItem) {
                    hideView();
                } else if (currentFirstItem < currentLastItem) {
                    showView();
                }
                currentLastItem = currentFirstItem;
            }

            this.currentScrollState = scrollState;
            // Paging is only attempted for lists without a special request; a null value counts as
            // none.
            if(getSpecialRequest() == null || getSpecialRequest().isEmpty()) {
                this.isScrollCompleted();
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.currentFirstVisibleItem = firstVisibleItem;
            this.currentVisibleItemCount = visibleItemCount;
        }

        // With treshold 0, a load starts only when the last visible row reaches the adapter's last
        // item. For example, first 12 plus 6 visible gives 18, which is at least a count of 18, so
        // when the state is idle, loading is allowed and the footer spinner is hidden, the next
        // page is fetched.
        public void isScrollCompleted() {
            if (((this.currentFirstVisibleItem + this.currentVisibleItemCount) >= (productAdapter.getCount() - treshold))
                    && this.currentScrollState == SCROLL_STATE_IDLE && isDoLoadData() && !loadMore.isShown()) {
                fetchProductFromServer(false);
            }
        }
    };

    /**
     * Supplies an empty Bundle so that onCreate's getArguments() is not null; the category then
     * defaults to 0.
     */
    public static ProductFragment newInstance() {
        ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Presetting the member makes the first request carry its access token.
     */
    public static ProductFragment newInstance(Bundle args, Member member) {
        ProductFragment fragment = new ProductFragment();
        fragment.setArguments(args);
        fragment.setCurrentMember(member);
        return fragment;
    }

    /**
     * The filter JSON gets all three keys up front, because getParams and showFilterAlert read
     * them with getString/getDouble, which throw JSONException when a key is missing.
     */
    public ProductFragment() {
        setIdxSort(0);
        setStart(0);
        setCount(10);
        setDoLoadData(true);
        setJsonSort(null);
        setFilterMode(false);
        setCanSort(true);

        JSONObject json = new JSONObject();
        try {
            json.put(Api.PARAM_KEYWORD, "");
            json.put(Api.PARAM_PRICE_MIN, 0);
            json.put(Api.PARAM_PRICE_MAX, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setJsonFilter(json);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_product, container, false);
        // Binds txtList, which the category -1 branch below writes to.
        ButterKnife.bind(this, rootView);

        containerButton = (LinearLayout) rootView.findViewById(R.id.container_sort_filter);
        buttonHeight = getResources().getDimensionPixelSize(R.dimen.wide_button_height);

        loadContent = (RelativeLayout) rootView.findViewById(R.id.content_loading);
        emptyInfo = (LinearLayout) rootView.findViewById(R.id.container_empty_info);


        sort = (RelativeLayout) rootView.findViewById(R.id.btn_sort);
        sort.setOnClickListener(sortClick);
        filter = (RelativeLayout) rootView.findViewById(R.id.btn_filter);
        filter.setOnClickListener(filterClick);

        View emptySpace = inflater.inflate(R.layout.segment_product_empty_space, null);
        View loaderView = inflater.inflate(R.layout.segment_loader, null);

        loadMore = (ProgressBar) loaderView.findViewById(R.id.prb_load_more);

        containerProduct = (SwipeRefreshLayout) rootView.findViewById(R.id.list_product_container);
        // Places the pull-to-refresh indicator between the two dimension offsets, starting at the
        // height of the sort/filter bar.
        containerProduct.setProgressViewOffset(false,
                getResources().getDimensionPixelSize(R.dimen.wide_button_height),
                getResources().getDimensionPixelSize(R.dimen.list_pict_width));
        containerProduct.setColorSchemeResources(R.color.primary);
        containerProduct.setOnRefreshListener(refreshProduct);

        productList = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.grd_product_list);
        // categoryId is already set here because onCreate runs before onCreateView.
        if(getCategoryId() == -1) {
            setCanSort(false);
            txtList.setVisibility(View.VISIBLE);
            txtList.setText("EPKPax Points " + getArguments().getInt("Point") + " point");
        }

        // The spacer header is added whenever the bar is visible, and when the bar is hidden only
        // for category -1, where the header text shows.
        if (!canSort()) {
            containerButton.setVisibility(View.GONE);
            if (getCategoryId() == -1)
                productList.addHeaderView(emptySpace);
        } else {
            productList.addHeaderView(emptySpace);
        }
        productList.setNumColumns(2);

        productAdapter = new ProductGridAdapter(getActivity());


        productList.addFooterView(loaderView);
        productList.setAdapter(productAdapter);
        productList.setOnScrollListener(listDataScroll);
        // Called last because showProduct may start a fetch that touches containerProduct,
        // loadMore and loadContent.
        showProduct();
        return rootView;
    }

    /**
     * Resolves the category before the view is built. For example, an argument of 1000 becomes 0;
     * 1005 with a request string becomes a special list with sorting off; 5 becomes a plain
     * category with an empty request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey(Api.PARAM_CATEGORY_ID)) {
            if (getArguments().getInt(Api.PARAM_CATEGORY_ID) == 1000) {
                setCategoryId(0);
            }
            else {
                setCategoryId(getArguments().getInt(Api.PARAM_CATEGORY_ID));
            }
            // The check uses the already mapped id, so an argument of 1000 (now 0) never gets a
            // special request.
            if (getArguments().containsKey(Api.PARAM_REQUEST) && getCategoryId() > 1000) {
                setSpecialRequest(getArguments().getString(Api.PARAM_REQUEST));
                setCanSort(false);
            } else {
                setSpecialRequest("");
            }
        } else {
            setCategoryId(0);
        }
    }

    /**
     * Shows the empty-state panel only when the adapter holds no products, so it is called after
     * every load finishes.
     */
    public void setInfoEmpty(){
        if(productAdapter.getCount() > 0){
            emptyInfo.setVisibility(View.GONE);
            return;
        }
        emptyInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        ((MainActivity) activity).memberListener = this;
        this.setContext(activity);

    }
    /**
     * Holds the context set in onAttach; the getContext override returns this field, so it is null
     * before attachment.
     */
    private Context context = null;

    @Override
    public void onMemberLogin(Member member) {
        if (member != null) {
            setCurrentMember(member);
            fetchProductFromServer(true);
        }
    }

    /**
     * Category 0 reads the general list cache; every other category shares one category cache, so
     * the stored category id is checked before the cache counts as valid.
     */
    public void showProduct() {
        String jsonString = "";
        if (this.getCategoryId() == 0) {
            jsonString = Product.getListFromLocal(getContext());
        } else {
            jsonString = Product.getProductCategoryFromLocal(getContext());
        }

        if (!jsonString.isEmpty()) {
            try {
                JSONObject json = new JSONObject(jsonString);
                JSONArray jsonData = json.getJSONArray(Api.JSON_PRODUCT_DATA);

                // Cached items are shown right away, even when a refresh follows; a successful
                // refresh clears and replaces them.
                for (int i = 0; i < jsonData.length(); i++) {

                    productAdapter.add(new Product(jsonData.getJSONObject(i)));
                    productAdapter.notifyDataSetChanged();

                }
                // The cache is used without a request only when it is younger than a quarter of
                // Api.SHORT_TIME_UPDATE and was written for this same category.
                if (!CT.isDataExpired(CT.myStringToDate(json.getString(Api.PARAM_DATE_REQUEST)),
                        CT.myStringToDate(CT.currentDate()), Api.SHORT_TIME_UPDATE / 4.0)
                        && json.getInt(Api.PARAM_CATEGORY_ID) == this.getCategoryId()) {
                    loadContent.setVisibility(View.GONE);
                    setInfoEmpty();
                    return;
                }
                fetchProductFromServer(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            fetchProductFromServer(true);
        }
    }

    /**
     * Has a side effect: each non-refresh call moves start forward by count, so it must run
     * exactly once per request. With count 10, a refresh sends start 0, and later page loads send
     * 10, then 20.
     */
    public RequestParams getParams(final boolean isRefresh) {
        RequestParams params = new RequestParams();
        params.put(Api.PARAM_CLIENT_ID, Api.CLIENT_ID);
        // Categories 0 and -1 send no category id.
        if(getCategoryId() > 0)
            params.put(Api.PARAM_CATEGORY_ID, getCategoryId());

        if (!isRefresh) {
            setStart(getStart() + getCount());
        } else {
            setStart(0);
            setDoLoadData(true);
        }
        if (getCurrentMember() != null) {
            params.put(Api.PARAM_ACCESS_TOKEN, getCurrentMember().getAccessToken());
        }

        params.put(Api.PARAM_START, getStart());
        params.put(Api.PARAM_COUNT, getCount());
        if("DEPOT MART".equals("FRESH N JUMP")){
            params.put(Api.PARAM_TYPE, "GUDANG");
        }

        try {
            if (getJsonSort() != null) {
                params.put(Api.PARAM_SORT_FIELD, getJsonSort().getString(Api.PARAM_SORT_FIELD));
                params.put(Api.PARAM_SORT_ORDER, getJsonSort().getString(Api.PARAM_SORT_ORDER));
            }
            if (getJsonFilter() != null) {
                // Example: a keyword of "  tea " is sent as "tea", a min price of 0 is left out,
                // and a max price of 50000 is sent.
                if (!getJsonFilter().getString(Api.PARAM_KEYWORD).trim().isEmpty())
                    params.put(Api.PARAM_KEYWORD, getJsonFilter().getString(Api.PARAM_KEYWORD).trim());
                if (getJsonFilter().getDouble(Api.PARAM_PRICE_MIN) > 0)
                    params.put(Api.PARAM_PRICE_MIN, getJsonFilter().getDouble(Api.PARAM_PRICE_MIN));
                if (getJsonFilter().getDouble(Api.PARAM_PRICE_MAX) > 0)
                    params.put(Api.PARAM_PRICE_MAX, getJsonFilter().getDouble(Api.PARAM_PRICE_MAX));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * An offline check returns before any spinner or paging state changes, so nothing needs
     * undoing.
     */
    public void fetchProductFromServer(final boolean isRefresh) {

        if (!CT.isConnectingToInternet(getContext())) {
            Toast.makeText(getContext(), getContext().getString(R.string.alert_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        // A refresh uses the swipe indicator, while a page load shows the footer spinner that
        // isScrollCompleted checks to avoid a second page request.
        if (isRefresh) {
            containerProduct.setRefreshing(true);
        } else {
            loadMore.setVisibility(View.VISIBLE);
        }


        // A special request builds Api.PRODUCT plus "/" plus the request. The particular argument
        // key switches to the points endpoint and puts the adapter in point mode; otherwise the
        // search endpoint is used. A null specialRequest throws here, and the catch falls back to
        // search.
        String url = Api.PRODUCT_SEARCH;
        try {
            if(getSpecialRequest().isEmpty()) {
                if(getArguments().containsKey("FRESH N JUMP")){
                    url =  Api.PRODUCT_POIN;
                    productAdapter.setPoint(true);
                } else {
                    url =  Api.PRODUCT_SEARCH;
                    productAdapter.setPoint(false);
                }

            }else {
                url = Api.PRODUCT + "/"+ getSpecialRequest();
            }
        } catch (NullPointerException nullExc) {
            nullExc.printStackTrace();
            url = Api.PRODUCT_SEARCH;
        }


        // The offset advances here, after the offline check, so offline attempts do not skip
        // pages.
        RequestParams params = getParams(isRefresh);
        Api.showLogRequestUrl(url, params);
        RequestToServer requestPost = new RequestToServer(url, params);
        requestPost.getJsonObject(new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean result, JSONObject response) {
                // When result is false no data is touched, but the cleanup at the end still runs.
                if (result) {
                    if (Api.isResponseSuccess(response)) {
                        if (isRefresh) {
                            // The grid is cleared only on a successful refresh, so a failed
                            // refresh keeps the items already shown.
                            productAdapter.clear();
                        }
                        try {
                            JSONArray jsonData = response.getJSONArray(Api.JSON_PRODUCT_DATA);
                            if (jsonData.length() > 0) {
                                for (int i = 0; i < jsonData.length(); i++) {
                                    productAdapter.add(new Product(jsonData.getJSONObject(i)));
                                    productAdapter.notifyDataSetChanged();
                                }
                                // Only unfiltered refreshes are cached, along with the request
                                // date and category that showProduct checks. Category 0 writes the
                                // list cache, a positive category without a special request writes
                                // the category cache, and -1 or special lists are never stored.
                                if (!isFilterMode() && isRefresh) {
                                    JSONObject json = new JSONObject();
                                    json.put(Api.PARAM_DATE_REQUEST, CT.currentDate());
                                    json.put(Api.PARAM_CATEGORY_ID, getCategoryId());
                                    Log.e("json" ,""+json);
                                    json.put(Api.JSON_PRODUCT_DATA, jsonData);

                                    Log.d("Category Request", "Category : " + getCategoryId() + " - " + getSpecialRequest());
                                    if(getCategoryId() == 0){
                                        Product.storeListToLocal(getContext(), json.toString());
                                    }
                                    if(getCategoryId() > 0 && getSpecialRequest().isEmpty()){
                                        Product.storeProductCategoryToLocal(getContext(), json.toString());
                                    }
                                }
                                // A page with items keeps scroll paging enabled.
                                setDoLoadData(true);
                            } else {
                                // Only an empty unfiltered first page empties the cache.
                                if(!isFilterMode() && isRefresh && getCategoryId() == 0){
                                    Product.storeListToLocal(getContext(), "");
                                }
                                if(!isFilterMode() && isRefresh && getCategoryId() > 0 && getSpecialRequest().isEmpty()){
                                    Product.storeProductCategoryToLocal(getContext(), "");
                                }
                                // An empty page stops scroll paging until the next refresh sets
                                // doLoadData back in getParams.
                                setDoLoadData(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {

                        // A response that the server reports as failed shows the server's message,
                        // and the grid stays as it was.
                        Toast.makeText(getContext(), Api.getResponseMessage(response), Toast.LENGTH_SHORT).show();

                    }
                }
                // These steps run for every response, so the spinners and loading overlay are
                // always cleared and the empty panel updated.
                containerProduct.setRefreshing(false);
                loadContent.setVisibility(View.GONE);
                loadMore.setVisibility(View.GONE);
                setInfoEmpty();
            }
        });
    }

    /**
     * Returns the context stored in onAttach rather than the framework's value.
     */
    @Override
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    //Hide and show sort and filter button.
    private void hideView() {
        // Moving the bar up by its own height puts it fully off screen; showView moves it back to
        // zero.
        containerButton.animate().translationY(-buttonHeight).setInterpolator(new AccelerateInterpolator(2));
    }

    private void showView() {
        containerButton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getSpecialRequest() {
        return specialRequest;
    }

    public void setSpecialRequest(String specialRequest) {
        this.specialRequest = specialRequest;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    private View.OnClickListener sortClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSortAlert();
        }
    };

    private View.OnClickListener filterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFilterAlert();
        }
    };

    /**
     * The dialog is pre-filled from jsonFilter. Cancel leaves every setting as it was; OK replaces
     * the filter and reloads from offset 0.
     */
    public void showFilterAlert() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_filter, null, false);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setTitle(getString(R.string.label_filter_by));


        final EditText keyword = (EditText) view.findViewById(R.id.edt_keyword);
        final MoneyEditText priceMin = (MoneyEditText) view.findViewById(R.id.edt_price_min);
        final MoneyEditText priceMax = (MoneyEditText) view.findViewById(R.id.edt_price_max);

        try {
            keyword.setText("");
            keyword.setText(getJsonFilter().getString(Api.PARAM_KEYWORD));

            priceMin.setText("");
            priceMin.setText(String.valueOf(getJsonFilter().getDouble(Api.PARAM_PRICE_MIN) / 10));

            priceMax.setText("");
            priceMax.setText(String.valueOf(getJsonFilter().getDouble(Api.PARAM_PRICE_MAX) / 10));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        alertDialogBuilder
                .setCancelable(true)
                .setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            JSONObject json = new JSONObject();
                            // The keyword is trimmed, and the prices come from
                            // MoneyEditText.getValue.
                            json.put(Api.PARAM_KEYWORD, keyword.getText().toString().trim());
                            json.put(Api.PARAM_PRICE_MIN, priceMin.getValue());
                            json.put(Api.PARAM_PRICE_MAX, priceMax.getValue());
                            setJsonFilter(json);
                            // Nothing in this class sets filterMode back to false, so once a
                            // filter is applied, responses stop updating the cache for the life of
                            // the fragment.
                            setFilterMode(true);
                            fetchProductFromServer(true);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Returns at once when sorting is off, which is true for special requests and category -1.
     */
    public void showSortAlert() {
        if (!canSort()) {
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_sort, null, false);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setTitle(getString(R.string.label_sort_by));

        ListView listSort = (ListView) view.findViewById(R.id.list_sort);
        // The adapter preselects the last chosen row, taken from idxSort.
        final SpinnerAdapter sortAdapter = new SpinnerAdapter(getContext(), Api.getSortList(getContext()), true, getIdxSort());

        listSort.setAdapter(sortAdapter);


        alertDialogBuilder
                .setCancelable(true)
                .setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The index is saved before parsing, so the dialog reopens on the chosen
                        // row even if that row's value fails to parse.
                        setIdxSort(sortAdapter.getSelectedPosition());
                        try {
                            // Each row's string value must be a JSON object with both sort keys,
                            // because getParams reads them with getString.
                            JSONObject json = new JSONObject(sortAdapter.getStringValue(sortAdapter.getSelectedPosition()));
                            setJsonSort(json);
                            // Sorting also sets filterMode, so sorted results are never written to
                            // the cache.
                            setFilterMode(true);
                            fetchProductFromServer(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public int getIdxSort() {
        return idxSort;
    }

    public void setIdxSort(int idxSort) {
        this.idxSort = idxSort;
    }

    public JSONObject getJsonSort() {
        return jsonSort;
    }

    public void setJsonSort(JSONObject jsonSort) {
        this.jsonSort = jsonSort;
    }

    public JSONObject getJsonFilter() {
        return jsonFilter;
    }

    public void setJsonFilter(JSONObject jsonFilter) {
        this.jsonFilter = jsonFilter;
    }

    public boolean isFilterMode() {
        return filterMode;
    }

    public void setFilterMode(boolean filterMode) {
        this.filterMode = filterMode;
    }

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

    /**
     * Read by isScrollCompleted and written by getParams on refresh and by the response callback.
     */
    public boolean isDoLoadData() {
        return doLoadData;
    }

    public void setDoLoadData(boolean doLoadData) {
        this.doLoadData = doLoadData;
    }

    /**
     * Besides blocking showSortAlert, the value read in onCreateView decides whether the
     * sort/filter bar is hidden.
     */
    public boolean canSort() {
        return canSort;
    }

    public void setCanSort(boolean canSort) {
        this.canSort = canSort;
    }

    /**
     * When this is null, requests go out without an access token.
     */
    public Member getCurrentMember() {
        return currentMember;
    }

    public void setCurrentMember(Member currentMember) {
        this.currentMember = currentMember;
    }
}
