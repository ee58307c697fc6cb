/*
 * Cycles one ImageView through the card's entries with a self-reposting Runnable on the main
 * thread. bind starts the cycle, onPause and destroy stop it, and onResume restarts it. The
 * running flag records whether a chain is scheduled, so onResume does not add a second one.
 */
package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cw.gamebox.R;
import com.cw.gamebox.model.AdInfo;
import com.cw.gamebox.model.ModuleBean;

import java.util.List;

/**
 * 轮播模块 (7004): 条目图片轮流显示, 每 3 秒换一张; 页面在后台时停住。
 */
public class CarouselModuleView extends ModuleView {

    private static final long INTERVAL = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView imageView;
    private int current;
    private boolean running;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!ads.isEmpty()) {
                // The modulo wraps back to the first entry: with 3 ads, current 2 gives (2 + 1) %
                // 3 = 0.
                show((current + 1) % ads.size());
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public CarouselModuleView(Activity context, ViewGroup root, ModuleBean module, String regionCode) {
        super(context, root, module, regionCode);
    }

    @Override
    protected void bind(List<AdInfo> ads) {
        // Clears a cycle left from an earlier load so a reload does not run two chains.
        handler.removeCallbacks(next);
        if (ads.isEmpty()) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(this);
        body.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(140)));
        show(0);
        running = true;
        // A single entry is shown but never rotated.
        if (ads.size() > 1) {
            handler.postDelayed(next, INTERVAL);
        }
    }

    private void show(int index) {
        current = index;
        AdInfo ad = ads.get(index);
        // The tag moves to the shown entry, so a tap opens whatever is currently visible.
        imageView.setTag(R.id.module_entry_tag, ad);
        loadImage(imageView, ad.getImageUrl());
    }

    @Override
    public void onResume() {
        if (!running && imageView != null && ads.size() > 1) {
            running = true;
            handler.postDelayed(next, INTERVAL);
        }
    }

    @Override
    public void onPause() {
        running = false;
        handler.removeCallbacks(next);
    }

    @Override
    public void destroy() {
        // Stops the callbacks first so nothing touches the view after it leaves the page.
        onPause();
        super.destroy();
    }
}
