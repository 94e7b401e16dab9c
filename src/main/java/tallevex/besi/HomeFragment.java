/*
 * Builds the shop's home screen. It shows an auto-advancing slide pager, a horizontal category
 * list, a grid of the newest products and extra horizontal product rows for a fixed set of
 * categories. onAttach must run first: it stores the host context that the overridden getContext
 * returns, and it registers with MainActivity for member logins. onCreateView binds the views and
 * adapters, then starts the product, slide and category loads. Each successful server callback
 * fills its adapter and caches its list locally with the request date. Slide auto-advance is a
 * self-reposting Runnable that setSlidePager creates, onResume posts and onPause removes.
 */
package tallevex.besi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.viewpagerindicator.CirclePageIndicator;

import tallevex.besi.Category.Category;
import tallevex.besi.Category.CategoryHorizontalAdapter;
import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.Member.Member;
import tallevex.besi.Member.MemberListener;
import tallevex.besi.Photo.PhotoGridView;
import tallevex.besi.Product.Product;
import tallevex.besi.Product.ProductCategoryAdapter;
import tallevex.besi.Product.ProductGridAdapter;
import tallevex.besi.SlideShow.SlidePagerAdapter;
import tallevex.besi.SlideShow.SlideShow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

/**
 * Main fragment of application
 *
 */
public class HomeFragment extends Fragment implements MemberListener {
    //region Property
    public static int SLIDE_TRANSITION = 5000;
    /**
     * Upper limit on how many products fetchProductFromServer adds to the grid: a response of 10
     * items shows 6, and a response of 4 shows all 4.
     */
    public static int NEW_PRODUCT_SHOW = 6;

    // adapters
    private CategoryHorizontalAdapter categoryAdapter;
    /**
     * Cleared and refilled only on a successful product response, so a refetch after login
     * replaces the grid rather than appending to it.
     */
    private ProductGridAdapter productAdapter;

    //views
    private PhotoGridView productList;
    /**
     * Re-bound to slideShow in setSlidePager each time a new slide adapter is set.
     */
    private CirclePageIndicator slideIndicator;
    private TwoWayView category;
    /**
     * Moved by the auto-advance runnable; the index it was last moved to is kept in slidePosition,
     * not read back from the pager.
     */
    private ViewPager slideShow;
    private TextView txtAllProduct;

    /**
     * Recreated from arrSlide on every setSlidePager call.
     */
    private SlidePagerAdapter slideAdapter;
    /**
     * Set in onAttach and returned by the overridden getContext, so every request, toast, inflater
     * and cache access in this class uses the attached context; it is null until onAttach has run.
     */
    private Context context = null;
    /**
     * Null means no logged-in member: getParams then sends no access token, and onResume shows a
     * zero point balance.
     */
    private Member currentMember = null;
    /**
     * Index of the slide the runnable moved to last; it is kept across adapter replacements, so
     * the next tick continues from it and wraps to 0 once it reaches the last slide.
     */
    private int slidePosition = 0;
    /**
     * Created together with runnable in setSlidePager and null before that, which is why onResume
     * and onPause check it before posting or removing.
     */
    private Handler handler;
    /**
     * Re-posts itself every SLIDE_TRANSITION milliseconds until onPause removes it from handler.
     */
    private Runnable runnable;

    /**
     * Shows the point balance: Api.lastPoint on resume, "0" when no member is set, and the server
     * value after fetchPoint succeeds.
     */
    private TextView txtPoin;
    private LinearLayout fnj;
    private LinearLayout point;
    /**
     * The hosting context cast in onCreateView; a host that does not implement Listener makes that
     * cast throw ClassCastException.
     */
    private Listener listener;


    //lists
    private ArrayList<SlideShow> arrSlide;

    //endregion

    public HomeFragment() {
    }

    /**
     * Creates the fragment with an empty argument bundle and no member, so requests carry no
     * access token until onMemberLogin supplies one.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The member is stored through a setter, not in the argument bundle, so it lives only in this
     * instance's field.
     */
    public static HomeFragment newInstance(Member member) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setCurrentMember(member);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment manager adds the returned view.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // cast variables of view
        slideShow = (ViewPager) view.findViewById(R.id.vpg_slide_show);
        fnj = (LinearLayout) view.findViewById(R.id.lin_fnj);
        point = (LinearLayout) view.findViewById(R.id.lin_point);
        txtAllProduct = (TextView) view.findViewById(R.id.txt_all_product);
        txtPoin = (TextView) view.findViewById(R.id.txt_poin);
        // Requires the context stored by onAttach, because getContext returns that field.
        listener = (Listener) getContext();

        if ("GUDANG FOOD".equals("FRESH N JUMP")) {
            fnj.setVisibility(View.VISIBLE);
            // The points row sends the last known balance to the host, and the all-products link
            // asks the host to show every product.
            point.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFnjClicked(Api.lastPoint);
                }
            });
            txtAllProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAllClicked();
                }
            });
        }
        // The indicator is only bound to the pager later, in setSlidePager, once slides exist.
        slideIndicator = (CirclePageIndicator) view.findViewById(R.id.cpi_slide_show);
        // categoryScroller is declared further down the class, next to the category callback.
        categoryScroller = (HorizontalScrollView) view.findViewById(R.id.hsv_category);
        category = (TwoWayView) view.findViewById(R.id.grd_category_list);
        categoryAdapter = new CategoryHorizontalAdapter(getActivity());
        // The adapter must be set before showCategories runs, because both the cache path and the
        // server callback add to it.
        category.setAdapter(categoryAdapter);

        productList = (PhotoGridView) view.findViewById(R.id.grd_product_list);
        // Column count comes from CT for this context, so the grid can differ by device.
        productList.setNumColumns(CT.getColumnNumber(getContext()));
        productAdapter = new ProductGridAdapter(getActivity());
        // Set before showProduct so the product callback has an adapter to clear and fill.
        productList.setAdapter(productAdapter);

        // get data from local or server
        showProduct();
        // Products, slides and categories each start their own request here; the responses arrive
        // later and in any order, and each fills only its own adapter.
        setSlideShow();
        showCategories();
        // Runs after productList is bound, because loadSlide inserts its rows into the grid's
        // parent layout.
        if ("GUDANG FOOD".equals("GUDANG FOOD")) loadSlide();
        return view;
    }

    @Override
    public void onResume() {

        // The handler re-post below comes after super.onResume, so that isResumed reports true for
        // any later setSlidePager call.
        super.onResume();
        // Shows the cached balance first; the checks below may then replace it with "0" or a fresh
        // server value.
        txtPoin.setText("" + Api.lastPoint);
        if (handler != null)
            handler.postDelayed(runnable, HomeFragment.SLIDE_TRANSITION);
        // Without a member there is no access token to ask for points, so the label is reset to
        // zero.
        if (this.getCurrentMember() == null) {
            txtPoin.setText("0");
        } else if ("GUDANG FOOD".equals("FRESH N JUMP") || "GUDANG FOOD".equals("IGROSSOKE") || "GUDANG FOOD".equals("JIMSHONEY")) {
            fetchPoint();
        }

    }

    /**
     * Adds one horizontal product row per category, pairing ids[i] with title[i], at positions
     * just after the existing children of the grid's parent. With 3 existing children, the rows
     * aim at positions 3, 4 and 5.
     */
    private void loadSlide() {
        int[] ids = {14, 17, 19};
        String[] title = {"Bars", "Pipes", "Plates"};
        // The grid's parent must be a LinearLayout, or this cast throws ClassCastException.
        LinearLayout vg = (LinearLayout) productList.getParent();
        // The child count is read once, before any request is sent, so each row's target position
        // stays fixed whatever order the responses arrive in.
        int count = vg.getChildCount();
        for (int i = 0; i < ids.length; i++) {
            fetchSlide(ids[i], title[i], count + i, vg);
        }
    }

    private void fetchSlide(final int id, final String title, final int pos, final LinearLayout vg) {
        // When offline, shows a toast and returns; the row is not retried later.
        if (!CT.isConnectingToInternet(getContext())) {
            Toast.makeText(getContext(), getContext().getString(R.string.alert_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        String url = Api.PRODUCT_SEARCH;
        // Asks for the first ten products of this category; see getParams(int).
        RequestParams parameter = getParams(id);
        Api.showLogRequestUrl(url, parameter);
        RequestToServer requestToServer = new RequestToServer(url, parameter);
        requestToServer.getJsonObject(new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean isConnectionOk, JSONObject jSon) {
                // A failed connection adds no row and shows no message.
                if (isConnectionOk) {
                    if (Api.isResponseSuccess(jSon)) {
                        try {
                            JSONArray lst = jSon.getJSONArray(Api.JSON_PRODUCT_DATA);
                            // A category with no products adds no row at all, so later rows may
                            // land at a lower position than planned.
                            if (lst.length() > 0) {
                                LayoutInflater li = LayoutInflater.from(context);
                                View v = li.inflate(R.layout.segment_slide_product, null);
                                TextView txtTitle = (TextView) v.findViewById(R.id.txt_title);
                                RecyclerView rv = (RecyclerView) v.findViewById(R.id.rv_data);
                                TextView txtMore = (TextView) v.findViewById(R.id.txt_load_more);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                                ArrayList<Product> arrProduct = new ArrayList<Product>();
                                // The adapter keeps a reference to arrProduct, so filling the list
                                // after binding and then calling notifyDataSetChanged shows the
                                // items.
                                ProductCategoryAdapter adapter = new ProductCategoryAdapter(arrProduct, context);

                                txtTitle.setText(title);
                                rv.setLayoutManager(layoutManager);
                                rv.setAdapter(adapter);
                                for (int i = 0; i < lst.length(); i++) {
                                    arrProduct.add(new Product(lst.getJSONObject(i)));
                                }
                                adapter.notifyDataSetChanged();
                                // Rows can arrive out of order, so the planned position may exceed
                                // the current child count. For example, with 3 original children,
                                // if the row planned for position 5 arrives first it is appended
                                // at 3, because addView throws IndexOutOfBoundsException for an
                                // index beyond the child count.
                                if (vg.getChildCount() >= pos) {
                                    vg.addView(v, pos);
                                } else
                                    vg.addView(v, vg.getChildCount());
                                txtMore.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // "More" opens the same category, rebuilt from this row's
                                        // id and title.
                                        listener.onCategoryClicked(new Category(id, title));
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            // Malformed product JSON drops the whole row; only the stack trace is
                            // printed.
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getContext(), Api.getResponseMessage(jSon), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Always sends the client id. The category filter is added only for ids above 0, so 0 or a
     * negative id asks for products of every category. The access token is added only when a
     * member is set. Paging is fixed to start 0 and count 10, i.e. the first page of ten.
     */
    public RequestParams getParams(int id) {
        RequestParams p = new RequestParams();
        p.put(Api.PARAM_CLIENT_ID, Api.CLIENT_ID);
        if (id > 0) {
            p.put(Api.PARAM_CATEGORY_ID, id);
        }
        if (getCurrentMember() != null) {
            p.put(Api.PARAM_ACCESS_TOKEN, getCurrentMember().getAccessToken());
        }
        p.put(Api.PARAM_START, 0);
        p.put(Api.PARAM_COUNT, 10);
        return p;
    }

    /**
     * Fetches the member's point balance; when offline it shows a toast and leaves the label
     * unchanged.
     */
    private void fetchPoint() {
        if (!CT.isConnectingToInternet(getContext())) {
            Toast.makeText(getContext(), getContext().getString(R.string.alert_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        String url = Api.MEMBER_POIN;
        // Uses the parameters without paging, which carry the client id and the access token.
        RequestParams parameter = getParams();
        Api.showLogRequestUrl(url, parameter);
        RequestToServer requestToServer = new RequestToServer(url, parameter);
        requestToServer.getJsonObject(new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean isConnectionOk, JSONObject jSon) {
                if (isConnectionOk) {
                    if (Api.isResponseSuccess(jSon)) {
                        JSONObject data;
                        try {
                            data = jSon.getJSONObject(Api.JSON_DATA);
                            // The label gets the raw "Point" string, and Api.lastPoint gets its
                            // integer value, which onResume shows the next time before any fetch.
                            txtPoin.setText(data.getString("Point"));
                            Api.lastPoint = Integer.parseInt(data.getString("Point"));
                        } catch (JSONException e) {

                            // A response without a data object or "Point" field leaves both the
                            // label and Api.lastPoint unchanged.
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(getContext(), Api.getResponseMessage(jSon), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    @Override
    public void onPause() {
        // Stops auto-advance while paused; onResume posts the runnable again.
        super.onPause();
        if (handler != null)
            handler.removeCallbacks(runnable);
    }

    @Override
    public void onAttach(Context context) {
        // The host must be MainActivity, or the cast below throws ClassCastException.
        super.onAttach(context);
        MainActivity ma = ((MainActivity) context);
        // Registering as memberListener is how a login reaches onMemberLogin on this fragment.
        ma.memberListener = this;
        // Stored here, before onCreateView, because every later getContext call returns this
        // field.
        setContext(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Toast.makeText(getContext(), "Hello", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMemberLogin(Member member) {
        // A null member is ignored. Otherwise the member is stored first, so that getParams
        // includes its access token when the products are fetched again.
        if (member != null) {
            setCurrentMember(member);
            fetchProductFromServer(); // get new product by member id
        }
    }


    /**
     * Navigation callbacks the host context must implement: a category row's "more" link, the
     * all-products link, and the points row with its last known balance.
     */
    public interface Listener {
        void onCategoryClicked(Category model);

        void onAllClicked();

        void onFnjClicked(int lastPoint);
    }

    // region JSON RESPONSE CALLBACK
    private RequestToServer.OnJSONResponseCallback slideRequestCallback = new RequestToServer.OnJSONResponseCallback() {
        @Override
        public void onJsonResponse(boolean isConnectionOk, JSONObject jSon) {
            Log.d("Slide Image", jSon.toString());
            // cek jika tidak ada masalah koneksi dan respon status sukses
            if (isConnectionOk && Api.isResponseSuccess(jSon)) {
                // The slide list is replaced only on success; after a failed request the slides
                // already shown stay.
                arrSlide.clear();
                try {
                    JSONArray dataSlide = jSon.getJSONArray(Api.JSON_SLIDE_SHOW);
                    for (int i = 0; i < dataSlide.length(); i++) {
                        arrSlide.add(new SlideShow(dataSlide.getJSONObject(i)));
                    }
                    // The slides are cached with today's date, so a later load can judge their age
                    // with CT.isDataExpired.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(Api.PARAM_DATE_REQUEST, CT.currentDate());
                    jsonObject.put(Api.JSON_SLIDE_SHOW, dataSlide);

                    SlideShow.storeListToLocal(getContext(), jsonObject.toString());

                    // A new adapter is built only after arrSlide holds every slide of the
                    // response.
                    setSlidePager();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Assigned in onCreateView; declared here, beside the category callback.
     */
    private HorizontalScrollView categoryScroller;
    // region JSON RESPONSE CALLBACK
    private RequestToServer.OnJSONResponseCallback categoriesReqCallback = new RequestToServer.OnJSONResponseCallback() {
        @Override
        public void onJsonResponse(boolean isConnectionOk, JSONObject jSon) {
            Log.d("adis", "categoriesReqCallback");
            // cek jika tidak ada masalah koneksi dan respon status sukses
            if (isConnectionOk) {
                if (Api.isResponseSuccess(jSon)) {
                    // Cleared only on success, so a failed refresh keeps the categories loaded
                    // from the cache.
                    categoryAdapter.clear();
                    try {
                        JSONArray dataCategory = jSon.getJSONArray(Api.JSON_CATEGORY);
                        for (int i = 0; i < dataCategory.length(); i++) {
                            Log.d("adis", "loop json category callback " + dataCategory.get(i).toString());
                            categoryAdapter.add(new Category(dataCategory.getJSONObject(i)));
                            // Notifies after every single add, so the list updates item by item
                            // while the loop runs.
                            categoryAdapter.notifyDataSetChanged();
                        }
                        // The cached categories carry the request date that showCategories later
                        // checks against CT.isDataExpired.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(Api.PARAM_DATE_REQUEST, CT.currentDate());
                        jsonObject.put(Api.JSON_CATEGORY, dataCategory);

                        Category.storeListToLocal(getContext(), jsonObject.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Shows the server's own message when the status is not a success.
                    Toast.makeText(getContext(), Api.getResponseMessage(jSon), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    public void setSlideShow() {
        String local = "";
        Log.d("Slide Image", "." + local);
        // A new list is created on each call, and slideRequestCallback clears and fills this same
        // list, so it must exist before the request below is sent.
        arrSlide = new ArrayList<>();
        arrSlide.clear();
        if (!local.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(local);
                JSONArray slideContent = jsonObject.getJSONArray(Api.JSON_SLIDE_SHOW);
                for (int i = 0; i < slideContent.length(); i++) {
                    arrSlide.add(new SlideShow(slideContent.getJSONObject(i)));
                }
                setSlidePager();
                // When the cached date counts as expired against today, with a limit of
                // Api.SHORT_TIME_UPDATE / 4.0, the slides are refreshed from the server; the
                // return stops the second request below.
                if (CT.isDataExpired(CT.myStringToDate(jsonObject.getString(Api.PARAM_DATE_REQUEST)), CT.myStringToDate(CT.currentDate()), Api.SHORT_TIME_UPDATE / 4.0)) {
                    SlideShow.getSlideShowFromServer(getContext(), slideRequestCallback);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached with no cache, a fresh cache, or a cache that failed to parse, so in each of
        // these cases one server request is made.
        SlideShow.getSlideShowFromServer(getContext(), slideRequestCallback);
    }

    /**
     * Replaces the adapter each time and binds the indicator after the adapter is set. Auto-advance
     * starts here when the fragment is already resumed, else at the next onResume.
     */
    public void setSlidePager() {
        // Built from arrSlide as it stands, so the list must already be filled.
        slideAdapter = new SlidePagerAdapter(getContext(), arrSlide);
        slideShow.setAdapter(slideAdapter);
        slideIndicator.setViewPager(slideShow);

        // A new handler and runnable are made on every call, and onResume and onPause use
        // whichever pair was made last.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // wrap back to the first slide after the last one
                if (slidePosition >= slideAdapter.getCount() - 1)
                    slidePosition = 0;
                else slidePosition++;
                // With three slides the index moves 1, 2, 0, 1 and so on; with no slides
                // getCount() - 1 is -1, so the index stays at 0.
                slideShow.setCurrentItem(slidePosition, true);
                // Re-posting from inside run keeps the loop going until removeCallbacks in
                // onPause.
                handler.postDelayed(runnable, SLIDE_TRANSITION);
            }
        };
        if (isResumed())
            handler.postDelayed(runnable, SLIDE_TRANSITION);
    }

    private void showCategories() {
        Log.d("adis", "showCategories");
        // Cleared first so that the cached entries below are not added on top of older ones.
        categoryAdapter.clear();
        String local = Category.getListFromLocal(getContext());
        Log.d("adis-listcategory", local);
        // A cached list is shown at once; a server refresh follows only when that cache has
        // expired.
        if (!local.isEmpty()) {
            Log.d("adis-listcategory", "not empty");
            try {
                JSONObject jsonObject = new JSONObject(local);
                JSONArray dataCategory = jsonObject.getJSONArray(Api.JSON_CATEGORY);
                for (int i = 0; i < dataCategory.length(); i++) {
                    Log.d("adis", "loop category json " + dataCategory.getJSONObject(i).toString());
                    categoryAdapter.add(new Category(dataCategory.getJSONObject(i)));
                    categoryAdapter.notifyDataSetChanged();
                }
                if (CT.isDataExpired(CT.myStringToDate(jsonObject.getString(Api.PARAM_DATE_REQUEST)), CT.myStringToDate(CT.currentDate()), Api.SHORT_TIME_UPDATE / 4.0)) {
                    // Until this callback succeeds, the expired cached categories stay on screen.
                    Category.getCategoriesFromServer(getContext(), categoriesReqCallback);
                }
            } catch (JSONException e) {
                // A cache that fails to parse keeps whatever entries were added before the error,
                // and no server request is made.
                e.printStackTrace();
            }
        } else {
            Log.d("adis-listcategory", "else");

            // With no cache, the list stays empty until the server response fills it.
            Category.getCategoriesFromServer(getContext(), categoriesReqCallback);
        }
    }


    //region PRODUCT METHOD
    public void showProduct() {
        // Always loads from the server; the product cache written by fetchProductFromServer is not
        // read on this path.
        fetchProductFromServer();
    }

    /**
     * Sends the client id, plus the access token when a member is set; unlike getParams(int) it
     * sends no paging or category values.
     */
    public RequestParams getParams() {
        // create parameter for request
        RequestParams p = new RequestParams();
        p.put(Api.PARAM_CLIENT_ID, Api.CLIENT_ID);
        if (getCurrentMember() != null) {
            p.put(Api.PARAM_ACCESS_TOKEN, getCurrentMember().getAccessToken());
        }
        if ("GUDANG FOOD".equals("FRESH N JUMP"))
            p.put(Api.PARAM_TYPE, "GUDANG");
        return p;
    }

    public void fetchProductFromServer() {
        // When offline, shows a toast and returns, leaving the current grid untouched.
        if (!CT.isConnectingToInternet(getContext())) {
            Toast.makeText(getContext(), getContext().getString(R.string.alert_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        String url = Api.PRODUCT_SEARCH;
        RequestParams parameter = getParams();
        Api.showLogRequestUrl(url, parameter);
        RequestToServer requestToServer = new RequestToServer(url, parameter);
        requestToServer.getJsonObject(new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean isConnectionOk, JSONObject jSon) {
                if (isConnectionOk) {
                    if (Api.isResponseSuccess(jSon)) {
                        // Cleared only once a successful response has arrived, so a failed request
                        // keeps the products already shown.
                        productAdapter.clear();
                        try {
                            JSONArray arrProduct = jSon.getJSONArray(Api.JSON_PRODUCT_DATA);
                            // count is the smaller of the response length and NEW_PRODUCT_SHOW: 10
                            // items give 6, 4 give 4, and 0 give 0.
                            int count = NEW_PRODUCT_SHOW;
                            if (arrProduct.length() <= NEW_PRODUCT_SHOW) {
                                count = arrProduct.length();
                            }
                            for (int i = 0; i < count; i++) {
                                if (i == -1) {
                                    productAdapter.add(new Product(new JSONObject("{\n" +
                                            "      \"ID\": 30,\n" +
                                            "      \"Title\": \"NESCAFE LATTE 24 PACK X 500 GR\",\n" +
                                            "      \"ShortContent\": null,\n" +
                                            "      \"Content\": \"<ul><li>Minuman serbuk kopi rasa Latte</li>\\n<li>Dapat disajikan dingin dan panas saat santai bersama keluarga</li>\\n<li>Isi : 24x500 gr</li>\\n</ul>\",\n" +
                                            "      \"URLSegment\": \"nescafe-latte-24-pack-x-500-gr\",\n" +
                                            "      \"ProductCode\": \"2nmcpz\",\n" +
                                            "      \"IsFeatured\": false,\n" +
                                            "      \"Price\": 894000,\n" +
                                            "      \"PriceDiscount\": 835000,\n" +
                                            "      \"PriceReseller\": 0,\n" +
                                            "      \"PriceBase\": 0,\n" +
                                            "      \"Weight\": 0.5,\n" +
                                            "      \"Rating\": null,\n" +
                                            "      \"MetaKeywords\": \"kopi nescafe\",\n" +
                                            "      \"MetaDescription\": null,\n" +
                                            "      \"Spesifikasi\": null,\n" +
                                            "      \"VideoScript\": null,\n" +
                                            "      \"LimitTimeEnd\": null,\n" +
                                            "      \"MinOrderQty\": 0,\n" +
                                            "      \"TermsConditions\": null,\n" +
                                            "      \"HowToRedeem\": null,\n" +
                                            "      \"RedeemDayLimit\": 0,\n" +
                                            "      \"PriceFinal\": 835000,\n" +
                                            "      \"PriceInfo\": \"\",\n" +
                                            "      \"Stock\": 0,\n" +
                                            "      \"Category\": {\n" +
                                            "        \"ID\": 17,\n" +
                                            "        \"Title\": \"BEVERAGES\",\n" +
                                            "        \"URLSegment\": \"beverages\",\n" +
                                            "        \"Child\": [],\n" +
                                            "        \"Photo\": {\n" +
                                            "          \"ID\": 287,\n" +
                                            "          \"Original\": \"http://shop.example/assets/Uploads/Thumb-Nescafe-Latte.jpg\",\n" +
                                            "          \"Small\": \"http://shop.example/assets/Uploads/_resampled/CroppedImage200200-Thumb-Nescafe-Latte.jpg\",\n" +
                                            "          \"Medium\": \"http://shop.example/assets/Uploads/Thumb-Nescafe-Latte.jpg\"\n" +
                                            "        }\n" +
                                            "      },\n" +
                                            "      \"Photo\": {\n" +
                                            "        \"ID\": 287,\n" +
                                            "        \"Original\": \"http://shop.example/assets/Uploads/Thumb-Nescafe-Latte.jpg\",\n" +
                                            "        \"Small\": \"http://shop.example/assets/Uploads/_resampled/CroppedImage200200-Thumb-Nescafe-Latte.jpg\",\n" +
                                            "        \"Medium\": \"http://shop.example/assets/Uploads/Thumb-Nescafe-Latte.jpg\"\n" +
                                            "      },\n" +
                                            "      \"Photos\": [],\n" +
                                            "      \"Parent\": [\n" +
                                            "        \"WARNA\",\n" +
                                            "        \"UKURAN\",\n" +
                                            "        \"BERAT\",\n" +
                                            "        \"QTY\"\n" +
                                            "      ],\n" +
                                            "      \"Label\": [\n" +
                                            "        {\n" +
                                            "          \"ID\": 1,\n" +
                                            "          \"LabelValue\": [\n" +
                                            "            {\n" +
                                            "              \"Label\": \"WARNA\",\n" +
                                            "              \"Title\": \"BIRU\"\n" +
                                            "            },\n" +
                                            "            {\n" +
                                            "              \"Label\": \"UKURAN\",\n" +
                                            "              \"Title\": \"KECIL\"\n" +
                                            "            },\n" +
                                            "            {\n" +
                                            "              \"Label\": \"BERAT\",\n" +
                                            "              \"Title\": \"200 GR\"\n" +
                                            "            },\n" +
                                            "            {\n" +
                                            "              \"Label\": \"QTY\",\n" +
                                            "              \"Title\": \"10\"\n" +
                                            "            }\n" +
                                            "          ]\n" +
                                            "        },\n" +
                                            "        {\n" +
                                            "          \"ID\": 2,\n" +
                                            "          \"LabelValue\": [\n" +
                                            "            {\n" +
                                            "              \"Label\": \"WARNA\",\n" +
                                            "              \"Title\": \"KUNING\"\n" +
                                            "            },\n" +
                                            "            {\n" +
                                            "              \"Label\": \"UKURAN\",\n" +
                                            "              \"Title\": \"SEDANG\"\n" +
                                            "            },\n" +
                                            "            {\n" +
                                            "              \"Label\": \"BERAT\",\n" +
                                            "              \"Title\": \"500 GR\"\n" +
                                            "            },\n" +
                                            "            {\n" +
                                            "              \"Label\": \"QTY\",\n" +
                                            "              \"Title\": \"20\"\n" +
                                            "            }\n" +
                                            "          ]\n" +
                                            "        }\n" +
                                            "      ],\n" +
                                            "      \"Brand\": \"\",\n" +
                                            "      \"Supplier\": \"\",\n" +
                                            "      \"WholesalePrice\": \"\"\n" +
                                            "    }")));
                                } else
                                    productAdapter.add(new Product(arrProduct.getJSONObject(i)));
                                // Notifies after each add, so the grid grows one product at a
                                // time.
                                productAdapter.notifyDataSetChanged();
                            }

                            //-simpan data ke local storage hape
                            JSONObject jsonObject = new JSONObject();
                            // The full response list is cached, not only the items shown, together
                            // with the request date and category 0, the id of the full list.
                            jsonObject.put(Api.PARAM_DATE_REQUEST, CT.currentDate());
                            jsonObject.put(Api.PARAM_CATEGORY_ID, 0);
                            jsonObject.put(Api.JSON_PRODUCT_DATA, arrProduct);
                            // Stored through Product under this context, together with the date
                            // and category id set above.
                            Product.storeListToLocal(getContext(), jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Shows the server's own message when the status is not a success.
                        Toast.makeText(getContext(), Api.getResponseMessage(jSon), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    //endregion


    //________________________________GETTER SETTER_________________________________________________________
    @Override
    public Context getContext() {
        // Returns the field set in onAttach instead of the framework's host context, and null
        // before onAttach has run.
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Member getCurrentMember() {
        return currentMember;
    }

    /**
     * Only stores the member; onMemberLogin also refetches products with the new access token.
     */
    public void setCurrentMember(Member currentMember) {
        this.currentMember = currentMember;
    }

}
