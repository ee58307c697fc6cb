/*
 * Shows one game comment as a fixed list header with its replies below it, and lets the user like,
 * reply to, delete or report the comment and its replies. onCreate reads the intent extras and
 * binds the header. It then starts either a paged reply list (requestComments) or a single-reply
 * lookup (requestReplyById). Both responses go through handleReplyResult, which merges pages into
 * commentList, the list shared with CommentReplyAdapter. When the first entry matches the root
 * comment, handleReplyResult moves it into the header. The flags requesting, refreshing,
 * loadingMore, noMoreData and hasLoaded, together with requestSeq, decide when another page may be
 * requested and which responses still count. Publishing a reply previews it in the footer and
 * switches load-more from automatic scrolling to a footer tap.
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
import com.cw.gamebox.adapter.CommentReplyAdapter;
import com.cw.gamebox.net.api.ApiUrls;
import app.net.http.ErrorCodes;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.TimeUtil;
import com.cw.gamebox.common.TimeUtil.TimeBiggerThanNowException;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.common.SpannableUtils;
import com.cw.gamebox.common.TextColorSpan;
import com.cw.gamebox.listener.CommentChangeListener;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.Comment;
import com.cw.gamebox.model.CommentAuthor;
import com.cw.gamebox.ui.dialog.ReplyDialog;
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
 * 游戏评论-回复列表
 */

public class GameReplyListActivity extends BaseActivity2 implements
		CommentReplyAdapter.OnCommentActionListener,ReplyDialog.OnReplyListener,SwipeRefreshLayout.OnRefreshListener {


	/**
	 * Static, so a launching screen can register it before calling launch. The value is shared by
	 * every instance of this activity, and onDestroy of any instance clears it.
	 */
	private static CommentChangeListener commentChangeListener;//评论点赞
	private static ReplyDialog.OnReplyListener replyListener;//回复

	//加载更多
	private View footerView;
	/**
	 * Footer views: the load-more text and arrow, plus a preview row that showCommentHeaderInfo
	 * fills with the user's just-published reply.
	 */
	private TextView footerLoadingText;
	private View footerLoadMoreArrow;
	private View footerLine;
	private View footerItemLayout;
	private ImageView footerIcon;
	private TextView footerNickname;
	private TextView footerVipLevel;
	private TextView footerTime;
	private TextView footerParentReply;
	private TextView footerReplyContent;

	//header 游戏评论
	private View headerView;
	/**
	 * Header views that bindHeader fills from gameComment; itemClickListener handles their clicks.
	 */
	private View headerItemLayout;
	private ImageView headerIcon;
	private TextView headerVipLevel;
	private TextView headerNickname;
	private TextView headerTime;
	private TextView headerContent;
	private TextView headerLikeButton;
	private TextView headerReplyButton;
	private TextView headerGameName;
	private TextView headerGameScoreTitle;
	/**
	 * Indexed 0 to 4; bindHeader colours the first ceil(score/2) of them yellow.
	 */
	private View[] scoreStars;//星级数组 5颗星
	private ImageView headerMenuIcon;
	/**
	 * Shared delete/report popup in the header; its label switches between delete and report
	 * depending on whether the logged-in user wrote the root comment.
	 */
	private TextView reportPopup;

	//列表header，标题，排序
	private View titleLayout;
	/**
	 * Title bar above the replies: the sort toggle is shown in full-list mode, and check-all is
	 * shown in single-reply mode.
	 */
	private TextView titleText;
	private TextView titleSortButton;
	private View titleSortIcon;
	private View titleCheckAll;

	/**
	 * Built in onCreate over commentList, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private CommentReplyAdapter adapter;

	private SwipeRefreshLayout refreshLayout;
	private ListView replyListView;

	/**
	 * Must be set before launch to receive like changes; onDestroy resets it to null.
	 */
	public static void setCommentChangeListener(CommentChangeListener listener) {
		commentChangeListener = listener;
	}

	/**
	 * Receives each published reply forwarded from onReplyPublished; cleared in onDestroy.
	 */
	public static void setReplyListener(ReplyDialog.OnReplyListener listener) {
		replyListener = listener;
	}

	/**
	 * Starts this screen in full-list mode: it never sets gamecommentidkey or gamereplyidkey, so
	 * replyId stays 0 and onCreate calls refreshList.
	 */
	public static void launch(Context context, int gameId, Comment gameComment,
							  String regionCode) {
		Intent intent = new Intent(context, GameReplyListActivity.class);
		intent.putExtra("gameidkey", gameId);
		intent.putExtra("gamecommentinfokey", gameComment);
		intent.putExtra("regioncode", regionCode);
		context.startActivity(intent);
	}

	/**
	 * One listener for every clickable header view. It first opens, closes or relabels the report
	 * popup, then dispatches on the view id.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!ClickGuard.isClickAllowed()) {
				return;
			}
			final UserAccount account = GameBoxApplication.getUserAccount();
			// If the popup is hidden, the adapter's row popups are closed and only the menu icon
			// opens this one. If it is already visible, any header click hides it before the id
			// dispatch runs.
			if (reportPopup != null) {
				if (reportPopup.getVisibility() != View.VISIBLE) {
					if (adapter != null) {
						adapter.dismissPopups(replyListView);
					}
					if (view.getId() == R.id.item_comment_menu) {
						if (UserSession.isLoggedOut(GameReplyListActivity.this)
								|| account == null) {
							reportPopup.setText(R.string.string_report);
							reportPopup
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.ic_report_popup, 0, 0, 0);
						} else {
							// The author sees delete instead of report; this check has to match
							// the one in the item_report_popup branch below so the label and the
							// action agree.
							if (account.getUserId() == gameComment.getUserId()) {
								reportPopup
										.setText("删除");
								reportPopup
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.ic_delete_popup,
												0, 0, 0);
							} else {
								reportPopup.setText(R.string.string_report);
								reportPopup
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.ic_report_popup,
												0, 0, 0);
							}
						}
						reportPopup.setVisibility(View.VISIBLE);
					}
				} else {
					reportPopup.setVisibility(View.GONE);
				}
			}

			// Flips between ASC and DESC and reloads from the start, because lastCommentId paging
			// from the old order cannot be continued under the new one.
			if (view.getId() == R.id.item_title_btn_txt
					|| view.getId() == R.id.item_title_btn_ic) {
				if (sortOrder.equals("ASC")) {
					sortOrder = "DESC";
					titleSortButton.setText("讨论倒序"); //降序
				} else {
					sortOrder = "ASC";
					titleSortButton.setText("讨论正序"); //升序
				}
				// 请求刷新列表
				refreshLayout.setRefreshing(true);
				refreshList();
			} else if (view.getId() == R.id.item_title_btn_check_all) {
				// 请求刷新列表
				refreshLayout.setRefreshing(true);
				refreshList();
			} else if (view.getId() == R.id.item_icon
					|| view.getId() == R.id.item_nickname) {
				if (gameComment != null) {
					UserHomepageActivity.launch(GameReplyListActivity.this,
							gameComment.getUserId(), regionCode);
				}
			} else if (view.getId() == R.id.item_reply_btn) {
				// A null parent means the reply is addressed to the root comment.
				showReplyDialog(gameId, null);
				reportPopup.setVisibility(View.GONE);
			} else if (view.getId() == R.id.item_like_btn) {
				if (gameComment != null) {
					if (UserSession.isLoggedOut(GameReplyListActivity.this)) {
						GameBoxApplication.showToast(R.string.tips_please_login);
						LoginActivity.start(GameReplyListActivity.this, regionCodeFirst);
					} else {
						// cancel is 1 when the comment is already liked, so the same button likes
						// and unlikes; the header updates only after the server responds.
						sendLikeReply(gameComment.getId(), gameId, gameComment.isLiked() ? 1
								: 0);// 点赞
					}
				}
			} else if (view.getId() == R.id.item_report_popup) {
				if (UserSession.isLoggedOut(GameReplyListActivity.this)
						|| account == null) {
					GameBoxApplication.showToast(R.string.tips_please_login);
					LoginActivity.start(GameReplyListActivity.this, regionCode);
				} else {
					// The author gets a confirmation dialog that deletes with type 1, which closes
					// the page on success. Other users get the report dialog with 2 as its first
					// argument.
					if (account.getUserId() == gameComment.getUserId()) {
						if (tipsDialog != null && tipsDialog.isShowing()) {
							tipsDialog.dismiss();
						}
						// Any previous confirmation dialog is dismissed before being replaced, so
						// at most one is on screen.
						tipsDialog = null;
						tipsDialog = new TipsDialog(GameReplyListActivity.this,
								getString(R.string.tips_title), "是否删除该评论？",
								getString(R.string.string_submit),
								new TipsDialog.TipsDialogListener() {
									@Override
									public void onConfirm(Dialog tips) {
										if (tips != null && tips.isShowing()) {
											tips.dismiss();
										}
										sendDeleteOrReport(gameComment.getId(), 1);
									}
									@Override
									public void onCancel(Dialog tips) {
										if (tips != null && tips.isShowing()) {
											tips.dismiss();
										}
									}
								});
						tipsDialog.show();
					} else {
						if (reportDialog == null) {
							reportDialog = new ReportDialog(
									GameReplyListActivity.this);
						}
						reportDialog.showWithReasons(2, gameComment.getId(), GameBoxApplication.getInstance().getReportReasons(),
								regionCode);
					}
				}
			} else if (view.getId() == R.id.item_vip_level) {
                VipCenterActivity.start(GameReplyListActivity.this, regionCode);
			} else if (view.getId() == R.id.item_layout) {
				if (reportPopup != null) {
					adapter.dismissPopups(replyListView);
					reportPopup.setVisibility(View.GONE);
				}
			} else if (view.getId() == R.id.item_game_name
					|| view.getId() == R.id.item_game_score_title
					|| view.getId() == R.id.item_comment_score_star1
					|| view.getId() == R.id.item_comment_score_star2
					|| view.getId() == R.id.item_comment_score_star3
					|| view.getId() == R.id.item_comment_score_star4
					|| view.getId() == R.id.item_comment_score_star5) {
				if (gameComment != null) {
					int appCode = gameComment.getAppId();
					Intent intent = new Intent(GameReplyListActivity.this,
							GameInfoActivity.class);
					GameInfo2 gameInfo = new GameInfo2();
					gameInfo.setAppId(appCode);
					intent.putExtra("gameinfokey", gameInfo);
					intent.putExtra("regioncode", regionCode);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * Manual load-more for the footer text. It runs only when no request is active, more data
	 * exists, the user has published a reply (hasLoaded) and a paging anchor exists. Without a
	 * published reply, onScroll loads pages automatically instead.
	 */
	private View.OnClickListener footerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!ClickGuard.isClickAllowed()) {
				return;
			}

			if (view.getId() == R.id.footer_loading_txt) {
				if (!loadingMore && !refreshing) { // 不在下拉刷新或加载更多请求中
					if (!noMoreData) { // 未加载完成
						if (hasLoaded && lastCommentId != 0) {
							footerLoadingText.setText(R.string.string_footer_loading);
							footerLoadMoreArrow.setVisibility(View.GONE);
							loadNextPage();
						} else {
							return;
						}
					} else {
						return;
					}
				} else {
					return;
				}
			}
		}
	};

	private int gameId = 0;
	/**
	 * Nonzero when the intent asks for a single reply; this selects single-reply mode in onCreate
	 * and bindHeader.
	 */
	private int replyId = 0;

	/**
	 * 排序类型，ASC 升序，DESC
	 */
	private String sortOrder = "ASC";

	// 当前列表最后一条评论的ID,用于下一页计算
	private int lastCommentId = 0;

	// 游戏评论
	private Comment gameComment = null;

	/**
	 * Passed by reference to the adapter, so the adapter reads these same entries.
	 */
	private List<CommentAuthor> commentList = new ArrayList<CommentAuthor>();//返回的所有数据

	/**
	 * True from the start of a refresh until its response arrives; both load-more paths wait while
	 * it is set.
	 */
	private boolean refreshing = false;
	private boolean loadingMore = false; // 正处在加载更多请求中
	private boolean noMoreData = false; // 是否已全部加载完毕,回复没有更多数据底部隐藏，区别于评论还有更多数据
	private boolean hasLoaded = false; // 已发表回复，在底部显示

	private String regionCodeFirst = "0"; //跳转页传递过来用于游戏列表
	/**
	 * Overwritten with the rc returned by each list response, and used for navigation, delete,
	 * report and reply dialogs; list requests keep using regionCodeFirst.
	 */
	private String regionCode = "0"; //刷新列表结果，跳转用户主页，更多操作

	private boolean requesting = false; // 列表请求进行中
	/**
	 * Each list request takes ++requestSeq; a response whose captured seq no longer matches was
	 * superseded and is dropped.
	 */
	private int requestSeq = 0; // 最近一次列表请求的序号

	private TipsDialog tipsDialog = null;//评论删除弹窗
	private ReportDialog reportDialog = null;//评论举报弹窗
	private ReplyDialog replyDialog = null; //发表回复的弹窗

	/**
	 * Binds the layout and views, reads the extras, attaches the header and footer, installs the
	 * adapter and the scroll-based paging, then sends the first request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game_reply_list);
		setPageId("54");
		setRightButtonVisibility(View.GONE);
        setBackIcon(R.drawable.ic_back);
        setRightButtonVisibility(View.GONE);
        setRightButtonVisibility(View.GONE);
		setTopBarLineVisibility(View.VISIBLE);
		setTitle("回复楼主");
		setTitle(R.string.string_reply);

		initViews();

		// Absent extras leave gameId 0 and gameComment null, and later uses of gameComment.getId()
		// expect an object. A present bundle without gamecommentinfokey gets an empty Comment
		// instead.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("regioncode")) {
				if (bundle.getString("regioncode") != null) {
					regionCodeFirst = bundle.getString("regioncode");
				}
			}
			if (bundle.containsKey("gameidkey")) {
				gameId = bundle.getInt("gameidkey");
			}
			if (bundle.containsKey("gamecommentinfokey")) {
				gameComment = (Comment) bundle
						.getSerializable("gamecommentinfokey");
			} else {
				gameComment = new Comment();
			}
			// An explicit comment id overrides the id inside the serialized comment, so the list
			// loads for that id.
			if (bundle.containsKey("gamecommentidkey")) {
				int currentCommentId = bundle.getInt("gamecommentidkey");
				gameComment.setId(currentCommentId);
			}
			if (bundle.containsKey("gamereplyidkey")) {
				replyId = bundle.getInt("gamereplyidkey");
			}

		}
		// Header and footer are attached before setAdapter, which older ListView versions require
		// for header and footer views.
		replyListView.addFooterView(footerView);
		replyListView.addHeaderView(headerView);

		if (gameComment != null) {
			// Flag 0 shows the sort controls for the full list; flag 1 shows check-all for a
			// single reply.
			if (replyId == 0) {
				bindHeader(gameComment, 0);
			} else {
				bindHeader(gameComment, 1);
			}
		}
		adapter = new CommentReplyAdapter(commentList, regionCodeFirst,gameId, this);
		replyListView.setAdapter(adapter);
		replyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Automatic paging runs only when idle, more data exists and no reply has been
				// published. It triggers when fewer than five rows remain below the viewport.
				// Example: total 30, first 22, visible 5 gives 3, so a page loads if lastCommentId
				// is nonzero.
				if (!loadingMore && !refreshing) {
					if (!noMoreData) { //加载更多
						if (!hasLoaded && totalItemCount != 1) {
							if ((totalItemCount - firstVisibleItem
									- visibleItemCount < 5)) {
								if (lastCommentId != 0) { //加载更多
									loadNextPage();// 加载更多
								}
							}
						}
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Closes open row popups as soon as the user starts dragging.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					adapter.dismissPopups(view);
				}
			}
		});

		super.onRefresh();

		// 请求刷新列表
		refreshLayout.setRefreshing(true);
		if (replyId == 0) { //查询所有回复
			refreshList();
		} else { //查询单个回复
			// Single-reply mode sets the same flags refreshList sets, but fetches only the reply
			// named by replyId.
			footerLoadingText.setVisibility(View.INVISIBLE);
			refreshing = true;
			commentList.clear();
			requestReplyById(replyId);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 11001 and 11002 match the startActivityForResult calls in the two gate dialogs. On
		// RESULT_OK the blocking dialog is closed, and the reply dialog opens only when the user
		// taps reply again.
		if (11001 == requestCode) { // 跳转到实名认证页
			if (Activity.RESULT_OK == resultCode) {
				if (certificationDialog != null && certificationDialog.isShowing()) {
					certificationDialog.dismiss();
					certificationDialog = null;
				}
			}
		} else if (11002 == requestCode) { // 跳转到绑定手机号页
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
		// Clears the static listeners so they do not outlive this screen; a second instance would
		// lose them too.
		commentChangeListener = null;
		replyListener = null;
		super.onDestroy();
	}

	@Override
	protected void onBackClick() {
		if (!ClickGuard.isClickAllowed()) {
			return;
		}
		closePage();
	}

	@Override
	protected void onRightButtonClick() {
		if (!ClickGuard.isClickAllowed()) {
			return;
		}
		showReplyDialog(gameId, null);
		reportPopup.setVisibility(View.GONE);
	}

	/**
	 * 初始化UI
	 */
	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

		replyListView = (ListView) findView(R.id.game_reply_list);

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		footerView = layoutInflater.inflate(
				R.layout.footer_reply_list_loading, null); // 加载更多布局
		footerLoadingText = (TextView) footerView
				.findViewById(R.id.footer_loading_txt);
		footerLoadMoreArrow = footerView
				.findViewById(R.id.footer_load_more_arrow);
		footerLine = footerView.findViewById(R.id.item_line);
		footerItemLayout = footerView.findViewById(R.id.item_layout);
		footerIcon = (ImageView) footerView.findViewById(R.id.item_icon);
		footerNickname = (TextView) footerView.findViewById(R.id.item_nickname);
		footerVipLevel = (TextView) footerView.findViewById(R.id.item_vip_level);
		footerTime = (TextView) footerView.findViewById(R.id.item_time);
		footerParentReply = (TextView) footerView.findViewById(R.id.item_parent_reply);
		footerReplyContent = (TextView) footerView
				.findViewById(R.id.item_reply_content);

		footerLoadingText.setOnClickListener(footerClickListener);

		headerView = layoutInflater.inflate(
				R.layout.list_item_comment_reply_header, null);
		headerItemLayout = headerView.findViewById(R.id.item_layout);
		headerIcon = (ImageView) headerView.findViewById(R.id.item_icon);
		headerVipLevel = (TextView) headerView.findViewById(R.id.item_vip_level);
		headerNickname = (TextView) headerView.findViewById(R.id.item_nickname);
		headerTime = (TextView) headerView.findViewById(R.id.item_time);
		headerContent = (TextView) headerView
				.findViewById(R.id.item_comment_content);
		headerLikeButton = (TextView) headerView.findViewById(
				R.id.item_like_btn);
		headerReplyButton = (TextView) headerView
				.findViewById(R.id.item_reply_btn);
		headerGameName = (TextView) headerView.findViewById(R.id.item_game_name);
		headerGameScoreTitle = (TextView) headerView
				.findViewById(R.id.item_game_score_title);
		scoreStars = new View[] {
				headerView.findViewById(R.id.item_comment_score_star1),
				headerView.findViewById(R.id.item_comment_score_star2),
				headerView.findViewById(R.id.item_comment_score_star3),
				headerView.findViewById(R.id.item_comment_score_star4),
				headerView.findViewById(R.id.item_comment_score_star5) };
		headerMenuIcon = (ImageView) headerView
				.findViewById(R.id.item_comment_menu);
		reportPopup = (TextView) headerView.findViewById(R.id.item_report_popup);
		titleLayout = headerView.findViewById(R.id.item_title_layout);
		titleText = (TextView) headerView
				.findViewById(R.id.item_title_txt);
		titleSortButton = (TextView) headerView
				.findViewById(R.id.item_title_btn_txt);
		titleSortIcon = headerView.findViewById(R.id.item_title_btn_ic);
		titleCheckAll = headerView
				.findViewById(R.id.item_title_btn_check_all);

		// Sets the sort label to match the initial sortOrder; the click handler keeps it in sync
		// afterwards.
		if (sortOrder.equals("ASC")) {
			titleSortButton.setText("讨论正序"); // 升序
		} else {
			titleSortButton.setText("讨论倒序"); // 降序
		}

		headerIcon.setOnClickListener(itemClickListener);
		headerNickname.setOnClickListener(itemClickListener);
		headerLikeButton.setOnClickListener(itemClickListener);
		headerReplyButton.setOnClickListener(itemClickListener);
		headerVipLevel.setOnClickListener(itemClickListener);
		headerItemLayout.setOnClickListener(itemClickListener);
		headerMenuIcon.setOnClickListener(itemClickListener);
		reportPopup.setOnClickListener(itemClickListener);
		titleSortButton.setOnClickListener(itemClickListener);
		titleSortIcon.setOnClickListener(itemClickListener);
		titleCheckAll.setOnClickListener(itemClickListener);
		headerGameName.setOnClickListener(itemClickListener);
		headerGameScoreTitle.setOnClickListener(itemClickListener);
		for (int i = 0; i < scoreStars.length; i++) {
			scoreStars[i].setOnClickListener(itemClickListener);
		}
	}

	/**
	 * Copies a comment into the header. flag 0 shows the sort controls and flag 1 shows check-all.
	 * Any other value, such as the -1 passed after a like, leaves the title section as it is. A
	 * null comment changes nothing.
	 */
	private void bindHeader(Comment comment, int flag) {
		if (comment != null) {
			// 显示用户头像
			if (!TextUtils.isEmpty(comment.getAvatarUrl())) {
				if (NetworkUtils.canLoadImage(headerIcon)) {
					Glide.with(headerIcon).asBitmap().load(comment.getAvatarUrl()).placeholder(R.drawable.ic_mine_head_default)
							.error(R.drawable.ic_mine_head_default)
							.fallback(R.drawable.ic_mine_head_default).apply(RequestOptions.circleCropTransform()).into(headerIcon);
				}
			} else {
				headerIcon.setImageResource(R.drawable.ic_mine_head_default);
			}

			if (!TextUtils.isEmpty(comment.getNickname())) {
				headerNickname.setText(comment.getNickname()); // 昵称
			} else {
				headerNickname.setText(R.string.string_nickname_not_set); // 未设置
			}

			// Thresholds are checked from the top down, so the first match wins. Example: level 10
			// fails 13 and passes 9, giving bg_vip_level_9; level 0 or below gives bg_vip_level_0.
			// A null level hides the badge.
			if (comment.getVipLevel() != null) {
				headerVipLevel.setVisibility(View.VISIBLE);
				headerVipLevel.setText("V" + comment.getVipLevel());
				if (comment.getVipLevel() >= 13) {
					headerVipLevel.setBackgroundResource(R.drawable.bg_vip_level_13);
				}else if (comment.getVipLevel() >= 9) {
					headerVipLevel.setBackgroundResource(R.drawable.bg_vip_level_9);
				}else if (comment.getVipLevel() >= 5) {
					headerVipLevel.setBackgroundResource(R.drawable.bg_vip_level_5);
				}else if (comment.getVipLevel() >= 1) {
					headerVipLevel.setBackgroundResource(R.drawable.bg_vip_level_1);
				}else {
					headerVipLevel.setBackgroundResource(R.drawable.bg_vip_level_0);
				}
			} else {
				headerVipLevel.setVisibility(View.GONE);
			}

			// Counts above 999 show 999+; for example, 1000 becomes 999+ and 999 stays 999.
			String likeCountText = (comment.getLikeCount() > 999) ? "999+" : comment.getLikeCount() + "";
			headerLikeButton.setText(likeCountText);

			String replyCountText = (comment.getReplyCount() > 999) ? "999+" : comment.getReplyCount() + "";
			headerReplyButton.setText(replyCountText);
			// The time is parsed as yyyy-MM-dd HH:mm:ss. A parse error or a time later than now
			// shows the raw string instead.
			if (!TextUtils.isEmpty(comment.getTime())) {
				try {
					headerTime.setText(TimeUtil.formatTime(comment.getTime(),"yyyy-MM-dd HH:mm:ss"));
				} catch (TimeBiggerThanNowException e) {
					headerTime.setText(comment.getTime());
				} catch (ParseException e) {
					headerTime.setText(comment.getTime());
				}
			} else {
				headerTime.setText("");
			}

			headerContent.setText(!TextUtils.isEmpty(comment.getContent()) ? comment.getContent(): ""); // 内容

			if (comment.isLiked()) {
				headerLikeButton.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_article_goods_s, 0, 0, 0);
				headerLikeButton.setTextColor(getResources().getColor(R.color.public_color_yellow));

			} else {
				headerLikeButton.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_article_goods_n, 0, 0, 0);
				headerLikeButton.setTextColor(getResources().getColor(R.color.public_color_gray_1));
			}

			// Repeats the popup labelling from the click listener, so the label is already right
			// before the first tap.
			final UserAccount account = GameBoxApplication.getUserAccount();
			if (UserSession.isLoggedOut(this) || account == null) {
				reportPopup.setText(R.string.string_report);
				reportPopup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_report_popup, 0, 0, 0);
			} else {
				if (account.getUserId() == comment.getUserId()) {
					reportPopup
							.setText("删除");
					reportPopup
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.ic_delete_popup, 0, 0, 0);
				} else {
					reportPopup.setText(R.string.string_report);
					reportPopup
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.ic_report_popup, 0, 0, 0);
				}
			}

			headerGameName.setText(comment.getGameName() != null ? comment.getGameName() : "");

			// 显示评星
			int scoreStar = (int) Math.ceil(comment.getScore() / 2.0); // 评分折算为星数
			for (int i = 0; i < 5; i++) {
				if (i < scoreStar) {
					scoreStars[i].setBackgroundResource(R.drawable.ic_pingxing_star_yellow);
				} else {
					scoreStars[i].setBackgroundResource(R.drawable.ic_pingxing_star_gray);
				}
			}

			if (flag == 0) {
				titleLayout.setVisibility(View.VISIBLE);
				titleSortButton.setVisibility(View.VISIBLE);
				titleSortIcon.setVisibility(View.VISIBLE);
				titleCheckAll.setVisibility(View.GONE);
			} else if (flag == 1) {
				titleLayout.setVisibility(View.GONE);
				titleSortButton.setVisibility(View.GONE);
				titleSortIcon.setVisibility(View.GONE);
				titleCheckAll.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Resets the list for a reload from index 0. It hides the footer text and the reply preview,
	 * marks refreshing, and empties commentList before requesting. The adapter is notified right
	 * away so it stops showing the old rows.
	 */
	private void refreshList() {
		footerLoadingText.setVisibility(View.INVISIBLE);
		hasLoaded = false;
		showCommentHeaderInfo(0, null);
		// 下拉刷新处理
		refreshing = true;
		commentList.clear();
		requestComments(gameComment.getId(), 0, sortOrder, LoadType.REFRESH);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 评论列表：加载更多评论
	 */
	private void loadMoreComments(int lastId) {
		loadingMore = true;
		requestComments(gameComment.getId(), lastId, sortOrder, LoadType.LOADMORE);
	}

	/**
	 * 评论列表：加载更多请求结束
	 */
	private void finishLoadMore() {
		if (!loadingMore) {
			refreshLayout.setRefreshing(false);
			return;
		}
	}

	/**
	 * 评论列表：下拉刷新结束
	 */
	private void finishRefresh() {
		if (!refreshing) {// 刷新完成
			refreshLayout.setRefreshing(false);
			hideLoading();
			return;
		}
	}

	/**
	 * 处理列表数据，根据请求类型分别处理
	 */
	private void handleReplyResult(GameListResponse.CommentPage response, int flag) {
		if (response != null) {
			if (response.getList() != null && response.getList().getList() != null) {
				if (flag == 0) {
					footerView.setVisibility(View.VISIBLE);
					List<CommentAuthor> list = response.getList().getList();

					// For a load-more page, fewer items than maxCount means the end was reached.
					// Example: maxCount 20 with 7 items sets noMoreData.
					if (response.getList().getLoadType().equals(LoadType.LOADMORE)) {
						noMoreData = list.size() < response.getList().getMaxCount();
						commentList.addAll(list);
					} else if (response.getList().getLoadType().equals(LoadType.REFRESH)) {
						// For a refresh, a full page (size at least maxCount) clears the list and
						// allows more pages. A short page into an empty list marks the end. The
						// new items are then inserted at the front.
						if (list.size() < response.getList().getMaxCount()) {
							if (commentList.size() == 0) {//刷新没有数据
								noMoreData = true;
							}
						} else {
							commentList.clear();
							noMoreData = false;
						}
						commentList.addAll(0, list);// 添加到开头
					}
					footerLoadingText.setText(noMoreData ? R.string.string_footer_no_more : R.string.string_footer_loading);
					// lastCommentId comes from the last entry before the root comment is removed
					// below; a one-item list therefore leaves it equal to the root comment's id.
					if (commentList.size() > 0) {
						lastCommentId = commentList.get(commentList.size() - 1).getCommentId();
					} else {
						footerLoadingText.setText(R.string.string_footer_no_date);
					}

					// 列表第一个显示楼主评论
					if (commentList.size() > 0) {
						CommentAuthor commentAuthor = commentList.get(0);
						if (gameComment.getId() == commentAuthor.getCommentId()) {
							gameComment.setContent(commentAuthor.getContent());
							gameComment.setTime(commentAuthor.getTime());
							gameComment.setLikeCount(commentAuthor.getLikeCount());
							gameComment.setLiked(commentAuthor.isLiked());
							gameComment.setUserId(commentAuthor.getUserId());
							gameComment.setAvatarUrl( commentAuthor.getAvatarUrl());
							gameComment.setNickname(commentAuthor.getNickname());
							gameComment.setScore(commentAuthor.getScore());
							gameComment.setVipLevel(commentAuthor.getVipLevel());
							gameComment.setAppId(commentAuthor.getAppId());
							commentList.remove(0);
							bindHeader(gameComment, flag);
						}
					}

					adapter.notifyDataSetChanged();
				} else if (flag == 1) {
					footerView.setVisibility(View.GONE);
					commentList.clear();
					List<CommentAuthor> list = response.getList().getList();
					commentList.addAll(list);
					// 列表第一个显示楼主评论
					if (commentList.size() > 0) {
						CommentAuthor commentAuthor = commentList.get(0);
						if (gameComment.getId() == commentAuthor.getCommentId()) {
							gameComment.setContent(commentAuthor.getContent());
							gameComment.setTime(commentAuthor.getTime());
							gameComment.setLikeCount(commentAuthor.getLikeCount());
							gameComment.setLiked(commentAuthor.isLiked());
							gameComment.setUserId(commentAuthor.getUserId());
							gameComment.setAvatarUrl( commentAuthor.getAvatarUrl());
							gameComment.setNickname(commentAuthor.getNickname());
							gameComment.setScore(commentAuthor.getScore());
							gameComment.setVipLevel(commentAuthor.getVipLevel());
							gameComment.setAppId(commentAuthor.getAppId());
							commentList.remove(0);
							bindHeader(gameComment, flag);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 请求评论列表
	 */
	private void requestComments(int commentId, int indexId,final String sortOrder, final LoadType loadType) {

		// Only one list request runs at a time. A load-more made while one is pending returns
		// without sending anything; a refresh is sent anyway and the pending response is ignored.
		if (requesting && !loadType.equals(LoadType.REFRESH)) {
			return;
		} else {
			requesting = true;
		}
		// The captured seq lets the callbacks detect that a newer request has replaced this one.
		final int seq = ++requestSeq;
		Map<String, String> params = new HashMap<String, String>();
		params.put("regioncode", regionCodeFirst);
		params.put("appid", Integer.toString(gameId));
		params.put("comid", Integer.toString(commentId));
		params.put("indexid", Integer.toString(indexId));
		params.put("actiontype", Integer.toString(loadType.value));
		params.put("maxcount", "0");// 每页条数
		params.put("sort", sortOrder);//排序

		HttpClient.request(this, ApiUrls.COMMENT_REPLY_LIST,
				params, new ResponseCallback() {

					@Override
					public void onSuccess(Object retData, String rc) {
						// A superseded response only clears loadingMore and leaves requesting and
						// the list to the newer request.
						if (seq != requestSeq) {
							loadingMore = false;
							return;
						}
						finishRequest();
						// Stores the returned region code for later navigation and actions.
						regionCode = rc;

						if (retData instanceof JSONObject) {
							GameListResponse.CommentPage response = new GameListResponse.CommentPage((JSONObject) retData);
							handleReplyResult(response,0);
						}
					}

					@Override
					public void onFailure(int statusCode, boolean needRetry,int errCode, String errMsg) {
						if (seq != requestSeq) {
							loadingMore = false;
							return;
						}
						finishRequest();
						LogUtil.e("GameReplyListActivity", errMsg);
						if (errCode == ErrorCodes.SERVER_MESSAGE) {
							GameBoxApplication.showToast(errMsg);
						} else if (errCode == ErrorCodes.NETWORK_UNAVAILABLE) {
							GameBoxApplication.showToast(ErrorCodes
									.getErrorMessage(errCode));
						}
					}

					// Clears requesting and shows the footer text again, then ends whichever of
					// refreshing or loadingMore matches this request's loadType.
					private void finishRequest() {
						// 请求结束，刷新loading的状态
						requesting = false;
						footerLoadingText.setVisibility(View.VISIBLE);
						if (loadType.equals(LoadType.REFRESH)) {
							refreshing = false;
							finishRefresh();
						} else if (loadType.equals(LoadType.LOADMORE)) {
							loadingMore = false;
							finishLoadMore();
						}
					}
				});
	}

	/**
	 * 请求指定回复，定位到列表
	 */
	private void requestReplyById(int replyId) {
		if (requesting) {
			return;
		} else {
			requesting = true;
		}
		final int seq = ++requestSeq;
		Map<String, String> params = new HashMap<String, String>();
		params.put("regioncode", regionCodeFirst);
		params.put("appid", Integer.toString(gameId));
		// The reply id is sent in the comid field.
		params.put("comid", Integer.toString(replyId));

		HttpClient.request(this, ApiUrls.REPLY_DETAIL, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object retData, String rc) {
				// A superseded response is dropped entirely, without touching any flags.
				if (seq != requestSeq) {
					return;
				}
				finishRequest();
				regionCode = rc;

				if (retData instanceof JSONObject) {
					GameListResponse.CommentPage response = new GameListResponse.CommentPage((JSONObject) retData);
					handleReplyResult(response,1);
				}
			}

			@Override
			public void onFailure(int statusCode, boolean needRetry,
					int errCode, String errMsg) {
				if (seq != requestSeq) {
					return;
				}
				finishRequest();
				LogUtil.e("GameReplyListActivity", errMsg);
				if (errCode == ErrorCodes.SERVER_MESSAGE) {
					GameBoxApplication.showToast(errMsg);
				} else if (errCode == ErrorCodes.NETWORK_UNAVAILABLE) {
					GameBoxApplication.showToast(ErrorCodes
							.getErrorMessage(errCode));
				}
			}

            // This lookup is started as a refresh in onCreate, so it always clears refreshing.
            private void finishRequest() {
                // 请求结束，刷新loading的状态
                requesting = false;
                refreshing = false;
                finishRefresh();
            }
        });
	}

	/**
	 * 回复点赞请求, 如果取消点赞成功则取消高亮色
	 */
	private void sendLikeComment(final int commentId, int gameId,final int cancel) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", Integer.toString(gameId));
		params.put("comid", Integer.toString(commentId));
		params.put("cancel", Integer.toString(cancel));
		params.put("regioncode", regionCodeFirst);
		HttpClient.request(
				GameReplyListActivity.this,
				ApiUrls.LIKE_REPLY,
				params, new ResponseCallback() {
					@Override
					public void onSuccess(Object retData, String rc) {
						// 更新列表中回复的点赞状态
						if (commentList != null) {
							for (int i=0; i<commentList.size();i++) {
								CommentAuthor comment = commentList.get(i);
								if (comment.getCommentId() == commentId) {
									// With cancel 1 the local state is toggled; with cancel 0 it
									// is always incremented and set to liked. Example: a liked
									// reply with 5 likes and cancel 1 becomes unliked with 4.
									if (cancel == 1) {
										if (comment.isLiked()) { // 已点赞，改为未点赞
											comment.setLikeCount(comment.getLikeCount() - 1);
											comment.setLiked(false);
										} else { // 未点赞，改为已点赞
											comment.setLikeCount(comment.getLikeCount() + 1);
											comment.setLiked(true);
										}
									} else {
										comment.setLikeCount(comment.getLikeCount() +  1);
										comment.setLiked(true);
									}
									// The registered listener receives the changed reply so
									// another screen can show the same state.
									if (commentChangeListener != null) {
										commentChangeListener.onReplyChanged(comment);
									}
									break;
								}
							}
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, boolean needRetry,
							int errCode, String errMsg) {
						LogUtil.e("GameReplyListActivity", errMsg);
						// The error is shown only when needRetry is set and the message is
						// non-empty; otherwise it is only logged.
						if (needRetry && !TextUtils.isEmpty(errMsg)) {
							GameBoxApplication.showToast(errMsg);
						}
					}
				});
	}

	/**
	 * 楼主评论点赞请求
	 */
	private void sendLikeReply(final int replyId, int gameId, final int cancel) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", Integer.toString(gameId));
		params.put("comid", Integer.toString(replyId));
		params.put("cancel", Integer.toString(cancel));
		params.put("regioncode", regionCodeFirst);
		HttpClient.request(
				GameReplyListActivity.this,
				ApiUrls.LIKE_COMMENT,
				params, new ResponseCallback() {
					@Override
					public void onSuccess(Object retData, String rc) {
						if (gameComment != null) {
							if (cancel == 1) {
								if (gameComment.isLiked()) {
									gameComment.setLikeCount(gameComment.getLikeCount() - 1);
									gameComment.setLiked(false);
								} else {
									gameComment.setLikeCount(gameComment.getLikeCount() + 1);
									gameComment.setLiked(true);
								}
								if (commentChangeListener != null) {
									commentChangeListener.onCommentChanged(gameComment);
								}
							} else {
								gameComment.setLikeCount(gameComment.getLikeCount() + 1);
								gameComment.setLiked(true);
								if (commentChangeListener != null) {
									commentChangeListener.onCommentChanged(gameComment);
								}
							}
						}
						// Flag -1 redraws the counts and icons without changing the title section.
						bindHeader(gameComment, -1);
					}

					@Override
					public void onFailure(int statusCode, boolean needRetry,
							int errCode, String errMsg) {
						LogUtil.e("GameReplyListActivity", errMsg);
						if (needRetry && !TextUtils.isEmpty(errMsg)) {
							GameBoxApplication.showToast(errMsg);
						}
					}
				});
	}

	/**
	 * 删除评论或回复
	 *
	 * @param type 1 楼主评论，2 回复
	 */
	private void sendDeleteOrReport(final int commentId, final int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("commid", Integer.toString(commentId));
		params.put("type", Integer.toString(type));
		// Uses the rc from the latest list response, not the intent's region code.
		params.put("regioncode", regionCode);

		HttpClient.request(GameReplyListActivity.this,ApiUrls.DELETE_COMMENT, params,new ResponseCallback() {
					@Override
					public void onSuccess(Object retData, String rc) {
						if (type == 1) {
							closePage();
						} else if (type == 2) {
							//刷新回复列表
							if (commentList != null) {
								for (int i=0; i<commentList.size();i++) {
									CommentAuthor comment = commentList.get(i);
									if (comment.getCommentId() == commentId) {
										commentList.remove(comment);
										break;
									}
								}
							}
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, boolean needRetry,
							int errCode, String errMsg) {
						// Failures show errMsg only when needRetry is set.
						if (needRetry) {
							GameBoxApplication.showToast(errMsg);
						}
					}
				});
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		refreshList();
	}

	/**
	 * With no paging anchor it just stops the spinner.
	 */
	public void loadNextPage() {
		if (lastCommentId == 0) {
			refreshLayout.setRefreshing(false);
		} else {
			loadMoreComments(lastCommentId);
		}
	}

	/**
	 * 显示回复弹层
	 *
	 * @param gameId  游戏id
	 * @param parentReplyAuthor 回复的评论的作者的信息
	 */
	private void showReplyDialog(int gameId, CommentAuthor parentReplyAuthor) {
		if (isDestroyedOrFinishing()) {
			return;
		}
		UserAccount account = GameBoxApplication.getUserAccount();
		if (UserSession.isLoggedOut(this) || account == null) {
			GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, regionCode);
			return;
		} else {
			//发表回复需要在个人信息中绑定手机号
            if (showBindPhoneDialog(account,parentReplyAuthor)) { return; }

            //发表回复需要实名验证
            if (showCertificationDialog(account,parentReplyAuthor)) { return; }
		}
		// The dialog is created once and reused for every reply target.
		if (replyDialog == null) {
			replyDialog = new ReplyDialog(this,this);
		}
		// Replies to the root comment pass 0 as the parent id; replies to a reply pass that
		// reply's id. Both use the root comment's id as the thread.
		if (parentReplyAuthor == null) {
			replyDialog.setHint("@" + gameComment.getNickname() + " " + gameComment.getContent());
			replyDialog.showWithTarget(gameId, gameComment.getId(), 0,regionCode);
		} else {
			replyDialog.setHint("@" + parentReplyAuthor.getNickname() + " "+ parentReplyAuthor.getContent());
			replyDialog.showWithTarget(gameId, gameComment.getId(),parentReplyAuthor.getCommentId(), regionCode);
		}
	}

	@Override
	public void onVipLevelClick() {
		VipCenterActivity.start(this, regionCode);
	}

	/**
	 * Each gate keeps its dialog here so onActivityResult can close it.
	 */
	private UniversalTwoHorBtnDialog bindPhoneDialog,certificationDialog;
	/** 显示实名认证对话框 */
	private boolean showCertificationDialog(final UserAccount account,final CommentAuthor parentReplyAuthor) {
		if (account != null && account.getCertificationState() == 0 && (account.getCertificationMode() == 1 || account.getCertificationMode() == 2)) {
			if (certificationDialog != null && certificationDialog.isShowing()) {
				return true;
			}
			// Mode 1 labels the left button as skip and still opens the composer after it; mode 2
			// labels it cancel and only closes the dialog.
			final int type = account.getCertificationMode();
			String leftText;
			if (type == 1) {
				leftText = getString(R.string.string_pass);
			} else {
				leftText = getString(R.string.string_cancel);
			}
			certificationDialog = new UniversalTwoHorBtnDialog(this,
					getString(R.string.tips_title),
					getString(R.string.certification_content_comment),
					getString(R.string.certification_ok_comment), leftText,
					new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
						@Override
						public void onDialogRightButtonClick(
								UniversalTwoHorBtnDialog dialog, View view) {
							if (dialog != null && dialog.isShowing()) {
								Intent intent = new Intent(
										GameReplyListActivity.this,
										UserInfoSetPrivateActivity.class);
								intent.putExtra("ceritification_valid", true);
								startActivityForResult(intent,11001);
							}
						}

						// The left button closes the dialog, and in mode 1 it opens the composer
						// with the same target rules as showReplyDialog.
						@Override
						public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
							if (certificationDialog.isShowing()) {
								certificationDialog.dismiss();
								certificationDialog = null;
							}
							if (type == 1) {
								if (replyDialog == null) {
									replyDialog = new ReplyDialog(GameReplyListActivity.this,GameReplyListActivity.this);
								}
								if (parentReplyAuthor == null) {
									replyDialog.setHint("@" + gameComment.getNickname() + " "	+ gameComment.getContent());
									replyDialog.showWithTarget(gameId, gameComment.getId(), 0, regionCode);
								} else {
									replyDialog.setHint("@" + parentReplyAuthor.getNickname() + " "+ parentReplyAuthor.getContent());
									replyDialog.showWithTarget(gameId, gameComment.getId(), parentReplyAuthor.getCommentId(),regionCode);
								}
							}
						}
					});
			certificationDialog.show();
			// The dialog cannot be dismissed with back, so only one of its two buttons closes it.
			certificationDialog.setCancelable(false);

			return true;
		} else {
			return false;
		}
	}

	/** 显示绑定手机号对话框 */
	private boolean showBindPhoneDialog(final UserAccount account,final CommentAuthor parentReplyAuthor) {
		if (account != null && !account.isPhoneBound()
				&& (account.getBindPhoneMode() == 1 || account.getBindPhoneMode() == 2)) {
			if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
				return true;
			}
			final int type = account.getBindPhoneMode();
			String leftText;
			if (type == 1) {
				leftText = getString(R.string.string_pass);
			} else {
				leftText = getString(R.string.string_cancel);
			}
			bindPhoneDialog = new UniversalTwoHorBtnDialog(this,
					getString(R.string.tips_title),
					getString(R.string.bindphone_content),
					getString(R.string.bindphone_ok), leftText,
					new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
						@Override
						public void onDialogRightButtonClick( UniversalTwoHorBtnDialog dialog, View view) {
							if (dialog != null && dialog.isShowing()) {
								Intent intent = new Intent(GameReplyListActivity.this, BindingPhoneActivity.class);
								intent.putExtra("jumpFlag", true);
								startActivityForResult(intent,11002);
							}
						}
						@Override
						public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog,View view) {
							if (bindPhoneDialog.isShowing()) {
								bindPhoneDialog.dismiss();
								bindPhoneDialog = null;
							}
							if (type == 1) {
								if (replyDialog == null) {
									replyDialog = new ReplyDialog(GameReplyListActivity.this,GameReplyListActivity.this);
								}
								if (parentReplyAuthor == null) {
									replyDialog.setHint("@" + gameComment.getNickname() + " "+ gameComment.getContent());
									replyDialog.showWithTarget(gameId,gameComment.getId(), 0,regionCode);
								} else {
									replyDialog.setHint("@" + parentReplyAuthor.getNickname()+ " "+ parentReplyAuthor.getContent());
									replyDialog.showWithTarget(gameId,gameComment.getId(),parentReplyAuthor.getCommentId(),	regionCode);
								}
							}
						}
					});
			bindPhoneDialog.show();
			bindPhoneDialog.setCancelable(false);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the reply from the view tag; a tag that is not a CommentAuthor is ignored. An already
	 * liked reply is sent with cancel 1.
	 */
	@Override
	public void onLikeClick(int position, int gameId, View view) {
		if (UserSession.isLoggedOut(this)) {
			GameBoxApplication.showToast(R.string.tips_please_login);
			LoginActivity.start(GameReplyListActivity.this, regionCode);
			return;
		}
		Object holder = view.getTag(R.id.item_tag);
		if (holder instanceof CommentAuthor) {
			CommentAuthor comment = (CommentAuthor) holder;
			int cancel = 0;

			if (comment.isLiked()) {
				cancel = 1;
			}

			sendLikeComment(comment.getCommentId(), gameId, cancel);
		}

	}

	@Override
	public void onReplyClick(int gameId, CommentAuthor commentAuthor) {
		showReplyDialog(gameId, commentAuthor);
		reportPopup.setVisibility(View.GONE);
	}

	/**
	 * The author of a reply gets a delete confirmation with type 2. Other users get the report
	 * dialog with 5 as its first argument, and the row popups close.
	 */
	@Override
	public void onMoreClick(int gameId, final CommentAuthor commentAuthor) {
        final UserAccount account = GameBoxApplication.getUserAccount();
        if (UserSession.isLoggedOut(this) || account == null) {
			GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, regionCode);
		} else {
			if (account.getUserId() == commentAuthor.getUserId()) {
				if (tipsDialog != null && tipsDialog.isShowing()) {
					tipsDialog.dismiss();
				}

				tipsDialog = null;
				tipsDialog = new TipsDialog(this,
						getString(R.string.tips_title), "是否删除该评论？",
						getString(R.string.string_submit),
						new TipsDialog.TipsDialogListener() {
							@Override
							public void onConfirm(Dialog tips) {
								if (tips != null && tips.isShowing()) {
									tips.dismiss();
								}

								sendDeleteOrReport(commentAuthor.getCommentId(), 2);
							}
							@Override
							public void onCancel(Dialog tips) {
								if (tips != null && tips.isShowing()) {
									tips.dismiss();
								}
							}
						});
				tipsDialog.show();
			} else {
				if (reportDialog == null) {
					reportDialog = new ReportDialog(GameReplyListActivity.this);
				}
				reportDialog.showWithReasons(5, commentAuthor.getCommentId(),
						GameBoxApplication.getInstance().getReportReasons(), regionCode);
				adapter.dismissPopups(replyListView);
			}
		}
	}

	@Override
	public void onUserClick(long userId) {
		UserHomepageActivity.launch(GameReplyListActivity.this, userId,regionCode);
	}

	/**
	 * Marks the list as having a published reply, which stops onScroll auto-paging and enables the
	 * footer tap. It previews the reply and forwards it to the registered listener.
	 */
	@Override
	public void onReplyPublished(int gameId, int commentId, //appid,commentid
			int replyId,//replyid
			String content) {

		hasLoaded = true;
		noMoreData = false;

		showCommentHeaderInfo(replyId, content);

		if (replyListener != null) {
			replyListener.onReplyPublished(gameId,commentId,replyId,content);
		}
	}

	/**
	 * 在底部显示当前用户刚发表的回复
	 */
	private void showCommentHeaderInfo(int replyId, String content) {
		final UserAccount account = GameBoxApplication.getUserAccount();
		if (!UserSession.isLoggedOut(this) && account != null) {
			if (hasLoaded) {
				if (noMoreData) { //隐藏加载更多
					footerLoadMoreArrow.setVisibility(View.GONE);
				} else {
					footerLoadingText.setText("加载更多回复");
					footerLoadMoreArrow.setVisibility(View.VISIBLE);
				}

				footerLine.setVisibility(View.VISIBLE);
				footerItemLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(account.getAvatarUrl())) { // 显示用户头像
					if (NetworkUtils.canLoadImage(footerIcon)) {
						Glide.with(footerIcon).asBitmap().load(account.getAvatarUrl()).placeholder(R.drawable.ic_mine_head_default)
								.error(R.drawable.ic_mine_head_default)
								.fallback(R.drawable.ic_mine_head_default).apply(RequestOptions.circleCropTransform()).into(footerIcon);
					}
				} else {
					footerIcon.setImageResource(R.drawable.ic_mine_head_default);
				}

				if (!TextUtils.isEmpty(account.getNickname())) { // 昵称
					footerNickname.setText(account.getNickname());
				} else {
					footerNickname.setText(R.string.string_nickname_not_set); // 未设置
				}


				if (account.getVipLevel() != null) { //VIP等级
					footerVipLevel.setVisibility(View.VISIBLE);
					footerVipLevel.setText("V" + account.getVipLevel());
					if (account.getVipLevel() >= 13) {
						footerVipLevel.setBackgroundResource(R.drawable.bg_vip_level_13);
					}else if (account.getVipLevel() >= 9) {
						footerVipLevel.setBackgroundResource(R.drawable.bg_vip_level_9);
					}else if (account.getVipLevel() >= 5) {
						footerVipLevel.setBackgroundResource(R.drawable.bg_vip_level_5);
					}else if (account.getVipLevel() >= 1) {
						footerVipLevel.setBackgroundResource(R.drawable.bg_vip_level_1);
					}else {
						footerVipLevel.setBackgroundResource(R.drawable.bg_vip_level_0);
					}
				} else {
					footerVipLevel.setVisibility(View.GONE);
				}

				// 评论时间
				try {
					// Formats the current time; if that throws, a fixed text is shown instead.
					footerTime.setText(TimeUtil.formatTime(Calendar.getInstance(Locale.CHINA)));
				} catch (TimeBiggerThanNowException e) {
					footerTime.setText("刚刚");
				}

				footerReplyContent.setText(content); //评论

				//添加父回复内容
				footerParentReply.setVisibility(View.GONE);
				// A nonzero replyId adds a quote of the parent reply with its nickname coloured.
				// The list then scrolls to the last position so the preview is visible. Every
				// matching entry repeats this.
				if (replyId != 0) {
					for (CommentAuthor comment : commentList) {
						if (comment != null && comment.getCommentId() == replyId) {
							String nickname = "@" + comment.getNickname() + "  ";
							// 设置昵称颜色
							footerParentReply.setText(SpannableUtils.applySpan(nickname + comment.getContent(),
											0, nickname.length(),
											new TextColorSpan(GameReplyListActivity.this, getResources().getColor(R.color.public_color_white), 13)));
							footerParentReply.setVisibility(View.VISIBLE);
							replyListView.setSelection(adapter.getCount());
						}
					}
				}
			} else {
				footerLoadMoreArrow.setVisibility(View.GONE);
				footerLine.setVisibility(View.GONE);
				footerItemLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Empty overrides that do nothing for this screen.
	 */
	protected void initParams() {

	}

	protected void initObservers() {

	}

	protected void initListeners() {

	}
}
