/*
 * Builds one button per entry of the App's pay channel list at runtime and adds it to
 * channel_list; tapping a button hands that channel to GooglePayManager.pay and closes the screen.
 * The close image reports payClose with an empty string to the stored pay callback, if there is
 * one, before finishing. This way the game hears an outcome when the player backs out. The back
 * key is swallowed as on the other SDK screens.
 */
package com.ixbezo.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixbezo.sdk.R;
import com.ixbezo.sdk.session.GooglePayManager;
import com.ixbezo.sdk.session.SdkCore;

/**
 * Lets the player choose the pay channel: one choice per channel of the App.
 */
public class OpViewActivity
        extends Activity
{
    private void initViews() {
        LinearLayout channelList = findViewById(R.id.channel_list);
        // Relies on SdkCore already holding the App from init; an empty list gives a screen with
        // only the close image.
        for (final int channel : SdkCore.getInstance().getApp().getFuQianList()) {
            Button button = new Button(this);
            // 18 and 17 get their own labels and every other code falls back to the web pay label,
            // matching the channel codes noted in App.
            button.setText(channel == 18 ? R.string.sep_txt_pay_google
                    : channel == 17 ? R.string.sep_txt_pay_browser : R.string.sep_txt_pay_web);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // channel is final, so each listener keeps the value from its own loop round.
                    GooglePayManager.getInstance().pay(channel);
                    finish();
                }
            });
            channelList.addView(button);
        }
        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GooglePayManager.getInstance().getPayCallback() != null) {
                    // payClose gets an empty string from here; ExampleGame prints its own fixed
                    // text for this case.
                    GooglePayManager.getInstance().getPayCallback().payClose("");
                }
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.sep_layout_opview);

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
