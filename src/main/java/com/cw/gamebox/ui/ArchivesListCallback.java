/*
 * Handles replies for the archive list, with one instance per request carrying its LoadType. Every
 * result or status first resets the activity flag for that type, which ArchivesListScrollListener
 * checks before asking for more. The result path then records the region code and passes the
 * parsed ArchivesResponse to onDataLoaded. handleError toasts two network codes and then passes
 * the error to the base handler.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import app.net.http.ErrorCodes;
import com.cw.gamebox.model.ArchivesResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class ArchivesListCallback extends ResponseHandler {

    final ArchivesListActivity activity;

    /**
     * Decides which activity flag and which progress view resetLoadingFlag clears.
     */
    private final LoadType loadType;

    ArchivesListCallback(ArchivesListActivity activity, final Context context, final Object[] argsInfo, final Map<String, Object> params, final
                         LoadType loadType) {
        super(context, argsInfo, params);

        this.activity = activity;
        this.loadType = loadType;
    }

    @Override
    public void onJsonResult(final JSONObject jsonObject, final String regionCode) {
        resetLoadingFlag();
        activity.infoRegionCode = regionCode;
        if (jsonObject != null) {
             ArchivesResponse archivesReponse = new ArchivesResponse(jsonObject);
            activity.onDataLoaded(archivesReponse);
        }
    }

    @Override
    public void onStatus(final boolean toast, final String msg) {
        resetLoadingFlag();
        LogUtil.e("ArchivesListActivity", msg);
        if (toast) {
            GameBoxApplication.showToast(msg);
        }
    }

    @Override
    public void handleError(final int code, final Exception e) {
        if (code == ErrorCodes.NETWORK_UNAVAILABLE) {
            GameBoxApplication.showToast(e.getMessage());
        } else if (code == ErrorCodes.NETWORK_REQUEST_FAILED) {
            GameBoxApplication.showToast("服务器连接失败");
        }
        super.handleError(code, e);
    }

    /**
     * A REFRESH clears refreshing and hides the top progress, and a LOADMORE clears loadingMore
     * and calls finishRefresh; any other LoadType leaves both flags as they are.
     */
    private void resetLoadingFlag() {
        if (loadType.equals(LoadType.REFRESH)) {
            activity.refreshing = false;
            activity.hideRefreshProgress();
        } else if (loadType.equals(LoadType.LOADMORE)) {
            activity.loadingMore = false;
            activity.finishRefresh();
        }
    }

}
