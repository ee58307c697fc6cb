/*
 * Pairs the cached menu JSON text with the time it was saved. Both are set only in the constructor
 * and are never parsed or checked here.
 */
package com.cw.gamebox.model;

/**
 * 缓存的订阅号菜单数据: 服务器返回的 JSON 文本和缓存的时间(毫秒)。
 */
public class CachedTopic {
    private String content;
    private long updateTime;

    public CachedTopic(String content, long updateTime) {
        this.content = content;
        this.updateTime = updateTime;
    }

    public String getContent() {
        return content;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
