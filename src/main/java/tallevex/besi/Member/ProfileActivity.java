/*
 * Shows and edits the logged-in member's profile. onCreate loads the member from the local
 * database, finds the views and fills the form; the save button validates the fields, posts them
 * to the server and writes the returned member back to the database. Province and city are chosen
 * from autocomplete lists: provinces come from a preferences cache or a fetch, and cities are
 * filtered from a bundled asset for the chosen province. selectedProvince and selectedCity hold
 * the chosen items for validation and the request, and the text watchers clear them when their
 * text is edited. A photo change goes through pick, an optional permission request, crop and
 * upload.
 */
package tallevex.besi.Member;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.CircleTransform;
import tallevex.besi.Global.Function;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.MainActivity;
import tallevex.besi.Photo.Photo;
import tallevex.besi.Product.Product;
import tallevex.besi.R;
import tallevex.besi.Shipping.City;
import tallevex.besi.Shipping.CityListAdapter;
import tallevex.besi.Shipping.Province;
import tallevex.besi.Shipping.ProvinceListAdapter;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener fields near the end are assigned when the object is constructed, before onCreate,
 * so init can attach them; they run only on user or network events after the views exist.
 */
public class ProfileActivity extends AppCompatActivity {
    //member profile
    private Context context;
    private ImageView profilePicture;
    private ImageLoader imageLoader;
    /**
     * Holds the data object of the most recent successful edit response.
     */
    public JSONObject jsonResult;
    /**
     * province and searchProvince, declared below, refer to the same edt_province view, so edits
     * through either one reach the province watcher.
     */
    private EditText name, email, office, telephone, address, province, zipcode, birthDate;
    private RadioGroup gender;
    private RelativeLayout save, loadContent;
    private TextView cashback;
    /**
     * Built once in init; its listener writes the picked date into birthDate in the display
     * format.
     */
    private CalendarDatePickerDialogFragment datePicker;

    /**
     * Opened in initDb and used for the whole screen: setData reads the member from it, and edits,
     * photo uploads and logout write through it.
     */
    private MemberDataSource memberDS;
    /**
     * The stored login member, or null when isMemberExist reports none; the toolbar title, the
     * form and every request read it.
     */
    private Member member;

    //TOOLBAR
    private Toolbar toolbar;
    private TextView mainTitle;
    /**
     * Makes the province watcher ignore its first text change, which is normally the restored
     * province name written by setProvinceData, so restoring does not wipe the selection it has
     * just made.
     */
    private Boolean start = true;
    /**
     * Holds a picked image while the read-storage permission is requested, so
     * onRequestPermissionsResult can crop it once the permission is granted.
     */
    private Uri mCropImageUri;

    /**
     * Needs member loaded first, since the title is built from the name; mainTitle must be found
     * before setTitle, because the overriding setTitle writes into it.
     */
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mainTitle = (TextView) findViewById(R.id.txt_main_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_back2);
        // MULTIPLY tints the back arrow with the toolbar accent color.
        upArrow.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.accent_apps_toolbar), PorterDuff.Mode.MULTIPLY));
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // For a member named "Ana Maria" the title is "Ana" followed by the profile label.
        setTitle(getTitleToolbar() + " " + getString(R.string.label_profile));
    }

    /**
     * Returns the first space-separated word of the trimmed name, e.g. "  Ana Maria " gives "Ana";
     * an empty name splits into one empty word, so the title word is then empty.
     */
    public String getTitleToolbar() {
        String title = member.getName().trim();
        String[] nameWords = title.split(" ");
        if (nameWords.length > 0)
            return nameWords[0];
        return title;
    }

    /**
     * An SQLException from open is only printed, and the existence check and the member read still
     * run on the same data source.
     */
    public void initDb() {
        memberDS = new MemberDataSource(context);
        try {
            memberDS.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reset before the lookup so it stays null when no member is stored.
        member = null;

        if (memberDS.isMemberExist()) {
            member = memberDS.getLoginMember();
        }
    }

    public void init() {
        datePicker = new CalendarDatePickerDialogFragment()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setThemeLight()
                .setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                        // Starts from the current moment and overwrites the hour, minute and date;
                        // monthOfYear goes into Calendar.MONTH unchanged, so it is taken as
                        // zero-based, and seconds and milliseconds keep their current values.
                        Calendar date = Calendar.getInstance();
                        date.set(Calendar.HOUR_OF_DAY, 9);
                        date.set(Calendar.MINUTE, 0);
                        date.set(Calendar.YEAR, year);
                        date.set(Calendar.MONTH, monthOfYear);
                        date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        birthDate.setText(CT.getDate(date.getTimeInMillis(), CT.DATE_FORMAT_NICE));
                    }
                });

        // Shared loader instance, used by setData to show the full photo.
        imageLoader = ImageLoader.getInstance();
        profilePicture = (ImageView) findViewById(R.id.img_member_photo);
        profilePicture.setOnClickListener(profilePictureClick);

        cashback = (TextView) findViewById(R.id.txt_cashback);
        // cashback is only shown for specific company builds
        if (("SAMPLE STORE".equals("SHOP ONE") || "SAMPLE STORE".equals("SHOP TWO"))) {
            ((LinearLayout) cashback.getParent()).setVisibility(View.VISIBLE);
            cashback.setText("Rp. " + CT.myCurrencyFormat("" + Api.lastPoint));
        }
        name = (EditText) findViewById(R.id.edt_name);
        email = (EditText) findViewById(R.id.edt_email);
        office = (EditText) findViewById(R.id.edt_office);
        telephone = (EditText) findViewById(R.id.edt_telephone);
        address = (EditText) findViewById(R.id.edt_address);
        province = (EditText) findViewById(R.id.edt_province);
        // Same view id as province, cast to AutoCompleteTextView to receive list clicks and the
        // watcher that clears a stale selection.
        searchProvince = (AutoCompleteTextView) findViewById(R.id.edt_province);
        searchProvince.setOnItemClickListener(searchProvinceClick);
        searchProvince.addTextChangedListener(searchProvinceChange);
        // The city field gets its adapter only after a province is chosen, in fetchCityFromAsset.
        searchCity = (AutoCompleteTextView) findViewById(R.id.edt_city);
        searchCity.setOnItemClickListener(searchCityClick);
        searchCity.addTextChangedListener(searchCityChange);
        zipcode = (EditText) findViewById(R.id.edt_zip_code);
        birthDate = (EditText) findViewById(R.id.edt_date_of_birth);
        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the birth date field opens the picker instead of accepting typed text.
                datePicker.show(getSupportFragmentManager(), "test");
            }
        });
        gender = (RadioGroup) findViewById(R.id.rdg_gender);

        save = (RelativeLayout) findViewById(R.id.btn_save);
        // The save click sends the form only after isParamValid passes; see saveClick.
        save.setOnClickListener(saveClick);
        // Overlay shown while the edit request is pending.
        loadContent = (RelativeLayout) findViewById(R.id.content_loading);
    }

    /**
     * Copies member into the form; it must run after init, since it uses the views and listeners
     * set up there.
     */
    public void setData() {
        name.setText(member.getName());
        office.setText(member.getBranchOffice());
        email.setText(member.getEmail());
        telephone.setText(member.getPhone());
        if (member.getPhoto() != null) {
            ImageViewAware imageAware = new ImageViewAware(profilePicture, false);
            // Loads the full photo URL through the shared loader with the app's display options.
            imageLoader.displayImage(member.getPhoto().getUrl(), imageAware, CT.displayUILOptions(getApplicationContext()));
        }
        address.setText(member.getAddress());
        zipcode.setText(member.getZipcode());

        // The province is restored before the city, because choosing a province loads the city
        // list and its adapter; with no cached provinces this only starts a fetch.
        setProvinceData();

        Log.d("member.getCityID", "" + member.getCityId());
        // A null or zero city id means no city is stored, so the city field stays empty.
        if (member.getCityId() != null && member.getCityId() != 0) {
            // The text is written before selectedCity is set: the city watcher clears any
            // selection on a text change, so setting the selection first would wipe it at once.
            searchCity.setText(member.getCity());
            Log.d("test", "" + member.getCity());
            selectedCity = new City();
            selectedCity.setCityId(member.getCityId());
            selectedCity.setCityName(member.getCity());
        }
        // Any gender value other than Member.MALE shows female as checked.
        gender.clearCheck();
        if (member.getGender().equals(Member.MALE)) {
            gender.check(R.id.rdb_male);
        } else {
            gender.check(R.id.rdb_female);
        }
        // Converts the stored birth date for display; getProfileParams passes the same two formats
        // in the opposite order to turn the text back into the stored form.
        String formattedDate = CT.getFormatedDate(member.getDateOfBirth(), CT.DATE_FORMAT_NICE, CT.DATE_FORMAT_DB);
        birthDate.setText(formattedDate);

        if (member.getPhoto() != null) {
            Log.d("photo", "." + member.getPhoto());
            // Picasso draws the small photo as a circle into the same view that the full image
            // loads into.
            if (member.getPhoto().getSmallUrl() != null) {
                Log.d("photoSmall", "." + member.getPhoto().getSmallUrl());
                Picasso.with(this).load(member.getPhoto().getSmallUrl())
                        .transform(new CircleTransform())
                        .into(profilePicture);
            }
        }
    }

    /**
     * Restores the member's province, which sets the city list. With no cached provinces the field
     * stays blank until fetchProvinceFromInternet has cached them and calls this again.
     */
    public void setProvinceData() {
        populateProvince();
        if (member.getProvinceId() != null && member.getProvinceId() != 0) {
            if (provinceListAdapter.getItems().size() > 0) {
                // Looks up the adapter position of the stored province id and selects that
                // province, which also loads its cities.
                int provinceIndex = provinceListAdapter.getProvinceIndexById(member.getProvinceId());
                provinceClick(provinceIndex);
                Log.d("test", "." + provinceListAdapter.getItem(provinceListAdapter.getProvinceIndexById(member.getProvinceId())).getProvince());
                // Writing the name fires the province watcher; the start flag makes it skip this
                // first change, so the selection just made survives.
                searchProvince.setText(provinceListAdapter.getItem(provinceListAdapter.getProvinceIndexById(member.getProvinceId())).getProvince());
                CT.log("Province ID", "." + member.getProvinceId());
            }
        }
    }

    /**
     * Builds the province adapter from the list cached in preferences. With no cached data, the
     * adapter is empty and is not attached to the field, and the list is fetched.
     */
    public void populateProvince() {
        CT.log("adis", "populateProvince");
        String jsonProvince = Province.getLocalDataFromPref(getContext());
        CT.log("ProvinceResponse", jsonProvince);
        // An empty cache string means no province list has been stored yet.
        if (!jsonProvince.isEmpty()) {
            try {
                JSONObject json = new JSONObject(jsonProvince);
                // Parses the province array under Api.JSON_PROVINCE; on a JSONException the
                // adapter is left as it was.
                provinceListAdapter = new ProvinceListAdapter(this, Province.getProvinceList(json.getJSONArray(Api.JSON_PROVINCE)));
                searchProvince.setAdapter(provinceListAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // An empty adapter makes setProvinceData see zero items and skip restoring until the
            // fetch completes.
            provinceListAdapter = new ProvinceListAdapter(this, new ArrayList<Province>());
            fetchProvinceFromInternet();
        }
    }

    /**
     * Caches the provinces of the shipping-cost service, then restores the member's province. A
     * failure leaves the list empty.
     */
    public void fetchProvinceFromInternet() {
        // The Runnable reruns setProvinceData, which reads the newly cached list through
        // populateProvince.
        Province.fetchToLocal(this, new Runnable() {
            @Override
            public void run() {
                setProvinceData();
            }
        });
    }

    /**
     * Sends the form to the edit endpoint for this member, e.g. member id 42 gives Api.USER_EDIT +
     * "/42"; the loading overlay covers the form until the response arrives.
     */
    public void doEditProfile() {
        loadContent.setVisibility(View.VISIBLE);
        String requestUrl = Api.USER_EDIT + "/" + member.getMemberId();
        RequestParams rp = getProfileParams();
        Api.showLogRequestUrl(requestUrl, rp);
        RequestToServer rts = new RequestToServer(requestUrl, rp);
        rts.getJsonObject(new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean status, JSONObject response) {
                CT.log("MemberData", response.toString());
                try {
                    if (status) {
                        // A response that reached the server can still carry an application error,
                        // which Api.isResponseSuccess detects.
                        if (Api.isResponseSuccess(response)) {
                            jsonResult = response.getJSONObject(Api.JSON_DATA);
                            Member updatedMember = new Member(jsonResult);
                            // The returned member is merged into the current one and persisted, so
                            // the stored login member matches the server.
                            member.update(updatedMember);
                            memberDS.updateMember(member);
                            Toast.makeText(context, getString(R.string.alert_update_success), Toast.LENGTH_SHORT).show();
                        } else {
                            // Both failure paths show the text from the response's message object.
                            Toast.makeText(context, response.getJSONObject(Api.JSON_MESSAGE).getString(Api.PARAM_MESSAGE_TEXT), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, response.getJSONObject(Api.JSON_MESSAGE).getString(Api.PARAM_MESSAGE_TEXT), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed outside the try, so the overlay is hidden after every outcome, including
                // a JSONException.
                loadContent.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Checks the required fields in form order and stops at the first empty one, setting its error
     * and focusing it; e.g. with name and email both empty, only the name is reported.
     */
    public boolean isParamValid() {
        // A blank autocomplete field drops its selection first, so a cleared field fails the
        // province or city check below even if an item was chosen earlier.
        if (searchProvince.getText().toString().trim().isEmpty()) {
            selectedProvince = null;
        }

        if (searchCity.getText().toString().trim().isEmpty()) {
            selectedCity = null;
        }
        if (name.getText().toString().trim().isEmpty()) {
            name.setError(getString(R.string.alert_empty_name));
            name.requestFocus();
            return false;
        }
        if (email.getText().toString().trim().isEmpty()) {
            email.setError(getString(R.string.alert_empty_email));
            email.requestFocus();
            return false;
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
        // Province and city must be picked from the lists; typed text alone leaves the selection
        // null.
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
     * Builds the edit request from the form and the current selections; once isParamValid has
     * passed, address, province, city and zip code are all present, so the optional checks matter
     * only when this is called without validation.
     */
    public RequestParams getProfileParams() {
        RequestParams rp = new RequestParams();
        // The stored access token identifies the member to the server.
        rp.put(Api.PARAM_ACCESS_TOKEN, member.getAccessToken());
        rp.put(Api.PARAM_NAME, name.getText().toString().trim());
        rp.put(Api.PARAM_BRANCH_OFFICE, office.getText().toString().trim());
        rp.put(Api.PARAM_PHONE, telephone.getText().toString());
        if (!address.getText().toString().trim().isEmpty()) {
            rp.put(Api.PARAM_ADDRESS, address.getText().toString().trim());
        }
        if (getSelectedProvince() != null) {
            rp.put(Api.PARAM_PROVINCE, getSelectedProvince().getProvince());
            rp.put(Api.PARAM_PROVINCE_ID, getSelectedProvince().getProvinceId());

        }
        if (getSelectedCity() != null) {
            rp.put(Api.PARAM_CITY, getSelectedCity().getCityName());
            rp.put(Api.PARAM_CITY_ID, getSelectedCity().getCityId());
        }
        if (!zipcode.getText().toString().trim().isEmpty()) {
            rp.put(Api.PARAM_ZIPCODE, zipcode.getText().toString().trim());
        }
        // Gender is sent as 1 for male and 0 for anything else, including no button checked.
        if (gender.getCheckedRadioButtonId() == R.id.rdb_male) {
            rp.put(Api.PARAM_GENDER, 1);
        } else {
            rp.put(Api.PARAM_GENDER, 0);
        }
        // Converts the displayed birth date back to the stored format.
        rp.put(Api.PARAM_DATEOFBIRTH, CT.getFormatedDate(birthDate.getText().toString(), CT.DATE_FORMAT_DB, CT.DATE_FORMAT_NICE));
        return rp;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) { //BUTTON BACK IN TOOLBAR
            onBackPressed();
            return true;
        }
        // Logout calls doLogout with logoutCallback, deletes local product data, then opens
        // MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
        if (id == R.id.action_logout) {
            member.doLogout(this, memberDS, logoutCallback);
            Product.deleteLocalData(this);
            Intent intentMain = new Intent(getApplicationContext(), MainActivity.class);
            intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentMain);
            finish();
        }

        // After a logout the superclass handler also runs for the item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_profile);

        CT.statusBar(this);
        // The application context is stored here and used for toasts and preference reads.
        setContext(getApplicationContext());
        // Order matters: the member must be loaded before the toolbar title and the form, and init
        // must find the views before setData fills them.
        initDb();
        initToolbar();
        init();
        setData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the result code is Photo.ADD_IMAGE and the extras hold a file path, that file is
        // uploaded directly.
        if (resultCode == Photo.ADD_IMAGE) {
            if (data.getExtras().containsKey(Api.PARAM_PHOTO)) {
                Toast.makeText(this, getString(R.string.alert_photo_uploading), Toast.LENGTH_SHORT).show();
                File fileToUpload = new File(data.getExtras().getString(Api.PARAM_PHOTO));
                member.doUploadPhoto(member.getMemberId(), "MemberPhoto", fileToUpload, uploadPhotoCallback);
            }
        }
        // Crop results: a successful crop uploads the cropped file if it exists, and the library's
        // error code shows its error.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                File fileToUpload = new File(result.getUri().getPath());
                if (fileToUpload.exists()) {
                    Toast.makeText(this, getString(R.string.alert_photo_uploading), Toast.LENGTH_SHORT).show();
                    member.doUploadPhoto(member.getMemberId(), "MemberPhoto", fileToUpload, uploadPhotoCallback);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == 10 && resultCode == RESULT_OK) {
            CropImage.startPickImageActivity(this);
        }
        // Picker result: read-storage permission is requested when the library reports that the
        // URI needs it; otherwise cropping starts at once.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Uri imageUri = CropImage.getPickImageResultUri(this, data);

                // For API >= 23 we need to check specifically that we have permissions to read external storage.
                if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                    // request permissions and handle the result in onRequestPermissionsResult()
                    mCropImageUri = imageUri;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                } else {
                    // no permissions required or already granted, can start crop image activity
                    startCropImageActivity(imageUri);
                }
            }
        }
    }

    /**
     * A padding ratio of 0 makes the initial crop window cover the whole image; RESIZE_INSIDE
     * scales the result down to fit 1024x1024 and keeps the aspect ratio, e.g. a 3000x2000 crop
     * comes out about 1024x683.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setInitialCropWindowPaddingRatio(0)
                .setRequestedSize(1024, 1024, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                .start(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A granted camera permission reopens the picker; a denial shows a toast.
        if (requestCode == CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startPickImageActivity(this);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // Needs the URI saved before the request; without it or without a grant, cropping is
            // cancelled with a toast.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
    }

    private View.OnClickListener profilePictureClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Starts the pick flow; the choice comes back in onActivityResult under
            // PICK_IMAGE_CHOOSER_REQUEST_CODE.
            CropImage.startPickImageActivity(ProfileActivity.this);
        }
    };


    private View.OnClickListener saveClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only a valid form is sent; on failure isParamValid has already marked the first bad
            // field.
            if (isParamValid()) {
                doEditProfile();
            }
        }
    };

    /**
     * Returns the application context stored in onCreate, not the activity.
     */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Rebuilt for each chosen province by fetchCityFromAsset.
     */
    private CityListAdapter cityListAdapter;
    /**
     * Null until populateProvince runs, and replaced on each call.
     */
    private ProvinceListAdapter provinceListAdapter;
    private AutoCompleteTextView searchCity;
    /**
     * Chosen city; null means none is picked, and the city watcher clears it on any later edit.
     */
    private City selectedCity;
    private AutoCompleteTextView searchProvince;
    /**
     * Chosen province; cleared by the province watcher, or when its field is blank at validation.
     */
    private Province selectedProvince;

    private AdapterView.OnItemClickListener searchProvinceClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            provinceClick(position);
        }
    };

    /**
     * Selects the province at this adapter position and loads its cities; used both by list clicks
     * and by setProvinceData when restoring.
     */
    private void provinceClick(int position) {
        setSelectedProvince(provinceListAdapter.getItem(position));
        int provinceId = getSelectedProvince().getProvinceId();
        fetchCityFromAsset(provinceId);
    }

    private TextWatcher searchProvinceChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The first change after creation is skipped; see start.
            if (start) {
                start = false;
            } else {
                // After a province is chosen, any edit to its text clears the province, its text
                // and the city, and detaches the city list, so a city cannot stay paired with
                // another province. The selection is nulled before setText(""), so the nested
                // watcher call sees no selection and stops.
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

    // reads the cities of the given province from the bundled asset and caches them locally
    public void fetchCityFromAsset(final int provinceId) {
        try {
            Log.d("fetchCity", "ok");
            Function function = new Function(this);
            // Reads the whole bundled city list and keeps only the rows whose PARAM_PROVINCE_ID2
            // string equals the id, e.g. province 9 keeps the rows holding "9".
            JSONArray jsonArray = new JSONArray(function.ReadFromAsset("city.json"));
            JSONArray cityList = new JSONArray();
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject object = jsonArray.getJSONObject(index);
                if (object.getString(Api.PARAM_PROVINCE_ID2).equals("" + provinceId)) {
                    Log.d("cityList", "" + object.toString());
                    cityList.put(object);
                }
            }
            // The filtered list replaces the city adapter.
            cityListAdapter = new CityListAdapter(this, City.getCityList(cityList));
            searchCity.setAdapter(cityListAdapter);

            // The cache entry holds the current date under PARAM_DATE_REQUEST and the filtered
            // cities under JSON_CITY.
            JSONObject city = new JSONObject();
            city.put(Api.PARAM_DATE_REQUEST, CT.currentDate());
            city.put(Api.JSON_CITY, cityList);

            City.storeToLocal(getContext(), city.toString());
        } catch (Exception e) {
            // Any failure, from reading the asset to storing, is only logged; if it happens before
            // the adapter line, the old city adapter stays.
            Log.d("error", "" + e);
        }
    }

    private AdapterView.OnItemClickListener searchCityClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stores the picked city from the adapter position.
            setSelectedCity(cityListAdapter.getItem(position));
            CT.log("province ID", getSelectedProvince().getProvinceId() + "");
            CT.log("city ID", getSelectedCity().getCityId() + "");
        }
    };

    private TextWatcher searchCityChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Once a city is chosen, any edit clears the city and its text; nulling the selection
            // first stops the nested call from setText("").
            if (getSelectedCity() != null) {
                if (!searchCity.getText().toString().isEmpty()) {
                    setSelectedCity(null);
                    searchCity.setText("");
                }
            }
        }
    };

    public void setSelectedCity(City city) {
        selectedCity = city;
    }

    public City getSelectedCity() {
        return selectedCity;
    }

    public Province getSelectedProvince() {
        return selectedProvince;
    }

    public void setSelectedProvince(Province selectedProvince) {
        this.selectedProvince = selectedProvince;
    }

    @Override
    public void setTitle(CharSequence title) {
        // mainTitle shows the title in the custom toolbar, so it must be found before any call to
        // this override.
        mainTitle.setText(title.toString());
        super.setTitle(title);
    }

    /**
     * On a successful upload, stores the new photo on the member, persists it and redraws the
     * circular small photo; failed uploads show nothing.
     */
    private RequestToServer.OnJSONResponseCallback uploadPhotoCallback = new RequestToServer.OnJSONResponseCallback() {
        @Override
        public void onJsonResponse(boolean status, JSONObject response) {
            CT.log("doUploadPhoto", response.toString());
            if (status) {
                if (Api.isResponseSuccess(response)) {
                    try {
                        // The same JSON_PHOTO entry is read both as a string and as an object.
                        member.setPhotoUrl(response.getString(Api.JSON_PHOTO));
                        member.setPhoto(new Photo(response.getJSONObject(Api.JSON_PHOTO)));
                        memberDS.updateMember(member);
                        Toast.makeText(ProfileActivity.this, getString(R.string.alert_update_photo), Toast.LENGTH_SHORT).show();
                        if (member.getPhoto() != null) {
                            Log.d("photo", "." + member.getPhoto().getSmallUrl());
                            Picasso.with(ProfileActivity.this).load(member.getPhoto().getSmallUrl())
                                    .transform(new CircleTransform())
                                    .into(profilePicture);
                        } else {
                            // Falls back to the bundled default image when no photo is set.
                            profilePicture.setImageResource(R.drawable.default_photo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Reports the logout outcome through the application context.
     */
    private RequestToServer.OnJSONResponseCallback logoutCallback = new RequestToServer.OnJSONResponseCallback() {
        @Override
        public void onJsonResponse(boolean status, JSONObject response) {
            CT.log("LogoutResult", response.toString());
            try {
                if (status) {
                    if (Api.isResponseSuccess(response)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.alert_logout_success), Toast.LENGTH_SHORT).show();
                    } else {
                        // Application errors use Api.getResponseMessage, while transport failures
                        // read the message object directly.
                        Toast.makeText(getApplicationContext(), Api.getResponseMessage(response), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), response.getJSONObject(Api.JSON_MESSAGE).getString(Api.PARAM_MESSAGE_TEXT), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
