/*
 * Holds the SDK's session state in a process-wide singleton: init and login status, user id, host
 * activity, server config (App) and the current role. pay and reportRole do nothing useful until
 * both initialized and loggedIn are set. The first successful login shows the floating menu when
 * it is enabled, tags analytics with the user id and starts billing setup in GooglePayManager;
 * logout and exit undo that. Server config arrives through setApp and drives the store, assistant
 * and support checks.
 */
package com.ixbezo.sdk.session;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbezo.sdk.R;
import com.ixbezo.sdk.IxbeZoCallback;
import com.ixbezo.sdk.account.RoleUploadTask;
import com.ixbezo.sdk.account.InitTask;
import com.ixbezo.sdk.activities.AccountActivity;
import com.ixbezo.sdk.util.DeviceInfo;
import com.ixbezo.sdk.util.HttpClient;
import com.ixbezo.sdk.util.LogUtils;
import com.ixbezo.sdk.util.StoreNavigator;
import com.ixbezo.sdk.util.StringUtils;
import com.ixbezo.sdk.data.model.App;
import com.ixbezo.sdk.data.model.Order;
import com.ixbezo.sdk.data.model.Role;
import com.ixbezo.sdk.data.model.User;
import com.ixbezo.sdk.ui.FloatMenuController;

import java.util.Map;

/**
 * SDK entry point: init, login, pay, role reporting, exit and the
 * state shared between them.
 */
public class SdkCore {

    /**
     * The activity from init; login, the float menu, analytics, billing setup and the account
     * center all use it.
     */
    public Activity activity;
    private boolean initialized;

    private String userId;

    private boolean loggedIn;

    private FloatMenuController floatMenu;

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private static volatile SdkCore instance;

    private Map<String, Object> extras;

    private IxbeZoCallback.ILoginCallBack loginCallback;

    private Role role; //角色信息

    private String appId, appKey;

    private App app; //服务器配置信息

    private SdkCore() {
    }

    public String getAppId() {
        return appId;
    }

    private static void onReviewFlowFinished(Task<Void> task) {
        LogUtils.debug("launchReviewFlow finished");
    }

    /**
     * On success this launches the in-app review flow. On failure it opens the store page instead,
     * so the user can still rate the app there.
     */
    private static void onReviewRequested(Task<ReviewInfo> task, ReviewManager manager, Activity activity) {
        if (task.isSuccessful()) {
            LogUtils.debug("requestReviewFlow successful");
            ReviewInfo reviewInfo = task.getResult();
            manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(SdkCore::onReviewFlowFinished);
        } else {
            // There was some problem, continue regardless of the result.
            LogUtils.warn("requestReviewFlow failed:" + task.getException().getMessage());
            StoreNavigator.openStore(activity); //不支持自己跳转到商店评分
        }
    }

    public static SdkCore getInstance() {
        if (instance == null) {
            synchronized (SdkCore.class) {
                if (instance == null) {
                    instance = new SdkCore();
                }
            }
        }
        return instance;
    }


    /**
     * The review request is asynchronous, and its outcome is handled in onReviewRequested.
     */
    public void requestReview(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> onReviewRequested(task, manager, activity));
    }



    /**
     * 用户登录
     *
     * @param loginCallback 回调
     */
    public void login(final Context context, final IxbeZoCallback.ILoginCallBack loginCallback) {

        this.loginCallback = loginCallback;

        // GuestManager performs the login. The wrapper adds session work only on success and
        // forwards error and fail unchanged.
        GuestManager.getInstance().login(context, new IxbeZoCallback.ILoginCallBack() {
            @Override
            public void loginError() {

                if (loginCallback != null) {
                    loginCallback.loginError();
                }

            }

            @Override
            public void loginFail(User user) {

                if (loginCallback != null) {
                    loginCallback.loginFail(user);
                }

            }

            @Override
            public void loginSuccess(User user) {

                if (user != null) {

                    userId = user.getUserId();

                    // Only the first success after startup or a logout counts as first. Later
                    // logins update the user id but do not set up billing again.
                    boolean isFirst = !loggedIn;

                    loggedIn = true;

                    if (isAssistantOpen()) {

                        // The menu is created once and kept across logins until logout destroys
                        // it.
                        if (floatMenu == null) {

                            floatMenu = new FloatMenuController(activity);

                            floatMenu.show();

                        }

                    }
                    //设置用户ID
                    AppsFlyerLib.getInstance().setCustomerUserId(userId);

                    FirebaseAnalytics.getInstance(activity).setUserId(userId);


                    if (loginCallback != null) {
                        loginCallback.loginSuccess(user);
                    }

                    // Billing setup runs on a new thread and only on the first login of the
                    // session.
                    if (isFirst) {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //初始化支付
                                GooglePayManager.getInstance().init(activity);
                            }
                        }).start();

                    }

                }



            }
        });


    }



    /**
     * 应用内购买
     *
     */
    public void pay(Context context, Order order,IxbeZoCallback.IPayCallBack callback) {

        if (!initialized || !loggedIn) {
            if (callback != null) {
                callback.payError("not initialized or not logged in");
            }
            return;
        }

        GooglePayManager.getInstance().startPay(context,order,callback);

    }

    /**
     * 上报角色
     *
     *
     */
    public void reportRole(Context context,Role role) {
        // Returns silently before init and login, or when role is null. The role is stored for
        // getRole before it is uploaded.
        if (!initialized || !loggedIn) {
            return;
        }

        if (role == null) {
            return;
        }

        this.role = role;

        new RoleUploadTask(context).uploadRole(role.getRoleId(), role.getRoleName(), role.getZoneId(), role.getZoneName(), role.getRoleLevel(),role.getRoleVipLevel());


    }


    //退出游戏
    public void exit(final Context context, String title, String message, final IxbeZoCallback.IExitCallback callback) {

        // The float menu is hidden while the dialog is open. Confirming reports exitSuccess and
        // then logs out, while cancelling shows the menu again and reports exitCancel.
        pauseSession();

        new android.app.AlertDialog.Builder(context).setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.sep_txt_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (callback != null) {
                            callback.exitSuccess("");
                        }

                        logout();
                    }
                })
                .setNegativeButton(R.string.sep_txt_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        resumeSession();

                        if (callback != null) {
                            callback.exitCancel();
                        }
                    }
                })
                .create().show();

    }



    /**
     * SDK 初始化
     */
    public void init(Context context,String appId,String appKey, final IxbeZoCallback.IInitCallback callback) {

        // A second init reports success at once without running InitTask again, even with
        // different ids.
        if (initialized) {

            if (callback != null) {
                callback.initSuccess("");
            }

            return;
        }

        if (context == null || (StringUtils.isEmpty(appId) || StringUtils.isEmpty(appKey))) {
            if (callback != null) {
                callback.initFail("context is null or appid / appkey is empty");
            }

            return;
        }

        // Requires an Activity, since any other Context type fails the cast.
        this.activity = (Activity) context;

        this.appId = appId;

        this.appKey = appKey;

        // Device info is URL-encoded and handed to HttpClient before InitTask sends its request.
        HttpClient.setDeviceInfo(Uri.encode(DeviceInfo.getInfo(context)));

        new InitTask(activity,new IxbeZoCallback.IInitCallback() {
            @Override
            public void initFail(String error) {

                if (callback != null) {
                    callback.initFail(error);
                }

            }

            @Override
            public void initSuccess(String data) {

                // initialized is set only here, so a failed InitTask leaves the SDK uninitialized
                // and a later init runs again.
                initialized = true;

                UserStore.getInstance().init(activity);

                if (callback != null) {
                    callback.initSuccess("");
                }

            }
        }).execute();
    }


    public void setApp(App app) {
        this.app = app;
    }

    /**
     * Posts to the main-thread handler. The activity fallback applies only when handler is null.
     */
    public void runOnUiThread(Runnable runnable) {

        if (handler != null) {
            handler.post(runnable);
        } else {
            if (activity != null) {
                activity.runOnUiThread(runnable);
            }
        }

    }

    public void postDelayed(Runnable runnable,long delay) {

        (handler == null ? new Handler() : handler).postDelayed(runnable,delay);

    }

    public void setExtras(final Map<String, Object> extras) {
        this.extras = extras;
    }


    public String getAppKey() {
        return appKey;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public Role getRole() {
        return role;
    }

    public App getApp() {
        return app;
    }

    public boolean isStoreEnabled() {
        // Store status 2 disables the store. A missing config also counts as disabled.
        return app != null && app.getStoreStatus() != 2 ;
    }

    /**
     * The assistant needs its flag at 1 and a store status other than 2, so flag 1 with status 2
     * stays closed.
     */
    public boolean isAssistantOpen() {
        return app != null && app.getAssativeOpen() == 1 && app.getStoreStatus() != 2;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Unlike the other checks, a missing config allows support. With config loaded, the store
     * status must not be 2 and a support mail must be set.
     */
    public boolean canContactSupport() {
        return app == null || (app.getStoreStatus() != 2 && !StringUtils.isEmpty(app.getSupportMail()));
    }

    public void onReset() {
    }


    /**
     * Acts only after init with an activity set, and hides the float menu without destroying it.
     */
    public void pauseSession() {
        if (initialized && activity != null) {
            if (floatMenu != null) {
                floatMenu.hide();
            }
        }

    }

    public void resumeSession() {

        if (initialized && activity != null) {

            if (floatMenu != null) {
                floatMenu.show();
            }

        }


    }

    /**
     * loggedIn is cleared first so pay and reportRole stop at once, and the next login counts as
     * first again. Billing is released whether or not init happened. The image loader's memory
     * cache is cleared only when the loader was set up.
     */
    public void logout() {

        loggedIn = false;

        if (initialized) {
            GuestManager.getInstance().onRelease();

            if (floatMenu != null) {
                floatMenu.destroy();
                floatMenu = null;
            }


        }

        GooglePayManager.getInstance().release();

        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().clearMemoryCache();

    }

    /**
     * Relies on init having set the activity.
     */
    public void openAccountCenter() {

        Intent intent = new Intent(activity, AccountActivity.class);
        activity.startActivity(intent);
    }


}
