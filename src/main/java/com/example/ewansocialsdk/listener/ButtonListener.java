package com.example.ewansocialsdk.listener;

/**
 * Implementations receive BUTTON_CANCEL or BUTTON_SHARE.
 */
public interface ButtonListener {
		/**
		 * 分享板按钮事件相应接口回调。
		 * @param button 接口所响应的按钮
		 */
		public void onClick(ShareButton button);
}
