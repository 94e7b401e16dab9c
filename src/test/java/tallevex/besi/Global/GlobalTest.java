/*
 * Pins down the shared helpers in CT, Api, RequestToServer and the custom views, under Robolectric
 * with the local test server. The tests fix which JSON values count as present, how a cache's age
 * is judged, how amounts and dates are formatted and read back, how a reply is judged successful,
 * that callbacks arrive on the main thread even after a failure, that overlapping requests each
 * get their own reply, which font a text view takes from its attributes, and how the spinner
 * adapter reports IDs and choices.
 */
package tallevex.besi.Global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.HttpRequestInterceptor;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tallevex.besi.R;
import tallevex.besi.TestServer;

/**
 * The rules of the shared helpers that every screen's requests and caches rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalTest {
    @ClassRule
    public static final TestServer SERVER = new TestServer();

    @Test
    public void paramIsValidOnlyWhenItHoldsSomething() throws Exception {
        // Only a missing key, an empty string and JSON null fail; zero, an empty object and an
        // empty array all count as present.
        JSONObject json = new JSONObject("{\"Empty\": \"\", \"None\": null, \"Zero\": 0, \"Brand\": {}, \"Photos\": []}");
        assertFalse(CT.isStringParamValid(json, "Missing"));
        assertFalse(CT.isStringParamValid(json, "Empty"));
        assertFalse(CT.isStringParamValid(json, "None"));
        assertTrue(CT.isStringParamValid(json, "Zero"));
        assertTrue(CT.isStringParamValid(json, "Brand"));
        assertTrue(CT.isStringParamValid(json, "Photos"));
    }

    @Test
    public void cachesExpireAfterTheirMinutesAndWhenTheirDateIsUnreadable() {
        Date now = CT.myStringToDate(CT.currentDate());
        // With a quarter of SHORT_TIME_UPDATE as the limit, data 14 minutes old is still fresh and
        // data 16 minutes old has expired.
        assertFalse(CT.isDataExpired(new Date(now.getTime() - 14 * 60000), now, Api.SHORT_TIME_UPDATE / 4.0));
        assertTrue(CT.isDataExpired(new Date(now.getTime() - 16 * 60000), now, Api.SHORT_TIME_UPDATE / 4.0));
        // A date string that cannot be read counts as expired.
        assertTrue(CT.isDataExpired(CT.myStringToDate("not a date"), now, Api.SHORT_TIME_UPDATE));
    }

    @Test
    public void amountsAreGroupedWithDotsAndReadBack() {
        // Dots group the thousands; myCurrencyFormat drops the trailing ".0", and
        // currencyStringToDouble strips the "Rp." prefix and the dots.
        assertEquals("105.000", CT.niceNumberFormat(105000));
        assertEquals("1.250.000", CT.myCurrencyFormat("1250000.0"));
        assertEquals(150000, CT.currencyStringToDouble("Rp.150.000"), 0);
        // getFormatedDate takes the wanted format first and the input's format second.
        assertEquals("06 March 2021", CT.getFormatedDate("2021-03-06", CT.DATE_FORMAT_NICE, CT.DATE_FORMAT_DB));
    }

    @Test
    public void repliesAreReadFromTheirMessage() throws Exception {
        JSONObject ok = new JSONObject("{\"Message\": {\"Code\": 200, \"Text\": \"OK\"}}");
        JSONObject refused = new JSONObject("{\"Message\": {\"Code\": 404, \"Text\": \"No such product\"}}");
        // Success needs Message.Code 200; without a Message the reply fails and its message is an
        // empty string.
        assertTrue(Api.isResponseSuccess(ok));
        assertFalse(Api.isResponseSuccess(refused));
        assertFalse(Api.isResponseSuccess(new JSONObject()));
        assertEquals("No such product", Api.getResponseMessage(refused));
        assertEquals("", Api.getResponseMessage(new JSONObject()));
        // The other reply form is read from status.code.
        assertTrue(Api.isRORequestOk(new JSONObject("{\"status\": {\"code\": 200}}")));
        assertFalse(Api.isRORequestOk(new JSONObject("{\"status\": {\"code\": 400}}")));
    }

    @Test
    public void failedExchangeStillGivesAMessageOnTheMainThread() throws Exception {
        final AtomicReference<Boolean> success = new AtomicReference<>();
        final AtomicReference<JSONObject> reply = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        // No server answers at this address, so the request fails; the callback must still come,
        // with ok false, a message to show, and on the main looper's thread.
        new RequestToServer("http://127.0.0.1:9/api/category", new RequestParams()).getJsonObject(
                new RequestToServer.OnJSONResponseCallback() {
                    @Override
                    public void onJsonResponse(boolean ok, JSONObject response) {
                        success.set(ok);
                        reply.set(response);
                        thread.set(Thread.currentThread());
                    }
                });
        TestServer.await("the failure", () -> reply.get() != null);
        assertFalse(success.get());
        assertFalse(Api.getResponseMessage(reply.get()).isEmpty());
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
    }

    /**
     * The config request is held up after its connection is set, as a busy device may do, while
     * the categories' request is sent and ends; both must still be answered.
     */
    @Test
    public void requestsSentTogetherEachGetTheirReply() throws Exception {
        // The client is a static field, hence get(null).
        Field field = RequestToServer.class.getDeclaredField("client");
        field.setAccessible(true);
        DefaultHttpClient http = (DefaultHttpClient) ((AsyncHttpClient) field.get(null)).getHttpClient();
        // Sleeps one second before any URI ending in "config" goes out, so the config request
        // lingers while the categories' request, sent 200 ms later, finishes first.
        HttpRequestInterceptor slowConfig = (request, context) -> {
            if (request.getRequestLine().getUri().endsWith("config")) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // Index 0 puts it ahead of the client's other interceptors.
        http.addRequestInterceptor(slowConfig, 0);
        final AtomicInteger replies = new AtomicInteger();
        final AtomicInteger successes = new AtomicInteger();
        try {
            for (String url : new String[] {Api.USER_GLOBAL_CONFIG, Api.CATEGORY}) {
                new RequestToServer(url, new RequestParams()).getJsonObject((ok, response) -> {
                    replies.incrementAndGet();
                    if (ok && Api.isResponseSuccess(response)) successes.incrementAndGet();
                });
                Thread.sleep(200);
            }
            TestServer.await("the replies", () -> replies.get() == 2);
        } finally {
            // Removed by class in finally, so the shared client is left without it for the other
            // tests even when the wait fails.
            http.removeRequestInterceptorByClass(slowConfig.getClass());
        }
        // Two successes show that neither reply was lost or handed to the other request's
        // callback.
        assertEquals(2, successes.get());
    }

    @Test
    public void textViewsTakeTheFontTheirAttributesName() {
        Context context = RuntimeEnvironment.getApplication();
        // A Source Sans Pro name with bold style gives the Roboto-Bold file's typeface, as cached
        // by FontCache.
        CustomTextView bold = new CustomTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontName, context.getString(R.string.font_name_source_sans_pro))
                .addAttribute(android.R.attr.textStyle, "bold").build());
        assertEquals(FontCache.getTypeface("fonts/Roboto-Bold.ttf", context), bold.getTypeface());
        CustomTextView icon = new CustomTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontName, context.getString(R.string.font_name_fontawesome)).build());
        assertEquals(FontCache.getTypeface("fontawesome.ttf", context), icon.getTypeface());
        // A view built in code has no attributes to read.
        new CustomTextView(context);
    }

    @Test
    public void spinnerRowsGiveTheirIdValueAndTappedChoice() throws Exception {
        ArrayList<HashMap<String, Object>> rows = Api.getSortList(RuntimeEnvironment.getApplication());
        HashMap<String, Object> placeholder = new HashMap<>();
        placeholder.put("id", "-1");
        placeholder.put("name", "Select");
        placeholder.put("value", "");
        // The placeholder row at position 0 has ID -1 and an empty value.
        rows.add(0, placeholder);
        // The last argument makes row 1 the first selection.
        SpinnerAdapter adapter = new SpinnerAdapter(RuntimeEnvironment.getApplication(), rows, true, 1);
        assertEquals(-1, adapter.getItemId(0));
        assertEquals(1, adapter.getSelectedPosition());
        // Clicking the row's view is what moves the selection.
        adapter.getView(3, null, new FrameLayout(RuntimeEnvironment.getApplication())).performClick();
        assertEquals(3, adapter.getSelectedPosition());
        // The row's value is JSON that names the field to sort on, here the price.
        assertEquals(Api.PARAM_PRICE, new JSONObject(adapter.getStringValue(3)).getString(Api.PARAM_SORT_FIELD));
    }
}
