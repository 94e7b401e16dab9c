/*
 * Hosts a content area and a category drawer, and turns each callback from the home page, the
 * drawer and the product adapters into a content swap, a drawer level change or a new screen. The
 * content is either the home page or a product list built from a category id; the point list uses
 * id -1 together with the point extras. Each content swap sets the toolbar title and closes the
 * drawer. Drawer levels go on the back stack and are popped by the parent row. currentMember is
 * loaded at creation and again on each restart, and a change of access token is pushed to both
 * member listeners.
 */
package tallevex.besi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

import tallevex.besi.Bookmark.BookmarkActivity;
import tallevex.besi.Category.Category;
import tallevex.besi.Category.CategoryFragment;
import tallevex.besi.Category.CategoryHorizontalAdapter;
import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.Config;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.Member.LoginActivity;
import tallevex.besi.Member.Member;
import tallevex.besi.Member.MemberDataSource;
import tallevex.besi.Member.MemberListener;
import tallevex.besi.Member.ProfileActivity;
import tallevex.besi.Member.RegistrationActivity;
import tallevex.besi.Order.OrderListActivity;
import tallevex.besi.Product.Product;
import tallevex.besi.Product.ProductCategoryAdapter;
import tallevex.besi.Product.ProductDetailActivity;
import tallevex.besi.Product.ProductFragment;
import tallevex.besi.Product.ProductGridAdapter;

/**
 * The main screen: the home page or a product list as content, the category drawer beside it.
 * The fragments report navigation here; login and logout reach them through memberListener
 * (the content) and drawerMemberListener (the drawer), which they set when attached.
 */
public class MainActivity extends AppCompatActivity implements HomeFragment.Listener,
        CategoryFragment.CategorySelectListener, CategoryHorizontalAdapter.CategoryClickedListener,
        ProductGridAdapter.ProductSelectedListener, ProductCategoryAdapter.Listener {
    /**
     * onRestart calls both listeners when the token changes, and onLogout calls the drawer's, so
     * each must be set before those run.
     */
    public MemberListener memberListener;
    public MemberListener drawerMemberListener;

    private DrawerLayout drawerLayout;
    private TextView title;
    private Member currentMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image loader is a process-wide singleton, so a recreated activity finds it already
        // set up and skips the second init.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        setContentView(R.layout.activity_main);
        CT.statusBar(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.txt_main_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.label_open_menu, R.string.label_close_menu);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // This is read before any fragment is built because the home and product fragments receive
        // it; it is null when nobody is logged in.
        currentMember = Member.getInstance(this);
        // On recreation the fragment manager restores both containers itself. Building them only
        // on a fresh start keeps the restored fragments and their state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_drawer, CategoryFragment.newInstance()).commit();
            // The product page's breadcrumb opens a category here.
            if (getIntent().hasExtra(Api.PARAM_CATEGORY_ID)) {
                showProducts(getIntent().getIntExtra(Api.PARAM_CATEGORY_ID, 0), getIntent().getStringExtra(Api.PARAM_NAME));
            } else {
                showHome();
            }
        }
        // This runs on every creation, recreation included, so the cached config is refreshed each
        // time the activity is made.
        fetchConfig();
    }

    /**
     * Caches the shop's configuration the way the checkout screens do, and hands it to the drawer,
     * whose links need it.
     */
    private void fetchConfig() {
        RequestParams params = new RequestParams();
        params.put(Api.PARAM_CLIENT_ID, Api.CLIENT_ID);
        Api.showLogRequestUrl(Api.USER_GLOBAL_CONFIG, params);
        new RequestToServer(Api.USER_GLOBAL_CONFIG, params).getJsonObject(new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean success, JSONObject response) {
                // success only says that a JSON object came back; isResponseSuccess checks the
                // server's verdict carried in the body.
                if (success && Api.isResponseSuccess(response)) {
                    try {
                        JSONObject config = new JSONObject();
                        // Only the reply's data object is kept, wrapped with the current date. A
                        // reply without data makes getJSONObject throw JSONException, and then
                        // nothing is stored.
                        config.put(Api.PARAM_DATE_REQUEST, CT.currentDate());
                        config.put(Api.JSON_DATA, response.getJSONObject(Api.JSON_DATA));
                        Config.storeConfigToLocal(MainActivity.this, config.toString());
                        // The instanceof test also passes over null, which is what
                        // findFragmentById returns when the drawer container is empty. A child
                        // level is a CategoryFragment too and gets told as well.
                        Fragment drawer = getSupportFragmentManager().findFragmentById(R.id.container_drawer);
                        if (drawer instanceof CategoryFragment) {
                            ((CategoryFragment) drawer).initConfig();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The content replace is not added to the back stack, so Back never returns to an earlier
     * content page. Back only pops drawer levels and then leaves the activity.
     */
    private void showContent(Fragment fragment, String text) {
        title.setText(text);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_content, fragment).commit();
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void showHome() {
        showContent(HomeFragment.newInstance(currentMember), getString(R.string.app_name));
    }

    /**
     * onAllClicked sends id 0 with the app name as the title; the other callers pass a category's
     * own id and name.
     */
    private void showProducts(int categoryId, String name) {
        Bundle args = new Bundle();
        args.putInt(Api.PARAM_CATEGORY_ID, categoryId);
        showContent(ProductFragment.newInstance(args, currentMember), name);
    }

    /**
     * The members' point list, from which products are redeemed.
     */
    private void showPoints(int lastPoint) {
        // Besides id -1, the fragment gets the starting point count and a boolean flag, and the
        // title is always the app name.
        Bundle args = new Bundle();
        args.putInt(Api.PARAM_CATEGORY_ID, -1);
        args.putInt("Point", lastPoint);
        args.putBoolean("FRESH N JUMP", true);
        showContent(ProductFragment.newInstance(args, currentMember), getString(R.string.app_name));
    }

    /**
     * Home for id 0; a category with children opens their level in the drawer; any other shows its
     * products.
     */
    @Override
    public void onCategoryClicked(Category category) {
        if (category.getId() == 0) {
            showHome();
        } else if (category.getChild() != null && category.getChild().size() > 0) {
            Bundle args = new Bundle();
            args.putInt(Api.PARAM_PARENT_ID, category.getId());
            args.putString(Api.PARAM_PARENT_NAME, category.getName());
            args.putSerializable(Api.JSON_CHILD, category.getChild());
            // The child level goes on the back stack, so onParentClicked or Back pops it and the
            // parent level shows again; the content is left as it was.
            getSupportFragmentManager().beginTransaction().replace(R.id.container_drawer, CategoryFragment.newInstance(args))
                    .addToBackStack(null).commit();
        } else {
            showProducts(category.getId(), category.getName());
        }
    }

    @Override
    public void onCategoryClick(Category category) {
        showProducts(category.getId(), category.getName());
    }

    @Override
    public void onParentClicked() {
        // This pops the last drawer level; at the top level the stack is empty and nothing
        // happens.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onAllClicked() {
        showProducts(0, getString(R.string.app_name));
    }

    @Override
    public void onFnjClicked(int lastPoint) {
        showPoints(lastPoint);
    }

    @Override
    public void onRedeemClicked() {
        // The count comes from the shared Api.lastPoint, whereas onFnjClicked gets its count from
        // the caller.
        showPoints(Api.lastPoint);
    }

    @Override
    public void onProductClicked(Product product) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        // The product travels as JSON text, which the detail screen parses again; onPointClicked
        // sends the same text plus a true "Point" flag.
        intent.putExtra(Api.JSON_PRODUCT_DATA, product.getJson().toString());
        startActivity(intent);
    }

    @Override
    public void onPointClicked(Product product) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra(Api.JSON_PRODUCT_DATA, product.getJson().toString());
        intent.putExtra("Point", true);
        startActivity(intent);
    }

    @Override
    public void onLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public void onRegister() {
        startActivity(new Intent(this, RegistrationActivity.class));
    }

    @Override
    public void onAkunClicked() {
        // A logged-in member gets the profile screen, anyone else the login screen.
        startActivity(new Intent(this, currentMember != null ? ProfileActivity.class : LoginActivity.class));
    }

    @Override
    public void onBookmarkClicked() {
        // REORDER_TO_FRONT brings an existing bookmark screen forward instead of stacking a second
        // one.
        startActivity(new Intent(this, BookmarkActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    @Override
    public void onOrderClicked() {
        startActivity(new Intent(this, OrderListActivity.class));
    }

    /**
     * Forgets the member here and on the server, then shows the home page without the member.
     */
    @Override
    public void onLogout() {
        MemberDataSource memberDS = new MemberDataSource(this);
        try {
            memberDS.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // doLogout deletes the stored member and the bookmarks before the request goes out, so the
        // local logout stands whatever the server replies; the toast reports only the server's
        // side.
        currentMember.doLogout(this, memberDS, new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean success, JSONObject response) {
                Toast.makeText(getApplicationContext(), success && Api.isResponseSuccess(response)
                        ? getString(R.string.alert_logout_success) : Api.getResponseMessage(response), Toast.LENGTH_SHORT).show();
            }
        });
        // Local product data is cleared and the member is dropped here without waiting for the
        // reply. The drawer is told directly, and the new home page is built with the null member.
        Product.deleteLocalData(this);
        currentMember = null;
        drawerMemberListener.onMemberLogin(null);
        showHome();
    }

    /**
     * A login or logout made on another screen, the drawer's own login included, is stored;
     * coming back, the drawer and the content follow the stored member when it has changed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // The old token is taken before reloading. TextUtils.equals treats two nulls as equal, so
        // a member still logged out, or logged in with the same token, triggers no calls. For
        // example, null before and a stored member after means a login happened on another screen,
        // and both listeners get that member.
        String token = currentMember != null ? currentMember.getAccessToken() : null;
        currentMember = Member.getInstance(this);
        if (!TextUtils.equals(token, currentMember != null ? currentMember.getAccessToken() : null)) {
            memberListener.onMemberLogin(currentMember);
            drawerMemberListener.onMemberLogin(currentMember);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does Back pop a drawer
        // level or leave the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
