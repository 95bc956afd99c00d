/*
 * Runs the first step of password recovery: sending a code to an email address and then checking
 * that code. The send button checks the email, starts a 60-second countdown that disables the
 * button and shows the seconds left, and starts a SendCodeTask. The confirm button sends the email
 * and the typed code to an EmailCodeVerifyTask; when that succeeds, ResetPassActivity opens with
 * the email and the reset token. onDestroy stops the countdown so it can no longer update the
 * button once the screen is gone.
 */
package com.ixbezo.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.ixbezo.sdk.R;
import com.ixbezo.sdk.IxbeZoCallback;
import com.ixbezo.sdk.account.EmailCodeVerifyTask;
import com.ixbezo.sdk.account.SendCodeTask;
import com.ixbezo.sdk.util.StoreNavigator;
import com.ixbezo.sdk.util.StringUtils;
import com.ixbezo.sdk.data.model.User;
import com.ixbezo.sdk.session.SdkCore;

public class FindPassActivity
        extends Activity
{
    private TextView emailText;
    private TextView codeText;
    private Button   sendButton;
    /**
     * Holds the timer from the most recent send, so that onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;

    private void initViews() {
        emailText = findViewById(R.id.email_txt);
        codeText = findViewById(R.id.code_txt);
        sendButton = findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or badly formed email only shows a toast; no timer starts and no code
                // is sent.
                if (StringUtils.isEmpty(emailText.getText().toString()))
                    ToastUtils.show(R.string.sep_txt_email_is_empty);
                else if (!emailText.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$"))
                    ToastUtils.show(R.string.sep_txt_email_error);
                else {
                    // Ticks every 1000 ms for 60000 ms in total. The label shows whole seconds by
                    // integer division, so 42500 ms left is shown as "(42)".
                    countDownTimer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The button is turned off from the first tick and turned back on in
                            // onFinish, so a new code cannot be asked for until the minute has run
                            // out.
                            sendButton.setEnabled(false);
                            sendButton.setText(getString(R.string.sep_btn_send) + "(" + millisUntilFinished / 1000 + ")");
                        }

                        @Override
                        public void onFinish() {
                            sendButton.setEnabled(true);
                            sendButton.setText(getString(R.string.sep_btn_send));
                        }
                    };

                    // The countdown starts before the request goes out, so the button locks even
                    // while the send is still in progress.
                    countDownTimer.start();
                    new SendCodeTask(FindPassActivity.this).execute(emailText.getText().toString());
                }

            }
        });
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty code is caught here; whether the code is right is left to the
                // verify task.
                if (StringUtils.isEmpty(codeText.getText().toString()))
                    ToastUtils.show(R.string.sep_txt_enter_verify_code);
                else
                    new EmailCodeVerifyTask(FindPassActivity.this, new IxbeZoCallback.ILoginCallBack() {
                        @Override
                        public void loginSuccess(final User user) {
                            // The email put into the extra is read from the field when the
                            // callback runs. The reset token comes from the User that the verify
                            // task returns.
                            Intent intent = new Intent(FindPassActivity.this, ResetPassActivity.class);
                            intent.putExtra("mail", emailText.getText().toString());
                            intent.putExtra("refreshtoken", user.getResetPwdToken());
                            startActivity(intent);
                            finish();
                        }

                        // Failure and error callbacks do nothing here, so the screen stays as it
                        // was and the user can enter the code again.
                        @Override
                        public void loginFail(final User user) {}

                        @Override
                        public void loginError() {}
                    }).verifyEmailCode(emailText.getText().toString(), codeText.getText().toString());
            }
        });
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow always goes to SignInActivity, whatever the login state.
                Intent intent = new Intent(FindPassActivity.this, SignInActivity.class);
                startActivity(intent);
                finish();
            }
        });
        if(!SdkCore.getInstance().canContactSupport()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoreNavigator.contactSupport(FindPassActivity.this);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.sep_layout_findpass);

        initViews();
    }

    @Override
    protected void onDestroy() {
        // The timer is only created after the first valid send, so it may still be null here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is ignored, so leaving this screen goes through the back arrow or a
        // successful code check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
