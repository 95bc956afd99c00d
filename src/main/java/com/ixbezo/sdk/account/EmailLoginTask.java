/*
 * Logs a user in with email and password. execute checks the inputs locally, posts them to the
 * login endpoint, and on success closes the guest activity, stores the user in UserStore and calls
 * loginSuccess. Every failure path ends in loginFail, with a null user when there was no server
 * reply that could be used as a User. The callback may be null.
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

public class EmailLoginTask {

    final Context context;
    final IxbeZoCallback.ILoginCallBack callback;

    public EmailLoginTask(
        Context context, IxbeZoCallback.ILoginCallBack callBack
    ) {
        this.context = context;
        this.callback = callBack;
    }

    /**
     * params[0] is the email and params[1] is the password; fewer than two entries throws before
     * any check runs.
     */
    public void execute(String... params) {
        String email = params[0];
        String password = params[1];

        // Both checks must pass, a well-formed email and a non-empty password; otherwise the else
        // branch reports loginFail(null) and sends no request.
        if (StringUtils.isEmail(email) && !StringUtils.isEmpty(password)) {
            HashMap<String, String> param = new HashMap<>();
            param.put("email", email);
            param.put("password", password);
            param.put("appid", SdkCore.getInstance().getAppId());
            param.put("package", DeviceInfo.getPackageName(context));
            ApiEndpoints.loginUser(param, new IxbeZoCallback.IRequestCallback() {

                @Override
                public void requestFail(IOException error) {
                    if (callback != null) {
                        callback.loginFail(null);
                    }
                }

                @Override
                public void requestSuccess(String response) {
                    User user = JsonParser2.fromJson(
                        response,
                        User.class
                    );
                    if (user == null) {
                        if (callback == null) {
                            return;
                        }
                        user = new User();
                        // A reply that cannot be parsed becomes a User with error code 3, so the
                        // callback can tell it apart from a network failure, which passes null.
                        user.setErrorCode(3);
                        callback.loginFail(user);
                    } else if (user.getErrorCode() == 0) {
                        GuestManager.getInstance().closeActivity(
                            context
                        );
                        // The user is saved before loginSuccess, so UserStore already holds it
                        // when the callback runs.
                        UserStore.getInstance().saveUser(user);
                        if (callback != null) {
                            callback.loginSuccess(user);
                        }
                    } else {
                        // On a server error, the message is shown as a toast and the parsed user,
                        // with its error code, goes to loginFail.
                        ToastUtils.show(user.getErrorMessage());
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
