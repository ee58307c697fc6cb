/*
 * Serializable page holder that TitledList fills with a load code, a maximum count and a raw item
 * list.
 */
package com.cw.gamebox.model;

import java.util.List;

@SuppressWarnings("rawtypes")
public class PageList implements java.io.Serializable {
    private int loadType;
    private int maxCount;
    private List list;


    /**
     * The stored int is mapped on every read, so an unknown code reads as REFRESH.
     */
    public LoadType getLoadType() {
        return LoadType.fromValue(loadType);
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }
}
