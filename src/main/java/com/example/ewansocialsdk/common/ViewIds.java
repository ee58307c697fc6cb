package com.example.ewansocialsdk.common;

/**
 * View ids of the share SDK's layouts (android:id names ewan_social_*). Filled by
 * ResourceIdLoader.loadResourceIds; each field is 0 before that call, or when its name is not found.
 */
public final class ViewIds {
	
	public static int shareboardImage;
	public static int shareboardPltformName;
	public static int shareRewardcontent;
	public static int gridviewShare;
	public static int shareImage;
	public static int title;
	public static int shareeditEt;
	public static int shareIv;
	public static int editLengthIndicate;
	public static int showImageId;
	public static int screenSnapshotImageview;
	public static int scrshotPreviewImg;
	public static int toolbarLayout;
	public static int halfTextview;
	public static int contentLayout;
	public static int contentBtnLayout;
	public static int cancelBtn;
	public static int platformBtn1;
	public static int platformBtn2;
	public static int platformBtn3;
	public static int platformBtn4;
	public static int platformBtn5;
	public static int sendBtn;
	public static int contentEdit;
	public static int cancelShareButton;
	public static int shareTitle;
	public static int shareBoardTop;
	public static int sharaeBoardLinkLeft;
	public static int sharaeBoardLinkRight;
	
}
