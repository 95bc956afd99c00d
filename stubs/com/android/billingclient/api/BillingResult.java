// Stand-in for the Google Play Billing library's BillingResult: a stand-in holding the response
// code and debug message of one billing call.
package com.android.billingclient.api;

/**
 * Outcome of a billing call: a {@link BillingClient.BillingResponseCode} and a debug message.
 */
public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
