/*
 * Builds the home tab from a configurable list of tab ids. Each refresh sets a pending flag per
 * requested module and starts a request whose callback handles the reply; on the first pass it
 * also queues a cache load on a single-thread executor. Parsed results come back through the load
 * methods, which create or update a module view and place it in moduleLayout by its tab's position
 * in tabIds. finishRefresh runs after each step and hides the spinner and progress view only once
 * every flag and initialLoad are clear.
 */
package com.cw.gamebox.ui.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.model.ArchivesResponse;
import com.cw.gamebox.model.Category;
import com.cw.gamebox.model.ForumInfo;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GameListResult;
import com.cw.gamebox.model.GiftPackListResult;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.ModuleAdData;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.module.GiftPackModule;
import com.cw.gamebox.ui.module.HotArchivesModule;
import com.cw.gamebox.ui.module.HotPostsModule;
import com.cw.gamebox.ui.module.ModuleAd;
import com.cw.gamebox.ui.module.RaidersModule;
import com.cw.gamebox.ui.module.RankingModule;
import com.cw.gamebox.ui.module.RecommendationModule;
import com.cw.gamebox.view.beta.SwipeRefreshLayout.OnRefreshListener;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class TabHomeFragment extends Fragment implements OnRefreshListener {

    /**
     * Shown as refreshing from startRefresh until finishRefresh sees every flag clear. Its
     * listener is this fragment, so a pull calls onRefresh.
     */
    SwipeRefreshLayout refreshLayout;
    //整个模块布局
    private LinearLayout moduleLayout;
    private ScrollView scrollView;
    /* 轮播广告模块 */
    private ModuleAd adModule;

    private HotArchivesModule hotArchivesModule;
    private RaidersModule raidersModule;
    GiftPackModule giftPackModule;
    private HotPostsModule hotPostsModule;
    private RecommendationModule recommendationModule;
    private RankingModule rankingModule;

    /**
     * Region codes handed to each module's setRegionCode by the load methods; all of them start at
     * "0".
     */
    String gameListId = "0";
    String installedId = "0";
    String bannerId = "0";
    String activityId = "0";
    String categoryId = "0";
    String rankId = "0";
    String giftId = "0";
    String activityModuleId = "0";
    /**
     * Sent as the regioncode parameter of every request. It is replaced by the intent extra of the
     * same name when that extra is present.
     */
    private String regionCode = "0";

    /**
     * Tab ids split from the sort order in startRefresh. Their order decides both which loads run
     * and where insertModule places each view.
     */
    String[] tabIds;
    //模块顺序配置
    private String tabOrderConfig = "3,4,2,1,5,6,8";

    //模块是否返回
    boolean pendingGameList = false;
    /**
     * finishRefresh returns early while any of these flags is true, so each load must clear its
     * flag before the spinner can stop.
     */
    boolean pendingFlagCards = false;
    boolean pendingBanner = false;
    boolean pendingHot = false;
    boolean pendingGift = false;
    boolean pendingRaiders = false;
    boolean pendingActivity = false;
    boolean pendingAdPlace = false;
    //是否是加载安装列表数据
    boolean initialLoad = false;

    //标记模块是否需要刷新
    private boolean dataLoaded;
    /**
     * False until the first onResume. After that, each resume schedules ResumeRefreshTask instead
     * of only storing the token.
     */
    private boolean resumed;

    /**
     * Raw lists of Game. installedGames is refilled on the executor thread by InstalledGamesTask
     * and read on the handler's thread by mergeInstalledIntoList.
     */
    List localGames = new ArrayList<Game>();
    List installedGames = new ArrayList<Game>();
    /**
     * Holds the GameBoxApplication token seen at the last resume, which ResumeRefreshTask compares
     * against the current one.
     */
    String lastRegion;

    /**
     * A single worker thread, so cache and network parse tasks run one at a time in the order they
     * were submitted. After onDestroy shuts it down, the async load methods drop their work.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    Handler handler = new Handler();
    /**
     * Saved in onPause and restored in onResume.
     */
    private int scrollPosition = 0;

    public boolean hasResumed() {
        return resumed;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The region code comes from the hosting activity's intent rather than the fragment's
        // arguments; without the extra it stays "0".
        Bundle arguments = getActivity().getIntent().getExtras();
        if (arguments != null && arguments.containsKey("regioncode")
                && arguments.getString("regioncode") != null) {
            regionCode = arguments.getString("regioncode");
        }

        // Views must be bound first, because startRefresh uses refreshLayout and finishRefresh
        // uses scrollView.
        bindViews();
        //restore the progress dialog
        getView().findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
        startRefresh();
    }

    @Override
    public void onResume() {
        // The first resume only records the token. Later ones check again after 500 ms whether the
        // token changed and the gift module needs reloading.
        if (resumed) {
            Handler handler = new Handler();
            handler.postDelayed(new ResumeRefreshTask(this), 500);
        } else {
            lastRegion = GameBoxApplication.getToken();
        }
        // Returns to the offset saved by onPause; on the first resume that offset is 0.
        scrollView.smoothScrollTo(0, scrollPosition);
        resumed = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        if (scrollView != null) {
            scrollPosition = scrollView.getScrollY();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (rankingModule != null)
            rankingModule.release();
        if (recommendationModule != null)
            recommendationModule.release();
        // Shutting down the executor stops new load tasks from being queued once the fragment is
        // gone.
        executor.shutdown();
        super.onDestroy();
    }

    @SuppressLint("ResourceAsColor")
    private void bindViews() {
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);
        scrollView = (ScrollView) getView().findViewById(R.id.home_layout_module_scrollview);
        moduleLayout = (LinearLayout) getView().findViewById(R.id.home_layout_module);
    }

    /**
     * Finds the first child whose content description equals moduleId and scrolls to that child's
     * top. A null, empty or unmatched id does nothing.
     */
    public void scrollToModule(String moduleId) {
        if (moduleId == null || moduleId.length() == 0) return;

        for (int index = 0; index < moduleLayout.getChildCount(); index++) {
            View view = moduleLayout.getChildAt(index);
            if (view.getContentDescription() != null
                    && view.getContentDescription().toString().equals(moduleId)) {
                //only scroll to position if we have to
                scrollView.smoothScrollTo(0, view.getTop());
                return;
            }
        }
    }

    /**
     * A null sort order becomes an empty string, which splits to a single empty id. No tab then
     * matches, so only the home list and flag card loads run.
     */
    public void startRefresh() {
        //init modules and insert into root layout by its order
        tabOrderConfig = GameBoxApplication.getInstance().getSortOrder();
        if (tabOrderConfig == null) {
            tabOrderConfig = "";
        }
        tabIds = tabOrderConfig.split(",");
        refreshLayout.setRefreshing(true);
        loadTabs();
    }

    private void loadTabs() {
        // initialLoad is set before any load so that finishRefresh cannot finish before the
        // installed games step clears it through LoadDoneTask.
        initialLoad = true;
        loadHomeList();
        pendingFlagCards = true;
        loadFlagCards(Game.RESULT_201);

        // Each tab id sets its pending flag before starting its load. Tab "1" sets two flags
        // because it starts both an ad place load and a HOT category load.
        for (String tabId : tabIds) {
            if (tabId.equals("3")) {
                pendingGameList = true;
                loadAdPlaces(5, 6);
            } else if (tabId.equals("4")) {
                pendingGift = true;
                loadGiftPacks();
            } else if (tabId.equals("2")) {
                //安装列表already loaded(first)
                continue;
            } else if (tabId.equals("1")) {
                pendingHot = true;
                pendingBanner = true;
                loadAdPlaces(7);
                loadCategoryType(Category.HOT);
            } else if (tabId.equals("5")) {
                pendingRaiders = true;
                loadCategoryType(Category.RAIDERS);
            } else if (tabId.equals("6")) {
                pendingActivity = true;
                loadModuleList();
            } else if (tabId.equals("8")) {
                pendingAdPlace = true;
                loadFlagCards(Game.RESULT_204, Game.RESULT_205);
            }
        }
        // From here on, refreshes skip the cache loads, because each load method queues them only
        // while dataLoaded is false.
        dataLoaded = true;
    }

    /**
     * Called after each load step. It returns while the fragment is detached or while any pending
     * flag or initialLoad is set, so only the last step to finish stops the spinner.
     */
    final void finishRefresh() {
        //finish only when all the data has loaded
        if (getActivity() == null
                || getView() == null
                || pendingGameList
                || pendingFlagCards
                || initialLoad
                || pendingHot
                || pendingBanner
                || pendingGift
                || pendingRaiders
                || pendingActivity
                || pendingAdPlace) {
            return;
        }

        refreshLayout.setRefreshing(false);
        scrollView.smoothScrollTo(0, 0);
        View progress = getView().findViewById(R.id.refresh_progress);
        // On completion the view scrolls to the top, and the first-load progress view shrinks to
        // its centre over 100 ms before being hidden. Later calls skip the animation because the
        // view is already GONE.
        if (progress.getVisibility() == View.VISIBLE) {
            ScaleAnimation animation = new ScaleAnimation(1.0f, 0, 1.0f, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(100);
            progress.setAnimation(animation);
            animation.startNow();
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads every tab, but with dataLoaded set it skips the cache loads.
        loadTabs();
    }

    /**
     * Places a module view by the position of its content description in tabIds. With tabIds
     * 3,4,2,1,5,6,8 and children 3,4,5, a view for 1 (position 3) passes 3 and 4, stops at 5
     * (position 4) and goes in at index 2. A child with the same position is removed and the new
     * view takes its slot, while a view whose id is not in tabIds is appended at the end.
     */
    private synchronized void insertModule(View view) {
        if (getActivity() == null || getView() == null || view == null) {
            return;
        }
        // find which order this modules
        int index = moduleLayout.getChildCount();
        for (int i = 0; i < moduleLayout.getChildCount(); i++) {
            // Recomputed on each pass but it does not change. A value of -1 means the view's id is
            // not configured, so the view goes to the end.
            int order = indexOfTab(tabIds, view.getContentDescription().toString());
            if (order == -1) break;
            // Children with unconfigured ids get -1, which no order is below, so they are passed
            // over.
            int childOrder = indexOfTab(tabIds, moduleLayout.getChildAt(i).getContentDescription().toString());
            if (order == childOrder) {
                moduleLayout.removeViewAt(i);
                index = i;
                break;
            }
            if (order < childOrder) {
                index = i;
                break;
            }
        }

        // If the same view object is still elsewhere in the layout, it is removed before being
        // added again, since a view can have only one parent.
        int oldIndex = moduleLayout.indexOfChild(view);
        if (oldIndex != -1) {
            moduleLayout.removeViewAt(oldIndex);
        }
        moduleLayout.addView(view, index);
    }

    private int indexOfTab(String[] tabIds, String tabId) {
        for (int idx = 0; idx < tabIds.length; idx++)
            if (tabIds[idx].equals(tabId)) return idx;
        return -1;
    }

    /**
     * Ad data for tab "3": the module is created once, then updated and reinserted on each
     * refresh.
     */
    void loadGameList(ModuleAdData data) {
        if (getActivity() == null || getView() == null)
            return;

        if (adModule == null) {
            adModule = new ModuleAd(getActivity());
        }
        adModule.setRegionCode(gameListId);
        adModule.setAdData(data);
        insertModule(adModule.getDescribedView("3"));
    }

    void loadRanking(GameListResult data) {
        if (getActivity() == null || getView() == null) {
            return;
        }

        if (rankingModule == null) {
            rankingModule = new RankingModule(getActivity());
        }
        rankingModule.setRegionCode(activityModuleId);
        rankingModule.setRankingData(data);
        insertModule(rankingModule.describeRootView("8"));
    }

    void loadInstalled(GameListResult data) {
        if (getActivity() == null || getView() == null) {
            return;
        }

        // The recommendation module is shown only when tab "2" is configured; otherwise the data
        // is ignored.
        for (String tabId : tabIds) {
            if (tabId.equals("2")) {
                if (recommendationModule == null) {
                    recommendationModule = new RecommendationModule(getActivity());
                }
                recommendationModule.setRegionCode(installedId);
                recommendationModule.bindData(data);
                insertModule(recommendationModule.getViewWithDescription("2"));
                break;
            }
        }
    }

    /**
     * Only binds the top ad to the shared HotArchivesModule without inserting it. loadBannerList,
     * which uses the same module, places the view under tab "1".
     */
    void loadBannerTop(ModuleAdData data) {
        if (getActivity() == null || getView() == null) {
            return;
        }

        if (hotArchivesModule == null) {
            hotArchivesModule = new HotArchivesModule(getActivity(), 0);
        }
        hotArchivesModule.setAdRegionCode(bannerId);
        hotArchivesModule.bindAd(data);
    }

    void loadBannerList(ArchivesResponse dataList) {
        if (getActivity() == null || getView() == null) {
            return;
        }

        // Either banner method may run first, so both create the module if it is missing.
        if (hotArchivesModule == null) {
            hotArchivesModule = new HotArchivesModule(getActivity(), 0);
        }
        hotArchivesModule.setListRegionCode(activityId);
        hotArchivesModule.bindArchives(dataList);
        insertModule(hotArchivesModule.describeView("1"));
    }

    void loadGiftPackList(GiftPackListResult data) {
        if (getActivity() == null || getView() == null) {
            return;
        }

        if (giftPackModule == null) {
            giftPackModule = new GiftPackModule(getActivity());
        }
        giftPackModule.setRegionCode(categoryId);
        giftPackModule.bindData(data);
        insertModule(giftPackModule.describeView("4"));
    }

    void loadRank(ArchivesResponse response) {
        if (getActivity() == null || getView() == null) {
            return;
        }

        if (raidersModule == null) {
            raidersModule = new RaidersModule(getActivity(), 0);
        }
        raidersModule.setRegionCode(rankId);
        raidersModule.setModuleData(response);
        insertModule(raidersModule.describeRootView("5"));
    }

    void loadGifts(ForumInfo gifts) {
        if (getActivity() == null || getView() == null) {
            return;
        }

        if (hotPostsModule == null) {
            hotPostsModule = new HotPostsModule(getActivity(), 0);
        }
        hotPostsModule.setRegionCode(giftId);
        hotPostsModule.setModuleData(gifts);
        insertModule(hotPostsModule.describeRootView("6"));
    }

    /**
     * Builds the list for the choice buttons: installed games first, then local games whose
     * package name is not among them. With local A,B,C and installed B,D, B is removed from the
     * copy of local, giving B,D,A,C. Only the first match per installed game is removed.
     */
    final void mergeInstalledIntoList() {

        if (getActivity() == null || getView() == null) {
            return;
        }

        List installedList = new ArrayList<Game>();
        // When localGames is null, the result holds only installedGames.
        if (localGames != null) {
            installedList.addAll(localGames);
            if (installedGames != null) {
                for (int i = 0; i < installedGames.size(); i++) {
                    for (int j = 0; j < installedList.size(); j++) {
                        if (((Game) installedGames.get(i)).getPackageName()
                                .equals(((Game) installedList.get(j)).getPackageName())) {
                            installedList.remove(j);
                            break;
                        }
                    }
                }
            }
        }

        if (installedGames != null) {
            installedList.addAll(0, installedGames);
        }

        // The three modules are created here if needed, so their buttons can be bound even before
        // their own data arrives.
        if (giftPackModule == null) {
            giftPackModule = new GiftPackModule(getActivity());
        }

        if (raidersModule == null) {
            raidersModule = new RaidersModule(getActivity(), 0);
        }
        if (hotPostsModule == null) {
            hotPostsModule = new HotPostsModule(getActivity(), 0);
        }

        giftPackModule.bindChoiceButtons(installedList);
        raidersModule.setChoiceButtons(installedList);
        hotPostsModule.setChoiceButtons(installedList);
    }

    /**
     * A null json means the task reads from cache. Work is queued only while the executor is
     * running, and for InstalledGamesTask an online value of true also clears initialLoad when
     * done.
     */
    void loadInstalledAsync(JSONObject json, String version, boolean online) {
        if (!executor.isShutdown())
            executor.submit(new InstalledGamesTask(this, json, online));
    }

    /**
     * The ids travel both as the joined string and as the array.
     */
    void loadAdPlaceAsync(JSONObject json, String version, boolean online, String idString, int... idList) {
        if (!executor.isShutdown())
            executor.submit(new AdListLoader(this, json, idString, idList, version, online));
    }

    void loadFlagCardAsync(JSONObject json, String version, boolean online, String idString, int... idList) {
        if (!executor.isShutdown())
            executor.submit(new GameListLoader(this, json, idString, idList, version, online));
    }

    void loadCategoryAsync(JSONObject json, String version, boolean online, Category category) {
        if (!executor.isShutdown())
            executor.submit(new ArchivesListLoader(this, json, category, version, online));
    }

    void loadGiftAsync(JSONObject json, String version, boolean online) {
        if (!executor.isShutdown())
            executor.submit(new GiftPackListLoader(this, json, version, online));
    }

    //这里加载活动列表
    final void loadModuleAsync(JSONObject json, String version, boolean online) {
        if (!executor.isShutdown())
            executor.submit(new PostsListLoader(this, json, version, online));
    }

    /**
     * With init state 1, the home list is requested and, on the first pass, installed games are
     * read from cache without clearing initialLoad. In any other state, MainActivity is told the
     * app is not ready, and the cached read runs with online true so it also clears initialLoad.
     */
    private void loadHomeList() {
        Map param;
        if (GameBoxApplication.getInstance().getInitState() == 1) {
            if (!dataLoaded) {
                loadInstalledAsync(null, "0", false);
            }

            param = new HashMap<String, Object>();
            param.put("regioncode", regionCode);
            param.put("maxcount", Integer.toString(0));
            param.put("actiontype", Integer.toString(
                    LoadType.REFRESH.value));

            // The instance is not kept; any reply is handled inside HomeDataCallback.
            new HomeDataCallback(this, getActivity(), PacketConfig.CODE_110015, param);
        } else {
            ((MainActivity) getActivity()).isInitReady(false);
            if (!dataLoaded) {
                loadInstalledAsync(null, "0", true);
            }
        }
    }

    /**
     * Joins the types into a comma list: for example, (5, 6) becomes "5,6" and (7) becomes "7". An
     * empty call sends nothing and only calls finishRefresh.
     */
    private void loadAdPlaces(int... adPlaceType) {
        if (adPlaceType.length > 0) {
            String adPlaceStr = "";
            for (int i = 0; i < (adPlaceType.length - 1); i++) {
                adPlaceStr += Integer.toString(adPlaceType[i]) + ",";
            }
            adPlaceStr += Integer.toString(adPlaceType[adPlaceType.length - 1]);

            // Follows the same pattern as the other loads. Init state 1 queues a cache parse on
            // the first pass and sends the request; any other state reports not ready to
            // MainActivity and uses the cache as the online result.
            if (GameBoxApplication.getInstance().getInitState() == 1) {

                if (!dataLoaded) {
                    loadAdPlaceAsync(null, "0", false, adPlaceStr, adPlaceType);
                }

                Map param = new HashMap<String, Object>();
                param.put("regioncode", regionCode);
                param.put("adplacetype", adPlaceStr);
                param.put("maxcount", "0");
                new HomeTypedDataCallback(this, getActivity(), PacketConfig.CODE_110002, param, adPlaceStr, adPlaceType);
            } else {

                ((MainActivity) getActivity()).isInitReady(false);
                if (!dataLoaded) {
                    loadAdPlaceAsync(null, "0", true, adPlaceStr, adPlaceType);
                }
            }
        } else {
            finishRefresh();
        }

    }

    /**
     * Joins flag ids the same way as loadAdPlaces. The string and the array both go to
     * FlagCardCallback, so its failure path knows which pending flag to clear.
     */
    private void loadFlagCards(int... flagCardType) {

        if (flagCardType.length > 0) {
            String flagCardStr = "";
            for (int i = 0; i < (flagCardType.length - 1); i++) {
                flagCardStr += Integer.toString(flagCardType[i]) + ",";
            }
            flagCardStr += Integer.toString(flagCardType[flagCardType.length - 1]);

            if (GameBoxApplication.getInstance().getInitState() == 1) {
                if (!dataLoaded) {
                    loadFlagCardAsync(null, "0", false, flagCardStr, flagCardType);
                }
                Map param = new HashMap<String, Object>();
                param.put("flagid", flagCardStr);
                param.put("appid", "0");
                param.put("typeid", "0");
                param.put("actiontype", Integer.toString(LoadType.REFRESH.value));
                param.put("maxcount", "0");
                param.put("words", "");
                param.put("position", "1");
                param.put("regioncode", regionCode);
                new FlagCardCallback(this, getActivity(), PacketConfig.CODE_110005, param, flagCardStr, flagCardType);
            } else {

                ((MainActivity) getActivity()).isInitReady(false);

                if (!dataLoaded) {
                    loadFlagCardAsync(null, "0", true, flagCardStr, flagCardType);
                }
            }
        } else {
            finishRefresh();
        }

    }

    /**
     * The category's code is sent as atype, and the Category itself goes to CategoryCallback so it
     * can pick the flag to clear on failure.
     */
    private void loadCategoryType(Category category) {

        if (GameBoxApplication.getInstance().getInitState() == 1) {

            if (!dataLoaded) {
                loadCategoryAsync(null, "0", false, category);
            }

            Map param = new HashMap<String, Object>();
            param.put("aid", "0");
            param.put("atype", Integer.toString(category.code));
            param.put("appid", "0");
            param.put("actiontype", Integer.toString(LoadType.REFRESH.value));
            param.put("tagname", "");
            param.put("maxcount", "0");
            param.put("words", "");
            param.put("position", "1");
            param.put("regioncode", regionCode);
            new CategoryCallback(this, getActivity(), PacketConfig.CODE_110003, param, category);
        } else {

            ((MainActivity) getActivity()).isInitReady(false);

            if (!dataLoaded) {
                loadCategoryAsync(null, "0", true, category);
            }
        }

    }

    /**
     * Package-visible so that ResumeRefreshTask can reload gift packs after a token change;
     * callers set pendingGift first.
     */
    final void loadGiftPacks() {

        if (GameBoxApplication.getInstance().getInitState() == 1) {

            if (!dataLoaded) {
                loadGiftAsync(null, "0", false);
            }
            Map param = new HashMap<String, Object>();
            param.put("giftpackid", "0");
            param.put("tagid", "0");
            param.put("actiontype", Integer.toString(LoadType.REFRESH.value));
            param.put("appid", "0");
            param.put("maxcount", "0");
            param.put("words", "");
            param.put("position", "1");
            param.put("regioncode", regionCode);
            new GiftCallback(this, getActivity(), PacketConfig.CODE_110007, param);
        } else {

            ((MainActivity) getActivity()).isInitReady(false);
            if (!dataLoaded) {
                loadGiftAsync(null, "0", true);
            }
        }
    }

    /**
     * The reply to this request is parsed by PostsListLoader, and ModuleCallback clears
     * pendingActivity when no data arrives.
     */
    private void loadModuleList() {

        if (GameBoxApplication.getInstance().getInitState() == 1) {

            if (!dataLoaded) {
                loadModuleAsync(null, "0", false);
            }

            Map param = new HashMap<String, Object>();
            param.put("appid", "0");
            param.put("maxcont", "0");
            param.put("actiontype", Integer.toString(LoadType.REFRESH.value));
            param.put("words", "");
            param.put("position", "1");
            param.put("regioncode", regionCode);
            new ModuleCallback(this, getActivity(), PacketConfig.CODE_110017, param);
        } else {

            ((MainActivity) getActivity()).isInitReady(false);
            if (!dataLoaded) {
                loadModuleAsync(null, "0", true);
            }
        }
    }

    /**
     * Calls refreshButtons and refreshAll on the recommendation and ranking modules if they exist;
     * modules not yet created are skipped.
     */
    public void releaseModules() {
        if (recommendationModule != null) {
            recommendationModule.refreshButtons();
        }

        if (rankingModule != null) {
            rankingModule.refreshAll();
        }
    }
}
