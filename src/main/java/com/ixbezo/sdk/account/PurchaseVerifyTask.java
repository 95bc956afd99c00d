/*
 * Confirms a finished Google Play purchase with the server and consumes it once the server
 * accepts. submitPurchase picks the product id and posts the purchase signature, original JSON and
 * user details to the order confirmation endpoint. On a zero error code it calls
 * GooglePayManager.consumePurchase and then paySuccess. Other outcomes go to payFail or payError
 * on a callback that may be null.
 */
package com.ixbezo.sdk.account;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.hjq.toast.ToastUtils;
import com.ixbezo.sdk.IxbeZoCallback;
import com.ixbezo.sdk.IxbeZoCallback.IRequestCallback;
import com.ixbezo.sdk.util.DeviceInfo;
import com.ixbezo.sdk.util.JsonParser2;
import com.ixbezo.sdk.data.model.ServerOrder;
import com.ixbezo.sdk.session.GooglePayManager;
import com.ixbezo.sdk.session.UserStore;
import com.ixbezo.sdk.session.SdkCore;

import java.io.IOException;
import java.util.HashMap;

public class PurchaseVerifyTask {
    final Activity activity;
    final IxbeZoCallback.IPayCallBack callback;
    Purchase purchase;

    public PurchaseVerifyTask(Context context, Purchase finishedPurchase, IxbeZoCallback.IPayCallBack callback) {
        // The context must be an Activity; any other Context throws ClassCastException.
        this.activity = (Activity) context;
        this.purchase = finishedPurchase;
        this.callback = callback;
    }

    public void submitPurchase(String... args) {
        //使用args的有效性
        String productId = purchase.getSkus().get(0);
        if (args != null && args.length > 0) {
            // When args[0] is given and matches a SKU, that SKU is used instead: for SKUs ["a",
            // "b"], an argument "b" gives "b", while "c" keeps the default "a".
            for (String tmpProduct : purchase.getSkus()) {
                if (tmpProduct.equals(args[0])) {
                    productId = tmpProduct;
                    break;
                }
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", UserStore.getInstance().getCurrentUserId());
        params.put("appid", SdkCore.getInstance().getAppId());
        if (purchase.getAccountIdentifiers() != null) {
            params.put("orderId", purchase.getAccountIdentifiers().getObfuscatedAccountId());
        }
        // payStatus is always sent as "0".
        params.put("payStatus", "0");
        params.put("goodsId", productId);
        params.put("transactionNumber", purchase.getSignature());
        params.put("purchaseData", purchase.getOriginalJson());
        params.put("package", DeviceInfo.getPackageName(activity));
        params.put("access_token", UserStore.getInstance().getCurrentUser().getToken());
        ApiEndpoints.confirmOrder(params, new IRequestCallback() {
            @Override
            public void requestSuccess(String response) {
                ServerOrder orderObject = JsonParser2.fromJson(response, ServerOrder.class);
                if (orderObject == null) {
                    if (callback != null) {
                        callback.payError("");
                    }
                    return;
                }
                if (0 == orderObject.getErrorCode()) {
                    // The purchase is consumed only after the server accepts it, and before
                    // paySuccess is called; a rejected or failed confirmation leaves it
                    // unconsumed.
                    GooglePayManager.getInstance().consumePurchase(purchase);
                    if (callback != null) {
                        callback.paySuccess("");
                    }
                } else {
                    // 서버 오류
                    if (callback != null) {
                        // The toast appears only when a callback is present, together with
                        // payFail.
                        ToastUtils.show(orderObject.getErrorMessage());
                        callback.payFail(orderObject.getErrorMessage());
                    }
                }
            }

            @Override
            public void requestFail(IOException e) {
                if (callback != null) {
                    callback.payError("");
                }
            }
        });
    }
}
