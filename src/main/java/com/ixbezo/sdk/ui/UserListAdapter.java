/*
 * Adapts the accounts held by UserStore to list rows, reading the store on every call instead of
 * keeping its own copy. Each row shows the user's display name. The row whose user id matches the
 * current user id gets a light grey background instead of white. selectUser changes the current
 * user id in memory and redraws the list.
 */
package com.ixbezo.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbezo.sdk.R;
import com.ixbezo.sdk.util.LogUtils;
import com.ixbezo.sdk.data.model.User;
import com.ixbezo.sdk.session.UserStore;

public class UserListAdapter extends BaseAdapter
{
    /**
     * Receives the position of a chosen row.
     */
    public interface UserSelectListener
    {
        void onUserSelected(int position);
    }

    private final LayoutInflater inflater;

    public UserListAdapter(Context context)
    {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * An out-of-range position changes nothing, and the selection is not written to preferences
     * here.
     */
    public void selectUser(int position)
    {
        User item = UserStore.getInstance().getUser(position);
        if (item != null)
        {
            UserStore.getInstance().setCurrentUserId(item.getUserId());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return UserStore.getInstance().getUsers().size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null when the store is empty or the position is out of range.
        if (getCount() > 0)
            return UserStore.getInstance().getUser(position);
        else
        {
            return null;
        }
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        ViewHolder holder;
        // A new row caches its name view in a ViewHolder stored as the view tag, so recycled rows
        // skip the lookup.
        if (view == null)
        {
            holder = new ViewHolder();
            try
            {
                view = inflater.inflate(R.layout.sep_layout_user, null);
                ImageView headImage = view.findViewById(R.id.head_img);
                holder.nameView = view.findViewById(R.id.user_name);
                view.setTag(holder);
            }
            catch (Exception ex)
            {
                LogUtils.error(ex.getLocalizedMessage());
            }
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        User user = UserStore.getInstance().getUser(position);
        if (user != null)
        {
            try
            {
                holder.nameView.setText(user.getShowName());
            }
            catch (Exception ex)
            {
                LogUtils.error(ex.getLocalizedMessage());
            }
            // The highlight compares user ids against UserStore's current id, so after selectUser
            // and notifyDataSetChanged it moves to the chosen row.
            final boolean isSelected = user.getUserId().equals(UserStore.getInstance().getCurrentUserId());
            view.setBackgroundColor(isSelected ? (0xFFEFEFF4) : Color.WHITE);
        }
        return view;
    }

    class ViewHolder
    {
        TextView nameView;
    }
}
