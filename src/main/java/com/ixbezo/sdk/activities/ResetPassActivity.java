/*
 * Sets a new password after a reset. The email and reset token come from the starting intent, the
 * player types the new password twice, and ResetPasswordTask is started with email, token and new
 * password once both checks pass. An empty password or a mismatched confirmation only shows a
 * toast. There is no back control, and the back key is swallowed.
 */
package com.ixbezo.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.ixbezo.sdk.R;
import com.ixbezo.sdk.account.ResetPasswordTask;
import com.ixbezo.sdk.session.GuestManager;
import com.ixbezo.sdk.util.StringUtils;

/**
 * Started by FindPassActivity with the extras "mail" and "refreshtoken".
 */
public class ResetPassActivity
        extends Activity
{
    private TextView newPwdText;
    private TextView confirmPwdText;

    private void initViews() {
        // Read once when the views are set up and captured by the click listener; a missing extra
        // yields null, which is passed on unchanged.
        final String mail = getIntent().getStringExtra("mail");
        final String resetPwdToken = getIntent().getStringExtra("refreshtoken");
        newPwdText = findViewById(R.id.new_pwd_txt);
        confirmPwdText = findViewById(R.id.confirm_new_pwd_txt);
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newPass = newPwdText.getText().toString();
                // Only the new password is tested for emptiness; the confirmation must then equal
                // it exactly, so "abc" and "abc " count as different.
                if (StringUtils.isEmpty(newPass))
                    ToastUtils.show(R.string.sep_txt_passwrod_is_empty);
                else if (!newPass.equals(confirmPwdText.getText().toString()))
                    ToastUtils.show(R.string.sep_txt_password_not_same_tip);
                else
                    new ResetPasswordTask(ResetPassActivity.this, GuestManager.getInstance().getCallback()).execute(mail, resetPwdToken, newPass);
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
        setContentView(R.layout.sep_layout_resetpass);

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
