/*
 * Drives an expandable list with one group per entry in the static DownloadManager.runningTasks
 * list, and exactly one child row of action buttons under each group. Group rows show the task's
 * icon, name, sizes, progress, speed and a pause or resume button. Small listener classes capture
 * a position or item at bind time and forward taps either to the DownloadActionListener2 callback
 * or back into this adapter. Download actions are sent to the download service as an intent
 * carrying an int command code and the serialized DownloadBean. A single tipsDialog field is
 * shared by the button listener that creates the warning dialog and the dialog listeners that
 * dismiss it.
 */
package com.cw.gamebox.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.download.manager.DownloadBean;
import com.cw.download.manager.DownloadManager;
import com.cw.download.manager.DownloadTask;
import com.cw.download.manager.DownloadUtils;
import com.cw.gamebox.R;
import com.cw.gamebox.database.download.DownloadRecordManager;
import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.ui.dialog.TipsDialog;

/**
 * 下载列表
 */
public class DownloadListAdapter2 extends BaseExpandableListAdapter {
    /**
     * May be null at construction; getGroupView fills it in from the parent view.
     * sendDownloadCommand and WifiTipListener cast it to Activity, so it must be an Activity by
     * the time they run.
     */
    Context context; // 上下文场景
    /**
     * Receives row toggles and action-button taps through the listener objects made in
     * bindLayoutClick and bindChildButtons.
     */
    DownloadActionListener2 callback;
    private DisplayImageOptions imageOptions = null;
    /**
     * Holds at most one warning dialog; GroupButtonClickListener replaces it and the dialog
     * listeners dismiss it through this field.
     */
    TipsDialog tipsDialog;

    public DownloadListAdapter2(Context context, DownloadActionListener2 callback) {
        this.context = context;
        this.callback = callback;
        // Icons show a placeholder while loading and are cached in memory and on disk, so
        // rebinding a row does not refetch them.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_icon_on_loading).cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift whenever runningTasks changes, so they cannot be
        // reported as stable.
        return false;
    }

    @Override
    public int getGroupCount() {
        // The count is read straight from the static runningTasks list, so groups follow that
        // list's order and size.
        return DownloadManager.runningTasks.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every task has exactly one child: its row of action buttons.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the task's DownloadBean rather than the DownloadTask itself.
        return ((DownloadTask) DownloadManager.runningTasks.get(groupPosition)).callback;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child row carries no data item; its listeners are rebuilt from the group's task in
        // bindChildButtons.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (null == context) {
            // Lets the adapter work even when it was built with a null context.
            context = parent.getContext();
        }
        DownloadBean bean = ((DownloadTask) DownloadManager.runningTasks.get(groupPosition)).callback;
        // Tag_First存放holder，默认Tag存放下载地址
        GroupViewHolder2 holder;
        // A new row inflates the layout and looks up its views once; a recycled row brings its
        // holder back from the Tag_First tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_download, parent, false);
            holder = new GroupViewHolder2(this);
            holder.icon = (ImageView) convertView.findViewById(R.id.down_load_item_icon_id); // GameIcon
            holder.nameText = (TextView) convertView.findViewById(R.id.down_load_item_name_id); // 游戏名字
            holder.sizeText = (TextView) convertView.findViewById(R.id.down_loading_item_size_id); // 下载大小
            holder.totalSizeText = (TextView) convertView.findViewById(R.id.down_load_item_size_id); // 总大小
            holder.actionButton = (TextView) convertView.findViewById(R.id.down_load_item_btn_id); // "暂停"或"继续"
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.down_load_item_progress_bar_id); // 进度
            holder.speedText = (TextView) convertView.findViewById(R.id.down_load_item_speed_txt); // 下载速度
            holder.downloadingLayout = (RelativeLayout) convertView.findViewById(R.id.downloading_layout_id);
            holder.downButton = (Button) convertView.findViewById(R.id.down_load_pull_item_down_btn_id);
            holder.upButton = (Button) convertView.findViewById(R.id.down_load_pull_item_up_btn_id);
        } else {
            holder = (GroupViewHolder2) convertView.getTag(R.id.Tag_First);
        }
        // Both tags are written on every bind because a recycled row may now show a different
        // task.
        convertView.setTag(bean.getFinalUrl());
        convertView.setTag(R.id.Tag_First, holder);
        bindDownloadInfo(holder, bean);
        // Listeners are recreated on each bind so they capture the current position and holder,
        // not those of the row's earlier task.
        bindToggleButton(holder, groupPosition);
        bindLayoutClick(holder, groupPosition);
        // The arrows follow isExpanded: a collapsed group shows downButton, an expanded one shows
        // upButton.
        holder.downButton.setVisibility(isExpanded ? View.INVISIBLE : View.VISIBLE);
        holder.upButton.setVisibility(isExpanded ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder2 holder = new ChildViewHolder2(this);
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_game_bottom_item, parent, false);
            holder.prefectureLayout = (LinearLayout) convertView.findViewById(R.id.item_btn_prefecture);
            holder.giftLayout = (LinearLayout) convertView.findViewById(R.id.item_btn_gift);
            holder.raidersLayout = (LinearLayout) convertView.findViewById(R.id.item_btn_raiders);
            holder.bbsLayout = (LinearLayout) convertView.findViewById(R.id.item_btn_bbs);
            holder.uninstallLayout = (LinearLayout) convertView.findViewById(R.id.item_btn_uninstall);
            TextView installText = (TextView) convertView.findViewById(R.id.item_btn_uninstall_txt);
            // The shared bottom-item layout's last button is relabelled 删除 for this list.
            installText.setText("删除");
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder2) convertView.getTag();
        }
        // Runs on every bind, new or recycled, so the buttons always point at the task at
        // groupPosition.
        bindChildButtons(holder, groupPosition);
        return convertView;
    }

    // 绑定暂停/继续按钮的操作
    public void bindToggleButton(GroupViewHolder2 holder, int position) {
        // The listener rechecks the captured position against runningTasks before using it.
        holder.actionButton.setOnClickListener(new GroupButtonClickListener(this, position, holder));
    }

    // 绑定展开/折叠按钮的操作
    public void bindLayoutClick(GroupViewHolder2 holder, int position) {
        // Tapping the row body asks the callback to expand or collapse this group and flips the
        // arrows at once.
        holder.downloadingLayout.setOnClickListener(new ToggleClickListener(this, position, holder));
    }

    // 展开/折叠按钮更新
    public void toggleActionButtons(GroupViewHolder2 holder) {
        // Flips whichever state the view currently shows; getGroupView sets it again from
        // isExpanded.
        if (holder.downButton.getVisibility() == View.VISIBLE) {
            holder.downButton.setVisibility(View.INVISIBLE);
            holder.upButton.setVisibility(View.VISIBLE);
        } else {
            holder.downButton.setVisibility(View.VISIBLE);
            holder.upButton.setVisibility(View.INVISIBLE);
        }
    }

    // 绑定下载信息
    public void bindDownloadInfo(GroupViewHolder2 holder, DownloadBean bean) {
        // The icon loads asynchronously through the shared ImageLoader, using this adapter's
        // placeholder and cache options.
        ImageLoader.getInstance().displayImage(bean.getIconUrl(), holder.icon, imageOptions);
        holder.nameText.setText(bean.getName());
        holder.sizeText.setText(DownloadUtils.formatSize(bean.getDownloadingSize()));
        // The Integer tag on totalSizeText records 22 when the total size was 0 at bind time and
        // 11 otherwise; updateDownloadProgress reads it to fill in the total once.
        if (0 == bean.getTotalSize()) {
            holder.totalSizeText.setTag(22);
        } else {
            holder.totalSizeText.setTag(11);
        }
        holder.totalSizeText.setText("/" + DownloadUtils.formatSize(bean.getTotalSize()));
        // Interrupted tasks show the 继续 label and running ones 暂停; colour and background are the
        // same in both cases.
        if (bean.isInterrupted()) {
            holder.actionButton.setText("继续");
            holder.actionButton.setTextColor(Color.WHITE);
            holder.actionButton.setBackgroundResource(R.drawable.bg_public_btn_main_color_2);
        } else {
            holder.actionButton.setText("暂停");
            holder.actionButton.setTextColor(Color.WHITE);
            holder.actionButton.setBackgroundResource(R.drawable.bg_public_btn_main_color_2);
        }
        // Speed starts at zero on each bind; only updateDownloadProgress writes a measured speed.
        holder.speedText.setText("0K/S");
        // The zero check avoids dividing by zero; otherwise percent is downloaded times 100 over
        // total, e.g. 512 of 2048 gives 25.
        if (0 == bean.getTotalSize()) {
            holder.progressBar.setProgress(0);
        } else {
            holder.progressBar.setProgress((int) ((bean.getDownloadingSize() * 100) / bean.getTotalSize()));
        }
    }

    // =======刷新下载状态======
    public void updateDownloadProgress(GroupViewHolder2 holder, DownloadBean bean) {
        holder.sizeText.setText(DownloadUtils.formatSize(bean.getDownloadingSize()));
        holder.progressBar.setProgress(bean.getTotalPercent());
        holder.speedText.setText(bean.getNetworkSpeed() + "k/s");
        // The holder must have gone through bindDownloadInfo first, since unboxing a null tag
        // throws. Example: a row bound with total 0 has tag 22; the first update writes the total
        // and sets 11, so later updates skip this.
        if (22 == ((Integer) holder.totalSizeText.getTag()).intValue()) {
            holder.totalSizeText.setTag(11);
            holder.totalSizeText.setText("/" + DownloadUtils.formatSize(bean.getTotalSize()));
        }
    }

    // 重置速度
    public void resetSpeedText(GroupViewHolder2 holder) {
        holder.speedText.setText("0k/s");
    }

    // 删除指定任务
    public void deleteDownloadTask(DownloadBean bean) {
        // 删除数据库记录
        DownloadRecordManager.getInstance(context).removeTask(bean);
        // 删除文件和临时文件
        DownloadUtils.deleteApk(bean.getFinalUrl());
        DownloadUtils.deleteTemp(bean.getFinalUrl());
    }

    public void bindChildButtons(ChildViewHolder2 holder, int position) {
        // The four forwarding buttons get a Game converted from the bean; the delete button gets
        // the raw bean.
        DownloadBean bean = ((DownloadTask) DownloadManager.runningTasks.get(position)).callback;
        Game gameItem = DownloadHelper.toGameBean(bean);
        holder.prefectureLayout.setOnClickListener(new DetailClickListener(this, gameItem));
        holder.giftLayout.setOnClickListener(new GiftClickListener2(this, gameItem));
        holder.raidersLayout.setOnClickListener(new RaidersClickListener2(this, gameItem));
        holder.bbsLayout.setOnClickListener(new BbsClickListener2(this, gameItem));
        holder.uninstallLayout.setOnClickListener(new UninstallClickListener2(this, bean));
    }

    // 发送下载服务指令
    void sendDownloadCommand(int downloadType, DownloadBean bean) {
        Intent download_service = new Intent("com.cw.download.manage.IDownloadService");
        download_service.setPackage(((Activity) context).getPackageName());
        Bundle bundle = new Bundle();
        bundle.putInt("Str_DownLoad_Types", downloadType);
        bundle.putSerializable("Down_load_Bean", bean);
        download_service.putExtras(bundle);
        context.startService(download_service);
    }

    /**
     * Builds the same request as sendDownloadCommand with a fixed code of 4, but takes the package
     * name from context directly, so no Activity cast is involved.
     */
    public void resumeDownload(DownloadBean bean) {
        Intent download_service = new Intent("com.cw.download.manage.IDownloadService");
        Bundle bundle = new Bundle();
        bundle.putInt("Str_DownLoad_Types", 4);
        bundle.putSerializable("Down_load_Bean", bean);
        download_service.putExtras(bundle);
        download_service.setPackage(context.getPackageName());
        context.startService(download_service);
    }
}
