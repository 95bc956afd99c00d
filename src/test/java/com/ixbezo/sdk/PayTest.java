/*
 * Checks the SDK's pay flow for each way an app can take payment: Google Play billing, the SDK's
 * own web pay page (app 1003), the system browser (1004), a channel chooser (1002 via the login
 * screen), and no channel at all (1005). Every case first logs in as a guest and calls playing(),
 * which reports a role, waits until GooglePayManager's billing client is connected, and drains the
 * started activities and events. Results are read from the Recorder, from the server's order
 * status (registered, then paid once the SDK confirms), and from how many purchases billing still
 * owns. BillingClient.purchaseNextFlow() decides whether the next billing flow ends in a purchase.
 */
package com.ixbezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.ixbezo.sdk.data.model.Order;
import com.ixbezo.sdk.session.GooglePayManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

public class PayTest extends SdkTestBase {

    /** What a game does once logged in: reports its role; then the billing client is connected. */
    private void playing(String userId) throws Exception {
        IxbeZoTracking.trackRole(game, role());
        await(() -> server.role(userId) != null);
        // The client is read by reflection from GooglePayManager's private billingClient field;
        // renaming that field makes every case here fail at this line.
        Field f = GooglePayManager.class.getDeclaredField("billingClient");
        f.setAccessible(true);
        await(() -> {
            try {
                BillingClient c = (BillingClient) f.get(GooglePayManager.getInstance());
                // A client not yet made (null) and one not yet ready both count as not connected;
                // await keeps running the main looper so the connection callback can arrive.
                return c != null && c.isReady();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Drains every queued start, so nextStarted() in a case returns what pay started first.
        while (nextStarted() != null) { } // the guest popup
        rec.events.clear();
    }

    /**
     * Fills in the order the SDK sends; the game and Google goods ids are set separately so a case
     * can make them differ. It does not wait, because some channels call no callback or call one
     * only after a user action.
     */
    private Order pay(String goods, String googleGoods) {
        Order order = new Order();
        order.setServerId("s1");
        order.setCpOrderId("cp1");
        order.setGameGoodsId(goods);
        order.setGoogleGoodsId(googleGoods);
        order.setExtData("x");
        IxbeZoSdk.getInstance().pay(game, order, rec);
        return order;
    }

    private Order payAndAwait(String goods, String googleGoods) {
        Order order = pay(goods, googleGoods);
        // Any callback ends the wait, so this suits only paths that end in a callback by
        // themselves.
        await(() -> rec.last() != null);
        return order;
    }

    /** The purchases the billing stand-in still owns (not consumed). */
    @SuppressWarnings("unchecked")
    private int owned() {
        // A one-element array lets the listener lambda hand back its list, since a lambda can only
        // capture effectively final locals.
        List<Purchase>[] got = new List[1];
        // A new client is built on each call, so this relies on owned purchases being seen by
        // every client, including the SDK's.
        BillingClient.newBuilder(game).build().queryPurchasesAsync(BillingClient.SkuType.INAPP, (r, l) -> got[0] = l);
        await(() -> got[0] != null);
        return got[0].size();
    }

    @Test
    public void googlePlayPay() throws Exception {
        playing(loginGuest("1001").getUserId());
        // Without purchaseNextFlow the billing flow ends with no purchase, which the SDK reports
        // as payClose; the order was still registered on the server.
        Order order = payAndAwait("goods.gold100", "goods.gold100");
        assertEquals("payClose", rec.last());
        assertEquals("registered", server.orderStatus(order.getOrderId()));

        rec.events.clear();
        BillingClient.purchaseNextFlow();
        order = payAndAwait("goods.gem500", "goods.gem500");
        assertEquals("paySuccess", rec.last());
        assertEquals("paid", server.orderStatus(order.getOrderId()));
        // Nothing is owned afterwards, so the SDK consumed the purchase.
        assertEquals(0, owned());
    }

    @Test
    public void googlePlayErrors() throws Exception {
        playing(loginGuest("1001").getUserId());
        // The server refuses goods missing from the app's product list with error 12; the SDK
        // passes that message to payFail and also shows it as a toast.
        payAndAwait("goods.nope", "goods.nope");
        assertEquals("payFail:unknown goods id: goods.nope", rec.last());
        assertEquals("unknown goods id: goods.nope", ShadowToast.getTextOfLatestToast().toString());

        rec.events.clear();
        BillingClient.purchaseNextFlow();
        // The order is registered for gold100 but the purchase is of gem500, so the server's goods
        // check on confirm refuses it with error 13 and the order stays registered.
        Order order = payAndAwait("goods.gold100", "goods.gem500");
        assertTrue(rec.last(), rec.last().startsWith("payFail:order " + order.getOrderId() + " is for goods"));
        assertEquals("registered", server.orderStatus(order.getOrderId()));
        // The refused purchase is not consumed and stays owned.
        assertEquals(1, owned());
    }

    /** A purchase whose confirmation never reached the server (the game was killed) is confirmed at the next start. */
    @Test
    @SuppressWarnings("unchecked")
    public void leftoverPurchaseIsConfirmedAtTheNextStart() throws Exception {
        playing(loginGuest("1001").getUserId());
        Order order = payAndAwait("goods.gold100", "goods.gold100");
        // A second client buys the item for the order and ignores the result, so the SDK never
        // hears of the purchase and the server never gets its confirmation.
        BillingClient store = BillingClient.newBuilder(game).setListener((r, l) -> { }).build();
        List<SkuDetails>[] details = new List[1];
        store.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList("goods.gold100"))
                .setType(BillingClient.SkuType.INAPP).build(), (r, l) -> details[0] = l);
        await(() -> details[0] != null);
        BillingClient.purchaseNextFlow();
        store.launchBillingFlow(game, BillingFlowParams.newBuilder().setObfuscatedAccountId(order.getOrderId())
                .setSkuDetails(details[0].get(0)).build());

        // The owned purchase survives restart, as it is kept outside the SDK's singletons.
        restart();
        init("1001");
        IxbeZoSdk.getInstance().login(game, rec);
        // Login alone confirms the leftover purchase and consumes it; no pay call is made.
        await(() -> "paid".equals(server.orderStatus(order.getOrderId())));
        await(() -> owned() == 0);
    }

    /** The exit's logout releases billing; the next login connects it again, and pay reaches it. */
    @Test
    public void googlePlayPayAfterLogout() throws Exception {
        String userId = loginGuest("1001").getUserId();
        playing(userId);
        // playing() below has to see a ready client again, so a client left null or disconnected
        // after this logout times out there.
        IxbeZoSdk.getInstance().onDestroy();
        IxbeZoSdk.getInstance().login(game, rec);
        playing(userId);
        payAndAwait("goods.gold100", "goods.gold100");
        assertEquals("payClose", rec.last());
    }

    @Test
    public void noChannelsToasts() throws Exception {
        // The toast is shown synchronously and no callback follows, so pay is not awaited.
        playing(loginGuest("1005").getUserId());
        pay("goods.gold100", "goods.gold100");
        assertEquals(game.getString(R.string.sep_txt_product_id_is_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(rec.events.isEmpty());
    }

    @Test
    public void webPayPage() throws Exception {
        playing(loginGuest("1003").getUserId());
        pay("goods.gold100", "goods.gold100");
        Intent intent = nextStarted();
        String data = intent.getStringExtra("data");
        // The ? prefix lets Uri parse the extra as a query string.
        assertEquals("goods.gold100", Uri.parse("?" + data).getQueryParameter("productId"));
        // One launch of the same intent per pass: the first two URLs are the ones the page treats
        // as the end of a success and of a failure, and null means the user closes the page
        // instead.
        String[] ends = {"https://pay.example/c3NlY2N1cy95YXA=", "https://pay.example/bGlhZi95YXA=", null};
        String[] results = {"paySuccess", "payFail:", "payClose"};
        for (int i = 0; i < 3; i++) {
            Activity page = launch(intent);
            WebView web = page.findViewById(R.id.webview_center);
            assertEquals("/v1/order/reqserverorder", Uri.parse(shadowOf(web).getLastLoadedUrl()).getPath());
            assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("?" + data));
            WebViewClient client = shadowOf(web).getWebViewClient();
            if (ends[i] == null) {
                page.findViewById(R.id.close_img).performClick();
            } else {
                // Any other URL returns false, so the WebView loads it itself and no callback
                // fires yet.
                assertFalse(client.shouldOverrideUrlLoading(web, "https://pay.example/step"));
                assertEquals("https://pay.example/step", shadowOf(web).getLastLoadedUrl());
                assertTrue(rec.events.isEmpty());
                // An end URL is taken over (true), reported, and finishes the page.
                assertTrue(client.shouldOverrideUrlLoading(web, ends[i]));
            }
            assertEquals(results[i], rec.last());
            assertTrue(page.isFinishing());
            rec.events.clear();
        }
    }

    @Test
    public void browserPay() throws Exception {
        playing(loginGuest("1004").getUserId());
        pay("goods.gold100", "goods.gold100");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri uri = intent.getData();
        // The browser gets the same order path as the web page, with the order fields and the role
        // from playing() as query parameters.
        assertEquals("/v1/order/reqserverorder", uri.getPath());
        assertEquals("goods.gold100", uri.getQueryParameter("productId"));
        assertEquals("cp1", uri.getQueryParameter("gameOrderNo"));
        assertEquals("r1", uri.getQueryParameter("roleId"));
        assertEquals("17", uri.getQueryParameter("czmethod"));
    }

    @Test
    public void chooseChannel() throws Exception {
        // App 1002 shows a chooser of pay channels.
        playing(loginGuestOnScreen().getUserId());
        Order order = pay("goods.gold100", "goods.gold100");
        Intent intent = nextStarted();
        Activity view = launch(intent);
        ViewGroup list = view.findViewById(R.id.channel_list);
        int buttons = 0;
        // Only Button children are counted; the list may hold other views too.
        for (int i = 0; i < list.getChildCount(); i++) {
            buttons += list.getChildAt(i) instanceof Button ? 1 : 0;
        }
        assertEquals(3, buttons);
        // The Google Play button is the list's second child.
        Button google = (Button) list.getChildAt(1);
        assertEquals(view.getString(R.string.sep_txt_pay_google), google.getText().toString());
        // Choosing Google Play finishes the chooser and runs the billing flow; with no
        // purchaseNextFlow it ends in payClose, after the order was registered.
        google.performClick();
        assertTrue(view.isFinishing());
        await(() -> rec.last() != null);
        assertEquals("payClose", rec.last());
        assertEquals("registered", server.orderStatus(order.getOrderId()));

        rec.events.clear();
        // The same intent launched again, this time closed with the close image, reports payClose
        // at once.
        view = launch(intent);
        view.findViewById(R.id.close_img).performClick();
        assertEquals("payClose", rec.last());
        assertTrue(view.isFinishing());
    }
}
