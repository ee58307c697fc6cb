/*
 * Handles the reply to a category list request for the home tab. A JSON reply is passed to
 * TabHomeFragment.loadCategoryAsync, which parses it on the fragment's executor. A missing reply
 * or a status report instead clears the pending flag for that category and lets the fragment check
 * whether the whole refresh is done.
 */
package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.Category;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class CategoryCallback extends ResponseHandler {
    final TabHomeFragment fragment;
    private final Category category;

    CategoryCallback(TabHomeFragment fragment,
                     final Context context,
                     final Object[] versionArrayForKey,
                     final Map<String, Object> paramMapForText,
                     Category category) {
        super(context, versionArrayForKey, paramMapForText);
        this.fragment = fragment;
        this.category = category;
    }

    @Override
    public void onJsonResult(JSONObject json, String version) {
        if (json != null) {
            fragment.loadCategoryAsync(json, version, true, category);
        } else {
            finishCategoryLoad();
        }
    }

    @Override
    public void onStatus(boolean successCode, String text) {
        finishCategoryLoad();
        LogUtil.e("TabHomeFragment", text);

        if (successCode) {
            GameBoxApplication.showToast(text);
        }
    }

    /**
     * Only HOT and RAIDERS have flags here. Any other category clears nothing but still calls
     * finishRefresh, which returns early while other flags stay set.
     */
    private void finishCategoryLoad() {
        if (category.equals(Category.HOT)) {
            //任务完成修改状态
            fragment.pendingHot = false;
        } else if (category.equals(Category.RAIDERS)) {
            fragment.pendingRaiders = false;
        }
        fragment.finishRefresh();
    }
}
