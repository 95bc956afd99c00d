/*
 * Changes the password of the user currently held in UserStore and reports the outcome through a
 * login callback. execute takes the old and new passwords from params, adds the stored user id,
 * app id, package name and access token, and sends them through ApiEndpoints.modifyPassword. The
 * response is parsed into a User, and error code 0 closes the guest activity and saves that user.
 * The callback is told only while SdkCore reports the SDK as not logged in, so a logged-in caller
 * hears nothing back.
 */
package com.ixbezo.sdk.account;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.ixbezo.sdk.IxbeZoCallback;
import com.ixbezo.sdk.util.DeviceInfo;
import com.ixbezo.sdk.util.JsonParser2;
import com.ixbezo.sdk.util.StringUtils;
import com.ixbezo.sdk.data.model.User;
import com.ixbezo.sdk.session.SdkCore;
import com.ixbezo.sdk.session.UserStore;
import com.ixbezo.sdk.session.GuestManager;

import java.io.IOException;
import java.util.HashMap;

public class ChangePasswordTask {

    final Context context;
    final IxbeZoCallback.ILoginCallBack callback;

    public ChangePasswordTask(
        Context context, IxbeZoCallback.ILoginCallBack loginCallBack
    ) {
        this.context = context;
        this.callback = loginCallBack;
    }

    public void execute(String... params) {
        String userId = UserStore.getInstance().getCurrentUserId();
        // Callers must pass at least two params, because params[0] and params[1] are read before
        // any emptiness check.
        String oldPass = params[0];
        String newPass = params[1];

        if (!(StringUtils.isEmpty(userId) || StringUtils.isEmpty(oldPass) || StringUtils.isEmpty(newPass))) {
            HashMap<String, String> param = new HashMap<>();
            param.put("userId", userId);
            param.put("appid", SdkCore.getInstance().getAppId());
            param.put("oldPassword", oldPass);
            param.put("newPassword", newPass);
            param.put("package", DeviceInfo.getPackageName(context));
            param.put(
                "access_token", UserStore.getInstance().getCurrentUser().getToken()
            );

            ApiEndpoints.modifyPassword(param, new IxbeZoCallback.IRequestCallback() {

                @Override
                public void requestFail(IOException error) {
                    // A network failure while logged in is dropped with no callback and no toast.
                    if (!SdkCore.getInstance().isLoggedIn() && callback != null) {
                        User user = new User();
                        // Error code 3 is also set when the response cannot be parsed, so the
                        // callback cannot tell a network failure from a bad response.
                        user.setErrorCode(3);
                        callback.loginFail(user);
                    }
                }

                @Override
                public void requestSuccess(String response) {
                    User user = JsonParser2.fromJson(
                        response, User.class
                    );

                    if (user == null) {
                        if (SdkCore.getInstance().isLoggedIn()) {
                            return;
                        }

                        if (callback != null) {
                            user = new User();
                            user.setErrorCode(3);
                            callback.loginFail(user);
                        }
                    } else if (user.getErrorCode() == 0) {
                        // Closing the guest activity and saving the user run whether or not the
                        // SDK is logged in; only the callback depends on that state.
                        GuestManager.getInstance().closeActivity(
                            context
                        );
                        UserStore.getInstance().saveUser(user);
                        if (!SdkCore.getInstance().isLoggedIn()) {
                            if (callback != null) {
                                callback.loginSuccess(user);
                            }
                        }
                    } else {
                        // The server's message is shown as a toast even when the login check below
                        // then skips the callback.
                        ToastUtils.show(user.getErrorMessage());
                        if (SdkCore.getInstance().isLoggedIn()) {
                            return;
                        }

                        if (callback != null) {
                            callback.loginFail(user);
                        }
                    }
                }
            });
        } else if (!SdkCore.getInstance().isLoggedIn() && callback != null) {
            callback.loginFail(null);
        }
    }
}
