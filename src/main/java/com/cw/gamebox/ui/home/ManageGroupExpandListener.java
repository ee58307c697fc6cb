/*
 * Collapses every group except the one just expanded in DownloadManageFragment's list, so at most
 * one group stays open.
 */
package com.cw.gamebox.ui.home;

import android.widget.ExpandableListView;

class ManageGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
	final DownloadManageFragment owner;

	ManageGroupExpandListener(DownloadManageFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onGroupExpand(int position) {
		/**
		 * 只展开一项
		 */
		for (int i = 0; i < owner.adapter.getGroupCount(); i++) {
			// The expanding group is skipped so it remains open.
			if (position != i) {
				owner.listView.collapseGroup(i);
			}
		}
	}
}
