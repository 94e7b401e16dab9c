/*
 * Drives the cart screen under Robolectric with products fetched from the local test server.
 * fillCart puts lines into the Cart store as the product page does, openCart builds the screen
 * over them, and the tests press the buttons, edit quantity fields and read the totals. The
 * expected amounts rest on the prices, weights and stock the server returns for products 107, 121
 * and 133. The screen saves its changes to the store, so a new Cart(context) reads back what it
 * did.
 */
package tallevex.besi.Cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import tallevex.besi.Global.Api;
import tallevex.besi.Member.LoginActivity;
import tallevex.besi.Order.ListAlamatActivity;
import tallevex.besi.Product.Product;
import tallevex.besi.Product.ProductDetailActivity;
import tallevex.besi.R;
import tallevex.besi.TestServer;

/**
 * The cart screen: its lines, their quantities within stock, the totals, and the way to checkout.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    @ClassRule
    public static final TestServer SERVER = new TestServer();

    /**
     * Robolectric's application context, shared by the store, the helpers and the intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private CartActivity cart;

    /**
     * Puts products in the cart as the product page does, each given as product ID, label row and
     * quantity, and returns the cart that added them.
     */
    public static Cart fillCart(Context context, int... productRowQuantity) throws Exception {
        // Initialised only when not yet done, so later calls in the same process skip it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
        Cart cart = new Cart(context);
        // Cart.imageNotif gets a bare View built on the context, as no screen holds this cart.
        cart.imageNotif = new View(context);
        // Arguments come in threes: 107, 0, 2 adds product 107 with its label row 0 at quantity 2.
        for (int i = 0; i < productRowQuantity.length; i += 3) {
            JSONObject product = TestServer.post(Api.PRODUCT_DETAIL + "/" + productRowQuantity[i],
                    Api.PARAM_CLIENT_ID, Api.CLIENT_ID).getJSONObject(Api.JSON_PRODUCT);
            // Only the chosen label goes to the cart, wrapped in a one-element array.
            JSONArray label = new JSONArray().put(product.getJSONArray(Api.JSON_LABEL).getJSONObject(productRowQuantity[i + 1]));
            cart.add(new Product(product), productRowQuantity[i + 2], label);
        }
        return cart;
    }

    private void openCart() {
        // Builds and resumes a fresh screen on each call, replacing the earlier reference.
        cart = Robolectric.buildActivity(CartActivity.class,
                new Intent(context, CartActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup().get();
    }

    private ListView list() {
        return (ListView) cart.findViewById(R.id.list_cart);
    }

    private View row(int position) {
        // Builds the row view anew from the adapter, so each call shows the current data rather
        // than a view the list still holds.
        return list().getAdapter().getView(position, null, list());
    }

    private String text(int id) {
        return ((TextView) cart.findViewById(id)).getText().toString();
    }

    @Test
    public void linesChangeAndTheTotalsFollow() throws Exception {
        // Two lines: 107 label 0 times 2 and 133 label 1 times 3, for 300.000 plus 294.000.
        fillCart(context, 107, 0, 2, 133, 1, 3);
        openCart();
        assertEquals(2, list().getCount());
        assertEquals("Rp 594.000", text(R.id.txt_total));
        assertEquals("Total akumulasi berat : 59.16 KG", text(R.id.txt_total_weight));

        row(0).findViewById(R.id.btn_inc_qty).performClick();
        assertEquals("Rp 744.000", text(R.id.txt_total));
        assertEquals("Total akumulasi berat : 71.64 KG", text(R.id.txt_total_weight));

        // A tap on the row, outside its buttons, opens that product's page with its JSON in the
        // extra.
        row(0).performClick();
        Intent product = shadowOf(cart).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(107, new JSONObject(product.getStringExtra(Api.JSON_PRODUCT_DATA)).getInt(Api.PARAM_ID));

        row(1).findViewById(R.id.btn_remove).performClick();
        row(0).findViewById(R.id.btn_remove).performClick();
        assertEquals(0, list().getCount());
        // An empty cart shows the empty view and hides the checkout button.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.container_empty_cart).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.btn_next).getVisibility());
        assertEquals("Rp 0", text(R.id.txt_total));
    }

    @Test
    public void quantitiesStayWithinStockAndWholesalePricesCount() throws Exception {
        // D13 6 m costs 145.000 a piece from 10 pieces of the product; hollow 1.6 mm has 45 in stock.
        fillCart(context, 107, 1, 10, 133, 1, 3);
        openCart();
        // 10 × 145.000 + 3 × 98.000 = 1.744.000.
        assertEquals("Rp 1.744.000", text(R.id.txt_total));
        // At 9 pieces the wholesale price is gone: 9 × 150.000 + 294.000 = 1.644.000.
        row(0).findViewById(R.id.btn_dec_qty).performClick();
        assertEquals("Rp 1.644.000", text(R.id.txt_total));

        EditText quantity = (EditText) row(1).findViewById(R.id.edt_quantity);
        // 500 is clamped to the 45 in stock: 1.350.000 + 45 × 98.000 = 5.760.000.
        quantity.setText("500");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Rp 5.760.000", text(R.id.txt_total));
        // At the stock limit the plus button changes nothing.
        row(1).findViewById(R.id.btn_inc_qty).performClick();
        assertEquals("45", ((EditText) row(1).findViewById(R.id.edt_quantity)).getText().toString());
        // 9 + 45 = 54, read from a new Cart, so the clamped quantity was saved.
        assertEquals(54, new Cart(context).getTotalQuantity());

        // The row is built again, so the field is read after the earlier edit.
        quantity = (EditText) row(1).findViewById(R.id.edt_quantity);
        quantity.setText("1");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The minus button stops at 1, leaving 1.350.000 + 98.000 = 1.448.000.
        row(1).findViewById(R.id.btn_dec_qty).performClick();
        assertEquals("1", ((EditText) row(1).findViewById(R.id.edt_quantity)).getText().toString());
        assertEquals("Rp 1.448.000", text(R.id.txt_total));
    }

    @Test
    public void aLineAddedThenRemovedOnTheSameCartIsGone() throws Exception {
        // deleteData runs on the same Cart object that added the lines; a new Cart must see the
        // line gone.
        Cart filled = fillCart(context, 107, 0, 2, 133, 1, 3);
        filled.deleteData(filled.getItems().get(1));
        Cart stored = new Cart(context);
        assertEquals(1, stored.getItems().size());
        assertEquals(107, stored.getItems().get(0).getId());
        assertEquals(2, stored.getTotalQuantity());
    }

    @Test
    public void checkoutLogsInFirstThenAsksWhereToShip() throws Exception {
        // Without a login, the checkout button opens the login screen for a result.
        fillCart(context, 121, 0, 1);
        openCart();
        cart.findViewById(R.id.btn_next).performClick();
        ShadowActivity.IntentForResult login = shadowOf(cart).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        TestServer.logIn(context, "keranjang@besi.example");
        // Api.LOGIN_SUCCESS as result code, with a member now stored, sends the cart on to the
        // address list.
        shadowOf(cart).receiveResult(login.intent, Api.LOGIN_SUCCESS, new Intent());
        assertEquals(ListAlamatActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

        // Once logged in, the button goes straight to the address list.
        cart.findViewById(R.id.btn_next).performClick();
        assertEquals(ListAlamatActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }
}
