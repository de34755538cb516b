/*
 * Drives the account flows through the main screen's dialogs with the MainScreen helpers and
 * checks WebServiceStandIn's state for users, sessions, sent mail and the request log. @Before
 * opens a signed-out main screen, and @After waits for any progress dialog to close so no request
 * lands in the next test. The helpers read state by key: users is keyed by email, each session
 * value carries its email, the outbox holds mails with to and kind, and requests lists
 * method-and-path strings.
 */
package com.brirebex.salienteyecommon;

import static com.brirebex.salienteye.TestApp.*;
import static com.brirebex.salienteyecommon.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.TestApp;
import com.brirebex.salienteye.ui.NewMainActivity;
import com.brirebex.salienteyecommon.ui.UserOptionsActivity;

import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import standin.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginControllerTest {
    private static final String PASS = "correct horse battery staple";
    private NewMainActivity main;

    @Before
    public void openMainScreen() throws Exception {
        main = open();
    }

    @After
    public void settleDown() throws InterruptedException {
        settle();
    }

    private static void addUser(String email, String password) {
        // The user is stored with the address already confirmed, so logging in needs no
        // confirmation step. It is wrapped in a HashMap because Map.of gives an immutable map.
        TestApp.<Map<String, Object>>state("users").put(email, new HashMap<>(Map.of("email", email, "password", password, "emailAuthenticated", true)));
    }

    private static long sessions(String email) {
        // Counts the stored sessions whose email matches: 0 after a logout, 1 after a login.
        return TestApp.<Map<?, Map<?, ?>>>state("sessions").values().stream().filter(s -> email.equals(s.get("email"))).count();
    }

    private static List<Map<?, ?>> mails(String kind) {
        // Only mail sent to the registering test address is counted, so the kind alone picks out
        // the flow.
        return TestApp.<List<Map<?, ?>>>state("outbox").stream().filter(m -> "carol@mail.example".equals(m.get("to")) && kind.equals(m.get("kind"))).collect(Collectors.toList());
    }

    private static int logins() {
        // Counting login POSTs lets a test tell a refusal made on the device (count unchanged)
        // from one made by the service (count up by one).
        return Collections.frequency(state("requests"), "POST app4.webservice.example/Login");
    }

    /** The chooser's "I have a user" form, with the password typed. */
    private static Dialog loginForm(String password) throws InterruptedException {
        // The login form is told apart from the registration form by its forgot-password link; the
        // registration form is found by login_repeat.
        click(R.id.existing_user_button);
        Dialog form = dialog(R.id.login_forgot_password);
        type(form, R.id.login_password, password);
        return form;
    }

    /** A new user registers from the user button, logs out, confirms the address, resets the password and logs in. */
    @Test
    public void registeredUserLogsInAndOut() throws Exception {
        // With requireEmailAuth on, the service refuses logins until the address is confirmed.
        WebServiceStandIn.state().put("requireEmailAuth", true);
        main.onUserOptions(null);
        click(R.id.new_user_button);
        Dialog form = dialog(R.id.login_repeat);
        type(form, R.id.login_email, "carol@mail.example");
        type(form, R.id.login_password, PASS);
        type(form, R.id.login_repeat, PASS);
        click(R.id.alert_pos);
        expectMessage(main.getString(R.string.registration_successful_check_your_email));
        click(R.id.alert_pos);
        UserOptionsActivity options = started(main, UserOptionsActivity.class).get();
        assertEquals("carol@mail.example", ((TextView) options.findViewById(R.id.options_user_text)).getText().toString());
        options.onLogout(null);
        click(R.id.alert_pos);
        // The logout reaches the service asynchronously, so the test waits for the session to
        // disappear before checking the result.
        until(() -> sessions("carol@mail.example") == 0);
        // The result code is checked against the exact value the options screen sets after this
        // logout.
        assertEquals(4453479, shadowOf(options).getResultCode());
        assertFalse(LoginController.isLoggedIn());

        main.onUserOptions(null);
        // Logging in with the address still unconfirmed is refused, and the refusal offers the
        // not_auth link that resends the mail.
        tap(loginForm(PASS).findViewById(R.id.alert_pos));
        click(R.id.not_auth_link);
        expectMessage(main.getString(R.string.authentication_mail_resent_successfully, "carol@mail.example"));
        // Two confirmation mails: one from registration and the one just resent.
        assertEquals(2, mails("auth").size());
        // Opening the link from the second mail's extras confirms the address at the service; only
        // the request matters, so the stream is closed straight away.
        new URL(new JSONObject((String) mails("auth").get(1).get("extras")).getString("link")).openStream().close();
        click(R.id.alert_pos);

        form = loginForm(PASS);
        // The forgot link sends the reset mail while the form stays open behind the message. After
        // OK, the same form's OK logs in.
        tap(form.findViewById(R.id.login_forgot_password));
        expectMessage(main.getString(R.string.email_sent_click_the_link_in_the_email_to_reset_your_password));
        assertEquals(1, mails("reset_password").size());
        click(R.id.alert_pos);
        tap(form.findViewById(R.id.alert_pos));
        started(main, UserOptionsActivity.class);
        assertTrue(LoginController.isLoggedIn());
        // One session: the one from registration ended at logout, and this is the new one.
        assertEquals(1, sessions("carol@mail.example"));
    }

    /** The meter, the form and the service each refuse wrong input with its message; nobody is signed in. */
    @Test
    public void wrongInputIsRefusedWithItsMessage() throws Exception {
        addUser("dave@mail.example", "right password 9");
        main.onUserOptions(null);
        click(R.id.new_user_button);
        Dialog form = dialog(R.id.login_repeat);
        View ok = form.findViewById(R.id.alert_pos);
        type(form, R.id.login_email, "dave@mail.example");
        type(form, R.id.login_password, "password1");
        type(form, R.id.login_repeat, "password1");
        // password1 is rated worst by the strength meter, so OK stays disabled even though the
        // repeat matches.
        assertFalse(ok.isEnabled());
        assertTrue(((TextView) form.findViewById(R.id.login_password_hint)).getText().toString().contains(main.getString(R.string.pass_worst)));
        type(form, R.id.login_password, PASS);
        // Once the strong password is typed, the old repeat no longer matches, so the repeat hint
        // shows and OK stays disabled.
        assertEquals(View.VISIBLE, form.findViewById(R.id.login_repeat_hint).getVisibility());
        assertFalse(ok.isEnabled());
        type(form, R.id.login_repeat, PASS);
        tap(ok);
        // The service refuses the registration because the address already belongs to a user.
        expectMessage(main.getString(R.string.username_already_exists));
        click(R.id.alert_pos);

        form = loginForm("");
        ok = form.findViewById(R.id.alert_pos);
        // With the email empty, OK is disabled and the forgot link reports an invalid address.
        type(form, R.id.login_email, "");
        assertFalse(ok.isEnabled());
        tap(form.findViewById(R.id.login_forgot_password));
        expectMessage(main.getString(R.string.invalid_email_address));
        click(R.id.alert_pos);
        type(form, R.id.login_email, "dave@mail.example");
        int sent = logins();
        tap(ok);
        expectMessage(main.getString(R.string.bad_username_or_password));
        // With an empty password, the refusal is made on the device and no login request is sent.
        assertEquals(sent, logins());
        click(R.id.alert_pos);

        // After the message closes, the same login form is still showing and is looked up again.
        form = dialog(R.id.login_forgot_password);
        type(form, R.id.login_password, "wrong password");
        tap(form.findViewById(R.id.alert_pos));
        // A wrong password does reach the service: one more login request, then the same message
        // under the error title.
        until(() -> logins() == sent + 1);
        expectMessage(main.getString(R.string.bad_username_or_password));
        assertEquals(main.getString(R.string.error), ((TextView) dialog(R.id.alert_body).findViewById(R.id.titleText)).getText().toString());
        assertFalse(LoginController.isLoggedIn());
        assertEquals(0, sessions("dave@mail.example"));
    }

    /** A session the service let expire is renewed in vain at the next set-up; the main screen then asks for the login. */
    @Test
    public void sessionTheServerEndedForcesTheLogin() throws Exception {
        addUser("fay@mail.example", PASS);
        main.onUserOptions(null);
        Dialog form = loginForm(PASS);
        type(form, R.id.login_email, "fay@mail.example");
        tap(form.findViewById(R.id.alert_pos));
        started(main, UserOptionsActivity.class);
        // Marks this user's session as expired a second ago in the service's state.
        for (Map<String, Object> s : TestApp.<Map<?, Map<String, Object>>>state("sessions").values())
            if ("fay@mail.example".equals(s.get("email"))) s.put("expires", System.currentTimeMillis() - 1000);
        // Moving the clock on makes the set-up resync the time and change TimeClient's static
        // fields, so they are saved here and restored in finally.
        long offset = TimeClient.timeOffset, nextSync = TimeClient.nextSyncTime;
        try {
            ShadowSystemClock.advanceBy(Duration.ofDays(25)); // the app was not run for weeks
            runSetUp();
            // The wait covers both the failed session renewal and the new time sync, so the set-up
            // has finished both before the assertions.
            until(() -> LoginClient.loginRequired && TimeClient.nextSyncTime != nextSync);
        } finally { // later tests start from the clock Robolectric resets
            TimeClient.timeOffset = offset;
            TimeClient.nextSyncTime = nextSync;
        }
        assertFalse(LoginController.isLoggedIn());
        // A new main screen, with login now required, shows the login form by itself.
        Robolectric.buildActivity(NewMainActivity.class).setup();
        form = dialog(R.id.login_forgot_password);
        type(form, R.id.login_password, PASS);
        tap(form.findViewById(R.id.alert_pos));
        // Two sessions for this user: the expired one still stored and the new one.
        until(() -> sessions("fay@mail.example") == 2);
        assertFalse(LoginClient.loginRequired);
    }
}
