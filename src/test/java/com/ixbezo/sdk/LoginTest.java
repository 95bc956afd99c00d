/*
 * Drives the SDK's init and login paths from a bare game activity, against the shared API server
 * or, where a case needs odd replies, against one-off HTTP servers built by fakeServer that answer
 * a fixed list of bodies in turn and record what was posted. Each case reads the outcome from the
 * Recorder's event strings and from the SdkCore and UserStore singletons. restart() from the base
 * class splits a case into two starts of the game. fakeServer repoints the ixbezo.server property,
 * so every request after it goes to the new server, including init; stopFakeServers stops them all
 * after each case.
 */
package com.ixbezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.ixbezo.sdk.account.EmailRegisterTask;
import com.ixbezo.sdk.activities.GuestPopupActivity;
import com.ixbezo.sdk.activities.MainActivity;
import com.ixbezo.sdk.data.model.User;
import com.ixbezo.sdk.session.SdkCore;
import com.ixbezo.sdk.session.UserStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoginTest extends SdkTestBase {

    /**
     * Every server fakeServer started in this case; JUnit makes a new instance per case, so the
     * list only ever holds this case's servers.
     */
    private final List<HttpServer> fakes = new ArrayList<>();

    @Test
    public void initWithEmptyIdAndKeyFails() {
        // Both checks fail before any request is made: the result is asserted with no await, so
        // init must report it synchronously.
        IxbeZoSdk.getInstance().init(game, "", "", rec);
        assertEquals("initFail:context is null or appid / appkey is empty", rec.last());
    }

    @Test
    public void initChecksTheKeyAndHoldsTheServersApp() {
        // A wrong key gets the server's error 1 reply, and the SDK passes its message on after the
        // initFail: prefix; the reply comes on a request thread, hence the await.
        IxbeZoSdk.getInstance().init(game, "1002", "wrong", rec);
        await(() -> rec.last() != null);
        assertEquals("initFail:invalid appid or appkey", rec.last());
        // A failed init has to leave SdkCore uninitialized before the second attempt below.
        assertFalse(SdkCore.getInstance().isInitialized());

        IxbeZoSdk.getInstance().init(game, "1002", "key-1002", rec);
        // Waits for two events rather than a non-null last(), because the first call's failure is
        // still in the list.
        await(() -> rec.events.size() == 2);
        assertEquals("initSuccess", rec.last());
        // The server copies supportMail, assativeOpen and fuQianList from the app's settings into
        // the init reply, so these checks show SdkCore.getApp() holds what the server sent.
        assertEquals("support@example.com", SdkCore.getInstance().getApp().getSupportMail());
        assertEquals(1, SdkCore.getInstance().getApp().getAssativeOpen());
        assertEquals(3, SdkCore.getInstance().getApp().getFuQianList().length);
    }

    @Test
    public void loginBeforeInitIsAnError() {
        // No init has run in this case, so login reports loginError at once; there is no await.
        IxbeZoSdk.getInstance().login(game, rec);
        assertEquals("loginError", rec.last());
    }

    @Test
    public void guestLoginShowsAndSavesTheMadeUpAccount() throws Exception {
        User user = loginGuest("1001");
        assertTrue(SdkCore.getInstance().isLoggedIn());
        assertTrue(UserStore.getInstance().isGuestId(user.getUserId()));
        // Bind status 0 is what the server gives an account registered with isguest=1; an email
        // registration gets 2 (see registerByEmail).
        assertEquals(0, user.getBindStatus());

        // The guest popup is the first activity the login starts.
        Intent popup = nextStarted();
        assertEquals(GuestPopupActivity.class.getName(), popup.getComponent().getClassName());
        String email = popup.getStringExtra("email");
        // The SDK makes up a guest email from a lowercase letter, nine lowercase letters or
        // digits, and the app id as the domain; the email is passed as the message so a failure
        // shows it.
        assertTrue(email, email.matches("[a-z][a-z0-9]{9}@1001\\.com"));
        assertTrue(popup.getStringExtra("password").matches("[a-zA-Z0-9]{6}"));

        GuestPopupActivity activity = launch(popup);
        assertEquals(email, ((TextView) activity.findViewById(R.id.email_txt)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.support_txt).getVisibility());
        // 100 ms of main-looper time lets the popup's delayed work run: the tip text changes, and
        // an image named after the user id is inserted through the content resolver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView tip = activity.findViewById(R.id.tip_txt);
        assertEquals(activity.getString(R.string.sep_txt_account_save_tip), tip.getText().toString());
        assertEquals(user.getUserId() + ".jpg", shadowOf(activity.getContentResolver())
                .getInsertStatements().get(0).getContentValues().get(MediaStore.Images.Media.DISPLAY_NAME));
        // The popup stays open until three more seconds pass, and then finishes by itself.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }

    /** The next start of the game finds the user and the guest list kept, and logs in by token. */
    @Test
    public void tokenLoginWithTheCachedUser() throws Exception {
        User guest = loginGuest("1001");
        // restart drops the singletons but keeps shared preferences, so the cached user and guest
        // list have to come back from storage; rec.user is cleared so the await below sees only
        // the new login.
        restart();
        rec.user = null;

        init("1001");
        assertTrue(UserStore.getInstance().isGuestId(guest.getUserId()));
        IxbeZoSdk.getInstance().login(game, rec);
        await(() -> rec.user != null);
        assertEquals("loginSuccess:" + guest.getUserId(), rec.last());
        // The same user id and token as the first session mean no new guest account was
        // registered.
        assertEquals(guest.getToken(), rec.user.getToken());
    }

    @Test
    public void refusedTokenShowsTheMessageAndTheLoginScreen() throws Exception {
        loginGuest("1001");
        // The SDK keeps its cached users as JSON under sep_userlist in sep_prefs; every token
        // value is rewritten, so the server's id-and-token check refuses it.
        String users = RuntimeEnvironment.getApplication().getSharedPreferences("sep_prefs", 0)
                .getString("sep_userlist", "");
        RuntimeEnvironment.getApplication().getSharedPreferences("sep_prefs", 0).edit()
                .putString("sep_userlist", users.replaceAll("\"token\":\"[^\"]*\"", "\"token\":\"stolen\"")).commit();
        restart();
        // Clears the events and drains the activities the first login started, so the checks below
        // see only what the second login does.
        rec.events.clear();
        while (nextStarted() != null) ;

        init("1001");
        IxbeZoSdk.getInstance().login(game, rec);
        // The server's expired reply (error 4) carries this message, and the SDK shows it as a
        // toast; the reply arrives asynchronously, hence the await.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("login expired, please sign in again", ShadowToast.getTextOfLatestToast());
        // After the refusal the SDK opens the login screen and calls no callback, so the event
        // list stays empty.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(rec.events.isEmpty());
    }

    @Test
    public void registerByEmail() {
        init("1001");
        // The server checks only that the email is present, so rejecting bad-email is the SDK's
        // own check; it reports loginFail with no user, synchronously, since nothing is awaited.
        new EmailRegisterTask(game, rec).execute("bad-email", "secret1");
        assertEquals("loginFail:null", rec.last());

        // nanoTime keeps the email unique, because the shared server's accounts stay for the whole
        // run.
        String email = "player" + System.nanoTime() + "@example.com";
        new EmailRegisterTask(game, rec).execute(email, "secret1");
        await(() -> rec.user != null);
        assertEquals(email, rec.user.getEmail());
        // 2 is the bind status the server gives a registration without isguest=1.
        assertEquals(2, rec.user.getBindStatus());
        assertFalse(UserStore.getInstance().isGuestId(rec.user.getUserId()));
        assertEquals(rec.user.getUserId(), UserStore.getInstance().getCurrentUserId());
        // A successful email registration finishes the activity it was given, here the game
        // activity itself.
        assertTrue(game.isFinishing());

        // The same email again is refused with the server's error 28; the await tests startsWith
        // because last() still holds the earlier loginSuccess.
        new EmailRegisterTask(game, rec).execute(email, "other");
        await(() -> rec.last().startsWith("loginFail"));
        assertEquals("loginFail:28", rec.last());
    }

    @Test
    public void roleReportReachesTheServerOnlyOnceLoggedIn() {
        init("1001");
        // Before login there is no user, and the role must not be kept.
        IxbeZoTracking.trackRole(game, role());
        assertNull(SdkCore.getInstance().getRole());

        User user = loginGuest("1001");
        IxbeZoTracking.trackRole(game, role());
        // After login the report reaches the server, which stores the role per user id.
        await(() -> server.role(user.getUserId()) != null);
        Map<String, String> kept = server.role(user.getUserId());
        // The server keeps Role's roleLevel and roleVipLevel under the keys level and vipLevel.
        assertEquals(Arrays.asList("r1", "Hero", "z9", "Zone 9", "30", "2"), Arrays.asList(kept.get("roleId"),
                kept.get("roleName"), kept.get("zoneId"), kept.get("zoneName"), kept.get("level"), kept.get("vipLevel")));
    }

    /** A guest email already taken (code 28) makes new credentials and registers again. */
    @Test
    public void guestRetriesWithNewCredentialsOnCode28() throws Exception {
        String user = "{\"errorCode\":0,\"userId\":\"u7\",\"token\":\"t7\"}";
        // Replies in order: init, the first guest registration refused with 28, then the second
        // one accepted.
        List<String> bodies = fakeServer("{\"errorCode\":0,\"storeStatus\":2}", "{\"errorCode\":28}", user);
        init("1001");
        IxbeZoSdk.getInstance().login(game, rec);
        await(() -> rec.user != null);
        assertEquals("u7", rec.user.getUserId());
        // Bodies 1 and 2 are the two registration forms; they differ, so the retry sent new
        // credentials rather than the same form again.
        assertEquals(3, bodies.size());
        assertFalse(bodies.get(1).equals(bodies.get(2)));
    }

    /** A guest login that can't reach the server reports loginFail with no user. */
    @Test
    public void guestLoginWithTheServerUnreachable() throws Exception {
        init("1001");
        // Binding port 0 and then closing the socket gives a port with, most likely, no listener,
        // so the connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Set after init, so only the login request goes to the closed port.
        System.setProperty("ixbezo.server", "http://127.0.0.1:" + closed.getLocalPort());
        IxbeZoSdk.getInstance().login(game, rec);
        await(() -> rec.last() != null);
        // A request that can't connect gives loginFail with no user at all.
        assertEquals("loginFail:null", rec.last());
    }

    @Test
    public void unreadableRepliesFail() throws Exception {
        // An HTML body where JSON is expected makes init fail with an empty message after the
        // prefix.
        fakeServer("<html>busy</html>");
        IxbeZoSdk.getInstance().init(game, "1001", "key-1001", rec);
        await(() -> rec.last() != null);
        assertEquals("initFail:", rec.last());

        // Two replies: a minimal successful init, then text that is not JSON for the registration.
        fakeServer("{\"errorCode\":0}", "not json");
        init("1001");
        new EmailRegisterTask(game, rec).execute("someone@example.com", "secret1");
        await(() -> rec.last() != null);
        // Unlike the unreachable case above, an unreadable reply gives loginFail with a user whose
        // error code is 3.
        assertEquals("loginFail:3", rec.last());
    }

    @After
    public void stopFakeServers() {
        for (HttpServer fake : fakes) {
            // stop(0) closes at once, without waiting for open exchanges.
            fake.stop(0);
        }
    }

    /** A server on this machine that gives these replies in turn and keeps the request bodies. */
    private List<String> fakeServer(String... replies) throws IOException {
        // Synchronized because the handler adds to it on the server's thread while the test reads
        // it.
        List<String> bodies = Collections.synchronizedList(new ArrayList<>());
        // One iterator is shared by all requests, each taking the next reply; a request past the
        // end makes next() throw inside the handler, so it gets no answer.
        Iterator<String> next = Arrays.asList(replies).iterator();
        // Port 0 takes a free port, and backlog 0 leaves the system default.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes()));
            byte[] reply = next.next().getBytes();
            // The length is the byte count of the reply, so the client reads exactly this body.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        fake.start();
        fakes.add(fake);
        // Every later SDK request goes here, until the next setUpGame or fakeServer call sets the
        // property again.
        System.setProperty("ixbezo.server", "http://127.0.0.1:" + fake.getAddress().getPort());
        return bodies;
    }
}
