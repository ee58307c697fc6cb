package cn.mibetia.common.httpcore;

/**
 * AsyncHttpTask calls these from a background thread, so UI updates must be posted to the main
 * thread.
 */
public interface IHttpListener {

	/**
	 * 请求异常
	 * 
	 * @param errorCode
	 * @param e
	 */
	void onException(int errorCode,Exception e);

	/**
	 * 请求成功后结果
	 * 
	 * @param jsonStr
	 *            请求返回json字符串
	 * @param object
	 *            请求返回object对象（请求参数）
	 */
	void onComplete(String jsonStr, Object object);

}
