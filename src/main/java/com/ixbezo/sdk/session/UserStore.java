/*
 * Keeps the known accounts, the current user id and the ids of guest accounts, both in memory and
 * in SharedPreferences. init loads these three values back from preferences and must run before
 * any save, because persist writes through the context it stores. recordLogin and saveUser update
 * the lists, make the user current and write everything through persist. setCurrentUserId changes
 * memory only, and the new id is stored at the next save.
 */
package com.ixbezo.sdk.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixbezo.sdk.util.JsonParser2;
import com.ixbezo.sdk.util.PrefsUtils;
import com.ixbezo.sdk.util.StringUtils;
import com.ixbezo.sdk.data.model.User;

import java.util.ArrayList;

/**
 * 用户列表缓存
 */
public class UserStore
{
    private static volatile UserStore mInstance;
    private Context mContext;
    private ArrayList<User> userList;
    private ArrayList<String> guestUserIdList;
    private String curUserId;

    /**
     * Replaces every entry that has the same user id in place, which keeps the list order; only an
     * id not yet in the list is appended. The user id must not be null.
     */
    private void addItem(User user)
    {
        boolean added = false;
        for (int i = 0; i < userList.size(); i++)
        {
            String userId = user.getUserId();
            if (userId.equals(userList.get(i).getUserId()))
            {
                userList.set(i, user);
                added = true;
            }
        }
        if (!added)
        {
            userList.add(user);
        }
    }

    /**
     * Keeps guest ids unique, so an id recorded twice is stored only once.
     */
    private void addGuestUserId(String userId)
    {
        if (!guestUserIdList.contains(userId))
        {
            guestUserIdList.add(userId);
        }
    }

    private UserStore()
    {
    }

    public static UserStore getInstance()
    {
        if (null == mInstance)
        {
            synchronized (UserStore.class)
            {
                if (null == mInstance)
                {
                    // All fields are filled before the volatile field is assigned, so no thread
                    // can see an instance whose lists are null.
                    UserStore store = new UserStore();
                    store.curUserId = "";
                    store.userList = new ArrayList<>();
                    store.guestUserIdList = new ArrayList<>();
                    mInstance = store;
                }
            }
        }
        return mInstance;
    }

    private void removeGuestUserId(String userId)
    {
        if (guestUserIdList.contains(userId))
        {
            guestUserIdList.remove(userId);
        }
    }

    /**
     * Needs init to have set mContext. An empty id or empty user list writes nothing, so a value
     * stored earlier stays; the guest list is always written. commit writes synchronously.
     */
    private void persist()
    {
        SharedPreferences.Editor editor = PrefsUtils.getEditor(mContext);
        if (!StringUtils.isEmpty(curUserId))
        {
            editor.putString("sep_curuser", curUserId);
        }
        if (userList.size() > 0)
        {
            editor.putString("sep_userlist", JsonParser2.toJson(userList));
        }
        editor.putString("sep_guestuserlist", JsonParser2.toJson(guestUserIdList));
        editor.putString("sep_sdkver", "1.0.0");
        editor.commit();
    }

    /**
     * Returns null for a position outside 0..size-1 instead of throwing; with three users,
     * position 3 gives null.
     */
    public User getUser(int position)
    {
        User user = null;
        if (position >= 0 && position < userList.size())
        {
            user = userList.get(position);
        }
        return user;
    }

    public String getCurrentUserId()
    {
        return curUserId;
    }

    /**
     * A key that is absent or empty leaves the matching in-memory value as it is, while a stored
     * list replaces the current list object entirely.
     */
    public void init(Context context)
    {
        mContext = context;

        String userId = PrefsUtils.getString(context, "sep_curuser", "");
        if (!StringUtils.isEmpty(userId))
        {
            setCurrentUserId(userId);
        }

        String guestUsersStr = PrefsUtils.getString(context, "sep_guestuserlist", "");
        if (!StringUtils.isEmpty(guestUsersStr))
        {
            guestUserIdList = new Gson().fromJson(guestUsersStr,
                    new TypeToken<ArrayList<String>>()
                    {
                    }.getType());
        }
        String usersStr = PrefsUtils.getString(context, "sep_userlist", "");
        if (!StringUtils.isEmpty(usersStr))
        {
            userList = new Gson().fromJson(usersStr,
                    new TypeToken<ArrayList<User>>()
                    {
                    }.getType());
        }
    }

    /**
     * A guest login adds the id to the guest list. A non-guest login of an id recorded as a guest
     * removes that id, so the account stops counting as a guest. In both cases the user is then
     * saved as the current user.
     */
    public void recordLogin(User user, boolean isGuestUser)
    {
        if (isGuestUser)
        {
            addGuestUserId(user.getUserId());
        }
        else
        {
            if (isGuestId(user.getUserId()))
            {
                removeGuestUserId(user.getUserId());
            }
        }
        saveUser(user);
    }

    public User getCurrentUser()
    {
        return findUser(curUserId);
    }

    /**
     * Linear search by id that returns null for a null or empty id, an empty list, or no match.
     */
    public User findUser(String userId)
    {
        if (userList.size() > 0 && !TextUtils.isEmpty(userId))
        {
            for (User user : userList)
            {
                if (userId.equals(user.getUserId()))
                {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Makes the user current, inserts it or replaces it by id, then writes all three values to
     * preferences in a single commit.
     */
    public void saveUser(User user)
    {
        setCurrentUserId(user.getUserId());
        addItem(user);
        persist();
    }

    public int getGuestCount()
    {
        return guestUserIdList.size();
    }

    public boolean isGuestId(String userId)
    {
        return guestUserIdList.contains(userId);
    }

    /**
     * Returns the live list, not a copy, so callers see later saves and any change they make
     * alters the store.
     */
    public ArrayList<User> getUsers()
    {
        return userList;
    }

    /**
     * Changes memory only; the value reaches preferences at the next persist.
     */
    public void setCurrentUserId(String userId)
    {
        curUserId = userId;
    }
}
