/*
 * Adapts the quantity-and-price options of a week or month card to a popup list, one text row per
 * option, formatted through a string resource with the quantity and the price.
 */
package com.cw.gamebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.model.MonthCard;

import java.util.List;

/**
 * The quantities a week/month card is sold in, one row each ("N张 ¥price").
 */
public class ChooseNumAdapter extends BaseAdapter {

    private final Context context;
    private List<MonthCard.CardOption> options;

    public ChooseNumAdapter(Context context, List<MonthCard.CardOption> options) {
        this.context = context;
        this.options = options;
    }

    public void setData(List<MonthCard.CardOption> options) {
        // Only swaps the list; the caller calls notifyDataSetChanged for the popup to redraw. A
        // null list shows as empty.
        this.options = options;
    }

    @Override
    public int getCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null.
        return position >= 0 && position < getCount() ? options.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.popupwindow_list_item, parent, false);
        }
        // The row text comes from string_weekmonth_card_option with the quantity first and the
        // price second.
        MonthCard.CardOption option = options.get(position);
        ((TextView) convertView.findViewById(R.id.popupwindow_list_item_tv)).setText(
                context.getString(R.string.string_weekmonth_card_option, option.getQuantity(), option.getPrice()));
        return convertView;
    }
}
