/*
 * Shows the tickets that are no longer valid from a list page passed in the intent. onCreate hides
 * the top bar, builds the list with empty header and footer stubs, reads the title and page from
 * the extras and keeps only invalid tickets in the list the adapter shares. A tapped ticket opens
 * TicketInfoActivity. Resuming while the app is on top triggers the base refresh, and manual
 * refresh is throttled by ClickGuard.
 */
package com.cw.gamebox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.adapter.TicketListAdapter;
import com.cw.gamebox.ui.base.ForegroundMonitor;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.TicketInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已失效的票券列表
 */
public class TicketExpiredListActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {
	private LinearLayout emptyView;
	private TextView emptyTipsView;
	private String topbarTitle = "";
	/**
	 * The adapter is built over this same list, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<TicketInfo> tickets = new ArrayList<TicketInfo>();
	private TicketListAdapter ticketAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_expired_list);
		setPageId("25");
		this.setTopBarVisibility(View.GONE);
		initViews();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("TopbarTitle")) {
				topbarTitle = bundle.getString("TopbarTitle");
			}
			if (bundle.containsKey("TicketExpiredListKey")) {
				GameListResponse.TicketListPage reslponse = (GameListResponse.TicketListPage) bundle.getSerializable("TicketExpiredListKey");
				showTickets(reslponse);
			}
		}
		// Without a "TopbarTitle" extra the title is set to the empty string.
		setTitle(topbarTitle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on resume only when ForegroundMonitor reports the app on top.
		if (ForegroundMonitor.isAppOnTop(this)) {
			// Calls the base refresh directly, so resuming skips the ClickGuard check in this
			// class's onRefresh override.
			super.onRefresh();
		}
	}

	private void initViews() {
		hideLoading();
		setTopBarLineVisibility(View.GONE);
		emptyView = (LinearLayout) this.findViewById(R.id.ticket_list_empty);
		emptyTipsView = (TextView) this.findViewById(R.id.ticket_list_empty_tips);
		emptyTipsView.setText(R.string.string_null_list_tips);
		ListView mTicketList = (ListView) this.findViewById(R.id.ticket_list);
		// The empty stubs add a header and footer row; the ListView then wraps the adapter, which
		// is why onItemClick reads items through parent.getAdapter().
		mTicketList.addFooterView(new ViewStub(this));
		mTicketList.addHeaderView(new ViewStub(this));
		ticketAdapter = new TicketListAdapter(tickets, null);
		mTicketList.setAdapter(ticketAdapter);
		mTicketList.setOnItemClickListener(this);
	}

	private void showTickets(final GameListResponse.TicketListPage response) {
		if (response != null) {
			if (response.getList() != null) {
				List<TicketInfo> tickets = response.getList().getList();
				if (tickets != null) {
					// Only a REFRESH page replaces the list, keeping tickets whose isValid is
					// false; other load types leave it untouched but still notify the adapter.
					if (response.getList().getLoadType().equals(LoadType.REFRESH)) {
						this.tickets.clear();
						for (TicketInfo ticketInfo : tickets) {
							if (!ticketInfo.isValid()) {
								this.tickets.add(ticketInfo);
							}
						}
					}
					ticketAdapter.notifyDataSetChanged();
				}
			}
		}
		// Checked even when the page is null, so a missing page shows the empty tips.
		if (tickets.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			emptyTipsView.setText(R.string.string_null_list_tips);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!ClickGuard.isClickAllowed()) {
			return;
		}
		final Object obj = parent.getAdapter().getItem(position);
		// Header and footer rows do not yield a TicketInfo, so taps on them fall through with no
		// navigation.
		if (obj != null && obj instanceof TicketInfo) {
			TicketInfo ticket = (TicketInfo) obj;
			if (ticket != null) {
				Intent intent = new Intent(this, TicketInfoActivity.class);
				intent.putExtra("TicketInfokey", ticket);
				this.startActivity(intent);
			}
		}
	}

	@Override
	protected void onRefresh() {
		// Throttles manual refreshes through ClickGuard before handing off to the base class.
		if (!ClickGuard.isClickAllowed()) {
			return;
		}
		super.onRefresh();
	}

	protected void onLoadStart() {
	}

	protected void onLoadEnd() {
	}

	protected void onLoadError() {
	}
}
