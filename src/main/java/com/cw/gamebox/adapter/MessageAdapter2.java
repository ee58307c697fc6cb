/*
 * Lists MessageItem notices as a nickname followed by an action phrase, with the content and time.
 * Taps go to OnMessageItemListener depending on which view was tapped. The row layout, nickname
 * and original-post views each carry the item under R.id.item_tag and share the adapter as their
 * click listener. The action phrase comes from the item's type code through actionText.
 */
package com.cw.gamebox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.model.MessageItem;

import java.util.List;

/**
 * 帖子消息列表：谁对我的帖子做了什么（评论、回复、点赞）、内容和时间。
 * 点整行交给 onItemClick，点发送人交给 openUserHomepage，点“查看原帖”交给 onEssayClick。
 */
public class MessageAdapter2 extends BaseAdapter implements View.OnClickListener {

    public interface OnMessageItemListener {
        void openUserHomepage(MessageItem item);

        void onItemClick(MessageItem item);

        void onEssayClick(MessageItem item);

        void onVipClick(MessageItem item);
    }

    private final List<MessageItem> items;
    private final OnMessageItemListener listener;

    public MessageAdapter2(List<MessageItem> items, OnMessageItemListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the message ids rather than positions.
        return items.get(position).getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_article_message, parent, false);
            // Listeners are set once at inflation; the tags below are refreshed on every bind, so
            // a recycled row reports its current item.
            convertView.findViewById(R.id.item_layout).setOnClickListener(this);
            convertView.findViewById(R.id.item_nickname).setOnClickListener(this);
            convertView.findViewById(R.id.item_original).setOnClickListener(this);
        }
        // The nickname and the action phrase are joined with nothing between them, so the phrase's
        // resource text supplies any spacing.
        MessageItem item = items.get(position);
        convertView.findViewById(R.id.item_layout).setTag(R.id.item_tag, item);
        convertView.findViewById(R.id.item_nickname).setTag(R.id.item_tag, item);
        convertView.findViewById(R.id.item_original).setTag(R.id.item_tag, item);
        ((TextView) convertView.findViewById(R.id.item_nickname)).setText(item.getNickname() + actionText(parent, item.getType()));
        ((TextView) convertView.findViewById(R.id.item_reply_content)).setText(item.getContent());
        ((TextView) convertView.findViewById(R.id.item_time)).setText(item.getTime());
        return convertView;
    }

    /** 1、2 评论，3–6、14 回复，7–9 点赞，其他为系统通知。 */
    private String actionText(ViewGroup parent, int type) {
        // Types 1 and 2 are comments; 3 to 6 and 14 are replies; 7 to 9 are likes. Any other
        // value, such as 10, falls to the notice text.
        switch (type) {
            case 1:
            case 2:
                return parent.getContext().getString(R.string.message_commented_your_essay);
            case 3:
            case 4:
            case 5:
            case 6:
            case 14:
                return parent.getContext().getString(R.string.message_replied_you);
            case 7:
            case 8:
            case 9:
                return parent.getContext().getString(R.string.message_liked_you);
            default:
                return parent.getContext().getString(R.string.message_notice);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.item_tag);
        // A tap without a MessageItem tag, or with no listener, is ignored.
        if (listener == null || !(tag instanceof MessageItem)) return;
        MessageItem item = (MessageItem) tag;
        // The nickname opens the sender's home page and the original-post view opens the post. The
        // row layout, or any other tagged view, goes to onItemClick.
        if (v.getId() == R.id.item_nickname) {
            listener.openUserHomepage(item);
        } else if (v.getId() == R.id.item_original) {
            listener.onEssayClick(item);
        } else {
            listener.onItemClick(item);
        }
    }
}
