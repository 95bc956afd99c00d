/*
 * Sends the player's role details to the server for the current user and app. The reply is ignored
 * on both success and failure, so the caller never learns the outcome.
 */
package com.ixbezo.sdk.account;

import android.content.Context;

import com.ixbezo.sdk.IxbeZoCallback.IRequestCallback;
import com.ixbezo.sdk.util.DeviceInfo;
import com.ixbezo.sdk.session.SdkCore;
import com.ixbezo.sdk.session.UserStore;

import java.io.IOException;
import java.util.HashMap;

public class RoleUploadTask {
    final Context context;

    public RoleUploadTask(Context context) {
        this.context = context;
    }

    /**
     * args must hold six entries in this order: roleId, roleName, zoneId, zoneName, level,
     * vipLevel; fewer entries throw ArrayIndexOutOfBoundsException before any request is sent.
     */
    public void uploadRole(String... args) {
        HashMap<String, String> params = new HashMap<>();
        params.put("roleId", args[0]);
        params.put("roleName", args[1]);
        params.put("zoneId", args[2]);
        params.put("zoneName", args[3]);
        params.put("level", args[4]); //角色等级
        params.put("vipLevel", args[5]);//VIP等级
        params.put("userId", UserStore.getInstance().getCurrentUserId());
        params.put("appid", SdkCore.getInstance().getAppId());
        params.put("package", DeviceInfo.getPackageName(context));
        // Both callbacks are empty, so server and network errors are not reported anywhere.
        ApiEndpoints.uploadExtData(params, new IRequestCallback() {
            @Override
            public void requestSuccess(String response) {
            }

            @Override
            public void requestFail(IOException e) {
            }
        });
    }
}
