// Stand-in for the Google Play Billing library's PurchasesResponseListener: a stand-in callback
// for BillingClient.queryPurchasesAsync.
package com.android.billingclient.api;

import java.util.List;

/**
 * Receives the purchases the user owns and has not consumed.
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
