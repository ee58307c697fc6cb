package com.cw.gamebox.ui.view;

import android.app.Activity;

import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.model.GiftPack;
import com.cw.gamebox.model.GiftPackItem;
import com.cw.gamebox.net.api.ApiUrls;

import org.json.JSONObject;

/** 搜索结果: 礼包。 */
public class SearchTabFour extends SearchTab {

    public SearchTabFour(Activity activity) {
        super(activity);
    }

    @Override
    protected String apiUrl() {
        return ApiUrls.GIFTPACK_LIST;
    }

    @Override
    protected Object parse(JSONObject obj) {
        // one entry per game (appid, appname, giftpacks[]): its packs are the results
        return new GiftPackItem(obj).getGiftPacks();
    }

    @Override
    protected String label(Object item) {
        return ((GiftPack) item).getPackName();
    }

    @Override
    protected void open(Object item) {
        Navigator.open(activity, null, null, Navigator.TYPE_GIFTPACK,
                Long.toString(((GiftPack) item).getGiftPackId()), regionCode);
    }
}
