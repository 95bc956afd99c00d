/*
 * Application subclass that styles toasts when the process starts and, on demand, starts AppsFlyer
 * with a key the caller supplies. Conversion data from AppsFlyer goes to IxbeZoTracking, which
 * stores it in SdkCore so it can be read later.
 */
package com.ixbezo.sdk;

import android.app.Application;
import android.view.Gravity;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.hjq.toast.ToastUtils;
import com.hjq.toast.style.WhiteToastStyle;

import java.util.Map;

public class IxbeZoApplication extends Application {

    @Override
    public void onCreate() {
        // super.onCreate runs first, so the Application is fully set up before ToastUtils is given
        // this context.
        super.onCreate();
        //toast
        ToastUtils.init(this, new WhiteToastStyle());
        // Toasts appear at the bottom, offset 200 upward from the edge.
        ToastUtils.setGravity(Gravity.BOTTOM, 0, 200);
    }

    public void init(String appsFlyerKey) {
        // A null or empty key returns before AppsFlyer is touched, so no conversion data is ever
        // stored.
        if (appsFlyerKey == null || appsFlyerKey.length() == 0)
            return;
        // Appsflyer
        AppsFlyerConversionListener conversionDataListener =
                new AppsFlyerConversionListener() {
                    @Override
                    public void onConversionDataSuccess(Map<String, Object> map) {
                        // Conversion data is kept in SdkCore extras and read back through
                        // IxbeZoTracking.getInstallData.
                        IxbeZoTracking.setInstallData(map);
                    }

                    @Override
                    public void onConversionDataFail(String s) {

                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> map) {

                    }

                    @Override
                    public void onAttributionFailure(String s) {

                    }
                };
        AppsFlyerLib.getInstance().init(appsFlyerKey, conversionDataListener, getApplicationContext());
        // init registers the key and listener, and start then begins tracking, so these two calls
        // keep this order.
        AppsFlyerLib.getInstance().start(this);
    }
}
