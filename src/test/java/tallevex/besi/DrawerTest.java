/*
 * Tests MainActivity's category drawer under Robolectric against the local test server. openMain
 * builds the activity and waits until the categories have loaded and the config is stored locally;
 * the helpers then find the drawer and content fragments by container, tap rows as a user would
 * and read the next started intent. The tests cover going into a category and back, the ignored
 * header row, a leaf's products, the menus that depend on the login, the fixed link rows that end
 * the list, and view recycling in CategoryNavAdapter.
 */
package tallevex.besi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tallevex.besi.Category.Category;
import tallevex.besi.Category.CategoryFragment;
import tallevex.besi.Category.CategoryNavAdapter;
import tallevex.besi.Global.Api;
import tallevex.besi.Global.Config;
import tallevex.besi.Member.Member;
import tallevex.besi.Member.MemberDataSource;
import tallevex.besi.Member.MemberSettingsActivity;
import tallevex.besi.Product.ProductFragment;
import tallevex.besi.Web.WebsiteViewerActivity;

/**
 * The category drawer of MainActivity: the server's categories, their levels, the member and
 * login menus, and the fixed links.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private MainActivity main;

    @ClassRule
    public static final TestServer SERVER = new TestServer();

    private void openMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // More than one row means categories beyond the header have arrived.
        TestServer.await("the categories and the config", () -> list().getCount() > 1
                && !Config.getConfigFromLocal(main).isEmpty());
    }

    private Fragment fragment(int container) {
        return main.getSupportFragmentManager().findFragmentById(container);
    }

    private ListView list() {
        return (ListView) fragment(R.id.container_drawer).getView().findViewById(R.id.list_category);
    }

    /**
     * Taps a row of the drawer's list; the header is row 0.
     */
    private void tap(int position) {
        ListView list = list();
        // Passes a real row view and uses the position as the ID, then idles the main looper so
        // posted work, such as fragment changes, has run.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Category row(int position) {
        return (Category) list().getAdapter().getItem(position);
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void categoryWithChildrenOpensItsLevelAndGoesBack() throws Exception {
        openMain();
        // Row 1 is the first category, since the header takes row 0.
        assertEquals("Bars", row(1).getName());
        // Bars has children, so the tap opens its level in the drawer with parent 14.
        tap(1);
        assertEquals(14, ((CategoryFragment) fragment(R.id.container_drawer)).getParentId());
        // The level starts with an "All" row for the parent itself; 1 + 1 + 3 counts the header,
        // that row and three children.
        assertEquals(main.getString(R.string.label_all) + " Bars", row(1).getName());
        assertEquals(1 + 1 + 3, list().getCount());

        // Tapping the "All" row shows category 14's own products in the content area.
        tap(1);
        assertEquals(14, fragment(R.id.container_content).getArguments().getInt(Api.PARAM_CATEGORY_ID));
        fragment(R.id.container_drawer).getView().findViewById(R.id.btn_to_parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The parent button returns the drawer to the top level, parent 0.
        assertEquals(0, ((CategoryFragment) fragment(R.id.container_drawer)).getParentId());
    }

    @Test
    public void headerTapDoesNothing() throws Exception {
        openMain();
        // Row 0 is the header: the drawer level, the home content and the started intents stay as
        // they were.
        tap(0);
        assertEquals(0, ((CategoryFragment) fragment(R.id.container_drawer)).getParentId());
        assertTrue(fragment(R.id.container_content) instanceof HomeFragment);
        assertEquals(null, next());
    }

    @Test
    public void leafOpensItsProductsAndHomeComesBack() throws Exception {
        openMain();
        assertEquals("Plates", row(3).getName());
        // Plates, ID 19, has no children, so its products open in the content area instead of a
        // new level.
        tap(3);
        assertEquals(19, ((ProductFragment) fragment(R.id.container_content)).getArguments().getInt(Api.PARAM_CATEGORY_ID));
        // The home button puts HomeFragment back in place of the products.
        fragment(R.id.container_drawer).getView().findViewById(R.id.btn_header_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(R.id.container_content) instanceof HomeFragment);
    }

    @Test
    public void menusFollowTheLogin() throws Exception {
        openMain();
        View header = fragment(R.id.container_drawer).getView();
        assertEquals(View.VISIBLE, header.findViewById(R.id.container_login_menu).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.container_member_menu).getVisibility());

        // A member stored locally counts as logged in; a new MainActivity is built so the drawer
        // is laid out with it present.
        MemberDataSource memberDS = new MemberDataSource(main);
        memberDS.open();
        memberDS.createMember(new Member());
        openMain();
        header = fragment(R.id.container_drawer).getView();
        assertEquals(View.GONE, header.findViewById(R.id.container_login_menu).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.container_member_menu).getVisibility());
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        openMain();
        // The last five rows are fixed links: about, terms, help, settings and a chat link, in
        // that order.
        int about = list().getCount() - 5;
        tap(about);
        Intent intent = next();
        assertEquals(WebsiteViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/page/about", intent.getStringExtra(Api.PARAM_URL));
        // Built with no post-data extra, the viewer loads the URL with a plain GET.
        WebsiteViewerActivity viewer = Robolectric.buildActivity(WebsiteViewerActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1:8765/page/about", shadowOf((WebView) viewer.findViewById(R.id.web_view)).getLastLoadedUrl());

        tap(about + 1);
        assertEquals("http://127.0.0.1:8765/page/terms", next().getStringExtra(Api.PARAM_URL));
        tap(about + 2);
        intent = next();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        // Building HelpActivity and MemberSettingsActivity from their intents checks that they
        // start without throwing.
        Robolectric.buildActivity(HelpActivity.class, intent).setup();
        tap(about + 3);
        intent = next();
        assertEquals(MemberSettingsActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(MemberSettingsActivity.class, intent).setup();
        tap(about + 4);
        intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the prefix of the address is checked.
        assertTrue(intent.getDataString().startsWith("https://api.whatsapp.com/send"));
    }

    @Test
    public void aRowRecycledFromTheSeparatorGetsItsHeightBack() {
        // A bare parent is enough, as the adapter only needs it to inflate rows.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        CategoryNavAdapter rows = new CategoryNavAdapter(parent.getContext(),
                Arrays.asList(new Category(0, "separator"), new Category(17, "Pipes")));
        // Row 0, with ID 0, is the separator; its view is passed back as the view to recycle for
        // an ordinary row.
        View row = rows.getView(1, rows.getView(0, null, parent), parent);
        View line = (View) row.findViewById(R.id.txt_nav_menu_item).getParent();
        // The recycled row must get its normal wrapped height back rather than keep the
        // separator's.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, line.getLayoutParams().height);
    }
}
