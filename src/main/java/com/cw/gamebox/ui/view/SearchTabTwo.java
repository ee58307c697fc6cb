package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.text.TextUtils;

import com.cw.gamebox.model.Article;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.ui.EssayInfoActivity;

import org.json.JSONObject;

/** 搜索结果: 文章。 */
public class SearchTabTwo extends SearchTab {

    public SearchTabTwo(Activity activity) {
        super(activity);
    }

    @Override
    protected String apiUrl() {
        return ApiUrls.ARTICLE_LIST;
    }

    @Override
    protected Object parse(JSONObject obj) {
        return new Article(obj);
    }

    @Override
    protected String label(Object item) {
        Article article = (Article) item;
        return TextUtils.isEmpty(article.getTitle()) ? article.getContent() : article.getTitle();
    }

    @Override
    protected void open(Object item) {
        EssayInfoActivity.openById(activity, ((Article) item).getId(), regionCode);
    }
}
