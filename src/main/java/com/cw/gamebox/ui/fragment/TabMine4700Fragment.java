/*
 * Builds and refreshes the "mine" tab: a header filled from the stored account JSON,
 * article/follow/fan counts, owned and reserved game icons, activity and banner cards, moderator
 * tags, and one click handler that routes every tappable view. onActivityCreated resolves
 * regionCode, binds views, registers change listeners and 100 ms later calls refreshUserInfo. That
 * chains loadMineInfo → applyMineInfo → loadUserProfile → updateUserCounts, and also
 * loadActivityBanners → applyActivityBanners. onResume schedules checkAccountAbnormal, which calls
 * refreshHeadInfo. The instance shares regionCode and lastUserId across these paths, and reads the
 * static reserve fields of MyGameListReserveFragment. Every listener registered in
 * onActivityCreated is released in onDestroyView.
 */
package com.cw.gamebox.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestOptions;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.DeviceUtils;
import com.cw.gamebox.common.FollowManager;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.listener.AccountChangeListener;
import com.cw.gamebox.listener.AutoRefreshHelper;
import com.cw.gamebox.listener.DataListener;
import com.cw.gamebox.listener.SettingRedPointListener;
import com.cw.gamebox.listener.UserInfoListener;
import com.cw.gamebox.model.ActivityData;
import com.cw.gamebox.model.AdInfo;
import com.cw.gamebox.model.UpdateInfo;
import com.cw.gamebox.model.GameCircleTag;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.MineData;
import com.cw.gamebox.model.AssetSummary;
import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.ui.BindWechatActivity;
import com.cw.gamebox.ui.ExchangeActivity;
import com.cw.gamebox.ui.GameCircleInfoActivity;
import com.cw.gamebox.ui.GiftPackListActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.MyGameListTabActivity;
import com.cw.gamebox.ui.SettingActivity;
import com.cw.gamebox.ui.TicketListActivity;
import com.cw.gamebox.ui.UserFansListActivity;
import com.cw.gamebox.ui.UserFollowListActivity;
import com.cw.gamebox.ui.UserHomepageActivity;
import com.cw.gamebox.ui.VipCenterActivity;
import com.cw.gamebox.ui.WalletInfoActivity;
import com.cw.gamebox.ui.WebActivity;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.ui.dialog.SDKActivityTipsDialog;
import com.cw.gamebox.ui.helper.BorderTransformation;
import com.cw.gamebox.view.StableScrollView;
import com.cw.gamebox.view.TagCloudView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every bound view. It also receives reserve-list changes from
 * MyGameListReserveFragment through onDataChanged. As the scroll listener it does nothing, because
 * onScrollChanged is empty.
 */
public class TabMine4700Fragment extends Fragment implements View.OnClickListener,
    MyGameListReserveFragment.ReserveListener, StableScrollView.ScrollListener {

    /**
     * Static, so one value is shared by every instance. It is written by setSelectedTab and reset
     * to 0 when the VIP level is tapped; nothing in this class reads it.
     */
    private static int selectedTab = 0;

    /**
     * "0" means no region chosen yet. onActivityCreated or refreshUserInfo replaces it. It then
     * goes out as the "regioncode" parameter or extra on every request and launched screen.
     */
    private String regionCode = "0";

    private TextView usernameView;
    private TextView vipLevelView;
    private View unloginView;
    private View genderView;
    private ImageView headIconView;
    private TextView headOverlayView;
    private View updateFlagView; // 升级标签
    private View settingRedPoint;
    private TextView articleNumView;
    private TextView followNumView;
    private TextView fansNumView;

    /**
     * Holds the icon slots; its children fill myGameIconViews in bindViews.
     */
    private ViewGroup myGameIconLayout;
    /**
     * Sized to the child count of myGameIconLayout, so the number of icons shown is set by the
     * layout and not by the data.
     */
    private ImageView[] myGameIconViews;

    private ImageView adBannerView;

    private View commonExtendView;

    /**
     * Holds the activity section. Its tag stores the header AdInfo that onClick reads back.
     */
    private ConstraintLayout activityLayout;
    private TextView activityTitleView;
    private TextView activityMoreView;
    /**
     * Always two entries, bound in bindViews. Index i lines up with activityTitleViews[i] and with
     * activities.get(i) in applyActivityBanners.
     */
    private ImageView[] activityImageViews;
    private TextView[] activityTitleViews;

    private StableScrollView scrollView;

    // 游戏圈管理职务
    private LinearLayout moderatorFlagLayout;
    private TagCloudView moderatorTagCloud;
    private ImageView moderatorExpandButton;

    /**
     * Each of these listeners is created and registered in onActivityCreated, then unregistered
     * and set to null in onDestroyView.
     */
    private DataListener mineSyncListener;
    private AccountChangeListener accountListener;
    private SettingRedPointListener settingRedPointListener;
    private UserInfoListener userInfoListener;

    private AutoRefreshHelper moderatorListener;

    // 我的游戏图标
    private AssetSummary myGameData;

    /**
     * Created lazily on the first banner load and reused for later loads. Its callbacks read the
     * current size of adBannerView at the moment the image arrives.
     */
    private RequestListener<Drawable> bannerImageListener;

    private SDKActivityTipsDialog tipsDialog = null;

    /**
     * Set to true in onResume and exposed through hasResumed.
     */
    private boolean resumed = false;

    // 上次刷新时的登录用户
    private String lastUserId;

    /**
     * Writes the shared static value that every instance of this fragment sees.
     */
    public static void setSelectedTab(int tab) {
        selectedTab = tab;
    }

    public boolean hasResumed() {
        return resumed;
    }

    /**
     * 视图
     */
    private View rootView;

    /**
     * Inflates the layout only on the first call. Later calls return the cached rootView, so view
     * state such as visibility and tags carries over between view creations.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine_4700, container, false);
        }
        return rootView;
    }

    /**
     * Runs after onCreateView, so getView() is non-null here. bindViews needs that, and so do the
     * listener callbacks below, which touch bound views.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An intent extra "regioncode" overrides the default. A key that is present but has a null
        // value leaves regionCode at "0".
        if (getActivity() != null && getActivity().getIntent() != null) {
            Bundle bundle = getActivity().getIntent().getExtras();
            if (null != bundle && bundle.containsKey("regioncode")) {
                // A null extra falls through, and the application-level region code is used
                // instead.
                if (bundle.getString("regioncode") == null) {
                    //什么也不做，regioncode="0"
                } else {
                    regionCode = bundle.getString("regioncode");
                }
            }
        }

        // An empty or "0" region code, from a missing or empty extra, is replaced with the region
        // code held by the application.
        if (TextUtils.isEmpty(regionCode) || regionCode.equals("0")) {
            regionCode = GameBoxApplication.getInstance().regionCode;
        }

        //UI
        bindViews();

        //设置页面红点
        updateSettingRedPoint();

        // On a data-change broadcast, the counts and game icons are cleared and the moderator tags
        // are removed. refreshUserInfo or a later listener event rebuilds them.
        mineSyncListener = new DataListener(getActivity()) {
            @Override public void onDataChanged() {
                resetUserStats();
                moderatorTagCloud.removeAllViews();
            }
        };
        mineSyncListener.register();

        // A login reloads the whole mine info chain. A change of user info only redraws the
        // header, which in turn reloads the profile counts.
        accountListener = new AccountChangeListener(getActivity()) {
            @Override public void onLogin() {
                loadMineInfo();
            }

            @Override public void onUserInfoChanged() {
                refreshHeadInfo();
            }
        };
        accountListener.register();

        // Any refresh signal hides the red point. updateSettingRedPoint is the only place that can
        // show it again.
        settingRedPointListener = new SettingRedPointListener(getActivity()) {
            @Override public void onRefresh() {
                settingRedPoint.setVisibility(View.GONE);
            }
        };
        settingRedPointListener.register();

        userInfoListener = new UserInfoListener(getActivity()) {
            @Override public void onRefresh() {
                refreshHeadInfo();
            }
        };
        userInfoListener.register();

        // A state change rebuilds the moderator tag cloud from FollowManager.moderatorCircles.
        moderatorListener = new AutoRefreshHelper(getActivity()) {
            @Override public void onStateChanged() {
                updateModeratorTags();
            }
        };
        moderatorListener.register();

        // 注册预约信息监听
        MyGameListReserveFragment.addListener(this);

        // The 100 ms delay lets the activity finish setting up. refreshWhenAdded checks isAdded,
        // so a fragment detached within the delay makes no requests.
        new Handler(Looper.getMainLooper()).postDelayed(() -> refreshWhenAdded(), 100);

    }

    /**
     * Guards the delayed call from onActivityCreated. Without it, refreshUserInfo could run
     * against a fragment that has no host.
     */
    private void refreshWhenAdded() {
        if (isAdded()) {
            refreshUserInfo();
        }
    }

    /**
     * Clears the cached game data and shows "0" for all three counts. Icons become INVISIBLE
     * rather than GONE, so the icon row keeps its height; the layout's own visibility is left
     * unchanged.
     */
    private void resetUserStats() {
        myGameData = null;
        // 图标
        for (ImageView iconView : myGameIconViews) {
            iconView.setVisibility(View.INVISIBLE);
        }

        // 统计状态
        articleNumView.setText("0");
        fansNumView.setText("0");
        followNumView.setText("0");
    }

    /**
     * 获取个人相关信息
     */
    private void loadMineInfo() {
        // 参数
        Map<String, String> params = new HashMap<>();
        // Requests MINE_INFO for the current region. On success the parsed MineData feeds
        // applyMineInfo, which starts the profile request for the returned user id.
        params.put("regioncode", regionCode);

        // 请求
        HttpClient.request(getActivity(), ApiUrls.MINE_INFO, params, new ResponseCallback() {
            // Any payload that is not a JSONObject is ignored, and the screen keeps its current
            // values.
            @Override public void onSuccess(Object data, String msg) {
                finishRequest();
                if (data instanceof JSONObject) {
                    MineData mineData = new MineData((JSONObject) data);

                    // 应用信息
                    applyMineInfo(mineData);
                }
            }

            // Failures only surface as a toast when the client reports showMessage. Otherwise the
            // failure is silent.
            @Override
            public void onFailure(int statusCode, boolean showMessage, int what, String msg) {
                finishRequest();
                if (showMessage) {
                    GameBoxApplication.showToast(msg);
                }
            }

            private void finishRequest() {
            }
        });
    }

    /**
     * 获取活动Banner数据
     */
    private void loadActivityBanners() {
        // 参数
        Map<String, String> params = new HashMap<>();
        // Same request pattern as loadMineInfo but against MINE_ACTIVITY. The parsed MineData goes
        // to applyActivityBanners, which draws the activity section and the banner.
        params.put("regioncode", regionCode);

        // 请求
        HttpClient.request(getActivity(), ApiUrls.MINE_ACTIVITY, params, new ResponseCallback() {
            // The success payload is only used when it is a JSONObject; anything else leaves the
            // activity section as it was.
            @Override public void onSuccess(Object data, String msg) {
                finishRequest();
                if (data instanceof JSONObject) {
                    MineData mineData = new MineData((JSONObject) data);

                    // 应用信息
                    applyActivityBanners(mineData);
                }
            }

            @Override
            public void onFailure(int statusCode, boolean showMessage, int what, String msg) {
                finishRequest();
                if (showMessage) {
                    GameBoxApplication.showToast(msg);
                }
            }

            private void finishRequest() {
            }
        });
    }

    /**
     * 加载自己的数据
     */
    public void loadUserProfile(long userId) {
        // 参数
        Map<String, String> params = new HashMap<>();
        // Sends the region and the decimal user id. refreshHeadInfo calls this on every header
        // refresh, and applyMineInfo calls it after MINE_INFO returns, so the counts can be
        // requested twice in a row.
        params.put("regioncode", regionCode);
        params.put("userid", Long.toString(userId));

        // 请求
        HttpClient.request(getActivity(), ApiUrls.USER_PROFILE, params, new ResponseCallback() {
            @Override public void onSuccess(Object data, String msg) {
                finishRequest();

                // 初始化并返回
                if (data instanceof JSONObject) {
                    // The profile JSON is parsed into a UserAccount only so updateUserCounts can
                    // read the article, follow and fan counts.
                    UserAccount user = new UserAccount((JSONObject) data);
                    updateUserCounts(user);
                }
            }

            @Override public void onFailure(int statusCode, boolean showMessage, int what, String msg) {
                finishRequest();
                // Each failure is logged, and a toast appears only when showMessage is set.
                LogUtil.e("TabMine4700Fragment", msg);
                if (showMessage) {
                    GameBoxApplication.showToast(msg);
                }
            }

            private void finishRequest() {

            }
        });
    }

    /**
     * 更新我的游戏
     */
    private void updateMyGameIcons(AssetSummary myGameData) {
        // Stores the data so that onDataChanged can redraw the row with the last owned-game data
        // after the reserve list changes.
        this.myGameData = myGameData;

        // itemCount and icons are tracked apart. itemCount adds the owned-game total to the
        // reserve list size, while icons holds only the URLs that can be drawn.
        int itemCount = 0;
        List<String> icons = new ArrayList<>();

        // 我的游戏图标
        if (myGameData != null && myGameData.getIconUrls().size() > 0) {
            // Adds getTotal(), not the number of URLs. For example, a total of 7 with 3 icon URLs,
            // plus 2 reserved games, gives itemCount 9 and 5 icons.
            itemCount += myGameData.getTotal();
            icons.addAll(myGameData.getIconUrls());
        }

        // 预约游戏的图标
        if (!MyGameListReserveFragment.loading && MyGameListReserveFragment.reserveGames != null
            && MyGameListReserveFragment.reserveGames.size() > 0) {
            // Reserved games count only while the reserve fragment is not loading, so a list that
            // is only partly filled is skipped.
            itemCount += MyGameListReserveFragment.reserveGames.size();
            for (GameInfo2 game : MyGameListReserveFragment.reserveGames) {
                // A null entry still counts in itemCount through size(), but it adds no icon.
                if (null != game) {
                    icons.add(game.getIconUrl());
                }
            }
        }

        // Both values must be positive. If the reserve list holds only nulls and there are no
        // owned games, itemCount is positive but icons is empty, so the row is hidden.
        if (itemCount > 0 && icons.size() > 0) {
            myGameIconLayout.setVisibility(View.VISIBLE);

            // Fills the slots in order. URLs beyond the number of slots are dropped, and slots
            // beyond the number of URLs are blanked.
            for (int i = 0; i < myGameIconViews.length; i++) {
                // 设置图标，不足部分隐藏图标
                if (i < icons.size()) {
                    // When canLoadImage refuses, no request is made, but the slot is still made
                    // visible and shows whatever drawable it already held.
                    if (NetworkUtils.canLoadImage(myGameIconViews[i])) {
                        Glide.with(myGameIconViews[i])
                            .load(icons.get(i))
                            .placeholder(R.drawable.bg_icon_on_loading)
                            .error(R.drawable.bg_icon_on_loading)
                            .fallback(R.drawable.bg_icon_on_loading)
                            .apply(NetworkUtils.getImageOptions())
                            .into(myGameIconViews[i]);
                    }
                    myGameIconViews[i].setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the spacing of the row even when fewer icons than slots are
                    // present.
                    myGameIconViews[i].setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // The row is removed entirely when nothing can be shown.
            myGameIconLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 上报卡片操作
     */
    public void reportCardOperation(int floatrowid, int optype, long partpostion) {
        // 参数
        Map<String, String> params = new HashMap<>();
        // Maps the arguments onto the report keys; partpostion is sent as "optypeid". The request
        // passes a null callback, so the result is not handled.
        params.put("cardid", Integer.toString(floatrowid));
        params.put("optype", Integer.toString(optype));
        params.put("optypeid", Long.toString(partpostion));
        params.put("regioncode", regionCode);

        // 上报
        HttpClient.request((Context) getActivity(), ApiUrls.CARD_REPORT, params, (ResponseCallback) null);
    }

    /**
     * 上报活动入口点击
     *
     * @param activityId 活动id
     */
    private void reportActivityClick(int activityId) {
        // 参数
        Map<String, String> params = new HashMap<>();
        // Reports an activity tap by its id and region, again with a null callback.
        params.put("actid", Integer.toString(activityId));
        params.put("regioncode", regionCode);

        // 上报
        HttpClient.request((Context) getActivity(), ApiUrls.ACTIVITY_CLICK, params, (ResponseCallback) null);
    }

    /**
     * 应用信息更新
     */
    private void applyMineInfo(MineData mineData) {
        // A null MineData stops here. Otherwise only the user id is used, to chain the profile
        // request that fills the counts.
        if (null == mineData) {
            return;
        }

        // 加载自己的账号数据
        loadUserProfile(mineData.getUserId());
    }

    /**
     * 应用活动Banner
     */
    private void applyActivityBanners(MineData mineData) {
        // A null MineData leaves the whole activity and banner section as it was.
        if (null == mineData) {
            return;
        }

        // 常用功能层样式
        commonExtendView.setVisibility(mineData.getExtendFlag() == 0 ? View.INVISIBLE : View.VISIBLE);

        // 活动数据
        List<ActivityData> activities = mineData.getActivities();
        // A null or empty activity list hides the whole activity section, including the header and
        // "more" link.
        if (activities != null && activities.size() > 0) {
            // 可见
            activityLayout.setVisibility(View.VISIBLE);

            // 活动标题 + 更多
            AdInfo moreInfo = mineData.getActivityHeader();
            // The same header AdInfo, which may be null, is stored on both the layout and the
            // "more" view. onClick reads it back, and a null tag makes those taps do nothing.
            activityLayout.setTag(R.id.item_tag, moreInfo);
            activityMoreView.setTag(R.id.item_tag, moreInfo);
            // An empty title or "more" text leaves the text the view already had.
            if (moreInfo != null) {
                if (!TextUtils.isEmpty(moreInfo.getTitle())) {
                    activityTitleView.setText(moreInfo.getTitle());
                }
                if (!TextUtils.isEmpty(moreInfo.getMoreText())) {
                    activityMoreView.setText(moreInfo.getMoreText());
                }
            }

            // 填充活动数据
            for (int i = 0; i < activityImageViews.length; i++) {
                // For example, with one activity, slot 0 is filled and tagged while slot 1 is
                // hidden and its tag cleared.
                if (i < activities.size()) {
                    ActivityData activity = activities.get(i);

                    // 可见
                    activityImageViews[i].setVisibility(View.VISIBLE);
                    activityTitleViews[i].setVisibility(View.VISIBLE);

                    // 点击事件
                    activityImageViews[i].setTag(R.id.item_tag, activity);
                    // onClick gets the ActivityData back from this tag. The image and the title of
                    // a slot open the same activity.
                    activityTitleViews[i].setTag(R.id.item_tag, activity);

                    // 图片
                    if (!TextUtils.isEmpty(activity.getImageUrl())) {
                        // With a URL, the image loads only if canLoadImage allows it. Without a
                        // URL, the loading placeholder is set directly.
                        if (NetworkUtils.canLoadImage(activityImageViews[i])) {
                            Glide.with(activityImageViews[i])
                                .load(activity.getImageUrl())
                                .placeholder(R.drawable.bg_image_on_loading)
                                .error(R.drawable.bg_image_on_loading)
                                .fallback(R.drawable.bg_image_on_loading)
                                .apply(NetworkUtils.getImageOptions())
                                .into(activityImageViews[i]);
                        }
                    } else {
                        // An empty image URL shows the loading placeholder as a fixed image.
                        activityImageViews[i].setImageResource(R.drawable.bg_image_on_loading);
                    }

                    // 完整标题控制
                    activityTitleViews[i].setText(activity.getTitle());
                } else {
                    // 隐藏
                    activityImageViews[i].setVisibility(View.GONE);
                    // Unused slots are GONE, so the remaining slot can take up the space.
                    activityTitleViews[i].setVisibility(View.GONE);

                    // 点击事件
                    activityImageViews[i].setTag(R.id.item_tag, null);
                    // Clearing the tags makes a tap on a hidden slot fail the instanceof check, so
                    // it cannot open an activity from an earlier response.
                    activityTitleViews[i].setTag(R.id.item_tag, null);
                }
            }
        } else {
            // 隐藏
            activityLayout.setVisibility(View.GONE);
        }

        // 默认Banner
        AdInfo adInfo = mineData.getBanner();
        // A banner AdInfo shows and tags the banner view; a null banner hides it.
        if (adInfo != null) {
            adBannerView.setVisibility(View.VISIBLE);
            adBannerView.setTag(R.id.item_tag, adInfo);
            // Built once and kept in the field, so repeated applyActivityBanners calls reuse the
            // same listener.
            if (null == bannerImageListener) {
                bannerImageListener = new RequestListener<Drawable>() {
                    // Returning false lets Glide carry on with its normal failure handling for the
                    // target.
                    @Override public boolean onLoadFailed(GlideException e, Object model,
                        Target<Drawable> target, boolean isFirstResource) {

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                        Target<Drawable> target, DataSource dataSource,
                        boolean isFirstResource) {
                        // The banner is resized to the current width of the view and the
                        // height-to-width ratio of the image. A view that has not been laid out
                        // has width 0, and then no resize happens.
                        int scrollWidth = adBannerView.getWidth();
                        float heightWidthRatio = 0f;
                        // A static bitmap gives its ratio from the pixel size of the bitmap.
                        if (resource instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            heightWidthRatio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                        }
                        // An animated GIF has no single bitmap here, so the ratio comes from the
                        // intrinsic size of the drawable.
                        if (resource instanceof GifDrawable) {

                            int tempWidth = resource.getIntrinsicWidth();
                            int tempHeight = resource.getIntrinsicHeight();

                            heightWidthRatio = (float) tempHeight / (float) tempWidth;
                        }
                        // Resizes only when both values are known. For example, a width of 1080
                        // with a 750×300 image gives a ratio of 0.4 and a height of 432.
                        if (scrollWidth > 0 && heightWidthRatio != 0) {
                            ViewGroup.LayoutParams layoutParams = adBannerView.getLayoutParams();
                            layoutParams.width = scrollWidth;
                            layoutParams.height = (int) (scrollWidth * heightWidthRatio);
                            adBannerView.requestLayout();
                        }
                        // Returning false lets Glide still put the drawable into adBannerView
                        // after the size change.
                        return false;
                    }
                };
            }

            // canLoadImage is scoped to the fragment, matching Glide.with(this), which ties the
            // request to the fragment's lifecycle.
            if (!TextUtils.isEmpty(adInfo.getImageUrl()) && NetworkUtils.canLoadImage(getActivity())) {
                // The request is bound to this fragment, so Glide cancels it when the fragment
                // stops or is destroyed.
                Glide.with(this)
                    .load(adInfo.getImageUrl())
                    .listener(bannerImageListener)
                    .into(adBannerView);
            }
        } else {
            // Without banner data the banner takes no space.
            adBannerView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the settings red point when the cache reaches 500 MB. For example, "512.3MB" becomes
     * 512.3 and the point is shown. A size string without "MB" leaves the point untouched.
     */
    private void updateSettingRedPoint() {
        // 缓存数据
        String cacheSizeStr = GameBoxApplication.getCacheSize();
        if (cacheSizeStr.contains("MB")) {
            // Drops the last two characters, on the basis that "MB" is the trailing unit.
            cacheSizeStr = cacheSizeStr.substring(0, cacheSizeStr.length() - 2);

            try {
                double cacheSize = Double.parseDouble(cacheSizeStr);
                if (cacheSize >= 500.) {
                    settingRedPoint.setVisibility(View.VISIBLE);
                } else {
                    settingRedPoint.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                // A number that cannot be parsed hides the point instead of failing.
                settingRedPoint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the fragment as resumed and schedules the account check. onClick aborts while the host
     * MainActivity answers isInitReady(true) with false.
     */
    @Override public void onResume() {
        super.onResume();

        resumed = true;

        // The 500 ms delay lets the screen settle. checkAccountAbnormal re-checks the activity,
        // the view and visibility, because the fragment may have left the screen in the meantime.
        new Handler(Looper.getMainLooper()).postDelayed(() -> checkAccountAbnormal(), 500);

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).isInitReady(false);
        }
    }

    private void checkAccountAbnormal() {
        // Runs only while the fragment is attached, has a view and is visible. It redraws the
        // header first, then forces a logout when the session says logged in but the application
        // holds no account.
        if (null == getActivity() || null == getView() || !isVisible()) {
            return;
        }

        // UI界面
        refreshHeadInfo();

        // 会话处于登录状态但账号信息为空时，按账号异常处理
        if (!UserSession.isLoggedOut(getActivity())
            && GameBoxApplication.getUserAccount() == null) {
            // 退出本地session
            UserSession.logout(getActivity());

            // 退出数据
            GameBoxApplication.clearUserInfo();
            // The local session, the user info, the login session and the game list are all
            // cleared before the toast and the login screen, so the login screen starts from an
            // empty state.
            GameBoxApplication.clearLoginSession();
            GameBoxApplication.clearGameList();

            // 提示用户
            GameBoxApplication.showToast(R.string.tips_account_abnormal);

            // 跳转登陆
            LoginActivity.start(getActivity(), regionCode);
        }
    }

    /**
     * Does nothing until the application reports init state 1. After that it fills in a missing
     * region, updates the upgrade flag and starts the three refreshes.
     */
    public void refreshUserInfo() {

        if (GameBoxApplication.getInstance().getInitState() == 1) {
            //初始化地区码
            if (TextUtils.isEmpty(regionCode) || regionCode.equals("0")) {
                // Repeats the region fallback from onActivityCreated, because the application
                // region may only be available once initialization has finished.
                regionCode = GameBoxApplication.getInstance().regionCode;
            }

            //检查升级标志
            UpdateInfo updateInfo = GameBoxApplication.getInstance().getUpdateInfo();
            // Status 0 hides the upgrade flag and statuses 1, 2 and 3 show it. Any other status,
            // or no UpdateInfo at all, leaves the flag as it was.
            if (updateInfo != null) {
                if (updateInfo.getStatus() == 0) {
                    updateFlagView.setVisibility(View.GONE);
                } else if (updateInfo.getStatus() == 1) {
                    updateFlagView.setVisibility(View.VISIBLE);
                } else if (updateInfo.getStatus() == 2) {
                    updateFlagView.setVisibility(View.VISIBLE);
                } else if (updateInfo.getStatus() == 3) {
                    updateFlagView.setVisibility(View.VISIBLE);
                }
            }

            // 加载我的信息
            loadMineInfo();
            // The banner request and the moderator tag rebuild run alongside loadMineInfo and do
            // not depend on its response.
            loadActivityBanners();
            updateModeratorTags();
        }
    }

    private void bindViews() {
        // Without a root view, no fields are bound. Every later method that touches these views
        // expects bindViews to have succeeded.
        if (null == getView()) {
            return;
        }

        // 头部UI
        myGameIconLayout =
            getView().findViewById(R.id.mine_item_mygame_icon_layout);

        // Each child of the icon layout is cast to ImageView, so the layout must contain only
        // ImageViews.
        myGameIconViews = new ImageView[myGameIconLayout.getChildCount()];
        for (int i = 0; i < myGameIconViews.length; i++) {
            myGameIconViews[i] = (ImageView) myGameIconLayout.getChildAt(i);
        }

        usernameView = getView().findViewById(R.id.head_usename_id);
        vipLevelView = getView().findViewById(R.id.head_vip_level);
        unloginView = getView().findViewById(R.id.head_unlogin_id);
        genderView = getView().findViewById(R.id.head_user_gender);
        updateFlagView = getView().findViewById(R.id.ic_mine_item_update_flag);
        headIconView = getView().findViewById(R.id.head_icon_id);
        headOverlayView = getView().findViewById(R.id.head_icon_overlay);
        settingRedPoint = getView().findViewById(R.id.setting_red_point);

        // 头部Banner
        adBannerView = getView().findViewById(R.id.mine_item_user_ad);

        // 文章、关注、粉丝
        articleNumView = getView().findViewById(R.id.user_article_num);
        followNumView = getView().findViewById(R.id.user_follow_num);
        fansNumView = getView().findViewById(R.id.user_fans_num);

        // 常用功能层样式
        commonExtendView = getView().findViewById(R.id.mine_item_common_extend);
        // 活动模块
        activityLayout = getView().findViewById(R.id.mine_item_activity);
        activityTitleView = getView().findViewById(R.id.mine_item_activity_title);
        activityMoreView = getView().findViewById(R.id.mine_item_activity_more);
        // Exactly two activity slots. applyActivityBanners and onClick both index 0 and 1 of these
        // arrays.
        activityImageViews =
            new ImageView[] { getView().findViewById(R.id.mine_item_activity_1_img),
                getView().findViewById(R.id.mine_item_activity_2_img) };
        activityTitleViews =
            new TextView[] { getView().findViewById(R.id.mine_item_activity_1_title),
                getView().findViewById(R.id.mine_item_activity_2_title) };

        scrollView = getView().findViewById(R.id.mine_layout_scrollview);

        // 游戏圈管理职务
        moderatorFlagLayout = getView().findViewById(R.id.gamecircle_moderator_flag_layout);
        moderatorTagCloud = getView().findViewById(R.id.gamecircle_moderator_flag_cloud);
        moderatorExpandButton = getView().findViewById(R.id.gamecircle_moderator_flag_expand_btn);

        // 头部UI
        headIconView.setOnClickListener(this);
        usernameView.setOnClickListener(this);
        vipLevelView.setOnClickListener(this);
        unloginView.setOnClickListener(this);

        // 头部Banner
        adBannerView.setOnClickListener(this);

        // 活动入口
        activityLayout.setOnClickListener(this);
        activityMoreView.setOnClickListener(this);

        //常用功能层样式
        commonExtendView.setOnClickListener(this);

        // 多个活动
        activityImageViews[0].setOnClickListener(this);
        activityImageViews[1].setOnClickListener(this);
        activityTitleViews[0].setOnClickListener(this);
        activityTitleViews[1].setOnClickListener(this);

        // 游戏圈管理职务展开
        moderatorExpandButton.setOnClickListener(this);

        // 文章、关注、粉丝
        getView().findViewById(R.id.user_article_num).setOnClickListener(this);
        getView().findViewById(R.id.user_article_txt).setOnClickListener(this);
        getView().findViewById(R.id.user_follow_num).setOnClickListener(this);
        getView().findViewById(R.id.user_follow_txt).setOnClickListener(this);
        getView().findViewById(R.id.user_fans_num).setOnClickListener(this);
        getView().findViewById(R.id.user_fans_txt).setOnClickListener(this);

        // 顶部工具栏
        getView().findViewById(R.id.user_home).setOnClickListener(this);
        getView().findViewById(R.id.btn_public_topbar_setting).setOnClickListener(this);

        // 常用功能区
        getView().findViewById(R.id.mine_item_binging_wechat)
            .setOnClickListener(this);
        getView().findViewById(R.id.mine_item_giftpack).setOnClickListener(this);
        getView().findViewById(R.id.mine_item_update).setOnClickListener(this);

        // 游戏数据
        getView().findViewById(R.id.mine_item_mygame).setOnClickListener(this);
        getView().findViewById(R.id.mine_item_mygame_more).setOnClickListener(this);
        getView().findViewById(R.id.mine_item_ticket).setOnClickListener(this);
        getView().findViewById(R.id.mine_item_wallet).setOnClickListener(this);
        getView().findViewById(R.id.mine_item_help).setOnClickListener(this);

        // 其他
        scrollView.setOnScrollListener(this);
        // Attaches this fragment as the scroll listener and allows vertical scrolling on the
        // custom scroll view.
        scrollView.setCanScrollVertically(true);
    }

    /**
     * Each handled tap is guarded, routed by view id, and then reported through postButtonEvent.
     */
    @Override public void onClick(View v) {
        // Rejects taps that ClickGuard does not allow, so the guarded actions run once per allowed
        // tap.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        // While the host MainActivity answers isInitReady(true) with false, taps are ignored.
        if (getActivity() != null && !((MainActivity) getActivity()).isInitReady(true)) {
            return;
        }

        // Stops if the host activity is gone or destroyed, since each branch starts activities
        // from it.
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }

        // 上报参数
        StringBuilder builder = new StringBuilder();
        // Each branch appends its own label to this prefix. The event is posted after the branch
        // chain even when no label was appended, for example when a tag check fails.
        builder.append("玩家页/");

        // Every branch passes regionCode to the screen it opens.
        if (v.getId() == R.id.mine_item_binging_wechat) {
            builder.append("其他服务");
            BindWechatActivity.start(getActivity(), regionCode);

        } else if (v.getId() == R.id.head_icon_id) {
            builder.append("主页头像");
            UserAccount userAccount = GameBoxApplication.getUserAccount();
            // Opening the homepage needs both a cached account and a logged-in session. If either
            // is missing, the user gets a toast and the login screen instead.
            if (userAccount != null && !UserSession.isLoggedOut(getActivity())) {
                UserHomepageActivity.launch(getActivity(), userAccount.getUserId(), regionCode);
            } else {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(getActivity(), regionCode);
            }
        } else if (v.getId() == R.id.user_home) {
            builder.append("主页按钮");
            UserAccount userAccount = GameBoxApplication.getUserAccount();
            if (userAccount != null && !UserSession.isLoggedOut(getActivity())) {
                UserHomepageActivity.launch(getActivity(), userAccount.getUserId(), regionCode);
            } else {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(getActivity(), regionCode);
            }
        } else if (v.getId() == R.id.mine_item_giftpack) {
            builder.append("常用功能位置3");

            // 登陆判断
            if (UserSession.isLoggedOut(getActivity())) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(getActivity(), regionCode);
            } else {
                Intent intent = new Intent(getActivity(), GiftPackListActivity.class);

                // The flag asks the gift pack list to show the user's own packs.
                intent.putExtra("ismygiftpack", true);
                intent.putExtra("regioncode", regionCode);

                getActivity().startActivity(intent);
            }
        } else if (v.getId() == R.id.btn_public_topbar_setting) {
            builder.append("设置");
            // 进入设置界面
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            intent.putExtra("regioncode", regionCode);
            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.mine_item_update) {
            builder.append("其他服务");
            // After the update dialog is shown, the upgrade flag is re-evaluated with the same
            // status rules as refreshUserInfo.
            GameBoxApplication.showUpdateDialog(getActivity(), true, true);

            UpdateInfo updateInfo = GameBoxApplication.getInstance().getUpdateInfo();
            if (updateInfo != null) {
                if (updateInfo.getStatus() == 0) {
                    updateFlagView.setVisibility(View.GONE);
                } else if (updateInfo.getStatus() == 1) {
                    updateFlagView.setVisibility(View.VISIBLE);
                } else if (updateInfo.getStatus() == 2) {
                    updateFlagView.setVisibility(View.VISIBLE);
                } else if (updateInfo.getStatus() == 3) {
                    updateFlagView.setVisibility(View.VISIBLE);
                }
            }
        } else if (v.getId() == R.id.mine_item_help) {
            builder.append("其他服务");

            String url = GameBoxApplication.getInstance().getHelpUrl();

            // The help page is marked as visited before the web page opens.
            GameBoxApplication.getInstance().setHelpVisited(true);

            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("weburlkey", url);

            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.mine_item_mygame
            || v.getId() == R.id.mine_item_mygame_more) {
            // Both the "my games" row and its "more" link open the same list.
            builder.append("我的游戏");
            MyGameListTabActivity.start(getActivity(), regionCode);
        } else if (v.getId() == R.id.mine_item_ticket) {
            builder.append("常用功能位置2");

            // 登陆判断
            if (UserSession.isLoggedOut(getActivity())) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(getActivity(), regionCode);
            } else {
                Intent intent = new Intent(getActivity(), TicketListActivity.class);
                intent.putExtra("regioncode", regionCode);
                getActivity().startActivity(intent);
            }
        } else if (v.getId() == R.id.mine_item_wallet) {
            builder.append("常用功能位置1");

            Intent intent = new Intent(getActivity(), WalletInfoActivity.class);
            intent.putExtra("regioncode", regionCode);
            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.head_unlogin_id) {
            builder.append("主页登录");

            // 点击登陆
            LoginActivity.start(getActivity(), regionCode);
        } else if (v.getId() == R.id.head_usename_id) {
            // 用户主页
            builder.append("主页用户名");

            UserAccount userAccount = GameBoxApplication.getUserAccount();
            if (userAccount != null && !UserSession.isLoggedOut(getActivity())) {
                UserHomepageActivity.launch(getActivity(), userAccount.getUserId(), regionCode);
            } else {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(getActivity(), regionCode);
            }
        } else if (v.getId() == R.id.head_vip_level) {
            builder.append("主页会员等级");

            VipCenterActivity.start(getActivity(), regionCode);

            // Opening the VIP center resets the shared static tab index to 0.
            selectedTab = 0;
        } else if (v.getId() == R.id.user_follow_num || v.getId() == R.id.user_follow_txt) {
            // 关注
            builder.append("主页关注");

            UserAccount userAccount = GameBoxApplication.getUserAccount();
            if (userAccount != null && !UserSession.isLoggedOut(getActivity())) {
                UserFollowListActivity.start(getActivity(), regionCode);
            } else {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(getActivity(), regionCode);
            }
        } else if (v.getId() == R.id.user_fans_num || v.getId() == R.id.user_fans_txt) {
            // 粉丝
            builder.append("主页粉丝");

            UserAccount userAccount = GameBoxApplication.getUserAccount();
            if (userAccount != null && !UserSession.isLoggedOut(getActivity())) {
                UserFansListActivity.start(getActivity(), regionCode);
            } else {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(getActivity(), regionCode);
            }
        } else if (v.getId() == R.id.user_article_num || v.getId() == R.id.user_article_txt) {
            // 动态
            builder.append("主页动态");

            UserAccount userAccount = GameBoxApplication.getUserAccount();
            if (userAccount != null && !UserSession.isLoggedOut(getActivity())) {
                UserHomepageActivity.launch(getActivity(), userAccount.getUserId(), regionCode);
            } else {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(getActivity(), regionCode);
            }
        } else if (v.getId() == R.id.mine_item_user_ad) {
            builder.append("Banner");
            // The tag was set in applyActivityBanners. After opening the target, the card is
            // reported with operation 0 and position 0.
            Object activityTag = v.getTag(R.id.item_tag);
            if (activityTag instanceof AdInfo) {
                AdInfo adInfo = (AdInfo) activityTag;
                // 去往活动页面
                Navigator.open(getActivity(),
                    (MainActivity) getActivity(),
                    adInfo.getTitle(),
                    adInfo.getJumpType(),
                    adInfo.getJumpValue(),
                    regionCode);

                // 上报
                reportCardOperation(adInfo.getCardId(), 0, 0);
            }
        } else if (v.getId() == R.id.mine_item_activity) {
            Object activityTag = v.getTag(R.id.item_tag);
            if (activityTag instanceof AdInfo) {
                AdInfo adInfo = (AdInfo) activityTag;
                // 去往活动页面
                Navigator.open(getActivity(),
                    (MainActivity) getActivity(),
                    adInfo.getTitle(),
                    adInfo.getJumpType(),
                    adInfo.getJumpValue(),
                    regionCode);

                // 上报
                reportCardOperation(adInfo.getCardId(), 0, 0);
                // This label is appended only when the header tag is an AdInfo, so a tap without
                // data posts just the prefix.
                builder.append("活动模块");
            }
        } else if (v.getId() == R.id.mine_item_activity_more) {
            // 更多
            Object activityTag = v.getTag(R.id.item_tag);
            if (activityTag instanceof AdInfo) {
                AdInfo adInfo = (AdInfo) activityTag;
                // 去往活动页面
                Navigator.open(getActivity(),
                    (MainActivity) getActivity(),
                    adInfo.getTitle(),
                    adInfo.getJumpType(),
                    adInfo.getJumpValue(),
                    regionCode);

                // 上报
                reportCardOperation(adInfo.getCardId(), 0, 2);
                // Same navigation as tapping the header, but reported with position 2 so the two
                // entry points can be told apart.
                builder.append("活动模块");
            }
        } else if (v.getId() == R.id.mine_item_activity_1_img
            || v.getId() == R.id.mine_item_activity_2_img
            || v.getId() == R.id.mine_item_activity_1_title
            || v.getId() == R.id.mine_item_activity_2_title) {
            // 多个活动
            Object obj = v.getTag(R.id.item_tag);
            // The four slot views share one path. Hidden slots hold a null tag and fall through
            // here.
            if (obj instanceof ActivityData) {
                ActivityData activityItem = (ActivityData) obj;

                builder.append("活动模块");

                // 跳转
                if (activityItem.getLinkType() == 1
                    && !TextUtils.isEmpty(activityItem.getUrl())) {
                    // Only activities with link type 1 and a non-empty URL open a web page; other
                    // link types do nothing here.
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    // An internal URL is not loaded directly. The page opens the BBS login URL and
                    // carries an encrypted post body naming the real target.
                    if (GameBoxApplication.getInstance().isInternalUrl(activityItem.getUrl())) {
                        // 判断是否需要带上post参数
                        WebActivity.setPageId2("22");
                        // The web page loads the BBS login URL, and the activity URL travels
                        // inside the encrypted post content.
                        intent.putExtra("weburlkey", GameBoxApplication.getBbsLoginUrl());

                        StringBuilder parBuilder = new StringBuilder();
                        // postGameId is empty when the user name is empty, and the login name
                        // otherwise.
                        String postGameId = GameBoxApplication.getUserName().isEmpty() ? ""
                            : GameBoxApplication.getLoginName();

                        // userId stays 0 unless the session is logged in and an account is cached.
                        long userId = 0;
                        if (!UserSession.isLoggedOut(GameBoxApplication.getInstance())) {
                            UserAccount account = GameBoxApplication.getUserAccount();
                            if (null != account) {
                                userId = account.getUserId();
                            }
                        }

                        // Builds the plain text as four fields joined by "|": login name, user
                        // name, target URL and user id. For example, a user with id 42 gives
                        // "…|…|url|42".
                        parBuilder.append(postGameId)
                            .append("|")
                            .append(GameBoxApplication.getUserName())
                            .append("|")
                            .append(activityItem.getUrl())
                            .append("|")
                            .append(userId);

                        try {
                            // Encrypts with AES, using the registration id as the key. If
                            // encryption throws, the extra is not set, but the web page still
                            // opens.
                            String encodeStr = CryptoUtil.encrypt(CipherType.AES,
                                parBuilder.toString(),
                                GameBoxApplication.getRegistrationId());
                            intent.putExtra("postcontentkey", encodeStr);
                            LogUtil.e("TabMine4700Fragment", parBuilder.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("TabMine4700Fragment", "post参数加密失败");
                        }
                    } else {
                        // An external URL is loaded as given, with no post body.
                        WebActivity.setPageId2("16");
                        intent.putExtra("weburlkey", activityItem.getUrl());
                    }
                    // Both branches pass the region, open the page and then report the activity
                    // id.
                    intent.putExtra("regioncode", regionCode);
                    getActivity().startActivity(intent);

                    // 上报
                    reportActivityClick(activityItem.getId());
                }
            }
        } else if (v.getId() == R.id.mine_item_common_extend) {
            // Opens the exchange screen only while the extend view is VISIBLE;
            // applyActivityBanners sets it INVISIBLE when the extend flag is 0.
            if (v.getVisibility() == View.VISIBLE) {
                ExchangeActivity.start(getActivity(), regionCode, 1);
                builder.append("常用功能位置4");
            }
        } else if (v.getId() == R.id.gamecircle_moderator_flag_expand_btn) {
            // 管理职务展开/收起
            if (moderatorExpandButton.getVisibility() == View.VISIBLE) {
                // Toggles the tag cloud between one line and all lines. The arrow icon and
                // background follow the new state: a down arrow and no background when collapsed.
                moderatorTagCloud.setSingleLine(!moderatorTagCloud.getSingleLine());
                moderatorExpandButton.setImageResource(moderatorTagCloud.getSingleLine()
                    ? R.drawable.ic_gamecircle_moderator_flag_expand_down
                    : R.drawable.ic_gamecircle_moderator_flag_expand_up);
                moderatorFlagLayout.setBackgroundResource(moderatorTagCloud.getSingleLine()
                    ? 0
                    : R.drawable.bg_gamecircle_moderator_flag_cloud);
            }
        }

        BaseActivity.postButtonEvent(getActivity(), "5", builder.toString(), regionCode);
    }

    /**
     * Redraws the header from the account JSON stored by AccountHelper, then decides whether to
     * reload mine info. It reloads when there was no previous user and the session is logged out,
     * or when the current user id differs from lastUserId, and then stores the current id for the
     * next comparison.
     */
    private void refreshHeadInfo() {
        // A logged-out session skips parsing and shows the logged-out header.
        if (!UserSession.isLoggedOut(getActivity())) {
            // 账号
            UserAccount account = null;
            try {
                // AccountHelper is initialized before the stored JSON is read. A JSONException
                // leaves account null, which leads to the default logged-out header.
                AccountHelper.init(getActivity());

                account =
                    new UserAccount(new JSONObject(AccountHelper.getAccountJson(getActivity())));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each header refresh with a valid account also requests fresh counts through
            // loadUserProfile.
            if (account != null) {
                // 我的信息，关注粉丝主题
                loadUserProfile(account.getUserId());

                // 昵称
                usernameView.setVisibility(View.VISIBLE);
                vipLevelView.setVisibility(View.VISIBLE);
                unloginView.setVisibility(View.GONE);

                // A null nickname becomes an empty string. The empty text then shows the "nickname
                // not set" hint.
                String nickname = "";
                if (account.getNickname() != null) {
                    nickname = account.getNickname();
                }

                usernameView.setText(nickname);
                if (nickname.length() == 0) {
                    usernameView.setHint(R.string.string_nickname_not_set);
                } else {
                    usernameView.setHint("");
                }

                //会员等级
                if (account.getVipLevel() != null) {
                    // A non-null level shows as "V" followed by the level.
                    vipLevelView.setVisibility(View.VISIBLE);
                    vipLevelView.setText("V" + account.getVipLevel());

                    // Picks the highest tier reached. For example, level 7 fails the 13 and 9
                    // checks and passes the 5 check, so it gets the level-5 background; 0 or below
                    // gets the level-0 background.
                    if (account.getVipLevel() >= 13) {
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_13);
                    } else if (account.getVipLevel() >= 9) {
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_9);
                    } else if (account.getVipLevel() >= 5) {
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_5);
                    } else if (account.getVipLevel() >= 1) {
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_1);
                    } else {
                        vipLevelView.setBackgroundResource(R.drawable.bg_vip_level_0);
                    }
                } else {
                    vipLevelView.setVisibility(View.GONE);
                }

                // An empty avatar URL shows the default head. A non-empty one loads only if
                // canLoadImage allows it.
                if (!TextUtils.isEmpty(account.getAvatarUrl())) {
                    if (NetworkUtils.canLoadImage(headIconView)) {
                        // Loaded as a bitmap, cropped to a circle, then given a 1 dp white border
                        // by BorderTransformation.
                        Glide.with(headIconView)
                            .asBitmap()
                            .load(account.getAvatarUrl())
                            .placeholder(R.drawable.ic_mine_head_default)
                            .error(R.drawable.ic_mine_head_default)
                            .fallback(R.drawable.ic_mine_head_default)
                            .apply(RequestOptions.circleCropTransform())
                            .transform(new BorderTransformation(
                                BorderTransformation.dpToPx(headIconView.getContext(), 1),
                                ContextCompat.getColor(headIconView.getContext(),
                                    R.color.public_color_white)))
                            .into(headIconView);
                    }
                } else {
                    headIconView.setImageResource(R.drawable.ic_mine_head_default);
                }

                // 性别
                if (account.getGender() == 1) {
                    // Gender 1 shows the male icon, gender 2 the female icon, and any other value
                    // hides the gender view.
                    genderView.setVisibility(View.VISIBLE);
                    genderView.setBackgroundResource(R.drawable.ic_male);
                } else if (account.getGender() == 2) {
                    genderView.setVisibility(View.VISIBLE);
                    genderView.setBackgroundResource(R.drawable.ic_female);
                } else {
                    genderView.setVisibility(View.GONE);
                }

                // 认证状态
                if (account.getVerifyState() == UserAccount.VERIFY_PASSED) {
                    // Passed hides the overlay, failed shows red text and pending shows black. Any
                    // other verify state leaves the overlay as it was.
                    headOverlayView.setVisibility(View.GONE);
                } else if (account.getVerifyState() == UserAccount.VERIFY_FAILED) {
                    headOverlayView.setVisibility(View.VISIBLE);
                    headOverlayView.setText(R.string.string_verify_failure);
                    headOverlayView.setBackgroundResource(
                        R.drawable.bg_round_image_overlay_red);
                } else if (account.getVerifyState() == UserAccount.VERIFY_PENDING) {
                    headOverlayView.setVisibility(View.VISIBLE);
                    headOverlayView.setText(R.string.string_verify_doing);
                    headOverlayView.setBackgroundResource(
                        R.drawable.bg_round_image_overlay_black);
                }
            } else {
                // 配置默认数据
                usernameView.setVisibility(View.GONE);
                // An account that could not be parsed gets the same header as a logged-out
                // session.
                vipLevelView.setVisibility(View.GONE);
                genderView.setVisibility(View.GONE);
                unloginView.setVisibility(View.VISIBLE);
                headOverlayView.setVisibility(View.GONE);
                headIconView.setImageResource(R.drawable.ic_mine_head_default);
            }

            // 游戏圈管理职务
            updateModeratorTags();
        } else {
            // 配置默认数据
            usernameView.setVisibility(View.GONE);
            // Logged out: the name, level and gender are hidden, the login prompt and default head
            // are shown, and the moderator tags are not rebuilt here.
            vipLevelView.setVisibility(View.GONE);
            genderView.setVisibility(View.GONE);
            unloginView.setVisibility(View.VISIBLE);
            headOverlayView.setVisibility(View.GONE);
            headIconView.setImageResource(R.drawable.ic_mine_head_default);
        }

        // 登陆状态变化后，统计数据刷新
        if (lastUserId == null && UserSession.isLoggedOut(getActivity())) {
            // 无用户时刷新一次
            loadMineInfo();
        } else if (lastUserId != null && !lastUserId.equals(UserSession.getUserId(getActivity()))) {
            // 切换用户时，刷新一次
            loadMineInfo();
        }

        // 保存用户，等下次刷新校验
        lastUserId = UserSession.getUserId(getActivity());
    }

    /**
     * Writes the three counts through the int2string resource only when the user is non-null and
     * canLoadImage allows it for the activity. Otherwise the current numbers stay.
     */
    private void updateUserCounts(UserAccount user) {
        if (NetworkUtils.canLoadImage(getActivity()) && null != user) {
            articleNumView.setText(
                getActivity().getString(R.string.int2string, user.getArticleCount()));
            followNumView.setText(
                getActivity().getString(R.string.int2string, user.getFollowCount()));
            fansNumView.setText(
                getActivity().getString(R.string.int2string, user.getFansCount()));
        }
    }

    /**
     * Resets the expand control first, collapsing it and clearing the background. It then rebuilds
     * the tag cloud from the static moderatorCircles list when logged in, and empties it when
     * logged out.
     */
    private void updateModeratorTags() {
        moderatorExpandButton.setVisibility(View.GONE);
        moderatorExpandButton.setImageResource(R.drawable.ic_gamecircle_moderator_flag_expand_down);
        moderatorFlagLayout.setBackgroundResource(0);

        // UI,登陆后才显示游戏圈信息
        if (!UserSession.isLoggedOut(getActivity())) {
            // Old tags are removed before the new ones are set, so repeated calls do not pile up
            // duplicates.
            moderatorTagCloud.removeAllViews();
            // Starts collapsed to one line, which matches the down-arrow icon set above.
            moderatorTagCloud.setSingleLine(true);

            List<TagCloudView.TagItem> tagItems = new ArrayList<>();
            for (GameCircleTag tag : FollowManager.moderatorCircles) {
                TagCloudView.TagItem tagItem = new TagCloudView.TagItem();
                tagItem.setText(tag.getName());
                tagItems.add(tagItem);
            }

            // 更新UI
            moderatorTagCloud.setTags(tagItems);
            // The 500 ms delay lets the cloud lay out its tags before updateExpandButton checks
            // whether they all fit.
            moderatorTagCloud.postDelayed(() -> updateExpandButton(), 500);

            // 事件
            moderatorTagCloud.setOnTagClickListener(position -> openGameCircle(position));
        } else {
            // Logged out: the cloud is emptied and the expand button stays GONE from the reset
            // above.
            moderatorTagCloud.removeAllViews();
        }
    }

    private void updateExpandButton() {
        // If not every tag fits on the single line, the expand button is shown; otherwise it is
        // INVISIBLE.
        boolean overflowed = !moderatorTagCloud.hasAllChildrenLaidOut();
        moderatorExpandButton.setVisibility(overflowed ? View.VISIBLE : View.INVISIBLE);
    }

    private void openGameCircle(int position) {
        // The position comes from a tap on a tag. Out-of-range positions are ignored because
        // moderatorCircles may have changed since the tags were built.
        if (position >= 0 && position < FollowManager.moderatorCircles.size()) {
            GameCircleInfoActivity.startById(getActivity(),
                FollowManager.moderatorCircles.get(position).getCircleId(),
                regionCode);
        }
    }

    @Override public void onScrollChanged(int scrollY) {
    }

    @Override public void onDestroyView() {
        // Each listener is unregistered and set to null, so a second call skips it.
        if (null != mineSyncListener) {
            mineSyncListener.unregister();
            mineSyncListener = null;
        }

        if (null != accountListener) {
            accountListener.unregister();
            accountListener = null;
        }

        if (null != settingRedPointListener) {
            settingRedPointListener.unregister();
            settingRedPointListener = null;
        }

        if (null != userInfoListener) {
            userInfoListener.unregister();
            userInfoListener = null;
        }

        if (null != moderatorListener) {
            moderatorListener.unregister();
            moderatorListener = null;
        }

        // 取消预约游戏数据监听
        MyGameListReserveFragment.removeListener(this);

        // The reserve-fragment listener is removed just before this, so no reserve update reaches
        // this fragment after its view is gone.
        super.onDestroyView();
    }

    /**
     * The list argument is not used. The row is rebuilt from the static reserveGames and the
     * stored myGameData.
     */
    @Override public void onDataChanged(List<GameInfo2> list) {
        updateMyGameIcons(myGameData);
    }

    /**
     * Public entry point to rerun the MINE_INFO → profile → counts chain.
     */
    public void reloadMineData() {
        loadMineInfo();
    }

}
