/*
 * Receives a Response on success, or a code and message on failure.
 */
package cn.mibetia.common.httpcore;

public interface Callback {

	void onSuccess(Response res);
	
	void onFail(int code, String msg);
}
