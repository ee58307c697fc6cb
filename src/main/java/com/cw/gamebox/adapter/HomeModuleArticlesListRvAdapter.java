/*
 * Binds a home-module feed of Article rows. Each row shows an official or a user author header, an
 * optional image or video block, an optional message card, an optional link card in one of three
 * styles, and like, comment and share buttons. onBindViewHolder tags the row view and calls
 * ArticleListViewHolder.setArticle. setArticle tags every clickable child with the article, fills
 * each section and ends with bindArticle and bindArticleExtra for the footer. The holder is a
 * non-static inner class, so it reads the adapter's activity, listeners, keyword and videoPosition
 * directly. Every child click goes to the one ArticleClickListener as the raw view, and the
 * article travels on that view's item_tag tag.
 */
package com.cw.gamebox.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.listener.ArticleClickListener;
import com.cw.gamebox.adapter.listener.BaseArticleRcyAdapterImp;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.model.ArticleMessage;
import com.cw.gamebox.model.GameCircle;
import com.cw.gamebox.ui.view.EssayImagesViewInCard4600;
import com.cw.gamebox.view.EwJzvdStdNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表适配器
 */
public class HomeModuleArticlesListRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = HomeModuleArticlesListRvAdapter.class.getSimpleName();

    private Activity activity;
    private List<Article> items;
    private ArticleClickListener clickListener;
    private EwJzvdStdNew.PlayStateListener videoStateListener;
    private EwJzvdStdNew.VideoClickListener videoClickListener;
    /**
     * Passed to essayImages.bind on every bind; nothing in this class assigns it after this
     * initializer, so it stays empty.
     */
    private String keyword = "";

    //当前展示的视频列表位置，默认在第一个
    private int videoPosition = 0;

    /**
     * The activity is the Glide context and is passed to essayImages.bind. The two video listeners
     * are handed to each holder's essayImages when the holder is created.
     */
    public HomeModuleArticlesListRvAdapter(Activity activity, List<Article> items, ArticleClickListener clickListener, EwJzvdStdNew.PlayStateListener stateListener, EwJzvdStdNew.VideoClickListener videoClickListener) {
        this.activity = activity;
        this.clickListener = clickListener;
        this.videoStateListener = stateListener;
        this.videoClickListener = videoClickListener;
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never see null. A
        // non-null list is kept by reference, so the caller's later changes to it show after a
        // notify call.
        this.items = items == null ? new ArrayList<Article>() : items;
    }


    /**
     * This rebinds every row. essayImages receives the value on each bind, so holders that
     * already exist pick up the new position.
     */
    public void setVideoPosition(int videoPosition) {
        this.videoPosition = videoPosition;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type: viewType is ignored and every row uses
        // list_item_home_module_article.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_module_article, parent, false);
        return new ArticleListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }
        ArticleListViewHolder viewHolder = (ArticleListViewHolder) holder;
        final Article item = items.get(position);
        // The article id and the holder are stored on the row view, so code that holds only the
        // view can tell which article it shows and reach its holder. The holder constructor also
        // sets holder_tag; this bind repeats it.
        viewHolder.itemView.setTag(R.id.articleid_tag, item.getId());
        viewHolder.itemView.setTag(R.id.holder_tag, viewHolder);
        viewHolder.setArticle(item);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 文章列表ViewHolder
     */
    public class ArticleListViewHolder extends BaseArticleRcyAdapterImp implements View.OnClickListener {
        private View itemLayout;
        //顶部
        private ImageView essayMenuIcon;

        private ImageView authorIcon;
        private TextView authorName;//玩家昵称
        private TextView vipLevel;
        private ImageView officialIcon;//官方Icon
        private TextView officialName;

        //文章内容
        private EssayImagesViewInCard4600 essayImages;//文章图片列表、视频等信息的外层布局
        private TextView gameCircle;

        //消息文章
        private View messageLayout;
        private ImageView messageImage;
        private TextView messageTitle;
        private TextView messageLabels;
        //链接文章样式1：只有标题或没有标题
        private View linkLayout1;
        private ImageView linkIcon1;
        private TextView linkTitle1;
        //链接文章样式2：有标题和副标题
        private View linkLayout2;
        private ImageView linkIcon2;
        private TextView linkTitle2;
        private TextView linkSubtitle2;
        //链接文章样式3：有标题和副标题、有关键字
        private View linkLayout3;
        private ImageView linkIcon3;
        private TextView linkTitle3;
        private TextView linkKeyword3;
        private TextView linkSubtitle3;

        //底部
        private TextView commentButton;
        public TextView goodsButton;
        public ImageView shareButton;

        /**
         * These groups switch as a whole between the official and the user author header, and
         * setArticle always shows exactly one of them.
         */
        private Group officialGroup;
        private Group userGroup;

        public ArticleListViewHolder(View view) {
            super(view);
            // This is the same tag onBindViewHolder sets, here present from creation, so the
            // holder can be reached from its view before the first bind.
            view.setTag(R.id.holder_tag, this);
            itemLayout = view.findViewById(R.id.item_layout);

            essayMenuIcon = view.findViewById(R.id.item_essay_menu);

            authorIcon = view.findViewById(R.id.item_author_icon);
            authorName = view.findViewById(R.id.item_author_name);
            vipLevel = view.findViewById(R.id.item_vip_level);
            officialIcon = view.findViewById(R.id.item_official_icon);
            officialName = view.findViewById(R.id.item_official_name);

            essayImages = view.findViewById(R.id.item_essay_images);

            gameCircle = view.findViewById(R.id.item_game_circle);

            messageLayout = view.findViewById(R.id.item_message_layout);
            messageImage = view.findViewById(R.id.item_message_image);
            messageTitle = view.findViewById(R.id.item_message_title);
            messageLabels = view.findViewById(R.id.item_message_labels);

            linkLayout1 = view.findViewById(R.id.item_essay_link_layout_style_1);
            linkIcon1 = view.findViewById(R.id.item_essay_link_icon_style_1);
            linkTitle1 = view.findViewById(R.id.item_essay_link_title_style_1);

            linkLayout2 = view.findViewById(R.id.item_essay_link_layout_style_2);
            linkIcon2 = view.findViewById(R.id.item_essay_link_icon_style_2);
            linkTitle2 = view.findViewById(R.id.item_essay_link_title_style_2);
            linkSubtitle2 = view.findViewById(R.id.item_essay_link_subtitle_style_2);

            linkLayout3 = view.findViewById(R.id.item_essay_link_layout_style_3);
            linkIcon3 = view.findViewById(R.id.item_essay_link_icon_style_3);
            linkTitle3 = view.findViewById(R.id.item_essay_link_title_style_3);
            linkKeyword3 = view.findViewById(R.id.item_essay_link_keyword_style_3);
            linkSubtitle3 = view.findViewById(R.id.item_essay_link_subtitle_style_3);

            commentButton = view.findViewById(R.id.item_comment_btn);
            goodsButton = view.findViewById(R.id.item_goods_btn);
            shareButton = view.findViewById(R.id.item_share_btn);

            officialGroup = view.findViewById(R.id.group_author_official);
            userGroup = view.findViewById(R.id.group_author_user);

            // The row and every clickable child route to this holder's onClick, which forwards the
            // view to clickListener. setArticle tags each of them with the article, so the
            // receiver can tell the views apart by id and read the article from the tag.
            itemLayout.setOnClickListener(this);

            authorIcon.setOnClickListener(this);
            authorName.setOnClickListener(this);
            vipLevel.setOnClickListener(this);
            officialIcon.setOnClickListener(this);
            officialName.setOnClickListener(this);
            gameCircle.setOnClickListener(this);
            essayMenuIcon.setOnClickListener(this);
            commentButton.setOnClickListener(this);
            goodsButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            messageLayout.setOnClickListener(this);
            linkLayout1.setOnClickListener(this);
            linkLayout2.setOnClickListener(this);
            linkLayout3.setOnClickListener(this);

            officialName.getPaint().setFakeBoldText(true);

            // videoPosition is read at creation time and again at bind time.
            essayImages.setEntranceType(6);
            //设置当前展示的视频在列表中的位置
            essayImages.setVideoPositionInList(videoPosition);
            //视频状态变化回调
            essayImages.setOnVideoStateChangeListener(videoStateListener);
            //设置视频点击回调，以便处理点击动作
            essayImages.setVideoClickToItemActListener(videoClickListener);
            //文本点击事件点击父容器回调处理
            essayImages.setEssayContentClickListener(this);
        }

        /**
         * Fills the like button, shown only for an article with a positive id. Its text is the
         * like count capped at "999+": 1000 likes show "999+" and 999 show "999". Colour and icon
         * switch between the yellow liked state and the gray unliked state. Both branches set
         * colour and icon, so a recycled button never keeps the previous article's look.
         */
        @Override
        public void bindArticle(Article item) {
            goodsButton.setTag(R.id.item_tag, item);
            //文章id有效时显示点赞按钮
            goodsButton.setVisibility(item.getId() > 0 ?  View.VISIBLE : View.GONE);

            String gCount = item.getLikeCount() > 999 ? "999+"
                    : Integer.toString(item.getLikeCount());
            goodsButton.setText(gCount);
            if (item.isLiked()) {
                //字体颜色R.color.public_color_yellow
                goodsButton.setTextColor(goodsButton.getResources().getColor(R.color.public_color_yellow));
                goodsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_article_goods_s, 0, 0, 0);
            } else {
                //字体颜色R.color.public_color_gray_1
                goodsButton.setTextColor(goodsButton.getResources().getColor(R.color.public_color_gray_1));
                goodsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_article_goods_n, 0, 0, 0);
            }

        }


        /**
         * Fills the comment button, visible only when the id is positive and commentStatus is 0.
         * The count uses the same cap as likes: 1200 comments show "999+" and 35 show "35".
         */
        @Override
        public void bindArticleExtra(Article item) {
            commentButton.setVisibility(item.getId() > 0 && item.getCommentStatus() == 0 ? View.VISIBLE : View.GONE);
            String mCount = item.getCommentCount() > 999 ? "999+"
                    : Integer.toString(item.getCommentCount());
            commentButton.setText(mCount);
        }

        @Override
        public void onShow() {
        }

        /**
         * Asks the image and video block to rebind its video when the row is hidden; onShow does
         * nothing.
         */
        @Override
        public void onHide() {
            essayImages.rebindVideo();
        }

        /**
         * Binds every section of the row for one article; a null article leaves the views as they
         * were after super.setArticle. Each section sets its visibility in both branches, so a
         * recycled row does not show the previous article's content.
         */
        @Override
        public void setArticle(Article d) {
            super.setArticle(d);
            if (d != null) {
                // Click handling receives only the view, so every clickable child carries the
                // article under item_tag.
                itemLayout.setTag(R.id.item_tag, d);
                authorIcon.setTag(R.id.item_tag, d);
                authorName.setTag(R.id.item_tag, d);
                vipLevel.setTag(R.id.item_tag, d);
                officialIcon.setTag(R.id.item_tag, d);
                officialName.setTag(R.id.item_tag, d);

                gameCircle.setTag(R.id.item_tag, d);
                essayMenuIcon.setTag(R.id.item_tag, d);
                commentButton.setTag(R.id.item_tag, d);
                goodsButton.setTag(R.id.item_tag, d);
                shareButton.setTag(R.id.item_tag, d);
                messageLayout.setTag(R.id.item_tag, d);
                linkLayout1.setTag(R.id.item_tag, d);
                linkLayout2.setTag(R.id.item_tag, d);
                linkLayout3.setTag(R.id.item_tag, d);

                essayImages.setVideoTag(d);
                essayImages.setTextTag(R.id.item_tag, d);
                essayImages.setVideoPositionInList(videoPosition);

                // Share shows only for an article with a positive id whose shareStatus is not 2.
                shareButton.setVisibility(d.getId() > 0 && d.getShareStatus() != 2 ? View.VISIBLE : View.GONE);

                GameCircle circle = d.getGameCircle();
                // A circle whose id is 0 is treated like a null circle and hidden; otherwise its
                // name is wrapped in '#' on both sides.
                if (circle != null && circle.getId() != 0) {
                    gameCircle.setText("#" + circle.getName() + "#");
                    gameCircle.setVisibility(View.VISIBLE);
                } else {
                    gameCircle.setVisibility(View.GONE);
                }

                // A positive topicId selects the official header. The official group is shown, the
                // user group is hidden, and the author icon is loaded without a placeholder or
                // crop.
                if (d.getTopicId() > 0) {
                    officialGroup.setVisibility(View.VISIBLE);
                    userGroup.setVisibility(View.GONE);
                    // The VIP badge is hidden explicitly because the user branch may have made it
                    // visible for an earlier article bound to this holder.
                    vipLevel.setVisibility(View.GONE);
                    officialName.setText(d.getAuthorName() == null ? "" : d.getAuthorName());

                    if (!TextUtils.isEmpty(d.getAuthorIcon())) {
                        if (NetworkUtils.canLoadImage(activity)) {
                            Glide.with(activity).asBitmap().load(d.getAuthorIcon()).into(officialIcon);
                        }
                    } else {
                        officialIcon.setImageResource(R.drawable.bg_icon_on_loading);
                    }
                } else {
                    officialGroup.setVisibility(View.GONE);
                    userGroup.setVisibility(View.VISIBLE);

                    // An empty or null name falls back to the not-set nickname string.
                    if (!TextUtils.isEmpty(d.getAuthorName())) {
                        authorName.setText(d.getAuthorName());
                    } else {
                        authorName.setText(R.string.string_nickname_not_set);
                    }

                    // A null VIP level hides the badge. Otherwise the text is "V" plus the level,
                    // and the background is the highest tier the level reaches: 13 and up, 9 to
                    // 12, 5 to 8, 1 to 4, or tier 0 for anything lower. For example, level 10
                    // shows "V10" on the tier-9 background.
                    if (d.getVipLevel() != null) {
                        vipLevel.setVisibility(View.VISIBLE);
                        vipLevel.setText("V" + d.getVipLevel());
                        if (d.getVipLevel() >= 13) {
                            vipLevel.setBackgroundResource(R.drawable.bg_vip_level_13);
                        } else if (d.getVipLevel() >= 9) {
                            vipLevel.setBackgroundResource(R.drawable.bg_vip_level_9);
                        } else if (d.getVipLevel() >= 5) {
                            vipLevel.setBackgroundResource(R.drawable.bg_vip_level_5);
                        } else if (d.getVipLevel() >= 1) {
                            vipLevel.setBackgroundResource(R.drawable.bg_vip_level_1);
                        } else {
                            vipLevel.setBackgroundResource(R.drawable.bg_vip_level_0);
                        }
                    } else {
                        vipLevel.setVisibility(View.GONE);
                    }

                    // User avatars are cropped to a circle and show the default head image while
                    // loading, on error and for a null model; an empty URL sets that default
                    // directly.
                    if (!TextUtils.isEmpty(d.getAuthorIcon())) {
                        if (NetworkUtils.canLoadImage(activity)) {
                            Glide.with(activity).asBitmap().load(d.getAuthorIcon())
                                    .placeholder(R.drawable.ic_mine_head_default).error(R.drawable.ic_mine_head_default).fallback(R.drawable.ic_mine_head_default)
                                    .apply(RequestOptions.circleCropTransform()).into(authorIcon);
                        }
                    } else {
                        authorIcon.setImageResource(R.drawable.ic_mine_head_default);
                    }
                }


                // The image block is bound only when the article has at least one image; otherwise
                // it is hidden without binding.
                if (d.getImages() != null && d.getImages().size() > 0) {
                    essayImages.bind(activity, d, keyword);
                    essayImages.setVisibility(View.VISIBLE);
                } else {
                    essayImages.setVisibility(View.GONE);
                }

                //消息文章
                ArticleMessage message = d.getMessage();
                if (message != null) {
                    messageLayout.setVisibility(View.VISIBLE);
                    messageTitle.setText(message.getTitle());
                    if (TextUtils.isEmpty(message.getLabels())) {
                        // INVISIBLE rather than GONE keeps the labels' space in the layout when a
                        // message has no labels.
                        messageLabels.setVisibility(View.INVISIBLE);
                    } else {
                        messageLabels.setVisibility(View.VISIBLE);
                        messageLabels.setText(message.getLabels());
                    }
                    if (TextUtils.isEmpty(message.getImageUrl())) {
                        messageImage.setImageResource(R.drawable.bg_image_on_loading);
                    } else {
                        if (NetworkUtils.canLoadImage(activity)) {
                            Glide.with(activity).asBitmap().load(message.getImageUrl())
                                    .into(messageImage);
                        }
                    }
                } else {
                    messageLayout.setVisibility(View.GONE);
                }


                // Only the first link is shown, and the style depends on which fields are filled.
                // An empty title gives style 1 with blank text. A title without a subtitle gives
                // style 1 with the title. A title and subtitle without a keyword give style 2, and
                // all three give style 3. The other two layouts are hidden in each case. An empty
                // list or a null first entry hides all three.
                List<Article.ArticleLink> items = d.getLinks();
                if (items != null && items.size() > 0 && items.get(0) != null) {
                    Article.ArticleLink item = items.get(0);
                    if (TextUtils.isEmpty(item.getTitle())) {//显示文章链接样式1：没有标题
                        linkLayout1.setVisibility(View.VISIBLE);
                        linkLayout2.setVisibility(View.GONE);
                        linkLayout3.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(item.getIconUrl())) {
                            if (NetworkUtils.canLoadImage(activity)) {
                                Glide.with(activity).asBitmap().load(item.getIconUrl())
                                        .into(linkIcon1);
                            }
                        } else {
                            linkIcon1.setImageResource(R.drawable.bg_image_on_loading);
                        }
                        // The title is blanked so that a recycled style-1 layout does not keep an
                        // older link's title.
                        linkTitle1.setText("");
                    } else if (TextUtils.isEmpty(item.getSubtitle())) {//显示文章链接样式1：有标题
                        linkLayout1.setVisibility(View.VISIBLE);
                        linkLayout2.setVisibility(View.GONE);
                        linkLayout3.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(item.getIconUrl())) {
                            if (NetworkUtils.canLoadImage(activity)) {
                                Glide.with(activity).asBitmap().load(item.getIconUrl())
                                        .into(linkIcon1);
                            }
                        } else {
                            linkIcon1.setImageResource(R.drawable.bg_image_on_loading);
                        }
                        linkTitle1.setText(item.getTitle() != null ? item.getTitle() : "");
                    } else if (TextUtils.isEmpty(item.getKeyword())) {//显示文章链接样式2：有标题，有副标题，无关键字
                        linkLayout1.setVisibility(View.GONE);
                        linkLayout2.setVisibility(View.VISIBLE);
                        linkLayout3.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(item.getIconUrl())) {
                            if (NetworkUtils.canLoadImage(activity)) {
                                Glide.with(activity).asBitmap().load(item.getIconUrl())
                                        .into(linkIcon2);
                            }
                        } else {
                            linkIcon2.setImageResource(R.drawable.bg_image_on_loading);
                        }
                        linkTitle2.setText(item.getTitle() != null ? item.getTitle() : "");
                        linkSubtitle2.setText(item.getSubtitle());
                    } else {//显示文章链接样式3：有标题，有副标题，有关键字
                        linkLayout1.setVisibility(View.GONE);
                        linkLayout2.setVisibility(View.GONE);
                        linkLayout3.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(item.getIconUrl())) {
                            if (NetworkUtils.canLoadImage(activity)) {
                                Glide.with(activity).asBitmap().load(item.getIconUrl())
                                        .into(linkIcon3);
                            }
                        } else {
                            linkIcon3.setImageResource(R.drawable.bg_image_on_loading);
                        }
                        linkTitle3.setText(item.getTitle() != null ? item.getTitle() : "");
                        linkSubtitle3.setText(item.getSubtitle());
                        linkKeyword3.setText(item.getKeyword());
                    }
                } else {
                    linkLayout1.setVisibility(View.GONE);
                    linkLayout2.setVisibility(View.GONE);
                    linkLayout3.setVisibility(View.GONE);
                }

                //底部区域
                bindArticle(d);
                // The footer is filled after the other sections through the same methods the base
                // type declares, so the like and comment buttons follow the article's current
                // counts and flags.
                bindArticleExtra(d);
            }
        }

        /**
         * Forwards the clicked view unchanged, without reading its tags; the child's id and its
         * item_tag article stay on the view for the listener.
         */
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v);
            }
        }
    }
}
