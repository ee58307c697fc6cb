/*
 * Response handler used by SearchGameActivity that parses the result as a GiftRecord and passes it
 * to handleReceiveResult. Both callbacks first close and clear the activity's progress dialog, and
 * a null JSON result only closes it. Failures toast the server's message when state is true,
 * otherwise a fixed message.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.GiftRecord;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class SearchGameCallback extends ResponseHandler {

    final SearchGameActivity activity;

    SearchGameCallback(SearchGameActivity activity,
                       Context context, Object[] optional, Map params) {
        super(context, optional, params);
        this.activity = activity;
    }

    @Override
    public void onJsonResult(JSONObject jsonObject, String result) {
        dismissLoading();

        if (jsonObject != null) {
            GiftRecord giftRecord = new GiftRecord(jsonObject);
            activity.handleReceiveResult(giftRecord);
        }
    }

    @Override
    public void onStatus(boolean state, String err) {
        dismissLoading();
        LogUtil.e("SearchGameActivity", err);
        if (state) {
            GameBoxApplication.showToast(err);
        } else {
            GameBoxApplication.showToast("\u9886\u53d6\u5931\u8d25,\u8bf7\u91cd\u8bd5");
        }
    }

    private void dismissLoading() {
        // The field is cleared after cancel, so the second call in a row does nothing.
        if (activity.progressDialog != null) {
            activity.progressDialog.cancel();
            activity.progressDialog = null;
        }
    }

}
