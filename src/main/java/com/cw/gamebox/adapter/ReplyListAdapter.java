/*
 * Fills ListView rows for the replies under one article, given as articleId, and turns taps on a
 * row and its parts into ReplyActionListener calls. getView attaches one shared click listener
 * when a row is first inflated. On every bind it stores the current reply on each clickable view
 * under item_tag, and the row position on the like button under holder_tag; onClick reads these
 * tags back. Each row also holds a popup that the menu button toggles and hidePopup closes across
 * visible rows.
 */
package com.cw.gamebox.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.ArticleReply;
import com.cw.gamebox.net.api.UserSession;

import java.util.List;

/**
 * 帖子评论下的回复列表（ListView）：头像、昵称、时间、内容、点赞、回复和举报/删除菜单。
 * 每个可点的子 View 用 R.id.item_tag 带着它的 ArticleReply。
 */
public class ReplyListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Receives the actions that onClick decodes; each reply-related call also gets the adapter's
     * articleId.
     */
    public interface ReplyActionListener {
        void onUserAvatarClick(long userId);

        void onVipCenterClick();

        void onLikeClick(int position, long articleId, View view);

        void onReplyClick(long articleId, ArticleReply reply);

        void onReplyMenuClick(long articleId, ArticleReply reply);
    }

    private final List<ArticleReply> replies;
    private final String regionCode;
    private final long articleId;
    private final ReplyActionListener listener;

    public ReplyListAdapter(List<ArticleReply> replies, String regionCode, long articleId, ReplyActionListener listener) {
        this.replies = replies;
        this.regionCode = regionCode;
        this.articleId = articleId;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are reply ids rather than positions, so a row's id follows its reply.
        return replies.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_article_reply, parent, false);
            // Listeners are attached only at inflation and recycling keeps them, which is why the
            // per-bind tags below carry the row's data.
            int[] clickIds = {R.id.item_layout, R.id.item_icon, R.id.item_nickname, R.id.item_like_btn,
                    R.id.item_reply_btn, R.id.item_comment_menu, R.id.item_report_popup};
            for (int id : clickIds) {
                convertView.findViewById(id).setOnClickListener(this);
            }
        }
        ArticleReply reply = replies.get(position);
        ImageView iconView = convertView.findViewById(R.id.item_icon);
        TextView nicknameView = convertView.findViewById(R.id.item_nickname);
        TextView timeView = convertView.findViewById(R.id.item_time);
        TextView contentView = convertView.findViewById(R.id.item_reply_content);
        TextView likeButton = convertView.findViewById(R.id.item_like_btn);
        TextView reportPopup = convertView.findViewById(R.id.item_report_popup);
        // These are the same views as clickIds. Every clickable view needs the current reply in
        // item_tag, or onClick ignores the tap.
        int[] tagIds = {R.id.item_layout, R.id.item_icon, R.id.item_nickname, R.id.item_like_btn,
                R.id.item_reply_btn, R.id.item_comment_menu, R.id.item_report_popup};
        for (int id : tagIds) {
            convertView.findViewById(id).setTag(R.id.item_tag, reply);
        }
        // The like button also carries its position, which onLikeClick receives.
        convertView.findViewById(R.id.item_like_btn).setTag(R.id.holder_tag, position);

        // The avatar loads only when there is a URL and NetworkUtils allows image loading.
        // Otherwise the default head is set, which also replaces an avatar left over from the
        // row's previous reply.
        if (!TextUtils.isEmpty(reply.getAvatar()) && NetworkUtils.canLoadImage(parent.getContext())) {
            Glide.with(iconView).load(reply.getAvatar()).placeholder(R.drawable.ic_mine_head_default)
                    .error(R.drawable.ic_mine_head_default).apply(RequestOptions.circleCropTransform()).into(iconView);
        } else {
            iconView.setImageResource(R.drawable.ic_mine_head_default);
        }
        nicknameView.setText(TextUtils.isEmpty(reply.getNickname()) ? parent.getContext().getString(R.string.string_nickname_not_set) : reply.getNickname());
        timeView.setText(reply.getTime() == null ? "" : reply.getTime());
        contentView.setText(reply.getContent());
        // Counts above 999 are capped: 1200 shows as 999+, while 999 shows as is.
        likeButton.setText(reply.getLikeCount() > 999 ? "999+" : Integer.toString(reply.getLikeCount()));
        likeButton.setTextColor(parent.getResources().getColor(reply.isLiked() ? R.color.public_color_yellow : R.color.public_color_gray_1));
        likeButton.setCompoundDrawablesWithIntrinsicBounds(reply.isLiked() ? R.drawable.ic_article_goods_s : R.drawable.ic_article_goods_n, 0, 0, 0);

        // The author of a reply sees 删除 in the popup, everyone else 举报; both go to onReplyMenuClick.
        UserAccount user = GameBoxApplication.getUserAccount();
        // A reply counts as the user's own only when the user is logged in, the account is not
        // null and the user ids match. Any other case gets the report entry.
        if (!UserSession.isLoggedOut(parent.getContext()) && user != null && user.getUserId() == reply.getUserId()) {
            reportPopup.setText("删除");
            reportPopup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_popup, 0, 0, 0);
        } else {
            reportPopup.setText(R.string.string_report);
            reportPopup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_report_popup, 0, 0, 0);
        }
        // Every bind closes the popup, so a recycled row does not show a menu left open for
        // another reply.
        reportPopup.setVisibility(View.GONE);
        return convertView;
    }

    /** Hides the report popup of every row currently shown in the list. */
    public void hidePopup(AbsListView listView) {
        // Only rows currently attached as children are visited. Rows scrolled off are closed when
        // getView binds them again.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View popup = listView.getChildAt(i).findViewById(R.id.item_report_popup);
            if (popup != null) {
                popup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.item_tag);
        // Taps on views without a reply tag, or with no listener set, do nothing.
        if (!(tag instanceof ArticleReply) || listener == null) return;
        ArticleReply reply = (ArticleReply) tag;
        // The popup for the tapped row is found by searching the tapped view's parent.
        View row = (View) v.getParent();
        View popup = row.findViewById(R.id.item_report_popup);
        int id = v.getId();
        if (id == R.id.item_comment_menu) {
            // The menu button toggles the popup. Picking the popup entry closes it before
            // onReplyMenuClick runs.
            popup.setVisibility(popup.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.item_report_popup) {
            popup.setVisibility(View.GONE);
            listener.onReplyMenuClick(articleId, reply);
        } else if (id == R.id.item_icon || id == R.id.item_nickname) {
            listener.onUserAvatarClick(reply.getUserId());
        } else if (id == R.id.item_like_btn) {
            // The position is the one stored at bind time, so it matches the row's current reply.
            listener.onLikeClick((Integer) v.getTag(R.id.holder_tag), articleId, v);
        } else if (id == R.id.item_reply_btn || id == R.id.item_layout) {
            listener.onReplyClick(articleId, reply);
        }
    }
}
