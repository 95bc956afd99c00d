/*
 * Signs a player in by one of three routes: login resumes a stored account by token, opens
 * MainActivity when the store is enabled, or registers a throwaway guest account with random
 * credentials. The callback passed to login is kept in a shared field. The relay in
 * startGuestLogin forwards results to whatever callback that field holds when the register task
 * answers, so login should run before startGuestLogin. After a guest registration succeeds,
 * GuestPopupActivity is started with the generated email and password.
 */
package com.ixbezo.sdk.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixbezo.sdk.IxbeZoCallback.ILoginCallBack;
import com.ixbezo.sdk.account.EmailRegisterTask;
import com.ixbezo.sdk.account.TokenLoginTask;
import com.ixbezo.sdk.activities.GuestPopupActivity;
import com.ixbezo.sdk.activities.MainActivity;
import com.ixbezo.sdk.util.StringUtils;
import com.ixbezo.sdk.data.model.User;

public class GuestManager
{
    /**
     * Double-checked lazy creation: the volatile field lets threads that skip the lock still see a
     * fully built instance.
     */
    public static GuestManager getInstance()
    {
        if (instance == null)
        {
            synchronized (GuestManager.class)
            {
                if (instance == null)
                {
                    instance = new GuestManager();
                }
            }
        }
        return instance;
    }

    public void onRelease()
    {
    }

    private static volatile GuestManager instance;
    private ILoginCallBack callback;

    private GuestManager()
    {
    }

    /**
     * The context must be an Activity, since it is cast before finish is called; a null context
     * does nothing.
     */
    public void closeActivity(Context context)
    {
        if (context != null)
        {
            Activity activity = (Activity) context;
            activity.finish();
        }
    }

    /**
     * A null context or callback returns without reporting anything, while an uninitialized SDK
     * reports loginError and keeps the previous callback.
     */
    public void login(Context context, ILoginCallBack callback)
    {
        if (callback == null || context == null)
        {
            return;
        }
        if (!SdkCore.getInstance().isInitialized())
        {
            if (callback != null)
            {
                callback.loginError();
            }
            return;
        }
        this.callback = callback;
        // The current user comes from UserStore, so a returning player is found only if
        // UserStore.init has already loaded the saved accounts.
        User user = UserStore.getInstance().getCurrentUser();
        if (user != null)
        {
            (new TokenLoginTask(context, this.callback, false)).execute();
        }
        else if (SdkCore.getInstance().isStoreEnabled())
        {
            openMainActivity(context);
        }
        else
        {
            startGuestLogin(context, false);
        }
    }

    public void startGuestLogin(final Context context, final boolean isRegister)
    {
        String guestName = StringUtils.randomPrefix(1, false) + StringUtils.randomString(9, false);
        final String email = guestName + "@" + SdkCore.getInstance().getAppId() + ".com";
        final String pwd = StringUtils.randomString(6, true);
        // The anonymous callback relays to the stored callback field rather than to a captured
        // parameter, so results go to the caller of the most recent login.
        new EmailRegisterTask(context, new ILoginCallBack()
        {
            @Override
            public void loginError()
            {
                if (callback != null)
                {
                    callback.loginError();
                }
            }

            @Override
            public void loginSuccess(User user)
            {
                if (callback != null)
                {
                    callback.loginSuccess(user);
                }

                Intent intent = new Intent(context, GuestPopupActivity.class);
                intent.putExtra("email", email);
                intent.putExtra("password", pwd);
                context.startActivity(intent);
                // The calling screen is closed only after the popup has been started, so the popup
                // opens from a context that is still live.
                if (isRegister)
                {
                    closeActivity(context);
                }
            }

            @Override
            public void loginFail(User user)
            {
                // Retries with new credentials. Any other failure reaches the callback.
                if (user != null && user.getErrorCode() == 28)//错误码为28时重新请求一次
                {
                    startGuestLogin(context, isRegister);
                }
                else if (callback != null)
                {
                    callback.loginFail(user);
                }
            }
        }, false).execute(email, pwd, "isguest");
    }

    public ILoginCallBack getCallback()
    {
        return this.callback;
    }

    public void openMainActivity(Context context)
    {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }
}
