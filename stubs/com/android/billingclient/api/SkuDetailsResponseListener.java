// Stand-in for the Google Play Billing library's SkuDetailsResponseListener: a stand-in callback
// for BillingClient.querySkuDetailsAsync.
package com.android.billingclient.api;

import java.util.List;

/**
 * Receives the details of the queried products.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
