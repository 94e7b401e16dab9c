/*
 * Builds the navigation drawer's category list: a header with home or back-to-parent, bookmark,
 * order and login or member menus, above a ListView of categories followed by fixed link entries.
 * At the root (parent id 0) the list comes from a locally cached JSON copy and is refreshed from
 * the server when stale or empty. A child level is built from a category list passed in the
 * arguments. Taps go to the host activity through CategorySelectListener, except link entries,
 * which openLink starts itself. The member menus follow the stored login state, which initDb
 * re-reads.
 */
package tallevex.besi.Category;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.Config;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.HelpActivity;
import tallevex.besi.MainActivity;
import tallevex.besi.Member.Member;
import tallevex.besi.Member.MemberDataSource;
import tallevex.besi.Member.MemberListener;
import tallevex.besi.Member.MemberSettingsActivity;
import tallevex.besi.R;
import tallevex.besi.Web.WebsiteViewerActivity;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Lifecycle order matters: onAttach stores the context and reads the config, onCreate reads the
 * parent from the arguments, and onCreateView builds the header and fills the list, which needs
 * all three.
 */
public class CategoryFragment extends Fragment implements MemberListener {

    /**
     * Server config read from local storage in initConfig; it stays null when nothing is stored or
     * the stored text fails to parse, and openLink needs it for the about-us and terms links.
     */
    private Config globalConfig;

    private LinearLayout containerHeaderHome, containerHeaderParent,
                            containerMemberMenus, containerLoginMenu;
    private TextView txtSeparator, parentLabel;
    private FrameLayout home, bookmark, order, toParent,
            login, register, logout, redeem, akun;

    private CategorySelectListener categorySelectListener;

    private ListView listCategory;
    private CategoryNavAdapter categoryAdapter;
    /**
     * Set in onAttach and returned by the overridden getContext(); nothing here clears it on
     * detach.
     */
    private Context context = null;

    /**
     * 0 marks the root level; any other value is the id of the category whose children this
     * instance lists.
     */
    private int parentId;
    /**
     * Shown in the back-to-parent header and appended to the "all" entry of a child list; empty at
     * the root.
     */
    private String parentName;

    private MemberDataSource memberDS;
    /**
     * Null when no member is logged in; setMemberMenus picks the header menu from it.
     */
    private Member currentMember;

    public CategoryFragment() {
        // Required empty public constructor
    }

    /**
     * onCreate calls getArguments() without a null check, so instances need a Bundle; an empty one
     * yields the root level, parent id 0.
     */
    public static CategoryFragment newInstance() {
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Expects Api.PARAM_PARENT_ID with Api.PARAM_PARENT_NAME for a child level, and Api.JSON_CHILD
     * holding a serialized ArrayList of Category for its entries; without the parent id the
     * instance is the root.
     */
    public static CategoryFragment newInstance(Bundle args) {
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_category, container, false);
        View headerView;

        if("SYANA".equals("GUDANG FOOD")) {
            headerView = inflater.inflate(R.layout.segment_nav_header_syana, null);
            akun = (FrameLayout)headerView.findViewById(R.id.btn_akun);
            akun.setOnClickListener(akunClick);
        }
        else if("FRESH N JUMP".equals("GUDANG FOOD")
                || "GLOW DAMAI".equals("GUDANG FOOD")
                || "IGROSSOKE".equals("GUDANG FOOD")
                || "JIMSHONEY".equals("GUDANG FOOD")) {
            headerView = inflater.inflate(R.layout.segment_nav_header_fresh, null);
            akun = (FrameLayout)headerView.findViewById(R.id.btn_akun);
            akun.setOnClickListener(akunClick);
        }
        else {
            headerView = inflater.inflate(R.layout.segment_nav_header, null);
        }
        containerHeaderHome = (LinearLayout)headerView.findViewById(R.id.container_nav_home);
        containerHeaderParent = (LinearLayout)headerView.findViewById(R.id.container_to_parent);

        containerMemberMenus = (LinearLayout)headerView.findViewById(R.id.container_member_menu);
        containerLoginMenu = (LinearLayout)headerView.findViewById(R.id.container_login_menu);

        parentLabel = (TextView)headerView.findViewById(R.id.txt_parent_name);

        // The root shows the home button, and a child level shows the back-to-parent button
        // instead.
        if(getParentId() == 0) {
            containerHeaderHome.setVisibility(View.VISIBLE);
            containerHeaderParent.setVisibility(View.GONE);
        }
        else {
            containerHeaderHome.setVisibility(View.GONE);
            containerHeaderParent.setVisibility(View.VISIBLE);
        }
        // Set even at the root, where the name is empty and its container is hidden.
        parentLabel.setText(getParentName());

        home = (FrameLayout)headerView.findViewById(R.id.btn_header_home);
        home.setOnClickListener(toHomeClick);

        bookmark = (FrameLayout)headerView.findViewById(R.id.btn_bookmark);
        bookmark.setOnClickListener(bookmarkClick);

        order = (FrameLayout)headerView.findViewById(R.id.btn_order);
        order.setOnClickListener(orderClick);
        if("FRESH N JUMP".equals("GUDANG FOOD")) {
            redeem = (FrameLayout) headerView.findViewById(R.id.btn_redeem);
            redeem.setOnClickListener(redeemClick);
        } else if ("IGROSSOKE".equals("GUDANG FOOD") || "JIMSHONEY".equals("GUDANG FOOD")) {
            redeem = (FrameLayout)headerView.findViewById(R.id.btn_redeem);
            redeem.setVisibility(View.GONE);
        }

        login = (FrameLayout)headerView.findViewById(R.id.btn_login);
        login.setOnClickListener(loginClick);

        register = (FrameLayout)headerView.findViewById(R.id.btn_register);
        register.setOnClickListener(registerClick);

        logout = (FrameLayout)headerView.findViewById(R.id.btn_logout);
        logout.setOnClickListener(logoutClick);

        toParent = (FrameLayout)headerView.findViewById(R.id.btn_to_parent);
        toParent.setOnClickListener(toParentClick);

        listCategory = (ListView)rootview.findViewById(R.id.list_category);
        categoryAdapter = new CategoryNavAdapter(getContext());
        listCategory.setAdapter(categoryAdapter);
        // As a header, headerView takes list position 0, so every adapter item sits one position
        // lower; the click handlers subtract 1 to map back.
        listCategory.addHeaderView(headerView);

        listCategory.setOnItemClickListener(categoryClick);

        // Runs after the header exists, since showCategories calls setMemberMenus, which touches
        // the header containers.
        showCategories();
        return rootview;
    }

    /**
     * Needs onCreateView to have run, as it shows or hides header containers; a non-null
     * currentMember shows the member menu, otherwise the login and register menu.
     */
    public void setMemberMenus() {
        if(currentMember != null) {
            containerMemberMenus.setVisibility(View.VISIBLE);
            containerLoginMenu.setVisibility(View.GONE);
        } else {
            containerMemberMenus.setVisibility(View.GONE);
            containerLoginMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reopens the data source, re-reads the login member and closes it again on each call.
     * currentMember is cleared first so that a logged-out state shows the login menu.
     */
    public void initDb() {
        memberDS = new MemberDataSource(getContext());
        try {
            memberDS.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        currentMember = null;
        if (memberDS.isMemberExist())
            currentMember = memberDS.getLoginMember();
        memberDS.close();
    }

    /**
     * The context is stored first because getContext() here returns that field, which is null
     * until attach; the member is read when the view shows its menus. The host must implement
     * CategorySelectListener and be a MainActivity, or the casts fail.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setContext(context);
        categorySelectListener = (CategorySelectListener)getActivity();
        ((MainActivity)context).drawerMemberListener = this;
        initConfig();
    }

    @Override
    public void onMemberLogin(Member member) {
        // Re-reads storage rather than using the passed member, so the menus follow whatever the
        // database now holds.
        initDb();
        setMemberMenus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing parent id means the root: id 0 and an empty name.
        if(getArguments().containsKey(Api.PARAM_PARENT_ID)) {
            setParentId(this.getArguments().getInt(Api.PARAM_PARENT_ID));
            setParentName(this.getArguments().getString(Api.PARAM_PARENT_NAME));
        }
        else {
            setParentId(0);
            setParentName("");
        }

    }

    /**
     * Root list: shows the cached list at once, then refreshes from the server when the cache is
     * stale or empty. Child list: shows an "all" entry for the parent, then the children from the
     * arguments. The member is read again, since a level under this one may have seen a login or
     * logout while this one waited on the back stack.
     */
    private void showCategories() {
        initDb();
        setMemberMenus();
        categoryAdapter.clear();
        if(getParentId() == 0) {
            // The cache is a JSON object holding the request date under Api.PARAM_DATE_REQUEST and
            // the category array under Api.JSON_CATEGORY, as written by categoriesReqCallback; an
            // empty string means nothing is cached.
            String categories = Category.getListFromLocal(getContext());
            if (!categories.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(categories);
                    JSONArray jsonArray = jsonObject.getJSONArray(Api.JSON_CATEGORY);
                    Log.d("Category list", jsonArray.toString());

                    for (int i=0; i<jsonArray.length(); i++) {
                        categoryAdapter.add(new Category(jsonArray.getJSONObject(i)));
                        categoryAdapter.notifyDataSetChanged();
                    }
                    // Link entries are appended after the server categories, so they end the root
                    // list.
                    setDefaultCategory();

                    // Compares the cached request date with now against Api.SHORT_TIME_UPDATE/3.0;
                    // when expired, the cached list stays on screen until the server reply
                    // replaces it.
                    if (CT.isDataExpired(
                            CT.myStringToDate(jsonObject.getString(Api.PARAM_DATE_REQUEST)),
                            CT.myStringToDate(CT.currentDate()),
                            Api.SHORT_TIME_UPDATE/3.0)) {
                        Category.getCategoriesFromServer(getContext(), categoriesReqCallback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                // With no cache the list shows only the header until the server reply arrives.
                Category.getCategoriesFromServer(getContext(), categoriesReqCallback);
            }
        }
        else {
            // A child level without Api.JSON_CHILD stays empty under the header.
            if(getArguments().containsKey(Api.JSON_CHILD)) {
                // The first entry carries the parent's own id, so picking it sends the parent to
                // onCategoryClicked; its label is R.string.label_all followed by the parent name.
                categoryAdapter.add(new Category(getParentId(),
                        getString(R.string.label_all)+" "+getParentName()));
                try {
                    // A wrong type, or a missing list that makes size() fail, throws inside the
                    // try and leaves only the "all" entry.
                    ArrayList<Category> categories =
                            (ArrayList<Category>)getArguments().getSerializable(Api.JSON_CHILD);
                    for (int j = 0; j<categories.size(); j++) {
                        categoryAdapter.add(categories.get(j));
                        categoryAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ListView positions include the header at 0, so adapter item n sits at position n+1; for
     * example, the first category is at position 1 and reads getItem(0). A tap on the header
     * itself gives index -1, and the IndexOutOfBoundsException from getItem is caught and ignored.
     */
    private AdapterView.OnItemClickListener categoryClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {

                // Items whose type is Api.PARAM_LINK, the fixed entries from setDefaultCategory,
                // are opened here; anything else goes to the host.
                if ((categoryAdapter.getItem(position-1).getType() != null)
                        && (categoryAdapter.getItem(position-1).getType().equals(Api.PARAM_LINK))) {

                    openLink(position);

                } else {
                    categorySelectListener.onCategoryClicked(categoryAdapter.getItem(position-1));
                }
            }
            catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Server reply for the root list. On success the adapter is rebuilt, the link entries are
     * appended, and the array is saved with the current date so the next showCategories treats the
     * cache as fresh. A failed request (result false) changes nothing, and a reply the API marks
     * as unsuccessful shows its message as a toast.
     */
    private RequestToServer.OnJSONResponseCallback categoriesReqCallback =
            new RequestToServer.OnJSONResponseCallback() {
                @Override
                public void onJsonResponse(boolean result, JSONObject response) {
                    if (result) {
                        if (Api.isResponseSuccess(response)) {
                            categoryAdapter.clear();
                            try {
                                JSONArray jsonArray = response.getJSONArray(Api.JSON_CATEGORY);
                                for (int i=0; i<jsonArray.length(); i++) {
                                    categoryAdapter.add(new Category(jsonArray.getJSONObject(i)));
                                    categoryAdapter.notifyDataSetChanged();
                                }
                                setDefaultCategory();
                                // Same shape that showCategories reads back: the request date plus
                                // the category array.
                                JSONObject object = new JSONObject();
                                object.put(Api.PARAM_DATE_REQUEST, CT.currentDate());
                                object.put(Api.JSON_CATEGORY, jsonArray);
                                Category.storeListToLocal(getContext(),object.toString());

                            } catch (JSONException ex){
                                ex.printStackTrace();
                            }
                        }
                        else {
                            Toast.makeText(getContext(), Api.getResponseMessage(response), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            };

    private View.OnClickListener loginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Login, register and logout are delegated; the member menus here change only when the
            // host calls onMemberLogin or the list is rebuilt.
            categorySelectListener.onLogin();
        }
    };
    private View.OnClickListener registerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            categorySelectListener.onRegister();
        }
    };
    private View.OnClickListener logoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            categorySelectListener.onLogout();
        }
    };

    private View.OnClickListener toHomeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Home is sent as a Category built with id 0 and Api.VALUE_HOME as both name and third
            // value, not as a list item.
            categorySelectListener.onCategoryClicked(new Category(0, Api.VALUE_HOME, Api.VALUE_HOME));
        }
    };
    private View.OnClickListener bookmarkClick =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // These handlers check the listener for null, while the login, logout, home and parent
            // handlers rely on onAttach having set it.
            if(categorySelectListener != null) {
                categorySelectListener.onBookmarkClicked();
            }
        }
    };
    private View.OnClickListener akunClick =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(categorySelectListener != null) {
                categorySelectListener.onAkunClicked();
            }
        }
    };
    private View.OnClickListener orderClick =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(categorySelectListener != null) {
                categorySelectListener.onOrderClicked();
            }
        }
    };
    private View.OnClickListener redeemClick =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(categorySelectListener != null) {
                categorySelectListener.onRedeemClicked();
            }
        }
    };
    private View.OnClickListener toParentClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Going back a level is left to the host; this fragment keeps no reference to the
            // parent level.
            categorySelectListener.onParentClicked();
        }
    };

    @Override
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    /**
     * Navigation callbacks handled by the host activity.
     */
    public interface CategorySelectListener {
        void onCategoryClicked(Category category);
        void onLogin();
        void onRegister();
        void onLogout();
        void onBookmarkClicked();
        void onAkunClicked();
        void onOrderClicked();
        void onRedeemClicked();
        void onParentClicked();
    }

    /**
     * Appends the fixed link rows. openLink switches on ids 1001 to 1005, and categoryClick checks
     * getType() against the Api.PARAM_LINK passed last, so an added link needs a matching id, that
     * type and a branch in openLink.
     */
    public void setDefaultCategory() {

        if("SYANA".equals("GUDANG FOOD")
                || "FRESH N JUMP".equals("GUDANG FOOD")
                || "GLOW DAMAI".equals("GUDANG FOOD"))
            categoryAdapter.add(new Category(0, "separator"));

        categoryAdapter.add(new Category(1001, getString(R.string.label_about_us), "about-us", Api.PARAM_LINK));
        categoryAdapter.add(new Category(1002, getString(R.string.label_terms_of_service2), "terms-of-service", Api.PARAM_LINK));
        categoryAdapter.add(new Category(1003, getString(R.string.label_help), "help", Api.PARAM_LINK));
        categoryAdapter.add(new Category(1004, getString(R.string.label_settings), "settings", Api.PARAM_LINK));
        categoryAdapter.add(new Category(1005, "Whatsapp", "wa", Api.PARAM_LINK));
    }

    /**
     * The stored config's Api.JSON_DATA object feeds Config. On an empty store or a JSONException
     * the previous globalConfig is kept, which is null on first attach.
     */
    public void initConfig() {
        String local = Config.getConfigFromLocal(getActivity());
        CT.log("initConfig", "local : "+local);
        if (!local.isEmpty()) {
            try {
                JSONObject jsObj = new JSONObject(local);
                globalConfig = new Config(jsObj.getJSONObject(Api.JSON_DATA));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the WhatsApp send link with ACTION_VIEW; if no app can handle it, startActivity throws
     * and the catch in openLink shows the toast.
     */
    private void onClickWhatsApp() {

        String toNumber = "620000000000"; // country code included, no '+' sign or leading zero
        Uri uri = Uri.parse("https://api.whatsapp.com/send?phone="+toNumber);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(sendIntent);

    }

    /**
     * position is the ListView position, so position-1 is the adapter index, as in categoryClick.
     * Each id check is independent. Any exception, such as a null globalConfig for 1001 or 1002,
     * is caught and reported with a toast.
     */
    public void openLink(int position) {

        try {

            if (categoryAdapter.getItem(position-1).getId() == 1001 ) {
                Intent link = new Intent(getContext(), WebsiteViewerActivity.class);
                link.putExtra(Api.PARAM_URL, globalConfig.getWebViewLink().getAboutUs());
                link.putExtra(Api.PARAM_TITLE, categoryAdapter.getItem(position-1).getName());
                startActivity(link);
            }
            if (categoryAdapter.getItem(position-1).getId() == 1002 ) {
                Intent link = new Intent(getContext(), WebsiteViewerActivity.class);
                link.putExtra(Api.PARAM_URL, globalConfig.getWebViewLink().getTermsOfService());
                link.putExtra(Api.PARAM_TITLE, categoryAdapter.getItem(position-1).getName());
                startActivity(link);
            }
            if (categoryAdapter.getItem(position-1).getId() == 1003 ) {
                Intent i = new Intent(getContext(), HelpActivity.class);
                startActivity(i);
            }
            if (categoryAdapter.getItem(position-1).getId() == 1004 ) {
                Intent i = new Intent(getContext(), MemberSettingsActivity.class);
                startActivity(i);
            }
            if (categoryAdapter.getItem(position-1).getId() == 1005 ) {
                onClickWhatsApp();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Please Try Again", Toast.LENGTH_SHORT).show();
        }

    }
}
