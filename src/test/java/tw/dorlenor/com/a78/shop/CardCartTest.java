/*
 * Drives the card cart against the stub server: a goods page is opened, one gift box is bought,
 * the orderer step creates an order, and the card form is filled and sent. Each test reaches the
 * card form through checkout, which relies on ShopTestCase's fresh device, so the stub's orders
 * and cart for mDevice start empty. pay then fills and sends the form. Results are checked on
 * screen, in the result panel order_layout4, and in the stub through ordersOf and cartOf with the
 * card flag true and category 10. A card pays only if ShopApi.approveCard named it before it was
 * sent.
 */
package tw.dorlenor.com.a78.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

import stub.ShopApi;
import tw.dorlenor.com.a78.CommodityActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.ShoppingCardCartActivity;
import tw.dorlenor.com.a78.tool.Utility;

/** The card cart (main-menu module 20): order, payment parameters, card form, SOAP card trade. */
public class CardCartTest extends ShopTestCase {

	/**
	 * JUnit runs the superclass's freshDevice first, which turns cash flow off, so this turns it
	 * back on for the card cart.
	 */
	@Before
	public void cardCart() {
		Utility.setIsCashFlow(true);
	}

	private static void waitVisible(final View view) throws Exception {
		// Panels change visibility after the app's asynchronous steps, so this polls rather than
		// checking once.
		waitFor("a panel", new Callable<Boolean>() {
			public Boolean call() {
				return view.getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Buys one gift box and goes through the orderer step to the card form. */
	private CommodityActivity checkout() throws Exception {
		CommodityActivity goods = start(CommodityActivity.class, "aid", "78", "moid", "20", "apid", "120",
				"cid", "10", "cst_id", "3", "sg_id", "201", "title", "茶葉禮盒");
		// The 900 sale price showing means the goods data has arrived before the quantity is
		// picked.
		waitForText((TextView) goods.findViewById(R.id.commodity_module_sale_price), "900");
		// card=true and cid "10" make buy compare the drawer count with the stub's card cart for
		// category 10, the same cid the page was started with.
		buy(goods, 1, true, "10");
		openCart(goods);
		findWhenShown(goods.findViewById(R.id.orderlistView), "茶葉禮盒");
		// One item at 900 gives a cart total of 980, 80 more than the item alone.
		waitForText((TextView) goods.findViewById(R.id.view_cert_bottom_total), "980");

		// The address field is left empty here. The memo in field 5 is what the stub later records
		// as the order's memo.
		openOrdererStep(goods);
		((EditText) goods.findViewById(R.id.mall_cert_editText1)).setText("王小明");
		((EditText) goods.findViewById(R.id.mall_cert_editText2)).setText("0912345678");
		((EditText) goods.findViewById(R.id.mall_cert_editText3)).setText("ming@example.tw");
		((EditText) goods.findViewById(R.id.mall_cert_editText5)).setText("週末送達");
		goods.findViewById(R.id.mall_step2_ok).performClick();
		// The positive button of the confirmation dialog places the order, and only then is the
		// card form shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// order_layout3 is the card form. It carries the same 980 total and the orderer's name as
		// the card holder.
		waitVisible(goods.findViewById(R.id.order_layout3));
		waitForText((TextView) goods.findViewById(R.id.view_shopping_cert_credit_card_sg_total), "980");
		assertEquals("王小明",
				((TextView) goods.findViewById(R.id.view_shopping_cert_credit_card_name)).getText().toString());
		return goods;
	}

	private void pay(CommodityActivity goods, String number, String cvc) {
		((EditText) goods.findViewById(R.id.view_shopping_cert_credit_card_number)).setText(number);
		((EditText) goods.findViewById(R.id.view_shopping_cert_credit_card_cvs)).setText(cvc);
		((Spinner) goods.findViewById(R.id.spinner1)).setSelection(5);
		((Spinner) goods.findViewById(R.id.spinner2)).setSelection(1);
		// Runs the main looper's pending tasks, where the spinners' selection callbacks fire,
		// before send reads the form.
		idle();
		// The spinners get fixed positions 5 and 1 so that only the number and code vary between
		// tests.
		goods.findViewById(R.id.mall_step3_credit_card_send).performClick();
	}

	/** The card cart's shop lists its categories, with the card drawer. */
	@Test
	public void cardCartShopOpensWithTheCardDrawer() throws Exception {
		// Without a cid the card shop shows its category list.
		ShoppingCardCartActivity shop = start(ShoppingCardCartActivity.class, "aid", "78", "moid", "20",
				"apid", "120", "title", "刷卡購物");
		TextView gifts = findWhenShown(shop.findViewById(R.id.shopping_list), "禮盒");
		// The card shop's layout includes the result panel order_layout4, which the plain shop
		// test never checks.
		assertNotNull(shop.findViewById(R.id.order_layout4));
		((View) gifts.getParent()).performClick();
		// The category row reopens the same activity with cid 10 and cst_id 3, the ids checkout
		// uses.
		Intent category = shadowOf(shop).getNextStartedActivity();
		assertEquals(ShoppingCardCartActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("10", category.getStringExtra("cid"));
		assertEquals("3", category.getStringExtra("cst_id"));
	}

	/** The trade host declines a card nobody approved; the order stays unpaid, the cart full. */
	@Test
	public void aCardIsDeclinedUnlessApproved() throws Exception {
		CommodityActivity goods = checkout();
		List<ShopApi.Order> orders = ShopApi.ordersOf(mDevice);
		// Checkout has already created one unpaid order holding the memo, before any card is sent.
		assertEquals(1, orders.size());
		assertEquals("unpaid", orders.get(0).status);
		assertEquals("週末送達", orders.get(0).memo);

		// This number was never approved, so the stub's trade declines it.
		pay(goods, "4111111111111111", "123");
		waitVisible(goods.findViewById(R.id.order_layout4));
		assertEquals(goods.getString(R.string.dialog_trade_faild),
				((TextView) goods.findViewById(R.id.credit_status)).getText().toString());
		// The error line is the resource prefix followed by the decline reason; the alert shows
		// the reason alone.
		assertEquals(goods.getString(R.string.dialog_trade_err_msg) + "授權失敗",
				((TextView) goods.findViewById(R.id.credit_err_msg)).getText().toString());
		assertEquals("授權失敗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A declined payment leaves the order unpaid and the card cart's single line in place.
		assertEquals("unpaid", ShopApi.ordersOf(mDevice).get(0).status);
		assertEquals(1, ShopApi.cartOf(true, "10", mDevice).size());
	}

	/** An approved card pays; the app reports it, the order is paid and the cart emptied. */
	@Test
	public void anApprovedCardPaysTheOrder() throws Exception {
		// Approval must come before the card is sent.
		ShopApi.approveCard("4000000000000002");
		CommodityActivity goods = checkout();
		pay(goods, "4000000000000002", "321");
		waitVisible(goods.findViewById(R.id.order_layout4));
		assertEquals(goods.getString(R.string.dialog_trade_success),
				((TextView) goods.findViewById(R.id.credit_status)).getText().toString());
		assertEquals("980", ((TextView) goods.findViewById(R.id.credit_order_price)).getText().toString());
		assertEquals("付款完成後三日內出貨，感謝您的訂購。",
				((TextView) goods.findViewById(R.id.cert_info_msg)).getText().toString());
		// The paid status reaches the stub after the screen already shows success, so this polls
		// for it.
		waitFor("the payment report", new Callable<Boolean>() {
			public Boolean call() {
				return "paid".equals(ShopApi.ordersOf(mDevice).get(0).status);
			}
		});
		ShopApi.Order order = ShopApi.ordersOf(mDevice).get(0);
		// The order number on screen is the stub's buySafeNo for this order.
		assertEquals(order.buySafeNo, ((TextView) goods.findViewById(R.id.credit_order_no)).getText().toString());
		assertTrue(ShopApi.cartOf(true, "10", mDevice).isEmpty());

		// mall_step3_ok hides the result panel. The drawer count drops to (0) because the paid
		// order emptied the cart.
		goods.findViewById(R.id.mall_step3_ok).performClick();
		assertEquals(View.GONE, goods.findViewById(R.id.order_layout4).getVisibility());
		assertEquals("(0)", ((TextView) goods.findViewById(R.id.cert_count)).getText().toString());
	}

	/** The card form: name in Chinese, 16 digits, 3-digit code; cancel goes back to the cart. */
	@Test
	public void theCardFormIsCheckedAndPaymentCanBeCancelled() throws Exception {
		CommodityActivity goods = checkout();
		((EditText) goods.findViewById(R.id.view_shopping_cert_credit_card_name)).setText("Wang");
		// All three checks fail together: a name that is not in Chinese, 4 digits instead of 16,
		// and a 1-digit code.
		pay(goods, "4111", "1");
		// The errors are joined into one alert in the order name, number, code, each ending in a
		// newline.
		assertEquals(goods.getString(R.string.dialog_card_name_err) + "\n"
				+ goods.getString(R.string.dialog_card_number_err) + "\n" + goods.getString(R.string.dialog_cvc_err) + "\n",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.VISIBLE, goods.findViewById(R.id.order_layout3).getVisibility());

		// Cancelling and confirming leads back to the cart list, order_layout1. The order stays
		// unpaid and the cart keeps its line.
		goods.findViewById(R.id.mall_step3_pre).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitVisible(goods.findViewById(R.id.order_layout1));
		assertEquals("unpaid", ShopApi.ordersOf(mDevice).get(0).status);
		assertEquals(1, ShopApi.cartOf(true, "10", mDevice).size());
	}
}
