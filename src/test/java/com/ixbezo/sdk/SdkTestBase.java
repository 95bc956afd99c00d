/*
 * Gives each test case a new game activity and Recorder, starts the shared API server once per
 * JVM, and clears the SDK's and the libraries' static state after every case. Helpers take the SDK
 * through init, guest login or the login screen, run the Robolectric main looper while request
 * threads finish, and read and launch the activities the SDK starts. Callbacks posted to the main
 * looper run only inside await or an explicit idle, so a check made without one only sees what the
 * SDK did synchronously.
 */
package com.ixbezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixbezo.sdk.activities.MainActivity;
import com.ixbezo.sdk.data.model.Role;
import com.ixbezo.sdk.data.model.User;
import com.ixbezo.sdk.session.GooglePayManager;
import com.ixbezo.sdk.session.GuestManager;
import com.ixbezo.sdk.session.SdkCore;
import com.ixbezo.sdk.session.UserStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Runs each case as a game does: a game activity, the SDK's facade and the stand-in API server,
 * started once in-process on a free port and reached through the ixbezo.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Static and never stopped, so accounts and orders from earlier cases stay on it; cases must
     * not assume an empty server.
     */
    protected static ApiServer server;
    protected Activity game;
    protected final Recorder rec = new Recorder();

    @Before
    public void setUpGame() throws Exception {
        if (server == null) {
            // Port 0 takes a free port; the config path is relative to the working directory.
            server = ApiServer.start(0, "stubs/apiserver/config.json");
        }
        // Set before every case, because fakeServer and other cases point this property elsewhere.
        System.setProperty("ixbezo.server", "http://127.0.0.1:" + server.port());
        // setup() takes the activity to resumed, so the SDK works with a live game activity.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void resetSingletons() throws Exception {
        // Runs even when a case fails midway, so no logged-in state leaks into the next case.
        restart();
        // These library classes keep static state between cases, and it is cleared here too.
        BillingClient.resetForTests();
        AppsFlyerLib.reset();
        FirebaseAnalytics.reset();
        ReviewManager.reset();
    }

    /** Forgets the SDK's singletons, as a new start of the game does; kept files and purchases stay. */
    protected static void restart() throws Exception {
        // Only these four classes are reset; any other SDK singleton keeps its state across
        // restarts unless it is added here.
        for (Class<?> c : new Class<?>[] {SdkCore.class, GuestManager.class, UserStore.class, GooglePayManager.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                // A field of the class's own type is taken as its singleton instance; f.set(null,
                // null) works only on static fields and throws for an instance field of that type.
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until done holds, while the requests run on their threads. */
    protected static void await(BooleanSupplier done) {
        // Gives up after 10 seconds with a timed out assertion.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs 10 ms of main-looper tasks, so posted callbacks fire, then sleeps 5
            // ms of real time for the request threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void init(String appId) {
        // Cleared first so the await waits for this init's callback, and cleared again so the case
        // starts with no events.
        rec.events.clear();
        IxbeZoSdk.getInstance().init(game, appId, "key-" + appId, rec);
        // Any callback ends the wait, initFail too; init does not check which one came.
        await(() -> rec.events.size() > 0);
        rec.events.clear();
    }

    /** Inits, then logs in as a new guest (the App must have the store disabled). */
    protected User loginGuest(String appId) {
        init(appId);
        IxbeZoSdk.getInstance().login(game, rec);
        // Only loginSuccess sets rec.user, so a failed login ends here only by the timeout.
        await(() -> rec.user != null);
        // Runs what the login posted to the main looper, such as starting the guest popup.
        shadowOf(Looper.getMainLooper()).idle();
        return rec.user;
    }

    /** Inits app 1002 (store on) and logs in with nobody cached: the login screen. */
    protected MainActivity loginScreen() throws Exception {
        init("1002");
        IxbeZoSdk.getInstance().login(game, rec);
        return next(MainActivity.class);
    }

    /** The login screen's guest button logs in as a new guest. */
    protected User loginGuestOnScreen() throws Exception {
        loginScreen().findViewById(R.id.guest_button).performClick();
        await(() -> rec.user != null);
        return rec.user;
    }

    /** The role a game reports once it has one. */
    protected static Role role() {
        Role role = new Role();
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setZoneId("z9");
        role.setZoneName("Zone 9");
        role.setRoleLevel("30");
        role.setRoleVipLevel("2");
        return role;
    }

    /** The next activity any context started, or null. */
    protected static Intent nextStarted() {
        // Robolectric queues every activity start made in the application; each call pops one, so
        // repeated calls walk the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Checks the next started activity is of that class and launches it. */
    protected static <T extends Activity> T next(Class<T> cls) throws Exception {
        Intent intent = nextStarted();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    /** Launches the activity an intent names and gives it the window focus, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        // The class named in the intent is cast unchecked to T, so a mismatch shows only where the
        // result is used.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
    }

    /** Records what the SDK's callbacks report, one line each. */
    protected static class Recorder implements IxbeZoCallback.IInitCallback, IxbeZoCallback.ILoginCallBack,
            IxbeZoCallback.IPayCallBack, IxbeZoCallback.IExitCallback {
        /**
         * Every callback appends one string, and the cases compare against these exact texts; for
         * example, a loginFail with no user becomes loginFail:null.
         */
        public final List<String> events = new ArrayList<>();
        /**
         * Set only by loginSuccess and never cleared here, so a case sets it to null itself before
         * waiting for a new login.
         */
        public User user;

        public String last() {
            return events.isEmpty() ? null : events.get(events.size() - 1);
        }

        public void initSuccess(String msg) { events.add("initSuccess"); }
        public void initFail(String msg) { events.add("initFail:" + msg); }
        public void loginSuccess(User u) { user = u; events.add("loginSuccess:" + u.getUserId()); }
        public void loginFail(User u) { events.add("loginFail:" + (u == null ? null : u.getErrorCode())); }
        public void loginError() { events.add("loginError"); }
        /**
         * paySuccess and payClose drop their argument, and payFail keeps it in the event text.
         */
        public void paySuccess(String r) { events.add("paySuccess"); }
        public void payFail(String r) { events.add("payFail:" + r); }
        public void payClose(String r) { events.add("payClose"); }
        public void payError(String r) { events.add("payError"); }
        public void exitSuccess(String m) { events.add("exitSuccess"); }
        public void exitCancel() { events.add("exitCancel"); }
    }
}
