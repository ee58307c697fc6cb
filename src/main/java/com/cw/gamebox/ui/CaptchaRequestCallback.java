/*
 * Receives the response to a captcha image request and shows the result in
 * RegisterVerficationCodePopupActivity's validCodeImage. A non-null JSON result is wrapped in
 * ValidCode, converted to a Bitmap and set on the image view. A failure is logged under the
 * popup's tag and a fixed toast is shown. The activity reference is kept so that the response,
 * which arrives after the request, can reach the popup's view.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.ValidCode;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class CaptchaRequestCallback extends ResponseHandler {

    final RegisterVerficationCodePopupActivity activity;

    CaptchaRequestCallback(RegisterVerficationCodePopupActivity activity, Context context, Object[] optional,
                           Map params) {
        super(context, optional, params);
        this.activity = activity;
    }

    @Override
    public void onJsonResult(JSONObject paramJSONObject, String paramString) {
        dismissLoading();
        // A null JSON object changes nothing, so the image view keeps whatever bitmap it already
        // showed.
        if (paramJSONObject != null) {
            ValidCode validCode = new ValidCode(paramJSONObject);
            Bitmap bitmap = validCode.toBitmap();
            activity.validCodeImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onStatus(boolean state, String err) {
        // The state flag is not checked, so every status callback is treated as a failure.
        dismissLoading();
        LogUtil.e("RegisterVerficationCodePopupActivity", err);
        GameBoxApplication.showToast("\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25\uff0c\u8bf7\u70b9\u51fb\u56fe\u7247\u91cd\u65b0\u83b7\u53d6");
    }

    private void dismissLoading() {
    }

}
