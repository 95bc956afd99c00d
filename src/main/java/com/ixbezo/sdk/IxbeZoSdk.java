/*
 * Public singleton that games call for init, login, pay, exit, account switching, review and
 * lifecycle hooks. Almost every method forwards to the SdkCore singleton, which holds the session
 * state, so this class keeps no state beyond its own instance. The lifecycle hooks map onto
 * SdkCore: onCreate resets it, onPause and onResume pause and resume its session, and onDestroy
 * logs out.
 */
package com.ixbezo.sdk;

import android.app.Activity;
import android.content.Context;

import com.ixbezo.sdk.data.model.Order;
import com.ixbezo.sdk.util.DeviceInfo;
import com.ixbezo.sdk.util.LogUtils;
import com.ixbezo.sdk.session.SdkCore;

public class IxbeZoSdk {

    public String getUserAgent(Context context) {
        return DeviceInfo.getUserAgent(context);
    }

    public void runOnMainThread(Runnable runnable) {
        SdkCore.getInstance().runOnUiThread(runnable);
    }


    private volatile static IxbeZoSdk instance;

    private IxbeZoSdk() {
    }

    public static synchronized IxbeZoSdk getInstance() {
        if (instance == null) {
            synchronized (IxbeZoSdk.class) {
                if (instance == null) {
                    instance = new IxbeZoSdk();
                }
            }
        }
        return instance;
    }


    public String getSdkVersion() {
        // The version is a fixed string in code, not read from build configuration.
        return "1.0.0";
    }

    public void init(Context context, String appId, String appKey,
                     IxbeZoCallback.IInitCallback callback) {
        SdkCore.getInstance().init(context, appId, appKey, callback);
    }

    public void enableDebugLog(boolean enable) {
        LogUtils.setDebug(enable);
    }

    // Lifecycle
    public void onCreate() {
        // Each call resets SdkCore, so a host that is created again starts from SdkCore's reset
        // state.
        SdkCore.getInstance().onReset();
    }

    public void onPause() {
        SdkCore.getInstance().pauseSession();
    }

    public void onResume() {
        SdkCore.getInstance().resumeSession();
    }

    public void onDestroy() {
        // Destroying the host logs the current user out through SdkCore.
        SdkCore.getInstance().logout();
    }

    /**
     * 退出游戏
     */
    public void exit(Context context, IxbeZoCallback.IExitCallback callback) {
        // Uses an empty title and the bundled exit-tip string resource as the message.
        SdkCore.getInstance().exit(context, "",
                context.getString(R.string.sep_txt_exit_game_tip), callback);
    }

    public void exit(Context context, String title, String msg,
                     IxbeZoCallback.IExitCallback callback) {
        SdkCore.getInstance().exit(context, title, msg, callback);
    }

    /**
     * 登录
     */
    public void login(Context context, IxbeZoCallback.ILoginCallBack back) {
        SdkCore.getInstance().login(context, back);
    }

    /**
     * 切换账号
     */
    public void switchAccount(Context context) {
        // Does nothing unless SdkCore is both initialized and has a logged-in user, and no
        // callback reports the skipped case.
        if (SdkCore.getInstance().isInitialized()) {
            if (SdkCore.getInstance().isLoggedIn()) {
                SdkCore.getInstance().openAccountCenter();
            }
        }
    }

    /**
     * synchronized on the IxbeZoSdk instance, so two pay calls through this object cannot run
     * SdkCore.pay at the same time.
     */
    public synchronized void pay(Context context, Order order, IxbeZoCallback.IPayCallBack back) {
        SdkCore.getInstance().pay(context, order, back);
    }

    public void review(Activity activity) {
        SdkCore.getInstance().requestReview(activity);
    }
}
