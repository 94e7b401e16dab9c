/*
 * Shows a web page inside the app in a WebView under a toolbar whose title comes from an intent
 * extra. onCreate builds the screen and asks getUrl for the address, which a subclass may override
 * to read a different extra. When a post-data extra is present, the page is requested by POST with
 * that value, URL-encoded, as the single form field named by Api.PARAM_INVOICE_NUMBER; otherwise
 * it is fetched with a plain GET. The toolbar's up arrow behaves as the back key.
 */
package tallevex.besi.Web;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.R;

/**
 * Shows a web page inside the app: the page at the Api.PARAM_URL extra, titled by Api.PARAM_TITLE.
 * With an Api.PARAM_POST_DATA extra, the invoice number it holds is posted to the page.
 */
public class WebsiteViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website_viewer);
        CT.statusBar(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.txt_main_title)).setText(getIntent().getStringExtra(Api.PARAM_TITLE));

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links the page follows inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getUrl();
        // A missing extra gives null, which selects the plain load below.
        String postData = getIntent().getStringExtra(Api.PARAM_POST_DATA);
        if (postData == null) {
            webView.loadUrl(url);
        } else {
            try {
                // The body is one form field, name=value; URLEncoder turns a space into '+', so a
                // value of "A B" is sent as A+B.
                webView.postUrl(url, (Api.PARAM_INVOICE_NUMBER + "=" + URLEncoder.encode(postData, "UTF-8")).getBytes());
            } catch (UnsupportedEncodingException e) {
                // If the encoding is refused, the page is still shown, only without the posted
                // value.
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Read once, in onCreate; the base class takes the Api.PARAM_URL extra, and a subclass can
     * return its address from elsewhere.
     */
    protected String getUrl() {
        return getIntent().getStringExtra(Api.PARAM_URL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
