/*
 * Lists the member's shipping addresses. The profile address, built locally with id 0, is placed
 * first, followed by the saved addresses fetched from LIST_ADDRESS. Tapping a row marks it and
 * opens ShippingActivity with that address. Edit and add go to TambahAlamatActivity with
 * REQUEST_ADDRESS, and onActivityResult applies the returned address to the adapter's list by
 * result code. Delete calls DELETE_ADDRESS and removes the row only after the server reports
 * success. The province cache is filled here when empty.
 */
package tallevex.besi.Order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import butterknife.BindView;
import butterknife.ButterKnife;
import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.Member.Member;
import tallevex.besi.R;
import tallevex.besi.Shipping.Province;

/**
 * The member's address book: the profile's own address first as "Default", then the saved ones.
 * A tap chooses the address to ship to and goes on to ShippingActivity; addresses are added,
 * edited in TambahAlamatActivity, and deleted. The provinces TambahAlamatActivity offers are
 * fetched into their cache here when it is empty.
 */
public class ListAlamatActivity extends AppCompatActivity implements ListAlamatAdapter.RequestListener {
    /**
     * Request code shared by the add and edit launches; onActivityResult tells them apart by the
     * result codes below.
     */
    public static final int REQUEST_ADDRESS = 1;
    /**
     * Result codes TambahAlamatActivity must return with the address under Api.PARAM_ADDRESS, and
     * for edits the row position under Api.PARAM_ID.
     */
    public static final int RESULT_ADDED = 200;
    public static final int RESULT_EDITED = 300;

    @BindView(R.id.content_loading)
    RelativeLayout loading;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.btn_tambah)
    Button tambah;

    /**
     * Read once in onCreate. The token params, the default address and every request below depend
     * on it.
     */
    private Member member;
    private ListAlamatAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_alamat);
        ButterKnife.bind(this);
        CT.statusBar(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.txt_main_title)).setText(R.string.label_address);

        member = Member.getInstance(this);
        // Starts empty; fetchAddresses replaces the list when the server answers.
        adapter = new ListAlamatAdapter(new ArrayList<ListAlamatObject>(), this);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);
        tambah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(ListAlamatActivity.this, TambahAlamatActivity.class), REQUEST_ADDRESS);
            }
        });
        fetchAddresses();
        // Fetches provinces only when the cached list is empty, so TambahAlamatActivity can offer
        // them without waiting.
        if (Province.getLocalDataFromPref(this).isEmpty()) {
            Province.fetchToLocal(this, null);
        }
    }

    private RequestParams getTokenParams() {
        RequestParams params = new RequestParams();
        params.put(Api.PARAM_ACCESS_TOKEN, member.getAccessToken());
        return params;
    }

    private void fetchAddresses() {
        // The spinner stays visible until the response arrives, whether it succeeds or fails.
        loading.setVisibility(View.VISIBLE);
        Api.showLogRequestUrl(Api.LIST_ADDRESS, getTokenParams());
        new RequestToServer(Api.LIST_ADDRESS, getTokenParams()).getJsonObject(new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean success, JSONObject response) {
                loading.setVisibility(View.GONE);
                // On a transport or API failure only a toast is shown, and the list keeps whatever
                // it held before.
                if (!success || !Api.isResponseSuccess(response)) {
                    Toast.makeText(ListAlamatActivity.this, Api.getResponseMessage(response), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    ArrayList<ListAlamatObject> list = new ArrayList<>();
                    JSONArray addresses = response.getJSONArray(Api.JSON_DATA);
                    for (int i = 0; i < addresses.length(); i++) {
                        list.add(new ListAlamatObject(addresses.getJSONObject(i)));
                    }
                    // The saved addresses are set first and the profile address is inserted in
                    // front of them. A server address at index i therefore sits at adapter
                    // position i + 1, and those positions are what the click, delete and edit
                    // callbacks receive.
                    adapter.setAddresses(list);
                    adapter.insertFirstAddress(getDefaultAddress());
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A parse error leaves the adapter unchanged and the spinner already hidden,
                    // with no message to the user.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The address kept in the member's profile, with id 0.
     */
    private ListAlamatObject getDefaultAddress() throws JSONException {
        // Built as JSON so it goes through the same ListAlamatObject constructor as the server
        // addresses; the id 0 marks it as the profile's own address.
        JSONObject json = new JSONObject();
        json.put(Api.PARAM_ID, 0);
        json.put(Api.PARAM_ADDRESS, member.getAddress());
        json.put(Api.PARAM_PHONE, member.getPhone());
        json.put(Api.PARAM_PROVINCE, member.getProvince());
        json.put(Api.PARAM_PROVINCE_ID, member.getProvinceId());
        json.put(Api.PARAM_CITY, member.getCity());
        json.put(Api.PARAM_CITY_ID, member.getCityId());
        json.put(Api.PARAM_ZIPCODE, member.getZipcode());
        return new ListAlamatObject(json);
    }

    @Override
    public void onClicked(ListAlamatObject listAlamatObject, int position) {
        // Marks the chosen row before leaving, so the selection shows when the user comes back.
        // The address travels to ShippingActivity as a Serializable extra.
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        Intent intent = new Intent(this, ShippingActivity.class);
        intent.putExtra(Api.PARAM_ADDRESS, listAlamatObject);
        startActivity(intent);
    }

    @Override
    public void onDelete(ListAlamatObject listAlamatObject, final int position) {
        RequestParams params = getTokenParams();
        // The "AddressID" value sent is the row's getMemberId().
        params.put("AddressID", listAlamatObject.getMemberId());
        Api.showLogRequestUrl(Api.DELETE_ADDRESS, params);
        new RequestToServer(Api.DELETE_ADDRESS, params).getJsonObject(new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean success, JSONObject response) {
                if (success && Api.isResponseSuccess(response)) {
                    // The position captured at tap time is used when the response arrives, so the
                    // row removed is the one tapped only if the list has not changed in between.
                    adapter.getAddresses().remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(ListAlamatActivity.this, Api.getResponseMessage(response), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onEdit(ListAlamatObject listAlamatObject, int position) {
        Intent intent = new Intent(this, TambahAlamatActivity.class);
        intent.putExtra(Api.PARAM_ADDRESS, listAlamatObject);
        // The row position goes along under Api.PARAM_ID so the result can say which list entry to
        // overwrite.
        intent.putExtra(Api.PARAM_ID, position);
        startActivityForResult(intent, REQUEST_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored, and so is a null intent, which is what a cancelled
        // TambahAlamatActivity returns.
        if (requestCode != REQUEST_ADDRESS || data == null) {
            return;
        }
        ListAlamatObject address = (ListAlamatObject) data.getSerializableExtra(Api.PARAM_ADDRESS);
        if (resultCode == RESULT_ADDED) {
            adapter.getAddresses().add(address);
        } else if (resultCode == RESULT_EDITED) {
            // Edits copy the returned values into the existing object at the returned position.
            // The position defaults to 0, the profile address, when the extra is missing.
            adapter.getAddresses().get(data.getIntExtra(Api.PARAM_ID, 0)).setListAlamatObject(address);
        }
        // Refreshes for any result code, including codes that changed nothing.
        adapter.notifyDataSetChanged();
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
