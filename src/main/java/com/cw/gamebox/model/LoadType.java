/*
 * Maps the list action codes -1 and 1 to REFRESH and LOADMORE.
 */
package com.cw.gamebox.model;

public enum LoadType {
    /**
     * 刷新
     */
    REFRESH(-1),
    /**
     * 加载更多
     */
    LOADMORE(1);

    public final int value;

    LoadType(int value) {
        this.value = value;
    }

    /**
     * Any other code, 0 included, falls back to REFRESH.
     */
    public static LoadType fromValue(int loadType) {
        for (LoadType type : values()) {
            if (type.value == loadType) {
                return type;
            }
        }

        return REFRESH;
    }
}
