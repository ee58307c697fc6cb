/*
 * Builds a vertical list of module views through a GameBaseRcyAdapter, with 12dp top and bottom
 * padding and no horizontal scrolling. The constructor stores the activity, model and items, then
 * sets up the layout manager and adapter at once; refresh later asks the adapter to relayout.
 */
package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cw.gamebox.AppConfig;
import com.cw.gamebox.adapter.GameBaseRcyAdapter;
import com.cw.gamebox.common.DeviceUtils;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.view.nested.NestedChildRecyclerView;

import java.util.List;

/**
 * 这里定义的是一个最底层的加载列表
 * 通过对其的继承甚至改造从而实现不同的效果
 */
public class GameBaseListView extends NestedChildRecyclerView {
    //用来标记模块类型
    private int type = 0;
    public GameBaseRcyAdapter adapter;
    private GameInfo2 model;
    private Activity activity;

    public List<BaseModuleView> items;

    public GameBaseListView(Activity context, GameInfo2 model, List<BaseModuleView> items) {
        super(context);
        this.activity = context;
        this.model = model;
        // A null model leaves type at its default of 0.
        if (model != null) this.type = model.getType();
        this.items = items;
        init();
    }

    public void refresh(){
        if(adapter!=null)
            adapter.requestRelayout();
    }

    private void init() {
        initList();
    }

    private void initList() {
        int padding = DeviceUtils.dpToPx(AppConfig.context, 12.0F);
        setPadding(0, padding, 0, padding);
        // With clipping off, rows scroll into the 12dp padding instead of being cut at the inset.
        setClipToPadding(false);
        //阻止子view获取焦点
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setLayoutManager(new LinearLayoutManager(activity));
        // Built from the items given to the constructor, so items must be assigned before init
        // runs.
        adapter = new GameBaseRcyAdapter(items);
        setAdapter(adapter);
        notifyDataChanged();
    }

    public void setModel(GameInfo2 model) {
        this.model = model;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reports no horizontal scroll in either direction, whatever the content width.
        return false;
    }
}
