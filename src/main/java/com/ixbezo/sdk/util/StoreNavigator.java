/*
 * Starts activities that leave the app: the store page for this package, a mail draft to the
 * support address of SdkCore's current App, and any URL in a viewer. Each method builds an
 * implicit intent and starts it at once.
 */
package com.ixbezo.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixbezo.sdk.session.SdkCore;

public class StoreNavigator {

    /**
     * The app's page in the store, where the player can rate it.
     */
    public static void openStore(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + DeviceInfo.getPackageName(activity));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * A mail to the App's support address.
     */
    public static void contactSupport(Activity activity) {
        // SdkCore must already hold an App. If its support mail is null, string concatenation puts
        // the text null into the URI.
        Uri uri = Uri.parse("mailto:" + SdkCore.getInstance().getApp().getSupportMail());
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
