/*
 * The test types keywords into SearchProductActivity and sends them with the keyboard's search
 * action, then waits on the list's product count while scrolling loads pages of 10. It also checks
 * a tap on a result, an empty search and the bookmark menu item.
 */
package tallevex.besi.Product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tallevex.besi.Bookmark.BookmarkActivity;
import tallevex.besi.Global.Api;
import tallevex.besi.R;
import tallevex.besi.TestServer;

/**
 * The search screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {
    private SearchProductActivity search;

    @ClassRule
    public static final TestServer SERVER = new TestServer();

    private ListView list() {
        return (ListView) search.findViewById(R.id.list_product);
    }

    private int found() {
        // The list's adapter wraps header and footer views; the wrapped adapter counts products
        // only.
        return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter().getCount();
    }

    private void search(String keyword) {
        EditText field = (EditText) search.findViewById(R.id.txt_search);
        field.setText(keyword);
        // Sends the keyboard's search action, as pressing its search key does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void findsPagesAndOpensAProduct() throws Exception {
        search = Robolectric.buildActivity(SearchProductActivity.class,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup().get();
        search("besi");
        TestServer.await("the first page", () -> found() == 10);
        // Selecting past the loaded rows asks for the next page: 10, then 20, then the last 4 for
        // 24 in all.
        list().setSelection(11);
        TestServer.await("the second page", () -> found() == 20);
        list().setSelection(21);
        TestServer.await("the last page", () -> found() == 24);

        list().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        list().getChildAt(1).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // After the scroll to the top, getItemAtPosition counts the same positions as getChildAt,
        // so both name one row.
        assertEquals(((Product) list().getItemAtPosition(1)).getId(),
                new JSONObject(detail.getStringExtra(Api.JSON_PRODUCT_DATA)).getInt(Api.PARAM_ID));

        search("zzz");
        // A search with no result shows the notice and leaves the list empty.
        TestServer.await("the notice", () -> search.findViewById(R.id.container_search_info).getVisibility() == View.VISIBLE);
        assertEquals(0, found());

        shadowOf(search).clickMenuItem(R.id.action_bookmark);
        assertEquals(BookmarkActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }
}
