/*
 * Feeds a RecyclerView with article cards followed by one trailing footer row that shows a loading
 * message. getItemViewType marks the position just past the last article as type 1,
 * onCreateViewHolder inflates the footer layout for it and an article card for every other
 * position, and onBindViewHolder hands each article to EssayViewHolder.setArticle. The card binds
 * each part of the article (author, date, game circle, text, images, attached message, first link,
 * likes and comment preview) and routes all taps to the one ArticleClickListener given at
 * construction. The showComment flag, keyword and footer text resource are adapter state that the
 * holders read at bind time, so changes to them appear only on the next bind.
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
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.adapter.listener.ArticleClickListener;
import com.cw.gamebox.adapter.listener.BaseArticleRcyAdapterImp;
import com.cw.gamebox.common.TimeUtil;
import com.cw.gamebox.common.FollowManager;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.common.SpannableUtils;
import com.cw.gamebox.common.TextColorSpan;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.model.ArticleComment;
import com.cw.gamebox.model.ArticleMessage;
import com.cw.gamebox.model.GameCircle;
import com.cw.gamebox.ui.view.EssayImagesViewInList;
import com.cw.gamebox.view.ArticleContentFolderView;
import com.cw.gamebox.view.EwJzvdStdNew;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * RecyclerView 帖子列表Adapter
 * 支持上拉加载更多
 *
 */
public class ArticleRcyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static String TAG = ArticleRcyAdapter.class.getSimpleName();

    /**
     * Backing list of articles; never null after construction, and its size decides where the
     * footer row sits.
     */
    private List<Article> items;
    private ArticleClickListener listener;
    /**
     * Handed to each card's image view in the holder constructor as its video click listener.
     */
    private EwJzvdStdNew.VideoClickListener videoClickListener;
    /**
     * Used as the Glide context, for network checks, and for the resources used in the comment
     * preview.
     */
    private Activity activity;
    /**
     * String resource shown in the footer row; it is read on every footer bind, so a new value
     * shows once the footer row is rebound.
     */
    public int loadingTextRes = R.string.string_footer_loading;
    /**
     * When false, bindArticleExtra hides the comment preview on every card, whatever comments the
     * article carries.
     */
    public boolean showComment = true;
    /**
     * Search keyword forwarded to the image view's bindEssay; starts as an empty string rather
     * than null.
     */
    private String keyword = "";

    public ArticleRcyAdapter(Activity activity, List<Article> items,
                             ArticleClickListener listener,
                             EwJzvdStdNew.VideoClickListener videoClickListener) {
        this.activity = activity;
        this.listener = listener;
        this.videoClickListener = videoClickListener;
        // A null list is replaced by an empty one so getItemCount and getItemViewType can call
        // size() without a null check; the adapter then shows only the footer.
        this.items = items == null ? new ArrayList<Article>() : items;
    }
    /**
     * Takes effect on each card the next time it is bound.
     */
    public void setShowComment(boolean show){
        this.showComment = show;
    }

    public void setKeyword(String keyword){
        this.keyword = keyword;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is the footer that getItemViewType returns for the position just past the last
        // article; every other type gets an article card.
        if(viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_public_list_loading, parent, false);
            FooterViewHolder holder = new FooterViewHolder(view);
            return holder;
        }
        EssayViewHolder holder = new EssayViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_essay, parent, false));
        return holder;
    }

    /**
     * Footer row; its text is set from loadingTextRes in onBindViewHolder.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder{
        View view;
        TextView textView;
        public FooterViewHolder(View view) {
            super(view);
            this.view = view;
            textView = view.findViewById(R.id.footer_loading_txt);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(null != holder){
            if(holder instanceof EssayViewHolder){
                EssayViewHolder viewHolder = (EssayViewHolder) holder;
                // The position is stored on the image view after each bind because a recycled
                // holder can be moved to a different position.
                viewHolder.setArticle(items.get(position));
                viewHolder.imagesView.setVideoPositionInList(position);
            }else if(holder instanceof FooterViewHolder){
                ((FooterViewHolder) holder).textView.setText(loadingTextRes);
            }
        }

    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still yields a count of 1 and shows the
        // footer alone.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 articles, positions 0 to 2 are cards and position 3 is the footer (type 1).
        if(position == items.size()){
            return 1;
        }
        // The default view type is 0, which onCreateViewHolder maps to a card.
        return super.getItemViewType(position);
    }

    /**
     * Article card. It is its own click listener for every tappable child, and setArticle tags
     * each of those children with the bound article, so the shared ArticleClickListener, which
     * receives only the tapped view, can get the article from R.id.item_tag.
     */
    class EssayViewHolder extends BaseArticleRcyAdapterImp implements View.OnClickListener {
        private View itemLayout, linkLayout1, linkLayout2, linkLayout3, messageLayout, commentLayout;
        private ImageView authorIcon, officialIcon, messageImage, menuIcon;
        private ImageView linkIcon1, linkIcon2, linkIcon3;
        private ImageView shareBtn;
        private TextView authorName, officialName, messageTitle, messageLabels, officialFlag;
        private TextView linkTitle1, linkTitle2, linkSubtitle2, linkTitle3, linkKeyword3, linkSubtitle3;
        private TextView commentContent, commentMore, vipLevel, dateText, gameCircleText;
        private TextView commentBtn, goodsBtn;
        private ArticleContentFolderView contentView;
        private EssayImagesViewInList imagesView;
        private Group authorOfficialGroup, authorUserGroup;

        public EssayViewHolder(final View view) {
            super(view);
            // Stores this holder on the item view so code that only has the view can get back to
            // the holder.
            view.setTag(R.id.holder_tag, this);
            itemLayout = view.findViewById(R.id.item_layout);
            menuIcon = (ImageView) view.findViewById(R.id.item_essay_menu);
            authorIcon = (ImageView) view.findViewById(R.id.item_author_icon);
            authorName = (TextView) view.findViewById(R.id.item_author_name);
            vipLevel = (TextView) view.findViewById(R.id.item_vip_level);
            officialIcon = (ImageView) view.findViewById(R.id.item_official_icon);
            officialName = (TextView) view.findViewById(R.id.item_official_name);
            contentView = view.findViewById(R.id.item_essay_content_txt);
            dateText = view.findViewById(R.id.item_date);
            imagesView = view.findViewById(R.id.item_essay_images);
            gameCircleText = view.findViewById(R.id.item_game_circle);
            messageLayout = view.findViewById(R.id.item_message_layout);
            messageImage = (ImageView) view.findViewById(R.id.item_message_image);
            messageTitle = (TextView) view.findViewById(R.id.item_message_title);
            messageLabels = view.findViewById(R.id.item_message_labels);
            linkLayout1 = view.findViewById(R.id.item_essay_link_layout_style_1);
            linkIcon1 = (ImageView) view.findViewById(R.id.item_essay_link_icon_style_1);
            linkTitle1 = (TextView) view.findViewById(R.id.item_essay_link_title_style_1);
            linkLayout2 = view.findViewById(R.id.item_essay_link_layout_style_2);
            linkIcon2 = (ImageView) view.findViewById(R.id.item_essay_link_icon_style_2);
            linkTitle2 = (TextView) view.findViewById(R.id.item_essay_link_title_style_2);
            linkSubtitle2 = view.findViewById(R.id.item_essay_link_subtitle_style_2);
            linkLayout3 = view.findViewById(R.id.item_essay_link_layout_style_3);
            linkIcon3 = (ImageView) view.findViewById(R.id.item_essay_link_icon_style_3);
            linkTitle3 = (TextView) view.findViewById(R.id.item_essay_link_title_style_3);
            linkKeyword3 = view.findViewById(R.id.item_essay_link_keyword_style_3);
            linkSubtitle3 = view.findViewById(R.id.item_essay_link_subtitle_style_3);

            commentBtn = view.findViewById(R.id.item_comment_btn);
            goodsBtn = view.findViewById(R.id.item_goods_btn);
            shareBtn = view.findViewById(R.id.item_share_btn);
            commentLayout = view.findViewById(R.id.item_comment_layout);
            commentContent = view.findViewById(R.id.item_comment_content);
            commentMore = view.findViewById(R.id.item_comment_more);
            authorOfficialGroup = view.findViewById(R.id.group_author_official);
            authorUserGroup = view.findViewById(R.id.group_author_user);
            officialFlag = view.findViewById(R.id.item_flag_gamecircle_admin);



            // All these children share this holder's onClick, which forwards the tapped view
            // unchanged; a child added here also needs its tag set in setArticle.
            itemLayout.setOnClickListener(this);
            authorIcon.setOnClickListener(this);
            authorName.setOnClickListener(this);
            vipLevel.setOnClickListener(this);
            menuIcon.setOnClickListener(this);
            officialIcon.setOnClickListener(this);
            officialName.setOnClickListener(this);
            contentView.setOnClickListener(this);
            gameCircleText.setOnClickListener(this);
            commentBtn.setOnClickListener(this);
            goodsBtn.setOnClickListener(this);
            shareBtn.setOnClickListener(this);
            messageLayout.setOnClickListener(this);
            linkLayout1.setOnClickListener(this);
            linkLayout2.setOnClickListener(this);
            linkLayout3.setOnClickListener(this);
            commentLayout.setOnClickListener(this);


            officialName.getPaint().setFakeBoldText(true);
            imagesView.setVideoClickToItemActListener(videoClickListener);
            imagesView.setEntranceType(6);
        }

        @Override
        public void onHide() {
            // Resets the embedded video in the image view when the card is hidden; onShow has
            // nothing to restore.
            imagesView.resetVideo();
        }

        @Override
        public void onShow() {

        }

        @Override
        public void setArticle(Article article) {
            // The base implementation runs first; the rest rebinds every section, and each branch
            // sets visibility explicitly so a recycled card does not keep a section from its
            // previous article.
            super.setArticle(article);
            if (null != article) {
                // Every tappable child gets the same article under R.id.item_tag, matching the set
                // registered in the constructor.
                itemLayout.setTag(R.id.item_tag,article);
                authorIcon.setTag(R.id.item_tag,article);
                authorName.setTag(R.id.item_tag,article);
                vipLevel.setTag(R.id.item_tag,article);
                menuIcon.setTag(R.id.item_tag,article);
                officialIcon.setTag(R.id.item_tag,article);
                officialName.setTag(R.id.item_tag,article);
                contentView.setTag(R.id.item_tag,article);
                gameCircleText.setTag(R.id.item_tag,article);
                commentBtn.setTag(R.id.item_tag,article);
                goodsBtn.setTag(R.id.item_tag,article);
                shareBtn.setTag(R.id.item_tag,article);
                messageLayout.setTag(R.id.item_tag,article);
                linkLayout1.setTag(R.id.item_tag,article);
                linkLayout2.setTag(R.id.item_tag,article);
                linkLayout3.setTag(R.id.item_tag,article);
                commentLayout.setTag(R.id.item_tag,article);
                imagesView.setVideoTag(article);

                // Share is offered only for articles with a positive id whose type is not 2.
                shareBtn.setVisibility(article.getId() > 0
                        && article.getType() != 2
                        ? View.VISIBLE : View.GONE);

                // The date line shows only when the id is 0 or negative, the opposite rule to the
                // share button.
                dateText.setVisibility(article.getId() > 0 ? View.GONE : View.VISIBLE);
                if(null != article.getDate()) {
                    try {
                        // Reformats a full timestamp in yyyy-MM-dd HH:mm:ss form to the day-only
                        // yyyy.MM.dd form; a string that fails to parse is shown as received.
                        Date date = TimeUtil.parse(article.getDate(), "yyyy-MM-dd HH:mm:ss").getTime();
                        dateText.setText(TimeUtil.format(date, "yyyy.MM.dd"));
                    } catch (ParseException e) {
                        dateText.setText(article.getDate());
                    }
                }else{
                    // Cleared so a recycled card does not show the previous article's date.
                    dateText.setText("");
                }

                GameCircle gameCircle = article.getGameCircle();
                // A circle with id 0 counts as no circle; the tag text is the name wrapped in # on
                // both sides.
                if (null != gameCircle && gameCircle.getId() != 0){
                    gameCircleText.setText("#" +gameCircle.getName() + "#");
                    gameCircleText.setVisibility(View.VISIBLE);
                    // The admin flag shows the circle name when belongType is 1, or when the
                    // signed-in user is the article's author and FollowManager reports them as
                    // moderator of this circle; with no signed-in account it is hidden.
                    if (article.getBelongType() == 1) {
                        officialFlag.setVisibility(View.VISIBLE);
                        officialFlag.setText(article.getGameCircle().getName());
                    }else{
                        UserAccount userAccount = GameBoxApplication.getUserAccount();
                        if (null != userAccount && userAccount.getUserId() == article.getAuthorId()) {
                            if (FollowManager.isModeratorOf(article.getGameCircle().getId())) {
                                officialFlag.setVisibility(View.VISIBLE);
                                officialFlag.setText(article.getGameCircle().getName());
                            } else {
                                officialFlag.setVisibility(View.GONE);
                            }
                        }else{
                            officialFlag.setVisibility(View.GONE);
                        }
                    }
                }else{
                    gameCircleText.setVisibility(View.GONE);
                    officialFlag.setVisibility(View.GONE);
                }

                // A topicId of 0 or below selects the user-author header; a positive one selects
                // the official header, where the VIP badge is always hidden.
                if(article.getTopicId() <= 0){
                    authorOfficialGroup.setVisibility(View.GONE);
                    authorUserGroup.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(article.getAuthorName())) {
                        authorName.setText(article.getAuthorName());
                    } else {
                        // A null or empty author name falls back to the not-set nickname string.
                        authorName.setText(R.string.string_nickname_not_set);
                    }
                    if(null != article.getVipLevel()) {
                        vipLevel.setVisibility(View.VISIBLE);
                        vipLevel.setText("V" + article.getVipLevel());
                        // Badge background by tier: 13 and up, 9 to 12, 5 to 8, 1 to 4, and
                        // otherwise level 0; a level of 7 gives the text V7 on the level 5
                        // background.
                        if (article.getVipLevel() >= 13) {
                            vipLevel.setBackgroundResource(R.drawable.bg_vip_level_13);
                        } else if (article.getVipLevel() >= 9) {
                            vipLevel.setBackgroundResource(R.drawable.bg_vip_level_9);
                        } else if (article.getVipLevel() >= 5) {
                            vipLevel.setBackgroundResource(R.drawable.bg_vip_level_5);
                        } else if (article.getVipLevel() >= 1) {
                            vipLevel.setBackgroundResource(R.drawable.bg_vip_level_1);
                        } else {
                            vipLevel.setBackgroundResource(R.drawable.bg_vip_level_0);
                        }
                    }else{
                        vipLevel.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(article.getAuthorIcon())) {
                        // The avatar loads only when the network is available; otherwise the view
                        // keeps the drawable it already shows. Glide substitutes the default
                        // avatar on error or a null model and crops the result to a circle.
                        if (NetworkUtils.isAvailable(activity)) {
                            Glide.with(activity)
                                    .asBitmap()
                                    .load(article.getAuthorIcon())
                                    .placeholder(R.drawable.ic_mine_head_default)
                                    .error(R.drawable.ic_mine_head_default)
                                    .fallback(R.drawable.ic_mine_head_default)
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(authorIcon);
                        }
                    } else {
                        // An empty avatar URL shows the default avatar directly, without a
                        // request.
                        authorIcon.setImageResource(R.drawable.ic_mine_head_default);
                    }
                }else{
                    authorOfficialGroup.setVisibility(View.VISIBLE);
                    authorUserGroup.setVisibility(View.GONE);
                    vipLevel.setVisibility(View.GONE);


                    // A null author name becomes an empty string; unlike the user header, there is
                    // no not-set placeholder here.
                    officialName.setText(article.getAuthorName() == null ? "" :  article.getAuthorName());
                    if (!TextUtils.isEmpty(article.getAuthorIcon())) {
                        if (NetworkUtils.isAvailable(activity)) {
                            Glide.with(activity)
                                    .asBitmap()
                                    .load(article.getAuthorIcon())
                                    .into(officialIcon);
                        }
                    } else {
                        officialIcon.setImageResource(R.drawable.bg_icon_on_loading);
                    }
                }

                // Content is hidden only when the text is empty and the style is 0; a non-zero
                // style keeps the view visible and passes the empty text to setContent.
                if (TextUtils.isEmpty(article.getContent()) && article.getContentStyle() == 0) {
                    contentView.setVisibility(View.GONE);
                }else{
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setContent(article.getContent(), article.getContentStyle());
                }

                // The image view is bound only when the article has at least one image, with the
                // adapter keyword passed through.
                if (null != article.getImages() && article.getImages().size() > 0) {
                    imagesView.bindEssay(activity, article, keyword);
                    imagesView.setVisibility(View.VISIBLE);
                }else {
                    imagesView.setVisibility(View.GONE);
                }

                ArticleMessage message = article.getMessage();
                if (null != message) {
                    messageLayout.setVisibility(View.VISIBLE);
                    messageTitle.setText(message.getTitle());
                    if(TextUtils.isEmpty(message.getLabels())) {
                        // INVISIBLE rather than GONE keeps the labels' space in the layout when
                        // there are none.
                        messageLabels.setVisibility(View.INVISIBLE);
                    }else{
                        messageLabels.setVisibility(View.VISIBLE);
                        messageLabels.setText(message.getLabels());
                    }
                    // A missing image URL shows the loading placeholder instead of fetching.
                    if (TextUtils.isEmpty(message.getImageUrl())) {
                        messageImage.setImageResource(R.drawable.bg_image_on_loading);
                    } else if (NetworkUtils.isAvailable(activity)){
                        Glide.with(activity)
                                .asBitmap()
                                .load(message.getImageUrl())
                                .into(messageImage);
                    }
                }else {
                    messageLayout.setVisibility(View.GONE);
                }

                // Only the first link is shown, and a null first entry hides all three link
                // styles.
                if(null != article.getLinks()
                        && article.getLinks().size() > 0 && article.getLinks().get(0) != null ){
                    Article.ArticleLink link = article.getLinks().get(0);
                    // The style is chosen by which fields are filled, checked in order: no title
                    // gives style 1 with a blank title; a title without a subtitle gives style 1
                    // with that title; a title and subtitle without a keyword give style 2; all
                    // three give style 3. Each branch sets all three layouts so exactly one is
                    // visible.
                    if(TextUtils.isEmpty(link.getTitle())) {
                        linkLayout1.setVisibility(View.VISIBLE);
                        linkLayout2.setVisibility(View.GONE);
                        linkLayout3.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(link.getIconUrl())) {
                            linkIcon1.setImageResource(R.drawable.bg_image_on_loading);
                        } else if (NetworkUtils.isAvailable(activity)){
                            Glide.with(activity)
                                    .asBitmap()
                                    .load(link.getIconUrl())
                                    .into(linkIcon1);
                        }
                        linkTitle1.setText("");
                    }else if(TextUtils.isEmpty(link.getSubtitle())) {
                        linkLayout1.setVisibility(View.VISIBLE);
                        linkLayout2.setVisibility(View.GONE);
                        linkLayout3.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(link.getIconUrl())) {
                            linkIcon1.setImageResource(R.drawable.bg_image_on_loading);
                        } else if (NetworkUtils.isAvailable(activity)){
                            Glide.with(activity)
                                    .asBitmap()
                                    .load(link.getIconUrl())
                                    .into(linkIcon1);
                        }
                        linkTitle1.setText(link.getTitle() != null ? link.getTitle() : "");
                    }else if(TextUtils.isEmpty(link.getKeyword())) {
                        linkLayout1.setVisibility(View.GONE);
                        linkLayout2.setVisibility(View.VISIBLE);
                        linkLayout3.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(link.getIconUrl())) {
                            linkIcon2.setImageResource(R.drawable.bg_image_on_loading);
                        } else if (NetworkUtils.isAvailable(activity)){
                            Glide.with(activity)
                                    .asBitmap()
                                    .load(link.getIconUrl())
                                    .into(linkIcon2);
                        }
                        linkTitle2.setText(link.getTitle() != null ? link.getTitle() : "");
                        linkSubtitle2.setText(link.getSubtitle());
                    }else{
                        linkLayout1.setVisibility(View.GONE);
                        linkLayout2.setVisibility(View.GONE);
                        linkLayout3.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(link.getIconUrl())) {
                            linkIcon3.setImageResource(R.drawable.bg_image_on_loading);
                        } else if (NetworkUtils.isAvailable(activity)){
                            Glide.with(activity)
                                    .asBitmap()
                                    .load(link.getIconUrl())
                                    .into(linkIcon3);
                        }
                        linkTitle3.setText(link.getTitle() != null ? link.getTitle() : "");
                        linkSubtitle3.setText(link.getSubtitle());
                        linkKeyword3.setText(link.getKeyword());
                    }
                }else {
                    linkLayout1.setVisibility(View.GONE);
                    linkLayout2.setVisibility(View.GONE);
                    linkLayout3.setVisibility(View.GONE);
                }

                // Likes and the comment area are bound last, through the base-class hooks that
                // this holder overrides below.
                bindArticle(article);
                bindArticleExtra(article);
            }
        }

        @Override
        public void onClick(View view) {
            // Every tap is forwarded as the raw view; with no listener set, taps do nothing.
            if (null != listener){
                listener.onItemClick(view);
            }
        }

        @Override
        public void bindArticle(Article article) {
            goodsBtn.setTag(R.id.item_tag,article);

            // The like button is hidden for articles without a positive id, like the share and
            // comment buttons.
            goodsBtn.setVisibility(article.getId() > 0 ? View.VISIBLE : View.GONE);

            // Counts above 999 are capped for display: 999 stays 999, and 1000 becomes 999+.
            String goodsLikeNum = article.getLikeCount() > 999 ?
                    "999+" : Integer.toString(article.getLikeCount());
            goodsBtn.setText(goodsLikeNum);
            // The liked state switches both the text colour and the left icon; the other branch
            // resets both so a recycled card does not stay highlighted.
            if(article.isLiked()) {
                goodsBtn.setTextColor(goodsBtn.getResources().getColor(R.color.public_color_yellow));
                goodsBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_article_goods_s, 0, 0, 0);
            }else{
                goodsBtn.setTextColor(goodsBtn.getResources().getColor(R.color.public_color_gray_1));
                goodsBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_article_goods_n, 0, 0, 0);
            }

        }

        @Override
        public void bindArticleExtra(Article article){
            // The comment button shows for a positive id with commentStatus 0; its count uses the
            // same 999+ cap.
            commentBtn.setVisibility((article.getId() > 0 && article.getCommentStatus() == 0) ? View.VISIBLE : View.GONE);
            String commentNum = article.getCommentCount() > 999 ?
                    "999+" : Integer.toString(article.getCommentCount());
            commentBtn.setText(commentNum);
            if (showComment){
                // A null or empty comments list hides the preview.
                List<ArticleComment> comments = article.getComments();
                if (null != comments && comments.size() > 0){
                    ArticleComment comment = comments.get(0);
                    commentLayout.setVisibility(View.VISIBLE);
                    // Only the first comment is previewed, with its nickname prefix coloured: for
                    // the nickname abc the prefix @abc： is 5 characters, so the span covers 0 to 5
                    // and the comment body keeps the default style.
                    String nickPrefix = "@" + comment.getNickname() + "：";
                    commentContent.setText(SpannableUtils.applySpan(nickPrefix + comment.getContent(),
                            0, nickPrefix.length(),
                            new TextColorSpan(activity,
                                    activity.getResources().getColor(R.color.public_color_gray_2),
                                    14)));
                    // The more-comments line uses the article's total comment count, not the size
                    // of the comments list.
                    commentMore.setText(activity.getString(R.string.string_more_comment_num, article.getCommentCount()));
                }else{
                    commentLayout.setVisibility(View.GONE);
                }
            }else{
                commentLayout.setVisibility(View.GONE);
            }
        }

    }

}
