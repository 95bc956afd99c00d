// Stand-in for the AppsFlyer SDK's AFInAppEventType: a stand-in holding the in-app event names
// the SDK logs, as plain "af_"-prefixed lower-case strings.
package com.appsflyer;

/** In-app event names used by IxbeZoTracking. */
public final class AFInAppEventType {
    /**
     * Only these six of the SDK's many event names are declared.
     */
    public static final String LOGIN = "af_login";
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
    public static final String TUTORIAL_COMPLETION = "af_tutorial_completion";
    public static final String PURCHASE = "af_purchase";
    public static final String LEVEL_ACHIEVED = "af_level_achieved";
    public static final String ACHIEVEMENT_UNLOCKED = "af_achievement_unlocked";

    private AFInAppEventType() {
    }
}
