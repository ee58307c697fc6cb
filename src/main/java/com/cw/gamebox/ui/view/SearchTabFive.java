package com.cw.gamebox.ui.view;

import android.app.Activity;

import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.model.ActivityData;
import com.cw.gamebox.net.api.ApiUrls;

import org.json.JSONObject;

/** 搜索结果: 活动 (a tap opens the activity's web page). */
public class SearchTabFive extends SearchTab {

    public SearchTabFive(Activity activity) {
        super(activity);
    }

    @Override
    protected String apiUrl() {
        return ApiUrls.ACTIVITY_LIST;
    }

    @Override
    protected Object parse(JSONObject obj) {
        return new ActivityData(obj);
    }

    @Override
    protected String label(Object item) {
        return ((ActivityData) item).getTitle();
    }

    @Override
    protected void open(Object item) {
        Navigator.open(activity, null, null, Navigator.TYPE_WEB, ((ActivityData) item).getUrl(), regionCode);
    }
}
