/*
 * Builds the archives section (activities and guides) of a game detail page. The constructor
 * inflates the layout, binds a RankingAdapter to the shared archives list and wires the item and
 * "more" clicks. setData refills that list in place. An item click opens ArchivesInfoActivity with
 * the current region code. The "more" button works only when getDescribedView has tagged the root
 * view with "1".
 */
package com.cw.gamebox.ui.module;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.adapter.RankingAdapter;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Archive;
import com.cw.gamebox.model.ArchivesResponse;
import com.cw.gamebox.model.Category;
import com.cw.gamebox.ui.ArchivesInfoActivity;
import com.cw.gamebox.ui.ArchivesListActivity;
import com.cw.gamebox.view.ExpandListView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>游戏详情页面的模块：游戏活动和攻略</p>
 */
public class GameArchivesModule implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView titleView;
    private TextView moreButton;
    private ExpandListView archiveList;

    /**
     * The adapter holds this same list object, so setData clears and refills it instead of
     * replacing it; otherwise the adapter would keep showing the old items.
     */
    private List archives = new ArrayList<>();
    private List pendingItems = new ArrayList<>();
    private RankingAdapter archivesAdapter;
    private int appId = 0;

    /**
     * Stays "0" until setRegionCode is called, and is sent with every click.
     */
    private String regionCode = "0";
    private String defaultRegion = "0";
    private Activity activity;
    private View rootView;
    private DisplayImageOptions imageOptions = null;

    private boolean showGameFlag = false;

    public GameArchivesModule(Activity a, int gameId){
        appId = gameId;

        activity = a;
        // Inflated without a parent, so the root view's layout params come from whoever adds it to
        // a container.
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_module_gameinfo_activity_archives,null);

        initViews();

        archivesAdapter = new RankingAdapter(archives,appId);
        archiveList.setAdapter(archivesAdapter);
        moreButton.setOnClickListener(this);
        archiveList.setOnItemClickListener(this);
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        titleView = (TextView)rootView.findViewById(R.id.module_title);
        moreButton = (TextView)rootView.findViewById(R.id.module_more);
        archiveList = (ExpandListView)rootView.findViewById(R.id.module_list);
    }

    /**
     * 区域编码
     * @param rc 区域编码
     */
    public void setRegionCode(String rc){
        regionCode = rc;
    }

    /**
     * 更新活动和攻略列表数据
     */
    public void setData(ArchivesResponse a){
        // A null response, list or inner list returns early, leaving the previous items and title
        // on screen.
        if (a == null || a.getList()==null || a.getList().getList() == null){
            return;
        }

        archives.clear();
        archives.addAll(a.getList().getList());
        archivesAdapter.notifyDataSetChanged();
        titleView.setText(a.getTitle());
    }

    /**
     * 设置组件contentDescription
     * @param des contentDescription
     */
    public View getDescribedView(String des){
        // The content description doubles as a flag that onClick reads to decide whether "more"
        // opens a list.
        rootView.setContentDescription(des);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (InitThreadLauncher.startOnce()) {
            Adapter a = parent.getAdapter();
            Object o = a.getItem(position);
            if (o != null) {
                // Items that are not Archive instances are ignored.
                if (o instanceof Archive) {
                    Archive report = (Archive) o;
                    if (report == null)
                        return;
                    Intent i = new Intent(activity, ArchivesInfoActivity.class);
                    i.putExtra("archivesinfokey", report);
                    // Item clicks send the region code set via setRegionCode. The
                    // detail screen is asked not to show the game.
                    i.putExtra("regioncode", regionCode);
                    i.putExtra("ArchivesInfoShowGamekey", false);
                    activity.startActivity(i);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (InitThreadLauncher.startOnce()){
            if (v.getId() == R.id.module_more) {
                // If the description is anything other than "1", or missing, the click does
                // nothing. The list screen always receives the ACTIVITY category code, the game
                // id, the region code and the module title as its top bar title.
                if (rootView.getContentDescription()!=null && rootView.getContentDescription().toString().equals("1")){
                    Intent i = new Intent(activity, ArchivesListActivity.class);
                    i.putExtra("ArchivesType",Category.ACTIVITY.code);
                    i.putExtra("AppID",appId);
                    i.putExtra("regioncode",regionCode);
                    i.putExtra("TopbarTitle",titleView.getText().toString());
                    activity.startActivity(i);
                }
            }
        }
    }
}
