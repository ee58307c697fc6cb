/*
 * Drives a RecyclerView of game comments laid out as one header row, then the top ("my") comments,
 * hot comments and normal comments in that order, then one footer row. getItemViewType and
 * getComment both map a position onto this flattened sequence. The first row of each non-empty
 * section gets a title view type, so its holder also shows a section heading. CommentViewHolder
 * fills a row from a Comment in bind and tags its tappable views with that Comment. In onClick it
 * forwards taps to the CommentActionListener with the adapter's current mode, after first closing
 * report popups in every attached row through hideReportPopups. Section titles and the header
 * click listener are read when holders are created, so their setters should run before the list is
 * first laid out.
 */
package com.cw.gamebox.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.common.TimeUtil;
import com.cw.gamebox.common.TimeUtil.TimeBiggerThanNowException;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.common.SpannableUtils;
import com.cw.gamebox.common.TextColorSpan;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.model.Comment;
import com.cw.gamebox.model.CommentAuthor;
import com.cw.gamebox.view.CusRadiusProgressBar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public class GameCommentRcyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    private static String logTag = "GameCommentListAdapter";
    private Context context;                        // 上下文
    private String userId = "0";
    // String resource id, not text; the footer row applies it on each bind, so a change shows only
    // after that row is rebound.
    public int footerText = R.string.string_footer_loading;             // 底部文本
    // Set when the header holder is created and again on each header bind, so callers can reach
    // the header views (score, progress bars) directly; null until the header row is first
    // created.
    public HeaderViewHolder headerHolder = null;                        // 头部
    // Only "ASC" and "DESC" get their own label on the all-comments heading; null or any other
    // value shows the generic publish-time label.
    private String sortOrder = null;                // 排序
    // These titles are read only in onCreateViewHolder, so a new title reaches only heading rows
    // created after it is set.
    private String allCommentsTitle = "全部评论";     // 全部评论标题
    private String hotCommentsTitle = "热门评论";     // 热门评论标题
    private String myCommentsTitle = "我的评论";      // 我的评论标题
    private View.OnClickListener headerClickListener = null;    // 点击监听器
    // Resolved once from the first parent's context in onCreateViewHolder; bind uses them for the
    // like state and the reply author span.
    private int yellowColor;                                    // 黄色字体
    private int subheadingColor;                                // 灰色字体
    private int whiteColor;                                     // 白色字体
    // 数据模式
    private int mode;
    // The three lists are shown in the order top, hot, normal, and every position depends on their
    // current sizes, so any change to them needs a notify call.
    private List<Comment> normalComments;              // 普通列表
    private List<Comment> topComments;                 // 我的评论列表
    private List<Comment> hotComments;                 // 热门列表
    private CommentActionListener actionListener;      // 回调监听

    // Receives every row action; callbacks that carry a Comment get the one tagged on the tapped
    // view by the latest bind, plus the adapter's mode at tap time.
    public interface CommentActionListener {
        void onLikeClick(int id, int mode, View view);   // 点赞

        void onReplyClick(int mode, Comment comment);    // 回复

        void onContentClick(int mode, Comment comment);  // 内容点击

        void onTitleButtonClick();                       // 标题按钮

        void onReportClick(int mode, Comment comment);   // 举报

        void onVipLevelClick();                          // VIP等级

        void onUserClick(long userId);                   // 用户信息点击
    }

    // Null lists are replaced by empty ones so size checks never meet null; non-null lists are
    // kept by reference, so later changes the caller makes show up after a notify call.
    public GameCommentRcyAdapter(List<Comment> normalComments, List<Comment> hotComments,
                                 List<Comment> topComments, String userId, int mode,
                                 CommentActionListener actionListener) {
        this.userId = userId;
        if (normalComments == null) {
            normalComments = new ArrayList<>();
        }
        if (hotComments == null) {
            hotComments = new ArrayList<>();
        }
        if (topComments == null) {
            topComments = new ArrayList<>();
        }
        this.normalComments = normalComments;
        this.hotComments = hotComments;
        this.topComments = topComments;
        this.mode = mode;
        this.actionListener = actionListener;
    }

    /**
     * 设置排序
     *
     * @param sortOrder String
     */
    public void setSortOrder(String sortOrder) {
        // Rebinding every row is needed because the sort label is written only in
        // onBindViewHolder.
        this.sortOrder = sortOrder;
        notifyDataSetChanged();
    }

    /**
     * @param text String 设置全部评论标题
     */
    public void setAllCommentsTitle(String text) {
        allCommentsTitle = text;
    }

    /**
     * @param text String 设置热门评论标题
     */
    public void setHotCommentsTitle(String text) {
        hotCommentsTitle = text;
    }

    /**
     * @param text String 设置我的评论标题
     */
    public void setMyCommentsTitle(String text) {
        myCommentsTitle = text;
    }

    /**
     * 设置标题点击监听
     *
     * @param listener View.OnClickListener
     */
    public void setHeaderClickListener(View.OnClickListener listener) {
        headerClickListener = listener;
    }

    /**
     * @param mode int 设置模式
     */
    public void setMode(int mode) {
        // No rebind is needed, because onClick reads this field at every tap.
        this.mode = mode;
    }

    /**
     * 返回对应评论
     *
     * @param position int position
     * @return Comment
     */
    public Comment getComment(int position) {
        // Out-of-range positions give null rather than throwing.
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        // The header (0) and footer (last) hold no comment.
        if (position == 0 || position == getItemCount() - 1) {
            return null;
        }
        // Drop the header offset; with 1 top and 2 hot comments, position 4 becomes 3, which is
        // not below 1 or 1+2, so it maps to normalComments.get(0).
        position--;
        if (position < topComments.size()) {
            // 我的评论
            return topComments.get(position);
        } else if (position < topComments.size() + hotComments.size()) {
            // 热门评论
            return hotComments.get(position - topComments.size());
        } else {
            // 普通评论
            return normalComments.get(position - topComments.size() - hotComments.size());
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // The context and colours are taken once from the first parent; bind relies on them, so a
        // row can only be bound after a holder has been created.
        if (context == null) {
            context = parent.getContext();
            // 黄色字体
            yellowColor = ContextCompat.getColor(context,
                    R.color.public_color_yellow);
            // 灰色字体
            subheadingColor = ContextCompat.getColor(context,
                    R.color.base_font_color_subheading);
            // 白色字体
            whiteColor = ContextCompat.getColor(context,
                    R.color.public_color_white);
        }
        // View types come from getItemViewType: 4 header, 5 footer, 1 to 3 a comment row that also
        // opens a section, 0 a plain comment row.
        if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_game_comment_list, parent, false);
            headerHolder = new HeaderViewHolder(view);
            return headerHolder;
        } else if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_public_list_loading, parent, false);
            return new FooterViewHolder(view);
        } else {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_game_comments, parent, false);
            CommentViewHolder holder = new CommentViewHolder(root);
            // Headings are set here rather than in bind because each title type has its own
            // holders, and RecyclerView only reuses a holder for rows of the same type.
            if (viewType == 2) {
                // 热门评论
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.titleTextView.setText(hotCommentsTitle);
                holder.titleButtonIcon.setVisibility(View.GONE);
                holder.titleButtonText.setVisibility(View.GONE);
            } else if (viewType == 3) {
                // 我的评论
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.titleTextView.setText(myCommentsTitle);
                holder.titleButtonIcon.setVisibility(View.GONE);
                holder.titleButtonText.setVisibility(View.GONE);
                // Only the my-comments heading hides the row's divider line.
                holder.lineView.setVisibility(View.GONE);
            } else if (viewType == 1) {
                // 全部评论
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.titleTextView.setText(allCommentsTitle);
                // 筛选
                holder.titleButtonIcon.setBackgroundResource(R.drawable.ic_sort);
                holder.titleButtonIcon.setVisibility(View.VISIBLE);
                holder.titleButtonText.setVisibility(View.VISIBLE);
            } else {
                // Type 0 rows show no heading.
                holder.titleLayout.setVisibility(View.GONE);
            }
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        if (holder instanceof CommentViewHolder) {
            CommentViewHolder holder_c = (CommentViewHolder) holder;
            // Never null for comment rows, since header and footer use other holder types; bind
            // would ignore a null anyway.
            Comment news = getComment(position);
            holder_c.bind(news);
            // 全部评论排序标题
            int itemViewType = getItemViewType(position);
            if (itemViewType == 1) {
                if ("ASC".equals(sortOrder)) {
                    holder_c.titleButtonText.setText("早发表在前");
                } else if ("DESC".equals(sortOrder)) {
                    holder_c.titleButtonText.setText("新发表在前");
                } else {
                    holder_c.titleButtonText.setText("发表时间");
                }
            }
        } else if (holder instanceof HeaderViewHolder) {
            // Keeps headerHolder pointing at the holder currently bound to position 0.
            headerHolder = (HeaderViewHolder) holder;
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder holder_f = (FooterViewHolder) holder;
            holder_f.loadingText.setText(footerText);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 1 top, 2 hot and 3 normal comments (8 rows), types run 4, 3, 2, 0, 1, 0, 0, 5:
        // header, top heading, hot heading, hot, all heading, two normal, footer.
        if (position == 0) {        // 顶部
            return 4;
        } else if (position == 1) {
            // 我的评论标题
            if (topComments.size() != 0) {
                return 3;
            }
            // 热门评论标题
            if (hotComments.size() != 0) {
                return 2;
            }
            // 全部评论标题
            if (normalComments.size() != 0) {
                return 1;
            }
            // 底部
            return 5;
        } else if (position == topComments.size() + 1 && position != getItemCount() - 1) {
            // 热门评论标题
            if (hotComments.size() != 0) {
                return 2;
            }
            // 全部评论标题
            return 1;
        } else if (position == topComments.size() + 1 + hotComments.size() && position != getItemCount() - 1) {
            // 全部评论标题
            return 1;
        } else if (position == getItemCount() - 1) {
            // 底部
            return 5;
        }
        // 正常
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // 头部 1 个，底部 1 个，其余为评论
        return 1 + 1 + topComments.size() + hotComments.size() + normalComments.size();
    }

    // Header views are looked up and styled once; score and progress values are left for the
    // caller to fill through headerHolder.
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView scoreText;                  // 分数
        public CusRadiusProgressBar[] progressBars; // 进度条
        public View commentButton;                  // 评论按钮
        public View rootView;
        public TextView titleText;

        public HeaderViewHolder(View view) {
            super(view);
            rootView = view;
            scoreText = view.findViewById(R.id.item_score);
            scoreText.getPaint().setFakeBoldText(true);
            // Five bars, each on a 0 to 100 scale, starting empty with a grey track and a yellow
            // fill.
            progressBars = new CusRadiusProgressBar[5];
            progressBars[0] = rootView.findViewById(R.id.progress_bar_view1);
            progressBars[1] = rootView.findViewById(R.id.progress_bar_view2);
            progressBars[2] = rootView.findViewById(R.id.progress_bar_view3);
            progressBars[3] = rootView.findViewById(R.id.progress_bar_view4);
            progressBars[4] = rootView.findViewById(R.id.progress_bar_view5);
            for (int i = 0; i < progressBars.length; i++) {
                progressBars[i].setMax(100.0F);
                progressBars[i].setProgress(0.0F);
                progressBars[i].setTrackColor(Color.parseColor("#5f636b")).setProgressColorRes(R.color.public_color_yellow);
            }
            titleText = rootView.findViewById(R.id.item_title_mine_txt);
            commentButton = rootView.findViewById(R.id.item_comment_btn);
            // The listener is read only here, so it must be set before the header row is created,
            // or the button stays without one.
            if (headerClickListener != null) {
                commentButton.setOnClickListener(headerClickListener);
            }
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView loadingText;

        public FooterViewHolder(View view) {
            super(view);
            rootView = view;
            loadingText = view.findViewById(R.id.footer_loading_txt);
            rootView.setVisibility(View.VISIBLE);
        }
    }

    // The holder is its own click listener for every tappable part of the row; the Comment behind
    // a tap is read from the view's item_tag set in bind.
    class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View layout;
        private ImageView iconView;                 // 头像
        private TextView nicknameText;              // 昵称
        private TextView vipLevelText;              // 昵称后面的VIP等级
        private TextView timeText;                  // 发表时间
        private TextView viewCountText;             // 评论内容
        private TextView likeButton;                // 点赞数
        private TextView replyButton;               // 回复按钮
        private View replyLayout;                   // 回复布局
        private TextView replyContentText;          // 回复的内容
        private TextView replyMoreText;             // 更多回复
        private TextView reportPopupText;           // 举报
        private ImageView menuIcon;                 // 菜单
        private View[] scoreStars;                  // 评分小星星
        private View titleLayout;                   // 标题布局
        private TextView titleTextView;             // 文本
        private TextView titleButtonText;           // 标题按钮点击状态文本
        private View titleButtonIcon;               // 标题按钮点击状态图标
        private View lineView;                      // 底部横线

        public CommentViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.item_layout);
            iconView = view.findViewById(R.id.item_icon);
            nicknameText = view.findViewById(R.id.item_nickname);
            vipLevelText = view.findViewById(R.id.item_vip_level);
            timeText = view.findViewById(R.id.item_comment_time);
            viewCountText = view.findViewById(R.id.item_comment_view);
            likeButton = view.findViewById(R.id.item_like_btn);
            replyButton = view.findViewById(R.id.item_reply_btn);
            replyLayout = view.findViewById(R.id.item_reply_layout);
            replyContentText = view.findViewById(R.id.item_reply_content);
            replyMoreText = view.findViewById(R.id.item_reply_more);
            reportPopupText = view.findViewById(R.id.item_report_popup);
            menuIcon = view.findViewById(R.id.item_comment_menu);
            // The menu icon is always shown; tapping it opens the report/delete popup.
            menuIcon.setVisibility(View.VISIBLE);
            titleLayout = view.findViewById(R.id.item_title_layout);
            titleTextView = view.findViewById(R.id.item_title_txt);
            titleButtonText = view.findViewById(R.id.item_title_btn_txt);
            titleButtonIcon = view.findViewById(R.id.item_title_btn_ic);
            lineView = view.findViewById(R.id.item_line);
            // 评论得分5个小星星
            scoreStars = new View[5];
            scoreStars[0] = view.findViewById(R.id.item_comment_score_star1);
            scoreStars[1] = view.findViewById(R.id.item_comment_score_star2);
            scoreStars[2] = view.findViewById(R.id.item_comment_score_star3);
            scoreStars[3] = view.findViewById(R.id.item_comment_score_star4);
            scoreStars[4] = view.findViewById(R.id.item_comment_score_star5);
            // vipLevelText and the two title views get no tag, so the callbacks they trigger carry
            // no Comment.
            likeButton.setOnClickListener(this);
            iconView.setOnClickListener(this);
            nicknameText.setOnClickListener(this);
            vipLevelText.setOnClickListener(this);
            replyButton.setOnClickListener(this);
            layout.setOnClickListener(this);
            replyLayout.setOnClickListener(this);
            menuIcon.setOnClickListener(this);
            reportPopupText.setOnClickListener(this);
            titleButtonText.setOnClickListener(this);
            titleButtonIcon.setOnClickListener(this);
        }

        /**
         * 填充数据模型
         * @param comment Comment
         */
        public void bind(Comment comment) {
            // A null comment changes nothing, so the row keeps whatever the previous bind left in
            // it, tags included.
            if (comment == null) {
                return;
            }
            likeButton.setTag(R.id.item_tag, comment);
            iconView.setTag(R.id.item_tag, comment);
            nicknameText.setTag(R.id.item_tag, comment);
            replyButton.setTag(R.id.item_tag, comment);
            layout.setTag(R.id.item_tag, comment);
            replyLayout.setTag(R.id.item_tag, comment);
            menuIcon.setTag(R.id.item_tag, comment);
            reportPopupText.setTag(R.id.item_tag, comment);
            // Hidden on every bind so a recycled row never shows a popup opened for another
            // comment.
            reportPopupText.setVisibility(View.GONE);
            // 小头像
            if (!TextUtils.isEmpty(comment.getAvatarUrl())) {
                // The avatar is requested only while a network is available. Otherwise the image
                // view shows the default icon.
                if (NetworkUtils.isAvailable(context)) {
                    Glide.with(context).asBitmap().load(comment.getAvatarUrl())
                            .placeholder(R.drawable.ic_mine_head_default)
                            .error(R.drawable.ic_mine_head_default)
                            .fallback(R.drawable.ic_mine_head_default)
                            .apply(RequestOptions.circleCropTransform())
                            .into(iconView);
                } else {
                    // Clearing cancels any load still pending for this view, so it cannot replace
                    // the default icon afterwards.
                    Glide.with(context).clear(iconView);
                    iconView.setImageResource(R.drawable.ic_mine_head_default);
                }
            } else {
                // 系统默认图标
                iconView.setImageResource(R.drawable.ic_mine_head_default);
            }
            // 昵称
            if (!TextUtils.isEmpty(comment.getNickname())) {
                nicknameText.setText(comment.getNickname());
            } else {
                nicknameText.setText(R.string.string_nickname_not_set);
            }
            // vip等级
            if (comment.getVipLevel() != null) {
                vipLevelText.setVisibility(View.VISIBLE);
                vipLevelText.setText("V" + comment.getVipLevel());
                // Background by tier: 13 and up, 9 to 12, 5 to 8, 1 to 4, and anything below 1
                // including 0.
                if (comment.getVipLevel() >= 13) {
                    vipLevelText.setBackgroundResource(R.drawable.bg_vip_level_13);
                } else if (comment.getVipLevel() >= 9) {
                    vipLevelText.setBackgroundResource(R.drawable.bg_vip_level_9);
                } else if (comment.getVipLevel() >= 5) {
                    vipLevelText.setBackgroundResource(R.drawable.bg_vip_level_5);
                } else if (comment.getVipLevel() >= 1) {
                    vipLevelText.setBackgroundResource(R.drawable.bg_vip_level_1);
                } else {
                    vipLevelText.setBackgroundResource(R.drawable.bg_vip_level_0);
                }
            } else {
                vipLevelText.setVisibility(View.GONE);
            }
            // 发表时间(yyyy-MM-dd HH:mm:ss)，解析失败时显示原文
            if (comment.getTime() != null) {
                try {
                    timeText.setText(TimeUtil.formatTime(comment.getTime(), "yyyy-MM-dd HH:mm:ss"));
                } catch (TimeBiggerThanNowException | ParseException e) {
                    timeText.setText(comment.getTime());
                }
            } else {
                timeText.setText("");
            }
            // 评论内容
            viewCountText.setText(comment.getContent());
            // 是否点赞
            if (comment.isLiked()) {
                likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_article_goods_s,
                        0, 0, 0);
                likeButton.setTextColor(yellowColor);
            } else {
                likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_article_goods_n,
                        0, 0, 0);
                likeButton.setTextColor(subheadingColor);
            }
            // 点赞数量，>999显示999+
            String value = comment.getLikeCount() > 999 ? "999+" : "" + comment.getLikeCount();
            likeButton.setText(value);
            // 回复数量
            value = comment.getReplyCount() > 999 ? "999+" : "" + comment.getReplyCount();
            replyButton.setText(value);

            // 回复
            final CommentAuthor commentAuthor = comment.getLatestReply();
            // The latest-reply preview needs a nickname, content and a positive reply count;
            // otherwise the whole reply block is hidden.
            if (commentAuthor != null && !TextUtils.isEmpty(commentAuthor.getNickname()) &&
                    !TextUtils.isEmpty(commentAuthor.getContent())
                    && comment.getReplyCount() > 0) {
                replyLayout.setVisibility(View.VISIBLE);
                // The span covers exactly the "@nickname：" prefix, from 0 to author.length(),
                // drawn white at size 12; nickname "Ann" gives a 5-character prefix.
                final String author = "@" + commentAuthor.getNickname() + "：";
                String content = author + commentAuthor.getContent();
                replyContentText.setText(SpannableUtils.applySpan(content, 0, author.length(),
                        new TextColorSpan(context, whiteColor, 12)));
                // The more-replies text is formatted with the full reply count, not the capped
                // one.
                replyMoreText.setText(context.getString(R.string.string_more_reply_num, comment.getReplyCount()));
            } else {
                replyLayout.setVisibility(View.GONE);
            }
            // 评分星星数量
            double score = comment.getScore();
            // Score is halved and rounded up to whole stars: 7 gives 3.5, so 4 stars; 10 gives 5;
            // 0 gives none. The loop stops at 5, so a score above 10 still shows 5.
            score /= 2;
            int starCount = (int) Math.ceil(score);
            for (int i = 0; i < 5; i++) {
                if (i < starCount) {
                    scoreStars[i].setBackgroundResource(R.drawable.ic_pingxing_star_yellow);
                } else {
                    scoreStars[i].setBackgroundResource(R.drawable.ic_pingxing_star_gray);
                }
            }
            // 是否显示举报
            UserAccount account = GameBoxApplication.getUserAccount();
            // Logged out or without an account, the popup offers report.
            if (UserSession.isLoggedOut(context) ||
                    account == null) {
                reportPopupText.setText(R.string.string_report);
                reportPopupText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_report_popup,
                        0, 0, 0);
            } else {
                // 自己发的显示删除
                if (account.getUserId() == comment.getUserId()) {
                    reportPopupText.setText("删除");
                    reportPopupText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_popup,
                            0, 0, 0);
                } else {
                    reportPopupText.setText(R.string.string_report);
                    reportPopupText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_report_popup,
                            0, 0, 0);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // 数据模型
            final Object item = v.getTag(R.id.item_tag);
            if (reportPopupText != null) {
                // While this row's popup is hidden, a tap first closes popups in every attached
                // row and then opens this one only if the tap hit the menu icon; while it is
                // shown, any tap just hides it. Either way the tap still goes on to the listener
                // below, so tapping the report text both closes the popup and reports.
                if (reportPopupText.getVisibility() != View.VISIBLE) {
                    // 查找父控件RecyclerView
                    ViewParent viewParent = v.getParent();
                    // Climbs the parent chain to the owning RecyclerView; if the top is reached
                    // without one, no other rows are closed.
                    while (true) {
                        if (viewParent instanceof RecyclerView) {
                            // 找到后隐藏其他显示的举报控件
                            GameCommentRcyAdapter.this.hideReportPopups((RecyclerView) viewParent);
                            break;
                        } else {
                            viewParent = viewParent.getParent();
                            if (viewParent == null) {
                                break;
                            }
                        }
                    }
                    if (v.getId() == R.id.item_comment_menu) {
                        // 显示菜单
                        reportPopupText.setVisibility(View.VISIBLE);
                    }
                } else {
                    reportPopupText.setVisibility(View.GONE);
                }
            }
            if (actionListener != null) {
                // Read at tap time, so setMode applies to rows already on screen.
                int mode = GameCommentRcyAdapter.this.mode;
                if (v.getId() == R.id.item_like_btn) {
                    // 点赞
                    if (item instanceof Comment) {
                        Comment comment = (Comment) item;
                        actionListener.onLikeClick(comment.getId(), mode, v);
                    }
                } else if (v.getId() == R.id.item_reply_layout) {
                    // 回复布局
                    if (item instanceof Comment) {
                        Comment comment = (Comment) item;
                        actionListener.onReplyClick(mode, comment);
                    }
                } else if (v.getId() == R.id.item_layout ||
                        v.getId() == R.id.item_reply_btn) {
                    // 评论布局
                    if (item instanceof Comment) {
                        // The reply-count button opens the comment like a tap on the row itself;
                        // only the reply preview block calls onReplyClick.
                        Comment comment = (Comment) item;
                        actionListener.onContentClick(mode, comment);
                    }
                } else if (v.getId() == R.id.item_title_btn_txt ||
                        v.getId() == R.id.item_title_btn_ic) {
                    // 排序
                    actionListener.onTitleButtonClick();
                } else if (v.getId() == R.id.item_report_popup) {
                    // 举报
                    if (item instanceof Comment) {
                        Comment comment = (Comment) item;
                        actionListener.onReportClick(mode, comment);
                    }
                } else if (v.getId() == R.id.item_vip_level) {
                    // VIP等级弹窗
                    actionListener.onVipLevelClick();
                } else if (v.getId() == R.id.item_icon ||
                        v.getId() == R.id.item_nickname) {
                    // 用户信息
                    if (item instanceof Comment) {
                        Comment comment = (Comment) item;
                        actionListener.onUserClick(comment.getUserId());
                    }
                }
            }
        }

    }

    /**
     * 隐藏评论举报菜单
     *
     * @param recyclerView RecyclerView
     */
    public void hideReportPopups(RecyclerView recyclerView) {
        // Only attached children are visited; rows scrolled off get their popup hidden again when
        // bind runs. Header and footer rows lack this view, hence the null check.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view2 = recyclerView.getChildAt(i).findViewById(R.id.item_report_popup);
            if (view2 != null) {
                view2.setVisibility(View.GONE);
            }
        }
    }

}
