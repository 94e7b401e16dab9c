/*
 * Lists the logged-in member's orders as invoices fetched once from USER_ORDER in onCreate. Each
 * row shows "number - status" over "formatted date - Rp total". The "Point" intent extra does two
 * things: it adds Type=Point to the request, and it is forwarded to OrderDetailActivity along with
 * the tapped invoice number. Failures show the server's message in a toast and leave the list
 * empty.
 */
package tallevex.besi.Order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.Member.Member;
import tallevex.besi.R;

/**
 * The logged-in member's orders, newest first; a tap opens the order. With the "Point" extra it
 * lists the orders that redeemed points, and passes the extra on.
 */
public class OrderListActivity extends AppCompatActivity {
    private ArrayAdapter<Invoice> orderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        CT.statusBar(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.txt_main_title)).setText(R.string.label_order);

        // simple_list_item_2 has two text views, and the plain ArrayAdapter fills only text1, so
        // getView is overridden to write both lines.
        orderAdapter = new ArrayAdapter<Invoice>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the row and writes toString() into text1, which
                // the next lines overwrite. For example, invoice INV-1 with status Paid shows
                // "INV-1 - Paid".
                View view = super.getView(position, convertView, parent);
                Invoice invoice = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(invoice.getInvoiceNumber() + " - " + invoice.getStatus());
                ((TextView) view.findViewById(android.R.id.text2)).setText(CT.getFormatedDate(invoice.getCreated(), CT.DATE_FORMAT_NICE)
                        + " - Rp " + CT.niceNumberFormat(invoice.getTotal()));
                return view;
            }
        };
        ListView listOrder = (ListView) findViewById(R.id.list_order);
        // The empty view is shown whenever the adapter has no rows, which includes the time before
        // the response arrives and after a failed fetch.
        listOrder.setEmptyView(findViewById(R.id.txt_empty_order));
        listOrder.setAdapter(orderAdapter);
        listOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                intent.putExtra(Api.PARAM_INVOICE_NUMBER, orderAdapter.getItem(position).getInvoiceNumber());
                // The extra's presence, not its value, is checked. It is forwarded as true so the
                // detail screen is opened in the same mode.
                if (getIntent().hasExtra("Point")) {
                    intent.putExtra("Point", true);
                }
                startActivity(intent);
            }
        });
        fetchOrders();
    }

    private void fetchOrders() {
        RequestParams params = new RequestParams();
        params.put(Api.PARAM_ACCESS_TOKEN, Member.getInstance(this).getAccessToken());
        // The Type=Point parameter is what makes the server return point orders instead of
        // ordinary ones.
        if (getIntent().hasExtra("Point")) {
            params.put(Api.PARAM_TYPE, "Point");
        }
        Api.showLogRequestUrl(Api.USER_ORDER, params);
        new RequestToServer(Api.USER_ORDER, params).getJsonObject(new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean success, JSONObject response) {
                if (success && Api.isResponseSuccess(response)) {
                    try {
                        JSONArray orders = response.getJSONArray(Api.JSON_DATA);
                        for (int i = 0; i < orders.length(); i++) {
                            // Each add updates the list immediately. If a later element fails to
                            // parse, the orders already added stay on screen and the rest are
                            // dropped.
                            orderAdapter.add(new Invoice(orders.getJSONObject(i)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Covers both transport failure and an API-level error, using the message from
                    // whatever response came back.
                    Toast.makeText(OrderListActivity.this, Api.getResponseMessage(response), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
