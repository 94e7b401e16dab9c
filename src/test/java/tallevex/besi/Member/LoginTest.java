/*
 * Exercises login and logout against the TestServer rule: e-mail login from the drawer, Facebook
 * and Google login, the login form's checks, and logout from the drawer, the profile and a
 * category level. The static helpers are shared with other member tests. register and member post
 * straight to the server, member also writes the logged-in member to the device through
 * MemberDataSource, and tokenCode asks the server whether a token is still accepted. Tests that
 * leave MainActivity for another screen pause and stop its controller, then restart and resume it
 * so the drawer reflects the new login state.
 */
package tallevex.besi.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tallevex.besi.Bookmark.Bookmark;
import tallevex.besi.Global.Api;
import tallevex.besi.HomeFragment;
import tallevex.besi.MainActivity;
import tallevex.besi.R;
import tallevex.besi.TestServer;

/**
 * Logging in with e-mail and password, Facebook and Google, and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @ClassRule
    public static final TestServer SERVER = new TestServer();

    /**
     * Posts the registration form as alternating name and value arguments; the reply is not
     * checked.
     */
    static void register(String email, String password) throws Exception {
        TestServer.post(Api.USER_REGISTER, Api.PARAM_NAME, "Sari Dewi", Api.PARAM_EMAIL, email,
                Api.PARAM_MEMBER_PASSWORD, password, Api.PARAM_TELEPHONE, "0812345678");
    }

    /**
     * Registers a member with this password (once a server run), logs in and keeps the member on
     * the device, as a login does.
     */
    static Member member(String email, String password) throws Exception {
        // The account is registered first so the login succeeds. The reply's data object becomes
        // the Member, and the token is set separately because it sits at the top level of the
        // reply.
        register(email, password);
        JSONObject reply = TestServer.post(Api.USER_LOGIN, Api.PARAM_EMAIL, email, Api.PARAM_MEMBER_PASSWORD, password);
        Member member = new Member(reply.getJSONObject(Api.JSON_DATA));
        member.setAccessToken(reply.getString(Api.PARAM_ACCESS_TOKEN));
        // Opened, written and closed on the application context, the store Member.getInstance
        // reads back in these tests.
        MemberDataSource memberDS = new MemberDataSource(RuntimeEnvironment.getApplication());
        memberDS.open();
        memberDS.createMember(member);
        memberDS.close();
        return member;
    }

    /**
     * Types the e-mail and password into the login screen and taps its button.
     */
    static void logIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.edt_email)).setText(email);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        // Text is set directly; local checks set errors on the EditTexts, while a server refusal
        // shows later as a toast.
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * The server's answer code for a request with this access token.
     */
    static int tokenCode(String token) throws Exception {
        // The wishlist request needs a token, so its message code shows whether the server still
        // accepts it: 200 while logged in and 401 after logout, as the tests below expect.
        return TestServer.post(Api.USER_WISHLIST, Api.PARAM_ACCESS_TOKEN, token)
                .getJSONObject(Api.JSON_MESSAGE).getInt(Api.PARAM_CODE);
    }

    private static View drawer(MainActivity main) {
        // The drawer is the fragment in container_drawer, and its view is looked up on each call
        // rather than kept.
        return main.getSupportFragmentManager().findFragmentById(R.id.container_drawer).getView();
    }

    @Test
    public void loginFromTheDrawerGivesTheMemberMenu() throws Exception {
        register("sari@example.com", "rahasia123");
        // The controller is kept so MainActivity can be paused, stopped and later restarted around
        // the login screen's life.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        drawer(main).findViewById(R.id.btn_login).performClick();
        controller.pause().stop();
        // The login screen is built from the intent the drawer's button started; isFinishing turns
        // true once the reply has been handled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        logIn(login, "sari@example.com", "rahasia123");
        TestServer.await("the login", login::isFinishing);

        // Once the screen has finished a member is stored, and its token is then checked as live
        // on the server.
        Member member = Member.getInstance(login);
        assertEquals("Sari Dewi", member.getName());
        assertEquals(200, tokenCode(member.getAccessToken()));
        // Restarting and resuming lets MainActivity redraw the drawer with the member menu, and
        // the home fragment must hold the same token.
        controller.restart().resume();
        assertEquals(View.VISIBLE, drawer(main).findViewById(R.id.container_member_menu).getVisibility());
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_content);
        assertEquals(member.getAccessToken(), home.getCurrentMember().getAccessToken());
    }

    @Test
    public void facebookAndGoogleLogInTheSameMember() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No credentials are typed; the Facebook button alone leads to a login with the test
        // user's e-mail.
        login.findViewById(R.id.login_button_fb).performClick();
        TestServer.await("the Facebook login", login::isFinishing);
        Member facebook = Member.getInstance(login);
        assertEquals("test.user@example.com", facebook.getEmail());

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_sign_in).performClick();
        // Google sign-in runs through an activity for result: the intent is replayed into
        // SignInHubActivity, and that activity's result code and data are handed back to the login
        // screen.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).setup().get();
        shadowOf(login).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        TestServer.await("the Google login", login::isFinishing);
        Member google = Member.getInstance(login);
        // Both logins reach the same member id, yet each one issues its own token.
        assertEquals(facebook.getMemberId(), google.getMemberId());
        assertNotEquals(facebook.getAccessToken(), google.getAccessToken());
    }

    @Test
    public void loginChecksTheFieldsAndThePassword() throws Exception {
        register("budi@example.com", "rahasia123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.edt_email);
        EditText password = login.findViewById(R.id.edt_password);
        // Each call leaves one field wrong: a blank e-mail, an e-mail with no top-level domain,
        // then a blank password, and each sets an error on its field.
        logIn(login, " ", "rahasia123");
        assertEquals(login.getString(R.string.alert_empty_email), email.getError().toString());
        logIn(login, "budi@example", "rahasia123");
        assertEquals(login.getString(R.string.alert_incorrect_email), email.getError().toString());
        logIn(login, "budi@example.com", " ");
        assertEquals(login.getString(R.string.alert_empty_password), password.getError().toString());
        // Only the password differs from the registered one, so this call reaches the server; the
        // refusal arrives as a toast, the screen stays open and nothing is stored.
        logIn(login, "budi@example.com", "rahasia124");
        TestServer.await("the refusal", () -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(Member.getInstance(login));
    }

    @Test
    public void logoutFromTheDrawerAndTheProfileEndsTheToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The member is logged in before MainActivity is built, so the drawer's logout button is
        // tapped with a member present.
        Member member = TestServer.logIn(context, "eko@example.com");
        // A stored bookmark list, so logout can be seen clearing it to an empty string.
        Bookmark.storeListToLocal(context, "{\"" + Api.JSON_PRODUCT_DATA + "\": [{\"ID\": 101}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(main).findViewById(R.id.btn_logout).performClick();
        assertNull(Member.getInstance(main));
        assertEquals("", Bookmark.getListFromLocal(main));
        assertEquals(View.VISIBLE, drawer(main).findViewById(R.id.container_login_menu).getVisibility());
        String token = member.getAccessToken();
        // The token is read into a local for the lambda, and the server's refusal is polled
        // because it may arrive after the local state has already been cleared.
        TestServer.await("the logout", () -> tokenCode(token) == 401);

        // A second login on the same account gives a fresh token for the profile's logout to end.
        String token2 = TestServer.logIn(context, "eko@example.com").getAccessToken();
        // ProfileActivity shows the photo through ImageLoader, which would otherwise be set up by
        // MainActivity.
        ProfileTest.initImageLoader();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The profile's logout is a menu item; it clears the member and starts MainActivity.
        shadowOf(profile).clickMenuItem(R.id.action_logout);
        assertNull(Member.getInstance(profile));
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        TestServer.await("the logout", () -> tokenCode(token2) == 401);
    }

    @Test
    public void loginElsewhereReachesTheDrawerAndItsLogoutFromACategoryLevel() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView list = drawer(main).findViewById(R.id.list_category);
        // Waits until the drawer's category list has more than one entry, because entry 1 is
        // clicked below.
        TestServer.await("the categories", () -> list.getCount() > 1);
        controller.pause().stop();
        // Logging in while MainActivity is stopped mimics a login on another screen; on resuming,
        // the drawer must show the member menu.
        String token = TestServer.logIn(main, "wati@example.com").getAccessToken();
        controller.restart().resume();
        assertEquals(View.VISIBLE, drawer(main).findViewById(R.id.container_member_menu).getVisibility());

        // performItemClick needs a view, so the adapter's view for position 1 is made; idling
        // commits the category level before logout is tapped.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        drawer(main).findViewById(R.id.btn_logout).performClick();
        assertNull(Member.getInstance(main));
        TestServer.await("the logout", () -> tokenCode(token) == 401);
        // After popping back from the category level, the drawer must show the login menu.
        main.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(View.VISIBLE, drawer(main).findViewById(R.id.container_login_menu).getVisibility());
    }
}
