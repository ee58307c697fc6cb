package com.cw.gamebox.ui.view;

import android.app.Activity;

import com.cw.gamebox.model.GameCircle;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.ui.GameCircleInfoActivity;

import org.json.JSONObject;

import java.util.Map;

/** 搜索结果: 游戏圈。The search page's id goes with the request for the statistics. */
public class SearchTabThree extends SearchTab {

    private final String pageId;

    public SearchTabThree(Activity activity, String pageId) {
        super(activity);
        this.pageId = pageId;
    }

    @Override
    protected String keywordParam() {
        return "searchword";
    }

    @Override
    protected void addParams(Map<String, String> params) {
        params.put("pageid", pageId == null ? "" : pageId);
    }

    @Override
    protected String apiUrl() {
        return ApiUrls.SEARCH_GAME_CIRCLES;
    }

    @Override
    protected Object parse(JSONObject obj) {
        return new GameCircle(obj);
    }

    @Override
    protected String label(Object item) {
        return ((GameCircle) item).getName();
    }

    @Override
    protected void open(Object item) {
        GameCircleInfoActivity.startById(activity, ((GameCircle) item).getId(), regionCode);
    }
}
