/*
 * Expandable list adapter over DownloadManager's shared finishedTasks list, which every count and
 * lookup reads live. Each finished download is a group row showing name, icon, size, version,
 * type, rating stars and an install button. Tapping a group row flips its arrow buttons and
 * reports the index to the DownloadActionListener. Each group has exactly one child row of action
 * buttons. Four of them convert the download to a Game and pass it to the listener. The delete
 * button removes the download's record, apk and list entry instead.
 */
package com.cw.gamebox.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.download.manager.DownloadBean;
import com.cw.download.manager.DownloadManager;
import com.cw.download.manager.DownloadUtils;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.common.GameUtils;
import com.cw.gamebox.database.download.DownloadRecordManager;
import com.cw.gamebox.model.Game;

public class DownloadListAdapter extends BaseExpandableListAdapter
{
    private Context context;
    /**
     * Package-visible so the click handler classes in this package can call it directly.
     */
    DownloadActionListener listener;
    // 设置图片显示相关参数
    private DisplayImageOptions imageOptions = null;

    public DownloadListAdapter(Context context, DownloadActionListener listener)
    {
        this.context = context;
        this.listener = listener;
        // Icons show a loading drawable until ImageLoader delivers them, and are cached in memory
        // and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_icon_on_loading)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getGroupCount()
    {
        // The count comes straight from the shared list, so any change to that list must be
        // followed by notifyDataSetChanged before the view reads it again.
        return DownloadManager.finishedTasks.size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return DownloadManager.finishedTasks.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Every group has one child: the row of action buttons.
        return 1;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // The child row needs no data object, because bindChildView looks the group's download up
        // itself.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
        ViewGroup parent)
    {
        GroupViewHolder holder;
        // Falls back to the parent's context when the adapter was built with a null one.
        if (context == null)
        {
            context = parent.getContext();
        }
        final DownloadBean item = (DownloadBean) DownloadManager.finishedTasks.get(groupPosition);
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(
                R.layout.list_item_installation_package, parent, false);
            holder = new GroupViewHolder(this);
            holder.downloadBtn = (TextView)convertView.findViewById(R.id.list_downloaded_item_btn_id);
            holder.giftIcon = (ImageView)convertView.findViewById(R.id.list_downloaded_item_gift_icon_id);
            holder.icon = (ImageView)convertView.findViewById(R.id.list_downloaded_item_icon_id);
            holder.nameText = (TextView)convertView.findViewById(R.id.list_downloaded_item_item_name_id);
            holder.scoreLayout = (LinearLayout)convertView.findViewById(R.id.list_downloaded_score_layout_id);
            holder.upBtn = (Button)convertView.findViewById(R.id.list_downloaded_item_up_btn_id);
            holder.downBtn = (Button)convertView.findViewById(R.id.list_downloaded_item_down_btn_id);
            holder.describeText = (TextView)convertView.findViewById(R.id.list_downloaded_item_describe_text_id);
            holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.list_item_game_layout_id);
            convertView.setTag(holder);
            Log.i("GBDataBaseHelpe", "进来了吗？:" + convertView.toString());
        }
        else
        {
            holder = (GroupViewHolder)convertView.getTag();
        }
        bindGroupView(holder, item, groupPosition);
        // The arrows are set from isExpanded after binding, so a recycled row never keeps another
        // group's arrow state. A collapsed group shows the down button and an expanded one shows
        // the up button.
        holder.downBtn.setVisibility(isExpanded ? View.INVISIBLE : View.VISIBLE);
        holder.upBtn.setVisibility(isExpanded ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
        View convertView, ViewGroup parent)
    {
        // A holder is built on every call, but for a reused view it is replaced by the one in the
        // view's tag. Its fields therefore always come from the first inflation.
        ChildViewHolder holder = new ChildViewHolder(this);
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(
                R.layout.list_item_game_bottom_item, parent, false);
            holder.prefectureBtn = (LinearLayout)convertView.findViewById(R.id.item_btn_prefecture);
            holder.giftBtn = (LinearLayout)convertView.findViewById(R.id.item_btn_gift);
            holder.raidersBtn = (LinearLayout)convertView.findViewById(R.id.item_btn_raiders);
            holder.bbsBtn = (LinearLayout)convertView.findViewById(R.id.item_btn_bbs);
            holder.uninstallBtn = (LinearLayout)convertView.findViewById(R.id.item_btn_uninstall);
            TextView tv = (TextView) convertView.findViewById(R.id.item_btn_uninstall_txt);
            // The uninstall button's label is set in code here, and its click deletes the download
            // through UninstallClickListener.
            tv.setText("删除");
            convertView.setTag(holder);
        }
        else
        {
            holder = (ChildViewHolder)convertView.getTag();
        }
        bindChildView(holder, groupPosition);

        return convertView;
    }

    /**
     * Fills a group row and attaches new click handlers on every bind, because the row may be
     * recycled for another download. The description joins the formatted total size, the game
     * version with a fixed suffix, and the type name, separated by '|'.
     */
    public void bindGroupView(GroupViewHolder holder, final DownloadBean item, final int groupPosition)
    {
        holder.nameText.setText(item.getName());
        ImageLoader.getInstance().displayImage(item.getIconUrl(), holder.icon, imageOptions);
        holder.describeText.setText(String.format("%s|%s版本|%s", DownloadUtils.formatSize(item.getTotalSize()),
            item.getGameVersion(), item.getGameTypeName()));
        GameUtils.setRatingStars(holder.scoreLayout, item.getGameScore());
        holder.downloadBtn.setText("安装");
        holder.downloadBtn.setOnClickListener(new InstallClickListener(this, item));
        // The handler keeps this holder and group position, so toggleActions flips this row's own
        // arrows and reports the right index.
        holder.itemLayout.setOnClickListener(new ItemClickListener(this, holder, groupPosition));
    }

    /**
     * Installs the apk whose local path DownloadUtils derives from the download's final URL.
     */
    public void openGame(DownloadBean item)
    {
        String apkPath = DownloadUtils.getApkPath(item.getFinalUrl());
        GameBoxApplication.installApk(apkPath);
    }

    /**
     * Reports the tapped index to the listener, then swaps the visible arrow based on the down
     * button's current visibility. getGroupView later sets both buttons again from isExpanded.
     */
    public void toggleActions(GroupViewHolder holder, int groupPosition)
    {
        listener.onIndexSelected(groupPosition);
        if (holder.downBtn.getVisibility() == View.VISIBLE)
        {
            holder.downBtn.setVisibility(View.INVISIBLE);
            holder.upBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.downBtn.setVisibility(View.VISIBLE);
            holder.upBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks the download up by group position and converts it once to a Game shared by the four
     * listener actions. Delete keeps the DownloadBean itself, because removeDownload works on it.
     */
    public void bindChildView(ChildViewHolder holder, int groupPosition)
    {
        DownloadBean item = (DownloadBean) DownloadManager.finishedTasks.get(groupPosition);
        Game bean = DownloadHelper.toGameBean(item);
        holder.prefectureBtn.setOnClickListener(new PrefectureClickListener(this, bean));
        holder.giftBtn.setOnClickListener(new GiftClickListener(this, bean));
        holder.raidersBtn.setOnClickListener(new RaidersClickListener(this, bean));
        holder.bbsBtn.setOnClickListener(new BbsClickListener(this, bean));
        holder.uninstallBtn.setOnClickListener(new UninstallClickListener(this, item));
    }

    /**
     * Removes the database record and the apk file, then the entry from the shared list.
     * notifyDataSetChanged must follow the list change because group counts are read live. When
     * the last entry goes, for example a size of 1 dropping to 0, the listener's onEmpty is
     * called.
     */
    public void removeDownload(DownloadBean item)
    {
        DownloadRecordManager.getInstance(context).removeTask(item);
        DownloadUtils.deleteApk(item.getFinalUrl());
        DownloadManager.finishedTasks.remove(item);
        notifyDataSetChanged();
        if (DownloadManager.finishedTasks.size() <= 0)
        {
            this.listener.onEmpty();
        }
    }
}
