/*
 * Feeds a RecyclerView with a user's game comments and adds one loading footer row after them,
 * then routes taps on comment rows to an OnCommentActionListener. On its first call,
 * onCreateViewHolder caches the context and three colors. CommentViewHolder.bind later uses these
 * to fill the avatar, nickname, VIP badge, time, content, like and reply counts, stars, and a
 * report or delete popup. Each clickable view in a comment row is tagged with its Comment, so
 * onClick gets the data from the view rather than from a position lookup. Before a row's popup is
 * shown from its menu, hideReportPopups hides the popups of every row currently attached to the
 * RecyclerView.
 */
package com.cw.gamebox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.TimeUtil;
import com.cw.gamebox.common.TimeUtil.TimeBiggerThanNowException;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.Comment;
import com.cw.gamebox.view.ArticleContentFolderView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class UserGameCommentRcyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = UserGameCommentRcyAdapter.class.getSimpleName();
    private Context context;
    private List<Comment> comments;
    private String userId = "0";
    private OnCommentActionListener listener;
    /**
     * Resolved once in onCreateViewHolder and stay 0 until then; bind relies on that call having
     * happened first, which RecyclerView guarantees for any holder it binds.
     */
    private int goodsColor, unlikeColor, whiteColor;

    /**
     * String resource read each time the footer is bound, so a new value shows only after the
     * footer is rebound, for example by notifying a change at the last position.
     */
    public int footerTextRes = R.string.string_footer_loading;

    public UserGameCommentRcyAdapter(List<Comment> list, String userId, OnCommentActionListener listener) {
        this.userId = userId;
        // A null list becomes an empty list, so getItemCount is at least 1 (the footer). A
        // non-null list is held as given, so later changes to it show once the adapter is
        // notified.
        this.comments = list == null ? new ArrayList<Comment>() : list;
        this.listener = listener;
    }

    /**
     * With 3 comments, getItemCount is 4: positions 0 to 2 return comments, while position 3 (the
     * footer), negative positions and positions of 4 or more return null.
     */
    public Comment getItem(int position) {
        // The last position holds the loading footer, not a comment
        if (0 <= position && position < getItemCount())
            return position == getItemCount() - 1 ? null : comments.get(position);
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the first call resolves the context and colors, so they come from the first
        // parent's theme and are reused for every later row.
        if (context == null) {
            context = parent.getContext();
            goodsColor = ContextCompat.getColor(context, R.color.public_color_yellow);
            unlikeColor = ContextCompat.getColor(context, R.color.public_color_gray_1);
            whiteColor = ContextCompat.getColor(context, R.color.public_color_white);
        }
        // View type 1 comes from getItemViewType and marks the footer row; every other position
        // gets a comment row.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_public_list_loading, parent, false);
            return new FooterViewHolder(itemView);
        }
        return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user_game_comments, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            if (holder instanceof CommentViewHolder) {
                // A comment row only sits at non-footer positions, so getItem returns a real
                // Comment here unless the list changed without a notify.
                Comment comment = getItem(position);
                ((CommentViewHolder) holder).bind(comment);
            } else if (holder instanceof FooterViewHolder) {
                ((FooterViewHolder) holder).textView.setText(footerTextRes);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is type 1; with an empty list, position 0 is the footer.
        return position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer row, which is always present even when there are no comments.
        return comments.size() + 1;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView textView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            textView = view.findViewById(R.id.footer_loading_txt);
            // The footer is forced visible when created, whatever its layout declares.
            view.setVisibility(View.VISIBLE);
        }
    }

    class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View layoutView;
        private TextView nicknameView, vipLevelView, timeView, replyView, likeView, gameNameView, scoreTitleView, reportPopupView;
        private ArticleContentFolderView contentView;
        private ImageView iconView, menuView;
        private View[] starViews;

        public CommentViewHolder(View view) {
            super(view);
            layoutView = view.findViewById(R.id.item_layout);
            iconView = (ImageView) view.findViewById(R.id.item_icon);
            nicknameView = (TextView) view.findViewById(R.id.item_nickname);
            vipLevelView = (TextView) view.findViewById(R.id.item_vip_level);
            timeView = (TextView) view.findViewById(R.id.item_comment_time);
            contentView = (ArticleContentFolderView) view.findViewById(R.id.item_comment_view);
            likeView = (TextView) view.findViewById(R.id.item_like_btn);
            replyView = (TextView) view.findViewById(R.id.item_reply_btn);
            gameNameView = (TextView) view.findViewById(R.id.item_game_name);
            scoreTitleView = (TextView) view.findViewById(R.id.item_game_score_title);
            reportPopupView = (TextView) view.findViewById(R.id.item_report_popup);
            menuView = (ImageView) view.findViewById(R.id.item_comment_menu);
            // The menu is shown on every comment row; tapping it is the only click that opens the
            // report popup in onClick.
            menuView.setVisibility(View.VISIBLE);
            starViews = new View[5];
            starViews[0] = view.findViewById(R.id.item_comment_score_star1);
            starViews[1] = view.findViewById(R.id.item_comment_score_star2);
            starViews[2] = view.findViewById(R.id.item_comment_score_star3);
            starViews[3] = view.findViewById(R.id.item_comment_score_star4);
            starViews[4] = view.findViewById(R.id.item_comment_score_star5);
            likeView.setOnClickListener(this);
            // The VIP badge gets the listener but is never tagged in bind, which is why its click
            // needs no Comment.
            vipLevelView.setOnClickListener(this);
            replyView.setOnClickListener(this);
            contentView.setOnClickListener(this);
            layoutView.setOnClickListener(this);
            menuView.setOnClickListener(this);
            reportPopupView.setOnClickListener(this);
            gameNameView.setOnClickListener(this);
            scoreTitleView.setOnClickListener(this);
            // Stars, the game name and the score title all lead to the same game callback in
            // onClick.
            for (View starView : starViews)
                starView.setOnClickListener(this);
        }

        public void bind(Comment comment) {
            // A null comment changes nothing, so the row would keep whatever it showed before.
            if (comment != null) {
                likeView.setTag(comment);
                replyView.setTag(comment);
                layoutView.setTag(comment);
                contentView.setTag(comment);
                menuView.setTag(comment);
                reportPopupView.setTag(comment);
                // Resetting the popup on every bind keeps a recycled row from showing a popup that
                // was open on the comment it held before.
                reportPopupView.setVisibility(View.GONE);
                gameNameView.setTag(comment);
                scoreTitleView.setTag(comment);
                for (View starView : starViews)
                    starView.setTag(comment);
                if (!TextUtils.isEmpty(comment.getAvatarUrl())) {
                    // When offline, the holder clears any pending Glide request before setting the
                    // default avatar. This keeps a recycled row from later receiving the previous
                    // user's image.
                    if (NetworkUtils.isAvailable(context))
                        Glide.with(context).asBitmap().load(comment.getAvatarUrl()).placeholder(R.drawable.ic_mine_head_default).error(R.drawable.ic_mine_head_default).fallback(R.drawable.ic_mine_head_default).apply(RequestOptions.circleCropTransform()).into(iconView);
                    else {
                        Glide.with(context).clear(iconView);
                        iconView.setImageResource(R.drawable.ic_mine_head_default);
                    }
                } else
                    iconView.setImageResource(R.drawable.ic_mine_head_default);
                if (!TextUtils.isEmpty(comment.getNickname()))
                    nicknameView.setText(comment.getNickname());
                else
                    nicknameView.setText(R.string.string_nickname_not_set);
                // The badge background is picked by thresholds. For example, level 10 gets the
                // level-9 background, level 13 or more gets level-13, and 0 or below gets level-0.
                // A null level hides the badge.
                if (comment.getVipLevel() != null) {
                    vipLevelView.setVisibility(View.VISIBLE);
                    vipLevelView.setText("V" + comment.getVipLevel());
                    if (comment.getVipLevel() >= 13)
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_13);
                    else if (comment.getVipLevel() >= 9)
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_9);
                    else if (comment.getVipLevel() >= 5)
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_5);
                    else if (comment.getVipLevel() >= 1)
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_1);
                    else
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_0);
                } else
                    vipLevelView.setVisibility(View.GONE);
                // If TimeUtil cannot format the value, either because it is later than now or
                // unparseable, the raw time string is shown unchanged. A null time clears the
                // view.
                if (comment.getTime() != null) {
                    try {
                        timeView.setText(TimeUtil.formatTime(comment.getTime(), "yyyy-MM-dd HH:mm:ss"));
                    } catch (TimeBiggerThanNowException | ParseException ignored) {
                        timeView.setText(comment.getTime());
                    }
                } else
                    timeView.setText("");
                contentView.setContent(comment.getContent(), 0);
                // The liked state picks both the icon and the text color from the cached colors.
                if (comment.isLiked()) {
                    likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_article_goods_s, 0, 0, 0);
                    likeView.setTextColor(goodsColor);
                } else {
                    likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_article_goods_n, 0, 0, 0);
                    likeView.setTextColor(unlikeColor);
                }
                // Counts above 999 are capped in the label: 1000 shows "999+", while 999 shows
                // "999".
                likeView.setText(comment.getLikeCount() > 999 ? "999+" : ("" + comment.getLikeCount()));
                replyView.setText(comment.getReplyCount() > 999 ? "999+" : ("" + comment.getReplyCount()));
                // Score is out of 10, shown as five stars
                int score = (int) Math.ceil(comment.getScore() / 2d);
                // Using ceil rounds half stars up. A score of 7 gives 4 yellow stars, 10 gives 5
                // and 0 gives none; the loop bound keeps the star count at 5 even for scores above
                // 10.
                for (int i = 0; i < 5; i++)
                    if (i < score)
                        starViews[i].setBackgroundResource(R.drawable.ic_pingxing_star_yellow);
                    else
                        starViews[i].setBackgroundResource(R.drawable.ic_pingxing_star_gray);
                // A null game name shows as an empty label.
                gameNameView.setText(comment.getGameName() != null ? comment.getGameName() : "");
                UserAccount userAccount = GameBoxApplication.getUserAccount();
                // A logged-out user or a missing account always gets the report action.
                if (UserSession.isLoggedOut(context) || userAccount == null) {
                    reportPopupView.setText(R.string.string_report);
                    reportPopupView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_report_popup, 0, 0, 0);
                } else if (userAccount.getUserId() == comment.getUserId()) {
                    reportPopupView.setText("删除");
                    reportPopupView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_popup, 0, 0, 0);
                } else {
                    reportPopupView.setText(R.string.string_report);
                    reportPopupView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_report_popup, 0, 0, 0);
                }
            }
        }

        /**
         * The popup is handled first, and the tap is then passed on to the listener for the tapped
         * view's id.
         */
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (reportPopupView != null) {
                // If this row's popup is closed, the holder walks up from the tapped view to the
                // enclosing RecyclerView and closes every attached row's popup. Only a tap on the
                // menu then opens this row's popup. Any tap in the row while its popup is open
                // closes it instead.
                if (reportPopupView.getVisibility() != View.VISIBLE) {
                    ViewParent parent = v.getParent();
                    do {
                        if (parent instanceof RecyclerView) {
                            hideReportPopups((RecyclerView) parent);
                            break;
                        }
                        parent = parent.getParent();
                    } while (parent != null);
                    if (v.getId() == R.id.item_comment_menu)
                        reportPopupView.setVisibility(View.VISIBLE);
                } else
                    reportPopupView.setVisibility(View.GONE);
            }
            // Each branch except the VIP badge first checks that the tag is a Comment, so an
            // untagged view does not call the listener.
            if (listener != null)
                if (v.getId() == R.id.item_like_btn) {
                    if (tag instanceof Comment) {
                        Comment comment = (Comment) tag;
                        // The listener receives the comment id, the comment's app id and the
                        // tapped like view.
                        listener.onLikeClick(comment.getId(), comment.getAppId(), v);
                    }
                } else if (v.getId() == R.id.item_reply_btn) {
                    if (tag instanceof Comment) {
                        Comment comment = (Comment) tag;
                        listener.onReplyClick(comment.getAppId(), comment);
                    }
                } else if (v.getId() == R.id.item_report_popup) {
                    if (tag instanceof Comment) {
                        Comment comment = (Comment) tag;
                        listener.onReportClick(comment.getAppId(), comment);
                    }
                } else if (v.getId() == R.id.item_vip_level) {
                    listener.onVipLevelClick();
                } else if (v.getId() == R.id.item_layout || v.getId() == R.id.item_comment_view) {
                    if (tag instanceof Comment) {
                        Comment comment = (Comment) tag;
                        listener.onItemClick(comment.getId(), comment);
                    }
                } else if (v.getId() == R.id.item_game_name
                        || v.getId() == R.id.item_game_score_title
                        || v.getId() == R.id.item_comment_score_star1
                        || v.getId() == R.id.item_comment_score_star2
                        || v.getId() == R.id.item_comment_score_star3
                        || v.getId() == R.id.item_comment_score_star4
                        || v.getId() == R.id.item_comment_score_star5) {
                    // Any of these views report only the comment's app id.
                    if (tag instanceof Comment) {
                        Comment comment = (Comment) tag;
                        listener.onGameNameClick(comment.getAppId());
                    }
                }
        }
    }

    /**
     * Callbacks fired from CommentViewHolder.onClick. The int arguments passed to the methods are
     * comment ids or app ids read from the tapped row's Comment.
     */
    public interface OnCommentActionListener {
        void onLikeClick(int id, int position, View view);

        void onGameNameClick(int position);

        void onReplyClick(int position, Comment comment);

        void onItemClick(int position, Comment comment);

        void onReportClick(int position, Comment comment);

        void onVipLevelClick();
    }

    /**
     * Only children currently attached to the RecyclerView are reached. Rows recycled out of view
     * are reset by bind instead, and the footer has no popup, so its lookup returns null and is
     * skipped.
     */
    public void hideReportPopups(RecyclerView recyclerView) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View reportPopupView = recyclerView.getChildAt(i).findViewById(R.id.item_report_popup);
            if (reportPopupView != null)
                reportPopupView.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
