/*
 * Lists article comments in a RecyclerView and adds one footer row after the last comment.
 * getItemViewType gives that footer type 1. onCreateViewHolder inflates either a footer or a
 * comment row, and on its first call it caches the context and two colors that later bindings
 * read. onBindViewHolder fills a comment row and tags its clickable views with the comment, so
 * CommentViewHolder.onClick can pass the comment and articleId to CommentActionListener. Each row
 * has its own report/delete popup, and opening one hides the others through hideReportPopups.
 */
package com.cw.gamebox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.cw.gamebox.common.SpannableUtils;
import com.cw.gamebox.common.TextColorSpan;
import com.cw.gamebox.model.ArticleComment;
import com.cw.gamebox.model.ArticleReply;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ArticleCommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String logTag = "ArticleCommentListAdapter";

    private Context context;
    private int yellowColor;
    private int subheadingColor;
    private String sortType = "0";
    /**
     * The footer reads this public field each time it is bound, so a new value shows only after
     * the footer is rebound. A value of 0 means no text resource, and together with an empty list
     * it switches the footer to the write prompt.
     */
    public int footerTextRes = R.string.string_footer_loading;

    private List<ArticleComment> comments;
    private long articleId;
    private CommentActionListener listener;

    /**
     * A null list is replaced with a new empty one, so later code never checks for null. A
     * non-null list is stored as the same reference, which means changes the caller makes to it
     * change getItemCount, and the caller must notify the adapter.
     */
    public ArticleCommentListAdapter(long articleId, List<ArticleComment> comments, String sortType, CommentActionListener listener) {
        this.sortType = sortType;
        if (comments == null) {
            comments = new ArrayList<>();
        }
        this.comments = comments;
        this.articleId = articleId;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context and colors are taken from the first parent only. bind uses them, and this
        // works because RecyclerView always creates a holder before binding it.
        if (context == null) {
            context = parent.getContext();
            yellowColor = context.getResources().getColor(R.color.public_color_yellow);
            subheadingColor = context.getResources().getColor(R.color.base_font_color_subheading);
        }

        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.footer_comment_list, parent, false);
            return new FooterViewHolder(view);
        } else {
            return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_article_comment, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentViewHolder) {
            CommentViewHolder viewHolder = ((CommentViewHolder) holder);
            // Only positions below comments.size() reach this branch, because the position equal
            // to the size is the footer type.
            ArticleComment articleComment = comments.get(position);
            viewHolder.bind(articleComment);

            // The clicked view carries the comment in its tag, and onClick reads it from there.
            // vipLevelView and menuButton get no tag because their click handling does not use the
            // comment.
            viewHolder.iconView.setTag(R.id.item_tag, articleComment);
            viewHolder.nicknameView.setTag(R.id.item_tag, articleComment);
            viewHolder.likeButton.setTag(R.id.item_tag, articleComment);
            viewHolder.replyButton.setTag(R.id.item_tag, articleComment);
            viewHolder.itemLayout.setTag(R.id.item_tag, articleComment);
            viewHolder.replyLayout.setTag(R.id.item_tag, articleComment);
            viewHolder.reportButton.setTag(R.id.item_tag, articleComment);
        } else if (holder instanceof FooterViewHolder) {
            // The footer sits at position 0 only when the list is empty. With an empty list and
            // footerTextRes 0, the write prompt shows. With five comments and footerTextRes 0, the
            // else branch shows loadingText.
            if (position == 0 && footerTextRes == 0 && comments.size() == 0) {
                ((FooterViewHolder) holder).loadingText.setVisibility(View.GONE);
                ((FooterViewHolder) holder).writeLayout.setVisibility(View.VISIBLE);
            } else {
                ((FooterViewHolder) holder).loadingText.setVisibility(View.VISIBLE);
                ((FooterViewHolder) holder).writeLayout.setVisibility(View.GONE);
                // When footerTextRes is 0, loadingText keeps whatever text it had before.
                if (footerTextRes != 0) {
                    ((FooterViewHolder) holder).loadingText.setText(footerTextRes);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer, so an empty list still gives one row.
        return comments.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 comments, positions 0 to 2 get the default type from super and position 3 gets
        // type 1, the footer.
        if (position == comments.size()) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * The empty-list text is set once, when the holder is created, and the footer never changes it
     * after that.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        LinearLayout writeLayout;
        TextView sofaText;
        TextView loadingText;
        public FooterViewHolder(View view) {
            super(view);
            rootView = view;
            loadingText = view.findViewById(R.id.footer_loading_txt);
            writeLayout = view.findViewById(R.id.i_want_write_layout);
            sofaText = view.findViewById(R.id.sofa_text_id);
            rootView.setVisibility(View.VISIBLE);
            sofaText.setText("暂无评论，快来抢沙发");
        }
    }

    /**
     * An inner (non-static) class, so it can read the adapter's context, colors, listener and
     * articleId. The holder registers itself as the click listener for each of its clickable child
     * views and then routes each click by view id.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View itemLayout;
        private ImageView iconView;
        private TextView nicknameView;
        private TextView vipLevelView;
        private TextView viewCountView;
        private TextView timeView;
        private TextView likeButton;
        private TextView replyButton;
        private View replyLayout;
        private TextView replyContentView;
        private TextView replyMoreView;
        private ImageView menuButton;
        private TextView reportButton;
        public CommentViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            iconView = itemView.findViewById(R.id.item_icon);
            nicknameView = itemView.findViewById(R.id.item_nickname);
            vipLevelView = itemView.findViewById(R.id.item_vip_level);
            timeView = itemView.findViewById(R.id.item_comment_time);
            viewCountView = itemView.findViewById(R.id.item_comment_view);
            likeButton = itemView.findViewById(R.id.item_like_btn);
            replyButton = itemView.findViewById(R.id.item_reply_btn);
            replyLayout = itemView.findViewById(R.id.item_reply_layout);
            replyContentView = itemView.findViewById(R.id.item_reply_content);
            replyMoreView = itemView.findViewById(R.id.item_reply_more);
            reportButton = itemView.findViewById(R.id.item_report_popup);
            menuButton = itemView.findViewById(R.id.item_comment_menu);

            iconView.setOnClickListener(this);
            nicknameView.setOnClickListener(this);
            vipLevelView.setOnClickListener(this);
            likeButton.setOnClickListener(this);
            replyButton.setOnClickListener(this);
            itemLayout.setOnClickListener(this);
            replyLayout.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            reportButton.setOnClickListener(this);
        }

        /**
         * A null comment leaves every view as the previous binding left it. The popup is hidden on
         * every bind so that a recycled row does not open with a popup already showing.
         */
        public void bind(ArticleComment articleComment) {
            if (articleComment != null) {
                reportButton.setVisibility(View.GONE);
                // With an empty avatar URL, or when image loading is not allowed, the default head
                // image is set directly instead of keeping the recycled row's avatar.
                if (!TextUtils.isEmpty(articleComment.getAvatar())) {
                    // When NetworkUtils.canLoadImage fails, no load is started and the avatar shows
                    // the default image.
                    if (NetworkUtils.canLoadImage(context)) {
                        Glide.with(context).asBitmap()
                                .load(articleComment.getAvatar())
                                .placeholder(R.drawable.ic_mine_head_default)
                                .error(R.drawable.ic_mine_head_default)
                                .fallback(R.drawable.ic_mine_head_default)
                                .apply(RequestOptions.circleCropTransform())
                                .into(iconView);
                    } else {
                        iconView.setImageResource(R.drawable.ic_mine_head_default);
                    }
                } else {
                    iconView.setImageResource(R.drawable.ic_mine_head_default);
                }
                if (!TextUtils.isEmpty(articleComment.getNickname())) {
                    nicknameView.setText(articleComment.getNickname());
                } else {
                    nicknameView.setText(R.string.string_nickname_not_set);
                }
                // The badge text is "V" followed by the level, and the background is chosen by the
                // highest threshold the level reaches. For example, level 10 shows "V10" on
                // bg_vip_level_9, and level 0 or a negative level uses bg_vip_level_0.
                if (articleComment.getVipLevel() != null) {
                    vipLevelView.setVisibility(View.VISIBLE);
                    vipLevelView.setText("V" + articleComment.getVipLevel());
                    if (articleComment.getVipLevel() >= 13) {
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_13);
                    } else if (articleComment.getVipLevel() >= 9) {
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_9);
                    } else if (articleComment.getVipLevel() >= 5) {
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_5);
                    } else if (articleComment.getVipLevel() >= 1) {
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_1);
                    } else {
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_0);
                    }
                } else {
                    vipLevelView.setVisibility(View.GONE);
                }

                // TimeUtil.formatTime reads the time with the given pattern. If it throws
                // TimeBiggerThanNowException or ParseException, the raw time string is shown
                // instead.
                if (articleComment.getTime() != null) {
                    try {
                        timeView.setText(TimeUtil.formatTime(articleComment.getTime(),
                                "yyyy-MM-dd HH:mm:ss"));
                    } catch (TimeBiggerThanNowException | ParseException e) {
                        timeView.setText(articleComment.getTime());
                    }
                } else {
                    timeView.setText("");
                }
                viewCountView.setText(articleComment.getContent());
                if (articleComment.isLiked()) {
                    likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_article_goods_s, 0, 0, 0);
                    likeButton.setTextColor(yellowColor);
                } else {
                    likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_article_goods_n, 0, 0, 0);
                    likeButton.setTextColor(subheadingColor);
                }
                String likeText = "";
                // Counts are capped for display: 1000 shows "999+" and 999 shows "999". The reply
                // count below follows the same rule.
                if (articleComment.getLikeCount() > 999) {
                    likeText = "999+";
                } else {
                    likeText = "" + articleComment.getLikeCount();
                }
                likeButton.setText(likeText);
                String replyCountText = "";
                if (articleComment.getReplyCount() > 999) {
                    replyCountText = "999+";
                } else {
                    replyCountText = "" + articleComment.getReplyCount();
                }
                replyButton.setText(replyCountText);

                ArticleReply reply = articleComment.getLatestReply();
                // The reply preview appears only when the latest reply has both a nickname and
                // content and the comment reports at least one reply. In every other case the
                // whole block is hidden.
                if (reply != null && !TextUtils.isEmpty(reply.getNickname())
                        && !TextUtils.isEmpty(reply.getContent())
                        && articleComment.getReplyCount() > 0) {
                    replyLayout.setVisibility(View.VISIBLE);
                    // The span covers only the "@nickname：" prefix. For nickname "ab", the prefix
                    // "@ab：" is 4 characters, so characters 0 to 3 are drawn gray at size 13 and
                    // the reply text keeps the default style.
                    String replyNickname = "@" + reply.getNickname() + "：";
                    replyContentView.setText(SpannableUtils.applySpan(replyNickname + reply.getContent(),
                            0, replyNickname.length(),
                            new TextColorSpan(context, context.getResources().getColor(R.color.public_color_gray_2), 13)));
                    replyMoreView.setText(context.getString(R.string.string_more_reply_num, articleComment.getReplyCount()));
                } else {
                    replyLayout.setVisibility(View.GONE);
                }
                // The popup offers delete only when a logged-in user's id equals the comment's
                // author id. A logged-out user, a null account or another author gets the report
                // label and icon.
                UserAccount user = GameBoxApplication.getUserAccount();
                if (!UserSession.isLoggedOut(context) && user != null) {
                    if (user.getUserId() == articleComment.getUserId()) {
                        reportButton.setText("删除");
                        reportButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_popup, 0, 0, 0);
                    } else {
                        reportButton.setText(R.string.string_report);
                        reportButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_report_popup, 0, 0, 0);
                    }
                } else {
                    reportButton.setText(R.string.string_report);
                    reportButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_report_popup, 0, 0, 0);
                }
            }
        }
        /**
         * Every click first updates the popup. If this row's popup is closed, all popups in the
         * enclosing RecyclerView are hidden, and this row's popup opens only when the menu button
         * was clicked. If it is open, any click in the row closes it. The click is then sent to
         * the listener, so tapping the open popup both closes it and calls onReportClick.
         */
        @Override
        public void onClick(View v) {
            Object obj = v.getTag(R.id.item_tag);
            if (reportButton != null) {
                if (reportButton.getVisibility() != View.VISIBLE) {
                    ViewParent pressedParentView = v.getParent();
                    // The search climbs the parents and stops at the first RecyclerView ancestor.
                    do {
                        if (pressedParentView instanceof RecyclerView) {
                            hideReportPopups((RecyclerView) pressedParentView);
                            break;
                        }
                        pressedParentView = pressedParentView.getParent();
                    } while (pressedParentView != null);

                    if (v.getId() == R.id.item_comment_menu) {
                        reportButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    reportButton.setVisibility(View.GONE);
                }
            }
            // When no listener is set, clicks only change the popup state.
            if (listener != null) {
                if (v.getId() == R.id.item_like_btn) {
                    if (obj instanceof ArticleComment) {
                        ArticleComment articleComment = (ArticleComment) obj;
                        listener.onLikeClick(articleComment.getId(), articleId, v);
                    }
                } else if (v.getId() == R.id.item_icon || v.getId() == R.id.item_nickname) {
                    if (obj instanceof ArticleComment) {
                        ArticleComment articleComment = (ArticleComment) obj;
                        listener.onUserClick(articleComment.getUserId());
                    }
                } else if (v.getId() == R.id.item_reply_layout) {
                    if (obj instanceof ArticleComment) {
                        ArticleComment articleComment = (ArticleComment) obj;
                        listener.onReplyClick(articleId, articleComment);
                    }
                } else if (v.getId() == R.id.item_layout || v.getId() == R.id.item_reply_btn) {
                    if (obj instanceof ArticleComment) {
                        ArticleComment articleComment = (ArticleComment) obj;
                        listener.onCommentClick(articleId, articleComment);
                    }
                } else if (v.getId() == R.id.item_report_popup) {
                    if (obj instanceof ArticleComment) {
                        ArticleComment articleComment = (ArticleComment) obj;
                        listener.onReportClick(articleId, articleComment);
                    }
                }else if (v.getId() == R.id.item_vip_level) {
                    listener.onVipLevelClick2();
                }
            }
        }
    }

    /**
     * Only the children currently attached to the RecyclerView are touched. The footer has no
     * popup view, so findViewById returns null for it and it is skipped. Recycled rows have their
     * popup reset in bind.
     */
    public void hideReportPopups(RecyclerView recyclerView) {
        for (int i = 0; i < recyclerView.getChildCount(); ++i) {
            View itemView = recyclerView.getChildAt(i);
            View reportView = itemView.findViewById(R.id.item_report_popup);
            if (reportView != null) {
                reportView.setVisibility(View.GONE);
            }
        }
    }

    //回调
    public interface CommentActionListener {
        /**
         * Receives the comment id, the article id, and the like button view that was tapped.
         */
        void onLikeClick(int commentId, long articleId, View view);
        void onUserClick(long userId);
        void onReplyClick(long articleId, ArticleComment articleComment);
        void onCommentClick(long articleId, ArticleComment articleComment);
        void onReportClick(long articleId, ArticleComment articleComment);
        void onVipLevelClick2();
    }
}
