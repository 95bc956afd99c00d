/*
 * Runs an in-app payment for an order, either through Google Play Billing or through other pay
 * channels. startPay records the activity, order and callback, then uses the app's channel list to
 * open a channel chooser, register a server order for channel 18, or hand off to PayLauncher.
 * buyGoogleGoods fetches and caches SkuDetails, then starts the billing flow tagged with the order
 * id. Purchase results arrive in purchasesUpdatedListener and go to PurchaseVerifyTask. Every
 * billing call goes through executeWhenConnected, which reconnects when needed and replays the
 * action through the shared pendingAction field. init must run first to create the client, and
 * release ends it.
 */
package com.ixbezo.sdk.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.hjq.toast.ToastUtils;
import com.ixbezo.sdk.R;
import com.ixbezo.sdk.IxbeZoCallback;
import com.ixbezo.sdk.account.CreateOrderTask;
import com.ixbezo.sdk.account.PayLauncher;
import com.ixbezo.sdk.account.PurchaseVerifyTask;
import com.ixbezo.sdk.activities.OpViewActivity;
import com.ixbezo.sdk.util.LogUtils;
import com.ixbezo.sdk.util.StringUtils;
import com.ixbezo.sdk.data.model.App;
import com.ixbezo.sdk.data.model.Order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play billing: connection handling, product queries, purchase flow
 * and purchase confirmation.
 */
public class GooglePayManager {


    /**
     * Double-checked singleton; volatile makes a fully built instance visible to other threads.
     */
    private static volatile GooglePayManager instance;
    private BillingClient billingClient;
    private Activity activity;

    /**
     * SkuDetails keyed by product id. querySkuDetails fills it, so repeated buys of the same
     * product skip the query.
     */
    private final Map<String, SkuDetails> skuDetailsCache = new HashMap<>();

    public interface SkuQueryCallback {
        void onSuccess();
        void onFailure(String errorMsg);
    }

    /**
     * The single action waiting for a billing connection. A newer request overwrites an older one,
     * and a disconnect clears it.
     */
    private Runnable pendingAction;

    private Order order;


    private IxbeZoCallback.IPayCallBack payCallback;

    /**
     * Result codes are -1 for close, 0 for fail and 1 for success. Other codes, or a missing
     * callback, are ignored.
     */
    private void notifyPayResult(int code,String msg) {
        //通知sdk结果

        if (this.payCallback != null) {
            if (code == -1) {
                this.payCallback.payClose(msg);
            } else if (code == 0) {
                this.payCallback.payFail(msg);

            } else if (code == 1) {
                this.payCallback.paySuccess(msg);

            }

        }

    }


    private final PurchasesUpdatedListener purchasesUpdatedListener =  new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

            LogUtils.debug("onPurchasesUpdated getResponseCode ="+billingResult.getResponseCode());

            // ITEM_ALREADY_OWNED is handled like OK, so any owned purchases delivered with it are
            // still sent for confirmation.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Returns quietly when release has dropped the client or when no purchase list
                // came with the result.
                if (billingClient == null || purchases == null) {
                    return;
                }
                //确认订单支付
                for (Purchase purchase : purchases) {
                    confirmOrderToServer(purchase);
                }

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                notifyPayResult(-1,"user cancelled the purchase flow");

            } else {
                // Other codes, including errors, are only logged, and the pay callback gets no
                // result from this path.
                LogUtils.error("onPurchasesUpdated got unknown resultCode: " + billingResult.getResponseCode());

            }

        }

    };

    /**
     * Only purchased items that carry account identifiers with a non-empty account id go to the
     * server, so pending purchases are skipped. For purchases started here, that account id is the
     * order id set in launchBillingFlow. The current order's goods id, or null when there is no
     * order, is submitted along with the purchase.
     */
    private void confirmOrderToServer(Purchase purchase) {

        if (purchase.getAccountIdentifiers() != null &&
                purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            LogUtils.debug("confirmOrderToServer: " + purchase.getSkus().toString() + ",DeveloperPayload =" + purchase.getDeveloperPayload()  + ",accountId =" + purchase.getAccountIdentifiers().getObfuscatedAccountId());

            if (!TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId())) {

                new PurchaseVerifyTask(activity, purchase,getPayCallback()).submitPurchase(order == null ? null : order.getGoogleGoodsId());

            }

        }

    }

    /**
     * Runs the action at once when connected and starts a connection that will run it when closed
     * or disconnected. While connecting, it parks the action in pendingAction for
     * onBillingSetupFinished to run. It does nothing when init has not created a client.
     */
    private void executeWhenConnected(Runnable runnable) {
        if (billingClient == null) {
            return;
        }

        int connectionState = billingClient.getConnectionState();
        if (connectionState == BillingClient.ConnectionState.CONNECTED) {
            runnable.run();
        } else if (connectionState == BillingClient.ConnectionState.CLOSED || connectionState == BillingClient.ConnectionState.DISCONNECTED) {
            startBillingConnection(runnable);
        } else if (connectionState == BillingClient.ConnectionState.CONNECTING) {
            pendingAction = runnable;
        }
    }

    /**
     * Queries one in-app product, caches every SkuDetails returned and calls onSuccess. An empty
     * list or a non-OK code calls onFailure, and when the list is null neither callback fires.
     */
    private void querySkuDetails(String skuId, SkuQueryCallback callback) {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {

                List<String> skuList = new ArrayList<>();
                skuList.add(skuId);

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(BillingClient.SkuType.INAPP);

                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null) {
                            LogUtils.debug(" onSkuDetailsResponse "  +" Successful! ResponseCode=" + billingResult.getResponseCode() + ",skuDetailsList siz=" + skuDetailsList.size());
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList.size() > 0) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    skuDetailsCache.put(skuDetails.getSku(), skuDetails);
                                }

                                callback.onSuccess();
                            } else {
                                LogUtils.error("Unsuccessful query for Error code:=" + billingResult.getResponseCode());
                                callback.onFailure("Sku Detail don't exist");
                            }
                        }
                    }
                });
            }
        });
    }

    private void launchPayment(int payType) {
        new PayLauncher(activity, order,payCallback).launchPayment(""+payType);
    }

    private void launchBillingFlow(Order order) {
        SkuDetails skuDetails = skuDetailsCache.get(order.getGoogleGoodsId());
        if (skuDetails != null) {
            executeWhenConnected(new Runnable() {
                @Override
                public void run() {
                    BillingFlowParams params = BillingFlowParams.newBuilder()
                            .setObfuscatedAccountId(order.getOrderId())
                            .setSkuDetails(skuDetails)
                            .build();
                    billingClient.launchBillingFlow(activity, params);
                }
            });

        }
    }

    /**
     * The action is stored first so onBillingSetupFinished runs it on an OK result. A disconnect
     * drops it, so a failed setup or lost connection does not replay it. After it runs, the action
     * stays in pendingAction.
     */
    private void startBillingConnection(Runnable runnable) {
        if (billingClient == null) {
            return;
        }
        pendingAction = runnable;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.debug("Setup finished. Response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && pendingAction != null) {
                    pendingAction.run();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                pendingAction = null;
            }
        });
    }

    public static GooglePayManager getInstance() {
        if (instance == null) {
            synchronized (GooglePayManager.class) {
                if (instance == null) {
                    instance = new GooglePayManager();
                }
            }
        }
        return instance;
    }

    /**
     * 订单号注册
     */
    private void registerOrder() {
        if (order == null) {

            LogUtils.error("GooglePayManager.registerOrder => pay args is null");
            return;

        }
        if (StringUtils.isEmpty(order.getGoogleGoodsId())) {

            LogUtils.error("GooglePayManager.registerOrder =>  pay args goodsId is null");
            return;

        }

        // The order goes to the server through CreateOrderTask, which receives the current pay
        // callback.
        new CreateOrderTask(activity, this.order,payCallback).submitOrder();
    }

    private void openOpView() {

        Intent intent = new Intent(activity, OpViewActivity.class);
        activity.startActivity(intent);

    }


    /**
     * Ends the connection only when the client is ready. A client that is not ready is kept, along
     * with its pending action.
     */
    public void release() {

        LogUtils.debug( "Destroying the manager.");
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
            pendingAction = null;
        }
    }

    /**
     * Entry point for a channel the user picked. Channel 18 registers a server order for Google
     * billing, and any other channel goes to PayLauncher as text, so 5 becomes "5".
     */
    public void pay(int payType) {
        if (payType == 18) {
            registerOrder();
        } else {
            launchPayment(payType);
        }

    }

    /**
     * Expects an Activity context, since any other Context fails the cast. It builds a client with
     * pending purchases enabled, then after connecting queries owned in-app purchases and sends
     * each to confirmOrderToServer, so purchases already owned at startup are submitted for
     * verification again.
     */
    public void init(Context context) {
        activity = (Activity) context;
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();
        startBillingConnection(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug( "Setup successful. Querying inventory.");
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                        // A response code of 0 is BillingResponseCode.OK.
                        if (billingResult.getResponseCode() == 0) {

                            if (list.size() > 0) {

                                for (Purchase purchase : list) {

                                    confirmOrderToServer(purchase);

                                }

                            }

                        } else {
                            LogUtils.error("queryPurchases got an error response code: " + billingResult.getResponseCode());
                        }
                    }
                });

            }

        });

    }
    public  void startPay(Context context, Order order, IxbeZoCallback.IPayCallBack payCallback) {
        this.activity = (Activity) context;
        this.order = order;
        this.payCallback = payCallback;

        App app = SdkCore.getInstance().getApp();

        // The channel ids enabled for this app. A missing or empty list stops the payment with a
        // toast, and no callback is called.
        int[] payChannels = app.getFuQianList();

        if (payChannels == null || payChannels.length == 0) {

            ToastUtils.show(R.string.sep_txt_product_id_is_empty);
            return;
        }

        // With more than one channel and the tp flag set for the app or the current user, the user
        // picks a channel in OpViewActivity. Otherwise the first channel is used, so [18, 5]
        // without the flag goes to Google billing.
        if ((app.getTpOpen() == 1 || UserStore.getInstance().getCurrentUser().getTpOpen() == 1) && payChannels.length > 1) {
            openOpView();
        } else {
            //注册订单
            int payChannel = payChannels[0];
            if (payChannel == 18) {
                registerOrder();
            } else {
                launchPayment(payChannel);
            }
        }
    }


    /**
     * Replaces the current order, then launches the billing flow, querying product details first
     * when they are not cached. A failed query reports payFail with the error message.
     */
    public void buyGoogleGoods(Order order) {

        this.order = order;
        LogUtils.debug( "start Buy Google Goods Id="+order.getGoogleGoodsId());
        if (!skuDetailsCache.containsKey(order.getGoogleGoodsId())) {
            querySkuDetails(order.getGoogleGoodsId(),new SkuQueryCallback(){

                @Override
                public void onSuccess() {

                    launchBillingFlow(order);
                }

                @Override
                public void onFailure(String errorMsg) {
                    notifyPayResult(0,errorMsg);
                }
            });
        } else {
            launchBillingFlow(order);
        }

    }

    /**
     * Returns the callback set by the last startPay, or null before any payment.
     */
    public IxbeZoCallback.IPayCallBack getPayCallback() {
        if (payCallback != null) {
            return payCallback;
        } else {
            return  null;
        }

    }

    /**
     * Consumes the purchase so the in-app product can be bought again. Only a failed consume is
     * reported, as payFail with the billing debug message.
     */
    public void consumePurchase(Purchase purchase){
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {

                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        LogUtils.debug(" onConsumeResponse code = " + billingResult.getResponseCode() + " ,msg = " + billingResult.getDebugMessage()+",purchaseToken = "+purchaseToken);

                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                   notifyPayResult(0,billingResult.getDebugMessage());
                        }

                    }
                };
                billingClient.consumeAsync(consumeParams, listener);
            }
        });
    }
}
