package com.example.ewansocialsdk.share;

/**
 * Social SDK分享响应接口
 */
public interface ShareCallback {
	/**
	 * 分享完成后回调接口
	 * 
	 * @param shareAction
	 *            分享动作标识
	 */

	public void onResult(int shareAction);

}
