package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.view.ViewGroup;

import com.cw.gamebox.model.ModuleBean;

/** 标题模块 (7002): 只有模块标题, 没有卡片内容要请求。 */
public class TitleModuleView extends ModuleView {

    public TitleModuleView(Activity context, ViewGroup root, ModuleBean module, String regionCode) {
        super(context, root, module, regionCode);
    }

    @Override
    public void loadData(String regionCode) {
        onDataBound();
    }
}
