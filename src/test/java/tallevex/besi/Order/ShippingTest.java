/*
 * Drives the shipping screen under Robolectric, with every request going to the TestServer class
 * rule. Each test logs in and fills the cart before the activity is created. Setup waits until the
 * province list and the stored config have both loaded. The helpers chain: open waits for that
 * loading, pickJakartaPusat picks a province and then a city and waits for the courier spinner to
 * fill, and ship selects a spinner row, presses next and returns whatever activity was started.
 * jakarta and the public ship are static so other tests can reach the confirmation step with a
 * known address.
 */
package tallevex.besi.Order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tallevex.besi.Cart.CartTest;
import tallevex.besi.Global.Api;
import tallevex.besi.Global.Config;
import tallevex.besi.R;
import tallevex.besi.Shipping.Province;
import tallevex.besi.Shipping.ProvinceListAdapter;
import tallevex.besi.TestServer;

/**
 * The shipping step: the address's fields, province, city and courier service, the checks, and
 * the confirmation it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShippingTest {
    /**
     * A class rule, so the server starts once for all tests in the class and every request they
     * make goes to it.
     */
    @ClassRule
    public static final TestServer SERVER = new TestServer();

    /**
     * Robolectric's application context; log in, the cart and the config store are all reached
     * through it, and the activity reads the same stores.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** An address in Jakarta Pusat, as ListAlamatActivity hands it on. */
    public static ListAlamatObject jakarta() throws Exception {
        // Province ID 6 and city ID 14 come from this JSON; the later check that the city sent on
        // has ID "14" rests on it.
        return new ListAlamatObject(new JSONObject("{\"ID\": 4, \"Address\": \"Jl. Kebon Sirih 12\", \"Phone\": \"0811\","
                + " \"Province\": \"DKI Jakarta\", \"ProvinceID\": 6, \"City\": \"Jakarta Pusat\", \"CityID\": 14, \"ZipCode\": \"10340\"}"));
    }

    /**
     * setup() runs create, start and resume, but the provinces and the config arrive
     * asynchronously, so callers must not touch the province box until await returns.
     */
    private static ShippingActivity open(Context context, Intent intent) throws Exception {
        ShippingActivity shipping = Robolectric.buildActivity(ShippingActivity.class, intent).setup().get();
        // Both are needed: a non-null adapter shows the province list arrived, and a non-empty
        // local config shows the config request finished.
        TestServer.await("the provinces and the config", () -> ((AutoCompleteTextView) shipping.findViewById(R.id.txt_province)).getAdapter() != null
                && !Config.getConfigFromLocal(context).isEmpty());
        return shipping;
    }

    /**
     * Order matters: the city is picked only after a province, and the courier services load only
     * after a city. Four rows means position 0 plus the three services that ship's javadoc numbers
     * 1 to 3.
     */
    private static void pickJakartaPusat(ShippingActivity shipping) throws Exception {
        AddressTest.pick((AutoCompleteTextView) shipping.findViewById(R.id.txt_province), "Jakarta", "DKI Jakarta");
        AddressTest.pick((AutoCompleteTextView) shipping.findViewById(R.id.txt_city), "Pusat", "Jakarta Pusat");
        TestServer.await("the courier services", () -> ((Spinner) shipping.findViewById(R.id.spn_shipping)).getCount() == 4);
    }

    /**
     * Ships the cart to the address in Jakarta Pusat with the service in that row of the list
     * (1 OKE, 2 REG, 3 YES) and returns the intent of the confirmation it opens.
     */
    public static Intent ship(Context context, int service) throws Exception {
        // The address goes in as the PARAM_ADDRESS extra, so the activity opens with its fields
        // filled from it.
        return ship(open(context, new Intent(context, ShippingActivity.class).putExtra(Api.PARAM_ADDRESS, jakarta())), service);
    }

    /**
     * Takes an already open activity so a caller can first assert on the prefilled fields, as
     * theChosenAddressIsShippedWithACourierService does.
     */
    private static Intent ship(ShippingActivity shipping, int service) throws Exception {
        // The first edit of the city box drops the address's city and empties the box.
        ((AutoCompleteTextView) shipping.findViewById(R.id.txt_city)).setText("Pusat");
        pickJakartaPusat(shipping);
        ((Spinner) shipping.findViewById(R.id.spn_shipping)).setSelection(service);
        shipping.findViewById(R.id.btn_next).performClick();
        // Null when a check stopped the click, since then nothing is started; it is read once and
        // consumed.
        return shadowOf(shipping).getNextStartedActivity();
    }

    private String text(ShippingActivity shipping, int id) {
        return ((TextView) shipping.findViewById(id)).getText().toString();
    }

    @Test
    public void theChosenAddressIsShippedWithACourierService() throws Exception {
        // This e-mail is what the member bundle later carries as the shipping e-mail.
        TestServer.logIn(context, "kirim@besi.example");
        // The cart's content decides the weight the activity sends for costs; the 24.96 posted
        // further down must match it.
        CartTest.fillCart(context, 107, 0, 2);
        ShippingActivity shipping = open(context, new Intent(context, ShippingActivity.class).putExtra(Api.PARAM_ADDRESS, jakarta()));
        // The address JSON has no name, so this field is filled from somewhere other than the
        // address; the other four come from it.
        assertEquals("Budi", text(shipping, R.id.txt_name));
        assertEquals("0811", text(shipping, R.id.txt_telephone));
        assertEquals("Jl. Kebon Sirih 12", text(shipping, R.id.txt_address));
        assertEquals("Jakarta Pusat", text(shipping, R.id.txt_city));
        assertEquals("10340", text(shipping, R.id.txt_zipcode));

        // Row 2 is REG in ship's numbering.
        Intent confirmation = ship(shipping, 2);
        assertEquals(ConfirmationActivity2.class.getName(), confirmation.getComponent().getClassName());
        // The order data travels as one bundle; province, city and the chosen service sit in it as
        // JSON strings.
        Bundle member = confirmation.getBundleExtra(Api.JSON_MEMBER);
        assertEquals("kirim@besi.example", member.getString(Api.PARAM_SHIPPING_EMAIL));
        assertEquals("Jl. Kebon Sirih 12", member.getString(Api.PARAM_SHIPPING_ADDRESS));
        // Parsed back from its string before reading the ID, which must be the address's CityID
        // 14.
        assertEquals("14", new JSONObject(member.getString(Api.PARAM_CITY)).getString(Api.PARAM_CITY_ID2));
        assertEquals("DKI Jakarta", new JSONObject(member.getString(Api.PARAM_PROVINCE)).getString("province"));
        assertEquals("jne", member.getString(Api.PARAM_COURIER));
        JSONObject service = new JSONObject(member.getString(Api.PARAM_SHIPPING));
        assertEquals("REG", service.getString("service"));
        // Repeats the cost query the activity should make: origin 34, destination the city's 14,
        // the cart's weight and courier jne. The expected price then comes from the server instead
        // of being written into the test.
        JSONObject costs = TestServer.post(Api.RO_COST, Api.PARAM_KEY, Api.RO_CLIENT_ID, Api.PARAM_ORIGIN, "34",
                Api.PARAM_DESTINATION, "14", "weight", "24.96", "courier", "jne").getJSONObject(Api.JSON_RAJAONGKIR);
        // Index 1 of costs is the second service, REG. That matches spinner row 2 once the leading
        // row 0 is discounted. The value compared is the first cost entry of that service.
        assertEquals(costs.getJSONArray(Api.JSON_RESULTS).getJSONObject(0).getJSONArray("costs").getJSONObject(1).getJSONArray("cost").getJSONObject(0).getInt("value"),
                service.getJSONArray("cost").getJSONObject(0).getInt("value"));
    }

    @Test
    public void aCityPickedWhenTheConfigFailedStillGetsItsServices() throws Exception {
        TestServer.logIn(context, "tanpaconfig@besi.example");
        CartTest.fillCart(context, 121, 0, 1);
        // The config URL is a mutable static. Pointing it at a missing path makes the config
        // request fail during setup.
        String configUrl = Api.USER_GLOBAL_CONFIG;
        Api.USER_GLOBAL_CONFIG = configUrl + "/none";
        ShippingActivity shipping;
        try {
            // No address extra, so the fields start empty. Only the provinces are awaited, because
            // the config cannot arrive.
            shipping = Robolectric.buildActivity(ShippingActivity.class, new Intent(context, ShippingActivity.class)).setup().get();
            TestServer.await("the provinces", () -> ((AutoCompleteTextView) shipping.findViewById(R.id.txt_province)).getAdapter() != null);
        } finally {
            // Restored in finally even if setup throws, so the retry and later tests use the
            // working URL.
            Api.USER_GLOBAL_CONFIG = configUrl;
        }
        // The services follow once the config asked for again arrives.
        pickJakartaPusat(shipping);
    }

    /**
     * Typing fast: the run for "Jaw" ends on the filter's thread before the run for "J" is
     * published on the main thread.
     */
    @Test
    public void aProvinceFilterRunKeepsItsResultsWhileTheNextRuns() throws Exception {
        // Two of the three names start with "J", so a "J" run matches two entries and a "Jaw" run
        // one.
        ProvinceListAdapter adapter = new ProvinceListAdapter(context, new ArrayList<>(Arrays.asList(
                new Province(6, "DKI Jakarta"), new Province(11, "Jawa Timur"), new Province(1, "Bali"))));
        // performFiltering and publishResults are protected in Filter, so reflection reaches them
        // and lets one thread interleave two runs. The publish lookup borrows perform's return
        // type to name FilterResults.
        Method perform = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        Method publish = Filter.class.getDeclaredMethod("publishResults", CharSequence.class, perform.getReturnType());
        perform.setAccessible(true);
        publish.setAccessible(true);
        // Holds the "J" results unpublished while the "Jaw" run is performed on the same filter.
        Object first = perform.invoke(adapter.getFilter(), "J");
        perform.invoke(adapter.getFilter(), "Jaw");
        // Publishing the older "J" result after the newer run must still show both matches: 2
        // items, with Jawa Timur at position 1. This shows the later run did not overwrite the
        // earlier run's result object.
        publish.invoke(adapter.getFilter(), "J", first);
        assertEquals(2, adapter.getCount());
        assertEquals("Jawa Timur", adapter.getItem(1).getProvince());
    }

    @Test
    public void eachFieldIsCheckedBeforeGoingOn() throws Exception {
        TestServer.logIn(context, "periksa@besi.example");
        CartTest.fillCart(context, 121, 0, 1);
        // No address extra, so every field starts empty and each click stops at the next missing
        // field.
        ShippingActivity shipping = open(context, new Intent(context, ShippingActivity.class));
        EditText name = (EditText) shipping.findViewById(R.id.txt_name);
        EditText phone = (EditText) shipping.findViewById(R.id.txt_telephone);
        EditText address = (EditText) shipping.findViewById(R.id.txt_address);
        // One slot per check, in the order the activity makes them; joining with "|" lets a single
        // assertion show the whole sequence.
        String[] checks = {"", "", "", "", "", "", ""};
        // A lone space still gets the empty-name alert, so whitespace does not count as a name.
        name.setText(" ");
        shipping.findViewById(R.id.btn_next).performClick();
        checks[0] = ShadowToast.getTextOfLatestToast();
        name.setText("Budi Santoso");
        phone.setText("");
        shipping.findViewById(R.id.btn_next).performClick();
        checks[1] = ShadowToast.getTextOfLatestToast();
        phone.setText("0812");
        shipping.findViewById(R.id.btn_next).performClick();
        checks[2] = ShadowToast.getTextOfLatestToast();
        // Non-empty but short, so this click gets the short-address alert. Its text is the alert,
        // Api.MIN_ADDRESS_LENGHT and the characters label joined.
        address.setText("Jl. Bali");
        shipping.findViewById(R.id.btn_next).performClick();
        checks[3] = ShadowToast.getTextOfLatestToast();
        // Long enough to pass, so the next alert is about the province.
        address.setText("Jl. Bali 3, Menteng");
        shipping.findViewById(R.id.btn_next).performClick();
        checks[4] = ShadowToast.getTextOfLatestToast();
        AddressTest.pick((AutoCompleteTextView) shipping.findViewById(R.id.txt_province), "Jakarta", "DKI Jakarta");
        shipping.findViewById(R.id.btn_next).performClick();
        checks[5] = ShadowToast.getTextOfLatestToast();
        AddressTest.pick((AutoCompleteTextView) shipping.findViewById(R.id.txt_city), "Pusat", "Jakarta Pusat");
        // The services are loaded but the spinner stays at position 0, so the last click fails
        // only on the courier service.
        TestServer.await("the courier services", () -> ((Spinner) shipping.findViewById(R.id.spn_shipping)).getCount() == 4);
        shipping.findViewById(R.id.btn_next).performClick();
        checks[6] = ShadowToast.getTextOfLatestToast();
        assertEquals(String.join("|", shipping.getString(R.string.alert_empty_name), shipping.getString(R.string.alert_empty_phone),
                shipping.getString(R.string.alert_empty_address),
                shipping.getString(R.string.alert_short_address) + Api.MIN_ADDRESS_LENGHT + shipping.getString(R.string.label_characters),
                shipping.getString(R.string.alert_select_province), shipping.getString(R.string.alert_select_city),
                shipping.getString(R.string.alert_select_shipping)), String.join("|", checks));
        // None of the seven clicks started an activity.
        assertEquals(null, shadowOf(shipping).getNextStartedActivity());
    }
}
