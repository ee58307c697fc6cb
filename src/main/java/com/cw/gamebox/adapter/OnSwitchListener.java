/*
 * Notified by FragmentSwitcher after each switch, with the RadioGroup, the checked button id and
 * the new fragment index.
 */
package com.cw.gamebox.adapter;

import android.widget.RadioGroup;

/***************************************************
 * Fragment切换监听器 <br>
 *
 */
public interface OnSwitchListener {
    
    public void onSwitched(RadioGroup group, int checkedId, int currentIndex);
    
}
