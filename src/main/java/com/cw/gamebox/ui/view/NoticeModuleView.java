package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cw.gamebox.model.AdInfo;
import com.cw.gamebox.model.ModuleBean;

import java.util.List;

/** 公告模块 (7007, 7008): 每条公告一行文字。 */
public class NoticeModuleView extends ModuleView {

    public NoticeModuleView(Activity context, ViewGroup root, ModuleBean module, String regionCode) {
        super(context, root, module, regionCode);
    }

    @Override
    protected void bind(List<AdInfo> ads) {
        for (AdInfo ad : ads) {
            body.addView(entryView(ad, false, true, LinearLayout.HORIZONTAL));
        }
        rootView.setVisibility(ads.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
