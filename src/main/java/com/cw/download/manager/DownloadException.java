/*
 * Checked exception carrying only a detail message.
 */
package com.cw.download.manager;

/**
 * 设置异常情况信息，均继承自Exception
 * 
 */
public class DownloadException extends Exception {

	public DownloadException(String detailMessage) {
		super(detailMessage);
	}
}
