/*
 * Each test first runs openBars, which starts MainActivity on category 14 and waits for a grid of
 * 10 products, the first page. The helpers look the grid and its ProductGridAdapter up again at
 * every call. One test pages, refreshes and clicks a product, checking the intent it starts; the
 * other drives the sort and filter dialogs and checks the lists the server sends back.
 */
package tallevex.besi.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import tallevex.besi.Global.Api;
import tallevex.besi.MainActivity;
import tallevex.besi.R;
import tallevex.besi.TestServer;

/**
 * A category's products in MainActivity: paging, refresh, sort, filter and the way to a product.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProductListTest {
    private MainActivity main;

    /**
     * JUnit starts the server once, before openBars first runs, and stops it after the last test
     * of the class.
     */
    @ClassRule
    public static final TestServer SERVER = new TestServer();

    /**
     * Opens the Bars category (12 products) the way the product page's breadcrumb does.
     */
    @Before
    public void openBars() throws Exception {
        Intent intent = new Intent().putExtra(Api.PARAM_CATEGORY_ID, 14).putExtra(Api.PARAM_NAME, "Bars");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The adapter check comes first so products() is not reached while the grid has none; 10
        // of Bars' 12 products make the first page.
        TestServer.await("the first page", () -> grid().getAdapter() != null && products().getCount() == 10);
    }

    private GridViewWithHeaderAndFooter grid() {
        return (GridViewWithHeaderAndFooter) main.findViewById(R.id.grd_product_list);
    }

    private ProductGridAdapter products() {
        // The grid wraps its adapter for headers and footers, so the product adapter is reached
        // through getOriginalAdapter.
        return (ProductGridAdapter) grid().getOriginalAdapter();
    }

    @Test
    public void pagesRefreshesAndOpensAProduct() throws Exception {
        grid().setSelection(products().getCount());
        grid().fling(5000);
        // Three seconds of looper time let the scroll and fling finish; the next page then brings
        // 10 + 2 = 12.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestServer.await("the second page", () -> products().getCount() == 12);

        // A pull calls the listener when the spinner's animation ends, which Robolectric does not draw.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.list_product_container))).onRefresh();
        // A refresh reloads from the first page, so the count drops from 12 back to 10 instead of
        // growing.
        TestServer.await("the refreshed first page", () -> products().getCount() == 10);

        grid().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The last assertion pairs child 2 with item 0, so two child views come ahead of the first
        // product's view.
        grid().getChildAt(2).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(products().getItem(0).getId(), new JSONObject(detail.getStringExtra(Api.JSON_PRODUCT_DATA)).getInt(Api.PARAM_ID));
    }

    /**
     * Idling lets the click's dialog show; ShadowAlertDialog then gives the latest dialog created.
     */
    private AlertDialog openDialog(int button) {
        main.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void filter(String keyword, String min, String max) throws Exception {
        AlertDialog dialog = openDialog(R.id.btn_filter);
        ((EditText) dialog.findViewById(R.id.edt_keyword)).setText(keyword);
        ((EditText) dialog.findViewById(R.id.edt_price_min)).setText(min);
        ((EditText) dialog.findViewById(R.id.edt_price_max)).setText(max);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waiting on the spinner rather than on a count lets the wait end on any result, including
        // an empty list.
        TestServer.await("the filtered list", () -> !((SwipeRefreshLayout) main.findViewById(R.id.list_product_container)).isRefreshing());
    }

    @Test
    public void sortAndFilterAskTheServerAgain() throws Exception {
        AlertDialog sort = openDialog(R.id.btn_sort);
        ((ListView) sort.findViewById(R.id.list_sort)).getChildAt(1).performClick();
        sort.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Option 1 of the sort list puts product 101 first; the loop then checks that every pair
        // of loaded neighbours is in rising getPriceUse order.
        TestServer.await("the cheapest first", () -> products().getItem(0).getId() == 101);
        for (int i = 1; i < products().getCount(); i++) {
            assertTrue(products().getItem(i - 1).getPriceUse() <= products().getItem(i).getPriceUse());
        }

        // The keyword and the price range 100000 to 300000 leave products 107 and 108, so the
        // empty notice stays hidden.
        filter("ulir", "100000", "300000");
        assertEquals(2, products().getCount());
        assertEquals(107, products().getItem(0).getId());
        assertEquals(108, products().getItem(1).getId());
        assertEquals(View.GONE, main.findViewById(R.id.container_empty_info).getVisibility());

        // An empty minimum leaves only the upper bound of 100000; nothing matches, so the empty
        // notice shows.
        filter("kawat", "", "100000");
        assertEquals(0, products().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.container_empty_info).getVisibility());
    }
}
