/*
 * Adapts a list of GiftPack items for a list view, with an optional row cap. Rows are inflated
 * once, and their child views are cached in a GiftPackViewHolder stored as the tag. Each bind puts
 * the pack on the receive button's tag, and the adapter itself is the button's click listener.
 * onClick reads the pack back from that tag and hands it to the GiftPackListener. Binding also
 * sets the type label, name, icon, remark, button style and a claimed-percentage progress display.
 */
package com.cw.gamebox.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.common.GameUtils;
import com.cw.gamebox.model.GiftPack;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName GiftPackAdapter
 * @Description 礼包数据适配器
 */
public class GiftPackAdapter extends BaseAdapter implements View.OnClickListener {

    private List items;

    private int maxCount;

    private Context context;

    /**
     * May be null, in which case receive clicks are ignored.
     */
    private GiftPackListener listener;

    private DisplayImageOptions options = null;

    @Override
    public Object getItem(int position) {
        return getGiftPack(position);
    }

    public GiftPackAdapter(List data, int max, GiftPackListener listener) {
        // A null list becomes an empty one. A non-null list is kept by reference, not copied.
        this.items = (data == null) ? new ArrayList() : data;
        this.maxCount = max;
        this.listener = listener;
        // 异步加载参数
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_icon_on_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void setMaxCount(int maxCount) {
        // Only affects later getCount calls and triggers no redraw.
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        // 设定最大长度
        if (maxCount > 0 && items.size() > maxCount) {
            // With maxCount 3, seven packs give 3 rows. Zero or a negative cap shows all of them.
            return maxCount;
        }
        return items.size();
    }

    public GiftPack getGiftPack(int position) {
        // Positions past the cap return null.
        if (position >= 0 && position < getCount()) {
            return (GiftPack) items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (context == null) {
            context = parent.getContext();
        }
        // 创建View
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_game_giftpack, parent, false);
            GiftPackViewHolder holder = new GiftPackViewHolder(this);
            holder.flag = (TextView) view.findViewById(R.id.gift_item_flag_id);
            holder.icon = (ImageView) view.findViewById(R.id.list_item_icon);
            holder.name = view.findViewById(R.id.list_gift_item_name_id);
            holder.validity = view.findViewById(R.id.list_gift_item_validity_id);
            holder.receiveButton = view.findViewById(R.id.list_item_receive_id);
            holder.progressText = view.findViewById(R.id.item_progress_txt_id);
            holder.progressBar = view.findViewById(R.id.item_progress_SeekBar_id);
            holder.type = view.findViewById(R.id.list_gift_item__type_id);
            view.setTag(holder);
        }

        GiftPackViewHolder holder = (GiftPackViewHolder) view.getTag();

        // Set again on every bind, always to this same adapter, so repeating it changes nothing.
        holder.receiveButton.setOnClickListener(this);

        // Reads the list directly, so a null entry would fail in bindViewHolder.
        bindViewHolder(holder, (GiftPack) items.get(position));
        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the receive button's id is handled. Any other view does nothing.
        switch (view.getId()) {
            case R.id.list_item_receive_id:
                Object object = view.getTag();
                // The pack comes from the tag set in bindViewHolder, so the click always refers to
                // the row's current pack.
                if (object != null && object instanceof GiftPack) {
                    GiftPack giftPack = (GiftPack) object;
                    if (listener != null) {
                        listener.onGiftPackClick(giftPack);
                    }
                }
                break;
        }
    }

    public void bindViewHolder(GiftPackViewHolder holder, GiftPack giftPack) {
        holder.flag.setVisibility(View.VISIBLE);
        // Type 1 shows hot, 2 recommended and 3 newest. Any other type hides the label. The same
        // type also picks the button style below.
        switch (giftPack.getType()) {
            case 1:
                holder.flag.setText("热门");
                break;
            case 2:
                holder.flag.setText("推荐");
                break;
            case 3:
                holder.flag.setText("最新");
                break;
            default:
                holder.flag.setVisibility(View.GONE);
                break;
        }

        holder.name.setText(giftPack.getPackName());
        ImageLoader.getInstance().displayImage(giftPack.getPackIconUrl(), holder.icon, options);
        holder.validity.setText(giftPack.getRemark());
        GameUtils.setGiftPackButton(context, holder.receiveButton, giftPack.getType());
        // This tag is how onClick learns which pack the button belongs to.
        holder.receiveButton.setTag(giftPack);
        int progress = 0;
        // Skips the division when the total is zero, leaving progress at 0. Integer division
        // rounds down: 3 of 7 gives 300 / 7 = 42.
        if (giftPack.getTotalNums() != 0) {
            progress = giftPack.getExpNums() * 100 / giftPack.getTotalNums();
        }
        // Default text with 0 percent, used when the total is zero.
        String progressTxt = holder.progressText.getContext().getString(R.string.giftpack_progress_txt, 0);
        if (giftPack.getTotalNums() != 0) {
            // 文字显示的百分比:有领取时至少显示1
            int percent = giftPack.getExpNums() * 100 / giftPack.getTotalNums();
            // A pack with at least one claimed is never shown as 0 percent. For example, 1 of 500
            // gives 100 / 500 = 0, which is raised to 1.
            if (percent == 0 && giftPack.getExpNums() > 0) {
                percent = 1;
            }
            progressTxt = holder.progressText.getContext().getString(R.string.giftpack_progress_txt, percent);
        }
        holder.progressText.setText(progressTxt);
        // The bar uses the value before that raise, so 1 of 500 shows 1 percent in the text while
        // the bar stays at 0.
        holder.progressBar.setProgress(progress);
        // A search flag of 1 hides the type badge. Any other value shows it.
        if (1 == giftPack.getSearchFlag()) {
            holder.type.setVisibility(View.GONE);
        } else {
            holder.type.setVisibility(View.VISIBLE);
        }
    }
}
