/*
 * Asks the server to email a verification code to the given address, with the app id and package
 * name, through ApiEndpoints.sendCode. It takes no callback, so toasts are the only feedback.
 */
package com.ixbezo.sdk.account;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.ixbezo.sdk.R;
import com.ixbezo.sdk.IxbeZoCallback;
import com.ixbezo.sdk.util.DeviceInfo;
import com.ixbezo.sdk.util.JsonParser2;
import com.ixbezo.sdk.util.StringUtils;
import com.ixbezo.sdk.data.model.User;
import com.ixbezo.sdk.session.SdkCore;

import java.io.IOException;
import java.util.HashMap;

public class SendCodeTask {

    final Context context;

    public SendCodeTask(Context context) {
        this.context = context;
    }

    public void execute(String... params) {
        // At least one param is required, because params[0] is read without a length check.
        String email = params[0];

        if (StringUtils.isEmpty(email)) {
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("email", email);
        param.put("appid", SdkCore.getInstance().getAppId());
        param.put("package", DeviceInfo.getPackageName(context));

        ApiEndpoints.sendCode(param, new IxbeZoCallback.IRequestCallback() {

            @Override
            public void requestFail(IOException error) {
                // A network failure shows a fixed string resource, not the exception's message.
                ToastUtils.show(R.string.sep_txt_network_error);
            }

            @Override
            public void requestSuccess(String response) {
                User user = JsonParser2.fromJson(response, User.class);
                // An unparseable response ends here with no toast, so the user gets no feedback at
                // all.
                if (user == null) {
                    return;
                }

                if (user.getErrorCode() == 0) {
                    ToastUtils.show(R.string.sep_txt_code_sent_success);
                } else {
                    ToastUtils.show(user.getErrorMessage());
                }
            }
        });
    }
}
