/*
 * Builds the home screen's scrollable tab strip and a ViewPager of child pages from a module list
 * fetched from the server. onActivityCreated picks a region code from the launching intent or the
 * application, binds the views and shows the spinner. After 100 ms it asks for HOME_MODULE_LIST,
 * but only once app init state is 1. A JSON response is parsed into HomeModuleList, and renderTabs
 * rebuilds the radio buttons and child fragments and hands them to FragmentViewPagerAdapter.
 * Static pending index and column fields let a tab be preselected, on the next rebuild or resume.
 * Checking a tab enlarges its text, centres it, notifies JsCallback pages and reports a tab-show
 * event.
 */
package com.cw.gamebox.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.FragmentViewPagerAdapter;
import com.cw.gamebox.config.DownloadConstants;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.Analytics;
import com.cw.gamebox.common.ViewUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.download.manager.open.DownloadManager;
import com.cw.gamebox.model.HomeModuleList;
import com.cw.gamebox.ui.DownloadManageActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.SearchActivity;
import com.cw.gamebox.ui.fragment.callback.JsCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页4500 Tab页
 */

public class TabHome4500Fragment extends Fragment implements View.OnClickListener, FragmentViewPagerAdapter.CheckedChangeListener {
    private final static String TAG = "TabHome4500Fragment";

    private HorizontalScrollView tabScrollView;
    private RadioGroup tabRadioGroup;
    private ViewPager contentPager;
    // 红点
    private View redPoint;
    private TextView redPointTips;
    private View errorNetLayout;
    private ProgressBar refreshProgress;


    /**
     * Holds one page per added radio button, in the same order, so fragments.get(k) belongs to the
     * k-th child of tabRadioGroup. Button ids are tabItems indices, not positions: for tab types
     * [0, 3, 6] the buttons get ids 0 and 2 and this list has size 2.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Keeps the last non-empty tab list from the server; a null or empty response leaves the
     * previous tabs in place.
     */
    private List<HomeModuleList.HomeModuleTab> tabItems = new ArrayList<>();
    private FragmentViewPagerAdapter pagerAdapter;

    //首页区域编号
    private String statRegionCode = "0";

    /**
     * "0" or empty means unset and is replaced with the application's region code.
     */
    private String regionCode = "0";
    /**
     * dataRequested turns true once requestHomeData passes the init-state check, which stops the
     * delayed first request and loadIfNeeded from asking again.
     */
    private boolean loading = false, dataRequested = false, resumed;

    private View rootView;
    /**
     * 当前选中的tab index，通过设置改变
     */
    private static int pendingTabIndex = -1;
    /**
     * A column id waiting to be selected; once tabs exist it is turned into a tabItems index by
     * matching getColumnId. -1 means none.
     */
    private static int pendingColumnId = -1;

    /**
     * Takes a tabItems index. It is applied on the next resume or tab rebuild, and only if a radio
     * button was built for that index.
     */
    public static void setPendingTabIndex(int index) {
        pendingTabIndex = index;
    }

    public boolean isPageResumed() {
        return resumed;
    }

    /**
     * The inflated view is reused across view recreation; it is detached from its old parent first
     * because a view can have only one parent and adding it again would throw.
     */
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        if (rootView == null) {
            rootView = paramLayoutInflater.inflate(R.layout.fragment_home_4500, paramViewGroup, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if ((getActivity() != null) && (getActivity().getIntent() != null)) {
            Bundle localBundle = getActivity().getIntent().getExtras();
            // The intent extra wins only when present and non-null; otherwise the field keeps its
            // current value.
            if ((localBundle != null) && (localBundle.containsKey("regioncode")) && (localBundle.getString("regioncode") != null)) {
                regionCode = localBundle.getString("regioncode");
            }
        }
        if (TextUtils.isEmpty(regionCode) || regionCode.equals("0")) {
            regionCode = GameBoxApplication.getInstance().regionCode;
        }

        initViews();
        showLoading();
        // isAdded is rechecked because the fragment may be gone after the delay. If init state is
        // not 1 yet, nothing is requested here and the spinner stays until requestHomeData is
        // called again.
        tabScrollView.postDelayed(new Runnable() {
            public void run() {


                if (isAdded() && !dataRequested && GameBoxApplication.getInstance().getInitState() == 1) {
                    requestHomeData();
                }
            }
        }, 100L);
    }

    public void onResume() {
        super.onResume();


        resumed = true;
        // Posting with no delay runs resumeTabs after the current lifecycle callback returns.
        // Child pages are resumed by direct onResume calls, not through their own lifecycle.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                resumeTabs();
            }
        }, 0L);
    }

    private void resumeTabs() {
        if (getActivity() == null || getView() == null) {
            return;
        }

        // Any selection queued while paused is applied before the children are resumed.
        applyPendingSelection();
        for (Fragment fragment : fragments) {
            fragment.onResume();
        }
    }

    public void onPause() {
        super.onPause();
        resumed = false;

        // Children are paused 500 ms later; if the activity or view is gone by then, the call is
        // skipped.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                pauseTabs();
            }
        }, 500L);
    }

    private void pauseTabs() {
        if (getActivity() == null || getView() == null) {
            return;
        }

        for (Fragment fragment : fragments) {
            fragment.onPause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A positive count shows the numeric badge and hides the dot. Otherwise the dot shows only
     * when the download manager holds any items. Example: count 3 shows "3"; count 0 with two
     * download items shows the dot. INVISIBLE keeps each badge's layout space.
     */
    public void updateRedPoint(int count) {
        if (count > 0) {
            redPointTips.setVisibility(View.VISIBLE);
            redPoint.setVisibility(View.INVISIBLE);
            redPointTips.setText(getString(R.string.int2string, count));
        } else {
            //检测本地任务，是否显示
            if (DownloadManager.getInstance().getDownloadItems().size() > 0) {
                redPointTips.setVisibility(View.INVISIBLE);
                redPoint.setVisibility(View.VISIBLE);
            } else {
                redPointTips.setVisibility(View.INVISIBLE);
                redPoint.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the dot only when visible is true and the second argument is zero or less; every other
     * case uses GONE, which, unlike updateRedPoint, removes the dot from layout.
     */
    public void setRedPointVisible(boolean visible, int paramBoolean) {
        if ((visible) && (paramBoolean <= 0)) {
            redPoint.setVisibility(View.VISIBLE);
            return;
        }
        redPoint.setVisibility(View.GONE);
    }

    /**
     * Needs getView() to be non-null, so it must run after onCreateView. The view fields read by
     * the other methods stay null until this runs.
     */
    private void initViews() {
        tabScrollView = ((HorizontalScrollView) getView().findViewById(R.id.tab_radiogroup_layout));
        tabRadioGroup = ((RadioGroup) getView().findViewById(R.id.tab_radiogroup));
        this.contentPager = ((ViewPager) getView().findViewById(R.id.tab_content));
        redPoint = getView().findViewById(R.id.ic_red_point);
        redPointTips = ((TextView) getView().findViewById(R.id.ic_red_point_tips));

        errorNetLayout = getView().findViewById(R.id.errornet_layout);
        refreshProgress = ((ProgressBar) getView().findViewById(R.id.refresh_progress));

        getView().findViewById(R.id.errornet_btn).setOnClickListener(this);
        getView().findViewById(R.id.btn_public_topbar_search).setOnClickListener(this);
        getView().findViewById(R.id.btn_public_topbar_download).setOnClickListener(this);
    }

    /**
     * 应用外部设置的选中游戏分类项
     */
    private void applyPendingSelection() {
        // A column id that matches no tab is kept for a later call; once it matches, it is cleared
        // to -1.
        if (pendingColumnId >= 0 && tabItems != null) {
            for (int i = 0; i < tabItems.size(); i++) {
                if (tabItems.get(i).getColumnId() == pendingColumnId) {
                    setPendingTabIndex(i);
                    pendingColumnId = -1;
                }
            }
        }
        // The index is compared with button ids (tabItems indices). If that button was not built,
        // the index stays pending for the next rebuild or resume.
        if (pendingTabIndex >= 0 && findTabButton(pendingTabIndex) != null) {
            RadioButton targetBtn = findTabButton(pendingTabIndex);
            targetBtn.setChecked(true);
            pendingTabIndex = -1;
        }
    }

    /**
     * Matches by view id, which renderTabs sets to the tabItems index. Returns null before tabs
     * exist or when that tab's type produced no page.
     */
    private RadioButton findTabButton(int tabIndex) {
        for (int i = 0; i < tabRadioGroup.getChildCount(); i++) {
            View child = tabRadioGroup.getChildAt(i);
            if (child.getId() == tabIndex) {
                return (RadioButton) child;
            }
        }
        return null;
    }

    public void requestHomeData() {
        // Without init state 1 this does nothing and dataRequested stays false, so loadIfNeeded or
        // the retry button can try again later.
        if (GameBoxApplication.getInstance().getInitState() == 1) {
            dataRequested = true;
            // Repeats the fallback, so whatever region code the application holds at request time
            // is used.
            if (TextUtils.isEmpty(regionCode) || regionCode.equals("0")) {
                regionCode = GameBoxApplication.getInstance().regionCode;
            }
            beginRequest();
        }
    }

    public void onClick(View view) {
        // Clicks rejected by ClickGuard are ignored.
        if (!ClickGuard.isClickAllowed())
        {
            return;
        }

        if (view.getId() == R.id.errornet_btn)
        {
            requestHomeData();
        }
        else if (view.getId() == R.id.btn_public_topbar_search)
        {
            // Casts the host to MainActivity; the click is dropped unless isInitReady(true)
            // returns true.
            if (!((MainActivity) getActivity()).isInitReady(true)) {
                return;
            }
            // Search gets the application's region code, not this fragment's field, plus the entry
            // page number "2".
            startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("regioncode", GameBoxApplication.getInstance().regionCode).putExtra("entrpagenum", "2"));
        }
        else if (view.getId() == R.id.btn_public_topbar_download)
        {
            if (!((MainActivity) getActivity()).isInitReady(true)) {
                return;
            }

            // The download-manage entry is recorded in the application before the download page is
            // started.
            GameBoxApplication.getInstance().setDownloadEntry(DownloadConstants.ENTRY_DOWNLOAD_MANAGE);
            startActivity(new Intent(getActivity(), DownloadManageActivity.class));
        }
    }

    public void refreshTabs() {
    }

    private void beginRequest() {
        loading = true;
        requestModules(0);
    }

    private void showLoading() {
        if (errorNetLayout != null && refreshProgress != null) {
            errorNetLayout.setVisibility(View.GONE);
            refreshProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both this and hideErrorView hide the spinner, and both do nothing before initViews has bound
     * the views.
     */
    private void showErrorView() {
        if (errorNetLayout != null && refreshProgress != null) {
            errorNetLayout.setVisibility(View.VISIBLE);
            ViewUtils.hideProgress(refreshProgress);
        }
    }

    private void hideErrorView() {
        if (errorNetLayout != null && refreshProgress != null) {
            errorNetLayout.setVisibility(View.GONE);
            ViewUtils.hideProgress(refreshProgress);
        }
    }

    private void renderTabs(HomeModuleList homeModuleList) {
        // Only a non-empty tab list replaces the stored one. If none has ever arrived, the method
        // changes nothing.
        if (homeModuleList != null && homeModuleList.getTabs() != null && homeModuleList.getTabs().size() > 0) {
            this.tabItems.clear();
            this.tabItems.addAll(0, homeModuleList.getTabs());
        }
        if (tabItems.size() > 0) {
            tabRadioGroup.removeAllViews();
            fragments.clear();
            // The old buttons and pages are already cleared here, so a finishing activity is left
            // with an empty strip.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            for (int i = 0; i < this.tabItems.size(); i++) {
                HomeModuleList.HomeModuleTab tab = this.tabItems.get(i);
                RadioButton radioButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.view_main_tab_type_item, this.tabRadioGroup, false);
                // The id is the tabItems index i, not the child position, because skipped tab
                // types leave gaps.
                radioButton.setId(i);
                radioButton.setText(tab.getTitle());

                Fragment fragment = null;
                // Type 0 maps to the native home page and type 6 to a web page that gets its URL
                // under "weburlkey". Any other type inflates a button that is never added.
                if (tab.getType() == 0) {
                    LogUtil.d(TAG, "TabHome4000Fragment+");
                    fragment = new TabHome4000Fragment();
                } else if (tab.getType() == 6) {
                    fragment = new TabHomeWebItemFragment();
                    Bundle args = new Bundle();
                    args.putString("weburlkey", tab.getUrl());
                    fragment.setArguments(args);
                }
                if (fragment != null) {
                    tabRadioGroup.addView(radioButton);
                    fragments.add(fragment);
                }
            }

            pagerAdapter = new FragmentViewPagerAdapter(getChildFragmentManager(), fragments, contentPager, tabRadioGroup);
            pagerAdapter.setOnCheckedExtraChangeListener(this);
            // A limit of size-1 keeps every page alive. With one page the limit is 0, which
            // ViewPager raises to its minimum of 1.
            this.contentPager.setOffscreenPageLimit(fragments.size() - 1);

            // The order is: resolve a pending column id, then a pending index, else check the
            // first button.
            if (tabRadioGroup.getChildCount() > 0) {
                if (pendingColumnId >= 0 && tabItems != null) {
                    for (int i = 0; i < tabItems.size(); i++) {
                        if (tabItems.get(i).getColumnId() == pendingColumnId) {
                            setPendingTabIndex(i);
                            pendingColumnId = -1;
                        }
                    }
                }
                RadioButton targetBtn = pendingTabIndex >= 0 ? findTabButton(pendingTabIndex) : null;
                if (targetBtn != null) {
                    targetBtn.setChecked(true);
                    pendingTabIndex = -1;
                } else {
                    RadioButton radioButton1 = (RadioButton) tabRadioGroup.getChildAt(0);
                    radioButton1.setChecked(true);
                }
            }
            // 将选中的tab滚动到中间
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < tabRadioGroup.getChildCount(); i++) {
                        RadioButton radioButton = (RadioButton) tabRadioGroup.getChildAt(i);
                        if (radioButton.isChecked()) {
                            int scrollX = tabScrollView.getScrollX();
                            int distance = radioButton.getLeft() - scrollX + (tabRadioGroup.getPaddingLeft() + tabRadioGroup.getPaddingRight());
                            tabScrollView.smoothScrollBy(distance - tabScrollView.getWidth() / 2, 0);
                        }
                    }
                }
            }, 160);
        }
    }

    /**
     * Requests only if no request has yet passed the init-state check.
     */
    public void loadIfNeeded() {
        if (!dataRequested) {
            requestHomeData();
        }
    }

    private void requestModules(final int paramInt) {
        showLoading();
        Map localHashMap = new HashMap();
        // The request carries only the region code.
        localHashMap.put("regioncode", regionCode);

        HttpClient.request(getActivity(), ApiUrls.HOME_MODULE_LIST, localHashMap, new ResponseCallback() {
            public void onSuccess(Object paramAnonymousObject, String paramAnonymousString) {
                finishRequest();
                // The callback's string becomes the region code for later tab-show reports, even
                // when the payload is not JSON.
                statRegionCode = paramAnonymousString;
                if ((paramAnonymousObject instanceof JSONObject)) {
                    hideErrorView();

                    HomeModuleList homeModuleList = new HomeModuleList((JSONObject) paramAnonymousObject);

                    LogUtil.d(TAG, "TabHome4000Fragment+getModuleList");

                    renderTabs(homeModuleList);
                }
            }

            // The boolean argument decides whether the message is shown as a toast. The error view
            // appears only when no tabs were ever loaded; otherwise the existing tabs stay
            // visible.
            public void onFailure(int paramAnonymousInt1, boolean paramAnonymousBoolean, int paramAnonymousInt2, String paramAnonymousString) {
                finishRequest();

                LogUtil.e(TAG, paramAnonymousString);
                if (paramAnonymousBoolean) {
                    GameBoxApplication.showToast(paramAnonymousString);
                }

                if (tabItems.isEmpty()) {
                    showErrorView();
                } else {
                    hideErrorView();
                }
            }

            private void finishRequest() {
            }
        });
    }

    /**
     * The analytics event is sent only when Analytics.enabled is 1. The server report is always sent,
     * and its response is ignored.
     */
    public static void reportTabShow(Context paramContext, int paramInt1, int paramInt2, String paramString) {
        if (Analytics.enabled == 1) {
            try {
                JSONObject localJSONObject = new JSONObject();
                localJSONObject.put("tag_id", paramInt1);
                localJSONObject.put("index", paramInt2);
                Analytics.track("home_tab_show", localJSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Map localHashMap = new HashMap();
        // Numbers are sent as decimal strings, and the region code is passed through as given.
        localHashMap.put("columnID", Integer.toString(paramInt1));
        localHashMap.put("index", Integer.toString(paramInt2));
        localHashMap.put("regioncode", paramString);

        HttpClient.request(paramContext, ApiUrls.HOME_TAB_SHOW, localHashMap, (ResponseCallback) null);
    }

    @Override
    public void onCheckedChanged2(RadioGroup group, int checkedId, int position) {
        // The checked button is set to 22 dp text and every other button to 17 dp.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) group.getChildAt(i);
            if (radioButton.getId() == checkedId) {
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
            } else {
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
            }
        }

        View radioButton1 = group.findViewById(checkedId);
        int scrollX = tabScrollView.getScrollX();
        // Uses the same centring formula as renderTabs: it shifts the strip so the checked
        // button's left edge, plus the group padding, sits at the strip's midpoint.
        int distance = radioButton1.getLeft() - scrollX + (group.getPaddingLeft() + group.getPaddingRight());
        tabScrollView.smoothScrollBy(distance - tabScrollView.getWidth() / 2, 0);


        // JsCallback is called only when the adapter's page count matches fragments, so position
        // indexes the right page.
        if (pagerAdapter != null && this.fragments != null && pagerAdapter.getCount() == fragments.size()) {
            if (fragments.get(position) instanceof JsCallback) {
                ((JsCallback) fragments.get(position)).onTabSelected();
            }
        }

        int tagId = 0;
        // If checkedId is outside tabItems, a tag id of 0 is reported.
        if (this.tabItems != null && checkedId >= 0 && checkedId < tabItems.size()) {
            tagId = tabItems.get(checkedId).getColumnId();
        }
        reportTabShow(getContext(), tagId, position, statRegionCode);
    }
}
