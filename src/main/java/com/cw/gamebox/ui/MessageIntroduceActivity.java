/*
 * Shows the detail page of a message topic and lets a logged-in user follow it, enter its message
 * area, open its history page, clear its stored messages or unfollow it. onCreate gets the topic
 * from an intent object, from the local TopicStore by id, or from a network request when the store
 * has no copy or an expired one. Every path that reaches the page runs initViews and then
 * bindData, in that order, because bindData uses the loader, options and views that initViews
 * creates. The shared subscribed flag decides the confirm button text, whether the top-bar menu
 * button shows and what taps do. The menu opens the clear and unfollow dialogs built in initViews.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import com.cw.gamebox.AppConfig;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.adapter.MenuAdapter;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.DeviceUtils;
import com.cw.gamebox.common.FollowManager;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.config.AppConstants;
import com.cw.gamebox.db.MessageDao;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.db.TopicStore;
import com.cw.gamebox.listener.FollowCallback;
import com.cw.gamebox.model.FollowedUser;
import com.cw.gamebox.model.gson.MsgModel;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息推送公众号详情页
 */
public class MessageIntroduceActivity extends BaseActivity2 implements View.OnClickListener{

    private ImageView introduceImage;
    private TextView platformText, nameText, contentText;
    private Button confirmButton;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    private UniversalTwoHorBtnDialog unfollowDialog;
    private UniversalTwoHorBtnDialog clearDialog;
    private PopupWindow menuPopup;
    /**
     * Comes from the intent extra, the TopicStore or a network response, and is read by bindData,
     * the dialogs and the click handlers.
     */
    private FollowedUser topic;
    /**
     * Starts false and is set true by checkSubscribed or a successful follow; only a failed follow
     * sets it back to false.
     */
    private boolean subscribed = false;
    /**
     * Copied from the topic in bindData; it is combined with subscribed to decide whether the
     * top-bar menu button is shown, both at bind time and after a successful follow.
     */
    private boolean menuEnabled = false;
    /**
     * Read from the intent when only an id is passed, then overwritten in initViews with the
     * topic's own id, so both entry routes end up with the same value.
     */
    private int topicId;
    
    private RelativeLayout checkHistoryContainer;
    
    /**
     * Builds the popup and its two-item list only on the first call; later calls reuse it and only
     * reapply the settings and show it again. Its width is the screen width divided by 1.8, so a
     * 1080 px wide screen gives 600 px.
     */
    private void showMenu(View view) {
        if (menuPopup == null) {
            LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = inflate.inflate(
                    R.layout.dialog_universal_pop_window,
                    null);
            ListView listView = (ListView) rootView.findViewById(R.id.dialog_topbar_menu_list);
            List<String> items = new ArrayList<String>();
            items.add("清空内容");
            items.add("不再关注");
            MenuAdapter adapter = new MenuAdapter(this, items);
            listView.setAdapter(adapter);
            menuPopup = new PopupWindow(rootView, (int) (AppConfig.screenWidth / 1.8),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The popup is closed first so that it does not stay on screen above the
                    // dialog that opens next.
                    if (menuPopup != null) {
                        menuPopup.dismiss();
                    }
                    // Positions follow the order in which the items were added: 0 is clear and 1
                    // is unfollow. Both dialogs exist by now because initViews creates them, and
                    // the menu button only becomes visible after that, in bindData.
                    switch (position) {
                    case 0:
                        if (!clearDialog.isShowing()) {
                            clearDialog.show();
                        }
                        break;
                    case 1:
                        if (!unfollowDialog.isShowing()) {
                            unfollowDialog.show();
                        }
                        break;
                    default:
                        break;
                    }
                }
            });
        }
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        // Together with focusable and outside-touchable, a non-null background lets a tap outside
        // the PopupWindow dismiss it; the empty BitmapDrawable adds nothing visible.
        menuPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Anchors the popup to the top-end corner of the window, 14 dp in from the edge and 78 dp
        // down, with dp converted to pixels using the screen density.
        menuPopup.showAtLocation(view, Gravity.TOP | Gravity.END, DeviceUtils.dpToPx(14f,
                        AppConfig.density), DeviceUtils.dpToPx(78f, AppConfig.density));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_introduce);
        setPageId("47");// 页面名称打点

        setCloseButtonVisibility(View.GONE);
        setRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);

        Intent intent = getIntent();
        topic = (FollowedUser) intent.getSerializableExtra(TOPPIC_MODEL);
        // A null object means the page was opened by id, so the topic must be found in the store
        // or fetched.
        if (topic == null) {
            topicId = intent.getIntExtra(TOPPIC_ID, -1);
            // -1 is the default returned when the id extra is missing; the page shows a toast and
            // closes, and nothing after this branch runs.
            if (topicId == -1) {
                Toast.makeText(this, "获取数据有误", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                topic = TopicStore.get(topicId);
                if (topic == null) {
                    // No stored copy exists, so the fetched topic is inserted, not updated.
                    loadTopic(false);
                } else if (topic.getUpdateTime() + GameBoxApplication.getInstance().getCacheExpireMinutes() * 60L * 1000L < new Date().getTime()) {
                    loadTopic(true);
                } else {
                    initViews();
                    bindData();
                }
            }
        } else {
            initViews();
            bindData();
        }
    }

    /**
     * Fetches the topic by topicId with the loading indicator shown. On a JSONObject response it
     * builds the topic, updates the existing store row when expired is true or inserts a new row
     * otherwise, and then sets up and fills the page. If the request fails or the response is not
     * a JSONObject, initViews and bindData are not called.
     */
    public void loadTopic(final boolean expired) {
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("topicid", "" + topicId);
        HttpClient.request(this, ApiUrls.TOPIC_INFO, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object response, String warning) {
                hideLoading();
                if (response instanceof JSONObject) {
                    LogUtil.e("MessageIntroduceActivity", "" + response);
                    topic = new FollowedUser((JSONObject) response);
                    if (expired) {
                        TopicStore.update(topic);
                    } else {
                        TopicStore.insert(topic);
                    }
                    initViews();
                    bindData();
                } else {
                	LogUtil.e("MessageIntroduceActivity", "response==null");
                }
            }

            @Override
            public void onFailure(int errCode, boolean isProcessed,
                    int displayResId, String toastMsg) {
                hideLoading();
                LogUtil.e("MessageIntroduceActivity", toastMsg);
                // The message is shown to the user only when isProcessed is true; otherwise it is
                // just logged.
                if (isProcessed) {
                    GameBoxApplication.showToast(toastMsg);
                }
            }

        });
    }

    /**
     * Extra keys shared by the two start methods and read back in onCreate.
     */
    private static final String TOPPIC_ID = "TOPPIC_ID";
    private static final String TOPPIC_MODEL = "TOPPIC_MODEL";

    /**
     * 通过话题ID进入
     * @param context
     * @param topicId
     */
    public static void start(Context context, int topicId) {
        Intent intent = new Intent(context, MessageIntroduceActivity.class);
        intent.putExtra(TOPPIC_ID, topicId);
        context.startActivity(intent);
    }

    /**
     * 通过topic对象进入
     * @param context
     * @param topic
     */
    public static void start(Context context, FollowedUser topic) {
        Intent intent = new Intent(context, MessageIntroduceActivity.class);
        intent.putExtra(TOPPIC_MODEL, topic);
        context.startActivity(intent);
    }
    
    @Override
    protected void onRefresh() {
        // ClickGuard blocks refreshes that come too close to an earlier tap.
        if (ClickGuard.isClickAllowed()) {
            super.onRefresh();
        }
    }

    /**
     * Users who are not logged in are sent to the login page. A logged-in user gets the menu only
     * when subscribed; otherwise the tap does nothing.
     */
    @Override
    protected void onRightButtonClick() {
        if (!UserSession.isLoggedOut(this) && GameBoxApplication.getUserInfo() != null) {
            if (subscribed) {
                showMenu(findView(
                        R.id.btn_right));
            }
        } else {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, "0");
        }

    }

    /**
     * Scans FollowManager's followed list for the current topicId and stops at the first match. It
     * can set subscribed to true but never clears it.
     */
    private void checkSubscribed() {
        for (Iterator<FollowedUser> iterator = FollowManager.followedTopics
                .iterator(); iterator.hasNext();) {
            FollowedUser cachedTopic = iterator.next();
            if (cachedTopic.getId() == topicId) {
                subscribed = true;
                return;
            }
        }
    }

    private void initViews() {
        // Keeps topicId in step with the topic whichever route supplied it, because the dialogs,
        // follow and history actions all read topicId.
        topicId = topic.getId();
        imageLoader = ImageLoader.getInstance();
        clearDialog = new UniversalTwoHorBtnDialog(this,  
                new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                    
                    @Override
                    public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog,
                            View view) {
                        if(clearDialog.isShowing()){
                            clearDialog.dismiss();
                        }

                    }
                    
                    @Override
                    public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog,
                            View view) {
                        if(clearDialog.isShowing()){
                            clearDialog.dismiss();
                        }
                        // The topic's stored summary message is kept but reset: its time, notice,
                        // type and unread values are zeroed and its to and body parts are replaced
                        // with empty models before it is saved again. Its message list is then
                        // cleared, and MessageDetailActivity is flagged to reload.
                        MsgModel msgModel = MessageDao.findByTopicId(topicId);
                        if(msgModel != null){
                            msgModel.setSendtime(0);
                            msgModel.setNotice(0);
                            msgModel.setTypeid(0);
                            msgModel.setUnread(0);
                            
                            MsgModel.ToModel toModel = new MsgModel.ToModel();
                            
                            MsgModel.BodyModel bodyModel = new MsgModel.BodyModel();
                            
                            msgModel.setBody(bodyModel);
                            msgModel.setTo(toModel);
                            MessageDao.save(msgModel);
                        }
                        AppConstants.clearMessages(topicId);
                        // A static flag that MessageDetailActivity reads, so an open or later
                        // detail page reloads without the cleared messages.
                        MessageDetailActivity.shouldRefresh=true;
                        GameBoxApplication.showToast("已清空消息记录！");
                        
                    }
                });
        clearDialog.setLeftText("取消");
        clearDialog.setRightText("是,清空内容");
        clearDialog.setTitle("提示");
        clearDialog.setDescText("清空内容则清除该号内的消息记录?");
        
        
        unfollowDialog = new UniversalTwoHorBtnDialog(this,
                new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                    
                    @Override
                    public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog,
                            View view) {
                        if(unfollowDialog.isShowing()){
                            unfollowDialog.dismiss();
                        }
                        
                    }
                    
                    @Override
                    public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog,
                            View view) {
                        // The loading indicator stays up until FollowManager calls back, and both
                        // callbacks hide it.
                        showLoading();
                        if(unfollowDialog.isShowing()){
                            unfollowDialog.dismiss();
                        }
                        FollowManager.unfollow(MessageIntroduceActivity.this,
                                topic.getId(),
                                topic.getAppId(), new FollowCallback() {
                                    
                                    @Override
                                    public void onFailure() {
                                        hideLoading();
                                        
                                    }
                                    
                                    @Override
                                    public void onSuccess() {
                                        hideLoading();
                                        GameBoxApplication.showToast("已取消关注！");
                                        MessageDetailActivity messageDetailActivity = (MessageDetailActivity) BaseActivity.findActivity(MessageDetailActivity.class);
                                        if (messageDetailActivity != null) {
                                            messageDetailActivity.finish();
                                        }
                                        WebActivity webActivity = (WebActivity) BaseActivity.findActivity(WebActivity.class);
                                        if (webActivity != null) {
                                            webActivity.finish();
                                        }
                                        MyTopicActivity myTopicActivity = (MyTopicActivity) BaseActivity.findActivity(MyTopicActivity.class);
                                        if (myTopicActivity != null) {
                                            MyTopicActivity.startWithAction(MessageIntroduceActivity.this);
                                        }
                                        MessageIntroduceActivity.this.finish();
                                        
                                    }

                        });
                        
                    }
                });
        unfollowDialog.setLeftText("取消");
        unfollowDialog.setRightText("是,不再关注");
        unfollowDialog .setTitle("提示");
        
        unfollowDialog.setDescText("点击不再关注则不会再收到该号发送的消息");
        
        // The same circular placeholder is used while loading, for an empty URI and on failure.
        // Images are cached in memory and on disk, downsampled by powers of two and drawn as
        // circles.
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(
                R.drawable.bg_circle_icon_on_loading)
                .showImageOnFail(R.drawable.bg_circle_icon_on_loading)
                .showImageOnLoading(R.drawable.bg_circle_icon_on_loading)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new CircleBitmapDisplayer()).build();

        introduceImage = (ImageView) findView(R.id.message_introduce_img);
        platformText = (TextView) findView(R.id.message_introduce_tv_platform);
        nameText = (TextView) findView(R.id.message_introduce_tv_name);
        contentText = (TextView) findView(R.id.message_introduce_tv_content);
        confirmButton = (Button) findView(R.id.message_introduce_btn_confirm);
        

        checkHistoryContainer = (RelativeLayout) findView(R.id.message_introduce_check_history_cont);

    }

    /**
     * Fills the views from topic, then works out subscription. checkSubscribed must run before the
     * button logic below because that logic reads subscribed.
     */
    private void bindData() {
        imageLoader.displayImage(topic.getIcon(), introduceImage, displayOptions);
        String platform = topic.getPlatform();
        String name = topic.getName();
        String content = topic.getContent();
        platformText.setText(platform);
        nameText.setText(name);
        contentText.setText(content);
        setTitle(topic.getPlatform());
        checkSubscribed();
        menuEnabled = topic.isMenuEnabled();
        // The menu button shows only when the topic allows a menu and the user already follows it,
        // since both menu actions only make sense for a followed topic.
        if (menuEnabled && subscribed) {
            setRightButtonVisibility(View.VISIBLE);
            setRightIcon(R.drawable.btn_public_topbar_menu);
        } else {
            setRightButtonVisibility(View.GONE);
        }
        if (subscribed) {
            confirmButton.setText("进入该号专区");
        } else {
            confirmButton.setText("关注");
        }
        // 设置按钮监听
        confirmButton.setOnClickListener(this);
        checkHistoryContainer.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // For a logged-in, subscribed user, any open detail and web pages are closed before a new
        // detail page is launched for topicId, and this page closes too. An unsubscribed user
        // follows the topic instead. A user who is not logged in is sent to the login page.
        if (v == confirmButton) {
            if (!UserSession.isLoggedOut(this) && GameBoxApplication.getUserInfo() != null) {
                if (subscribed) {
                    MessageDetailActivity messageDetailActivity = (MessageDetailActivity) BaseActivity.findActivity(MessageDetailActivity.class);
                    if (messageDetailActivity != null) {
                        messageDetailActivity.finish();
                    }
                    WebActivity webActivity = (WebActivity) BaseActivity.findActivity(WebActivity.class);
                    if (webActivity != null) {
                        webActivity.finish();
                    }
                    MessageDetailActivity.launch(this, topicId);
                    this.finish();
                } else {
                    showLoading();
                    FollowManager.follow(this,
                            topicId,
                            topic.getAppId(),
                            "110",
                            new FollowCallback() {

                                // Returns the page to its unsubscribed state: menu button hidden
                                // and follow text restored.
                                @Override
                                public void onFailure() {
                                    subscribed = false;
                                    hideLoading();
                                    setRightButtonVisibility(View.GONE);
                                    confirmButton.setText("关注");
                                }

                                @Override
                                public void onSuccess() {
                                    subscribed = true;
                                    hideLoading();
                                    GameBoxApplication.showToast("关注成功！");
                                    if (menuEnabled) {
                                        setRightButtonVisibility(View.VISIBLE);
                                        setRightIcon(R.drawable.btn_public_topbar_menu);
                                    } else {
                                        setRightButtonVisibility(View.GONE);
                                    }
                                    confirmButton.setText("进入该号专区");
                                }
                            });
                }
            } else {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, "0");
            }

        } else if (v==checkHistoryContainer) {
            // Opens the topic's history URL in WebActivity and passes the topic id along.
            WebActivity.start(this, topic.getHistoryUrl(), "30148",null, topicId,true);
        }

    }

    protected void onBesideLeftClick() {
    }

    @Override
    protected void onSecondRightButtonClick() {
    }

}
