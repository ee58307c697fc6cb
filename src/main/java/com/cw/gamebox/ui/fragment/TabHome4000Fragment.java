/*
 * Shows a home list of content cards, filled in two stages: a card-list request returns a page of
 * ModuleBean entries, then one detail request per card fills each entry's data before the page
 * counts as finished. The page field marks a batch in flight: requestCards, refreshFirstPage and
 * loadNextPage return early while it is non-null or while refreshing or loadingMore is set, and
 * onModuleDetailLoaded clears it once every key in loadedCards is true. The first load starts from
 * onTabSelected after a 200 ms delay, later pages start from the scroll listener, and
 * pull-to-refresh starts from onRefresh. On large screens, holders are stopped or played according
 * to where each child's vertical midpoint lies, and fragment lifecycle calls are forwarded to the
 * holders of the list's current children.
 */
package com.cw.gamebox.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.config.DownloadConstants;
import com.cw.gamebox.adapter.ModuleListAdapter;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.DeviceUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.common.ViewUtils;
import com.cw.gamebox.model.AppUpdate;
import com.cw.gamebox.model.DynamicLinkInfo;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.ModuleBean;
import com.cw.gamebox.ui.WebActivity;
import com.cw.gamebox.ui.fragment.callback.JsCallback;
import com.cw.gamebox.ui.view.ModuleViewHolder;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * desc   : 首页
 */
public class TabHome4000Fragment extends Fragment implements View.OnClickListener, JsCallback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Kept across view recreation, so onCreateView inflates the layout only once per fragment
     * instance.
     */
    private View rootView = null;
    /** 列表是否已加载至底部 */
    private boolean noMore = false;
    /** 列表最后一张卡片的ID */
    private int lastCardId = 0;
    /** 可见的项目个数 */
    private int visibleCount = 0;
    /**
     * This field and visibleCount are overwritten on every onScroll callback.
     */
    private int firstVisibleItem = 0;

    private ConstraintLayout constraintLayout = null;

    /**
     * Backing list for the adapter: applyPageData appends to it or replaces its content, and
     * onModuleDetailLoaded sets data on its entries; the list passed in the activity's extras can
     * replace it.
     */
    private List<ModuleBean> modules = new ArrayList<>();

    /** 当前正在加载的卡片页 */
    private GameListResponse.CardPage page = null;
    /** 各分区数据卡片集合 */
    private List<ModuleBean> pageModules;
    /** 是否正在刷新列表 */
    private boolean refreshing = false;
    /** 是否正在加载更多 */
    private boolean loadingMore = false;
    /** 显示列表View */
    private ListView moduleList;
    /** 刷新界面View */
    private SwipeRefreshLayout refreshLayout;
    /** 列表加载更多的footer */
    private View footerView;
    /** footer文字 */
    private TextView footerText;
    /** 网络异常显示界面 */
    private View errorNetLayout;
    /** 首页列表适配器 */
    private ModuleListAdapter adapter;
    /** 列表请求返回的extend */
    private String extend = "0";
    /** 区域代码 */
    private String regionCode = "0";
    /** 浮窗按钮 */
    private ImageView buoyButton;
    /**
     * Shown and hidden together with buoyButton by the Glide listener and by the close click.
     */
    private ImageButton buoyCloseButton;

    /**
     * Inflates only on the first call and reuses rootView afterwards, detaching it from any
     * previous parent first, since Android throws IllegalStateException when a view that already
     * has a parent is added to another.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.d("TabHome4000Fragment", "onCreateView" + getId());
        if (rootView == null) {
            rootView =inflater.inflate(R.layout.fragment_home_4000, container, false);
        }
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if (parent != null) parent.removeView(rootView);
        if (rootView == null) {
            LogUtil.d("TabHome4000Fragment", "onCreateView#rootView==null");
        } else {
            LogUtil.d("TabHome4000Fragment", "onCreateView#rootView!=null");
        }
        return rootView;
    }

    /**
     * Region code from the intent: if the key is present with a non-null value, that value is
     * used; if it is present with null, "0" is kept; if it is absent, the application's regionCode
     * is used; with no extras at all, "0" is kept. Pull-to-refresh stays disabled and the progress
     * view stays visible until finishLoading re-enables and hides them. The large-screen flag set
     * at the end gates all video handling in updateVideoPlayback.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("regioncode")) {
                if (bundle.getString("regioncode") != null) {
                    regionCode= bundle.getString("regioncode");
                }
            } else {
                regionCode = GameBoxApplication.getInstance().regionCode;
            }
            if (bundle.containsKey("ModuleBeanList")) {
                modules = bundle.getParcelableArrayList("ModuleBeanList");
            }
        }
        // 初始化界面
        initViews();
        // 在请求卡片数据前已关闭刷新，请求完成后再开启刷新
        refreshLayout.setEnabled(false);
        // 显示进度动画View
        getView().findViewById(R.id.refresh_progress_layout).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
        // 判断是否为大屏
        ModuleViewHolder.isLargeScreen = DeviceUtils.isLargeScreen(getActivity());
    }

    /** 标记页面是否已恢复 */
    private boolean resumed = false;
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        resumeHolders(moduleList);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseHolders(moduleList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyHolders(moduleList);
    }

    /** 初始化页面View */
    private void initViews() {
        // 浮窗按钮
        buoyButton = getView().findViewById(R.id.home_buoy_btn);
        buoyCloseButton = getView().findViewById(R.id.home_buoy_close_btn);
        // One listener serves both buoy buttons and tells them apart by view id.
        buoyButton.setOnClickListener(buoyClickListener);
        buoyCloseButton.setOnClickListener(buoyClickListener);
        // 网络异常显示界面
        errorNetLayout = getView().findViewById(R.id.errornet_layout);
        // The retry button is routed to this fragment's onClick.
        getView().findViewById(R.id.errornet_btn).setOnClickListener(this);
        // 刷新界面
        refreshLayout = getView().findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);
        // 列表初始化界面
        moduleList = getView().findViewById(R.id.module_list);
        // 加载更多的footer
        if (footerView == null) {
            // footerView lives in a field that outlasts view recreation, so the null check keeps
            // the footer from being inflated and added to the list more than once.
            footerView = LayoutInflater.from(getContext()).inflate(R.layout.footer_public_list_loading, null);
            footerText = footerView.findViewById(R.id.footer_loading_txt);
            moduleList.addFooterView(footerView);
        }
        // 列表适配器
        adapter = new ModuleListAdapter(getActivity(), modules);
        // A new adapter is built on each call over the same modules list, so later changes to
        // modules reach the screen through notifyDataSetChanged.
        moduleList.setAdapter(adapter);
        // 列表滚动监听
        moduleList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Binding and video selection run only once scrolling comes to rest, not during touch
            // scrolling or flings.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view == null) {
                    return;
                }
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        bindVisibleItems(view);
                        break;
                }
            }

            // The firstVisibleItem parameter shadows the field of the same name, hence the
            // explicit TabHome4000Fragment.this qualifiers.
            public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCounts, int totalItemCounts) {
                // 更新当前第一条显示项目索引
                TabHome4000Fragment.this.visibleCount = visibleItemCounts;
                TabHome4000Fragment.this.firstVisibleItem = firstVisibleItem;
                // 接近底部时加载更多
                if (!loadingMore &&
                    !refreshing &&
                    !noMore &&
                    totalItemCounts != 1 &&
                    totalItemCounts - firstVisibleItem - visibleItemCounts < 3) {
                    // Fires when fewer than 3 rows remain below the visible window. For example,
                    // with 20 rows in total, first visible 15 and 4 visible, 20 - 15 - 4 = 1, so
                    // the next page is requested. A total of 1 is only the footer, so paging is
                    // skipped before anything has loaded.
                    onReachedBottom();
                }
            }
        });
    }

    /**
     * 唤醒 viewholder
     * @param listView
     */
    private void resumeHolders(AbsListView listView) {
        // The three holder methods walk only the list's current children and read the holder
        // stored under R.id.holder_tag; a child whose tag is not a ModuleViewHolder is skipped.
        if (listView == null) {
            return;
        }
        int childCount = listView.getChildCount();
        int j = 0;
        while (j < childCount) {
            View childView = listView.getChildAt(j);
            Object holder = childView.getTag(R.id.holder_tag);
            if (holder instanceof ModuleViewHolder) {
                ((ModuleViewHolder) holder).onResume();
            }
            ++j;
        }
    }

    /**
     * 暂停 viewholder
     * @param listView
     */
    private void pauseHolders(AbsListView listView) {
        // Same traversal as resumeHolders, forwarding onPause.
        if (listView == null) {
            return;
        }
        int childCount = listView.getChildCount();
        int j = 0;
        while (j < childCount) {
            View childView = listView.getChildAt(j);
            Object holder = childView.getTag(R.id.holder_tag);
            if (holder instanceof ModuleViewHolder) {
                ((ModuleViewHolder) holder).onPause();
            }
            ++j;
        }
    }

    /**
     * 销毁 viewholder
     * @param listView
     */
    private void destroyHolders(AbsListView listView) {
        // Called from onDestroy, so only holders still attached as children at that moment receive
        // onDestroy.
        if (listView == null) {
            return;
        }
        int childCount = listView.getChildCount();
        int j = 0;
        while (j < childCount) {
            View childView = listView.getChildAt(j);
            Object holder = childView.getTag(R.id.holder_tag);
            if (holder instanceof ModuleViewHolder) {
                ((ModuleViewHolder) holder).onDestroy();
            }
            ++j;
        }
    }

    /**
     * 数据绑定
     * @param listView
     */
    private void bindVisibleItems(AbsListView listView) {
        // Each child carries its adapter position under R.id.position_tag, and a child is bound
        // only when that position lies between the first and last visible positions reported by
        // the list.
        int firstItemPos = listView.getFirstVisiblePosition();
        int lastItemPos = listView.getLastVisiblePosition();
        int height = listView.getHeight();
        int childCount = listView.getChildCount();
        int j = 0;
        while (j < childCount) {
            View childView = listView.getChildAt(j);
            Object pos = childView.getTag(R.id.position_tag);
            Object holder = childView.getTag(R.id.holder_tag);
            if (pos instanceof Integer && holder instanceof ModuleViewHolder) {
                int position = (Integer) pos;
                if (firstItemPos <= position && position <= lastItemPos) {
                    ((ModuleViewHolder) holder).bind(listView, position);
                }
            }
            j++;
        }
        // Video selection runs after binding, so it sees the holders' newly bound state.
        updateVideoPlayback(listView);
    }

    /**
     * Plays at most one video on large screens, judged by each child's vertical midpoint: a child
     * counts as on screen only when 0 < midY < height. With height 1000, top -300 and bottom 200
     * give midY -50, so that video is stopped. Top 600 and bottom 1400 give midY 1000, so it is
     * stopped too, since the bound is exclusive. Top 100 and bottom 500 give midY 300, so that
     * video may play.
     */
    private void updateVideoPlayback(AbsListView listView) {
        int height = listView.getHeight();
        // Returns before the stop pass, so on other screens this method leaves playback untouched.
        if (!ModuleViewHolder.isLargeScreen) {
            return;
        }
        int j;
        // 先停止
        j = 0;
        // First pass stops every off-screen video, so it does not keep playing after its card
        // scrolls away.
        while (j < listView.getChildCount()) {
            View childView = listView.getChildAt(j);
            Object holder = childView.getTag(R.id.holder_tag);
            int midY = (childView.getTop() + childView.getBottom()) / 2;
            if (holder instanceof ModuleViewHolder) {
                ModuleViewHolder mHolder = ((ModuleViewHolder) holder);
                if (midY <= 0 || midY >= height) {
                    mHolder.stopVideo();
                }
            }
            ++j;
        }
        // 再区分播放
        boolean playedVideo = false;
        // Second pass asks the on-screen holders, in child order from the top, to tryPlayVideo and
        // stops at the first one that reports success.
        j = 0;
        while (j < listView.getChildCount()) {
            View childView = listView.getChildAt(j);
            Object holder = childView.getTag(R.id.holder_tag);
            int midY = (childView.getTop() + childView.getBottom()) / 2;
            if (holder instanceof ModuleViewHolder) {
                ModuleViewHolder mHolder = (ModuleViewHolder) holder;
                if (midY <= 0 || midY >= height) {
                } else {
                    playedVideo = mHolder.tryPlayVideo();
                    if (playedVideo) {
                        break;
                    }
                }
            }
            ++j;
        }

        // Only when no holder accepted tryPlayVideo does the third pass call playVideo on the
        // on-screen holders, again stopping at the first success.
        if (playedVideo) {
            return;
        }
        // 再强制播放
        j = 0;
        while (j < listView.getChildCount()) {
            View childView = listView.getChildAt(j);
            Object holder = childView.getTag(R.id.holder_tag);
            int midY = (childView.getTop() + childView.getBottom()) / 2;
            if (holder instanceof ModuleViewHolder) {
                ModuleViewHolder mHolder = (ModuleViewHolder) holder;
                if (midY <= 0 || midY >= height) {
                } else {
                    if (mHolder.playVideo()) {
                        return;
                    }
                }
            }
            ++j;
        }
    }

    /**
     * 数据加载完成动作
     * @param modulePage
     */
    private void onPageLoaded(final GameListResponse.CardPage modulePage) {
        // Drops responses that arrive after the fragment has lost its activity or view.
        if (getActivity() == null || getView() == null) {
            return;
        }
        // 绑定页面数据及分页属性
        applyPageData(modulePage);
        // 加载各卡片详情数据
        if (modulePage.getList() == null || modulePage.getList().getList() == null) {
            // No card list: page still holds its earlier value here, which is null because
            // requestCards sends only when page is null, so finishLoading takes its flag-reset
            // branch.
            finishLoading();
            page = null;
            pageModules = null;
            return;
        }
        // From here page is non-null, which blocks further card-list requests until every detail
        // request has answered.
        page = modulePage;
        pageModules = modulePage.getList().getList();
        if (pageModules.size() > 0) {
            // 逐个加载卡片详情
            for (int i = 0; i < pageModules.size(); i++) {
                ModuleBean module = pageModules.get(i);
                // Cards are tracked by card id, so two entries with the same id share one key, and
                // the first response for that id marks it done.
                loadedCards.put(module.getCardId(), false);
                requestCardDetail(module.getCardId(), module.getExtend());
            }
        } else {
            // 没有加载各自卡片数据的情况
            finishLoading();
            page = null;
            pageModules = null;
        }
    }

    /** 待下载的卡片及状态集合 */
    private SparseArray<Boolean> loadedCards = new SparseArray<>(2);

    /**
     * 卡片详情加载完成
     * @param cardId
     * @param data
     */
    private synchronized void onModuleDetailLoaded(int cardId, DynamicLinkInfo data){
        // Sets the detail on every module with this card id, including duplicates and entries from
        // earlier pages that share the id.
        if (modules != null && modules.size() > 0) {
            for (int i = 0; i < modules.size(); i++) {
                ModuleBean module = modules.get(i);
                if (module.getCardId() == cardId) {
                    module.setData(data);
                }
            }
        }

        // The batch is complete only when every registered card is marked true; markCardLoaded
        // runs before this method, so the current card already counts.
        boolean complete = true;
        for (int j = 0; j < loadedCards.size(); j++) {
            if (!loadedCards.valueAt(j)) {
                complete = false;
                break;
            }
        }
        if (complete) {
            // 加载完成后续操作
            finishLoading();

            // 适配器绑定数据并刷新
            adapter.notifyDataSetChanged();

            // 结束请求
            loadedCards.clear();
            // finishLoading ran while page was still set, so it could read the load type; clearing
            // page afterwards releases the guard in requestCards.
            page = null;
            pageModules = null;

            // Posted to the list so video selection runs on a later main-thread turn, after the
            // adapter change has been handed to the list.
            moduleList.post(() -> {
                refreshVideoPlayback();
            });
        }
    }

    /** 激活可以播放的视频 */
    private void refreshVideoPlayback() {
        updateVideoPlayback(moduleList);
    }

    /** 数据加载完成的后续动作 */
    private void finishLoading() {
        // Skipped once the fragment has no activity or view, which leaves refreshing and
        // loadingMore as they were. With no page, for example after a failed request or a card
        // list that has no list, both flags are cleared and the initial progress view is hidden if
        // it is still shown.
        if (getActivity() == null || getView() == null) {
            return;
        }
        if (page == null || page.getList() == null) {
            refreshing = false;
            loadingMore = false;
            // 开启滑动刷新，并关闭刷新事件
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
            if (getView().findViewById(R.id.refresh_progress_layout).getVisibility() != View.GONE) {
                // 数据加载完成后，移除进度动画view
                getView().findViewById(R.id.refresh_progress_layout).setVisibility(View.GONE);
                ViewUtils.hideProgress(getView().findViewById(R.id.refresh_progress));
            }
            return;
        }
        // A load-more ends without changing whether pull-to-refresh is enabled. A refresh
        // re-enables it, hides the progress view and rebinds the visible items. Any other load
        // type clears both flags.
        if (page.getList().getLoadType().equals(LoadType.LOADMORE)) {
            loadingMore = false;
            refreshLayout.setRefreshing(false);
        } else if (page.getList().getLoadType().equals(LoadType.REFRESH)) {
            refreshing = false;
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
            // 刷新后移除进度动画view
            getView().findViewById(R.id.refresh_progress_layout).setVisibility(View.GONE);
            ViewUtils.hideProgress(getView().findViewById(R.id.refresh_progress));
            bindVisibleItems(moduleList);
        } else {
            refreshing = false;
            loadingMore = false;
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
        }
    }

    /** 绑定下载页面数据，将分页属性绑定至adapter */
    private void applyPageData(GameListResponse.CardPage modulePage) {
        if (getActivity() == null || getView() == null) {
            return;
        }
        if (modulePage.getList() == null || modulePage.getList().getList() == null) {
            return;
        }
        // The footer becomes visible once any page that has a list arrives.
        footerView.setVisibility(View.VISIBLE);
        // 更新是否已无更多数据
        if (modulePage.getList().getLoadType().equals(LoadType.LOADMORE)) {
            // A page smaller than its maxCount is the last one. For example, maxCount 10 with 7
            // cards sets noMore, which stops onScroll from requesting more.
            if (modulePage.getList().getList().size() < modulePage.getList().getMaxCount()) {
                noMore = true;
            } else {
                noMore = false;
            }
            // 加载更多，追加数据
            this.modules.addAll(modulePage.getList().getList());
        } else if (modulePage.getList().getLoadType().equals(LoadType.REFRESH)) {
            if (modulePage.getList().getList().size() < modulePage.getList().getMaxCount()) {
                noMore = true;
            } else {
                noMore = false;
            }
            // 下拉刷新，替换数据
            this.modules.clear();
            // Refresh replaces the whole list. Other load types leave modules unchanged but still
            // update the footer and notify the adapter.
            this.modules.addAll(0, modulePage.getList().getList());
        }
        footerText.setText(noMore ? R.string.string_footer_no_more : R.string.string_footer_loading);

        // 更新当前页面最底部item的卡片ID
        if (this.modules.size() > 0) {
            // The last card id is the cursor that onReachedBottom passes to the next card-list
            // request; it keeps its old value when modules is empty.
            lastCardId = this.modules.get(this.modules.size() - 1).getCardId();
        } else {
            footerText.setText(R.string.string_footer_no_date);
        }

        // 刷新列表
        adapter.setExtend(extend);
        // The extend handed to the adapter just above was stored by the card-list success callback
        // before onPageLoaded ran, so it comes from this same response.
        adapter.notifyDataSetChanged();
    }

    /** 是否已执行过延时刷新 */
    private boolean refreshScheduled = false;
    // 从首页刷新界面
    @Override
    public void onTabSelected() {
        // refreshScheduled is set only after the delayed run finds rootView, so a selection made
        // before the view exists is retried on the next selection. Repeated selections within the
        // 200 ms window each post a runnable, but the guards in refreshFirstPage drop a second
        // request while the first is in flight.
        if (refreshScheduled)
            return;
        // 延时0.2S初始化页面
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rootView != null) {
                    LogUtil.d("TabHome4000Fragment", "doRefresh" + getId() + "#rootView!=null");
                    // 初始化请求，更新页面
                    refreshWhenReady();
                    // 显示进度动画View
                    getView().findViewById(R.id.refresh_progress_layout).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
                    refreshScheduled = true;
                } else {
                    LogUtil.d("TabHome4000Fragment", "doRefresh" + getId() + "#rootView==null");
                }
            }
        }, 200);
    }

    // 初始化请求，更新页面
    public void refreshWhenReady() {
        // Requests data only when getInitState returns 1; otherwise the call does nothing, and
        // that includes the buoy.
        GameBoxApplication application = GameBoxApplication.getInstance();
        int status = application.getInitState();
        if (status == 1) {
            // 在请求卡片数据前已关闭刷新，请求完成后再开启刷新
            refreshLayout.setEnabled(false);
            // 加载数据
            refreshFirstPage();
            // 查看是否有浮窗数据并显示
            showBuoy();
        }
    }

    private void showBuoy() {
        GameBoxApplication app = GameBoxApplication.getInstance();
        AppUpdate.BuoyItem buoyItem = app.getBuoyItem();
        // The buoy needs status 1 plus a non-empty image URL and link; if any is missing, the
        // buttons are left as they are.
        if (buoyItem == null || buoyItem.getStatus() != 1
                || TextUtils.isEmpty(buoyItem.getImageUrl())
                || TextUtils.isEmpty(buoyItem.getLink())) {
            return;
        }
        // 绑定视图
        buoyButton.setTag(R.id.item_tag, buoyItem);

        // 加载图片
        if (!NetworkUtils.isAvailable(buoyButton.getContext())) {
            return;
        }

        // Visibility follows the image result: both buttons are hidden on failure and shown on
        // success. Returning false lets Glide carry on with its default handling of the target.
        Glide.with(buoyButton)
                .load(buoyItem.getImageUrl())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean first) {
                        buoyButton.setVisibility(View.GONE);
                        buoyCloseButton.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean first) {
                        buoyButton.setVisibility(View.VISIBLE);
                        buoyCloseButton.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).apply(NetworkUtils.getImageOptions())
                .into(buoyButton);
    }

    /** 刷新第一页：卡片页数请求 */
    private void refreshFirstPage() {
        // The flag is set after requestCards because requestCards itself returns early while
        // refreshing or loadingMore is set; setting the flag first would suppress the request.
        if (refreshing || loadingMore || page != null) {
            return;
        }
        requestCards(0, LoadType.REFRESH);
        refreshing = true;
    }

    /** 从lastCardId处加载下一页 */
    private void loadNextPage(int lastCardId) {
        // Same ordering as refreshFirstPage, using loadingMore.
        if (refreshing || loadingMore || page != null) {
            return;
        }
        requestCards(lastCardId, LoadType.LOADMORE);
        loadingMore = true;
    }

    /** 具体请求页面内容 */
    private void requestCards(int lastCardId, LoadType loadType) {
        // Repeats the guards, so no caller can start a request while a load or its detail batch is
        // pending. Videos are released before each card-list request, since the list content is
        // about to change.
        if (refreshing || loadingMore) {
            return;
        }
        if (page != null) {
            return;
        }
        // 停止播放视频
        Jzvd.releaseAllVideos();
        Map<String, String> params = new HashMap<>();
        params.put("regioncode", regionCode);
        params.put("type", "6");
        params.put("cardid", Integer.toString(lastCardId));
        params.put("maxcount", "0");
        params.put("actiontype", Integer.toString(loadType.value));
        /**
         * *
         * @param context                               上下文
         * @param url                                   请求的URL
         * @param params                                参数，以键值对的方式传递
         * @param callback                              请求相应的回调
         */
        HttpClient.request(getActivity(), ApiUrls.CARD_LIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String extend) {
                // 保存返回的extend
                TabHome4000Fragment.this.extend = extend;
                // extend is saved before the type check, so it is updated even when the payload is
                // not a JSONObject.
                if (data instanceof JSONObject) {
                    GameListResponse.CardPage page = new GameListResponse.CardPage((JSONObject) data);
                    // 完成当前页数据的加载动作，但之后还需要加载卡片数据
                    onPageLoaded(page);
                }
            }

            // page is null here, so finishLoading clears both flags and hides the initial
            // progress. A toast appears only for business errors. The error screen replaces the
            // list only when nothing has loaded yet; otherwise the cards already shown stay on
            // screen.
            @Override
            public void onFailure(int code, boolean isBusiness, int statusCode, String message) {
                // 数据加载完成
                finishLoading();

                LogUtil.e("TabHome4000Fragment", message);
                // 失败提示
                if (isBusiness) {
                    GameBoxApplication.showToast(message);
                }
                if (modules.size() == 0) {
                    // 网络异常显示
                    errorNetLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /** 请求卡片数据 */
    private void requestCardDetail(int cardId, String extend) {
        // 网络请求提交后台之间的参数
        Map<String, String> params = new HashMap<>();
        // Sends the card's own extend from the page entry, not the page-level extend field.
        params.put("regioncode", regionCode);
        params.put("appid", "0");
        params.put("cardid", Integer.toString(cardId));
        params.put("extend", extend);
        /**
         * *
         * @param context                               上下文
         * @param url                                   请求的URL
         * @param params                                参数，以键值对的方式传递
         * @param callback                              请求相应的回调
         */
        HttpClient.request(getContext(), ApiUrls.CARD_DETAIL, params, new ResponseCallback() {
            // markCardLoaded runs first, so the completion check in onModuleDetailLoaded counts
            // this card; only a JSONObject payload reaches that check.
            public void onSuccess(Object data, String extend) {
                markCardLoaded();
                if (data instanceof JSONObject) {
                    DynamicLinkInfo linkInfo = new DynamicLinkInfo((JSONObject) data);
                    linkInfo.setRawData(extend);
                    // 完结当前卡片数据加载完成动作
                    onModuleDetailLoaded(cardId, linkInfo);
                }
            }

            // A failure still marks the card and passes null data, so one failed card does not
            // hold up the batch, and the matching modules get null data.
            public void onFailure(int code, boolean isBusiness, int statusCode, String message) {
                markCardLoaded();
                // 加载失败时传入空数据
                onModuleDetailLoaded(cardId, (DynamicLinkInfo) null);
            }

            private void markCardLoaded() {
                loadedCards.put(cardId, true);
            }
        });
    }

    /**
     * Pull-to-refresh goes through the same guarded path as the first load, so it is ignored while
     * any load or detail batch is pending.
     */
    @Override
    public void onRefresh() {
        refreshFirstPage();
    }

    public void onReachedBottom() {
        // lastCardId 0 means no card has loaded, so there is no cursor to page from and only the
        // spinner is stopped.
        if (lastCardId == 0) {
            refreshLayout.setRefreshing(false);
            return;
        }
        loadNextPage(lastCardId);
    }

    /** 浮窗的点击事件 */
    private View.OnClickListener buoyClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // A click opens the buoy link with the current page-level extend when the tag holds a
            // buoy item, and reports the click stat either way. Close hides both buttons and
            // reports a close stat.
            switch (v.getId()) {
                case R.id.home_buoy_btn:
                    Object tag = v.getTag(R.id.item_tag);
                    if (tag instanceof AppUpdate.BuoyItem) {
                        AppUpdate.BuoyItem buoyItem = (AppUpdate.BuoyItem) tag;
                        WebActivity.start(TabHome4000Fragment.this.getActivity(), buoyItem.getLink(), extend, null, 0, false);
                    }
                    HttpClient.reportStat(getActivity(), 0, DownloadConstants.BUOY_CLICK_EVENT, "", "", regionCode);
                    break;
                case R.id.home_buoy_close_btn:
                    buoyButton.setVisibility(View.GONE);
                    buoyCloseButton.setVisibility(View.GONE);

                    HttpClient.reportStat(getActivity(), 0, DownloadConstants.BUOY_CLOSE_EVENT, "", "", regionCode);
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        // ClickGuard throttles repeated taps before any handling.
        if (!ClickGuard.isClickAllowed()) return;
        if (view.getId() == R.id.errornet_btn) {
            // Retry brings the list back if the error screen is showing, then reruns the initial
            // request, subject to the same init-state check.
            if (errorNetLayout.getVisibility() == View.VISIBLE) {
                errorNetLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
            refreshWhenReady();
        }
    }
}
