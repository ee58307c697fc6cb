/*
 * Fetches the game tab's module list from the server and turns each supported module into a tab
 * button and a child page, wired together by a FragmentViewPagerAdapter. After the view exists,
 * onActivityCreated resolves the region code, binds views and triggers the first refresh; each
 * successful response goes through populateTabs, which rebuilds the buttons, pages and adapter. A
 * tab can be preselected by a module id or tab position stored in static fields before or while
 * the fragment is shown; those are applied after tabs are built or after onResume, then reset to
 * -1. When a tab is checked, onCheckedChanged2 restyles the buttons, scrolls the strip and asks
 * that page to load its data.
 */
package com.cw.gamebox.ui.fragment;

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

import cn.jzvd.Jzvd;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.config.DownloadConstants;
import com.cw.gamebox.adapter.FragmentViewPagerAdapter;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ViewUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.download.manager.open.DownloadManager;
import com.cw.gamebox.model.ModuleBean;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.ui.DownloadManageActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.SearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TabGameFragment extends Fragment implements View.OnClickListener, FragmentViewPagerAdapter.CheckedChangeListener {
    private HorizontalScrollView tabScrollLayout; // 导航栏tabs滚动容器
    private RadioGroup tabRadioGroup; // 导航栏tabs

    private ViewPager contentPager; // 中间页面内容
    private View redPointView;
    private TextView redPointTips;
    private View rootView;
    private View errorNetLayout;
    private ProgressBar refreshProgress;

    /**
     * Holds one page per tab button actually added, so a position in this list matches a child
     * position in tabRadioGroup, not an index in modules.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Last module list received; it is kept when a later response has no list or the request
     * fails, so existing tabs stay usable.
     */
    private List<ModuleBean> modules = new ArrayList<ModuleBean>();
    private String lastResponse = "0";
    /**
     * "0" or empty means no region code yet; it is then replaced by the application's region code.
     */
    private String regionCode = "0"; // 归属区域码

    private boolean refreshing = false;
    private FragmentViewPagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean resumed = false;
    /**
     * Static so it can be set before this fragment exists; -1 means nothing pending, and it is
     * reset to -1 once applied.
     */
    private static int pendingTabIndex = -1;
    /**
     * A card id to preselect; it is converted to a tab position once the matching module's button
     * exists.
     */
    private static int pendingModuleId = -1;

    public static void setPendingTabIndex(int index) {
        pendingTabIndex = index;
    }

    public static void setPendingModuleId(int moduleId) {
        pendingModuleId = moduleId;
    }

    public boolean isPageResumed() {
        return resumed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so tabs and pages built earlier
        // survive.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_game, container, false);
        }

        // A view can have only one parent, so the reused view is detached from its old container
        // before being returned; adding it again while attached would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A region code passed in the launching intent under "regioncode" takes precedence; a null
        // value there is ignored.
        if (getActivity() != null && getActivity().getIntent() != null) {
            Bundle abd = getActivity().getIntent().getExtras();
            if (abd != null) {
                if (abd.containsKey("regioncode")
                        && abd.getString("regioncode") != null) {
                    regionCode = abd.getString("regioncode");
                }
            }
        }

        if (TextUtils.isEmpty(regionCode) || regionCode.equals("0")) {
            regionCode = GameBoxApplication.getInstance().regionCode;
        }

        // initViews reads getView(), so it must run after onCreateView has returned the root view.
        initViews();

        // The first refresh is posted 100 ms later and skipped if the fragment was detached
        // meanwhile or the application init state is not 1.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    if (GameBoxApplication.getInstance().getInitState() == 1) {
                        refreshData();
                    }
                }
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The pending tab is applied 500 ms after resume, only if the fragment is still attached,
        // has a view and is visible, since tabs may not be built yet.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getView() == null || !isVisible()) {
                    return;
                }
                applyPendingSelection();
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A positive upgrade count is shown as a number and hides the dot; with no upgrades the plain
     * dot appears only while DownloadManager holds download items.
     */
    public void updateRedPoint(int taskUpgradeNum) {
        if (taskUpgradeNum > 0) {
            redPointTips.setVisibility(View.VISIBLE);
            redPointView.setVisibility(View.INVISIBLE);
            redPointTips.setText(getString(R.string.int2string, taskUpgradeNum));
        } else {
            if (DownloadManager.getInstance().getDownloadItems().size() > 0) {
                redPointTips.setVisibility(View.INVISIBLE);
                redPointView.setVisibility(View.VISIBLE);
            } else {
                redPointTips.setVisibility(View.INVISIBLE);
                redPointView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The dot is removed from layout when not wanted or when an upgrade count exists, since the
     * numbered tip then takes its place.
     */
    public void setRedPointShown(boolean shown, int taskUpgradeNum) {
        if (!shown || taskUpgradeNum > 0) {
            redPointView.setVisibility(View.GONE);
        } else {
            redPointView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        tabScrollLayout = (HorizontalScrollView) getView().findViewById(R.id.tab_radiogroup_layout);
        tabRadioGroup = (RadioGroup) getView().findViewById(R.id.tab_radiogroup);
        contentPager = (ViewPager) getView().findViewById(R.id.game_tab_content);
        redPointView = getView().findViewById(R.id.ic_red_point);
        redPointTips = (TextView) getView().findViewById(R.id.ic_red_point_tips);
        errorNetLayout = getView().findViewById(R.id.errornet_layout);
        refreshProgress = (ProgressBar) getView().findViewById(R.id.refresh_progress);
        getView().findViewById(R.id.errornet_btn).setOnClickListener(this);
        getView().findViewById(R.id.btn_public_topbar_search).setOnClickListener(this);
        getView().findViewById(R.id.btn_public_topbar_download).setOnClickListener(this);

        // The listener is created once, and removing it before adding keeps one registration even
        // when initViews runs again on the reused view.
        if (pageChangeListener == null) {
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int arg0) {
                    // Switching pages stops every Jzvd video so playback from the previous page
                    // does not continue off screen.
                    Jzvd.releaseAllVideos();
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            };
        }
        contentPager.removeOnPageChangeListener(pageChangeListener);
        contentPager.addOnPageChangeListener(pageChangeListener);
    }

    private void applyPendingSelection() {
        // A pending module id is turned into the position of its tab button, then cleared.
        if (pendingModuleId >= 0 && modules != null) {
            // Button ids are module indexes, so findViewById(i) finds the button for module i and
            // indexOfChild turns it into a child position; a module whose type produced no button
            // gives -1, which leaves nothing pending.
            for (int i = 0; i < modules.size(); i++) {
                if (modules.get(i).getCardId() == pendingModuleId) {
                    setPendingTabIndex(tabRadioGroup.indexOfChild(tabRadioGroup.findViewById(i)));
                    pendingModuleId = -1;
                }
            }
        }
        // The position is applied only if that many buttons exist; otherwise it stays pending for
        // a later call.
        if (pendingTabIndex >= 0 && tabRadioGroup.getChildCount() > pendingTabIndex) {
            View target = tabRadioGroup.getChildAt(pendingTabIndex);
            ((RadioButton) target).setChecked(true);
            pendingTabIndex = -1;
        }
    }

    public void refreshData() {
        // Nothing is requested until the application init state is 1; the region code is filled
        // again here because it may have been unset when the fragment started.
        if (GameBoxApplication.getInstance().getInitState() == 1) {
            if (TextUtils.isEmpty(regionCode) || regionCode.equals("0")) {
                regionCode = GameBoxApplication.getInstance().regionCode;
            }

            startRefresh();
        }
    }

    private void startRefresh() {
        refreshing = true;
        // Card id 0 requests the top-level module list.
        requestModules(0);
    }

    private void showLoading() {
        // These views are bound in initViews, so a call before that does nothing.
        if (errorNetLayout == null || refreshProgress == null) {
            return;
        }
        errorNetLayout.setVisibility(View.GONE);
        refreshProgress.setVisibility(View.VISIBLE);
    }

    private void showErrorNet() {
        if (errorNetLayout == null || refreshProgress == null) {
            return;
        }
        errorNetLayout.setVisibility(View.VISIBLE);
        ViewUtils.hideProgress(refreshProgress);
    }

    private void hideErrorNet() {
        if (errorNetLayout == null || refreshProgress == null) {
            return;
        }
        errorNetLayout.setVisibility(View.GONE);
        ViewUtils.hideProgress(refreshProgress);
    }

    private void populateTabs(GameListResponse.CardPage cardPage) {
        // The stored modules are replaced only when the page contains a list; otherwise tabs are
        // rebuilt from the previous modules.
        if (cardPage != null && cardPage.getList() != null && cardPage.getList().getList() != null) {
            modules.clear();
            modules.addAll(0, cardPage.getList().getList());
            GameBoxApplication.getInstance().setGameModules(modules);
        }

        if (modules.size() > 0) {
            tabRadioGroup.removeAllViews();
            fragments.clear();

            // Buttons and pages are already cleared at this point, so a finishing activity is left
            // with an empty tab strip.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            for (int i = 0; i < modules.size(); i++) {
                ModuleBean bean = modules.get(i);

                RadioButton radioButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.view_main_tab_type_item, tabRadioGroup, false);
                // The id is the module index, which pending module lookups rely on; skipped
                // modules leave gaps in the ids.
                radioButton.setId(i);
                radioButton.setText(bean.getTitle());

                GameTabItemBaseFragment fragment = null;

                // The model type id picks the page class, with several ids sharing
                // TabGameItemFragment; an unknown type gets neither a button nor a page, keeping
                // buttons and pages aligned.
                if (bean.getModelTypeId() == 2002) {
                    fragment = new TabGameItemFragment();
                } else if (bean.getModelTypeId() == 2001) {
                    fragment = new TabGameTagItemFragment4500();
                } else if (bean.getModelTypeId() == 2003) {
                    fragment = new TabGameItemFragment();
                } else if (bean.getModelTypeId() == 2004) { // 礼包
                    fragment = new TabGiftPackItemFragment();
                } else if (bean.getModelTypeId() == 204) {//档案
                    fragment = new TabMessageArchivesItemFragment();
                } else if (bean.getModelTypeId() == 2005) {// 活动资讯
                    fragment = new TabActivityItemFragment();
                } else if (bean.getModelTypeId() == 2006) {
                    fragment = new TabRecommendItemFragment();
                } else if (bean.getModelTypeId() == 2007) {
                    fragment = new TabGameItemFragment();
                }

                if (fragment != null) {
                    // Each page is given its module's card id.
                    fragment.setTabIndex(bean.getCardId());
                    tabRadioGroup.addView(radioButton);
                    fragments.add(fragment);
                }
            }

            pagerAdapter = new FragmentViewPagerAdapter<Fragment>(getChildFragmentManager(), fragments, contentPager, tabRadioGroup);
            pagerAdapter.setOnCheckedExtraChangeListener(this);

            // Keeping every page except the visible one alive means switching tabs does not
            // recreate pages; for one page this is 0, which ViewPager raises to its minimum of 1.
            contentPager.setOffscreenPageLimit(fragments.size() - 1);

            if (tabRadioGroup.getChildCount() > 0) {
                if (pendingModuleId >= 0 && modules != null) {
                    for (int i = 0; i < modules.size(); i++) {
                        if (modules.get(i).getCardId() == pendingModuleId) {
                            setPendingTabIndex(tabRadioGroup.indexOfChild(tabRadioGroup.findViewById(i)));
                            pendingModuleId = -1;
                        }
                    }
                }
                // A pending position wins; otherwise the first button is checked, so a tab is
                // always selected after a rebuild with at least one button.
                if (pendingTabIndex >= 0 && pendingTabIndex < tabRadioGroup.getChildCount()) {
                    View target = tabRadioGroup.getChildAt(pendingTabIndex);
                    ((RadioButton) target).setChecked(true);
                    pendingTabIndex = -1;
                } else {
                    View firstItem = tabRadioGroup.getChildAt(0);
                    ((RadioButton) firstItem).setChecked(true);
                }
            }

            // 延迟重新设置位置
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The 160 ms delay lets the new buttons be laid out so getLeft is valid before
                    // centering the checked one.
                    for (int i = 0; i < tabRadioGroup.getChildCount(); i++) {
                        RadioButton rb = (RadioButton) tabRadioGroup.getChildAt(i);
                        if (rb.isChecked()) {
                            // Same centering as onCheckedChanged2: the button's on-screen left
                            // edge plus the group's horizontal padding, minus half the strip
                            // width, is how far to scroll.
                            int x = (rb.getLeft() - tabScrollLayout.getScrollX()) + (tabRadioGroup.getPaddingLeft() + tabRadioGroup.getPaddingRight());
                            // 全屏左右边偏移区域
                            int offsetX = x - tabScrollLayout.getWidth() / 2;
                            tabScrollLayout.smoothScrollBy(offsetX, 0);
                        }
                    }
                }
            }, 160);
        }
    }

    private void requestModules(int cardId) {
        showLoading();

        Map<String, String> params = new HashMap<String, String>();
        // The request carries the region code, type "2", the card id, maxcount "0" and the REFRESH
        // load type as strings.
        params.put("regioncode", regionCode);
        params.put("type", "2");
        params.put("cardid", Integer.toString(cardId));
        params.put("maxcount", "0");
        params.put("actiontype", Integer.toString(LoadType.REFRESH.value));

        HttpClient.request(getActivity(), ApiUrls.GAME_TAB_MODULES, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object result, String responseString) {
                        onRequestDone();

                        // The raw response is kept even when the parsed result is not a
                        // JSONObject, in which case the tabs are left unchanged.
                        lastResponse = responseString;
                        if (result instanceof JSONObject) {
                            hideErrorNet();
                            GameListResponse.CardPage curPage = new GameListResponse.CardPage((JSONObject) result);
                            populateTabs(curPage);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, boolean toastHint, int statusCode, String description) {
                        onRequestDone();

                        LogUtil.e("TabGameFragment", description);
                        if (toastHint) {
                            GameBoxApplication.showToast(description);
                        }

                        // The error layout appears only when there are no modules to show;
                        // otherwise the existing tabs remain and only the progress is hidden.
                        if (modules.isEmpty()) {
                            showErrorNet();
                        } else {
                            hideErrorNet();
                        }
                    }

                    private void onRequestDone() {
                    }
                });
    }

    @Override
    public void onCheckedChanged2(RadioGroup group, int checkedId, int position) {
        // tab栏目上字体样式
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            if (rb.getId() == checkedId) {
                rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
            } else {
                rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
            }
        }

        View anchorView = group.findViewById(checkedId);

        // For example, a button with left 600 while scrolled to 200 is at 400 on screen; with zero
        // padding and a 720-pixel strip, the scroll moves by 400 - 360 = 40, bringing that left
        // edge to the middle.
        int anchorWidth = anchorView.getLeft() - tabScrollLayout.getScrollX();
        int widthCount = (anchorWidth)
                + (group.getPaddingLeft() + group.getPaddingRight());
        int sScrl = widthCount - tabScrollLayout.getWidth() / 2;
        tabScrollLayout.smoothScrollBy(sScrl, 0);

        if (pagerAdapter != null && fragments != null) {
            // The page is loaded only when the adapter and the page list agree in size, so
            // position indexes the current page list.
            if (pagerAdapter.getCount() == fragments.size()) {
                GameTabItemBaseFragment fragment = (GameTabItemBaseFragment) fragments.get(position);
                fragment.loadData(); // 加载中间内容区数据
            }
        }
    }

    @Override
    public void onClick(View v) {
        // ClickGuard can reject clicks that arrive too close together, in which case nothing
        // happens.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        if (v.getId() == R.id.errornet_btn) {
            refreshData();
        } else if (v.getId() == R.id.btn_public_topbar_search) {
            // The host activity is cast to MainActivity, so this fragment must be hosted by it;
            // both top bar actions wait until isInitReady(true) returns true.
            if (!((MainActivity) getActivity()).isInitReady(true)) {
                return;
            }

            Intent intent = new Intent(getActivity(), SearchActivity.class);
            // Search receives the application's region code, not this fragment's, together with
            // entry page number "4".
            intent.putExtra("regioncode", GameBoxApplication.getInstance().regionCode);
            intent.putExtra("entrpagenum", "4");
            startActivity(intent);
        } else if (v.getId() == R.id.btn_public_topbar_download) {
            if (!((MainActivity) getActivity()).isInitReady(true)) {
                return;
            }

            // The download entry source is recorded before opening the download manager.
            GameBoxApplication.getInstance().setDownloadEntry(DownloadConstants.SOURCE_GAME_TAB.intValue());
            startActivity(new Intent(getActivity(), DownloadManageActivity.class));
        }
    }

    public void onPageRefresh() {
    }
}
