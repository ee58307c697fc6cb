package com.cw.gamebox.common.adapter.recyclerview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Taps on a row of {@link CommonAdapter}: the list, the row, the row's item and its position.
 */
public interface ItemClickListener {

    void onItemClick(ViewGroup parent, View view, Object data, int position);

    /**
     * @return true when the long press was handled
     */
    boolean onItemLongClick(ViewGroup parent, View view, Object data, int position);
}
