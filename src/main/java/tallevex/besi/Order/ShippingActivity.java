/*
 * Collects the shipping details for an order and hands them to ConfirmationActivity2. onCreate
 * runs initConfig, initDb and init in that order. The config, which supplies the origin and
 * courier, comes from a local cache or the server. The form is filled from the logged-in member or
 * from an address passed in the intent, and the province list comes from cache or the network.
 * Picking a province filters the bundled city.json for its cities, and picking a city requests
 * shipping costs that fill the service spinner. The selected province, the selected city, config
 * and costAfterConfig are shared state that the asynchronous callbacks and listeners below read
 * and change.
 */
package tallevex.besi.Order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import tallevex.besi.Cart.Cart;
import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.Config;
import tallevex.besi.Global.Function;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.Global.RequestToServer.OnJSONResponseCallback;
import tallevex.besi.Global.SpinnerAdapter;
import tallevex.besi.Member.Member;
import tallevex.besi.Member.MemberDataSource;
import tallevex.besi.R;
import tallevex.besi.Shipping.City;
import tallevex.besi.Shipping.CityListAdapter;
import tallevex.besi.Shipping.Province;
import tallevex.besi.Shipping.ProvinceListAdapter;
import tallevex.besi.Shipping.ShippingCost;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the shipping step. init marks the cart and shipping indicators active and the
 * confirmation indicator inactive, so the step bar shows this as the second of three steps.
 */
public class ShippingActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView mainTitle;
    private MemberDataSource memberDS;
    private Member currentMember;
    private EditText name, telephone,address,zipCode,notes;
    private AutoCompleteTextView searchProvince,searchCity;
    private ProvinceListAdapter provinceListAdapter;
    /**
     * Set only by an autocomplete pick, and cleared by searchProvinceChange when the text is
     * edited after a pick. isParamValid and nextStepClick both read it.
     */
    private Province selectedProvince;
    private CityListAdapter cityListAdapter;
    /**
     * Set by a city pick, or by init from the member's stored city id and name. Its id is the
     * destination sent by getParamsCost.
     */
    private City selectedCity;
    private Spinner province,city,shipping;
    private RelativeLayout nextStep;
    private View cartIndicator, shippingIndicator, confirmationIndicator;
    private Context context;
    /**
     * costAdapter starts with one placeholder row and is replaced by a new adapter each time a
     * cost response arrives.
     */
    private SpinnerAdapter costAdapter, cityAdapter, provinceAdapter;
    private ShippingCost shippingCost;
    private Cart cart;
    /**
     * Null until initConfig loads an unexpired cached copy or fetchConfigFromServer succeeds.
     * getParamsCost needs it non-null, and nextStepClick adds the courier only when it is set.
     */
    private Config config;
    /**
     * Set when a cost fetch is asked for while config is still null. The config callback clears it
     * and runs the waiting fetch once, but only if a city is still selected then.
     */
    private boolean costAfterConfig = false;

    /**
     * Opens the member database and chooses whose data fills the form. init reads currentMember,
     * so this must run before it.
     */
    public void initDb(){
        // init DB
        memberDS = new MemberDataSource(getApplicationContext());
        try{
            // A failed open is only logged, and the member lookups below still run.
            memberDS.open();
        }catch (SQLException e){
            e.printStackTrace();
        }
        // Stays null when no member is stored.
        currentMember = null;
        if(memberDS.isMemberExist()) currentMember = memberDS.getLoginMember();
        // An address chosen in ListAlamatActivity fills the fields in place of the member's own
        if(getIntent().hasExtra(Api.PARAM_ADDRESS)){
            Member alamat = (Member) getIntent().getSerializableExtra(Api.PARAM_ADDRESS);
            // The passed address takes the logged-in member's name and email, so nextStepClick
            // sends the member's email whichever address was chosen.
            alamat.setName(currentMember.getName());
            alamat.setEmail(currentMember.getEmail());
            currentMember = alamat;
        }
    }

    /**
     * Finds the views, attaches the listeners defined below and prefills the form from
     * currentMember. It also starts loading the province list.
     */
    public void init(){
        // The application context is kept here and used for the cart, string lookups, toasts and
        // the local caches.
        setContext(getApplicationContext());
        cart = new Cart(getContext());

        toolbar = (Toolbar)findViewById(R.id.toolbar) ;
        mainTitle = (TextView)findViewById(R.id.txt_main_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Tints the back arrow by multiplying the accent toolbar colour over the drawable.
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_back2);
        upArrow.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.accent_apps_toolbar), PorterDuff.Mode.MULTIPLY));
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // setTitle is overridden below to write into mainTitle, so mainTitle has to be looked up
        // before this call.
        setTitle(getString(R.string.label_shipping_information));

        name = (EditText)findViewById(R.id.txt_name);
        telephone = (EditText)findViewById(R.id.txt_telephone);
        address = (EditText)findViewById(R.id.txt_address);
        province = (Spinner)findViewById(R.id.spn_province);
        province.setOnItemSelectedListener(provinceSelected);
        // Prefills from currentMember, which is the logged-in member or the address passed in the
        // intent.
        address.setText(currentMember.getAddress());
        name.setText(currentMember.getName());
        telephone.setText(currentMember.getPhone());

        // search province
        searchProvince = (AutoCompleteTextView)findViewById(R.id.txt_province);
        searchProvince.setOnItemClickListener(searchProvinceClick);
        searchProvince.addTextChangedListener(searchProvinceChange);

        // search city
        searchCity = (AutoCompleteTextView)findViewById(R.id.txt_city);
        searchCity.setOnItemClickListener(searchCityClick);
        searchCity.addTextChangedListener(searchCityChange);

        city = (Spinner)findViewById(R.id.spn_city);
        city.setOnItemSelectedListener(citySelected);

        shipping = (Spinner)findViewById(R.id.spn_shipping);
        // The service spinner starts with a single placeholder row. Its id is -1 and its value is
        // empty, and it sits at position 0, which isParamValid rejects.
        ArrayList<HashMap<String,Object>> list = new ArrayList<>();
        HashMap<String,Object> first = new HashMap<>() ;
        first.put("id","-1");
        first.put("name",getContext().getString(R.string.label_select_service));
        first.put("value","");
        list.add(first);

        costAdapter = new SpinnerAdapter(this,list);
        shipping.setAdapter(costAdapter);
        shipping.setOnItemSelectedListener(shippingSelected);

        zipCode = (EditText)findViewById(R.id.txt_zipcode);
        notes = (EditText)findViewById(R.id.txt_notes);

        nextStep = (RelativeLayout)findViewById(R.id.btn_next);
        nextStep.setOnClickListener(nextStepClick);
        cartIndicator = findViewById(R.id.view_cart_indicator);
        cartIndicator.setBackground(getResources().getDrawable(R.drawable.active_circle_indicator));
        shippingIndicator = findViewById(R.id.view_shipping_indicator);
        shippingIndicator.setBackground(getResources().getDrawable(R.drawable.active_circle_indicator));

        float scale = context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        float width = 5 * scale;
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) width);
        // Both connector lines share these params: full width, the computed height, and centred in
        // their parent.
        params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        findViewById(R.id.view1).setLayoutParams(params1);
        findViewById(R.id.view1).setBackgroundColor(Color.parseColor("#555555"));
        findViewById(R.id.view2).setLayoutParams(params1);
        findViewById(R.id.view2).setBackgroundColor(Color.parseColor("#555555"));

        confirmationIndicator = findViewById(R.id.view_confirmation_indicator);
        confirmationIndicator.setBackground(getResources().getDrawable(R.drawable.nonactive_circle_indicator));
        // Runs after searchProvince is found, because it sets the province adapter on that field.
        populateProvince();

        Log.d("member.getCityID",""+currentMember.getCityId());

        // if province & city are primary from db
        if(currentMember.getCityId() != null && currentMember.getCityId() != 0){

            // The text is set before selectedCity is assigned. searchCityChange clears a selected
            // city whenever the text changes, so the reverse order would wipe out the preselection
            // at once.
            searchCity.setText(currentMember.getCity());
            Log.d("test",""+currentMember.getCity());

            selectedCity = new City();
            selectedCity.setCityId(currentMember.getCityId());
            selectedCity.setCityName(currentMember.getCity()) ;

        }
        // The zip code is filled only when the member has one; otherwise the field keeps its
        // layout default.
        if ((currentMember.getZipcode()!=null)){
            zipCode.setText(currentMember.getZipcode());
        }
    }


    /**
     * Passes the position of the picked suggestion on to provinceClick.
     */
    private OnItemClickListener searchProvinceClick = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            provinceClick(position);
        }
    };

    /**
     * Records the picked province, shows its name, and loads the cities whose province id matches
     * it. The earlier city pick is not cleared here.
     */
    private void provinceClick(int pos){
        setSelectedProvince(provinceListAdapter.getItem(pos));
        Toast.makeText(ShippingActivity.this, "Province selected : " + getSelectedProvince().getProvince(), Toast.LENGTH_SHORT).show();
        fetchCityFromInternet(getSelectedProvince().getProvinceId());
    }

    /**
     * Makes searchProvinceChange skip the first text change it sees. Every change after that one
     * is checked.
     */
    private Boolean start = true;
    private TextWatcher searchProvinceChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(start){
                start = false;
            }else{
                // Editing the text after a province has been picked throws the pick away. The
                // province and city are cleared with their text, and the cost rows are removed, so
                // the user has to search again.
                if(getSelectedProvince()!= null){
                    if(!searchProvince.getText().toString().isEmpty()) {
                        setSelectedProvince(null);
                        // This setText re-enters the watcher, but by then the province is null, so
                        // the nested call does nothing.
                        searchProvince.setText("");
                        setSelectedCity(null);
                        searchCity.setText("");
                        costAdapter.clear();
                    }
                }
            }
        }
    };

    /**
     * A city pick fetches costs straight away, without running isParamValid first.
     */
    private OnItemClickListener searchCityClick = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setSelectedCity(cityListAdapter.getItem(position));
            Toast.makeText(ShippingActivity.this, "City selected : " + getSelectedCity().getCityName(), Toast.LENGTH_SHORT).show();
            fetchCostFromInternet();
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
            // Works like the province watcher: editing the text after a pick clears the city and
            // its text. It does not clear the cost rows.
            if(getSelectedCity()!= null){
                if(!searchCity.getText().toString().isEmpty()) {
                    setSelectedCity(null);
                    searchCity.setText("");
                }
            }
        }
    };

    /**
     * Does nothing on selection; nextStepClick reads the chosen service from the spinner itself.
     */
    private OnItemSelectedListener shippingSelected = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    /**
     * Fetches costs only when the whole form passes isParamValid, which shows a toast for the
     * first field that fails.
     */
    private OnItemSelectedListener citySelected = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if(isParamValid()){
                fetchCostFromInternet();
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Only ids above -1 are treated as provinces, so a -1 placeholder id triggers no city load.
     */
    private OnItemSelectedListener provinceSelected = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if(provinceAdapter.getItemId(position) > -1) fetchCityFromInternet((int)provinceAdapter.getItemId(position));
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Validates the form, then packs it into a Bundle and opens the confirmation screen with a
     * slide animation.
     */
    private OnClickListener nextStepClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isParamValid()){

                // Every value goes in as a string. Empty or unselected values become empty
                // strings, and the province and city travel as JSON text.
                Bundle param = new Bundle();
                param.putString(Api.PARAM_SHIPPING_NAME, name.getText().toString().trim());
                param.putString(Api.PARAM_SHIPPING_EMAIL, currentMember.getEmail());
                param.putString(Api.PARAM_SHIPPING_PHONE, telephone.getText().toString().trim());
                param.putString(Api.PARAM_SHIPPING_ADDRESS, address.getText().toString().trim());
                // Dropship is always sent as an empty JSON object.
                param.putString("Dropship", "{}");
                if(!searchProvince.getText().toString().isEmpty() && getSelectedProvince() != null) {
                    param.putString(Api.PARAM_PROVINCE, getSelectedProvince().getJson().toString());
                }else{
                    param.putString(Api.PARAM_PROVINCE, "");
                }
                if(!searchCity.getText().toString().isEmpty() && getSelectedCity() != null){
                    param.putString(Api.PARAM_CITY, getSelectedCity().getJson().toString());
                }else{
                    param.putString(Api.PARAM_CITY, "");
                }
                // Ids above -1 are real services. The placeholder's id of -1 gives an empty
                // shipping value.
                if(costAdapter.getItemId(shipping.getSelectedItemPosition())>-1) {
                    param.putString(Api.PARAM_SHIPPING, costAdapter.getStringValue(shipping.getSelectedItemPosition()));
                }else{
                    param.putString(Api.PARAM_SHIPPING, "");
                }
                // Without a loaded config the courier key is left out of the Bundle entirely.
                if (config != null) {
                    param.putString(Api.PARAM_COURIER,config.getCourier());
                }
                if(!zipCode.getText().toString().isEmpty()){
                    param.putString(Api.PARAM_SHIPPING_ZIP_CODE, zipCode.getText().toString().trim());
                }else{
                    param.putString(Api.PARAM_SHIPPING_ZIP_CODE,"");
                }

                if(!notes.getText().toString().isEmpty()){
                    param.putString(Api.PARAM_NOTES, notes.getText().toString().trim());
                }else{
                    param.putString(Api.PARAM_NOTES, "");
                }


                Intent intent = new Intent(getContext(), ConfirmationActivity2.class);
                // The whole Bundle travels as one extra under Api.JSON_MEMBER.
                intent.putExtra(Api.JSON_MEMBER, param);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        }
    };

    /**
     * Checks the fields in form order and stops at the first failure, showing that field's message
     * and focusing it. Name, phone and address are trimmed first, so input made only of spaces
     * counts as empty. Province and city pass when either their text is non-empty or a pick is
     * held, so typed text without a pick is accepted. Position 0 of the service spinner is the
     * placeholder and fails.
     */
    public boolean isParamValid(){
        if(name.getText().toString().trim().isEmpty()){
            Toast.makeText(this, getString(R.string.alert_empty_name), Toast.LENGTH_SHORT).show();
            name.requestFocus();
            return false;
        }
        if(telephone.getText().toString().trim().isEmpty()){
            Toast.makeText(this, getString(R.string.alert_empty_phone), Toast.LENGTH_SHORT).show();
            telephone.requestFocus();
            return false;
        }
        if(address.getText().toString().trim().isEmpty()){
            Toast.makeText(this, getString(R.string.alert_empty_address), Toast.LENGTH_SHORT).show();
            address.requestFocus();
            return false;
        }
        // An address shorter than Api.MIN_ADDRESS_LENGHT after trimming fails, and the message
        // includes that minimum.
        if(address.getText().toString().trim().length() < Api.MIN_ADDRESS_LENGHT){
            Toast.makeText(this, getString(R.string.alert_short_address) + Api.MIN_ADDRESS_LENGHT + getString(R.string.label_characters), Toast.LENGTH_SHORT).show();
            address.requestFocus();
            return false;
        }
        // On failure, focus goes to the province spinner rather than to the search field.
        if(searchProvince.getText().toString().isEmpty() && getSelectedProvince() == null){
            Toast.makeText(this, getString(R.string.alert_select_province), Toast.LENGTH_SHORT).show();
            province.requestFocus();
            return false;
        }
        if(searchCity.getText().toString().isEmpty() && getSelectedCity()==null){
            Toast.makeText(this, getString(R.string.alert_select_city), Toast.LENGTH_SHORT).show();
            city.requestFocus();
            return false;
        }
        // Position 0 is the placeholder row set up in init.
        if(shipping.getSelectedItemPosition() == 0){
            Toast.makeText(this, getString(R.string.alert_select_shipping), Toast.LENGTH_SHORT).show();
            shipping.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * initConfig runs first so a cached config can be ready before any city is picked. initDb must
     * come before init, because init reads currentMember.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping);
        CT.statusBar(this);
        initConfig();
        initDb();
        init();
    }

    @Override
    protected void onDestroy() {
        // Closes what onCreate opened through initDb.
        memberDS.close();
        // The member database opened in initDb is closed before the activity itself is torn down.
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_shipping, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        // Routing the up arrow through onBackPressed gives it the same back animation as the
        // system back key.
        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back animation is set after super.onBackPressed, which starts finishing the
        // activity.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void setTitle(CharSequence title) {
        // mainTitle must already be found. init looks it up before its own setTitle call.
        mainTitle.setText(title.toString());
        super.setTitle(title);
    }


    /**
     * With no connection only a toast is shown and no list is loaded, even if a cached list
     * exists. Otherwise a cached province list, when present, is used without a network request.
     * An empty cache or a parse failure falls through to fetchProvinceFromInternet.
     */
    public void populateProvince(){
        if(! CT.isConnectingToInternet(getContext())){
            Toast.makeText(context, getString(R.string.alert_internet_connection), Toast.LENGTH_SHORT).show();
        }else{
            CT.log("adis", "populateProvince");

            // check data from local storage
            String local = Province.getLocalDataFromPref(getContext());
            CT.log("ProvinceResponse", local);
            if(!local.isEmpty()){
                try {
                    JSONObject json = new JSONObject(local);
                    CT.myStringToDate(json.getString(Api.PARAM_DATE_REQUEST));
                    CT.myStringToDate(CT.currentDate());

                    provinceListAdapter = new ProvinceListAdapter(ShippingActivity.this, Province.getProvinceList(json.getJSONArray(Api.JSON_PROVINCE)));
                    searchProvince.setAdapter(provinceListAdapter);
                    // Returning here skips the network fetch whenever the cached JSON parses.
                    return; // break program if data found from local
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            fetchProvinceFromInternet();
        }
    }

    /**
     * Requests the province list with the key in the query string. On an ok response it fills the
     * province adapter and caches the results with today's date, in the same shape
     * populateProvince reads back. A failed request or a response that is not ok leaves the
     * adapter as it was.
     */
    public void fetchProvinceFromInternet(){
        String url = Api.RO_PROVINCE + "?" + Api.PARAM_KEY + "=" + Api.RO_CLIENT_ID;
        RequestParams params = new RequestParams();
        Api.showLogRequestUrl(url, params);
        RequestToServer request = new RequestToServer(url, params, false);
        request.getJsonObject(new OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean result, JSONObject response) {
                CT.log("ProvinceResponse", response.toString());
                if(result == true){
                    try {
                        JSONObject rajaOngkir = response.getJSONObject(Api.JSON_RAJAONGKIR);
                        if(Api.isRORequestOk(rajaOngkir)){
                            JSONArray results = rajaOngkir.getJSONArray(Api.JSON_RESULTS);
                            CT.log("ProvinceResponse", results.toString());
                            provinceListAdapter = new ProvinceListAdapter(ShippingActivity.this, Province.getProvinceList(results));
                            searchProvince.setAdapter(provinceListAdapter);
                            // store data to local
                            JSONObject local = new JSONObject();
                            local.put(Api.PARAM_DATE_REQUEST, CT.currentDate());
                            local.put(Api.JSON_PROVINCE, results);
                            Province.storeToLocal(getContext(), local.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reads the bundled city.json asset and keeps the entries whose province id equals id. The
     * filtered list fills the city adapter and is cached with today's date. Any failure, such as
     * an unreadable asset or bad JSON, is only logged and leaves the previous city adapter in
     * place.
     */
    public void fetchCityFromInternet(int id){
        try{
            Log.d("fetchCity","ok");
            JSONArray json = new JSONArray(new Function(this).ReadFromAsset("city.json"));
            JSONArray cityList = new JSONArray();
            for(int i=0; i<json.length(); i++){
                JSONObject data = json.getJSONObject(i);
                // The comparison is between strings, so id 9 matches a province id of "9" but not
                // "09".
                if(data.getString(Api.PARAM_PROVINCE_ID2).equals(id+"")){
                    Log.d("cityList",""+data);
                    cityList.put(data);
                }
            }
            cityListAdapter = new CityListAdapter(ShippingActivity.this, City.getCityList(cityList));
            searchCity.setAdapter(cityListAdapter);
            JSONObject local = new JSONObject();
            local.put(Api.PARAM_DATE_REQUEST, CT.currentDate());
            local.put(Api.JSON_CITY, cityList);
            City.storeToLocal(getContext(), local.toString());


        }catch (Exception e){
            Log.d("error",""+e);
        }

    }

    /**
     * Needs config and selectedCity to be non-null. The origin comes from config, and the
     * destination is the selected city's id.
     */
    public RequestParams getParamsCost(){
        RequestParams param = new RequestParams();
        param.put(Api.PARAM_KEY, Api.RO_CLIENT_ID);
        param.put(Api.PARAM_ORIGIN, config.getRajaOngkirOriginID());
        param.put(Api.PARAM_DESTINATION, getSelectedCity().getCityId());
        double weight = 1;
        // The weight is at least 1: a cart weight of 0.4 sends 1, and a weight of 2500 sends 2500.
        if(cart.getTotalWeight() > 1) weight = cart.getTotalWeight();
        // The weight and courier keys are lower-cased before they are sent.
        param.put(Api.PARAM_WEIGHT.toLowerCase(), weight);
        param.put(Api.PARAM_COURIER.toLowerCase(), config.getCourier());

        return param;
    }

    public void fetchCostFromInternet(){
        // The origin and courier come from the config. A city picked before it arrives, or after
        // its fetch failed, asks for it again, and the cost follows once it is here.
        if(config == null){
            costAfterConfig = true;
            fetchConfigFromServer();
            return;
        }
        String url = Api.RO_COST;
        RequestParams params = getParamsCost();
        Api.showLogRequestUrl(url, params);
        RequestToServer request = new RequestToServer(url, params);
        request.getJsonObject(new OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean result, JSONObject response) {
                // Only an ok response changes anything. A failed request leaves the service
                // spinner and its current rows as they were.
                if(result == true){
                    try {
                        JSONObject rajaOngkir = response.getJSONObject(Api.JSON_RAJAONGKIR);
                        CT.log("ProvinceResponse", Api.isRORequestOk(rajaOngkir)+"");
                        if(Api.isRORequestOk(rajaOngkir)){
                            Toast.makeText(ShippingActivity.this, "Select your shipping service", Toast.LENGTH_SHORT).show();
                            Log.d("ProvinceResponse", "results : " + rajaOngkir.getJSONArray(Api.JSON_RESULTS).getJSONObject(0));
                            // Only the first result object is used to build the list of services.
                            shippingCost = new ShippingCost(rajaOngkir.getJSONArray(Api.JSON_RESULTS).getJSONObject(0));
                            // The spinner gets a new adapter; the old costAdapter, including its
                            // placeholder, is no longer attached.
                            costAdapter = new SpinnerAdapter(ShippingActivity.this, shippingCost.getListShippingCost());
                            shipping.setAdapter(costAdapter);
                            costAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A cached config is used while CT.isDataExpired judges it younger than Api.SHORT_TIME_UPDATE
     * / 5.0. An expired or empty cache triggers fetchConfigFromServer, and config stays null until
     * that request answers. A parse failure is only logged and leaves config null without starting
     * a fetch.
     */
    public void initConfig(){
        String local = Config.getConfigFromLocal(this);
        CT.log("initConfig","local : " + local);
        if(! local.isEmpty()){
            try {
                JSONObject json = new JSONObject(local);

                // check is data expired ?
                Date start = CT.myStringToDate(json.getString(Api.PARAM_DATE_REQUEST));
                Date end = CT.myStringToDate(CT.currentDate());
                if(CT.isDataExpired(start, end, Api.SHORT_TIME_UPDATE / 5.0)){
                    fetchConfigFromServer();
                }else{
                    config = new Config(json.getJSONObject(Api.JSON_DATA));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            fetchConfigFromServer();
        }
    }

    /**
     * The result arrives asynchronously. config stays null until a successful response, and a
     * failed response leaves it null. A cost fetch that waited for it runs then.
     */
    private void fetchConfigFromServer(){
        String url = Api.USER_GLOBAL_CONFIG;
        RequestParams params = new RequestParams();
        // The client id is sent as the only request parameter.
        params.put(Api.PARAM_CLIENT_ID, Api.CLIENT_ID);

        Api.showLogRequestUrl(url, params);
        RequestToServer request = new RequestToServer(url, params);
        request.getJsonObject(new OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean result, JSONObject response) {
                try {
                    if(result == true){
                        if(Api.isResponseSuccess(response)){
                            CT.log("initConfig", "server : " + response.toString());
                            config = new Config(response.getJSONObject(Api.JSON_DATA));

                            // Cached in the same shape of a request date plus data that initConfig
                            // reads back.
                            JSONObject cache = new JSONObject();
                            cache.put(Api.PARAM_DATE_REQUEST, CT.currentDate());
                            cache.put(Api.JSON_DATA, response.getJSONObject(Api.JSON_DATA));
                            Config.storeConfigToLocal(ShippingActivity.this, cache.toString());
                            // The flag is cleared only when the waiting fetch actually runs. With
                            // no city selected it stays set, so a later successful config fetch
                            // can still run it.
                            if(costAfterConfig && getSelectedCity() != null){
                                costAfterConfig = false;
                                fetchCostFromInternet();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public Province getSelectedProvince() {
        return selectedProvince;
    }

    public void setSelectedProvince(Province selectedProvince) {
        this.selectedProvince = selectedProvince;
    }

    public City getSelectedCity() {
        return selectedCity;
    }

    public void setSelectedCity(City selectedCity) {
        this.selectedCity = selectedCity;
    }
}
