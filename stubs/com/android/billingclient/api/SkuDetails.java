// Stand-in for the Google Play Billing library's SkuDetails: a stand-in product description
// holding only the product id and its type.
package com.android.billingclient.api;

/**
 * A product that can be bought, as returned by {@link BillingClient#querySkuDetailsAsync}.
 */
public class SkuDetails {
    /**
     * Holds no price or title, unlike the library's SkuDetails.
     */
    private final String sku;
    /** A {@link BillingClient.SkuType}; carried over to the purchases made of this product. */
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }
}
