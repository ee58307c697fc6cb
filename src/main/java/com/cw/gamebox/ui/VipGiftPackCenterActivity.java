/*
 * Gift pack center screen for a logged-in user: a paged list of gift packs, a horizontal strip of
 * recommended games, and claiming a pack from the list. onCreate and onResume check the session
 * and then start two independent requests. The gift pack response drives paging, through the
 * refreshing, loadingMore, noMoreData and lastGroupId fields, and decides where the recommend view
 * sits: in the list footer or in the empty layout. Region codes returned by each response are kept
 * apart and passed on to whichever screen the user opens from that part of the page. A claim
 * result either shows the receive popup, which gets this activity as its listener, or shows a
 * toast.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.adapter.GiftPackListAdapter2;
import com.cw.gamebox.adapter.VipGiftPackCenterRecommendListRvAdapter;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.GameUtils;
import com.cw.gamebox.common.ViewUtils;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.GiftPack;
import com.cw.gamebox.model.GiftPackItem;
import com.cw.gamebox.model.GiftRecord;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;
import com.cw.gamebox.ui.helper.CustomSnapHelper;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 礼包中心页面
 */
public class VipGiftPackCenterActivity extends BaseActivity2 implements View.OnClickListener,
        VipGiftPackCenterRecommendListRvAdapter.OnItemActionListener,
        GiftPackListAdapter2.OnGiftPackItemClickListener,
        GiftPackSelectListener,
        SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "VipGiftPackCenterActivity";

    /**
     * Set only by a gift pack response, never by a failure; while true, scrolling no longer
     * triggers loadMoreIfNeeded.
     */
    private boolean noMoreData = false;
    private String userId;
    private GiftPackListAdapter2 giftPackAdapter;
    private List<GiftPackItem> giftPackGroups = new ArrayList<GiftPackItem>();
    private VipGiftPackCenterRecommendListRvAdapter recommendAdapter;
    private List<GameInfo2> recommendGames = new ArrayList<GameInfo2>();
    private View footerView;
    private TextView footerText;
    private View recommendView;
    private TextView recommendTitle;
    private RecyclerView recommendRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Raised by refreshGiftPacks and lowered in the request callback; while either flag is true,
     * the scroll listener starts no further page request.
     */
    private boolean refreshing = false;
    /**
     * Raised by loadMoreGiftPacks and lowered in the request callback; this keeps repeated
     * onScroll calls from sending the same page request twice.
     */
    private boolean loadingMore = false;
    private LinearLayout emptyView;
    private FrameLayout emptyLayout;
    /**
     * Paging cursor: the appId of the last loaded group, sent as "appid" on the next load-more. 0
     * means nothing is loaded yet, and then no load-more request is sent.
     */
    private int lastGroupId = 0;
    private PublicLoadingDialog loadingDialog;
    /**
     * Region code taken from the launching intent, sent with both list requests; stays "0" when no
     * code was given.
     */
    private String regionCode = "0";
    /**
     * Region code returned by the gift pack list request, used for claiming and for every
     * gift-related screen opened from here.
     */
    private String giftPackRegionCode = "0";
    /**
     * Region code returned by the recommend request, used only when opening a game from the
     * recommend strip.
     */
    private String recommendRegionCode = "0";
    /**
     * False only until the first onResume completes, so that pass (right after onCreate) never
     * closes the page.
     */
    private boolean resumed = false;

    /**
     * The pageId goes into the "regioncode" extra only when non-empty; otherwise onCreate keeps
     * the default "0".
     */
    public static void start(Context context, String pageId) {
        Intent intent = new Intent(context, VipGiftPackCenterActivity.class);
        if (!TextUtils.isEmpty(pageId)) {
            intent.putExtra("regioncode", pageId);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giftpack_center);

        setPageId("66");
        setTitleVisibility(View.GONE);
        initViews();

        // A present but null "regioncode" extra is ignored, so regionCode is never null when the
        // requests build their params.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("regioncode")) {
            if (bundle.getString("regioncode") != null) {
                regionCode = bundle.getString("regioncode");
            }
        }

        // Without a logged-in user, no request is made here; the login screen opens and onResume
        // handles the return.
        userId = UserSession.getUserId(this);
        if (TextUtils.isEmpty(userId)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, regionCode);
        } else {
            // Both requests run at the same time; only the gift pack callback hides this progress
            // view, through finishRefresh.
            findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(true);
            refreshGiftPacks();
            requestRecommendGames();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 用户登录状态切换时自动刷新
        if (!userId.equals(UserSession.getUserId(this))) {
            // A different user id was seen on resume: go to login if the session is now logged
            // out, otherwise reload both lists for the new account.
            if (UserSession.isLoggedOut(this)) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, regionCode);
            } else {
                findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(true);
                refreshGiftPacks();
                requestRecommendGames();
            }
            // Stored after the branch so the next onResume compares against the account that was
            // current on this pass.
            userId = UserSession.getUserId(this);
        } else {
            // resumed表示不是第一次
            if (resumed) {
                // 返回后仍需登录时离开页面
                if (UserSession.isLoggedOut(this)) {
                    // The user came back from elsewhere, such as the login screen opened in
                    // onCreate, still not logged in, so the page is left.
                    closePage();
                }
            }
        }
        // Set last so that the resume right after onCreate never reaches the closePage branch
        // above.
        resumed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        setCloseButtonVisibility(View.GONE);
        setRightButtonVisibility(View.GONE);

        emptyLayout = (FrameLayout) findViewById(R.id.recommend_layout);
        emptyView = (LinearLayout) findViewById(R.id.giftpack_list_empty);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        // 礼包列表
        ListView giftPackList = (ListView) findViewById(R.id.giftpack_list);
        LayoutInflater inflater = LayoutInflater.from(this);
        // 列表头部
        View headerView = inflater.inflate(R.layout.header_giftpack_center_list, null);
        // The header and footer count as list rows, so totalItemCount in onScroll includes them.
        giftPackList.addHeaderView(headerView);

        // 加载完成或无更多数据对view
        footerView = inflater.inflate(R.layout.footer_public_list_loading, null);
        footerText = (TextView) footerView.findViewById(R.id.footer_loading_txt);
        // Footer text toggles between loading and no-more; the recommend view may later be added
        // inside this footer.
        giftPackList.addFooterView(footerView);

        // 推荐
        recommendView = inflater.inflate(R.layout.view_giftpack_center_recommend, null);
        recommendTitle = (TextView) recommendView.findViewById(R.id.recommend_title);
        recommendRecyclerView = (RecyclerView) recommendView.findViewById(R.id.recommend_recyclerview);
        recommendAdapter = new VipGiftPackCenterRecommendListRvAdapter(recommendGames, this);
        recommendRecyclerView.setAdapter(recommendAdapter);


        // 横向排列
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // With a horizontal layout manager and a snap helper, the recommend cards scroll sideways
        // and settle on a card.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendRecyclerView.setLayoutManager(linearLayoutManager);
        // 弹性
        CustomSnapHelper mSnapHelper = new CustomSnapHelper();
        mSnapHelper.attachToRecyclerView(recommendRecyclerView);
        recommendAdapter.notifyDataSetChanged();

        // 礼包列表界面
        giftPackAdapter = new GiftPackListAdapter2(giftPackGroups, this);

        // 设置列表数据适配
        giftPackList.setAdapter(giftPackAdapter);

        // Infinite scroll: a load-more starts when the list is near its end and no request or
        // end-of-data state blocks it.
        giftPackList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!loadingMore && !refreshing) {
                    if (!noMoreData) {
                        // Fires when fewer than 3 rows remain below the visible window; e.g. total
                        // 10, first visible 4, visible 4 gives 10-4-4=2, which is under 3, so a
                        // load starts.
                        if (totalItemCount != 1 && totalItemCount - firstVisibleItem - visibleItemCount < 3) {
                            loadMoreIfNeeded();
                        }
                    }
                }
            }
        });
    }

    /**
     * A refresh clears the shown data first and asks from appid 0, so the reply rebuilds the whole
     * list.
     */
    private void refreshGiftPacks() {
        giftPackGroups.clear();
        giftPackAdapter.notifyDataSetChanged();
        refreshing = true;
        requestGiftPacks(0, LoadType.REFRESH);
    }

    /**
     * afterId is the appId of the last loaded group; the server is asked for the groups after it.
     */
    private void loadMoreGiftPacks(int afterId) {
        loadingMore = true;
        requestGiftPacks(afterId, LoadType.LOADMORE);
    }

    /**
     * Only stops the swipe spinner once the load-more flag has been lowered by the request
     * callback.
     */
    private void finishLoadMore() {
        if (!loadingMore) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Clears both the swipe spinner and the full-page progress shown by onCreate and onResume, but
     * only after the refresh flag drops.
     */
    private void finishRefresh() {
        if (!refreshing) {
            refreshLayout.setRefreshing(false);
            ViewUtils.hideProgress(findViewById(R.id.refresh_progress));
        }
    }

    /**
     * 处理礼包列表show
     */
    private void handleGiftPackList(GameListResponse.GiftPackListResponse response) {
        // A malformed or empty response skips list updates, but the empty-versus-filled handling
        // below still runs on the current data.
        if (response != null && response.getList() != null && response.getList().getList() != null) {
            if (response.getReceiveResult() != null) {
                handleReceiveResult(response.getReceiveResult());
            }
            footerView.setVisibility(View.VISIBLE);

            List<GiftPackItem> items = response.getList().getList();
            // Load-more appends; a short page ends paging. E.g. 3 items against a max count of 5
            // sets noMoreData to true.
            if (response.getList().getLoadType().equals(LoadType.LOADMORE)) {
                noMoreData = items.size() < response.getList().getMaxCount();
                giftPackGroups.addAll(items);
            } else if (response.getList().getLoadType().equals(LoadType.REFRESH)) {
                // Refresh: a short page with an empty list marks the end; a full page replaces
                // existing data and re-enables paging.
                if (items.size() < response.getList().getMaxCount()) {
                    // 返回数量少于请求数，无更多数据
                    if (giftPackGroups.size() == 0) {
                        noMoreData = true;
                    }
                } else {
                    // 返回满页，清空已有数据
                    giftPackGroups.clear();
                    noMoreData = false;
                }
                // 获取的最新数据放置于最前
                giftPackGroups.addAll(0, items);
            }

            // 加载完成或无更多数据对view
            footerText.setText(noMoreData ? R.string.string_footer_no_more : R.string.string_footer_loading);

            // Refreshes the gift pack list once, after the data and the footer text have both been
            // updated.
            giftPackAdapter.notifyDataSetChanged();
        }

        if (giftPackGroups.size() > 0) {
            // Becomes the cursor for the next load-more; with groups present, the empty view is
            // hidden.
            lastGroupId = giftPackGroups.get(giftPackGroups.size() - 1).getAppId();
            emptyView.setVisibility(View.GONE);
            if (noMoreData) {
                // 在列表底部显示推荐
                if (footerView instanceof ViewGroup) {
                    // A View can have only one parent, so it is detached before being added to the
                    // footer; otherwise addView would throw.
                    if (recommendView.getParent() != null) {
                        ((ViewGroup) recommendView.getParent()).removeView(recommendView);
                    }
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((ViewGroup) footerView).addView(recommendView, params);
                    footerText.setVisibility(View.GONE);
                }
            }
        } else {
            // No groups: the recommend view moves from the footer into the empty layout, shown
            // with the empty view.
            if (recommendView.getParent() != null) {
                ((ViewGroup) recommendView.getParent()).removeView(recommendView);
            }
            footerText.setText(R.string.string_footer_no_date);
            emptyView.setVisibility(View.VISIBLE);
            emptyLayout.addView(recommendView);
        }
    }

    /**
     * 处理推荐游戏列表显示
     */
    private void handleRecommendList(GameListResponse.GameListResult response) {
        // Replaces the recommend list only on a well-formed response; a bad response leaves the
        // earlier games in place.
        if (response != null && response.getList() != null && response.getList().getList() != null) {
            recommendGames.clear();
            recommendGames.addAll(0, response.getList().getList());
            recommendAdapter.notifyDataSetChanged();
        }
        // The view is hidden whenever no games are held, wherever it is currently attached.
        if (recommendGames.isEmpty()) {
            recommendView.setVisibility(View.GONE);
        } else {
            recommendView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理礼包领取结果
     */
    private void handleReceiveResult(GiftRecord result) {
        // Statuses 1-6 and 8 open the receive popup; 0 and 7 show a toast, using the server info
        // text when present; any other status is ignored.
        switch (result.getStatus()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
                //领取成功弹出对话框显示领取
                GiftPackReceivePopupActivity.setResultListener(this);
                // The listener and region code are handed over through static setters before the
                // popup starts, so it can report back to onSelected.
                GiftPackReceivePopupActivity.setRegionCode(pageId);
                Intent intent = new Intent(this, GiftPackReceivePopupActivity.class);
                intent.putExtra("GiftPackReceiveKey", result);
                startActivity(intent);
                break;
            case 0:
                // A null info text falls back to a fixed claim-failed message.
                GameBoxApplication.showToast(result.getInfo() == null ? "领取失败" : result.getInfo());
                break;
            case 7:
                GameBoxApplication.showToast(result.getInfo() == null ? "您的帐号被锁定" : result.getInfo());
                break;
            default:
                break;
        }
    }

    protected void onPrepare() {
    }

    protected void onSetupViews() {
    }

    protected void onSetupListeners() {
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh only reloads the gift packs; the recommend strip is left unchanged.
        refreshGiftPacks();
    }

    public void loadMoreIfNeeded() {
        // With no cursor yet, just stop the spinner instead of requesting from appid 0.
        if (lastGroupId == 0) {
            refreshLayout.setRefreshing(false);
            return;
        }
        loadMoreGiftPacks(lastGroupId);
    }

    @Override
    public void onClick(View v) {
        // ClickGuard can reject rapid repeated clicks, so a double tap does not close or open
        // twice.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (v.getId() == R.id.btn_public_topbar_back || v.getId() == R.id.topbar_title) {
            closePage();
        }
    }


    @Override
    protected void onBackClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        closePage();
    }

    @Override
    public void onSelected(GiftRecord result) {
        // Status 1 updates every pack with a matching id across all groups in place (status,
        // remaining count, end date) and registers it with GameBoxApplication; any other status
        // goes through handleReceiveResult.
        if (result.getStatus() == 1) {
            for (GiftPackItem item : giftPackGroups) {
                if (item == null || item.getGiftPacks() == null) {
                    continue;
                }
                for (GiftPack giftPack : item.getGiftPacks()) {
                    if (result.getGiftPackId() == giftPack.getGiftPackId()) {
                        giftPack.setStatus(result.getStatus());
                        giftPack.setExpNums(result.getRemainCount());
                        giftPack.setEndDate(result.getEndDate());
                        GameBoxApplication.addGame(giftPack);
                    }
                }
            }
            giftPackAdapter.notifyDataSetChanged();
        } else {
            handleReceiveResult(result);
        }
    }

    private void requestGiftPacks(int afterId, final LoadType loadType) {
        // Page size is fixed at 5; actiontype carries the LoadType value, so the server can tell
        // refresh from load-more.
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", regionCode);
        params.put("appid", Integer.toString(afterId));
        params.put("maxcount", "5");
        params.put("actiontype", Integer.toString(loadType.value));

        HttpClient.request(this, ApiUrls.GIFTPACK_LIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result, String regionCode) {
                // Flags are reset before parsing, so a response that is not a JSONObject still
                // ends the refresh or load state.
                onRequestFinished();

                //礼包列表返回的地区码
                giftPackRegionCode = regionCode;

                // Only a JSONObject result is parsed; anything else leaves the list and the paging
                // state as they were.
                if (result instanceof JSONObject) {
                    GameListResponse.GiftPackListResponse response = new GameListResponse.GiftPackListResponse((JSONObject) result);
                    handleGiftPackList(response);
                }
            }

            @Override
            public void onFailure(int statusCode, boolean retry, int errorId, String errorMessage) {
                onRequestFinished();

                LogUtil.e(TAG, errorMessage);
                if (retry) {
                    GameBoxApplication.showToast(errorMessage);
                }

                // On failure, the empty view reflects whatever data is still held; noMoreData is
                // left unchanged, so scrolling can retry.
                if (giftPackGroups.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            private void onRequestFinished() {
                // The captured loadType decides which flag and spinner this callback clears;
                // refresh and load-more each handle their own.
                if (loadType.equals(LoadType.REFRESH)) {
                    refreshing = false;
                    finishRefresh();
                } else if (loadType.equals(LoadType.LOADMORE)) {
                    loadingMore = false;
                    finishLoadMore();
                }
            }
        });
    }

    private void requestRecommendGames() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", regionCode);

        HttpClient.request(this, ApiUrls.RECOMMEND_GAMES, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result, String regionCode) {
                //推荐游戏返回的地区码
                recommendRegionCode = regionCode;

                // Only a JSONObject result is parsed; failures are just logged, and the recommend
                // strip keeps its previous content.
                if (result instanceof JSONObject) {
                    GameListResponse.GameListResult response = new GameListResponse.GameListResult((JSONObject) result);
                    handleRecommendList(response);
                }
            }

            @Override
            public void onFailure(int statusCode, boolean retry, int errorId, String errorMessage) {
                LogUtil.e(TAG, errorMessage);
            }
        });
    }

    private void receiveGiftPack(long giftPackId) {
        Map<String, String> params = new HashMap<String, String>();
        // The claim uses the region code from the list reply, not the one the page was opened
        // with.
        params.put("regioncode", giftPackRegionCode);
        params.put("giftpackid", Long.toString(giftPackId));
        params.put("validcode", "");
        params.put("changecode", "");

        // Any dialog from an earlier claim is cancelled first, so only one loading dialog is
        // referenced at a time.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();

        HttpClient.request(this, ApiUrls.GIFTPACK_RECEIVE, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result, String regionCode) {
                onRequestFinished();

                if (result instanceof JSONObject) {
                    GiftRecord response = new GiftRecord((JSONObject) result);
                    handleReceiveResult(response);
                }
            }

            @Override
            public void onFailure(int statusCode, boolean retry, int errorId, String errorMessage) {
                onRequestFinished();

                LogUtil.e(TAG, errorMessage);

                if (retry) {
                    GameBoxApplication.showToast(errorMessage);
                } else {
                    GameBoxApplication.showToast("领取失败,请重试");
                }
            }

            private void onRequestFinished() {
                // The dialog is cancelled only while it is showing and the activity is still
                // alive; otherwise the reference is kept.
                if (loadingDialog != null && loadingDialog.isShowing()
                        && !isDestroyedOrFinishing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        });
    }

    @Override
    public void onItemClick(GameInfo2 gameInfo) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        Intent intent = new Intent(this, GameInfoActivity.class);
        intent.putExtra("gameinfokey", gameInfo);
        //重新开一个页面，不用GiftPack的页面变量，需要用推荐游戏的变量
        intent.putExtra("regioncode", recommendRegionCode);
        startActivity(intent);
    }

    @Override
    public void onButtonClick(GameInfo2 item) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        if (item != null) {
            Intent intent = new Intent(this, GiftPackListActivity.class);
            // The pack list for the recommended game opens with a tag of "0", an empty search, and
            // the gift list region code.
            intent.putExtra("AppID", item.getAppId());
            intent.putExtra("GiftPackTagName", "0");
            intent.putExtra("GiftPackSearchWords", "");
            intent.putExtra("regioncode", giftPackRegionCode);

            startActivity(intent);
        }
    }

    @Override
    public void onGameClick(int appId) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        // Only the appId is known here, so the detail screen receives a GameInfo2 with just that
        // field set.
        GameInfo2 gameInfo = new GameInfo2();
        gameInfo.setAppId(appId);

        Intent intent = new Intent(this, GameInfoActivity.class);
        intent.putExtra("gameinfokey", gameInfo);
        // The region extra is omitted when the list reply returned no code.
        if (!TextUtils.isEmpty(giftPackRegionCode)) {
            intent.putExtra("regioncode", giftPackRegionCode);
        }
        startActivity(intent);
    }

    @Override
    public void openGiftPackList(int appId) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        Intent intent = new Intent(this, GiftPackListActivity.class);
        intent.putExtra("AppID", appId);
        intent.putExtra("GiftPackTagName", "0");
        intent.putExtra("GiftPackSearchWords", "");
        intent.putExtra("regioncode", giftPackRegionCode);
        startActivity(intent);
    }

    @Override
    public void onItemClick(GiftPack giftPack) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        if (giftPack != null) {
            Intent intent = new Intent(this, GiftPackInfoActivity.class);
            intent.putExtra("regioncode", giftPackRegionCode);
            intent.putExtra("GiftPackinfokey", giftPack);
            startActivity(intent);
        }
    }


    @Override
    public void onButtonClick(GiftPack giftPack) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        // Logged out goes to login; an available pack is claimed directly; any other non-null pack
        // opens its detail screen.
        if (UserSession.isLoggedOut(this)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, giftPackRegionCode);
        } else if (giftPack != null && GameUtils.isGiftAvailable(giftPack)) {
            receiveGiftPack(giftPack.getGiftPackId());
        } else if (giftPack != null) {
            Intent intent = new Intent(this, GiftPackInfoActivity.class);
            intent.putExtra("regioncode", giftPackRegionCode);
            intent.putExtra("GiftPackinfokey", giftPack);
            startActivity(intent);
        }
    }
}
