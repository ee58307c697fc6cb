/*
 * Callback fired when a gift record is chosen.
 */
package com.cw.gamebox.ui;

import com.cw.gamebox.model.GiftRecord;

public interface GiftPackSelectListener {
	/**
	 * 对象被选中事件
	 * 
	 * @param record
	 */
	void onSelected(GiftRecord record);

}
