/*
 * Lists MsgModel messages with receive time, title, content and an optional image, and opens a
 * message's target through Navigator when its row is tapped. Each row view carries its current
 * message as the view tag, and the adapter, as the row's click listener, reads it back in onClick.
 */
package com.cw.gamebox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.model.gson.MsgModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 订阅号消息记录: 每条显示接收时间、标题、图片和内容, 点击打开消息的目标(Navigator)。
 */
public class MessageAdapter extends BaseAdapter implements View.OnClickListener {

    /** 订阅号消息页实现的标记接口 */
    public interface MessageAdapterListener {
    }

    /**
     * Used both to inflate rows and as the context Navigator opens from.
     */
    private final Context context;
    private final List<MsgModel> messages;

    public MessageAdapter(Context context, List<MsgModel> messages, MessageAdapterListener listener) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_message_detail, parent, false);
            // One click listener per row view, set at inflation; the message is found later
            // through the tag.
            convertView.setOnClickListener(this);
        }
        // The time shown is the absolute value of getReceivetime(), which DateFormat reads as
        // milliseconds since the epoch and formats as year-month-day hour:minute.
        MsgModel msg = messages.get(position);
        // Retagged on each bind so a recycled row opens the message it now shows.
        convertView.setTag(msg);
        ((TextView) convertView.findViewById(R.id.item_time)).setText(
                DateFormat.format("yyyy-MM-dd HH:mm", Math.abs(msg.getReceivetime())));
        // A missing body gives an empty title and content and hides the image.
        MsgModel.BodyModel body = msg.getBody();
        TextView title = (TextView) convertView.findViewById(R.id.item_title);
        TextView content = (TextView) convertView.findViewById(R.id.item_content);
        ImageView image = (ImageView) convertView.findViewById(R.id.item_image);
        title.setText(body == null ? "" : body.getTitle());
        content.setText(body == null ? "" : body.getCont());
        // The image view is shown only for a non-empty url and hidden otherwise, so a recycled row
        // does not keep an earlier message's picture area.
        if (body != null && !TextUtils.isEmpty(body.getImgurl())) {
            image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(body.getImgurl(), image);
        } else {
            image.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        MsgModel msg = (MsgModel) v.getTag();
        // A row with no message or no target does nothing when tapped.
        if (msg != null && msg.getTo() != null) {
            // Only the target's type and data vary; the other arguments are always two nulls and
            // "0".
            Navigator.open(context, null, null, msg.getTo().getType(), msg.getTo().getData(), "0");
        }
    }
}
