/*
 * A section with only its centred title; it never requests entries.
 */
package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;

import com.cw.gamebox.model.ModuleBean;

/** 页脚模块 (7009): 页面底部居中的一行说明文字 (the module title), nothing to request. */
public class FooterModuleView extends ModuleView {

    public FooterModuleView(Activity context, ViewGroup root, ModuleBean module, String regionCode) {
        super(context, root, module, regionCode);
        titleView.setGravity(Gravity.CENTER);
    }

    @Override
    public void loadData(String regionCode) {
        // Marks the section loaded at once so the page is not left waiting; refresh ends here too.
        onDataBound();
    }
}
