/*
 * Lists installation package items with icon, name, version and size, and keeps a parallel array
 * of check flags indexed by row position. Taps flip a flag through toggleItem and the owner reads
 * the flags through getCheckStates. refresh reallocates the flags after the item list changes, so
 * the indices line up again.
 */
package com.cw.gamebox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.download.manager.open.DownloadTask;
import com.cw.gamebox.ui.RemoveGamePackActivity.ApkItem;

import java.util.List;

/**
 * Installation packages found on storage, each with a check mark. The check states are indexed by
 * position and start unchecked; refresh() clears them after the list changed.
 */
public class ApkListAdapter extends BaseAdapter {

	public interface ApkItemListener {
		void onTaskUpdate(DownloadTask task);
	}

	private List<ApkItem> items;
	private ApkItemListener listener;
	private boolean[] checkStates;

	public ApkListAdapter(List<ApkItem> items, ApkItemListener listener) {
		this.items = items;
		this.listener = listener;
		// Sized once from the list; all rows start unchecked.
		this.checkStates = new boolean[items.size()];
	}

	public boolean[] getCheckStates() {
		// Returns the live array, not a copy, so it reflects later toggles until refresh replaces
		// it.
		return checkStates;
	}

	/** Flips the check mark of the row at position. */
	public void toggleItem(View view, int position) {
		if (position < 0 || position >= checkStates.length) {
			return;
		}
		checkStates[position] = !checkStates[position];
		// Updates the tapped row's checkbox in place, so the list need not be redrawn.
		CheckBox check = (CheckBox) view.findViewById(R.id.item_check);
		if (check != null) {
			check.setChecked(checkStates[position]);
		}
	}

	public void refresh() {
		// A new array of the current size clears every check.
		checkStates = new boolean[items.size()];
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_apk, parent, false);
		}
		ApkItem item = items.get(position);
		((ImageView) convertView.findViewById(R.id.item_icon)).setImageDrawable(item.getIcon());
		((TextView) convertView.findViewById(R.id.item_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.item_remark)).setText(item.getVersion() + " | " + item.getSize());
		((CheckBox) convertView.findViewById(R.id.item_check)).setChecked(position < checkStates.length && checkStates[position]);
		return convertView;
	}
}
