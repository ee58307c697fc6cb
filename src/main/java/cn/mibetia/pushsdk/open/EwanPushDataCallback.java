package cn.mibetia.pushsdk.open;

import android.content.Context;

public interface EwanPushDataCallback {
	/**
	 * 收到消息
	 * @param context
	 * @param topic
	 * @param data
	 */
	public void onMessageArrived(Context context,String topic,String data);
	/**
	 * 消息发送完成
	 */
	public void onDeliveryComplete();
}
