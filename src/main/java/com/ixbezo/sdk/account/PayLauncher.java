/*
 * Opens the payment page for an order the server has already registered. launchPayment turns
 * order, user, role and device details into a query string. Depending on the payment channel, it
 * either opens the server order URL with that query through a view intent, or starts WebActivity
 * with the query as an extra. Both intents are started from the Activity that SdkCore holds.
 */
package com.ixbezo.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixbezo.sdk.IxbeZoCallback;
import com.ixbezo.sdk.activities.WebActivity;
import com.ixbezo.sdk.util.DeviceInfo;
import com.ixbezo.sdk.util.HttpClient;
import com.ixbezo.sdk.util.StringUtils;
import com.ixbezo.sdk.data.model.Order;
import com.ixbezo.sdk.session.SdkCore;
import com.ixbezo.sdk.session.UserStore;

import java.util.HashMap;

public class PayLauncher {
    final Activity activity;
    final IxbeZoCallback.IPayCallBack callback;
    Order order;

    public PayLauncher(Context context, Order order, IxbeZoCallback.IPayCallBack callback) {
        // The context is cast to Activity, so passing any other Context throws ClassCastException
        // here.
        this.activity = (Activity) context;
        this.order = order;
        this.callback = callback;
    }

    public void launchPayment(String... args) {
        // Only the first argument is read, as the payment channel; with no arguments the channel
        // is empty.
        String payChannel = args != null && args.length > 0 ? args[0] : "";
        //使用args的有效性
        if (StringUtils.isEmpty(payChannel)) {
            // An empty channel is sent as "0".
            payChannel = String.valueOf(0);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", SdkCore.getInstance().getAppId());
        params.put("userId", UserStore.getInstance().getCurrentUserId());
        params.put("serverId", order.getServerId());
        params.put("gameOrderNo", order.getCpOrderId());
        params.put("productId", order.getGameGoodsId());
        // Uses the price that CreateOrderTask copied onto the order from the server reply.
        params.put("payAmount", String.valueOf(order.getGoodsPrice()));
        params.put("extparams", order.getExtData());
        params.put("czmethod", payChannel);
        params.put("package", DeviceInfo.getPackageName(activity));
        params.put("afuid", DeviceInfo.getAppsFlyerUid(activity));
        params.put("afadid", DeviceInfo.getAdvertisingId(activity));
        params.put("roleId", SdkCore.getInstance().getRole().getRoleId());
        params.put("access_token", UserStore.getInstance().getCurrentUser().getToken());
        String query = HttpClient.buildQuery(params);
        Intent intent;
        // Channel "17" opens the server order URL, with the query appended after "?", in whatever
        // app handles the view intent; every other channel goes to WebActivity.
        if ("17".equals(payChannel)) {
            String url = ApiEndpoints.getServerOrderUrl();
            if (!StringUtils.isEmpty(query)) {
                url += "?" + query;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            intent = new Intent();
            // WebActivity receives the query string as the "data" extra, not as a URL.
            intent.putExtra("data", query);
            // SINGLE_TOP reuses WebActivity if it is already on top of the stack instead of
            // stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClass(SdkCore.getInstance().activity, WebActivity.class);
        }
        // Both intents start from SdkCore's activity field; the activity field cast above is used
        // only for the device lookups.
        SdkCore.getInstance().activity.startActivity(intent);
    }
}
