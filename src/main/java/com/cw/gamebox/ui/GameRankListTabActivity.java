/*
 * Shows game rank categories as a row of radio tabs above a ViewPager. On create it reads the
 * launch extras (region, filters, title, preselected tag) and requests the rank tag list for the
 * region. For each returned tag it builds one radio button and one TabGameRankItemExpandFragment.
 * A FragmentViewPagerAdapter links the RadioGroup to the pager and calls back into
 * onCheckedChanged2, which records the checked tag, centers its tab, notifies that page's fragment
 * and reports the click. checkedTagId and lastResponseId are shared by the network callback, the
 * tab handler and the search and stat calls.
 */
package com.cw.gamebox.ui;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.FragmentViewPagerAdapter;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.GameTag;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.ui.fragment.GameTabItemBaseFragment;
import com.cw.gamebox.ui.fragment.TabGameRankItemExpandFragment;
import com.cw.gamebox.view.ObservableHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameRankListTabActivity extends BaseTopBarFragmentActivity implements FragmentViewPagerAdapter.CheckedChangeListener, FragmentViewPagerAdapter.PageChangeListener {

    private ObservableHorizontalScrollView scrollView;
    private RadioGroup tagGroup;
    private ViewPager viewPager;
    private FragmentViewPagerAdapter pagerAdapter;
    private List<GameTag> rankTags;
    /**
     * Rebuilt on every successful tag load; index i here matches tag i and radio button i.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private int gameFlagId = 0;
    private int gameTypeId = 0;
    private String searchWords = "";
    private String topBarTitle = "";
    private String regionCode = "0";
    /**
     * Request id of the latest successful tag-list response, "0" until then; passed to each
     * fragment, the search stat report and the tag click report.
     */
    private String lastResponseId = "0";
    /**
     * Id of the tag to select: 0 when no extra is given, and replaced by the first tag's id when
     * it is not among the returned tags.
     */
    private int checkedTagId;

    /**
     * Passes only a tag id and region, so the filter, search and title fields keep their defaults.
     */
    public static void start(Context context, int tagId, String regioncode) {
        Intent intent = new Intent(context, GameRankListTabActivity.class);
        intent.putExtra("GameTagCheckedKey", tagId);
        intent.putExtra("regioncode", regioncode);
        context.startActivity(intent);
    }

    /**
     * No tag key is put, so checkedTagId stays 0 and the first returned tag gets checked unless
     * some tag has id 0.
     */
    public static void startWithRegion(Context context, String regioncode) {
        Intent intent = new Intent(context, GameRankListTabActivity.class);
        intent.putExtra("regioncode", regioncode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_rank_list_tab);
        setPageId("55");
        setBesideLeftVisibility(View.GONE);
        setBesideRightVisibility(View.GONE);
        findViews();

        // Each extra is read only when its key is present, so absent keys leave the field
        // defaults; a null regioncode is also ignored.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            if (args.containsKey("regioncode") && args.getString("regioncode") != null) {
                regionCode = args.getString("regioncode");
            }
            if (args.containsKey("GameFlagID")) {
                gameFlagId = args.getInt("GameFlagID", 0);
            }
            if (args.containsKey("GameTypeID")) {
                gameTypeId = args.getInt("GameTypeID", 0);
            }
            if (args.containsKey("GameSearchWords")) {
                searchWords = args.getString("GameSearchWords");
            }
            if (args.containsKey("TopbarTitle")) {
                topBarTitle = args.getString("TopbarTitle");
            }
            if (args.containsKey("GameTagCheckedKey")) {
                checkedTagId = args.getInt("GameTagCheckedKey");
            }
        }
        // May be empty here; applyRankData then falls back to the server's title.
        setTitleText(topBarTitle);
        setRightIconRes(R.drawable.btn_public_topbar_search);

        // Runs after findViews because the response callback writes into tagGroup and scrollView.
        loadRankTabs();
    }

    /**
     * Depth-first walk that keeps child order, so the returned list follows layout order,
     * including buttons nested in inner ViewGroups.
     */
    private List<RadioButton> findRadioButtons(ViewGroup viewGroup) {
        List<RadioButton> list = new ArrayList<>();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof RadioButton)
                list.add((RadioButton) v);
            else if (v instanceof ViewGroup)
                list.addAll(findRadioButtons((ViewGroup) v));
        }
        return list;
    }

    @Override
    public void onPause() {
        super.onPause();
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // When the video player handles the back press, the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onLeftClick() {
        // 防重复点击
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        closePage();
    }

    @Override
    protected void onRightClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // The stat report is sent before search opens, tagged with this page id and the last
        // response id.
        HttpClient.reportStat(GameBoxApplication.getInstance(), 0, 2, pageId, "", lastResponseId);
        startActivity(new Intent(this, SearchActivity.class).putExtra("entrpagenum", pageId));
    }

    @Override
    protected void onBesideLeftClick() {
    }

    @Override
    protected void onBesideRightClick() {
    }

    private void findViews() {
        scrollView = findViewById(R.id.tag_layout_cont);
        tagGroup = findViewById(R.id.tag_layout);
        viewPager = findViewById(R.id.game_list);
    }

    private void applyRankData(GameListResponse.GameTagResponse rankResponse) {
        // Only a null response or a null inner list aborts; getList() itself is called unchecked.
        if (rankResponse == null || rankResponse.getList().getList() == null) {
            return;
        }
        if (TextUtils.isEmpty(topBarTitle) && !TextUtils.isEmpty(rankResponse.getTitle()))
            setTitleText(rankResponse.getTitle());
        rankTags = rankResponse.getList().getList();

        // Old tabs and fragments are cleared first so a repeated load does not append duplicates.
        tagGroup.removeAllViews();
        fragments.clear();
        LayoutInflater inflater = LayoutInflater.from(this);
        if (rankTags.size() > 0) {
            scrollView.setVisibility(View.VISIBLE);
            boolean find = false;
            for (int i = 0; i < rankTags.size(); i++) {
                GameTag gameTag = rankTags.get(i);

                if (checkedTagId == gameTag.getId()) {
                    find = true;
                }
                // Inflated against tagGroup for its layout params but not attached, then added
                // explicitly.
                RadioButton rb = (RadioButton) inflater.inflate(R.layout.view_game_rank_tab_type_item_tag, tagGroup, false);
                tagGroup.addView(rb);

                TabGameRankItemExpandFragment fileItemFragment = TabGameRankItemExpandFragment.newInstance(gameTag.getId(), 0, lastResponseId,
                        gameFlagId, gameTypeId, searchWords);
                fragments.add(fileItemFragment);
            }
            // Fallback example: checkedTagId 0 and tags with ids 12 and 15 give checkedTagId 12.
            if (!find) {
                checkedTagId = rankTags.get(0).getId();
            }
        } else {
            scrollView.setVisibility(View.GONE);
        }

        pagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments, viewPager, tagGroup);
        pagerAdapter.setOnCheckedExtraChangeListener(this);
        pagerAdapter.setOnPageExtraChangeListener(this);
        // Keeps every page alive; with 5 tags, 4 off-screen pages are retained.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);

        // Buttons are matched to tags by index; any button beyond the tag count is made invisible
        // but keeps its space.
        List<RadioButton> radioButtons = findRadioButtons(tagGroup);
        for (int i = 0; i < radioButtons.size(); i++) {
            RadioButton rb = radioButtons.get(i);
            if (i < rankTags.size()) {
                // The view id becomes the tag id, so checkedId in onCheckedChanged2 and the
                // delayed pass compare directly against tag ids.
                rb.setId(rankTags.get(i).getId());
                String str = rankTags.get(i).getName();
                // Names of up to 4 chars get 15dip on one line; 5 to 8 chars split after the 4th
                // at 9dip; longer names keep chars 4 to 8 plus "...", e.g. "ABCDEFGHIJ" becomes
                // "ABCD\nEFGH...".
                if (str.length() > 4) {
                    rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                    if (str.length() > 8) {
                        str = str.substring(0, 4) + "\n" + str.substring(4, 8) + "...";
                    } else {
                        str = str.substring(0, 4) + "\n" + str.substring(4, str.length());
                    }
                } else {
                    rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                }
                rb.setText(str);
                if (checkedTagId == rankTags.get(i).getId()) {
                    rb.setChecked(true);
                }
            } else {
                rb.setVisibility(View.INVISIBLE);
            }
        }

        // Once laid out, check the selected tag and scroll it to the center
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            // Posted with a 160 ms delay (16 * 10). Every child is cast to RadioButton, which
            // holds because only inflated buttons are added to tagGroup.
            @Override
            public void run() {
                for (int i = 0; i < tagGroup.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) tagGroup.getChildAt(i);
                    if (checkedTagId == rb.getId()) {
                        rb.setChecked(true);
                        // Example: left 600, current scroll 100, paddings 10 and 10, view width
                        // 400: scrollpos = 600 - 100 + 20 = 520, so it scrolls by 520 - 200 = 320.
                        int srcollpos = scrollView.getScrollX();
                        int scrollpos = 0;
                        scrollpos = rb.getLeft() - srcollpos;
                        scrollpos += tagGroup.getPaddingLeft();
                        scrollpos += tagGroup.getPaddingRight();
                        int scrollWidth = 0;
                        scrollWidth = scrollpos - scrollView.getWidth() / 2;
                        scrollView.smoothScrollBy(scrollWidth, 0);
                    }
                }
            }
        }, 16 * 10);
    }

    private void loadRankTabs() {
        Map<String, String> params = new HashMap<>();
        // Asks for a refresh with maxcount 0 for the current region.
        params.put("actiontype", Integer.toString(LoadType.REFRESH.value));
        params.put("maxcount", Integer.toString(0));
        params.put("regioncode", regionCode);
        HttpClient.request(this, ApiUrls.RANK_TAG_LIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj, String ropRequestId) {
                // Stored before applyRankData so the fragments created there receive this id.
                lastResponseId = ropRequestId;
                if (obj instanceof JSONObject) {
                    GameListResponse.GameTagResponse rankResponse =
                            new GameListResponse.GameTagResponse((JSONObject) obj);
                    applyRankData(rankResponse);
                }
            }

            @Override
            public void onFailure(int errorCode, boolean showErrMsg, int requestId, String errorMsg) {
                // Failure only logs and, when asked, shows a toast; there is no retry and the
                // current tabs stay as they were.
                LogUtil.e("GameRankListTabActivity", errorMsg);
                if (showErrMsg) {
                    GameBoxApplication.showToast(errorMsg);
                }
            }
        });
    }

    /**
     * Sends the tag id and op type to the tag click endpoint with a null callback, so the outcome
     * is not observed.
     */
    public static void reportTagClick(Context context, int tagId, int e_reason, String responseid) {
        Map<String, String> params = new HashMap<>();
        params.put("tagid", Integer.toString(tagId));
        params.put("optype", Integer.toString(e_reason));
        params.put("regioncode", responseid);
        HttpClient.request(context, ApiUrls.TAG_CLICK_REPORT, params, null);
    }

    @Override
    public void onCheckedChanged2(RadioGroup radioGroup, int checkedId, int position) {
        checkedTagId = checkedId;
        View rb = radioGroup.findViewById(checkedId);
        int srcollpos = scrollView.getScrollX();
        int scrollpos = 0;
        scrollpos = rb.getLeft() - srcollpos;
        scrollpos += radioGroup.getPaddingLeft();
        scrollpos += radioGroup.getPaddingRight();
        int scrollWidth = 0;
        scrollWidth = scrollpos - scrollView.getWidth() / 2;
        scrollView.smoothScrollBy(scrollWidth, 0);
        // The fragment is notified only when the adapter count equals the fragment list size, so
        // position indexes a fragment that belongs to the current set.
        if (pagerAdapter != null && fragments != null && pagerAdapter.getCount() == fragments.size()) {
            ((GameTabItemBaseFragment) fragments.get(position)).onTabChanged(checkedTagId);
        }
        // Each tab change is reported with op type 1.
        reportTagClick(this, checkedTagId, 1, lastResponseId);
    }

    @Override
    public void onPageScrolled2(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected2(int i) {

    }

    @Override
    public void onPageScrollStateChanged2(int i) {

    }
}
