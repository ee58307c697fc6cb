/*
 * Lists the moderators of one game circle, taken from the CircleDetail passed in the "CircleKey"
 * extra rather than fetched. From the list, the user can follow or unfollow a moderator and open
 * their home page. Follow state is read from FollowManager.followedUserIds, and followedLoader
 * re-renders the rows when its onChanged runs. The title-bar right button and the empty-view
 * button both start the moderator application flow: they post a click event, then open the apply
 * page, or show a tips dialog when the circle does not accept applications. Pull-to-refresh is
 * disabled and onRefresh does nothing.
 */
package com.cw.gamebox.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.adapter.FansAdapter;
import com.cw.gamebox.adapter.listener.FollowListener;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.FollowManager;
import com.cw.gamebox.listener.AsyncLoadTask;
import com.cw.gamebox.model.CircleDetail;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.ui.dialog.TipsDialog;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description : 社区版主管理
 */

public class GameCircleModeratorListActivity extends BaseActivity2 implements FollowListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set only from the launching intent. When the extra is missing it stays null, the page shows
     * only its empty view, and apply clicks open the apply page without a circle.
     */
    private CircleDetail circleDetail;

    /**
     * Written by followedLoader's onChanged with the id of a listed moderator who is followed.
     */
    private long selectedUserId = 0;
    private ListView moderatorList;
    private FansAdapter moderatorAdapter;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;

    private List<UserAccount> moderators = new ArrayList<>();

    private AsyncLoadTask followedLoader;
    private boolean pendingLoad = false;
    private boolean pendingRefresh = false;


    /**
     * 关注操作状态标识
     */
    private boolean followPending = false;

    /**
     * Kept so that a second tap can dismiss a dialog still showing before a new one is built.
     */
    private TipsDialog tipsDialog;

    private String regionCode = "0";

    //请求关注用户的region code
    private String followRegionCode = "0";

    /**
     * 启动社区用户列表页面
     */
    public static void start(final Context context, final CircleDetail mCircleDetail, final String regionCode) {
        Intent intent = new Intent(context, GameCircleModeratorListActivity.class);
        // The CircleDetail travels as a Serializable extra and is read back with getSerializable
        // in onCreate.
        intent.putExtra("CircleKey", mCircleDetail);
        if (!TextUtils.isEmpty(regionCode)) {
            intent.putExtra("regioncode", regionCode);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        setPageId("72");
        setRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        setCloseButtonVisibility(View.GONE);
        setRightButtonVisibility(View.VISIBLE);
        setTitle("版主成员");
        setRightText("申请版主");
        setRightTextColor(this.getResources().getColor(R.color.public_color_yellow));
        //加载用户关注列表
        followedLoader = new AsyncLoadTask(this) {
            @Override
            public void onChanged() {
                //获取关注列表
                if (null != moderators && moderators.size() > 0) {
                    // Walks moderators from the end and stops at the first one found in
                    // followedUserIds, so selectedUserId becomes the followed moderator nearest
                    // the bottom. For example, moderator ids 5, 7, 9 with followed ids {5, 7} give
                    // 7. If none match, selectedUserId keeps its earlier value.
                    for (int i = moderators.size() - 1; i >= 0; i--) {
                        boolean isFind = false;
                        if (FollowManager.followedUserIds != null && FollowManager.followedUserIds.size() > 0) {
                            for (Integer followId : FollowManager.followedUserIds) {
                                if (followId.intValue() == moderators.get(i).getUserId()) {
                                    selectedUserId = followId.intValue();
                                    isFind = true;
                                    break;
                                }
                            }
                        }
                        if (isFind) break;
                    }
                }
                // Refreshing the adapter lets the follow buttons reflect the current
                // FollowManager.followedUserIds.
                if (moderatorAdapter != null) {
                    moderatorAdapter.notifyDataSetChanged();
                }
            }
        };
        // Paired with unregister in onDestroy, which also nulls the field.
        followedLoader.register();

        // The views must exist before the extras are read, since updateModerators and the empty
        // view below use them.
        initEmptyAndList();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
                regionCode = bundle.getString("regioncode");
            }
            if (bundle.containsKey("CircleKey")) {
                circleDetail = (CircleDetail) bundle.getSerializable("CircleKey");
            }
        }
        // Without a CircleDetail the list stays empty and only the empty view is shown.
        if (circleDetail != null) {
            updateModerators(circleDetail.getModerators());
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (followedLoader != null) {
            followedLoader.unregister();
            followedLoader = null;
        }
        super.onDestroy();
    }

    protected void onTitleClick() {
    }

    @Override
    protected void onBackClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        closePage();
    }

    protected void onLeftExtraClick() {
    }

    protected void onRightIconClick() {
    }

    @Override
    protected void onRightButtonClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // Without a circle, the click is reported with id 0 and opens the apply page with no
        // circle. With a circle, its id is reported and getApplyModeratorState decides: 1 opens
        // the apply page for that circle, and any other value shows the tips dialog.
        if (circleDetail == null || circleDetail.getCircle() == null) {
            // 进入版主申请前，上报
            BaseActivity.postButtonEvent(this, "72", "版主成员-申请版主|0", regionCode);
            ApplyModeratorActivity.launch(this, regionCode);
        } else {
            int circleId = circleDetail.getCircle().getId();
            // 进入版主申请前，上报
            BaseActivity.postButtonEvent(this, "72", "版主成员-申请版主|" + circleId, regionCode);
            int applyPass = circleDetail.getCircle().getApplyModeratorState();
            if (applyPass == 1) {
                ApplyModeratorActivity.launchWithCircle(this, circleId, regionCode);
            } else {
                // A dialog from an earlier tap that is still on screen is dismissed first, so only
                // one is shown.
                if (tipsDialog != null && tipsDialog.isShowing()) {
                    tipsDialog.dismiss();
                }
                tipsDialog = null;
                tipsDialog = new TipsDialog(GameCircleModeratorListActivity.this,
                        getString(R.string.tips_title), "本社区暂不支持申请版主，请尝试其他社区。",
                        "朕知道了", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm(Dialog v) {
                        if (v != null && v.isShowing()) {
                            v.dismiss();
                        }

                    }

                    @Override
                    public void onCancel(Dialog v) {
                        if (v != null && v.isShowing()) {
                            v.dismiss();
                        }
                    }
                });
                tipsDialog.show();
            }
        }
    }

    private void initEmptyAndList() {
        emptyView = findViewById(R.id.list_empty);
        TextView tipsText = (TextView) findViewById(R.id.list_empty_tips);
        tipsText.setText("暂无版主成员");
        View ranking = findViewById(R.id.list_empty_btn);
        ranking.setVisibility(View.VISIBLE);
        ranking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as onRightButtonClick, reached from the empty view's button.
                if (circleDetail == null || circleDetail.getCircle() == null) {
                    // 进入版主申请前，上报
                    BaseActivity.postButtonEvent(GameCircleModeratorListActivity.this, "72", "版主成员-申请版主|0", regionCode);
                    ApplyModeratorActivity.launch(GameCircleModeratorListActivity.this, regionCode);
                } else {
                    int circleId = circleDetail.getCircle().getId();
                    // 进入版主申请前，上报
                    BaseActivity.postButtonEvent(GameCircleModeratorListActivity.this, "72", "版主成员-申请版主|" + circleId, regionCode);
                    int applyPass = circleDetail.getCircle().getApplyModeratorState();
                    if (applyPass == 1) {
                        ApplyModeratorActivity.launchWithCircle(GameCircleModeratorListActivity.this, circleId, regionCode);
                    } else {
                        if (tipsDialog != null && tipsDialog.isShowing()) {
                            tipsDialog.dismiss();
                        }
                        tipsDialog = null;
                        tipsDialog = new TipsDialog(GameCircleModeratorListActivity.this,
                                getString(R.string.tips_title), "本社区暂不支持申请版主，请尝试其他社区。",
                                "朕知道了", new TipsDialog.TipsDialogListener() {
                            @Override
                            public void onConfirm(Dialog v) {
                                if (v != null && v.isShowing()) {
                                    v.dismiss();
                                }
                            }

                            @Override
                            public void onCancel(Dialog v) {
                                if (v != null && v.isShowing()) {
                                    v.dismiss();
                                }
                            }
                        });
                        tipsDialog.show();
                    }
                }
            }
        });


        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);
        // The moderator list comes only from the intent, so pull-to-refresh is turned off.
        refreshLayout.setEnabled(false);
        moderatorList = (ListView) findViewById(R.id.user_list);
        // updateModerators fills this same list instance in place before notifying the adapter.
        moderatorAdapter = new FansAdapter(moderators, this);
        moderatorList.setAdapter(moderatorAdapter);
    }

    private void followUser(final long userId, final int flag) {
        // A logged-out user is sent to login and no request is made.
        if (UserSession.isLoggedOut(this)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, followRegionCode);
        } else {
            // Only one follow request runs at a time. Taps while one is pending are ignored until
            // either callback clears the flag.
            if (followPending) return;
            followPending = true;
            Map<String, String> param = new HashMap<String, String>();
            param.put("followid", Long.toString(userId));
            // flag 1 follows and -1 unfollows, as chosen by onFollowClick.
            param.put("flag", Integer.toString(flag));
            // followRegionCode is assigned only at its declaration, so follow requests, login and
            // the home page all use "0", not the regionCode from the intent.
            param.put("regioncode", followRegionCode);
            HttpClient.request(this, ApiUrls.FOLLOW_USER, param, new ResponseCallback() {
                @Override
                public void onSuccess(Object o, String message) {
                    // FollowManager is refreshed only on success; a failure shows the server
                    // message and changes no follow state here.
                    FollowManager.refresh(GameCircleModeratorListActivity.this);
                    if (flag == 1) {
                        GameBoxApplication.showToast("关注成功！");
                    } else if (flag == -1) {
                        GameBoxApplication.showToast("取关成功！");
                    }
                    followPending = false;
                }

                @Override
                public void onFailure(int resultCode, boolean hasResult, int errorCode, String errorMsgInfo) {
                    if (hasResult) {
                        GameBoxApplication.showToast(errorMsgInfo);
                    }
                    followPending = false;
                }
            });
        }
    }

    @Override
    public void onFollowClick(UserAccount user) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // Follow state comes from FollowManager.followedUserIds, not from the user object. Any match
        // means this click unfollows.
        boolean isFound = false;
        //获取关注列表
        if (FollowManager.followedUserIds != null && FollowManager.followedUserIds.size() > 0) {
            for (Integer followId : FollowManager.followedUserIds) {
                if (followId.intValue() == user.getUserId()) {
                    isFound = true;
                }
            }
        }
        if (isFound) {//已关注
            followUser(user.getUserId(), -1);
        } else {//未关注
            followUser(user.getUserId(), 1);
        }
    }

    @Override
    public void onUserClick(UserAccount user) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        UserHomepageActivity.launch(this, user.getUserId(), followRegionCode);
    }

    private void updateModerators(List<UserAccount> results) {
        moderators.clear();
        // results must not be null, since addAll reads it; an empty list shows the empty view.
        moderators.addAll(results);
        moderatorAdapter.notifyDataSetChanged();
        if (moderators.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
    }
}
