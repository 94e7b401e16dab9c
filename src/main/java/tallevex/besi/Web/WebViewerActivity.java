package tallevex.besi.Web;

import tallevex.besi.Global.Api;

/**
 * The web viewer that notifications open: it takes its page from the Api.PARAM_LINK extra.
 */
public class WebViewerActivity extends WebsiteViewerActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra(Api.PARAM_LINK);
    }
}
