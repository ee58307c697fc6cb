/*
 * Drives the gift-pack section of the home screen: a title, a "more" link, six game shortcut
 * buttons and a list of gift packs. Data comes in through bindData, bindChoiceButtons and
 * refreshGiftPacks, and taps go to detail, list or login screens. A claim starts in
 * onGiftPackClick, shows a progress dialog and sends a request whose handler closes the dialog and
 * calls back into handleReceiveResult. Most outcomes open a popup activity that reports back
 * through onSelected, which writes the claim into both the list items and the application-wide
 * game list. The button layout listener and the request handler read and write this module's
 * package-private fields.
 */
package com.cw.gamebox.ui.module;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.adapter.GiftPackAdapter2;
import com.cw.gamebox.adapter.GiftPackListener;
import com.cw.gamebox.common.GameUtils;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GiftPack;
import com.cw.gamebox.model.GiftPackListResult;
import com.cw.gamebox.model.GiftRecord;
import com.cw.gamebox.ui.GiftPackInfoActivity;
import com.cw.gamebox.ui.GiftPackListActivity;
import com.cw.gamebox.ui.GiftPackReceivePopupActivity;
import com.cw.gamebox.ui.GiftPackSelectListener;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.view.ExpandListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftPackModule implements
		View.OnClickListener,
		AdapterView.OnItemClickListener,
		GiftPackListener,
		GiftPackSelectListener {
	private View rootView;
	private TextView titleView;
	private TextView moreView;
	/**
	 * Read and resized by GiftPackLayoutListener; index order matches the btn1 to btn6 ids.
	 */
	TextView[] choiceButtons;
	private ExpandListView listView;
	private GiftPackAdapter2 adapter;
	/**
	 * The adapter holds this list itself, so it must be changed in place (clear/addAll), then
	 * notified.
	 */
	private List items = new ArrayList();
	/**
	 * Sent with every claim and passed to each screen opened from here; "0" until setRegionCode is
	 * called.
	 */
	private String regionCode = "0";
	/**
	 * Set by receiveGiftPack and cleared by GiftPackRequest when a response arrives.
	 */
	ProgressDialog progressDialog;
	private GiftPackListResult moduleData;
	/**
	 * Written by GiftPackLayoutListener so the button grid is resized only once.
	 */
	boolean layoutDone = false;
	Activity activity;
	private Context context;

	public GiftPackModule(Activity activity) {

		this.activity = activity;
		this.context = activity.getApplicationContext();

		rootView = LayoutInflater.from(context)
				.inflate(R.layout.view_module_giftpack, null);

		bindViews();
        // 根据选择钮的布局参数调整nlp
		View buttonContainer = (View)rootView.findViewById(R.id.module_choice_game_btn1).getParent();
		ViewTreeObserver vto = buttonContainer.getViewTreeObserver(); //取得 ViewTreeObserver 
        vto.addOnPreDrawListener(new GiftPackLayoutListener(this, buttonContainer)); 

		// 设置选择游戏钮监听器
		for(TextView view : choiceButtons) {
			view.setOnClickListener(this);
		}

		// Adapter
		adapter = new GiftPackAdapter2(items, true, this);
		listView.setAdapter(adapter);

		moreView.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	private void bindViews() {
		titleView = (TextView) rootView.findViewById(R.id.module_title);
		moreView = (TextView) rootView.findViewById(R.id.module_more);
		listView = (ExpandListView) rootView.findViewById(R.id.module_list);
		// 选择游戏钮初始化
		choiceButtons = new TextView[]{
			(TextView) rootView.findViewById(R.id.module_choice_game_btn1),
			(TextView) rootView.findViewById(R.id.module_choice_game_btn2),
			(TextView) rootView.findViewById(R.id.module_choice_game_btn3),
			(TextView) rootView.findViewById(R.id.module_choice_game_btn4),
			(TextView) rootView.findViewById(R.id.module_choice_game_btn5),
			(TextView) rootView.findViewById(R.id.module_choice_game_btn6)
		};
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	/**
	 * Copies record id, pack code and type from the application's global list onto each shown pack
	 * with the same id, taking the first match only. It then redraws even if nothing matched.
	 */
	public void refreshGiftPacks() {
		// 按礼包id同步全局列表中的领取信息
		if(items!=null)
			for(GiftPack itemp : (List<GiftPack>)items)
				for(GiftPack game : GameBoxApplication.getGameList())
					if(itemp.getGiftPackId() == game.getGiftPackId()) {
						itemp.setRecordId(game.getRecordId());
						itemp.setPackCode(game.getPackCode());
						itemp.setType(game.getType());//更新游戏类型
						break;
					}
		adapter.notifyDataSetChanged();
	}

	public void bindData(GiftPackListResult result) {
		this.moduleData = result;
		// A null result or null outer list returns before the title is set; a null inner list
		// keeps the old items but still updates the title.
		if (moduleData == null
				|| moduleData.getList() == null)
			return;
		if (moduleData.getList().getList() != null) {
			items.clear();
			items.addAll(moduleData.getList().getList());
			adapter.notifyDataSetChanged();
		}
		titleView.setText(moduleData.getTitle());
	}

	/**
	 * Fills buttons in order from the list: with 4 games, buttons 1 to 4 get tag and name and 5
	 * and 6 keep whatever they had. Each entry is cast to Game, and the tag is what onClick reads
	 * later.
	 */
	public void bindChoiceButtons(List GameList) {
		if(GameList == null) return;

		for(int i = 0; i < choiceButtons.length; i++) {
			if(GameList.size() > i) {
				choiceButtons[i].setTag(GameList.get(i));
				choiceButtons[i].setText(((Game)GameList.get(i)).getAppName());
			}
		}
	}

	/**
	 * The description set here is also what callers get back on the returned root view.
	 */
	public View describeView(String contentDescription) {
		rootView.setContentDescription(contentDescription);
		return rootView;
	}

	/*****************************************************************************
	 * 领取礼包结果事件处理;<br>
	 * 
	 */
	void handleReceiveResult(GiftRecord giftRecord)
	{
		// Status 0 and 7 only show a toast, using the server's info text or a fixed fallback; 1 to
		// 6 and 8 open the result popup; any other status is ignored.
		switch (giftRecord.getStatus())
        {
			case 0: // 失败
				String info = giftRecord.getInfo() == null ? "领取失败" : giftRecord.getInfo();

				GameBoxApplication.showToast(info);
				break;
	
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
				// The popup reports back through a static listener, so it is set to this module
				// before the activity starts; the popup's choice arrives in onSelected.
				GiftPackReceivePopupActivity.setResultListener(this);
				Intent intent = new Intent(activity, GiftPackReceivePopupActivity.class);
				intent.putExtra("GiftPackReceiveKey", giftRecord);
				activity.startActivity(intent);
				break;

			case 7: // 被锁定
				String info7 = giftRecord.getInfo() == null ? "您的帐号被锁定" : giftRecord.getInfo();
				GameBoxApplication.showToast(info7);
				break;
        }

		
	}

	/*****************************************************************************
	 * 领取礼包;<br>
	 *
	 * @param giftPackId
	 */
	private void receiveGiftPack(long giftPackId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("giftpackid", Long.toString(giftPackId));
		params.put("regioncode", regionCode);
		// The verification and change codes are sent empty from this entry point.
		params.put("validcode",	"");
		params.put("changecode", "");

		// Cancelling an earlier dialog first keeps the module holding at most one dialog, which
		// the response handler closes.
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
        }
		progressDialog = ProgressDialog.show(activity, null,
				activity.getString(R.string.tips_processing), false, false);

		// No reference is kept; the handler's callbacks reach back through the module it is given.
		new GiftPackRequest(this, activity, PacketConfig.CODE_110009, params);
	}

	/*****************************************************************************
	 * 礼包列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		// This guard and the isInitReady check are repeated in every click handler; both also
		// require the hosting activity to be a MainActivity.
		if (!InitThreadLauncher.startOnce())
			return;
		// 初始化期间屏蔽点击
		if(!((MainActivity)activity).isInitReady(true)) return;

		Object item = adapterView.getAdapter().getItem(pos);
		if (item != null && item instanceof GiftPack) {
			GiftPack giftPack = (GiftPack) item;
			if (giftPack != null) {
				Intent intent = new Intent(activity,GiftPackInfoActivity.class);
				intent.putExtra("GiftPackinfokey", giftPack);
				intent.putExtra("regioncode", regionCode);
				activity.startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (!InitThreadLauncher.startOnce())
			return;
		// 初始化期间屏蔽点击
		if(!((MainActivity)activity).isInitReady(true)) return;

		// "More" opens the full list for all games (AppID 0), titled with this module's title.
		if (v.getId() == R.id.module_more) {
			Intent intent = new Intent(activity, GiftPackListActivity.class);
			intent.putExtra("regioncode", regionCode);
			intent.putExtra("AppID", 0);
			intent.putExtra("GiftPackTagName", "0");
			intent.putExtra("GiftPackSearchWords", "");
			intent.putExtra("TopbarTitle", titleView.getText().toString());
			activity.startActivity(intent);
		} else if ((v.getId() == R.id.module_choice_game_btn1)
				|| (v.getId() == R.id.module_choice_game_btn2)
				|| (v.getId() == R.id.module_choice_game_btn3)
				|| (v.getId() == R.id.module_choice_game_btn4)
				|| (v.getId() == R.id.module_choice_game_btn5)
				|| (v.getId() == R.id.module_choice_game_btn6)) {

			// A choice button that bindChoiceButtons never filled has no Game tag, so the tap does
			// nothing.
			Object item = v.getTag();
			if (item != null && item instanceof Game) {
				Game game = (Game) item;

				Intent intent = new Intent(activity, GiftPackListActivity.class);
				intent.putExtra("regioncode", regionCode);
				intent.putExtra("AppID", game.getAppId());
				intent.putExtra("GiftPackTagName", "0");
				intent.putExtra("GiftPackSearchWords", "");
				intent.putExtra("TopbarTitle", game.getAppName());
				activity.startActivity(intent);
			}
		}
	}

	/*****************************************************************************
	 * 礼包列表领取按钮点击事件;<br>
	 *
	 */
	@Override
	public void onGiftPackClick(GiftPack giftPack) {
		if (!InitThreadLauncher.startOnce())
			return;
		// 初始化期间屏蔽点击
		if(!((MainActivity)activity).isInitReady(true)) return;

		// Without a login token the tap opens the login screen instead of claiming.
		if (GameBoxApplication.getToken().isEmpty()) {
			GameBoxApplication.showToast(R.string.tips_please_login);

			//跳转至登录;
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("regioncode", regionCode);
			activity.startActivity(intent);
			return;
		}

		// 被关闭的礼包打开详情页，否则直接领取
		if(!GameUtils.isGiftAvailable(giftPack)) {
			if (giftPack != null) {
				Intent intent = new Intent(activity, GiftPackInfoActivity.class);
				intent.putExtra("GiftPackinfokey", giftPack);
				intent.putExtra("regioncode", regionCode);
				activity.startActivity(intent);
			}
		} else {
			receiveGiftPack(giftPack.getGiftPackId());
		}
	}
	
	@Override
	public void onSelected(GiftRecord record) {
		// 状态为1时更新列表中对应礼包的领取信息
		if(record.getStatus() == 1) {
			// Every item with a matching id is updated, not just the first, and each is also added
			// to the global list that refreshGiftPacks reads.
			for(GiftPack itemp : (List<GiftPack>)items)
				if(record.getGiftPackId()==itemp.getGiftPackId()){
					itemp.setRecordId(record.getRecordId());
					itemp.setPackCode(record.getPackCode());
					itemp.setType(record.getFetchType());
					GameBoxApplication.addGame(itemp);
				}

			adapter.notifyDataSetChanged();
			return;
		}
		// Any status other than 1 goes through the same handling as a fresh server result.
		handleReceiveResult(record);
	}
}
