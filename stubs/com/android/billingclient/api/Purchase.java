// Stand-in for the Google Play Billing library's Purchase: a stand-in for one bought product,
// made by BillingClient when a test lets a purchase flow succeed. Its JSON and signature are
// built here from its own fields; the signature is NOT a real Google Play signature.
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * A bought product, owned until consumed.
 */
public class Purchase {

    /**
     * Only PURCHASED is declared; the library also has PENDING and UNSPECIFIED_STATE.
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String sku;
    /** The {@link BillingClient.SkuType} of the product bought. */
    final String skuType;
    private final AccountIdentifiers accountIdentifiers;
    private final String purchaseToken;
    private final String originalJson;
    private final String signature;

    /** A new, completed purchase of {@code sku} with a fresh order id and purchase token. */
    Purchase(String sku, String skuType, String obfuscatedAccountId) {
        this.sku = sku;
        this.skuType = skuType;
        this.accountIdentifiers =
                obfuscatedAccountId == null ? null : new AccountIdentifiers(obfuscatedAccountId);
        this.purchaseToken = UUID.randomUUID().toString();
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("productId", sku);
            json.put("purchaseToken", purchaseToken);
            json.put("purchaseState", PurchaseState.PURCHASED);
            // put() with a null value leaves the key out.
            json.put("obfuscatedAccountId", obfuscatedAccountId);
            // The JSON lacks fields the library's has, such as packageName, purchaseTime and
            // acknowledged.
            this.originalJson = json.toString();
            // Not a real signature: Base64 of the SHA-256 of the JSON, so it is tied to the
            // purchase data but proves nothing.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(originalJson.getBytes(StandardCharsets.UTF_8));
            this.signature = Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The obfuscated account id of the flow, or null when the flow set none. */
    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /** The bought product ids (one per purchase here). */
    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }

    /** Purchase flows set no developer payload, so this is always empty. */
    public String getDeveloperPayload() {
        return "";
    }

    /**
     * The library's getOrderId, getPurchaseTime and isAcknowledged are absent here.
     */
    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
