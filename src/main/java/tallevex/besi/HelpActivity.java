/*
 * Shows a help screen with four tappable rows (FAQ, contact, shipping, terms) that each open a web
 * viewer page whose address comes from a config stored on the device. onCreate sets the layout and
 * calls init, which sets up the toolbar, finds the rows, attaches their listeners and then tries
 * to parse the stored config. Each listener calls isConfigReady first, which retries the parse
 * while the config is still missing, and then starts WebsiteViewerActivity with a URL and a title
 * extra. setTitle is overridden to also fill the toolbar's own TextView, so mainTitle must be
 * found before any setTitle call.
 */
package tallevex.besi;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.Config;
import tallevex.besi.Web.WebsiteViewerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Stays null when the locally stored config is empty or fails to parse; every click listener
     * reads it, after isConfigReady.
     */
    private Config globalConfig;
    private Context context;
    private TextView mainTitle;
    private FrameLayout toFaq,
            toContact,
            toShipping,
            toTos;

    /**
     * The four listeners share one shape and differ only in which WebViewLink getter supplies the
     * URL and which string resource supplies the page title.
     */
    private View.OnClickListener toFaqClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!isConfigReady())
                return;
            Intent faqIntent = new Intent(getContext(), WebsiteViewerActivity.class);
            faqIntent.putExtra(Api.PARAM_URL, globalConfig.getWebViewLink().getFAQ());
            faqIntent.putExtra(Api.PARAM_TITLE, getString(R.string.label_faq));
            startActivity(faqIntent);
        }
    };

    private View.OnClickListener toContactClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!isConfigReady())
                return;
            Intent contactIntent = new Intent(getContext(), WebsiteViewerActivity.class);
            contactIntent.putExtra(Api.PARAM_URL, globalConfig.getWebViewLink().getContact());
            contactIntent.putExtra(Api.PARAM_TITLE, getString(R.string.label_contact_us));
            startActivity(contactIntent);
        }
    };

    private View.OnClickListener toShippingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!isConfigReady())
                return;
            Intent shippingIntent = new Intent(getContext(), WebsiteViewerActivity.class);
            shippingIntent.putExtra(Api.PARAM_URL, globalConfig.getWebViewLink().getShipping());
            shippingIntent.putExtra(Api.PARAM_TITLE, getString(R.string.label_shipping));
            startActivity(shippingIntent);
        }
    };

    private View.OnClickListener toTosClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!isConfigReady())
                return;
            Intent tosIntent = new Intent(getContext(), WebsiteViewerActivity.class);
            tosIntent.putExtra(Api.PARAM_URL, globalConfig.getWebViewLink().getTermsOfService());
            tosIntent.putExtra(Api.PARAM_TITLE, getString(R.string.label_terms_conditions));
            startActivity(tosIntent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        CT.statusBar(this);
        init();
    }

    public void init()
    {
        // Holds the application context, which is used here only to build Intents and show Toasts.
        setContext(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mainTitle = (TextView) findViewById(R.id.txt_main_title);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden because the title is shown in mainTitle instead, through
        // the overridden setTitle.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_back2);
        // MULTIPLY tints the back arrow drawable with the toolbar accent colour before it is set
        // as the up indicator.
        upArrow.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.accent_apps_toolbar), PorterDuff.Mode.MULTIPLY));
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Must run after mainTitle is found at 144, because the overridden setTitle writes into
        // that view.
        setTitle(getString(R.string.label_help));

        //init view
        toFaq = (FrameLayout) findViewById(R.id.btn_faq);
        toFaq.setOnClickListener(toFaqClick);

        toContact = (FrameLayout) findViewById(R.id.btn_contact);
        toContact.setOnClickListener(toContactClick);

        toShipping = (FrameLayout) findViewById(R.id.btn_shipping);
        toShipping.setOnClickListener(toShippingClick);

        toTos = (FrameLayout) findViewById(R.id.btn_tos);
        toTos.setOnClickListener(toTosClick);

        // Runs last, so the screen still opens when no config is stored. The rows then stay
        // tappable and retry through isConfigReady.
        initConfig();
    }

    public void initConfig()
    {
        String globalConfigText = Config.getConfigFromLocal(this);
        CT.log("initConfig", "local : "+globalConfigText);
        // An empty stored string means no config has been saved yet, so globalConfig is left as it
        // was.
        if(!globalConfigText.isEmpty())
        {
            try {
                JSONObject globalConfigJson = new JSONObject(globalConfigText);
                // Only the object under the Api.JSON_DATA key is passed to Config. A missing key
                // throws a JSONException, which is caught below.
                globalConfig = new Config(globalConfigJson.getJSONObject(Api.JSON_DATA));

            } catch (JSONException e) {
                // A parse failure is only printed, and globalConfig keeps its previous value,
                // which is null on the first attempt.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stored config again when there was none as the screen opened, since the home
     * screen stores it once the server answers. Without it no page can be opened yet.
     */
    private boolean isConfigReady()
    {
        if(globalConfig == null)
            initConfig();
        // Reached when the retry also found no usable config, so the user is asked to tap again
        // later.
        if(globalConfig == null)
            Toast.makeText(getContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
        return globalConfig != null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without doing anything else.
            return true;
        }

        if(id == android.R.id.home)
        {
            // The toolbar up arrow behaves like the back button. Control then still falls through
            // to super.
            this.onBackPressed();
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
        // Copies the title into the toolbar TextView before the framework stores it, since the
        // default title display is turned off.
        mainTitle.setText(title.toString());
        super.setTitle(title);
    }
}
