// Stand-in for the Google Play Billing library's ConsumeResponseListener: a stand-in callback
// for BillingClient.consumeAsync.
package com.android.billingclient.api;

/**
 * Told whether the purchase with {@code purchaseToken} was consumed.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
