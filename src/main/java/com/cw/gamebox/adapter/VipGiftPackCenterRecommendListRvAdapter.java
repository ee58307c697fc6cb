/*
 * Shows recommended games as rows with an icon, a name, status text and a button with a fixed
 * label, and passes taps on a row or its button to an OnItemActionListener. createBaseViewHolder
 * swaps in the nested ViewHolder, so convert can cast to it and bindItem can store the bound item
 * and view references on it. The adapter itself is the click listener: each clickable view carries
 * its GameInfo2 as a tag, which onClick reads back to choose the callback.
 */
package com.cw.gamebox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cw.gamebox.R;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.GameInfo2;

import java.util.List;

public class VipGiftPackCenterRecommendListRvAdapter extends BaseQuickAdapter<GameInfo2, BaseViewHolder> implements View.OnClickListener {
    private OnItemActionListener listener;

    public VipGiftPackCenterRecommendListRvAdapter(List<GameInfo2> data, OnItemActionListener listener) {
        super(R.layout.list_item_home_module_game_icon_list_ns, data);
        this.listener = listener;
    }

    /**
     * Without this override, convert's cast to ViewHolder would fail, because the base adapter
     * would create plain BaseViewHolders.
     */
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, GameInfo2 item) {
        bindItem((ViewHolder) helper, item);
    }

    /**
     * The app id and the holder are stored on the row under separate tag keys, while the plain tag
     * of the layout and button holds the item for onClick.
     */
    protected void bindItem(ViewHolder holder, GameInfo2 item) {
        holder.item = item;
        holder.itemView.setTag(R.id.appid_tag, item.getAppId());
        holder.itemView.setTag(R.id.holder_tag, holder);
        holder.itemLayout = holder.getView(R.id.item_layout);
        holder.actionButton = (TextView) holder.getView(R.id.item_btn);
        holder.itemLayout.setOnClickListener(this);
        holder.actionButton.setOnClickListener(this);
        // Glide loads the icon only when a URL is set and the network is available. When offline,
        // any pending request is cleared first so a recycled row is not filled later with another
        // game's icon.
        if (!TextUtils.isEmpty(item.getIconUrl())) {
            if (NetworkUtils.isAvailable(holder.getView(R.id.item_icon).getContext()))
                Glide.with(holder.getView(R.id.item_icon))
                        .load(item.getIconUrl())
                        .placeholder(R.drawable.bg_icon_on_loading)
                        .error(R.drawable.bg_icon_on_loading)
                        .fallback(R.drawable.bg_icon_on_loading)
                        .transition(NetworkUtils.getImageTransition())
                        .into((ImageView) holder.getView(R.id.item_icon));
            else {
                Glide.with(holder.getView(R.id.item_icon)).clear((View) holder.getView(R.id.item_icon));
                holder.setImageResource(R.id.item_icon, R.drawable.bg_icon_on_loading);
            }
        } else
            holder.setImageResource(R.id.item_icon, R.drawable.bg_icon_on_loading);
        // These tags are what onClick reads; a view without a GameInfo2 tag is ignored there.
        holder.itemLayout.setTag(item);
        holder.actionButton.setTag(item);
        holder.actionButton.setText("查看");
        holder.setText(R.id.item_name, item.getName() == null ? "" : item.getName());
        holder.setText(R.id.item_status, item.getStatusDes() != null ? item.getStatusDes() : "");
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof GameInfo2) {
            if (listener == null) return;
            if (v.getId() == R.id.item_layout)
                listener.onItemClick((GameInfo2) tag);
            else if (v.getId() == R.id.item_btn)
                listener.onButtonClick((GameInfo2) tag);
        }
    }

    public class ViewHolder extends BaseViewHolder {
        public Context context;
        public GameInfo2 item;
        public View itemLayout;
        public TextView actionButton;

        /**
         * The context is captured once from the row view when the holder is created.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
        }
    }

    public interface OnItemActionListener {
        void onItemClick(GameInfo2 item);

        void onButtonClick(GameInfo2 item);
    }
}
