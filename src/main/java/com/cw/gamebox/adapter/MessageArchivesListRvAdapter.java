/*
 * Binds ArticleMessage items to article cards in a message list, showing title, author, comment
 * and read counts, optional labels, author avatar and cover image. convert passes each item to
 * bindArchive, which stores the article in the card layout's tag and registers the adapter as the
 * card's click listener. onClick reads the tag and forwards the article to the
 * ArchiveClickListener supplied at construction; unlike the home-screen card, the avatar is not
 * cropped.
 */
package com.cw.gamebox.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cw.gamebox.R;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.ArticleMessage;

import java.util.List;

public class MessageArchivesListRvAdapter extends BaseQuickAdapter<ArticleMessage, BaseViewHolder> implements View.OnClickListener {
    /**
     * Callback invoked with the article whose card was tapped.
     */
    public interface ArchiveClickListener {
        public void onArchiveClick(ArticleMessage articleMessage);
    }

    /**
     * Optional; with a null listener card taps do nothing.
     */
    private ArchiveClickListener clickListener;

    public MessageArchivesListRvAdapter(List<ArticleMessage> data, ArchiveClickListener clickListener) {
        super(R.layout.list_item_message_archives, data);
        this.clickListener = clickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleMessage item) {
        bindArchive(helper, item);
    }

    protected void bindArchive(BaseViewHolder holder, ArticleMessage item) {
        // Tagging the card with its article lets one shared listener serve every row, since
        // onClick recovers the item from the tapped view.
        View layout = holder.getView(R.id.item_layout);
        layout.setTag(item);
        layout.setOnClickListener(this);
        layout.setTag(item);
        // Nulls become empty strings so recycled cards do not keep old titles or author names.
        holder.setText(R.id.item_title, item.getTitle() == null ? "" : item.getTitle());
        holder.setText(R.id.item_author,item.getAuthor() != null ? item.getAuthor() : "");
        holder.setText(R.id.item_comment_count,Integer.toString(item.getCommentCount()));
        holder.setText(R.id.item_read_count,Integer.toString(item.getReadCount()));
        // Null or empty labels hide the label view; a non-empty value makes it visible again on a
        // recycled card.
        if(TextUtils.isEmpty(item.getLabels())) {
            holder.setVisible(R.id.item_labels, false);
        } else {
            holder.setVisible(R.id.item_labels, true);
            holder.setText(R.id.item_labels,item.getLabels());
        }
        // An empty avatar URL shows the icon placeholder; with a URL, Glide shows the same
        // placeholder while loading, on error and for a null model.
        if(TextUtils.isEmpty(item.getAuthorIconUrl())) {
            holder.setImageResource(R.id.item_author_icon,R.drawable.bg_icon_on_loading);
        } else {
            // If canLoadImage returns false, nothing is assigned, so the avatar keeps its current
            // drawable.
            if(NetworkUtils.canLoadImage(holder.getView(R.id.item_author_icon))) {
                Glide.with((ImageView)holder.getView(R.id.item_author_icon)).load(item.getAuthorIconUrl())
                        .placeholder(R.drawable.bg_icon_on_loading)
                        .error(R.drawable.bg_icon_on_loading)
                        .fallback(R.drawable.bg_icon_on_loading)
                        .apply(NetworkUtils.getImageOptions())
                        .into((ImageView)holder.getView(R.id.item_author_icon));
            }
        }
        // Same rule for the cover image, using the larger image placeholder.
        if(TextUtils.isEmpty(item.getImageUrl())) {
            holder.setImageResource(R.id.item_image,R.drawable.bg_image_on_loading);
        } else {
            if(NetworkUtils.canLoadImage(holder.getView(R.id.item_image))) {
                Glide.with((ImageView)holder.getView(R.id.item_image)).load(item.getImageUrl())
                        .placeholder(R.drawable.bg_image_on_loading)
                        .error(R.drawable.bg_image_on_loading)
                        .fallback(R.drawable.bg_image_on_loading)
                        .apply(NetworkUtils.getImageOptions())
                        .into((ImageView)holder.getView(R.id.item_image));
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object objTag = v.getTag();
        if(objTag != null && objTag instanceof ArticleMessage) {
            // The view id check limits forwarding to the card layout.
            if(clickListener != null && v.getId() == R.id.item_layout) {
                clickListener.onArchiveClick((ArticleMessage)objTag);
            }
        }
    }

}
