/*
 * Binds each ActivityData to a row that shows only its image, loaded with Glide when a URL is
 * present and the network is available.
 */
package com.cw.gamebox.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cw.gamebox.R;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.ActivityData;

import java.util.List;

public class VipModuleActivityListRvAdapter extends BaseQuickAdapter<ActivityData, BaseViewHolder> {
    public VipModuleActivityListRvAdapter(List<ActivityData> data) {
        super(R.layout.list_item_vip_module_activity, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ActivityData item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, ActivityData activityInfo) {
        // An empty or null URL shows the loading placeholder and starts no request.
        if (TextUtils.isEmpty(activityInfo.getImageUrl()))
            holder.setImageResource(R.id.item_image, R.drawable.bg_image_on_loading);
        else {
            if (NetworkUtils.isAvailable(holder.getView(R.id.item_image).getContext()))
                Glide.with(holder.getView(R.id.item_image))
                        .load(activityInfo.getImageUrl())
                        .placeholder(R.drawable.bg_image_on_loading)
                        .error(R.drawable.bg_image_on_loading)
                        .fallback(R.drawable.bg_image_on_loading)
                        .transition(NetworkUtils.getImageTransition())
                        .into((ImageView) holder.getView(R.id.item_image));
            else {
                // When offline, the pending request is cleared before the placeholder is set, so
                // an earlier load on this recycled row cannot replace it later.
                Glide.with(holder.getView(R.id.item_image)).clear((ImageView) holder.getView(R.id.item_image));
                holder.setImageResource(R.id.item_image, R.drawable.bg_image_on_loading);
            }
        }
    }
}
