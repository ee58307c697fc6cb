/*
 * Shows the user's games in two tabs, installed and reserved, as fragments in a ViewPager that
 * FragmentViewPagerAdapter ties to a RadioGroup. onCreate reads the region code, builds both
 * fragments, registers this activity for tab and page events, keeps every page alive and loads
 * only the first tab's data. Other tabs load when their radio button is checked. It also releases
 * Jzvd videos on pause and lets the player handle the back key first.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.FragmentViewPagerAdapter;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.ui.fragment.GameTabItemBaseFragment;
import com.cw.gamebox.ui.fragment.MyGameListInstalledFragment;
import com.cw.gamebox.ui.fragment.MyGameListReserveFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏列表
 */
public class MyGameListTabActivity extends BaseTopBarFragmentActivity implements FragmentViewPagerAdapter.CheckedChangeListener, FragmentViewPagerAdapter.PageChangeListener {

    private RadioGroup tabGroup;
    private ViewPager viewPager;
    private FragmentViewPagerAdapter pagerAdapter;
    /**
     * The order here is the tab order; onCheckedChanged2 indexes this list by tab position.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private String regionCode = "0";
    private String statCode = "0";

    public static void start(Context context, String regionCode) {
        Intent starter = new Intent(context, MyGameListTabActivity.class);
        starter.putExtra("regioncode", regionCode);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mygame_list_tab);
        setPageId("6");// 页面名称打点
        setBesideLeftVisibility(View.GONE);// 隐藏上部左边第2位按钮
        setBesideRightVisibility(View.GONE);// 隐藏上部右边第2位按钮
        setRightVisibility(View.GONE);// 隐藏搜索图标
        hideTopBarBackground();
        // Must run before the adapter is built, because the adapter takes the ViewPager and
        // RadioGroup found here.
        initViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // regionCode stays "0" when the extra is missing or null, and it is passed to both
            // fragments.
            if (bundle.containsKey("regioncode")
                    && null != bundle.getString("regioncode")) {
                regionCode = bundle.getString("regioncode");
            }
        }
        setTitle(R.string.mygame_list_title);

        fragments.add(MyGameListInstalledFragment.newInstance(regionCode));
        fragments.add(MyGameListReserveFragment.newInstance(regionCode));
        
        pagerAdapter = new FragmentViewPagerAdapter<Fragment>(getSupportFragmentManager(),
                fragments, viewPager, tabGroup);
        pagerAdapter.setOnCheckedExtraChangeListener(this);
        pagerAdapter.setOnPageExtraChangeListener(this);
        // A limit of size minus one, which is 1 for two tabs, keeps both fragments alive instead
        // of recreating them on swipe.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        ((GameTabItemBaseFragment) fragments.get(0)).loadData();
    }

    private void initViews() {
    	tabGroup = (RadioGroup) findViewById(R.id.tag_layout);
        viewPager = (ViewPager) findViewById(R.id.game_list);
    }

    @Override
    public void onPause() {
        super.onPause();
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // When Jzvd returns true, the player has used the back press, so the page stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onLeftClick() {
        if (ClickGuard.isClickAllowed()) {
        	closePage();
        }
    }

    /**
     * Guarded by ClickGuard: reports a stat with this page's id, then opens search with that id as
     * the entry page.
     */
    @Override
    protected void onRightClick() {
        if (ClickGuard.isClickAllowed()) {
            // 进入搜索页面 入口页面打点
            HttpClient.reportStat(GameBoxApplication.getInstance(),0,2,pageId, "", statCode);
            Intent intent = new Intent(this,SearchActivity.class);
            intent.putExtra("entrpagenum", pageId);
            startActivity(intent);
        }

    }

    @Override
    public void onCheckedChanged2(RadioGroup group, int checkedId, int position) {
        // Indexes the list only when the adapter exists and has one page per fragment. Each check
        // of a tab calls loadData again, including tabs already loaded.
        if (pagerAdapter != null && fragments != null && pagerAdapter.getCount() == fragments.size()) {
            ((GameTabItemBaseFragment) fragments.get(position)).loadData();
        }
    }

    @Override
    public void onPageScrolled2(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    protected void onBesideLeftClick() {
    }

    @Override
    public void onPageScrollStateChanged2(int state) {

    }

    @Override
    public void onPageSelected2(int position) {
    }

    @Override
    protected void onBesideRightClick() {
    }
}
