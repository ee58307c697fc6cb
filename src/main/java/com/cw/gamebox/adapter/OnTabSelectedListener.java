package com.cw.gamebox.adapter;

import android.widget.RadioGroup;

/**
 * 
 * @标题: GameBox
 * @类描述: 选项卡选中回调
 *
 */
public interface OnTabSelectedListener {
    /**
     * 时时监控某一选项卡被选中时回调
     * @param index 选中第几项
     */
    public void onTabSelected(RadioGroup group, int tabId, int index);
}
