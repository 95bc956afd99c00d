/*
 * Builds and shows a floating logo menu over the game activity. The menu always has an account
 * item and, depending on SDK settings, a support item and a website item. The constructor fixes
 * the item list once. show creates the menu on its first call and only re-shows it afterwards, and
 * each call schedules a red-dot refresh on the account item one second later. Clicks are
 * dispatched by position, so the handler depends on the order in which the constructor added
 * items, and destroy releases the menu and the activity reference.
 */
package com.ixbezo.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixbezo.sdk.R;
import com.ixbezo.sdk.activities.AccountActivity;
import com.ixbezo.sdk.util.StoreNavigator;
import com.ixbezo.sdk.util.StringUtils;
import com.ixbezo.sdk.data.model.App;
import com.ixbezo.sdk.data.model.User;
import com.ixbezo.sdk.session.SdkCore;
import com.ixbezo.sdk.session.UserStore;
import com.yw.game.floatmenu.FloatItem;
import com.yw.game.floatmenu.FloatLogoMenu;
import com.yw.game.floatmenu.FloatMenuView;

import java.util.ArrayList;

public class FloatMenuController
{
    private Activity activity;
    /**
     * Built once in the constructor; index 0 is always the account item, which updateRedDot relies
     * on.
     */
    private final ArrayList<FloatItem> items = new ArrayList<>();
    private FloatLogoMenu menu;

    public FloatMenuController(Activity activity)
    {
        this.activity = activity;
        ArrayList<String> labels = new ArrayList<>();
        labels.add(activity.getString(R.string.sep_txt_uc_account));
        ArrayList<Integer> images = new ArrayList<>();
        images.add(R.drawable.sep_icon_account);

        App app = SdkCore.getInstance().getApp();

        if (SdkCore.getInstance().canContactSupport())
        {
            labels.add(activity.getString(R.string.sep_txt_uc_support));
            images.add(R.drawable.sep_icon_support);
        }
        // The website item needs a non-empty website and a store status other than 2, and it is
        // labelled with the discord string.
        if (!StringUtils.isEmpty(app.getWebsite()) && app.getStoreStatus() != 2)
        {
            labels.add(activity.getString(R.string.sep_txt_uc_discord));
            images.add(R.drawable.sep_icon_discord);
        }

        // Labels and images were appended in matching order, so index i pairs each label with its
        // icon. Both color arguments are black at alpha 0x99, about 60 percent opaque.
        for (int i = 0; i < labels.size(); ++i)
        {
            items.add(new FloatItem(labels.get(i), 0x99000000, 0x99000000, BitmapFactory.decodeResource(SdkCore.getInstance().activity.getResources(), images.get(i))));
        }
    }

    /**
     * Sets the account item to one dot while the current user's bind status is 0 and to zero
     * otherwise; with no current user the count is left unchanged.
     */
    private void updateRedDot()
    {
        FloatItem tab = items.get(0);
        if (tab != null)
        {
            User user = UserStore.getInstance().getCurrentUser();
            if (user != null)
            {
                tab.dotNum = String.valueOf(user.getBindStatus() == 0 ? 1 : 0);
            }
        }
    }

    /**
     * Clears both fields whether or not a menu exists, so a second call only clears fields that
     * are already null.
     */
    public void destroy()
    {
        if (menu != null)
        {
            menu.destoryFloat();
        }
        menu = null;
        activity = null;
    }

    public void hide()
    {
        if (menu != null)
            menu.hide();
    }

    public void show()
    {
        // The builder runs only on the first show or after destroy; later calls reuse the existing
        // menu and its items.
        if (menu == null)
        {
            menu = new FloatLogoMenu.Builder().withActivity(this.activity)
                    .logo(BitmapFactory.decodeResource(SdkCore.getInstance().activity.getResources(), R.drawable.sep_icon_float))
                    .drawCicleMenuBg(true)
                    .backMenuColor(0xFFE4E3E1)
                    .setBgDrawable(SdkCore.getInstance().activity.getResources().getDrawable(R.drawable.sep_shape_float))
                    .setFloatItems(items)
                    .defaultLocation(0)
                    .drawRedPointNum(false).showWithListener(new FloatMenuView.OnMenuClickListener()
                    {
                        public void onItemClick(int pos, String title)
                        {
                            // Position 0 opens AccountActivity from the SDK's activity rather than
                            // from the activity held here.
                            if (pos == 0)
                            {
                                Intent intent = new Intent(SdkCore.getInstance().activity, AccountActivity.class);
                                SdkCore.getInstance().activity.startActivity(intent);
                            }
                            else if (pos == 1)
                            {
                                // Position 1 is the support item when support is enabled and the
                                // website item otherwise. This branch contacts support when a
                                // support mail is set, else opens the website, and does nothing if
                                // neither is set.
                                if (!StringUtils.isEmpty(SdkCore.getInstance().getApp().getSupportMail()))
                                {
                                    StoreNavigator.contactSupport(activity);
                                }
                                else
                                {
                                    if (TextUtils.isEmpty(SdkCore.getInstance().getApp().getWebsite()))
                                    {
                                        return;
                                    }
                                    StoreNavigator.openUrl(SdkCore.getInstance().activity, SdkCore.getInstance().getApp().getWebsite());
                                }
                            }
                            else if (pos == 2)
                            {
                                // Position 2 exists only when both the support and website items
                                // were added, so it is always the website item.
                                StoreNavigator.openUrl(SdkCore.getInstance().activity, SdkCore.getInstance().getApp().getWebsite());
                            }
                        }

                        public void dismiss()
                        {
                        }
                    });

        }
        else
        {
            menu.show();
        }
        // Runs on the main looper after 1000 ms, so the account item's dot count is refreshed each
        // time the menu is shown.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable task = new Runnable()
        {
            public void run()
            {
                updateRedDot();
            }
        };
        handler.postDelayed(task, 1000L);
    }
}
