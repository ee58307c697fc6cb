/*
 * Lists share channels, one row per ShareType with an icon and a name, and reports a tapped row's
 * ShareType to the listener. The four known channel strings map to fixed drawables and string
 * resources. Any other channel shows its raw text with no icon. A null list gives zero rows.
 */
package com.cw.gamebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.model.ShareType;

import java.util.List;

/**
 * 分享方式列表：每个渠道一行（图标 + 名称），点击一行交给 ShareTypeClickListener。
 * 渠道名是 /share/types 返回的 channel（qqfriend、qqzone、wxfriend、wxcircle），不认识的渠道直接显示 channel。
 */
public class ShareTypeAdapter extends BaseAdapter {

    /** 分享渠道的点击 */
    public interface ShareTypeClickListener {
        void onShareTypeClick(ShareType type);
    }

    private final Context context;
    private final List<ShareType> shareTypes;
    private final ShareTypeClickListener listener;

    public ShareTypeAdapter(Context context, List<ShareType> shareTypes, ShareTypeClickListener listener) {
        this.context = context;
        this.shareTypes = shareTypes;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return shareTypes == null ? 0 : shareTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return shareTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_type, parent, false);
        }
        final ShareType type = shareTypes.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.share_type_icon);
        TextView name = (TextView) convertView.findViewById(R.id.share_type_name);
        // Comparing with constant.equals(channel) lets a null channel fall through to the unknown
        // case, which shows an empty name.
        String channel = type.getChannel();
        if ("qqfriend".equals(channel)) {
            icon.setImageResource(R.drawable.share_type_qqfriend);
            name.setText(R.string.share_type_qqfriend);
        } else if ("qqzone".equals(channel)) {
            icon.setImageResource(R.drawable.share_type_qqzone);
            name.setText(R.string.share_type_qqzone);
        } else if ("wxfriend".equals(channel)) {
            icon.setImageResource(R.drawable.share_type_wxfriend);
            name.setText(R.string.share_type_wxfriend);
        } else if ("wxcircle".equals(channel)) {
            icon.setImageResource(R.drawable.share_type_wxcircle);
            name.setText(R.string.share_type_wxcircle);
        } else {
            // Clearing the icon matters for recycled rows, which may still hold a known channel's
            // drawable.
            icon.setImageDrawable(null);
            name.setText(channel);
        }
        // A new listener is set on each bind so that it closes over this row's type, replacing a
        // recycled row's old one. With a null listener field, taps do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareTypeClick(type);
                }
            }
        });
        return convertView;
    }
}
