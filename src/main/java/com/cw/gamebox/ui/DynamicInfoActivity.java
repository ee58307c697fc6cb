/*
 * Shows the detail page of a single post: author icon and name, text, media, an optional link
 * card, posting time and comments, plus a follow button and a comment box capped at 15 characters.
 * Callers build the launch intent with either a post id or a whole Dynamic object; onCreate draws
 * any passed object at once, then always fetches the post from DYNAMIC_DETAIL. Every later change
 * (refresh, new comment, comment like, follow result, broadcast) goes back through bindDynamic,
 * which redraws the whole page from the dynamic field. The intent's region code is used only for
 * the detail fetch, while the region returned by the server is kept in serverRegion and used for
 * comments, likes, login and link navigation. Sending a comment passes a login check, then an
 * optional phone-binding prompt, then an optional certification prompt.
 */
package com.cw.gamebox.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.TimeUtil;
import com.cw.gamebox.common.EditTextLengthLimiter;
import com.cw.gamebox.common.FollowManager;
import com.cw.gamebox.common.KeyboardUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.share.ShareHelper;
import com.cw.gamebox.listener.DynamicChangeNotifier;
import com.cw.gamebox.listener.FollowCallback;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.model.Dynamic;
import com.cw.gamebox.model.DynamicDetailParser;
import com.cw.gamebox.model.DynamicLinkInfo;
import com.cw.gamebox.model.DynamicResponse;
import com.cw.gamebox.model.FollowedUser;
import com.cw.gamebox.model.ShareInfo;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;
import com.cw.gamebox.ui.view.DynamicImagesView;
import com.cw.gamebox.view.FlexCommentView;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicInfoActivity extends BaseActivity2 implements View.OnClickListener, FlexCommentView.OnCommentClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tells the page which action the caller came from; onCreate only reacts to Follow, Like and
     * Comment, which send a logged-out user to the login page, while Normal and CheckCommentary
     * just open the page.
     */
    public enum OperateType {
        OperateNormal, OperateFollow, OperateLike, OperateComment, OperateCheckCommentary
    }

    /**
     * Comment input bar; bindDynamic shows it only when the post's commentForbidden value is 0.
     */
    private View bottomLayout;

    private EditText commentEdit;
    /**
     * commentLengthText shows the current length against the 15-character limit; commentSendButton
     * is clickable only while the edit box holds text.
     */
    private TextView commentLengthText, commentSendButton;

    private SwipeRefreshLayout refreshLayout;

    private ImageView dynamicIcon;
    private View followButton, followIcon;
    private TextView followText, nameText, contentText;
    private DynamicImagesView imagesView;
    /**
     * Three alternative layouts for the post's first link action; bindDynamic shows at most one of
     * them and stores that action's link info in its tag.
     */
    private View linkLayoutStyle1, linkLayoutStyle2, linkLayoutStyle3;
    private ImageView linkIconStyle1, linkIconStyle2, linkIconStyle3;
    private TextView linkTitleStyle1, linkTitleStyle2, linkSubtitleStyle2;
    private TextView linkTitleStyle3, linkSubtitleStyle3, linkKeywordStyle3;
    private TextView timeText;
    private FlexCommentView commentLayout;

    /**
     * imageOptions is used for link icons and circleIconOptions crops the author icon to a circle;
     * both are built in onCreate before any bindDynamic call can use them.
     */
    private DisplayImageOptions imageOptions, circleIconOptions;


    /**
     * Progress dialog shown while a comment is being posted; the request callbacks cancel it and
     * set the field back to null.
     */
    private PublicLoadingDialog loadingDialog;

    /**
     * The post currently on screen; replaced by each bindDynamic call and changed in place when a
     * comment is added or liked. Null until an object arrives through the intent or the first
     * successful fetch.
     */
    private Dynamic dynamic;
    /**
     * Share data from the last detail response; null until then, and while null the share button
     * does nothing.
     */
    private ShareInfo shareInfo;

    /**
     * Kept so onActivityResult can dismiss the prompt after the matching activity reports success,
     * and so a second tap on send finds the prompt already showing instead of opening another.
     */
    private UniversalTwoHorBtnDialog certificationDialog;
    private UniversalTwoHorBtnDialog bindPhoneDialog;

    /**
     * regionCode comes from the launch intent and is sent with the detail request; serverRegion is
     * replaced by the region reported in each successful detail response and is used by every
     * other request and by navigation. Both start as "0".
     */
    private String regionCode = "0";
    private String serverRegion = "0";

    /**
     * Builds the launch intent keyed by post id; these extra keys are the ones onCreate reads
     * back.
     */
    public static Intent createIntent(Activity activity, int dynamicId, String regionCode, OperateType operateType) {
        Intent intent = new Intent(activity, DynamicInfoActivity.class);
        intent.putExtra("DynamicID", dynamicId);
        intent.putExtra("regioncode", regionCode);
        intent.putExtra("DynamicOperate", operateType);
        return intent;
    }

    /**
     * Builds the launch intent carrying a whole Dynamic, read back with getSerializable so the
     * page can draw it before the fetch returns; its id is then used for the fetch.
     */
    public static Intent createIntentWithKey(Activity activity, Dynamic dynamicKey, String regionCode, OperateType operateType) {
        Intent intent = new Intent(activity, DynamicInfoActivity.class);
        intent.putExtra("DynamicKey", dynamicKey);
        intent.putExtra("regioncode", regionCode);
        intent.putExtra("DynamicOperate", operateType);
        return intent;
    }

    /**
     * Opens the page by id with no follow-up action.
     */
    public static void launch(Activity activity, int dynamicId, String regionCode) {
        startById(activity, dynamicId, regionCode, OperateType.OperateNormal);
    }

    public static void launchWithKey(Activity activity, Dynamic dynamicKey, String regionCode) {
        startByKey(activity, dynamicKey, regionCode, OperateType.OperateNormal);
    }

    public static void startById(Activity activity, int dynamicId, String regionCode, OperateType operateType) {
        activity.startActivity(createIntent(activity, dynamicId, regionCode, operateType));
    }

    public static void startByKey(Activity activity, Dynamic dynamicKey, String regionCode, OperateType operateType) {
        activity.startActivity(createIntentWithKey(activity, dynamicKey, regionCode, operateType));
    }

    /**
     * User id seen at creation or at the last account change; onResume compares it with the
     * current session to detect a login or account switch.
     */
    private String accountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_info);
        setPageId("50");
        setTopBarLineVisibility(View.GONE);
        PhotoActivity.setPendingRegionCode(pageId);

        initViews();

        setTitle("动态详情");

        // RGB_565 uses two bytes per pixel instead of four and IN_SAMPLE_INT lets the loader
        // downsample by an integer factor, which keeps decoded images small; results are cached
        // both in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_image_on_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        circleIconOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_circle_icon_on_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Defaults used when the intent carries no extras: post id 0 and no follow-up action.
        int dynamicId = 0;
        OperateType operateType = OperateType.OperateNormal;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
                this.regionCode = bundle.getString("regioncode");
            }
            // A passed Dynamic is drawn immediately, so the page is not blank while the detail
            // request runs.
            if (bundle.containsKey("DynamicKey")) {
                dynamic = (Dynamic) bundle.getSerializable("DynamicKey");
                if (dynamic != null) {
                    dynamicId = dynamic.getId();
                    bindDynamic(dynamic);
                }
            }

            // Read after the key, so an explicit DynamicID extra wins over the id of a passed
            // Dynamic when both are present.
            if (bundle.containsKey("DynamicID")) {
                dynamicId = bundle.getInt("DynamicID");
            }
            if (bundle.containsKey("DynamicOperate")) {
                operateType = (OperateType) bundle.getSerializable("DynamicOperate");
            }
        }

        accountId = UserSession.getUserId(this);
        // 刷新
        showLoading();
        // Both the loading dialog and the swipe spinner are shown here; stopRefreshing hides both
        // once the detail request answers, on success or failure.
        refreshLayout.setRefreshing(true);
        refreshDynamic(dynamicId);

        // Only these three actions need an account; the login page opens on top while the fetch
        // still runs, and onResume refetches the post when the session user id has changed on
        // return.
        if (operateType == OperateType.OperateFollow || operateType == OperateType.OperateLike || operateType == OperateType.OperateComment) {
            if (UserSession.isLoggedOut(this)) {// 判断是否登录
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this,serverRegion);
            }
        }

        // Redraws the post when a broadcast carries -1, which matches any post, or the id of this
        // post's author; a missing extra reads as 0. The redraw re-reads
        // FollowManager.followedTopics, so the follow button reflects its current contents.
        topicReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int topicID = intent.getIntExtra("Str_Topic_ID", 0);
                if (topicID == -1 || (dynamic != null && dynamic.getUserId() == topicID)) {
                    bindDynamic(dynamic);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cw.gamebox.ITopicMsgService");
        // From Android 13 a receiver registered at runtime must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app, and older versions take no
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(topicReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(topicReceiver, filter);
        }
    }

    /**
     * False until the first onResume ends, so a refetch on that first resume does not show the
     * loading dialog that onCreate already showed.
     */
    private boolean resumed = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches when the session's user id differs from the recorded one, for example after
        // returning from the login page opened by this screen; the recorded id is then updated so
        // the refetch happens once per change.
        if (!accountId.equals(UserSession.getUserId(this))) {
            if (dynamic != null) {
                if (!resumed) {
                    showLoading();
                }
                refreshLayout.setRefreshing(true);
                refreshDynamic(dynamic.getId());
            } else {
                GameBoxApplication.showToast("数据异常");
            }
            accountId = UserSession.getUserId(this);
        }
        resumed = true;
    }

    @Override
    protected void onDestroy() {

        // Must be released here to match the registration in onCreate; the field is nulled once
        // done.
        if (topicReceiver != null) {
            unregisterReceiver(topicReceiver);
            topicReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the video player consumed the back press, in which case
        // the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing video whenever the page leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 11001 and 11002 are the request codes used by the certification and phone-binding
        // prompts' confirm buttons, and -1 is Activity.RESULT_OK. On success only the prompt is
        // dismissed and nulled; no comment is sent here, so the user taps send again and
        // submitComment checks the account afresh.
        if (11001 == requestCode) {
            if (-1 == resultCode) {// 认证完成
                if (certificationDialog != null && certificationDialog.isShowing()) {
                    certificationDialog.dismiss();
                    certificationDialog = null;
                }
            }
        } else if (11002 == requestCode) {// 绑定资料完成
            if (-1 == resultCode) {
                if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
                    bindPhoneDialog.dismiss();
                    bindPhoneDialog = null;
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onTopBarLeftClick() {
    }

    protected void onErrorRetry() {
    }

    /**
     * Looks up all views, wires click and text listeners and sets the starting state of the send
     * button; onCreate calls it before any data is bound, so every view field is set before
     * bindDynamic runs.
     */
    private void initViews() {
        // The top bar's right button becomes the share action handled by onRightButtonClick.
        setRightIcon(R.drawable.btn_public_topbar_share);
        setRightButtonVisibility(View.VISIBLE);

        bottomLayout = findView(R.id.dynamic_bottom_layout);

        commentEdit = (EditText) findView(R.id.dynamic_comment_edit);
        commentLengthText = (TextView) findView(R.id.dynamic_comment_txt_lenght);
        commentSendButton = (TextView) findView(R.id.dynamic_comment_send);

        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        dynamicIcon = (ImageView) findView(R.id.dynamic_icon);
        followButton = findView(R.id.dynamic_follow_btn);
        followIcon = findView(R.id.dynamic_follow_icon);
        followText = (TextView) findView(R.id.dynamic_follow_txt);
        nameText = (TextView) findView(R.id.dynamic_name);
        contentText = (TextView) findView(R.id.dynamic_content_txt);
        imagesView = (DynamicImagesView) findView(R.id.dynamic_images);
        linkLayoutStyle1 = findView(R.id.dynamic_link_layout_style_1);
        linkIconStyle1 = (ImageView) findView(R.id.dynamic_link_icon_style_1);
        linkTitleStyle1 = (TextView) findView(R.id.dynamic_link_title_style_1);
        linkLayoutStyle2 = findView(R.id.dynamic_link_layout_style_2);
        linkIconStyle2 = (ImageView) findView(R.id.dynamic_link_icon_style_2);
        linkTitleStyle2 = (TextView) findView(R.id.dynamic_link_title_style_2);
        linkSubtitleStyle2 = (TextView) findView(R.id.dynamic_link_subtitle_style_2);
        linkLayoutStyle3 = findView(R.id.dynamic_link_layout_style_3);
        linkIconStyle3 = (ImageView) findView(R.id.dynamic_link_icon_style_3);
        linkTitleStyle3 = (TextView) findView(R.id.dynamic_link_title_style_3);
        linkSubtitleStyle3 = (TextView) findView(R.id.dynamic_link_subtitle_style_3);
        linkKeywordStyle3 = (TextView) findView(R.id.dynamic_link_keyword_style_3);
        timeText = (TextView) findView(R.id.dynamic_time);
        commentLayout = (FlexCommentView) findView(R.id.dynamic_comment_layout);

        imagesView.setEntranceType(7);

        nameText.getPaint().setFakeBoldText(true);


        // Comment area styling in dp units; comment taps are delivered to onCommentClick.
        commentLayout.setViewBorder(0);
        commentLayout.setCanCommentClick(true);
        commentLayout.applyCommentBorderHor(TypedValue.COMPLEX_UNIT_DIP, 10);
        commentLayout.applyCommentBorderVer(TypedValue.COMPLEX_UNIT_DIP, 8);
        commentLayout.applyViewBorder(TypedValue.COMPLEX_UNIT_DIP, 7);
        commentLayout.setSingleHorizontalCenter(false);
        commentLayout.setOnCommentClickListener(this);

        dynamicIcon.setOnClickListener(this);
        nameText.setOnClickListener(this);
        commentSendButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        linkLayoutStyle1.setOnClickListener(this);
        linkLayoutStyle2.setOnClickListener(this);
        linkLayoutStyle3.setOnClickListener(this);
        // Two watchers run on every edit: the length limiter, and the watcher below that updates
        // the counter and the send button.
        commentEdit.addTextChangedListener(new EditTextLengthLimiter(commentEdit));
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "hello" gives length 5, a yellow clickable send button and the
                // counter "5/15"; clearing the box turns the button gray and unclickable and shows
                // "0/15".
                int textLenght = 0;
                Editable e = commentEdit.getText();
                if (null == e || null == commentEdit.getText().toString() || commentEdit.getText().toString().length() == 0) {
                    commentSendButton.setBackgroundResource(R.drawable.bg_public_btn_gray);
                    commentSendButton.setClickable(false);
                    textLenght = 0;
                } else {
                    commentSendButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                    commentSendButton.setClickable(true);
                    String comment = commentEdit.getText().toString();
                    if (comment != null) {
                        textLenght = comment.length();
                    } else {
                        textLenght = 0;
                    }
                }

                commentLengthText.setText(textLenght + "/15");
            }
        });
        // afterTextChanged fires only on edits, so the starting button state is set once here to
        // match whatever text the box already holds.
        if (null == commentEdit.getText() || null == commentEdit.getText().toString() || commentEdit.getText().toString().length() == 0) {
            commentSendButton.setBackgroundResource(R.drawable.bg_public_btn_gray);
            commentSendButton.setClickable(false);
        } else {
            commentSendButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
            commentSendButton.setClickable(true);
        }
    }


    /**
     * Redraws every part of the page from the given post and makes it the current one; a null
     * argument is ignored and leaves the page as it is. DynamicChangeNotifier is told about the
     * object on every call, whether it came from a fetch, a new comment, a like or a follow
     * result.
     */
    private void bindDynamic(Dynamic dynamic) {
        if (dynamic == null) return;

        this.dynamic = dynamic;
        DynamicChangeNotifier.notifyChanged(this, dynamic);

        // The share payload's extra becomes a JSON object holding the post id, such as
        // {"dynid":123}. The share image is loaded on a new thread because loadShareImage blocks
        // until the download ends; with no image URL or no share info the static
        // ShareHelper.shareBitmap is cleared so no bitmap from earlier stays in it.
        if (this.shareInfo != null) {
            JSONObject shareUploadObj = new JSONObject();
            try {
                shareUploadObj.put("dynid", dynamic.getId());
                shareInfo.setExtra(shareUploadObj.toString());
            } catch (JSONException e) {
                // 什么都不做
            }
            if (!TextUtils.isEmpty(shareInfo.getImageUrl())) {
                new Thread(() -> loadShareImage()).start();
            } else {
                ShareHelper.shareBitmap = null;
            }
        } else {
            ShareHelper.shareBitmap = null;
        }

        if (!TextUtils.isEmpty(dynamic.getIconUrl())) {
            ImageLoader.getInstance().displayImage(dynamic.getIconUrl(), dynamicIcon,
                    circleIconOptions);
        }

        // follow or not
        boolean followTag = false;
        // The author counts as followed when any entry in FollowManager.followedTopics has the
        // post's user id; the result is stored in followed, which followAuthor checks before
        // sending a request.
        int authorId = dynamic.getUserId();
        if (FollowManager.followedTopics != null && FollowManager.followedTopics.size() > 0) {
            for (FollowedUser f : FollowManager.followedTopics) {
                if (f.getId() == authorId) {
                    followTag = true;
                }
            }
        }
        followed = followTag;
        if (followTag) {
            followIcon.setVisibility(View.GONE);
            followText.setText(R.string.string_has_attention);
            followText.setTextColor(getResources().getColor(R.color.base_font_color_5));
        } else {
            followIcon.setVisibility(View.VISIBLE);
            followText.setText(R.string.string_attention);
            followText.setTextColor(getResources().getColor(R.color.base_font_color_light));
        }

        nameText.setText(dynamic.getName() == null ? "" : dynamic.getName());

        // The text view is hidden rather than emptied when the post has no content.
        if (!TextUtils.isEmpty(dynamic.getContent())) {
            contentText.setText(dynamic.getContent());
            contentText.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.GONE);
        }

        // The media list is drawn by DynamicImagesView with the server region; a null or empty
        // list hides the view.
        if (dynamic.getMediaList() != null && dynamic.getMediaList().size() > 0) {
            imagesView.bindData(this, dynamic, serverRegion);
            imagesView.setVisibility(View.VISIBLE);
        } else {
            imagesView.setVisibility(View.GONE);
        }

        // Only the first action is shown, and its style depends on which texts it has: no title
        // gives style 1 with a blank title; a title but no subtitle gives style 1 with the title;
        // title and subtitle but no keyword gives style 2; all three give style 3. For example
        // title "A", subtitle "B" and an empty keyword select style 2 showing "A" and "B". A null
        // first action or no actions hides all three.
        if (dynamic.getActions() != null && dynamic.getActions().size() > 0) {
            Article.ArticleLink action = dynamic.getActions().get(0);
            if (action != null) {
                if (TextUtils.isEmpty(action.getTitle())) {
                    linkLayoutStyle1.setVisibility(View.VISIBLE);
                    linkLayoutStyle2.setVisibility(View.GONE);
                    linkLayoutStyle3.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(action.getIconUrl())) {
                        ImageLoader.getInstance().displayImage(action.getIconUrl(), linkIconStyle1,
                                imageOptions);
                    }
                    linkTitleStyle1.setText("");
                    linkLayoutStyle1.setTag(action.getLinkInfo());
                } else if (TextUtils.isEmpty(action.getSubtitle())) {
                    linkLayoutStyle1.setVisibility(View.VISIBLE);
                    linkLayoutStyle2.setVisibility(View.GONE);
                    linkLayoutStyle3.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(action.getIconUrl())) {
                        ImageLoader.getInstance().displayImage(action.getIconUrl(), linkIconStyle1,
                                imageOptions);
                    }
                    linkTitleStyle1.setText(action.getTitle() == null ? "" : action.getTitle());
                    linkLayoutStyle1.setTag(action.getLinkInfo());
                } else if (TextUtils.isEmpty(action.getKeyword())) {
                    linkLayoutStyle1.setVisibility(View.GONE);
                    linkLayoutStyle2.setVisibility(View.VISIBLE);
                    linkLayoutStyle3.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(action.getIconUrl())) {
                        ImageLoader.getInstance().displayImage(action.getIconUrl(), linkIconStyle2,
                                imageOptions);
                    }
                    linkTitleStyle2.setText(action.getTitle() == null ? "" : action.getTitle());
                    linkSubtitleStyle2.setText(action.getSubtitle());
                    linkLayoutStyle2.setTag(action.getLinkInfo());
                } else {
                    linkLayoutStyle1.setVisibility(View.GONE);
                    linkLayoutStyle2.setVisibility(View.GONE);
                    linkLayoutStyle3.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(action.getIconUrl())) {
                        ImageLoader.getInstance().displayImage(action.getIconUrl(), linkIconStyle3,
                                imageOptions);
                    }
                    linkTitleStyle3.setText(action.getTitle() == null ? "" : action.getTitle());
                    linkSubtitleStyle3.setText(action.getSubtitle());
                    linkKeywordStyle3.setText(action.getKeyword());
                    linkLayoutStyle3.setTag(action.getLinkInfo());
                }
            } else {
                linkLayoutStyle1.setVisibility(View.GONE);
                linkLayoutStyle2.setVisibility(View.GONE);
                linkLayoutStyle3.setVisibility(View.GONE);
            }
        } else {
            linkLayoutStyle1.setVisibility(View.GONE);
            linkLayoutStyle2.setVisibility(View.GONE);
            linkLayoutStyle3.setVisibility(View.GONE);
        }

        // The server time is parsed as "yyyy-MM-dd HH:mm:ss" and shown as "MM-dd HH:mm", dropping
        // year and seconds; text that fails to parse is shown as received, and a null time clears
        // the field.
        if (dynamic.getTime() != null) {
            try {
                Date date = TimeUtil.parse(dynamic.getTime(), "yyyy-MM-dd HH:mm:ss").getTime();
                timeText.setText(TimeUtil.format(date, "MM-dd HH:mm"));
            } catch (ParseException e) {
                timeText.setText(dynamic.getTime());
            }
        } else {
            timeText.setText("");
        }

        // Old comment views are removed before rebinding so repeated calls do not stack
        // duplicates; a non-null list, even an empty one, keeps the area visible.
        commentLayout.removeAllViews();
        if (dynamic.getComments() != null) {
            commentLayout.setVisibility(View.VISIBLE);
            commentLayout.setComments(dynamic.getComments());
        } else {
            commentLayout.setVisibility(View.GONE);
        }

        // Any commentForbidden value other than 0 hides the input bar, so the post cannot be
        // commented on from here.
        bottomLayout.setVisibility(dynamic.getCommentForbidden() == 0 ? View.VISIBLE : View.GONE);

    }

    /**
     * Runs on the thread started by bindDynamic; FutureTarget.get blocks until Glide delivers the
     * bitmap, which is stored in the static ShareHelper.shareBitmap for the share flow. A failed
     * load clears it; with no network the method does nothing and the earlier value stays.
     */
    private void loadShareImage() {
        if (NetworkUtils.isAvailable(this)) {
            FutureTarget<Bitmap> futureTarget = Glide.with(this)
                    .asBitmap()
                    .load(shareInfo.getImageUrl())
                    .submit();
            try {
                Bitmap bitmap = futureTarget.get();
                ShareHelper.shareBitmap = bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                ShareHelper.shareBitmap = null;
            }
        }
    }

    /**
     * Fetches the post from DYNAMIC_DETAIL with the intent's region code. Both callbacks clear
     * loading and then stop refreshing, so the spinner and loading dialog are hidden after either
     * reply. On success the server's region is stored, share info and post are parsed from the
     * same JSON object, and bindDynamic redraws the page; a result that is not a JSONObject only
     * stops the spinner.
     */
    private void loadDynamic(long dynamicId) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("regioncode", regionCode);
        data.put("dynid", Long.toString(dynamicId));

        HttpClient.request(this, ApiUrls.DYNAMIC_DETAIL, data, new ResponseCallback() {
            @Override
            public void onSuccess(Object result, String regionCode) {
                finishRequest();
                serverRegion = regionCode;

                if (result instanceof JSONObject) {
                    DynamicDetailParser parser = new DynamicDetailParser((JSONObject) result);
                    shareInfo = parser.getShareInfo();
                    DynamicResponse response = new DynamicResponse((JSONObject) result);
                    bindDynamic(response.getDynamic());
                }
            }

            @Override
            public void onFailure(int errorCode, boolean showMessage, int s, String message) {
                finishRequest();
                LogUtil.e("DynamicInfoActivity", message);
                // The error is always logged, but shown to the user only when the callback's
                // showMessage flag is set.
                if (showMessage) {
                    GameBoxApplication.showToast(message);
                }
            }

            private void finishRequest() {
                loading = false;
                stopRefreshing();
            }
        });
    }

    /**
     * Posts a comment with the server region; any earlier loading dialog is cancelled before a new
     * one is shown, so only one is on screen. On success the box is cleared and a local comment
     * holding the sent text is put at the head of the post's comment list, creating the list when
     * null, so the new comment shows first without a refetch.
     */
    private void sendComment(final String content, int dynamicId) {

        Map<String, String> data = new HashMap<String, String>();
        data.put("dynid", Integer.toString(dynamicId));
        data.put("cont", content);
        data.put("regioncode", serverRegion);

        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(DynamicInfoActivity.this);
        loadingDialog.show();

        HttpClient.request(this, ApiUrls.DYNAMIC_COMMENT, data, new ResponseCallback() {
            @Override
            public void onSuccess(Object result, String regionCode) {
                dismissLoading();

                GameBoxApplication.showToast("评论成功");
                commentEdit.setText("");
                Dynamic.DynamicComment dynamicComment = new Dynamic.DynamicComment(0, content, 1, 2);
                if (dynamic.getComments() == null) {
                    dynamic.setComments(new ArrayList<Dynamic.DynamicComment>());
                }
                dynamic.getComments().add(0, dynamicComment);
                bindDynamic(dynamic);

            }

            @Override
            public void onFailure(int errorCode, boolean showMessage, int s, String message) {
                dismissLoading();
                if (showMessage) {
                    GameBoxApplication.showToast(message);
                } else {
                    // With no server message to show, the user still gets a generic failure toast.
                    GameBoxApplication.showToast("评论失败,请重试");
                }
            }

            private void dismissLoading() {
                // The dialog is cancelled only while it is showing and the activity is not
                // finishing.
                if (null != loadingDialog && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        });
    }


    /**
     * True while a detail request is in flight; refreshDynamic sets it and the request callbacks
     * clear it before calling stopRefreshing.
     */
    private boolean loading = false;

    /**
     * Single entry point for fetching the post, used by onCreate, onResume and pull-to-refresh.
     */
    private void refreshDynamic(long dynamicId) {
        loading = true;
        loadDynamic(dynamicId);
    }

    /**
     * Hides both the swipe spinner and the loading dialog, but only once loading has been cleared.
     */
    private void stopRefreshing() {
        if (!loading) {
            refreshLayout.setRefreshing(false);
            hideLoading();
        }
    }

    /**
     * Accepts 1 to 15 characters: an empty box or a 16-character text returns false, and a null
     * Editable counts as invalid.
     */
    private boolean isCommentValid() {
        if (null != commentEdit.getText()) {
            if (commentEdit.getText().toString().length() == 0) {// 评论内容为0
                return false;
            } else if (commentEdit.getText().toString().length() > 15) {// 评论内容超过15个字
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * followPending blocks a second follow request while one runs; followed mirrors the state
     * worked out in bindDynamic.
     */
    private boolean followPending = false;
    private boolean followed = false;

    /**
     * Logged-out users are sent to login. Otherwise a follow request goes out only when the author
     * is not yet followed and no request is pending; both callbacks hide the loading dialog, clear
     * the pending flag and call bindDynamic, which recomputes followed from
     * FollowManager.followedTopics. With no post loaded the author id sent is 0.
     */
    private void followAuthor() {

        if (UserSession.isLoggedOut(this)) {// 判断是否登录
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this,serverRegion);
        } else {

            if (followPending) {
                return;
            }

            int authorId = dynamic != null ? dynamic.getUserId() : 0;
            /*
             * 当前是未关注状态时进行操作
             * */
            if (!followed) {
                showLoading();
                followPending = true;
                FollowManager.follow(this, authorId, 0, "105", new FollowCallback() {
                    @Override
                    public void onSuccess() {
                        GameBoxApplication.showToast("关注成功！");
                        hideLoading();
                        followPending = false;
                        bindDynamic(dynamic);
                    }

                    @Override
                    public void onFailure() {
                        hideLoading();
                        followPending = false;
                        bindDynamic(dynamic);
                    }
                });
            }
        }
    }

    /**
     * Order matters: login first, then phone binding, then certification, and only then the send.
     * Each prompt method returns true when it shows a prompt or one is already showing, which ends
     * this attempt; the prompts' own buttons may carry the send on.
     */
    private void submitComment() {
        UserAccount userAccount = GameBoxApplication.getUserAccount();
        if (UserSession.isLoggedOut(this) || userAccount == null) {// 判断是否登录
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this,serverRegion);
        } else {
            // 优先判断是否需要绑定手机
            if (showBindPhoneDialog(userAccount)) return;
            // 判断是否需要进行认证
            if (showCertificationDialog(userAccount)) return;

            // 直接评论
            if (dynamic != null && isCommentValid()) {
                sendComment(commentEdit.getText().toString(), dynamic.getId());
            }
        }
    }

    /**
     * Shows the phone-binding prompt when the account has no bound phone and its bind mode is 1 or
     * 2; any other case returns false and lets the comment go ahead. In mode 1 the left button
     * uses R.string.string_pass and continues with the certification check and then the send; in
     * mode 2 it uses R.string.string_cancel and only closes the prompt. The right button opens
     * BindingPhoneActivity for a result with request code 11002.
     */
    private boolean showBindPhoneDialog(UserAccount userAccount) {
        // 判断是否需要绑定手机
        if (userAccount == null) return false;
        if (!userAccount.isPhoneBound() && (userAccount.getBindPhoneMode() == 1 || userAccount.getBindPhoneMode() == 2)) {// 未绑定收取手机
            if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
                return true;
            }
            final int type = userAccount.getBindPhoneMode();
            String str_cancel = "";
            if (type == 1) {
                str_cancel = getString(R.string.string_pass);
            } else {
                str_cancel = getString(R.string.string_cancel);
            }
            bindPhoneDialog = new UniversalTwoHorBtnDialog(DynamicInfoActivity.this,
                    getString(R.string.tips_title), getString(R.string.bindphone_content),
                    getString(R.string.bindphone_ok), str_cancel, new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                @Override
                public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                    if (null != dialog && dialog.isShowing()) {
                        Intent bindingPhoneIntent = new Intent(DynamicInfoActivity.this, BindingPhoneActivity.class);
                        bindingPhoneIntent.putExtra("jumpFlag", true);
                        startActivityForResult(bindingPhoneIntent, 11002);
                    }
                }

                @Override
                public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog1, View view) {
                    // The prompt is closed through the field and nulled, so the next send attempt
                    // builds a fresh one.
                    if (bindPhoneDialog.isShowing()) {
                        bindPhoneDialog.dismiss();
                        bindPhoneDialog = null;
                    }

                    if (type == 1 && !showCertificationDialog(userAccount)
                            && dynamic != null && isCommentValid()) {
                        sendComment(commentEdit.getText().toString(), dynamic.getId());
                    }
                }
            });
            // 禁止手动返回
            bindPhoneDialog.setCancelable(false);
            bindPhoneDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Same pattern for certification: it applies when the certification state is 0 and the mode is
     * 1 or 2. In mode 1 the left button sends the comment if it is valid; in mode 2 it only closes
     * the prompt. The right button opens UserInfoSetPrivateActivity for a result with request code
     * 11001.
     */
    private boolean showCertificationDialog(UserAccount userAccount) {
        // 判断是否需要实名认证
        if (userAccount == null) return false;
        if (userAccount.getCertificationState() == 0 && (userAccount.getCertificationMode() == 1 || userAccount.getCertificationMode() == 2)) {// 未经过实名认证收取认证
            if (certificationDialog != null && certificationDialog.isShowing()) {
                return true;
            }

            final int type = userAccount.getCertificationMode();
            String str_cancel = "";
            if (type == 1) {
                str_cancel = getString(R.string.string_pass);
            } else {
                str_cancel = getString(R.string.string_cancel);
            }
            certificationDialog = new UniversalTwoHorBtnDialog(DynamicInfoActivity.this,
                    getString(R.string.tips_title), getString(R.string.certification_content_comment),
                    getString(R.string.certification_ok_comment), str_cancel, new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {

                @Override
                public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                    if (null != dialog && dialog.isShowing()) {
                        Intent certificationIntent = new Intent(DynamicInfoActivity.this, UserInfoSetPrivateActivity.class);
                        certificationIntent.putExtra("ceritification_valid", true);
                        startActivityForResult(certificationIntent, 11001);
                    }
                }

                @Override
                public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog1, View view) {
                    if (certificationDialog.isShowing()) {
                        certificationDialog.dismiss();
                        certificationDialog = null;
                    }

                    if (type == 1) {
                        if (null != dynamic && isCommentValid()) {
                            sendComment(commentEdit.getText().toString(), dynamic.getId());
                        }
                    }
                }
            });
            // 禁止手动返回
            certificationDialog.setCancelable(false);
            certificationDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Sends a like for one comment; logged-out users are sent to login instead. On success the
     * matching comment in the current post is marked liked, its count is raised by one and the
     * page is redrawn, so the change shows without a refetch.
     */
    private void likeComment(int dynamicId, final int commentId) {
        if (UserSession.isLoggedOut(this)) {// 判断是否登录
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this,serverRegion);
            return;
        }

        Map<String, String> data = new HashMap<String, String>();
        data.put("dynid", Integer.toString(dynamicId));
        data.put("commid", Integer.toString(commentId));
        data.put("regioncode", serverRegion);

        HttpClient.request(this, ApiUrls.COMMENT_LIKE, data, new ResponseCallback() {
            @Override
            public void onSuccess(Object result, String region) {
                dismissLoading();

                // Each comment's id is compared with the tapped comment's id, and a redraw follows
                // every match.
                for (Dynamic.DynamicComment dynamicComment : dynamic.getComments()) {
                    if (dynamicComment.getId() == commentId) {
                        dynamicComment.setLikeState(1);
                        dynamicComment.setLikeCount(dynamicComment.getLikeCount() + 1);
                        bindDynamic(dynamic);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, boolean showMessage, int s, String message) {
                dismissLoading();

                if (showMessage) {
                    GameBoxApplication.showToast(message);
                }
            }

            private void dismissLoading() {
                if (null != loadingDialog && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * Handles taps on the author icon or name, which open the author's page, the send button, the
     * follow button and the three link layouts. A tap that ClickGuard does not allow is ignored.
     */
    @Override
    public void onClick(View v) {

        if (!ClickGuard.isClickAllowed()) return;

        if (v.getId() == R.id.dynamic_icon || v.getId() == R.id.dynamic_name) {
            if (dynamic != null) MessageIntroduceActivity.start(this, dynamic.getUserId());
        } else if (v.getId() == R.id.dynamic_comment_send) {
            submitComment();
        } else if (v.getId() == R.id.dynamic_follow_btn) {
            // 点击关注作者
            followAuthor();
        } else if (v.getId() == R.id.dynamic_link_layout_style_1
                || v.getId() == R.id.dynamic_link_layout_style_2
                || v.getId() == R.id.dynamic_link_layout_style_3) {
            // All three link layouts open the same target, the first action's link info, through
            // Navigator with the server region, whichever style is visible.
            if (dynamic != null && dynamic.getActions() != null && !dynamic.getActions().isEmpty()) {
                Article.ArticleLink action = dynamic.getActions().get(0);
                if (action != null) {
                    DynamicLinkInfo.AttachmentInfo attachmentInfo = action.getLinkInfo();
                    Navigator.open(this, null, null, attachmentInfo.getType(), attachmentInfo.getValue(), serverRegion);
                }
            }
        }
    }

    /**
     * Pull-to-refresh refetches only once a post is known.
     */
    @Override
    public void onRefresh() {
        if (dynamic != null)
            refreshDynamic(dynamic.getId());
    }

    /**
     * Hands the share info to ShareHelper; each outcome is reported by a toast posted through
     * runOnUiThread, so the toast runs on the UI thread whatever thread the callback arrives on.
     */
    private void share(ShareInfo shareInfo) {
        ShareHelper helper = new ShareHelper(this);
        helper.share(shareInfo, new ShareHelper.ShareCallback() {
            @Override
            public void onSuccess(ShareHelper.ShareResult shareResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameBoxApplication.showToast("分享成功");
                    }
                });
            }

            @Override
            public void onFailture(ShareHelper.ShareResult shareResult, String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failure toast shows the message supplied by ShareHelper.
                        GameBoxApplication.showToast(s);
                    }
                });
            }

            @Override
            public void onCancle(ShareHelper.ShareResult shareResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameBoxApplication.showToast("取消分享");
                    }
                });
            }
        });
    }

    @Override
    protected void onBackClick() {
        if (!ClickGuard.isClickAllowed()) return;

        // The soft keyboard is hidden first, then the page is closed.
        KeyboardUtils.hideKeyboard(this);
        closePage();
    }

    @Override
    protected void onRightButtonClick() {
        if (!ClickGuard.isClickAllowed()) return;

        // Sharing works only after a detail response has supplied share info.
        if (this.shareInfo != null) {
            share(shareInfo);
        }
    }

    /**
     * Flex评论区域点击事件
     *
     * @param dynamicComment 评论内容
     */
    @Override
    public void onCommentClick(Dynamic.DynamicComment dynamicComment) {
        if (!ClickGuard.isClickAllowed()) return;

        if (dynamic == null) return;
        if (dynamicComment == null) return;
        // Only a comment not yet liked, with like state 0, triggers a request; taps on comments
        // already liked do nothing.
        if (dynamicComment.getLikeState() == 0) {
            likeComment(dynamic.getId(), dynamicComment.getId());
        }
    }

    /**
     * Created and registered in onCreate, released and nulled in onDestroy.
     */
    protected BroadcastReceiver topicReceiver;
}
