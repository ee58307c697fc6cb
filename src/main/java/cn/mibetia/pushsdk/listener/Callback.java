package cn.mibetia.pushsdk.listener;

import cn.mibetia.pushsdk.model.Response;

/**
 * Rest服务HTTP请求异步实现回调接口
 */
public interface Callback {

	/**
	 * 请求成功回调方法
	 * 
	 * @param json 请求成功标准http响应信息，根据解析接口的不同，内容不同
	 **/
	public void onSuccess(Response json);

	/**
	 * 请求失败回调方法
	 * 
	 * @param status 错误状态码, 详见{@link Response#getStatus()}
	 * @param errorMsg 返回信息
	 **/
	public void onFail(int status, String errorMsg);
}
