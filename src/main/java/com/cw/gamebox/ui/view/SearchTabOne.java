package com.cw.gamebox.ui.view;

import android.app.Activity;

import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.net.api.ApiUrls;

import org.json.JSONObject;

/** 搜索结果: 游戏。 */
public class SearchTabOne extends SearchTab {

    public SearchTabOne(Activity activity) {
        super(activity);
    }

    @Override
    protected String apiUrl() {
        return ApiUrls.GAME_LIST;
    }

    @Override
    protected Object parse(JSONObject obj) {
        return new GameInfo2(obj);
    }

    @Override
    protected String label(Object item) {
        return ((GameInfo2) item).getName();
    }

    @Override
    protected void open(Object item) {
        Navigator.open(activity, null, null, Navigator.TYPE_GAME,
                Integer.toString(((GameInfo2) item).getAppId()), regionCode);
    }
}
