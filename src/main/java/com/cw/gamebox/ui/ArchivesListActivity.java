/*
 * Shows a paged list of archive entries fetched from the server, with pull-to-refresh and paging
 * further down the list. onCreate reads the filter extras (region, archive type, app id, tag,
 * search words, title), shows both progress indicators and starts a refresh. fetchArchives turns
 * every request into a parameter map and hands it to a new ArchivesListCallback. onDataLoaded
 * merges a response into the archives list the adapter displays, then records the first and last
 * ids. The next refresh sends the first id and the next load-more sends the last id. Tapping an
 * entry opens ArchivesInfoActivity with that archive.
 */
package com.cw.gamebox.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.adapter.ArchiveListAdapter;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Archive;
import com.cw.gamebox.model.ArchivesResponse;
import com.cw.gamebox.model.Category;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.ui.base.TrackedActivity;
import com.cw.gamebox.view.beta.SwipeRefreshLayout.OnRefreshListener;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchivesListActivity extends TrackedActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnRefreshListener {

    /**
     * Page size sent as "maxcount" in every request.
     */
    private static final Integer PAGE_SIZE = 20;

    private TextView titleView;
    private SwipeRefreshLayout refreshLayout;
    private ArchiveListAdapter adapter;
    private View footerView;
    private TextView footerLoadingText;

    /**
     * Set by onDataLoaded; it chooses the footer text.
     */
    boolean hasMore = false;
    /**
     * The list given to the adapter in initViews; onDataLoaded changes it and then calls
     * notifyDataSetChanged.
     */
    private List archives = new ArrayList();
    /**
     * Set to true when a request starts; finishRefresh and hideRefreshProgress check it and
     * loadingMore before hiding the spinner.
     */
    boolean refreshing = false;
    boolean loadingMore = false;

    /**
     * Ids of the first and last loaded archive, both 0 until data arrives; firstId is the "aid" of
     * a refresh and lastId the "aid" of a load-more.
     */
    private int firstId = 0;
    private int lastId = 0;
    private int archivesType = 0;
    private int appId = 0;
    private String tagName = "";
    private String searchWords = "";
    private String topbarTitle = "";
    /**
     * Replaced by the "regioncode" extra only when that extra is present and non-null.
     */
    private String regionCode = "0";
    String infoRegionCode = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archives_list);
        setPageId("7");

        initViews();
        Bundle bundle=getIntent().getExtras();
        // Each extra overrides its default only when its key is present, so an intent with no
        // extras lists everything with region "0" and an empty title.
        if(bundle!=null){
            if(bundle.containsKey("regioncode")&&bundle.getString("regioncode")!=null){
                regionCode=bundle.getString("regioncode");
            }
            if (bundle.containsKey("ArchivesType")) {
                archivesType = bundle.getInt("ArchivesType", 0);
            }
            if (bundle.containsKey("AppID")) {
                appId = bundle.getInt("AppID", 0);
            }
            if (bundle.containsKey("ArchivesTagName")) {
                tagName = bundle.getString("ArchivesTagName");
            }
            if (bundle.containsKey("ArchivesSearchWords")) {
                searchWords = bundle.getString("ArchivesSearchWords");
            }
            if (bundle.containsKey("TopbarTitle")) {
                topbarTitle = bundle.getString("TopbarTitle");
            }
        }
        titleView.setText(topbarTitle);

        // Both the full-area progress view and the swipe spinner show before the first request;
        // hideRefreshProgress removes the progress view later.
        findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(true);
        requestRefresh(firstId, Category.fromCode(archivesType), appId);
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        titleView = (TextView) findViewById(R.id.topbar_title);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);
        ListView listView = (ListView) findViewById(R.id.archives_list);
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_public_list_loading, null);
        footerLoadingText = (TextView) footerView.findViewById(R.id.footer_loading_txt);
        // The footer is added before setAdapter, which ListView requires on older API levels.
        listView.addFooterView(footerView);

        adapter = new ArchiveListAdapter(archives);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new ArchivesListScrollListener(this));
    }

    private void requestRefresh(int id, Category category, int appId) {
        refreshing = true;
        fetchArchives(id, category, appId, LoadType.REFRESH,tagName,searchWords);
    }

    private void requestLoadMore(int id, Category category, int appId) {
        loadingMore = true;
        fetchArchives(id, category, appId, LoadType.LOADMORE,tagName,searchWords);
    }

    /**
     * Stops the spinner only when neither a load-more nor a refresh is in flight, so a finished
     * request does not hide one that is still running.
     */
    final void finishRefresh() {
        if (!loadingMore && !refreshing)
            refreshLayout.setRefreshing(false);
    }

    /**
     * Acts only when no refresh is pending. The visibility check means the 100 ms shrink-to-centre
     * animation runs just the first time, because the view is then GONE.
     */
    final void hideRefreshProgress() {
        if (!refreshing) {
            refreshLayout.setRefreshing(false);

            View progress = findViewById(R.id.refresh_progress);
            if (progress.getVisibility() == View.VISIBLE) {
                ScaleAnimation tmp = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                tmp.setDuration(100);
                progress.setAnimation(tmp);
                tmp.startNow();
                progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null response is ignored. Load-more appends the page, and hasMore becomes page size <
     * maxCount (12 < 20 gives true). For a refresh, a page shorter than maxCount goes in front of
     * the existing items, and hasMore turns true only if the list was empty. A page of at least
     * maxCount items (20 of 20) replaces the list and sets hasMore false.
     */
    final void onDataLoaded(ArchivesResponse response) {
        if (response != null) {
            footerView.setVisibility(View.VISIBLE);
            if (response.getList().getLoadType().equals(LoadType.LOADMORE)) {
                hasMore = response.getList().getList().size() < response.getList().getMaxCount();
                archives.addAll(response.getList().getList());
            } else if (response.getList().getLoadType().equals(LoadType.REFRESH)) {
                if (response.getList().getList().size() < response.getList().getMaxCount()) {
                   if(archives.size()==0)
                       hasMore=true;
                } else {
                    archives.clear();
                    // Right after clear() the size check always holds, so this branch always sets
                    // hasMore to false.
                    if(archives.size()==0)
                        hasMore=false;
                }
                archives.addAll(0, response.getList().getList());
            }
            // hasMore true selects string_footer_no_more, false selects string_footer_loading.
            footerLoadingText.setText(hasMore ? R.string.string_footer_no_more : R.string.string_footer_loading);
            // When the list is empty the ids keep their previous values, and the no-data text
            // overwrites the footer text set just above.
            if (archives.size() > 0) {
                firstId = ((Archive) archives.get(0)).getId();
                lastId = ((Archive) archives.get(archives.size() - 1)).getId();
            } else {
                footerLoadingText.setText(R.string.string_footer_no_date);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Every value goes in as a string. "actiontype" tells refresh from load-more, and "position"
     * is fixed at "2". The created callback gets this activity, the request code and the load
     * type, and the activity keeps no reference to it.
     */
    private void fetchArchives(int id, Category category, int appId, LoadType actionType,String tagName,String Keyword) {
        Map params = new HashMap();
        params.put("regioncode", regionCode);
        params.put("aid", Integer.toString(id));
        params.put("atype", Integer.toString(category.code));
        params.put("appid", Integer.toString(appId));
        params.put("actiontype", Integer.toString(actionType.value));
        params.put("tagname",tagName);
        params.put("maxcount", Integer.toString(PAGE_SIZE));
        params.put("words", Keyword);
        params.put("position", "2");
        params.put("regioncode", regionCode);

        new ArchivesListCallback(this, this, PacketConfig.CODE_110003, params, actionType);
    }

    @Override
    public void onRefresh() {
        requestRefresh(firstId, Category.fromCode(archivesType), appId);
    }

    /**
     * A lastId of 0 means nothing has loaded yet, so there is no anchor to page from; only the
     * spinner is stopped.
     */
    public void onLoadMore() {
        if (lastId == 0) {
            refreshLayout.setRefreshing(false);
        } else {
            requestLoadMore(lastId, Category.fromCode(archivesType), appId);
        }
    }

    @Override
    public void onClick(View v) {
        // A click is handled only when InitThreadLauncher.startOnce() returns true.
        if (InitThreadLauncher.startOnce()) {
            if (v.getId() == R.id.btn_public_topbar_back ||
                    v.getId() == R.id.topbar_title) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (InitThreadLauncher.startOnce()) {
            // Once a footer is added, the list wraps the adapter, so position counts the footer
            // row. The footer yields no Archive, and the instanceof check skips it.
            Object object = ((Adapter) parent.getAdapter()).getItem(position);
            if (object != null && object instanceof Archive) {
                Archive item = (Archive) object;
                if (item != null) {
                    Intent intent = new Intent(this, ArchivesInfoActivity.class);
                    intent.putExtra("archivesinfokey", item);
                    // Activity-category archives never show the game section. Other types show it
                    // only when the list is not scoped to one app (appId 0).
                    if(archivesType ==Category.ACTIVITY.code) {
                        intent.putExtra("ArchivesInfoShowGamekey", false);
                    } else {
                        intent.putExtra("ArchivesInfoShowGamekey", appId == 0);
                    }
                    intent.putExtra("regioncode",infoRegionCode);
                    startActivity(intent);
                }
            }
        }
    }
}
