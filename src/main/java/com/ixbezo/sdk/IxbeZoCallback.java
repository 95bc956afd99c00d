/*
 * Groups the listener interfaces the SDK reports results through: init, login, pay, exit, raw HTTP
 * requests and a plain success/fail pair. The caller implements each one and the SDK tasks invoke
 * them.
 */
package com.ixbezo.sdk;

import com.ixbezo.sdk.data.model.User;

import java.io.IOException;

public class IxbeZoCallback {

    /**
     * 基础回调
     */
    public interface IBaseCallback {
        void success(String message);

        void fail(String message);
    }

    /**
     * 退出游戏（登出）回调
     */
    public interface IExitCallback {
        void exitSuccess(String message);

        void exitCancel();
    }

    /**
     * 请求回调
     */
    public interface IRequestCallback {
        void requestSuccess(String response);

        /**
         * This carries an IOException; in the shown tasks, server error codes are read inside
         * requestSuccess instead.
         */
        void requestFail(IOException e);
    }

    /**
     * 支付回调
     */
    public interface IPayCallBack {
        void paySuccess(String result);

        void payFail(String result);

        void payClose(String result);

        /**
         * The pay tasks use payFail for a server error code and payError for a network failure. An
         * unparsable reply goes to payFail when an order is registered, but to payError when a
         * purchase is confirmed.
         */
        void payError(String result);
    }

    /**
     * 登录回调
     */
    public interface ILoginCallBack {
        void loginSuccess(User user);

        /**
         * user may be null; EmailBindTask passes null when email or password is empty.
         */
        void loginFail(User user);

        void loginError();
    }

    /**
     * 初始化回调
     */
    public interface IInitCallback {
        void initSuccess(String msg);

        void initFail(String msg);
    }
}
