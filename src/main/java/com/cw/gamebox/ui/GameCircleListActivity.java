/*
 * Lets the user pick a game circle. It first shows one page of hot circles, then searches circles
 * by the typed keyword, with paging and pull-to-refresh. Typing is debounced by 500 ms before
 * searchIfChanged starts a refresh request, and scrolling near the end requests the next page,
 * using the last shown circle's id as the cursor. Both flows end in handleResult, which fills
 * circleItems, the list given to the adapter. requestGeneration lets a newer refresh drop
 * responses to older search requests, and a pick goes to the static selectionListener set by
 * start() before the page closes.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.CircleAdapter;
import com.cw.gamebox.adapter.listener.CircleClickListener;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.KeyboardUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.GameCircle;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Description: 游戏社区列表
 */
public class GameCircleListActivity extends BaseActivity.SlideBaseActivity implements View.OnClickListener, CircleClickListener, SwipeRefreshLayout.OnRefreshListener {

    private CircleAdapter circleAdapter;
    private ListView circleListView;
    private EditText searchEdit;
    private SwipeRefreshLayout refreshLayout;
    private View footerView;
    private TextView footerText;

    /**
     * Also set true once hot circles are shown, since that list has no further pages.
     */
    private boolean noMoreData = false; //是否暂无更多数据
    /**
     * Id of the last circle in circleItems, sent as gamecircleid to fetch the page after it; it
     * stays 0 until a result with circles arrives.
     */
    private int lastCircleId = 0;
    private List<GameCircle> circleItems = new ArrayList<GameCircle>();

    private String searchKeyword = "";
    /**
     * refreshing and loadingMore are set before each search request and cleared when it ends, on
     * success or failure; the scroll listener starts no paging while either is set.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;

    /**
     * Sent with every request; it stays "0" unless the launching intent carries a "regioncode"
     * extra.
     */
    private String regionCode = "0";

    // Raised on every refresh so responses of earlier requests are not applied.
    private int requestGeneration = 0;

    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(searchEdit, 0);
        }
    };


    /**
     * Static so that start() can hand a callback to the activity it launches; onDestroy clears it,
     * so each launch must set it again.
     */
    private static CircleSelectListener selectionListener;

    public static void setSelectionListener(CircleSelectListener listener) {
        selectionListener = listener;
    }

    public interface CircleSelectListener {
        void onCircleSelected(GameCircle circle);
    }

    // 监听搜索框文本内容
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change cancels the pending search, so only text left unchanged for 500 ms
            // triggers one. Clearing the box schedules nothing, so the last results stay on
            // screen.
            searchEdit.removeCallbacks(searchRunnable);
            if (searchEdit.getText() != null) {
                String keyword = searchEdit.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    searchEdit.postDelayed(searchRunnable, 500);
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
    };

    private Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {
            if (searchEdit.getText() != null) {
                String keyword = searchEdit.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    searchIfChanged();
                }
            }
        }
    };

    /**
     * 启动游戏社区搜索页面
     */
    public static void start(final Context context, final CircleSelectListener l, final String regionCode) {
        setSelectionListener(l);
        Intent intent = new Intent(context, GameCircleListActivity.class);
        // Without a region code the extra is left out and the page keeps "0".
        if (!TextUtils.isEmpty(regionCode)) {
            intent.putExtra("regioncode", regionCode);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_circle_list);
        setPageId("68");
        initViews();

        // Read before loadHotCircles below, which sends regionCode with its request.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
                regionCode = bundle.getString("regioncode");
            }
        }

        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        // 延时500ms弹出软键盘
        searchEdit.postDelayed(showKeyboardRunnable, 500);
        searchEdit.addTextChangedListener(searchWatcher);
        loadHotCircles();
    }

    @Override
    protected void onDestroy() {
        selectionListener = null;
        searchEdit.removeCallbacks(showKeyboardRunnable);
        super.onDestroy();
    }

    public void hideProgress() {
        View progressBar = findViewById(R.id.refresh_progress);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        circleListView = (ListView) findViewById(R.id.game_circle_list);

        footerView = LayoutInflater.from(this).inflate(R.layout.footer_public_list_loading, null);
        footerText = (TextView) footerView.findViewById(R.id.footer_loading_txt);
        circleListView.addFooterView(footerView);
        circleAdapter = new CircleAdapter(circleItems, this, R.string.string_choose);
        circleListView.setAdapter(circleAdapter);
        circleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer view, so a value of 1 means no circles are
                // shown and there is nothing to page after.
                if (loadingMore || refreshing || noMoreData || totalItemCount == 1) {
                    return;
                }
                // Pages ahead when fewer than five rows remain below the visible window. For
                // example, 21 rows (20 circles plus the footer), first visible row 10 and 8
                // visible rows leave 3 below, so the next page loads.
                if ((totalItemCount - firstVisibleItem - visibleItemCount) < 5) {
                    loadNextPage();
                }
            }
        });
        searchEdit = (EditText) findViewById(R.id.edit_search);

        View back = findViewById(R.id.btn_left);
        back.setOnClickListener(this);
    }


    private void searchIfChanged() {
        // Skips empty text and a keyword equal to the last one searched, so the debounce firing
        // again on the same text sends no request.
        if (searchEdit.getText() == null || searchEdit.getText().toString().length() == 0 ||
                searchKeyword.equals(searchEdit.getText().toString())) {
            return;
        }
        searchKeyword = searchEdit.getText().toString();
        // A new keyword always starts from id 0, the first page.
        refreshSearch(0, searchKeyword);
    }

    private void requestCircleList(int id, String keyword, final LoadType type) {
        Map<String, String> param = new HashMap<String, String>();
        // gamecircleid is the paging cursor: 0 for a refresh, otherwise the id of the last circle
        // already shown. Each page holds at most 20 circles.
        param.put("gamecircleid", Integer.toString(id));
        param.put("searchword", keyword);
        param.put("actiontype", Integer.toString(type.value));
        param.put("maxcount", Integer.toString(20));
        param.put("regioncode", regionCode);
        // The generation at send time. refreshSearch and a pull on the hot list raise
        // requestGeneration, so a response to anything sent before them is dropped.
        final int generation = requestGeneration;
        HttpClient.request(GameBoxApplication.getAppContext(), ApiUrls.SEARCH_GAME_CIRCLES, param, new ResponseCallback() {
            @Override
            public void onSuccess(Object o, String message) {
                // Runs before the generation check, so the busy flag and spinner are reset even
                // for a dropped response.
                onRequestFinished();
                if (generation != requestGeneration) {
                    return;
                }
                if (o instanceof JSONObject) {
                    GameListResponse.CircleListResult result = new GameListResponse.CircleListResult((JSONObject) o);
                    // handleResult takes the paging case from the load type inside the parsed
                    // result, not from the type this request was sent with.
                    handleResult(result, false);
                }
            }

            @Override
            public void onFailure(int resultCode, boolean hasResult, int errorCode, String errorMsgInfo) {
                onRequestFinished();
                LogUtil.e("GameCircleListActivity", errorMsgInfo);
                if (hasResult) {
                    GameBoxApplication.showToast(errorMsgInfo);
                }
            }

            // Clears only the flag that matches this request's type.
            private void onRequestFinished() {
                if (type.equals(LoadType.REFRESH)) {
                    refreshing = false;
                    onRefreshDone();
                } else if (type.equals(LoadType.LOADMORE)) {
                    loadingMore = false;
                    onLoadMoreDone();
                }
            }
        });
    }

    /**
     * Hot circles get no generation check; handleResult instead accepts them only into an empty
     * list while no search is pending.
     */
    private void loadHotCircles() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("regioncode", regionCode);
        HttpClient.request(GameBoxApplication.getAppContext(), ApiUrls.HOT_GAME_CIRCLES, param, new ResponseCallback() {
            @Override
            public void onSuccess(Object o, String message) {
                if (o instanceof JSONObject) {
                    GameListResponse.CircleListResult result = new GameListResponse.CircleListResult((JSONObject) o);
                    handleResult(result, true);
                }
            }

            @Override
            public void onFailure(int resultCode, boolean hasResult, int errorCode, String errorMsgInfo) {
                LogUtil.e("GameCircleListActivity", errorMsgInfo);
                if (hasResult) {
                    GameBoxApplication.showToast(errorMsgInfo);
                }
            }
        });
    }

    private void refreshSearch(int id, final String keyword) {
        requestGeneration++;
        refreshing = true;
        requestCircleList(id, keyword, LoadType.REFRESH);
    }

    private void loadMoreSearch(int id, final String keyword) {
        loadingMore = true;
        requestCircleList(id, keyword, LoadType.LOADMORE);
    }

    /**
     * The spinner stays up while a refresh is still pending, and onRefreshDone likewise waits for
     * a pending load-more.
     */
    private void onLoadMoreDone() {
        if (!refreshing) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Also hides the refresh_progress indicator, but only once no load-more is pending.
     */
    private void onRefreshDone() {
        if (!loadingMore) {
            refreshLayout.setRefreshing(false);
            hideProgress();
        }
    }

    /**
     * 对搜索的结果进行处理
     *
     * @param isHotCircles 是否搜索默认的热门社区
     */
    private void handleResult(GameListResponse.CircleListResult result, boolean isHotCircles) {
        // A result without a list leaves circleItems and the adapter untouched; only the footer
        // visibility below is updated.
        if (result != null && result.getList() != null && result.getList().getList() != null) {
            List<GameCircle> circles = result.getList().getList();
            if (isHotCircles) {
                footerView.setVisibility(View.GONE);
                // Hot circles fill only an empty list with no search pending, and they mark the
                // list complete, so scrolling never pages it.
                if (circleItems.size() == 0 && !refreshing && !loadingMore) {
                    noMoreData = true;
                    circleItems.addAll(circles);
                }
            } else {
                footerView.setVisibility(View.VISIBLE);
                if (result.getList().getLoadType().equals(LoadType.LOADMORE)) {
                    // A short page ends paging. With a max count of 20, a page of 12 sets
                    // noMoreData, while a full page of 20 keeps it false.
                    noMoreData = (circles.size() < result.getList().getMaxCount()) ? true : false;
                    circleItems.addAll(circles);
                } else if (result.getList().getLoadType().equals(LoadType.REFRESH)) {
                    // A refresh replaces the whole list and reopens paging.
                    circleItems.clear();
                    noMoreData = false;
                    circleItems.addAll(circles);
                }
            }
            footerText.setText(noMoreData ? R.string.string_footer_no_more : R.string.string_footer_loading);
            if (circleItems.size() > 0) {
                // The next load-more continues after this id.
                lastCircleId = circleItems.get(circleItems.size() - 1).getId();
            } else {
                footerText.setText(R.string.string_footer_no_date);
            }
            circleAdapter.notifyDataSetChanged();
        }
        if (circleItems.isEmpty()) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onRefresh() {
        // With no keyword, a pull reloads the hot list. The generation is raised so pending search
        // responses are dropped, and the list is emptied first because hot results only fill an
        // empty list. The spinner stops at once rather than waiting for the response.
        if (TextUtils.isEmpty(searchKeyword)) {
            requestGeneration++;
            circleItems.clear();
            circleAdapter.notifyDataSetChanged();
            loadHotCircles();
            refreshLayout.setRefreshing(false);
        } else {
            refreshSearch(0, searchKeyword);
        }
    }

    public void loadNextPage() {
        // With no cursor yet, the spinner is just stopped and nothing is requested.
        if (lastCircleId == 0) {
            refreshLayout.setRefreshing(false);
        } else {
            loadMoreSearch(lastCircleId, searchKeyword);
        }
    }

    @Override
    public void onCircleClick(GameCircle circle) {
        // Both the row click and the choose button report the circle to the listener, if one is
        // set, and then close the page.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (selectionListener != null) {
            selectionListener.onCircleSelected(circle);
        }
        closePage();
    }

    @Override
    public void onChooseClick(GameCircle circle) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (selectionListener != null) {
            selectionListener.onCircleSelected(circle);
        }
        closePage();
    }

    @Override
    public void onClick(View view) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btn_left) {
            // Hides the soft keyboard that was opened on entry, before closing.
            KeyboardUtils.hideKeyboard(this);
            closePage();
        }
    }
}
