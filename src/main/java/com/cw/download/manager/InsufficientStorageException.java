/*
 * Thrown when remaining download bytes exceed free external storage.
 */
package com.cw.download.manager;

/**
 * 
 * 空间不足错误, 内部到外存出错了,返回这个
 * 
 */
public class InsufficientStorageException extends DownloadException {

	public InsufficientStorageException(String msg) {
		super(msg);
	}

}
