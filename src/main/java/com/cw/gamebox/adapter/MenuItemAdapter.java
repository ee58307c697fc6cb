/*
 * Shows the MenuGroup sub-menu names as popup rows, leaving inflation and view recycling to
 * ArrayAdapter.
 */
package com.cw.gamebox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.model.MenuGroup;

import java.util.List;

/**
 * 订阅号底部菜单的子菜单弹出列表: 每行显示子菜单名, textViewId 为行内显示名称的 TextView。
 */
public class MenuItemAdapter extends ArrayAdapter<MenuGroup> {
    private final int textViewId;

    public MenuItemAdapter(Context context, int textViewId, List<MenuGroup> subMenus) {
        super(context, R.layout.popupwindow_list_item, textViewId, subMenus);
        this.textViewId = textViewId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class first sets the text view to the item's toString(); the name is then
        // written over it, so the row shows getName().
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(textViewId)).setText(getItem(position).getName());
        return view;
    }
}
