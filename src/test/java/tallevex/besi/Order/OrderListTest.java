/*
 * Walks from the drawer to a member's order list, into an order's detail, to its tracking screen
 * and its payment page, against TestServer. The detail's list_order_item ListView carries a header
 * with the invoice, one row per item and a footer with totals, courier, tracking number and pay
 * button. row() rebuilds any position from the adapter for reading or tapping. A second test opens
 * a detail whose order extra is empty and checks that it still loads from the server by invoice
 * number.
 */
package tallevex.besi.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tallevex.besi.Global.Api;
import tallevex.besi.MainActivity;
import tallevex.besi.R;
import tallevex.besi.TestServer;
import tallevex.besi.Web.WebsiteViewerActivityHi;

/**
 * The member's orders from the drawer: the list, an order's detail, its payment page and the
 * tracking of its parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
    @ClassRule
    public static final TestServer SERVER = new TestServer();

    private final Context context = RuntimeEnvironment.getApplication();

    private static View row(ListView list, int position) {
        // Builds a new view for the position from the adapter, with no view to reuse, rather than
        // reading a child of the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the order in the list and returns its detail once the server's copy is shown. */
    private OrderDetailActivity open(OrderListActivity orders, int position) throws Exception {
        ListView list = (ListView) orders.findViewById(R.id.list_order);
        // Goes through performItemClick with the built row, so the list's item click listener
        // starts the detail.
        list.performItemClick(row(list, position), position, position);
        Intent intent = shadowOf(orders).getNextStartedActivity();
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        ListView items = (ListView) detail.findViewById(R.id.list_order_item);
        // More than two rows means at least one item besides header and footer, which appear once
        // the server's copy has loaded.
        TestServer.await("the order", () -> items.getAdapter().getCount() > 2);
        // The header's invoice text must end with the number the list passed, so the detail shows
        // the tapped order.
        assertTrue(text(row(items, 0), R.id.txt_invoice).endsWith(intent.getStringExtra(Api.PARAM_INVOICE_NUMBER)));
        return detail;
    }

    @Test
    public void ordersShowTheirDetailPaymentPageAndTracking() throws Exception {
        TestServer.logIn(context, "riwayat@besi.example");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().findFragmentById(R.id.container_drawer).getView().findViewById(R.id.btn_order).performClick();
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.list_order);
        TestServer.await("the orders", () -> list.getCount() == 2);
        // Each row reads the invoice number, a dash and the payment status.
        assertEquals("INV-20240611-0002 - Unpaid", text(row(list, 0), android.R.id.text1));
        assertEquals("INV-20240502-0001 - Paid", text(row(list, 1), android.R.id.text1));

        OrderDetailActivity shipped = open(orders, 1);
        ListView items = (ListView) shipped.findViewById(R.id.list_order_item);
        // Two items plus the header and footer.
        assertEquals(2 + 2, items.getAdapter().getCount());
        assertEquals("Besi Ulir 13 mm", text(row(items, 1), R.id.txt_title));
        // The item's variant text starts with the size label and value, then a line break.
        assertTrue(text(row(items, 1), R.id.txt_color).startsWith("UKURAN : D13\n"));
        View footer = row(items, 3);
        assertEquals("Rp 796.000", text(footer, R.id.txt_total));
        assertEquals("Jakarta Pusat", text(footer, R.id.txt_shipping_city));
        assertEquals("JNE - REG", text(footer, R.id.txt_shipping_courier));
        // This paid order hides the pay button and shows its tracking number with a link to check
        // it.
        assertEquals(View.GONE, footer.findViewById(R.id.btn_pay).getVisibility());
        assertEquals("JNE1205000123", text(footer, R.id.txt_nomorResi));

        footer.findViewById(R.id.txt_cekResi).performClick();
        ResiActivity resi = Robolectric.buildActivity(ResiActivity.class, shadowOf(shipped).getNextStartedActivity()).setup().get();
        ListView steps = (ListView) resi.findViewById(R.id.list_resi);
        // Waits for the four steps the server returns for that tracking number.
        TestServer.await("the tracking", () -> steps.getCount() == 4);
        assertEquals("Diterima oleh Budi", text(row(steps, 0), R.id.txt_deskripsi));
        assertEquals("2024-05-03 10:00:00", text(row(steps, 3), R.id.txt_tanggal));

        OrderDetailActivity unpaid = open(orders, 0);
        items = (ListView) unpaid.findViewById(R.id.list_order_item);
        // The footer is found from the count, as the last row.
        footer = row(items, items.getAdapter().getCount() - 1);
        // The unpaid order has no tracking link, but its pay button opens the payment page for its
        // invoice.
        assertEquals(View.GONE, footer.findViewById(R.id.txt_cekResi).getVisibility());
        footer.findViewById(R.id.btn_pay).performClick();
        Intent page = shadowOf(unpaid).getNextStartedActivity();
        assertEquals(WebsiteViewerActivityHi.class.getName(), page.getComponent().getClassName());
        assertEquals(Api.SERVER + "pay/INV-20240611-0002", page.getStringExtra(Api.PARAM_URL));
        assertEquals("INV-20240611-0002", page.getStringExtra(Api.PARAM_POST_DATA));
    }

    @Test
    public void anOrderGivenAsUnreadableTextIsShownFromTheServer() throws Exception {
        TestServer.logIn(context, "riwayat@besi.example");
        // An empty order extra leaves only the invoice number to load the order by.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent(context, OrderDetailActivity.class)
                .putExtra(Api.JSON_ORDER, "").putExtra(Api.PARAM_INVOICE_NUMBER, "INV-20240502-0001")).setup().get();
        ListView items = (ListView) detail.findViewById(R.id.list_order_item);
        TestServer.await("the order", () -> items.getAdapter().getCount() > 2);
        // Row 3 is the footer of this two-item order, and its total matches what the list path
        // showed.
        assertEquals("Rp 796.000", text(row(items, 3), R.id.txt_total));
    }
}
