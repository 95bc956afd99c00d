/*
 * Robolectric tests that drive the account screens by typing into their views and clicking their
 * buttons, then check toasts, started activities and the callbacks recorded in rec. Accounts are
 * made through EmailRegisterTask with unique emails and checked later through EmailLoginTask, so a
 * test can prove on the server that a password change took effect. Most tests begin with
 * init("1002"). The SdkTestBase helpers next and nextStarted follow the screens, and await waits
 * for asynchronous replies.
 */
package com.ixbezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbezo.sdk.account.EmailRegisterTask;
import com.ixbezo.sdk.account.EmailLoginTask;
import com.ixbezo.sdk.activities.AccountActivity;
import com.ixbezo.sdk.activities.ConnectActivity;
import com.ixbezo.sdk.activities.FindPassActivity;
import com.ixbezo.sdk.activities.GuestPopupActivity;
import com.ixbezo.sdk.activities.MainActivity;
import com.ixbezo.sdk.activities.PassActivity;
import com.ixbezo.sdk.activities.ResetPassActivity;
import com.ixbezo.sdk.activities.SignInActivity;
import com.ixbezo.sdk.data.model.User;
import com.ixbezo.sdk.session.UserStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account screens, driven through their own views. */
public class AccountScreensTest extends SdkTestBase {

    /**
     * Combined with a nanoTime stamp so every registered email is unique, both within a run and
     * across runs.
     */
    private static int seq;

    /** Sets the texts (id, text pairs) and clicks the button. */
    private static void fill(Activity a, int button, Object... idText) {
        // Steps by two over the id and text pairs. Fields not listed keep their text, and later
        // calls rely on this, for example when only the email is retyped and the password stays.
        for (int i = 0; i < idText.length; i += 2) {
            ((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
        // The click comes after all texts are set, so validation sees the new values.
        a.findViewById(button).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String str(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** Registers an email account, which becomes the cached current user. */
    private static String register(String pwd) {
        String email = "acc" + (++seq) + "x" + System.nanoTime() + "@mail.com";
        Recorder r = new Recorder();
        // A throwaway Activity hosts the task. The new account becomes the cached current user,
        // which signInScreen later clears.
        new EmailRegisterTask(Robolectric.buildActivity(Activity.class).setup().get(), r).execute(email, pwd);
        // Waits on the task's own Recorder rather than rec, so the events the test records are
        // left untouched.
        await(() -> r.user != null);
        return email;
    }

    /** The result of signing in with EmailLoginTask. */
    private static String signsIn(String email, String pwd) {
        Recorder r = new Recorder();
        new EmailLoginTask(Robolectric.buildActivity(Activity.class).setup().get(), r).execute(email, pwd);
        // Waits for any outcome, success or failure, and returns it as text such as
        // loginSuccess:<id> or loginFail:5.
        await(() -> r.last() != null);
        return r.last();
    }

    /** An account with a password on app 1002, then a fresh start with nobody cached: SignInActivity. */
    private SignInActivity signInScreen() throws Exception {
        // Clears the same sep_prefs file PrefsUtils uses. This drops the cached user, so after the
        // restart the login screen appears with nobody signed in.
        game.getSharedPreferences("sep_prefs", 0).edit().clear().commit();
        restart();
        loginScreen().findViewById(R.id.signin_button).performClick();
        return next(SignInActivity.class);
    }

    /** The account center of a logged-in user. */
    private AccountActivity accountCenter() throws Exception {
        // With a user logged in, switchAccount opens the account center. When nobody is logged in
        // it starts nothing, as accountCenterListsAndSwitchesUsers checks.
        IxbeZoSdk.getInstance().switchAccount(game);
        return next(AccountActivity.class);
    }

    @Test
    public void loginScreenOffersGuestAndSignIn() throws Exception {
        MainActivity main = loginScreen();
        main.findViewById(R.id.signin_button).performClick();
        next(SignInActivity.class);

        // A second MainActivity is launched to test the guest path.
        main = launch(new Intent(game, MainActivity.class));
        main.findViewById(R.id.guest_button).performClick();
        await(() -> rec.user != null);
        // A guest login reports success with an id that UserStore knows as a guest's, then shows
        // GuestPopupActivity and finishes the login screen.
        assertEquals("loginSuccess:" + rec.user.getUserId(), rec.last());
        assertTrue(UserStore.getInstance().isGuestId(rec.user.getUserId()));
        assertEquals(GuestPopupActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void signInWithEmailAndItsErrors() throws Exception {
        init("1002");
        String email = register("pw1234");
        SignInActivity s = signInScreen();
        // Checks run in a fixed order and stop at the first problem: empty email, then malformed
        // email, then empty password.
        fill(s, R.id.signin_button, R.id.email_txt, "", R.id.password_txt, "pw1234");
        assertEquals(str(R.string.sep_txt_email_is_empty), toast());
        // Only the email changes here; the password from the previous fill stays.
        fill(s, R.id.signin_button, R.id.email_txt, "not-an-email");
        assertEquals(str(R.string.sep_txt_email_error), toast());
        fill(s, R.id.signin_button, R.id.email_txt, email, R.id.password_txt, "");
        assertEquals(str(R.string.sep_txt_passwrod_is_empty), toast());
        // None of the rejected attempts reported anything to rec.
        assertTrue(rec.events.isEmpty());

        fill(s, R.id.signin_button, R.id.password_txt, "wrong1");
        await(() -> rec.last() != null);
        // The toast shows the server's message, and the screen stays open for another try.
        assertEquals("wrong email or password", toast());
        assertFalse(s.isFinishing());

        // The right password logs in as the registered email and closes the screen.
        fill(s, R.id.signin_button, R.id.password_txt, "pw1234");
        await(() -> rec.user != null);
        assertEquals("loginSuccess:" + rec.user.getUserId(), rec.last());
        assertEquals(email, rec.user.getEmail());
        assertTrue(s.isFinishing());
    }

    @Test
    public void forgotPasswordResetsItAndSignsIn() throws Exception {
        init("1002");
        String email = register("old123");
        signInScreen().findViewById(R.id.forget_pwd_txt).performClick();
        FindPassActivity f = next(FindPassActivity.class);
        // The send button is guarded by the same empty and malformed checks; bad@ fails because it
        // has no domain.
        fill(f, R.id.send_button, R.id.email_txt, "");
        assertEquals(str(R.string.sep_txt_email_is_empty), toast());
        fill(f, R.id.send_button, R.id.email_txt, "bad@");
        assertEquals(str(R.string.sep_txt_email_error), toast());
        fill(f, R.id.send_button, R.id.email_txt, email);
        // Waits for the code-sent toast, because the send is answered asynchronously.
        await(() -> str(R.string.sep_txt_code_sent_success).equals(toast()));

        fill(f, R.id.confirm_button, R.id.code_txt, "wrong");
        await(() -> "wrong verification code".equals(toast()));
        assertNull(nextStarted());

        // server.lastCode returns the code the server issued for this email.
        fill(f, R.id.confirm_button, R.id.code_txt, server.lastCode(email));
        await(f::isFinishing);
        ResetPassActivity r = next(ResetPassActivity.class);
        // ResetPassActivity receives the email and a refresh token as extras.
        assertEquals(email, r.getIntent().getStringExtra("mail"));
        assertNotNull(r.getIntent().getStringExtra("refreshtoken"));
        fill(r, R.id.confirm_button, R.id.new_pwd_txt, "new456", R.id.confirm_new_pwd_txt, "new456");
        await(() -> rec.user != null);
        assertEquals(email, rec.user.getEmail());
        // After the reset, the new password signs in and the old one gives loginFail:5.
        assertEquals("loginSuccess:" + rec.user.getUserId(), signsIn(email, "new456"));
        assertEquals("loginFail:5", signsIn(email, "old123"));
    }

    @Test
    public void accountCenterListsAndSwitchesUsers() throws Exception {
        init("1002");
        // Nobody is logged in yet, so switchAccount starts no screen.
        IxbeZoSdk.getInstance().switchAccount(game);
        assertNull(nextStarted());

        String first = register("pw1111");
        String second = register("pw2222");
        // Login picks up the account registered last, so the account center shows the second
        // email.
        IxbeZoSdk.getInstance().login(game, rec);
        await(() -> rec.user != null);
        AccountActivity a = accountCenter();
        TextView name = a.findViewById(R.id.user_name);
        assertEquals(second, name.getText().toString());

        a.findViewById(R.id.account_layout).performClick();
        // Clicking the account row opens a popup whose list holds both cached accounts, in
        // registration order.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.account_list_view);
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(i == 0 ? first : second, ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        }
        // Choosing row 0 changes the shown name to the first account; the play button then logs in
        // with it.
        list.performItemClick(null, 0, 0);
        assertEquals(first, name.getText().toString());

        // Cleared so the await below waits for the login started by the play button, not the
        // earlier one.
        rec.user = null;
        a.findViewById(R.id.play_button).performClick();
        await(() -> rec.user != null);
        assertEquals(first, rec.user.getEmail());
        assertEquals("loginSuccess:" + rec.user.getUserId(), rec.last());

        // Logging out from a fresh account center returns to MainActivity.
        accountCenter().findViewById(R.id.logout_button).performClick();
        next(MainActivity.class);
    }

    @Test
    public void guestBindsAnEmailAndCannotChangePassword() throws Exception {
        String guestId = loginGuestOnScreen().getUserId();
        // Consumes the guest popup intent so that later checks see only new intents.
        nextStarted();
        AccountActivity a = accountCenter();
        a.findViewById(R.id.reset_pwd_button).performClick();
        // A guest has no password, so the change-password button only shows a toast and starts
        // nothing.
        assertEquals(str(R.string.sep_txt_guest_user_cannot_change_pwd), toast());
        assertNull(nextStarted());

        a.findViewById(R.id.bind_button).performClick();
        ConnectActivity c = next(ConnectActivity.class);
        int e = R.id.email_txt, p = R.id.new_pwd_txt, cp = R.id.confirm_new_pwd_txt, b = R.id.bind_button;
        // ConnectActivity checks, in order and each by toast: empty email, malformed email, empty
        // password and a confirmation that does not match. p is the new password field and cp its
        // confirmation.
        fill(c, b, e, "", p, "bind12", cp, "bind12");
        assertEquals(str(R.string.sep_txt_email_is_empty), toast());
        fill(c, b, e, "bad.mail");
        assertEquals(str(R.string.sep_txt_email_error), toast());
        String email = "bound" + System.nanoTime() + "@mail.com";
        fill(c, b, e, email, p, "");
        assertEquals(str(R.string.sep_txt_passwrod_is_empty), toast());
        fill(c, b, p, "bind12", cp, "bind13");
        assertEquals(str(R.string.sep_txt_password_not_same_tip), toast());
        // The failed attempts leave the user a guest.
        assertTrue(UserStore.getInstance().isGuestId(guestId));

        fill(c, b, cp, "bind12");
        await(c::isFinishing);
        User u = UserStore.getInstance().getCurrentUser();
        // Binding keeps the guest's user id and sets bindStatus 2 and the email on the current
        // user.
        assertEquals(guestId, u.getUserId());
        assertEquals(2, u.getBindStatus());
        assertEquals(email, u.getEmail());
        assertFalse(UserStore.getInstance().isGuestId(guestId));
        // restart and init reload the stored state, which shows the removal from the guest list
        // was saved and not only held in memory.
        restart();
        init("1002");
        assertFalse(UserStore.getInstance().isGuestId(guestId)); // the emptied guest list was kept
    }

    @Test
    public void boundUserChangesPassword() throws Exception {
        init("1002");
        String email = register("old111");
        IxbeZoSdk.getInstance().login(game, rec);
        await(() -> rec.user != null);
        accountCenter().findViewById(R.id.reset_pwd_button).performClick();
        PassActivity p = next(PassActivity.class);
        int o = R.id.old_pwd_txt, n = R.id.new_pwd_txt, c = R.id.confirm_new_pwd_txt;
        fill(p, R.id.confirm_button, o, "nope99", n, "new222", c, "new222");
        await(() -> "old password is wrong".equals(toast()));
        assertFalse(p.isFinishing());

        fill(p, R.id.confirm_button, o, "old111");
        await(p::isFinishing);
        assertEquals("loginSuccess:" + rec.user.getUserId(), signsIn(email, "new222"));
        assertEquals("loginFail:5", signsIn(email, "old111"));
    }

    @Test
    public void supportLinksMailTheAppOrAreHidden() throws Exception {
        Class<?>[] screens = {AccountActivity.class, ConnectActivity.class, FindPassActivity.class};
        init("1002");
        for (Class<?> cls : screens) {
            Activity a = Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup().get();
            // Drains the intents started during setup, so the next nextStarted returns the mail
            // intent.
            while (nextStarted() != null) { }
            a.findViewById(R.id.support_txt).performClick();
            Intent mail = nextStarted();
            // For app 1002, each screen's support link starts an ACTION_SENDTO intent with a
            // mailto address.
            assertEquals(cls.getName(), Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:support@example.com", mail.getDataString());
        }
        restart();
        init("1001");
        for (Class<?> cls : screens) {
            Activity a = Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup().get();
            // For app 1001 the link is hidden outright: it is GONE, not merely invisible.
            assertEquals(cls.getName(), View.GONE, a.findViewById(R.id.support_txt).getVisibility());
        }
    }
}
