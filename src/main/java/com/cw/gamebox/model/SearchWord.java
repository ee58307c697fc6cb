/*
 * Wraps one hot search word, built either from the "word" key of a JSON object or directly from a
 * string.
 */
package com.cw.gamebox.model;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * A hot search word.
 */
public class SearchWord {
    private String word;

    public SearchWord(JSONObject object) {
        this.word = JsonUtil.getString(object, "word");
    }

    public SearchWord(String word) {
        this.word = word;
    }

    public String getWord() {
        return word;
    }
}
