// Stand-in for the Google Play Billing library's ConsumeParams: a stand-in naming the purchase
// token to consume.
package com.android.billingclient.api;

/**
 * Which purchase {@link BillingClient#consumeAsync} should consume.
 */
public class ConsumeParams {
    final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            // No check here; the library's build throws when no purchase token was set.
            return new ConsumeParams(purchaseToken);
        }
    }
}
