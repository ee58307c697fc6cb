/*
 * Drives the voucher screens under Robolectric against a local GameBoxServer, which setUp starts
 * and logs in as player1 and tearDown stops. Each test builds its screen from an Intent carrying
 * the extras that screen reads. It then waits with await until the server's recorded requests or
 * the views show loaded data. Only then does it click and check the started Intent, the latest
 * toast or the server's stored records. rows and firstTitle read the list adapters past their
 * header views, so counts and titles cover ticket rows only. nextClick is called before every
 * button or item click.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.click;
import static com.cw.gamebox.Screens.login;
import static com.cw.gamebox.Screens.nextClick;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.model.TicketInfo;
import com.cw.gamebox.server.GameBoxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Vouchers: a redeem code in the exchange centre (/ticket/exchangepwd) works once; my vouchers
 * (/ticket/list) lists the usable ones and hands the expired ones to the expired list; a voucher
 * opens its detail (/ticket/info).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class VoucherScreensTest {

	/**
	 * Fresh server for each test; tests read its data store ("apirequests", "tickets") to confirm
	 * what the screens sent.
	 */
	private GameBoxServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		// The server must exist before login, which takes it as its argument.
		server = startServer();
		app = RuntimeEnvironment.getApplication();
		login(server, "player1");
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	/** Rows of a list without its header and footer rows. */
	static int rows(ListView list) {
		// The ListView's adapter counts header and footer views too, so they are subtracted: an
		// adapter count of 5 with one header and one footer gives 3 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void redeemCodeWorksOnceThenIsRefused() throws Exception {
		final ExchangeActivity a = Robolectric.buildActivity(ExchangeActivity.class,
				new Intent(app, ExchangeActivity.class).putExtra("entranceLocationKey", 1)).setup().get();
		final ListView records = (ListView) a.findViewById(R.id.data_list);
		// Requires both a recorded API request and a hidden refresh progress layout, so the
		// empty-list check below runs after loading ends and not before the request goes out.
		await("records loaded", () -> server.getData().list("apirequests").size() > 0 && !a.findViewById(R.id.refresh_progress_layout).isShown());
		assertEquals(0, rows(records));

		((EditText) a.findViewById(R.id.edit_exchange)).setText("GB2024SPRING");
		nextClick();
		a.findViewById(R.id.edit_exchange_btn).performClick();
		// Exchange is asynchronous, so the new record row is awaited rather than asserted at once.
		await("code exchanged", () -> rows(records) == 1);
		assertEquals("三国群英传10元代金券", firstTitle(records));

		// Clears earlier toasts so the await below can only match a toast raised by the second
		// click.
		ShadowToast.reset();
		nextClick();
		a.findViewById(R.id.edit_exchange_btn).performClick();
		await("second use refused", () -> "该兑换码已使用".equals(ShadowToast.getTextOfLatestToast()));
		// The refused code adds no record row.
		assertEquals(1, rows(records));
	}

	/** The title of the first ticket row. */
	static String firstTitle(ListView list) {
		// Position getHeaderViewsCount() is the first data row; the cast assumes adapter items are
		// TicketInfo.
		return ((TicketInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).getTitle();
	}

	/**
	 * Opens my vouchers with region code "0" and returns only once at least one row is listed, so
	 * callers may click or count rows right away.
	 */
	private TicketListActivity myVouchers() throws Exception {
		final TicketListActivity a = Robolectric.buildActivity(TicketListActivity.class,
				new Intent(app, TicketListActivity.class).putExtra("regioncode", "0")).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.ticket_list);
		await("vouchers loaded", () -> rows(list) > 0);
		return a;
	}

	@Test
	public void myVouchersListsUsableOnesAndExpiredOnesApart() throws Exception {
		TicketListActivity a = myVouchers();
		ListView list = (ListView) a.findViewById(R.id.ticket_list);
		// 601-603 are usable, 604 ended in 2023
		assertEquals(3, rows(list));

		nextClick();
		a.findViewById(R.id.btn_right).performClick();
		// The Intent started by btn_right is reused below to build the expired screen, so that
		// screen receives exactly the extras the list put in.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TicketExpiredListActivity.class.getName(), next.getComponent().getClassName());
		Activity expired = Robolectric.buildActivity(TicketExpiredListActivity.class, next).setup().get();
		ListView expiredList = (ListView) expired.findViewById(R.id.ticket_list);
		// Checked right after setup with no await, as the class comment says the list hands its
		// expired vouchers over.
		assertEquals(1, rows(expiredList));
		assertEquals("三国群英传春节8元代金券", firstTitle(expiredList));
		nextClick();
		int first = expiredList.getHeaderViewsCount();
		// Clicks the first data row with the view the adapter builds for it, as a real tap would.
		expiredList.performItemClick(expiredList.getAdapter().getView(first, null, expiredList), first, 0);
		assertEquals(TicketInfoActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());

		nextClick();
		// The top bar's back button finishes the list screen.
		a.findViewById(R.id.btn_public_topbar_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void voucherOpensItsDetail() throws Exception {
		TicketListActivity a = myVouchers();
		ListView list = (ListView) a.findViewById(R.id.ticket_list);
		nextClick();
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TicketInfoActivity.class.getName(), next.getComponent().getClassName());

		final Activity info = Robolectric.buildActivity(TicketInfoActivity.class, next).setup().get();
		final TextView title = (TextView) info.findViewById(R.id.item_title);
		// Waits for both the /ticket/info request and a balance of "10", so the title assertion
		// reads loaded detail rather than a placeholder.
		await("detail loaded", () -> server.getData().list("apirequests").stream()
				.anyMatch(r -> "/ticket/info".equals(r.optString("path"))) && "10".equals(
				((TextView) info.findViewById(R.id.item_balance)).getText().toString()));
		assertEquals("三国群英传10元代金券", title.getText().toString());
	}

	@Test
	public void voucherDetailButtonClaimsTheVoucher() throws Exception {
		// Opens the detail directly with ticket 601 and app 101, without going through the list.
		final Activity info = Robolectric.buildActivity(TicketInfoActivity.class, new Intent(app, TicketInfoActivity.class)
				.putExtra("regioncode", "0").putExtra("TicketInfoid", 601).putExtra("TicketInfoappid", 101)
				.putExtra("TicketPlatTypeKey", 1)).setup().get();
		final TextView button = (TextView) info.findViewById(R.id.btn_game_info_download_txt);
		await("detail loaded", () -> "立即领取".equals(button.getText().toString()));
		click(button);
		// The server's ticket 601 record must gain a claim keyed "1001" before the screen's status
		// is checked.
		await("claimed", () -> server.getData().find("tickets", "ticketid", "601").getJSONObject("claims").has("1001"));
		await("shown claimed", () -> "已领取".equals(((TextView) info.findViewById(R.id.item_status)).getText().toString()));
	}
}
