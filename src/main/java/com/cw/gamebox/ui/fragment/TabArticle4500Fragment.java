/*
 * Shows article channels as a scrollable row of radio buttons paired with a ViewPager of
 * per-channel item fragments. When the activity is created it picks a region code (the intent
 * extra, else the application default), shows a spinner and, after 100 ms, requests the channel
 * list if the application init state is 1. A successful response rebuilds the tabs; a failure
 * shows the error layout only when no channels are held yet. The static pending tab position and
 * tag id choose the tab to select when tabs are rebuilt or the fragment resumes while visible.
 * Resume-to-pause time is reported to analytics and to the server.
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
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.Analytics;
import com.cw.gamebox.common.ViewUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.ChannelItem;
import com.cw.gamebox.ui.ArticleMessageListActivity;
import com.cw.gamebox.ui.EssayEditActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.SearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TabArticle4500Fragment extends Fragment implements View.OnClickListener,
        FragmentViewPagerAdapter.CheckedChangeListener {
    /**
     * Static, so it is shared by every instance. -1 means nothing is pending, and it is reset to
     * -1 once applied.
     */
    private static int pendingTabPosition = -1;
    /**
     * A channel id that is turned into a pending tab position by finding its index in channels; -1
     * means none.
     */
    private static int pendingTagId = -1;

    /**
     * Set by casting the host context, so attaching to any activity other than MainActivity throws
     * ClassCastException.
     */
    private MainActivity mainActivity;

    /**
     * Kept across view recreation so the inflated layout and its tabs are reused.
     */
    private View rootView;
    private HorizontalScrollView tabScrollView;
    private RadioGroup tabRadioGroup;
    private ViewPager tabViewPager;
    private View redPointView;
    private View errorNetLayout;
    private TextView redPointTips;
    private ProgressBar refreshProgress;

    /**
     * Parallel to channels: index i in both lists matches the radio button whose id is i.
     */
    private List<TabArticleItemFragment> itemFragments = new ArrayList<>();
    private List<ChannelItem> channels = new ArrayList<>();
    private FragmentViewPagerAdapter viewPagerAdapter;
    /**
     * Region returned with the last successful channel response, used for reporting and when
     * launching other screens.
     */
    private String currentRegionCode = "0";

    /**
     * Region sent with the channel request.
     */
    private String regionCode = "0";
    /**
     * Set by retryLoad so the delayed startup load does not issue a second request.
     */
    private boolean refreshRequested = false;
    /**
     * Zero means no visible interval is being timed.
     */
    private long resumeTimeMillis = 0L;
    /**
     * Set true in onResume; onPause does not reset it.
     */
    private boolean resumed = false;

    /**
     * The index is applied by the next selectPendingTab or populateTabs only if that many tabs
     * exist.
     */
    public static void setPendingTabPosition(int pos) {
        pendingTabPosition = pos;
    }

    public boolean hasResumed() {
        return resumed;
    }

    /**
     * Requires bindViews to have run, because redPointTips is used without a null check.
     */
    public void updateRedPoint() {
        if (mainActivity != null && itemFragments != null) {
            for (TabArticleItemFragment item : itemFragments) {
                if (item.isPageResumed()) {
                    item.updateNewArticleTips();
                }
            }
            // Counts above 99 show as "99+" (150 gives "99+", 42 gives "42"), while the badge gets
            // the raw count. A zero count hides the tip but leaves the badge as it is.
            int v = mainActivity.getUnreadMessageCount();
            if (v > 0) {
                String s = "99+";
                if (v <= 99)
                    s = Integer.toString(v);
                redPointTips.setText(s);
                redPointTips.setVisibility(View.VISIBLE);
                mainActivity.setTabBadge(2, v);
            } else {
                redPointTips.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the cached view. It must be detached from its old parent first, since a View that
        // already has a parent cannot be added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_article_4500, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An intent extra "regioncode" overrides the default; an empty or "0" value falls back to
        // the application region.
        if (getActivity() != null && getActivity().getIntent() != null) {
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle != null && bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
                regionCode = bundle.getString("regioncode");
            }
        }
        if (TextUtils.isEmpty(regionCode) || regionCode.equals("0")) {
            regionCode = GameBoxApplication.getInstance().regionCode;
        }
        bindViews();
        showLoadingState();
        // Skipped if the fragment is detached, a load was already requested, or init state is not
        // 1; in those cases the spinner stays until retryLoad runs.
        tabScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || refreshRequested || GameBoxApplication.getInstance().getInitState() != 1) {
                    return;
                }
                retryLoad();
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The handler is not cancelled, so refreshIfVisible checks again for an activity, a view
        // and visibility before selecting a pending tab.
        new Handler(Looper.getMainLooper()).postDelayed(() -> refreshIfVisible(), 500);
        resumeTimeMillis = System.currentTimeMillis();
        LogUtil.d("TabArticle4500Fragment", "onResume======");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Elapsed milliseconds go to analytics when enabled and to the server. For example,
        // resumed at 1000 and paused at 4000 reports 3000. Resetting to 0 keeps a repeated onPause
        // from reporting twice.
        if (resumeTimeMillis != 0) {
            if (Analytics.enabled == 1) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("duration_time", (System.currentTimeMillis() - resumeTimeMillis));
                    Analytics.track("article_show_time", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Map<String, String> params = new HashMap<>();
            params.put("durationTime", Long.toString((System.currentTimeMillis() - resumeTimeMillis)));
            params.put("regioncode", currentRegionCode);
            // No callback, so the server reply is ignored.
            HttpClient.request(getContext(), ApiUrls.ARTICLE_SHOW_TIME, params, null);
            resumeTimeMillis = 0;
        }
        LogUtil.d("TabArticle4500Fragment", "onPause======");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run after onCreateView, because getView() is dereferenced directly.
     */
    private void bindViews() {
        tabScrollView = getView().findViewById(R.id.tab_radiogroup_layout);
        tabRadioGroup = getView().findViewById(R.id.tab_radiogroup);
        tabViewPager = getView().findViewById(R.id.tab_content);
        redPointView = getView().findViewById(R.id.ic_red_point);
        redPointTips = getView().findViewById(R.id.ic_red_point_tips);
        errorNetLayout = getView().findViewById(R.id.errornet_layout);
        refreshProgress = getView().findViewById(R.id.refresh_progress);
        getView().findViewById(R.id.errornet_btn).setOnClickListener(this);
        getView().findViewById(R.id.edit_essay_btn).setOnClickListener(this);
        getView().findViewById(R.id.btn_public_topbar_search).setOnClickListener(this);
        getView().findViewById(R.id.btn_public_topbar_article_message).setOnClickListener(this);
    }

    private void refreshIfVisible() {
        if (getActivity() != null && getView() != null && isVisible()) {
            selectPendingTab();
        }
    }

    /**
     * First maps a pending tag id to its tab index, then checks that radio button if it exists. A
     * position beyond the current tab count stays pending for later.
     */
    private void selectPendingTab() {
        if (pendingTagId >= 0 &&  channels != null) {
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).getId() == pendingTagId) {
                    setPendingTabPosition(i);
                    pendingTagId = -1;
                }
            }
        }
        // For example, with 5 tabs a pending position of 5 is not applied and is kept.
        if (pendingTabPosition >= 0 && tabRadioGroup.getChildCount() > pendingTabPosition) {
            ((RadioButton) tabRadioGroup.getChildAt(pendingTabPosition)).setChecked(true);
            pendingTabPosition = -1;
        }
    }

    /**
     * Does nothing unless init state is 1; regionCode is resolved again in case the application
     * region was still unset earlier.
     */
    public void retryLoad() {
        if (GameBoxApplication.getInstance().getInitState() == 1) {
            refreshRequested = true;
            if (TextUtils.isEmpty(regionCode) || regionCode.equals("0")) {
                regionCode = GameBoxApplication.getInstance().regionCode;
            }
            loadData();
        }
    }

    private void loadData() {
        requestChannels();
    }

    private void showLoadingState() {
        if (errorNetLayout != null && refreshProgress != null) {
            errorNetLayout.setVisibility(View.GONE);
            refreshProgress.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorState() {
        if (errorNetLayout != null && refreshProgress != null) {
            errorNetLayout.setVisibility(View.VISIBLE);
            ViewUtils.hideProgress(refreshProgress);
        }
    }

    private void hideErrorState() {
        if (errorNetLayout != null && refreshProgress != null) {
            errorNetLayout.setVisibility(View.GONE);
            ViewUtils.hideProgress(refreshProgress);
        }
    }

    /**
     * Channels are replaced only when the response carries a non-empty list; otherwise the tabs
     * are rebuilt from the channels already held.
     */
    private void populateTabs(GameListResponse.ChannelListResult result) {
        if (result != null && result.getData() != null && result.getData().getChannelList() != null
                && result.getData().getChannelList().size() > 0) {
            channels.clear();
            channels.addAll(0, result.getData().getChannelList());
        }
        if (channels.size() > 0) {
            // Views and fragments are cleared before the activity check, so a finishing activity
            // is left with no tabs.
            tabRadioGroup.removeAllViews();
            itemFragments.clear();
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            for (int i = 0; i < channels.size(); i++) {
                final ChannelItem tag = channels.get(i);
                RadioButton radioButton = (RadioButton) LayoutInflater.from(getActivity())
                        .inflate(R.layout.view_main_tab_type_item, tabRadioGroup, false);
                // Ids equal positions, so a checked id identifies the tab index directly.
                radioButton.setId(i);
                radioButton.setText(tag.getName());
                TabArticleItemFragment itemFragment = new TabArticleItemFragment();
                itemFragment.setChannel(tag);
                // Each channel gets a new item fragment bound to its channel.
                itemFragment.getFollowedTags(getActivity(), tag);
                tabRadioGroup.addView(radioButton);
                itemFragments.add(itemFragment);
            }
            viewPagerAdapter =
                    new FragmentViewPagerAdapter<>(getChildFragmentManager(), itemFragments, tabViewPager, tabRadioGroup);
            viewPagerAdapter.setOnCheckedExtraChangeListener(this);
            // Keeps every page alive, for example 6 channels give a limit of 5. ViewPager raises
            // values below 1 to 1.
            tabViewPager.setOffscreenPageLimit(itemFragments.size() - 1);
            if (tabRadioGroup.getChildCount() > 0) {
                // Same pending resolution as selectPendingTab, applied right after the rebuild.
                // Otherwise the first tab is checked.
                if (pendingTagId >= 0 &&  channels != null) {
                    for (int i = 0; i < channels.size(); i++) {
                        if (channels.get(i).getId() == pendingTagId) {
                            setPendingTabPosition(i);
                            pendingTagId = -1;
                        }
                    }
                }
                if (pendingTabPosition >= 0 && tabRadioGroup.getChildCount() > pendingTabPosition) {
                    ((RadioButton) tabRadioGroup.getChildAt(pendingTabPosition)).setChecked(true);
                    pendingTabPosition = -1;
                } else {
                    ((RadioButton) tabRadioGroup.getChildAt(0)).setChecked(true);
                }
            }
            // Delayed so the buttons are laid out before the checked one is centred. For example,
            // left 500, scrollX 100 and paddings 10+10 give x = 420; with width 600 it scrolls by
            // 420 - 300 = 120.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int j = 0; j < tabRadioGroup.getChildCount(); j++) {
                        RadioButton radioButton = (RadioButton) tabRadioGroup.getChildAt(j);
                        if (radioButton.isChecked()) {
                            int mScrollX = tabScrollView.getScrollX();
                            int x = radioButton.getLeft() - mScrollX + (tabRadioGroup.getPaddingLeft() + tabRadioGroup.getPaddingRight());
                            tabScrollView.smoothScrollBy(x - tabScrollView.getWidth() / 2, 0);
                        }
                    }
                }
            }, 160);
        }
    }

    private void requestChannels() {
        showLoadingState();
        final Map<String, String> params = new HashMap<>();
        params.put("regioncode", regionCode);
        // The callback runs after the request completes and may touch views that have since gone,
        // since nothing checks isAdded here.
        HttpClient.request(getActivity(), ApiUrls.ARTICLE_TAG_LIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response, String method) {
                finishRequest();
                // The callback's second argument is stored as the current region code.
                currentRegionCode = method;

                if (response instanceof JSONObject) {
                    hideErrorState();
                    final GameListResponse.ChannelListResult result = new GameListResponse.ChannelListResult((JSONObject) response);
                    populateTabs(result);
                }
            }

            @Override
            public void onFailure(int tag, boolean isNet, int errno, String message) {
                finishRequest();
                LogUtil.e("TabArticle4500Fragment", message);
                // A toast is shown only for network-type failures; the message is always logged.
                if (isNet) {
                    GameBoxApplication.showToast(message);
                }
                // Existing tabs stay on screen after a failed refresh; the error layout appears
                // only when nothing has been loaded.
                if (channels.isEmpty()) {
                    showErrorState();
                }
            }

            private void finishRequest() {
            }
        });
    }

    // 文章tab
    public static void reportArticleTabShow(Context context, int tagId, String regionCode) {
        // Sends the tab-show event with the tag id to analytics when enabled, and always sends
        // tagid and regioncode to the server with no callback.
        if (Analytics.enabled == 1) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tag_id", tagId);
                Analytics.track("article_tab_show", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("tagid", Integer.toString(tagId));
        params.put("regioncode", regionCode);
        HttpClient.request(context, ApiUrls.ARTICLE_TAB_SHOW, params, null);
    }

    @Override
    public void onCheckedChanged2(RadioGroup group, int checkedId, int checkedIndex) {
        // The checked label becomes 22dip and all others 17dip.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) group.getChildAt(i);
            if (radioButton.getId() == checkedId) {
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            } else {
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            }
        }
        // Uses the same centring arithmetic as the delayed scroll in populateTabs.
        View view = group.findViewById(checkedId);
        int mScrollX = tabScrollView.getScrollX();
        int x = view.getLeft() - mScrollX + (group.getPaddingLeft() + group.getPaddingRight());
        tabScrollView.smoothScrollBy(x - tabScrollView.getWidth() / 2, 0);
        // Triggers the page's first load only when the adapter and the fragment list agree in
        // size, so a stale index is not used while the lists are being rebuilt.
        if (viewPagerAdapter != null && itemFragments != null && viewPagerAdapter.getCount() == itemFragments.size()) {
            itemFragments.get(checkedIndex).scheduleInitialLoad();
        }
        // An index outside channels reports tag id 0.
        int tagId = 0;
        if (channels != null && checkedIndex >= 0 && checkedIndex < channels.size()) {
            tagId = channels.get(checkedIndex).getId();
        }
        reportArticleTabShow(getContext(), tagId, currentRegionCode);
    }

    @Override
    public void onClick(View view) {
        // Clicks rejected by ClickGuard are dropped before dispatch.
        if (!ClickGuard.isClickAllowed()) return;
        if (view.getId() == R.id.errornet_btn) {
            retryLoad();
        } else if (view.getId() == R.id.btn_public_topbar_search) {
            // Search opens only when MainActivity reports init ready. It passes the application
            // region rather than currentRegionCode, plus a fixed "entrpagenum" extra.
            if (!((MainActivity) getActivity()).isInitReady(true)) return;
            startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("regioncode", GameBoxApplication.getInstance().regionCode).putExtra("entrpagenum", "49"));
        } else if (view.getId() == R.id.btn_public_topbar_article_message) {
            // Message list and essay editor both receive the region from the last successful
            // channel response.
            ArticleMessageListActivity.start(getActivity(), currentRegionCode);
        } else if (view.getId() == R.id.edit_essay_btn) {
            EssayEditActivity.startWithRegion(getActivity(), currentRegionCode);
        }
    }
}
