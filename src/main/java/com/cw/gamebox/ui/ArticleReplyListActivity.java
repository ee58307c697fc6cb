/*
 * Shows one article comment as a list header with its replies below, pages more replies in over
 * HTTP, and lets the user like, reply to, delete or report both the comment and each reply. The
 * static launchers put the article id, the comment or its id, and an optional reply id into the
 * intent. onCreate reads these, binds the header, and then either reloads the first page through
 * requestReplies or fetches a single reply thread through requestReplyById. Both requests end in
 * handleReplies, which merges the returned list, lifts a matching first entry into the header
 * comment, and keeps lastReplyId as the cursor for the next page. The flags requesting,
 * refreshing, loadingMore, noMoreReplies and headerLoaded are shared by the click, scroll and
 * response handlers and decide which request may start.
 */
package com.cw.gamebox.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.adapter.ReplyListAdapter;
import app.net.http.ErrorCodes;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.SpannableUtils;
import com.cw.gamebox.common.TextColorSpan;
import com.cw.gamebox.common.TimeUtil;
import com.cw.gamebox.common.TimeUtil.TimeBiggerThanNowException;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.listener.ReplyItemListener;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.ArticleComment;
import com.cw.gamebox.model.ArticleReply;
import com.cw.gamebox.ui.report.ArticleActions;
import com.cw.gamebox.ui.dialog.ArticleCommentDialog;
import com.cw.gamebox.ui.dialog.ReportDialog;
import com.cw.gamebox.ui.dialog.TipsDialog;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the adapter's reply actions, the comment dialog's publish callbacks and
 * pull-to-refresh, so the adapter, the dialog and the refresh layout all call back into this
 * instance.
 */
public class ArticleReplyListActivity extends BaseActivity2
		implements ReplyListAdapter.ReplyActionListener, ArticleCommentDialog.CommentListener,
        SwipeRefreshLayout.OnRefreshListener {

	private SwipeRefreshLayout refreshLayout;
	private ListView replyList;
	/**
	 * The inflated list footer holds the load-more text and arrow and also a preview row
	 * (footerLine to footerContent), which bindHeader fills after the user publishes a reply.
	 */
	private View footerView;
	private TextView footerText;
	private View footerArrow;
	/**
	 * The inflated list header holds the comment being replied to, its menu popup, and a title bar
	 * with the sort and check-all buttons.
	 */
	private View headerView;

	private View footerLine;
	private View footerLayout;
	private ImageView footerAvatar;
	private TextView footerNickname;
	private TextView footerTime;
	private TextView footerParentReply;
	private TextView footerContent;

	private View headerLayout;
	private ImageView headerAvatar;
	private TextView headerNickname;
	private TextView headerVipLevel;
	private TextView headerTime;
	private TextView headerOriginal;
	private TextView headerContent;
	private TextView likeCountView;
	private TextView replyCountView;
	private ImageView menuIcon;
	/**
	 * Popup inside the header. Its label switches between report and delete depending on whether
	 * the signed-in user wrote the comment.
	 */
	private TextView reportPopup;
	private View titleLayout;
	private TextView titleText;
	private TextView sortButtonText;
	private View sortButtonIcon;
	private View checkAllButton;

	private ReplyListAdapter replyAdapter;
	private UniversalTwoHorBtnDialog certDialog;
	private UniversalTwoHorBtnDialog bindPhoneDialog;

	/**
	 * Static so a caller can register it through setItemListener before this activity exists. It
	 * receives the reply or comment after a successful like, and onDestroy clears it.
	 */
	private static ReplyItemListener itemListener;
	/**
	 * Receives each onReplyPublished forwarded from this screen. onDestroy clears it.
	 */
	private static ArticleCommentDialog.CommentListener commentListener;
	
	private long articleId = 0;
	/**
	 * Non-zero only when launched through startWithReplyId. It makes onCreate request the single
	 * thread and puts the header into check-all mode.
	 */
	private int replyId = 0;
	/**
	 * Sent as the "sort" parameter. It is always "ASC" or "DESC" and is toggled by the sort button
	 * in the header.
	 */
	private String sortOrder = "ASC";
	/**
	 * Region from the intent, sent with list and like requests. responseRegionCode is overwritten
	 * by the region of each list response and is used for navigation, dialogs and delete.
	 */
	private String regionCode = "0";
	private String responseRegionCode = "0";
	/**
	 * Id of the last entry in replies after each handleReplies, sent as the "replyid" cursor for
	 * LOADMORE. A value of 0 means nothing has loaded yet, so loadNextPage and the footer tap
	 * refuse to page.
	 */
	private int lastReplyId = 0;
	/**
	 * Header comment, taken from the intent or a blank instance whose id comes from the extras.
	 * handleReplies may overwrite its fields from the first list entry.
	 */
	private ArticleComment commentInfo = null;
	/**
	 * Same list instance the adapter was built with. It is mutated in place and followed by
	 * notifyDataSetChanged, so it must not be reassigned.
	 */
	private List<ArticleReply> replies = new ArrayList<>();
	
	/**
	 * True from reloadReplies or the thread request in onCreate until the response arrives.
	 * finishRefresh stops the spinner only while this is false.
	 */
	private boolean refreshing = false;
	private boolean loadingMore = false;
	/**
	 * Set once a page returns fewer entries than the server's max count. It stops scroll paging
	 * and footer-tap paging.
	 */
	private boolean noMoreReplies = false;
	/**
	 * Becomes true only in onReplyPublished and is reset by reloadReplies. It shows the footer
	 * preview row and makes onScroll stop auto-paging, leaving the footer tap as the paging
	 * trigger.
	 */
	private boolean headerLoaded = false;
	/**
	 * Guards against overlapping list requests. While it is true, requestReplies and
	 * requestReplyById return without sending anything, and reloadReplies and the sort button back
	 * off.
	 */
	private boolean requesting = false;

	private TipsDialog tipsDialog = null;
	private ReportDialog reportDialog = null;

	/**
	 * Set by every launcher when the caller is an EssayInfoActivity. The header's original-article
	 * link then refreshes this screen instead of opening the article again.
	 */
	public static EssayInfoActivity essayActivity;
	private ArticleCommentDialog commentDialog = null;
	
	/**
	 * Shared by every clickable header view. It first toggles the popup: any click while the popup
	 * is hidden closes adapter popups, and only the menu icon then shows reportPopup. Any click
	 * while the popup is visible hides it. After that it dispatches on the view id.
	 */
	private View.OnClickListener headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!ClickGuard.isClickAllowed()) { // 防止快速重复点击
				return;
			}

			UserAccount account = GameBoxApplication.getUserAccount();
			if (reportPopup != null) {
				if (reportPopup.getVisibility() != View.VISIBLE) {
					if (replyAdapter != null) {
						replyAdapter.hidePopup(replyList);
					}
					if (view.getId() == R.id.item_comment_menu) {
						// The delete label appears only for a signed-in account whose user id
						// equals the comment author's. Every other case, logged out included,
						// shows report.
						if (UserSession.isLoggedOut(ArticleReplyListActivity.this) || account == null) {
							reportPopup.setText(R.string.string_report);
							reportPopup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_report_popup, 0, 0, 0);
						} else {
							if (account.getUserId() == commentInfo.getUserId()) {
								reportPopup.setText("删除");
								reportPopup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_popup, 0, 0, 0);
							} else {
								reportPopup.setText(R.string.string_report);
								reportPopup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_report_popup, 0, 0, 0);
							}
						}
						reportPopup.setVisibility(View.VISIBLE);
					}
				} else {
					reportPopup.setVisibility(View.GONE);
				}
			}

			if ((view.getId() == R.id.item_title_btn_txt || view.getId() == R.id.item_title_btn_ic) && !requesting) {
				// Flipping the order reloads from the first page so the cursor matches the new
				// sort. It waits until a pending page has come back.
				if (sortOrder.equals("ASC")) {
					// Ignored while a request is pending, so sortOrder never changes under an
					// in-flight page whose cursor was built for the old order.
					sortOrder = "DESC";
					sortButtonText.setText("讨论倒序");
				} else {
					sortOrder = "ASC";
					sortButtonText.setText("讨论正序");
				}
				// Shows the spinner at once. finishRefresh hides it when the REFRESH response's
				// finishRequest runs.
				refreshLayout.setRefreshing(true);
				reloadReplies();
			}  else if (view.getId() == R.id.item_title_btn_check_all) {
				// Check-all reloads with cursor 0, so the paged list replaces the single thread
				// that requestReplyById loaded.
				refreshLayout.setRefreshing(true);
				reloadReplies();
			}  else if (view.getId() == R.id.item_icon ||
					view.getId() == R.id.item_nickname) {
				if (commentInfo != null) {
					UserHomepageActivity.launch(ArticleReplyListActivity.this, commentInfo.getUserId(), responseRegionCode);
				}
			}  else if (view.getId() == R.id.item_reply_btn) {
				showCommentDialog(articleId, null);
				reportPopup.setVisibility(View.GONE);
			}  else if (view.getId() == R.id.item_like_btn) {
				if (commentInfo != null) {
					if (UserSession.isLoggedOut(ArticleReplyListActivity.this)) {
						GameBoxApplication.showToast(R.string.tips_please_login);
						LoginActivity.start(ArticleReplyListActivity.this, responseRegionCode);
					} else {
						// Sends cancel 1 when the comment is already liked and 0 otherwise. The
						// local count and icon change only in likeComment's success callback.
						likeComment(commentInfo.getId(), articleId, commentInfo.isLiked() ? 1 : 0);
					}
				}
			} else if (view.getId() == R.id.item_report_popup) {
				if (UserSession.isLoggedOut(ArticleReplyListActivity.this) || account == null) {
					GameBoxApplication.showToast(R.string.tips_please_login);
					LoginActivity.start(ArticleReplyListActivity.this, responseRegionCode);
				} else {

					// The author gets a confirmation that deletes with type 1, which means the
					// header comment. Anyone else gets the ReportDialog with kind 2 and the
					// comment id; replies use kind 3 in onReplyMenuClick.
					if (account.getUserId() == commentInfo.getUserId()) {
						if (tipsDialog != null && tipsDialog.isShowing()) {
							tipsDialog.dismiss();
						}
						// Dismisses and replaces any delete prompt already showing, so only one
						// confirmation is open at a time.
						tipsDialog = null;
						tipsDialog = new TipsDialog(ArticleReplyListActivity.this,
								getString(R.string.tips_title),
								"是否删除该评论？",
								getString(R.string.string_submit),
								new TipsDialog.TipsDialogListener() {
									@Override
									public void onConfirm(Dialog dialog) {
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
										}
										deleteReply(commentInfo.getId(), 1);
									}

									@Override
									public void onCancel(Dialog dialog) {
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
										}
									}
								});
						tipsDialog.show();
					} else {
						// 弹出举报框
						if (reportDialog == null) {
							reportDialog = new ReportDialog(ArticleReplyListActivity.this);
						}
						reportDialog.showWithReasons(2, commentInfo.getId(), GameBoxApplication.getInstance().getReportReasons(), responseRegionCode);
					}
				}
			} else if (view.getId() == R.id.item_vip_level) {
				VipCenterActivity.start(ArticleReplyListActivity.this, responseRegionCode);
			}else if (view.getId() == R.id.item_layout) {
				// Tapping the header body closes both the header popup and any adapter popup.
				if (reportPopup != null) {
					replyAdapter.hidePopup(replyList);
					reportPopup.setVisibility(View.GONE);
				}
			}else if (view.getId() == R.id.item_original) {
				// When launched from EssayInfoActivity this only runs onRefresh, that is
				// reloadReplies. Otherwise it opens the article by id.
				if (essayActivity != null) {
					onRefresh();
				} else {
					EssayInfoActivity.openById(ArticleReplyListActivity.this, articleId, responseRegionCode);
				}
			}
		}
	};

	/**
	 * Handles the footer text tap, the manual load-more. It swaps the text to loading and hides
	 * the arrow before loadNextPage sends the LOADMORE request.
	 */
	private View.OnClickListener footerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!ClickGuard.isClickAllowed()) { // 防止快速重复点击
				return;
			}

			if (view.getId() == R.id.footer_loading_txt) {
				// Refuses while any load is running, when the end was reached, and before
				// headerLoaded is set, which is the case in which onScroll has stopped
				// auto-paging.
				if (loadingMore || refreshing || noMoreReplies || !headerLoaded) {
					return;
				}
				if (lastReplyId == 0) {
					return;
				}
				footerText.setText(R.string.string_footer_loading);
				footerArrow.setVisibility(View.GONE);
				loadNextPage();
			}
		}
	};

	public static void setItemListener(ReplyItemListener listener) {
		itemListener = listener;
	}
	
	public static void setCommentListener(ArticleCommentDialog.CommentListener listener) {
		commentListener = listener;
	}

	/**
	 * Passes the whole comment as a Serializable extra so the header can render before any network
	 * response.
	 */
	public static void startWithCommentInfo(Context context, long articleId, ArticleComment commentInfo, String regionCode) {
		if(context instanceof EssayInfoActivity) {
			essayActivity = (EssayInfoActivity)context;
		}
		Intent intent = new Intent(context, ArticleReplyListActivity.class);
		intent.putExtra("articleidkey", articleId);
		intent.putExtra("articlecommentinfokey", commentInfo);
		intent.putExtra("regioncode", regionCode);
		context.startActivity(intent);
	}

	/**
	 * Passes only the comment id. onCreate builds an empty ArticleComment with that id, and
	 * handleReplies fills the header once the first entry matches.
	 */
	public static void startWithCommentId(Context context, long articleId, int commentId, String regionCode) {
		if(context instanceof EssayInfoActivity) {
			essayActivity = (EssayInfoActivity)context;
		}
		Intent intent = new Intent(context, ArticleReplyListActivity.class);
		intent.putExtra("articleidkey", articleId);
		intent.putExtra("articlecommentidkey", commentId);
		intent.putExtra("regioncode", regionCode);
		context.startActivity(intent);
	}

	/**
	 * Adds a reply id, which makes onCreate load that thread through the reply-detail request,
	 * hide the footer text and show check-all instead of sort.
	 */
	public static void startWithReplyId(Context context, long articleId, int commentId, int replyId, String regionCode) {
		if(context instanceof EssayInfoActivity) {
			essayActivity = (EssayInfoActivity)context;
		}
		Intent intent = new Intent(context, ArticleReplyListActivity.class);
		intent.putExtra("articleidkey", articleId);
		intent.putExtra("articlecommentidkey", commentId);
		intent.putExtra("articlereplyidkey", replyId);
		intent.putExtra("regioncode", regionCode);
		context.startActivity(intent);
	}

	/**
	 * Empty. This screen builds its views in initViews and loads its data at the end of onCreate.
	 */
	protected void onInitViews() {

	}

	protected void onLoadData() {

	}

	protected void onPrepareLayout() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initViews must run after setContentView and before the extras are read, because
		// bindCommentHeader below writes into the header views it creates.
		setContentView(R.layout.activity_article_reply_list);

		setPageId("59");
		setCloseButtonVisibility(View.GONE);
		setBackIcon(R.drawable.ic_back);
		setRightButtonVisibility(View.GONE);
		setSecondRightButtonVisibility(View.GONE);
		// The right button ends up visible with a reply-to-author label. Its click goes through
		// onRightButtonClick to a reply on the main comment.
		setRightButtonVisibility(View.VISIBLE);
		setRightText("回复楼主");
		setTitle(R.string.string_reply);
		
		initViews();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("regioncode")) {
	    		// A missing or null region keeps the default "0".
	    		if (extras.getString("regioncode") != null) {
	    			regionCode = extras.getString("regioncode");
	    		}
	    	}
			if (extras.containsKey("articleidkey")) {
				articleId = extras.getLong("articleidkey");
			}
			if (extras.containsKey("articlecommentinfokey")) {
				commentInfo = (ArticleComment) extras.getSerializable("articlecommentinfokey");
			} else {
				// When no comment object is passed, a blank one is created so the id extra and
				// later getters have an object to work on.
				commentInfo = new ArticleComment();
			}
			if (extras.containsKey("articlecommentidkey")) {
				int commentId = extras.getInt("articlecommentidkey");
				commentInfo.setId(commentId);
			}
			if (extras.containsKey("articlereplyidkey")) {
				replyId = extras.getInt("articlereplyidkey");
			}
		}

		// Footer and header are added before setAdapter, as ListView requires on older platform
		// versions.
		replyList.addFooterView(footerView);
		replyList.addHeaderView(headerView);
		
		if (commentInfo != null) {
			// titleType 0 shows the title and sort buttons for the full list. titleType 1 shows
			// check-all, for a single reply thread.
			if (replyId == 0) {
				bindCommentHeader(commentInfo, 0);
			} else {
				bindCommentHeader(commentInfo, 1);
			}
		}

		replyAdapter = new ReplyListAdapter(replies, regionCode, articleId, this);
		replyList.setAdapter(replyAdapter);
		// A touch scroll hides every popup. onScroll pages automatically near the bottom, but only
		// before headerLoaded is set and when no load is running.
		replyList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				//滑动列表自动隐藏
				if (i == SCROLL_STATE_TOUCH_SCROLL) {
					if(reportPopup != null){reportPopup.setVisibility(View.GONE);}
					replyAdapter.hidePopup(absListView);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (loadingMore || refreshing || noMoreReplies) {
					return;
				}
				if (headerLoaded) {
					return;
				}
				if (totalItemCount == 1) {
					return;
				}
				// Counts the items below the visible window. For example, 30 items with first 20
				// and 8 visible leaves 2, which is under 5, so the next page is requested.
				int count = totalItemCount - firstVisibleItem - visibleItemCount;
				if (count < 5) {
					// Without a cursor from a previous page there is nothing to continue from.
					if (lastReplyId == 0) {
						return;
					}
					loadNextPage();
				}
			}
		});

		showLoading();

		refreshLayout.setRefreshing(true); //第一次进入页面的时候
		if (replyId == 0) {
			reloadReplies();
		} else {
			// Thread mode sets refreshing itself because requestReplyById does not. Its
			// finishRequest clears the flag and calls finishRefresh.
			footerText.setVisibility(View.INVISIBLE);
			refreshing = true;
			replies.clear();
			requestReplyById(replyId);
			replyAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 11001 comes back from the certification screen and 11002 from phone binding, as launched
		// in checkCertification and checkBindPhone. On success the blocking dialog is dismissed
		// and nulled, so the next showCommentDialog checks the account again.
		if (11001 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				if (certDialog != null && certDialog.isShowing()) {
					certDialog.dismiss();
					certDialog = null;
				}
			}
		} else if (11002 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
					bindPhoneDialog.dismiss();
					bindPhoneDialog = null;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Clears the static references set by the launchers and setters so they do not keep
		// pointing at this finished screen.
		itemListener = null;
		commentListener = null;
		essayActivity = null;
		super.onDestroy();
	}

	@Override
	protected void onBackClick() {
		if (!ClickGuard.isClickAllowed()) { // 防止快速重复点击
			return;
		}

		closePage();
	}

	@Override
	protected void onRightButtonClick() {
		if (!ClickGuard.isClickAllowed()) { // 防止快速重复点击
			return;
		}
		// Opens a reply to the main comment (reply null) and closes the header popup.
		showCommentDialog(articleId, null);
		reportPopup.setVisibility(View.GONE);
	}

	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

		replyList = (ListView) findView(R.id.article_reply_list);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Header and footer are inflated with no parent because the ListView adds them itself.
		footerView = inflater.inflate(R.layout.footer_reply_list_loading, null);
		footerText = (TextView) footerView.findViewById(R.id.footer_loading_txt);
		footerArrow = footerView.findViewById(R.id.footer_load_more_arrow);

		footerLine = footerView.findViewById(R.id.item_line);
		footerLayout = footerView.findViewById(R.id.item_layout);
		footerAvatar = (ImageView) footerView.findViewById(R.id.item_icon);
		footerNickname = (TextView) footerView.findViewById(R.id.item_nickname);
		footerTime = (TextView) footerView.findViewById(R.id.item_time);
		footerParentReply = (TextView) footerView.findViewById(R.id.item_parent_reply);
		footerContent = (TextView) footerView.findViewById(R.id.item_reply_content);

		footerText.setOnClickListener(footerClickListener);
		
		headerView = inflater.inflate(R.layout.list_item_article_comment_reply_header, null);
		headerLayout = headerView.findViewById(R.id.item_layout);
		headerAvatar = (ImageView) headerView.findViewById(R.id.item_icon);
		headerNickname = (TextView) headerView.findViewById(R.id.item_nickname);
		headerVipLevel = (TextView) headerView.findViewById(R.id.item_vip_level);
		headerTime = (TextView) headerView.findViewById(R.id.item_time);
		headerOriginal = (TextView) headerView.findViewById(R.id.item_original);
		headerContent = (TextView) headerView.findViewById(R.id.item_comment_content);
		likeCountView = (TextView) headerView.findViewById(R.id.item_like_btn);
		replyCountView = (TextView) headerView.findViewById(R.id.item_reply_btn);
		menuIcon = (ImageView) headerView.findViewById(R.id.item_comment_menu);
		reportPopup = (TextView) headerView.findViewById(R.id.item_report_popup);

		titleLayout = headerView.findViewById(R.id.item_title_layout);
		titleText = (TextView) headerView.findViewById(R.id.item_title_txt);
		sortButtonText = (TextView) headerView.findViewById(R.id.item_title_btn_txt);
		sortButtonIcon = headerView.findViewById(R.id.item_title_btn_ic);
		checkAllButton = headerView.findViewById(R.id.item_title_btn_check_all);

		// Makes the sort label match the initial sortOrder.
		if (sortOrder.equals("ASC")) {
			sortButtonText.setText("讨论正序");
		} else {
			sortButtonText.setText("讨论倒序");
		}

		headerAvatar.setOnClickListener(headerClickListener);
		headerNickname.setOnClickListener(headerClickListener);
        headerVipLevel.setOnClickListener(headerClickListener);
		likeCountView.setOnClickListener(headerClickListener);
		replyCountView.setOnClickListener(headerClickListener);
		headerLayout.setOnClickListener(headerClickListener);

		menuIcon.setOnClickListener(headerClickListener);
		reportPopup.setOnClickListener(headerClickListener);
		
		sortButtonText.setOnClickListener(headerClickListener);
		sortButtonIcon.setOnClickListener(headerClickListener);
		checkAllButton.setOnClickListener(headerClickListener);

		headerOriginal.setOnClickListener(headerClickListener);
	}

	/**
	 * Fills the header from a comment. titleType 0 or 1 switches the title bar as in onCreate, and
	 * any other value, such as the -1 from likeComment, leaves it as it is.
	 */
	private void bindCommentHeader(ArticleComment commentInfo, int titleType) {
		if (commentInfo == null) {
			return;
		}
		if (!TextUtils.isEmpty(commentInfo.getAvatar())) {
			// With no network the avatar request is skipped and the view keeps its current image.
			if (NetworkUtils.isAvailable(this)) {
				Glide.with(this).asBitmap()
						.load(commentInfo.getAvatar())
						.placeholder(R.drawable.ic_mine_head_default)
						.error(R.drawable.ic_mine_head_default)
						.fallback(R.drawable.ic_mine_head_default)
						.apply(RequestOptions.circleCropTransform())
						.into(headerAvatar);
			}
		} else {
			headerAvatar.setImageResource(R.drawable.ic_mine_head_default);
		}
		if (!TextUtils.isEmpty(commentInfo.getNickname())) {
			headerNickname.setText(commentInfo.getNickname());
		} else {
			headerNickname.setText(R.string.string_nickname_not_set);
		}
		if (commentInfo.getVipLevel() != null) {
			headerVipLevel.setVisibility(View.VISIBLE);
			headerVipLevel.setText("V"+commentInfo.getVipLevel());
			// The badge background is picked by threshold: 13 and up, 9 to 12, 5 to 8, 1 to 4,
			// else level 0. Level 10 gets bg_vip_level_9, for example.
			if(commentInfo.getVipLevel() >= 13){
				headerVipLevel.setBackgroundResource(R.drawable.bg_vip_level_13);
			}else if(commentInfo.getVipLevel() >= 9){
				headerVipLevel.setBackgroundResource(R.drawable.bg_vip_level_9);
			}else if(commentInfo.getVipLevel() >= 5){
				headerVipLevel.setBackgroundResource(R.drawable.bg_vip_level_5);
			}else if(commentInfo.getVipLevel() >= 1){
				headerVipLevel.setBackgroundResource(R.drawable.bg_vip_level_1);
			}else{
				headerVipLevel.setBackgroundResource(R.drawable.bg_vip_level_0);
			}
		} else {
			headerVipLevel.setVisibility(View.GONE);
		}
		String likeCountStr = "";
		// Counts over 999 are capped, so 1200 shows as "999+" while 42 shows as "42".
		if(commentInfo.getLikeCount() > 999){
			likeCountStr += "999+";
		}else{
			likeCountStr += commentInfo.getLikeCount() + "";
		}
		likeCountView.setText(likeCountStr);
		String replyCountStr = "";
		if(commentInfo.getReplyCount() > 999){
			replyCountStr = "999+";
		}else{
			replyCountStr += commentInfo.getReplyCount() + "";
		}
		replyCountView.setText(replyCountStr);
		if (!TextUtils.isEmpty(commentInfo.getTime())) {
			try {
				// If the time cannot be parsed or lies after now, the raw server string is shown
				// instead.
				headerTime.setText(TimeUtil.formatTime(commentInfo.getTime(), "yyyy-MM-dd HH:mm:ss"));
			} catch (TimeBiggerThanNowException | ParseException e) {
				headerTime.setText(commentInfo.getTime());
			}
		} else {
			headerTime.setText("");
		}
		headerContent.setText(!TextUtils.isEmpty(commentInfo.getContent()) ? commentInfo.getContent() : "");
		if (commentInfo.isLiked()) {
			likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_article_goods_s, 0, 0, 0);
			likeCountView.setTextColor(getResources().getColor(R.color.public_color_yellow));
		} else {
			likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_article_goods_n, 0, 0, 0);
			likeCountView.setTextColor(getResources().getColor(R.color.public_color_gray_1));
		}

		//用户登录后
		UserAccount account = GameBoxApplication.getUserAccount();
		// Same delete-or-report rule as the header menu click, applied again because the author id
		// may have changed from the list response.
		if (UserSession.isLoggedOut(this) || account == null) {
			reportPopup.setText(R.string.string_report);
			reportPopup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_report_popup, 0, 0, 0);
		} else {
			if (account.getUserId() == commentInfo.getUserId()) {
				reportPopup.setText("删除");
				reportPopup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_popup, 0, 0, 0);
			} else {
				reportPopup.setText(R.string.string_report);
				reportPopup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_report_popup, 0, 0, 0);
			}
		}

		if (titleType == 0) {
			titleText.setVisibility(View.VISIBLE);
			sortButtonText.setVisibility(View.VISIBLE);
			sortButtonIcon.setVisibility(View.VISIBLE);
			checkAllButton.setVisibility(View.GONE);
		} else if (titleType == 1) {
			titleText.setVisibility(View.GONE);
			sortButtonText.setVisibility(View.GONE);
			sortButtonIcon.setVisibility(View.GONE);
			checkAllButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Restarts from the first page. It hides the footer text, clears headerLoaded and the preview
	 * row through bindHeader, marks refreshing, empties replies, and requests with cursor 0. The
	 * adapter is notified at once so the list shows empty while waiting.
	 */
	private void reloadReplies() {
		// While another request is pending the refresh would be dropped, so the list is kept.
		if (requesting) {
			// Because finishRefresh acts only when refreshing is false, a pull during a load-more
			// stops its spinner at once, while a pull during a refresh keeps spinning until that
			// refresh ends.
			finishRefresh();
			return;
		}
		footerText.setVisibility(View.INVISIBLE);
		headerLoaded = false;
		bindHeader(0, null);
		refreshing = true;
		replies.clear();
		requestReplies(commentInfo.getId(), 0, sortOrder, LoadType.REFRESH);
		replyAdapter.notifyDataSetChanged();
	}
	
	private void loadMore(int lastReplyId) {
		// The flag is set before the request so onScroll and the footer tap cannot start a second
		// page meanwhile.
		loadingMore = true;
		requestReplies(commentInfo.getId(), lastReplyId, sortOrder, LoadType.LOADMORE);
	}
	
	private void stopLoadMoreRefresh() {
		// Called from finishRequest after loadingMore has been reset, so it stops the spinner.
		if (!loadingMore) {
		    refreshLayout.setRefreshing(false);
		}
	}
	
	private void finishRefresh() {
		if (!refreshing) {
            refreshLayout.setRefreshing(false);
			hideLoading();
		}
	}
	
	/**
	 * Type 0 merges a paged list response; type 1 replaces the list with one reply thread. A
	 * response without a list changes nothing, and the request flags were already reset by
	 * finishRequest.
	 */
	private void handleReplies(GameListResponse.ReplyList response, int type) {
		if (response == null || response.getList() == null || response.getList().getList() == null) {
			return;
		}
		if (type == 0) {
			footerView.setVisibility(View.VISIBLE);
			List<ArticleReply> replyList = response.getList().getList();
			if (response.getList().getLoadType().equals(LoadType.LOADMORE)) {
				// A short page means the end. With a max count of 20, for example, 12 returned
				// entries set noMoreReplies while 20 leave it false.
				noMoreReplies = replyList.size() < response.getList().getMaxCount() ? true : false;
				replies.addAll(replyList);
			} else if (response.getList().getLoadType().equals(LoadType.REFRESH)) {
				// In a short refresh page, noMoreReplies is set only if replies is empty, which is
				// the case after reloadReplies cleared it. A full page clears the list again and
				// resets noMoreReplies. The page is then inserted at the front.
				if (replyList.size() < response.getList().getMaxCount()) {
					if (replies.size() == 0) {
						noMoreReplies = true;
					}
				} else {
					replies.clear();
					if (replies.size() == 0) {
						noMoreReplies = false;
					}
				}
				replies.addAll(0, replyList);
			}
			footerText.setText(noMoreReplies ? R.string.string_footer_no_more : R.string.string_footer_loading);
			if (replies.size() > 0) {
				// The cursor is the id of the last entry and is read before the header entry below
				// may be removed.
				this.lastReplyId = replies.get(replies.size() - 1).getId();
			} else {
				// An empty list replaces the footer text with the no-data message.
				footerText.setText(R.string.string_footer_no_date);
			}

			if (replies.size() > 0) {
				ArticleReply firstReply = replies.get(0);
				// The first entry is the comment itself when its id equals commentInfo's, or when
				// commentInfo has no id yet. Its fields are copied into the header and the entry
				// is dropped from replies, so it does not show twice.
				if (commentInfo.getId() == firstReply.getId() || commentInfo.getId() == 0) {
					commentInfo.setId(firstReply.getId());
					commentInfo.setContent(firstReply.getContent());
					commentInfo.setTime(firstReply.getTime());
					commentInfo.setLikeCount(firstReply.getLikeCount());
					commentInfo.setLiked(firstReply.isLiked());
					commentInfo.setUserId(firstReply.getUserId());
					commentInfo.setAvatar(firstReply.getAvatar());
					commentInfo.setNickname(firstReply.getNickname());
					replies.remove(0);
					bindCommentHeader(commentInfo, type);
				}
			}
			replyAdapter.notifyDataSetChanged();
		} else if (type == 1) {
			// Thread mode hides the footer and replaces the whole list, leaving noMoreReplies and
			// lastReplyId unchanged.
			footerView.setVisibility(View.GONE);
			replies.clear();
			List<ArticleReply> replyList = response.getList().getList();
			replies.addAll(replyList);
			if (replies.size() > 0) {
				ArticleReply firstReply = replies.get(0);
				if (commentInfo.getId() == firstReply.getId() || commentInfo.getId() == 0) {
					commentInfo.setId(firstReply.getId());
					commentInfo.setContent(firstReply.getContent());
					commentInfo.setTime(firstReply.getTime());
					commentInfo.setLikeCount(firstReply.getLikeCount());
					commentInfo.setLiked(firstReply.isLiked());
					commentInfo.setUserId(firstReply.getUserId());
					commentInfo.setAvatar(firstReply.getAvatar());
					commentInfo.setNickname(firstReply.getNickname());
					replies.remove(0);
					bindCommentHeader(commentInfo, type);
				}
			}
			replyAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sends one page request for the comment. replyId is the cursor (0 for the first page) and
	 * actionType decides which flags finishRequest resets. Both callbacks call finishRequest
	 * first, so the flags are released even on failure or an unparseable response.
	 */
	private void requestReplies(int commentId, int replyId, String sorted, final LoadType actionType) {
		if (requesting) {
			return;
		}
		requesting = true;
		Map<String, String> params = new HashMap<>();
		params.put("regioncode", regionCode);
		params.put("comid", Integer.toString(commentId));
		params.put("replyid", Integer.toString(replyId));
		params.put("actiontype", Integer.toString(actionType.value));
		params.put("maxcount", "0");
		params.put("sort", sorted);

		HttpClient.request(this, ApiUrls.REPLY_LIST, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object response, String region) {
				finishRequest();
				// Later navigation, dialogs and delete use the region the server answered with.
				responseRegionCode = region;
				if (response instanceof JSONObject) {
					JSONObject object = (JSONObject)response;
					GameListResponse.ReplyList replyResponse = new GameListResponse.ReplyList(object);
					handleReplies(replyResponse, 0);
				}
			}

			@Override
			public void onFailure(int httpCode, boolean isFailure, int errorCode, String errorMessage) {
				finishRequest();
				LogUtil.e("ArticleReplyListActivity", errorMessage);
				// Only server messages and a missing network are shown to the user. Other failures
				// are only logged.
				if (errorCode == ErrorCodes.SERVER_MESSAGE) {
					GameBoxApplication.showToast(errorMessage);
				} else if (errorCode == ErrorCodes.NETWORK_UNAVAILABLE) {
					GameBoxApplication.showToast(ErrorCodes.getErrorMessage(errorCode));
				}
			}
			
			private void finishRequest() {
				requesting = false;
				// Undoes the INVISIBLE set by reloadReplies and onCreate once any response
				// arrives.
				footerText.setVisibility(View.VISIBLE);
				if (actionType.equals(LoadType.REFRESH)) {
					refreshing = false;
					finishRefresh();
				} else if (actionType.equals(LoadType.LOADMORE)) {
					loadingMore = false;
					stopLoadMoreRefresh();
				}
			}
		});
	}

	/**
	 * Fetches one reply thread by id and hands it to handleReplies as type 1. Its finishRequest
	 * always clears refreshing, which onCreate set before calling.
	 */
	private void requestReplyById(int replyId) {
		if (requesting) {
			return;
		}
		requesting = true;
		Map<String, String> params = new HashMap<>();
		params.put("regioncode", regionCode);
		params.put("replyid", Integer.toString(replyId));
		HttpClient.request(this, ApiUrls.REPLY_DETAIL, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object response, String region) {
				finishRequest();
				responseRegionCode = region;
				if (response instanceof JSONObject) {
					JSONObject object = (JSONObject)response;
					GameListResponse.ReplyList replyResponse = new GameListResponse.ReplyList(object);
					handleReplies(replyResponse, 1);
				}
			}

			@Override
			public void onFailure(int httpCode, boolean isFailure, int errorCode, String errorMessage) {
				finishRequest();
				LogUtil.e("ArticleReplyListActivity", errorMessage);
				if (errorCode == ErrorCodes.SERVER_MESSAGE) {
					GameBoxApplication.showToast(errorMessage);
				} else if (errorCode == ErrorCodes.NETWORK_UNAVAILABLE) {
					GameBoxApplication.showToast(ErrorCodes.getErrorMessage(errorCode));
				}
			}

			private void finishRequest() {
				requesting = false;
				refreshing = false;
				finishRefresh();
			}
		});
	}

	/**
	 * Likes or unlikes one reply and updates the local copy only on success. With cancel 1 on a
	 * liked reply the count drops (5 becomes 4) and the liked flag clears; in every other case it
	 * rises. The first reply with a matching id is changed and passed to itemListener.
	 */
	private void likeReply(final int id, long articleId, final int cancel) {
		Map<String, String> params = new HashMap<>();
		params.put("articleid", Long.toString(articleId));
		params.put("replyid", Integer.toString(id));
		params.put("cancel", Integer.toString(cancel));
		params.put("regioncode", regionCode);

		HttpClient.request(this, ApiUrls.LIKE_REPLY, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object response, String region) {
				if (replies != null) {
					for (int i = 0; i < replies.size(); i++) {
						ArticleReply reply = replies.get(i);
						if (reply.getId() == id) {
							if (cancel == 1 && reply.isLiked()) {
								reply.setLikeCount(reply.getLikeCount() - 1);
								reply.setLiked(false);
							} else {
								reply.setLikeCount(reply.getLikeCount() + 1);
								reply.setLiked(true);
							}
							if (itemListener != null) {
								itemListener.onReplyChanged(reply);
							}
							break;
						}
					}
				}
				// Runs even when no reply matched, which just redraws the list.
				replyAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int httpCode, boolean isFailure, int errorCode, String errorMessage) {
				LogUtil.e("ArticleReplyListActivity", errorMessage);
				if (isFailure && !TextUtils.isEmpty(errorMessage)) {
					GameBoxApplication.showToast(errorMessage);
				}
			}
		});
	}

	/**
	 * Likes or unlikes the header comment, using the same count rule as likeReply. A new like is
	 * also reported to ArticleActions.
	 */
	private void likeComment(final int commentId, final long articleId, final int cancel) {
		Map<String, String> params = new HashMap<>();
		params.put("articleid", Long.toString(articleId));
		params.put("comid", Integer.toString(commentId));
		params.put("cancel", Integer.toString(cancel));
		params.put("regioncode", regionCode);

		HttpClient.request(this, ApiUrls.LIKE_COMMENT, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object response, String region) {
				if (commentInfo != null) {
					if (cancel == 1 && commentInfo.isLiked()) {
						commentInfo.setLikeCount(commentInfo.getLikeCount() - 1);
						commentInfo.setLiked(false);
					} else {
						commentInfo.setLikeCount(commentInfo.getLikeCount() + 1);
						commentInfo.setLiked(true);

						ArticleActions.onCommentLiked(ArticleReplyListActivity.this, articleId, commentId, regionCode);
					}

					if (itemListener != null) {
						itemListener.onCommentChanged(commentInfo);
					}
				}
				// Rebinds with -1 so the counts and icon update without switching the title bar
				// layout.
				bindCommentHeader(commentInfo, -1);
			}

			@Override
			public void onFailure(int httpCode, boolean isFailure, int errorCode, String errorMessage) {
				LogUtil.e("ArticleReplyListActivity", errorMessage);
				if (isFailure && !TextUtils.isEmpty(errorMessage)) {
					GameBoxApplication.showToast(errorMessage);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Also reached from the original-article link when essayActivity is set.
		reloadReplies();
	}

	public void loadNextPage() {
		// A cursor of 0 means no page has loaded, so the spinner is stopped and nothing is
		// requested.
		if (lastReplyId == 0) {
		    refreshLayout.setRefreshing(false);
		    return;
		}
		loadMore(lastReplyId);
	}

	/**
	 * Deletes the header comment (type 1) or one reply (type 2). Returns early if the activity is
	 * already going away. On success, type 1 reloads the whole list, and type 2 removes the
	 * matching reply locally and decrements commentInfo's reply count. Failures toast only when
	 * isFailure is set.
	 */
	private void deleteReply(final int id, final int type){
		if (isDestroyedOrFinishing()) {return;}
		Map<String, String> map = new HashMap<>();
		map.put("id",Integer.toString(id));
		map.put("type",Integer.toString(type));
		map.put("regioncode",responseRegionCode);

		HttpClient.request(this, ApiUrls.DELETE_COMMENT, map, new ResponseCallback() {

			@Override
			public void onSuccess(Object response, String region) {
				//删除评论
				if(type == 1){
					onRefresh();
					GameBoxApplication.showToast("删除成功");
				}else if(type == 2 && replies != null){
					for (int i = 0; i < replies.size(); i++) {
						ArticleReply reply = replies.get(i);
						if (reply.getId() == id) {
							commentInfo.setReplyCount(commentInfo.getReplyCount()-1);
							replies.remove(i);
							if(replyAdapter != null){
								replyAdapter.notifyDataSetChanged();
							}
							GameBoxApplication.showToast("删除成功");
							return;
						}
					}
				}
			}

			@Override
			public void onFailure(int httpCode, boolean isFailure, int errorCode, String errorMessage) {
				if(isFailure){
					GameBoxApplication.showToast(errorMessage);
				}
			}
		});
	}

	/**
	 * Opens the reply dialog after a login check. The phone-binding and certification checks
	 * return true when they showed, or are still showing, a blocking dialog, and that stops here.
	 * The dialog is created once and reused. Reply id 0 targets the comment itself.
	 */
	private void showCommentDialog(long articleId, ArticleReply reply) {
		if (isDestroyedOrFinishing()) {return;}

		UserAccount account = GameBoxApplication.getUserAccount();
		if (UserSession.isLoggedOut(this) || account == null) {
			GameBoxApplication.showToast(R.string.tips_please_login);
			LoginActivity.start(this, responseRegionCode);
		} else {
			if (checkBindPhone(account, reply) || checkCertification(account, reply)) {
				return;
			}
			if (commentDialog == null) {
				commentDialog = new ArticleCommentDialog(this, this);
				commentDialog.setInitialText(getString(R.string.string_reply));
			}
			if (reply == null) {
				// The hint quotes the target as "@" followed by the nickname, a space and the
				// content.
				commentDialog.setHint("@" + this.commentInfo.getNickname() + " " + this.commentInfo.getContent());
				commentDialog.showForReply(articleId, this.commentInfo.getId(), 0, responseRegionCode);
			} else {
				commentDialog.setHint("@" + reply.getNickname() + " " + reply.getContent());
				commentDialog.showForReply(articleId, this.commentInfo.getId(), reply.getId(), responseRegionCode);
			}
		}
	}

	/**
	 * 判断是否绑定手机
	 * @param account
	 * @return true-显示绑定对话框 or 显示过该对话框 and false-不显示绑定对话框
	 */
	private boolean checkBindPhone(UserAccount account, final ArticleReply reply) {
		if (account == null) {return false;}
		// Prompts only when no phone is bound and the mode is 1 or 2. The mode decides the left
		// button.
		if (!account.isPhoneBound() && (account.getBindPhoneMode() == 1 || account.getBindPhoneMode() == 2)) {
			if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
				return true;
			}

			final int type = account.getBindPhoneMode();
			String leftText = type == 1 ? getString(R.string.string_pass)
					: getString(R.string.string_cancel);
			// Right opens BindingPhoneActivity with request 11002, and the dialog stays open until
			// onActivityResult reports success.
			bindPhoneDialog = new UniversalTwoHorBtnDialog(this, getString(R.string.tips_title), getString(R.string.bindphone_content),getString(R.string.bindphone_ok), leftText,
					new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
						@Override
						public void onDialogRightButtonClick(UniversalTwoHorBtnDialog alertDialog, View btn) {
							if (alertDialog != null && alertDialog.isShowing()) {
								Intent intent = new Intent(ArticleReplyListActivity.this, BindingPhoneActivity.class);
								intent.putExtra("jumpFlag", true);
								startActivityForResult(intent, 11002);
							}
						}
						@Override
						public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog alertDialog, View btn) {
							// Left closes the dialog. Mode 1 (pass) then opens the reply dialog
							// directly, because showCommentDialog already returned; mode 2 only
							// cancels.
							if (bindPhoneDialog.isShowing()) {
								bindPhoneDialog.dismiss();
								bindPhoneDialog = null;
							}
							if (type == 1) {
								if(commentDialog == null){
									commentDialog = new ArticleCommentDialog(ArticleReplyListActivity.this, ArticleReplyListActivity.this);
									commentDialog.setInitialText(getString(R.string.string_reply));
								}
								if (reply == null) {
									commentDialog.setHint("@" + commentInfo.getNickname() + " " + commentInfo.getContent());
									commentDialog.showForReply(articleId, commentInfo.getId(), 0, responseRegionCode);
								} else {
									commentDialog.setHint("@" + reply.getNickname() + " " + reply.getContent());
									commentDialog.showForReply(articleId, commentInfo.getId(), reply.getId(), responseRegionCode);
								}
							}
						}
					});
			bindPhoneDialog.show();
			// Not cancelable, so back cannot dismiss it without choosing a button.
			bindPhoneDialog.setCancelable(false);
			return true;
		}
		return false;
	}

	/**
	 * 判断是否实名认证
	 * @param account
	 * @return true-显示认证对话框 or 显示过该对话框 and false-不显示认证对话框
	 */
	private boolean checkCertification(UserAccount account, final ArticleReply reply) {
		if (account == null) {return false;}
		// Prompts only when the certification state is 0 and the mode is 1 or 2, with the same
		// pass-or-cancel rule as phone binding.
		if ((account.getCertificationState() == 0) && (account.getCertificationMode() == 1 || account.getCertificationMode() == 2)) {
			if (certDialog != null && certDialog.isShowing()) {
				return true;
			}
			final int type = account.getCertificationMode();
			String leftText = type == 1 ? getString(R.string.string_pass)
					: getString(R.string.string_cancel);
			// Right opens UserInfoSetPrivateActivity with request 11001. Left in mode 1 continues
			// to the reply dialog the same way checkBindPhone does.
			certDialog = new UniversalTwoHorBtnDialog (this, getString(R.string.tips_title), getString(R.string.certification_content_comment),getString(R.string.certification_ok_comment), leftText,
					new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
						@Override
						public void onDialogRightButtonClick(UniversalTwoHorBtnDialog alertDialog, View btn) {
							if (alertDialog != null && alertDialog.isShowing()) {
								// 跳转到实名认证的界面
								Intent intent = new Intent(ArticleReplyListActivity.this, UserInfoSetPrivateActivity.class);
								intent.putExtra("ceritification_valid", true);
								startActivityForResult(intent, 11001);
							}
						}
						@Override
						public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog alertDialog, View btn) {
							if (certDialog.isShowing()) {
								certDialog.dismiss();
								certDialog = null;
							}
							if (type == 1) {
								if (commentDialog == null) {
									commentDialog = new ArticleCommentDialog(ArticleReplyListActivity.this, ArticleReplyListActivity.this);
									commentDialog.setInitialText(getString(R.string.string_reply));
								}
								if (reply == null) {
									commentDialog.setHint("@" + commentInfo.getNickname() + " " + commentInfo.getContent());
									commentDialog.showForReply(articleId, commentInfo.getId(), 0, responseRegionCode);
								} else {
							   		commentDialog.setHint("@" + reply.getNickname() + " " + reply.getContent());
									commentDialog.showForReply(articleId, commentInfo.getId(), reply.getId(), responseRegionCode);
								}
							}
						}
					});
			certDialog.show();
			// Not cancelable, so the user must pick a button.
			certDialog.setCancelable(false);
			return true;
		}
		return false;
	}

	@Override
	public void onUserAvatarClick(long userId) {
		// Adapter callbacks use responseRegionCode for navigation, matching the header clicks.
		UserHomepageActivity.launch(ArticleReplyListActivity.this, userId, responseRegionCode);
	}

	@Override
	public void onVipCenterClick() {
		VipCenterActivity.start(ArticleReplyListActivity.this, responseRegionCode);
	}

	@Override
	public void onLikeClick(int position, long articleId, View view) {
		// Login is checked without the account null test used elsewhere.
		if (UserSession.isLoggedOut(this)) {
			GameBoxApplication.showToast(R.string.tips_please_login);
			LoginActivity.start(ArticleReplyListActivity.this, responseRegionCode);
		} else {
			// The reply comes from the view's item_tag tag. A tag that is not an ArticleReply is
			// ignored.
			Object tag = view.getTag(R.id.item_tag);
			if (tag instanceof ArticleReply) {
				ArticleReply reply = (ArticleReply) tag;
				// Cancel is 1 for a reply already liked. likeReply adjusts the local count on
				// success.
				likeReply(reply.getId(), articleId, reply.isLiked() ? 1 : 0);
			}
		}
	}

	@Override
	public void onReplyClick(long articleId, ArticleReply reply) {
		// Opens the reply dialog targeting this reply and closes the header popup.
		showCommentDialog(articleId, reply);
		reportPopup.setVisibility(View.GONE);
	}

	@Override
	public void onReplyMenuClick(long articleId, final ArticleReply reply){
		UserAccount account = GameBoxApplication.getUserAccount();
		if (UserSession.isLoggedOut(this) || account == null) {
			GameBoxApplication.showToast(R.string.tips_please_login);
			LoginActivity.start(this, responseRegionCode);
		}else{

			if (account.getUserId() == reply.getUserId()) {
				if (tipsDialog != null && tipsDialog.isShowing()) {
					tipsDialog.dismiss();
				}
				tipsDialog = null;
				tipsDialog = new TipsDialog(ArticleReplyListActivity.this,
						getString(R.string.tips_title),
						"是否删除该评论？",
						getString(R.string.string_submit),
						new TipsDialog.TipsDialogListener() {
							@Override
							public void onConfirm(Dialog dialog) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								deleteReply(reply.getId(), 2);
							}
							@Override
							public void onCancel(Dialog dialog) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
				tipsDialog.show();
			} else {
				// 弹出举报框
				if (reportDialog == null) {
					reportDialog = new ReportDialog(ArticleReplyListActivity.this);
				}
				reportDialog.showWithReasons(3, reply.getId(), GameBoxApplication.getInstance().getReportReasons(), responseRegionCode);
				replyAdapter.hidePopup(replyList);
			}
		}
	}

	/**
	 * Drives the footer for a signed-in user. With headerLoaded it shows the load-more state, the
	 * user's avatar, name and the current time in the preview row, and when quoteId matches a
	 * loaded reply, the quoted reply; otherwise it hides the preview. When logged out it returns
	 * without touching the footer.
	 */
	private void bindHeader(int quoteId, String commentText) {
		UserAccount account = GameBoxApplication.getUserAccount();
		if (UserSession.isLoggedOut(this) || account == null) {
			return;
		}
		if (headerLoaded) {
			if (noMoreReplies) {
				footerArrow.setVisibility(View.GONE);
			} else {
				footerText.setText("加载更多回复");
				footerArrow.setVisibility(View.VISIBLE);
			}
			footerLine.setVisibility(View.VISIBLE);
			footerLayout.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(account.getAvatarUrl())) {
				if (NetworkUtils.isAvailable(this)) {
					Glide.with(this).asBitmap()
							.load(account.getAvatarUrl())
							.placeholder(R.drawable.ic_mine_head_default)
							.error(R.drawable.ic_mine_head_default)
							.fallback(R.drawable.ic_mine_head_default)
							.apply(RequestOptions.circleCropTransform())
							.into(footerAvatar);
				}
			} else {
				footerAvatar.setImageResource(R.drawable.ic_mine_head_default);
			}
			if (!TextUtils.isEmpty(account.getNickname())) {
				footerNickname.setText(account.getNickname());
			} else {
				footerNickname.setText(R.string.string_nickname_not_set);
			}
			try {
				// If the formatter rejects the current time, a fixed "just now" label is shown
				// instead.
				Calendar now = Calendar.getInstance(Locale.CHINA);
				footerTime.setText(TimeUtil.formatTime(now));
			} catch (TimeBiggerThanNowException e) {
				footerTime.setText("刚刚");
			}
			footerContent.setText(commentText);

			footerParentReply.setVisibility(View.GONE);
			if (quoteId != 0) {
				// Each reply whose id equals quoteId adds a quote line, and the list scrolls to
				// the adapter's last position to bring the footer into view.
				for (final ArticleReply reply : replies) {
					if (reply != null && reply.getId() == quoteId) {
						// Two spaces follow the name. The colour span covers exactly the name
						// part, for example characters 0 to 6 of "@Ann  hi".
						String replyName = "@" + reply.getNickname() + "  ";
						String replyContent = replyName + reply.getContent();
						footerParentReply.setText(SpannableUtils.applySpan(replyContent, 0, replyName.length(),
								new TextColorSpan(ArticleReplyListActivity.this, getResources().getColor(R.color.public_color_white), 13)));
						footerParentReply.setVisibility(View.VISIBLE);
						replyList.setSelection(replyAdapter.getCount());
					}
				}
			}
		} else {
			footerArrow.setVisibility(View.GONE);
			footerLine.setVisibility(View.GONE);
			footerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Left empty; this screen posts replies, not top-level comments.
	 */
	@Override
	public void onCommentPublished(long articleId, ArticleComment commentInfo) {

	}

	@Override
	public void onReplyPublished(long articleId, int commentId ,int replyId, String region) {
		// Marks the header as loaded and clears the end flag, so bindHeader shows the load-more
		// arrow and the preview row, and paging then waits for the footer tap.
		headerLoaded = true;
		noMoreReplies = false;
		bindHeader(replyId, region);

		//评论状态刷新回调
		if(commentListener != null){
			// Forwards the publish to the listener registered through setCommentListener, if one
			// is set.
			commentListener.onReplyPublished(articleId,commentId,replyId,region);
		}
	}

}
