/*
 * Shows a paged feed of articles for one game circle and tag, and handles every action a user can
 * take on an item. The constructor configures the list and an adapter over the shared `articles`
 * list, registers a listener for article changes made elsewhere, attaches scroll listeners and
 * requests the first page. Pages are fetched with an article-id cursor (`lastArticleId`) and
 * merged in handleListResult, while `refreshing`, `loadingMore` and `noMoreData` decide whether a
 * scroll may start another request. Item clicks arrive in onItemClick and menu choices arrive in
 * the dialog callbacks; both send server requests, then patch the in-memory Article and rebind the
 * visible holders that show it. Videos autoplay in a visible row after scrolling stops.
 * `commentaryPending` is set when a detail screen opens with its video still playing, and it keeps
 * pauseVideos from stopping playback until the next onResume clears it.
 */
package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.adapter.ArticleRcyAdapter;
import com.cw.gamebox.adapter.listener.ArticleClickListener;
import com.cw.gamebox.adapter.listener.BaseArticleRcyAdapterImp;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.DeviceUtils;
import com.cw.gamebox.common.FollowManager;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.listener.ArticleActionListener;
import com.cw.gamebox.listener.FollowCallback;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.model.ArticleMessage;
import com.cw.gamebox.model.DynamicLinkInfo;
import com.cw.gamebox.model.FollowedUser;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.ShareInfo;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.share.ShareHelper;
import com.cw.gamebox.ui.EssayInfoActivity;
import com.cw.gamebox.ui.UserHomepageActivity;
import com.cw.gamebox.ui.VipCenterActivity;
import com.cw.gamebox.ui.dialog.ArticleMenuDialog;
import com.cw.gamebox.ui.dialog.ReportDialog;
import com.cw.gamebox.ui.dialog.TipsDialog;
import com.cw.gamebox.ui.report.ArticleActions;
import com.cw.gamebox.view.EwJzvdStdNew;
import com.cw.gamebox.view.beta.ArticleItemDecoration;
import com.cw.gamebox.view.nested.NestedChildRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's click listener, the menu dialog's action listener and the player's
 * video-click listener itself, so item clicks, menu choices and video taps all return to this one
 * class, which holds the list state they change.
 */
public class GameCircleArticleRecyclerView extends NestedChildRecyclerView implements ArticleClickListener, ArticleMenuDialog.OnMenuActionListener,
        EwJzvdStdNew.VideoClickListener {

    private Activity activity;
    /**
     * These three ids are sent unchanged with every list request, as gamecircleid, gamecircletagid
     * and tagid; changing them has no effect until the next fetch.
     */
    public int gameCircleId;
    public int gameCircleTagId;
    public int tagId;
    /**
     * Passed to the adapter as its keyword and added as regioncode to every request; it is also
     * handed to every screen this list opens.
     */
    private String regionCode;

    /**
     * Outer listener that receives every click after this class has handled it, including clicks
     * whose view id matches no branch here.
     */
    private ArticleClickListener itemClickListener;

    /**
     * Set only while a load-more request is in flight; the scroll listener will not start another
     * page until resetLoading clears it.
     */
    private boolean loadingMore;
    /**
     * Set by loadFirstPage before the request goes out, so a scroll that happens during the first
     * load cannot also trigger a load-more.
     */
    private boolean refreshing;
    /**
     * Set when a page comes back shorter than the server's max count; it stops all further
     * load-more requests and selects the footer text.
     */
    private boolean noMoreData;
    /**
     * Blocks a second like or unlike request while one is pending; it is cleared on both success
     * and failure.
     */
    private boolean goodsRequesting;


    /**
     * Holds the `articles` list by reference, so any change to that list must be followed by a
     * matching notify call on this adapter.
     */
    public ArticleRcyAdapter adapter;

    /**
     * The single backing list for the adapter; items are matched by id together with sysArtId
     * everywhere except in setLiked and the holder rebinds.
     */
    public List<Article> articles = new ArrayList<>();

    /**
     * Paging cursor: the id of the last article in the list, sent as articleid by loadNextPage. It
     * is 0 until the first page arrives, and it is recomputed after merges and removals.
     */
    private long lastArticleId;

    /**
     * Receives article updates and deletions broadcast elsewhere in the app; it is registered in
     * setupRecycler and unregistered in release.
     */
    private ArticleActionListener articleListener;

    private TipsDialog tipsDialog;
    private ReportDialog reportDialog;
    private ArticleMenuDialog menuDialog;

    /**
     * Becomes true when a detail screen opens while a list video keeps playing. While it is true,
     * pauseVideos leaves videos alone; onResume hides the visible holders and clears it.
     */
    public boolean commentaryPending = false;

    /**
     * Static, so one value is shared by every instance; each constructor resets it from the
     * current Wi-Fi state through init2.
     */
    public static boolean autoPlayVideo = true;

    /**
     * Stays false until the first onResume. That first call only marks the list as resumed and
     * skips the pending-commentary handling.
     */
    public boolean resumed = false;

    /**
     * Assigns every field before init2 runs, because init2 starts the first request, which reads
     * the ids and regionCode.
     */
    public GameCircleArticleRecyclerView(Activity activity, int gameCircleId, int gameCircleTagId, int tagId,String regionCode, ArticleClickListener clickListener){
        super(activity);
        this.activity = activity;
        this.gameCircleId = gameCircleId;
        this.gameCircleTagId = gameCircleTagId;
        this.tagId = tagId;
        this.itemClickListener = clickListener;
        this.regionCode = regionCode;
        init2();
    }

    /**
     * On the first call this only sets `resumed`. On later calls, if commentaryPending is set and
     * images may load, it calls onHide on each visible holder; it then always clears the flag.
     * Finally it posts an autoplay check to the main looper 500 ms later.
     */
    public void onResume() {

        if(resumed){
            if(commentaryPending && NetworkUtils.canLoadImage(activity)){
                for(int i=0;i<getChildCount();i++){
                    // Holders are read from the child view's R.id.holder_tag tag; children without
                    // a BaseArticleRcyAdapterImp there are skipped.
                    Object holder = getChildAt(i).getTag(R.id.holder_tag);
                    if(holder instanceof BaseArticleRcyAdapterImp){
                        BaseArticleRcyAdapterImp base = (BaseArticleRcyAdapterImp)holder;
                        base.onHide();
                    }
                }
            }
            commentaryPending = false;
        }
        resumed = true;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> checkAutoPlay(), 500);
    }

    /**
     * Skips autoplay while the list is still empty, for example when onResume fires before the
     * first page has arrived.
     */
    private void checkAutoPlay(){
        if(articles.size() > 0){
            autoPlayCenterVideo();
        }
    }

    /**
     * Pauses every visible video unless a detail screen was opened to keep one of them playing.
     */
    public void pauseVideos(){
        if(!commentaryPending){
            stopAllVideos();
        }
    }

    /**
     * Can be called more than once, because the listener is nulled after it is unregistered.
     * Afterwards, updates and deletions made elsewhere no longer reach this list.
     */
    public void release(){
        if(articleListener != null){
            articleListener.unregister();
            articleListener = null;
        }
    }

    /**
     * The order matters: autoplay is decided first, the adapter and change listener exist before
     * any scroll listener can fire, and loadFirstPage runs last so that `refreshing` guards the
     * scroll listeners.
     */
    private void init2(){
        autoPlayVideo = DeviceUtils.isWifiConnected(activity);
        setupRecycler();
        addLoadMoreListener();
        addVideoListeners();
        loadFirstPage();
    }
    private void setupRecycler(){
        setClipToPadding(false);
        // Keeps item children from taking focus, so focus changes inside rows do not move the
        // list.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        ArticleItemDecoration decoration = new ArticleItemDecoration(activity);
        decoration.setDivider(ContextCompat.getDrawable(activity,R.drawable.divider_recycler_article_item));
        this.addItemDecoration(decoration);
        setLayoutManager(new LinearLayoutManager(getContext()));
        setItemAnimator(new DefaultItemAnimator());
        // The adapter gets this view twice, as its click listener and as its menu action listener,
        // so callbacks come back to onItemClick and the dialog handlers below.
        adapter = new ArticleRcyAdapter(activity, articles, this, this);
        adapter.setKeyword(regionCode);//地区码
        setAdapter(adapter);
        // Turning off change animations on the default animator makes notifyItemChanged rebind a
        // row in place instead of cross-fading it.
        try {
            ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (NullPointerException e) {

        }
        articleListener = new ArticleActionListener(activity){
            @Override
            public void onArticleUpdated(Article refreshArticle) {
                if (articles == null || refreshArticle == null) {
                    return;
                }
                //动态更新显示
                int pos = -1;
                for (int i = 0; i < articles.size(); i++) {
                    Article article = articles.get(i);
                    if (article.getId() == refreshArticle.getId() && article.getSysArtId() == refreshArticle.getSysArtId()) {
                        pos = i;
                        break;
                    }
                }
                if (pos != -1) {
                    articles.remove(pos);
                    articles.add(pos, refreshArticle);
                    if (NetworkUtils.canLoadImage(GameCircleArticleRecyclerView.this.getContext())) {
                        for(int i=0;i<GameCircleArticleRecyclerView.this.getChildCount();i++){
                            Object holder = GameCircleArticleRecyclerView.this.getChildAt(i).getTag(R.id.holder_tag);
                            if(holder instanceof BaseArticleRcyAdapterImp){
                                BaseArticleRcyAdapterImp base = (BaseArticleRcyAdapterImp)holder;
                                Article boundArticle = (base.article);
                                // Holders are matched by id alone, while the list slot was matched
                                // by id and sysArtId.
                                if(boundArticle != null && (boundArticle.getId() == refreshArticle.getId())){
                                    base.bindArticle(refreshArticle);
                                    base.bindArticleExtra(refreshArticle);
                                    base.onShow();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onArticleDeleted(Article article) {
                if (articles == null || article == null) {
                    return;
                }
                //删除状态
                int pos = -1;
                for (int i = 0; i < articles.size(); i++) {
                    Article article1 = articles.get(i);
                    if (article1.getId() == article.getId() && article1.getSysArtId() == article.getSysArtId()) {
                        pos = i;
                        break;
                    }
                }
                if (pos != -1) {
                    articles.remove(pos);
                    if (articles.size() > 0) {
                        lastArticleId = articles.get(articles.size()-1).getId();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onArticleAdded(Article article) {
                //不处理
            }
        };
        articleListener.register();

    }

    @Override
    public void onItemClick(View v) {
        if(!ClickGuard.isClickAllowed()) return;
        Object tag = v.getTag(R.id.item_tag);
        if (tag instanceof Article) {
            Article article = (Article) tag;

            if (v.getId() == R.id.item_layout || v.getId() == R.id.item_essay_content_txt) {

                // Only articles in state 0 with a positive id open the detail screen; other states
                // ignore the tap.
                if(article.getState() == 0){
                    if(article.getId() > 0){
                        if(article.hasVideo()){
                            // When a visible player exists for this article, the detail screen is
                            // opened with its video. The player is started if it is not the
                            // current one, ignoreDetach is set, and commentaryPending is set so
                            // later pauses leave it running. Otherwise the plain detail screen
                            // opens.
                            EwJzvdStdNew videoPlayer = findArticleVideo(article.getId());
                            if(videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE){

                                if(videoPlayer != EwJzvdStdNew.CURRENT_JZVD){
                                    videoPlayer.startHomePageVideo();
                                }

                                videoPlayer.ignoreDetach = true;
                                commentaryPending = true;//锁定，后面不再自动播放

                                //打开的时候，需要继续播放视频
                                EssayInfoActivity.openWithVideo(activity, article,regionCode,true,1);
                            }else{
                                EssayInfoActivity.openByArticle(activity, article,regionCode);
                            }
                        }else{
                            EssayInfoActivity.openByArticle(activity, article,regionCode);
                        }
                    }
                }

            }else if (v.getId() == R.id.item_author_icon || v.getId() == R.id.item_author_name) { //文章作者
                // Opens the author's home page from either the avatar or the name.
                UserHomepageActivity.launch(activity,article.getAuthorId(),regionCode);
            } else if (v.getId() == R.id.item_official_icon || v.getId() == R.id.item_official_name) {

            } else if (v.getId() == R.id.item_vip_level) { //VIP图标被点击，加入VIP中心
                VipCenterActivity.start(activity,regionCode);
            } else if (v.getId() == R.id.item_game_circle) { //频道活动入口被点击

            } else if (v.getId() == R.id.item_comment_btn) {

                // Same video-handling pattern as the item tap, but the detail screen opens in
                // OperateCheckCommentary mode, and the current commentaryPending value, which is
                // true here, is passed along.
                if(article.getState() == 0){
                    if(article.getId() > 0){
                        if(article.hasVideo()){
                            EwJzvdStdNew videoPlayer = findArticleVideo(article.getId());
                            if(videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE){

                                if(videoPlayer != EwJzvdStdNew.CURRENT_JZVD){
                                    videoPlayer.startHomePageVideo();
                                }

                                videoPlayer.ignoreDetach = true;
                                commentaryPending = true;//锁定，后面不再自动播放

                                //打开的时候，需要继续播放视频
                                EssayInfoActivity.openWithVideoOperate(activity, article,regionCode,
                                        EssayInfoActivity.OperateType.OperateCheckCommentary,commentaryPending,1);
                            }else{
                                EssayInfoActivity.startByArticle(activity, article,regionCode,
                                        EssayInfoActivity.OperateType.OperateCheckCommentary);
                            }
                        }else{
                            EssayInfoActivity.startByArticle(activity, article,regionCode,
                                    EssayInfoActivity.OperateType.OperateCheckCommentary);
                        }
                    }
                }

            } else if (v.getId() == R.id.item_goods_btn) {
                // A logged-out user is sent to login. Articles in state 2 cannot be liked.
                // Otherwise the request toggles the like: an article already liked sends cancel 1,
                // anything else sends cancel 0.
                if (UserSession.isLoggedOut(activity)) {
                    GameBoxApplication.showToast(R.string.tips_please_login);
                    LoginActivity.start(activity,regionCode);
                } else {
                    if(article.getState() == 2){
                        GameBoxApplication.showToast("审核中，暂未开放该功能");
                        return;
                    }

                    if (article.isLiked()) {
                        setLiked(article.getId(), 1);
                    } else {
                        setLiked(article.getId(), 0);
                    }
                }
            } else if (v.getId() == R.id.item_share_btn) {
                //分享
                final ShareInfo shareInfo = article.getShareInfo();
                // Sharing is skipped when the article has no ShareInfo. The article id is written
                // into the share extra as JSON under artid; if the JSON put throws, the extra is
                // left unchanged and sharing continues.
                if (shareInfo != null) {
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("artid", article.getId());
                        shareInfo.setExtra(jb.toString());
                    }catch (JSONException ex){

                    }

                    if (!TextUtils.isEmpty(shareInfo.getImageUrl())) {
                        // With an image URL, the bitmap must be downloaded before sharing. Glide's
                        // blocking get() is used, so the work runs on a new thread rather than the
                        // UI thread.
                        new Thread(() -> shareInBackground(shareInfo, article)).start();
                    } else {
                        shareArticle(article, shareInfo);
                    }
                }
            } else if (v.getId() == R.id.item_message_layout) {
                // Only messages with link info react. The read report is sent first and navigation
                // follows, without waiting for the report's response.
                ArticleMessage articleMessage = article.getMessage();
                if (articleMessage != null) {
                    DynamicLinkInfo.AttachmentInfo linkInfo = articleMessage.getLinkInfo();
                    if (linkInfo != null) {
                        //上报运营系统消息已读
                        reportMessageRead(articleMessage.getId(), article.getTopicId(), articleMessage.getTypeId(), articleMessage.getTitle());
                        Navigator.open(activity, null, null, linkInfo.getType(), linkInfo.getValue(), regionCode);
                    }
                }
            } else if (v.getId() == R.id.item_essay_link_layout_style_1 || v.getId() == R.id.item_essay_link_layout_style_2 || v.getId() == R.id.item_essay_link_layout_style_3) {
                // All three link layout styles open the first link only; an empty or null link
                // list does nothing.
                if (article.getLinks() != null && !article.getLinks().isEmpty()) {
                    Article.ArticleLink articleLink = article.getLinks().get(0);
                    if (articleLink != null) {
                        DynamicLinkInfo.AttachmentInfo linkInfo = articleLink.getLinkInfo();
                        if (linkInfo != null)
                            Navigator.open(activity, null, null, linkInfo.getType(), linkInfo.getValue(), regionCode);
                    }
                }
            } else if (v.getId() == R.id.item_essay_menu) {
                //更多
                if (menuDialog == null) {
                    menuDialog = new ArticleMenuDialog(activity,this);
                }
                if (menuDialog.isShowing()) {
                    menuDialog.dismiss();
                }
                menuDialog.showWithArticle(article);
            } else if(v.getId() == R.id.item_comment_layout){

                // Same flow as the comment button: detail in OperateCheckCommentary mode, keeping
                // the video playing when a visible player is found.
                if(article.getState() == 0){
                    if(article.getId() > 0){
                        if(article.hasVideo()){
                            EwJzvdStdNew videoPlayer = findArticleVideo(article.getId());
                            if(videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE){

                                if(videoPlayer != EwJzvdStdNew.CURRENT_JZVD){
                                    videoPlayer.startHomePageVideo();
                                }

                                videoPlayer.ignoreDetach = true;
                                commentaryPending = true;//锁定，后面不再自动播放

                                //打开的时候，需要继续播放视频
                                EssayInfoActivity.openWithVideoOperate(activity, article,regionCode,
                                        EssayInfoActivity.OperateType.OperateCheckCommentary,commentaryPending,1);
                            }else{
                                EssayInfoActivity.startByArticle(activity, article,regionCode,
                                        EssayInfoActivity.OperateType.OperateCheckCommentary);
                            }
                        }else{
                            EssayInfoActivity.startByArticle(activity, article,regionCode,
                                    EssayInfoActivity.OperateType.OperateCheckCommentary);
                        }
                    }
                }
            }

        }
        // Runs for every click that passed the click guard, whether or not a branch above handled
        // it.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v);
        }

    }

    /**
     * Runs on a worker thread. When no network is available it returns without sharing at all.
     * Otherwise the downloaded bitmap goes into the static ShareHelper.shareBitmap, or null if the
     * download fails, and the share itself runs on the UI thread in both cases.
     */
    private void shareInBackground(ShareInfo shareInfo, Article article) {
        if (NetworkUtils.isAvailable(activity)) {
            FutureTarget<Bitmap> futureTarget = Glide.with(activity).asBitmap().
                    load(shareInfo.getImageUrl()).submit();
            try {
                ShareHelper.shareBitmap = futureTarget.get();
            } catch (Exception e) {
                e.printStackTrace();
                ShareHelper.shareBitmap = null;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareArticle(article, shareInfo);
                }
            });
        }
    }

    @Override
    public void onFollow(Dialog dialog, Article article) {
        if(activity != null){
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }
        UserAccount curAccount = GameBoxApplication.getUserAccount();
        // Both a logged-out session and a missing cached account take this path; the later
        // branches need curAccount's user id.
        if(UserSession.isLoggedOut(activity) || curAccount == null){
            if(article.getState() == 0){
                if(article.getId() > 0){
                    if(article.hasVideo()){
                        EwJzvdStdNew videoPlayer = findArticleVideo(article.getId());
                        if(videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE){

                            if(videoPlayer != EwJzvdStdNew.CURRENT_JZVD){
                                videoPlayer.startHomePageVideo();
                            }

                            videoPlayer.ignoreDetach = true;
                            commentaryPending = true;//锁定，后面不再自动播放

                            //打开的时候，需要继续播放视频
                            EssayInfoActivity.openWithVideoOperate(activity, article,regionCode,
                                    EssayInfoActivity.OperateType.OperateFollow,commentaryPending,1);
                        }else{
                            EssayInfoActivity.startByArticle(activity, article,regionCode,
                                    EssayInfoActivity.OperateType.OperateFollow);
                        }
                    }else{
                        EssayInfoActivity.startByArticle(activity, article,regionCode,
                                EssayInfoActivity.OperateType.OperateFollow);
                    }
                }
            }
            return;
        }
        // A positive topic id means the follow target is the topic, not the author.
        if(article.getTopicId() > 0){

            boolean followed = false;

            // The scan over followed topics does not stop at the first match; any match sets
            // `followed`. An already-followed topic only gets a toast, so this path never
            // unfollows a topic.
            if(FollowManager.followedTopics != null && FollowManager.followedTopics.size() > 0){
                for(FollowedUser followedUser : FollowManager.followedTopics){

                    if(followedUser.getId() == article.getTopicId()){
                        followed = true;
                    }
                }
            }
            if(followed){
                GameBoxApplication.showToast("该订阅号已关注~~");
            }else{
                followUser(article.getTopicId());
            }

        }else{
            // Following your own article's author does nothing.
            if(curAccount.getUserId() == article.getAuthorId()){
                //不需要做
            }else{
                boolean followed = false;

                // Example: if the author id is 42 and 42 is in followedUserIds, the request sends
                // flag -1 (unfollow); if not, it sends flag 1 (follow).
                if(FollowManager.followedUserIds != null && FollowManager.followedUserIds.size() > 0){
                    for(Integer postedId : FollowManager.followedUserIds){
                        if(postedId.intValue() == article.getAuthorId()){
                            followed = true;
                        }
                    }
                }
                if(followed){
                    setFollowState(article.getAuthorId(),-1);
                }else{
                    setFollowState(article.getAuthorId(),1);
                }
            }
        }
    }

    @Override
    public void onReport(Dialog dialog, Article article) {

        if(activity != null){
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }
        UserAccount curAccount = GameBoxApplication.getUserAccount();
        if(UserSession.isLoggedOut(activity) || curAccount == null){
            if(article.getState() == 0){
                if(article.getId() > 0){
                    if(article.hasVideo()){
                        EwJzvdStdNew videoPlayer = findArticleVideo(article.getId());
                        if(videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE){

                            if(videoPlayer != EwJzvdStdNew.CURRENT_JZVD){
                                videoPlayer.startHomePageVideo();
                            }

                            videoPlayer.ignoreDetach = true;
                            commentaryPending = true;//锁定，后面不再自动播放

                            //打开的时候，需要继续播放视频
                            EssayInfoActivity.openWithVideoOperate(activity, article,regionCode,
                                    EssayInfoActivity.OperateType.OperateFollow,commentaryPending,1);
                        }else{
                            EssayInfoActivity.startByArticle(activity, article,regionCode,
                                    EssayInfoActivity.OperateType.OperateFollow);
                        }
                    }else{
                        EssayInfoActivity.startByArticle(activity, article,regionCode,
                                EssayInfoActivity.OperateType.OperateFollow);
                    }
                }
            }
            return;
        }
        if(article.getTopicId() <= 0){
            if(curAccount.getUserId() != article.getAuthorId()){
                reportArticle(article.getId());
            }else{
                confirmDeleteArticle(article.getId(),article.getSysArtId());
            }
        }
    }

    //设置文章为精华帖或取消精华帖
    @Override
    public void onHighlight(Dialog dialog, Article article) {

        if(activity != null){
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }
        UserAccount curAccount = GameBoxApplication.getUserAccount();
        if(UserSession.isLoggedOut(activity) || curAccount == null){
            if(article.getState() == 0){
                if(article.getId() > 0){
                    if(article.hasVideo()){
                        EwJzvdStdNew videoPlayer = findArticleVideo(article.getId());
                        if(videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE){

                            if(videoPlayer != EwJzvdStdNew.CURRENT_JZVD){
                                videoPlayer.startHomePageVideo();
                            }

                            videoPlayer.ignoreDetach = true;
                            commentaryPending = true;//锁定，后面不再自动播放

                            //打开的时候，需要继续播放视频
                            EssayInfoActivity.openWithVideoOperate(activity, article,regionCode,
                                    EssayInfoActivity.OperateType.OperateFollow,commentaryPending,1);
                        }else{
                            EssayInfoActivity.startByArticle(activity, article,regionCode,
                                    EssayInfoActivity.OperateType.OperateFollow);
                        }
                    }else{
                        EssayInfoActivity.startByArticle(activity, article,regionCode,
                                EssayInfoActivity.OperateType.OperateFollow);
                    }
                }
            }
            return;
        }

        final long articleId = article.getId();
        final long sysArtId = article.getSysArtId();
        boolean isEssence = (article.getFlags() & 1) == 1;
        setEssence(articleId, sysArtId, !isEssence);
    }

    //设置文章为置顶或取消置顶
    @Override
    public void onTop(Dialog dialog, Article article) {

        if(activity != null){
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }
        UserAccount curAccount = GameBoxApplication.getUserAccount();
        if(UserSession.isLoggedOut(activity) || curAccount == null){
            if(article.getState() == 0){
                if(article.getId() > 0){
                    if(article.hasVideo()){
                        EwJzvdStdNew videoPlayer = findArticleVideo(article.getId());
                        if(videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE){

                            if(videoPlayer != EwJzvdStdNew.CURRENT_JZVD){
                                videoPlayer.startHomePageVideo();
                            }

                            videoPlayer.ignoreDetach = true;
                            commentaryPending = true;//锁定，后面不再自动播放

                            //打开的时候，需要继续播放视频
                            EssayInfoActivity.openWithVideoOperate(activity, article,regionCode,
                                    EssayInfoActivity.OperateType.OperateFollow,commentaryPending,1);
                        }else{
                            EssayInfoActivity.startByArticle(activity, article,regionCode,
                                    EssayInfoActivity.OperateType.OperateFollow);
                        }
                    }else{
                        EssayInfoActivity.startByArticle(activity, article,regionCode,
                                EssayInfoActivity.OperateType.OperateFollow);
                    }
                }
            }
            return;
        }

        final long articleId = article.getId();
        final long sysArtId = article.getSysArtId();
        boolean isTop = (article.getFlags() & 2) == 2;
        setTop(articleId, sysArtId, !isTop);
    }


    @Override
    public void onDelete(Dialog dialog, Article article) {

        if(activity != null){
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }
        UserAccount curAccount = GameBoxApplication.getUserAccount();
        if(UserSession.isLoggedOut(activity) || curAccount == null){
            if(article.getState() == 0){
                if(article.getId() > 0){
                    if(article.hasVideo()){
                        EwJzvdStdNew videoPlayer = findArticleVideo(article.getId());
                        if(videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE){

                            if(videoPlayer != EwJzvdStdNew.CURRENT_JZVD){
                                videoPlayer.startHomePageVideo();
                            }

                            videoPlayer.ignoreDetach = true;
                            commentaryPending = true;//锁定，后面不再自动播放

                            //打开的时候，需要继续播放视频
                            EssayInfoActivity.openWithVideoOperate(activity, article,regionCode,
                                    EssayInfoActivity.OperateType.OperateFollow,commentaryPending,1);
                        }else{
                            EssayInfoActivity.startByArticle(activity, article,regionCode,
                                    EssayInfoActivity.OperateType.OperateFollow);
                        }
                    }else{
                        EssayInfoActivity.startByArticle(activity, article,regionCode,
                                EssayInfoActivity.OperateType.OperateFollow);
                    }
                }
            }
            return;
        }

        int userType = FollowManager.getCircleRole(article.getGameCircle().getId());

        if (curAccount.getUserId() == article.getAuthorId() || userType == 2) {
            confirmDeleteArticle(article.getId(),article.getSysArtId());
        } else {
            GameBoxApplication.showToast("不能删除别人的动态");
        }
    }

    /**
     * Checks login again because it is reached only from onFollow. The string "111" is passed to
     * FollowManager.follow as given. Success and failure both call onShow on every visible holder
     * when images may load; success also shows a toast.
     */
    private void followUser(final int userId){

        if(UserSession.isLoggedOut(activity)){
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity,regionCode);
            return;
        }

        FollowManager.follow(activity, userId, 0, "111", new FollowCallback() {
            @Override
            public void onSuccess() {
                GameBoxApplication.showToast("关注成功！");
                if (NetworkUtils.canLoadImage(GameCircleArticleRecyclerView.this.getContext())) {
                    for (int i = 0; i < GameCircleArticleRecyclerView.this.getChildCount(); i++) {
                        Object holder = GameCircleArticleRecyclerView.this.getChildAt(i).getTag(R.id.holder_tag);
                        if (holder instanceof BaseArticleRcyAdapterImp) {
                            BaseArticleRcyAdapterImp base = (BaseArticleRcyAdapterImp) holder;
                            base.onShow();
                        }

                    }
                }
            }

            @Override
            public void onFailure() {

                if (NetworkUtils.canLoadImage(GameCircleArticleRecyclerView.this.getContext())) {
                    for (int i = 0; i < GameCircleArticleRecyclerView.this.getChildCount(); i++) {
                        Object holder = GameCircleArticleRecyclerView.this.getChildAt(i).getTag(R.id.holder_tag);
                        if (holder instanceof BaseArticleRcyAdapterImp) {
                            BaseArticleRcyAdapterImp base = (BaseArticleRcyAdapterImp) holder;
                            base.onShow();
                        }

                    }
                }
            }
        });
    }

    //loadmore
    private void addLoadMoreListener(){
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int totalItem = getItemCount2(GameCircleArticleRecyclerView.this) - getLastVisiblePosition(GameCircleArticleRecyclerView.this);
                boolean canLoadMore = totalItem < 5;
                if(!loadingMore && !refreshing && !noMoreData && canLoadMore){
                    loadNextPage();
                }
            }
        });

    }

    /**
     * Adds three listeners: autoplay when scrolling settles, release of the current player when
     * its row scrolls away, and the same release for every row when the whole list leaves the
     * window.
     */
    private void addVideoListeners(){
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Autoplay is re-evaluated only when scrolling comes to rest, not on every
                // scrolled pixel.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    autoPlayCenterVideo();
                }
            }
        });

        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // If the detaching row's player holds the URL of the globally current player, all
                // videos are released, so audio does not continue from an off-screen row.
                // Fullscreen playback is exempt because it no longer depends on the row.
                View itemView = view.findViewById(R.id.item_essay_images);
                //普通视频
                if (itemView instanceof EssayImagesViewInList) {
                    Jzvd videoPlayer = itemView.findViewById(R.id.essay_video);
                    if (videoPlayer != null && videoPlayer.jzDataSource != null) {
                        Jzvd current = Jzvd.CURRENT_JZVD;
                        if (current != null && videoPlayer.jzDataSource.containsTheUrl(current.jzDataSource.getCurrentUrl())
                                && current.screen != Jzvd.SCREEN_FULLSCREEN) {
                            Jzvd.releaseAllVideos();
                        }
                    }
                }
            }
        });

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            // Runs when the list itself leaves the window and applies the same
            // URL-and-not-fullscreen test to each child still attached, releasing all videos on
            // the first match.
            @Override
            public void onViewDetachedFromWindow(View v) {

                for(int i=0;i<getChildCount();i++){
                    View itemView = getChildAt(i).findViewById(R.id.item_essay_images);
                    if(itemView instanceof EssayImagesViewInList){
                        Jzvd videoPlayer = itemView.findViewById(R.id.essay_video);
                        if (videoPlayer != null && videoPlayer.jzDataSource != null) {
                            Jzvd current = Jzvd.CURRENT_JZVD;
                            if (current != null && videoPlayer.jzDataSource.containsTheUrl(current.jzDataSource.getCurrentUrl())
                                    && current.screen != Jzvd.SCREEN_FULLSCREEN) {
                                Jzvd.releaseAllVideos();
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Returns -1 when the layout manager is not a LinearLayoutManager; in that case the
     * remaining-items count becomes the item count plus one.
     */
    private int getLastVisiblePosition(RecyclerView recyclerView) {
        LayoutManager layoutManager2 = recyclerView.getLayoutManager();
        if (layoutManager2 instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager2).findLastVisibleItemPosition();
        }
        return -1;
    }

    /**
     * Returns -1 when no adapter is set, which makes the remaining-items count negative and so
     * allows load-more.
     */
    private int getItemCount2(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() != null)
            return recyclerView.getAdapter().getItemCount();
        return -1;
    }

    /**
     * Cursor 0 with REFRESH asks the server for the newest page.
     */
    private void loadFirstPage() {
        refreshing = true;
        fetchArticles(0, LoadType.REFRESH);
    }

    /**
     * Continues from the id of the last loaded article; the flag is set before the request so that
     * repeated scroll events cannot start a duplicate.
     */
    private void loadNextPage(){
        loadingMore = true;
        fetchArticles(lastArticleId, LoadType.LOADMORE);
    }

    /**
     * Public counterpart of the listener's onArticleUpdated with the same rules: the list slot is
     * replaced by id and sysArtId, and only visible holders matched by id are rebound and shown.
     */
    public void updateArticle(Article refreshHeader) {
        if (articles == null || refreshHeader == null) {
            return;
        }
        //动态更新显示
        int pos = -1;
        for (int i = 0; i < articles.size(); i++) {
            Article article = articles.get(i);
            if (article.getId() == refreshHeader.getId() && article.getSysArtId() == refreshHeader.getSysArtId()) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            articles.remove(pos);
            articles.add(pos, refreshHeader);
            if (NetworkUtils.canLoadImage(getContext())) {
                for(int i=0;i<getChildCount();i++){
                    Object holder = getChildAt(i).getTag(R.id.holder_tag);
                    if(holder instanceof BaseArticleRcyAdapterImp){
                        BaseArticleRcyAdapterImp base = (BaseArticleRcyAdapterImp)holder;
                        Article article = (base.article);
                        if(article != null && (article.getId() == refreshHeader.getId())){
                            base.bindArticle(refreshHeader);
                            base.bindArticleExtra(refreshHeader);
                            base.onShow();
                        }
                    }
                }
            }
        }
    }

    /**
     * Public counterpart of onArticleDeleted; it removes the article by id and sysArtId, moves the
     * cursor unless the list becomes empty, and notifies both the single removal and a full
     * data-set change.
     */
    public void removeArticle(Article media) {
        if (articles == null || media == null) {
            return;
        }
        //删除状态
        int pos = -1;
        for (int i = 0; i < articles.size(); i++) {
            Article article = articles.get(i);
            if (article.getId() == media.getId() && article.getSysArtId() == media.getSysArtId()) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            articles.remove(pos);
            if (articles.size() > 0) {
                lastArticleId = articles.get(articles.size()-1).getId();
            }
            if (adapter != null) {
                adapter.notifyItemRemoved(pos);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Inserts at the head of the list; lastArticleId is not touched because the cursor tracks the
     * tail. A null article is ignored.
     */
    public void insertArticle(Article media) {
        if(media != null){
            articles.add(0, media);
            if (adapter != null) {
                adapter.notifyItemInserted(0);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Returns without changes, and with no autoplay, when any level of the response is null. The
     * page's load type, read from the response, decides whether items are appended, prepended or
     * replace the list.
     */
    private void handleListResult(GameListResponse.ArticleListResponse response){
        if(response == null || response.getList() == null || response.getList().getList() == null) return;
        List<Article> newArticles = response.getList().getList();

        // Example: maxCount 10 and 7 items returned sets noMoreData; the 7 items are appended, and
        // the inserted range starts at the new size minus 7.
        if(response.getList().getLoadType().equals(LoadType.LOADMORE)){
            if(newArticles.size() < response.getList().getMaxCount()){
                noMoreData=true;
            }else{
                noMoreData = false;
            }
            articles.addAll(newArticles);
            adapter.notifyItemRangeInserted(articles.size() - newArticles.size(), newArticles.size());
        }else if(response.getList().getLoadType().equals(LoadType.REFRESH)){
            // A short refresh page is prepended to what is already loaded, and it sets noMoreData
            // only if the list was empty. A full page replaces the whole list and allows load-more
            // again. Example: the first load returns 4 of 10, so noMoreData becomes true and items
            // 0 to 3 are inserted.
            if(newArticles.size() < response.getList().getMaxCount()){
                if (articles.size() == 0) {
                    noMoreData = true;
                }
                articles.addAll(0, newArticles);
                adapter.notifyItemRangeInserted(0, newArticles.size());
            }else{
                articles.clear();
                noMoreData = false;
                articles.addAll(0, newArticles);
                adapter.notifyDataSetChanged();
            }
        }

        // The footer text follows noMoreData, except that an empty list shows the no-data text
        // instead. The cursor moves only when there is at least one article.
        adapter.loadingTextRes = noMoreData?
                R.string.string_footer_no_more: R.string.string_footer_loading;
        if (articles.size() > 0) {
            lastArticleId = articles.get(articles.size()-1).getId();
        } else {
            adapter.loadingTextRes = R.string.string_footer_no_date;
        }
        // Rebinds the last adapter position so the new loadingTextRes is shown there.
        adapter.notifyItemChanged(adapter.getItemCount() - 1);

        // Autoplay waits 500 ms on the main looper, after the inserted rows have had a chance to
        // lay out.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                autoPlayCenterVideo();
            }
        }, 500);

    }

    /**
     * Sends the cursor, the three circle ids, the load type's value, a page size of 10 and the
     * region code. The response is handled on the callback and merged through handleListResult.
     */
    private void fetchArticles(long startId, final LoadType loadType){
        Map<String, String> params = new HashMap<>();
        params.put("articleid", Long.toString(startId));
        params.put("gamecircleid", Integer.toString(gameCircleId));
        params.put("gamecircletagid",Integer.toString(gameCircleTagId));
        params.put("tagid", Integer.toString(tagId));
        params.put("actiontype", Integer.toString(loadType.value));
        params.put("maxcount", "10");
        //加载不同地区情况参数
        params.put("regioncode", regionCode);
        HttpClient.request(GameBoxApplication.getInstance(), ApiUrls.ARTICLE_LIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String msg) {
                // The in-flight flag for this load type is cleared before parsing, in both success
                // and failure. A failed or non-JSON response therefore lets the next scroll try
                // again, and nothing is merged.
                resetLoading();
                if(data instanceof JSONObject){
                    GameListResponse.ArticleListResponse response = new GameListResponse.ArticleListResponse((JSONObject) data);
                    handleListResult(response);
                }
            }

            @Override
            public void onFailure(int errorNo, boolean isErrorToastType, int code, String msg) {
                resetLoading();
                LogUtil.e("GameCircleArticleRecyclerView", msg);
            }

            private void resetLoading(){
                if(loadType.equals(LoadType.REFRESH)){
                    refreshing = false;
                }else if(loadType.equals(LoadType.LOADMORE)){
                    loadingMore = false;
                }
            }
        });
    }

    /**
     * Only one like request may be pending at a time. Logged-out users go to login without setting
     * the flag. cancel is 1 to remove a like and 0 to add one.
     */
    private void setLiked(long articleId, int cancel){
        if(goodsRequesting) return;

        if(UserSession.isLoggedOut(activity)){
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity,regionCode);
            return;
        }

        goodsRequesting = true;
        Map<String, String> params = new HashMap<>();
        params.put("articleid", Long.toString(articleId));
        params.put("cancel", Integer.toString(cancel));
        params.put("regioncode",regionCode);
        HttpClient.request(activity, ApiUrls.ARTICLE_LIKE, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String msg) {
                goodsRequesting = false;
                // The article is found by id only. If cancel is 1 and it is liked, the like is
                // removed and the count drops by one. In every other case the article is marked
                // liked, the count rises by one, and ArticleActions.onLiked runs.
                for(int i=0;i<articles.size();i++){
                    Article article = articles.get(i);
                    if(article.getId() == articleId){
                        if(cancel == 1 && article.isLiked()){
                            article.setLiked(false);
                            article.setLikeCount(article.getLikeCount() - 1);
                        }else{
                            article.setLiked(true);
                            article.setLikeCount(article.getLikeCount() + 1);
                            ArticleActions.onLiked(activity,article,msg);
                        }

                        // Only bindArticle is called on matching visible holders here, not
                        // bindArticleExtra or onShow, and then the change is broadcast to other
                        // listeners.
                        if (NetworkUtils.canLoadImage(GameCircleArticleRecyclerView.this.getContext())) {
                            for(int j=0;j<GameCircleArticleRecyclerView.this.getChildCount();j++){
                                Object holder = GameCircleArticleRecyclerView.this.getChildAt(j).getTag(R.id.holder_tag);
                                if(holder instanceof BaseArticleRcyAdapterImp){
                                    BaseArticleRcyAdapterImp base = (BaseArticleRcyAdapterImp)holder;
                                    Article boundArticle = (base.article);
                                    if(boundArticle != null && (boundArticle.getId() == article.getId())){
                                        base.bindArticle(article);
                                    }
                                }
                            }
                        }
                        ArticleActionListener.notifyChanged(activity, article);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, boolean isErrorToastType, int code, String msg) {
                goodsRequesting = false;
                // Failure toasts are shown only when the server marks the error as one to show.
                if(isErrorToastType) {
                    GameBoxApplication.showToast(msg);
                }
            }
        });
    }

    //关注或取消关注用户
    private void setFollowState(long followId, final int flag){
        if(UserSession.isLoggedOut(activity)){
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity,regionCode);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("followid", Long.toString(followId));
        params.put("flag", Integer.toString(flag));
        params.put("regioncode", regionCode);
        HttpClient.request(activity, ApiUrls.USER_FOLLOW, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String msg) {
                FollowManager.refresh(activity);
                if(flag == 1){
                    GameBoxApplication.showToast("关注成功！");
                }else if(flag == -1){
                    GameBoxApplication.showToast("取关成功！");
                }
            }

            @Override
            public void onFailure(int errorNo, boolean isErrorToastType, int code, String msg) {
                if(isErrorToastType) {
                    GameBoxApplication.showToast(msg);
                }
            }
        });
    }

    //弹出确认对话框后删除动态
    private void confirmDeleteArticle(final long articleId, final long sysArtId){
        if(UserSession.isLoggedOut(activity)){
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity,regionCode);
            return;
        }

        if(tipsDialog != null && tipsDialog.isShowing()){
            tipsDialog.dismiss();
        }
        tipsDialog = null;
        tipsDialog = new TipsDialog(activity, getContext().getString(R.string.tips_title),
                "是否删除该动态？", getContext().getString(R.string.string_submit),
                new TipsDialog.TipsDialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                Map<String, String> params = new HashMap<>();
                params.put("articleid", Long.toString(articleId));
                params.put("sysartid", Long.toString(sysArtId));
                params.put("regioncode", regionCode);
                HttpClient.request(activity, ApiUrls.ARTICLE_DELETE, params, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object data, String msg) {
                        // On success, the first article matching both id and sysArtId is removed
                        // and the adapter is notified. The article is then reported and broadcast
                        // as deleted.
                        for(int i=0;i<articles.size();i++){
                            Article article = articles.get(i);
                            if(article.getId() == articleId && article.getSysArtId() == sysArtId){
                                articles.remove(article);
                                adapter.notifyItemRemoved(i);
                                adapter.notifyDataSetChanged();
                                GameBoxApplication.showToast("删除成功");
                                ArticleActions.onDeleted(activity, article, msg);
                                ArticleActionListener.notifyDeleted(activity, article);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, boolean isErrorToastType, int code, String msg) {
                        if(isErrorToastType) {
                            GameBoxApplication.showToast(msg);
                        }
                    }
                });
            }

            @Override
            public void onCancel(Dialog dialog) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
        tipsDialog.show();
    }

    /**
     * essence true sends cancel "0" (set) and false sends cancel "1" (remove). On success, bit 1
     * is added or removed on the matching article, the row and the view are refreshed, and the
     * change is broadcast. Only setting essence calls ArticleActions.onEssenceSet.
     */
    private void setEssence(final long articleId, final long sysArtId, final boolean essence){
        if(UserSession.isLoggedOut(activity)){
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity,regionCode);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("articleid", Long.toString(articleId));
        params.put("sysartid", Long.toString(sysArtId));
        params.put("cancel", essence ? "0" : "1");
        params.put("regioncode", regionCode);
        HttpClient.request(activity, ApiUrls.ARTICLE_ESSENCE, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String msg) {
                for(int i=0;i<articles.size();i++){
                    Article article = articles.get(i);
                    if(article.getId() == articleId && article.getSysArtId() == sysArtId){
                        if(essence){
                            article.addFlag(1);
                            GameBoxApplication.showToast("加精成功");
                            ArticleActions.onEssenceSet(activity, article, msg);
                        }else{
                            article.removeFlag(1);
                            GameBoxApplication.showToast("取消加精成功");
                        }
                        adapter.notifyItemChanged(i);
                        GameCircleArticleRecyclerView.this.notifyDataChanged();
                        ArticleActionListener.notifyChanged(activity, article);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, boolean isErrorToastType, int code, String msg) {
                if(isErrorToastType) {
                    GameBoxApplication.showToast(msg);
                }
            }
        });
    }

    /**
     * Mirrors setEssence using bit 2: top true sends cancel "0" and adds the flag, top false sends
     * cancel "1" and removes it. Only pinning calls ArticleActions.onTopSet.
     */
    private void setTop(final long articleId, final long sysArtId, final boolean top){
        if(UserSession.isLoggedOut(activity)){
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity,regionCode);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("articleid", Long.toString(articleId));
        params.put("sysartid", Long.toString(sysArtId));
        params.put("cancel", top ? "0" : "1");
        params.put("regioncode", regionCode);
        HttpClient.request(activity, ApiUrls.ARTICLE_TOP, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String msg) {
                for(int i=0;i<articles.size();i++){
                    Article article = articles.get(i);
                    if(article.getId() == articleId && article.getSysArtId() == sysArtId){
                        if(top){
                            article.addFlag(2);
                            GameBoxApplication.showToast("置顶成功");
                            ArticleActions.onTopSet(activity, article, msg);
                        }else{
                            article.removeFlag(2);
                            GameBoxApplication.showToast("取消置顶成功");
                        }
                        adapter.notifyItemChanged(i);
                        GameCircleArticleRecyclerView.this.notifyDataChanged();
                        ArticleActionListener.notifyChanged(activity, article);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, boolean isErrorToastType, int code, String msg) {
                if(isErrorToastType) {
                    GameBoxApplication.showToast(msg);
                }
            }
        });
    }

    /**
     * 跳转到ReportDialog
     */
    private void reportArticle(long articleId) {
        if(reportDialog == null){
            reportDialog = new ReportDialog(this.activity);
        }
        reportDialog.showWithReasons(1, articleId, GameBoxApplication.getInstance().getReportReasons(), regionCode);
    }

    /**
     * Each ShareHelper callback posts its toast to the UI thread, so it works whichever thread the
     * result arrives on. Only success calls ArticleActions.onShared.
     */
    private void shareArticle(final Article article, final ShareInfo shareInfo) {
        ShareHelper shareHelper = new ShareHelper(activity);
        shareHelper.share(shareInfo, new ShareHelper.ShareCallback() {
            @Override
            public void onSuccess(ShareHelper.ShareResult result) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        GameBoxApplication.showToast("分享成功");
                        ArticleActions.onShared(activity, article, result, regionCode);
                    }
                });
            }

            @Override
            public void onFailture(final ShareHelper.ShareResult result, final String msg) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        GameBoxApplication.showToast(msg);
                    }
                });
            }

            @Override
            public void onCancle(ShareHelper.ShareResult result) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        GameBoxApplication.showToast("取消分享");
                    }
                });
            }
        });

    }

    /**
     * 上报运营系统消息已读
     */
    private void reportMessageRead(int id, int typeId, int webLogoUrlType, String webLogoUrl){
        Map<String, String> params = new HashMap<>();
        params.put("msgid", Integer.toString(id));
        params.put("topicid", Integer.toString(typeId));
        params.put("typeid", Integer.toString(webLogoUrlType));
        params.put("position", Integer.toString(8));
        params.put("title", webLogoUrl);
        params.put("regioncode", regionCode);
        HttpClient.request((Context) activity, ApiUrls.MESSAGE_READ, params, (ResponseCallback) null);
    }

    /**
     * Runs only when autoPlayVideo is true. A row counts as inside when its vertical center lies
     * strictly between 0 and the list height (centerLine). Pass one pauses video rows outside that
     * band. Pass two looks for a video already playing inside it. Pass three, if none is playing,
     * tries each inside row from the top until one reports that it started.
     */
    private void autoPlayCenterVideo(){

        int centerLine = getHeight();

        if(autoPlayVideo){
            //停止不在可见区域中间的视频
            for(int i=0;i<getChildCount();i++){
                View firstChild = getChildAt(i);
                View itemView = firstChild.findViewById(R.id.item_essay_images);
                // Example: a list 1000 px high with a row from -300 to 200 gives a center of -50,
                // so that row's video is paused; a row from 200 to 800 gives 500 and is a
                // candidate.
                int viewCenterY = (firstChild.getTop() + firstChild.getBottom()) / 2;
                if (itemView instanceof EssayImagesViewInList) {
                    if(viewCenterY <= 0 || viewCenterY >= centerLine){
                        ((EssayImagesViewInList) itemView).pauseVideo();
                    }
                }
            }
            //进行中
            boolean findPlaying = false;
            for(int i=0;i<getChildCount();i++){
                View firstChild = getChildAt(i);

                View itemView = firstChild.findViewById(R.id.item_essay_images);
                int viewCenterY = (firstChild.getTop() + firstChild.getBottom()) / 2;

                if (itemView instanceof EssayImagesViewInList) {
                    if(viewCenterY > 0 && viewCenterY < centerLine){
                        // findPlaying takes the value of each inside row in turn, and the loop
                        // breaks on the first row that is playing.
                        findPlaying = ((EssayImagesViewInList) itemView).isVideoPlaying();
                        if(findPlaying) break;
                    }
                }
            }

            if(!findPlaying){
                for(int i=0;i<getChildCount();i++){
                    View firstChild = getChildAt(i);

                    View itemView = firstChild.findViewById(R.id.item_essay_images);
                    int viewCenterY = (firstChild.getTop() + firstChild.getBottom()) / 2;

                    if (itemView instanceof EssayImagesViewInList) {

                        if(viewCenterY > 0 && viewCenterY < centerLine){
                            boolean canPlay = ((EssayImagesViewInList) itemView).autoPlayVideo();
                            if(canPlay){
                                break;
                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * Searches only attached children, so an article scrolled off screen returns null and callers
     * fall back to the detail screen without video.
     */
    private EwJzvdStdNew findArticleVideo(final long articleId){
        for (int i = 0; i < getChildCount(); i++) {
            View itemView = getChildAt(i).findViewById(R.id.item_essay_images);
            if (itemView instanceof EssayImagesViewInList) {

                EssayImagesViewInList tView = ((EssayImagesViewInList) itemView);
                if(tView.essay != null && tView.essay.getId() == articleId){
                    return tView.videoPlayer;
                }
            }
        }
        return null;
    }

    /**
     * Pauses the player of every attached video row; rows that are not attached are not reached.
     */
    private void stopAllVideos(){
        for (int i = 0; i < getChildCount(); i++) {
            View itemView = getChildAt(i).findViewById(R.id.item_essay_images);
            if (itemView instanceof EssayImagesViewInList) {

                EssayImagesViewInList tView = ((EssayImagesViewInList) itemView);
                tView.pauseVideo();
            }
        }
    }

    @Override
    public void onVideoClicked(EwJzvdStdNew videoPlayer) {
        Object tag = videoPlayer.getTag();
        if (tag instanceof Article) {
            Article article = (Article) tag;

            if (article.getState() == 0 && article.getId() > 0){

                if(videoPlayer != EwJzvdStdNew.CURRENT_JZVD){
                    videoPlayer.startHomePageVideo();
                }

                videoPlayer.ignoreDetach = true;
                commentaryPending = true;

                EssayInfoActivity.openWithVideoOperate(activity, article, regionCode, EssayInfoActivity.OperateType.OperateCheckCommentary,commentaryPending,1);
            }

        }
    }


}
