/*
 * Shows one tab of gift packs in a swipe-refreshable, paged list and lets the user claim a pack.
 * Server pages flow from requestGiftPacks through onListLoaded into the shared giftPacks list that
 * the adapter draws. After each load, firstId and lastId are set from the two ends of that list
 * and become the base id of the next refresh or load-more request. The refreshing and loadingMore
 * flags are set before a request and cleared by its callback, which keeps the scroll listener from
 * starting a second page while one is pending. Claiming runs receiveGiftPack, then
 * handleReceiveResult, then a popup that reports back through onSelected, while onResume re-syncs
 * or reloads when the logged-in account may have changed.
 */
package com.cw.gamebox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.adapter.GiftPackAdapter2;
import com.cw.gamebox.adapter.GiftPackListener;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.example.ewansocialsdk.util.StringUtils;
import com.cw.gamebox.common.ViewUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.GameUtils;
import com.cw.gamebox.model.GiftPack;
import com.cw.gamebox.model.GiftRecord;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.GiftPackListResult;
import com.cw.gamebox.ui.GiftPackInfoActivity;
import com.cw.gamebox.ui.GiftPackReceivePopupActivity;
import com.cw.gamebox.ui.GiftPackSelectListener;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 礼包    主页标签
 */
public class TabGiftPackItemFragment extends GameTabItemBaseFragment implements View.OnClickListener, GiftPackListener,
        GiftPackSelectListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set from comparing a page's size with the server's maxCount; while true, the scroll listener
     * never asks for another page, and it also picks the footer text.
     */
    private boolean noMoreData = false; //是否还有更多
    private SwipeRefreshLayout refreshLayout;
    private GiftPackAdapter2 adapter;
    private List<GiftPack> giftPacks = new ArrayList<>();
    /**
     * Id of the first item after the latest load, used as the base id of every refresh; stays 0
     * until the list has items.
     */
    private long firstId = 0;
    /**
     * Id of the last item, used as the base id of load-more; 0 means nothing has loaded yet, so
     * loadMore only stops the spinner.
     */
    private long lastId = 0;
    /**
     * True from refreshList until its request's callback, or the not-ready path, clears it; blocks
     * load-more meanwhile.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;
    /**
     * Replaced by the info string of each successful list response; sent when claiming and passed
     * to the detail and login screens.
     */
    private String serverRegion = "0";
    private TextView footerTextView;
    private View errorLayout;
    private View footerView;
    /**
     * False until the first onResume, so that first resume only records the account instead of
     * comparing.
     */
    private boolean resumed = false;
    private PublicLoadingDialog loadingDialog;
    /**
     * User id seen at the last resume; comparing it with the current id tells whether the user
     * logged in, logged out or switched account.
     */
    private String cachedAccountId;
    /**
     * Set as soon as the first load is scheduled, not when it runs, so repeated loadData calls
     * queue no more loads; onResume also waits for it.
     */
    private boolean initialized = false;


    @Override
    public void loadData() {
        super.loadData();
        if (!initialized) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The 200 ms delay means the fragment may be detached by now, and getView
                    // would then be null; tab 0 never loads.
                    if (tabIndex != 0 && getActivity() != null && getView() != null) {
                        refreshList(firstId, tabIndex);
                        // Both progress views are hidden again by finishRefresh once the request
                        // ends.
                        TabGiftPackItemFragment.this.getView().findViewById(R.id.refresh_progress_layout).setVisibility(View.VISIBLE);
                        TabGiftPackItemFragment.this.getView().findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
                    }
                }
            }, 200);
            initialized = true;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateContentView(inflater, container, savedInstanceState, R.layout.fragment_game_item_giftpack);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        // Checks run 500 ms later and only from the second resume on, and only after loadData has
        // scheduled the first load.
        if (resumed && initialized) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // No user now and none before, so the list is left as it is.
                    if (UserSession.isLoggedOut(getActivity()) && StringUtils.isEmpty(cachedAccountId)) {
                        //不做操作
                    } else if (cachedAccountId != null && UserSession.getUserId(getActivity()) != null) {
                        // Reached only when both the cached and the current id are non-null, so
                        // equal ids mean the same account came back.
                        if (cachedAccountId.equals(UserSession.getUserId(TabGiftPackItemFragment.this.getActivity()))) {
                            //未切换帐号
                            boolean needRefresh = false;
                            // Same account: copy code, remaining count and status from
                            // GameBoxApplication.getGameList() onto matching ids, and
                            // redraw only if one matched.
                            if (TabGiftPackItemFragment.this.giftPacks != null) {
                                for (GiftPack allGiftPack : TabGiftPackItemFragment.this.giftPacks) {
                                    for (GiftPack item : GameBoxApplication.getGameList()) {
                                        if (allGiftPack.getGiftPackId() == item.getGiftPackId()) {
                                            allGiftPack.setPackCode(item.getPackCode());
                                            allGiftPack.setExpNums(item.getExpNums());
                                            allGiftPack.setStatus(item.getStatus());
                                            needRefresh = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (needRefresh) {
                                adapter.notifyDataSetChanged();
                            }

                        } else {
                            //切换帐号
                            if (tabIndex != 0) {
                                // Another account is now logged in, so its list is rebuilt from
                                // scratch; both ids reset to 0 so the refresh starts from base 0.
                                giftPacks.clear();
                                adapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(true);
                                firstId = 0;
                                lastId = 0;
                                refreshList(firstId, tabIndex);
                            }
                        }

                    } else {
                        //登录状态变化
                        if (tabIndex != 0) {
                            // Exactly one of the two ids is null here, meaning a login or a logout
                            // happened while away, so the list is reloaded as for a switch.
                            giftPacks.clear();
                            adapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(true);
                            firstId = 0;
                            lastId = 0;
                            refreshList(firstId, tabIndex);
                        }
                    }

                    // Updated after every check, so the next resume compares against this one.
                    cachedAccountId = UserSession.getUserId(getActivity());
                }
            }, 500);

        } else
            cachedAccountId = UserSession.getUserId(getActivity());
        resumed = true;
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Refreshes from the current firstId rather than 0; used by the retry button after a failed
     * load.
     */
    public void reload() {
        if (tabIndex != 0) {
            refreshLayout.setRefreshing(true);
            refreshList(firstId, tabIndex);
        }
    }


    private void initViews() {
        //未有网络显示
        errorLayout = getView().findViewById(R.id.errornet_layout);
        getView().findViewById(R.id.errornet_btn).setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);
        ListView listView = (ListView) getView().findViewById(R.id.giftpack_list);
        // Adds the loading footer only when the list has no footer yet, so a second call leaves a
        // single footer.
        if (listView.getFooterViewsCount() == 0) {
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_public_list_loading, null);
            footerTextView = (TextView) footerView.findViewById(R.id.footer_loading_txt);
            listView.addFooterView(footerView);
        }

        // The adapter draws the same giftPacks list this fragment mutates, so each change is
        // followed by notifyDataSetChanged.
        adapter = new GiftPackAdapter2(giftPacks, true, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> openGiftPackInfo(adapter.getGiftPack(position)));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 30 rows in total, first visible 18, 5 visible leaves 7 below, fewer
                // than 9, so the next page is requested.
                boolean readyLoadMore = !loadingMore && !refreshing && !noMoreData
                        && totalItemCount != 2 && totalItemCount - firstVisibleItem - visibleItemCount < 9; //剩余未显示的子项少于9个时加载更多
                if (readyLoadMore) {
                    loadMore();
                }
            }
        });
    }

    /**
     * 刷新首页
     */
    private void refreshList(long baseId, int modelId) {
        // Setting the flag before the request blocks load-more until finishRequest clears it, on
        // success and failure alike.
        refreshing = true;
        requestGiftPacks(baseId, modelId, LoadType.REFRESH);
    }

    private void loadMoreList(long baseId, int modelId) {
        loadingMore = true;
        requestGiftPacks(baseId, modelId, LoadType.LOADMORE);
    }


    private void finishRefresh() {
        if (getActivity() == null || getView() == null) {
            return;
        }

        // Callers clear refreshing first, so the swipe spinner and both progress views are hidden
        // here.
        if (!refreshing) {
            refreshLayout.setRefreshing(false);
            getView().findViewById(R.id.refresh_progress_layout).setVisibility(View.GONE);
            ViewUtils.hideProgress(getView().findViewById(R.id.refresh_progress));
        }

    }


    private void finishLoadMore() {
        if (getActivity() == null || getView() == null) {
            return;
        }

        if (!loadingMore) {
            // Load-more shows no own spinner here; it only stops the swipe spinner.
            refreshLayout.setRefreshing(false);
        }
    }

    private void onListLoaded(GiftPackListResult listData) {
        if (getActivity() == null || getView() == null) {
            return;
        }

        // A response without a list leaves the list, the ids and the footer unchanged.
        if (listData.getList() == null || listData.getList().getList() == null) {
            return;
        }

        footerView.setVisibility(View.VISIBLE);

        // Example: a load-more page of 10 when maxCount is 27 sets noMoreData, so no further page
        // is requested.
        if (listData.getList().getLoadType().equals(LoadType.LOADMORE)) {
            noMoreData = listData.getList().getList().size() < listData.getList().getMaxCount();
            giftPacks.addAll(listData.getList().getList());
        } else if (listData.getList().getLoadType().equals(LoadType.REFRESH)) {

            // A short refresh page is treated as newer items: 40 shown plus 5 returned gives 45,
            // keeping the old rows; noMoreData is set only if the list was empty.
            if (listData.getList().getList().size() < listData.getList().getMaxCount()) {
                if (giftPacks.size() == 0) {
                    noMoreData = true;
                }
            } else {
                // A full refresh page replaces the whole list, and paging restarts from its last
                // item with noMoreData cleared.
                giftPacks.clear();
                if (giftPacks.size() == 0) {
                    noMoreData = false;
                }

            }

            giftPacks.addAll(0, listData.getList().getList());
        }

        footerTextView.setText(noMoreData ? R.string.string_footer_no_more : R.string.string_footer_loading);

        // Both ends are recomputed after every load, so the next refresh and load-more use the new
        // first and last ids.
        if (giftPacks.size() > 0) {
            firstId = giftPacks.get(0).getGiftPackId();
            lastId = giftPacks.get(giftPacks.size() - 1).getGiftPackId();
        } else {
            // An empty list gets the no-data footer text instead of the loading or no-more text.
            footerTextView.setText(R.string.string_footer_no_date);
        }

        adapter.notifyDataSetChanged();
    }


    private void handleReceiveResult(GiftRecord result) {
        if (getActivity() == null || getView() == null) {
            return;
        }

        // Status 0 and 7 show a toast, the listed statuses open the popup, and any other status
        // does nothing.
        switch (result.getStatus()) {
            case 0: {//领取失败
                String title = result.getInfo() == null ? "领取失败" : result.getInfo();
                GameBoxApplication.showToast(title);
                break;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8: {
                // Registers this fragment so the popup's outcome comes back through onSelected.
                GiftPackReceivePopupActivity.setResultListener(this);
                Intent intent = new Intent(getActivity(), GiftPackReceivePopupActivity.class);
                intent.putExtra("GiftPackReceiveKey", result);
                startActivity(intent);
                break;
            }
            case 7://账号锁定
                String title = result.getInfo() == null ? "您的帐号被锁定" : result.getInfo();
                GameBoxApplication.showToast(title);
                break;
        }
    }

    /**
     * 拉取礼包列表数据
     */
    private void requestGiftPacks(long baseId, int modelId, final LoadType loadType) {
        // Requests go out only when the application's init state is 1; otherwise MainActivity is
        // told via isInitReady(false) and the flag is cleared so paging does not stay blocked.
        if (GameBoxApplication.getInstance().getInitState() == 1) {
            Map<String, String> params = new HashMap<>();
            // The base id is firstId for a refresh and lastId for load-more; actiontype carries
            // the direction from loadType.value.
            params.put("giftpackid", String.valueOf(baseId));
            params.put("tagid", "0");
            params.put("actiontype", Integer.toString(loadType.value));
            params.put("appid", "0");
            params.put("maxcount", Integer.toString(27));
            params.put("words", "");
            params.put("position", "2");
            params.put("modelid", Integer.toString(modelId));
            // regionCode comes from the base fragment and is distinct from serverRegion, which
            // this response replaces.
            params.put("regioncode", regionCode);

            HttpClient.request(getActivity(), ApiUrls.GIFTPACK_LIST, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object obj, String info) {
                    // Flags are cleared first so a later request can start even when the result is
                    // not a JSONObject.
                    finishRequest();
                    // The returned info string becomes the region for later claims and detail
                    // screens.
                    serverRegion = info;
                    if (obj instanceof JSONObject) {
                        GiftPackListResult listData = new GiftPackListResult((JSONObject) obj);
                        onListLoaded(listData);
                    }
                }

                @Override
                public void onFailure(int sessionStatus, boolean isTips, int error, String errorMsg) {
                    finishRequest();


                    LogUtil.e("TabGiftPackItemFragment", errorMsg);
                    if (isTips)
                        GameBoxApplication.showToast(errorMsg);
                    // The network error layout replaces the list only when nothing is shown;
                    // otherwise the loaded rows stay visible.
                    if (giftPacks.size() == 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }

                // Clears only the flag matching this request's load type, then hides that type's
                // spinner.
                private void finishRequest() {
                    if (loadType.equals(LoadType.REFRESH)) {
                        refreshing = false;
                        finishRefresh();
                    } else if (loadType.equals(LoadType.LOADMORE)) {
                        loadingMore = false;
                        finishLoadMore();
                    }
                }
            });
        } else {
            ((MainActivity) getActivity()).isInitReady(false);
            if (loadType.equals(LoadType.REFRESH)) {
                refreshing = false;
                finishRefresh();
            } else if (loadType.equals(LoadType.LOADMORE)) {
                loadingMore = false;
                finishLoadMore();
            }
        }
    }


    /**
     * 领取礼包
     */
    private void receiveGiftPack(long giftPackId) {
        Map<String, String> params = new HashMap<>();
        // Uses the region from the last successful list response, still "0" if none has arrived.
        params.put("regioncode", serverRegion);
        params.put("giftpackid", Long.toString(giftPackId));
        params.put("validcode", "");
        params.put("changecode", "");

        // Any dialog from an earlier claim is cancelled so only one loading dialog is shown.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }

        loadingDialog = new PublicLoadingDialog(getContext());
        loadingDialog.show();
        HttpClient.request(getActivity(), ApiUrls.RECEIVE_GIFTPACK, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj, String info) {
                finishRequest();
                if (obj instanceof JSONObject) {
                    GiftRecord result = new GiftRecord((JSONObject) obj);
                    handleReceiveResult(result);
                }

            }

            @Override
            public void onFailure(int sessionStatus, boolean isTips, int error, String errorMsg) {
                finishRequest();

                LogUtil.e("TabGiftPackItemFragment", errorMsg);
                if (isTips)
                    GameBoxApplication.showToast(errorMsg);
                else {
                    // When the server asks for no tip, a generic claim-failed toast is shown
                    // instead.
                    GameBoxApplication.showToast("领取失败,请重试");
                }
            }

            private void finishRequest() {
                // The dialog is left alone when it is not showing or the activity is gone or finishing.
                if (loadingDialog != null && loadingDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // A swipe refreshes from the newest id, so a short page is added above the current rows.
        refreshList(firstId, tabIndex);
    }

    public void loadMore() {
        // With nothing loaded, there is no last id to page from, so the spinner is simply stopped.
        if (lastId == 0) {
            refreshLayout.setRefreshing(false);
        } else {
            loadMoreList(lastId, tabIndex);
        }
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (v.getId() == R.id.errornet_btn) {
            // Hides the error layout and shows the list again before retrying.
            if (errorLayout.getVisibility() == View.VISIBLE) {
                errorLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
            reload();
        }
    }

    public void openGiftPackInfo(GiftPack game) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (game == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), GiftPackInfoActivity.class);
        // Unlike the detail opened from onGiftPackClick, this one also sets the show-game flag.
        intent.putExtra("regioncode", serverRegion);
        intent.putExtra("GiftPackinfokey", game);
        intent.putExtra("GiftPackinfoShowGamekey", true);
        getActivity().startActivity(intent);
    }

    @Override
    public void onGiftPackClick(GiftPack giftPack) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (getActivity() == null || getView() == null) {
            return;
        }

        // Stops the click when the app is not initialised; isInitReady is called with true here.
        if (!((MainActivity) getActivity()).isInitReady(true)) {
            return;
        }

        // A logged-out user is sent to login with the current region instead of claiming.
        if (UserSession.isLoggedOut(getActivity())) {
            //需要登陆
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(getActivity(), serverRegion);
            return;
        }

        // Packs that GameUtils reports as available are claimed right away; the rest open their
        // detail page.
        if (giftPack != null && GameUtils.isGiftAvailable(giftPack)) {
            receiveGiftPack(giftPack.getGiftPackId());
            return;
        }

        //进入礼包详情页
        if (giftPack != null) {
            Intent intent = new Intent(getActivity(), GiftPackInfoActivity.class);
            intent.putExtra("regioncode", serverRegion);
            intent.putExtra("GiftPackinfokey", giftPack);
            startActivity(intent);
        }
    }

    @Override
    public void onSelected(GiftRecord result) {
        // Status 1 copies the code, remaining count and status onto each matching row and passes
        // it to GameBoxApplication.addGame before redrawing.
        if (result.getStatus() == 1) {
            for (GiftPack item : giftPacks) {
                if (result.getGiftPackId() == item.getGiftPackId()) {
                    item.setPackCode(result.getPackCode());
                    item.setExpNums(result.getRemainCount());

                    item.setStatus(result.getStatus());

                    GameBoxApplication.addGame(item);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            // Any other status goes through the same handling as a direct claim result.
            handleReceiveResult(result);
        }
    }
}
