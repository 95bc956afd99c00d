/*
 * Checks an email verification code with the server and, on success, reports the returned user
 * through the login callback. Arguments arrive as varargs in a fixed order, email then code.
 * Failures are shown as toasts and are not passed to the callback.
 */
package com.ixbezo.sdk.account;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.ixbezo.sdk.R;
import com.ixbezo.sdk.IxbeZoCallback;
import com.ixbezo.sdk.IxbeZoCallback.IRequestCallback;
import com.ixbezo.sdk.util.DeviceInfo;
import com.ixbezo.sdk.util.JsonParser2;
import com.ixbezo.sdk.util.StringUtils;
import com.ixbezo.sdk.data.model.User;
import com.ixbezo.sdk.session.SdkCore;

import java.io.IOException;
import java.util.HashMap;

public class EmailCodeVerifyTask {
    final Context context;
    final IxbeZoCallback.ILoginCallBack callback;

    public EmailCodeVerifyTask(Context context, IxbeZoCallback.ILoginCallBack callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * args must hold at least two entries: args[0] is the email and args[1] is the code.
     */
    public void verifyEmailCode(String... args) {
        String emailText = args[0];
        if (StringUtils.isEmpty(emailText)) {
            // An empty email returns at once, with no request and no callback.
            return;
        }
        String code = args[1];
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", SdkCore.getInstance().getAppId());
        params.put("email", emailText);
        // The code is sent as given, without a check for emptiness.
        params.put("code", code);
        params.put("package", DeviceInfo.getPackageName(context));
        ApiEndpoints.confirmCode(params, new IRequestCallback() {
            @Override
            public void requestSuccess(String response) {
                User userObject = JsonParser2.fromJson(response, User.class);
                if (userObject == null) {
                    // A reply that cannot be parsed ends here with no toast and no callback.
                    return;
                }
                if (0 == userObject.getErrorCode()) {
                    // 성공
                    if (callback != null) {
                        // Unlike EmailLoginTask, this does not save the user to UserStore; the
                        // callback receives the parsed object as it is.
                        callback.loginSuccess(userObject);
                    }
                } else {
                    // server error
                    ToastUtils.show(userObject.getErrorMessage());
                }
            }

            @Override
            public void requestFail(IOException e) {
                // A network failure shows the network error string, and the callback is not told.
                ToastUtils.show(R.string.sep_txt_network_error);
            }
        });
    }
}
