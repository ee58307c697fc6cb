/*
 * Drives the hot-articles section: a title, a "more" link, one ad image and a ranked article list.
 * bindArchives and bindAd fill it, and the click handlers open article, game, gift-pack, list or
 * web screens. An ad tap first reports the click to the server, then routes on the banner's target
 * type. The list and the ad each keep their own region code, passed to the screens they open.
 */
package com.cw.gamebox.ui.module;

import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.adapter.RankingAdapter;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Archive;
import com.cw.gamebox.model.ArchivesResponse;
import com.cw.gamebox.model.Banner;
import com.cw.gamebox.model.Category;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GiftPack;
import com.cw.gamebox.model.ModuleAdData;
import com.cw.gamebox.ui.ArchivesInfoActivity;
import com.cw.gamebox.ui.ArchivesListActivity;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.GiftPackInfoActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.WebActivity;
import com.cw.gamebox.view.ExpandListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotArchivesModule implements View.OnClickListener, AdapterView.OnItemClickListener {
	private View rootView;
	private TextView titleView;
	private TextView moreView;
	/**
	 * Package-private so HotArchivesLayoutListener can resize it.
	 */
	ImageView adImageView;
	private ExpandListView listView;
	private RankingAdapter adapter;
	/**
	 * Owned by the adapter as well, so it is changed in place and then notified.
	 */
	private List hotArchives = new ArrayList();
	private List<Banner> adArchives = new ArrayList<Banner>();
	/**
	 * 0 stands for no single game and controls both the adapter and whether article pages show
	 * game info.
	 */
	private int appId = 0;
	private String listRegionCode = "0";
	private String adRegionCode = "0";
	private DisplayImageOptions adImageOptions = null;
	/**
	 * Set by HotArchivesLayoutListener after the ad image is resized.
	 */
	boolean layoutDone = false;
	private Activity activity;

	public HotArchivesModule(Activity activity, int appId) {
		this.appId = appId;
		this.activity = activity;
		rootView = LayoutInflater.from(this.activity)
				.inflate(R.layout.view_module_hot_archives, null);

		bindViews();

		// Shows a loading image while the ad loads and caches it in memory and on disk.
		adImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_image_on_loading).cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		ViewTreeObserver vto = adImageView.getViewTreeObserver(); //取得 ViewTreeObserver
		vto.addOnPreDrawListener(new HotArchivesLayoutListener(this));

		// Adapter
		adapter = new RankingAdapter(hotArchives, this.appId);
		listView.setAdapter(adapter);

		moreView.setOnClickListener(this);
		adImageView.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	private void bindViews() {
		titleView = (TextView) rootView.findViewById(R.id.module_title);
		moreView = (TextView) rootView.findViewById(R.id.module_more);
		listView = (ExpandListView) rootView.findViewById(R.id.module_list);
		adImageView = (ImageView) rootView.findViewById(R.id.module_ad);
	}

	public void setListRegionCode(String regionCode)
	{
		listRegionCode = regionCode;
	}

	public void setAdRegionCode(String regionCode)
	{
		adRegionCode = regionCode;
	}

	public void bindArchives(ArchivesResponse archivesData) {
		// A null response or outer list returns early; a null inner list keeps old items but still
		// sets the title.
		if (archivesData == null
				|| archivesData.getList() == null)
			return;
		if (archivesData.getList().getList() != null) {
			hotArchives.clear();
			hotArchives.addAll(archivesData.getList().getList());
			adapter.notifyDataSetChanged();
		}
		titleView.setText(archivesData.getTitle());
	}

	public void bindAd(ModuleAdData moduleAdData) {

		if (moduleAdData == null || moduleAdData.getList() == null
				|| moduleAdData.getList().getList() == null)
			return;

		// Only the first banner is shown and stored as the image's tag for onClick. An empty list
		// leaves the earlier image and tag in place.
		adArchives.clear();
		adArchives.addAll(moduleAdData.getList().getList());

		if(adArchives.size()>0) {
			Banner adArchive = adArchives.get(0);
			ImageLoader.getInstance().displayImage(adArchive.getImgUrl(), adImageView, adImageOptions);
			adImageView.setTag(adArchive);
		}

	}

	public View describeView(String contentDescription) {
		rootView.setContentDescription(contentDescription);
		return rootView;
	}


	/*****************************************************************************
	 * 上报点击广告;<br>
	 *
	 * @param adImgId
	 */
	private void reportAdClick(int adImgId) {
		// The response is ignored, since HotArchivesRequest's callbacks are empty.
		Map<String, String> params = new HashMap<String, String>();
		params.put("adimgid", Integer.toString(adImgId));
		params.put("regioncode", adRegionCode);

		new HotArchivesRequest(this, activity, PacketConfig.CODE_110011, params);
	}

	/*****************************************************************************
	 * 咨询点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		if (!InitThreadLauncher.startOnce())
			return;
		// 初始化期间屏蔽点击
		if(!((MainActivity)activity).isInitReady(true)) return;

		Object item = adapterView.getAdapter().getItem(pos);
		if (item != null && item instanceof Archive) {
			Archive archives = (Archive) item;
			if (archives != null) {
				Intent intent = new Intent(activity,
						ArchivesInfoActivity.class);
				intent.putExtra("archivesinfokey", archives);
				intent.putExtra("regioncode", listRegionCode);
				// True only when the module covers all games (appId 0).
				intent.putExtra("ArchivesInfoShowGamekey", appId == 0);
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

		if (v.getId() == R.id.module_more) {
			// 仅当内容描述为"1"时打开更多列表
			if(rootView.getContentDescription()!=null && rootView.getContentDescription().toString().equals("1")) {
				Intent intent = new Intent(activity, ArchivesListActivity.class);
				intent.putExtra("ArchivesType", Category.HOT.code);
				intent.putExtra("AppID", appId);
				intent.putExtra("regioncode", listRegionCode);
				intent.putExtra("TopbarTitle", titleView.getText().toString());
				activity.startActivity(intent);
			}
		} else if (v.getId() == R.id.module_ad) {

			Object item = v.getTag();
			if (item != null && item instanceof Banner) {
				Banner archive = (Banner) item;
				if (archive != null) {

					//上报点击广告;
					reportAdClick(archive.getAdImgId());

					// Types 1 to 3 open an article page in the news, activity or raiders category;
					// 4 opens a game; 5 opens a gift pack; 6 opens a web page; any other type only
					// reports the click. Each target is built with just the banner's id filled in.
					switch (archive.getToType()) {
						case 1: {
							Intent intent = new Intent(activity,ArchivesInfoActivity.class);
							Archive archive2 = new Archive();
							archive2.setId(archive.getId());
							archive2.setCategory(Category.NEWS);
							intent.putExtra("archivesinfokey", archive2);
							intent.putExtra("regioncode", adRegionCode);
							activity.startActivity(intent);
							break;
						}
						case 2: {
							Intent intent = new Intent(activity,ArchivesInfoActivity.class);
							Archive archive2 = new Archive();
							archive2.setId(archive.getId());
							archive2.setCategory(Category.ACTIVITY);
							intent.putExtra("archivesinfokey", archive2);
							intent.putExtra("regioncode", adRegionCode);
							activity.startActivity(intent);
							break;
						}
						case 3: {
							Intent intent = new Intent(activity,ArchivesInfoActivity.class);
							Archive archive2 = new Archive();
							archive2.setId(archive.getId());
							archive2.setCategory(Category.RAIDERS);
							intent.putExtra("archivesinfokey", archive2);
							intent.putExtra("regioncode", adRegionCode);
							activity.startActivity(intent);
							break;
						}
						case 4: {
							Intent intent = new Intent(activity, GameInfoActivity.class);
							Game game = new Game();
							game.setAppId(archive.getId());
							intent.putExtra("gameinfokey", game);
							intent.putExtra("regioncode", adRegionCode);
							activity.startActivity(intent);
							break;
						}
						case 5: {
							Intent intent = new Intent(activity, GiftPackInfoActivity.class);
							GiftPack giftPack = new GiftPack();
							giftPack.setGiftPackId((long) archive.getId());
							intent.putExtra("GiftPackinfokey", giftPack);
							intent.putExtra("regioncode", adRegionCode);
							activity.startActivity(intent);
							break;
						}
						case 6: {
							Intent intent = new Intent(activity, WebActivity.class);
							intent.putExtra("regioncode", adRegionCode);
							//帖子类型、或目标url类型；
							if (archive.getContentUrl().contains("bbs") && archive.getContentUrl().contains("examplegame")) {
								WebActivity.setPageId2("22");
								intent.putExtra("weburlkey", GameBoxApplication.getBbsLoginUrl());

								StringBuilder postContent = new StringBuilder();
								// Builds "loginName|userName|contentUrl", with the login name left
								// empty when the user name is empty.
								postContent.append(GameBoxApplication.getUserName().isEmpty() ? "" : GameBoxApplication.getLoginName());
								postContent.append("|");
								postContent.append(GameBoxApplication.getUserName());
								postContent.append("|");
								postContent.append(archive.getContentUrl());

								try {
									// AES-encrypted with the registration id as key; if this
									// throws, the extra is left out but the web page still opens.
									intent.putExtra("postcontentkey", CryptoUtil.encrypt(CipherType.AES, postContent.toString(), GameBoxApplication.getRegistrationId()));
									LogUtil.e("ModuleHotArchives", "post参数已加密");
								} catch (Exception e) {
									e.printStackTrace();
									LogUtil.e("ModuleHotArchives", "post参数加密失败");
								}

							} else {
								WebActivity.setPageId2("16");
								intent.putExtra("weburlkey", archive.getContentUrl());
							}
							activity.startActivity(intent);
							break;
						}
						default:
							break;
					}
				}
			}
		}
	}

}
