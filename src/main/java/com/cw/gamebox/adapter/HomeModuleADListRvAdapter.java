/*
 * Shows a list of ad images and reports a tap on a row's layout, together with that row's AdInfo,
 * to OnAdClickListener. A single adapter-wide click listener is shared by all rows and finds the
 * ad through the view tag set on each bind.
 */
package com.cw.gamebox.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cw.gamebox.R;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.AdInfo;

import java.util.List;

public class HomeModuleADListRvAdapter extends BaseQuickAdapter implements View.OnClickListener {
    private OnAdClickListener listener;

    public HomeModuleADListRvAdapter(List<AdInfo> data, OnAdClickListener listener) {
        super(R.layout.list_item_home_module_ad, data);
        this.listener = listener;
    }


    protected void bindItem(BaseViewHolder helper, AdInfo item) {
        View layout = helper.getView(R.id.item_layout);
        layout.setTag(item);
        layout.setOnClickListener(this);
        layout.setTag(item);
        // An empty image URL shows the loading drawable; otherwise the image is only requested
        // when canLoadImage allows it, and when it does not, the view is left as it was.
        if (TextUtils.isEmpty(item.getImageUrl())) {
            helper.setImageResource(R.id.item_image, R.drawable.bg_image_on_loading);
        } else if (NetworkUtils.canLoadImage(helper.getView(R.id.item_image))) {
            Glide.with(helper.getView(R.id.item_image))
                    .load(item.getImageUrl())
                    .placeholder(R.drawable.bg_image_on_loading)
                    .error(R.drawable.bg_image_on_loading)
                    .fallback(R.drawable.bg_image_on_loading).apply(NetworkUtils.getImageOptions())
                    .into((ImageView) helper.getView(R.id.item_image));
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindItem(holder, (AdInfo) item);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Nothing happens without a listener or when the tag is not an AdInfo.
        if (tag != null && tag instanceof AdInfo && listener != null) {
            if (view.getId() == R.id.item_layout) {
                listener.onAdClick((AdInfo) tag);
            }
        }
    }

    /**
     * Callback for a tap on an ad row's layout.
     */
    public interface OnAdClickListener {
        void onAdClick(AdInfo item);
    }
}
