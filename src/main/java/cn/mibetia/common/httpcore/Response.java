/*
 * Holds a status code and an error code as plain int properties.
 */
package cn.mibetia.common.httpcore;

public class Response {
	private int status;
	private int error;
	
	public int getError() {
		return error;
	}
	public int getStatus() {
		return status;
	}
	public void setError(int error) {
		this.error = error;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
