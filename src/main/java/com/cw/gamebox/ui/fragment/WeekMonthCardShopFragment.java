/*
 * Shows the week and month card shop for one region code and starts a card purchase. A refresh
 * sends two requests at once: one for the games the card tickets apply to, and one for the card
 * offers. Each request sets its own loading flag, and the pull-to-refresh spinner stops only when
 * both flags are clear. The offers fill up to four card slots and the card selection state. The
 * user picks a card and a quantity option, and the buy button then runs a chain of checks: login,
 * VIP level, phone binding, certification and installed-game support. Only after all of them pass
 * does the host activity's requestPay get called with the selected option.
 */
package com.cw.gamebox.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.adapter.ChooseNumAdapter;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.MonthCard;
import com.cw.gamebox.model.MonthCard.CardOption;
import com.cw.gamebox.model.CardBenefits;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.pay.core.PayCallback;
import com.cw.gamebox.ui.BaseTopBarFragmentActivity;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.UserInfoSetPrivateActivity;
import com.cw.gamebox.ui.WeekMonthCardTabActivity;
import com.cw.gamebox.ui.dialog.TicketGameChoiceDialog;
import com.cw.gamebox.ui.dialog.TipsWeekMonthSupportDialog;
import com.cw.gamebox.ui.dialog.TipsWeekMonthUnsupportDialog;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;
import com.cw.gamebox.view.SubtextTextView;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 周月卡商店
 * 
 */
public class WeekMonthCardShopFragment extends WeekMonthCardTabActivity.WeekMonthCardTabItemBaseFragment
		implements View.OnClickListener, PayCallback, SwipeRefreshLayout.OnRefreshListener
{

	private TextView totalPriceText;// 总价格
	private TextView totalRemarkText;// 总价格原价
	private TextView buyButton;// 购买
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Four fixed slots; slot i shows cardList entry i, and its tag holds that MonthCard, or null
	 * when the slot is hidden.
	 */
	private View[] cardLayouts;// 卡布局
	/**
	 * Overlay for the highlighted look; updateCardSelection makes it visible only in the slot of
	 * the selected card.
	 */
	private View[] cardBackgroundLayouts;// 卡选中背景布局

	private TextView[] cardTitles;// 标题
	private TextView[] cardUnitPrices;// 现价
	private TextView[] cardUnitValues;// 原价
	private TextView[] cardRemarks;// 优惠备注

	private TextView chooseQuantityButton;// 选择份数
	private View ticketLayout;
	private TextView ticketDesSubtitle; //抵扣券说明的子说明
	private SubtextTextView balanceText;//抵扣券余额
	private TextView descriptionText;//抵扣券描述
	private TextView remarkText;//抵扣券备注
	private TextView ticketNumText;// 张数
	private TextView validityText;// 有效期
	private TextView purchaseNotesText; // 购买说明
	private PopupWindow quantityPopup;// 选择份数弹出window
	private ChooseNumAdapter quantityAdapter;

	private List<MonthCard> cardList; // 卡列表
	/**
	 * A value of 0 means nothing is chosen, and updateCardSelection then picks the first card; it
	 * starts as the vipBenefitIDKey argument.
	 */
	private int selectedCardId = 0;// 选择的月卡id
	private int selectedQuantity = 0;// 选择的份数
	/**
	 * Stays null when the selected card has no options, and the buy path then shows the "数据异常"
	 * toast instead of paying.
	 */
	private CardOption selectedCardOption = null;// 选择的商品
	/**
	 * Static, so its value outlives this fragment; it holds "0" until the offers request first
	 * succeeds.
	 */
	private static String ticketGameRegion = "0";

	/**
	 * Sent with both requests, with requestPay and with the game detail intent; it is replaced by
	 * the regioncode argument in onActivityCreated.
	 */
	private String argumentRegionCode = "0";// 区服码

	private TipsWeekMonthSupportDialog supportDialog; // 支付时部分支持，部分不支持弹框
	private TipsWeekMonthUnsupportDialog unsupportDialog; // 支付时有安装的游戏都不支持弹框
	
	/**
	 * Makes onLoadData start the first load only once per fragment instance.
	 */
	private boolean lazyLoadDone = false;
	
	private UniversalTwoHorBtnDialog certificationDialog;
	/**
	 * Set once the certification dialog has been shown; after that checkCertification returns
	 * false for this instance, so later buy taps skip the dialog.
	 */
	private boolean certificationDialogShown = false;
	/**
	 * Request codes that onActivityResult matches to decide which dialog to close.
	 */
	private static final int CERTIFICATION_REQ_CODE = 11001;
	
	private UniversalTwoHorBtnDialog bindPhoneDialog;
	private boolean bindPhoneDialogShown = false;
	private static final int BIND_PHONE_REQ_CODE = 11002;

	/**
	 * Used when some installed games take the card and some don't; the positive button pays anyway
	 * with the currently selected option.
	 */
	private TipsWeekMonthSupportDialog.SupportDialogListener supportDialogListener = new TipsWeekMonthSupportDialog.SupportDialogListener()
	{
		@Override
		public void onPositiveClick(Dialog dialog)
		{
			if (dialog != null)
			{
				dialog.dismiss();
			}
			Activity activity = getActivity();
			if (activity instanceof WeekMonthCardTabActivity)
			{
				((WeekMonthCardTabActivity)activity).requestPay(WeekMonthCardShopFragment.this,
						selectedCardOption.getPrice(), 0, 2,
						selectedCardOption.getProductId(),argumentRegionCode);
			}
		}

		@Override
		public void onNegativeClick(Dialog dialog)
		{
			if (dialog != null)
			{
				dialog.dismiss();
			}
		}
	};

	/**
	 * Used when no installed game takes the card; tapping a listed game opens its detail screen
	 * and leaves the dialog open.
	 */
	private TipsWeekMonthUnsupportDialog.UnsupportDialogListener unsupportDialogListener = new TipsWeekMonthUnsupportDialog.UnsupportDialogListener()
	{

		@Override
		public void onItemClick(Dialog dialog, int gameId)
		{
			Intent intent = new Intent(getActivity(), GameInfoActivity.class);
			GameInfo2 gameInfo = new GameInfo2();
			try
			{
				// Any exception from setAppId is only printed, and the intent is still sent with
				// whatever id the object holds.
				gameInfo.setAppId(gameId);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			intent.putExtra("gameinfokey", gameInfo);
			intent.putExtra("regioncode", argumentRegionCode);
			getActivity().startActivity(intent);
		}

		@Override
		public void onCloseClick(Dialog dialog)
		{
			if (dialog != null)
			{
				dialog.dismiss();
			}
		}
	};

	/**
	 * 创建Fragment
	 */
	public static WeekMonthCardShopFragment newInstance(int vipBenefitID,
			String regionCode)
	{
		// The keys written here must match the ones onActivityCreated reads back.
		Bundle args = new Bundle();
		args.putString("regioncode", regionCode);
		args.putInt("vipBenefitIDKey", vipBenefitID);
		WeekMonthCardShopFragment fragment = new WeekMonthCardShopFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		return inflateContent(inflater, container, savedInstanceState,
				R.layout.fragment_weekmonth_card_shop);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The view exists by now because onCreateView ran first; initViews needs it to find the
		// widgets.
		initViews();
		Bundle args = getArguments();
		// Bundle.getString returns null when the key is absent, which replaces the "0" default.
		argumentRegionCode = args.getString("regioncode");
		selectedCardId = args.getInt("vipBenefitIDKey");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK closes a dialog and clears its reference; payment is not resumed here, so
		// the user taps buy again, and the shown flags then skip both checks.
		if(CERTIFICATION_REQ_CODE == requestCode){
			//通过认证界面返回码为-1时，说明认证通过
			if(Activity.RESULT_OK == resultCode){
				if(null != certificationDialog && certificationDialog.isShowing()){
					certificationDialog.dismiss();
					certificationDialog = null;
				}
			}
		}else if(BIND_PHONE_REQ_CODE == requestCode){
			if(Activity.RESULT_OK == resultCode){
				if(null != bindPhoneDialog && bindPhoneDialog.isShowing()){
					bindPhoneDialog.dismiss();
					bindPhoneDialog = null;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy()
	{ 
		super.onDestroy();
	}

	/**
	 * 初始化控件数据
	 */
	private void initViews()
	{
		// With no view, every widget field stays null; later calls such as showBenefits rely on
		// them being set.
		if (getView() == null)
		{
			return;
		}
		
		totalPriceText = (TextView) getView().findViewById(
				R.id.item_total_price);
		totalRemarkText = (TextView) getView().findViewById(
				R.id.item_total_price_remark);
		buyButton = (TextView) getView().findViewById(R.id.item_buy_btn);
		refreshLayout = (SwipeRefreshLayout) getView().findViewById(
				R.id.refresh_layout);
		
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

		// The layout has exactly four card slots; showBenefits hides any that lack a card and
		// ignores cards past the fourth.
		cardLayouts = new View[4];
		cardLayouts[0] = getView().findViewById(
				R.id.item_week_month_card_layout_1);
		cardLayouts[1] = getView().findViewById(
				R.id.item_week_month_card_layout_2);
		cardLayouts[2] = getView().findViewById(
				R.id.item_week_month_card_layout_3);
		cardLayouts[3] = getView().findViewById(
				R.id.item_week_month_card_layout_4);

		cardTitles = new TextView[4];
		cardTitles[0] = (TextView) getView().findViewById(
				R.id.item_week_month_card_title_1);
		cardTitles[1] = (TextView) getView().findViewById(
				R.id.item_week_month_card_title_2);
		cardTitles[2] = (TextView) getView().findViewById(
				R.id.item_week_month_card_title_3);
		cardTitles[3] = (TextView) getView().findViewById(
				R.id.item_week_month_card_title_4);

		cardUnitPrices = new TextView[4];
		cardUnitPrices[0] = (TextView) getView().findViewById(
				R.id.item_week_month_card_unit_price_1);
		cardUnitPrices[1] = (TextView) getView().findViewById(
				R.id.item_week_month_card_unit_price_2);
		cardUnitPrices[2] = (TextView) getView().findViewById(
				R.id.item_week_month_card_unit_price_3);
		cardUnitPrices[3] = (TextView) getView().findViewById(
				R.id.item_week_month_card_unit_price_4);

		cardUnitValues = new TextView[4];
		cardUnitValues[0] = (TextView) getView().findViewById(
				R.id.item_week_month_card_unit_value_1);
		cardUnitValues[1] = (TextView) getView().findViewById(
				R.id.item_week_month_card_unit_value_2);
		cardUnitValues[2] = (TextView) getView().findViewById(
				R.id.item_week_month_card_unit_value_3);
		cardUnitValues[3] = (TextView) getView().findViewById(
				R.id.item_week_month_card_unit_value_4);

		cardRemarks = new TextView[4];
		cardRemarks[0] = (TextView) getView().findViewById(
				R.id.item_week_month_card_remark_1);
		cardRemarks[1] = (TextView) getView().findViewById(
				R.id.item_week_month_card_remark_2);
		cardRemarks[2] = (TextView) getView().findViewById(
				R.id.item_week_month_card_remark_3);
		cardRemarks[3] = (TextView) getView().findViewById(
				R.id.item_week_month_card_remark_4);

		cardBackgroundLayouts = new View[4];
		cardBackgroundLayouts[0] = getView().findViewById(
				R.id.bg_week_month_card_layout_s_1);
		cardBackgroundLayouts[1] = getView().findViewById(
				R.id.bg_week_month_card_layout_s_2);
		cardBackgroundLayouts[2] = getView().findViewById(
				R.id.bg_week_month_card_layout_s_3);
		cardBackgroundLayouts[3] = getView().findViewById(
				R.id.bg_week_month_card_layout_s_4);

		chooseQuantityButton = (TextView) getView().findViewById(
				R.id.btn_choose_quantity);
		ticketLayout = getView().findViewById(
				R.id.item_week_month_card_ticket_layout);
		ticketDesSubtitle = (TextView)getView().findViewById(R.id.item_ticket_des_subtitle);
		balanceText = (SubtextTextView) getView().findViewById(R.id.item_balance);
		remarkText = (TextView) getView().findViewById(R.id.item_remark);
		descriptionText = (TextView)getView().findViewById(R.id.item_description);
		ticketNumText = (TextView) getView().findViewById(R.id.item_ticket_num);
		validityText = (TextView) getView().findViewById(R.id.item_validity);
		purchaseNotesText = (TextView) getView().findViewById(
				R.id.txt_purchase_notes_content);

		// Adds strike-through to the original-price texts while keeping the paint's existing
		// flags.
		totalRemarkText.getPaint().setFlags(totalRemarkText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		for (TextView unitValueText : cardUnitValues)
		{
			unitValueText.getPaint().setFlags(unitValueText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}

		// All four slots and both buttons go to the one onClick, which tells them apart by view
		// id.
		for (View cardLayout : cardLayouts)
		{
			cardLayout.setOnClickListener(this);
		}
		chooseQuantityButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
	}

	/**
	 * 支持周月卡的游戏列表
	 */
	private List<GameInfo2> cardTypes = null;
	/**
	 * 游戏列表请求中标识
	 */
	private boolean isLoadingCards = false;
	/**
	 * 请求支持周月卡的游戏列表
	 */
	private void loadCardList()
	{
		isLoadingCards = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("regioncode", argumentRegionCode);
		// The request passes a fixed type value of 4.
		params.put("type", Integer.toString(4));
		// Uses the application context, and the success handler only writes a field, so a reply
		// that arrives after the user leaves touches no views.
		HttpClient.request(GameBoxApplication
				.getAppContext(), ApiUrls.CARD_GAME_LIST, params,
				new ResponseCallback()
				{
					public void onSuccess(Object obj, String msg)
					{
						if (obj instanceof JSONObject)
						{
							GameListResponse.GameListResult moontList = new GameListResponse.GameListResult(
									(JSONObject) obj);
							// The nested list is taken only when both levels are non-null;
							// otherwise cardTypes keeps the result of the previous successful
							// load.
							if ((moontList.getList() != null)
									&& (moontList.getList().getList() != null))
							{
								cardTypes = moontList.getList().getList();
							} 
						}
						finishRequest();
					}

					public void onFailure(int errorType, boolean hasShowMessage,
							int errorCode, String msg)
					{
						LogUtil.e("WeekMonthCardShopFragment", msg);
						if (hasShowMessage) 
						{ 
							GameBoxApplication.showToast(msg);
						}

						finishRequest();
					}
					
					// Shared by success and failure, so the flag is cleared whatever the outcome.
					private void finishRequest(){
						isLoadingCards = false;
						finishRefreshIfIdle();
					}

				});
	}
	
	private List<GameInfo2> supportedGames = null; //支持的游戏
	private List<GameInfo2> unsupportedGames = null; //不支持的游戏
	
	/**
	 * 已安装游戏中对本卡支持情况汇总
	 */
	private void splitGamesBySupport(){
		if(null == cardTypes){
			return;
		}
		if(null == supportedGames){
			supportedGames = new ArrayList<GameInfo2>();
		}
		supportedGames.clear();
		if(null == unsupportedGames){
			unsupportedGames = new ArrayList<GameInfo2>();
		}
		unsupportedGames.clear();
		// Reads a static list of installed games kept by another fragment, so the result depends
		// on what that fragment last stored.
		List<GameInfo2> allGames = MyGameListInstalledFragment.installedGamesBackup;
		for(GameInfo2 oneGame : allGames){
			boolean supportFlag = false;
			// A linear search per installed game, matching by app id only.
			for(int i=0;i<cardTypes.size();i++){
				if(cardTypes.get(i).getAppId() == oneGame.getAppId()){
					supportFlag = true;
					break;
				}
			}
			if(!supportFlag){
				unsupportedGames.add(oneGame);
			}else{
				supportedGames.add(oneGame);
			}
		}
		
	}
	
	/**
	 * 检查是否有支持该卡的游戏
	 * @return 已安装的游戏全部支持返回true，否则返回false
	 */
	private boolean checkGameSupport(){
		// If the game list has never loaded, splitGamesBySupport returns before creating the
		// lists, so they are still null and the toast below is shown.
		splitGamesBySupport();
		if((null == supportedGames) || (null == unsupportedGames)){
			GameBoxApplication.showToast("数据异常，请重新尝试");
			return false;
		}
		// No installed game is supported, which includes having no games installed; the dialog
		// lists the supported games from cardTypes, and its item taps open game details.
		if(0 == supportedGames.size()){
			unsupportDialog = new com.cw.gamebox.ui.dialog.TipsWeekMonthUnsupportDialog(this.getActivity(),
					cardTypes, unsupportDialogListener);
			unsupportDialog.show();
			return false;
		}else if(unsupportedGames.size() > 0){
			supportDialog = new com.cw.gamebox.ui.dialog.TipsWeekMonthSupportDialog(this.getActivity(),
					supportedGames,
					unsupportedGames, supportDialogListener);
			supportDialog.show();
			return false;
		}
		return true;
	}
	
	/**
     * 请求周月卡列表
     */
	private boolean isLoadingBenefits = false;
    /**
     * Mirrors loadCardList with its own flag, so the two requests can finish in either order.
     */
    private void loadBenefits(){
    	isLoadingBenefits = true;
    	Map<String, String> params = new HashMap<String, String>();
		 params.put("regioncode", argumentRegionCode);
		 HttpClient.request(getActivity(), ApiUrls.WEEK_MONTH_CARD_LIST, params, new ResponseCallback()
				    {
				    	public void onSuccess(Object obj, String msg)
						{
				    		//设置获取到的代金券游戏限制范围值
				    		ticketGameRegion = msg;
							// The response message is stored as the ticket game range before the
							// body is parsed, even when the body is not a JSONObject. The field is
							// static, so every instance shares the last value, and the login
							// screen and ticket game dialog read it.
							// Nothing is shown once the user has left the screen.
							if (obj instanceof JSONObject && isAdded())
							{
								CardBenefits cardBenefits = new CardBenefits(
										(JSONObject) obj);
								showBenefits(cardBenefits);
							} 
							finishRequest();
						}

						public void onFailure(int errorType, boolean hasShowMessage,
								int errorCode, String msg)
						{
							LogUtil.e("WeekMonthCardShopFragment", msg);
							if (hasShowMessage) 
							{ 
								GameBoxApplication.showToast(msg);
							}
							finishRequest();
						}
						
						private void finishRequest(){
							isLoadingBenefits = false;
							finishRefreshIfIdle();
						}
				    });
    }

	/**
	 * 显示周月卡信息
	 *
	 */
	private void showBenefits(CardBenefits cards)
	{
		cardList = cards.getCardList();
		if (cardList != null && cardList.size() > 0)
		{
			updateCardSelection();
			for (int i = 0; i < cardLayouts.length; i++)
			{
				if (i < cardList.size())
				{ 
					MonthCard card = cardList.get(i);
					cardLayouts[i].setTag(card);
					cardLayouts[i].setVisibility(View.VISIBLE);
					// A null title falls back to "周月卡".
					cardTitles[i].setText(card.getTitle() == null ? "周月卡"
							: card.getTitle());
					cardUnitPrices[i].setText(getString(
							R.string.fill_bill_sign, card.getPrice()));

					// The struck-through original price is blanked when it is 0 or equal to the
					// current price; for example, 30 and 30 gives an empty text.
					if(card.getOriginalPrice() == 0 || card.getOriginalPrice() == card.getPrice())
					{
						cardUnitValues[i].setText("");
					}
					else
					{
						cardUnitValues[i].setText(getString(
								R.string.fill_bill_sign, card.getOriginalPrice()));
					}
					
					// 优惠备注
					if (TextUtils.isEmpty(card.getRemark()))
					{
						// GONE rather than INVISIBLE, so a card without a remark takes no space
						// for it.
						cardRemarks[i].setVisibility(View.GONE);
					} else
					{
						cardRemarks[i].setVisibility(View.VISIBLE);
						cardRemarks[i].setText(card.getRemark());
					}
				} else
				{
					cardLayouts[i].setTag(null);
					// INVISIBLE keeps the slot's space, so the remaining cards stay in place; the
					// null tag makes onClick ignore taps on the slot.
					cardLayouts[i].setVisibility(View.INVISIBLE);
				}
			}
		}

		// 说明:
		String purchaseNotes = cards.getPurchaseNotes();
		// With null notes, the text keeps whatever it showed before.
		if (purchaseNotes != null)
		{
			// 购买说明中的“点击查看代金券参与游戏”可点击
			int posIndex = purchaseNotes
					.indexOf("点击查看代金券参与游戏");
			if (posIndex >= 0)
			{
				SpannableString span = new SpannableString(purchaseNotes);
				ClickableSpan spanner = new ClickableSpan()
				{
					public void onClick(View widget)
					{
						// The dialog gets the type value 4 and the static ticketGameRegion saved
						// by the last offers response.
						TicketGameChoiceDialog tips = new TicketGameChoiceDialog(
								getActivity(), 4, ticketGameRegion);
						tips.show();
					}

					public void updateDrawState(TextPaint ds)
					{
						super.updateDrawState(ds);
						// 设置文字颜色
						ds.setColor(Color.WHITE);
					}
				};
				// The phrase searched for is 11 characters long, so the span covers exactly that
				// phrase.
				span.setSpan(spanner, posIndex, posIndex + 11,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				purchaseNotesText.setText(span);
				// Without LinkMovementMethod, the ClickableSpan would not receive taps.
				purchaseNotesText.setMovementMethod(LinkMovementMethod
						.getInstance());
			} else
			{
				// When the phrase is absent, the notes are shown as plain text with no link.
				purchaseNotesText.setText(cards.getPurchaseNotes());
			}
		}
	}
	
	/**
	 * 更新卡选择UI状态
	 */
	private void updateCardSelection(){
		// 默认选中第一个
		if (selectedCardId != 0)
		{
			boolean find = false;
			for (int i = 0; i < cardList.size(); i++)
			{
				MonthCard card = cardList.get(i);
				if (selectedCardId == card.getId())
				{
					find = true;
					break;
				}
			}

			if (!find)
			{
				selectedCardId = cardList.get(0).getId();
			}
		} else
		{
			selectedCardId = cardList.get(0).getId();
		}

		for (int i = 0; i < cardLayouts.length; i++)
		{
			if (i < cardList.size())
			{
				MonthCard card = cardList.get(i);
				if (selectedCardId == card.getId())
				{
					cardBackgroundLayouts[i].setVisibility(View.VISIBLE);
					// 1:周卡样式 2:月卡样式
					if (card.getCardType() == 1)
					{
						cardBackgroundLayouts[i]
								.setBackgroundResource(R.drawable.bg_vip_week_card_s);
						cardLayouts[i]
								.setBackgroundResource(R.drawable.bg_vip_week_card);
						cardUnitValues[i]
								.setTextColor(getResources()
										.getColorStateList(
												R.color.public_color_white_65));
						cardRemarks[i].setBackgroundResource(R.drawable.bg_vip_week_card_remark);
						cardRemarks[i].setTextColor(getResources()
												.getColorStateList(
														R.color.base_background_color_multiple_card));
					} else if (card.getCardType() == 2)
					{
						cardBackgroundLayouts[i]
								.setBackgroundResource(R.drawable.bg_vip_month_card_s);
						cardLayouts[i]
								.setBackgroundResource(R.drawable.bg_vip_month_card);
						cardUnitValues[i].setTextColor(Color
								.parseColor("#FFA2825B"));
						cardRemarks[i].setBackgroundResource(R.drawable.bg_vip_month_card_remark);
						cardRemarks[i].setTextColor(getResources()
								.getColorStateList(
										R.color.public_color_white));
					}

					List<CardOption> options = card.getOptions();
					// The quantity button's tag records which card the option panel shows. The
					// panel resets to that card's first option only when the tag does not equal
					// this card, so repeated calls for the same card keep the chosen quantity.
					if (!card.equals(chooseQuantityButton.getTag()))
					{
						chooseQuantityButton.setTag(card);
						// UI 默认选中第一个卡第一个商品
						if(options != null && options.size() > 0)
						{
							showSelectedOption(card, options.get(0));
						}
						else 
						{
							// A card with no options shows quantity 0 and its own price as the
							// total, and leaves no option selected.
							selectedCardOption = null;
							chooseQuantityButton.setText(""
									+ 0);
							// 总价
							totalPriceText.setText(getString(R.string.int2string,
									card.getPrice()));
							// 总原价
							totalRemarkText.setText("");
						}
						
					}
				} else
				{
					// Every unselected slot gets the same dark style, whatever its card type.
					cardBackgroundLayouts[i].setVisibility(View.GONE);
					cardLayouts[i]
							.setBackgroundResource(R.drawable.bg_public_btn_dark);
					cardUnitValues[i]
							.setTextColor(getResources()
									.getColorStateList(
											R.color.public_color_white_65));
					cardRemarks[i].setBackgroundResource(R.drawable.bg_vip_weekmonth_card_remark_unselect);
					cardRemarks[i]
							.setTextColor(getResources().getColorStateList(
									R.color.base_background_color_multiple_card));
				}
			}
		}		
	}

	/**
	 * 显示某个选中的商品
	 * 
	 * @param card
	 * @param cardOption
	 */
	private void showSelectedOption(MonthCard card, CardOption cardOption)
	{
		this.selectedCardOption = cardOption;
		int ticketNum = card.getTicketCountPerUnit() * cardOption.getQuantity();

		// 更新画面
		{
			selectedQuantity = cardOption.getQuantity();
			chooseQuantityButton.setText(getString(R.string.int2string,
					cardOption.getQuantity()));
			
			if(TextUtils.isEmpty(card.getDescription())){
				descriptionText.setVisibility(View.GONE);
			}else{
				descriptionText.setVisibility(View.VISIBLE);
				descriptionText.setText(card.getDescription());
			}
			
			// 选择的卡张数
			ticketNumText.setText(ticketNum +"张");
			// 选择的有效期今天开始
			validityText.setText("领取时间：" + com.cw.gamebox.common.TimeUtil.format(new java.util.Date(), "yyyy.M.d")+"-"+
					com.cw.gamebox.common.TimeUtil.formatAfterDays(ticketNum - 1, "yyyy.M.d"));
			// 总价
			totalPriceText.setText(getString(R.string.int2string,
					cardOption.getPrice()));
			// 总原价
			int firstTotalValue = card.getOriginalPrice() * cardOption.getQuantity();
			if(firstTotalValue != 0 && (firstTotalValue != cardOption.getPrice())){
				totalRemarkText.setText(getString(R.string.fill_bill_sign, firstTotalValue));
			}else{//首月价格为0 或者 首月价格跟当前值一样不显示
				totalRemarkText.setText("");
			}
			// 总代金券价值
			int totalValue = Integer.parseInt(card.getTicketValue()) * ticketNum;
			remarkText.setText(getString(
					R.string.string_weekmonth_card_ticket_total_value,
					totalValue));
			 
			// 券类型 1:满减券 2:折扣券 其他:立减券
			if(card.getTicketType() == 1){
				balanceText.setText(getString(R.string.fill_bill_sign_string, card.getTicketValue()));
				ticketDesSubtitle.setText(getString(R.string.string_weekmonth_card_ticket_des,
						ticketNum,card.getTicketValue()+"元满减券"));
			}else if(card.getTicketType() == 2){
				// Discount tickets show the card's discount plus a currency-discount suffix
				// instead of a money amount.
				balanceText.setText(card.getDiscount()+getString(R.string.string_currency_discount));
				ticketDesSubtitle.setText(getString(R.string.string_weekmonth_card_ticket_des,
						ticketNum,card.getDiscount()+"折折扣券"));
			}else{
				balanceText.setText(getString(R.string.fill_bill_sign_string,card.getTicketValue()));
				ticketDesSubtitle.setText(getString(R.string.string_weekmonth_card_ticket_des,
						ticketNum,card.getTicketValue()+"元立减券"));
			}

		}
	}

	/**
	 * 检测绑定手机
	 * @return true需要绑定，false不需要
	 */
	private boolean checkBindPhone(UserAccount userAccount)
	{
		if (!bindPhoneDialogShown && (null != userAccount) &&
				(!userAccount.isPhoneBound()) && (userAccount.getBindPhoneMode() == 1
				|| userAccount.getBindPhoneMode() == 2))
		{
			// A dialog already on screen is not stacked again; the caller is still told to stop.
			if((null != bindPhoneDialog) && bindPhoneDialog.isShowing()){
				return true;
			}
			String cancelStr;
			int status = userAccount.getBindPhoneMode();
			if(status == 1)
				cancelStr = getString(R.string.string_pass);
			else
				cancelStr = getString(R.string.string_cancel);
			bindPhoneDialog = new UniversalTwoHorBtnDialog(getActivity(),
					getString(R.string.tips_title), getString(R.string.bindphone_content),
					getString(R.string.bindphone_ok),cancelStr,
					new UniversalTwoHorBtnDialog.TwoButtonDialogListener()
					{
						@Override
						public void onDialogRightButtonClick(
								UniversalTwoHorBtnDialog fatherDialog,
								View contentView)
						{
							// The bind screen opens for a result and the dialog stays up;
							// onActivityResult closes it on RESULT_OK.
							if (fatherDialog != null && fatherDialog.isShowing())
							{
								Intent intent = new Intent(getActivity(),
										BindingPhoneActivity.class);
								// 点击进入绑定手机之后要完成支付
								intent.putExtra("jumpFlag",true);
								WeekMonthCardShopFragment.this.startActivityForResult(intent, BIND_PHONE_REQ_CODE);
							}
						}
						@Override
						public void onDialogLeftButtonClick(
								UniversalTwoHorBtnDialog fatherDialog, View contentView)
						{
							// Closes through the field, not the passed-in dialog, and clears the
							// field so the next check builds a new one.
							if(bindPhoneDialog.isShowing())
							{
								bindPhoneDialog.dismiss();
								bindPhoneDialog =null;
							}
							//可跳过时继续实名认证检测和支付
							if(status == 1)
							{
								// False means no certification dialog was needed, so payment goes
								// ahead; true hands the flow to the certification dialog, whose
								// own skip button pays.
								if(!checkCertification(userAccount))
								{
									if (selectedCardOption != null)
									{
										// Game support is checked again here because this path
										// bypasses the checks in onClick.
										if (checkGameSupport()) {
											Activity activity = getActivity();
											if (activity instanceof WeekMonthCardTabActivity) {
												((WeekMonthCardTabActivity) activity)
														.requestPay(
																WeekMonthCardShopFragment.this,
																selectedCardOption
																		.getPrice(),
																0,
																2,
																selectedCardOption
																		.getProductId(),
																argumentRegionCode);
											}
										}

									} else {
										GameBoxApplication.showToast("数据异常");
									}
								}
							}	
						}
								
					});

			bindPhoneDialog.show();
			// Not cancelable, so the back key cannot close it; only its two buttons can.
			bindPhoneDialog.setCancelable(false);
			// Set after the first show, so later buy taps skip phone binding even if the phone is
			// still unbound.
			bindPhoneDialogShown = true;
			return true;
		}
		return false;
	}

	/**
	 * 检测实名验证
	 * @return true需要认证，false不需要
	 */
	private boolean checkCertification(UserAccount userAccount)
	{
		// Same pattern as checkBindPhone: it applies when the certification state is 0 and the
		// mode is 1 or 2, and returns true when the dialog takes over.
		if(!certificationDialogShown && (null != userAccount) && userAccount.getCertificationState() == 0 
				&& (userAccount.getCertificationMode() == 1 || userAccount.getCertificationMode() == 2))
		{
			if((null != certificationDialog) && certificationDialog.isShowing()){
				return true;
			}
			String cancelStr;
			int status = userAccount.getCertificationMode();
			if(status == 1)
				cancelStr = getString(R.string.string_pass);
			else
				cancelStr = getString(R.string.string_cancel);
			certificationDialog = new UniversalTwoHorBtnDialog(getActivity(),
					getString(R.string.tips_title), getString(R.string.certification_content),
					getString(R.string.certification_ok),cancelStr,
					new UniversalTwoHorBtnDialog.TwoButtonDialogListener()
					{
						@Override
						public void onDialogRightButtonClick(
								UniversalTwoHorBtnDialog fatherDialog,
								View contentView)
						{
							if (fatherDialog != null && fatherDialog.isShowing())
							{
								Intent intent = new Intent(getActivity(),
										UserInfoSetPrivateActivity.class);
								//用户实名认证需要
								intent.putExtra("ceritification_valid", true);
								// The result comes back through onActivityResult with
								// CERTIFICATION_REQ_CODE.
								WeekMonthCardShopFragment.this.startActivityForResult(intent, CERTIFICATION_REQ_CODE);
							}
						}
						@Override
						public void onDialogLeftButtonClick(
								UniversalTwoHorBtnDialog fatherDialog, View contentView)
						{
							if(certificationDialog.isShowing())
							{
								certificationDialog.dismiss();
								certificationDialog =null;
							}
							// Only mode 1 continues to the game-support check and payment; other
							// modes just close the dialog.
							if(status == 1){
								if(selectedCardOption != null)
								{
									if(checkGameSupport()){
										Activity activity = getActivity();
										if (activity instanceof WeekMonthCardTabActivity)
										{
											((WeekMonthCardTabActivity) activity)
													.requestPay(
															WeekMonthCardShopFragment.this,
															selectedCardOption.getPrice(),
															0, 2,
															selectedCardOption.getProductId(),
															argumentRegionCode);
										}
									}
										
								}else{
									GameBoxApplication.showToast("数据异常");
								}
							}
						}
								
					});

			certificationDialog.show();
			certificationDialog.setCancelable(false);
			// Marks the dialog as shown, so checkCertification returns false on every later call
			// for this fragment.
			certificationDialogShown = true;
			return true;
		}
		return false;
	}
	
	
	/**
	 * 显示份数选择菜单
	 * 
	 * @param parentView 弹出位置参照的控件
	 */
	@SuppressWarnings("deprecation")
	private void showQuantityPopup(View parentView)
	{
		// Assumes the host is a BaseTopBarFragmentActivity, and skips the popup while it is
		// finishing or destroyed.
		BaseTopBarFragmentActivity activity = (BaseTopBarFragmentActivity)getActivity();
		if(activity.isDestroyedOrFinishing())
		{
			return;
		}
		// The quantity button's tag is the selected card set by updateCardSelection; with no tag,
		// or a card without options, there is nothing to choose.
		if(!(chooseQuantityButton.getTag() instanceof MonthCard))
		{
			return;
		}
		MonthCard card=(MonthCard)chooseQuantityButton.getTag();
		List<CardOption> cardOptions=card.getOptions();
		if(cardOptions==null||cardOptions.size()==0)
		{
			return;
		}
		// The popup is 144 dp wide, converted to pixels for the current screen density.
		float wide = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				144, getResources().getDisplayMetrics());
		// One adapter is kept and refilled, while a new popup and list view are built on each
		// call.
		if (quantityAdapter == null)
		{
			quantityAdapter = new ChooseNumAdapter(getActivity(), cardOptions);
		} else
		{
			quantityAdapter.setData(cardOptions);
			quantityAdapter.notifyDataSetChanged();
		}
		View v = ((LayoutInflater) getActivity().getSystemService(
				Activity.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_choose_num_pop_window, null);
		ListView optionListView = (ListView) v.findViewById(R.id.menu_list);
		optionListView.setAdapter(quantityAdapter);
		quantityPopup = new PopupWindow(v, (int) wide,  
				ViewGroup.LayoutParams.WRAP_CONTENT);
		optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Object obj = parent.getAdapter().getItem(position);
				if (obj instanceof CardOption)
				{
					CardOption cardOption = (CardOption) obj;
					// A chosen option replaces the quantity, totals and ticket text through
					// showSelectedOption; the popup closes whether or not the item was an option.
					selectedQuantity = cardOption.getQuantity();
					if (chooseQuantityButton.getTag() instanceof MonthCard)
					{
						MonthCard card = (MonthCard) chooseQuantityButton
								.getTag();
						showSelectedOption(card, cardOption);
					}
				}
				if (quantityPopup != null)
				{
					quantityPopup.dismiss();
				}
			}
		});
		optionListView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Consumes ACTION_MOVE so the list does not scroll or drag; other touch events
				// still reach the item click handling.
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
			 
		});
		quantityPopup.setFocusable(true);
		quantityPopup.setOutsideTouchable(true);
		// A non-null background drawable lets outside touches dismiss the popup on older platform
		// releases.
		quantityPopup.setBackgroundDrawable(new BitmapDrawable(null, (Bitmap)null));
		quantityPopup.showAsDropDown(parentView, 0, 0);
	}

	/**
	 * Empty payment callbacks: the shop shows nothing and reloads nothing after an order outcome.
	 */
	@Override
	public void onOrderFailed(String msg)
	{
	}

	@Override
	public void onOrderSubmitted()
	{
	}

	@Override
	public void onCancel()
	{
	}

	@Override
	public void onFinish()
	{
	}
	
	/**
	 * The first call posts a refresh 200 ms later. The flag is set at once, so further calls
	 * within that delay post nothing.
	 */
	@Override
	public void onLoadData()
	{
		super.onLoadData();
		if (!lazyLoadDone)
		{
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					onRefresh();
				}
			}, 200);
			lazyLoadDone = true;
		}
	}

	@Override
	public void onRefresh()
	{
		loadAllData();
	}
	
	/**
	 * Starts both requests back to back; each sets its own loading flag before its reply can
	 * arrive.
	 */
	private void loadAllData(){
		loadCardList();
		loadBenefits();
	}
	
	/**
	 * 两个请求都结束后停止下拉刷新
	 */
	private void finishRefreshIfIdle(){
		// Stops the spinner only when both flags are clear and the view still exists. For example,
		// if the game list returns first, the offers flag is still set and the spinner keeps
		// going.
		if((null != getActivity()) && (getView() != null) && !isLoadingBenefits && !isLoadingCards){
			refreshLayout.setRefreshing(false);
		}
	}
	
	/**
	 * Runs the same load as onRefresh, outside the refresh listener interface.
	 */
	public void onRefresh2()
	{
		loadAllData();
	}
	
	@Override
	public void onClick(View v)
	{
		// Taps that arrive too soon after the last one are dropped before any handling.
		if (!com.cw.gamebox.common.ClickGuard.isClickAllowed())
		{
			return;
		}
		Object tag = v.getTag();
		// 点击购买
		if (v.getId() == R.id.item_buy_btn)
		{
			UserAccount account = GameBoxApplication.getUserAccount();
			// A logged-out session or a missing account goes to login, which is passed the static
			// ticketGameRegion.
			if (UserSession.isLoggedOut(getActivity())
					|| (account == null))
			{
				GameBoxApplication.showToast(R.string.tips_please_login);
				LoginActivity.start(getActivity(), ticketGameRegion);
			} else
			{
				MonthCard monthCard=null;
				// The loop condition also guards against cardList being null before the offers
				// have loaded.
				for (int i = 0; cardList != null && i < cardList.size(); i++)
				{
					if (selectedCardId == cardList.get(i).getId())
					{
						monthCard = cardList.get(i);
						break;
					}
				}
				if(monthCard==null)
				{
					GameBoxApplication.showToast("数据异常");
					return;
				}else{
					// A null VIP level counts as 0. For example, a V2 user and a card limit of 3
					// get the toast and no payment.
					Integer curVipLevel = account.getVipLevel() != null ? account
							.getVipLevel() : 0;
					if(curVipLevel < monthCard.getVipLimit())
					{
						GameBoxApplication.showToast(
								"该周月卡仅限V"+monthCard.getVipLimit()+"及以上用户可购买，请再接再厉哦！");
						return;
					}
				}
				if (selectedCardOption != null)
				{
					// Checks run in a fixed order: phone binding, then certification, then game
					// support, then payment. While the phone dialog is up, certification is not
					// checked here; the dialog's skip button runs it.
					if(!checkBindPhone(account)&&!checkCertification(account)){
					if (checkGameSupport())
					{
						Activity activity = getActivity();
						if (activity instanceof WeekMonthCardTabActivity)
						{
							((WeekMonthCardTabActivity) activity)
									.requestPay(this, selectedCardOption
											.getPrice(), 0, 2, selectedCardOption.getProductId(),argumentRegionCode);
						}
						}
					}
				} else 
				{
					GameBoxApplication.showToast("数据异常");
					return;
				}
			}
		}
		// 点击选择份数
		else if (v.getId() == R.id.btn_choose_quantity)
		{
			showQuantityPopup(v);
		} 
		// 点击选择卡
		else if ((v.getId() == R.id.item_week_month_card_layout_1
				|| v.getId() == R.id.item_week_month_card_layout_2
				|| v.getId() == R.id.item_week_month_card_layout_3 || v
				.getId() == R.id.item_week_month_card_layout_4)
				&& tag instanceof MonthCard)
		{ 
			MonthCard card = (MonthCard) tag;
			// Tapping the card that is already selected changes nothing, which keeps its chosen
			// quantity.
			if (selectedCardId != card.getId())
			{
				selectedCardId = card.getId();
				updateCardSelection();
			}
		}
		 
	}
  
}
