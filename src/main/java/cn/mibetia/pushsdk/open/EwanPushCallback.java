package cn.mibetia.pushsdk.open;

public interface EwanPushCallback {
	/**
	 * 成功
	 */
	public void onSuccess();
	/**
	 * 失败
	 * @param errorcode
	 * @param errorMsg
	 */
	public void onFail(int errorcode,String errorMsg);
}
