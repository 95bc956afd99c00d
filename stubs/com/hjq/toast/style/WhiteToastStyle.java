/*
 * Stand-in for the Toaster library's WhiteToastStyle (com.hjq.toast.style). It is a stand-in,
 * not the library: a white background with dark text, applied by ToastUtils.
 */
package com.hjq.toast.style;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The look of a white toast.
 */
public class WhiteToastStyle {

    /**
     * Paints the toast's view white with dark text. Text toasts on Android 11 and later have no
     * view of their own (the system draws them), so those are left as they are.
     */
    public void apply(Toast toast) {
        View view = toast.getView();
        if (view == null) {
            return;
        }
        view.setBackgroundColor(Color.WHITE);
        TextView message = view.findViewById(android.R.id.message);
        if (message != null) {
            message.setTextColor(0xDD000000);
        }
    }
}
