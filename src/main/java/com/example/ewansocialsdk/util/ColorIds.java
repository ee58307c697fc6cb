package com.example.ewansocialsdk.util;

/**
 * Colour resource ids (ewan_social_* colours); resolve them through Resources before use. Filled by
 * ResourceIdLoader.loadResourceIds; each field is 0 before that call, or when its name is not found.
 */
public final class ColorIds {
	
	public static int background;
	public static int balanceColor;
	public static int black;
	public static int blue;
	public static int blueShadow;
	public static int btnFontColor;
	public static int darkBlue;
	public static int delBg;
	public static int doubleItem;
	public static int fontColor;
	public static int grey;
	public static int listViewDivider;
	public static int rechargePayRecordBgColor;
	public static int red;
	public static int tipColor;
	public static int translucent;
	public static int translucentN;
	public static int userSettingHintColor;
	public static int white;
	
}
