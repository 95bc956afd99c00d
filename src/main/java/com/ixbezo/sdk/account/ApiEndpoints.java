/*
 * Builds the SDK's server URLs and sends account, order and role requests to them. Each endpoint
 * method joins a fixed path onto the same base through buildUrl and passes the params and callback
 * straight to HttpClient.post, so results arrive only through the IRequestCallback.
 * getServerOrderUrl is the only one that returns a URL instead of sending a request; PayLauncher
 * opens that URL.
 */
package com.ixbezo.sdk.account;

import com.ixbezo.sdk.IxbeZoCallback.IRequestCallback;
import com.ixbezo.sdk.util.HttpClient;
import com.ixbezo.sdk.util.StringUtils;

import java.util.HashMap;

public class ApiEndpoints {

    //构造url
    private static String buildUrl(String path) {
        // The host name is rebuilt from an encoded constant through StringUtils.decode on every
        // call.
        String groupUrl = StringUtils.decode("bW9jLmVtYWdlaWNhbi5pcGE=");
        return "https://" + groupUrl + "/v1" + path;
    }

    // 登陆
    public static void loginUser(HashMap<String, String> params, IRequestCallback callback) {
        HttpClient.post(buildUrl("/user/login"), params, callback);
    }

    public static String getServerOrderUrl() {
        // Nothing is posted here: PayLauncher appends its own query string to this URL and opens
        // it with a view intent.
        return buildUrl("/order/reqserverorder");
    }

    // 游客绑定
    public static void bindUser(HashMap<String, String> params, IRequestCallback callback) {
        HttpClient.post(buildUrl("/user/bind"), params, callback);
    }

    // 获取邮箱验证码
    public static void sendCode(HashMap<String, String> params, IRequestCallback callback) {
        HttpClient.post(buildUrl("/user/sendcode"), params, callback);
    }

    // 邮箱验证码校验
    public static void confirmCode(HashMap<String, String> params, IRequestCallback callback) {
        HttpClient.post(buildUrl("/user/confirmcode"), params, callback);
    }

    // 订单预发生
    public static void registerOrder(HashMap<String, String> params, IRequestCallback callback) {
        HttpClient.post(buildUrl("/order/regorder"), params, callback);
    }

    // 确认订单
    public static void confirmOrder(HashMap<String, String> params, IRequestCallback callback) {
        HttpClient.post(buildUrl("/order/confirmorder"), params, callback);
    }

    // 上报角色数据
    public static void uploadExtData(HashMap<String, String> params, IRequestCallback callback) {
        HttpClient.post(buildUrl("/user/extdata"), params, callback);
    }

    // 注册
    public static void registerUser(HashMap<String, String> params, IRequestCallback callback) {
        HttpClient.post(buildUrl("/user/reg"), params, callback);
    }

    // 修改密码
    public static void modifyPassword(HashMap<String, String> params, IRequestCallback callback) {
        HttpClient.post(buildUrl("/user/mofpwd"), params, callback);
    }

    // 重置密码
    public static void resetPassword(HashMap<String, String> params, IRequestCallback callback) {
        HttpClient.post(buildUrl("/user/resetpwd"), params, callback);
    }

    // 快速登录
    public static void quickLogin(HashMap<String, String> params, IRequestCallback callback) {
        HttpClient.post(buildUrl("/user/quicklogin"), params, callback);
    }
    public static void initUser(HashMap<String, String> params, IRequestCallback callback) {
        // Follows the same pattern as the other endpoints, using the "/user/init" path.
        HttpClient.post(buildUrl("/user/init"), params, callback);
    }
}
