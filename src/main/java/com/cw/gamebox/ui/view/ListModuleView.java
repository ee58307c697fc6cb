/*
 * Adds nothing to ModuleView: its default bind, one icon-and-title row per entry, is used as is.
 */
package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.view.ViewGroup;

import com.cw.gamebox.model.ModuleBean;

/** 列表模块 (7005): 每个条目一行, 图标加标题 (the base layout). */
public class ListModuleView extends ModuleView {

    public ListModuleView(Activity context, ViewGroup root, ModuleBean module, String regionCode) {
        super(context, root, module, regionCode);
    }
}
