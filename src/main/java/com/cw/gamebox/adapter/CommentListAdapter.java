/*
 * Flattens three caller-owned comment lists into one ListView in the order mine, hot, all. getItem
 * walks the sections by subtracting their sizes, and bindTitle shows a header on the first row of
 * each section, with the sort control only on the all section. getView binds avatar, name, VIP
 * badge, like and reply counts, the newest reply, star rating and a report-or-delete popup, and
 * stores the comment as a tag on each tappable child. One onClick routes those taps to the
 * listener, except the menu icon, which toggles the popup locally.
 */
package com.cw.gamebox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.model.Comment;
import com.cw.gamebox.model.CommentAuthor;
import com.cw.gamebox.net.api.UserSession;

import java.util.List;

/**
 * 游戏评论列表(ListView): 我的评论、热门评论、全部评论三段, 每段第一行带标题, 全部评论的标题带排序按钮。
 * The three lists are the caller's own instances; it changes them and calls notifyDataSetChanged.
 * A row's menu icon shows its report/delete popup; tapping the popup is the "more" action.
 */
public class CommentListAdapter extends BaseAdapter implements View.OnClickListener {

    public interface CommentAdapterListener {
        void onLikeClick(int comId, int appid, View clickedView);

        void onReplyClick(int appid, Comment comment);

        void onCommentClick(int appid, Comment comment);

        void onSortClick();

        void onMoreClick(int comId, Comment comment);

        void onUserClick(long userId);

        void onVipClick();
    }

    /**
     * Held by reference, not copied; getCount and getItem read their current sizes on every call,
     * so a change by the caller shows after notifyDataSetChanged.
     */
    private final List<Comment> allComments;
    private final List<Comment> hotComments;
    private final List<Comment> myComments;
    private final int appId;
    private final CommentAdapterListener listener;
    /**
     * "ASC" or "DESC" picks the sort label; any other value, null included, shows the neutral
     * label.
     */
    private String sortOrder;
    private String allTitle = "全部评论";
    private String hotTitle = "热门评论";
    private String mineTitle = "我的评论";

    public CommentListAdapter(List<Comment> allComments, List<Comment> hotComments, List<Comment> myComments,
                              int appId, CommentAdapterListener listener) {
        this.allComments = allComments;
        this.hotComments = hotComments;
        this.myComments = myComments;
        this.appId = appId;
        this.listener = listener;
    }

    /**
     * Redraws at once so the sort label updates; the title setters do not redraw.
     */
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
        notifyDataSetChanged();
    }

    public void setAllTitle(String title) {
        allTitle = title;
    }

    public void setHotTitle(String title) {
        hotTitle = title;
    }

    public void setMineTitle(String title) {
        mineTitle = title;
    }

    /** Hides the report/delete popup of every row on screen. */
    public void dismissPopup(AbsListView listView) {
        // Only rows currently attached to the list are touched; recycled rows reset their popup
        // when next bound.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View popup = listView.getChildAt(i).findViewById(R.id.item_report_popup);
            if (popup != null) {
                popup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getCount() {
        return myComments.size() + hotComments.size() + allComments.size();
    }

    @Override
    public Comment getItem(int position) {
        // Sections are looked up in order. With 1 mine, 2 hot and 5 all, position 4 is past mine
        // (4 - 1 = 3) and past hot (3 - 2 = 1), so it returns all item 1.
        if (position < myComments.size()) {
            return myComments.get(position);
        }
        position -= myComments.size();
        if (position < hotComments.size()) {
            return hotComments.get(position);
        }
        return allComments.get(position - hotComments.size());
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_game_comments, parent, false);
            // Click listeners go on only when the row is inflated; a recycled row keeps them,
            // since this adapter is the single handler.
            int[] clickable = {R.id.item_layout, R.id.item_icon, R.id.item_nickname, R.id.item_vip_level,
                    R.id.item_like_btn, R.id.item_reply_btn, R.id.item_reply_layout, R.id.item_comment_menu,
                    R.id.item_report_popup, R.id.item_title_btn_txt, R.id.item_title_btn_ic};
            for (int id : clickable) {
                convertView.findViewById(id).setOnClickListener(this);
            }
        }
        Comment comment = getItem(position);
        bindTitle(convertView, position);
        // The VIP badge and title buttons get no comment tag; onClick handles them before it needs
        // a comment.
        int[] tagged = {R.id.item_layout, R.id.item_icon, R.id.item_nickname, R.id.item_like_btn,
                R.id.item_reply_btn, R.id.item_reply_layout, R.id.item_comment_menu, R.id.item_report_popup};
        for (int id : tagged) {
            convertView.findViewById(id).setTag(R.id.item_tag, comment);
        }
        // Hidden on every bind so a recycled row does not show the popup that was open on its
        // previous comment.
        convertView.findViewById(R.id.item_report_popup).setVisibility(View.GONE);

        ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
        // Without an avatar URL the default head is set directly, which also replaces any image
        // left from the row's previous comment.
        if (!TextUtils.isEmpty(comment.getAvatarUrl())) {
            Glide.with(context).load(comment.getAvatarUrl()).placeholder(R.drawable.ic_mine_head_default)
                    .error(R.drawable.ic_mine_head_default).apply(RequestOptions.circleCropTransform()).into(icon);
        } else {
            icon.setImageResource(R.drawable.ic_mine_head_default);
        }
        TextView nickname = (TextView) convertView.findViewById(R.id.item_nickname);
        if (!TextUtils.isEmpty(comment.getNickname())) {
            nickname.setText(comment.getNickname());
        } else {
            nickname.setText(R.string.string_nickname_not_set);
        }
        TextView vipLevel = (TextView) convertView.findViewById(R.id.item_vip_level);
        // A null level hides the badge; otherwise it reads V plus the level.
        if (comment.getVipLevel() != null) {
            vipLevel.setVisibility(View.VISIBLE);
            vipLevel.setText("V" + comment.getVipLevel());
        } else {
            vipLevel.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.item_comment_time)).setText(comment.getTime() == null ? "" : comment.getTime());
        ((TextView) convertView.findViewById(R.id.item_comment_view)).setText(comment.getContent());

        TextView like = (TextView) convertView.findViewById(R.id.item_like_btn);
        like.setCompoundDrawablesWithIntrinsicBounds(comment.isLiked() ? R.drawable.ic_article_goods_s
                : R.drawable.ic_article_goods_n, 0, 0, 0);
        like.setTextColor(ContextCompat.getColor(context, comment.isLiked() ? R.color.public_color_yellow
                : R.color.base_font_color_subheading));
        // Counts above 999 show as 999+, so 1000 reads 999+ and 999 stays 999.
        like.setText(comment.getLikeCount() > 999 ? "999+" : "" + comment.getLikeCount());
        ((TextView) convertView.findViewById(R.id.item_reply_btn))
                .setText(comment.getReplyCount() > 999 ? "999+" : "" + comment.getReplyCount());

        // 最新一条回复: "@昵称：内容" 和 "共N条回复"
        CommentAuthor reply = comment.getLatestReply();
        View replyLayout = convertView.findViewById(R.id.item_reply_layout);
        // The reply preview needs a reply with both nickname and content and a positive reply
        // count; otherwise the whole block is hidden.
        if (reply != null && !TextUtils.isEmpty(reply.getNickname()) && !TextUtils.isEmpty(reply.getContent())
                && comment.getReplyCount() > 0) {
            replyLayout.setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.item_reply_content))
                    .setText("@" + reply.getNickname() + "：" + reply.getContent());
            ((TextView) convertView.findViewById(R.id.item_reply_more))
                    .setText(context.getString(R.string.string_more_reply_num, comment.getReplyCount()));
        } else {
            replyLayout.setVisibility(View.GONE);
        }

        // 评分(10分制)折成5颗星, 向上取整
        int stars = (int) Math.ceil(comment.getScore() / 2);
        int[] starIds = {R.id.item_comment_score_star1, R.id.item_comment_score_star2, R.id.item_comment_score_star3,
                R.id.item_comment_score_star4, R.id.item_comment_score_star5};
        // Stars below the count are yellow and the rest grey, so a score of 8 lights 4 stars and
        // 10 lights all 5.
        for (int i = 0; i < starIds.length; i++) {
            convertView.findViewById(starIds[i]).setBackgroundResource(i < stars ? R.drawable.ic_pingxing_star_yellow
                    : R.drawable.ic_pingxing_star_gray);
        }

        // 自己的评论弹出"删除", 别人的弹出"举报"
        TextView popup = (TextView) convertView.findViewById(R.id.item_report_popup);
        UserAccount account = GameBoxApplication.getUserAccount();
        // Delete is offered only when signed in with a known account whose user id equals the
        // comment's; every other case offers report.
        if (!UserSession.isLoggedOut(context) && account != null && account.getUserId() == comment.getUserId()) {
            popup.setText("删除");
            popup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_popup, 0, 0, 0);
        } else {
            popup.setText(R.string.string_report);
            popup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_report_popup, 0, 0, 0);
        }
        return convertView;
    }

    /** The first row of each section carries the section's title; only the all section can sort. */
    private void bindTitle(View row, int position) {
        View titleLayout = row.findViewById(R.id.item_title_layout);
        TextView title = (TextView) row.findViewById(R.id.item_title_txt);
        TextView sortText = (TextView) row.findViewById(R.id.item_title_btn_txt);
        View sortIcon = row.findViewById(R.id.item_title_btn_ic);
        // Sections start where the earlier ones end, and an empty section shares its start with
        // the next, so the emptiness checks keep its title off. With no mine comments and 2 hot,
        // position 0 gets the hot title and position 2 the all title.
        int hotStart = myComments.size();
        int allStart = hotStart + hotComments.size();
        if (position == 0 && !myComments.isEmpty()) {
            title.setText(mineTitle);
        } else if (position == hotStart && !hotComments.isEmpty()) {
            title.setText(hotTitle);
        } else if (position == allStart) {
            title.setText(allTitle);
        } else {
            // Non-header rows hide the title block; recycled header rows need this to drop their
            // old header.
            titleLayout.setVisibility(View.GONE);
            return;
        }
        titleLayout.setVisibility(View.VISIBLE);
        boolean all = position == allStart;
        sortText.setVisibility(all ? View.VISIBLE : View.GONE);
        sortIcon.setVisibility(all ? View.VISIBLE : View.GONE);
        // The label is set even when hidden, since the sort control shows only on the all header.
        if ("ASC".equals(sortOrder)) {
            sortText.setText("早发表在前");
        } else if ("DESC".equals(sortOrder)) {
            sortText.setText("新发表在前");
        } else {
            sortText.setText("发表时间");
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.item_tag);
        // Views without a Comment tag give null here.
        Comment comment = tag instanceof Comment ? (Comment) tag : null;
        if (v.getId() == R.id.item_comment_menu) {
            // The menu icon is handled without the listener: it toggles its own row's popup.
            View row = findRow(v);
            View popup = row.findViewById(R.id.item_report_popup);
            // The visibility is read before dismissPopup hides every popup, so a second tap on the
            // same icon closes it instead of reopening it.
            boolean show = popup.getVisibility() != View.VISIBLE;
            if (row.getParent() instanceof AbsListView) {
                dismissPopup((AbsListView) row.getParent());
            }
            popup.setVisibility(show ? View.VISIBLE : View.GONE);
            return;
        }
        if (listener == null) {
            return;
        }
        // Sort and VIP taps come before the null check because those views carry no comment tag.
        if (v.getId() == R.id.item_title_btn_txt || v.getId() == R.id.item_title_btn_ic) {
            listener.onSortClick();
        } else if (v.getId() == R.id.item_vip_level) {
            listener.onVipClick();
        } else if (comment == null) {
            return;
        } else if (v.getId() == R.id.item_like_btn) {
            listener.onLikeClick(comment.getId(), appId, v);
        } else if (v.getId() == R.id.item_reply_btn) {
            listener.onReplyClick(appId, comment);
        } else if (v.getId() == R.id.item_report_popup) {
            listener.onMoreClick(comment.getId(), comment);
        } else if (v.getId() == R.id.item_icon || v.getId() == R.id.item_nickname) {
            listener.onUserClick(comment.getUserId());
        } else {
            // Anything else tagged, such as the row body or the reply preview, opens the comment.
            listener.onCommentClick(appId, comment);
        }
    }

    /** The list row (the inflated root) that holds the clicked view. */
    private static View findRow(View v) {
        // Climbs parents until the next one is the list, giving the row's root view; a view not
        // inside any AbsListView yields its topmost View ancestor.
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
