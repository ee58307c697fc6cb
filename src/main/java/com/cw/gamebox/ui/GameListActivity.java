/*
 * Shows a paged list of games filtered by tag, type, search words and region code taken from the
 * launching intent, and sends taps on a game to its detail screen, its main action button or the
 * system uninstaller. onCreate builds the views, reads the extras, registers two receivers that
 * onDestroy unregisters, and starts a refresh. Refresh and load-more both go through
 * requestGameList, which sends an app-id cursor and the page size. handleGameListResult merges a
 * returned page into the shared gameList, updates the first and last app-id cursors and the footer
 * text, and then asks the adapter to redraw. The isRefreshing and isLoadingMore flags decide when
 * finishRefreshIfIdle and hideRefreshProgress may stop the spinner.
 */
package com.cw.gamebox.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.adapter.GameActionListener;
import com.cw.gamebox.adapter.GameListAdapter2;
import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GameListResult;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.receiver.DownloadReceiver;
import com.cw.gamebox.receiver.PackageFinishReceiver;
import com.cw.gamebox.ui.base.TrackedActivity;
import com.cw.gamebox.view.beta.SwipeRefreshLayout.OnRefreshListener;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;
import com.example.ewansocialsdk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the list, swipe-refresh and per-game action callbacks itself. The fields and methods
 * left package-private let other classes in this package read and drive the list state.
 */
public class GameListActivity extends TrackedActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, GameActionListener,
        OnRefreshListener {
    // 每页多少个
    private static final Integer PAGE_SIZE = 20;


    /*************************************************************************************************************************
     *                                                           Fields
     ************************************************************************************************************************* */
    /**
     * title
     */
    // 标题
    private TextView titleView;
    /**
     * content
     */
    // 刷新进度条
    private SwipeRefreshLayout refreshLayout;

    // 游戏列表
    ListView listView;
    // 游戏列表数据绑定适配器
    GameListAdapter2 gameAdapter;
    // 加载更多底部View
    private View footerView;
    //底部"No More .."字样
    private TextView footerLoadingText;
    /**
     * data
     */
    private DownloadReceiver firstLoader;
    /**
     * Both receivers are built with this activity as context and listener, registered in onCreate,
     * and unregistered and cleared in onDestroy.
     */
    private PackageFinishReceiver secondLoader;

    // 是否已到末页(底部显示无更多)
    boolean hasMore = false;
    // 游戏列表数据
    List gameList = new ArrayList();
    // 是否处于刷新状态
    boolean isRefreshing = false;
    // 是否处于加载更多状态
    boolean isLoadingMore = false;

    // 游戏列表首个id
    private int firstItemId = 0;
    // 游戏列表末尾id
    private int lastItemId = 0;
    // 游戏tag
    private int flagId = 0;
    // 游戏type
    private int typeId = 0;
    // 搜索关键字
    private String searchWords = "";
    // 标题字样
    private String titleText = "";
    // 地区码
    private String regionCode = "0";
    // 当前地区码
    String currentRegionCode = "0";


    /*************************************************************************************************************************
     *                                                           Methods
     ************************************************************************************************************************* */

    // *********************************************************************************
    //                                          life method

    // *********************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);
        setPageId("6");
        // initViews must run before titleView.setText and refreshLayout.setRefreshing below,
        // because it assigns both fields from the layout set just above.
        initViews();
        // 获取参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("regioncode")) {
                // regionCode keeps its default "0" unless the extra is present and non-null, so no
                // null region code is put into a request.
                if (bundle.getString("regioncode") != null) {
                    regionCode = bundle.getString("regioncode");
                }
            }
            if (bundle.containsKey("GameFlagID")) {
                // A missing tag or type id stays 0 and is still sent in every request.
                flagId = bundle.getInt("GameFlagID",
                        0);
            }
            if (bundle.containsKey("GameTypeID")) {
                typeId = bundle.getInt("GameTypeID",
                        0);
            }
            if (bundle.containsKey("GameSearchWords")) {
                searchWords = bundle.getString("GameSearchWords");
            }
            if (bundle.containsKey("TopbarTitle")) {
                titleText = bundle.getString("TopbarTitle");
            }
        }

        // 注册广播
        firstLoader = new GameListDownloadListener(this, this);
        // onDestroy calls unregister on both receivers without a null check, so both must be
        // created on every path through onCreate.
        firstLoader.register();
        secondLoader = new GameListRefreshTask(this, this);
        secondLoader.register();

        //设置数据
        titleView.setText(titleText);

        // 显示刷新
        findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
        // The first load shows both the standalone progress view and the swipe spinner;
        // hideRefreshProgress later shrinks the progress view away.
        refreshLayout.setRefreshing(true);
        // firstItemId is still 0 here, so the first refresh sends appid 0.
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Unregistering happens before super.onDestroy, and the fields are nulled so the activity
        // no longer holds the receivers.
        firstLoader.unregister();
        firstLoader = null;
        secondLoader.unregister();
        secondLoader = null;
        super.onDestroy();
    }

    // *********************************************************************************
    //                             init views and register listeners

    // *********************************************************************************

    /**
     * 初始化View
     */
    @SuppressLint("ResourceAsColor")
    private void initViews() {

        titleView = (TextView) findViewById(R.id.topbar_title);

        //刷新布局
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        // Swipe-down gestures reach this activity through onRefresh.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        // 列表
        listView = (ListView) findViewById(R.id.game_list);
        // 加载更多
        footerView = LayoutInflater.from(this).inflate(
                R.layout.footer_public_list_loading, null);
        footerLoadingText = (TextView) footerView.findViewById(R.id.footer_loading_txt);
        // ListView wraps the adapter, so the footer row counts as one extra position after the
        // games and stays in the list even when hidden.
        listView.addFooterView(footerView);

        // 适配器
        gameAdapter = new GameListAdapter2(gameList, this, false, false);
        // The adapter receives the same gameList instance that handleGameListResult later changes
        // in place. Each of those changes is followed by gameAdapter.refresh().
        listView.setAdapter(gameAdapter);
        listView.setOnItemClickListener(this);
        // 滚动监听
        listView.setOnScrollListener(new GameListScrollListener(this));
    }

    // *********************************************************************************
    //                                        business operation

    // *********************************************************************************

    /**
     * 刷新
     */
    private void refresh() {
        // 显示刷新
        isRefreshing = true;
        // Refresh passes the current first item's app id as the appid cursor, which is 0 before
        // any data arrives.
        requestGameList(firstItemId, flagId, typeId, searchWords,
                LoadType.REFRESH);
    }

    /**
     * 加载更多
     */
    void loadMore() {
        // 显示加载更多
        isLoadingMore = true;
        // 请求数据
        requestGameList(lastItemId, flagId, typeId, searchWords,
                LoadType.LOADMORE);
    }

    /**
     * 结束刷新
     */
    final void finishRefreshIfIdle() {
        // 当加载更多不在进行的时候可以关闭刷新
        if (!isLoadingMore)
            refreshLayout.setRefreshing(false);
    }

    /**
     * 关闭刷新动画
     */
    final void hideRefreshProgress() {
        // 当刷新不在进行时可以关闭刷新动画
        if (!isRefreshing) {
            // This runs only when no refresh is marked in progress. The spinner stops, and if the
            // progress view is visible it shrinks to zero around its centre over 100 ms.
            refreshLayout.setRefreshing(false);
            View refreshProgress = findViewById(R.id.refresh_progress);
            if (refreshProgress.getVisibility() == View.VISIBLE) {
                ScaleAnimation scaleAnim = new ScaleAnimation(1, 0, 1, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(100);
                refreshProgress.setAnimation(scaleAnim);
                scaleAnim.startNow();
                // Visibility becomes GONE right after startNow, so later calls find the view not
                // VISIBLE and skip the animation.
                refreshProgress.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 处理返回结果
     */
    void handleGameListResult(GameListResult payload) {
        // A null payload, list wrapper or inner list leaves everything untouched, including the
        // footer and the cursors. For a load-more page, hasMore becomes true when the page is
        // shorter than maxCount. With maxCount 20, a page of 12 sets it true and the footer shows
        // the no-more text. A full page of 20 sets it false and keeps the loading text.
        if (payload != null && payload.getList() != null && payload.getList().getList() != null) {
            // 显示底部
            footerView.setVisibility(View.VISIBLE);
            // 填充游戏名称,排序
            DownloadHelper.fillAppNames(payload.getList().getList());
            // 更新下载信息
            DownloadHelper.attachDownloadBeans(payload.getList().getList());

            // 加载更多
            if (payload.getList().getLoadType().equals(LoadType.LOADMORE)) {
                // 判断是否末页
                hasMore = payload.getList().getList().size() >= payload.getList().getMaxCount() ? false
                        : true;
                // 合并
                gameList.addAll(payload.getList().getList());

                // 刷新
            } else if (payload.getList().getLoadType().equals(LoadType.REFRESH)) {
                // 判断是否末页
                if (payload.getList().getList().size() < payload.getList().getMaxCount()) {
                    // 是末页
                    if (gameList.size() == 0) {
                        // 首次获取即为末页
                        hasMore = true;
                    }
                } else {
                    // A full refresh page (size at least maxCount) replaces the whole list. A
                    // short refresh page is instead inserted in front of the existing items, and
                    // it sets hasMore only when the list was empty. For example, with 30 items
                    // held, a refresh returning 5 of 20 leaves 35 items.
                    gameList.clear();
                    // 确认是否没加载
                    if (gameList.size() == 0) {
                        // After clear() the size is 0, so this branch resets hasMore to false and
                        // keeps the loading footer for the replaced list.
                        hasMore = false;
                    }
                }
                // 添加
                gameList.addAll(0, payload.getList().getList());
            }

            // 更多指示
            footerLoadingText.setText(hasMore ? R.string.string_footer_no_more
                    : R.string.string_footer_loading);
            //没有数据时候显示无数据
            if (gameList.size() > 0) {
                // 重置索引
                firstItemId = ((Game) gameList.get(0)).getAppId();
                // The first and last app ids become the cursors: refresh sends firstItemId as
                // appid, and load-more sends lastItemId.
                lastItemId = ((Game) gameList.get(gameList.size() - 1)).getAppId();
            } else {
                // If the list is still empty after merging, the footer shows the no-data text and
                // the cursors keep their previous values.
                footerLoadingText.setText(R.string.string_footer_no_date);
            }

            // 通知适配器数据发生更改
            gameAdapter.refresh();
        }
    }

    /**
     * 请求游戏列表数据
     *
     * @param appId
     *            起始索引
     * @param flagId
     *            游戏tag
     * @param typeId
     *            游戏type
     * @param words
     *            搜索关键字
     * @param loadType
     *            加载类型
     */
    private void requestGameList(int appId, int flagId, int typeId,
                                 String words, final LoadType loadType) {
        // 参数
        Map<String, String> request = new HashMap<String, String>();
        // Every value is sent as a string. A first refresh with tag 3 and no type gives flagid=3,
        // appid=0, typeid=0 and maxcount=20.
        request.put("flagid", Integer.toString(flagId));
        request.put("appid", Integer.toString(appId));
        request.put("typeid", Integer.toString(typeId));
        // actiontype carries the numeric value of the LoadType, which tells refresh and load-more
        // apart in the request.
        request.put("actiontype", Integer.toString(loadType.value));
        request.put("maxcount", Integer.toString(PAGE_SIZE));
        request.put("words", words);
        request.put("position", "2");
        request.put("regioncode", regionCode);
        // 请求数据
        new GameListRequestCallback(this, this, PacketConfig.CODE_110005,
                request, loadType);
    }

    // *********************************************************************************
    //                                    override & implements

    // *********************************************************************************

    /**
     * 刷新事件
     */
    @Override
    public void onRefresh() {
        // A swipe-down takes the same path as the initial load.
        refresh();
    }

    /**
     * 加载更多事件
     */
    public void onLoadMoreRequested() {
        // lastItemId stays 0 until a non-empty page has been handled. A load-more request before
        // then only stops the spinner instead of sending appid 0.
        if (this.lastItemId == 0) {
            refreshLayout.setRefreshing(false);
        } else {
            loadMore();
        }
    }

    /**
     * 点击监听
     */
    @Override
    public void onClick(View v) {
        // Every click handler returns early when InitThreadLauncher.startOnce() is false, so a rejected
        // tap does nothing.
        if (!InitThreadLauncher.startOnce()) {
            return;
        }
        // Taps on the topbar back button or on the title both leave the screen; any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.btn_public_topbar_back:
            case R.id.topbar_title:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 列表条目点击监听
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (!InitThreadLauncher.startOnce()) {
            return;
        }

        // 取出游戏数据
        Object payload = ((Adapter) parent.getAdapter())
                .getItem(position);
        // 安全类型判断
        if (payload != null && payload instanceof Game) {
            // The footer row's item is not a Game, so taps on it are dropped by the type check
            // above.
            Game game = (Game) payload;

            // 判空
            if (game != null) {
                // 跳转
                Intent intent = new Intent(GameListActivity.this,
                        GameInfoActivity.class);
                // The Game object itself goes under gameinfokey, so putExtra only accepts it as a
                // Serializable or Parcelable value.
                intent.putExtra("gameinfokey", game);
                // Detail screens get currentRegionCode, not the regionCode this list was requested
                // with; both start as "0".
                intent.putExtra("regioncode", this.currentRegionCode);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onActionClick(Game game) {
        // 游戏主按钮
        // 是否频繁点击
        if (!InitThreadLauncher.startOnce()) {
            return;
        }
        // 判空
        if (game != null) {
            // The tap on the game's main button is handed to DownloadHelper together with
            // Game.LEVEL_ONE and the current region code.
            DownloadHelper.onGameMainButtonClick(this, game, Game.LEVEL_ONE.intValue(), this.currentRegionCode);
        }
    }

    @Override
    public void onPrefectureClick(Game game) {
        // 是否频发点击
        if (!InitThreadLauncher.startOnce()) {
            return;
        }
        // 进入游戏详情
        Intent intent = new Intent(this, GameInfoActivity.class);
        // 传入地区码
        intent.putExtra("regioncode", this.currentRegionCode);
        // 指定游戏详情索引到开服表
        intent.putExtra("index",
                0);
        // onPrefectureClick, onGiftClick, onRaidersClick and onBbsClick build the same intent and
        // differ only in the index extra, 0 to 3. Unlike onItemClick, they do not check the game
        // for null.
        intent.putExtra("gameinfokey", game);
        startActivity(intent);
    }

    @Override
    public void onGiftClick(Game game) {
        // 是否频发点击
        if (!InitThreadLauncher.startOnce()) {
            return;
        }
        // 进入游戏详情
        Intent intent = new Intent(this, GameInfoActivity.class);
        // 传入地区码
        intent.putExtra("regioncode", this.currentRegionCode);
        // 指定游戏详情索引到礼包界面
        intent.putExtra("index",
                1);
        intent.putExtra("gameinfokey", game);
        startActivity(intent);
    }

    @Override
    public void onRaidersClick(Game game) {
        // 是否频发点击
        if (!InitThreadLauncher.startOnce()) {
            return;
        }
        // 进入游戏详情
        Intent intent = new Intent(this, GameInfoActivity.class);
        // 传入地区码
        intent.putExtra("regioncode", this.currentRegionCode);
        // 指定游戏详情索引到游戏攻略
        intent.putExtra("index",
                2);
        intent.putExtra("gameinfokey", game);
        startActivity(intent);

    }

    @Override
    public void onBbsClick(Game game) {
        // 是否频发点击
        if (!InitThreadLauncher.startOnce()) {
            return;
        }
        // 进入游戏详情
        Intent intent = new Intent(this, GameInfoActivity.class);
        // 传入地区码
        intent.putExtra("regioncode", this.currentRegionCode);
        // 指定游戏详情索引到论坛
        intent.putExtra("index",
                3);
        intent.putExtra("gameinfokey", game);
        startActivity(intent);
    }

    @Override
    public void onUninstallClick(Game game) {
        // startOnce is evaluated first, so a tap is counted even when the game or its package name
        // is empty and nothing is launched.
        if (InitThreadLauncher.startOnce() && game != null
                && !StringUtils.isEmpty(game.getPackageName())) {
            // 获得游戏包名
            Uri uri = Uri.parse("package:" + game.getPackageName());
            // ACTION_DELETE with a package: URI asks the system to show its uninstall dialog for
            // that package.
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            // NEW_TASK starts the uninstaller in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

}
