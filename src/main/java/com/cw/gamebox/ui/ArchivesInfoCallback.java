/*
 * Handles the server reply for one archive entry on ArchivesInfoActivity. The result path and the
 * status path both first clear the activity's loading flag and hide its refresh progress. The
 * result path then records the region code and hands the parsed SearchResult to the activity for
 * display. handleError adds a toast for two network error codes before passing the error to the
 * base handler.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import app.net.http.ErrorCodes;
import com.cw.gamebox.model.SearchResult;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class ArchivesInfoCallback extends ResponseHandler {

    final ArchivesInfoActivity activity;

    ArchivesInfoCallback(final ArchivesInfoActivity activity, final Context context, final Object[] argsInfo, final Map<String, String>
            params) {
        super(context, argsInfo, params);

        this.activity = activity;
    }

    @Override
    public void onJsonResult(final JSONObject jsonObject, final String regionCode) {
        hideLoading();
        // The region code is stored even when the body is null, so the activity always holds the
        // region from the latest reply.
        activity.gameRegionCode = regionCode;
        if (jsonObject != null) {
             SearchResult searchResult = new SearchResult(jsonObject);
            ArchivesInfoActivity.showArchivesInfo(activity, searchResult);
        }
    }

    @Override
    public void onStatus(final boolean toast, final String msg) {
        hideLoading();
        LogUtil.e("ArchivesInfoActivity", msg);
        if (toast) {
            GameBoxApplication.showToast(msg);
        }
    }

    @Override
    public void handleError(final int code, final Exception e) {
        // Any other code gets no toast here, but every code still reaches the base handler.
        if (code == ErrorCodes.NETWORK_UNAVAILABLE) {
            GameBoxApplication.showToast(e.getMessage());
        } else if (code == ErrorCodes.NETWORK_REQUEST_FAILED) {
            GameBoxApplication.showToast("服务器连接失败");
        }
        super.handleError(code, e);
    }

    private void hideLoading() {
        activity.loading = false;
        activity.hideRefreshProgress();
    }

}
