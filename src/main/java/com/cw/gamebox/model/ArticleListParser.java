/*
 * Keeps the response JSON and turns it into a new GameListResponse.ArticleListResponse on each
 * parse call.
 */
package com.cw.gamebox.model;

import org.json.JSONObject;

/**
 * 解析用户帖子列表接口的返回。
 */
public class ArticleListParser {
    private final JSONObject json;

    public ArticleListParser(JSONObject json) {
        this.json = json;
    }

    public GameListResponse.ArticleListResponse parse() {
        return new GameListResponse.ArticleListResponse(json);
    }
}
