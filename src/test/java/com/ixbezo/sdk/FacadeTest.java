/*
 * Robolectric tests of the IxbeZoSdk facade around the game activity: the exit dialog, the store
 * review fallback, event tracking to AppsFlyer and Firebase, AppsFlyer start-up in
 * IxbeZoApplication, the floating menu and its badge, and the lifecycle, logging and main-thread
 * helpers. The AppsFlyer, Firebase and review classes here expose getLoggedEvents and
 * getShownCount, so the tests check what was actually sent. SDK callbacks are posted to the main
 * looper, so the tests call idle or idleFor before they check results.
 */
package com.ixbezo.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixbezo.sdk.account.EmailRegisterTask;
import com.ixbezo.sdk.activities.AccountActivity;
import com.ixbezo.sdk.data.model.User;
import com.ixbezo.sdk.session.SdkCore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FacadeTest extends SdkTestBase {

    private static void idle() {
        // Runs every task already queued on the paused main looper, such as callbacks posted
        // through HttpClient's handler.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** App 1002 (store on, assativeOpen 1): login opens MainActivity, its guest button logs in; the float logo. */
    private View loginFloat() throws Exception {
        loginGuestOnScreen();
        idle();
        // The floating logo is found by its content description, which only works while it is
        // attached to the game's window.
        View logo = find("float menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(logo.isShown());
        return logo;
    }

    private View find(String text, int flags) {
        ArrayList<View> out = new ArrayList<>();
        game.getWindow().getDecorView().findViewsWithText(out, text, flags);
        // Only the first match is used; null means no attached view carries that text.
        return out.isEmpty() ? null : out.get(0);
    }

    /** Opens the float menu, taps the item with that title and gives the intent it started. */
    private Intent tap(View logo, String title) {
        while (nextStarted() != null) ;
        logo.performClick();
        find(title, View.FIND_VIEWS_WITH_TEXT).performClick();
        return nextStarted();
    }

    private boolean removed(View logo) {
        // A detached logo has a different root from the game's decor view; a logo that is hidden
        // but still attached does not.
        return logo.getRootView() != game.getWindow().getDecorView();
    }

    @Test
    public void exitCancelResumesAndConfirmLogsOut() throws Exception {
        View logo = loginFloat();
        IxbeZoSdk.getInstance().exit(game, rec);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.sep_txt_exit_game_tip), shadowOf(d).getMessage().toString());
        assertFalse(logo.isShown()); // the float hides while the dialog asks
        // Cancel reports exitCancel and shows the float again, once the main looper has run the
        // posted work.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("exitCancel", rec.last());
        assertTrue(logo.isShown());

        // This overload also takes the dialog's title and message.
        IxbeZoSdk.getInstance().exit(game, "Bye", "Leave now?", rec);
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bye", shadowOf(d).getTitle().toString());
        assertEquals("Leave now?", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("exitSuccess", rec.last());
        // Confirming reports exitSuccess, detaches the float and ends the session.
        assertTrue(removed(logo));
        assertFalse(SdkCore.getInstance().isLoggedIn());
    }

    @Test
    public void reviewOpensStorePageWithoutPlayStoreElseReviewFlow() {
        IxbeZoSdk.getInstance().review(game);
        idle();
        // Without com.android.vending installed, review falls back to a market intent for the
        // app's package page, and no review flow is shown.
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ixbezo.sdk", store.getDataString());
        assertEquals(0, ReviewManager.getShownCount());

        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        // Once the store package is installed, the in-app review flow is shown once and no intent
        // is started.
        shadowOf(game.getPackageManager()).installPackage(vending);
        IxbeZoSdk.getInstance().review(game);
        idle();
        assertEquals(1, ReviewManager.getShownCount());
        assertNull(nextStarted());
    }

    @Test
    public void trackingReachesAppsFlyerAndFirebase() {
        IxbeZoTracking.trackLogin(game, "5");
        IxbeZoTracking.trackSignup(game);
        IxbeZoTracking.trackFinishGuide(game, "t1");
        IxbeZoTracking.trackPurchase(game, "0.99", "USD", "gem");
        IxbeZoTracking.trackLevelup(game, "6");
        IxbeZoTracking.trackFinishAchievement(game, "a1");
        IxbeZoTracking.trackEvent(game, "boss", Map.<String, Object>of("gold", 100));
        // Each event becomes its name plus its values in a TreeMap. The TreeMap sorts the keys, so
        // the expected strings do not depend on map order.
        List<String> af = new ArrayList<>(), fb = new ArrayList<>();
        for (AppsFlyerLib.LoggedEvent e : AppsFlyerLib.getInstance().getLoggedEvents()) {
            af.add(e.getName() + (e.getValues() == null ? "" : new TreeMap<>(e.getValues())));
        }
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getInstance(game).getLoggedEvents()) {
            Map<String, String> m = new TreeMap<>();
            if (e.getParams() != null) {
                for (String k : e.getParams().keySet()) m.put(k, e.getParams().getString(k));
            }
            fb.add(e.getName() + (e.getParams() == null ? "" : m));
        }
        // Each tracking call maps to a standard AppsFlyer event with af_ keys and to a matching
        // Firebase event; trackEvent passes its custom name and values to both unchanged.
        assertEquals(List.of("af_login{af_level=5}", "af_complete_registration",
                "af_tutorial_completion{af_tutorial_id=t1}",
                "af_purchase{af_content_id=gem, af_currency=USD, af_revenue=0.99}",
                "af_level_achieved{af_level=6}", "af_achievement_unlocked{af_achievement_id=a1}",
                "boss{gold=100}"), af);
        assertEquals(List.of("login{level=5}", "sign_up", "tutorial_complete{index=t1}",
                "purchase{currency=USD, item_id=gem, price=0.99}", "level_up{level=6}",
                "unlock_achievement{achievement_id=a1}", "boss{gold=100}"), fb);
        // AppsFlyer keeps the game's typed value; Firebase gets it as a string (getString above)
        assertEquals(100, AppsFlyerLib.getInstance().getLoggedEvents().get(6).getValues().get("gold"));
    }

    @Test
    public void applicationInitStartsAttributionWhoseDataIsTheInstallData() {
        IxbeZoApplication app = (IxbeZoApplication) RuntimeEnvironment.getApplication();
        // An empty dev key leaves AppsFlyer unstarted: no key is set and there is no install data.
        app.init("");
        idle();
        assertNull(AppsFlyerLib.getInstance().getDevKey());
        assertNull(IxbeZoTracking.getInstallData());

        app.init("af-key");
        idle();
        // With a key, AppsFlyer starts and its conversion data becomes the install data, which
        // here reports an organic install.
        assertEquals("af-key", AppsFlyerLib.getInstance().getDevKey());
        Map<String, Object> data = IxbeZoTracking.getInstallData();
        assertEquals("Organic", data.get("af_status"));
    }

    @Test
    public void floatMenuItemsBadgeAndLifecycle() throws Exception {
        View logo = loginFloat();
        // Account opens AccountActivity, Support starts a mail draft and Website starts a VIEW
        // intent for the app's site.
        assertEquals(AccountActivity.class.getName(), tap(logo, "Account").getComponent().getClassName());
        Intent mail = tap(logo, "Support");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        Intent web = tap(logo, "Website");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com", web.getDataString());

        // a guest (bindStatus 0): after the 1-second refresh, the account item has a badge
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        logo.performClick();
        // The badge is found by its tag, and the first child of its parent is the menu item it
        // marks.
        View badge = game.getWindow().getDecorView().findViewWithTag("badge");
        View item = ((ViewGroup) badge.getParent()).getChildAt(0);
        assertEquals("Account", ((TextView) item).getText().toString());
        logo.performClick();

        // the current user becomes a bound one (bindStatus 2): no badge after the next refresh
        User guest = rec.user;
        // Registering from the game replaces the guest with a bound user; the await waits until
        // the recorded user changes.
        new EmailRegisterTask(game, rec, false).execute("b" + System.nanoTime() + "@example.com", "secret1");
        await(() -> rec.user != guest);
        IxbeZoSdk sdk = IxbeZoSdk.getInstance();
        // onPause hides the float without detaching it; onResume shows it again.
        sdk.onPause();
        assertFalse(logo.isShown());
        assertFalse(removed(logo));
        sdk.onResume();
        assertTrue(logo.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        logo.performClick();
        assertNull(game.getWindow().getDecorView().findViewWithTag("badge"));
        // onDestroy detaches the float from the window.
        sdk.onDestroy();
        assertTrue(removed(logo));
    }

    @Test
    public void restOfTheFacade() {
        IxbeZoSdk sdk = IxbeZoSdk.getInstance();
        sdk.onCreate();
        assertEquals("1.0.0", sdk.getSdkVersion());
        sdk.enableDebugLog(true);
        sdk.onDestroy(); // logs "Destroying the manager." at debug level
        // With debug logging on, the destroy call added lines under the IxbeZoSdk tag. With it
        // off, a second destroy adds none, because LogUtils.debug checks the switch.
        int lines = ShadowLog.getLogsForTag("IxbeZoSdk").size();
        assertTrue(lines > 0);
        sdk.enableDebugLog(false);
        sdk.onDestroy();
        assertEquals(lines, ShadowLog.getLogsForTag("IxbeZoSdk").size());

        // getUserAgent returns the WebView default user agent, which must not be empty.
        assertFalse(sdk.getUserAgent(game).isEmpty());
        Thread[] ranOn = new Thread[1];
        // The one-slot array lets the lambda record which thread ran it.
        new Thread(() -> sdk.runOnMainThread(() -> ranOn[0] = Thread.currentThread())).start();
        await(() -> ranOn[0] != null);
        // runOnMainThread, called from a background thread, ran the task on the main looper's
        // thread.
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
    }
}
