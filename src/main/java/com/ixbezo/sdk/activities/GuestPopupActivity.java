/*
 * Shows a guest's generated email and password, saves an image of that screen to storage and then
 * tells the user what happened. initViews fills in the details and either asks for storage
 * permission or saves at once. The permission results and the save all end in showTip, and the
 * code passed to it picks the message and button shown. saveScreenshot waits until the window has
 * focus before drawing the root layout into a bitmap, and the screenshotSaved flag skips that wait
 * once an image has been saved.
 */
package com.ixbezo.sdk.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.ixbezo.sdk.R;
import com.ixbezo.sdk.util.ImageSaver;
import com.ixbezo.sdk.session.SdkCore;
import com.ixbezo.sdk.session.UserStore;

import java.util.List;

public class GuestPopupActivity
        extends Activity
{
    /**
     * Set the first time an image is saved. After that the focus check in saveScreenshot
     * short-circuits, so later saves draw at once.
     */
    private boolean  screenshotSaved;
    private TextView tipText;
    private Button   tipButton;
    private String   email;
    private String   password;

    private void initViews() {
        ((TextView) findViewById(R.id.email_txt)).setText(email);
        ((TextView) findViewById(R.id.password_txt)).setText(password);
        // With support contact turned off the line is hidden; otherwise it shows the app's support
        // mail address as text and has no click listener.
        if(!SdkCore.getInstance().canContactSupport()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.support_txt)).setText(SdkCore.getInstance().getApp().getSupportMail());
        }
        tipText = findViewById(R.id.tip_txt);
        tipButton = findViewById(R.id.tip_button);
        // Storage permission is only asked for below Android Q, and only when read and write are
        // not both already granted. From Q on, or with both granted, the image is saved straight
        // away.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && !XXPermissions.hasPermission(this, List.of(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            requestStoragePermission();
        } else {
            saveScreenshot(true);
        }
    }

    private void showTip(int statusCode) {
        // A code of -1 means permission was denied for good, and its button just closes the
        // screen. A code of 0 means write access is missing, and its button asks again. A code of
        // 1 means the image was saved; the button is hidden and the screen closes after 3000 ms.
        // Any other value changes nothing.
        switch(statusCode) {
            case -1:
                tipText.setVisibility(View.VISIBLE);
                tipButton.setVisibility(View.VISIBLE);
                tipText.setText(R.string.sep_txt_tip_save_screenshots);
                applyTextColor(tipText, R.color.sep_color_loginout);
                tipButton.setText(R.string.sep_btn_confim_and_save);
                applyButtonBackground(tipButton, R.drawable.sep_selector_signin);
                tipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                break;

            case 0:
                tipText.setVisibility(View.VISIBLE);
                tipButton.setVisibility(View.VISIBLE);
                tipText.setText(R.string.sep_txt_need_store_permission);
                applyTextColor(tipText, R.color.sep_color_signin);
                tipButton.setText(R.string.sep_btn_save);
                applyButtonBackground(tipButton, R.drawable.sep_selector_signup);
                tipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestStoragePermission();
                    }
                });
                break;

            case 1:
                tipText.setVisibility(View.VISIBLE);
                tipButton.setVisibility(View.GONE);
                tipText.setText(R.string.sep_txt_account_save_tip);
                applyTextColor(tipText, R.color.sep_color_playgame);
                SdkCore.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
                break;

            default:
                break;
        }
    }

    private void applyButtonBackground(Button button, int resourceId) {
        // Activity.getDrawable exists only from Lollipop on, so older systems go through
        // Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setBackground(getDrawable(resourceId));
        } else {
            button.setBackground(getResources().getDrawable(resourceId));
        }
    }

    private void applyTextColor(TextView textView, int colorResourceId) {
        // Context.getColor exists only from Android M on, so older systems read the color through
        // Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(getColor(colorResourceId));
        } else {
            textView.setTextColor(getResources().getColor(colorResourceId));
        }
    }

    private void saveScreenshot(final boolean warn) {
        SdkCore.getInstance().postDelayed(new Runnable() {
            public void run() {
                // Until the window has focus, the run is posted again 5 ms later. This gives the
                // root layout time to be laid out, so the bitmap below gets a real width and
                // height, since a zero size would make createBitmap throw.
                if(!screenshotSaved && !hasWindowFocus()) {
                    SdkCore.getInstance().postDelayed(this, 5);
                    return;
                }
                screenshotSaved = true;
                LinearLayout layout = findViewById(R.id.guestpopup_root);
                Bitmap screenshot = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(screenshot);
                layout.draw(c);
                // The file name is the current user's id with ".jpg" added, so each guest gets its
                // own image.
                ImageSaver.saveImage(GuestPopupActivity.this, screenshot, UserStore.getInstance().getCurrentUserId() + ".jpg");

                if(warn)
                    showTip(1);
            }
        }, 5);
    }

    private void requestStoragePermission() {
        XXPermissions.with(this)
                .permission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                .permission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        // The image is saved when every permission was granted or when write
                        // access was; only a request that lacks write access falls back to the
                        // permission tip.
                        if(!all && !granted.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showTip(0);
                        } else {
                            saveScreenshot(true);
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        // A permanent denial shows the closing tip. A denial that includes write
                        // access shows the retry tip; if only read was denied, nothing is shown
                        // here.
                        if(never) {
                            showTip(-1);
                        } else if (denied.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showTip(0);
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
        setContentView(R.layout.sep_layout_guestpopup);
        // The extras are read before initViews because initViews puts them straight into the text
        // views.
        email = getIntent().getStringExtra("email");
        password = getIntent().getStringExtra("password");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is ignored, so the screen closes only through the tip button or the timed
        // close after a save.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
