/*
 * Shows a paged list of gift packs for the game whose id comes from the hosting GameInfoActivity,
 * and lets the user claim a pack or open its details. Loading starts in onActivityCreated with a
 * refresh. requestGiftPacks sends the request, and GiftPackListCallback2 writes regionCode and the
 * refreshing or loadingMore flag back into this fragment, then hands the parsed result to
 * showGiftPacks, which merges it into giftPacks and moves the firstId/lastId cursors. A claim goes
 * receiveGiftPack, ReceiveGiftPackCallback, handleReceiveResult, then the popup, whose result
 * returns through onSelected.
 */
package com.cw.gamebox.ui.home;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.GiftPackListener;
import com.cw.gamebox.model.GiftPack;
import com.cw.gamebox.model.GiftPackListResult;
import com.cw.gamebox.model.GiftRecord;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.common.GameUtils;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.GiftPackInfoActivity;
import com.cw.gamebox.ui.GiftPackReceivePopupActivity;
import com.cw.gamebox.ui.GiftPackSelectListener;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.view.beta.SwipeRefreshLayout.OnRefreshListener;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameGiftPackFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, GiftPackListener, 
									GiftPackSelectListener, OnRefreshListener {
	/**
	 * Page size sent as maxcount with each list request.
	 */
	private static final Integer PAGE_SIZE = 20;

	private LinearLayout reloadLayout;
	private LinearLayout emptyLayout;
	private TextView reloadButton;
	private TextView errorMsgView;
	private SwipeRefreshLayout refreshLayout;
	private com.cw.gamebox.adapter.GiftPackAdapter2 adapter;
	private View footerView;
	private TextView footerText;
	ProgressBar progressBar;
	ProgressDialog progressDialog;
	
	private int appId;
	/**
	 * Gift pack id of the first row, sent as the cursor on each refresh; it stays 0 until a result
	 * holds rows, and loadMore reads 0 as nothing loaded yet.
	 */
	private long firstId = 0l;
	/**
	 * Gift pack id of the last row, sent as the cursor when the next page is requested.
	 */
	private long lastId = 0l;
	/**
	 * Set when a page comes back shorter than its maxCount; it decides the footer text.
	 */
	boolean noMore = false;
	
	
	/**
	 * Rows the adapter shows; GiftPackListCallback2 reads its size to decide whether a failed
	 * request replaces the screen with the reload view.
	 */
	List giftPacks = new ArrayList();
	
	/**
	 * True while a request of that kind is in flight; GiftPackListCallback2 clears the flag before
	 * calling finishRefresh or finishLoadMore, which return early while it is set.
	 */
	boolean refreshing = false;
	boolean loadingMore = false;
	/**
	 * Region code from the latest list response, reused when claiming a pack and when opening the
	 * login or details screens.
	 */
	String regionCode = "0";

	/**
	 * Progress changes are posted to the progress bar rather than run directly, so they run from
	 * the UI thread's queue.
	 */
	private Runnable showProgressTask = new ShowProgressTask(this);
	private Runnable hideProgressTask = new HideProgressTask(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_giftpack, container, false);
    }
    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // The host must be GameInfoActivity, or the cast throws.
        appId = ((GameInfoActivity)getActivity()).getAppId();
        if(progressBar!=null){
			progressBar.post(showProgressTask);
		}
        refreshLayout.setRefreshing(true);
        // firstId is still 0 here, so the first request is sent with cursor 0.
        refreshGiftPacks(appId, firstId);
    }

    @Override
    public void onResume(){
    	// Keeps claim state in step with the app-wide list of claimed packs. Logged out, every
    	// recordId is reset to 0. Logged in, each row copies the recordId of the first pack in
    	// GameBoxApplication.getGameList() with the same id, and rows not found there keep their
    	// value.
    	if(GameBoxApplication.getToken()==null || GameBoxApplication.getToken().isEmpty()){
    		if(giftPacks!=null){
	    		for(GiftPack gamepack:(List<GiftPack>)giftPacks){
	    			gamepack.setRecordId(0);
	    		}
	    		adapter.notifyDataSetChanged();
    		}
    	} else {
    		if(giftPacks!=null){
	    		for(GiftPack gamepack:(List<GiftPack>)giftPacks){
	    			for(GiftPack game:GameBoxApplication.getGameList()){
	    				if(gamepack.getGiftPackId()==game.getGiftPackId()){
	    					gamepack.setRecordId(game.getRecordId());
	    					break;
	    				}
	    			}
	    		}
	    		adapter.notifyDataSetChanged();
    		}
    	}
    	super.onResume();
    }
    
    @SuppressLint("ResourceAsColor")
	private void initViews(){
    	progressBar = (ProgressBar) getView().findViewById(R.id.game_giftpack_progress);
    	emptyLayout = (LinearLayout) getView().findViewById(R.id.game_giftpack_empty);
    	reloadLayout = (LinearLayout) getView().findViewById(R.id.game_giftpack_reload);
    	errorMsgView = (TextView) getView().findViewById(R.id.game_giftpack_load_error_msg);
    	reloadButton = (TextView) getView().findViewById(R.id.btn_game_giftpack_reload);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.game_giftpack_content);
        ListView listView = (ListView) getView().findViewById(R.id.game_giftpack_list);
        footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.footer_public_list_loading, null);
		footerText = (TextView) footerView.findViewById(R.id.footer_loading_txt);
        // ListView wraps its adapter once a footer exists. On older platform versions the footer
        // must be added before setAdapter. The footer's item is null, so onItemClick ignores taps
        // on it.
        listView.addFooterView(footerView);
        
        reloadButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);
        adapter = new com.cw.gamebox.adapter.GiftPackAdapter2(giftPacks, false, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new LoadMoreScrollListener(this));
    }
    
    /**
     * Returns if the fragment is detached. A result with no list skips the merge and only shows
     * the empty view when no rows are held.
     */
    void showGiftPacks(GiftPackListResult result){
    	if(getActivity()==null) {
    		return;
    	}
    	if(result!=null && result.getList()!=null && result.getList().getList()!=null) {
    		showContent();
    		footerView.setVisibility(View.VISIBLE);
    		// Load-more appends the page and marks the end when it came back short. For example,
    		// 12 rows against a maxCount of 20 sets noMore, and the footer shows the no-more text.
    		if(result.getList().getLoadType().equals(LoadType.LOADMORE)){
	            noMore = result.getList().getList().size() < result.getList().getMaxCount() ? true : false;
	            giftPacks.addAll(result.getList().getList());    
	            
	        } else if(result.getList().getLoadType().equals(LoadType.REFRESH)){
	        	// On refresh, a short page is put in front of the rows already held: 5 new rows
	        	// and 30 held give 35. noMore is set there only if nothing was held. A full page
	        	// first clears the list and resets noMore, so it replaces everything.
	        	if(result.getList().getList().size() < result.getList().getMaxCount()){
	            	if(giftPacks.size()==0){
		            	noMore = true;
		            }
	            }else {
	            	giftPacks.clear();
	            	if(giftPacks.size()==0){
	            		noMore = false;
		            }
	            }
	            giftPacks.addAll(0,result.getList().getList());   
	        }
	        footerText.setText(noMore ? R.string.string_footer_no_more : R.string.string_footer_loading);
	        // The cursors follow the ends of the list. With no rows they keep their old values,
	        // and the footer shows the no-data text.
	        if(giftPacks.size()>0){
	        	firstId = ((GiftPack)giftPacks.get(0)).getGiftPackId();
	        	lastId = ((GiftPack)giftPacks.get(giftPacks.size()-1)).getGiftPackId();
	        }else {
	        	footerText.setText(R.string.string_footer_no_date);
	        }
	        adapter.notifyDataSetChanged();
    	}
    	if(giftPacks.isEmpty()) {
    		showEmpty();
    	}
    }
    
    /**
     * giftId is the cursor: firstId for a refresh, lastId for a load-more. The region here comes
     * from the activity, not from regionCode. GiftPackListCallback2 keeps the type so it can clear
     * the matching flag.
     */
    private void requestGiftPacks(int appId, long giftId, LoadType type) {
        Map paramter = new HashMap();
    	paramter.put("regioncode", ((GameInfoActivity)getActivity()).getRegionCode());
    	paramter.put("tagid", "0");
		paramter.put("appid", Integer.toString(appId));
		paramter.put("giftpackid", Long.toString(giftId));
		paramter.put("actiontype", Integer.toString(type.value));
		paramter.put("maxcount", Integer.toString(PAGE_SIZE));
		paramter.put("words", "");
		paramter.put("position", "5");
		new GiftPackListCallback2(this, getActivity(), PacketConfig.CODE_110007, paramter, type);
    }

    /**
     * Status 0 and status 7 toast the server's info, or a fixed fallback when it is null. Statuses
     * 1 to 6 and 8 register this fragment as the popup's result listener, so the choice reaches
     * onSelected, then open GiftPackReceivePopupActivity with the record. Any other status is
     * ignored.
     */
    final void handleReceiveResult(GiftRecord result) {
    	switch(result.getStatus()){
    	case 0:
    		GameBoxApplication.showToast(result.getInfo()==null ? "领取失败" : result.getInfo());
    		break;
    	case 1:
    	case 2:
    	case 3:
    	case 4:
    	case 5:
    	case 6:
    	case 8:
    		GiftPackReceivePopupActivity.setResultListener(this);
    		Intent intent = new Intent(getActivity(),GiftPackReceivePopupActivity.class);
			intent.putExtra("GiftPackReceiveKey", result);
			startActivity(intent);
    		break;
    	case 7:
    		GameBoxApplication.showToast(result.getInfo()==null ? "您的帐号被锁定" : result.getInfo());
    		break;
    	default:
    		break;
    	}
    }

    /**
     * Any earlier dialog is cancelled first, so progressDialog holds one at a time. The new dialog
     * is modal and not cancelable; ReceiveGiftPackCallback dismisses it on either outcome.
     */
    private void receiveGiftPack(long itemId) {
    	Map paramter = new HashMap();
    	paramter.put("regioncode", regionCode);
    	paramter.put("giftpackid", Long.toString(itemId));
    	paramter.put("validcode", "");
    	paramter.put("changecode", "");
    	if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(
				getActivity(), null, getString(R.string.tips_processing), false, false);
    	new ReceiveGiftPackCallback(this, getActivity(),PacketConfig.CODE_110009, paramter);
    }

	private void refreshGiftPacks(int appId, long giftId) {
		// The flag is set before the request, so finishRefresh does nothing until the callback
		// clears it.
		refreshing = true;
		requestGiftPacks(appId, giftId, LoadType.REFRESH);
	}
	
	private void loadMoreGiftPacks(int appId, long giftId) {
		loadingMore = true;
		requestGiftPacks(appId, giftId, LoadType.LOADMORE);
	}
	
	private void showContent() {
		if (refreshLayout != null) {
			refreshLayout.setVisibility(View.VISIBLE);
			hideReloadView();
			hideEmptyView();
			hideProgress();
		}
	}
	
	private void showEmpty() {
		if(emptyLayout!=null) {
			emptyLayout.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
			hideReloadView();
			hideProgress();
		}
	}
	
	/**
	 * Stops the swipe spinner and hides the centre progress bar. It is skipped when the fragment
	 * is detached or while a refresh is still marked in flight.
	 */
	final void finishRefresh() {
		if(getActivity()==null || refreshing) {
			return;
		}
		refreshLayout.setRefreshing(false);
		hideProgress();
	}
	
	/**
	 * Stops only the swipe spinner; showContent or showEmpty hide the centre progress bar.
	 */
	final void finishLoadMore() {
		if(getActivity()==null || loadingMore) {
			return;
		}
		refreshLayout.setRefreshing(false);
	}
	
	
	/**
	 * GiftPackListCallback2 calls this only when no rows are held. An empty message hides the text
	 * line but keeps the reload button.
	 */
	void showLoadError(String message) {
		progressBar.post(hideProgressTask);
		reloadLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);
		hideEmptyView();
		if(message==null || message.isEmpty()) {
			errorMsgView.setVisibility(View.GONE);
		} else {
			errorMsgView.setVisibility(View.VISIBLE);
			errorMsgView.setText(message);
		}		
	}
	
	private void hideReloadView() {
		reloadLayout.setVisibility(View.GONE);
	}
	
	private void hideEmptyView() {
		emptyLayout.setVisibility(View.GONE);
	}

	/**
	 * Used by the reload button: shows the centre progress bar and hides the reload, content and
	 * empty views until a new result arrives.
	 */
	private void restartProgress() {
		if(progressBar!=null){
			progressBar.post(showProgressTask);
			hideReloadView();
			refreshLayout.setVisibility(View.GONE);
			hideEmptyView();
		}
	}

	private void hideProgress() {
		if(progressBar!=null) {
			progressBar.post(hideProgressTask);
		}
	}	
	@Override
	public void onClick(View v) {
		// A tap is handled only when InitThreadLauncher.startOnce() returns true.
		if(!InitThreadLauncher.startOnce()){
			return;
		}
		switch(v.getId()) {
		case R.id.btn_game_giftpack_reload:
			restartProgress();			
			refreshLayout.setRefreshing(true);
			refreshGiftPacks(appId, firstId);
			break;
		}		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(!InitThreadLauncher.startOnce()){
			return;
		}
		// Items are read through the parent's adapter, which may be the footer wrapper. Null or
		// non-GiftPack items, such as the footer, are ignored.
		Object object = ((Adapter) parent.getAdapter()).getItem(position);	
		if(object!=null && object instanceof GiftPack){
			GiftPack gamefit = (GiftPack)object;
			if (gamefit!=null) {
				Intent intent = new Intent(getActivity(),
						GiftPackInfoActivity.class);
				intent.putExtra("regioncode", regionCode);
				intent.putExtra("GiftPackinfokey", gamefit);
				intent.putExtra("GiftPackinfoShowGamekey", false);
				getActivity().startActivity(intent);
			}
		}
	}

	@Override
	public void onGiftPackClick(GiftPack item) {
		if(!InitThreadLauncher.startOnce()){
			return;
		}
		// The order matters. A logged-out user is sent to login, a claimable pack is claimed at
		// once, and any other pack opens its details screen.
		if(GameBoxApplication.getToken()==null || GameBoxApplication.getToken().isEmpty()) {
			GameBoxApplication.showToast(R.string.tips_please_login);
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("regioncode", regionCode);
			getActivity().startActivity(intent);
			return ;
		}
		if(GameUtils.isGiftAvailable(item)){
			receiveGiftPack(item.getGiftPackId());
			return ;
		}
		if (item!=null) {
			Intent intent = new Intent(getActivity(), GiftPackInfoActivity.class);
			intent.putExtra("regioncode", regionCode);
			intent.putExtra("GiftPackinfokey", item);
			intent.putExtra("GiftPackinfoShowGamekey", false);
			getActivity().startActivity(intent);
		}
	}
	
	@Override
	public void onRefresh() {
		// A swipe refresh reuses firstId as the cursor, so showGiftPacks can put the new rows in
		// front.
		refreshGiftPacks(appId, firstId);
	}

	public void loadMore() {
		// While firstId is still 0 nothing has loaded, so no request is made and only the spinner
		// stops. Otherwise the next page after lastId is requested.
		if (firstId==0) {
			refreshLayout.setRefreshing(false);
			return;
		}
		loadMoreGiftPacks(appId, lastId);
	}
	
	@Override
	public void onSelected(GiftRecord result) {
		if(getActivity()==null) {
			return;
		}
		// Status 1 is a completed claim. Each held row with that id takes the record id, pack code
		// and fetch type, and is added to the app-wide list that onResume reads. Any other status
		// goes through handleReceiveResult.
		if(result.getStatus()==1){
			for(GiftPack gamepack:(List<GiftPack>)giftPacks){
    			if(result.getGiftPackId() == gamepack.getGiftPackId()){
    				gamepack.setRecordId(result.getRecordId());
    				gamepack.setPackCode(result.getPackCode());
    				gamepack.setType(result.getFetchType());
    				GameBoxApplication.addGame(gamepack);
    			}
    		}
			adapter.notifyDataSetChanged();
		} else {
			handleReceiveResult(result);
		}
	}
	
}
