/*
 * Listener reporting success with a message and data, or failure with text.
 */
package com.example.ewansocialsdk.callback;

public abstract interface Callback {
	public abstract void onResponse(String sucStr, Object data);

	public abstract void onFailure(String errMsg); // errMsg 描述错误信息

}
