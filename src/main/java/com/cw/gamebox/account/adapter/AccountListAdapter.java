/*
 * Adapts a caller-owned list of account names to rows, each with a name and a delete icon. Taps
 * are not handled here. Each one is sent as a message carrying the row position to the Handler the
 * caller supplied, and the caller updates the list and the view.
 */
package com.cw.gamebox.account.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.common.AccountFileReader;

import java.util.List;

/**
 * 登录页用户名下拉框里保存过的帐号。点一行发消息 1（selIndex），点删除发消息 2（delIndex）给登录页的 Handler，
 * 删除时同时从帐号文件里去掉该帐号。
 */
public class AccountListAdapter extends BaseAdapter {

    private final Context context;
    private final Handler handler;
    private final List<String> accounts;

    public AccountListAdapter(Context context, Handler handler, List<String> accounts) {
        this.context = context;
        this.handler = handler;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an earlier row is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and only new rows are inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_account_list, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.account_item_name);
        ImageView deleteView = (ImageView) convertView.findViewById(R.id.account_item_delete);
        nameView.setText(accounts.get(position));
        // Listeners are rebound on every call, because a recycled row still holds the listener for
        // the position it last showed.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(1, "selIndex", position);
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is removed from the file before the message is sent. The list itself
                // is not changed here, so the receiver of message 2 must remove that index and
                // refresh, or getCount stays stale.
                new AccountFileReader(context).removeAccount(accounts.get(position));
                send(2, "delIndex", position);
            }
        });
        return convertView;
    }

    private void send(int what, String key, int index) {
        // obtainMessage takes a message from the Handler's pool. The index travels in the data
        // bundle under the given key.
        Message msg = handler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putInt(key, index);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
