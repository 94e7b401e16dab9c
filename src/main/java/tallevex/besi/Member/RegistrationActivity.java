/*
 * Drives a sign-up screen: onCreate inflates the layout, initToolbar sets up the action bar and
 * stores the application context used for toasts, and init binds the form fields and the register
 * button. A tap on the button runs isParamValid, which checks the fields in a fixed order and
 * stops at the first failure with a toast and focus on that field. Only when every check passes
 * does doRegister run. It checks connectivity, shows a loading overlay, posts the parameters from
 * getRegisterParams through RequestToServer, and on a successful reply clears the form and returns
 * to LoginActivity.
 */
package tallevex.besi.Member;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.R;

import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity {

    /**
     * Application context assigned in initToolbar; getContext returns it, and the toasts in
     * validation and in the request callback depend on it being set before the button can be
     * tapped.
     */
    Context context;
    EditText name;
    EditText email;
    EditText password;
    EditText confPassword;
    EditText telephone;
    EditText refCode;
    RelativeLayout btnRegister;
    /**
     * Loading overlay shown while the registration request runs and hidden at the end of its
     * callback.
     */
    RelativeLayout loadContent;

    TextView title;
    TextView mainTitle;
    Toolbar toolbar;

    public void initToolbar(){
        this.setContext(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Bound before the setTitle call below, because the overridden setTitle writes into this
        // TextView.
        mainTitle=(TextView)findViewById(R.id.txt_main_title);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden; the title appears in mainTitle instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Drawable mIcon = getResources().getDrawable(R.drawable.ic_back2);
        // Tints the back arrow by multiplying its pixels with the toolbar accent colour.
        mIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.accent_apps_toolbar), PorterDuff.Mode.MULTIPLY));
        getSupportActionBar().setHomeAsUpIndicator(mIcon);

        this.setTitle(getString(R.string.label_sign_up));

    }

    public void init(){
        name=(EditText)findViewById(R.id.edt_name);
        email=(EditText)findViewById(R.id.edt_email);
        password=(EditText)findViewById(R.id.edt_password);
        confPassword=(EditText)findViewById(R.id.edt_conf_password);
        telephone=(EditText)findViewById(R.id.edt_telephone);
        refCode=(EditText)findViewById(R.id.edt_ref_code);

        btnRegister=(RelativeLayout)findViewById(R.id.btn_register);
        // Registration can start only through this listener, which validates before sending.
        btnRegister.setOnClickListener(registerClick);

        loadContent=(RelativeLayout)findViewById(R.id.content_loading);
    }



    /**
     * Empties all six inputs, including the referral code; called after a successful registration,
     * just before leaving the screen.
     */
    public void clear(){
        name.setText("");
        email.setText("");
        password.setText("");
        confPassword.setText("");
        telephone.setText("");
        refCode.setText("");
    }


    public void setDummyData(){
        name.setText("tester");
        email.setText("test@test.com");
        password.setText("123456789");
        confPassword.setText("123456789");
        telephone.setText("081200000000");
    }

    private View.OnClickListener registerClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isParamValid())
                doRegister();
        }
    };


    /**
     * Rules run in order: name, email present, email format, password present, password length,
     * confirmation match, telephone. A field holding only spaces counts as empty because its
     * trimmed length is zero. The referral code is never checked.
     */
    public boolean isParamValid(){
        if(name.getText().toString().isEmpty()||name.getText().toString().trim().length()==0||name.getText().toString().trim().matches("")){
            Toast.makeText(getContext(), getString(R.string.alert_empty_name), Toast.LENGTH_SHORT).show();
            name.requestFocus();
            return false;
        }
        if(email.getText().toString().isEmpty()||email.getText().toString().trim().length()==0||email.getText().toString().trim().matches("")){
            Toast.makeText(getContext(), getString(R.string.alert_empty_email), Toast.LENGTH_SHORT).show();
            email.requestFocus();
            return false;
        }

        // Validated trimmed, as the request sends it.
        if(!CT.isEmailValid(email.getText().toString().trim())){
            Toast.makeText(getContext(), getString(R.string.alert_incorrect_email) , Toast.LENGTH_SHORT).show();
            email.requestFocus();
            return false;
        }

        if(password.getText().toString().isEmpty()||password.getText().toString().trim().length()==0||password.getText().toString().trim().matches("")){
            Toast.makeText(getContext(), getString(R.string.alert_empty_password), Toast.LENGTH_SHORT).show();
            password.requestFocus();
            return false;
        }

        // Length is measured on the untrimmed text, so spaces count: "1234567" (7 characters)
        // fails, while "1234567 " (8) passes.
        if(password.getText().toString().length()<8){
            Toast.makeText(getContext(),getString(R.string.alert_short_password),Toast.LENGTH_SHORT).show();
            password.requestFocus();
            return false;
        }

        // Compared exactly, without trimming, so "abcdefgh" and "abcdefgh " do not match; focus
        // moves to the confirmation field.
        if(!password.getText().toString().equals(confPassword.getText().toString())){
            Toast.makeText(getContext(), getString(R.string.alert_unmatch_password), Toast.LENGTH_SHORT).show();
            confPassword.requestFocus();
            return false;
        }

        if(telephone.getText().toString().isEmpty()||telephone.getText().toString().trim().length()==0||telephone.getText().toString().trim().matches("")){
            Toast.makeText(getContext(), getString(R.string.alert_empty_phone), Toast.LENGTH_SHORT).show();
            telephone.requestFocus();
            return false;
        }
        return true;
    }


    /**
     * Builds a new RequestParams on each call. Name, email and telephone are sent trimmed and the
     * password as typed. The referral code is added only when its raw text is non-empty, so a code
     * of only spaces passes that test and is sent as an empty string after trimming.
     */
    public RequestParams getRegisterParams(){
        RequestParams params=new RequestParams();
        params.put(Api.PARAM_CLIENT_ID, Api.CLIENT_ID);
        params.put(Api.PARAM_NAME, name.getText().toString().trim());
        params.put(Api.PARAM_EMAIL, email.getText().toString().trim());
        params.put(Api.PARAM_MEMBER_PASSWORD, password.getText().toString());
        params.put(Api.PARAM_TELEPHONE, telephone.getText().toString().trim());
        if(!refCode.getText().toString().isEmpty())
            params.put(Api.PARAM_REFERRAL_CODE, refCode.getText().toString().trim());

        return params;

    }


    public void doRegister(){
        // Without a connection the overlay is never shown and no request is made.
        if(!CT.isConnectingToInternet(context)){
            Toast.makeText(context,getString(R.string.alert_internet_connection) , Toast.LENGTH_SHORT).show();
            return;
        }
        loadContent.setVisibility(View.VISIBLE);

        // Some app builds register through a different endpoint
        String url=Api.USER_REGISTER;
        if("STORE ALPHA".equals("STORE BETA")||"STORE ALPHA".equals("STORE GAMMA"))
        {
            url=Api.USER_DAFTAR;
        }
        RequestParams params=getRegisterParams();
        // Keep the password out of the request log
        RequestParams logParams=getRegisterParams();
        // The second getRegisterParams call returns a separate object, so removing the password
        // here leaves the params that are sent untouched.
        logParams.remove(Api.PARAM_MEMBER_PASSWORD);
        Api.showLogRequestUrl(url,logParams);
        RequestToServer client=new RequestToServer(url,params);
        client.getJsonObject(new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean success, JSONObject response) {

                CT.log("RegisterResult", response.toString());
                // success reports whether a response arrived; the body can still report failure,
                // which Api.isResponseSuccess detects, and the server's own message is then shown.
                if(success){
                    if(!Api.isResponseSuccess(response)){//Response false
                        Toast.makeText(getContext(),Api.getResponseMessage(response),Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(context, getString(R.string.alert_register_success), Toast.LENGTH_LONG).show();
                        clear();
                        Intent intent=new Intent(RegistrationActivity.this,LoginActivity.class);
                        // Opened from a login screen, that screen comes back and answers its caller.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        // Finishing removes this screen, so going back from the login screen does
                        // not return to the form.
                        finish();
                    }
                }
                else {
                    Toast.makeText(context, Api.getResponseMessage(response), Toast.LENGTH_SHORT).show();
                }
                // Hides the overlay whatever the outcome, including after finish on success.
                loadContent.setVisibility(View.GONE);
            }

        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        CT.statusBar(this);

        // initToolbar must come before init so the context and the title view are set before the
        // register button is live.
        initToolbar();
        init();
    }

    @Override
    public void onBackPressed(){

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back key.
        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public Context getContext(){
        return context;
    }

    public void setContext(Context context){
        this.context=context;
    }

    /**
     * Every title change also updates the custom toolbar text; mainTitle must already be bound,
     * which initToolbar ensures before it calls this.
     */
    @Override
    public void setTitle (CharSequence title){
        mainTitle.setText(title.toString());
        super.setTitle(title);
    }
}
