/*
 * Receives a notification tap and always finishes itself at the end of onCreate. If MainActivity
 * is not running, it forwards all extras to SplashActivity. Otherwise it reads the region code and
 * the pushed message from the extras, marks the message read, and opens the screen that matches
 * the message's target type.
 */
package com.cw.gamebox.ui;

import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.model.Archive;
import com.cw.gamebox.model.Category;
import com.cw.gamebox.model.GiftPack;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.Message2;
import com.cw.gamebox.ui.base.ForegroundMonitor;

import java.util.HashMap;
import java.util.Map;

public class PushActivity extends Activity {
	private String regionCode = "0";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any branch, so every notification tap is reported even when nothing is
		// opened.
		ForegroundMonitor.scheduleForegroundReport("17");
		Bundle bundle = getIntent().getExtras();
		if (!MainActivity.running) {
			Intent intent = new Intent(this, SplashActivity.class);
			// An empty bundle is created so the splash intent always carries an extras bundle.
			if (bundle == null) {
				bundle = new Bundle();
			}
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (bundle != null) {
			// The region code stays "0" unless the push supplies one; it is used both for the read
			// request and for the screen opened.
			if (bundle.containsKey("pushregioncodekey")) {
				this.regionCode = bundle.getString("pushregioncodekey");
			}
			if (bundle.containsKey("pushinfokey")) {
				Message2 push = (Message2) bundle.getSerializable("pushinfokey");
				if (push != null) {
					// Marked read before dispatch, so a target type outside 1–6 is marked read and
					// opens nothing.
					markMessageRead(push.getMsgId());
					// Types 1–3 open an archive with categories NEWS, ACTIVITY and RAIDERS, 4
					// opens a game, 5 a gift pack, and 6 a web page.
					switch (push.getToType()) {
					case 1:
						Intent i1 = new Intent(this, ArchivesInfoActivity.class);
						Archive a1 = new Archive();
						a1.setId(push.getId());
						a1.setCategory(Category.NEWS);
						i1.putExtra("archivesinfokey", a1);
						i1.putExtra("regioncode", this.regionCode);
						startActivity(i1);
						break;
					case 2:
						Intent intent = new Intent(this, ArchivesInfoActivity.class);
						Archive archive = new Archive();
						archive.setId(push.getId());
						archive.setCategory(Category.ACTIVITY);
						intent.putExtra("archivesinfokey", archive);
						intent.putExtra("regioncode", this.regionCode);
						startActivity(intent);
						break;
					case 3:
						Intent i2 = new Intent(this, ArchivesInfoActivity.class);
						Archive a2 = new Archive();
						a2.setId(push.getId());
						a2.setCategory(Category.RAIDERS);
						i2.putExtra("archivesinfokey", a2);
						i2.putExtra("regioncode", this.regionCode);
						startActivity(i2);
						break;
					case 4:
						Intent i3 = new Intent(this, GameInfoActivity.class);
						Game g = new Game();
						g.setAppId(push.getId());

						i3.putExtra("gameinfokey", g);
						i3.putExtra("regioncode", this.regionCode);

						startActivity(i3);
						break;
					case 5:
						Intent i4 = new Intent(this, GiftPackInfoActivity.class);
						GiftPack giftPack = new GiftPack();
						giftPack.setGiftPackId(push.getId());
						i4.putExtra("GiftPackinfokey", giftPack);
						i4.putExtra("regioncode", this.regionCode);

						startActivity(i4);
						break;
					case 6:
						Intent i5 = new Intent(this, WebActivity.class);
						// A URL containing both "bbs" and "ewan" goes through the forum login URL.
						// It posts "loginName|userName|url", AES-encrypted with the registration
						// id, and the login name is left blank when the user name is empty, for
						// example "||url". If encryption fails, no post content is attached but
						// the page still opens.
						if (push.getContentUrl().contains("bbs")&& push.getContentUrl().contains("ewan")) {
							WebActivity.setPageId2("22");
							i5.putExtra("weburlkey", GameBoxApplication.getBbsLoginUrl());
							StringBuilder sb5 = new StringBuilder();
							sb5.append((GameBoxApplication.getUserName().isEmpty()) ? "" : GameBoxApplication.getLoginName()).append("|").append(GameBoxApplication.getUserName()).append("|").append(push.getContentUrl());
							try {
								i5.putExtra("postcontentkey", CryptoUtil.encrypt(CipherType.AES, sb5.toString(), GameBoxApplication.getRegistrationId()));
								LogUtil.e("PushActivity", sb5.toString());
							} catch (Exception e5) {
								e5.printStackTrace();
								LogUtil.e("PushActivity", "post参数加密失败");
							}
						} else {
							WebActivity.setPageId2("16");
							i5.putExtra("weburlkey", push.getContentUrl());
						}

						startActivity(i5);
					}
				}
			}
		}
		// Always reached, so this activity never stays on the back stack.
		finish();
	}

	/**
	 * Sends request CODE_110014 with the message id and the region code taken from the push.
	 */
	private void markMessageRead(long messageid) {
		Map params = new HashMap();
		params.put("msgid", Long.toString(messageid));
		params.put("regioncode", this.regionCode);
		new PushRequestCallback(this, this, PacketConfig.CODE_110014, params);
	}
}
