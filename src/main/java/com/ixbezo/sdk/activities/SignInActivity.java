/*
 * Signs in with an email. The click handler checks that the email is present, then that it is a
 * valid address, then that a password is present, and shows a different toast for the first check
 * that fails. When all pass, it starts EmailLoginTask with GuestManager's shared callback. The
 * forgotten-password text opens FindPassActivity and the back image reopens MainActivity, both
 * finishing this screen; the hardware back key is swallowed.
 */
package com.ixbezo.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.ixbezo.sdk.R;
import com.ixbezo.sdk.account.EmailLoginTask;
import com.ixbezo.sdk.session.GuestManager;
import com.ixbezo.sdk.util.StringUtils;

public class SignInActivity
        extends Activity
{
    private TextView emailText;
    private TextView passwordText;

    private void initViews() {
        emailText = findViewById(R.id.email_txt);
        passwordText = findViewById(R.id.password_txt);
        findViewById(R.id.signin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailText.getText().toString();
                String password = passwordText.getText().toString();
                // Emptiness is tested before format, so an empty field gets the empty-email toast
                // rather than the format one.
                if (StringUtils.isEmpty(email))
                    ToastUtils.show(R.string.sep_txt_email_is_empty);
                else if (!StringUtils.isEmail(email))
                    ToastUtils.show(R.string.sep_txt_email_error);
                else if (StringUtils.isEmpty(password))
                    ToastUtils.show(R.string.sep_txt_passwrod_is_empty);
                else
                    new EmailLoginTask(SignInActivity.this, GuestManager.getInstance().getCallback()).execute(email, password);
            }
        });
        findViewById(R.id.forget_pwd_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SignInActivity.this, FindPassActivity.class));
                // Each navigation finishes this screen, so only one SDK screen stays on the back
                // stack.
                finish();
            }
        });
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SignInActivity.this, MainActivity.class));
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
        setContentView(R.layout.sep_layout_signin);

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
