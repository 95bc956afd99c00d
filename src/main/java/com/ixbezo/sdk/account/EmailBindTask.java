/*
 * Checks that an email and password are present, sends them with the current user's id, token, app
 * id and package name to ApiEndpoints.bindUser, and turns the reply into ILoginCallBack results.
 * On success the login screen is closed and UserStore records the returned user; on a server error
 * a toast shows its message. Every callback is gated on SdkCore not reporting a logged-in user, so
 * while a session is active the store and screens change but the game hears nothing.
 */
package com.ixbezo.sdk.account;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.ixbezo.sdk.IxbeZoCallback;
import com.ixbezo.sdk.IxbeZoCallback.IRequestCallback;
import com.ixbezo.sdk.util.JsonParser2;
import com.ixbezo.sdk.util.StringUtils;
import com.ixbezo.sdk.data.model.User;
import com.ixbezo.sdk.util.DeviceInfo;
import com.ixbezo.sdk.session.GuestManager;
import com.ixbezo.sdk.session.SdkCore;
import com.ixbezo.sdk.session.UserStore;

import java.io.IOException;
import java.util.HashMap;

/**
 * Binds an email and password to the current account through /user/bind and reports the result as
 * a login.
 */
public class EmailBindTask {
    /**
     * Used to close the screen and read the package name; callback may be null, and every call to
     * it is guarded.
     */
    final Context context;
    final IxbeZoCallback.ILoginCallBack callback;

    public EmailBindTask(Context context, IxbeZoCallback.ILoginCallBack callback) {
        this.context = context;
        this.callback = callback;
    }

    public void bind(String... args) {
        // args must hold email then password; fewer entries throw ArrayIndexOutOfBoundsException.
        String emailText = args[0];
        String passText = args[1];
        if (StringUtils.isEmpty(emailText) || StringUtils.isEmpty(passText)) {
            // Failure callbacks fire only while nobody is logged in; a logged-in user gets no
            // callback.
            if (!SdkCore.getInstance().isLoggedIn()) {
                if (callback != null) {
                    // Empty input reports loginFail with a null user.
                    callback.loginFail(null);
                }
            }
            return;
        }
        // bind needs UserStore to hold a current user, since getCurrentUser().getToken() is read
        // directly.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", UserStore.getInstance().getCurrentUserId());
        params.put("appid", SdkCore.getInstance().getAppId());
        // The same token is sent as both token and access_token.
        params.put("token", UserStore.getInstance().getCurrentUser().getToken());
        params.put("access_token", UserStore.getInstance().getCurrentUser().getToken());
        params.put("email", emailText);
        params.put("password", passText);
        params.put("package", DeviceInfo.getPackageName(context));
        // The outcome is delivered only through this callback; bind itself returns nothing.
        ApiEndpoints.bindUser(params, new IRequestCallback() {
            @Override
            public void requestSuccess(String response) {
                // A null parse result is handled as an unreadable reply, before any error code is
                // read.
                User userObject = JsonParser2.fromJson(response, User.class);
                if (userObject == null) {
                    if (!SdkCore.getInstance().isLoggedIn() && callback != null) {
                        userObject = new User();
                        // errorCode 3 marks an unreadable reply here and a network failure in
                        // requestFail.
                        userObject.setErrorCode(3);
                        callback.loginFail(userObject);
                    }
                    return;
                }
                // errorCode 0 means success; any other code, sent with the server's message, goes
                // to the else branch.
                if (0 == userObject.getErrorCode()) {
                    // 登录成功
                    //关闭界面
                    GuestManager.getInstance().closeActivity(context);
                    //记录当前用户信息
                    UserStore.getInstance().recordLogin(userObject, false);
                    // The activity is closed and recordLogin runs before this check, so the stored
                    // user is updated even when the success callback is skipped.
                    if (SdkCore.getInstance().isLoggedIn()) {
                        return;
                    }
                    //回调登录成功
                    if (callback != null) {
                        callback.loginSuccess(userObject);
                    }

                } else {
                    //显示错误信息
                    ToastUtils.show(userObject.getErrorMessage());
                    // The toast always shows; only the callback depends on login state.
                    if (SdkCore.getInstance().isLoggedIn()) {
                        return;
                    }
                    if (callback != null) {
                        callback.loginFail(userObject);
                    }
                }
            }

            @Override
            public void requestFail(IOException e) {
                // Same gate as the other failure paths: a callback fires only when nobody is
                // logged in and a callback exists.
                if (!SdkCore.getInstance().isLoggedIn() && callback != null) {
                    User userObject = new User();
                    userObject.setErrorCode(3);
                    callback.loginFail(userObject);
                }
            }
        });
    }
}
