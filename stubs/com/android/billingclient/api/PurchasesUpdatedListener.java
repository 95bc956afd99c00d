// Stand-in for the Google Play Billing library's PurchasesUpdatedListener: a stand-in callback
// for the end of a purchase flow.
package com.android.billingclient.api;

import java.util.List;

/**
 * Told how a purchase flow ended; {@code purchases} is null when nothing was bought.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
