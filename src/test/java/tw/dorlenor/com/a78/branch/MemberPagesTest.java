/*
 * Checks the member's pages reached from the store's more menu: the menu itself, shop info, the
 * order list and one order, the ticket list and one ticket, and the favourites. order puts a
 * placed order straight into the stub for MEMBER, so the pages have data to show without going
 * through checkout. more builds the intent these pages share, and its type extra chooses the
 * content: 1 for orders or tickets and 2 for favourites.
 */
package tw.dorlenor.com.a78.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stub.BranchApi;
import tw.dorlenor.com.a78.BranchGoodsInfoActivity;
import tw.dorlenor.com.a78.BranchGoodsMoreAcivity;
import tw.dorlenor.com.a78.BranchInquireOrderActivity;
import tw.dorlenor.com.a78.BranchInquireTicketActivity;
import tw.dorlenor.com.a78.BranchMoreActivity;
import tw.dorlenor.com.a78.BranchMoreInfoActivity;
import tw.dorlenor.com.a78.BranchTicketsMoreAcivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.tool.Utility;

/** The more menu, shop info, my orders, my tickets and my favourites. */
public class MemberPagesTest extends BranchTestCase {

	/**
	 * oid and order_number come from the number of orders already stored, so the first order gets
	 * oid "101" and a number ending in 1, the second gets "102" and one ending in 2.
	 */
	private BranchApi.Placed order(String sgId, String count, boolean paid) {
		BranchApi.Placed o = new BranchApi.Placed();
		o.oid = Integer.toString(101 + api.orders.size());
		o.order_number = "B2026121600" + (1 + api.orders.size());
		o.owner = MEMBER;
		o.cps_id = "3";
		o.cpm_id = "5";
		o.cpm_title = "貨到付款";
		o.name = "Amy Chen";
		o.tel = "0912345678";
		o.email = "ming@mail.example";
		o.address = "台北市";
		o.memo = "";
		// rdt is in seconds, not milliseconds.
		o.rdt = Long.toString(System.currentTimeMillis() / 1000);
		BranchApi.CartLine line = new BranchApi.CartLine();
		line.oc_id = "1";
		line.sg_id = sgId;
		line.cps_id = "3";
		line.count = count;
		line.specs = "[{\"cpgs_id\":\"1\",\"cpgs_name\":\"甜度\",\"ccst_id\":\"13\",\"ccst_name\":\"無糖\"}]";
		line.cstm_id = "";
		o.lines.add(line);
		// The goods total is count times 30, the sale price of goods 1, and the freight of 60 is
		// added on top. For a count of 2 that is 60 + 60 = 120.
		o.goods = 30 * Integer.parseInt(count);
		o.freight = 60;
		o.paid = paid;
		// Only paid orders get these numbers, which the ticket page shows as the ticket number and
		// the QR number.
		o.BuySafeNo = paid ? "BS1" : "";
		o.checkno = paid ? "C1" : "";
		api.orders.add(o);
		return o;
	}

	private Intent more(Class<?> screen, int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("title", "list");
		intent.putExtra("type", type);
		intent.putExtra("moid", "22");
		intent.putExtra("apid", "122");
		intent.putExtra("cid", "5");
		intent.putExtra("cps_id", "3");
		return intent;
	}

	/** The menu shows orders (not tickets) for this module, and shop info shows the shop's text. */
	@Test
	public void moreMenuAndShopInfo() throws Exception {
		Intent intent = more(BranchMoreActivity.class, 0);
		intent.putExtra("info", "歡迎光臨");
		BranchMoreActivity menu = start(BranchMoreActivity.class, intent);
		// By default the menu hides tickets, and the orders entry opens the orders page with type
		// 1.
		assertEquals(View.GONE, menu.findViewById(R.id.more_ticket_layout).getVisibility());
		tap(menu, R.id.more_order_layout);
		Intent orders = started(menu);
		assertEquals(BranchGoodsMoreAcivity.class.getName(), orders.getComponent().getClassName());
		assertEquals(1, orders.getIntExtra("type", 0));
		tap(menu, R.id.more_info_layout);
		Intent info = started(menu);
		BranchMoreInfoActivity page = start(BranchMoreInfoActivity.class, info);
		assertEquals("歡迎光臨", text(page, R.id.branch_info));
		assertEquals(menu.getString(R.string.more_info), text(page, R.id.shop_title));

		// Ticket switch "1" shows the tickets entry, which opens the tickets page.
		Utility.setTicketSwitch("1");
		menu = start(BranchMoreActivity.class, intent);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.more_ticket_layout).getVisibility());
		tap(menu, R.id.more_ticket_layout);
		assertEquals(BranchTicketsMoreAcivity.class.getName(), started(menu).getComponent().getClassName());
	}

	/** My orders list the member's orders; one opens with its goods, spec lines and the buyer's note. */
	@Test
	public void myOrdersAndAnOrdersDetail() throws Exception {
		// The buyer's note is set on the order that is returned, which is the first order with oid
		// 101.
		order("1", "2", false).memo = "請按電鈴";
		order("1", "1", false);
		BranchGoodsMoreAcivity page = start(BranchGoodsMoreAcivity.class, more(BranchGoodsMoreAcivity.class, 1));
		ListView list = (ListView) page.findViewById(R.id.branch_order_list);
		waitCount(list, 2);
		// The newest order is listed first, with a total of 30 + 60 = 90. Row 1 is therefore the
		// older order, 101.
		View newest = row(list, 0);
		assertEquals("B20261216002", text(newest, R.id.order_number));
		assertEquals(page.getString(R.string.order_status_0), text(newest, R.id.order_status));
		assertEquals(page.getString(R.string.money_sign) + " 90", text(newest, R.id.order_total));
		row(list, 1).performClick();
		Intent detail = started(page);
		assertEquals(BranchInquireOrderActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("oid"));

		BranchInquireOrderActivity one = start(BranchInquireOrderActivity.class, detail);
		waitText(one, R.id.order_num, "B20261216001");
		assertEquals("貨到付款", text(one, R.id.order_pay_mathod));
		assertEquals("請按電鈴", text(one, R.id.order_buyer_else));
		assertEquals(page.getString(R.string.money_sign) + " 120", text(one, R.id.order_total));
		ListView goods = (ListView) one.findViewById(R.id.order_good_list);
		waitCount(goods, 1);
		View line = row(goods, 0);
		assertEquals("紅茶", text(line, R.id.goods_name));
		assertEquals("2", text(line, R.id.goods_count));
		assertTrue(text(line.findViewById(R.id.good_detail_info), R.id.goods_info_content).contains("無糖"));
	}

	/** Without orders the page says so; logged out it asks to log in. */
	@Test
	public void noOrdersAndLoggedOut() throws Exception {
		// With the member logged in and no orders stored, the blank layout shows the no-order
		// message once loading ends.
		BranchGoodsMoreAcivity page = start(BranchGoodsMoreAcivity.class, more(BranchGoodsMoreAcivity.class, 1));
		final View blank = page.findViewById(R.id.blank_layout);
		waitFor("the empty page", new Callable<Boolean>() {
			public Boolean call() {
				return blank.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(page.getString(R.string.no_order), text(page, R.id.blank_msg));

		// Logged out, the same page shows the login prompt instead.
		logout();
		page = start(BranchGoodsMoreAcivity.class, more(BranchGoodsMoreAcivity.class, 1));
		assertEquals(page.getString(R.string.login_lcrm), text(page, R.id.btn_login_text));
		assertEquals(page.getString(R.string.shop2_more_login_msg), text(page, R.id.blank_msg));
	}

	/** With the ticket switch, my tickets list paid orders; a ticket shows its number and status. */
	@Test
	public void myTicketsAndATicket() throws Exception {
		Utility.setTicketSwitch("1");
		// A paid order is listed as a ticket with the ticket status.
		order("1", "1", true);
		BranchTicketsMoreAcivity page = start(BranchTicketsMoreAcivity.class, more(BranchTicketsMoreAcivity.class, 1));
		ListView list = (ListView) page.findViewById(R.id.branch_order_list);
		waitCount(list, 1);
		assertEquals(page.getString(R.string.ticket_statu_s), text(row(list, 0), R.id.order_status));
		row(list, 0).performClick();
		Intent detail = started(page);
		assertEquals(BranchInquireTicketActivity.class.getName(), detail.getComponent().getClassName());
		BranchInquireTicketActivity ticket = start(BranchInquireTicketActivity.class, detail);
		waitText(ticket, R.id.ticket_num, "BS1");
		assertEquals("紅茶", text(ticket, R.id.ticket_name));
		assertEquals("C1", text(ticket, R.id.ticket_qr_num));
		assertEquals("台北車站店", text(ticket, R.id.ticket_stroe));
		// the purchase date stands beside its label
		assertEquals("Bought: ", ((TextView) ((ViewGroup) ticket.findViewById(R.id.order_deliver_time).getParent()).getChildAt(0)).getText().toString());
	}

	/** My favourites: a row opens the goods, and delete takes it out of the favourites. */
	@Test
	public void myFavouritesOpenAndDelete() throws Exception {
		// LinkedHashSet keeps insertion order, so goods 3 is row 0 and goods 5 is row 1.
		api.favourites.put(MEMBER, new java.util.LinkedHashSet<String>(java.util.Arrays.asList("3", "5")));
		BranchGoodsMoreAcivity page = start(BranchGoodsMoreAcivity.class, more(BranchGoodsMoreAcivity.class, 2));
		ListView list = (ListView) page.findViewById(R.id.branch_forvar_list);
		waitCount(list, 2);
		assertEquals("美式咖啡", text(row(list, 0), R.id.item_module_name1));
		row(list, 0).performClick();
		Intent detail = started(page);
		assertEquals(BranchGoodsInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("sg_id"));

		// CheckoutTest.ok is called after delete is pressed and before the list is expected to
		// drop to one row.
		row(list, 1).findViewById(R.id.btn_del).performClick();
		CheckoutTest.ok();
		waitCount(list, 1);
		// The remaining favourites set prints as "[3]", so only goods 5 was removed.
		assertEquals("[3]", api.favourites.get(MEMBER).toString());
	}
}
