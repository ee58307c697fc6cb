/*
 * Share UI orientation, stored by ShareManager.init in AppConfig.orientation.
 */
package com.example.ewansocialsdk.share;

/**
 * 
 * 分享的方向
 * 
 */
public enum ShareType {
	horizontal(0),
	vertical(1);

	int value = 0;

	ShareType(int paramInt) {
		this.value = paramInt;
	}

}
