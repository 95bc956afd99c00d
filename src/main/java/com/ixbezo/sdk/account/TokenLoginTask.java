/*
 * Logs the stored user back in with the access token saved in UserStore, through
 * ApiEndpoints.quickLogin. With no stored user id it reports loginFail(null) at once and sends
 * nothing. On error code 0 the returned user is saved and, when persistSession is true, the guest
 * activity is closed before loginSuccess. A server error shows a toast and opens the main activity
 * through GuestManager, and the callback is not called.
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

public class TokenLoginTask {
    final Context context;
    final IxbeZoCallback.ILoginCallBack callback;
    /**
     * Set to true by the two-argument constructor; when false, a successful login still saves the
     * user but leaves the guest activity open.
     */
    final boolean persistSession;

    public TokenLoginTask(Context context, IxbeZoCallback.ILoginCallBack callBack) {
        this.context = context;
        this.callback = callBack;
        this.persistSession = true;
    }

    public TokenLoginTask(Context context, IxbeZoCallback.ILoginCallBack callBack, boolean persistSession) {
        this.context = context;
        this.callback = callBack;
        this.persistSession = persistSession;
    }

    public void execute(String... params) {
        if (StringUtils.isEmpty(UserStore.getInstance().getCurrentUserId())) {
            if (callback != null) {
                callback.loginFail(null);
            }
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", UserStore.getInstance().getCurrentUserId());
        param.put("appid", SdkCore.getInstance().getAppId());
        // The user id and token sent here come from the same UserStore user whose id was just
        // checked.
        param.put("access_token", UserStore.getInstance().getCurrentUser().getToken());
        param.put("package", DeviceInfo.getPackageName(context));

        ApiEndpoints.quickLogin(param, new IxbeZoCallback.IRequestCallback() {
            @Override
            public void requestFail(IOException error) {
                if (callback != null) {
                    // A transport failure reports a null user, while an unparseable response below
                    // reports a User with error code 3.
                    callback.loginFail(null);
                }
            }

            @Override
            public void requestSuccess(String response) {
                User user = JsonParser2.fromJson(
                        response, User.class
                );
                if (user == null) {
                    if (callback != null) {
                        user = new User();
                        user.setErrorCode(3);
                        callback.loginFail(user);
                    }
                } else if (user.getErrorCode() == 0) {
                    // The user is saved before the activity is closed and before loginSuccess, so
                    // both see the refreshed user.
                    UserStore.getInstance().saveUser(user);
                    if (persistSession) {
                        GuestManager.getInstance().closeActivity(
                                context
                        );
                    }
                    if (callback != null) {
                        callback.loginSuccess(user);
                    }
                } else {
                    // On a server error the callback is never notified, so a caller waiting for
                    // loginSuccess or loginFail gets neither.
                    ToastUtils.show(user.getErrorMessage());
                    GuestManager.getInstance().openMainActivity(context);
                }
            }
        });
    }
}
