/*
 * Shows the running download tasks in an expandable list and acts as the listener that the list
 * adapter calls back into. onCreateView captures the host context and creates the refresh helper.
 * onActivityCreated registers a download-status receiver, binds the adapter and the group-expand
 * listener, and sets up the empty-state view. That order matters, because refreshList dereferences
 * the list, adapter and empty layout, which exist only after onActivityCreated. Row callbacks
 * either toggle a group's expansion or open GameInfoActivity on a chosen index. onDestroy
 * unregisters the receiver through the same context that registered it.
 */
package com.cw.gamebox.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.download.manager.DownloadManager;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.DownloadActionListener2;
import com.cw.gamebox.adapter.DownloadListAdapter2;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.MainActivity;

/**
 * 下载管理列表Fragment
 */
public class DownloadManageFragment2 extends Fragment implements DownloadActionListener2 {

    ExpandableListView listView;                    //下载任务列表控件
    LinearLayout emptyLayout;                       //下载任务空条目提示

    DownloadListAdapter2 adapter;                        //下载任务列表的适配器
    private Context activity;                       //承载父界面
    private DownloadStatusReceiver downloadReceiver;//下载通知接收器
    DownloadRefreshTask helper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both values are rebuilt together whenever either one is missing. onDestroy clears
        // activity, so the next onCreateView fills both again.
        if (activity == null || helper == null) {
            activity = this.getActivity();
            helper = new DownloadRefreshTask(DownloadManageFragment2.this);
        }
        return inflater.inflate(R.layout.fragment_download_manage_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered only while the field is null, so repeated onActivityCreated
        // calls never register it twice. onDestroy unregisters it and resets the field to null.
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadStatusReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cw.gamobox.download.Boast.Action");
            // From API 33 (TIRAMISU) registration must state exportedness; RECEIVER_NOT_EXPORTED
            // keeps broadcasts from other apps out of this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(downloadReceiver, filter);
            }
        }

        // getView() is non-null here because onCreateView returned the inflated layout.
        listView = (ExpandableListView) getView().findViewById(R.id.download_manage_list);
        adapter = new DownloadListAdapter2(activity, this);
        listView.setAdapter(adapter); // 设置适配器

        setupGroupListener();// 设置group展开时的监听事件
        emptyLayout = (LinearLayout) getView().findViewById(R.id.download_manage_list_empty_id);
        TextView emptyMsgView = (TextView) getView().findViewById(R.id.download_manage_list_empty_msg);
        emptyMsgView.setText(activity.getResources().getString(R.string.download_manage_ing_list_empty_msgtwo_big));

        // This call must come after listView, adapter and emptyLayout are assigned above, since
        // refreshList uses all three.
        refreshList();
        getView().findViewById(R.id.download_manage_list_empty_btn_id).setOnClickListener(new RetryClickListener(this));

    }

    @Override
    public void onResume() {
        // onActivityCreated runs before onResume in the fragment lifecycle, so the views
        // refreshList needs already exist.
        refreshList();
        super.onResume();
    }

    /**
     * Visibility depends only on the size of DownloadManager.runningTasks, and the adapter is
     * notified only when that size is non-zero. For example, with 0 tasks the empty layout shows
     * and the list is hidden. INVISIBLE keeps each view's space in the layout.
     */
    public void refreshList() {
        if (DownloadManager.runningTasks.size() > 0) {
            adapter.notifyDataSetChanged();
            emptyLayout.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets MainActivity's pending tab to 2 before launching it with CLEAR_TOP, then finishes the
     * host. The cast requires the stored context to be the Activity captured in onCreateView.
     */
    final void openMainActivity() {
        MainActivity.setPendingTab(2);
        Intent i = new Intent(activity, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        ((Activity) activity).finish();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before activity is nulled, because it must be removed from
        // the same context it was registered on.
        activity.unregisterReceiver(downloadReceiver);
        downloadReceiver = null;
        activity = null;
        super.onDestroy();
    }

    /******************实现DownloadActionListener2接口*****************************/
    @Override
    public void onToggleDownload(int position) {
        // Flips the expanded state of the group at the given position.
        if (listView.isGroupExpanded(position)) {
            // group详情已经显示，点击后则收缩
            listView.collapseGroup(position);
        } else {
            // group详情未显示，点击后则展开
            listView.expandGroup(position);
        }
    }

    /**
     * 设置group的展开监听器
     */
    public void setupGroupListener() {
        listView.setOnGroupExpandListener(new DownloadGroupExpandListener(this));
    }


    /**
     * The four game callbacks differ only in the "index" extra: 0 here, 1 for gifts, 2 for
     * raiders, 3 for bbs. Each one sends an empty region code and starts only when
     * InitThreadLauncher.startOnce() returns true.
     */
    @Override
    public void onDetailClick(Game g) {
        if (InitThreadLauncher.startOnce()) {
            final Intent i = new Intent(getActivity(), GameInfoActivity.class);
            i.putExtra("regioncode", "");
            i.putExtra("index", 0);
            i.putExtra("gameinfokey", g);
            startActivity(i);
        }

    }

    @Override
    public void onGiftClick(Game g) {
        if (InitThreadLauncher.startOnce()) {
            final Intent i = new Intent(getActivity(), GameInfoActivity.class);
            i.putExtra("regioncode", "");
            i.putExtra("index", 1);
            i.putExtra("gameinfokey", g);
            startActivity(i);
        }
    }

    @Override
    public void onRaidersClick(Game g) {
        if (InitThreadLauncher.startOnce()) {
            final Intent i = new Intent(getActivity(), GameInfoActivity.class);
            i.putExtra("regioncode", "");
            i.putExtra("index", 2);
            i.putExtra("gameinfokey", g);
            startActivity(i);
        }
    }

    @Override
    public void onBbsClick(Game g) {
        if (InitThreadLauncher.startOnce()) {
            final Intent i = new Intent(getActivity(), GameInfoActivity.class);
            i.putExtra("regioncode", "");
            i.putExtra("index", 3);
            i.putExtra("gameinfokey", g);
            startActivity(i);
        }
    }

}
