package com.cw.gamebox.ui.fragment.callback;

/**
 * A channel page of the home tab, told by its host when its tab is selected.
 */
public interface JsCallback {

    /**
     * The page's tab was selected: the page loads its content.
     */
    void onTabSelected();
}
