/*
 * Adapts a list of Archive items for a list view, with an optional cap on how many rows appear.
 * The first getView call takes the context from the parent. New rows are inflated once and their
 * child views are cached in an ArchivesViewHolder stored as the view tag. Each getView then binds
 * the title, the image, a label chosen by type, the date and the description.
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
import com.cw.gamebox.common.TimeUtil;
import com.cw.gamebox.model.Archive;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName ArchivesAdapter
 * @Description 资讯数据适配器
 */
public class ArchivesAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Raw list whose elements must be Archive objects, since they are cast when read.
     */
    private List items;

    /**
     * Zero or negative means no cap.
     */
    private int maxCount;

    /**
     * Stays null until the first getView call, which takes it from the parent.
     */
    private Context context;

    /**
     * Built once and shared by every row: a placeholder image while loading, plus memory and disk
     * caching.
     */
    private DisplayImageOptions options = null;

    @Override
    public Object getItem(int position) {
        return getArchive(position);
    }

    /**
     * A null list is replaced by an empty one, so getCount never fails. A non-null list is kept as
     * given, not copied, so later changes to it show through this adapter.
     */
    public ArchivesAdapter(List data, int max) {
        this.items = (data == null) ? new ArrayList() : data;
        this.maxCount = max;
        // 异步加载参数
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_icon_on_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Only changes what later getCount calls return. Nothing here tells the list view to redraw.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        // 设定最大长度
        if (maxCount > 0 && items.size() > maxCount) {
            return maxCount;
        }
        return items.size();
    }

    public Archive getArchive(int position) {
        // Positions checked against the capped count, so index 6 returns null when the cap is 5,
        // even if the list is longer.
        if (position >= 0 && position < getCount()) {
            return (Archive) items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (context == null) {
            context = parent.getContext();
        }
        // 创建View
        if (view == null) {
            // Passing false keeps the parent only for its layout params; the list attaches the row
            // itself.
            view = LayoutInflater.from(context).inflate(R.layout.list_item_archives, parent, false);
            ArchivesViewHolder holder = new ArchivesViewHolder(this);
            holder.icon = (ImageView) view.findViewById(R.id.item_img);
            holder.flag = (TextView) view.findViewById(R.id.item_flag);
            holder.title = (TextView) view.findViewById(R.id.item_title);
            holder.date = (TextView) view.findViewById(R.id.item_date);
            holder.description = (TextView) view.findViewById(R.id.item_description);
            view.setTag(holder);
        }
        // A recycled view must have come from this adapter, because its tag is cast to the holder
        // without a check.
        ArchivesViewHolder holder = (ArchivesViewHolder) view.getTag();

        // Reads the list directly instead of through getArchive, so there is no null fallback
        // here.
        bindViewHolder(holder, (Archive) items.get(position));
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    /**
     * Sets the flag visible before the switch so that a row hidden by an earlier bind reappears.
     * The date and description are read without null checks.
     */
    public void bindViewHolder(ArchivesViewHolder holder, Archive archive) {
        // title 标题
        holder.title.setText(archive.getTitle());
        // icon 图标
        ImageLoader.getInstance().displayImage(archive.getImgUrl(), holder.icon, options);
        // flag 标签
        holder.flag.setVisibility(View.VISIBLE);
        // Type 1 shows news, 2 event, 3 guide and 4 review. Any other type hides the flag.
        switch (archive.getType()) {
            case 1:
                holder.flag.setText("新闻");
                break;
            case 2:
                holder.flag.setText("活动");
                break;
            case 3:
                holder.flag.setText("攻略");
                break;
            case 4:
                holder.flag.setText("评测");
                break;
            default:
                holder.flag.setVisibility(View.GONE);
                break;
        }
        // date 发布时间
        holder.date.setText(TimeUtil.format(archive.getPubDate(), "MM-dd"));

        holder.description.setText(archive.getDescription());
    }
}
