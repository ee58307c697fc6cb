/*
 * Small helpers for game screens that share no state. They rebuild the download engine's task
 * lists from saved records, label and check gift-pack buttons, draw a 5-star rating from a
 * 10-point score, and follow HTTP redirects to a final address.
 */
package com.cw.gamebox.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.download.manager.DownloadBean;
import com.cw.download.manager.DownloadManager;
import com.cw.download.manager.DownloadTask;
import com.cw.gamebox.R;
import com.cw.gamebox.database.download.DownloadRecordManager;
import com.cw.gamebox.model.GiftPack;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 游戏相关的公共方法: 恢复下载记录、礼包按钮、评分星级、跳转地址解析
 */
public class GameUtils {

	/**
	 * 从数据库恢复下载列表: 未完成的任务以暂停状态放回下载中列表, 已完成的放回已完成列表
	 * @param context
	 */
	public static void restoreDownloads(Context context) {
		DownloadRecordManager records = DownloadRecordManager.getInstance(context);
		// Both lists are cleared first, so calling this again does not duplicate tasks.
		DownloadManager.runningTasks.clear();
		DownloadManager.finishedTasks.clear();
		for (DownloadBean bean : records.getIncompleteTasks()) {
			try {
				DownloadManager.runningTasks.add(new DownloadTask(context, bean));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		DownloadManager.finishedTasks.addAll(records.getCompletedTasks());
	}

	/**
	 * 按领取类型设置礼包按钮的文字: 0 领取, 1 已领取, 2 淘号, 其它 已结束
	 * @param context
	 * @param button
	 * @param fetchType
	 */
	public static void setGiftPackButton(Context context, View button, int fetchType) {
		int textId;
		switch (fetchType) {
		case 0:
			textId = R.string.gameutils_gift_receive;
			break;
		case 1:
			textId = R.string.gameutils_gift_received;
			break;
		case 2:
			textId = R.string.gameutils_gift_tao;
			break;
		default:
			textId = R.string.gameutils_gift_closed;
			break;
		}
		((TextView) button).setText(context.getString(textId));
	}

	/**
	 * 礼包是否可以直接领取(领取类型为 0 且还有剩余)
	 * @param giftPack
	 * @return
	 */
	public static boolean isGiftAvailable(GiftPack giftPack) {
		return giftPack != null && giftPack.getType() == 0 && giftPack.getExpNums() > 0;
	}

	/**
	 * 评分星级: 10 分制折成 5 颗星, 半颗进一(如 7 分为 4 颗)
	 * @param layout
	 * @param score
	 */
	public static void setRatingStars(ViewGroup layout, int score) {
		// For example, 7 gives ceil(3.5) = 4 yellow stars, 10 gives 5, and 0 gives none. Scores
		// above 10 still light only the five drawn stars.
		int starCount = (int) Math.ceil(score / 2.0);
		for (int i = 0; i < 5; i++) {
			ImageView star;
			// Existing children are reused and missing ones created, so only the first five are
			// touched, and they must be ImageViews.
			if (i < layout.getChildCount()) {
				star = (ImageView) layout.getChildAt(i);
			} else {
				star = new ImageView(layout.getContext());
				layout.addView(star);
			}
			star.setImageResource(i < starCount ? R.drawable.ic_pingxing_star_yellow : R.drawable.ic_pingxing_star_gray);
		}
	}

	/**
	 * 解析跳转地址, 返回最终地址; 出错时返回 null(在后台线程调用)
	 * @param url
	 * @return
	 */
	public static String resolveRedirectUrl(String url) {
		try {
			String current = url;
			for (int i = 0; i < 5; i++) {
				HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
				// Redirects are followed by hand, up to five hops, using HEAD so no bodies are
				// downloaded.
				connection.setInstanceFollowRedirects(false);
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				connection.setRequestMethod("HEAD");
				int code = connection.getResponseCode();
				String location = connection.getHeaderField("Location");
				connection.disconnect();
				// Any non-3xx status, or a 3xx without Location, ends the chain at the current
				// URL.
				if (code < 300 || code >= 400 || location == null) {
					return current;
				}
				// A relative Location such as "/b" is resolved against the current URL.
				current = new URL(new URL(current), location).toString();
			}
			// After five redirects, the fifth target is returned without being requested.
			return current;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
