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

/**
 * Display only: rows show an image and register no click handling.
 */
public class VipModuleActivityListRvAdapter extends BaseQuickAdapter<ActivityData.ActivityItem, BaseViewHolder> {
    public VipModuleActivityListRvAdapter(List<ActivityData.ActivityItem> data) {
        super(R.layout.list_item_vip_module_activity, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ActivityData.ActivityItem item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, ActivityData.ActivityItem activityInfo) {
        // A null or empty URL shows the placeholder right away.
        if (TextUtils.isEmpty(activityInfo.getImageUrl()))
            holder.setImageResource(R.id.item_image, R.drawable.bg_image_on_loading);
        else {
            // Without a network connection no image request is made.
            if (NetworkUtils.isNetworkAvailable(holder.getView(R.id.item_image)))
                Glide.with(holder.getView(R.id.item_image))
                        .load(activityInfo.getImageUrl())
                        .a(R.drawable.bg_image_on_loading)
                        .c(R.drawable.bg_image_on_loading)
                        .b(R.drawable.bg_image_on_loading)
                        .a(NetworkUtils.getImageTransition())
                        .into((ImageView) holder.getView(R.id.item_image));
        }
    }
}
