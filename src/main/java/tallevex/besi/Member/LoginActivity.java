/*
 * Drives the sign-in screen, which offers e-mail/password login, Facebook and Google sign-in, and
 * a guest form. onCreate picks a layout, initToolbar wires the toolbar and context, and init binds
 * views, the social SDKs and the local member store. Every sign-in route ends in doLogin: an
 * integer login mode (0 password, 1 Facebook, 2 Google) and, for social routes, a Bundle of
 * profile data decide the endpoint and the request fields. The server reply is saved as a Member.
 * The activity then either opens MainActivity or returns a result to its caller, depending on the
 * extras it was started with.
 */
package tallevex.besi.Member;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.loopj.android.http.RequestParams;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.MainActivity;
import tallevex.besi.Product.Product;
import tallevex.besi.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the Google API client's connection-failure listener, so connection problems surface
 * as a toast with the SDK's error message.
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the Google sign-in intent; onActivityResult uses it to tell Google results
     * apart from the Facebook results handled by callbackManager.
     */
    public static int GOOGLE_SIGN_IN = 200;
    private Toolbar toolbar;
    private TextView title, mainTitle;
    private Context context;
    private EditText email, emailGuest, namaGuest, wa, kantor, kota, password;
    private RelativeLayout btnLogin, loadContent,btnGuest;
    private LinearLayout linControl,linGuest,linMember;
    private TextView signUp, forgotPassword;
    private SignInButton loginGPlus;
    private LoginButton loginFb;
    /**
     * Facebook SDK dispatcher; activity results that are not Google sign-in must be forwarded to
     * it, or fbCallback never fires.
     */
    private CallbackManager callbackManager;
    private GoogleSignInOptions googleSingInOptions;
    private GoogleApiClient googleApiClient;
    public Member member;
    private boolean isSignInClicked, intentInProgress;
    /**
     * Holds the "data" object of the last successful login reply, from which member is built.
     */
    public JSONObject jsonResult;
    /**
     * Member store opened in initDb; doLogin writes the logged-in member into it.
     */
    private MemberDataSource memberDS;
    private RadioButton rbGuest,rbMember;

    /**
     * Selects the login route: 0 for e-mail/password, 1 for Facebook, 2 for Google. getLoginUrl
     * and getLoginParams both branch on it, so it must be set before doLogin.
     */
    private int loginMode;
    /**
     * Social profile data (name, e-mail, provider id, telephone, photo URL) filled by the Facebook
     * or Google handler just before doLogin; it is not used in mode 0.
     */
    private Bundle bundle;


    private View.OnClickListener forgotPasswordClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent i = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
            startActivity(i);
        }
    };

    private View.OnClickListener signUpClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent i = new Intent(LoginActivity.this, RegistrationActivity.class);
            startActivity(i);
        }
    };

    /**
     * Starts the Google account picker; the answer arrives in onActivityResult under
     * GOOGLE_SIGN_IN.
     */
    private View.OnClickListener loginGPlusClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            signInWithGPlus();
        }
    };

    /**
     * Must run before init, because init's initDb and later toasts use the context set here, and
     * because setTitle below writes into mainTitle, which is found here first.
     */
    public void initToolbar() {

        // The application context, not the activity, is kept for toasts and the member data
        // source.
        setContext(getApplicationContext());
        toolbar = findViewById(R.id.toolbar);
        mainTitle = findViewById(R.id.txt_main_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back2);
        // MULTIPLY tints the back arrow with the toolbar accent colour before it becomes the
        // home-as-up indicator.
        drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.accent_apps_toolbar), PorterDuff.Mode.MULTIPLY));
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        // Goes through the overridden setTitle, which puts the text into the custom mainTitle view
        // because the action bar's own title is hidden.
        setTitle(getString(R.string.label_login));
    }

    /**
     * Opens the local member store. An SQLException is only printed and the screen carries on.
     */
    public void initDb() {
        memberDS = new MemberDataSource(context);
        try {
            memberDS.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds views and listeners, configures Facebook and Google sign-in, and chooses between the
     * guest and member panels. The choice depends on whether the caller passed the shipping extra.
     */
    public void init() {
        email = findViewById(R.id.edt_email);
        emailGuest = findViewById(R.id.edt_email_guest);
        namaGuest = findViewById(R.id.edt_nama_guest);
        wa = findViewById(R.id.edt_wa);
        kantor = findViewById(R.id.edt_kantor);
        kota = findViewById(R.id.edt_kota);
        password = findViewById(R.id.edt_password);
        btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(loginClick);
        // The two literals are identical, so the guest button is always found and wired.
        if ("GUDANG FOOD".equals("GUDANG FOOD")){
            btnGuest = findViewById(R.id.btn_guest);
            btnGuest.setOnClickListener(guestClick);
        }

        callbackManager = CallbackManager.Factory.create();
        loginFb = findViewById(R.id.login_button_fb);
        loginFb.setReadPermissions(Arrays.asList("email"));
        loginFb.registerCallback(callbackManager, fbCallback);
        // Logging out of Facebook here means each visit to this screen begins without a cached
        // Facebook session.
        LoginManager.getInstance().logOut();

        // Requesting the e-mail scope makes account.getEmail available in handleSignInResult.
        googleSingInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSingInOptions)
                .build();

        loginGPlus = findViewById(R.id.btn_sign_in);
        loginGPlus.setSize(SignInButton.SIZE_STANDARD);
        // The sign-in button shows the same scopes the options request.
        loginGPlus.setScopes(googleSingInOptions.getScopeArray());
        loginGPlus.setOnClickListener(loginGPlusClick);

        // User sign out
        signOut();

        forgotPassword = findViewById(R.id.txt_forgot_password);
        forgotPassword.setOnClickListener(forgotPasswordClick);
        signUp = findViewById(R.id.txt_sign_up);
        signUp.setOnClickListener(signUpClick);
        loadContent = findViewById(R.id.content_loading);
        linControl = findViewById(R.id.lin_control);
        linGuest = findViewById(R.id.lin_guest);
        linMember = findViewById(R.id.lin_member);
        rbGuest = findViewById(R.id.rb_guest);
        rbMember = findViewById(R.id.rb_member);
        if ("GUDANG FOOD".equals("GUDANG FOOD")){
            // Only callers that pass the shipping extra get the guest/member switch. Without it,
            // only the member panel is shown and the radio controls are hidden.
            if (getIntent().hasExtra(Api.PARAM_SHIPPING)){
                linGuest.setVisibility(View.VISIBLE);
                linMember.setVisibility(View.GONE);
                linControl.setVisibility(View.VISIBLE);
                // The two radio buttons are kept exclusive by hand. Checking guest shows the guest
                // panel and unchecks member, which fires the member listener with false and hides
                // the member panel. The member listener mirrors this.
                rbGuest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            linGuest.setVisibility(View.VISIBLE);
                            rbMember.setChecked(false);
                        }else {
                            linGuest.setVisibility(View.GONE);
                        }
                    }
                });

                rbMember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            rbGuest.setChecked(false);
                            linMember.setVisibility(View.VISIBLE);
                        }else {
                            linMember.setVisibility(View.GONE);
                        }
                    }
                });


                // The guest fields are pre-filled from the values guestClick stored earlier under
                // the same preference keys.
                emailGuest.setText(CT.getFromPref(LoginActivity.this,"Email"));
                namaGuest.setText(CT.getFromPref(LoginActivity.this,"Nama"));
                wa.setText(CT.getFromPref(LoginActivity.this,"WA"));
                kantor.setText(CT.getFromPref(LoginActivity.this,"Kantor"));
                kota.setText(CT.getFromPref(LoginActivity.this,"Kota"));

                // Missing name, e-mail or WhatsApp are flagged on open. guestClick itself only
                // blocks on empty name or e-mail.
                if (namaGuest.getText().length() == 0){
                    namaGuest.setError("Nama tidak boleh kosong");
                }
                if (emailGuest.getText().length() == 0){
                    emailGuest.setError("Email tidak boleh kosong.");
                }
                if (wa.getText().length() == 0){
                    wa.setError("Whatsapp tidak boleh kosong.");
                }
            }else {
                linGuest.setVisibility(View.GONE);
                linMember.setVisibility(View.VISIBLE);
                linControl.setVisibility(View.GONE);
            }
        }
        // Last step, because it needs the context that initToolbar set.
        initDb();
    }

    public void signInWithGPlus() {
        Intent i = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(i, GOOGLE_SIGN_IN);

    }

    /**
     * Empties only the member e-mail and password fields; the guest fields are left as they are.
     */
    public void clear() {
        email.setText("");
        password.setText("");
    }

    /**
     * Checks the member form in order: e-mail not blank, e-mail format via CT.isEmailValid, then
     * password not blank. The first failure sets an error on that field, focuses it and returns
     * false.
     */
    public boolean isParamValid() {
        if (!email.getText().toString().isEmpty() && email.getText().toString().trim().length() != 0 && !email.getText().toString().trim().matches("")) {
            if (!CT.isEmailValid(email.getText().toString().trim())){
                email.setError(getString(R.string.alert_incorrect_email));
                email.requestFocus();
                return false;
            }
            // Password blankness is also judged on the trimmed text, but getLoginParams sends the
            // password untrimmed.
            if (!password.getText().toString().isEmpty() && password.getText().toString().trim().length() != 0 && !password.getText().toString().trim().matches("")) {
                return true;
            } else {
                password.setError(getString(R.string.alert_empty_password));
                password.requestFocus();
                return false;
            }
        } else {
            email.setError(getString(R.string.alert_empty_email));
            email.requestFocus();
            return false;
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(this, connectionResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Password login runs only after isParamValid passes. It forces mode 0 so that a leftover
     * social mode does not pick the wrong endpoint.
     */
    private View.OnClickListener loginClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isParamValid()) {
                setLoginMode(0);
                doLogin();
            }
        }
    };

    /**
     * Builds the form for the current mode. Mode 0 sends the trimmed e-mail and the raw password.
     * Any other mode sends the bundle's name, e-mail, telephone and photo URL, plus the Facebook
     * id in mode 1 or the Google id in mode 2.
     */
    public RequestParams getLoginParams() {
        RequestParams params = new RequestParams();
        params.put(Api.PARAM_CLIENT_ID, Api.CLIENT_ID);
        if (getLoginMode() == 0){
            params.put(Api.PARAM_EMAIL, email.getText().toString().trim());
            params.put(Api.PARAM_MEMBER_PASSWORD, password.getText().toString());
        }else {
            params.put(Api.PARAM_NAME, getBundle().getString(Api.PARAM_NAME));
            params.put(Api.PARAM_EMAIL, getBundle().getString(Api.PARAM_EMAIL));
            // Both social handlers put an empty telephone string, so the bundle is never empty on
            // these paths and the telephone field is always sent.
            if (!getBundle().isEmpty()) {
                params.put(Api.PARAM_TELEPHONE, getBundle().getString(Api.PARAM_TELEPHONE));
            }
            params.put(Api.PARAM_PHOTO_URL, getBundle().getString(Api.PARAM_PHOTO_URL));
        }
        if (getLoginMode() == 1){
            params.put(Api.PARAM_FACEBOOK_ID, getBundle().getString(Api.PARAM_FACEBOOK_ID));
        }else if (getLoginMode() == 2){
            params.put(Api.PARAM_GOOGLE_ID, getBundle().getString(Api.PARAM_GOOGLE_ID));
        }

        return params;
    }

    /**
     * Maps mode 0, 1 and 2 to the password, Facebook and Google endpoints. Any other value falls
     * back to the password endpoint.
     */
    public String getLoginUrl(){
        if (getLoginMode() == 0){
            return Api.USER_LOGIN;
        }else if (getLoginMode() == 1){
            return Api.USER_LOGIN_FB;
        }else if (getLoginMode() == 2) {
            return Api.USER_LOGIN_GPLUS;
        }
        return Api.USER_LOGIN;
    }

    /**
     * Guest checkout without an account: it requires only name and e-mail, saves all five guest
     * fields for the next visit, and returns them to the caller.
     */
    private View.OnClickListener guestClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (namaGuest.getText().length() == 0){
                namaGuest.setError("Nama tidak boleh kosong");
                return;
            }
            if (emailGuest.getText().length() == 0){
                emailGuest.setError("Email tidak boleh kosong.");
                return;
            }
            // These preference keys match the ones init reads to pre-fill the guest form.
            CT.storeToLocal(LoginActivity.this,"Email",emailGuest.getText().toString());
            CT.storeToLocal(LoginActivity.this,"Nama",namaGuest.getText().toString());
            CT.storeToLocal(LoginActivity.this,"WA",wa.getText().toString());
            CT.storeToLocal(LoginActivity.this,"Kantor",kantor.getText().toString());
            CT.storeToLocal(LoginActivity.this,"Kota",kota.getText().toString());
            Intent i = new Intent();
            i.putExtra(Api.PARAM_EMAIL,emailGuest.getText().toString());
            i.putExtra(Api.PARAM_NAME,namaGuest.getText().toString());
            i.putExtra("WA",wa.getText().toString());
            i.putExtra("Kantor",kantor.getText().toString());
            i.putExtra("Kota",kota.getText().toString());
            // Returns code 200, the same code a member login returns under the shipping extra. The
            // guest result also carries Kantor and Kota, which the member result does not.
            setResult(200,i);
            finish();
        }
    };

    /**
     * Sends the login request for the current mode and handles the JSON reply asynchronously. The
     * loading overlay stays visible until a branch of the callback hides it.
     */
    public void doLogin() {
        // Without a connection the request is not sent and the overlay is never shown.
        if (!CT.isConnectingToInternet(context)) {
            Toast.makeText(context, getString(R.string.alert_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        loadContent.setVisibility(View.VISIBLE);
        String url = getLoginUrl();
        RequestParams params = getLoginParams();
        Api.showLogRequestUrl(url, params);
        RequestToServer server = new RequestToServer(url, params);
        server.getJsonObject(new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean success, JSONObject result) {
                CT.log("RegisterResult", result.toString());
                try {
                    if (!success) {
                        Toast.makeText(context, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                        loadContent.setVisibility(View.GONE);
                    } else {
                        // A reply that arrives but reports failure shows the server's own message,
                        // for longer than the other toasts.
                        if (!Api.isResponseSuccess(result)) {
                            Toast.makeText(getContext(), Api.getResponseMessage(result), Toast.LENGTH_LONG).show();
                            loadContent.setVisibility(View.GONE);
                        } else {
                            // The member is built from the "data" object, while the access token
                            // is read from the top level of the reply.
                            jsonResult = result.getJSONObject(Api.JSON_DATA);
                            member = new Member(jsonResult);
                            member.setAccessToken(result.getString(Api.PARAM_ACCESS_TOKEN));
                            // The logged-in member is persisted before any navigation, so the next
                            // screen can read it from the store.
                            memberDS.createMember(member);
                            Toast.makeText(context, getString(R.string.alert_login_success), Toast.LENGTH_SHORT).show();
                            CT.sendRegistrationIdToServer(getContext(),member.getAccessToken());

                            // Local product data is deleted after a fresh login.
                            Product.deleteLocalData(LoginActivity.this);
                            loadContent.setVisibility(View.GONE);

                            // Where to go next depends on the starting intent. The "Login" extra
                            // opens MainActivity with CLEAR_TOP. The shipping extra returns
                            // e-mail, name and phone with code 200. Otherwise Api.LOGIN_SUCCESS is
                            // returned to the caller.
                            if (getIntent().hasExtra("Login")){
                                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }else if (getIntent().hasExtra(Api.PARAM_SHIPPING)){
                                Intent i = new Intent();
                                i.putExtra(Api.PARAM_EMAIL,member.getEmail());
                                i.putExtra(Api.PARAM_NAME,member.getName());
                                i.putExtra("WA",member.getPhone());
                                setResult(200,i);
                                finish();
                            }else {
                                Intent i = new Intent();
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                setResult(Api.LOGIN_SUCCESS,i);
                                finish();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A reply missing the data object or the access token lands here and only
                    // hides the overlay, so nothing is stored.
                    e.printStackTrace();
                    Toast.makeText(context, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                    loadContent.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * The Facebook SDK is initialised before the layout inflates, since the layout contains the
     * Facebook LoginButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The chain compares one fixed literal against each brand name, so only the branch with
        // the identical literal runs and activity_login_gudang is inflated.
        if ("GUDANG FOOD".equals("SYANA")){
            setContentView(R.layout.activity_login_syana);
        }else if ("GUDANG FOOD".equals("FRESH N JUMP")){
            setContentView(R.layout.activity_login_fresh);
        }else if ("GUDANG FOOD".equals("GLOW DAMAI")){
            setContentView(R.layout.activity_login_glow);
        } else if ("GUDANG FOOD".equals("GUDANG FOOD")){
            setContentView(R.layout.activity_login_gudang);
        }else if ("GUDANG FOOD".equals("IGROSSOKE")){
            setContentView(R.layout.activity_login_igross);
        }else if ("GUDANG FOOD".equals("JIMSHONEY")) {
            setContentView(R.layout.activity_login_jimshoney);
        }else {
            setContentView(R.layout.activity_login);
        }

        CT.statusBar(this);
        initToolbar();
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Google results are decoded from the returned intent. Every other request code is passed to
     * the Facebook callback manager, which calls fbCallback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GOOGLE_SIGN_IN){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On success, converts the Google account into the shared profile bundle and logs in with mode
     * 2. On failure, it attempts a sign-out.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        CT.log("res", "" + result.getStatus().toString());
        CT.log("code", "" + result.getStatus().getStatusMessage() + ":" + result.getStatus().getStatusCode());
        CT.log("GoogleSignIn", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            try {
                GoogleSignInAccount account = result.getSignInAccount();
                CT.log("GoogleSignIn",
                        "ID : " + account.getId() +
                                "\nName : " + account.getDisplayName() +
                                "\nEmail : " + account.getEmail() +
                                "\nPhoto : " + account.getPhotoUrl()
                );

                // A local bundle that is then installed with setBundle, so getLoginParams reads
                // these values.
                Bundle bundle = new Bundle();
                bundle.putString(Api.PARAM_NAME, account.getDisplayName());
                bundle.putString(Api.PARAM_EMAIL, account.getEmail());
                bundle.putString(Api.PARAM_GOOGLE_ID, account.getId());
                // Google gives no phone number, so an empty string is sent.
                bundle.putString(Api.PARAM_TELEPHONE, "");
                String photo;
                // An account with no photo yields an empty string instead of calling toString on
                // null.
                if (account.getPhotoUrl() != null){
                    photo = account.getPhotoUrl().toString();
                }else {
                    photo = "";
                }
                // The photo URL has its prefix removed by CT.getUrlWithoutPrefix and is then
                // URL-encoded as UTF-8. If UTF-8 encoding throws, the catch only logs and doLogin
                // is never reached.
                bundle.putString(Api.PARAM_PHOTO_URL, URLEncoder.encode(CT.getUrlWithoutPrefix(photo),"UTF-8"));
                setBundle(bundle);
                setLoginMode(2);
                doLogin();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                CT.log("GoogleSignIn",e.getMessage());
            }
        }else {
            signOut();
        }
    }

    /**
     * Sign-out is attempted only while the Google client reports it is connected. The result
     * callback ignores the returned status.
     */
    public void signOut() {
        if (googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                }
            });

        }
    }

    /**
     * Facebook sign-in flow. A granted token triggers a Graph "me" request, and that request's
     * callback builds the profile bundle and logs in with mode 1.
     */
    public FacebookCallback<LoginResult> fbCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {

            CT.log("FacebookLogin","Access token received");

            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    CT.log("FacebookLogin",object.toString());
                    try {
                        // The Api parameter names are lowercased to match the lowercase keys in
                        // the Graph reply.
                        CT.log("FacebookLogin","ID : "+object.getString(Api.PARAM_ID.toLowerCase())+"\nName : "+object.getString(Api.PARAM_NAME.toLowerCase())+"\nEmail : "+object.getString(Api.PARAM_EMAIL.toLowerCase())+"\nPhoto : http://graph.facebook.com/"+object.getString(Api.PARAM_ID.toLowerCase())+"/picture?type=large");

                        Bundle bundle = new Bundle();

                        bundle.putString(Api.PARAM_NAME, object.getString(Api.PARAM_NAME.toLowerCase()));
                        bundle.putString(Api.PARAM_EMAIL, object.getString(Api.PARAM_EMAIL.toLowerCase()));
                        bundle.putString(Api.PARAM_FACEBOOK_ID, object.getString(Api.PARAM_ID.toLowerCase()));
                        bundle.putString(Api.PARAM_TELEPHONE,"");
                        // The picture comes nested as picture.data.url. If any level is missing, a
                        // JSONException skips the login and only logs.
                        String photoUrl = object.getJSONObject("picture")
                                .getJSONObject("data")
                                .getString(Api.PARAM_URL.toLowerCase());

                        // The photo URL gets the same prefix removal and encoding as in the Google
                        // path, so the server sees one format.
                        bundle.putString(Api.PARAM_PHOTO_URL, URLEncoder.encode(CT.getUrlWithoutPrefix(photoUrl),"UTF-8"));

                        setBundle(bundle);
                        setLoginMode(1);
                        doLogin();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CT.log("FacebookLogin",e.getMessage());
                    } catch (UnsupportedEncodingException e) {
                        CT.log("FacebookLogin",e.getMessage());
                    }
                }
            });
            // The listed fields are the ones requested from the Graph API; the parsing above
            // relies on id, name, email and picture.
            Bundle bundle = new Bundle();
            bundle.putString("fields", "id,name,link,email,cover,picture");
            request.setParameters(bundle);
            request.executeAsync();
        }

        // A cancelled or failed Facebook login only shows a toast; mode and bundle are left as
        // they were.
        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, getString(R.string.alert_login_cancel), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(FacebookException error) {
            Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The toolbar back arrow behaves like the system back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Mirrors the title into the custom toolbar text view. mainTitle must already be bound, or
     * this throws a NullPointerException.
     */
    @Override
    public void setTitle(CharSequence title) {
        mainTitle.setText(title.toString());
        super.setTitle(title);
    }
}
