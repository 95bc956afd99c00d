/*
 * Static helpers that send game events to both AppsFlyer and Firebase Analytics, and give access
 * to the install attribution data kept in SdkCore. Each track method builds an AppsFlyer value map
 * and a Firebase Bundle from the same arguments, puts each argument under the key each library
 * expects, and logs one event to each. Install data comes in from the AppsFlyer conversion
 * listener through setInstallData and goes back out through getInstallData. trackRole is the only
 * method that goes to SdkCore instead of the analytics libraries.
 */
package com.ixbezo.sdk;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixbezo.sdk.data.model.Role;
import com.ixbezo.sdk.session.SdkCore;

import java.util.HashMap;
import java.util.Map;

public class IxbeZoTracking {

    /**
     * 获取安装信息
     */
    public static Map<String, Object> getInstallData() {
        // Returns what IxbeZoApplication stored from AppsFlyer; nothing is stored until
        // conversion data succeeds.
        return SdkCore.getInstance().getExtras();
    }

    /**
     * 设置安装数据
     */
    public static void setInstallData(Map<String, Object> data) {
        // Hands the map to SdkCore.setExtras; IxbeZoApplication calls this from the AppsFlyer
        // conversion success callback.
        SdkCore.getInstance().setExtras(data);
    }

    /**
     * 通用事件追踪
     */
    public static void trackEvent(Context context, String eventName, Map<String, Object> extras) {
        // The map goes to AppsFlyer unchanged; only the Firebase side is converted below.
        AppsFlyerLib.getInstance().logEvent(context, eventName, extras);
        //FirebaseAnalytics (Google Analytics)
        Bundle params = null;
        // An empty map sends the Firebase event with null params rather than an empty Bundle.
        if (!extras.isEmpty()) {
            params = new Bundle();
            for (String key : extras.keySet()) {
                // Each value is stored as its toString form, so numbers reach Firebase as strings;
                // for example {"gold": 50} becomes the string "50" under "gold".
                params.putString(key, extras.get(key).toString());
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }

    /**
     * 用户成功获得角色后追踪这个事件
     */
    public static void trackRole(Context context, Role role) {
        // Role reporting goes through SdkCore.reportRole, and no analytics event is logged here.
        SdkCore.getInstance().reportRole(context, role);
    }

    /**
     * 登录
     */
    public static void trackLogin(Context context, String level) {
        //AppsFlyer
        Map<String, Object> eventValues = new HashMap<>();
        // AppsFlyer receives the level under the literal key "af_level", while Firebase receives
        // it under "level" below.
        eventValues.put("af_level", level);
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.LOGIN, eventValues);
        //FirebaseAnalytics (Google Analytics)
        Bundle params = new Bundle();
        params.putString("level", level);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.LOGIN, params);
    }

    /**
     * 注册
     */
    public static void trackSignup(Context context) {
        //AppsFlyer
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, null);
        //FirebaseAnalytics (Google Analytics)
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SIGN_UP, null);
    }

    /**
     * 完成新手引导追踪
     */
    public static void trackFinishGuide(Context context, String tutorialId) {
        //AppsFlyer
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(AFInAppEventParameterName.TUTORIAL_ID, tutorialId);
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.TUTORIAL_COMPLETION, eventValues);
        //FirebaseAnalytics (Google Analytics)
        Bundle params = new Bundle();
        // On the Firebase side, the tutorial id goes under the INDEX parameter.
        params.putString(FirebaseAnalytics.Param.INDEX, tutorialId);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, params);
    }

    /**
     * 支付成功追踪
     * 参数 price：购买的商品价格。
     * 参数 currency:当前货币类型，如$，￥，￡ 等。
     * 参数 itemId:购买的商品id
     */
    public static void trackPurchase(Context context, String price, String currency, String itemId) {
        //AppsFlyer
        Map<String, Object> eventValues = new HashMap<>();
        // The price stays the caller's string and is not parsed into a number, both for AppsFlyer
        // REVENUE and for Firebase PRICE.
        eventValues.put(AFInAppEventParameterName.REVENUE, price);
        eventValues.put(AFInAppEventParameterName.CURRENCY, currency);
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, itemId);
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, eventValues);
        //FirebaseAnalytics (Google Analytics)
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.PRICE, price);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.PURCHASE, params);
    }

    /**
     * 升级追踪
     */
    public static void trackLevelup(Context context, String level) {
        //AppsFlyer
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(AFInAppEventParameterName.LEVEL, level);
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.LEVEL_ACHIEVED, eventValues);
        //FirebaseAnalytics (Google Analytics)
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.LEVEL, level);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.LEVEL_UP, params);
    }

    /**
     * 完成成就追踪
     */
    public static void trackFinishAchievement(Context context, String achievementId) {
        //AppsFlyer
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(AFInAppEventParameterName.ACHIEVEMENT_ID, achievementId);
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.ACHIEVEMENT_UNLOCKED, eventValues);
        //FirebaseAnalytics (Google Analytics)
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, achievementId);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
    }
}
