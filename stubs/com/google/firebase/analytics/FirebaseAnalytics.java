// Stand-in for Firebase Analytics' FirebaseAnalytics: a stand-in that sends nothing anywhere.
// It keeps every logged event with its params in memory, readable by tests.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Analytics event log (local stand-in). */
public class FirebaseAnalytics {

    /** Event names used by the SDK. */
    public static final class Event {
        public static final String LOGIN = "login";
        public static final String SIGN_UP = "sign_up";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String PURCHASE = "purchase";
        public static final String LEVEL_UP = "level_up";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";

        private Event() {
        }
    }

    /** Param keys used by the SDK. */
    public static final class Param {
        public static final String INDEX = "index";
        public static final String PRICE = "price";
        public static final String CURRENCY = "currency";
        public static final String ITEM_ID = "item_id";
        public static final String LEVEL = "level";
        public static final String ACHIEVEMENT_ID = "achievement_id";

        private Param() {
        }
    }

    private static FirebaseAnalytics instance;

    private final List<LoggedEvent> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    /** The one instance for the process. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Records the event; params may be null. */
    public synchronized void logEvent(String name, Bundle params) {
        loggedEvents.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
    }

    /** Accepted for the caller's sake; this stand-in sends it nowhere. */
    public void setUserId(String userId) {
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
        private final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        public String getName() {
            return name;
        }

        /** A copy of the params passed, or null if null was passed. */
        public Bundle getParams() {
            return params;
        }
    }
}
