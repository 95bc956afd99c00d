/*
 * Static helpers that read facts about the installed app and the device: the package name, version
 * name, ANDROID_ID, the AppsFlyer UID, the WebView user agent and a compact device summary. Each
 * call reads its value again; nothing is cached between calls.
 */
package com.ixbezo.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebSettings;

import com.appsflyer.AppsFlyerLib;

import java.util.Locale;

public class DeviceInfo {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        try {
            // Flag 0 asks for no extra package details. The catch turns the checked exception into
            // an empty version name, which getInfo then sends as appver= with nothing after it.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Without Play services the device's ANDROID_ID stands for the advertising id.
     */
    public static String getAdvertisingId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppsFlyerUid(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * A short text of device facts that HttpClient sends with each request.
     */
    public static String getInfo(Context context) {
        // Fields are key=value pairs split by semicolons, for example
        // brand=...;model=...;os=14;sdk=34;lang=en-US;appver=1.2. toLanguageTag gives BCP 47 tags
        // such as en-US.
        return "brand=" + Build.BRAND + ";model=" + Build.MODEL + ";os=" + Build.VERSION.RELEASE
                + ";sdk=" + Build.VERSION.SDK_INT + ";lang=" + Locale.getDefault().toLanguageTag()
                + ";appver=" + getAppVersion(context);
    }
}
