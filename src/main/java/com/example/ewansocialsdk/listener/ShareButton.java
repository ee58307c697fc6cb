/*
 * Lists the two share-board buttons that are passed to ButtonListener.onClick.
 */
package com.example.ewansocialsdk.listener;

/**
 * 分享板中按钮类型。
 */
public enum ShareButton {
	BUTTON_CANCEL, BUTTON_SHARE
}
