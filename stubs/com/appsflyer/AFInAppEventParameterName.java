// Stand-in for the AppsFlyer SDK's AFInAppEventParameterName: a stand-in holding the event
// value keys the SDK uses, as plain "af_"-prefixed lower-case strings.
package com.appsflyer;

/** Event value keys used by IxbeZoTracking. */
public final class AFInAppEventParameterName {
    /**
     * Only these six of the SDK's many keys are declared.
     */
    public static final String TUTORIAL_ID = "af_tutorial_id";
    public static final String REVENUE = "af_revenue";
    public static final String CURRENCY = "af_currency";
    public static final String CONTENT_ID = "af_content_id";
    public static final String LEVEL = "af_level";
    public static final String ACHIEVEMENT_ID = "af_achievement_id";

    private AFInAppEventParameterName() {
    }
}
