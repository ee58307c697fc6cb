package com.cw.download.manager;

public interface DownloadListener {
	/**
	 * 下载方式开始
	 * 
	 */
	void onStart(DownloadTask task);
	/**
	 * 下载停止
	 * 
	 */
	void onCancel(DownloadTask task);
	/**
	 * 下载中进度
	 * @param task
	 */
	void onProgress(DownloadTask task);
	/**
	 * 下载完成
	 * @param task
	 */
	void onComplete(DownloadTask task);
	/**
	 * 下载失败
	 * @param task
	 * @param error
	 */
	void onError(DownloadTask task, String error);
	
	/**
	 * 暂停下载
	 * @param task
	 */
	void onPaused(DownloadTask task);
	
	/**
	 * 下载文件已经存在
	 * @param task
	 */
	void onExists(DownloadTask task);
	
}
