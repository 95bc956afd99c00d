/*
 * Registers an email account. execute checks the email format and a non-empty password, builds the
 * request with the advertising id, app id, package name and guest flag, and hands it to
 * ApiEndpoints.registerUser. The reply is parsed into a User; success is stored through
 * UserStore.recordLogin and reported as loginSuccess, and every failure becomes loginFail.
 * persistSession, true by default, decides whether the screen closes on success and whether server
 * errors show as a toast. Unlike EmailBindTask, callbacks here do not depend on whether someone is
 * already logged in.
 */
package com.ixbezo.sdk.account;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.ixbezo.sdk.IxbeZoCallback;
import com.ixbezo.sdk.util.DeviceInfo;
import com.ixbezo.sdk.util.JsonParser2;
import com.ixbezo.sdk.util.StringUtils;
import com.ixbezo.sdk.data.model.User;
import com.ixbezo.sdk.session.GuestManager;
import com.ixbezo.sdk.session.SdkCore;
import com.ixbezo.sdk.session.UserStore;

import java.io.IOException;
import java.util.HashMap;

/**
 * Sends the email and password to the register endpoint and records the resulting login.
 */
public class EmailRegisterTask {

    final Context context;
    final IxbeZoCallback.ILoginCallBack callback;
    /**
     * Fixed per instance; the two-argument constructor sets it to true.
     */
    final boolean persistSession;

    /**
     * Same as the three-argument constructor with persistSession true.
     */
    public EmailRegisterTask(
        Context context, IxbeZoCallback.ILoginCallBack loginCallBack
    ) {
        this.context = context;
        this.callback = loginCallBack;
        this.persistSession = true;
    }

    public EmailRegisterTask(
        Context context, IxbeZoCallback.ILoginCallBack loginCallBack,
        boolean persistSession
    ) {
        this.context = context;
        this.callback = loginCallBack;
        this.persistSession = persistSession;
    }

    /**
     * params[0] is the email, params[1] the password, and an optional params[2] is the guest
     * marker.
     */
    public void execute(String... params) {
        // params needs at least two entries; fewer throw ArrayIndexOutOfBoundsException before any
        // check runs.
        String email = params[0];
        String password = params[1];
        // An optional third parameter marks a guest account
        boolean isGuest = false;
        if (params.length > 2) {
            // Only the exact, case-sensitive text "isguest" sets the flag; any other value leaves
            // it false.
            isGuest = params[2].equals("isguest");
        }

        // An invalid email or an empty password skips the request and reports loginFail(null) at
        // once, if a callback is set.
        if (StringUtils.isEmail(email) && !StringUtils.isEmpty(password)) {
            HashMap<String, String> param = new HashMap<>();
            param.put("email", email);
            param.put("password", password);
            param.put("idfa", DeviceInfo.getAdvertisingId(context));
            param.put("appid", SdkCore.getInstance().getAppId());
            param.put("package", DeviceInfo.getPackageName(context));
            // The flag is sent as "1" or "0".
            param.put("isguest", isGuest ? "1" : "0");

            // isGuest is reassigned above, so it is not effectively final; this copy lets the
            // callback capture it.
            boolean finalIsGuest = isGuest;
            ApiEndpoints.registerUser(param, new IxbeZoCallback.IRequestCallback() {

                @Override
                public void requestFail(IOException error) {
                    // A network failure reports null rather than a user with errorCode 3 as an
                    // unreadable reply does, so callers must handle a null user.
                    if (callback != null) {
                        callback.loginFail(null);
                    }
                }

                @Override
                public void requestSuccess(String response) {
                    User user = JsonParser2.fromJson(
                        response, User.class
                    );
                    // An unparseable response is reported as errorCode 3, or ignored when there is
                    // no callback.
                    if (user == null) {
                        if (callback == null) {
                            return;
                        }

                        user = new User();
                        user.setErrorCode(3);
                        callback.loginFail(user);
                    } else if (user.getErrorCode() == 0) {
                        // Uses recordLogin with the guest flag rather than saveUser, so the stored
                        // login keeps its guest state.
                        UserStore.getInstance().recordLogin(user, finalIsGuest);
                        // When persistSession is false, no activity is closed and no error is
                        // shown, but the callback still receives every result.
                        if (persistSession) {
                            GuestManager.getInstance().closeActivity(
                                context
                            );
                        }
                        // recordLogin has already run, so the game receives a user that is already
                        // stored.
                        if (callback != null) {
                            callback.loginSuccess(user);
                        }
                    } else {
                        if (persistSession) {
                            ToastUtils.show(user.getErrorMessage());
                        }

                        if (callback != null) {
                            callback.loginFail(user);
                        }
                    }
                }
            });
        } else if (callback != null) {
            callback.loginFail(null);
        }
    }
}
