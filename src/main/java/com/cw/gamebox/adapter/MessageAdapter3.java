/*
 * Binds ArticleMessage rows into a ListView and hands the tapped row's message to the listener.
 * Each row shows a title, author, labels, comment and read counts, an author icon and an image.
 * The list is kept by reference, so the caller's changes show after notifyDataSetChanged.
 */
package com.cw.gamebox.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.model.ArticleMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 消息卡片的文章列表: 标题、作者、标签、评论数和阅读数、图片, 点击交给 MessageItemListener。
 */
public class MessageAdapter3 extends BaseAdapter implements View.OnClickListener {

    public interface MessageItemListener {
        void onItemClick(ArticleMessage message);
    }

    private final List<ArticleMessage> messages;
    private final MessageItemListener listener;

    public MessageAdapter3(List<ArticleMessage> messages, MessageItemListener listener) {
        this.messages = messages;
        this.listener = listener;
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_message_archives, parent, false);
            // The click listener is attached only when the row is first inflated, and recycled
            // rows keep it. The tag set below tells onClick which message the row now holds.
            convertView.findViewById(R.id.item_layout).setOnClickListener(this);
        }
        ArticleMessage item = messages.get(position);
        // The row is re-tagged on every bind, so a recycled row reports its current message rather
        // than the one it first showed.
        convertView.findViewById(R.id.item_layout).setTag(item);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(item.getTitle() == null ? "" : item.getTitle());
        ((TextView) convertView.findViewById(R.id.item_author)).setText(item.getAuthor() == null ? "" : item.getAuthor());
        ((TextView) convertView.findViewById(R.id.item_comment_count)).setText(Integer.toString(item.getCommentCount()));
        ((TextView) convertView.findViewById(R.id.item_read_count)).setText(Integer.toString(item.getReadCount()));
        TextView labels = (TextView) convertView.findViewById(R.id.item_labels);
        // Both null and empty labels collapse the label view.
        labels.setVisibility(TextUtils.isEmpty(item.getLabels()) ? View.GONE : View.VISIBLE);
        labels.setText(item.getLabels());
        // Each bind starts a load of this row's URLs into the recycled image views, through the
        // shared ImageLoader instance.
        ImageLoader.getInstance().displayImage(item.getAuthorIconUrl(), (ImageView) convertView.findViewById(R.id.item_author_icon));
        ImageLoader.getInstance().displayImage(item.getImageUrl(), (ImageView) convertView.findViewById(R.id.item_image));
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // With no listener, or a click from any other view id, the tap is ignored.
        if (listener != null && v.getId() == R.id.item_layout) {
            listener.onItemClick((ArticleMessage) v.getTag());
        }
    }
}
