package tallevex.besi.Web;

/**
 * The web viewer that payment pages open in on Android 5 and later; it shows pages the same way.
 */
public class WebsiteViewerActivityHi extends WebsiteViewerActivity {
}
