/*
 * Maps article categories to the numeric codes stored as archive types.
 */
package com.cw.gamebox.model;

public enum Category {

    // 最新文章
    NEWS(1),

    // 游戏活动
    ACTIVITY(2),

    // 游戏攻略
    RAIDERS(3),

    // 游戏评测
    REVIEWS(4),

    // 精品游戏
    HOT(7);

    public final int code;

    private Category(int code) {
        this.code = code;
    }

    /**
     * Searches the five constants in order. An unknown code falls back to NEWS, so fromCode(5)
     * returns NEWS while fromCode(7) returns HOT.
     */
    public static Category fromCode(int code) {
        for (Category category : values()) {
            if (category.code == code) {
                return category;
            }
        }
        return NEWS;
    }
}
