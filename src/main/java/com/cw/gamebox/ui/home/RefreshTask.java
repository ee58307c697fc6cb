/*
 * Runs after a return to the foreground and compares the cached lastAccount with the current
 * token. If both are the same, it copies recordId, packCode and type from
 * GameBoxApplication.getGameList() into the matching packs and redraws. If they differ, or one is
 * null, it resets both anchors to 0 and starts a full refresh. Finally it stores the current token
 * as lastAccount.
 */
package com.cw.gamebox.ui.home;

import com.example.ewansocialsdk.util.StringUtils;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.model.GiftPack;

import java.util.List;

//客户端从后台重新回到前台，延迟500MS后执行刷新
class RefreshTask implements Runnable {

	final GiftPackFragment fragment;
	
	RefreshTask(GiftPackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// 当前与缓存皆无用户帐号，无需比较
		if (StringUtils.isEmpty(GameBoxApplication.getToken())
				&& StringUtils.isEmpty(fragment.lastAccount)) {
		}
		// 上一次有记录，当前有记录
		else if (fragment.lastAccount != null 
				&& GameBoxApplication.getToken() != null) {
			// 帐号相等，无需刷新
			if (fragment.lastAccount.equals(GameBoxApplication.getToken())) {
				// 遍历礼包，把最近缓存中状态替换过来
				if (fragment.giftPacks != null) {
					for (GiftPack item : (List<GiftPack>) fragment.giftPacks) {
						for (GiftPack pack : GameBoxApplication.getGameList()) {
							if (item.getGiftPackId() == pack.getGiftPackId()) {
								item.setRecordId(pack.getRecordId());
								item.setPackCode(pack.getPackCode());
								item.setType(pack.getType());
								break;
							}
						}
					}
				}
				
				fragment.adapter.notifyDataSetChanged();
			}
			// 帐号不相等，刷新
			else {
				fragment.refreshLayout.setRefreshing(true);
				fragment.firstId = 0;
				fragment.lastId = 0;
				fragment.requestRefresh(fragment.firstId);
			}
		}
		// 上一次与当前其中之一无帐号，刷新
		else {
			fragment.refreshLayout.setRefreshing(true);
			fragment.firstId = 0;
			fragment.lastId = 0;
			fragment.requestRefresh(fragment.firstId);
		}

		// 缓存当前用户帐号
		fragment.lastAccount = GameBoxApplication.getToken();

	}

}
