/*
 * Stand-in for the Toaster library's ToastUtils (com.hjq.toast). It is a stand-in, not the
 * library: it shows a plain android.widget.Toast with the gravity given to setGravity.
 */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.hjq.toast.style.WhiteToastStyle;

/**
 * Shows short toasts from any thread, made with the application given to init.
 */
public class ToastUtils {

    private static Application application;
    private static WhiteToastStyle style;
    private static int gravity = Gravity.NO_GRAVITY;
    private static int xOffset;
    private static int yOffset;

    /**
     * Keeps the application (the toasts' context) and the style that gives them their look.
     */
    public static void init(Application app, WhiteToastStyle toastStyle) {
        application = app;
        style = toastStyle;
    }

    /**
     * Sets where later toasts appear.
     */
    public static void setGravity(int toastGravity, int x, int y) {
        gravity = toastGravity;
        xOffset = x;
        yOffset = y;
    }

    /**
     * Shows the string resource's text.
     */
    public static void show(int stringRes) {
        show(application.getString(stringRes));
    }

    /**
     * Shows the text; null or empty shows nothing. Off the main thread it is posted to the main
     * looper.
     */
    public static void show(final CharSequence text) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> showNow(text));
        }
    }

    private static void showNow(CharSequence text) {
        Toast toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
        if (gravity != Gravity.NO_GRAVITY) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        style.apply(toast);
        toast.show();
    }
}
