/*
 * Shows finished downloads in an expandable list and keeps it in step with DownloadManager.
 * onCreateView registers a receiver for the download broadcast action once per fragment instance.
 * onActivityCreated builds the adapter, installs the one-open-group listener and calls
 * refreshList, which drops finished tasks whose APK is gone and switches between the list and the
 * empty view. refreshList runs again on resume, on the adapter's onEmpty callback and through the
 * handler's onResume call, and the receiver is unregistered in onDestroy.
 */
package com.cw.gamebox.ui.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.download.manager.DownloadBean;
import com.cw.download.manager.DownloadManager;
import com.cw.download.manager.DownloadUtils;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.DownloadActionListener;
import com.cw.gamebox.adapter.DownloadListAdapter;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.database.download.DownloadRecordManager;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.MainActivity;

import java.util.ArrayList;

public class DownloadManageFragment extends Fragment implements DownloadActionListener {

    ExpandableListView listView;

    DownloadListAdapter adapter;

    private LinearLayout emptyView;

    private Context context;

    ProgressDialog progressDialog;

    private Handler handler = new DownloadManageHandler(this);

    private DownloadEventReceiver receiver;

    /**
     * Description 重写父类方法
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null check stops a second receiver from being registered when the view is rebuilt
        // for the same instance. The context captured here is later used for the adapter,
        // resources, the record manager and unregistering.
        if (context == null || receiver == null) {
            context = getActivity();
            receiver = new DownloadEventReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cw.gamobox.download.Boast.Action");
            // On Android 13 (API 33) and later a runtime receiver needs an export flag, and
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_download_manage_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ExpandableListView) getView().findViewById(R.id.download_manage_list);
        // The fragment is passed as the DownloadActionListener whose callbacks are implemented
        // below.
        adapter = new DownloadListAdapter(context, this);
        listView.setAdapter(adapter);
        /**
         * groupitem点击后，是一级展开
         */
        setupGroupExpandListener();
        emptyView = (LinearLayout) getView().findViewById(R.id.download_manage_list_empty_id);
        TextView emptyTextView = (TextView) getView().findViewById(R.id.download_manage_list_empty_msg);
        emptyTextView.setText(
                context.getResources().getString(R.string.download_manage_ing_list_empty_msgone_big));
        // refreshList reads adapter, listView and emptyView, so it must come after they are set
        // above.
        refreshList();
        View emptyButton = getView().findViewById(R.id.download_manage_list_empty_btn_id);
        emptyButton.setOnClickListener(new OpenMainClickListener(this));
    }

    /**
     * Selects tab 2 before launching MainActivity. CLEAR_TOP reuses an existing MainActivity by
     * clearing the activities above it, and the hosting activity is finished so it drops out of
     * the back stack. The cast holds because context came from getActivity().
     */
    final void openMainAndFinish(){
        MainActivity.setPendingTab(2);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        ((Activity) context).finish();
    }


    @Override
    public void onResume() {
        // Runs on every return to the fragment, so APKs deleted while it was away drop out of the
        // list.
        refreshList();
        super.onResume();
    }

    /**
     * Works in two passes. The first collects finished tasks whose APK is missing, and the second
     * removes them from the shared DownloadManager.finishedTasks and from the stored records.
     * Removing inside the first loop would shift indexes and skip entries. Example: [A, B, C] with
     * B's file gone gives apkRemovedList [B] and leaves [A, C].
     */
    public void refreshList() {
        ArrayList<DownloadBean> apkRemovedList = new ArrayList<DownloadBean>();
        for (int i = 0; i < DownloadManager.finishedTasks.size(); i++) {
            DownloadBean bean = (DownloadBean) DownloadManager.finishedTasks.get(i);
            if (!DownloadUtils.hasApk(bean.getFinalUrl()))
                apkRemovedList.add(bean);
        }
        for (int i = 0; i < apkRemovedList.size(); i++) {
            DownloadBean bean = apkRemovedList.get(i);
            DownloadManager.finishedTasks.remove(bean);
            DownloadRecordManager.getInstance(context).removeTask(bean);
        }
        apkRemovedList.clear();
        // If any finished task remains, the adapter redraws and the list is shown. With none, the
        // empty view takes its place. INVISIBLE keeps the hidden view's layout space.
        if (DownloadManager.finishedTasks.size() > 0) {
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView, using the same context.
        context.unregisterReceiver(receiver);
        super.onDestroy();
    }


    @Override
    public void onIndexSelected(int groupPosition) {
        // Tapping a group toggles it. Expanding it fires ManageGroupExpandListener, which
        // collapses the rest.
        if (listView.isGroupExpanded(groupPosition)) {
            listView.collapseGroup(groupPosition);
        } else {
            listView.expandGroup(groupPosition);
        }

    }

    /**
     * 设置 group的listener.
     */
    public void setupGroupExpandListener() {
        // Every expand goes through this listener, so at most one group stays open after a tap.
        listView.setOnGroupExpandListener(new ManageGroupExpandListener(this));
    }

    @Override
    public void onEmpty() {
        // When the adapter reports it is empty, refreshList re-checks finishedTasks and shows the
        // empty view if nothing is left.
        refreshList();
    }

    @Override
    public void onPrefectureClick(Game game) {
        // Each of the four game handlers launches only when InitThreadLauncher.startOnce() returns
        // true.
        if (InitThreadLauncher.startOnce()) {
            Intent intent = new Intent(getActivity(), GameInfoActivity.class);
            intent.putExtra("regioncode", "");
            // The four handlers differ only in the index extra: 0 here, 1 for gift, 2 for raiders
            // and 3 for bbs. Each sends an empty regioncode and the Game under gameinfokey.
            intent.putExtra("index", 0);
            intent.putExtra("gameinfokey", game);
            DownloadManageFragment.this.startActivity(intent);
        }
    }

    @Override
    public void onGiftClick(Game game) {
        if (InitThreadLauncher.startOnce()) {
            Intent intent = new Intent(getActivity(), GameInfoActivity.class);
            intent.putExtra("regioncode", "");
            intent.putExtra("index", 1);
            intent.putExtra("gameinfokey", game);
            DownloadManageFragment.this.startActivity(intent);
        }
    }

    @Override
    public void onRaidersClick(Game game) {
        if (InitThreadLauncher.startOnce()) {
            Intent intent = new Intent(getActivity(), GameInfoActivity.class);
            intent.putExtra("regioncode", "");
            intent.putExtra("index", 2);
            intent.putExtra("gameinfokey", game);
            DownloadManageFragment.this.startActivity(intent);
        }
    }

    @Override
    public void onBbsClick(Game game) {
        if (InitThreadLauncher.startOnce()) {
            Intent intent = new Intent(getActivity(), GameInfoActivity.class);
            intent.putExtra("regioncode", "");
            intent.putExtra("index", 3);
            intent.putExtra("gameinfokey", game);
            DownloadManageFragment.this.startActivity(intent);
        }
    }
}
