/*
 * Search screen that looks up games, gift packs and strategy articles for one keyword. A keyword
 * comes from the edit box (or its hint when empty), a tap in the hot-word or history grid, or the
 * enter key. search() stores it at the front of the comma-separated history in PreferenceStore and
 * sends three requests through SearchGameCallback2, one per reply type. moreType records which
 * result section is expanded to its full list; the others are hidden until the next search button
 * press shows all three again with two rows each. Claiming a gift pack needs a token, shows
 * progressDialog while the request runs, and onSelected then applies the GiftRecord outcome to
 * giftList.
 */
package com.cw.gamebox.ui;

import com.cw.gamebox.account.activity.LoginActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.adapter.ArchivesAdapter;
import com.cw.gamebox.adapter.GameListAdapter;
import com.cw.gamebox.adapter.GiftPackAdapter;
import com.cw.gamebox.adapter.GiftPackListener;
import com.cw.gamebox.adapter.KeywordGridAdapter;
import com.cw.gamebox.common.KeyboardUtils;
import com.cw.gamebox.common.GameUtils;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GiftPack;
import com.cw.gamebox.model.GiftRecord;
import com.cw.gamebox.receiver.DownloadReceiver;
import com.cw.gamebox.receiver.PackageFinishReceiver;
import com.cw.gamebox.ui.base.TrackedActivity;
import com.cw.gamebox.common.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class SearchGameActivity extends TrackedActivity 
									implements View.OnClickListener ,GiftPackListener ,GiftPackSelectListener {

	View	beforeSearchLayout;
	View	afterSearchLayout;
	ListView gameResultList;
	private ListView giftResultList;
	private ListView strategyResultList;
	View	gameEmptyLayout;
	View	giftEmptyLayout;
	String	hotWordsRegionCode = "0";
	/**
	 * Region code passed to the login and gift-info screens and sent with each gift claim request.
	 */
	String	giftRegionCode = "0";
	String	gameRegionCode = "0";

	List<Game>	gameList = new ArrayList<Game>();		
	List<GiftPack>	giftList = new ArrayList<GiftPack>();
	List	strategyList = new ArrayList();
	
	private String 			searchRegionCode = "0";
	private String			searchedWord = "";	 //保存搜索过的热词,无论是在搜索前界面点的热词还是手动输入的字
	/**
	 * Province name taken from the application in initSearchData; shown as the edit box hint and
	 * used as the search word when the box is empty.
	 */
	private String			defaultHint = "";
	EditText				searchEdit;
	private RelativeLayout	gameResultLayout;
	private RelativeLayout	giftResultLayout;
	RelativeLayout			strategyResultLayout;
	TextView				gameResultCountText;
	TextView				giftResultCountText;
	TextView				archivesMoreText;		
	TextView				gameMoreText;	
	TextView				giftMoreText;
	private TextView		clearHistoryText;		//历史记录的清空按钮
	int						gameResultPage;
	int						giftResultPage;

	GameListAdapter		gameAdapter;
	GiftPackAdapter		giftAdapter;
	ArchivesAdapter	strategyAdapter;
	private KeywordGridAdapter hotWordAdapter;
	private KeywordGridAdapter historyAdapter;
	private RelativeLayout hotSearchLayout;			//搜索前热门搜索界面布局
	private RelativeLayout historySearchLayout;		//搜索前历史记录布局
	private GridView historySearchGrid;
	private GridView hotSearchGrid;
	ProgressDialog	progressDialog;
	private DownloadReceiver gameSearchLoader;
	private PackageFinishReceiver giftSearchLoader;

	/**
	 * Set to -1 in onCreate and on every search button press, and to 1, 2 or 3 by the matching
	 * "more" link.
	 */
	private int moreType; //查看更多标识类型 -1:无 1：礼包  2：游戏 3：攻略

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		setPageId("12");
		// 初始化控件
		initViews();
		
		// 初始化热门搜索和历史记录数据.
		initSearchData();
		
		moreType = -1; //默认设置为查看更多的为无
		
		//点击某个item启动相应的activity
		setGameItemListener();
		setGiftItemListener();
		setStrategyItemListener();
		
		// Both receivers are registered here and unregistered in onDestroy, which expects them to
		// be non-null.
		gameSearchLoader = new GameDownloadListener(this, this);
		gameSearchLoader.register();	

		giftSearchLoader = new GameListRefresher(this, this);
		giftSearchLoader.register();
		

		//让搜索框获得焦点
		searchEdit.setFocusable(true);
		searchEdit.setFocusableInTouchMode(true);
		searchEdit.requestFocus();
		
		//延迟弹出软键盘
		// Wait 500 ms before asking for the keyboard so the edit box is attached and focused
		// first.
		searchEdit.postDelayed(new DelayedShowKeyboardTask(this), 500);
		
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onDestroy(){
		// Unregisters in reverse of creation and drops the references so the receivers hold no
		// link to this activity afterwards.
		gameSearchLoader.unregister();
		gameSearchLoader = null;
		giftSearchLoader.unregister();
		giftSearchLoader = null;
		super.onDestroy();

	}

	/** 
	 * 按钮单击事件
	 */
	@Override
	public void onClick(View v) {
		// Every click is ignored whenever InitThreadLauncher.startOnce() returns false, including
		// the back button.
		if(!InitThreadLauncher.startOnce())return;
		
		switch (v.getId()) {
		case R.id.btn_public_topbar_back :
			KeyboardUtils.hideKeyboard(this);
			this.onBackPressed();
			break;
		case R.id.btn_search_id ://"搜索"按钮
			
			// Before the reset below, the "more" link of the section that was expanded is made
			// visible again; for example moreType 2 brings back gameMoreText, which was hidden
			// when the game list was expanded.
			if (1==moreType){//以前点了查看更多且前一次点的是查看礼包，改为“全部”
				giftMoreText.setVisibility(View.VISIBLE);
			} else if (2==moreType){
				gameMoreText.setVisibility(View.VISIBLE);
			} else if (3==moreType){
				archivesMoreText.setVisibility(View.VISIBLE);
			}
			
			
			moreType = -1; //设置为查看更多的为无，使游戏，礼包，攻略三者一起显示数据
			giftMoreText.setVisibility(View.VISIBLE);
			strategyResultLayout.setVisibility(View.VISIBLE);
			gameResultLayout.setVisibility(View.VISIBLE);
			giftResultLayout.setVisibility(View.VISIBLE);

			// A cap of 2 matches the count the three adapters were built with in initViews, so a
			// new search shows the same short lists as the first one.
			strategyAdapter.setMaxCount(2);
			strategyAdapter.notifyDataSetChanged();
			giftAdapter.setMaxCount(2);
			giftAdapter.notifyDataSetChanged();
			gameAdapter.setMaxCount(2);
			gameAdapter.notifyDataSetChanged();
		
			doSearch();
			break;

		case R.id.search_game_more_id: //查看更多相关游戏
			// Expanding one section hides the other two result layouts and its own "more" link;
			// the search button is the only way back to all three.
			moreType = 2;
			gameMoreText.setVisibility(View.INVISIBLE);
			strategyResultLayout.setVisibility(View.GONE);
			giftResultLayout.setVisibility(View.GONE);
			gameResultLayout.setVisibility(View.VISIBLE);


			// A max count of 0 is the value used for the expanded state; the search button sets it
			// back to 2.
			gameAdapter.setMaxCount(0);
			gameAdapter.notifyDataSetChanged();
			break;
			
		case R.id.search_gift_more_id: //查看更多相关礼包
			moreType = 1;
			giftMoreText.setVisibility(View.INVISIBLE);
			strategyResultLayout.setVisibility(View.GONE);
			gameResultLayout.setVisibility(View.GONE);
			giftResultLayout.setVisibility(View.VISIBLE);



			giftAdapter.setMaxCount(0);
			giftAdapter.notifyDataSetChanged();
		
			break;

		case R.id.search_archives_more_id: //查看更多相关攻略
			moreType = 3;
			archivesMoreText.setVisibility(View.INVISIBLE);
			gameResultLayout.setVisibility(View.GONE);
			giftResultLayout.setVisibility(View.GONE);
			strategyResultLayout.setVisibility(View.VISIBLE);

			strategyAdapter.setMaxCount(0);
			strategyAdapter.notifyDataSetChanged();
			
			break;
		case R.id.search_history_Clear_Text_id:
			// History is cleared by storing an empty string, which initSearchData and
			// saveSearchWord both treat as no history; the grid adapter keeps its old words and
			// only the layout is hidden.
			PreferenceStore.get(this, "SearchGameActivity").putString("searchwords", "");
			historySearchLayout.setVisibility(View.INVISIBLE);
		
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		
		searchEdit = (EditText) findViewById(R.id.edit_search);
		gameEmptyLayout = findViewById(R.id.search_game_result_empty_layout_id);
		giftEmptyLayout = findViewById(R.id.search_gift_result_empty_layout_id);
		
		hotSearchGrid = (GridView)findViewById(R.id.hot_search_gridView_id);
		historySearchGrid = (GridView) findViewById(R.id.history_search_gridView_id);
		//“清空”文字
		clearHistoryText = (TextView)findViewById(R.id.search_history_Clear_Text_id);
		clearHistoryText.setOnClickListener(this);
		
		//监听热词按钮的单击事件
		setHotWordClickListener(hotSearchGrid);
		setHotWordClickListener(historySearchGrid);
		
		//热门搜索
		hotSearchLayout = (RelativeLayout) findViewById(R.id.hot_search_layout_id);
		//历史记录
		historySearchLayout = (RelativeLayout) findViewById(R.id.history_search_layout_id);
		//搜索前
		beforeSearchLayout = findViewById(R.id.include_layout_search_before_id);
		//搜索后
		afterSearchLayout = findViewById(R.id.include_layout_search_after_id);
		
		gameResultList = (ListView) findViewById(R.id.search_game_list_id);
		giftResultList = (ListView) findViewById(R.id.search_gift_list_id);
		strategyResultList = (ListView) findViewById(R.id.search_strategy_list_id);

		gameResultLayout = (RelativeLayout) findViewById(R.id.game_search_layout_id);
		giftResultLayout = (RelativeLayout) findViewById(R.id.gift_search_layout_id);
		strategyResultLayout = (RelativeLayout) findViewById(R.id.strategy_search_layout_id);
		

		gameResultCountText = (TextView) findViewById(R.id.search_game_result_number_text_id);
		giftResultCountText = (TextView) findViewById(R.id.search_gift_result_number_text_id);
		
		archivesMoreText = (TextView) findViewById(R.id.search_archives_more_id);
		archivesMoreText.setOnClickListener(this);
		
		gameMoreText = (TextView) findViewById(R.id.search_game_more_id);
		gameMoreText.setOnClickListener(this);
		
		giftMoreText = (TextView) findViewById(R.id.search_gift_more_id);
		giftMoreText.setOnClickListener(this);
		
		
		gameAdapter = new GameListAdapter(gameList, 2, gameRegionCode);
		gameResultList.setAdapter(gameAdapter);

		giftAdapter = new GiftPackAdapter(giftList, 2, this);
		giftResultList.setAdapter(giftAdapter);

		strategyAdapter = new ArchivesAdapter(strategyList, 2);
		strategyResultList.setAdapter(strategyAdapter);
		
		//按搜索键能直接进行搜索
		this.searchEdit.setOnKeyListener(new SearchEnterKeyListener(this));
		
		
	}
	
	/**
	 * 初始化热门搜索和历史搜索数据
	 */
	public void initSearchData() {

		//获取热门搜索的关键字
		String hotKeywords =GameBoxApplication.getInstance().getLocationCity();
		
		// An empty hot keyword string hides the hot-search section and leaves the grid without an
		// adapter.
		if (TextUtils.isEmpty(hotKeywords)){
			hotSearchLayout.setVisibility(View.INVISIBLE);
		}else{
			//设置热门搜索适配器,默认只显示12个
			hotWordAdapter = new KeywordGridAdapter(this, hotKeywords, 12);
			hotSearchGrid.setAdapter(hotWordAdapter);
		}
		
		//获取历史记录的关键字
		String hisKeywords = PreferenceStore.get(this, "SearchGameActivity").getString("searchwords", "");
	
		if(TextUtils.isEmpty(hisKeywords)){
			historySearchLayout.setVisibility(View.INVISIBLE);
		}else{
			//设置历史记录适配器,默认只显示9个
			historyAdapter = new KeywordGridAdapter(this, hisKeywords, 9);
			historySearchGrid.setAdapter(historyAdapter);
		}
		
 		//默认搜索关键字作为输入框提示
		defaultHint =GameBoxApplication.getInstance().getLocationProvince();
		// The hint doubles as the fallback search word in doSearch.
		this.searchEdit.setHint(this.defaultHint);
		
		//监听搜索按钮单击事件
		findViewById(R.id.btn_search_id).setOnClickListener(this);
	}
		
	/**
	 * 进行搜索
	 */
	final void doSearch()
    {
        CharSequence charsequence = searchEdit.getText();
        // Example: with an empty box and hint "X", word stays "X" and searchedWord is not changed
        // here; saveSearchWord then writes "X" into the box.
        String word = defaultHint;
        if(charsequence != null && charsequence.length() != 0)
        {
            word = searchEdit.getText().toString();
            searchedWord = searchEdit.getText().toString();
        }
        
        // The keyboard is hidden before the requests go out so the results are not covered.
        KeyboardUtils.hideKeyboard(this);
        search(word);
    }
	
    /**
	 	 * 根据搜索的关键字搜索游戏，礼包和攻略信息
	 	 * 
	 	 * @param key 关键字
	 	 */
	    void search(String key)
	    {
	        // The word is saved and written back into the edit box first, then one request per
	        // reply type is sent: 1 for games, 2 for gift packs, 3 for strategy articles.
	        saveSearchWord(key);
	        requestSearchResult(key, PacketConfig.CODE_110005, 1);
	        requestSearchResult(key, PacketConfig.CODE_110007, 2);
	        requestSearchResult(key, PacketConfig.CODE_110003, 3);
	    }
    /**
     * 保存所有搜索过的关键字(热词或手动输入)到历史记录
     * @param key 所有搜索过的关键字
     */
    private void saveSearchWord(String key){
    	
        this.searchedWord = key;
        // Writing the key into the box makes a word tapped in a grid appear as typed text.
        this.searchEdit.setText(this.searchedWord);
        //首先检测该关键字是否存在于以前的记录里面，如果已经存在，则不保存
        String hisKeywords = PreferenceStore.get(this, "SearchGameActivity").getString("searchwords", "");
        // Splitting an empty history gives one empty element, which never equals a non-empty key,
        // so the first word is always treated as new.
        String[] hisKeywordsArray = hisKeywords.split(",");
        
        Boolean isNewWord = true;
        if(hisKeywordsArray != null){
        	for (int i=0; i<hisKeywordsArray.length;i++) {
        		if (key.equals(hisKeywordsArray[i])) {  //该关键字已经存在于以前保存过的搜索记录中
        			isNewWord = false;
        			break;
        		}
    		}
        }
        
        
		// Example: history "a,b" with key "c" becomes "c,a,b"; key "a" leaves it unchanged, so
		// repeated searches do not move a word to the front.
		if (isNewWord) {
			if(!TextUtils.isEmpty(hisKeywords)){
				hisKeywords = key + "," + hisKeywords;
			}else{
				hisKeywords = key;
			}
			
    		PreferenceStore.get(this, "SearchGameActivity").putString("searchwords", hisKeywords);
		} 
        
    }
    /**
	 	 * 根据关键字请求搜索结果
	 	 * 
	 	 * @param key 关键字
	 	 * @param code 请求编码
	 	 * @param replyType 结果类型 1：游戏 2：礼包 3：攻略
	 	 */
	    private void requestSearchResult(String key, Object code[], int replyType){    
	        // The request fields are the same for all three result types except words and, for
	        // strategy requests only, atype "3".
	        Map map = new HashMap();
	        map.put("regioncode", searchRegionCode);
	        map.put("appid", "0");
	        map.put("flagid", "0");
	        map.put("typeid", "0");
	        map.put("actiontype", "0");
	        map.put("maxcount", "0");
	        map.put("words", key);
	        map.put("position", "3");
	        if(replyType == 3)
	        	map.put("atype", "3");  
	        // No reference to the callback is kept; the reply type passed with it is what
	        // separates the three result kinds.
	        new SearchGameCallback2(this, this, code, map, replyType);
			
	    }
	    /**
		 * 单击热门搜索按钮的事件
		 * @param gridView 热门搜索或者历史记录的容器
		 */
		public void setHotWordClickListener( GridView gridView){
			// The hot-word grid and the history grid share the same listener class, so a tap in
			// either starts the same search.
			gridView.setOnItemClickListener(new SearchGameItemClickListener(this));
		}
	
	private void setGameItemListener() {
		
		gameResultList.setOnItemClickListener(new SearchGameOpenGameListener(this));
	}
	
	private void setGiftItemListener() {
		
		giftResultList.setOnItemClickListener(new SearchGameOpenGiftPackListener(this));
	}
	
	private void setStrategyItemListener() {
		strategyResultList.setOnItemClickListener(new SearchGameOpenArchivesListener(this));
		
		
	}
	

	/**
	 * 处理礼包领取结果
	 * @param giftRecord
	 */
	void handleReceiveResult(GiftRecord giftRecord){
        // Status 0 and 7 only show a toast, using the server's info text when present and a fixed
        // text otherwise; 1 to 6 and 8 open GiftPackReceivePopupActivity with the record; any
        // other status is ignored.
        switch(giftRecord.getStatus())
        {
        case 0:
            GameBoxApplication.showToast(giftRecord.getInfo() == null ? "领取失败" : giftRecord.getInfo());
            break;

        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 8:
            // This activity is registered as the popup's static result listener before the popup
            // starts, so the popup can report back to onSelected.
            GiftPackReceivePopupActivity.setResultListener(this);
			Intent intent = new Intent(this, GiftPackReceivePopupActivity.class);
            intent.putExtra("GiftPackReceiveKey", giftRecord);
            startActivity(intent);
            break;

        case 7:
            GameBoxApplication.showToast(giftRecord.getInfo() == null ? "您的帐号被锁定" : giftRecord.getInfo());
            break;

        default:
            break;
        }
	}
	
	/**
	 * 礼包结果回调
	 * @param giftRecord
	 */
	@Override
	public void onSelected(GiftRecord giftRecord){
		// Only status 1 changes the list; every pack whose id matches, not just the first, gets
		// the record id, pack code and fetch type and is passed to GameBoxApplication.addGame.
		if(giftRecord.getStatus() == 1){  //1	领取成功
	
			for (Iterator iterator = giftList.iterator();iterator.hasNext();){//遍历礼包列表
				GiftPack gItem	= (GiftPack) iterator.next();
				if (giftRecord.getGiftPackId() == gItem.getGiftPackId()) {
					gItem.setRecordId(giftRecord.getRecordId());
					gItem.setPackCode(giftRecord.getPackCode());
					gItem.setType(giftRecord.getFetchType());
					GameBoxApplication.addGame(gItem);
				}
			}
			// One notify after the loop refreshes all updated rows at once.
			giftAdapter.notifyDataSetChanged();  //最后面统一更新列表
			return ;
		} else{
			// Every status other than 1 goes to handleReceiveResult, which decides between a toast
			// and the popup.
			handleReceiveResult(giftRecord);
		}


	}

    /**
     * 单击礼包列表的按钮事件
     * @param gitftPack
     */
	@Override
	public void onGiftPackClick(GiftPack gitftPack) {
		if(!InitThreadLauncher.startOnce())return;
		
		// Without a token the user is sent to LoginActivity with the gift region code and the
		// claim is not attempted.
		if (GameBoxApplication.getToken().isEmpty()) {

			GameBoxApplication.showToast(R.string.tips_please_login);
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("regioncode", giftRegionCode);
			
			this.startActivity(intent);
			
			return;
		}

        // An available pack is claimed at once; otherwise its detail screen opens with the pack
        // and region code.
        if(GameUtils.isGiftAvailable(gitftPack))
        {
            receiveGiftPack(gitftPack.getGiftPackId());
        }
        else
        {
            if(gitftPack != null)
            {
                Intent intent1 = new Intent(this,GiftPackInfoActivity.class);
                intent1.putExtra("regioncode", giftRegionCode);
                intent1.putExtra("GiftPackinfokey", gitftPack);
                startActivity(intent1);
            }
        }
	}
    /**
     * 领取某个礼包
     * @param giftPackId 礼包id
     */
    private void receiveGiftPack(long giftPackId)
    {
        Map map = new HashMap();
        map.put("regioncode",giftRegionCode);
        map.put("giftpackid", Long.toString(giftPackId));
        // The claim is sent with empty validcode and changecode fields.
        map.put("validcode", "");
        map.put("changecode", "");
        // Any earlier dialog is cancelled first so only one progress dialog is on screen at a
        // time.
        if (progressDialog != null){
	        	progressDialog.cancel();
	        	progressDialog = null;
        }
		// The dialog is neither indeterminate-off nor cancelable, so the user cannot dismiss it
		// while the claim runs.
		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.tips_processing), false, false);
        new SearchGameCallback(this, this, PacketConfig.CODE_110009, map);
    }

}
