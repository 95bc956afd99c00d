/*
 * Popup list of stored accounts: tapping a row selects that user through the adapter and closes
 * the popup, and closing reports the last selected position to the listener.
 */
package com.ixbezo.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixbezo.sdk.R;

public class UserListPopup extends PopupWindow implements AdapterView.OnItemClickListener
{
    private final Context context;
    private ListView listView;
    private UserListAdapter adapter;
    private UserListAdapter.UserSelectListener listener;
    private int selectedPosition;

    public UserListPopup(Context context)
    {
        super(context);
        this.context = context;
        // setAdapter must be called after construction, since the list view is created here
        // without an adapter.
        setupView();
    }

    private void setupView()
    {
        View view = LayoutInflater.from(context).inflate(R.layout.sep_layout_user_list, null);
        setContentView(view);
        setFocusable(true);
        listView = view.findViewById(R.id.account_list_view);
        listView.setOnItemClickListener(this);
    }

    private void selectItem(int position)
    {
        selectedPosition = position;
        if (adapter != null)
        {
            adapter.selectUser(position);
        }
    }

    public void setOnUserSelectListener(UserListAdapter.UserSelectListener listener)
    {
        this.listener = listener;
    }

    public void setAdapter(UserListAdapter adapter)
    {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        if (listener != null)
        {
            listener.onUserSelected(selectedPosition);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Selection runs before dismiss so the listener receives the newly tapped position.
        selectItem(position);
        dismiss();
    }
}
