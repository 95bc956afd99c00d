/*
 * Shows the first login choice in a full-screen window without a title. The guest button hands off
 * to GuestManager.startGuestLogin, and the sign-in button opens SignInActivity and finishes this
 * screen, so the player cannot go back to it. The back key is swallowed, so the player must pick
 * one of the two paths.
 */
package com.ixbezo.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixbezo.sdk.R;
import com.ixbezo.sdk.session.GuestManager;

/**
 * The login screen: play as a guest, or sign in with an email.
 */
public class MainActivity
        extends Activity
{
    private void initViews() {
        findViewById(R.id.guest_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuestManager.getInstance().startGuestLogin(MainActivity.this, true);
            }
        });
        findViewById(R.id.signin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SignInActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.sep_layout_main);

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Skipping super for the back key keeps the default back handling from running; every
            // other key goes to super.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
