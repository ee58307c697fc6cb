package com.cw.gamebox.model;

public class BBSWebURLBean {
	
	private String listurl;	//列表地址
	private String title;	//控制器标题
	
	/**
	 * 列表地址
	 * @return
	 */
	public String getListURL() {
		return listurl;
	}
	/**
	 * 控制器标题
	 * @return
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * 列表地址
	 * @param listurl
	 */
	public void setListURL(String listurl) {
		this.listurl = listurl;
	}
	/**
	 * 控制器标题
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
