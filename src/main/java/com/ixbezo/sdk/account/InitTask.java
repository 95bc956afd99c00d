/*
 * Registers the app with the server when the SDK starts and stores the returned App in SdkCore.
 * execute sends the app id and key from SdkCore along with the app version, advertising id and
 * package name through ApiEndpoints.initUser. It ignores params. A parsed App with error code 0 is
 * stored and reported through initSuccess with an empty string. Any other outcome goes to
 * initFail.
 */
package com.ixbezo.sdk.account;

import android.content.Context;

import com.ixbezo.sdk.IxbeZoCallback;
import com.ixbezo.sdk.data.model.App;
import com.ixbezo.sdk.util.DeviceInfo;
import com.ixbezo.sdk.util.JsonParser2;
import com.ixbezo.sdk.session.SdkCore;

import java.io.IOException;
import java.util.HashMap;

public class InitTask {

    final Context context;
    final IxbeZoCallback.IInitCallback callback;

    public InitTask(
        Context context, IxbeZoCallback.IInitCallback callback
    ) {
        this.context = context;
        this.callback = callback;
    }

    public void execute(String... params) {
        HashMap<String, String> param = new HashMap<>();
        param.put("appid", SdkCore.getInstance().getAppId());
        param.put("appkey", SdkCore.getInstance().getAppKey());
        param.put("appver", DeviceInfo.getAppVersion(context));
        param.put("idfa", DeviceInfo.getAdvertisingId(context));
        param.put("package", DeviceInfo.getPackageName(context));

        ApiEndpoints.initUser(param, new IxbeZoCallback.IRequestCallback() {

            @Override
            public void requestFail(IOException error) {
                if (callback != null) {
                    // The failure text carries the exception's localized message, so it can be
                    // told apart from a server-side failure.
                    callback.initFail(
                        "init call error! error is: " + error.getLocalizedMessage()
                    );
                }
            }

            @Override
            public void requestSuccess(String response) {
                App app = JsonParser2.fromJson(
                    response, App.class
                );
                if (app != null && app.getErrorCode() == 0) {
                    SdkCore.getInstance().setApp(app);
                    if (callback != null) {
                        callback.initSuccess("");
                    }
                } else {
                    if (callback != null) {
                        // An empty message means the response did not parse, while a server error
                        // passes on its own message.
                        String msg = "";
                        if (app != null) {
                            msg = app.getErrorMessage();
                        }

                        callback.initFail(msg);
                    }
                }
            }
        });
    }
}
