/*
 * Finishes an email-based password reset and logs the user in with the account the server returns.
 * execute needs the email, the reset token and the new password, and sends them with the app id
 * and package name through ApiEndpoints.resetPassword. On error code 0 the guest activity is
 * closed, the user is saved in UserStore and loginSuccess is called. Unlike ChangePasswordTask,
 * the callback does not depend on whether SdkCore reports a login.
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

public class ResetPasswordTask {

    final Context context;
    final IxbeZoCallback.ILoginCallBack callback;

    public ResetPasswordTask(
        Context context, IxbeZoCallback.ILoginCallBack loginCallBack
    ) {
        this.context = context;
        this.callback = loginCallBack;
    }

    /**
     * params are the email, the resetPwdToken that confirming the emailed code gave, and the new
     * password.
     */
    public void execute(String... params) {
        // Fewer than three params, an empty field or an unparseable response end without
        // notifying the callback; a network failure reports a null user.
        if (params == null || params.length < 3) {
            return;
        }
        String email = params[0];
        String resetPwdToken = params[1];
        String newPass = params[2];

        // The request is sent only when all three fields are non-empty.
        if (!(StringUtils.isEmpty(email) || StringUtils.isEmpty(resetPwdToken) || StringUtils.isEmpty(newPass))) {
            HashMap<String, String> param = new HashMap<>();
            param.put("appid", SdkCore.getInstance().getAppId());
            param.put("email", email);
            param.put("resetPwdToken", resetPwdToken);
            param.put("newPassword", newPass);
            param.put("package", DeviceInfo.getPackageName(context));

            ApiEndpoints.resetPassword(param, new IxbeZoCallback.IRequestCallback() {

                @Override
                public void requestFail(IOException error) {
                    if (callback != null) {
                        // A null user here marks a transport failure, while a server-side failure
                        // passes the parsed user with its error code.
                        callback.loginFail(null);
                    }
                }

                @Override
                public void requestSuccess(String response) {
                    User user = JsonParser2.fromJson(
                        response, User.class
                    );
                    if (user == null) {
                        return;
                    }

                    if (user.getErrorCode() == 0) {
                        // The guest activity is closed and the user saved before loginSuccess is
                        // called, so the callback sees the new user in UserStore.
                        GuestManager.getInstance().closeActivity(
                            context
                        );
                        UserStore.getInstance().saveUser(user);
                        if (callback != null) {
                            callback.loginSuccess(user);
                        }
                    } else {
                        // The server's error message is shown as a toast and the same user is also
                        // passed to loginFail.
                        ToastUtils.show(user.getErrorMessage());
                        if (callback != null) {
                            callback.loginFail(user);
                        }
                    }
                }
            });
        }
    }
}
