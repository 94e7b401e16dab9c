/*
 * Provides an Android screen for entering a new shipping address or editing an existing one, then
 * sending it to the server and returning the saved result to the caller. onCreate opens the local
 * member store, builds the toolbar and views, loads provinces from stored preferences and, when
 * the launching intent carries an address, fills the form from it. Picking a province loads that
 * province's cities from a bundled asset into the city field. Text watchers on both fields drop a
 * chosen province or city once its text is edited afterwards. Saving validates the form, posts it
 * with the member's access token, and on success finishes with RESULT_ADDED or RESULT_EDITED
 * depending on whether an address was passed in.
 */
package tallevex.besi.Order;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.Function;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.Member.Member;
import tallevex.besi.Member.MemberDataSource;
import tallevex.besi.Photo.ImageEditorActivity;
import tallevex.besi.Photo.Photo;
import tallevex.besi.R;
import tallevex.besi.Shipping.City;
import tallevex.besi.Shipping.CityListAdapter;
import tallevex.besi.Shipping.Province;
import tallevex.besi.Shipping.ProvinceListAdapter;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TambahAlamatActivity extends AppCompatActivity {
    /**
     * Holds the data object of the last successful save response, from which the returned address
     * is built.
     */
    public JSONObject jsonResult;
    /**
     * Set in onCreate to the application context, so the toasts shown after finish() do not depend
     * on this activity.
     */
    private Context context;
    private Toolbar toolbar;
    private TextView mainTitle;
    private Member member;
    private MemberDataSource memberDS;
    private RelativeLayout save, loadContent;
    /**
     * Makes the province watcher ignore the first text change it sees, so the programmatic setText
     * in setData that restores a saved province does not immediately clear the selection it just
     * made.
     */
    private Boolean start = true;


    private EditText telephone, address, zipcode;
    private CityListAdapter cityListAdapter;
    private ProvinceListAdapter provinceListAdapter;
    private AutoCompleteTextView searchProvince, searchCity;
    private Province selectedProvince;
    private City selectedCity;

    /**
     * Non-null only when the screen was opened with an existing address; this decides between the
     * add and edit result codes and adds the AddressID parameter.
     */
    private ListAlamatObject list;

    /**
     * Must run before any setTitle call, because the overridden setTitle writes into mainTitle,
     * which is looked up here.
     */
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mainTitle = (TextView) findViewById(R.id.txt_main_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The back arrow drawable is tinted with the toolbar accent colour by multiplying it, then
        // installed as the up indicator.
        Drawable upArrow = this.getResources().getDrawable(R.drawable.ic_back2);
        upArrow.setColorFilter(new PorterDuffColorFilter(getResources().

                getColor(R.color.accent_apps_toolbar), PorterDuff.Mode.MULTIPLY));
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        setTitle("Tambah Alamat");
    }

    /**
     * Opens the member store and loads the logged-in member, leaving member null when none exists;
     * a failed open is only printed, and the method still goes on to query the store.
     */
    public void initDb() {
        memberDS = new MemberDataSource(context);
        try {
            memberDS.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        member = null;
        if (memberDS.isMemberExist()) {
            member = memberDS.getLoginMember();
        }
    }

    /**
     * Looks up the form views and wires the province and city listeners; setData relies on these
     * views being set first.
     */
    public void init() {
        telephone = (EditText) findViewById(R.id.edt_telephone);
        address = (EditText) findViewById(R.id.edt_address);
        searchProvince = (AutoCompleteTextView) findViewById(R.id.edt_province);
        searchProvince.setOnItemClickListener(searchProvinceClick);
        searchProvince.addTextChangedListener(searchProvinceChange);

        searchCity = (AutoCompleteTextView) findViewById(R.id.edt_city);
        searchCity.setOnItemClickListener(searchCityClick);
        searchCity.addTextChangedListener(searchCityChange);

        zipcode = (EditText) findViewById(R.id.edt_zip_code);

        save = (RelativeLayout) findViewById(R.id.btn_save);
        save.setOnClickListener(saveClick);

        loadContent = (RelativeLayout) findViewById(R.id.content_loading);
    }

    private AdapterView.OnItemClickListener searchProvinceClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            provinceClick(position);
        }
    };
    /**
     * Records the province at the given adapter position and rebuilds the city suggestions for it;
     * used both for a user pick and for restoring a saved address.
     */
    private void provinceClick(int position) {
        setSelectedProvince(provinceListAdapter.getItem(position));

        //get data City from local if any
        fetchCityFromInternet(getSelectedProvince().getProvinceId());
    }
    private TextWatcher searchProvinceChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Once past the first change, editing the text of a chosen province clears the province
        // and the city together, along with the city suggestions. The nested setText("") fires
        // this watcher again, but the province is null by then, so it stops there. Clearing the
        // text to empty leaves the selection in place; isParamValid handles that case.
        @Override
        public void afterTextChanged(Editable s) {
            // reset saat after text changed
            if (start) {
                start = false;
            } else {
                if (getSelectedProvince() != null) {
                    if (!searchProvince.getText().toString().isEmpty()) {
                        setSelectedProvince(null);
                        searchProvince.setText("");
                        setSelectedCity(null);
                        searchCity.setText("");
                        searchCity.setAdapter(null);
                    }
                }

            }
        }
    };
    private AdapterView.OnItemClickListener searchCityClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is looked up in the current city adapter, which fetchCityFromInternet
            // built for the selected province.
            setSelectedCity(cityListAdapter.getItem(position));
            CT.log("province ID", getSelectedProvince().getProvinceId() + "");
            CT.log("city ID", getSelectedCity().getCityId() + "");
        }
    };
    private TextWatcher searchCityChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same reset as for the province, without a first-change skip: setData sets the city
            // text before assigning selectedCity, so the restore is not undone.
            if (getSelectedCity() != null) {
                if (!searchCity.getText().toString().isEmpty()) {
                    setSelectedCity(null);
                    searchCity.setText("");
                }
            }
        }
    };

    /**
     * Despite its name, this reads the bundled city.json asset and keeps only the entries whose
     * province id string equals the given id, e.g. provinceId 5 matches a field of "5". The
     * filtered list becomes the city adapter and is also stored locally with the current date. Any
     * failure is only logged, and the previous adapter stays in place.
     */
    public void fetchCityFromInternet(final int provinceId) {
        try {
            JSONArray cities = new JSONArray(new Function(this).ReadFromAsset("city.json"));
            JSONArray cityListArr = new JSONArray();
            for (int i = 0; i < cities.length(); i++) {
                JSONObject cityJson = cities.getJSONObject(i);
                if (cityJson.getString(Api.PARAM_PROVINCE_ID2).equals(provinceId + "")) {
                    Log.d("cityList", cityJson + "");
                    cityListArr.put(cityJson);
                }
            }
            cityListAdapter = new CityListAdapter(this, City.getCityList(cityListArr));
            searchCity.setAdapter(cityListAdapter);

            // store ke lokal
            JSONObject jsonStore = new JSONObject();
            // The stored payload pairs the request date with the filtered city array for
            // City.storeToLocal.
            jsonStore.put(Api.PARAM_DATE_REQUEST, CT.currentDate());
            jsonStore.put(Api.JSON_CITY, cityListArr);
            City.storeToLocal(getContext(), jsonStore.toString());
        } catch (Exception e) {
            Log.d("error", e + "");
        }
    }

    public void setSelectedCity(City selectedCity) {
        this.selectedCity = selectedCity;
    }
    public City getSelectedCity() {
        return this.selectedCity;
    }

    public Province getSelectedProvince() {
        return this.selectedProvince;
    }
    public void setSelectedProvince(Province selectedProvince) {
        this.selectedProvince = selectedProvince;
    }

    private View.OnClickListener profilePictureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TambahAlamatActivity.this, ImageEditorActivity.class);
            startActivityForResult(intent, Photo.ADD_IMAGE);
        }
    };
    private View.OnClickListener saveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CT.hideKeyboard(TambahAlamatActivity.this);
            if (isParamValid()) {
                saveAddress();
            }
        }
    };


    /**
     * Shows the loading overlay, posts the address parameters, and handles the JSON reply in the
     * callback.
     */
    public void saveAddress() {
        loadContent.setVisibility(View.VISIBLE);
        String apiUrl = Api.ADD_LIST_ADDRESS;

        RequestParams params = getAddressParams();
        Api.showLogRequestUrl(apiUrl, params);

        RequestToServer.OnJSONResponseCallback mCallback =
                new RequestToServer.OnJSONResponseCallback() {
                    @Override
                    public void onJsonResponse(boolean success, JSONObject response) {
                        CT.log("MemberData", response.toString());

                        try {
                            // A failed request shows the message text taken from the response's
                            // message object.
                            if (!success) {
                                //cancel
                                Toast.makeText(context, response.getJSONObject(Api.JSON_MESSAGE).getString(Api.PARAM_MESSAGE_TEXT), Toast.LENGTH_SHORT).show();
                            } else {
                                // A successful request can still carry an API-level failure, which
                                // is shown in the same way as a failed request.
                                if (Api.isResponseSuccess(response)) {
                                    jsonResult = response.getJSONObject(Api.JSON_DATA);
                                    ListAlamatObject saved = new ListAlamatObject(jsonResult);
                                    //insert data ke bundle
                                    Intent getAddressIntent = new Intent();
                                    getAddressIntent.putExtra(Api.PARAM_ADDRESS, saved);
                                    // An add returns RESULT_ADDED with the new address; an edit
                                    // also returns the int id the caller passed in, so the caller
                                    // can tell which entry to replace.
                                    if (list == null) {
                                        //untuk tambah
                                        setResult(ListAlamatActivity.RESULT_ADDED, getAddressIntent);
                                    } else {
                                        //untuk update
                                        int listId = getIntent().getExtras().getInt(Api.PARAM_ID);
                                        getAddressIntent.putExtra(Api.PARAM_ID, listId);
                                        setResult(ListAlamatActivity.RESULT_EDITED, getAddressIntent);
                                    }

                                    // The toast still shows after finish() because it uses the
                                    // application context.
                                    finish();
                                    Toast.makeText(context, getString(R.string.alert_update_success), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, response.getJSONObject(Api.JSON_MESSAGE).getString(Api.PARAM_MESSAGE_TEXT), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the try/catch, so the overlay is hidden even when parsing the
                        // response throws.
                        loadContent.setVisibility(View.GONE);
                    }
                };
        RequestToServer requestToServer = new RequestToServer(apiUrl, params);
        requestToServer.getJsonObject(mCallback);
    }

    /**
     * Order matters: the context is set before initDb needs it, the toolbar before setTitle, and
     * the views before setData fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambah_alamat);
        CT.statusBar(this);
        setContext(getApplicationContext());

        initDb();
        initToolbar();
        init();
        setData();
    }

    /**
     * Provinces are loaded first because restoring a saved address looks up the province by id in
     * the province adapter.
     */
    public void setData() {

        populateProvince();

        if (this.getIntent().hasExtra(Api.PARAM_ADDRESS)) {
            list = (ListAlamatObject) this.getIntent().getExtras().getSerializable(Api.PARAM_ADDRESS);
            address.setText(list.getAddress());
            telephone.setText(list.getPhone() + "");
            zipcode.setText(list.getZipcode() + "");


            // The province is restored only when the address has a non-zero province id and the
            // stored province list is not empty.
            if(list.getProvinceId() != null && list.getProvinceId() != 0 && provinceListAdapter.getItems().size() > 0){
                // Selecting the province through provinceClick also builds its city list. The text
                // is set afterwards, so the watcher's first-change skip absorbs it.
                provinceClick(provinceListAdapter.getProvinceIndexById(list.getProvinceId()));
                searchProvince.setText(provinceListAdapter.getItem(provinceListAdapter.getProvinceIndexById(list
                        .getProvinceId())).getProvince());
            }
            if(list.getCityId() != null && list.getCityId() != 0){

                searchCity.setText(list.getCity());
                // The city is rebuilt from the saved id and name rather than looked up in the city
                // adapter, and is assigned after setText so the city watcher sees no selection.
                this.selectedCity = new City();
                this.selectedCity.setCityId(list.getCityId());
                this.selectedCity.setCityName(list.getCity());
            }

        }
    }

    /**
     * Builds the province adapter from JSON stored in preferences. With no stored data it creates
     * an empty adapter that is not attached to the field, which makes the restore check in setData
     * skip the province.
     */
    public void populateProvince(){
        String provinceData = Province.getLocalDataFromPref(getContext());
        if(!provinceData.isEmpty()){
            try {
                JSONObject jsonObject = new JSONObject(provinceData);
                provinceListAdapter = new ProvinceListAdapter(this, Province.getProvinceList(jsonObject.getJSONArray(Api.JSON_PROVINCE)));
                searchProvince.setAdapter(provinceListAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            provinceListAdapter = new ProvinceListAdapter(this, new ArrayList<Province>());
        }
    }

    /**
     * Checks run in order: phone, address, province, city, zip code. The first failure puts an
     * error on its field, focuses it and returns false.
     */
    public boolean isParamValid() {
        // AccessToken
        RequestParams params = new RequestParams();
        params.put(Api.PARAM_ACCESS_TOKEN, member.getAccessToken());


        // The watchers keep a selection when its field is emptied, so a blank field clears the
        // selection here before the checks run.
        if (searchProvince.getText().toString().trim().isEmpty()){
            //reset
            selectedProvince = null;
        }
        if (searchCity.getText().toString().trim().isEmpty()){
            //reset
            selectedCity = null;
        }

        if (telephone.getText().toString().trim().isEmpty()) {
            telephone.setError(getString(R.string.alert_empty_phone));
            telephone.requestFocus();
            return false;
        }

        if (address.getText().toString().trim().isEmpty()) {
            address.setError(getString(R.string.alert_empty_address));
            address.requestFocus();
            return false;
        }
        if (getSelectedProvince() == null) {
            searchProvince.setError(getString(R.string.alert_empty_province));
            searchProvince.requestFocus();
            return false;
        }

        if (getSelectedCity() == null) {
            searchCity.setError(getString(R.string.alert_empty_city));
            searchCity.requestFocus();
            return false;
        }
        if (zipcode.getText().toString().trim().isEmpty()) {
            zipcode.setError(getString(R.string.alert_empty_zipcode));
            zipcode.requestFocus();
            return false;
        }


        return true;
    }


    /**
     * Phone is always sent as typed; address and zip code are sent trimmed and only when
     * non-blank, and province and city each send both name and id only when selected.
     */
    public RequestParams getAddressParams() {
        RequestParams params = new RequestParams();
        params.put(Api.PARAM_ACCESS_TOKEN, member.getAccessToken());
        params.put(Api.PARAM_PHONE, telephone.getText().toString());

        if(list != null){
            params.put("AddressID", list.getMemberId());
        }

        if (!address.getText().toString().trim().isEmpty()) {
            params.put(Api.PARAM_ADDRESS, address.getText().toString().trim());
        }
        if(getSelectedProvince() != null){
            params.put(Api.PARAM_PROVINCE, getSelectedProvince().getProvince());
            params.put(Api.PARAM_PROVINCE_ID, getSelectedProvince().getProvinceId());
        }
        if(getSelectedCity() != null){
            params.put(Api.PARAM_CITY, getSelectedCity().getCityName());
            params.put(Api.PARAM_CITY_ID, getSelectedCity().getCityId());
        }

        if (!zipcode.getText().toString().trim().isEmpty()) {
            params.put(Api.PARAM_ZIPCODE, zipcode.getText().toString().trim());
        }


        return params;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the application context stored in onCreate, not this activity.
     */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Shows the title in the custom toolbar text view as well as passing it to the framework, so
     * mainTitle must already be found.
     */
    @Override
    public void setTitle(CharSequence title) {
        mainTitle.setText(title.toString());
        super.setTitle(title);
    }

}
