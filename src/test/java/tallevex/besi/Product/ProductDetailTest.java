/*
 * Opens the product page under Robolectric with fixed qualifiers, against the TestServer class
 * rule. It checks what the page shows, where its taps lead and how variants reach the cart.
 * product and startImageLoader are static so the photo tests reuse them. open hands the page the
 * list's JSON under a changed title and waits until the server's title replaces it, so later
 * assertions see server data. variant, order and cartIcon find variant rows, the quantity dialog
 * and the cart badge. The last tests build Product and ColorListAdapter directly to check tier
 * pricing and colour names.
 */
package tallevex.besi.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tallevex.besi.Bookmark.BookmarkActivity;
import tallevex.besi.Cart.CartActivity;
import tallevex.besi.Color.Color;
import tallevex.besi.Color.ColorListAdapter;
import tallevex.besi.Global.Api;
import tallevex.besi.MainActivity;
import tallevex.besi.Member.LoginActivity;
import tallevex.besi.Member.ProfileActivity;
import tallevex.besi.Photo.PhotoViewerActivity;
import tallevex.besi.R;
import tallevex.besi.TestServer;

/**
 * The product page, opened as the product list opens it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProductDetailTest {
    /**
     * Kept so a test can pause and resume the same page after logging in.
     */
    private ActivityController<ProductDetailActivity> controller;
    private ProductDetailActivity page;

    @ClassRule
    public static final TestServer SERVER = new TestServer();

    /**
     * The server's JSON of the product, as the list holds it.
     */
    public static JSONObject product(int id) throws Exception {
        // Posts the client ID to the detail path for this ID and unwraps the product object.
        return TestServer.post(Api.PRODUCT_DETAIL + "/" + id, Api.PARAM_CLIENT_ID, Api.CLIENT_ID).getJSONObject(Api.JSON_PRODUCT);
    }

    /**
     * Sets up the image loader as MainActivity, which the user comes through, does.
     */
    public static void startImageLoader() {
        // ImageLoader is a process-wide singleton. The guard leaves the first configuration in
        // place when several tests call this.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
    }

    /**
     * Opens the page with the list's copy under an old name, and waits for the server's copy, which
     * replaces the product.
     */
    private void open(JSONObject product) throws Exception {
        startImageLoader();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
        // Copies the JSON before renaming it, so the caller's object keeps the real title that the
        // await compares against.
        intent.putExtra(Api.JSON_PRODUCT_DATA, new JSONObject(product.toString()).put(Api.PARAM_TITLE, "Old name").toString());
        controller = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
        page = controller.get();
        // The title changes from "Old name" only once the server's copy has replaced the product.
        TestServer.await("the server's copy", () -> text(R.id.txt_title).equals(product.getString(Api.PARAM_TITLE)));
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private TableRow variant(int row) {
        // Variant rows sit at every other child from child 2 on: row 1 is child 2 and row 2 is
        // child 4. Six children, as in opensFromTheIdAloneWithTheServersVariants, therefore hold
        // two variants.
        return (TableRow) ((TableLayout) page.findViewById(R.id.table_layout)).getChildAt(2 * row);
    }

    /**
     * Orders the variant of this row (1 for the first) in the quantity dialog after tapping these
     * buttons of it.
     */
    private void order(int row, int... buttons) {
        // The order card opens the quantity dialog, which is then taken as the latest dialog
        // shown.
        variant(row).findViewById(R.id.crd_order).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        for (int button : buttons) {
            dialog.findViewById(button).performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main thread, so the toast and the badge are updated
        // before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View cartIcon() {
        // The cart menu item's action view holds the count badge and the tappable cart container.
        return ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_shopping_cart).getActionView();
    }

    private String next() {
        // Consumes the started intent, so each call checks the next navigation in turn.
        return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheProductAndOrdersVariants() throws Exception {
        JSONObject product = product(107);
        open(product);
        // Prices appear with dots between thousands, as in 150.000.
        assertEquals("150.000", text(R.id.txt_price));
        // The description is shown as rendered HTML, so it is compared with Html.fromHtml's text.
        assertEquals(Html.fromHtml(product.getString(Api.PARAM_CONTENT)).toString(), text(R.id.txt_description));
        assertEquals(3, ((ViewPager) page.findViewById(R.id.vpg_product_photos)).getAdapter().getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.cpi_product_photos).getVisibility());
        ViewGroup tiers = (ViewGroup) page.findViewById(R.id.container_whole_sale_list);
        // Three wholesale tier rows; the second covers quantities 50 to 199.
        assertEquals(3, tiers.getChildCount());
        assertEquals("50 - 199", ((TextView) tiers.getChildAt(1).findViewById(R.id.txt_qty_range)).getText().toString());

        ((ViewPager) page.findViewById(R.id.vpg_product_photos)).getChildAt(0).findViewById(R.id.container_photo).performClick();
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(3, new JSONArray(viewer.getStringExtra(Api.JSON_PHOTOS)).length());

        LinearLayout crumbs = (LinearLayout) page.findViewById(R.id.lin_breadcrumb);
        assertEquals("Bars", ((TextView) crumbs.getChildAt(0)).getText().toString());
        // The third breadcrumb child opens the main screen on category 16, named Deformed Bars.
        crumbs.getChildAt(2).performClick();
        Intent main = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(16, main.getIntExtra(Api.PARAM_CATEGORY_ID, 0));
        assertEquals("Deformed Bars", main.getStringExtra(Api.PARAM_NAME));

        // The dialog starts at 1, so three pluses and one minus leave 3, which the badge shows.
        // order(2) with no taps then adds 1, giving 4.
        order(1, R.id.btn_plus, R.id.btn_plus, R.id.btn_plus, R.id.btn_min);
        assertEquals("Besi Ulir 13 mm " + page.getString(R.string.alert_product_added), ShadowToast.getTextOfLatestToast());
        assertEquals("3", ((TextView) cartIcon().findViewById(R.id.txt_qty)).getText().toString());
        order(2);
        assertEquals("4", ((TextView) cartIcon().findViewById(R.id.txt_qty)).getText().toString());
        // Adding shows a popup window as well as the toast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // Row 2 now shows its quantity in the cart as "1x".
        assertEquals("1x", ((TextView) ((ViewGroup) variant(2).getChildAt(1)).getChildAt(0)).getText().toString());

        page.findViewById(R.id.img_share).performClick();
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the product's link, built from the server's base address and the
        // product slug.
        assertEquals("http://127.0.0.1:8765/product/besi-ulir-13-mm", share.getStringExtra(Intent.EXTRA_TEXT));

        // No one is logged in yet, so bookmark leads to login.
        page.findViewById(R.id.img_bookmark).performClick();
        assertEquals(LoginActivity.class.getName(), next());
        cartIcon().findViewById(R.id.item_cart_container).performClick();
        assertEquals(CartActivity.class.getName(), next());
        shadowOf(page).clickMenuItem(R.id.action_bookmark);
        assertEquals(BookmarkActivity.class.getName(), next());
        shadowOf(page).clickMenuItem(R.id.action_search);
        assertEquals(SearchProductActivity.class.getName(), next());
        shadowOf(page).clickMenuItem(R.id.action_member);
        assertEquals(LoginActivity.class.getName(), next());
        // After logging in, pause and resume make the page read the login state again; the member
        // item then opens the profile instead of login.
        TestServer.logIn(page, "detail@example.com");
        controller.pause().resume();
        shadowOf(page).clickMenuItem(R.id.action_member);
        assertEquals(ProfileActivity.class.getName(), next());
    }

    @Test
    public void stockAndRepeatsAreChecked() throws Exception {
        open(product(108));
        assertEquals("212.000", text(R.id.txt_price));
        // Product 108 shows its final price and an old price prefixed with "Rp".
        assertEquals("Rp 228.000", text(R.id.txt_price_old));
        int[] twelvePluses = new int[12];
        Arrays.fill(twelvePluses, R.id.btn_plus);
        // Twelve pluses from 1 ask for 13, more than variant 2 can supply. The stock alert appears
        // and the badge stays hidden because nothing was added.
        order(2, twelvePluses);
        assertEquals(page.getString(R.string.alert_stock_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, cartIcon().findViewById(R.id.txt_qty).getVisibility());
        variant(1).findViewById(R.id.crd_order).performClick();
        AlertDialog emptied = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) emptied.findViewById(R.id.edt_quantity)).setText("");
        emptied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, cartIcon().findViewById(R.id.txt_qty).getVisibility());
        order(1);
        // Ordering the same variant a second time gives the already-in-cart alert and leaves the
        // count at 1.
        order(1);
        assertEquals(page.getString(R.string.alert_product_on_cart), ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) cartIcon().findViewById(R.id.txt_qty)).getText().toString());

        // Opening again replaces controller and page with product 118, which is sold out.
        open(product(118));
        assertEquals(View.VISIBLE, page.findViewById(R.id.container_indicator_sold_out).getVisibility());
        order(1);
        assertEquals(page.getString(R.string.alert_stock_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensFromTheIdAloneWithTheServersVariants() throws Exception {
        // Opened with only the ID extra; the title and variants can then come only from the
        // server.
        startImageLoader();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
        intent.putExtra(Api.PARAM_ID, 107);
        controller = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
        page = controller.get();
        TestServer.await("the server's copy", () -> text(R.id.txt_title).equals("Besi Ulir 13 mm"));
        // Six table children hold two variant rows, at children 2 and 4.
        assertEquals(6, ((TableLayout) page.findViewById(R.id.table_layout)).getChildCount());
        order(2);
        assertEquals("1", ((TextView) cartIcon().findViewById(R.id.txt_qty)).getText().toString());
    }

    @Test
    public void wholesaleTierFollowsTheQuantity() throws Exception {
        Product tiers = new Product(product(107));
        // Each pair is a quantity and the unit price expected. 5 keeps the list price 150000. 10
        // and 49 get 145000. 60 falls in the 50 to 199 tier at 141000, and 250 gets 138000.
        int[][] quantityAndPrice = {{5, 150000}, {10, 145000}, {49, 145000}, {60, 141000}, {250, 138000}};
        for (int[] row : quantityAndPrice) {
            tiers.setPriceUse(row[0]);
            assertEquals("quantity " + row[0], row[1], tiers.getPriceUse(), 0);
        }
        Product openTier = new Product(product(115));
        // At 12 the used price drops to 335000 while getPrice keeps 345000, so setPriceUse changes
        // only the used price.
        openTier.setPriceUse(12);
        assertEquals(335000, openTier.getPriceUse(), 0);
        assertEquals(345000, openTier.getPrice(), 0);
    }

    @Test
    public void noFinalPriceKeepsTheListPriceAndTierPricesKeepTheirFraction() throws Exception {
        JSONObject json = product(107);
        // With no final price the used price falls back to the list price, 150000.
        json.remove(Api.PARAM_PRICE_FINAL);
        // The first tier's price is given a fraction; at quantity 10 it must come back as
        // 144999.5, not rounded.
        json.getJSONArray(Api.JSON_WHOLE_SALE_PRICE).getJSONObject(0).put(Api.PARAM_PRICE, 144999.5);
        Product product = new Product(json);
        assertEquals(150000, product.getPriceUse(), 0);
        product.setPriceUse(10);
        assertEquals(144999.5, product.getPriceUse(), 0);
    }

    @Test
    public void colourListShowsTheColourNames() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ColorListAdapter colours = new ColorListAdapter(parent.getContext(), Arrays.asList(Color.getAllColor()));
        // Position 0 of the full colour list is "All".
        assertEquals("All", ((TextView) colours.getView(0, null, parent).findViewById(R.id.txt_title)).getText().toString());
    }
}
