/*
 * Looks up every view of the article head once, in the private constructor reached through bind,
 * and exposes them as public final fields so callers can set data without repeated findViewById
 * calls. The three recommended-article slots are found by their own ids, and each slot's children
 * by shared child ids. This gives six parallel arrays in which index 0 to 2 follows recommend_1 to
 * recommend_3. A view whose class differs from its cast fails with ClassCastException at bind
 * time. A missing id leaves that field null, but a missing recommend slot throws when its children
 * are searched.
 */
package com.cw.gamebox.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.ui.view.EssayImagesView;
import com.cw.gamebox.view.ArticleContentFolderView;

/**
 * The views of layout view_essay_info_top (the head of the article page): author, game circle,
 * text, pictures or video, topic message, link card and the three recommended articles.
 */
public class EssayTopViewBinding {

    /**
     * Kept only for getRoot, so callers holding the binding can still reach the inflated view.
     */
    private final View root;

    /**
     * Author row: icon, name, member level, publish time and follow button.
     */
    public final ImageView authorIcon;
    public final TextView authorName;
    public final TextView vipLevel;
    public final TextView publishTime;
    public final TextView followButton;

    /**
     * Game circle card with its icon, name and follower count, plus its own follow button,
     * separate from the author's.
     */
    public final RelativeLayout gameCircleLayout;
    public final ImageView gameCircleIcon;
    public final TextView gameCircleName;
    public final TextView gameCircleFollowCount;
    public final TextView gameCircleFollowButton;

    /**
     * Body: a folding text view, an image grid and a frame that hosts the video.
     */
    public final ArticleContentFolderView content;
    public final EssayImagesView imageGrid;
    public final FrameLayout videoLayout;

    /**
     * Topic message block: icon, tag and title.
     */
    public final RelativeLayout messageLayout;
    public final ImageView messageIcon;
    public final TextView messageTag;
    public final TextView messageTitle;

    /**
     * Three link-card layouts: style 1 has an icon and a title, style 2 adds a subtitle, and style
     * 3 adds a subtitle and a description.
     */
    public final RelativeLayout linkLayoutStyle1;
    public final ImageView linkIconStyle1;
    public final TextView linkTitleStyle1;
    public final RelativeLayout linkLayoutStyle2;
    public final ImageView linkIconStyle2;
    public final TextView linkTitleStyle2;
    public final TextView linkSubtitleStyle2;
    public final RelativeLayout linkLayoutStyle3;
    public final ImageView linkIconStyle3;
    public final TextView linkTitleStyle3;
    public final TextView linkSubtitleStyle3;
    public final TextView linkDescStyle3;

    /**
     * Every array has one entry per slot, so index i in all of them belongs to the same
     * recommended article.
     */
    public final LinearLayout recommendLayout;
    public final RelativeLayout[] recommendItems;
    public final ImageView[] recommendCovers;
    public final TextView[] recommendDurations;
    public final ArticleContentFolderView[] recommendContents;
    public final TextView[] recommendAuthorNames;
    public final TextView[] recommendCircleNames;

    private EssayTopViewBinding(View root) {
        this.root = root;
        authorIcon = (ImageView) root.findViewById(R.id.item_author_icon);
        authorName = (TextView) root.findViewById(R.id.item_author_name);
        vipLevel = (TextView) root.findViewById(R.id.item_vip_level);
        publishTime = (TextView) root.findViewById(R.id.essay_top_publish_time);
        followButton = (TextView) root.findViewById(R.id.item_follow_btn);
        gameCircleLayout = (RelativeLayout) root.findViewById(R.id.item_game_circle_layout);
        gameCircleIcon = (ImageView) root.findViewById(R.id.essay_top_game_circle_icon);
        gameCircleName = (TextView) root.findViewById(R.id.essay_top_game_circle_name);
        gameCircleFollowCount = (TextView) root.findViewById(R.id.essay_top_game_circle_follow_count);
        gameCircleFollowButton = (TextView) root.findViewById(R.id.item_game_circle_follow_btn);
        content = (ArticleContentFolderView) root.findViewById(R.id.essay_top_content);
        imageGrid = (EssayImagesView) root.findViewById(R.id.essay_top_image_grid);
        videoLayout = (FrameLayout) root.findViewById(R.id.essay_top_video_layout);
        messageLayout = (RelativeLayout) root.findViewById(R.id.item_message_layout);
        messageIcon = (ImageView) root.findViewById(R.id.essay_top_message_icon);
        messageTag = (TextView) root.findViewById(R.id.essay_top_message_tag);
        messageTitle = (TextView) root.findViewById(R.id.essay_top_message_title);
        linkLayoutStyle1 = (RelativeLayout) root.findViewById(R.id.item_essay_link_layout_style_1);
        linkIconStyle1 = (ImageView) root.findViewById(R.id.essay_top_link_icon_style_1);
        linkTitleStyle1 = (TextView) root.findViewById(R.id.essay_top_link_title_style_1);
        linkLayoutStyle2 = (RelativeLayout) root.findViewById(R.id.item_essay_link_layout_style_2);
        linkIconStyle2 = (ImageView) root.findViewById(R.id.essay_top_link_icon_style_2);
        linkTitleStyle2 = (TextView) root.findViewById(R.id.essay_top_link_title_style_2);
        linkSubtitleStyle2 = (TextView) root.findViewById(R.id.essay_top_link_subtitle_style_2);
        linkLayoutStyle3 = (RelativeLayout) root.findViewById(R.id.item_essay_link_layout_style_3);
        linkIconStyle3 = (ImageView) root.findViewById(R.id.essay_top_link_icon_style_3);
        linkTitleStyle3 = (TextView) root.findViewById(R.id.essay_top_link_title_style_3);
        linkSubtitleStyle3 = (TextView) root.findViewById(R.id.essay_top_link_subtitle_style_3);
        linkDescStyle3 = (TextView) root.findViewById(R.id.essay_top_link_desc_style_3);
        recommendLayout = (LinearLayout) root.findViewById(R.id.essay_top_recommend_layout);
        // The order of this array fixes each slot's index in the arrays below, and its length
        // sizes them.
        int[] items = {R.id.essay_top_recommend_1, R.id.essay_top_recommend_2, R.id.essay_top_recommend_3};
        recommendItems = new RelativeLayout[items.length];
        recommendCovers = new ImageView[items.length];
        recommendDurations = new TextView[items.length];
        recommendContents = new ArticleContentFolderView[items.length];
        recommendAuthorNames = new TextView[items.length];
        recommendCircleNames = new TextView[items.length];
        for (int i = 0; i < items.length; i++) {
            // Children are searched inside the slot because all three slots use the same child
            // ids; a search from root would keep returning the same match for every slot.
            RelativeLayout item = (RelativeLayout) root.findViewById(items[i]);
            recommendItems[i] = item;
            recommendCovers[i] = (ImageView) item.findViewById(R.id.essay_recommend_cover);
            recommendDurations[i] = (TextView) item.findViewById(R.id.essay_recommend_duration);
            recommendContents[i] = (ArticleContentFolderView) item.findViewById(R.id.essay_recommend_content);
            recommendAuthorNames[i] = (TextView) item.findViewById(R.id.essay_recommend_author_name);
            recommendCircleNames[i] = (TextView) item.findViewById(R.id.essay_recommend_circle_name);
        }
    }

    /**
     * Builds a new binding, with fresh lookups, on every call; bind once per inflated view and
     * keep the result.
     */
    public static EssayTopViewBinding bind(View root) {
        return new EssayTopViewBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
