// Stand-in for the Google Play Billing library's BillingFlowParams: a stand-in naming the
// product to buy and the obfuscated account id to attach to the purchase.
package com.android.billingclient.api;

/**
 * What {@link BillingClient#launchBillingFlow} should sell.
 */
public class BillingFlowParams {
    final SkuDetails skuDetails;
    final String obfuscatedAccountId;

    private BillingFlowParams(SkuDetails skuDetails, String obfuscatedAccountId) {
        this.skuDetails = skuDetails;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;
        private String obfuscatedAccountId;

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            // No check here; the library's build throws IllegalArgumentException when no
            // SkuDetails was set.
            return new BillingFlowParams(skuDetails, obfuscatedAccountId);
        }
    }
}
