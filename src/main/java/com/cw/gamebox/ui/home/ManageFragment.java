/*
 * Management tab that lists the installed games and a short list of recommended games that are not
 * installed. A refresh sets two loading flags and starts both loads. Each load either sends a
 * request whose callback clears its flag or, when app init is not finished, clears the flag itself
 * and replays cached JSON. Both results feed refreshRecommendList, which waits until neither flag
 * is set, drops installed package names from allGames and caps the rest at maxRecommendCount.
 * ManageDownloadListener and PackageChangeReceiver update the lists while the fragment is alive,
 * and row actions open details, start downloads or uninstall.
 */
package com.cw.gamebox.ui.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.GameActionListener;
import com.cw.gamebox.adapter.GameListAdapter2;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GameListResult;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.receiver.DownloadReceiver;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.view.beta.SwipeRefreshLayout.OnRefreshListener;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.example.ewansocialsdk.util.StringUtils;

import org.json.JSONObject;

/**
 * 管理界面 fragment 主界面
 */
public class ManageFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, GameActionListener, OnRefreshListener {

    private TextView titleView;
    ListView installedGameList, recommendGameList;
    /**
     * These lists are shared with the adapters, ManageDownloadListener and the callbacks. They are
     * cleared and refilled in place so every holder keeps the same reference.
     */
    List installedGames = new ArrayList<>(), recommendGames = new ArrayList<>();
    SwipeRefreshLayout refreshLayout;
    GameListAdapter2 installedAdapter, recommendAdapter;
    private DownloadReceiver downloadListener;
    private BroadcastReceiver packageReceiver;
    /**
     * Full recommendation list from the last result. refreshRecommendList removes installed
     * entries from it in place, so those entries stay gone until the next recommendation result.
     */
    private List allGames = new ArrayList();
    /**
     * When positive, at most this many recommendations are shown; a value of zero or less would
     * show all remaining entries.
     */
    private static int maxRecommendCount = 3; //推荐游戏最大显示数量

    /**
     * Set true by onRefresh and cleared by the callbacks or the cached-data path.
     * hideRefreshProgress and refreshRecommendList do nothing until both are false.
     */
    boolean installedLoading = false, recommendLoading = false;
    /**
     * regionCode comes from the recommendation response and goes to detail screens and downloads.
     * launchRegionCode comes from the launching intent and is sent with both requests.
     */
    String regionCode = "0";
    private String unusedRegionCode = "0";
    private String launchRegionCode = "0";

    private boolean resumed = false;

    /**
     * Reports whether onResume has run at least once; this class never clears the flag.
     */
    public boolean hasResumed() {
        return resumed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manage, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //获取启动intent携带的信息
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null && bundle.containsKey("regioncode") &&
                null != bundle.getString("regioncode")) {
            // The launch region is taken only when the extra exists and is non-null; otherwise it
            // stays "0".
            launchRegionCode = bundle.getString("regioncode");
        }

        // Views and adapters must exist before the download listener and the first refresh use
        // them.
        bindViews();

        downloadListener = new ManageDownloadListener(this, getActivity());
        downloadListener.register();

        registerPackageReceiver();

        // The full-size progress view is shown for the first load, and hideRefreshProgress scales
        // it away once both loads finish.
        getView().findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
        refreshGames();
    }

    @Override
    public void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onActivityCreated.
        downloadListener.unregister();
        downloadListener = null;

        unregisterPackageReceiver();

        super.onDestroy();
    }

    public void refreshGames() {
        // Shows the swipe spinner itself, then runs the same path as a pull-to-refresh gesture.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    private void registerPackageReceiver() {
        packageReceiver = new PackageChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // The "package" data scheme is what lets package added and removed broadcasts, which carry
        // a package: URI, match this filter.
        intentFilter.addDataScheme("package");
        getActivity().registerReceiver(packageReceiver, intentFilter);
    }

    private void unregisterPackageReceiver() {
        getActivity().unregisterReceiver(packageReceiver);
        packageReceiver = null;
    }

    @SuppressLint("ResourceAsColor")
    private void bindViews() {
        titleView = (TextView) getView().findViewById(R.id.module_title);
        getView().findViewById(R.id.module_more).setOnClickListener(this);
        installedGameList = (ListView) getView().findViewById(R.id.installed_game_list);
        recommendGameList = (ListView) getView().findViewById(R.id.recommendation_game_list);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        installedAdapter = new GameListAdapter2(installedGames, this, false, true);
        installedGameList.setAdapter(installedAdapter);
        installedGameList.setOnItemClickListener(this);

        recommendAdapter = new GameListAdapter2(recommendGames, this, false, true);
        recommendGameList.setAdapter(recommendAdapter);
        recommendGameList.setOnItemClickListener(this);
    }

    final void hideRefreshProgress() {
        // The method is called by both callbacks and by the cached paths; it does nothing while
        // detached or while either load is still pending, so the last load to finish hides the
        // indicators.
        if (getActivity() == null || getView() == null) return;
        if (installedLoading || recommendLoading) return;

        refreshLayout.setRefreshing(false);

        View progressView = getView().findViewById(R.id.refresh_progress);
        if (progressView.getVisibility() == View.VISIBLE) {
            // Shrinks the view from full size to zero around its centre over 100 ms, and the view
            // is set to GONE at the same time.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(100);
            progressView.setAnimation(scaleAnimation);
            scaleAnimation.startNow();
            progressView.setVisibility(View.GONE);
        }
    }

    void handleInstalledResult(GameListResult gameListResult) {
        if (getActivity() == null || getView() == null) return;

        // installedGames is replaced only when the result holds an inner list. Otherwise the old
        // entries stay, but the adapter and the recommendations are still refreshed.
        if (gameListResult != null && gameListResult.getList() != null &&
                gameListResult.getList().getList() != null) {
            installedGames.clear();
            installedGames.addAll(gameListResult.getList().getList());
            DownloadHelper.attachDownloadBeans(installedGames);
        }

        installedAdapter.refresh();
        // An empty installed list hides the list view entirely.
        installedGameList.setVisibility(installedGames.size() > 0 ? View.VISIBLE : View.GONE);

        refreshRecommendList();
    }

    void handleRecommendResult(GameListResult gameListResult) {
        if (getActivity() == null || getView() == null) return;

        if (gameListResult != null && gameListResult.getList() != null &&
                gameListResult.getList().getList() != null) {
            allGames.clear();
            allGames.addAll(gameListResult.getList().getList());
            // A null title becomes an empty string so the header never shows "null".
            titleView.setText(gameListResult.getTitle() == null ? "" : gameListResult.getTitle());
        }

        refreshRecommendList();
    }

    private void refreshRecommendList() {
        if (getActivity() == null || getView() == null) return;
        // Both result handlers call this method, and only the call made after both flags are
        // cleared does the work.
        if (installedLoading || recommendLoading) return;

        List lstRst = allGames; //结果列表

        //排除已安装的游戏
        for (int i = 0; i < installedGames.size(); i++) {
            for (int j = 0; j < allGames.size(); j++) {
                if (((Game)installedGames.get(i)).
                        getPackageName().equals(((Game)allGames.get(j)).getPackageName())) {
                    allGames.remove(j);
                    break;
                }
            }
        }

        //控制显示数量
        if (maxRecommendCount > 0) {
            lstRst = new ArrayList();
            if (allGames.size() > maxRecommendCount) {
                lstRst.addAll(allGames.subList(0, maxRecommendCount));
            } else {
                lstRst.addAll(allGames);
            }
        }
        // recommendGames is refilled in place so the adapter keeps its reference, then each game
        // is linked to its current download state.
        recommendGames.clear();
        recommendGames.addAll(lstRst);
        DownloadHelper.attachDownloadBeans(recommendGames);
        recommendAdapter.refresh();
        if (getView() != null) {
            if (recommendGames.size() > 0) {
                getView().findViewById(R.id.recommendation_game_list_layout)
                        .setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.recommendation_game_list_layout)
                        .setVisibility(View.GONE);
            }
            ScrollView scrollView = (ScrollView) getView().findViewById(R.id.game_list_layout);
            // Every rebuild scrolls the page back to the top.
            scrollView.smoothScrollTo(0, 0);
        }
    }

    final void loadInstalledGames() {
        // An init state of 1 means the network request goes out, and its response is handled by
        // the InstalledGamesCallback2 built here.
        if (GameBoxApplication.getInstance().getInitState() == 1) {
            Map<String, String> params = new HashMap<>();
            params.put("regioncode", launchRegionCode);
            params.put("maxcount", Integer.toString(0));
            params.put("actiontype", Integer.toString(LoadType.REFRESH.value));

            new InstalledGamesCallback2(this, getActivity(),
                    PacketConfig.CODE_110015, params);
        }
        else {
            ((MainActivity) getActivity()).isInitReady(false);

            // With init not ready, the flag is cleared before the cached result is handled, so
            // refreshRecommendList is not blocked by this load.
            installedLoading = false;

            JSONObject jcache = AppPrefs.getCachedJson(getActivity(), "InstalledGames");
            if (jcache != null) {
                handleInstalledResult(new GameListResult(jcache));
            }
            hideRefreshProgress();
        }
    }

    private void loadRecommendGames() {
        if (GameBoxApplication.getInstance().getInitState() == 1) {
            Map<String, String> params = new HashMap<>();
            params.put("regioncode", launchRegionCode);
            params.put("actiontype", Integer.toString(LoadType.REFRESH.value));
            // The flag id RESULT_201 also forms the cache key used below and in GameListCallback2.
            params.put("flagid", Integer.toString(Game.RESULT_201));
            params.put("appid", "0");
            params.put("typeid", "0");
            params.put("maxcount", "0");
            params.put("words", "");
            params.put("position", "4"); //结果位置
            new GameListCallback2(this, getActivity(),
                    PacketConfig.CODE_110005, params);
        }
        else {
            ((MainActivity) getActivity()).isInitReady(false);

            // Same cached fallback as for installed games, keyed by "GameList" + RESULT_201.
            recommendLoading = false;

            JSONObject jcache = AppPrefs.getCachedJson(getActivity(), "GameList" + Game.RESULT_201);
            if (jcache != null) {
                handleRecommendResult(new GameListResult(jcache));
            }
            hideRefreshProgress();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.module_more:
                // The "more" link records a pending tab of 2 with GameTabFragment before
                // MainActivity switches to tab 2. It does this only when hosted by MainActivity.
                if (getActivity() instanceof MainActivity) {
                    GameTabFragment.setPendingTab(2);
                    ((MainActivity)getActivity()).selectTab(2);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share this listener, and the parent decides which adapter expands the tapped
        // row.
        if (parent.equals(installedGameList)) {
            installedAdapter.toggleExpand(view, position);
        }
        else if (parent.equals(recommendGameList)) {
            recommendAdapter.toggleExpand(view, position);
        }
    }

    @Override
    public void onRefresh() {
        // recommendLoading is set only after loadInstalledGames returns. A cached installed result
        // handled inside that call can therefore rebuild recommendations from the previous
        // allGames.
        installedLoading = true;
        loadInstalledGames();
        recommendLoading = true;
        loadRecommendGames();
    }

    @Override
    public void onActionClick(Game game) {
        // Every row action first needs InitThreadLauncher.startOnce() and
        // MainActivity.isInitReady(true), and either one returning false ends the click.
        if (!InitThreadLauncher.startOnce())
            return;

        // A null game is rejected only here; the detail-screen actions below pass the game through
        // unchecked.
        if (!((MainActivity)getActivity()).isInitReady(true) || null == game)
            return;

        DownloadHelper.onGameMainButtonClick(getActivity(), game, Game.LEVEL_ONE, regionCode);
    }

    @Override
    public void onPrefectureClick(Game game) {
        if (!InitThreadLauncher.startOnce())
            return;

        if (!((MainActivity)getActivity()).isInitReady(true))
            return;

        // Detail screens share one activity and differ only in the "index" extra: 0 prefecture, 1
        // gift, 2 raiders, 3 bbs.
        Intent intent = new Intent(getActivity(), GameInfoActivity.class);
        intent.putExtra("regioncode", regionCode);
        intent.putExtra("index", 0);
        intent.putExtra("gameinfokey", game);
        startActivity(intent);
    }

    @Override
    public void onGiftClick(Game game) {
        if (!InitThreadLauncher.startOnce())
            return;

        if (!((MainActivity) getActivity()).isInitReady(true))
            return;

        Intent intent = new Intent(getActivity(), GameInfoActivity.class);
        intent.putExtra("regioncode", regionCode);
        intent.putExtra("index", 1);
        intent.putExtra("gameinfokey", game);
        startActivity(intent);
    }

    @Override
    public void onRaidersClick(Game game) {
        if (!InitThreadLauncher.startOnce())
            return;

        if (!((MainActivity)getActivity()).isInitReady(true))
            return;

        Intent intent = new Intent(getActivity(), GameInfoActivity.class);
        intent.putExtra("regioncode", regionCode);
        intent.putExtra("index", 2);
        intent.putExtra("gameinfokey", game);
        startActivity(intent);
    }

    @Override
    public void onBbsClick(Game game) {
        if (!InitThreadLauncher.startOnce())
            return;

        if (!((MainActivity) getActivity()).isInitReady(true))
            return;

        Intent intent = new Intent(getActivity(), GameInfoActivity.class);
        intent.putExtra("regioncode", regionCode);
        intent.putExtra("index", 3);
        intent.putExtra("gameinfokey", game);
        startActivity(intent);
    }

    @Override
    public void onUninstallClick(Game game) {
        if (!InitThreadLauncher.startOnce())
            return;

        if (!((MainActivity)getActivity()).isInitReady(true))
            return;

        // A game without a package name cannot form the package: URI, so the uninstall is skipped.
        if (game == null || StringUtils.isEmpty(game.getPackageName()))
            return;

        // ACTION_DELETE with a package: URI asks the system to uninstall that package, and
        // PackageChangeReceiver sees the result.
        Uri uri = Uri.parse("package:" + game.getPackageName());
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 刷新列表
     */
    public void refreshAdapters() {
        // Redraws both lists from their current data without reloading; it does nothing while
        // detached.
        if (getActivity() == null || getView() == null) return;

        installedAdapter.refresh();
        recommendAdapter.refresh();
    }
}
