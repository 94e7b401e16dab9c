/*
 * Sends a password-reset request for an email address. onCreate sets up the toolbar with a tinted
 * back arrow and wires the send button. Tapping it runs isEmailOk, and when that passes,
 * doForgotPassword sends the client id and trimmed email to the forgot-password endpoint. An
 * accepted response clears the field, shows a confirmation toast and closes the screen; a rejected
 * one shows the server's message.
 */
package tallevex.besi.Member;

import android.content.Context;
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

public class ForgotPasswordActivity extends AppCompatActivity {

    private Context context;
    private Toolbar toolbar;
    private TextView mainTitle;
    private EditText email;
    private RelativeLayout send;

    public void initToolbar() {
        // The application context is kept for toasts, including those shown from the response
        // callback after the click.
        setContext(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Found before setTitle, since the overridden setTitle writes into mainTitle.
        mainTitle = (TextView) findViewById(R.id.txt_main_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_back2);
        // MULTIPLY keeps the arrow's shape and scales its colors by the accent color, so white
        // areas take the accent color and transparent areas stay clear.
        upArrow.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.accent_apps_toolbar), PorterDuff.Mode.MULTIPLY));
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        setTitle(getString(R.string.label_forgot_password));
    }

    public void init() {
        email = (EditText) findViewById(R.id.edt_email);
        send = (RelativeLayout) findViewById(R.id.btn_send);
        send.setOnClickListener(sendClick);
    }

    private View.OnClickListener sendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isEmailOk())
                return;
            doForgotPassword();
        }
    };

    /**
     * Whitespace-only input counts as empty. The format check runs on the trimmed text, which is
     * what the request sends.
     */
    public boolean isEmailOk() {
        if (email.getText().toString().isEmpty() || email.getText().toString().trim().length() == 0 || email.getText().toString().trim().matches("")) {
            Toast.makeText(context, getString(R.string.alert_empty_email), Toast.LENGTH_SHORT).show();
            // Both failures use a short toast rather than a field error, and both return focus to
            // the field.
            email.requestFocus();
            return false;
        } else if (!CT.isEmailValid(email.getText().toString().trim())) {
            Toast.makeText(context, getString(R.string.alert_incorrect_email), Toast.LENGTH_SHORT).show();
            email.requestFocus();
            return false;
        }
        return true;
    }

    public void doForgotPassword() {
        // The parameters are the fixed client id and the trimmed email, the same text isEmailOk
        // validated. showLogRequestUrl receives the URL and parameters before the request is
        // built.
        String requestUrl = Api.USER_FORGOT_PASSWORD;
        RequestParams params = new RequestParams();
        params.put(Api.PARAM_CLIENT_ID, Api.CLIENT_ID);
        params.put(Api.PARAM_EMAIL, email.getText().toString().trim());
        Api.showLogRequestUrl(requestUrl, params);

        RequestToServer request = new RequestToServer(requestUrl, params);
        request.getJsonObject(new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean success, JSONObject result) {
                // A failed request shows nothing and keeps the screen open.
                if(success){
                    if (Api.isResponseSuccess(result)) {
                        email.setText("");
                        Toast.makeText(getContext(), getString(R.string.alert_process_forgot_password), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getContext(), Api.getResponseMessage(result), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        CT.statusBar(this);
        initToolbar();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action; home acts as back.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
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

    @Override
    public void setTitle(CharSequence title) {
        // Every title change goes to the toolbar text as well as the platform title.
        mainTitle.setText(title.toString());
        super.setTitle(title);
    }
}
