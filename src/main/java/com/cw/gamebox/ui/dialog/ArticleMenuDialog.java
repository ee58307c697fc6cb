/*
 * Shows a full-screen bottom menu of article actions: follow, report, highlight, pin and delete.
 * It decides which actions appear, and how they look, from the login state, the article's topic
 * id, author, game circle and flag bits, and the follow and moderator data held in FollowManager.
 * Callers pass the article through showWithArticle, which stores it and calls updateMenu before
 * showing. updateMenu only works once onCreate has bound the views, so on the first show the menu
 * is filled from onCreate. Each icon and its label share one click handler that forwards the
 * stored article to OnMenuActionListener.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.FollowManager;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.model.FollowedUser;

/**
 * 文章菜单弹窗
 */
public class ArticleMenuDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives every menu action; when it is null, taps on anything but close do nothing.
     */
    private OnMenuActionListener listener;

    /**
     * The article the menu describes; null until showWithArticle is called. While it is null,
     * updateMenu leaves the views untouched and onClick forwards nothing.
     */
    private Article article;

    /**
     * Each action has an icon and a label that are shown and hidden as a pair, and both trigger
     * the same action.
     */
    private ImageView followIcon, reportIcon, highlightIcon, topIcon, deleteIcon;

    private TextView followText, reportText, highlightText, topText, deleteText;

    /**
     * Full-size root of the layout; it stays null until bindViews runs, and updateMenu uses it as
     * the sign that the views exist.
     */
    private View dialogRoot;

    /**
     * Drives both setCancelable in onCreate and the root touch listener; nothing in this class
     * changes it from true.
     */
    private boolean dismissOnTouchOutside = true;

    /**
     * The listener is fixed for the dialog's lifetime, since the class offers no setter for it.
     */
    public ArticleMenuDialog(Context context, OnMenuActionListener listener) {
        super(context, R.style.AlertDialogBottom);
        this.listener = listener;
    }

    /**
     * Stores the article before showing. On the first call the views are not bound yet, so
     * updateMenu returns at once and onCreate, run by super.show(), fills the menu. On later calls
     * the views exist, so updateMenu refreshes them before the dialog reappears.
     */
    public void showWithArticle(Article article) {
        this.article = article;
        updateMenu();
        super.show();
    }

    /**
     * 禁止调用父类方法
     */
    @Override
    @Deprecated
    public void show() {
        // Calling this directly does not store an article, so the menu shows whatever the previous
        // showWithArticle set, or the layout's own state if none was ever set.
        super.show();
    }

    /**
     * Runs once, on the first show. It inflates the layout, stretches the window, binds the views,
     * then builds the menu for the article already stored by showWithArticle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_article_menu);

        // Width and height are set to MATCH_PARENT so the root layout can cover the screen;
        // touches outside the visible menu then land on the root, which dismisses the dialog
        // through the listener set in bindViews.
        final WindowManager.LayoutParams dialogWindowAttr = this.getWindow().getAttributes();
        dialogWindowAttr.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindowAttr.height = WindowManager.LayoutParams.MATCH_PARENT;

        bindViews();
        // Back-key cancelling follows the same flag as dismissal by touch.
        setCancelable(dismissOnTouchOutside);
        // Must come after bindViews, because updateMenu checks dialogRoot before touching any
        // view.
        updateMenu();
    }

    /**
     * Each lookup result is used without a null check, so every one of these IDs must exist in
     * dialog_article_menu.
     */
    private void bindViews() {
        dialogRoot = findViewById(R.id.dialog_root);

        followIcon = findViewById(R.id.ic_article_menu_follow);
        reportIcon = findViewById(R.id.ic_article_menu_report);
        highlightIcon = findViewById(R.id.ic_article_menu_highlight);
        topIcon = findViewById(R.id.ic_article_menu_top);
        deleteIcon = findViewById(R.id.ic_article_menu_delete);


        followText = findViewById(R.id.txt_article_menu_follow);
        reportText = findViewById(R.id.txt_article_menu_report);
        highlightText = findViewById(R.id.txt_article_menu_highlight);
        topText = findViewById(R.id.txt_article_menu_top);
        deleteText = findViewById(R.id.txt_article_menu_delete);

        followIcon.setOnClickListener(this);
        reportIcon.setOnClickListener(this);
        highlightIcon.setOnClickListener(this);
        topIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);

        followText.setOnClickListener(this);
        reportText.setOnClickListener(this);
        highlightText.setOnClickListener(this);
        topText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        findViewById(R.id.btn_article_menu_close).setOnClickListener(this);

        // The root only sees touches that no child consumed, so taps on the clickable items still
        // reach onClick while taps on non-clickable areas dismiss the dialog. Returning false
        // leaves the event unconsumed.
        dialogRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dismissOnTouchOutside) {
                    dismiss();
                }
                return false;
            }
        });
    }

    /**
     * 更新菜单显示
     */
    private void updateMenu() {

        // Does nothing until the views are bound and an article is set. Otherwise it picks one of
        // three cases: logged out or no cached account; logged in with a positive topic id; or
        // logged in without one. Every path sets the visibility of all ten views, so reusing the
        // dialog for another article leaves nothing stale visible.
        if (dialogRoot != null && article != null) {
            // Holds the article's topic id, not a user id; a positive value selects the topic
            // branches below.
            int currentUserId = article.getTopicId();
            // Stays 0 when the article has no game circle, which hides the follow item in the
            // topic cases.
            int gameCircleId = 0;
            if (article.getGameCircle() != null) {
                gameCircleId = article.getGameCircle().getId();
            }
            // 获取当前登录用户信息
            UserAccount userAccount = GameBoxApplication.getUserAccount();

            // Visitors get follow in its unfollowed state and never any management item. For
            // example, an article with topic id 0 and id 42 shows follow and report, while one
            // with topic id 7 and no game circle shows only the close button.
            if (UserSession.isLoggedOut(getContext()) || userAccount == null) {
                // 游客
                followIcon.setImageResource(R.drawable.ic_article_menu_follow);
                followText.setText("关注");
                followIcon.setVisibility(View.VISIBLE);
                followText.setVisibility(View.VISIBLE);

                // 举报按钮
                if (currentUserId <= 0) {
                    // Report is offered only for an article with a nonzero id.
                    if (article.getId() == 0) {
                        reportIcon.setVisibility(View.GONE);
                        reportText.setVisibility(View.GONE);
                    } else {
                        reportIcon.setVisibility(View.VISIBLE);
                        reportText.setVisibility(View.VISIBLE);
                    }
                } else {
                    reportIcon.setVisibility(View.GONE);
                    reportText.setVisibility(View.GONE);

                    followIcon.setVisibility(gameCircleId > 0 ? View.VISIBLE : View.GONE);
                    followText.setVisibility(gameCircleId > 0 ? View.VISIBLE : View.GONE);

                }

                // 管理按钮
                highlightIcon.setVisibility(View.GONE);
                highlightText.setVisibility(View.GONE);
                topIcon.setVisibility(View.GONE);
                topText.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.GONE);
                deleteText.setVisibility(View.GONE);


            } else if (currentUserId > 0) {

                // Logged in and the article has a topic, so only follow can appear, and it follows
                // the topic rather than the author. The VISIBLE set here is overridden below by
                // the game-circle check.
                followIcon.setVisibility(View.VISIBLE);
                followText.setVisibility(View.VISIBLE);

                reportIcon.setVisibility(View.GONE);
                reportText.setVisibility(View.GONE);

                // 管理按钮
                highlightIcon.setVisibility(View.GONE);
                highlightText.setVisibility(View.GONE);
                topIcon.setVisibility(View.GONE);
                topText.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.GONE);
                deleteText.setVisibility(View.GONE);

                // 关注按钮
                followIcon.setVisibility(gameCircleId > 0 ? View.VISIBLE : View.GONE);
                followText.setVisibility(gameCircleId > 0 ? View.VISIBLE : View.GONE);

                // 判断关注状态
                boolean flag = false;
                // The item reads as followed when any entry of FollowManager.followedTopics has
                // this topic id; a null or empty list leaves it unfollowed.
                if (FollowManager.followedTopics != null && FollowManager.followedTopics.size() > 0) {
                    for (FollowedUser followedUser : FollowManager.followedTopics) {
                        if (followedUser.getId() == currentUserId) {
                            flag = true;
                        }
                    }
                }

                if (flag) {
                    followIcon.setImageResource(R.drawable.ic_article_menu_has_follow);
                    followText.setText("已关注");

                } else {
                    followIcon.setImageResource(R.drawable.ic_article_menu_follow);
                    followText.setText("关注");
                }

            } else {

                // Logged in with no topic: the rest depends on whether the current user wrote the
                // article. userAccount is non-null here, because the first branch catches a null
                // account.
                if (article.getAuthorId() == userAccount.getUserId()) {
                    // 文章作者是当前用户

                    followIcon.setVisibility(View.GONE);
                    followText.setVisibility(View.GONE);

                    reportIcon.setVisibility(View.GONE);
                    reportText.setVisibility(View.GONE);


                    // 删除按钮
                    deleteIcon.setVisibility(View.VISIBLE);
                    deleteText.setVisibility(View.VISIBLE);
                    deleteIcon.setImageResource(R.drawable.ic_article_menu_delete);
                    deleteText.setTextColor(ContextCompat.getColor(getContext(), R.color.public_color_white));

                    // 是否有游戏圈管理权限
                    boolean hasGameCirclePermission = false;
                    // isModeratorOf is only asked when the article has a game circle, which also
                    // keeps the later getGameCircle() calls in this branch from meeting null.
                    if (article.getGameCircle() != null) {
                        hasGameCirclePermission = FollowManager.isModeratorOf(article.getGameCircle().getId());
                    }
                    if (hasGameCirclePermission) {

                        // 有游戏圈管理权限
                        highlightIcon.setVisibility(View.VISIBLE);
                        highlightText.setVisibility(View.VISIBLE);
                        topIcon.setVisibility(View.VISIBLE);
                        topText.setVisibility(View.VISIBLE);
                        deleteIcon.setVisibility(View.VISIBLE);
                        deleteText.setVisibility(View.VISIBLE);

                        // The role picks the look of the management items: 1 grays delete but
                        // keeps highlight and pin normal, 2 keeps all three normal, and any other
                        // value grays all three.
                        int permissionLevel = FollowManager.getCircleRole(article.getGameCircle().getId());

                        // Bit 0x0001 of the flags marks a highlighted article and bit 0x0002 a
                        // pinned one; a set bit shows the undo label with the "cant" icon. For
                        // example, flags 3 shows 取消加精 and 取消置顶, while flags 2 shows 加精 and 取消置顶.
                        if (permissionLevel == 1) {
                            // 权限等级1
                            if ((article.getFlags() & 0x0001) == 1) {
                                // 文章已加精
                                highlightIcon.setImageResource(R.drawable.ic_article_menu_cant_highlight);
                                highlightText.setText("取消加精");
                            } else {
                                // 文章没有加精
                                highlightIcon.setImageResource(R.drawable.ic_article_menu_highlight);
                                highlightText.setText("加精");
                            }

                            // The pin test compares with 2 rather than 1, because masking with
                            // 0x0002 leaves 2 when the bit is set.
                            if ((article.getFlags() & 0x0002) == 2) {
                                // 文章已置顶
                                topIcon.setImageResource(R.drawable.ic_article_menu_cant_top);
                                topText.setText("取消置顶");
                            } else {
                                // 文章未置顶
                                topIcon.setImageResource(R.drawable.ic_article_menu_top);
                                topText.setText("置顶");
                            }

                            // Role 1 keeps delete visible but uses the gray icon and text color.
                            deleteIcon.setImageResource(R.drawable.ic_article_menu_cant_delete);
                            deleteText.setTextColor(ContextCompat.getColor(getContext(), R.color.public_color_gray_1));

                        } else if (permissionLevel == 2) {
                            // 权限等级2

                            if ((article.getFlags() & 0x0001) == 1) {
                                // 文章已加精
                                highlightIcon.setImageResource(R.drawable.ic_article_menu_cant_highlight);
                                highlightText.setText("取消加精");
                            } else {
                                // 文章没有加精
                                highlightIcon.setImageResource(R.drawable.ic_article_menu_highlight);
                                highlightText.setText("加精");
                            }

                            if ((article.getFlags() & 0x0002) == 2) {
                                // 文章已置顶
                                topIcon.setImageResource(R.drawable.ic_article_menu_cant_top);
                                topText.setText("取消置顶");
                            } else {
                                // 文章未置顶
                                topIcon.setImageResource(R.drawable.ic_article_menu_top);
                                topText.setText("置顶");
                            }

                            // Role 2 gets the same normal delete look as an author without circle
                            // rights.
                            deleteIcon.setImageResource(R.drawable.ic_article_menu_delete);
                            deleteText.setTextColor(ContextCompat.getColor(getContext(), R.color.public_color_white));

                        } else {
                            // Any other level keeps the items visible with grayed icons. The
                            // highlight and pin labels follow the article's flags.
                            deleteIcon.setImageResource(R.drawable.ic_article_menu_cant_delete);
                            deleteText.setTextColor(ContextCompat.getColor(getContext(), R.color.public_color_gray_1));
                            highlightIcon.setImageResource(R.drawable.ic_article_menu_cant_highlight);
                            topIcon.setImageResource(R.drawable.ic_article_menu_cant_top);
                            highlightText.setText((article.getFlags() & 0x0001) == 1 ? "取消加精" : "加精");
                            topText.setText((article.getFlags() & 0x0002) == 2 ? "取消置顶" : "置顶");
                            deleteIcon.setImageResource(R.drawable.ic_article_menu_cant_delete);
                            deleteText.setTextColor(ContextCompat.getColor(getContext(), R.color.public_color_gray_1));
                        }
                    } else {
                        // 无游戏圈管理权限
                        highlightIcon.setVisibility(View.GONE);
                        highlightText.setVisibility(View.GONE);
                        topIcon.setVisibility(View.GONE);
                        topText.setVisibility(View.GONE);
                    }
                } else {

                    // Someone else's article with id 0 offers no report or management item, but
                    // follow is still shown below.
                    if (article.getId() == 0) {
                        reportIcon.setVisibility(View.GONE);
                        reportText.setVisibility(View.GONE);

                        // 游戏圈管理按钮
                        highlightIcon.setVisibility(View.GONE);
                        highlightText.setVisibility(View.GONE);
                        topIcon.setVisibility(View.GONE);
                        topText.setVisibility(View.GONE);
                        deleteIcon.setVisibility(View.GONE);
                        deleteText.setVisibility(View.GONE);
                    } else {
                        // Other users' articles with a nonzero id can be reported, and management
                        // follows the same role rules as for the author.
                        reportIcon.setVisibility(View.VISIBLE);
                        reportText.setVisibility(View.VISIBLE);

                        // 是否有游戏圈管理权限
                        boolean hasGameCirclePermission = false;
                        if (article.getGameCircle() != null) {
                            hasGameCirclePermission = FollowManager.isModeratorOf(article.getGameCircle().getId());
                        }
                        if (hasGameCirclePermission) {

                            // 有游戏圈管理权限
                            highlightIcon.setVisibility(View.VISIBLE);
                            highlightText.setVisibility(View.VISIBLE);
                            topIcon.setVisibility(View.VISIBLE);
                            topText.setVisibility(View.VISIBLE);
                            deleteIcon.setVisibility(View.VISIBLE);
                            deleteText.setVisibility(View.VISIBLE);

                            // Same role mapping as in the author branch: 1 grays delete, 2 keeps
                            // all three normal, and any other value grays all three.
                            int permissionLevel = FollowManager.getCircleRole(article.getGameCircle().getId());

                            if (permissionLevel == 1) {
                                // 权限等级1
                                if ((article.getFlags() & 0x0001) == 1) {
                                    // 文章已加精
                                    highlightIcon.setImageResource(R.drawable.ic_article_menu_cant_highlight);
                                    highlightText.setText("取消加精");
                                } else {
                                    // 文章没有加精
                                    highlightIcon.setImageResource(R.drawable.ic_article_menu_highlight);
                                    highlightText.setText("加精");
                                }

                                if ((article.getFlags() & 0x0002) == 2) {
                                    // 文章已置顶
                                    topIcon.setImageResource(R.drawable.ic_article_menu_cant_top);
                                    topText.setText("取消置顶");
                                } else {
                                    // 文章未置顶
                                    topIcon.setImageResource(R.drawable.ic_article_menu_top);
                                    topText.setText("置顶");
                                }

                                deleteIcon.setImageResource(R.drawable.ic_article_menu_cant_delete);
                                deleteText.setTextColor(ContextCompat.getColor(getContext(), R.color.public_color_gray_1));

                            } else if (permissionLevel == 2) {
                                // 权限等级2

                                if ((article.getFlags() & 0x0001) == 1) {
                                    // 文章已加精
                                    highlightIcon.setImageResource(R.drawable.ic_article_menu_cant_highlight);
                                    highlightText.setText("取消加精");
                                } else {
                                    // 文章没有加精
                                    highlightIcon.setImageResource(R.drawable.ic_article_menu_highlight);
                                    highlightText.setText("加精");
                                }

                                if ((article.getFlags() & 0x0002) == 2) {
                                    // 文章已置顶
                                    topIcon.setImageResource(R.drawable.ic_article_menu_cant_top);
                                    topText.setText("取消置顶");
                                } else {
                                    // 文章未置顶
                                    topIcon.setImageResource(R.drawable.ic_article_menu_top);
                                    topText.setText("置顶");
                                }

                                deleteIcon.setImageResource(R.drawable.ic_article_menu_delete);
                                deleteText.setTextColor(ContextCompat.getColor(getContext(), R.color.public_color_white));

                            } else {
                                deleteIcon.setImageResource(R.drawable.ic_article_menu_cant_delete);
                                deleteText.setTextColor(ContextCompat.getColor(getContext(), R.color.public_color_gray_1));
                                highlightIcon.setImageResource(R.drawable.ic_article_menu_cant_highlight);
                                topIcon.setImageResource(R.drawable.ic_article_menu_cant_top);
                                highlightText.setText((article.getFlags() & 0x0001) == 1 ? "取消加精" : "加精");
                                topText.setText((article.getFlags() & 0x0002) == 2 ? "取消置顶" : "置顶");
                                deleteIcon.setImageResource(R.drawable.ic_article_menu_cant_delete);
                                deleteText.setTextColor(ContextCompat.getColor(getContext(), R.color.public_color_gray_1));
                            }
                        } else {
                            // 无游戏圈管理权限
                            highlightIcon.setVisibility(View.GONE);
                            highlightText.setVisibility(View.GONE);
                            topIcon.setVisibility(View.GONE);
                            topText.setVisibility(View.GONE);
                            deleteIcon.setVisibility(View.GONE);
                            deleteText.setVisibility(View.GONE);
                        }
                    }

                    // 关注按钮
                    followIcon.setVisibility(View.VISIBLE);
                    followText.setVisibility(View.VISIBLE);

                    // 判断关注状态
                    boolean flag = false;
                    // Marked as followed when FollowManager.followedUserIds contains the author
                    // id; a null or empty collection leaves it unfollowed.
                    if (FollowManager.followedUserIds != null && FollowManager.followedUserIds.size() > 0) {
                        for (Integer followedUserId : FollowManager.followedUserIds) {
                            if (followedUserId.intValue() == article.getAuthorId()) {
                                flag = true;
                            }
                        }
                    }

                    if (flag) {
                        followIcon.setImageResource(R.drawable.ic_article_menu_has_follow);
                        followText.setText("已关注");
                    } else {
                        followIcon.setImageResource(R.drawable.ic_article_menu_follow);
                        followText.setText("关注");
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Returns early whenever ClickGuard.isClickAllowed() reports false, so a refused tap
        // triggers nothing, not even close.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        // The icon and the label of an action map to the same callback. Only close dismisses here;
        // for the other actions the dialog stays open, and the listener receives it so it can
        // dismiss or refresh it.
        if (v.getId() == R.id.btn_article_menu_close) {
            dismiss();
        } else if (v.getId() == R.id.ic_article_menu_follow || v.getId() == R.id.txt_article_menu_follow) {
            // Nothing is forwarded when no article is set or no listener exists.
            if (listener != null && article != null) {
                listener.onFollow(this, article);
            }
        } else if (v.getId() == R.id.ic_article_menu_report || v.getId() == R.id.txt_article_menu_report) {
            if (listener != null && article != null) {
                listener.onReport(this, article);
            }
        } else if (v.getId() == R.id.ic_article_menu_highlight || v.getId() == R.id.txt_article_menu_highlight) {
            if (listener != null && article != null) {
                listener.onHighlight(this, article);
            }
        } else if (v.getId() == R.id.ic_article_menu_top || v.getId() == R.id.txt_article_menu_top) {
            if (listener != null && article != null) {
                listener.onTop(this, article);
            }
        } else if (v.getId() == R.id.ic_article_menu_delete || v.getId() == R.id.txt_article_menu_delete) {
            if (listener != null && article != null) {
                listener.onDelete(this, article);
            }
        }
    }

    /**
     * Each callback gets this dialog and the article stored by showWithArticle, and is called
     * without the dialog being dismissed first.
     */
    public interface OnMenuActionListener {
        void onFollow(Dialog dialog, Article article);

        void onReport(Dialog dialog, Article article);

        void onHighlight(Dialog dialog, Article article);

        void onTop(Dialog dialog, Article article);

        void onDelete(Dialog dialog, Article article);
    }
}
