/*
 * Keeps the share SDK's drawable resource ids in public static ints, so code-built views can pass
 * them to Resources or setters without a generated R class lookup at each use. Every field stays 0
 * until loading has run, and 0 is never a valid Android resource id, so a view built too early
 * gets no image rather than a wrong one.
 */
package com.example.ewansocialsdk.util;

/**
 * Drawable resource ids (ewan_social_* drawables). Filled by
 * ResourceIdLoader.loadResourceIds; each field is 0 before that call, or when its name is not found.
 */
public final class DrawableIds {
	
	/**
	 * The Off/On, Nor/Sel and share-board button fields come in groups per platform icon; each is
	 * an independent id, and which one a view shows is chosen by the code that reads them.
	 */
	public static int qzoneOff;
	public static int qzoneOn;
	public static int sinaOff;
	public static int sinaOn;
	public static int txOff;
	public static int txOn;
	public static int wxcircleOff;
	public static int wxcircleOn;
	public static int pushBottomIn;
	public static int pushBottomOut;
	public static int shareboardItemBackground;
	public static int titleBackNor;
	public static int titleBackSel;
	public static int titleLeftBtn;
	public static int titleBg;
	public static int shareeditBg;
	public static int shareeditPin;
	public static int bg;
	public static int shareeditBottom;
	public static int shakeEditAnim;
	public static int shakeImageviewRotate;
	public static int shakeDlgScale;
	public static int sharaeBoardBottomBg;
	public static int shareboardCancelBtn;
	public static int cancelShareSel;
	public static int cancelShareNor;
	public static int shareboardQzoneBtn;
	/**
	 * The Nor/Sel pair sits under the matching shareboard*Btn id, so a loader miss on one of the
	 * three leaves only that state blank.
	 */
	public static int qzoneNor;
	public static int qzoneSel;
	public static int shareboardSinaBtn;
	public static int sinaNor;
	public static int sinaSel;
	public static int shareboardTxBtn;
	public static int txNor;
	public static int txSel;
	public static int shareboardWxcircleBtn;
	public static int wxcircleNor;
	public static int wxcircleSel;
	public static int sharaeBoardTopBg;
	public static int sharaeBoardLink;
	public static int sharaeBoardMoneyIcon;
	public static int shareeditPicBg;
	public static int titleSureNor;
	public static int titleSureSel;
	public static int titleRightBtn;
	
}
