/*
 * Runs the game search screen: a text box with debounced suggestions, a hot-word grid fetched page
 * by page, a comma-separated search history kept in preferences, and five result tabs shown in a
 * ViewPager. Keyword sources (typed text, the hint, hot words, history, suggestions, tab switches)
 * all go through doSearch, which saves the word, swaps the before/after layouts and asks the
 * current tab to search. The `searching` flag and the text watcher decide together whether
 * suggestions may appear. Tab radio buttons and pager swipes drive each other through currentTab,
 * and activity lifecycle calls are passed on to every tab.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.HistoryAdapter;
import com.cw.gamebox.adapter.HotWordAdapter;
import com.cw.gamebox.adapter.SuggestionAdapter;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.KeyboardUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.PreferenceStore;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.SearchWord;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.ui.view.SearchTab;
import com.cw.gamebox.ui.view.SearchTabFour;
import com.cw.gamebox.ui.view.SearchTabFive;
import com.cw.gamebox.ui.view.SearchTabOne;
import com.cw.gamebox.ui.view.SearchTabThree;
import com.cw.gamebox.ui.view.SearchTabTwo;
import com.cw.gamebox.view.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity.FragmentActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    /**
     * Every search writes its keyword back into this box, so it also fires the text watcher.
     */
    private EditText searchInput;
    // 清空搜索输入框
    private View clearButton;
    private RadioGroup tabGroup;
    private ViewPager contentPager;
    private ExpandGridView hotGrid;
    private GridView historyGrid;
    // 热词父布局，如果解析失败需要隐藏
    private View hotLayout;
    // 历史界面父布局，如果需要则显示，否则隐藏
    private View historyLayout;
    // 搜索输入界面，搜索前
    private View beforeSearchLayout;
    // 搜索展示界面，搜索后
    private View afterSearchLayout;
    // 联想输入父布局
    private View suggestionLayout;
    private HotWordAdapter hotAdapter;
    private HistoryAdapter historyAdapter;
    private SuggestionAdapter suggestionAdapter;
    /**
     * Index into tabViews of the page on screen. It also selects which tab doSearch and
     * onCheckedChanged reset.
     */
    private int currentTab;

    /**
     * Suggestion taps search with source type 4 and the activity's region code. Taps refused by
     * ClickGuard are dropped before the keyboard is hidden.
     */
    private final AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            KeyboardUtils.hideKeyboard(SearchActivity.this);
            Object object = parent.getAdapter().getItem(position);
            if (object instanceof SuggestionAdapter.SuggestionItem) {
                SuggestionAdapter.SuggestionItem item = (SuggestionAdapter.SuggestionItem) object;
                doSearch(item.getWord(), 4, regionCode);
            }
        }
    };
    /**
     * Holds the full hot-word list from the last successful response, while hotWords holds only
     * the part on screen.
     */
    private List<SearchWord> allHotWords = new ArrayList<>();
    /**
     * This list instance is handed to HotWordAdapter, so updates refill it in place instead of
     * replacing it.
     */
    private List<SearchWord> hotWords = new ArrayList<>();
    private List<SuggestionAdapter.SuggestionItem> suggestions = new ArrayList<>();
    /**
     * The order of tabs must match the order of the RadioGroup's children, because both pager
     * positions and radio indices index into this list.
     */
    private List<SearchTab> tabViews = new ArrayList<>();

    /**
     * Holds the hint shown in the box. It becomes the keyword when the user searches with an empty
     * box.
     */
    private String defaultHint = "";
    // 搜索查询关键词
    private String currentKeyword = "";
    // 请求热词参数，当前加载页数
    private int pageNum = 1;
    // 查询入参 entrpagenum
    private String entryPageNum = "0";
    /**
     * True from doSearch until the user edits the text again. While it is true, incoming
     * suggestions are kept but their layout stays hidden.
     */
    private boolean searching = false;
    // 查询地区代码
    private String regionCode = "0";
    // 热词接口返回的打点统计信息
    private String trackingInfo = "0";

    /**
     * Reads the launch extras, builds the views and data, then focuses the box and opens the
     * keyboard after a 500 ms delay. With "dosearch" set, it jumps straight to results.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tabs);
        setPageId("12");
        Bundle bundle = getIntent().getExtras();
        boolean doSearch = false;
        // With no extras bundle at all, regionCode keeps its initial "0" instead of taking the
        // application default. A "regioncode" key that maps to null also leaves it at "0".
        if (bundle != null) {
            if (bundle.containsKey("regioncode")) {
                if (bundle.getString("regioncode") != null) {
                    regionCode = bundle.getString("regioncode");
                }
            } else {
                // 未传入地区代码，则使用默认地区
                regionCode = GameBoxApplication.getInstance().regionCode;
            }
            if (bundle.containsKey("entrpagenum")) {
                if (bundle.getString("entrpagenum") != null) {
                    entryPageNum = bundle.getString("entrpagenum");
                }
            }
            if (bundle.containsKey("dosearch")) {
                doSearch = bundle.getBoolean("dosearch", false);
            }
        }
        initViews();
        initData();
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        // The keyboard request is posted 500 ms later, presumably so the window has focus by then;
        // showing it immediately may be ignored.
        searchInput.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) SearchActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, 0);
            }
        }, 500);
        defaultHint = GameBoxApplication.getInstance().getLocationProvince();
        searchInput.setHint(defaultHint);
        // The box is still empty here, so searchFromInput falls back to defaultHint with source
        // type 1.
        if (doSearch) {
            // 在入参里面设置直接搜索参数，直接跳转搜索结果页面
            searchFromInput(1);
        }
    }

    @Override
    public void onDestroy() {
        // Forwards destroy to each tab, whether or not its page is currently attached to the
        // pager.
        if (tabViews != null) {
            for (SearchTab view : tabViews) {
                view.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the Jzvd video player consumes the back press, the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every tab is resumed, not just the visible one. onPageSelected then narrows this to
        // pausing the tab that was left.
        if (tabViews != null) {
            for (SearchTab view : tabViews) {
                view.resume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tabViews != null) {
            for (SearchTab view : tabViews) {
                view.pause();
            }
        }
    }

    /**
     * Wires up all views and listeners and builds the five tabs. initData depends on hotGrid and
     * historyGrid being set here first.
     */
    private void initViews() {
        searchInput = (EditText) findViewById(R.id.edit_search);
        clearButton = findViewById(R.id.ic_edit_clear);
        findViewById(R.id.search_hot_change_btn).setOnClickListener(this);
        hotGrid = (ExpandGridView) findViewById(R.id.hot_search_gridView_id);
        historyGrid = (GridView) findViewById(R.id.history_search_gridView_id);
        findViewById(R.id.search_history_Clear_Text_id).setOnClickListener(this);
        // 绑定热词Item点击事件
        bindGridItemClick(hotGrid, 2);
        // 绑定历史词Item点击事件
        bindGridItemClick(historyGrid, 3);
        hotLayout = findViewById(R.id.hot_search_layout_id);
        historyLayout = findViewById(R.id.history_search_layout_id);
        beforeSearchLayout = findViewById(R.id.include_layout_search_before_id);
        afterSearchLayout = findViewById(R.id.include_layout_search_after_id);
        suggestionLayout = findViewById(R.id.include_layout_search_input_id);

        ListView listView = (ListView) findViewById(R.id.search_completion_list);
        suggestionAdapter = new SuggestionAdapter(suggestions);
        listView.setAdapter(suggestionAdapter);
        listView.setOnItemClickListener(suggestionClickListener);

        // Enter on key-down searches with source type 0. Returning false lets the EditText keep
        // handling the key as well.
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    searchFromInput(0);
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(textWatcher);
        tabGroup = (RadioGroup) findViewById(R.id.search_tab_radiogroup);
        contentPager = (ViewPager) findViewById(R.id.search_tab_content);
        tabGroup.setOnCheckedChangeListener(this);
        contentPager.addOnPageChangeListener(this);

        // The list is cleared first, so calling this method again would not leave duplicate tabs.
        tabViews.clear();
        // 第一个tabView
        tabViews.add(new SearchTabOne(this));
        // 第二个tabView
        tabViews.add(new SearchTabTwo(this));
        // 第三个tabView
        tabViews.add(new SearchTabThree(this, pageId));
        // 第四个tabView
        tabViews.add(new SearchTabFour(this));
        // 第五个tabView
        tabViews.add(new SearchTabFive(this));

        contentPager.setAdapter(new SearchViewPagerAdapter(tabViews));
        // A limit of size minus one (4 for five tabs) keeps every tab page alive off screen. That
        // lets pause and resume reach tabs without the pager recreating them.
        contentPager.setOffscreenPageLimit(tabViews.size() - 1);
        // Applies the initial selection by hand so the pager position and the text sizes match
        // whichever radio button the layout checks.
        onCheckedChanged(tabGroup, tabGroup.getCheckedRadioButtonId());
    }

    private void initData() {
        // Loads page 1 of hot words; pageNum advances only after a successful response.
        hotAdapter = new HotWordAdapter(hotWords, 8, true);
        hotGrid.setAdapter(hotAdapter);
        requestHotWords(pageNum);
        refreshHistory();
        defaultHint = GameBoxApplication.getInstance().getLocationProvince();
        searchInput.setHint(defaultHint);
        // 绑定点击搜索事件
        findViewById(R.id.btn_search_id).setOnClickListener(this);
    }

    /**
     * Shows the stored history, or hides its layout when the stored string is empty. The adapter
     * is created on first use and only refreshed afterwards.
     */
    private void refreshHistory() {
        String historyWords = PreferenceStore.get(this, "SearchActivity").getString("searchwords", new
                String[]{""});
        // INVISIBLE rather than GONE keeps the history area's space in the layout.
        if (TextUtils.isEmpty(historyWords)) {
            historyLayout.setVisibility(View.INVISIBLE);
        } else {
            // 只有记录的时候才显示历史搜索部分控件
            historyLayout.setVisibility(View.VISIBLE);
            if (historyAdapter == null) {
                historyAdapter = new HistoryAdapter(historyWords, 9);
                historyGrid.setAdapter(historyAdapter);
            } else {
                historyAdapter.setWords(historyWords);
                historyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Searches the typed text with the caller's source type. An empty box overrides the type with
     * 1 and uses defaultHint as the keyword.
     */
    private void searchFromInput(int fromType) {
        String searchKeyword;
        if (searchInput.getText() != null && searchInput.getText().toString().length() != 0) {
            // 搜索关键词属于用户手动输入
            searchKeyword = searchInput.getText().toString();
        } else {
            // 用户未手动输入搜索词，直接用推荐词——走热词搜索
            fromType = 1;
            searchKeyword = defaultHint;
        }
        KeyboardUtils.hideKeyboard(this);
        doSearch(searchKeyword, fromType, regionCode);
    }

    /**
     * Hot-word and history taps search with the given type (2 for hot words, 3 for history). The
     * third argument passed is trackingInfo from the last hot-word response.
     */
    public void bindGridItemClick(GridView gridView, final int searchType) {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                KeyboardUtils.hideKeyboard(SearchActivity.this);
                Object object = adapterView.getAdapter().getItem(position);
                if (object instanceof SearchWord) {
                    SearchWord recommend = (SearchWord) object;
                    doSearch(recommend.getWord(), searchType, trackingInfo);
                }
            }
        });
    }

    /**
     * The single entry point for a search. It records the keyword, switches to the results layout,
     * resets the current tab and starts its query.
     */
    private void doSearch(String searchKeyword, int fromType, String regionCode) {
        currentKeyword = searchKeyword;
        // 保存搜索历史
        saveSearchWord(searchKeyword);
        // This must come after saveSearchWord. Its setText runs the text watcher, which clears
        // `searching` and posts a suggestion request; setting it true afterwards keeps that late
        // response from showing suggestions over the results.
        searching = true;
        beforeSearchLayout.setVisibility(View.GONE);
        suggestionLayout.setVisibility(View.GONE);
        afterSearchLayout.setVisibility(View.VISIBLE);
        // 默认重置tab
        tabViews.get(currentTab).reset(true);
        // The keyword, source type, region and entryPageNum all pass through to the tab, which
        // runs the query itself.
        tabViews.get(currentTab).search(searchKeyword, fromType, regionCode, entryPageNum);
    }

    /**
     * Puts the keyword in the box and prepends it to the stored history unless it is already
     * there. For example, stored "b,a" plus "c" becomes "c,b,a", while searching "b" leaves "b,a"
     * as it is.
     */
    private void saveSearchWord(String searchKeyword) {
        searchInput.setText(searchKeyword);
        boolean add = true;
        PreferenceStore sp = PreferenceStore.get(this, "SearchActivity");
        String keys = sp.getString("searchwords", new String[]{""});
        // A duplicate is detected only as an exact match against one of the comma-separated
        // pieces.
        String[] splits = keys.split(",");
        for (String keyword : splits) {
            if (searchKeyword.equals(keyword)) {
                add = false;
            }
        }
        // Without the empty check, the first saved word would be stored with a trailing comma.
        if (add) {
            String newKey;
            if (!TextUtils.isEmpty(keys)) {
                newKey = searchKeyword + "," + keys;
            } else {
                newKey = searchKeyword;
            }
            PreferenceStore.get(this, "SearchActivity").putString("searchwords", newKey);
        }
    }

    /**
     * Keeps the full list and shows at most the first 8 words. A reply of 12 words shows the first
     * 8; a reply of 5 shows all 5. A null list hides the hot-word area instead.
     */
    private void updateHotWords(List<SearchWord> hotWords) {
        if (hotWords != null) {
            allHotWords.clear();
            allHotWords.addAll(hotWords);
            this.hotWords.clear();
            if (allHotWords.size() > 8) {
                this.hotWords.addAll(allHotWords.subList(0, 8));
            } else {
                this.hotWords.addAll(allHotWords.subList(0, allHotWords.size()));
            }
            hotAdapter.notifyDataSetChanged();
        } else {
            hotLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the suggestions only when a list arrives, then shows the layout only if no search
     * is active and at least one suggestion exists.
     */
    private void updateSuggestions(List<SuggestionAdapter.SuggestionItem> list, String keyword) {
        if (list != null) {
            suggestions.clear();
            suggestions.addAll(list);
            suggestionAdapter.setKeyword(keyword);
        }
        if (searching) {
            // 已经在搜索，不显示联想词
            suggestionLayout.setVisibility(View.GONE);
        } else {
            if (suggestions.size() > 0) {
                suggestionLayout.setVisibility(View.VISIBLE);
            } else {
                suggestionLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests suggestions for one keyword. The reply is dropped if the box no longer holds that
     * keyword; for example, a reply for "ab" that arrives after the user typed "abc" is ignored.
     */
    private void requestSuggestions(final String keyword, String regionCode) {
        Map<String, String> params = new HashMap<>();
        params.put("regioncode", regionCode);
        params.put("words", keyword);
        HttpClient.request(this, ApiUrls.SEARCH_SUGGESTION, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object, String traceInfo) {
                String text = searchInput.getText().toString();
                if (!keyword.equals(text)) {
                    return;
                }
                if (object instanceof JSONObject) {
                    SuggestionAdapter.SuggestionResponse response = new SuggestionAdapter.SuggestionResponse((JSONObject) object);
                    if (response.getList() != null) {
                        updateSuggestions(response.getList().getList(), keyword);
                    }
                }
            }

            @Override
            public void onFailure(int retCode, boolean showMsg, int errorCode, String stateMsg) {
                LogUtil.e("SearchActivity", stateMsg);
                if (showMsg) {
                    GameBoxApplication.showToast(stateMsg);
                }
            }
        });
    }

    /**
     * Requests one page of hot words. Any success that parses as a JSONObject advances pageNum, so
     * the change button asks for the next page each time.
     */
    private void requestHotWords(int current) {
        Map<String, String> params = new HashMap<>();
        params.put("regioncode", regionCode);
        params.put("page", Integer.toString(current));
        HttpClient.request(this, ApiUrls.SEARCH_HOT_WORDS, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object, String traceInfo) {
                // Stored before parsing, so the later grid taps carry the trace info from the most
                // recent response, even one that does not parse.
                trackingInfo = traceInfo;
                if (object instanceof JSONObject) {
                    GameListResponse.HotWordsResponse response = new GameListResponse.HotWordsResponse((JSONObject) object);
                    if (response.getList() != null) {
                        updateHotWords(response.getList().getList());
                    }
                    pageNum++;
                } else {
                    hotLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(int retCode, boolean showMsg, int errorCode, String stateMsg) {
                LogUtil.e("SearchActivity", stateMsg);
                hotLayout.setVisibility(View.INVISIBLE);
                if (showMsg) {
                    GameBoxApplication.showToast(stateMsg);
                }
            }
        });
    }

    /**
     * Each change to the text cancels the pending suggestion request. Non-empty text re-arms it,
     * while empty text restores the pre-search layout and reloads the history.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Debounces input: if characters arrive within 500 ms of each other, only one
            // suggestion request goes out, for the text at the end.
            searchInput.removeCallbacks(searchRunnable);
            if (searchInput.getText() != null && !TextUtils.isEmpty(searchInput.getText().toString())) {
                searching = false;
                searchInput.postDelayed(searchRunnable, 500);
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
                suggestionLayout.setVisibility(View.GONE);
                afterSearchLayout.setVisibility(View.GONE);
                beforeSearchLayout.setVisibility(View.VISIBLE);
                refreshHistory();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    /**
     * Runs 500 ms after the last edit and checks the text again, so an empty box sends no request.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (searchInput.getText() != null && !TextUtils.isEmpty(searchInput.getText().toString())) {
                requestSuggestions(searchInput.getText().toString(), regionCode);
            }
        }
    };

    /**
     * All buttons share one handler. Clicks refused by ClickGuard are ignored before any branch
     * runs.
     */
    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_public_topbar_back:
                // 搜索返回按钮
                KeyboardUtils.hideKeyboard(this);
                closePage();
                break;
            case R.id.btn_search_id:
                // 输入框内部搜索按钮
                searchFromInput(0);
                break;
            case R.id.ic_edit_clear:
                searchInput.setText("");
                break;
            case R.id.search_history_Clear_Text_id:
                // Erases the stored history and hides its area at once. A later refreshHistory
                // keeps it hidden because the stored string is now empty.
                PreferenceStore.get(this, "SearchActivity").putString("searchwords", "");
                historyLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.search_hot_change_btn:
                // Requests the page after the last one that loaded, giving a fresh set of hot
                // words.
                requestHotWords(pageNum);
                break;
        }
    }

    /**
     * Pauses the tab being left, records the new position, checks the matching radio button so
     * swipes update the tab bar, and resumes the new tab.
     */
    @Override
    public void onPageSelected(int position) {
        if (currentTab != position && currentTab >= 0) {
            SearchViewPagerAdapter adapter = (SearchViewPagerAdapter) contentPager.getAdapter();
            adapter.getItem(currentTab).pause();
        }
        currentTab = position;
        ((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
        SearchViewPagerAdapter adapter = (SearchViewPagerAdapter) contentPager.getAdapter();
        adapter.getItem(currentTab).resume();
    }

    /**
     * Moves the pager to the checked button's index and enlarges that button's text to 15dip while
     * the others use 13dip. If a keyword has already been searched, the newly selected tab runs
     * the same search with source type -1.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) group.getChildAt(i);
            if (radioButton.getId() == checkedId) {
                contentPager.setCurrentItem(i);
                // Before any search, switching tabs only changes the page; it never queries with
                // an empty keyword.
                if (!TextUtils.isEmpty(currentKeyword)) {
                    tabViews.get(currentTab).reset(true);
                    tabViews.get(i).search(currentKeyword, -1, regionCode, entryPageNum);
                }
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            } else {
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Serves the fixed SearchTab list as pages, attaching and detaching each tab's view. The tabs
     * themselves live for as long as the activity does.
     */
    static class SearchViewPagerAdapter extends PagerAdapter {
        private List<SearchTab> views;

        SearchViewPagerAdapter(List<SearchTab> views) {
            // A null list becomes an empty one, so getCount returns 0 instead of throwing.
            this.views = views == null ? new ArrayList<>() : views;
        }

        public SearchTab getItem(int position) {
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            SearchTab view = getItem(position);
            container.addView(view.getView());
            return view.getView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            SearchTab view = getItem(position);
            container.removeView(view.getView());
        }

        /**
         * Pages are identified by the very view returned from instantiateItem, so the check
         * compares references.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
