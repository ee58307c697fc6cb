package com.cw.gamebox.config;

/**
 * 公共常量: 统计事件、入口来源、已读类型、账号操作码
 */
public class DownloadConstants {
	/** 首页浮标点击事件 */
	public static final int BUOY_CLICK_EVENT = 1;
	/** 首页浮标关闭事件 */
	public static final int BUOY_CLOSE_EVENT = 2;
	/** 下载管理入口(首页顶栏) */
	public static final int ENTRY_DOWNLOAD_MANAGE = 1;
	/** 下载管理入口(游戏页顶栏) */
	public static final Integer SOURCE_GAME_TAB = 2;
	/** 资讯已读类型 */
	public static final int TYPE_INFORMATION = 1;
	/** 跳过绑定手机的操作码 */
	public static final Integer passCode = 1;
}
