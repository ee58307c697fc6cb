/*
 * Marks a finished .apk of expected size; doInBackground maps it to -2.
 */
package com.cw.download.manager;

/**
 * 
 * 文件已经存在错误
 * 
 */
public class FileExistsException extends DownloadException {

	public FileExistsException(String detailMessage) {
		super(detailMessage);
	}

}
