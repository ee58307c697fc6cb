/*
 * Handles the reply to a flag card request and keeps both the comma-joined id string and the id
 * array, so that a JSON reply can be passed on to TabHomeFragment.loadFlagCardAsync for parsing. A
 * missing reply or a status report instead clears whichever pending flag those ids belong to, then
 * asks the fragment to finish the refresh.
 */
package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class FlagCardCallback extends ResponseHandler {
    final TabHomeFragment fragment;
    private final String flagIds;
    private final int[] flagIdArray;

    FlagCardCallback(TabHomeFragment fragment,
                     final Context context,
                     final Object[] versionArrayForKey,
                     final Map<String, Object> paramMapForText,
                     String flagIds,
                     int[] flagIdArray) {
        super(context, versionArrayForKey, paramMapForText);
        this.fragment = fragment;
        this.flagIds = flagIds;
        this.flagIdArray = flagIdArray;
    }

    @Override
    public void onJsonResult(JSONObject json, String version) {
        if (json != null) {
            fragment.loadFlagCardAsync(json, version, true, this.flagIds, this.flagIdArray);
        } else {
            finishFlagLoad();
        }
    }

    @Override
    public void onStatus(boolean successCode, String text) {
        finishFlagLoad();
        LogUtil.e("TabHomeFragment", text);

        if (successCode) {
            GameBoxApplication.showToast(text);
        }
    }

    private void finishFlagLoad() {
        //更新对应flagid下对应的模块状态
        if (flagIdArray.length > 0) {
            for (int i = 0; i < flagIdArray.length; i++) {
                if (flagIdArray[i] == Game.RESULT_201) {
                    fragment.pendingFlagCards = false;
                    break;
                } else if (flagIdArray[i] == Game.RESULT_204
                        || flagIdArray[i] == Game.RESULT_205) {
                    fragment.pendingAdPlace = false;
                    break;
                }
            }
        }
        fragment.finishRefresh();
    }
}
