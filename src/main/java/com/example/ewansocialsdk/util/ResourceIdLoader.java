/*
 * Resolves the screen size and a fixed list of layouts, colors, drawables, view ids and styles by
 * name, storing each result in a static field of ScreenInfo, ColorIds, DrawableIds, ViewIds or
 * StyleIds. loadResourceIds must run before any code reads those fields. Each lookup calls
 * Resources.getIdentifier against the given context's package. getIdentifier returns 0 for a name
 * it cannot find, so a missing resource shows up later as an id of 0 rather than as an error here.
 */
package com.example.ewansocialsdk.util;

import android.content.Context;
import android.content.res.Resources;

import com.example.ewansocialsdk.common.ViewIds;

public class ResourceIdLoader {
	
	/**
	 * Needs a non-null context. The package searched is the context's own, so the lookups find
	 * resources packaged in that application even when it differs from this class's package.
	 */
	public static void loadResourceIds(Context context) {
		Resources resources = context.getResources();
		// getPackageName gives the application package of the context, which is the namespace its
		// generated resources live under.
		String packageName = context.getPackageName();
		
		// screen size
		ScreenInfo.width = resources.getDisplayMetrics().widthPixels;
		// Width and height are pixel counts for the display as it is oriented when this runs. A
		// later rotation does not update them unless the method is called again.
		ScreenInfo.height = resources.getDisplayMetrics().heightPixels;
		
		// One scratch variable serves every lookup. Each value is copied into its field before the
		// next call overwrites it, so the order of the pairs does not matter.
		int id = 0;
		
		// all layout
		id = resources.getIdentifier("ewan_social_share_dialog_land", "layout", packageName);
		// The land and port variants are looked up separately, so each must exist under its exact
		// name for its field to be nonzero.
		ScreenInfo.shareDialogLand = id;
		
		id = resources.getIdentifier("ewan_social_share_dialog_port", "layout", packageName);
		ScreenInfo.shareDialogPort = id;
		
		id = resources.getIdentifier("ewan_social_shareboard_item", "layout", packageName);
		// Names are passed bare, without an "R.layout." prefix or file extension, and the second
		// argument names the resource type to search.
		ScreenInfo.shareboardItem = id;
		
		id = resources.getIdentifier("share_bg_layout", "layout", packageName);
		ScreenInfo.shareBgLayout = id;
		
		id = resources.getIdentifier("ewan_social_shareedit_land", "layout", packageName);
		ScreenInfo.shareeditLand = id;
		
		id = resources.getIdentifier("ewan_social_shareedit_port", "layout", packageName);
		ScreenInfo.shareeditPort = id;
		
		id = resources.getIdentifier("ewan_social_share_pic_show", "layout", packageName);
		ScreenInfo.sharePicShow = id;
		
		id = resources.getIdentifier("ewan_social_shake_scrshot_snapshot", "layout", packageName);
		// The shake layouts are resolved the same way as the dialog layouts. Nothing here inflates
		// a layout or checks that the view ids it declares exist.
		ScreenInfo.shakeScrshotSnapshot = id;
		
		id = resources.getIdentifier("ewan_social_shake_share_dlg", "layout", packageName);
		ScreenInfo.shakeShareDlg = id;
		
		// all color
		id = resources.getIdentifier("ewan_social_background", "color", packageName);
		// These are color resource ids, not ARGB values, so a caller still has to resolve them
		// through Resources before painting.
		ColorIds.background = id;
		
		id = resources.getIdentifier("ewan_social_balance_color", "color", packageName);
		ColorIds.balanceColor = id;
		
		id = resources.getIdentifier("ewan_social_black", "color", packageName);
		ColorIds.black = id;
		
		id = resources.getIdentifier("ewan_social_blue", "color", packageName);
		ColorIds.blue = id;
		
		id = resources.getIdentifier("ewan_social_blue_shadow", "color", packageName);
		ColorIds.blueShadow = id;
		
		id = resources.getIdentifier("ewan_social_btn_font_color", "color", packageName);
		ColorIds.btnFontColor = id;
		
		id = resources.getIdentifier("ewan_social_dark_blue", "color", packageName);
		ColorIds.darkBlue = id;
		
		id = resources.getIdentifier("ewan_social_del_bg", "color", packageName);
		ColorIds.delBg = id;
		
		id = resources.getIdentifier("ewan_social_double_item", "color", packageName);
		ColorIds.doubleItem = id;
		
		id = resources.getIdentifier("ewan_social_font_color", "color", packageName);
		ColorIds.fontColor = id;
		
		id = resources.getIdentifier("ewan_social_grey", "color", packageName);
		ColorIds.grey = id;
		
		id = resources.getIdentifier("ewan_social_list_view_divider", "color", packageName);
		ColorIds.listViewDivider = id;
		
		id = resources.getIdentifier("ewan_social_recharge_pay_record_bg_color", "color", packageName);
		ColorIds.rechargePayRecordBgColor = id;
		
		id = resources.getIdentifier("ewan_social_red", "color", packageName);
		ColorIds.red = id;
		
		id = resources.getIdentifier("ewan_social_tip_color", "color", packageName);
		ColorIds.tipColor = id;
		
		id = resources.getIdentifier("ewan_social_translucent", "color", packageName);
		ColorIds.translucent = id;
		
		id = resources.getIdentifier("ewan_social_translucent_n", "color", packageName);
		ColorIds.translucentN = id;
		
		id = resources.getIdentifier("ewan_social_user_setting_hint_color", "color", packageName);
		ColorIds.userSettingHintColor = id;
		
		id = resources.getIdentifier("ewan_social_white", "color", packageName);
		// As with every color in this block, a resource defined only in another package is not
		// found, because the search is limited to packageName.
		ColorIds.white = id;
		
		// all drawable
		id = resources.getIdentifier("ewan_social_qzone_off", "drawable", packageName);
		// The type string limits each search, so a name here is matched only among drawables and
		// never among colors or layouts of the same name. Each platform has off/on images here,
		// and nor/sel images plus a shareboard button drawable further down, each stored in its
		// own DrawableIds field.
		DrawableIds.qzoneOff = id;
		
		id = resources.getIdentifier("ewan_social_qzone_on", "drawable", packageName);
		DrawableIds.qzoneOn = id;
		
		id = resources.getIdentifier("ewan_social_sina_off", "drawable", packageName);
		DrawableIds.sinaOff= id;
		
		id = resources.getIdentifier("ewan_social_sina_on", "drawable", packageName);
		DrawableIds.sinaOn= id;
		
		id = resources.getIdentifier("ewan_social_tx_off", "drawable", packageName);
		DrawableIds.txOff= id;
		
		id = resources.getIdentifier("ewan_social_tx_on", "drawable", packageName);
		DrawableIds.txOn= id;
		
		id = resources.getIdentifier("ewan_social_wxcircle_off", "drawable", packageName);
		DrawableIds.wxcircleOff= id;
		
		id = resources.getIdentifier("ewan_social_wxcircle_on", "drawable", packageName);
		DrawableIds.wxcircleOn = id;
		
		id = resources.getIdentifier("ewan_social_push_bottom_in", "drawable", packageName);
		DrawableIds.pushBottomIn = id;
		
		id = resources.getIdentifier("ewan_social_push_bottom_out", "drawable", packageName);
		DrawableIds.pushBottomOut = id;
		
		id = resources.getIdentifier("ewan_social_shareboard_item_background", "drawable", packageName);
		DrawableIds.shareboardItemBackground = id;
		
		id = resources.getIdentifier("ewan_social_title_back_nor", "drawable", packageName);
		DrawableIds.titleBackNor = id;
		
		id = resources.getIdentifier("ewan_social_title_back_sel", "drawable", packageName);
		DrawableIds.titleBackSel = id;
		
		id = resources.getIdentifier("ewan_social_title_left_btn", "drawable", packageName);
		DrawableIds.titleLeftBtn = id;
		
		id = resources.getIdentifier("ewan_social_title_bg", "drawable", packageName);
		DrawableIds.titleBg = id;
		
		id = resources.getIdentifier("ewan_social_shareedit_bg", "drawable", packageName);
		DrawableIds.shareeditBg = id;
		
		id = resources.getIdentifier("ewan_social_shareedit_pin", "drawable", packageName);
		DrawableIds.shareeditPin = id;
		
		id = resources.getIdentifier("ewan_social_bg", "drawable", packageName);
		DrawableIds.bg = id;
		
		id = resources.getIdentifier("ewan_social_shareedit_bottom", "drawable", packageName);
		DrawableIds.shareeditBottom = id;
		
		id = resources.getIdentifier("ewan_social_shake_edit_anim", "drawable", packageName);
		DrawableIds.shakeEditAnim = id;
		
		id = resources.getIdentifier("ewan_social_shake_imageview_rotate", "drawable", packageName);
		DrawableIds.shakeImageviewRotate = id;
		
		id = resources.getIdentifier("ewan_social_shake_dlg_scale", "drawable", packageName);
		DrawableIds.shakeDlgScale = id;
		
		id = resources.getIdentifier("ewan_social_sharae_board_bottom_bg", "drawable", packageName);
		// Each name string must match the resource entry exactly, character for character and in
		// case. A near miss yields 0, not an exception.
		DrawableIds.sharaeBoardBottomBg = id;
		
		id = resources.getIdentifier("ewan_social_shareboard_cancel_btn", "drawable", packageName);
		DrawableIds.shareboardCancelBtn = id;
		
		id = resources.getIdentifier("ewan_social_cancel_share_sel", "drawable", packageName);
		DrawableIds.cancelShareSel = id;
		
		id = resources.getIdentifier("ewan_social_cancel_share_nor", "drawable", packageName);
		DrawableIds.cancelShareNor = id;
		
		id = resources.getIdentifier("ewan_social_shareboard_qzone_btn", "drawable", packageName);
		// Each lookup is independent. Nothing checks that related entries, such as a shareboard
		// button drawable and its nor and sel images, all exist together.
		DrawableIds.shareboardQzoneBtn = id;
		
		id = resources.getIdentifier("ewan_social_qzone_nor", "drawable", packageName);
		DrawableIds.qzoneNor = id;
		
		id = resources.getIdentifier("ewan_social_qzone_sel", "drawable", packageName);
		DrawableIds.qzoneSel = id;
		
		id = resources.getIdentifier("ewan_social_shareboard_sina_btn", "drawable", packageName);
		DrawableIds.shareboardSinaBtn = id;
		
		id = resources.getIdentifier("ewan_social_sina_nor", "drawable", packageName);
		DrawableIds.sinaNor = id;
		
		id = resources.getIdentifier("ewan_social_sina_sel", "drawable", packageName);
		DrawableIds.sinaSel = id;
		
		id = resources.getIdentifier("ewan_social_shareboard_tx_btn", "drawable", packageName);
		DrawableIds.shareboardTxBtn = id;
		
		id = resources.getIdentifier("ewan_social_tx_nor", "drawable", packageName);
		DrawableIds.txNor = id;
		
		id = resources.getIdentifier("ewan_social_tx_sel", "drawable", packageName);
		DrawableIds.txSel = id;
		
		id = resources.getIdentifier("ewan_social_shareboard_wxcircle_btn", "drawable", packageName);
		DrawableIds.shareboardWxcircleBtn = id;
		
		id = resources.getIdentifier("ewan_social_wxcircle_nor", "drawable", packageName);
		DrawableIds.wxcircleNor = id;
		
		id = resources.getIdentifier("ewan_social_wxcircle_sel", "drawable", packageName);
		DrawableIds.wxcircleSel = id;
		
		id = resources.getIdentifier("ewan_social_sharae_board_top_bg", "drawable", packageName);
		DrawableIds.sharaeBoardTopBg = id;
		
		id = resources.getIdentifier("ewan_social_sharae_board_link", "drawable", packageName);
		DrawableIds.sharaeBoardLink = id;
		
		id = resources.getIdentifier("ewan_social_sharae_board_money_icon", "drawable", packageName);
		DrawableIds.sharaeBoardMoneyIcon = id;
		
		id = resources.getIdentifier("ewan_social_shareedit_pic_bg", "drawable", packageName);
		DrawableIds.shareeditPicBg = id;
		
		id = resources.getIdentifier("ewan_social_title_sure_nor", "drawable", packageName);
		DrawableIds.titleSureNor = id;
		
		id = resources.getIdentifier("ewan_social_title_sure_sel", "drawable", packageName);
		DrawableIds.titleSureSel = id;
		
		id = resources.getIdentifier("ewan_social_title_right_btn", "drawable", packageName);
		DrawableIds.titleRightBtn = id;
		
		// all id
		id = resources.getIdentifier("ewan_social_shareboard_image", "id", packageName);
		// View ids use the "id" type, which covers ids declared with @+id in layouts as well as
		// ids from resource files.
		ViewIds.shareboardImage = id;
		
		id = resources.getIdentifier("ewan_social_shareboard_pltform_name", "id", packageName);
		ViewIds.shareboardPltformName = id;
		
		id = resources.getIdentifier("ewan_social_share_rewardcontent", "id", packageName);
		ViewIds.shareRewardcontent = id;
		
		id = resources.getIdentifier("ewan_social_gridview_share", "id", packageName);
		ViewIds.gridviewShare = id;
		
		id = resources.getIdentifier("ewan_social_share_image", "id", packageName);
		ViewIds.shareImage = id;
		
		id = resources.getIdentifier("ewan_social_title", "id", packageName);
		ViewIds.title = id;
		
		id = resources.getIdentifier("ewan_social_shareedit_et", "id", packageName);
		ViewIds.shareeditEt = id;
		
		id = resources.getIdentifier("ewan_social_share_iv", "id", packageName);
		ViewIds.shareIv = id;
		
		id = resources.getIdentifier("ewan_social_edit_length_indicate", "id", packageName);
		ViewIds.editLengthIndicate = id;
		
		id = resources.getIdentifier("ewan_social_show_image_id", "id", packageName);
		ViewIds.showImageId = id;
		
		id = resources.getIdentifier("ewan_social_screen_snapshot_imageview", "id", packageName);
		ViewIds.screenSnapshotImageview = id;
		
		id = resources.getIdentifier("ewan_social_scrshot_previewImg", "id", packageName);
		ViewIds.scrshotPreviewImg = id;
		
		id = resources.getIdentifier("ewan_social_toolbar_layout", "id", packageName);
		ViewIds.toolbarLayout = id;
		
		id = resources.getIdentifier("ewan_social_half_textview", "id", packageName);
		ViewIds.halfTextview = id;
		
		id = resources.getIdentifier("ewan_social_contentLayout", "id", packageName);
		ViewIds.contentLayout = id;
		
		id = resources.getIdentifier("ewan_social_contentBtnLayout", "id", packageName);
		ViewIds.contentBtnLayout = id;
		
		id = resources.getIdentifier("ewan_social_cancelBtn", "id", packageName);
		ViewIds.cancelBtn = id;
		
		id = resources.getIdentifier("ewan_social_platform_btn1", "id", packageName);
		// The five platform button ids get separate fields. If any of them is declared nowhere in
		// the package, its field is set to 0.
		ViewIds.platformBtn1 = id;
		
		id = resources.getIdentifier("ewan_social_platform_btn2", "id", packageName);
		ViewIds.platformBtn2 = id;
		
		id = resources.getIdentifier("ewan_social_platform_btn3", "id", packageName);
		ViewIds.platformBtn3 = id;
		
		id = resources.getIdentifier("ewan_social_platform_btn4", "id", packageName);
		ViewIds.platformBtn4 = id;
		
		id = resources.getIdentifier("ewan_social_platform_btn5", "id", packageName);
		ViewIds.platformBtn5 = id;
		
		id = resources.getIdentifier("ewan_social_sendBtn", "id", packageName);
		ViewIds.sendBtn = id;
		
		id = resources.getIdentifier("ewan_social_contentEdit", "id", packageName);
		ViewIds.contentEdit = id;
		
		id = resources.getIdentifier("ewan_social_cancel_share_button", "id", packageName);
		ViewIds.cancelShareButton = id;
		
		id = resources.getIdentifier("ewan_social_share_title", "id", packageName);
		ViewIds.shareTitle = id;
		
		id = resources.getIdentifier("ewan_social_share_board_top", "id", packageName);
		// Every layout, color, drawable and view name in this method carries the ewan_social_
		// prefix, but the style names below do not.
		ViewIds.shareBoardTop = id;
		
		id = resources.getIdentifier("ewan_social_sharae_board_link_left", "id", packageName);
		ViewIds.sharaeBoardLinkLeft = id;
		
		id = resources.getIdentifier("ewan_social_sharae_board_link_right", "id", packageName);
		ViewIds.sharaeBoardLinkRight = id;
		
		// styles
		id = resources.getIdentifier("MyTransparent", "style", packageName);
		// Style names keep their own spelling and case, such as MyTransparent and
		// Notitle_Fullscreen, and are stored under theme-prefixed StyleIds fields. The field name
		// and the resource name differ, so search by the quoted string when tracing a style.
		StyleIds.themeTransparent = id;
		
		id = resources.getIdentifier("AnimBottom", "style", packageName);
		StyleIds.themeAnimBottom = id;
		
		id = resources.getIdentifier("scrshot_dlg_style", "style", packageName);
		StyleIds.themeScrshotDialog = id;
		
		id = resources.getIdentifier("snapshotDialogWindowAnim", "style", packageName);
		StyleIds.themeSnapshotDialogAnim = id;
		
		id = resources.getIdentifier("Notitle_Fullscreen", "style", packageName);
		// StyleIds is filled last. A context lacking these styles still lets the method complete,
		// with each missing style set to 0.
		StyleIds.themeNoTitleFullscreen = id;
	}
	
}
