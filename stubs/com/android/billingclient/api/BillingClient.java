// Stand-in for the Google Play Billing library's BillingClient: a stand-in that talks to no
// billing service. It connects at once, describes any queried product, and ends every purchase
// flow as cancelled by the user, unless a test called purchaseNextFlow(). Purchases made that way
// stay owned (in static state shared by all clients) until consumed. Every listener is called on
// the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Connection to (stand-in) Google Play billing.
 */
public class BillingClient {

    /**
     * Only four of the library's response codes are declared, and their values match the
     * library's.
     */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    /**
     * Only INAPP is declared; the library also has SUBS.
     */
    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** Unconsumed purchases by purchase token, shared by all clients. */
    private static final Map<String, Purchase> OWNED = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final AtomicBoolean PURCHASE_NEXT_FLOW = new AtomicBoolean();

    private final PurchasesUpdatedListener listener;
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /** Accepted for the caller's sake; this stand-in never makes pending purchases. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // The context is ignored and nothing is checked here; the library's build throws
            // IllegalArgumentException when no listener was set or pending purchases were not
            // enabled.
            return new BillingClient(listener);
        }
    }

    /** For tests only: makes the next launchBillingFlow (of any client) end in a purchase. */
    public static void purchaseNextFlow() {
        PURCHASE_NEXT_FLOW.set(true);
    }

    /** For tests only: forgets all owned purchases and a pending purchaseNextFlow(). */
    public static void resetForTests() {
        OWNED.clear();
        PURCHASE_NEXT_FLOW.set(false);
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    /** Goes CONNECTING now and CONNECTED on the main thread, then tells {@code stateListener}. */
    public void startConnection(BillingClientStateListener stateListener) {
        connectionState = ConnectionState.CONNECTING;
        post(() -> {
            connectionState = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(ok());
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    /** Reports one SkuDetails per queried product id, of the queried type. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type));
        }
        post(() -> responseListener.onSkuDetailsResponse(ok(), details));
    }

    /**
     * Starts the flow and returns OK. The PurchasesUpdatedListener is then told USER_CANCELED with
     * no purchases, or, after purchaseNextFlow(), OK with a new owned purchase of the flow's product.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Neither connection state nor ownership is checked: an owned product is bought again,
        // where the library reports ITEM_ALREADY_OWNED, and a client not ready still gets OK,
        // where the library returns SERVICE_DISCONNECTED.
        if (PURCHASE_NEXT_FLOW.getAndSet(false)) {
            Purchase purchase = new Purchase(params.skuDetails.getSku(), params.skuDetails.type,
                    params.obfuscatedAccountId);
            OWNED.put(purchase.getPurchaseToken(), purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            post(() -> listener.onPurchasesUpdated(ok(), purchases));
        } else {
            post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase flow"), null));
        }
        return ok();
    }

    /** Reports the owned, unconsumed purchases of type {@code skuType}. */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (OWNED) {
            for (Purchase purchase : OWNED.values()) {
                if (skuType.equals(purchase.skuType)) {
                    purchases.add(purchase);
                }
            }
        }
        post(() -> responseListener.onQueryPurchasesResponse(ok(), purchases));
    }

    /** Consumes the owned purchase with the params' token, or reports ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.purchaseToken;
        BillingResult result = OWNED.remove(token) != null
                ? ok()
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No owned purchase has token " + token);
        post(() -> responseListener.onConsumeResponse(result, token));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
