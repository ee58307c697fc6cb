/*
 * Shows a list of strings as popup rows, with ArrayAdapter putting each string into
 * popupwindow_list_item_tv.
 */
package com.cw.gamebox.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cw.gamebox.R;

import java.util.List;

/**
 * 顶栏弹出菜单的文字项。
 */
public class MenuAdapter extends ArrayAdapter<String> {

    public MenuAdapter(Context context, List<String> items) {
        super(context, R.layout.popupwindow_list_item, R.id.popupwindow_list_item_tv, items);
    }
}
