/*
 * Shows a list of ad entries in a home module, each row with an image, a title and a subtitle, and
 * reports row taps. BaseQuickAdapter calls convert for each row, and convert hands the row to
 * bindItem. bindItem puts the AdInfo on the row's item_layout as its tag and makes the adapter
 * itself that view's click listener. onClick reads the tag back and passes that AdInfo to the
 * OnSpecialColumnClickListener given at construction.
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

/**
 * 首页模块专栏广告列表适配器
 */
public class HomeModuleADSpecialColumnListRvAdapter extends BaseQuickAdapter<AdInfo, BaseViewHolder> implements View.OnClickListener {

    //点击回调监听器
    private OnSpecialColumnClickListener listener;

    /**
     * The list becomes BaseQuickAdapter's data set, and each row is inflated from
     * list_item_home_module_ad_special_column. A null listener means taps produce no callback.
     */
    public HomeModuleADSpecialColumnListRvAdapter(List<AdInfo> adInfoList, OnSpecialColumnClickListener listener) {
        super(R.layout.list_item_home_module_ad_special_column, adInfoList);
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, AdInfo item) {
        bindItem(helper, item);
    }

    /**
     * 绑定
     */
    protected void bindItem(BaseViewHolder helper, AdInfo item) {
        // One listener instance serves every row, so only the tag tells onClick which AdInfo was
        // tapped; rebinding a recycled row replaces the tag with the current item.
        View itemView = helper.getView(R.id.item_layout);
        itemView.setTag(item);
        itemView.setOnClickListener(this);
        itemView.setTag(item);

        if (TextUtils.isEmpty(item.getImageUrl())) {
            helper.setImageResource(R.id.item_image, R.drawable.bg_image_on_loading);
        } else {
            // If images cannot be loaded, the image view shows the placeholder.
            if (NetworkUtils.canLoadImage(helper.getView(R.id.item_image))) {
                Glide.with(helper.getView(R.id.item_image)).load(item.getImageUrl())
                        .placeholder(R.drawable.bg_image_on_loading).error(R.drawable.bg_image_on_loading).fallback(R.drawable.bg_image_on_loading)
                        .apply(NetworkUtils.getImageOptions()).into((ImageView) helper.getView(R.id.item_image));
            } else {
                helper.setImageResource(R.id.item_image, R.drawable.bg_image_on_loading);
            }
        }
        // A null title or subtitle is shown as empty text.
        helper.setText(R.id.item_title, item.getTitle() != null ? item.getTitle() : "");
        helper.setText(R.id.item_subtitle, item.getSubtitle() != null ? item.getSubtitle() : "");
        // The title background shows when the title or the subtitle has text, so a row with
        // neither shows only the image.
        helper.setVisible(R.id.item_title_bg, !TextUtils.isEmpty(item.getTitle()) || !TextUtils.isEmpty(item.getSubtitle()));
    }

    @Override
    public void onClick(View v) {
        Object item = v.getTag();
        // The tag check skips views tagged with anything but an AdInfo, and the id check limits
        // the callback to the row layout.
        if (item != null && item instanceof AdInfo && listener != null) {
            if (v.getId() == R.id.item_layout) {
                listener.onItemClick((AdInfo) item);
            }
        }
    }

    /**
     * 首页模块专栏广告点击回调
     */
    public interface OnSpecialColumnClickListener {
        void onItemClick(AdInfo item);
    }

}
