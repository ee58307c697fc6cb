/*
 * Splits the card's entries into horizontal rows of equal-width cells and hides the section when
 * there are none.
 */
package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cw.gamebox.model.AdInfo;
import com.cw.gamebox.model.ModuleBean;

import java.util.List;

/** 宫格模块 (7003): 每行四个条目, 图标在上、标题在下。 */
public class GridModuleView extends ModuleView {

    private static final int COLUMNS = 4;

    public GridModuleView(Activity context, ViewGroup root, ModuleBean module, String regionCode) {
        super(context, root, module, regionCode);
    }

    @Override
    protected void bind(List<AdInfo> ads) {
        LinearLayout row = null;
        for (int i = 0; i < ads.size(); i++) {
            // A new row starts at every fourth index; index 0 always opens one, so row is set
            // before its first use.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                // A weight sum of 4, with weight 1 and zero width per entry, gives each entry a
                // quarter of the row. Six entries fill one row and half of a second, leaving two
                // empty quarters.
                row.setWeightSum(COLUMNS);
                body.addView(row);
            }
            row.addView(entryView(ads.get(i), true, true, LinearLayout.VERTICAL),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        rootView.setVisibility(ads.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
