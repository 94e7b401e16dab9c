/*
 * Drives the sign-up screen under Robolectric against one shared TestServer. One test reaches
 * registration from the drawer and from the login screen, registers, lands back on login with the
 * stack cleared above it, then logs in on that same login instance. The other test feeds the form
 * one bad field at a time and checks each alert, then registers an email the server already holds
 * and waits for its refusal.
 */
package tallevex.besi.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tallevex.besi.MainActivity;
import tallevex.besi.R;
import tallevex.besi.TestServer;

/**
 * Signing up, from the drawer and from the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * A class rule, so one server is started once and serves every test in the class; JUnit needs
     * such a field public and static.
     */
    @ClassRule
    public static final TestServer SERVER = new TestServer();

    /**
     * Writes fields in the order of ids: name, email, password, confirmation, phone. It then taps
     * register, so fields must hold at least five values or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void register(Activity registration, String... fields) {
        int[] ids = {R.id.edt_name, R.id.edt_email, R.id.edt_password, R.id.edt_conf_password, R.id.edt_telephone};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) registration.findViewById(ids[i])).setText(fields[i]);
        }
        registration.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void registerThenLogInOnTheSameLoginScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().findFragmentById(R.id.container_drawer).getView().findViewById(R.id.btn_register).performClick();
        // Only the started intent is checked; the registration screen is not built from the
        // drawer's request.
        assertEquals(RegistrationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_sign_up).performClick();
        // Built from the intent the login screen started, so this registration runs as launched
        // from login.
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        register(registration, "Ani", "ani@example.com", "rahasia123", "rahasia123", "0812");
        // The reply to the registration is asynchronous, so the test polls until the activity
        // finishes instead of asserting at once.
        TestServer.await("the registration", registration::isFinishing);
        assertEquals(registration.getString(R.string.alert_register_success), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(registration).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is one bit among the intent's flags, so it is masked out rather
        // than compared whole.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Uses the login instance built above, the one a CLEAR_TOP start would bring back to the
        // front.
        LoginTest.logIn(login, "ani@example.com", "rahasia123");
        TestServer.await("the login", login::isFinishing);
        assertEquals("Ani", Member.getInstance(login).getName());
    }

    @Test
    public void registrationChecksEachFieldAndTheEmail() throws Exception {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        String[][] cases = {
                {"", "ani@example.com", "rahasia123", "rahasia123", "0812"},
                {"Ani", " ", "rahasia123", "rahasia123", "0812"},
                {"Ani", "ani@example", "rahasia123", "rahasia123", "0812"},
                {"Ani", "ani@example.com", " ", " ", "0812"},
                {"Ani", "ani@example.com", "rahasia", "rahasia", "0812"},
                {"Ani", "ani@example.com", "rahasia123", "rahasia124", "0812"},
                {"Ani", "ani@example.com", "rahasia123", "rahasia123", ""}};
        // alerts[i] is the toast expected for cases[i], and each case breaks one field. For
        // example, the fifth case has the seven-character password "rahasia" and expects the
        // short-password alert, while the sixth case has passwords that differ in one letter.
        int[] alerts = {R.string.alert_empty_name, R.string.alert_empty_email, R.string.alert_incorrect_email,
                R.string.alert_empty_password, R.string.alert_short_password, R.string.alert_unmatch_password,
                R.string.alert_empty_phone};
        for (int i = 0; i < cases.length; i++) {
            register(registration, cases[i]);
            assertEquals(registration.getString(alerts[i]), ShadowToast.getTextOfLatestToast());
        }

        // Puts the email on the server directly, so the following registration, valid in every
        // field, is refused by the server. That refusal toast comes from the reply, hence the
        // wait.
        LoginTest.register("ani@example.com", "rahasia123");
        register(registration, "Ani", "ani@example.com", "rahasia123", "rahasia123", "0812");
        TestServer.await("the refusal", () -> "The email ani@example.com is already registered".equals(ShadowToast.getTextOfLatestToast()));
    }
}
