/*
 * Robolectric tests of the cart drawer and checkout on ShoppingBranchCertActivity against the
 * branch stub. Each test seeds the member's cart in api.carts through put, opens store 3 and its
 * drawer, and steps through the checkout layouts: the cart, the orderer form, the pay-method
 * dialog, then either the placed-order layout or the card form and trade result. Results are
 * checked on screen and in api.orders. The stub's approveCard and approvePaypal switches decide
 * each trade, and cards are declined unless approveCard is set.
 */
package tw.dorlenor.com.a78.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stub.BranchApi;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.ShoppingBranchCertActivity;
import tw.dorlenor.com.a78.view.BranchCertSlidingDrawer;

/** The cart drawer of a store's goods, and the checkout with each kind of payment. */
public class CheckoutTest extends BranchTestCase {

	/**
	 * Adds a line to the member's cart on the stub, with oc_id "9" followed by sgId, so sgId "5"
	 * gives "95". The member's list is created on first use, and adding the same sg_id twice gives
	 * two lines with the same oc_id.
	 */
	private void put(String sgId, String count, String specs, String cstmId) {
		BranchApi.CartLine line = new BranchApi.CartLine();
		line.oc_id = "9" + sgId;
		line.sg_id = sgId;
		line.cps_id = "3";
		line.count = count;
		line.specs = specs;
		line.cstm_id = cstmId;
		if (!api.carts.containsKey(MEMBER)) {
			api.carts.put(MEMBER, new ArrayList<BranchApi.CartLine>());
		}
		api.carts.get(MEMBER).add(line);
	}

	/**
	 * Waits until cert_count shows the number of seeded lines in brackets, for example "(2)" for
	 * two lines, so the cart has loaded before the drawer opens. idle() then lets the opened
	 * drawer finish its work.
	 */
	private ShoppingBranchCertActivity openDrawer() throws Exception {
		ShoppingBranchCertActivity store = GoodsListTest.openStore();
		waitText(store, R.id.cert_count, "(" + api.carts.get(MEMBER).size() + ")");
		((SlidingDrawer) store.findViewById(R.id.SlidingDrawer)).open();
		idle();
		return store;
	}

	/**
	 * Casts the latest dialog, so it throws ClassCastException if that dialog is not an
	 * AlertDialog.
	 */
	static AlertDialog alert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Presses the positive button and idles so that the click's work runs before the test goes on.
	 */
	static void ok() {
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Choose a pay method by its row in the methods dialog. */
	private void payWith(ShoppingBranchCertActivity store, int row) throws Exception {
		// Waits for the default pay-method text so the form is ready, then picks a row by its
		// position in the dialog's branch_list.
		waitText(store, R.id.pay_mathod, store.getString(R.string.shop2_pay_default));
		tap(store, R.id.btn_select_pay_mathod);
		ListView methods = (ListView) dialog().findViewById(R.id.branch_list);
		row(methods, row).performClick();
		idle();
	}

	/** The drawer lists the lines with their specs and the totals; a deleted line leaves the cart. */
	@Test
	public void cartRowsTotalsAndDelete() throws Exception {
		// Two lines: two of goods 1 with one spec (甜度, 半糖), and one of goods 5 with cstm_id 3,
		// which is the line that shows a reserve date.
		put("1", "2", "[{\"cpgs_id\":\"1\",\"cpgs_name\":\"甜度\",\"ccst_id\":\"12\",\"ccst_name\":\"半糖\"}]", "");
		put("5", "1", "", "3");
		ShoppingBranchCertActivity store = openDrawer();
		final ListView rows = (ListView) store.findViewById(R.id.orderlistView);
		waitCount(rows, 2);
		assertEquals("2026-12-21 10:00", text(row(rows, 1), R.id.reserve_date));
		View first = row(rows, 0);
		assertEquals("紅茶", text(first, R.id.order_item_title));
		assertEquals("2", text(first, R.id.order_item_count));
		assertEquals("甜度：", text(first, R.id.order_item_spec_title));
		assertEquals("半糖", text(first, R.id.order_spec_name));
		assertEquals(View.GONE, first.findViewById(R.id.reserve_layout).getVisibility());
		// Goods come to 180. The 60 freight arrives later and must be waited for, and the total is
		// 180 + 60 = 240.
		assertEquals("180", text(store, R.id.view_cert_bottom_order));
		waitText(store, R.id.view_cert_bottom_shipping, "60");
		assertEquals("240", text(store, R.id.view_cert_bottom_total));

		// Deleting asks for confirmation, and ok() confirms it before the server's cart drops to
		// the line of goods 1.
		row(rows, 1).findViewById(R.id.order_item_delete).performClick();
		ok();
		waitCount(rows, 1);
		assertEquals(1, api.carts.get(MEMBER).size());
		assertEquals("1", api.carts.get(MEMBER).get(0).sg_id);
	}

	/** An empty cart shows the server's message. */
	@Test
	public void emptyCart() throws Exception {
		// An empty list rather than a missing key, so openDrawer can read its size and wait for
		// "(0)".
		api.carts.put(MEMBER, new ArrayList<BranchApi.CartLine>());
		ShoppingBranchCertActivity store = openDrawer();
		waitText(store, R.id.order_msg, "購物車是空的");
		assertEquals(View.VISIBLE, store.findViewById(R.id.blank_layout).getVisibility());
		assertEquals(View.GONE, store.findViewById(R.id.order_layout1).getVisibility());
	}

	/** Home delivery: the orderer is filled in, the order is placed and the cart is emptied. */
	@Test
	public void offlineCheckoutPlacesTheOrder() throws Exception {
		put("3", "2", "", "");
		ShoppingBranchCertActivity store = openDrawer();
		waitCount((ListView) store.findViewById(R.id.orderlistView), 1);
		tap(store, R.id.order_step_one_click);
		// The orderer's name, phone and e-mail are filled in from the logged-in member's data once
		// it loads.
		waitText(store, R.id.mall_cert_editText1, "Amy Chen");
		assertEquals("0912345678", text(store, R.id.mall_cert_editText2));
		assertEquals("ming@mail.example", text(store, R.id.mall_cert_editText3));

		tap(store, R.id.mall_step2_ok);
		// Pressing on before a pay method is chosen gives only a toast, and the form stays.
		assertEquals(store.getString(R.string.warning_select_pay), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		payWith(store, 0);
		assertEquals("貨到付款", text(store, R.id.pay_mathod));
		((EditText) store.findViewById(R.id.mall_cert_editText5)).setText("請按電鈴");
		tap(store, R.id.mall_step2_ok);
		// Confirms the order in the alert that follows the form.
		ok();
		final View done = store.findViewById(R.id.order_layout4);
		waitFor("the order", new Callable<Boolean>() {
			public Boolean call() {
				return done.getVisibility() == View.VISIBLE;
			}
		});
		BranchApi.Placed order = api.orders.get(0);
		assertEquals("貨到付款", order.cpm_title);
		assertEquals("請按電鈴", order.memo);
		// Two of goods 3 with their freight come to 180 on the placed order.
		assertEquals(180, order.goods + order.freight);
		assertTrue(api.carts.get(MEMBER).isEmpty());

		// Closing the last step brings the counter back to "(0)", since the server emptied the
		// cart.
		tap(store, R.id.mall_step3_ok);
		assertEquals("(0)", text(store, R.id.cert_count));
	}

	/** A wrong e-mail address is refused before any order is placed. */
	@Test
	public void badEmailIsRefused() throws Exception {
		put("3", "1", "", "");
		ShoppingBranchCertActivity store = openDrawer();
		waitCount((ListView) store.findViewById(R.id.orderlistView), 1);
		tap(store, R.id.order_step_one_click);
		waitText(store, R.id.mall_cert_editText1, "Amy Chen");
		payWith(store, 1);
		((EditText) store.findViewById(R.id.mall_cert_editText3)).setText("not-an-address");
		tap(store, R.id.mall_step2_ok);
		// The alert's message is the e-mail error string followed by a newline, and no order has
		// reached the stub.
		assertEquals(store.getString(R.string.dialog_mail_err) + "\n", shadowOf(alert()).getMessage().toString());
		assertTrue(api.orders.isEmpty());
	}

	/**
	 * Takes one line of goods 5 through to the card form by choosing row 2 and confirming. It
	 * checks the form's total of 180, then fills in a holder name in Chinese characters, a
	 * 16-digit number and a three-digit code.
	 */
	private ShoppingBranchCertActivity toCardForm() throws Exception {
		put("5", "1", "", "");
		final ShoppingBranchCertActivity store = openDrawer();
		waitCount((ListView) store.findViewById(R.id.orderlistView), 1);
		tap(store, R.id.order_step_one_click);
		waitText(store, R.id.mall_cert_editText1, "Amy Chen");
		payWith(store, 2);
		tap(store, R.id.mall_step2_ok);
		ok();
		// The order is already placed when the card form shows, so the card tests find it at
		// api.orders.get(0).
		waitText(store, R.id.view_shopping_cert_credit_card_sg_total, "180");
		assertEquals(View.VISIBLE, store.findViewById(R.id.order_layout5).getVisibility());
		((EditText) store.findViewById(R.id.view_shopping_cert_credit_card_name)).setText("王小明");
		((EditText) store.findViewById(R.id.view_shopping_cert_credit_card_number)).setText("4000221111111111");
		((EditText) store.findViewById(R.id.view_shopping_cert_credit_card_cvs)).setText("123");
		return store;
	}

	private void waitResult(final ShoppingBranchCertActivity store) throws Exception {
		waitFor("the trade's result", new Callable<Boolean>() {
			public Boolean call() {
				return store.findViewById(R.id.order_layout6).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Card, approved: the trade's result goes back to the server and the order is paid. */
	@Test
	public void cardPaymentApproved() throws Exception {
		// Set before the trade so the stub's trade host approves this card.
		api.approveCard = true;
		final ShoppingBranchCertActivity store = toCardForm();
		tap(store, R.id.mall_credit_card_next);
		waitResult(store);
		assertEquals(store.getString(R.string.dialog_trade_success), text(store, R.id.credit_status));
		final BranchApi.Placed order = api.orders.get(0);
		waitFor("the paid order", new Callable<Boolean>() {
			public Boolean call() {
				return order.paid;
			}
		});
		// The trade number reported back is "BS" followed by the order number, and cpm_id "1" is
		// the card method.
		assertEquals("BS" + order.order_number, order.BuySafeNo);
		assertEquals("1", order.cpm_id);
	}

	/** Card, declined (the trade host's default): the failure shows and the order stays unpaid. */
	@Test
	public void cardPaymentDeclined() throws Exception {
		ShoppingBranchCertActivity store = toCardForm();
		tap(store, R.id.mall_credit_card_next);
		waitResult(store);
		assertEquals(store.getString(R.string.dialog_trade_faild), text(store, R.id.credit_status));
		// The decline reason from the trade host shows in the error text.
		assertTrue(text(store, R.id.credit_err_msg).contains("交易被拒絕"));
		assertTrue(!api.orders.get(0).paid);
	}

	/** The card form checks the holder's name (Chinese characters) and the number. */
	@Test
	public void cardFormChecks() throws Exception {
		ShoppingBranchCertActivity store = toCardForm();
		((EditText) store.findViewById(R.id.view_shopping_cert_credit_card_name)).setText("Amy");
		tap(store, R.id.mall_credit_card_next);
		assertNotNull(alert());
		assertEquals(store.getString(R.string.dialog_card_name_err), shadowOf(alert()).getMessage().toString().trim());
		assertEquals(View.VISIBLE, store.findViewById(R.id.order_layout5).getVisibility());
		assertTrue(!api.orders.get(0).paid);
	}

	/** PayPal: the approval page, then the payment; declined unless approved. */
	@Test
	public void paypalPayment() throws Exception {
		api.approvePaypal = true;
		put("4", "1", "", "");
		final ShoppingBranchCertActivity store = openDrawer();
		waitCount((ListView) store.findViewById(R.id.orderlistView), 1);
		tap(store, R.id.order_step_one_click);
		waitText(store, R.id.mall_cert_editText1, "Amy Chen");
		payWith(store, 3);
		tap(store, R.id.mall_step2_ok);
		// Kept as a variable because both checkouts wait for the same thing: the latest dialog is
		// a PaypalDialog and is showing.
		Callable<Boolean> approvalPage = new Callable<Boolean>() {
			public Boolean call() {
				return dialog() instanceof tw.dorlenor.com.a78.view.PaypalDialog && dialog().isShowing();
			}
		};
		waitFor("the approval page", approvalPage);
		PaypalSteps.approve((tw.dorlenor.com.a78.view.PaypalDialog) dialog());
		final View result = store.findViewById(R.id.order_layout6);
		Callable<Boolean> resultShown = new Callable<Boolean>() {
			public Boolean call() {
				return result.getVisibility() == View.VISIBLE;
			}
		};
		waitFor("the result", resultShown);
		// One of goods 4 with its freight comes to 140.
		assertEquals("140", text(store, R.id.credit_order_price));
		final BranchApi.Placed order = api.orders.get(0);
		waitFor("the paid order", new Callable<Boolean>() {
			public Boolean call() {
				return order.paid;
			}
		});
		assertEquals("PayPal", order.cpm_title);

		// A second checkout, which PayPal declines: the result shows the failure, not a success nor an
		// amount, and the order stays unpaid.
		tap(store, R.id.mall_credit_done);
		api.approvePaypal = false;
		put("4", "1", "", "");
		((SlidingDrawer) store.findViewById(R.id.SlidingDrawer)).open();
		tap(store, R.id.order_step_one_click);
		payWith(store, 3);
		tap(store, R.id.mall_step2_ok);
		waitFor("the second approval page", approvalPage);
		PaypalSteps.approve((tw.dorlenor.com.a78.view.PaypalDialog) dialog());
		waitFor("the second result", resultShown);
		assertEquals(store.getString(R.string.dialog_trade_faild), text(store, R.id.credit_status));
		// A declined payment shows no amount, and the second order is still placed but unpaid.
		assertEquals("", text(store, R.id.credit_order_price));
		assertFalse(api.orders.get(1).paid);
	}

	/** PayPal cancelled on the approval page: nothing is ordered. */
	@Test
	public void paypalCancelled() throws Exception {
		put("4", "1", "", "");
		final ShoppingBranchCertActivity store = openDrawer();
		waitCount((ListView) store.findViewById(R.id.orderlistView), 1);
		tap(store, R.id.order_step_one_click);
		waitText(store, R.id.mall_cert_editText1, "Amy Chen");
		payWith(store, 3);
		tap(store, R.id.mall_step2_ok);
		waitFor("the approval page", new Callable<Boolean>() {
			public Boolean call() {
				return dialog() instanceof tw.dorlenor.com.a78.view.PaypalDialog && dialog().isShowing();
			}
		});
		// Cancelling on the approval page gives the cancel toast, and unlike the card flow no
		// order reaches the stub.
		PaypalSteps.cancel((tw.dorlenor.com.a78.view.PaypalDialog) dialog());
		assertEquals(store.getString(R.string.shop2_trade_calcel), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(api.orders.isEmpty());
	}
}
