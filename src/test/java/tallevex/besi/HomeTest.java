/*
 * Drives MainActivity's home screen at a fixed phone-size configuration and checks the slide show,
 * category strip, new-product grid and category rows against data from the TestServer rule. The
 * @Before step waits until every part has arrived. The helpers look up each widget afresh from the
 * activity. rows() takes the product grid's parent as the home's vertical list, whose children
 * from index 4 on are category rows. Tests tap views, then read the next started intent or the
 * fragment now in container_content.
 */
package tallevex.besi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tallevex.besi.Global.Api;
import tallevex.besi.Product.ProductDetailActivity;
import tallevex.besi.Product.ProductFragment;
import tallevex.besi.SlideShow.SlideAdapter;
import tallevex.besi.SlideShow.SlidePagerAdapter;
import tallevex.besi.SlideShow.SlideShow;

/**
 * The home screen in MainActivity, filled from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {
    /**
     * Set anew for each test by openHome.
     */
    private MainActivity main;

    @ClassRule
    public static final TestServer SERVER = new TestServer();

    @Before
    public void openHome() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Seven children are the four ahead of the rows plus all three category rows, which arrive
        // by separate replies; waiting for the full count keeps row() from failing on a row not
        // yet added.
        TestServer.await("the slides, categories, products and rows", () -> slides().getAdapter() != null
                && categories().getCount() > 0 && products().getCount() > 0 && rows().getChildCount() == 7);
    }

    private ViewPager slides() {
        return (ViewPager) main.findViewById(R.id.vpg_slide_show);
    }

    private TwoWayView categories() {
        return (TwoWayView) main.findViewById(R.id.grd_category_list);
    }

    private GridView products() {
        return (GridView) main.findViewById(R.id.grd_product_list);
    }

    private LinearLayout rows() {
        // The grid sits directly in the home's vertical layout, so its parent is the list the
        // category rows are added to.
        return (LinearLayout) products().getParent();
    }

    private ProductFragment shownProducts() {
        // A category tap replaces the home with a ProductFragment in container_content, and its
        // arguments carry the category id.
        return (ProductFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_content);
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.txt_main_title)).getText().toString();
    }

    @Test
    public void slidesAdvanceByThemselvesAndOpenTheirLinks() {
        // Four slides are served, and the pager starts on the first.
        assertEquals(4, slides().getAdapter().getCount());
        assertEquals(0, slides().getCurrentItem());
        // Moving the looper clock forward by exactly one SLIDE_TRANSITION advances the pager one
        // page, from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HomeFragment.SLIDE_TRANSITION));
        assertEquals(1, slides().getCurrentItem());

        // Pages are laid out in the order they were made: the first slide links to a product,
        // the second has no link.
        slides().getChildAt(1).performClick();
        // Null because the second slide has no link.
        assertNull(shadowOf(main).getNextStartedActivity());
        slides().getChildAt(0).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The data string is the failure message, so a mismatch shows the URL that was actually
        // opened.
        assertTrue(link.getDataString(), link.getDataString().startsWith("http://127.0.0.1:8765/product/"));
    }

    @Test
    public void slideWithoutImageIsShownAndOpensItsLink() throws Exception {
        // A slide built from JSON with only a link and short content and no image, to check the
        // text-only layout in both adapters.
        ArrayList<SlideShow> slides = new ArrayList<>();
        slides.add(new SlideShow(new JSONObject().put(Api.PARAM_LINK, Api.SERVER + "product/101")
                .put(Api.PARAM_SHORT_CONTENT, "Besi siku")));
        // instantiateItem is called directly on a throwaway ViewPager and returns the page view
        // the adapter made for position 0.
        View page = (View) new SlidePagerAdapter((Activity) main, slides).instantiateItem(new ViewPager(main), 0);
        assertEquals("Besi siku", ((TextView) page.findViewById(R.id.txt_content)).getText().toString());
        // The manifest's target SDK, at which only an activity starts another without a new task;
        // Robolectric gives the app an older one.
        main.getApplicationInfo().targetSdkVersion = 34;
        page.performClick();
        assertEquals(Api.SERVER + "product/101", shadowOf(main).getNextStartedActivity().getDataString());

        // The list adapter, given the same slide and no view to reuse, must render the same
        // content text.
        View row = new SlideAdapter(main, slides).getView(0, null, new ListView(main));
        assertEquals("Besi siku", ((TextView) row.findViewById(R.id.txt_content)).getText().toString());
    }

    @Test
    public void categoryTileOpensItsProducts() {
        // Six categories are served; the tile at child 2 is expected to open category 19.
        assertEquals(6, categories().getCount());
        View tile = categories().getChildAt(2);
        String name = ((TextView) tile.findViewById(R.id.txt_category)).getText().toString();
        // The click goes to the tile's container_category, not the tile root; idling runs the
        // fragment change before its arguments and the title are read.
        tile.findViewById(R.id.container_category).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(19, shownProducts().getArguments().getInt(Api.PARAM_CATEGORY_ID));
        assertEquals(name, title());
    }

    @Test
    public void newProductOpensItsPage() throws Exception {
        // The grid is expected to hold exactly NEW_PRODUCT_SHOW items.
        assertEquals(HomeFragment.NEW_PRODUCT_SHOW, products().getCount());
        products().getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the product as a JSON string extra, so parsing it and reading
        // a title shows a product object was passed.
        assertNotNull(new JSONObject(detail.getStringExtra(Api.JSON_PRODUCT_DATA)).getString(Api.PARAM_TITLE));
    }

    /**
     * The category row with this title; rows are added as their replies arrive, in any order.
     */
    private View row(String title) {
        // Starts at child 4 to skip the children above the category rows, and matches on the row's
        // txt_title text rather than its position.
        for (int i = 4; i < rows().getChildCount(); i++) {
            View row = rows().getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.txt_title)).getText().toString())) {
                return row;
            }
        }
        // Failing here names the missing row, where a null would fail later with a less useful
        // error.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void categoryRowsShowTheirProductsAndMoreOpensTheCategory() {
        for (String title : new String[] {"Bars", "Pipes", "Plates"}) {
            // Each of the three rows' RecyclerView must hold at least one product.
            assertTrue(((RecyclerView) row(title).findViewById(R.id.rv_data)).getAdapter().getItemCount() > 0);
        }
        // The row's load-more text opens its category; idling commits the fragment change, so
        // category 17 is shown with the row's name as the title.
        row("Pipes").findViewById(R.id.txt_load_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(17, shownProducts().getArguments().getInt(Api.PARAM_CATEGORY_ID));
        assertEquals("Pipes", title());
    }

    @Test
    public void soldOutProductsOfARowShowTheirBadge() {
        RecyclerView pipes = (RecyclerView) row("Pipes").findViewById(R.id.rv_data);
        RecyclerView.Adapter adapter = pipes.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each item is bound into a fresh holder made by the adapter instead of read from
            // laid-out children, so items off screen are checked too.
            RecyclerView.ViewHolder card = adapter.createViewHolder(pipes, adapter.getItemViewType(i));
            adapter.bindViewHolder(card, i);
            String name = ((TextView) card.itemView.findViewById(R.id.txt_product_name)).getText().toString();
            // Exactly one named product is expected to be sold out: its badge must be VISIBLE and
            // every other card's GONE, with the name as the failure message.
            assertEquals(name, name.equals("Pipa Galvanis 3/4 inch") ? View.VISIBLE : View.GONE,
                    card.itemView.findViewById(R.id.container_indicator_sold_out).getVisibility());
        }
    }
}
