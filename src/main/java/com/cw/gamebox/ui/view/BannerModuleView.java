/*
 * Shows only the card's first entry as a full-width picture and hides the section when the card
 * has no entries.
 */
package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cw.gamebox.model.AdInfo;
import com.cw.gamebox.model.ModuleBean;

import java.util.List;

/** 横幅模块 (7001): 第一个条目的整幅图片。 */
public class BannerModuleView extends ModuleView {

    public BannerModuleView(Activity context, ViewGroup root, ModuleBean module, String regionCode) {
        super(context, root, module, regionCode);
    }

    @Override
    protected void bind(List<AdInfo> ads) {
        if (!ads.isEmpty()) {
            // Picture only, with no title: entryView makes it match the parent's width at 120dp
            // tall. Later entries are ignored.
            body.addView(entryView(ads.get(0), true, false, LinearLayout.VERTICAL));
        }
        rootView.setVisibility(ads.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
