/*
 * Covers the wallet and payment screens against the local server, signed in as player1 (user
 * 1001). chooseAmount builds the amount screen and waits until its options are shown. The tests
 * then follow the order from an amount tap, through the pay type chooser, to the AliPayActivity
 * page. After that they read the server's orders back through ordersOf, or read the user's
 * balance. The records test seeds two orders and checks both the list rows and the detail screen
 * they open.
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

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.pay.activity.AliPayActivity;
import com.cw.gamebox.server.GameBoxServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.mibetia.common.utility.ServerHost;

/**
 * Wallet and payment: a recharge creates an order (ORDER_CREATE), opens the provider's page and
 * ends unpaid; the custom amount dialog refuses an empty or out-of-range amount and charges the
 * discounted amount it shows; the records list
 * shows the server's orders and opens one's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class PaymentScreensTest {

	private GameBoxServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		app = RuntimeEnvironment.getApplication();
		login(server, "player1");
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	/**
	 * Keeps only the given user's orders; optLong gives 0 when userid is missing, so such orders
	 * are dropped for any nonzero id.
	 */
	private List<JSONObject> ordersOf(long userId) {
		List<JSONObject> orders = server.getData().list("orders");
		orders.removeIf(o -> o.optLong("userid") != userId);
		return orders;
	}

	private ChooseAmountActivity chooseAmount() throws Exception {
		final ChooseAmountActivity a = Robolectric.buildActivity(ChooseAmountActivity.class,
				new Intent(app, ChooseAmountActivity.class)).setup().get();
		// The amount buttons become visible only after the amount options arrive, so callers
		// receive a screen that is ready to click.
		await("amounts shown", () -> a.findViewById(R.id.btn_amount_1).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void rechargeCreatesAnOrderThatStaysUnpaid() throws Exception {
		ChooseAmountActivity a = chooseAmount();
		assertEquals("6元", ((TextView) a.findViewById(R.id.item_amount_1)).getText().toString());
		// Tapping the 6元 option creates an order on the server before the chooser is shown.
		click(a.findViewById(R.id.btn_amount_1));

		// the order is created and the pay types offered
		await("pay type chooser", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.pay_type_list) != null);
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertEquals("¥6", ((TextView) chooser.findViewById(R.id.item_bill)).getText().toString());
		List<JSONObject> orders = ordersOf(1001);
		// Exactly one order means the tap created a single order.
		assertEquals(1, orders.size());
		String orderNum = orders.get(0).getString("ordernum");

		// the first pay type (after the list's header row) opens the provider's page
		ListView types = (ListView) chooser.findViewById(R.id.pay_type_list);
		nextClick();
		types.performItemClick(null, 1, 1);
		final Intent[] page = new Intent[1];
		await("provider page", () -> (page[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(AliPayActivity.class.getName(), page[0].getComponent().getClassName());
		assertEquals(orderNum, page[0].getStringExtra("ordernum"));
		assertTrue(page[0].getStringExtra("url").startsWith(System.getProperty(ServerHost.PROPERTY) + "/billing/pay"));

		// the page never pays: the user leaves it and the order stays unpaid
		AliPayActivity pay = Robolectric.buildActivity(AliPayActivity.class, page[0]).setup().get();
		// The pay page's content holds no back button; the top bar's close button is the way out.
		assertEquals(null, pay.findViewById(R.id.activity_content).findViewById(R.id.btn_public_topbar_back));
		pay.findViewById(R.id.btn_public_topbar_close).performClick();
		assertTrue(pay.isFinishing());
		// status 0 on the order means the page was left unpaid.
		assertEquals(0, server.getData().find("orders", "ordernum", orderNum).getInt("status"));

		final WalletInfoActivity wallet = Robolectric.buildActivity(WalletInfoActivity.class,
				new Intent(app, WalletInfoActivity.class)).setup().get();
		final TextView balance = (TextView) wallet.findViewById(R.id.wallet_ecoin_balance);
		// The balance stays at player1's seeded 1200, because the unpaid order added nothing.
		await("balance", () -> "1200".equals(balance.getText().toString()));
		assertEquals(1200, server.getData().find("users", "username", "player1").getInt("balance"));
	}

	@Test
	public void customAmountDialogRefusesOutOfRangeAmountsAndChargesTheShownOne() throws Exception {
		ChooseAmountActivity a = chooseAmount();
		click(a.findViewById(R.id.btn_input_amount));
		Dialog input = ShadowDialog.getLatestDialog();
		EditText edit = (EditText) input.findViewById(R.id.edit_amount);
		assertEquals("请输入1-5000之间的整数金额", edit.getHint().toString());

		// Submitting the empty field leaves the dialog open.
		click(input.findViewById(R.id.btn_submit));
		assertTrue(input.isShowing());

		// 6000 is over the 5000 limit; the tip updates as the text changes, before any submit.
		edit.setText("6000");
		assertEquals("充值金额应在1-5000元之间",
				((TextView) input.findViewById(R.id.edit_amount_tips)).getText().toString());
		click(input.findViewById(R.id.btn_submit));
		assertTrue(input.isShowing());
		// Draining the looper lets anything the refused submit queued run, so an order count of
		// zero means no order was sent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ordersOf(1001).size());

		// 150 at the 0.95 tier: the order charges what the dialog shows
		edit.setText("150");
		// 150 is in the 0.95 tier, so the amount due is 142.5, and the tip shows 142.
		assertEquals("实付142元", ((TextView) input.findViewById(R.id.edit_amount_tips)).getText().toString());
		click(input.findViewById(R.id.btn_submit));
		await("order", () -> ordersOf(1001).size() == 1);
		// The stored order charges 142.00, the figure the dialog showed, not 150 or 142.5.
		assertEquals("142.00", ordersOf(1001).get(0).getString("pay"));
	}

	@Test
	public void outsidePaymentShowsTheServersRefusalAndCloses() throws Exception {
		GameBoxApplication.setLoginName("player1");
		// 6000 is out of range, but this screen does not check it itself: the server's refusal
		// arrives as a toast and the screen closes.
		Intent start = new Intent(app, OutsidePaymentActivity.class).putExtra("paymentbillkey", 6000)
				.putExtra("paymentactidkey", 0);
		final OutsidePaymentActivity a = Robolectric.buildActivity(OutsidePaymentActivity.class, start).setup().get();
		await("refused", () -> "充值金额应在1-5000元之间".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
		assertEquals(0, ordersOf(1001).size());
	}

	@Test
	public void transactionListShowsTheServersRecordsAndOpensOne() throws Exception {
		// Two orders for player1: a finished top-up on Jan 1 and an unpaid spend on Jan 2.
		server.getData().add("orders", new JSONObject().put("ordernum", "202401010000000001").put("userid", 1001)
				.put("type", 1).put("status", 1).put("name", "充值").put("title", "账户充值30元").put("bill", 30)
				.put("pay", "30.00").put("ecoin", 300).put("paytype", "网页收银台").put("time", "2024-01-01 10:00:00"));
		server.getData().add("orders", new JSONObject().put("ordernum", "202401020000000002").put("userid", 1001)
				.put("type", 2).put("status", 0).put("name", "消费").put("title", "购买周卡").put("bill", 6)
				.put("pay", "6.00").put("ecoin", 60).put("paytype", "").put("time", "2024-01-02 10:00:00"));
		final TransactionListActivity a = Robolectric.buildActivity(TransactionListActivity.class,
				new Intent(app, TransactionListActivity.class)).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.transaction_list);
		// The two records plus the footer row make three items.
		await("records", () -> list.getAdapter().getCount() == 3);
		// newest first; the footer row is last
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("购买周卡", ((TextView) first.findViewById(R.id.item_name)).getText().toString());
		// The spend is of type 2, so its 60 coins show with a minus sign, and its status 0 reads
		// as awaiting payment.
		assertEquals("-60", ((TextView) first.findViewById(R.id.item_ecoin)).getText().toString());
		assertEquals("等待支付", ((TextView) first.findViewById(R.id.item_status)).getText().toString());

		nextClick();
		// Position 1 is the older record, the finished top-up.
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TransactionInfoActivity.class.getName(), next.getComponent().getClassName());
		final TransactionInfoActivity info = Robolectric.buildActivity(TransactionInfoActivity.class, next).setup().get();
		final TextView status = (TextView) info.findViewById(R.id.item_status);
		await("detail", () -> "交易成功".equals(status.getText().toString()));
		assertEquals("202401010000000001", ((TextView) info.findViewById(R.id.item_order_num)).getText().toString());
		// The top-up's 300 coins show with a plus sign, and the bill shows the order's pay value,
		// 30.00.
		assertEquals("+300", ((TextView) info.findViewById(R.id.item_ecoin)).getText().toString());
		assertEquals("30.00元", ((TextView) info.findViewById(R.id.item_bill)).getText().toString());
		click(info.findViewById(R.id.btn_public_topbar_back));
		assertTrue(info.isFinishing());
	}
}
