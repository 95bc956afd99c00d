/*
 * Drives the SDK through a game's whole path, each step starting only after the previous one
 * succeeds: onCreate forwards the lifecycle event and calls init, initSuccess starts login, and
 * loginSuccess reports a role and then starts a gold purchase. Every callback outcome goes through
 * print, which keeps the latest line in lastLine for a test to poll and writes it to standard
 * output. quit asks the SDK to confirm leaving and finishes the activity only on confirmation.
 * onResume, onPause and onDestroy each call the matching SDK method after the framework's own.
 */
package com.ixbezo.example;

import android.app.Activity;
import android.os.Bundle;

import com.ixbezo.sdk.IxbeZoCallback;
import com.ixbezo.sdk.IxbeZoSdk;
import com.ixbezo.sdk.IxbeZoTracking;
import com.ixbezo.sdk.data.model.Order;
import com.ixbezo.sdk.data.model.Role;
import com.ixbezo.sdk.data.model.User;

/**
 * A short game that uses the SDK as a game does, and prints what its callbacks return.
 */
public class ExampleGame extends Activity {

    /**
     * One shared SDK instance, fetched when the activity is constructed; every call below goes
     * through it.
     */
    private final IxbeZoSdk sdk = IxbeZoSdk.getInstance();
    /** The last line the game printed. */
    public volatile String lastLine = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forwarded ahead of init so the SDK sees the create event first; init's outcome arrives
        // later through the callback, not as a return value.
        sdk.onCreate();
        sdk.init(this, "1001", "key-1001", new IxbeZoCallback.IInitCallback() {
            @Override
            public void initSuccess(String msg) {
                print("init: success");
                // Login is started only from initSuccess, so a failed init leaves the game with no
                // login attempt.
                login();
            }

            @Override
            public void initFail(String msg) {
                print("init: failed, " + msg);
            }
        });
    }

    private void login() {
        sdk.login(this, new IxbeZoCallback.ILoginCallBack() {
            @Override
            public void loginSuccess(User user) {
                print("logged in: user " + user.getUserId());
                // The role is built with fixed values and tracked before the purchase starts;
                // trackRole receives the activity as its context.
                Role role = new Role();
                role.setRoleId("hero-1");
                role.setRoleName("Hero");
                role.setZoneId("1");
                role.setZoneName("Zone 1");
                role.setRoleLevel("1");
                role.setRoleVipLevel("0");
                IxbeZoTracking.trackRole(ExampleGame.this, role);
                buyGold();
            }

            @Override
            public void loginFail(User user) {
                // loginFail can receive null, as EmailBindTask and EmailRegisterTask pass for
                // empty input, so the message is appended only for a non-null user; a user built
                // with errorCode 3 alone prints its null message.
                print("login: failed" + (user == null ? "" : ", " + user.getErrorMessage()));
            }

            @Override
            public void loginError() {
                print("login: error");
            }
        });
    }

    private void buyGold() {
        // Only the game's own ids are set here; orderId, price and price unit stay unset on this
        // object.
        Order order = new Order();
        order.setServerId("1");
        order.setCpOrderId("game-order-1");
        order.setGameGoodsId("goods.gold100");
        order.setGoogleGoodsId("goods.gold100");
        order.setExtData("example");
        sdk.pay(this, order, new IxbeZoCallback.IPayCallBack() {
            @Override
            public void paySuccess(String result) {
                print("pay: success");
            }

            @Override
            public void payFail(String result) {
                print("pay: failed, " + result);
            }

            @Override
            public void payClose(String result) {
                // RunExample asserts this exact text, so changing it breaks that test.
                print("pay: closed without paying");
            }

            @Override
            public void payError(String result) {
                print("pay: error");
            }
        });
    }

    /** The player leaves the game. */
    public void quit() {
        sdk.exit(this, new IxbeZoCallback.IExitCallback() {
            @Override
            public void exitSuccess(String message) {
                print("exit: confirmed");
                // finish runs only after exitSuccess; exitCancel leaves the activity open.
                finish();
            }

            @Override
            public void exitCancel() {
                print("exit: cancelled");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle hook calls super first and the SDK second.
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy();
    }

    /**
     * Every outcome passes through here, so lastLine always holds the most recent result.
     */
    private void print(String line) {
        lastLine = line;
        System.out.println("[game] " + line);
    }
}
