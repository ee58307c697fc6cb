/*
 * Binds a list of transaction records to rows of a list view, and each row shows a title, a
 * formatted time, a signed coin amount and a status label. The adapter keeps the caller's list by
 * reference. getCount and getView read that list on every call, so the caller must refresh the
 * list view after changing it. Row positions also serve as item ids.
 */
package com.cw.gamebox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.common.TimeUtil;
import com.cw.gamebox.model.TransactionRecord;

import java.util.List;

/**
 * 交易记录列表：名称、时间、E 币变化（充值 +，消费 -）和状态。
 */
public class TransactionAdapter extends BaseAdapter {

    /**
     * Not copied; if another thread changes the list while the view is laying out, the size and
     * the rows can disagree.
     */
    private final List<TransactionRecord> records;

    public TransactionAdapter(List<TransactionRecord> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so an item's id changes when items are inserted or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row from the list is reused as is. A new row is inflated with attachToRoot
        // false, so the list adds the view itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_transaction, parent, false);
        }
        TransactionRecord record = records.get(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.item_name);
        TextView timeView = (TextView) convertView.findViewById(R.id.item_time);
        TextView ecoinView = (TextView) convertView.findViewById(R.id.item_ecoin);
        TextView statusView = (TextView) convertView.findViewById(R.id.item_status);

        // The name is used when the title is null or empty. If the name is also null, the row
        // shows an empty string.
        String title = record.getTitle() == null || record.getTitle().length() == 0 ? record.getName() : record.getTitle();
        nameView.setText(title == null ? "" : title);
        timeView.setText(record.getTime() == null ? "" : TimeUtil.format(record.getTime(), "yyyy-MM-dd HH:mm"));
        // Type 1 gets "+", type 2 gets "-", and any other type gets no sign. For example, type 2
        // with coins 30 shows "-30", and a null amount with type 1 shows "+0".
        String prefix = record.getType() == 1 ? "+" : record.getType() == 2 ? "-" : "";
        ecoinView.setText(prefix + (record.getEcoin() == null ? "0" : record.getEcoin()));
        // Only -1, 0 and 1 have their own labels (failed, awaiting payment, succeeded); every
        // other status value falls to the unknown label.
        switch (record.getStatus()) {
            case -1:
                statusView.setText("交易失败");
                break;
            case 0:
                statusView.setText("等待支付");
                break;
            case 1:
                statusView.setText("交易成功");
                break;
            default:
                statusView.setText("未知状态");
        }
        return convertView;
    }
}
