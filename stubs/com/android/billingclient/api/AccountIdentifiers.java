// Stand-in for the Google Play Billing library's AccountIdentifiers: a stand-in holding the
// obfuscated account id a purchase flow was launched with.
package com.android.billingclient.api;

/**
 * The account ids attached to a {@link Purchase}.
 */
public class AccountIdentifiers {
    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
