/*
 * Runs the order confirmation screen and the Order sender against TestServer. Each test logs a
 * member in, fills the local cart through CartTest, takes the shipping intent from ShippingTest
 * and opens ConfirmationActivity2, waiting until its two payment methods load. The list_cart
 * ListView holds a header with the payment methods, one row per cart line and a footer with totals
 * and the next button. The helpers rebuild the first or last row from the adapter to read or tap
 * it. What the server stored is read back through the invoice API.
 */
package tallevex.besi.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tallevex.besi.Cart.Cart;
import tallevex.besi.Cart.CartTest;
import tallevex.besi.Global.Api;
import tallevex.besi.Member.Member;
import tallevex.besi.R;
import tallevex.besi.TestServer;
import tallevex.besi.Web.WebsiteViewerActivityHi;

/**
 * The confirmation: payment methods, totals, and the order the server checks, prices and answers.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    @ClassRule
    public static final TestServer SERVER = new TestServer();

    private final Context context = RuntimeEnvironment.getApplication();
    private ConfirmationActivity2 confirmation;

    private void open(Intent intent) throws Exception {
        confirmation = Robolectric.buildActivity(ConfirmationActivity2.class, intent).setup().get();
        TestServer.await("the payment methods", () -> payments().getCount() == 2);
    }

    private ListView payments() {
        return (ListView) header().findViewById(R.id.list_payment_method);
    }

    private View header() {
        ListView list = (ListView) confirmation.findViewById(R.id.list_cart);
        // Asks the adapter for a new view of the first row on each call instead of taking a child
        // of the ListView.
        return list.getAdapter().getView(0, null, list);
    }

    private String footer(int id) {
        ListView list = (ListView) confirmation.findViewById(R.id.list_cart);
        // The footer is the last adapter position, count minus one.
        return ((TextView) list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(id)).getText().toString();
    }

    /** Confirms the order in the dialog and returns the screen it opens, or null. */
    private Intent confirm() throws Exception {
        ListView list = (ListView) confirmation.findViewById(R.id.list_cart);
        list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.btn_next).performClick();
        // The next button only opens a dialog; the order is sent once its positive button is
        // clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The loading view turns GONE when the reply has been handled. A refused order starts no
        // activity, so null is returned then.
        TestServer.await("the order's reply", () -> confirmation.findViewById(R.id.content_loading).getVisibility() == View.GONE);
        return shadowOf(confirmation).getNextStartedActivity();
    }

    private JSONObject invoice(Member member, String number) throws Exception {
        return TestServer.post(Api.USER_ORDER_DETAIL, Api.PARAM_ACCESS_TOKEN, member.getAccessToken(),
                Api.PARAM_INVOICE_NUMBER, number).getJSONObject(Api.JSON_DATA);
    }

    @Test
    public void aConfirmedOrderEmptiesTheCartAndShowsTheServersMessage() throws Exception {
        Member member = TestServer.logIn(context, "pesan@besi.example");
        CartTest.fillCart(context, 107, 0, 2, 133, 1, 3);
        open(ShippingTest.ship(context, 2));
        // The cart total uses "Rp " with dots between thousands, here 594.000.
        assertEquals("Rp 594.000", footer(R.id.txt_total));
        assertEquals("JNE - REG", footer(R.id.txt_shipping_courier));
        // Subtracting the header and footer from the adapter count leaves the cart lines, two
        // here.
        assertEquals(2, ((ListView) confirmation.findViewById(R.id.list_cart)).getAdapter().getCount() - 2);

        Intent finish = confirm();
        assertEquals(OrderFinishActivity.class.getName(), finish.getComponent().getClassName());
        // A successful order clears the stored cart to an empty string.
        assertEquals("", Cart.getListFromLocal(context));
        // Keeps the bold part of the server's message as the invoice number; (?s) lets the match
        // cross line breaks, and the greedy leading .* settles on the last bold pair.
        String number = finish.getStringExtra(Api.PARAM_MESSAGE).replaceAll("(?s).*<b>(.*)</b>.*", "$1");
        JSONObject invoice = invoice(member, number);
        assertEquals(594000, invoice.getLong("Subtotal"));
        // The footer shows "Rp. " and dots between thousands, so the invoice value is formatted
        // the same way. In a comma-grouping locale 16000 becomes "16,000" and then "Rp. 16.000".
        assertEquals("Rp. " + String.format("%,d", invoice.getLong("Shipping")).replace(',', '.'), footer(R.id.txt_shipping_price));
        assertEquals("Rp. " + String.format("%,d", invoice.getLong("Total")).replace(',', '.'), footer(R.id.txt_grand_total));

        OrderFinishActivity done = Robolectric.buildActivity(OrderFinishActivity.class, finish).setup().get();
        assertTrue(((TextView) done.findViewById(R.id.txt_description)).getText().toString().startsWith("Terima kasih, pesanan " + number));
    }

    @Test
    public void aMethodPaidOnAPageOpensItAndTheInvoiceStaysUnpaid() throws Exception {
        Member member = TestServer.logIn(context, "va@besi.example");
        CartTest.fillCart(context, 121, 0, 1);
        open(ShippingTest.ship(context, 1));
        // Selects the second payment method, the one paid on a web page.
        payments().getAdapter().getView(1, null, payments()).performClick();

        Intent page = confirm();
        assertEquals(WebsiteViewerActivityHi.class.getName(), page.getComponent().getClassName());
        // For a page-paid method the invoice number travels as the post data, and the page URL is
        // the server plus pay/ plus that number.
        String number = page.getStringExtra(Api.PARAM_POST_DATA);
        assertEquals(Api.SERVER + "pay/" + number, page.getStringExtra(Api.PARAM_URL));
        Robolectric.buildActivity(WebsiteViewerActivityHi.class, page).setup();
        // Fetches the payment page from the test server itself to see that opening the viewer left
        // the invoice unpaid.
        try (InputStream in = new URL(page.getStringExtra(Api.PARAM_URL)).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Status: Unpaid"));
        }
        assertEquals("Unpaid", invoice(member, number).getString(Api.PARAM_STATUS));
        // The invoice records the chosen method as va.
        assertEquals("va", invoice(member, number).getString(Api.PARAM_PAYMENT_METHOD));
    }

    private JSONObject send(Bundle shipping, Member member) throws Exception {
        // A one-element array lets the callback store the reply, since a lambda may only capture
        // effectively final locals.
        JSONObject[] reply = {null};
        new Order(context, shipping, "transfer").doSendOrder(member.getAccessToken(), (success, response) -> reply[0] = response);
        TestServer.await("the order's reply", () -> reply[0] != null);
        return reply[0];
    }

    /** Replaces the cart's line with that product, label row and quantity, its stored price and label id changed as given. */
    private void cartOf(int product, int row, int quantity, int price, int labelId) throws Exception {
        Cart.deleteLocalData(context);
        CartTest.fillCart(context, product, row, quantity);
        JSONObject stored = new JSONObject(Cart.getListFromLocal(context));
        JSONObject line = stored.getJSONArray(Api.JSON_PRODUCT_DATA).getJSONObject(0);
        // A price or label id of zero keeps the stored value, so only positive arguments change
        // the line.
        line.put(Api.PARAM_PRICE, price > 0 ? price : line.getInt(Api.PARAM_PRICE));
        line.getJSONArray(Api.JSON_LABEL).getJSONObject(0).put(Api.PARAM_ID, labelId > 0 ? labelId : line.getJSONArray(Api.JSON_LABEL).getJSONObject(0).getInt(Api.PARAM_ID));
        // Writes the edited JSON back, so the next Order reads the changed line from local
        // storage.
        Cart.storeListToLocal(context, stored.toString());
    }

    @Test
    public void theServerPricesTheCartAndRefusesWhatItCannotSell() throws Exception {
        Member member = TestServer.logIn(context, "aturan@besi.example");
        CartTest.fillCart(context, 118, 0, 1);
        Intent shipping = ShippingTest.ship(context, 2);
        open(shipping);
        // The server reports no stock left for product 118, so confirm starts nothing and the cart
        // still holds the item.
        assertEquals(null, confirm());
        assertEquals("Only 0 of Pipa Galvanis 3/4 inch 3/4 inch 1.8 mm left in stock", ShadowToast.getTextOfLatestToast());
        assertEquals(118, new Cart(context).getItems().get(0).getId());

        Bundle bundle = shipping.getBundleExtra(Api.JSON_MEMBER);
        // D13 6 m: 10 pieces at the wholesale 145.000 whatever price the cart kept; 12.48 kg each.
        cartOf(107, 1, 10, 1000, 0);
        // The server prices each piece itself: 10 times 145.000 gives the 1450000 subtotal
        // although the cart claims 1000 each, and 10 times 12.48 kg gives the 124.8 weight used
        // for the cost query below.
        JSONObject invoice = send(bundle, member).getJSONObject(Api.JSON_DATA);
        // Asks the same cost endpoint with the origin, destination, weight and courier the order
        // implies, so the expected shipping cost comes from the server instead of a fixed number.
        JSONObject cost = TestServer.post(Api.RO_COST, Api.PARAM_KEY, Api.RO_CLIENT_ID, Api.PARAM_ORIGIN, "34",
                Api.PARAM_DESTINATION, "14", "weight", "124.8", "courier", "jne").getJSONObject(Api.JSON_RAJAONGKIR);
        // The charge is taken from the second service of the first result.
        long shippingCost = cost.getJSONArray(Api.JSON_RESULTS).getJSONObject(0).getJSONArray("costs").getJSONObject(1)
                .getJSONArray("cost").getJSONObject(0).getLong("value");
        assertEquals(1450000, invoice.getLong("Subtotal"));
        assertEquals(shippingCost, invoice.getLong("Shipping"));
        assertEquals(1450000 + shippingCost, invoice.getLong("Total"));

        // 61 pieces is one more than the 60 in stock, so the order is refused with the stock
        // message.
        cartOf(107, 1, 61, 0, 0);
        assertEquals("Only 60 of Besi Ulir 13 mm D13 6 m left in stock", Api.getResponseMessage(send(bundle, member)));
        // A label id that differs from the product's current one makes the server treat the line
        // as changed.
        cartOf(107, 1, 2, 0, 1079);
        assertEquals("Besi Ulir 13 mm has changed: please add it to the cart again", Api.getResponseMessage(send(bundle, member)));
        // This product is sold from 10 pieces, so a line of 5 is refused.
        cartOf(101, 0, 5, 0, 0);
        assertEquals("Besi Beton Polos 6 mm is sold from 10 pieces", Api.getResponseMessage(send(bundle, member)));
    }
}
