/*
 * Binds the replies under a game comment into recycled list rows and routes their taps, using the
 * adapter itself as the one click listener for every clickable child. Each bind tags those
 * children with the row's reply under R.id.item_tag, so onClick reads the reply from the tapped
 * view rather than from a position. The menu button only toggles the row's popup locally, hiding
 * every other open popup first. All other taps, including a tap on the popup, go to the
 * OnCommentActionListener along with the gameId given at construction.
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
import com.cw.gamebox.model.CommentAuthor;
import com.cw.gamebox.net.api.UserSession;

import java.util.List;

/**
 * 游戏评论的回复列表(ListView): 头像、昵称、时间、内容、点赞、回复; 菜单弹出"删除"(自己的)或"举报"。
 * The list is the caller's own instance; it changes it and calls notifyDataSetChanged.
 */
public class CommentReplyAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Callbacks for taps on a reply row; the menu button itself never reaches here.
     */
    public interface OnCommentActionListener {
        void onLikeClick(int position, int gameId, View view);

        void onReplyClick(int gameId, CommentAuthor commentAuthor);

        void onMoreClick(int gameId, CommentAuthor commentAuthor);

        void onUserClick(long userId);

        void onVipLevelClick();
    }

    /**
     * Read on each call and never copied, so size and order always follow the caller's list.
     */
    private final List<CommentAuthor> replies;
    private final int gameId;
    private final OnCommentActionListener listener;

    public CommentReplyAdapter(List<CommentAuthor> replies, String regionCode, int gameId,
                               OnCommentActionListener listener) {
        this.replies = replies;
        this.gameId = gameId;
        this.listener = listener;
    }

    /** Hides the report/delete popup of every row on screen. */
    public void dismissPopups(AbsListView listView) {
        // Only rows currently attached to the list are reached; a recycled row has its popup reset
        // when getView binds it again.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View popup = listView.getChildAt(i).findViewById(R.id.item_report_popup);
            if (popup != null) {
                popup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public CommentAuthor getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the comment id as the stable item id.
        return replies.get(position).getCommentId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // Listeners are attached only at inflation, because the listener is this adapter and stays
        // the same when the view is recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_article_reply, parent, false);
            int[] clickable = {R.id.item_layout, R.id.item_icon, R.id.item_nickname, R.id.item_like_btn,
                    R.id.item_reply_btn, R.id.item_comment_menu, R.id.item_report_popup};
            for (int id : clickable) {
                convertView.findViewById(id).setOnClickListener(this);
            }
        }
        // Tags are refreshed on every bind because a recycled row now shows a different reply; a
        // stale tag would send taps for the old reply.
        CommentAuthor reply = replies.get(position);
        int[] tagged = {R.id.item_layout, R.id.item_icon, R.id.item_nickname, R.id.item_like_btn,
                R.id.item_reply_btn, R.id.item_comment_menu, R.id.item_report_popup};
        for (int id : tagged) {
            convertView.findViewById(id).setTag(R.id.item_tag, reply);
        }
        // Closes any popup left open by the reply this recycled row showed before.
        convertView.findViewById(R.id.item_report_popup).setVisibility(View.GONE);

        ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
        if (!TextUtils.isEmpty(reply.getAvatarUrl())) {
            Glide.with(context).load(reply.getAvatarUrl()).placeholder(R.drawable.ic_mine_head_default)
                    .error(R.drawable.ic_mine_head_default).apply(RequestOptions.circleCropTransform()).into(icon);
        } else {
            icon.setImageResource(R.drawable.ic_mine_head_default);
        }
        TextView nickname = (TextView) convertView.findViewById(R.id.item_nickname);
        if (!TextUtils.isEmpty(reply.getNickname())) {
            nickname.setText(reply.getNickname());
        } else {
            nickname.setText(R.string.string_nickname_not_set);
        }
        ((TextView) convertView.findViewById(R.id.item_time)).setText(reply.getTime() == null ? "" : reply.getTime());
        ((TextView) convertView.findViewById(R.id.item_reply_content)).setText(reply.getContent());

        TextView like = (TextView) convertView.findViewById(R.id.item_like_btn);
        like.setCompoundDrawablesWithIntrinsicBounds(reply.isLiked() ? R.drawable.ic_article_goods_s
                : R.drawable.ic_article_goods_n, 0, 0, 0);
        like.setTextColor(ContextCompat.getColor(context, reply.isLiked() ? R.color.public_color_yellow
                : R.color.base_font_color_subheading));
        // Counts above 999 are capped: 1000 shows "999+", while 999 shows "999".
        like.setText(reply.getLikeCount() > 999 ? "999+" : "" + reply.getLikeCount());

        TextView popup = (TextView) convertView.findViewById(R.id.item_report_popup);
        UserAccount account = GameBoxApplication.getUserAccount();
        // The popup offers delete only when a session is active and the account's user id equals
        // the reply's author id; otherwise it offers report.
        if (!UserSession.isLoggedOut(context) && account != null && account.getUserId() == reply.getUserId()) {
            popup.setText("删除");
            popup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_popup, 0, 0, 0);
        } else {
            popup.setText(R.string.string_report);
            popup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_report_popup, 0, 0, 0);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.item_tag);
        if (!(tag instanceof CommentAuthor)) {
            return;
        }
        CommentAuthor reply = (CommentAuthor) tag;
        // The menu toggle runs before the listener check, so it works even with no listener.
        if (v.getId() == R.id.item_comment_menu) {
            View row = v;
            // Climbs from the button to the row root, the view whose parent is the list; outside a
            // list it stops at the top of the hierarchy.
            while (row.getParent() instanceof View && !(row.getParent() instanceof AbsListView)) {
                row = (View) row.getParent();
            }
            View popup = row.findViewById(R.id.item_report_popup);
            // The wanted state is read before dismissPopups, which would also hide this row's
            // popup and make it look already closed.
            boolean show = popup.getVisibility() != View.VISIBLE;
            if (row.getParent() instanceof AbsListView) {
                dismissPopups((AbsListView) row.getParent());
            }
            popup.setVisibility(show ? View.VISIBLE : View.GONE);
            return;
        }
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.item_like_btn) {
            // The position is found by List.indexOf on the reply, so it is -1 if the reply is no
            // longer in the list.
            listener.onLikeClick(replies.indexOf(reply), gameId, v);
        } else if (v.getId() == R.id.item_report_popup) {
            listener.onMoreClick(gameId, reply);
        } else if (v.getId() == R.id.item_icon || v.getId() == R.id.item_nickname) {
            listener.onUserClick(reply.getUserId());
        } else {
            // Reached by taps on the row layout and on the reply button.
            listener.onReplyClick(gameId, reply);
        }
    }
}
