package tallevex.besi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import tallevex.besi.Global.Api;
import tallevex.besi.Member.Member;
import tallevex.besi.Member.MemberDataSource;
import tallevex.besi.server.ShopServer;

/**
 * Runs the stand-in shop server where Api points, for a test class that holds it as a ClassRule,
 * and waits for the app's replies.
 */
public class TestServer extends ExternalResource {
    private ShopServer server;

    @Override
    protected void before() {
        server = ShopServer.start(8765);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper, where the replies arrive, until the condition holds (10 s at most).
     */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Posts the form to the server and returns its reply.
     */
    public static JSONObject post(String url, String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Registers a member with this e-mail and the password "secret1" (once a server run), logs
     * in and keeps the member on the device, as a login does.
     */
    public static Member logIn(Context context, String email) throws Exception {
        post(Api.USER_REGISTER, Api.PARAM_NAME, "Budi", Api.PARAM_EMAIL, email,
                Api.PARAM_MEMBER_PASSWORD, "secret1", Api.PARAM_TELEPHONE, "0812345678");
        JSONObject reply = post(Api.USER_LOGIN, Api.PARAM_EMAIL, email, Api.PARAM_MEMBER_PASSWORD, "secret1");
        Member member = new Member(reply.getJSONObject(Api.JSON_DATA));
        member.setAccessToken(reply.getString(Api.PARAM_ACCESS_TOKEN));
        MemberDataSource memberDS = new MemberDataSource(context);
        memberDS.open();
        memberDS.createMember(member);
        memberDS.close();
        return member;
    }
}
