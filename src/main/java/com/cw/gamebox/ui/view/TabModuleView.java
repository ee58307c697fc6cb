package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.model.AdInfo;
import com.cw.gamebox.model.ModuleBean;

import java.util.List;

/**
 * 标签模块 (7006): 一排标签, 点一个就选中它并告诉页面 (onModuleIndexChanged)。
 */
public class TabModuleView extends ModuleView {

    private int selected = 0;

    public TabModuleView(Activity context, ViewGroup root, ModuleBean module, String regionCode) {
        super(context, root, module, regionCode);
    }

    @Override
    protected void bind(List<AdInfo> ads) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < ads.size(); i++) {
            View tab = entryView(ads.get(i), false, true, LinearLayout.VERTICAL);
            tab.setTag(R.id.module_tab_index_tag, i);
            row.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        body.addView(row);
        if (selected >= ads.size()) {
            selected = 0;
        }
        showSelected(row);
        rootView.setVisibility(ads.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showSelected(LinearLayout row) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View tab = ((ViewGroup) row.getChildAt(i)).getChildAt(0);
            if (tab instanceof TextView) {
                ((TextView) tab).setTypeface(null, i == selected ? Typeface.BOLD : Typeface.NORMAL);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object index = v.getTag(R.id.module_tab_index_tag);
        if (!(index instanceof Integer)) {
            return;
        }
        selected = (Integer) index;
        showSelected((LinearLayout) v.getParent());
        if (onModuleChangeListener != null) {
            onModuleChangeListener.onModuleIndexChanged(selected);
        }
    }
}
