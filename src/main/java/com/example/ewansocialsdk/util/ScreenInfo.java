package com.example.ewansocialsdk.util;

/**
 * Screen size in pixels and the share SDK's layout ids. Filled by ResourceIdLoader.loadResourceIds;
 * each field is 0 before that call.
 */
public final class ScreenInfo {
	
	public static int width;
	public static int height;
	
	public static int shareDialogLand;
	public static int shareDialogPort;
	public static int shareboardItem;
	public static int shareBgLayout;
	public static int shareeditLand;
	public static int shareeditPort;
	public static int sharePicShow;
	public static int shakeScrshotSnapshot;
	public static int shakeShareDlg;
	
}
