/*
 * Lets a logged-in member change their password. onCreate builds the toolbar, loads the member
 * through MemberDataSource and wires the save button. Tapping save checks connectivity, validates
 * the three fields, and hands the current and new passwords with changePasswordCallback to
 * member.doChangePassword. The callback closes the screen when the response is accepted and
 * otherwise shows the server's message. The data source is opened by initDb on create and on each
 * resume, and closed on pause.
 */
package tallevex.besi.Member;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.R;

import java.sql.SQLException;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {


    private TextView mainTitle;
    private Toolbar toolbar;
    public JSONObject jsonResult;
    private EditText currentPassword, newPassword, confNewPassword;
    private RelativeLayout save;

    private Context context;

    private MemberDataSource memberDS;
    public Member member;
    private TextView title;

    public void initToolbar() {
        // The application context is stored first because initDb builds the data source from it
        // and the toasts use it.
        setContext(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // mainTitle must be found before setTitle runs, since the overridden setTitle writes into
        // it.
        mainTitle = (TextView) findViewById(R.id.txt_main_title);
        setSupportActionBar(toolbar);
        // The platform title is hidden so that only mainTitle shows the screen name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.label_change_pass));
    }

    /**
     * An SQLException is only printed. member stays null when no logged-in member exists. This
     * runs from onCreate and from every onResume, opening the one data source again each time.
     */
    public void initDb() {
        if (memberDS == null) memberDS = new MemberDataSource(context);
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

    public void init() {
        currentPassword = (EditText) findViewById(R.id.edt_current_password);
        newPassword = (EditText) findViewById(R.id.edt_new_password);
        confNewPassword = (EditText) findViewById(R.id.edt_confirm_new_password);
        save = (RelativeLayout) findViewById(R.id.btn_change_password);
        save.setOnClickListener(saveClick);
    }

    private View.OnClickListener saveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Button Click, Check internet connection
            if (!CT.isConnectingToInternet(context)) {
                // Without a connection no request is attempted and validation is skipped.
                Toast.makeText(context, getString(R.string.alert_internet_connection), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isInputValid())
                return;
            member.doChangePassword(currentPassword.getText().toString(), newPassword.getText().toString(), changePasswordCallback);
        }
    };

    /**
     * Checks run in order and stop at the first failure, which puts an error on a field and
     * returns false. Length is counted on the untrimmed text, so surrounding spaces count toward
     * the minimum of 8; for example "  abc   " is 8 characters and passes. On a mismatch the error
     * goes on the new-password field while focus moves to the confirmation field.
     */
    public Boolean isInputValid() {
        if (currentPassword.getText().toString().isEmpty() || currentPassword.getText().toString().trim().length() == 0 || currentPassword.getText().toString().trim().matches("")) {
            currentPassword.setError(getString(R.string.alert_empty_password));
            currentPassword.requestFocus();
            return false;
        } else if (currentPassword.getText().toString().length() < 8) {
            currentPassword.setError(getString(R.string.alert_short_password));
            currentPassword.requestFocus();
            return false;
        } else if (newPassword.getText().toString().isEmpty() || newPassword.getText().toString().trim().length() == 0 || newPassword.getText().toString().trim().matches("")) {
            newPassword.setError(getString(R.string.alert_empty_password));
            newPassword.requestFocus();
            return false;
        } else if (newPassword.getText().toString().length() < 8) {
            newPassword.setError(getString(R.string.alert_short_password));
            newPassword.requestFocus();
            return false;
        } else if (!newPassword.getText().toString().equals(confNewPassword.getText().toString())) {
            newPassword.setError(getString(R.string.alert_unmatch_password));
            confNewPassword.requestFocus();
            return false;
        }
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        CT.statusBar(this);
        initToolbar();
        // initDb must follow initToolbar, which sets the context it uses, and both run before any
        // click can read member.
        initDb();
        init();
    }

    private RequestToServer.OnJSONResponseCallback changePasswordCallback = new RequestToServer.OnJSONResponseCallback() {
        @Override
        public void onJsonResponse(boolean success, JSONObject result) {
            // When the request itself fails nothing is shown and the screen stays open.
            if (success) {
                if (Api.isResponseSuccess(result)) {
                    Toast.makeText(getContext(), getString(R.string.label_change_password_success), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(getContext(), Api.getResponseMessage(result), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Reopens the data source that onPause closed and reloads member.
        initDb();
        super.onResume();
    }

    @Override
    protected void onPause() {
        memberDS.close();
        super.onPause();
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
