/*
 * Holds a code, which can only be set, and a status value that can be read and written.
 */
package app.net.http;

/**
 * 状态持有者
 */
public class StatusHolder {

	private int code;

	private int status;

	public void setCode(int code) {
		this.code = code;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
