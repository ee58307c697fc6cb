/*
 * Shows the signed-in user's message topics in a tab of MainActivity, read from MessageDao and
 * sorted newest first. Setup runs once, guarded by the initialized flag, from onActivityCreated or
 * from the delayed task in onResume; refreshMessages then reloads the shared messages list. The
 * first refresh that builds the adapter also registers the network receiver and topic listener,
 * and onDestroy unregisters them. Tapping a row marks it read, reports it, opens the detail page
 * and cancels its notifications. Long-press dialogs and the gear popup mark rows read or delete a
 * topic's messages, cache and notifications, and each change updates the activity's tab badge.
 */
package com.cw.gamebox.ui.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import com.cw.gamebox.AppConfig;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.MenuAdapter;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.config.AppConstants;
import com.cw.gamebox.db.AppDatabase;
import com.cw.gamebox.db.MessageDao;
import com.cw.gamebox.db.TopicCache;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.TimeUtil;
import com.cw.gamebox.common.DeviceUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.SpannableUtils;
import com.cw.gamebox.common.TextColorSpan;
import com.cw.gamebox.common.adapter.ViewHolder;
import com.cw.gamebox.common.adapter.recyclerview.CommonAdapter;
import com.cw.gamebox.common.adapter.recyclerview.ItemClickListener;
import com.cw.gamebox.listener.TopicListener;
import com.cw.gamebox.model.gson.MsgModel;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.MessageDetailActivity;
import com.cw.gamebox.ui.MyTopicActivity;
import com.cw.gamebox.ui.dialog.CommonListDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息通知列表
 */
public class TabMessageFragment extends Fragment implements
        View.OnClickListener, ItemClickListener, CommonListDialog.OnItemSelectedListener {

    /**
     * Host activity, cast in onAttach; every view lookup and system-service call in this class
     * goes through it.
     */
    private MainActivity activity;
    /**
     * Backing list handed to the adapter, so it must be changed in place (clear, addAll, remove)
     * rather than replaced, or the adapter would keep showing the old list.
     */
    private ArrayList<MsgModel> messages;
    /**
     * Created on the first refreshMessages call; being null is what tells that call to do one-time
     * setup.
     */
    private CommonAdapter messageAdapter;//消息列表适配器
    private TextView noDataTextView;//提示点击去主页逛逛
    private RecyclerView recyclerView;//消息列表
    private LinearLayout noDataContainer;//无消息则显示的提示布局
    private RelativeLayout floatingTipContainer;//网络提示
    /**
     * Registered once from refreshMessages and unregistered in onDestroy.
     */
    private NetworkChangeReceiver networkReceiver;
    private TopicListener networkListener;
    private BroadcastReceiver broadcastReceiver;
    private NotificationManager notificationManager;
    private ImageButton rightButton;//小齿轮
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private CommonListDialog deleteDialog;//删除对话框
    private CommonListDialog markReadDialog;//标记为已读与删除对话框
    /**
     * Shared by onActivityCreated and onResume so that initViews runs only once whichever path
     * reaches it first.
     */
    private boolean initialized = false;//是否初始化过界面
    private boolean resumed = false;//Fragment是否为可视状态
    private PopupWindow popupWindow;
    /**
     * Menu labels; the click handler relies on their order: index 0 is always the follow entry,
     * index 1 the mark-all-read entry when present.
     */
    private List<String> menuItems;
    private MenuAdapter menuAdapter;

    /**
     * 当前tab是否在前台
     *
     * @return true 在前台（可见） false 不在前台（后台）
     */
    public boolean isPageResumed() {
        // Reflects only onResume/onPause, not whether the delayed onResume work has run yet.
        return resumed;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        //延时执行
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && getView() != null && isVisible()) {
                    // Requires both a non-logged-out session and a cached user account; otherwise
                    // the list is cleared.
                    if (!UserSession.isLoggedOut(getActivity()) && GameBoxApplication.getUserAccount() != null) {//已登陆
                        // Covers the case where onActivityCreated ran while not yet logged in, or
                        // while the views could not be set up.
                        if (!initialized) {
                            initialized = true;
                            if (!AppConfig.getInstance().isInitialized()) {
                                //重新适配UI
                                AppConfig.getInstance().init(activity);
                            }
                            initViews();
                        }
                        //如果是登录状态，并且没有小齿轮，设置小齿轮控件
                        if (rightButton != null && rightButton.getVisibility() == View.GONE) {
                            rightButton.setVisibility(View.VISIBLE);
                        }
                        // Badge is recomputed from the activity's unread count on every resume, so
                        // changes made on other screens show up here.
                        activity.setTabBadge(3, activity.getUnreadMessageCount());
                        refreshMessages();//登录成功后刷新
                    } else {
                        //未登录时清空消息
                        if (messages != null && messageAdapter != null) {
                            messages.clear();
                            messageAdapter.notifyDataSetChanged();

                            // The list was just cleared, so this takes the empty-view branch.
                            if (messages.size() > 0) {
                                showMessageList();
                            } else {
                                showEmptyView();
                            }
                        }
                        //未登录则隐藏小齿轮
                        if (rightButton != null && rightButton.getVisibility() == View.VISIBLE) {
                            rightButton.setVisibility(View.GONE);
                        }
                    }
                    // floatingTipContainer is set by initViews, so this assumes initialization
                    // happened on an earlier pass.
                    if (isNetworkAvailable(activity)) {
                        floatingTipContainer.setVisibility(View.GONE);
                    } else {
                        floatingTipContainer.setVisibility(View.VISIBLE);
                        // Tapping the tip opens the system settings screen through onClick.
                        floatingTipContainer.setOnClickListener(TabMessageFragment.this);
                    }
                }
            }
        }, 500);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        activity = (MainActivity) context;
    }

    /**
     * Listens for an app-defined connectivity action rather than the system one;
     * NetworkChangeReceiver reads its "network" extra.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1000);
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE.ew");
        // From API 33 a context-registered receiver must declare its export flag;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(networkReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(networkReceiver, intentFilter);
        }
    }

    private void initNetworkListener() {
        // Only topic changes trigger work; a received topic id is ignored.
        networkListener = new TopicListener(activity) {
            @Override
            public void onTopicReceived(String topicId) {

            }

            @Override
            public void onTopicChanged() {
                //已登录时刷新消息
                if (!UserSession.isLoggedOut(activity)) {
                    refreshMessages();
                }
            }
        };
        networkListener.register();
    }

    private void initData() {
        // Called for its side effect of making sure the database singleton exists before
        // MessageDao is used.
        AppDatabase.getInstance(activity);
        if (notificationManager == null) {//获取通知栏管理器
            notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are not looked up here; initViews finds them through the activity instead.
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!initialized) {
            initialized = true;
            if (!AppConfig.getInstance().isInitialized()) {
                //重新适配UI
                AppConfig.getInstance().init(activity);
            }
            initViews();

            // While logged out no refresh happens, so the list, receiver and adapter stay unset
            // until onResume sees a login.
            if (!UserSession.isLoggedOut(activity))
                refreshMessages();
        }
    }

    /**
     * Supplies an empty arguments bundle; nothing reads arguments in this class.
     */
    public static TabMessageFragment newInstance() {
        TabMessageFragment fragment = new TabMessageFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * 初始化界面控件、图片加载配置与对话框
     */
    private void initViews() {
        // Must run first because the dialog callbacks below use notificationManager.
        initData();
        int cn = getResources().getColor(R.color.base_bottom_btn_color_light);
        // The gear button belongs to the activity layout, so it is shared with other tabs and this
        // fragment only toggles its visibility.
        rightButton = activity.findViewById(R.id.btn_right);
        noDataContainer = activity.findViewById(R.id.message_list_container_no_data);
        // The empty view starts visible; loadMessages switches to the list when rows exist.
        noDataContainer.setVisibility(View.VISIBLE);
        floatingTipContainer = activity.findViewById(R.id.message_list_floating_tip_container);
        recyclerView = activity.findViewById(R.id.message_list_recyclerview);
        noDataTextView = activity.findViewById(R.id.message_list_tv_no_data_clickable);
        // Colors the characters from index 5 up to 7 of this nine-character text, which are 首页, at
        // size 16.
        noDataTextView.setText(SpannableUtils.applySpan("暂无消息去首页看看", 5, 7,
                new TextColorSpan(activity, cn, 16)));

        // Both clicks go to this fragment's onClick, which tells them apart by comparing view
        // identity.
        noDataTextView.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        messages = new ArrayList<MsgModel>();
        // 初始化图片下载相关
        imageLoader = ImageLoader.getInstance();
        // Icons are cached in memory and on disk, downsampled by powers of two, and drawn as
        // circles; the placeholder is used for empty URLs, failures and while loading.
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.bg_circle_icon_on_loading)
                .showImageOnFail(R.drawable.bg_circle_icon_on_loading).showImageOnLoading(R.drawable.bg_circle_icon_on_loading).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new CircleBitmapDisplayer()).build();
        //初始化删除消息对话框
        String[] items = new String[]{"删除"};
        // Both dialogs share a width of the screen width minus a fixed entry of the AppConfig size
        // table; height is one row-size unit per option, 1 here and 2 below.
        deleteDialog = new CommonListDialog(activity, items, AppConfig.screenWidth - AppConfig.getInstance().sizes[96], AppConfig.getInstance().sizes[48] * 1);
        // With only one option, any selection reaches this fragment's onItemSelected, which
        // deletes.
        deleteDialog.setOnSelectListener(this);
        //初始化已读与删除对话框
        String[] items2 = new String[]{"标记为已读", "删除"};
        markReadDialog = new CommonListDialog(activity, items2, AppConfig.screenWidth - AppConfig.getInstance().sizes[96], AppConfig.getInstance().sizes[48] * 2);
        markReadDialog.setOnSelectListener(new CommonListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int option, int position) {
                // The position can be stale if the list changed while the dialog was open, so
                // out-of-range positions are ignored.
                if (position < messages.size()) {
                    MsgModel msg = messages.get(position);
                    if (option == 0) {//标设置为已读，index为0
                        // Zero unread hides the row badge on the next bind, and the change is
                        // persisted so a reload keeps it.
                        msg.setUnread(0);
                        MessageDao.update(msg);
                        messageAdapter.notifyItemChanged(position);
                    } else {//删除，index为1
                        //取消应该取消的通知栏
                        SparseIntArray notifyMapping = GameBoxApplication.getInstance().getNotificationTopicMap();//通知ID与话题ID的映射
                        // Cancels every notification for this topic; several notification ids may
                        // point to the same topic.
                        if (notifyMapping != null) {
                            //先缓存要删除的通知ID
                            ArrayList<Integer> tempKeys = new ArrayList<>();
                            for (int i = 0; i < notifyMapping.size(); i++) {
                                int notifyId = notifyMapping.keyAt(i);
                                if (notifyMapping.get(notifyId) == msg.getTopicid()) {//通知栏通知需要取消
                                    //通知栏取消通知
                                    notificationManager.cancel(notifyId);
                                    tempKeys.add(notifyId);
                                }
                            }
                            // Removing keys during the index loop would shift later entries: with
                            // keys 5 and 7 both on the topic, deleting 5 at index 0 moves 7 to
                            // index 0, the loop goes on to index 1 and 7 is missed.
                            for (int key : tempKeys) {
                                //不能在遍历时直接删除
                                GameBoxApplication.getInstance().getNotificationTopicMap().delete(key);//通知栏
                            }
                            tempKeys.clear();
                            LogUtil.d("TabMessageFragment", "");
                        }
                        // The topic's stored messages, the AppConstants copy and the TopicCache
                        // entry are all cleared so that no screen still shows the deleted topic.
                        MessageDao.deleteByTopic(msg.getTopicid());//删除对应话题的通知消息
                        AppConstants.clearMessages(msg.getTopicid());//删除对应话题的通知消息缓存
                        TopicCache.clear(msg.getTopicid());//通知对应聊天界面清空对应话题的缓存数据
                        messages.remove(msg);//删除对应item

                        // A full refresh is used because removing a row shifts every later
                        // position.
                        messageAdapter.notifyDataSetChanged();
                        if (messages.size() <= 0) {
                            showEmptyView();
                        }
                    }
                    // Runs for both options, since either can change the unread total.
                    activity.setTabBadge(3, activity.getUnreadMessageCount());
                }
            }
        });
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, such as airplane mode, counts as unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return (info != null && info.isAvailable() && info.isConnected());
    }

    public void onRefreshDone() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so isPageResumed reports false while the tab is in the background.
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each registration is undone only if it happened, and the field is nulled so a second
        // onDestroy call does nothing.
        if (networkReceiver != null) {
            activity.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        if (networkListener != null) {
            networkListener.unregister();
            networkListener = null;
        }

        if (broadcastReceiver != null) {
            activity.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == noDataTextView) {
            // Switches the host to its first tab, matching the "go to home page" text.
            activity.selectTab(0);
        } else if (v == floatingTipContainer) {
            // Opens the general system settings page so the user can fix connectivity.
            startActivity(new Intent("android.settings.SETTINGS"));
        } else if (v == rightButton) {
            showPopupMenu(rightButton);
        }
    }

    //显示可选择菜单
    private void showPopupMenu(View v) {
        // The list and adapter are kept between calls; contains() checks stop labels being added
        // twice.
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        if (!menuItems.contains("我的关注")) {
            menuItems.add("我的关注");
        }
        // Mark-all-read is offered only when there are messages, keeping it at index 1 after the
        // follow entry.
        if (messages != null && messages.size() > 0 && !menuItems.contains("全部标记为已读")) {
            menuItems.add("全部标记为已读");
        }
        if (menuAdapter == null) {
            menuAdapter = new MenuAdapter(activity, menuItems);
        }
        // The popup is built once; later calls only sync the mark-all-read label with the current
        // list size.
        if (popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = layoutInflater.inflate(R.layout.dialog_universal_pop_window, null);
            ListView listView = contentView.findViewById(R.id.dialog_topbar_menu_list);
            listView.setAdapter(menuAdapter);
            // Width is the screen width divided by 1.8, e.g. 1080 px gives 600 px; height wraps
            // the list.
            popupWindow = new PopupWindow(contentView, (int) (AppConfig.screenWidth / 1.8), ViewGroup.LayoutParams.WRAP_CONTENT);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The popup is dismissed before the click guard, so even a throttled tap
                    // closes the menu.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    if (!ClickGuard.isClickAllowed()) {
                        return;
                    }
                    if (position == 0) {//我的关注
                        MyTopicActivity.startMyTopic(activity);
                    } else if (position == 1) {//全部标记为已读
                        // Guards against the menu being open while the list was emptied elsewhere.
                        if (messages.size() > 0) {
                            for (MsgModel msgModel : messages) {
                                msgModel.setUnread(0);
                            }
                            // Persists the whole list in one call, then redraws every row and
                            // refreshes the badge.
                            MessageDao.updateAll(messages);
                            messageAdapter.notifyDataSetChanged();
                            activity.setTabBadge(3, activity.getUnreadMessageCount());
                        }
                    }
                }
            });
        } else {
            if (messages != null && messages.size() > 0 && !menuItems.contains("全部标记为已读")) {
                menuItems.add("全部标记为已读");
            } else if (messages != null && messages.size() <= 0) {
                menuItems.remove("全部标记为已读");
            }
            menuAdapter.notifyDataSetChanged();
        }
        //设置可获取焦点
        popupWindow.setFocusable(true);
        //设置是否可以响应外部点击事件
        popupWindow.setOutsideTouchable(true);
        // A background drawable, even one with no bitmap, is what lets outside touches dismiss a
        // PopupWindow on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Anchored to the top-end corner of the window, offset 14 dp from the side and 78 dp from
        // the top, converted to pixels with the screen density.
        popupWindow.showAtLocation(v, Gravity.END | Gravity.TOP, DeviceUtils.dpToPx(
                14.0F, AppConfig.density), DeviceUtils.dpToPx(78.0F,
                AppConfig.density));
    }


    /**
     * The list and empty view are always toggled together so exactly one of them is visible.
     */
    private void showMessageList() {
        noDataContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showEmptyView() {
        noDataContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void loadMessages() {
        // Uses the application context so the database holder does not keep the activity alive.
        AppDatabase.getInstance(activity.getApplicationContext());//保证数据不为null

        // Cleared first so a reload replaces rows instead of adding duplicates; when logged out
        // the list stays empty and the empty view is shown.
        messages.clear();
        // 从数据库读话题信息
        if (!UserSession.isLoggedOut(activity)) {
            messages.addAll(MessageDao.queryAll());
        }
        if (messages.size() > 0) {
            // 设置话题
            showMessageList();

        } else {
            // 显示空窗口
            showEmptyView();
        }
    }

    /**
     * 刷新消息
     */
    public void refreshMessages() {
        //状态为1时才加载消息
        if (GameBoxApplication.getInstance().getInitState() == 1) {
            // Loads rows and toggles the views before deciding whether the adapter must be built.
            loadMessages();
            // The first successful refresh also performs one-time setup, so the receiver and
            // listener are registered only once per fragment.
            if (messageAdapter == null) {
                registerNetworkReceiver();
                initNetworkListener();
                // 根据网络状态显示或隐藏网络提示
                if (isNetworkAvailable(activity)) {
                    floatingTipContainer.setVisibility(View.GONE);
                } else {
                    floatingTipContainer.setVisibility(View.VISIBLE);
                    floatingTipContainer.setOnClickListener(this);
                }

                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                recyclerView.setLayoutManager(layoutManager);
                // Fixed size is safe here because row changes do not alter the RecyclerView's own
                // dimensions.
                recyclerView.setHasFixedSize(true);

                // Sorted before the adapter is built so that first display is newest first.
                Collections.sort(messages, new MsgTimeComparator());
                messageAdapter = new CommonAdapter<MsgModel>(activity,
                        R.layout.recycleview_item_message_list, messages) {
                    @Override
                    public void convert(ViewHolder holder, MsgModel messageModel) {
                        if (holder != null && messageModel != null) {
                            holder.setText2(R.id.tv_item_message_list_name, messageModel.getName());//话题名称
                            // Which title is shown depends on the message type id, but only when
                            // the body carries a non-empty msgid.
                            int msgType = messageModel.getTypeid();
                            MsgModel.BodyModel bodyModel = messageModel.getBody();
                            if (bodyModel != null) {
                                if (!TextUtils.isEmpty(bodyModel.getMsgid())) {
                                    // Types 10 and 12 to 16 show the title as is.
                                    if (msgType == 10 || msgType == 12
                                            || msgType == 13 || msgType == 14
                                            || msgType == 15 || msgType == 16) {
                                        holder.setText2(R.id.tv_item_message_list_title, bodyModel.getTitle());//消息标题
                                    } else if (msgType == 11) {
                                        String title = bodyModel.getTitle();
                                        // Type 11 falls back to a fixed prompt when the title is
                                        // empty.
                                        title = TextUtils.isEmpty(title) ? "你收到一张图，点击查看" : title;
                                        holder.setText2(R.id.tv_item_message_list_title, title);//消息标题
                                    } else if (msgType == 17) {
                                        // Type 17 gets a video prefix; type 18 and any unlisted
                                        // type show the unknown-message string.
                                        holder.setText2(R.id.tv_item_message_list_title, "[视频]" + bodyModel.getTitle());//消息标题
                                    } else if (msgType == 18) {
                                        holder.setText2(R.id.tv_item_message_list_title, getString(R.string.string_unknow_message));//消息标题
                                    } else {
                                        holder.setText2(R.id.tv_item_message_list_title, getString(R.string.string_unknow_message));//消息标题
                                    }
                                } else {
                                    // Without a msgid the title is shown whatever the type.
                                    holder.setText2(R.id.tv_item_message_list_title, bodyModel.getTitle());//消息标题
                                }
                            } else {
                                // A row with no body shows an empty title.
                                holder.setText2(R.id.tv_item_message_list_title, "");//消息标题
                            }

                            // Badge rule: above 99, e.g. 150, shows the over-99 string formatted
                            // with 99; 1 to 99, e.g. 42, shows "42"; zero or negative hides it.
                            int unreadCount = messageModel.getUnread();//未读消息数量
                            if (unreadCount > 99) {
                                holder.setVisible(R.id.tv_item_message_list_badge, true);//是否显示数字
                                holder.setText2(R.id.tv_item_message_list_badge,
                                        getString(R.string.message_list_badge_over_99, 99));//未读消息数量
                            } else if (unreadCount <= 99 && unreadCount > 0) {
                                holder.setVisible(R.id.tv_item_message_list_badge, true);//是否显示数字
                                holder.setText2(R.id.tv_item_message_list_badge, unreadCount + "");//未读消息数量
                            } else {
                                holder.setVisible(R.id.tv_item_message_list_badge, false);//是否显示数字
                                holder.setText2(R.id.tv_item_message_list_badge, "");//未读消息数量
                            }

                            long sendTime = messageModel.getSendtime();//显示时间
                            // A zero or negative send time leaves the time blank; otherwise it is
                            // shown as year-month-day hours:minutes.
                            if (sendTime > 0) {
                                holder.setText2(R.id.tv_item_message_list_time, TimeUtil.format(new Date(sendTime), "yyyy-MM-dd HH:mm"));//显示时间
                            } else {
                                holder.setText2(R.id.tv_item_message_list_time, "");//显示时间
                            }

                            imageLoader.displayImage(messageModel.getIcon(),
                                    (ImageView) holder.findView(R.id.img_item_message_list), displayOptions);
                        }
                    }
                };

                // Clicks and long clicks come back to this fragment's onItemClick and
                // onItemLongClick.
                messageAdapter.setOnItemClickListener(this);
                recyclerView.setAdapter(messageAdapter);
            } else {
                // Later refreshes reuse the adapter and only re-sort the list it already holds.
                Collections.sort(messages, new MsgTimeComparator());
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 上报话题已读
     *
     * @param topicId 话题ID
     */
    private void reportTopicRead(int topicId) {
        // 上报请求
        Map<String, String> params = new HashMap<String, String>();
        // The topic id is sent as a string form parameter; no response callback is given, so the
        // result is not checked.
        params.put("topicid", Integer.toString(topicId));
        HttpClient.request(GameBoxApplication.getInstance(), ApiUrls.REPORT_TOPIC_READ, params, null);
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, Object data, int position) {
        // Throttled taps are dropped before any state changes.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // Any open long-press dialog is closed so that it cannot act on a row index that the click
        // is about to change.
        if (markReadDialog != null && markReadDialog.isShowing()) {
            markReadDialog.dismiss();
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        if (position < messages.size()) {
            MsgModel msg = messages.get(position);
            // Marks the row read locally and in storage before leaving the screen, so the badge is
            // already cleared on return.
            msg.setUnread(0);
            MessageDao.update(msg);
            messageAdapter.notifyItemChanged(position);

            int topicId = msg.getTopicid();
            // Reported to the server as well as stored locally.
            reportTopicRead(topicId);

            //进入消息详情
            MessageDetailActivity.launch(activity, topicId);

            // Same cancel-then-delete pass as in the delete paths, so opening a topic clears its
            // status-bar notifications.
            SparseIntArray notifyMapping = GameBoxApplication.getInstance().getNotificationTopicMap();//通知ID与话题ID的映射
            if (notifyMapping != null) {
                //先缓存要删除的通知ID
                ArrayList<Integer> tempKeys = new ArrayList<>();
                for (int i = 0; i < notifyMapping.size(); i++) {
                    int notifyId = notifyMapping.keyAt(i);
                    if (notifyMapping.get(notifyId) == topicId) {//通知栏通知需要取消
                        //通知栏取消通知
                        notificationManager.cancel(notifyId);
                        tempKeys.add(notifyId);
                    }
                }
                for (int key : tempKeys) {
                    //不能在遍历时直接删除
                    GameBoxApplication.getInstance().getNotificationTopicMap().delete(key);//通知栏
                }
                tempKeys.clear();
                LogUtil.d("TabMessageFragment", "");
            }
        }
    }

    @Override
    public boolean onItemLongClick(ViewGroup parent, View view, Object data, int position) {
        // Long press opens a dialog for the row: unread rows get mark-read and delete, read rows
        // get delete only.
        if (position < messages.size()) {
            MsgModel msg = messages.get(position);
            if (msg.getUnread() > 0) {
                // A second long press while the dialog is open closes it instead.
                if (!markReadDialog.isShowing()) {
                    markReadDialog.setSelectedIndex(position);
                    markReadDialog.show();
                } else {
                    markReadDialog.dismiss();
                }
            } else {
                if (!deleteDialog.isShowing()) {
                    deleteDialog.setSelectedIndex(position);
                    deleteDialog.show();
                } else {
                    deleteDialog.dismiss();
                }
            }
        }
        // Returns true so the long press is consumed and no plain click follows.
        return true;
    }

    /**
     * Reached only from deleteDialog, whose single option is delete, so option is not checked.
     */
    @Override
    public void onItemSelected(int option, int position) {
        // Ignores a position that no longer exists after the list changed.
        if (position < messages.size()) {
            MsgModel msg = messages.get(position);

            SparseIntArray notifyMapping = GameBoxApplication.getInstance().getNotificationTopicMap();//通知ID与话题ID的映射
            if (notifyMapping != null) {
                //先缓存要删除的通知ID
                ArrayList<Integer> tempKeys = new ArrayList<>();
                for (int i = 0; i < notifyMapping.size(); i++) {
                    int notifyId = notifyMapping.keyAt(i);
                    if (notifyMapping.get(notifyId) == msg.getTopicid()) {//通知栏通知需要取消
                        //通知栏取消通知
                        notificationManager.cancel(notifyId);
                        tempKeys.add(notifyId);
                    }
                }
                for (int key : tempKeys) {
                    //不能在遍历时直接删除
                    GameBoxApplication.getInstance().getNotificationTopicMap().delete(key);//通知栏
                }
                tempKeys.clear();
                LogUtil.d("TabMessageFragment", "");
            }

            MessageDao.deleteByTopic(msg.getTopicid());// 删除对应话题的通知消息
            AppConstants.clearMessages(msg.getTopicid());
            TopicCache.clear(msg.getTopicid());//通知对应聊天界面清空对应话题的缓存数据
            messages.remove(msg);//删除对应item
            // Full refresh, since removal shifts positions.
            messageAdapter.notifyDataSetChanged();

            if (messages.size() <= 0) {
                showEmptyView();
            }
            // The badge is refreshed because the deleted topic may still have had unread messages.
            activity.setTabBadge(3, activity.getUnreadMessageCount());
        }
    }

    /**
     * 按发送时间从新到旧排序
     */
    public static class MsgTimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareSendTime((MsgModel) o1, (MsgModel) o2);
        }

        public int compareSendTime(MsgModel item1, MsgModel item2) {
            // Absolute values are compared, so a negative send time sorts as if it were positive.
            long ms1 = Math.abs(item1.getSendtime());
            long ms2 = Math.abs(item2.getSendtime());

            // Returns 1 when item2 is newer, placing it first: for 1000 and 2000 the result is 1,
            // so 2000 comes first and the order is newest first.
            if (ms2 == ms1) {
                return 0;
            } else if (ms2 > ms1) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Inner class, so it reaches the fragment's tip view and can start activities through it.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver implements View.OnClickListener {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE.ew".equals(intent.getAction())) {
                // A missing extra defaults to true, so a broadcast without it hides the tip.
                boolean available = intent.getBooleanExtra("network", true);
                if (available) {
                    floatingTipContainer.setVisibility(View.GONE);
                } else {
                    floatingTipContainer.setVisibility(View.VISIBLE);
                    // This receiver becomes the tip's click listener, replacing the fragment, with
                    // the same effect of opening settings.
                    floatingTipContainer.setOnClickListener(this);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v == floatingTipContainer) {
                startActivity(new Intent("android.settings.SETTINGS"));
            }
        }
    }
}
