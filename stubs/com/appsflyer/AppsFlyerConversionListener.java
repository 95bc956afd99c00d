// Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener: a stand-in for the callback
// that receives install attribution (conversion) data.
package com.appsflyer;

import java.util.Map;

/** Receives the attribution results reported after AppsFlyerLib.start. */
public interface AppsFlyerConversionListener {

    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    /**
     * Never called by this stub's AppsFlyerLib.
     */
    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
