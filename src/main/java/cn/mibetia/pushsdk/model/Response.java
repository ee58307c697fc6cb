/*
 * Plain holder for a push server reply, with a status and an error message that are stored as
 * given, without checks.
 */
package cn.mibetia.pushsdk.model;

/**
 * 推送服务器的应答：status 为 ret_code（1 成功），失败时 errorMsg 为 err_msg
 */
public class Response {
	private int status;
	private String errorMsg;

	public Response() {
		super();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
