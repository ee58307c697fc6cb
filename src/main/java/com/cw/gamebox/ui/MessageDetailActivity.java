/*
 * Shows the message history of one topic, identified by an integer id passed in the launching
 * intent, together with a bottom bar of up to four menu groups that open pop-up sub-menus or
 * navigate directly. onCreate loads the menu groups from a time-limited local cache or the
 * network, and both paths end in refreshMessages, which rebuilds the sorted message list and binds
 * it through bindAdapter. bindAdapter also loads topic details for the title and the right-hand
 * button. A TopicListener marks the topic read, clears its notifications and starts a three-second
 * Timer that posts to a Handler to refresh the list. Menu clicks and sub-menu picks go through
 * Navigator and are reported to the server.
 */
package com.cw.gamebox.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cw.gamebox.AppConfig;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.adapter.MenuItemAdapter;
import com.cw.gamebox.adapter.MessageAdapter;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.config.AppConstants;
import com.google.gson.Gson;
import com.cw.gamebox.db.MessageDao;
import com.cw.gamebox.db.TopicCache;
import com.cw.gamebox.db.TopicStore;
import com.cw.gamebox.listener.TopicListener;
import com.cw.gamebox.model.CachedTopic;
import com.cw.gamebox.model.FollowedUser;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.MenuGroup;
import com.cw.gamebox.model.gson.MsgModel;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.ui.view.ripple.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that acts as its own click listener for the bottom menu slots, its own item listener
 * for the shared pop-up list, and the listener handed to MessageAdapter.
 */
public class MessageDetailActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, MessageAdapter
        .MessageAdapterListener {

    /**
     * Intent extra key for the topic id; launch writes it and onCreate reads it with -1 as the
     * missing-value default.
     */
    public static final String PARAM_KEY_TOPICID = "topicid";
    private static final String TAG = "MessageDetailActivity";
    /**
     * Created in registerDataListener during initViews and unregistered in onDestroy; null before
     * creation and after teardown.
     */
    private TopicListener dataListener;

    /**
     * Backing list shared with MessageAdapter, so refreshMessages clears and refills this same
     * instance instead of replacing it; the adapter then only needs a notify.
     */
    private ArrayList<MsgModel> messages;

    /**
     * Topic shown by this screen; -1 means the extra was absent, and onCreate finishes the
     * activity in that case.
     */
    private int topicId;

    /**
     * Topic id parsed from the last content delivered to onTopicReceived; onTopicChanged only
     * reacts when it equals topicId.
     */
    private int loadedTopicId;

    private ListView messageListView;

    private RelativeLayout menuRelativeLayout0;
    private RelativeLayout menuRelativeLayout1;
    private RelativeLayout menuRelativeLayout2;
    private RelativeLayout menuRelativeLayout3;
    private MaterialRippleLayout menuLayout0;
    private MaterialRippleLayout menuLayout1;
    private MaterialRippleLayout menuLayout2;
    private MaterialRippleLayout menuLayout3;
    private View divider0;
    private View divider1;
    private View divider2;
    private ImageView menuIcon0;
    private ImageView menuIcon1;
    private ImageView menuIcon2;
    private ImageView menuIcon3;
    private TextView menuText0;
    private TextView menuText1;
    private TextView menuText2;
    private TextView menuText3;
    /**
     * Menu groups from the server or cache, in slot order; updateMenus only reads indexes 0 to 3,
     * so any further groups get no slot.
     */
    private ArrayList<MenuGroup> menuGroups;
    private MenuGroup menuGroup0;
    private MenuGroup menuGroup1;
    private MenuGroup menuGroup2;
    private MenuGroup menuGroup3;
    private ArrayAdapter menuAdapter0;
    private ArrayAdapter menuAdapter1;
    private ArrayAdapter menuAdapter2;
    private ArrayAdapter menuAdapter3;
    /**
     * Sub-menu counts per slot, filled by updateMenus; a count of zero makes the slot navigate
     * directly instead of opening the pop-up.
     */
    private int menuCount0;
    private int menuCount1;
    private int menuCount2;
    private int menuCount3;
    /**
     * One pop-up shared by all four slots; onClick swaps in the adapter, height and anchor of the
     * tapped slot before showing it.
     */
    private ListPopupWindow popupWindow;
    private MessageAdapter messageAdapter;

    /**
     * Topic details from TopicStore or TOPIC_INFO; it feeds the title and the right button, which
     * does nothing while this is null.
     */
    private FollowedUser topicInfo;

    /**
     * Slot whose sub-menus were last loaded into the pop-up, so onItemClick knows which group a
     * list position belongs to.
     */
    private View pendingMenuView;

    /**
     * Height of the message list, captured once after its first layout and compared with the last
     * row's bottom in the scroll listener.
     */
    private int listHeight;

    /**
     * Timer and task are created together by toggleTimer and always cleared together, so both
     * being null means no refresh is pending.
     */
    private Timer timer;
    private TimerTask timerTask;
    private NotificationManager notificationManager;
    /**
     * Runs on the main thread through handler; what 0 comes from the timer task and triggers the
     * delayed list refresh.
     */
    public final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // After the refresh, the fields are nulled so that the next toggleTimer call starts a
            // new three-second wait instead of taking the cancel branch.
            if (msg.what == 0) {
                refreshMessages();
                // Cancelling after the task has already fired just stops the Timer's background
                // thread; the field reset matters more than the cancel here.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                return true;
            }
            return false;
        }
    };
    /**
     * Bound to the main looper of the creating thread, which lets the Timer thread hand work to
     * the UI thread through sendEmptyMessage.
     */
    private Handler handler = new Handler(messageCallback);
    /**
     * Set after sending a logged-out user to login once, so the next resume refreshes instead of
     * opening the login screen again.
     */
    private boolean loginPrompted = false;
    /**
     * True only after a logged-in onResume; onClick shows the pop-up only when this is set,
     * otherwise it dismisses.
     */
    private boolean resumed = false;
    private LinearLayout bottomMenuContainer;

    /**
     * Starts this screen for a topic; the id is read back in onCreate under PARAM_KEY_TOPICID.
     */
    public static void launch(Context context, int topicId) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra(PARAM_KEY_TOPICID, topicId);
        context.startActivity(intent);
    }

    /**
     * Public static flag that other code can set; the next logged-in onResume empties the current
     * list and clears the flag.
     */
    public static boolean shouldRefresh;

    /**
     * Acts as a toggle: if nothing is pending it schedules a refresh three seconds out, otherwise
     * it cancels the pending one. Two topic changes within three seconds therefore cancel each
     * other, and a third one starts a new wait.
     */
    private void toggleTimer() {
        // The task only posts message 0; the refresh itself runs in messageCallback on the main
        // thread, because the TimerTask runs on the Timer's own thread.
        if (timer == null && timerTask == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            };
            // One-shot delay of 3000 ms, not a repeating schedule.
            timer.schedule(timerTask, 3 * 1000L);
        } else {
            // Cancel branch: a refresh was already pending, so it is dropped and the fields are
            // reset for the next call.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            LogUtil.d(TAG, "timer is going down...");
        }
    }

    @Override
    public void onStop() {
        // Stops any pending delayed refresh so that it cannot fire while the activity is stopped;
        // a message that was already posted to the handler is not removed here.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        super.onStop();
    }

    /**
     * Hooks this screen to topic data events: received content records which topic it belongs to,
     * and a change for the shown topic marks it read, clears its notifications and schedules a
     * refresh through toggleTimer.
     */
    private void registerDataListener() {
        dataListener = new TopicListener(this) {
            @Override
            public void onTopicReceived(String content) {
                // An empty payload leaves loadedTopicId unchanged, so the next onTopicChanged is
                // compared against the previously received topic.
                if (!TextUtils.isEmpty(content)) {
                    // Parses the full JSON payload only to learn its topic id; the message list
                    // itself is rebuilt later from AppConstants.
                    MsgModel msgModel = new Gson().fromJson(content, MsgModel.class);
                    loadedTopicId = msgModel.getTopicid();
                }
            }

            @Override
            public void onTopicChanged() {
                // Ignores changes for other topics; loadedTopicId starts at 0, so no change is
                // handled here until content has been received.
                if (topicId == loadedTopicId) {
                    // Resets the stored unread count for this topic, because the user is looking
                    // at it now.
                    MsgModel msgModel = MessageDao.findByTopicId(topicId);
                    if (msgModel != null) {
                        msgModel.setUnread(0);
                        MessageDao.update(msgModel);
                    }
                    // Notification cleanup runs 100 ms later on the list view's message queue
                    // rather than inline.
                    messageListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // cancel the notifications that belong to this topic
                            SparseIntArray dataMap = GameBoxApplication.getInstance().getNotificationTopicMap();
                            if (dataMap != null) {
                                // Matching keys are gathered first and deleted in a second loop,
                                // because deleting from the SparseIntArray while indexing it by
                                // position would shift later entries and skip some.
                                ArrayList<Integer> list = new ArrayList<>();
                                int topicId = -1;
                                // Keys are notification ids and values are topic ids; every
                                // notification whose value equals this screen's topic is
                                // cancelled.
                                for (int i = 0; i < dataMap.size(); i++) {
                                    int index = dataMap.keyAt(i);
                                    topicId = dataMap.get(index);
                                    if (topicId == MessageDetailActivity.this.topicId) {
                                        notificationManager.cancel(index);
                                        list.add(index);
                                    }
                                }

                                // The map is fetched again from the application instead of reusing
                                // dataMap.
                                for (Integer removeIndex : list) {
                                    GameBoxApplication.getInstance().getNotificationTopicMap().delete(removeIndex);
                                }
                                list.clear();

                                LogUtil.d(TAG, "");
                            }
                        }
                    }, 100);
                    toggleTimer();
                }
            }
        };
        dataListener.register();
    }

    /**
     * Teardown: drops pending handler messages and unregisters the data listener so neither one
     * reaches this activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        resumed = false;
        // Passing null removes every callback and message, including a timer refresh already
        // posted as what 0.
        handler.removeCallbacksAndMessages(null);
        if (dataListener != null) {
            dataListener.unregister();
            dataListener = null;
        }
    }

    /**
     * Gates the screen on login and applies the static shouldRefresh request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Treated as logged out when the session says so or when no user info is loaded.
        if (UserSession.isLoggedOut(this) || GameBoxApplication.getUserInfo() == null) {
            // Second logged-out resume, for example after returning from the login screen without
            // logging in: the base refresh runs instead of a second prompt.
            if (loginPrompted) {
                super.onRefresh();
            } else {
                loginPrompted = true;
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, "0");
            }
        } else {
            // A logged-in resume resets the prompt flag, so a later logout prompts again.
            loginPrompted = false;
            resumed = true;
            // Clears the shared list in place and notifies the adapter; the null checks cover a
            // resume before initViews has created them.
            if (shouldRefresh) {
                if (messages != null) {
                    messages.clear();
                }
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }
                shouldRefresh = false;
            }
        }
    }

    /**
     * Startup order matters: initViews must run before any menu handling, because it creates
     * menuGroups, the views and the pop-up used by updateMenus and refreshMessages.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        setPageId("46");
        setCloseButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        setRightButtonVisibility(View.GONE);
        setRightIcon(R.drawable.ic_person_white);
        // -1 is the default when the extra is missing, and it is treated as invalid.
        topicId = getIntent().getIntExtra(PARAM_KEY_TOPICID, -1);
        // Without a topic id the screen cannot load anything, so it shows a short toast and
        // closes.
        if (topicId == -1) {
            Toast.makeText(this, "网络请求数据有延时,请稍后再点击...", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The loading indicator shown here is hidden in bindAdapter the first time it builds
            // the adapter.
            showLoading();
            initViews();
            // Three outcomes: no cached menus loads from the network with an insert, stale ones
            // load from the network with an update, and fresh ones are parsed here without a
            // request.
            CachedTopic cachedTopic = TopicCache.get(topicId);
            if (cachedTopic == null) {
                loadMessages(false);
            } else {
                // For example, with a setting of 30 minutes the cache is stale once now passes
                // updateTime + 1,800,000 ms.
                long now = new Date().getTime();
                // cached menus expire after the configured number of minutes
                if (cachedTopic.getUpdateTime() + GameBoxApplication.getInstance().getCacheExpireMinutes() * 60L * 1000L < now) {
                    loadMessages(true);
                } else {
                    // An empty cached body skips menus and the list entirely; nothing here calls
                    // refreshMessages in that case.
                    String content = cachedTopic.getContent();
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject jsonObject = null;
                        try {
                            // A malformed cached body throws JSONException and leaves the menus
                            // and the list unset.
                            jsonObject = new JSONObject(content);
                            GameListResponse.TopicResponseParser parser = new GameListResponse.TopicResponseParser(jsonObject);
                            List<MenuGroup> data = parser.getList().getList();
                            // menuGroups is non-null here because initViews ran above; a null
                            // group list skips updateMenus and with it the list refresh.
                            if (data != null && menuGroups != null) {
                                menuGroups.clear();
                                menuGroups.addAll(data);
                                updateMenus();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the menu groups for topicId; isFromCache tells whether a cache row already exists,
     * choosing an update over an insert when the response is stored. Every outcome ends in
     * refreshMessages, directly or through updateMenus, so the message list is always shown.
     */
    public void loadMessages(final boolean isFromCache) {
        Map<String, String> params = new HashMap<>();
        params.put("topicid", String.valueOf(topicId));
        // The topic id is sent as a decimal string under "topicid".
        HttpClient.request(this, ApiUrls.TOPIC_MENUS, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response, String rawData) {
                onRequestFinished();
                // Only a JSONObject response is parsed; any other type falls through to a plain
                // list refresh without menus.
                if (response instanceof JSONObject) {
                    GameListResponse.TopicResponseParser parser = new GameListResponse.TopicResponseParser((JSONObject) response);
                    List<MenuGroup> data = null;
                    // Either level of the parsed list may be null, and both are checked before
                    // use.
                    if (parser.getList() != null && parser.getList().getList() != null) {
                        data = parser.getList().getList();
                    }
                    if (data != null && menuGroups != null) {
                        // The raw response is cached as text so that onCreate can parse it again
                        // later with the same parser.
                        if (isFromCache) {
                            TopicCache.update(topicId, response.toString());
                        } else {
                            TopicCache.insert(topicId, response.toString());
                        }
                        menuGroups.clear();
                        menuGroups.addAll(data);
                        updateMenus();
                    } else {
                        // No usable menu data: the list is still rebuilt, and the bottom bar hides
                        // if menuGroups is empty.
                        refreshMessages();
                    }
                } else {
                    refreshMessages();
                }
            }

            @Override
            public void onFailure(int httpCode, boolean network, int errorCode, String msg) {
                // On failure the cache is left untouched and the message list is still rendered.
                onRequestFinished();
                LogUtil.d(TAG, msg);
                // The toast appears only when the failure is marked as a network failure; other
                // errors are only logged.
                if (network) {
                    GameBoxApplication.showToast(msg);
                }
                refreshMessages();
            }

            private void onRequestFinished() {
            }
        });
    }

    /**
     * One-time setup: it registers the data listener, allocates the shared lists, looks up the
     * four menu slots with their texts, icons and dividers, and configures the shared pop-up.
     */
    private void initViews() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Registered before the views are looked up; its change handler touches messageListView,
        // which is assigned a few lines below.
        registerDataListener();
        // Capacity 4 matches the four bottom slots.
        menuGroups = new ArrayList<>(4);
        messages = new ArrayList<>();
        messageListView = (ListView) findView(R.id.message_detail_listview);
        bottomMenuContainer = (LinearLayout) findView(R.id.message_detail_relative_bottom_menu_cont);
        menuLayout0 = (MaterialRippleLayout) findView(R.id.message_detail_relative_bottom_menu_0);
        menuLayout1 = (MaterialRippleLayout) findView(R.id.message_detail_relative_bottom_menu_1);
        menuLayout2 = (MaterialRippleLayout) findView(R.id.message_detail_relative_bottom_menu_2);
        menuLayout3 = (MaterialRippleLayout) findView(R.id.message_detail_relative_bottom_menu_3);
        menuRelativeLayout0 = (RelativeLayout) findView(R.id.message_detail_relative_bottom_menu_00);
        menuRelativeLayout1 = (RelativeLayout) findView(R.id.message_detail_relative_bottom_menu_01);
        menuRelativeLayout2 = (RelativeLayout) findView(R.id.message_detail_relative_bottom_menu_02);
        menuRelativeLayout3 = (RelativeLayout) findView(R.id.message_detail_relative_bottom_menu_03);
        divider0 = findView(R.id.message_detail_linear_bottom_divider_0);
        divider1 = findView(R.id.message_detail_linear_bottom_divider_1);
        divider2 = findView(R.id.message_detail_linear_bottom_divider_2);
        menuIcon0 = (ImageView) findView(R.id.message_detail_img_bottom_menu_0);
        menuIcon1 = (ImageView) findView(R.id.message_detail_img_bottom_menu_1);
        menuIcon2 = (ImageView) findView(R.id.message_detail_img_bottom_menu_2);
        menuIcon3 = (ImageView) findView(R.id.message_detail_img_bottom_menu_3);
        menuText0 = (TextView) findView(R.id.message_detail_tv_bottom_menu_0);
        menuText1 = (TextView) findView(R.id.message_detail_tv_bottom_menu_1);
        menuText2 = (TextView) findView(R.id.message_detail_tv_bottom_menu_2);
        menuText3 = (TextView) findView(R.id.message_detail_tv_bottom_menu_3);
        // The pop-up is built once and reused; onClick sets its adapter, height and anchor for
        // each tap.
        popupWindow = new ListPopupWindow(this);
        popupWindow.setVerticalOffset(6);
        popupWindow.setHorizontalOffset(6);
        // The two-argument getDrawable with a null theme is used from API 21 on, and the older
        // one-argument form below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gray_all_corners_4_single, null));
        } else {
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gray_all_corners_4_single));
        }
        // Pop-up width is the screen width divided by 2.5 and truncated, for example 1080 / 2.5 =
        // 432.
        popupWindow.setWidth((int) (AppConfig.screenWidth / 2.5));
        // A modal pop-up takes outside touches for itself and dismisses, so taps outside it do not
        // reach the slots underneath.
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener(this);
        // A StateListDrawable with no states draws nothing, so pressed list rows get no selector
        // highlight.
        popupWindow.setListSelector(new StateListDrawable());
    }

    /**
     * Fills one slot per group in index order: name, visible layout, a MenuItemAdapter over its
     * sub-menus, and the sub-menu count that decides whether the arrow icon shows. It ends with
     * refreshMessages, so every menu update also rebuilds the list.
     */
    private void updateMenus() {
        // With, say, two groups only cases 0 and 1 run; slots 2 and 3 keep their previous
        // visibility and fields.
        for (int i = 0; i < menuGroups.size(); i++) {
            switch (i) {
                case 0: {
                    menuGroup0 = menuGroups.get(0);
                    menuText0.setText(menuGroup0.getName());
                    menuLayout0.setVisibility(View.VISIBLE);
                    // The adapter wraps the group's own sub-menu list, so onItemClick positions
                    // index straight into getSubMenus().
                    menuAdapter0 = new MenuItemAdapter(this, R.id.popupwindow_list_item_tv, menuGroup0.getSubMenus());
                    menuCount0 = menuGroups.get(0).getSubMenus().size();
                    if (menuCount0 > 0) {
                        menuIcon0.setVisibility(View.VISIBLE);
                    } else {
                        menuIcon0.setVisibility(View.GONE);
                    }
                }
                break;
                case 1: {
                    menuGroup1 = menuGroups.get(1);
                    menuText1.setText(menuGroup1.getName());
                    menuLayout1.setVisibility(View.VISIBLE);
                    // Each divider is shown together with the slot to its right, so divider0 sits
                    // between slots 0 and 1 and appears only when there are at least two groups.
                    divider0.setVisibility(View.VISIBLE);
                    menuAdapter1 = new MenuItemAdapter(this, R.id.popupwindow_list_item_tv, menuGroups.get(1).getSubMenus());
                    menuCount1 = menuGroups.get(1).getSubMenus().size();
                    if (menuCount1 > 0) {
                        menuIcon1.setVisibility(View.VISIBLE);
                    } else {
                        menuIcon1.setVisibility(View.GONE);
                    }
                }
                break;
                case 2: {
                    menuGroup2 = menuGroups.get(2);
                    menuText2.setText(menuGroup2.getName());
                    menuLayout2.setVisibility(View.VISIBLE);
                    divider1.setVisibility(View.VISIBLE);
                    menuAdapter2 = new MenuItemAdapter(this, R.id.popupwindow_list_item_tv, menuGroups.get(2).getSubMenus());
                    menuCount2 = menuGroups.get(2).getSubMenus().size();
                    if (menuCount2 > 0) {
                        menuIcon2.setVisibility(View.VISIBLE);
                    } else {
                        menuIcon2.setVisibility(View.GONE);
                    }
                }
                break;
                case 3: {
                    menuGroup3 = menuGroups.get(3);
                    menuText3.setText(menuGroup3.getName());
                    menuLayout3.setVisibility(View.VISIBLE);
                    divider2.setVisibility(View.VISIBLE);
                    menuAdapter3 = new MenuItemAdapter(this, R.id.popupwindow_list_item_tv, menuGroups.get(3).getSubMenus());
                    menuCount3 = menuGroups.get(3).getSubMenus().size();
                    if (menuCount3 > 0) {
                        menuIcon3.setVisibility(View.VISIBLE);
                    } else {
                        menuIcon3.setVisibility(View.GONE);
                    }
                }
                break;

            }
        }
        // Called here so that the bottom bar visibility and the list reflect the new groups.
        refreshMessages();
    }

    /**
     * Rebuilds the shared message list from AppConstants for this topic, keeping only messages
     * whose target type Navigator supports, sorts them oldest first, and hands off to bindAdapter.
     */
    private void refreshMessages() {
        // The bottom bar is shown only when at least one menu group is loaded.
        if (menuGroups != null && menuGroups.size() > 0) {
            bottomMenuContainer.setVisibility(View.VISIBLE);
        } else {
            bottomMenuContainer.setVisibility(View.GONE);
        }
        // Cleared in place because MessageAdapter holds this same list.
        messages.clear();
        List<MsgModel> list = AppConstants.getMessages(topicId);
        for (MsgModel message : list) {
            // Messages with no target, or a target type Navigator does not support, are dropped
            // and never shown.
            if (message.getTo() != null && Navigator.isSupportedType(message.getTo().getType())) {
                messages.add(message);
            }
        }
        // Ascending by absolute receive time, so the newest message comes last and the
        // setSelection call in bindAdapter lands on it.
        Collections.sort(messages, new ReceiveTimeComparator());
        bindAdapter();
    }

    /**
     * Throttled through ClickGuard so that repeated taps within its window do not trigger repeated
     * refreshes.
     */
    @Override
    protected void onRefresh() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        super.onRefresh();
    }

    protected void onHeaderAction() {
    }

    protected void onFooterAction() {

    }

    /**
     * Opens the topic introduction only after topic details are loaded; ClickGuard drops rapid
     * repeat taps.
     */
    @Override
    protected void onRightButtonClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (topicInfo != null) {
            MessageIntroduceActivity.start(this, topicInfo);
        }
    }

    /**
     * Fetches topic details; isFromCache chooses TopicStore.update over insert when a stored row
     * already exists. Success shows the right button and sets the title, and failure hides the
     * button.
     */
    public void loadTopicDetail(final boolean isFromCache) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("topicid", "" + topicId);
        HttpClient.request(this, ApiUrls.TOPIC_INFO, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response, String rawData) {
                onRequestFinished();
                if (response instanceof JSONObject) {
                    LogUtil.e(TAG, response.toString());
                    topicInfo = new FollowedUser((JSONObject) response);
                    // The stored copy is what bindAdapter reads back and checks for expiry on the
                    // next first bind.
                    if (isFromCache) {
                        TopicStore.update(topicInfo);
                    } else {
                        TopicStore.insert(topicInfo);
                    }
                    // The right button opens MessageIntroduceActivity, which needs topicInfo, so
                    // it becomes visible only once topicInfo is set.
                    setRightButtonVisibility(View.VISIBLE);
                    if (topicInfo.getName() != null) {
                        setTitle(topicInfo.getName());
                    }
                } else {
                    LogUtil.e(TAG, "response==null");
                    setRightButtonVisibility(View.GONE);
                }


            }

            @Override
            public void onFailure(int httpCode, boolean network, int errorCode, String msg) {
                onRequestFinished();
                LogUtil.e(TAG, msg);
                // Without topic details the right button would do nothing, so it is hidden.
                setRightButtonVisibility(View.GONE);
                if (network) {
                    GameBoxApplication.showToast(msg);
                }
            }

            private void onRequestFinished() {
            }
        });
    }

    /**
     * The first call builds everything that depends on the message list: topic details and title,
     * the adapter, the slot click listeners and the list listeners. Later calls only notify the
     * adapter. Every call then jumps to the last row, which holds the newest message.
     */
    private void bindAdapter() {
        // The adapter's existence marks first-time setup, so topic loading, listener wiring and
        // the title logic run once per activity.
        if (messageAdapter == null) {
            // Stored details are used at once; missing ones are fetched with an insert, and ones
            // older than the cache window are used now and refreshed with an update.
            topicInfo = TopicStore.get(topicId);
            if (topicInfo == null) {
                loadTopicDetail(false);
            } else {
                setRightButtonVisibility(View.VISIBLE);
                long now = new Date().getTime();
                if (topicInfo.getUpdateTime() + GameBoxApplication.getInstance().getCacheExpireMinutes() * 60L * 1000L < now) {
                    loadTopicDetail(true);
                }
            }
            // Hidden here whichever way the details are obtained; loadTopicDetail shows it again
            // while its request runs.
            hideLoading();
            // Title fallback chain: topic details name, then the name on the stored message model,
            // then a fixed default title.
            if (topicInfo != null) {
                setTitle(topicInfo.getName());
            } else {
                MsgModel msgModel = MessageDao.findByTopicId(topicId);
                if (msgModel != null) {
                    setTitle(msgModel.getName());
                } else {
                    setTitle("游戏号");
                }
            }
            // The adapter gets the shared messages list, so later refreshes only need
            // notifyDataSetChanged.
            messageAdapter = new MessageAdapter(this, messages, this);
            messageListView.setAdapter(messageAdapter);
            menuRelativeLayout0.setOnClickListener(this);
            menuRelativeLayout1.setOnClickListener(this);
            menuRelativeLayout2.setOnClickListener(this);
            menuRelativeLayout3.setOnClickListener(this);
            // Captures the list height after its first layout; the listener removes itself so the
            // value is recorded only once.
            messageListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    listHeight = messageListView.getHeight();
                    // removeOnGlobalLayoutListener exists from API 16, so the older, differently
                    // named method is used at or below that level.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        messageListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        messageListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
            // Detects the list's top and bottom edges for logging only; it changes no state.
            messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // At the top when the first adapter item is visible and its view starts
                    // exactly at the list's top edge.
                    if (firstVisibleItem == 0) {
                        View firstItem = messageListView.getChildAt(0);
                        if (firstItem != null && firstItem.getTop() == 0) {
                            LogUtil.i(TAG, "滑动到list顶部");
                        }
                    } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        // At the bottom when the last item is visible and the last child's bottom
                        // equals the height captured after layout.
                        View lastItem = messageListView.getChildAt(messageListView.getChildCount() - 1);
                        if (lastItem != null && lastItem.getBottom() == listHeight) {
                            LogUtil.i(TAG, "滑动到list底部");
                        }
                    }
                }
            });
        } else {
            // Later refreshes reuse the adapter and only redraw it.
            messageAdapter.notifyDataSetChanged();
        }
        // Selects the last position so the newest message is in view.
        messageListView.setSelection(messages.size() - 1);
    }

    /**
     * Same flow for each of the four slots: size the shared pop-up, load that slot's adapter and
     * anchor, and record the slot in pendingMenuView. A slot with sub-menus toggles the pop-up; a
     * slot without any navigates with its own action data and reports the click.
     */
    @Override
    public void onClick(View v) {
        if (v == menuRelativeLayout0) {
            // Height grows with the item count up to eight rows, each sizes[48] tall, for example
            // 3 items give 3 rows and 12 items are capped at 8.
            if (menuCount0 <= 8) {
                popupWindow.setHeight(AppConfig.getInstance().sizes[48] * menuGroups.get(0).getSubMenus().size());
            } else {
                popupWindow.setHeight(AppConfig.getInstance().sizes[48] * 8);
            }
            popupWindow.setAdapter(menuAdapter0);
            popupWindow.setAnchorView(menuLayout0);
            // Recorded before the show, so onItemClick can map the picked position back to this
            // group.
            pendingMenuView = menuRelativeLayout0;
            // A slot with no sub-menus acts as a plain button instead of opening a pop-up.
            if (menuCount0 > 0) {
                // A second tap while the pop-up is open closes it, and taps before the first
                // logged-in resume only dismiss.
                if (resumed && !popupWindow.isShowing()) {
                    popupWindow.show();
                } else {
                    popupWindow.dismiss();
                }
            } else {
                // The group can be null if no menu data filled this slot; the tap then does
                // nothing.
                if (menuGroup0 != null) {
                    Navigator.open(this, menuGroup0.getActionData());
                    reportMenuClick(menuGroup0.getTopicId(), menuGroup0.getMenuId(), menuGroup0.getName());
                }

            }
        } else if (v == menuRelativeLayout1) {
            // Same as slot 0, using group 1; the anchor is looked up by the slot's layout id.
            if (menuCount1 <= 8) {
                popupWindow.setHeight(AppConfig.getInstance().sizes[48] * menuGroups.get(1).getSubMenus().size());
            } else {
                popupWindow.setHeight(AppConfig.getInstance().sizes[48] * 8);
            }
            popupWindow.setAdapter(menuAdapter1);
            popupWindow.setAnchorView(findView(R.id.message_detail_relative_bottom_menu_1));
            pendingMenuView = menuRelativeLayout1;
            if (menuCount1 > 0) {
                if (resumed && !popupWindow.isShowing()) {
                    popupWindow.show();
                } else {
                    popupWindow.dismiss();
                }
            } else {
                if (menuGroup1 != null) {
                    Navigator.open(this, menuGroup1.getActionData());
                    reportMenuClick(menuGroup1.getTopicId(), menuGroup1.getMenuId(), menuGroup1.getName());
                }
            }
        } else if (v == menuRelativeLayout2) {
            if (menuCount2 <= 8) {
                popupWindow.setHeight(AppConfig.getInstance().sizes[48] * menuGroups.get(2).getSubMenus().size());
            } else {
                popupWindow.setHeight(AppConfig.getInstance().sizes[48] * 8);
            }
            popupWindow.setAdapter(menuAdapter2);
            popupWindow.setAnchorView(findView(R.id.message_detail_relative_bottom_menu_2));
            pendingMenuView = menuRelativeLayout2;
            if (menuCount2 > 0) {
                if (resumed && !popupWindow.isShowing()) {
                    popupWindow.show();
                } else {
                    popupWindow.dismiss();
                }
            } else {
                if (menuGroup2 != null) {
                    Navigator.open(this, menuGroup2.getActionData());
                    reportMenuClick(menuGroup2.getTopicId(), menuGroup2.getMenuId(), menuGroup2.getName());
                }
            }
        } else if (v == menuRelativeLayout3) {
            if (menuCount3 <= 8) {
                popupWindow.setHeight(AppConfig.getInstance().sizes[48] * menuGroups.get(3).getSubMenus().size());
            } else {
                popupWindow.setHeight(AppConfig.getInstance().sizes[48] * 8);
            }
            popupWindow.setAdapter(menuAdapter3);
            popupWindow.setAnchorView(findView(R.id.message_detail_relative_bottom_menu_3));
            pendingMenuView = menuRelativeLayout3;
            if (menuCount3 > 0) {
                if (resumed && !popupWindow.isShowing()) {
                    popupWindow.show();
                } else {
                    popupWindow.dismiss();
                }
            } else {
                if (menuGroup3 != null) {
                    Navigator.open(this, menuGroup3.getActionData());
                    reportMenuClick(menuGroup3.getTopicId(), menuGroup3.getMenuId(), menuGroup3.getName());
                }
            }
        }
    }

    /**
     * Closes the pop-up, then resolves the tapped position against the group recorded in
     * pendingMenuView, navigates with that sub-menu's action data and reports the click.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed first so the pop-up does not stay open over the screen that navigation opens.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Compared by reference against the slot views stored in onClick; a view that matches no
        // slot does nothing.
        if (pendingMenuView == menuRelativeLayout0) {
            // The position indexes straight into the group's sub-menus, because the slot's
            // MenuItemAdapter was built over that same list.
            MenuGroup subMenu = menuGroup0.getSubMenus().get(position);
            if (subMenu != null) {
                Navigator.open(this, subMenu.getActionData());
                reportMenuClick(subMenu.getTopicId(), subMenu.getMenuId(), subMenu.getName());
            }
        } else if (pendingMenuView == menuRelativeLayout1) {
            MenuGroup subMenu = menuGroup1.getSubMenus().get(position);
            if (subMenu != null) {
                Navigator.open(this, subMenu.getActionData());
                reportMenuClick(subMenu.getTopicId(), subMenu.getMenuId(), subMenu.getName());
            }
        } else if (pendingMenuView == menuRelativeLayout2) {
            MenuGroup subMenu = menuGroup2.getSubMenus().get(position);
            if (subMenu != null) {
                Navigator.open(this, subMenu.getActionData());
                reportMenuClick(subMenu.getTopicId(), subMenu.getMenuId(), subMenu.getName());
            }
        } else if (pendingMenuView == menuRelativeLayout3) {
            MenuGroup subMenu = menuGroup3.getSubMenus().get(position);
            if (subMenu != null) {
                Navigator.open(this, subMenu.getActionData());
                reportMenuClick(subMenu.getTopicId(), subMenu.getMenuId(), subMenu.getName());
            }
        }
    }

    /**
     * Reports a menu or sub-menu click to the server with topic id, menu id and name as string
     * parameters.
     */
    private void reportMenuClick(int topicId, int menuid, String name) {
        Map<String, String> map = new HashMap<>();
        map.put("topicid", Integer.toString(topicId));
        map.put("menuid", Integer.toString(menuid));
        map.put("name", name);
        // With a null callback the result of the request is not handled here.
        HttpClient.request(this, ApiUrls.MENU_CLICK_REPORT, map, (ResponseCallback) null);
    }

    /**
     * Orders messages by receive time, oldest first; refreshMessages uses it so the newest message
     * ends up at the bottom of the list.
     */
    public static class ReceiveTimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            MsgModel msg1 = (MsgModel) o1;
            MsgModel msg2 = (MsgModel) o2;
            return compareByReceiveTime(msg1, msg2);
        }

        /**
         * Compares absolute receive times: the smaller one sorts first and equal values count as
         * equal.
         */
        public int compareByReceiveTime(MsgModel obj1, MsgModel obj2) {
            // Because of Math.abs, a time of -5 is compared as 5, so it sorts after a time of 3.
            long t1 = Math.abs(obj1.getReceivetime());
            long t2 = Math.abs(obj2.getReceivetime());
            // Equal times return 0, and Collections.sort is stable, so such messages keep the
            // order they came in from AppConstants.
            if (t2 == t1) {
                return 0;
            } else if (t2 < t1) {
                return 1;
            } else {
                return -1;
            }
        }
    }

}
