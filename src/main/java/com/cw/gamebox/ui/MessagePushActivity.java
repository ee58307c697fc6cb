/*
 * Handles a tap on a push notification: it marks the pushed message as read, saves it and sends
 * the user on, then closes itself on every path. buildIntent packs the message and, for known
 * types, a type extra. onCreate checks MainActivity.running. If the app is not running, it
 * forwards the whole extras bundle to SplashActivity. If it is running, it reports the click and
 * opens the message detail page for type 0, or hands the type and target data to Navigator for any
 * other type.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.db.MessageDao;
import com.cw.gamebox.model.gson.MsgModel;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送弹窗跳转
 */
public class MessagePushActivity extends BaseActivity.SlideBaseActivity {

    /**
     * Defaults to "0"; onCreate replaces it with the "pushregioncodekey" extra, which
     * Bundle.getString returns as null when that key is absent.
     */
    private String regionCode = "0";

    /**
     * Types in the first group get the type extra only when topicId is non-empty. Types in the
     * second group always get it. Any other type returns without it. Because onCreate reads a
     * missing type as 0, type 110 with an empty topicId opens MessageDetailActivity rather than
     * going through Navigator.
     */
    public static Intent buildIntent(Context context, MsgModel msgModel, int type, String topicId) {
        Intent intent = new Intent(context, MessagePushActivity.class);
        intent.putExtra("push_message_info_key", msgModel);
        boolean differentJump;
        switch (type) {
            // the type is only passed on when topicId is present
            case 1:
            case 105:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
                differentJump = true;
                break;
            case 0:
            case 101:
            case 102:
            case 106:
            case 108:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 125:
            case 126:
                differentJump = false;
                break;
            default:
                intent.setClass(context, MessagePushActivity.class);
                return intent;
        }
        if (differentJump) {
            if (!TextUtils.isEmpty(topicId)) {
                intent.putExtra("push_message_info_type", type);
            }
        } else {
            intent.putExtra("push_message_info_type", type);
        }
        intent.setClass(context, MessagePushActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.reportForeground(this, "17");
        Bundle bundle = getIntent().getExtras();
        int type = 0;
        MsgModel msgModel = null;
        // If the main screen is not running, the app starts from SplashActivity with the same
        // extras, so the message can be handled after startup.
        if (!MainActivity.running) {
            Intent intent = new Intent(this, SplashActivity.class);
            if (null == bundle) {
                bundle = new Bundle();
            } else {
                msgModel = (MsgModel)bundle.getSerializable("push_message_info_key");
                if (msgModel != null) {
                    // Appends the send time to the message id unless the id already ends with it,
                    // so saving the same message again does not add it twice. For example, id "a"
                    // with send time 123 becomes "a123", and a second pass leaves "a123"
                    // unchanged.
                    if (msgModel.getBody() != null && msgModel.getBody().getMsgid() != null && !msgModel.getBody().getMsgid().endsWith(Long.toString(msgModel.getSendtime()))) {
                        msgModel.getBody().setMsgid(msgModel.getBody().getMsgid() + msgModel.getSendtime());
                    }
                    msgModel.setUnread(0);
                    MessageDao.save(msgModel);
                }
            }
            LogUtil.d("MessagePushActivity", bundle.toString());
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            if (bundle != null) {
                regionCode = bundle.getString("pushregioncodekey");
                msgModel = (MsgModel)bundle.getSerializable("push_message_info_key");
                // Bundle.getInt returns 0 when the type extra was not added, which selects the
                // detail-page route below.
                type = bundle.getInt("push_message_info_type");
                if (msgModel != null) {
                    if (msgModel.getBody() != null && msgModel.getBody().getMsgid() != null && !msgModel.getBody().getMsgid().endsWith(Long.toString(msgModel.getSendtime()))) {
                        msgModel.getBody().setMsgid(msgModel.getBody().getMsgid() + msgModel.getSendtime());
                    }
                    msgModel.setUnread(0);
                    MessageDao.save(msgModel);
                    MsgModel.ToModel toModel = msgModel.getTo();
                    int typeId = msgModel.getTypeid();
                    int topicId = msgModel.getTopicid();
                    String topicData = toModel.getData();
                    MsgModel.BodyModel bodyModel = msgModel.getBody();
                    if (bodyModel != null) {
                        String title = bodyModel.getTitle();
                        reportPush(bodyModel.getMsgid(), topicId, typeId, title);
                    }
                    // Type 0 opens the topic's message page; any other type is routed by Navigator
                    // using the target data and region code.
                    if (type==0) {
                        MessageDetailActivity.launch(this, topicId);
                    } else {
                        Navigator.open(this, null, null, type, topicData, regionCode);
                    }
                }
            }
        }
        // Reached on every path, so this page never stays on the back stack.
        finish();
    }

    /**
     * Sends the click report without a callback, so its result is ignored and does not delay
     * navigation.
     */
    private void reportPush(String msgId,int topicid, int typeid,String title) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("msgid", msgId);
        params.put("topicid", Integer.toString(topicid));
        params.put("typeid", Integer.toString(typeid));
        params.put("title", title);
        params.put("position", Integer.toString(2));
        HttpClient.request((Context) this, ApiUrls.PUSH_CLICK_REPORT, params, (ResponseCallback) null);
    }
}
