/*
 * Shows a list of new games that supports pull-to-refresh and load-more. onCreate takes an
 * optional "regioncode" extra, builds the views and starts a refresh from service id 0. Refresh
 * and load-more both go through requestList, which packs the region code, a starting service id
 * and the action type into a ListRequestTask. bindList merges a returned page into the shared
 * games list and records the first and last service ids as cursors for the next requests. Tapping
 * a game opens GameInfoActivity with a GameBean that carries its app id and name.
 */
package com.cw.gamebox.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.adapter.NewGameListAdapter;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.config.GameBoxConfig;
import com.cw.gamebox.model.GameBean;
import com.cw.gamebox.model.ListFrame.ActionType;
import com.cw.gamebox.model.ListModuleFrame.NewGameListExt;
import com.cw.gamebox.model.NewGameBean;
import com.cw.gamebox.view.beta.SwipeRefreshLayout.OnLoadListener;
import com.cw.gamebox.view.beta.SwipeRefreshLayout.OnRefreshListener;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;
import com.cw.gamebox.view.beta.SwipeRefreshLayout.Mode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新游列表.
 */
public class NewGameListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,
        OnRefreshListener,OnLoadListener {

    private TextView titleView;
    private SwipeRefreshLayout refreshLayout;
    
	private NewGameListAdapter adapter;
    /**
     * Given to the adapter in initViews; bindList only changes this list in place and then calls
     * notifyDataSetChanged.
     */
    private List<NewGameBean> games = new ArrayList<NewGameBean>();
    
    /**
     * Set to true when a refresh or load-more starts; finishRefresh and finishLoadMore hide the
     * matching indicator only when the flag is false.
     */
    boolean refreshing = false;
    boolean loadingMore = false;
    
    /**
     * Service ids of the first and last games in the list, used as cursors: refresh requests from
     * firstServiceId, load-more from lastServiceId. Both stay 0 until bindList sees a non-empty
     * list.
     */
    private int firstServiceId = 0;
    private int lastServiceId = 0;
	/**
	 * Kept when the intent has no "regioncode" extra, or when that extra is null.
	 */
	private String regionCode = "0";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newgame_list);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null ) {
            if(bundle.containsKey("regioncode")) {
        	     if(bundle.getString("regioncode")!=null){
        		     regionCode = bundle.getString("regioncode");
        	     }                 
            } 
        }
        initViews();
        
        // Shows the indicator and makes the first request from service id 0, the initial
        // firstServiceId.
        refreshLayout.setRefreshing(true);
        refresh(firstServiceId);
    }
    
    @SuppressLint("ResourceAsColor")
	private void initViews(){
        titleView = (TextView) findViewById(R.id.topbar_title);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setColorScheme(R.color.public_refresh_scheme_color_1,R.color
        		.public_refresh_scheme_color_2,R.color
        				.public_refresh_scheme_color_3,R.color.public_refresh_scheme_color_4);
        refreshLayout.setMode(Mode.BOTH);
        refreshLayout.setLoadNoFull(true);
        ListView listView = (ListView) findViewById(R.id.newgame_list);
        // Because of this footer, parent.getAdapter() in onItemClick is the ListView's wrapping
        // adapter, and its item at the footer position is null, so the null and type checks there
        // skip footer taps.
        listView.addFooterView(LayoutInflater.from(this).inflate(R.layout.footer_all_list_empty, null));
        adapter = new NewGameListAdapter(games);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click is handled only when ClickGuard.isClickAllowed() returns true.
        if (ClickGuard.isClickAllowed()) {
            Object object = parent.getAdapter().getItem(position);
            if (object != null) {
                if (object instanceof NewGameBean) {
                    NewGameBean game = (NewGameBean) object;
                    if (game != null) {
                        GameBean gameInfo = new GameBean();
                        gameInfo.setAppID(game.getAppID());
                        gameInfo.setAppName(game.getAppName());
                        Intent intent = new Intent(this,GameInfoActivity.class);
                        intent.putExtra("regioncode", defaultRegionCode);
                        intent.putExtra("gameinfokey", gameInfo);
                        startActivity(intent);
                    }
                }
            }
        }

    }
    
    @Override
    public void onClick(View view) {
        if (ClickGuard.isClickAllowed()) {
            // Only the top bar back button is handled; other ids do nothing.
            switch (view.getId()) {
                case R.id.btn_public_topbar_back:
                    onBackPressed();
                    break;
            }
        }
    }
    
    @Override
    public void onRefresh() {
        this.refresh(firstServiceId);
    }

    @Override
    public void onLoadMore() {
        // A zero cursor means nothing has been loaded yet, so no request is sent and the load
        // indicator is just stopped.
        if (lastServiceId == 0) {
            refreshLayout.setLoading(false);
        } else {
            loadMore(lastServiceId);
        }
    }
    
    private void refresh(int fromServiceId){
    	this.refreshing = true;
    	this.requestList(fromServiceId,ActionType.REFRESH);
    }
    
    private void loadMore(int fromServiceId){
    	this.loadingMore = true;
    	this.requestList(fromServiceId,ActionType.LOADMORE);
    }
    
    private void requestList(int fromServiceId,ActionType actionType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", regionCode);
        params.put("serviceid", Integer.toString(fromServiceId));
        // The enum's numeric value is sent, not its name.
        params.put("actiontype", Integer.toString(actionType.value));
        new ListRequestTask(this,this,GameBoxConfig.newGameListSpec2,params,actionType);
    }
    
    void bindList(NewGameListExt data) {
        if (data != null) {
            titleView.setText(data.getTitle());
            // LOADMORE pages are appended at the end.
            if (data.getList().getActionTypeEnum().equals(ActionType.LOADMORE)) {
                   games.addAll(data.getList().getData());
            }
            else if (data.getList().getActionTypeEnum().equals(ActionType.REFRESH) ) {
                 // A REFRESH page that is full (size equals maxCount) replaces the whole list, and
                 // a shorter page is put in front of the existing items. With maxCount 20, a
                 // 20-item page leaves exactly those 20 items, while a 3-item page puts 3 new
                 // items ahead of the old ones.
                 if (data.getList().getData().size() == data.getList().getMaxCount()) {
                     games.clear();
                 } 
                 games.addAll(0, data.getList().getData());
            } 
            // The cursors are recomputed after every merge; an empty list keeps the previous
            // values.
            if ( games.size() >0 ) {
              	firstServiceId = games.get(0).getServiceID();
              	lastServiceId = games.get(games.size()- 1).getServiceID();
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    String defaultRegionCode = "0";
    
    final void finishRefresh() { 
    	if(!this.refreshing){
    		this.refreshLayout.setRefreshing(false);
    	} 
	}
    
    final void finishLoadMore(){
    	if(!this.loadingMore){
    		this.refreshLayout.setLoading(false);
    	}
    }

}
