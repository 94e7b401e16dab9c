/*
 * Checks that each help button starts the website viewer on its server page with its title, and
 * that a help tap before any configuration is stored starts nothing. Both tests set up
 * MainActivity and then poll Config.getConfigFromLocal until it is non-empty. They rely on the
 * help screen reading its pages from that stored configuration. One server is shared by the class
 * through the TestServer class rule.
 */
package tallevex.besi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.Config;
import tallevex.besi.Web.WebViewerActivity;
import tallevex.besi.Web.WebsiteViewerActivity;

/**
 * The help screen's pages, after MainActivity has kept the shop's configuration, and the web
 * viewers that show them.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * A class rule, so the one server serves every test in this class.
     */
    @ClassRule
    public static final TestServer SERVER = new TestServer();

    /**
     * Reads the URL the WebView's Robolectric shadow last loaded rather than any page content, so
     * no page has to be fetched; the title is compared as plain text.
     */
    private static void assertShows(WebsiteViewerActivity viewer, String url, String title) {
        assertEquals(url, shadowOf((WebView) viewer.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(title, ((TextView) viewer.findViewById(R.id.txt_main_title)).getText().toString());
    }

    @Test
    public void helpOpensThePagesOfTheConfig() throws Exception {
        // setup() runs create, start and resume, which sets MainActivity fetching the
        // configuration; the await polls until some configuration has been stored on the device.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.await("the config", () -> !Config.getConfigFromLocal(main).isEmpty());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent(main, HelpActivity.class)).setup().get();
        // Parallel arrays: button i must open page path i titled with string resource i, so
        // btn_tos gives page/terms titled label_terms_conditions.
        int[] buttons = {R.id.btn_faq, R.id.btn_contact, R.id.btn_shipping, R.id.btn_tos};
        String[] pages = {"faq", "contact", "shipping", "terms"};
        int[] titles = {R.string.label_faq, R.string.label_contact_us, R.string.label_shipping, R.string.label_terms_conditions};
        for (int i = 0; i < buttons.length; i++) {
            help.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // start its own click caused.
            Intent page = shadowOf(help).getNextStartedActivity();
            assertEquals(WebsiteViewerActivity.class.getName(), page.getComponent().getClassName());
            // The started intent is replayed into a real WebsiteViewerActivity to check what that
            // viewer loads and shows.
            assertShows(Robolectric.buildActivity(WebsiteViewerActivity.class, page).setup().get(),
                    Api.SERVER + "page/" + pages[i], help.getString(titles[i]));
        }

        // A notice's page comes under PARAM_LINK.
        Intent notice = new Intent(main, WebViewerActivity.class).putExtra(Api.PARAM_TITLE, "News")
                .putExtra(Api.PARAM_LINK, Api.SERVER + "page/about");
        // WebViewerActivity is driven straight from a hand-built intent, with no button involved.
        assertShows(Robolectric.buildActivity(WebViewerActivity.class, notice).setup().get(), Api.SERVER + "page/about", "News");
    }

    @Test
    public void helpOpenedBeforeTheConfigIsKeptOpensItsPagesOnceItIs() throws Exception {
        // Robolectric gives each test a fresh application, and MainActivity is not built first, so
        // no configuration is stored yet.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.btn_tos).performClick();
        // Null because the tap starts no activity and only shows the toast.
        assertNull(shadowOf(help).getNextStartedActivity());
        assertEquals("Please Try Again", ShadowToast.getTextOfLatestToast());

        // The same help instance is not reopened, so storing the configuration afterwards is
        // enough for its next tap to find the terms page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.await("the config", () -> !Config.getConfigFromLocal(main).isEmpty());
        help.findViewById(R.id.btn_tos).performClick();
        // Only the PARAM_URL extra of the started intent is checked here; no viewer is built.
        assertEquals(Api.SERVER + "page/terms", shadowOf(help).getNextStartedActivity().getStringExtra(Api.PARAM_URL));
    }
}
