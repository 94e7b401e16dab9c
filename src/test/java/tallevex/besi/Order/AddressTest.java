/*
 * Exercises the address list ListAlamatActivity and its form TambahAlamatActivity against
 * TestServer. Tests log a member in, seed addresses straight through the API, then open the list
 * and wait for its rows. Adding and editing go through save(), which runs the form from the intent
 * the list started and passes its result back, so the list's own result handling refreshes the
 * rows. Rows are read through row(), which lays the RecyclerView out first, and the screen is
 * compared with the server's list.
 */
package tallevex.besi.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import tallevex.besi.Global.Api;
import tallevex.besi.Member.Member;
import tallevex.besi.R;
import tallevex.besi.Shipping.Province;
import tallevex.besi.TestServer;

/**
 * The address book: the member's own address and the saved ones, added, edited, deleted and
 * chosen for shipping.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    @ClassRule
    public static final TestServer SERVER = new TestServer();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by openBook or directly by a test; row and save read it, so it must be set before they
     * are called.
     */
    private ListAlamatActivity book;

    /**
     * Types into the box, waits for the suggestions that match and taps the one named choice.
     */
    public static void pick(AutoCompleteTextView box, String typed, String choice) throws Exception {
        // Setting the text starts the adapter's filtering, and the matches arrive later, hence the
        // wait.
        box.setText(typed);
        Filterable adapter = (Filterable) box.getAdapter();
        // Succeeds only when the adapter has at least one item and every item's display text
        // contains what was typed, so leftover suggestions for an earlier text do not count.
        TestServer.await("suggestions for " + typed, () -> {
            for (int i = 0; i < box.getAdapter().getCount(); i++) {
                if (!adapter.getFilter().convertResultToString(box.getAdapter().getItem(i)).toString().contains(typed)) {
                    return false;
                }
            }
            return box.getAdapter().getCount() > 0;
        });
        box.showDropDown();
        // The popup of AutoCompleteTextView is a private field, so its list is read by reflection
        // under the name mPopup.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Compares the exact display text, so typing "Jawa" may offer several provinces while
            // only "Jawa Timur" is tapped.
            if (adapter.getFilter().convertResultToString(list.getItemAtPosition(i)).toString().equals(choice)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Reached only when no suggestion's text equals the choice.
        throw new AssertionError(choice + " is not suggested for " + typed);
    }

    private void openBook() throws Exception {
        book = Robolectric.buildActivity(ListAlamatActivity.class, new Intent(context, ListAlamatActivity.class)).setup().get();
        // Two rows are expected, the member's Default row and the one seeded address. The province
        // list must also be stored in preferences before the test goes on.
        TestServer.await("the addresses and the provinces", () -> book.rvList.getAdapter().getItemCount() == 2
                && !Province.getLocalDataFromPref(book).isEmpty());
    }

    private View row(int position) {
        RecyclerView list = book.rvList;
        // Robolectric does not lay views out by itself, and a RecyclerView has no view holders
        // until laid out, so the list is measured 480 wide and up to 2000 high first. A position
        // that does not fit yields no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Fills in and saves the form TambahAlamatActivity shows for the request, and returns the result. */
    private void save(ShadowActivity.IntentForResult request, String phone, String city) throws Exception {
        TambahAlamatActivity form = Robolectric.buildActivity(TambahAlamatActivity.class, request.intent).setup().get();
        // A null city leaves the location fields untouched, which is how the edit keeps the stored
        // province and city and changes only the phone.
        if (city != null) {
            pick((AutoCompleteTextView) form.findViewById(R.id.edt_province), "Jawa", "Jawa Timur");
            // Types the first four letters of the city, "Sido" for "Sidoarjo", then taps the full
            // name.
            pick((AutoCompleteTextView) form.findViewById(R.id.edt_city), city.substring(0, 4), city);
            ((EditText) form.findViewById(R.id.edt_address)).setText("Jl. Raya Waru 21");
            ((EditText) form.findViewById(R.id.edt_zip_code)).setText("61256");
        }
        ((EditText) form.findViewById(R.id.edt_telephone)).setText(phone);
        form.findViewById(R.id.btn_save).performClick();
        TestServer.await("the address saved", form::isFinishing);
        // Robolectric does not carry results between separately built activities, so the form's
        // result code and intent are handed to the list as the answer to its request.
        shadowOf(book).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    @Test
    public void addressesAreAddedAndEdited() throws Exception {
        Member member = TestServer.logIn(context, "alamat@besi.example");
        TestServer.post(Api.ADD_LIST_ADDRESS, Api.PARAM_ACCESS_TOKEN, member.getAccessToken(), Api.PARAM_PHONE, "0811",
                Api.PARAM_ADDRESS, "Jl. Tunjungan 5", Api.PARAM_PROVINCE_ID, "11", Api.PARAM_CITY_ID, "34", Api.PARAM_ZIPCODE, "60261");
        // The seeding post comes first, so the list's first load includes that address.
        openBook();
        assertEquals("Default", text(row(0), R.id.txt_nama));
        assertEquals("Jl. Tunjungan 5", text(row(1), R.id.txt_alamat));
        // The row joins the province name and the zip code with a comma.
        assertEquals("Jawa Timur, 60261", text(row(1), R.id.txt_provinsi));

        book.tambah.performClick();
        save(shadowOf(book).getNextStartedActivityForResult(), "0822", "Sidoarjo");
        // The new address is appended as the third row, after Default and the seeded one.
        assertEquals(3, book.rvList.getAdapter().getItemCount());
        assertEquals("Sidoarjo", text(row(2), R.id.txt_nama));
        assertEquals("0822", text(row(2), R.id.txt_phone));

        row(1).findViewById(R.id.btn_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(book).getNextStartedActivityForResult();
        save(edit, "0833", null);
        assertEquals("0833", text(row(1), R.id.txt_phone));
        // The city stays as seeded because the edit left the location fields alone.
        assertEquals("Surabaya", text(row(1), R.id.txt_kota));
        assertEquals(3, book.rvList.getAdapter().getItemCount());
        // The server holds two saved addresses, so the edit changed a record instead of adding
        // one; the Default row exists only in the list.
        assertEquals(2, TestServer.post(Api.LIST_ADDRESS, Api.PARAM_ACCESS_TOKEN, member.getAccessToken()).getJSONArray(Api.JSON_DATA).length());
    }

    @Test
    public void anAddressIsDeletedOrChosenForShipping() throws Exception {
        Member member = TestServer.logIn(context, "pilih@besi.example");
        // Seeds two addresses that differ only in city id, so rows can be told apart by their
        // city.
        for (String city : new String[] {"34", "33"}) {
            TestServer.post(Api.ADD_LIST_ADDRESS, Api.PARAM_ACCESS_TOKEN, member.getAccessToken(), Api.PARAM_PHONE, "0811",
                    Api.PARAM_ADDRESS, "Jl. Darmo 7", Api.PARAM_PROVINCE_ID, "11", Api.PARAM_CITY_ID, city, Api.PARAM_ZIPCODE, "60241");
        }
        book = Robolectric.buildActivity(ListAlamatActivity.class, new Intent(context, ListAlamatActivity.class)).setup().get();
        TestServer.await("the addresses", () -> book.rvList.getAdapter().getItemCount() == 3);

        // Deletes the first saved address, the row after Default, so the remaining one moves up to
        // position 1.
        row(1).findViewById(R.id.im_delete).performClick();
        TestServer.await("the address deleted", () -> book.rvList.getAdapter().getItemCount() == 2);
        // Sidoarjo is the city of the second seeded address, id 33 as checked below, so it shows
        // the first one was removed.
        assertEquals("Sidoarjo", text(row(1), R.id.txt_nama));
        assertEquals(1, TestServer.post(Api.LIST_ADDRESS, Api.PARAM_ACCESS_TOKEN, member.getAccessToken()).getJSONArray(Api.JSON_DATA).length());

        // One tap both checks the row's radio button and starts the shipping screen with that
        // address.
        row(1).findViewById(R.id.lin_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((android.widget.RadioButton) row(1).findViewById(R.id.rb)).isChecked());
        Intent shipping = shadowOf(book).getNextStartedActivity();
        assertEquals(ShippingActivity.class.getName(), shipping.getComponent().getClassName());
        ListAlamatObject chosen = (ListAlamatObject) shipping.getSerializableExtra(Api.PARAM_ADDRESS);
        assertEquals("Sidoarjo", chosen.getCity());
        // The city id comes back as the 33 it was seeded with, as an Integer, so boxed values are
        // compared.
        assertEquals(Integer.valueOf(33), chosen.getCityId());
    }
}
