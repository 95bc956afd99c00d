/*
 * Registers an in-game purchase with the server, then starts payment through the channel the
 * server chose. submitOrder gathers user, app, order, role and device details and posts them to
 * the order registration endpoint. It copies the server's order id, price and unit back onto the
 * shared Order, then hands the order to GooglePayManager or to PayLauncher. Results come back
 * through the IPayCallBack, which may be null.
 */
package com.ixbezo.sdk.account;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.ixbezo.sdk.IxbeZoCallback;
import com.ixbezo.sdk.IxbeZoCallback.IRequestCallback;
import com.ixbezo.sdk.util.DeviceInfo;
import com.ixbezo.sdk.util.JsonParser2;
import com.ixbezo.sdk.data.model.Order;
import com.ixbezo.sdk.data.model.ServerOrder;
import com.ixbezo.sdk.session.GooglePayManager;
import com.ixbezo.sdk.session.SdkCore;
import com.ixbezo.sdk.session.UserStore;

import java.io.IOException;
import java.util.HashMap;

public class CreateOrderTask {
    final Context context;
    final IxbeZoCallback.IPayCallBack callback;
    /**
     * Not final: the same Order object is updated in place with server values and passed on to the
     * payment step.
     */
    Order order;

    public CreateOrderTask(Context context, Order order, IxbeZoCallback.IPayCallBack callback) {
        this.context = context;
        this.callback = callback;
        this.order = order;
    }

    /**
     * The varargs are not read; all request data comes from the order and the SDK singletons.
     */
    public void submitOrder(String... args) {
        HashMap<String, String> params = new HashMap<>();
        // A current user in UserStore and a role in SdkCore must be set before calling, because
        // their token and role id are read directly below.
        params.put("userId", UserStore.getInstance().getCurrentUserId());
        params.put("appid", SdkCore.getInstance().getAppId());
        params.put("serverId", order.getServerId());
        params.put("cpOrderId", order.getCpOrderId());
        params.put("goodsId", order.getGameGoodsId());
        // czmethod is sent as "18" in the request; the server's reply may name a different method.
        params.put("czmethod", String.valueOf(18));
        params.put("extParams", order.getExtData());
        params.put("roleId", SdkCore.getInstance().getRole().getRoleId());
        params.put("package", DeviceInfo.getPackageName(context));
        params.put("afuid", DeviceInfo.getAppsFlyerUid(context));
        params.put("afadid", DeviceInfo.getAdvertisingId(context));
        params.put("access_token", UserStore.getInstance().getCurrentUser().getToken());

        ApiEndpoints.registerOrder(params, new IRequestCallback() {
            @Override
            public void requestSuccess(String response) {
                ServerOrder orderObject = JsonParser2.fromJson(response, ServerOrder.class);
                // A reply that cannot be parsed ends in payFail with an empty message.
                if (orderObject == null) {
                    if (callback != null) {
                        callback.payFail("");
                    }
                    return;
                }
                if (0 == orderObject.getErrorCode()) {
                    // These setters run before payment launches, so when PayLauncher builds
                    // payAmount, order.getGoodsPrice returns the server's price.
                    order.setOrderId(orderObject.getOrderId());
                    order.setGoodsPrice(orderObject.getPrice());
                    order.setGoodsPriceUnit(orderObject.getUnit());
                    String orderPayMethod = orderObject.getCzmethod();
                    // The reply's czmethod picks the route: "18" goes to
                    // GooglePayManager.buyGoogleGoods, and any other value goes to PayLauncher
                    // with that value as its channel.
                    if (String.valueOf(18).equals(orderPayMethod)) {
                        // launch purchase flow from google play
                        GooglePayManager.getInstance().buyGoogleGoods(order);
                    } else {
                        // our payment, launch by web
                        // PayLauncher gets the same context, which must be an Activity.
                        new PayLauncher(context, order, callback).launchPayment(orderPayMethod);
                    }
                } else {
                    // 서버 오류
                    ToastUtils.show(orderObject.getErrorMessage());
                    if (callback != null) {
                        // A non-zero error code shows the server message as a toast and passes the
                        // same text to payFail.
                        callback.payFail(orderObject.getErrorMessage());
                    }
                }
            }

            @Override
            public void requestFail(IOException e) {
                if (callback != null) {
                    // A network failure reports payError with an empty message.
                    callback.payError("");
                }
            }
        });
    }
}
