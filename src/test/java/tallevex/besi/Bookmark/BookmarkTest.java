/*
 * Exercises bookmarks under Robolectric against the local test server: the heart on a product
 * page, the bookmark screen's paging, pull-to-refresh, removal and navigation, the list adapter's
 * use of cached rows, and the login guard. The helpers read a member's wishlist straight from the
 * server and add or delete bookmarks through the API, so a test can set up server state and then
 * check that the screen and the local Bookmark store agree with it. Server effects are checked
 * with TestServer.await, since the app's requests finish asynchronously.
 */
package tallevex.besi.Bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tallevex.besi.Cart.CartActivity;
import tallevex.besi.Global.Api;
import tallevex.besi.MainActivity;
import tallevex.besi.Member.LoginActivity;
import tallevex.besi.Member.Member;
import tallevex.besi.Member.ProfileTest;
import tallevex.besi.Product.Product;
import tallevex.besi.Product.ProductDetailActivity;
import tallevex.besi.R;
import tallevex.besi.TestServer;

/**
 * Bookmarks: the product page's heart and the bookmark screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    /**
     * As a ClassRule, JUnit applies it around the whole class rather than around each test.
     */
    @ClassRule
    public static final TestServer SERVER = new TestServer();

    /**
     * Asks for up to 100 rows so that one reply covers every bookmark these tests make; the result
     * keeps the server's order.
     */
    private static List<Integer> wishlist(Member member) throws Exception {
        JSONArray data = TestServer.post(Api.USER_WISHLIST, Api.PARAM_ACCESS_TOKEN, member.getAccessToken(),
                Api.PARAM_COUNT, "100").getJSONArray(Api.JSON_DATA);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            ids.add(data.getJSONObject(i).getInt(Api.PARAM_ID));
        }
        return ids;
    }

    /**
     * Changes the server's wishlist behind the app's back; type is Bookmark.ADD or
     * Bookmark.DELETE.
     */
    private static void bookmark(Member member, int productId, String type) throws Exception {
        TestServer.post(Api.USER_BOOKMARK, Api.PARAM_ACCESS_TOKEN, member.getAccessToken(),
                Api.PARAM_PRODUCT_ID, String.valueOf(productId), Api.PARAM_TYPE, type);
    }

    /**
     * Reads the product ID of the adapter's item, not of a view, so it works for rows the ListView
     * has not laid out.
     */
    private static int row(ListView list, int position) {
        return ((Product) list.getAdapter().getItem(position)).getId();
    }

    /**
     * What the layout does when a finger pulls the list down: Robolectric runs no view animation,
     * at whose end the layout calls its listener, so the test calls it.
     */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // Depends on the support library keeping this private field name; getDeclaredField throws
        // NoSuchFieldException otherwise.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Sets the refreshing state first, as a real pull does before the listener runs.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void heartSavesTheBookmarkAndTakesItBack() throws Exception {
        // Logging in first matters: the heart also writes to the server with this member's access
        // token.
        Member member = TestServer.logIn(RuntimeEnvironment.getApplication(), "wati@example.com");
        ProductDetailActivity page = ProfileTest.openProduct(103);
        ImageView heart = page.findViewById(R.id.img_bookmark);
        // The icon and the local store change at once on click, while the server's wishlist
        // follows later, hence the await below.
        heart.performClick();
        assertEquals(R.mipmap.like_icon_active, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // A new Bookmark reads the stored bookmarks afresh, so this checks what was saved, not the
        // view's state.
        assertEquals(103, new Bookmark(page).getProducts().get(0).getId());
        TestServer.await("the server's wishlist", () -> wishlist(member).contains(103));

        // The second click undoes the first: plain icon, empty local store, empty server wishlist.
        heart.performClick();
        assertEquals(R.mipmap.like_icon, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertTrue(new Bookmark(page).getProducts().isEmpty());
        TestServer.await("the server's wishlist", () -> wishlist(member).isEmpty());
    }

    @Test
    public void bookmarkScreenPagesRefreshesAndRemoves() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Member member = TestServer.logIn(context, "yani@example.com");
        // Twelve bookmarks, 101 to 112, so the first page of ten is full and the second page holds
        // the last two.
        for (int id = 101; id <= 112; id++) {
            bookmark(member, id, Bookmark.ADD);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().findFragmentById(R.id.container_drawer).getView().findViewById(R.id.btn_bookmark).performClick();
        BookmarkActivity screen = Robolectric.buildActivity(BookmarkActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.list_bookmark);
        // Ten products plus one more adapter row beyond them.
        TestServer.await("the first page", () -> list.getAdapter().getCount() == 10 + 1);
        // 112, the last one added, comes first, so the list runs from newest to oldest.
        assertEquals(112, row(list, 0));
        // Rows shown on the screen are also kept in the local Bookmark store.
        assertTrue(new Bookmark(context).isProductExist((Product) list.getAdapter().getItem(9)));

        // Selecting the tenth row and idling the looper lets the selection take effect before the
        // fling reaches the list's end, which asks for the next page.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        list.fling(2000);
        TestServer.await("the next page", () -> list.getAdapter().getCount() == 12 + 1);
        // 101, the oldest, ends up as row 11, the twelfth product.
        assertEquals(101, row(list, 11));

        // These server changes stay invisible until the pull refreshes the list: 112 then
        // disappears and 115 comes first.
        bookmark(member, 112, Bookmark.DELETE);
        bookmark(member, 115, Bookmark.ADD);
        pull((SwipeRefreshLayout) screen.findViewById(R.id.container_bookmark));
        TestServer.await("the refreshed list", () -> row(list, 0) == 115);

        // Removing 115 updates the list at once, leaving 111 first; the empty view stays hidden
        // because rows remain.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_remove).performClick();
        assertEquals(111, row(list, 0));
        assertEquals(View.GONE, screen.findViewById(R.id.container_empty_bookmark).getVisibility());
        TestServer.await("the server's wishlist", () -> !wishlist(member).contains(115));

        // The product's JSON travels in the extra, so the detail page opens on 111 without asking
        // for it again.
        list.getAdapter().getView(0, null, list).performClick();
        Intent product = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(111, new JSONObject(product.getStringExtra(Api.JSON_PRODUCT_DATA)).getInt(Api.PARAM_ID));
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_shopping_cart).getActionView()
                .findViewById(R.id.item_cart_container).performClick();
        // The cart icon in the toolbar is an action view whose inner container takes the click.
        assertEquals(CartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adapterOverGivenRowsAddsTheCachedOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.logIn(context, "dewi@example.com");
        BookmarkActivity screen = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        // 104 is cached in the local store while the adapter is handed only 105; the adapter
        // reports both, with the cached one after the given rows.
        new Bookmark(context).add(new Product(TestServer.post(Api.PRODUCT_DETAIL + "/104").getJSONObject(Api.JSON_PRODUCT)));
        ArrayList<Product> rows = new ArrayList<>();
        rows.add(new Product(TestServer.post(Api.PRODUCT_DETAIL + "/105").getJSONObject(Api.JSON_PRODUCT)));
        BookmarkListAdapter adapter = new BookmarkListAdapter(screen, rows);
        assertEquals(2, adapter.getCount());
        assertEquals(104, adapter.getItem(1).getId());
    }

    @Test
    public void bookmarksNeedALogin() throws Exception {
        // No member is logged in, so the bookmark menu item must still open the screen, which
        // refuses it.
        ProductDetailActivity page = ProfileTest.openProduct(103);
        shadowOf(page).clickMenuItem(R.id.action_bookmark);
        // Only create() runs, since the screen finishes itself there and starts the login screen.
        BookmarkActivity screen = Robolectric.buildActivity(BookmarkActivity.class, shadowOf(page).getNextStartedActivity()).create().get();
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
