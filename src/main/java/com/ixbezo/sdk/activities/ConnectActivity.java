/*
 * Lets a user link an email address and a password to the current account. initViews turns both
 * password fields into masked input, points the back arrow at the account screen or the main
 * screen depending on login state, and checks the form before starting an EmailBindTask. The task
 * gets the callback held by GuestManager, so the result of binding is handled there and not in
 * this activity.
 */
package com.ixbezo.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.ixbezo.sdk.R;
import com.ixbezo.sdk.account.EmailBindTask;
import com.ixbezo.sdk.util.StoreNavigator;
import com.ixbezo.sdk.util.StringUtils;
import com.ixbezo.sdk.session.GuestManager;
import com.ixbezo.sdk.session.SdkCore;

public class ConnectActivity
        extends Activity
{
    private TextView emailText;
    private TextView newPwdText;
    private TextView confirmPwdText;

    private void initViews() {
        emailText = findViewById(R.id.email_txt);
        newPwdText = findViewById(R.id.new_pwd_txt);
        confirmPwdText = findViewById(R.id.confirm_new_pwd_txt);
        newPwdText.setTypeface(Typeface.DEFAULT);
        newPwdText.setTransformationMethod(new PasswordTransformationMethod());
        confirmPwdText.setTypeface(Typeface.DEFAULT);
        confirmPwdText.setTransformationMethod(new PasswordTransformationMethod());
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // A logged-in user goes back to AccountActivity and anyone else goes back to
                // MainActivity; either way this screen finishes.
                if(SdkCore.getInstance().isLoggedIn()) {
                    intent = new Intent(ConnectActivity.this, AccountActivity.class);
                } else {
                    intent = new Intent(ConnectActivity.this, MainActivity.class);
                }
                startActivity(intent);
                finish();
            }
        });
        // The support link is hidden when contact is not allowed, and a listener is attached only
        // when it is.
        if(!SdkCore.getInstance().canContactSupport()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoreNavigator.contactSupport(ConnectActivity.this);
                }
            });
        }
        findViewById(R.id.bind_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and only the first one that fails shows its toast. The
                // email has to be word characters, optionally joined by single dots or dashes,
                // then @, a domain in the same form, a dot and a final part: "a.b@c-d.com" passes,
                // and "ab@c" fails because nothing follows a dot after the @.
                if (StringUtils.isEmpty(emailText.getText().toString()))
                    ToastUtils.show(R.string.sep_txt_email_is_empty);
                else if (!emailText.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$"))
                    ToastUtils.show(R.string.sep_txt_email_error);
                else if (StringUtils.isEmpty(newPwdText.getText().toString()))
                    ToastUtils.show(R.string.sep_txt_passwrod_is_empty);
                else if (!newPwdText.getText().toString().equals(confirmPwdText.getText().toString()))
                    ToastUtils.show(R.string.sep_txt_password_not_same_tip);
                else if (StringUtils.isEmpty(confirmPwdText.getText().toString()))
                    ToastUtils.show(R.string.sep_txt_confirm_password_is_empty);
                else {
                    // The email and password are read from the fields when the button is pressed;
                    // the confirm field only has to match and is not sent.
                    new EmailBindTask(ConnectActivity.this, GuestManager.getInstance().getCallback()).bind(emailText.getText().toString(), newPwdText.getText().toString());
                }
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
        setContentView(R.layout.sep_layout_accountconnect);

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses skip the superclass handler, so leaving this screen goes through the
        // back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
