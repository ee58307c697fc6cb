package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.cw.gamebox.model.DynamicLinkInfo;
import com.cw.gamebox.model.ModuleBean;

/**
 * A home card kept as its list row's holder tag. The subclass inflates {@link #rootView} and binds
 * the module's data; the home list tells it when it is bound to a row, scrolled, paused or
 * destroyed. Cards with a video override the video hooks, which do nothing here.
 */
public class ModuleViewHolder implements AbsListView.OnScrollListener {

    /** Set by the home page: videos auto play only on large screens. */
    public static boolean isLargeScreen = false;

    protected Activity context;
    protected ViewGroup moduleGroup;
    protected View rootView;
    protected ModuleBean module;
    protected DynamicLinkInfo data;
    protected AbsListView listView;
    protected String regionCode;
    protected int position = -1;

    public ModuleViewHolder(Activity context, ViewGroup moduleGroup, ModuleBean module, String regionCode) {
        this.context = context;
        this.moduleGroup = moduleGroup;
        this.module = module;
        this.regionCode = regionCode;
        if (module != null) {
            this.data = module.getData();
        }
    }

    protected void initViews(Context context) {
    }

    /** The card's view, which the home list shows as the row. */
    public View getRootView() {
        return rootView;
    }

    public void bindData(ModuleBean module) {
        this.module = module;
        this.data = module == null ? null : module.getData();
    }

    /** The card now shows as row position of listView. */
    public void bind(AbsListView listView, int position) {
        this.listView = listView;
        this.position = position;
    }

    /** Whether any of the card is on screen. */
    public boolean isShowing() {
        return rootView != null && rootView.isShown() && rootView.getGlobalVisibleRect(new Rect());
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void stopVideo() {
    }

    /** Starts the card's video if it may auto play now; returns whether it started. */
    public boolean tryPlayVideo() {
        return false;
    }

    /** Starts the card's video regardless of the auto play setting; returns whether it started. */
    public boolean playVideo() {
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
