/*
 * Shows the tracking steps of one order item. The id arrives as the Api.PARAM_INVOICE_NUMBER
 * string extra and is sent to ORDER_TRACKING as Api.PARAM_ORDER_DATA_ID with the member's token.
 * Each element of the response's data array becomes a ResiObject row in ResiAdapter, in server
 * order. Any failure shows a toast and leaves the list empty.
 */
package tallevex.besi.Order;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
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
 * The tracking history of an order's parcel. The order item's id comes in the
 * Api.PARAM_INVOICE_NUMBER extra.
 */
public class ResiActivity extends AppCompatActivity {
    private ResiAdapter resiAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resi);
        CT.statusBar(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.txt_main_title)).setText(R.string.label_tracking);

        resiAdapter = new ResiAdapter(this);
        ((ListView) findViewById(R.id.list_resi)).setAdapter(resiAdapter);

        RequestParams params = new RequestParams();
        params.put(Api.PARAM_ACCESS_TOKEN, Member.getInstance(this).getAccessToken());
        // The value is read under the invoice-number key but sent as the order-data id, so callers
        // must put the item's id under that key.
        params.put(Api.PARAM_ORDER_DATA_ID, getIntent().getStringExtra(Api.PARAM_INVOICE_NUMBER));
        Api.showLogRequestUrl(Api.ORDER_TRACKING, params);
        new RequestToServer(Api.ORDER_TRACKING, params).getJsonObject(new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean success, JSONObject response) {
                if (success && Api.isResponseSuccess(response)) {
                    try {
                        JSONArray steps = response.getJSONArray(Api.JSON_DATA);
                        // Steps are added in the order the server sends them, so display order
                        // follows the response array.
                        for (int i = 0; i < steps.length(); i++) {
                            resiAdapter.add(new ResiObject(steps.getJSONObject(i)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Runs for a failed request and for an API-level error alike, showing the
                    // server's message.
                    Toast.makeText(ResiActivity.this, Api.getResponseMessage(response), Toast.LENGTH_SHORT).show();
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
