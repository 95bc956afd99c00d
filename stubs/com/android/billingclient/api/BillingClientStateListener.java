// Stand-in for the Google Play Billing library's BillingClientStateListener: a stand-in callback
// for BillingClient.startConnection.
package com.android.billingclient.api;

/**
 * Told when a {@link BillingClient} connection is set up or lost.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    /** Never called by this stand-in; the connection is not lost once made. */
    void onBillingServiceDisconnected();
}
