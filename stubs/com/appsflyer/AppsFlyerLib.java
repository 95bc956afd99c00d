// Stand-in for the AppsFlyer SDK's AppsFlyerLib: a stand-in that sends nothing to any server.
// It keeps the dev key and logged events in memory for tests, keeps a per-install uid in
// SharedPreferences, and reports every install as organic to the conversion listener.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Attribution and in-app event entry point (local stand-in). */
public class AppsFlyerLib {

    private static final String PREFS = "appsflyer_stub";
    private static final String KEY_UID = "uid";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static AppsFlyerLib instance;

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private final List<LoggedEvent> loggedEvents = new ArrayList<>();

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    /** Keeps the dev key and the listener that start reports conversion data to. */
    public synchronized void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        // Returns nothing and ignores the context, unlike the SDK's init, which returns the
        // instance for chaining.
        this.devKey = devKey;
        this.conversionListener = listener;
    }

    /**
     * Reports an organic install to the listener given to init, on the main looper: "af_status"
     * "Organic" and "install_time" (the package's first install time, "yyyy-MM-dd HH:mm:ss" in
     * UTC). Does nothing before init.
     */
    public void start(Context context) {
        final AppsFlyerConversionListener listener;
        synchronized (this) {
            if (devKey == null) {
                return;
            }
            listener = conversionListener;
        }
        Handler main = new Handler(Looper.getMainLooper());
        long firstInstallTime;
        try {
            firstInstallTime = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            main.post(() -> listener.onConversionDataFail("package info not found: " + context.getPackageName()));
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> data = new HashMap<>();
        // Only two keys are reported; the SDK's conversion data carries more, such as
        // is_first_launch.
        data.put("af_status", "Organic");
        data.put("install_time", format.format(new Date(firstInstallTime)));
        main.post(() -> listener.onConversionDataSuccess(data));
    }

    /** Records the event; values may be null. */
    public synchronized void logEvent(Context context, String eventName, Map<String, Object> values) {
        loggedEvents.add(new LoggedEvent(eventName, values == null ? null : new HashMap<>(values)));
    }

    /** Accepted for the caller's sake; this stand-in sends it nowhere. */
    public void setCustomerUserId(String customerUserId) {
    }

    /** The uid of this install: made on first call and kept in SharedPreferences. */
    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + (RANDOM.nextLong() & Long.MAX_VALUE);
            prefs.edit().putString(KEY_UID, uid).apply();
        }
        return uid;
    }

    /** Test hook: the key given to init, or null. */
    public synchronized String getDevKey() {
        return devKey;
    }

    /** Test hook: the events logged so far, oldest first. */
    public synchronized List<LoggedEvent> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
    }

    /** Test hook: drops the instance so the next getInstance starts empty. */
    public static synchronized void reset() {
        instance = null;
    }

    /** Test hook: one logEvent call. */
    public static final class LoggedEvent {
        private final String name;
        private final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        public String getName() {
            return name;
        }

        /** A copy of the values passed, or null if null was passed. */
        public Map<String, Object> getValues() {
            return values;
        }
    }
}
