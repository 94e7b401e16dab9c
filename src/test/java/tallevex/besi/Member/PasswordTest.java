/*
 * Covers the forgot-password and change-password screens against the TestServer rule. Helpers fill
 * and submit the change form, ask the server directly for a login's answer code, and wait for a
 * given toast. Server refusals show as toasts, while the change screen's local checks set errors
 * on its fields. Accounts come from LoginTest's register and member; member also stores the
 * member, so the settings and change screens open logged in.
 */
package tallevex.besi.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tallevex.besi.Global.Api;
import tallevex.besi.R;
import tallevex.besi.TestServer;

/**
 * Forgetting the password and changing it.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @ClassRule
    public static final TestServer SERVER = new TestServer();

    /**
     * All three fields are set on every call, so no value carries over from the call before.
     */
    private static void change(Activity screen, String current, String password, String confirmation) {
        ((EditText) screen.findViewById(R.id.edt_current_password)).setText(current);
        ((EditText) screen.findViewById(R.id.edt_new_password)).setText(password);
        ((EditText) screen.findViewById(R.id.edt_confirm_new_password)).setText(confirmation);
        screen.findViewById(R.id.btn_change_password).performClick();
    }

    /**
     * Logs in straight at the server, not through the app, to see which password is now accepted:
     * 200 if it is and 401 if it is not.
     */
    private static int loginCode(String email, String password) throws Exception {
        return TestServer.post(Api.USER_LOGIN, Api.PARAM_EMAIL, email, Api.PARAM_MEMBER_PASSWORD, password)
                .getJSONObject(Api.JSON_MESSAGE).getInt(Api.PARAM_CODE);
    }

    private static void toast(String text) throws Exception {
        // Polls the latest toast, because a server reply is shown only after its request returns.
        TestServer.await(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgotPasswordFromTheLoginScreen() throws Exception {
        LoginTest.register("tono@example.com", "rahasia123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot link starts ForgotPasswordActivity, which is then built from that started
        // intent.
        login.findViewById(R.id.txt_forgot_password).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        EditText email = forgot.findViewById(R.id.edt_email);
        email.setText("tini@example.com");
        // An e-mail with no account gets the server's refusal as a toast; the registered one makes
        // the screen finish.
        forgot.findViewById(R.id.btn_send).performClick();
        toast("No member has the email tini@example.com");
        email.setText("tono@example.com");
        forgot.findViewById(R.id.btn_send).performClick();
        TestServer.await("the request", forgot::isFinishing);
        // The success toast is the app's own string resource.
        assertEquals(forgot.getString(R.string.alert_process_forgot_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordFromTheSettings() throws Exception {
        LoginTest.member("tari@example.com", "rahasia123");
        MemberSettingsActivity settings = Robolectric.buildActivity(MemberSettingsActivity.class).setup().get();
        assertTrue(SettingsTest.tap(settings, R.string.label_change_pass));
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        change(screen, "rahasia123", "rahasiabaru", "rahasiabaru");
        TestServer.await("the change", screen::isFinishing);
        assertEquals(screen.getString(R.string.label_change_password_success), ShadowToast.getTextOfLatestToast());
        // Both passwords are tried, so the change is known to have replaced the old password and
        // not just added a new one.
        assertEquals(200, loginCode("tari@example.com", "rahasiabaru"));
        assertEquals(401, loginCode("tari@example.com", "rahasia123"));
    }

    @Test
    public void passwordFormsCheckEachFieldAndTheCurrentPassword() throws Exception {
        // Opened with no member stored; the e-mail checks fail before any request is made.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.edt_email)).setText(" ");
        forgot.findViewById(R.id.btn_send).performClick();
        // The forgot screen reports field errors as toasts, while the change screen sets them on
        // its fields.
        assertEquals(forgot.getString(R.string.alert_empty_email), ShadowToast.getTextOfLatestToast());
        ((EditText) forgot.findViewById(R.id.edt_email)).setText("tono@example");
        forgot.findViewById(R.id.btn_send).performClick();
        assertEquals(forgot.getString(R.string.alert_incorrect_email), ShadowToast.getTextOfLatestToast());

        LoginTest.member("tina@example.com", "rahasia123");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        EditText current = screen.findViewById(R.id.edt_current_password);
        EditText password = screen.findViewById(R.id.edt_new_password);
        // Each call breaks one rule: blank current, short current, blank new, short new, then a
        // confirmation that differs. "rahasia" has 7 characters and "baru" 4, while the accepted
        // "rahasia123" has 10.
        change(screen, " ", "rahasiabaru", "rahasiabaru");
        assertEquals(screen.getString(R.string.alert_empty_password), current.getError().toString());
        change(screen, "rahasia", "rahasiabaru", "rahasiabaru");
        assertEquals(screen.getString(R.string.alert_short_password), current.getError().toString());
        change(screen, "rahasia123", " ", " ");
        assertEquals(screen.getString(R.string.alert_empty_password), password.getError().toString());
        change(screen, "rahasia123", "baru", "baru");
        assertEquals(screen.getString(R.string.alert_short_password), password.getError().toString());
        change(screen, "rahasia123", "rahasiabaru", "rahasiabaru2");
        assertEquals(screen.getString(R.string.alert_unmatch_password), password.getError().toString());
        // Only a wrong current password passes every local check and reaches the server, which
        // refuses it; the new password then still fails at login.
        change(screen, "rahasia124", "rahasiabaru", "rahasiabaru");
        toast("The current password is wrong");
        assertFalse(screen.isFinishing());
        assertEquals(401, loginCode("tina@example.com", "rahasiabaru"));
    }
}
