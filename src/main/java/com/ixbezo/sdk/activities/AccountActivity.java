/*
 * Shows the current user's account screen and routes to the other account screens. onCreate sets a
 * full-screen, title-less layout and then initViews, which wires each button, builds the user-list
 * popup and fills in the user's details through refreshUserInfo. Tapping the account row opens or
 * closes the popup through setExpanded, and the expanded field holds that state. Picking a user in
 * the popup calls back into onUserSelected, which closes the list and redraws the details for the
 * user that is now current.
 */
package com.ixbezo.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.ixbezo.sdk.R;
import com.ixbezo.sdk.account.TokenLoginTask;
import com.ixbezo.sdk.data.model.User;
import com.ixbezo.sdk.util.StoreNavigator;
import com.ixbezo.sdk.session.GuestManager;
import com.ixbezo.sdk.session.SdkCore;
import com.ixbezo.sdk.session.UserStore;
import com.ixbezo.sdk.ui.UserListAdapter;
import com.ixbezo.sdk.ui.UserListPopup;

public class AccountActivity
        extends Activity
        implements UserListAdapter.UserSelectListener
{
    private RelativeLayout accountLayout;
    private UserListPopup popupWindow;
    private ImageView arrowIcon;
    /**
     * Starts false because the popup is not shown until the account row is tapped; setExpanded is
     * the only method that changes it.
     */
    private boolean    expanded = false;

    private void initViews() {
        arrowIcon = findViewById(R.id.arrow_down);

        // The support link is hidden outright when support contact is not allowed, so a listener
        // is only attached when it can be used.
        if(!SdkCore.getInstance().canContactSupport()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoreNavigator.contactSupport(AccountActivity.this);
                }
            });
        }
        findViewById(R.id.play_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a token login for the current user and passes the callback held by
                // GuestManager, so the result goes to that shared callback and not to this screen.
                new TokenLoginTask(AccountActivity.this, GuestManager.getInstance().getCallback()).execute();
            }
        });
        accountLayout = findViewById(R.id.account_layout);
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!expanded);
            }
        });
        findViewById(R.id.bind_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this, ConnectActivity.class);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.reset_pwd_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest account has no password to change, so it gets a toast and stays here;
                // any other user moves to PassActivity and this screen closes.
                if (UserStore.getInstance().isGuestId(UserStore.getInstance().getCurrentUserId()))
                    ToastUtils.show(R.string.sep_txt_guest_user_cannot_change_pwd);
                else {
                    Intent intent = new Intent(AccountActivity.this, PassActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        TextView logoutBtn = findViewById(R.id.logout_button);
        logoutBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The popup reports picks back to this activity through the listener, so onUserSelected
        // runs for every selection.
        UserListAdapter adapter = new UserListAdapter(this);
        popupWindow = new UserListPopup(this);
        popupWindow.setAdapter(adapter);
        popupWindow.setOnUserSelectListener(this);
        popupWindow.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Activity.getDrawable exists only from Lollipop on; older systems take the drawable from
        // Resources instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            popupWindow.setBackgroundDrawable(getDrawable(R.drawable.sep_shape_bg));
        else
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.sep_shape_bg));
        popupWindow.update();
        // Runs last because it may find no current user and finish the screen, which should only
        // happen once all views are set up.
        refreshUserInfo();
    }

    private void setExpanded(boolean e) {
        expanded = e;
        // Opening swaps in the up arrow and the plain background, then drops the list just below
        // the account row, raised by 2 pixels so it meets the row's edge.
        if (expanded) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                arrowIcon.setImageDrawable(getDrawable(R.drawable.sep_icon_up));
            else
                arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.sep_icon_up));

            accountLayout.setBackgroundResource(R.drawable.sep_shape_bg);
            popupWindow.showAsDropDown(accountLayout, 0, -2);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                arrowIcon.setImageDrawable(getDrawable(R.drawable.sep_icon_down));
            else
                arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.sep_icon_down));

            // Closing only restores the down arrow and the selector background; the popup itself
            // is not touched here.
            accountLayout.setBackgroundResource(R.drawable.sep_selector_bg);
        }
    }

    private void refreshUserInfo() {
        User user = UserStore.getInstance().getCurrentUser();
        // With no current user there is nothing to show, so the screen goes back to MainActivity
        // and closes itself.
        if (user != null) {
            int    bindStatus = user.getBindStatus();
            String showName = user.getShowName();
            // A status of 0 or 1 shows the bind button and hides password reset; any other value,
            // for example 2, does the reverse.
            if (bindStatus == 0 || bindStatus == 1) {
                findViewById(R.id.bind_button).setVisibility(View.VISIBLE);
                findViewById(R.id.reset_pwd_button).setVisibility(View.GONE);
            } else {
                String email = getString(R.string.sep_txt_already_conect_email);
                if (bindStatus == 2)
                    email = user.getEmail();
                findViewById(R.id.bind_button).setVisibility(View.GONE);
                findViewById(R.id.reset_pwd_button).setVisibility(View.VISIBLE);
            }
            ((TextView) findViewById(R.id.user_name)).setText(showName);
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onUserSelected(int position) {
        // The list is closed before the details are redrawn, so the arrow and background return to
        // their collapsed state for the newly chosen user.
        setExpanded(false);
        refreshUserInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.sep_layout_accountlist);

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key skips the superclass handler, so the default back handling never starts and
        // the screen is left only through its own buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
