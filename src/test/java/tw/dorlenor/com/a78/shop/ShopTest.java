/*
 * Covers the plain cart (module 14, with cash flow left off by freshDevice) against the stub
 * server. The tests browse categories and paged goods lists, open a goods page and its notice, buy
 * into the guest cart, and check the drawer's totals and shipping. They also edit and delete rows,
 * place an order and see the next one prefilled, check the order form, and survive a failed
 * reload. Most tests start from openOolong, a goods page selling at 450, and buy with card=false
 * and category 9, so buy's count check reads the stub's plain cart for mDevice. Server-side checks
 * go through ShopApi.cartOf and ordersOf keyed by mDevice, which differs per test, so no cart
 * carries over.
 */
package tw.dorlenor.com.a78.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import stub.ShopApi;
import tw.dorlenor.com.a78.CommodityActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.ShoppingCartActivity;
import tw.dorlenor.com.a78.view.ShoppingCertSlidingDrawer;

/** The plain cart (main-menu module 14): shop, goods page, cart drawer, order. */
public class ShopTest extends ShopTestCase {

	private CommodityActivity openOolong() throws Exception {
		CommodityActivity goods = start(CommodityActivity.class, "aid", "78", "moid", "14", "apid", "114",
				"cid", "9", "cst_id", "1", "sg_id", "101", "title", "高山烏龍");
		// The 450 sale price showing means the goods data has loaded, which every later step
		// needs.
		waitForText((TextView) goods.findViewById(R.id.commodity_module_sale_price), "450");
		return goods;
	}

	/** The row of the cart list showing title, once the list has laid it out. */
	private View cartRow(final ShoppingCertSlidingDrawer cart, String title) throws Exception {
		// findWhenShown requests a new layout on each poll, so a row is found once the adapter has
		// filled and the list has laid it out.
		return findWhenShown(cart.findViewById(R.id.orderlistView), title);
	}

	/** The module's categories, a category's goods, and a goods opens its page. */
	@Test
	public void shopListsCategoriesThenGoodsAndOpensOne() throws Exception {
		// Without a cid the activity lists the module's categories.
		ShoppingCartActivity shop = start(ShoppingCartActivity.class, "aid", "78", "moid", "14", "apid", "114",
				"title", "購物車");
		assertEquals("購物車", ((TextView) shop.findViewById(R.id.album_title_name)).getText().toString());
		TextView tea = findWhenShown(shop.findViewById(R.id.shopping_list), "茶葉");
		assertNotNull(find(shop.findViewById(R.id.shopping_list), "茶具"));
		// "3件商品" is a category's goods count, shown in its row.
		assertNotNull(find(shop.findViewById(R.id.shopping_list), "3件商品"));

		((View) tea.getParent()).performClick();
		// The category row's parent view handles the click and starts the same activity with the
		// category's cid 9 and cst_id 1.
		Intent category = shadowOf(shop).getNextStartedActivity();
		assertEquals("9", category.getStringExtra("cid"));
		assertEquals("1", category.getStringExtra("cst_id"));
		// Opening that intent shows the goods of category 9.
		ShoppingCartActivity goods = follow(category);
		TextView oolong = findWhenShown(goods.findViewById(R.id.shopping_list), "高山烏龍");
		assertNotNull(find(goods.findViewById(R.id.shopping_list), "東方美人"));
		assertNotNull(find(goods.findViewById(R.id.shopping_list), "680"));

		((View) oolong.getParent()).performClick();
		// A goods row opens CommodityActivity with all five ids carried along and the goods name
		// as its title.
		Intent page = shadowOf(goods).getNextStartedActivity();
		assertEquals(CommodityActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("78", page.getStringExtra("aid"));
		assertEquals("14", page.getStringExtra("moid"));
		assertEquals("114", page.getStringExtra("apid"));
		assertEquals("9", page.getStringExtra("cid"));
		assertEquals("1", page.getStringExtra("cst_id"));
		assertEquals("101", page.getStringExtra("sg_id"));
		assertEquals("高山烏龍", page.getStringExtra("title"));
	}

	/** The goods list comes a page at a time: pulling up at its end loads the next one. */
	@Test
	public void goodsListLoadsTheNextPageAtItsEnd() throws Exception {
		ShoppingCartActivity shop = start(ShoppingCartActivity.class, "aid", "78", "moid", "14", "apid", "114",
				"cid", "9", "cst_id", "1", "title", "茶葉");
		ListView list = (ListView) shop.findViewById(R.id.shopping_list);
		findWhenShown(list, "東方美人");
		// The first page holds 東方美人 but not 文山包種.
		assertNull(find(list, "文山包種"));

		long now = android.os.SystemClock.uptimeMillis();
		// The down, move and up events drag from y 1000 to y 0 within 30 ms, a pull upward that
		// reaches the list's end and asks for the next page.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 1000, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 990, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 100, 0, 0));
		// The next page appears, and 481 shows it is appended, since the first page's rows stay.
		findWhenShown(list, "文山包種");
		assertNotNull(find(list, "高山烏龍"));
	}

	/** The goods page shows the goods, its stock as quantities, and the shop's notice. */
	@Test
	public void goodsPageShowsTheGoodsAndTheNotice() throws Exception {
		CommodityActivity goods = openOolong();
		assertEquals("高山烏龍", ((TextView) goods.findViewById(R.id.album_title_name)).getText().toString());
		assertEquals("高山烏龍", ((TextView) goods.findViewById(R.id.commodity_module_name)).getText().toString());
		// The list price is 500 while the sale price is 450.
		assertEquals("500", ((TextView) goods.findViewById(R.id.commodity_module_price)).getText().toString());
		// The spinner offers ten quantities. buy selects index count - 1, so index 0 means one
		// item.
		assertEquals(10, ((Spinner) goods.findViewById(R.id.commodity_module_count_spinner)).getAdapter().getCount());
		// a guest without login mode sees no login bar
		assertEquals(View.GONE, goods.findViewById(R.id.login_layout).getVisibility());

		goods.findViewById(R.id.btn_share).performClick();
		// The share button's dialog is shown on the looper, so the test idles before reading the
		// latest dialog.
		idle();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals("訂單成立後三日內出貨，感謝您的訂購。",
				((TextView) notice.findViewById(R.id.booking_explain)).getText().toString());
		notice.findViewById(R.id.close).performClick();
		assertTrue(!notice.isShowing());
	}

	/** A guest buys two; the server's cart holds them and the drawer lists them with totals. */
	@Test
	public void guestBuysAndTheCartShowsIt() throws Exception {
		CommodityActivity goods = openOolong();
		buy(goods, 2, false, "9");
		// The toast confirms the add, and the stub's guest cart then holds one line with count 2.
		assertEquals("已加入購物車", ShadowToast.getTextOfLatestToast());
		List<ShopApi.Line> cart = ShopApi.cartOf(false, "9", mDevice);
		assertEquals(1, cart.size());
		assertEquals(2, cart.get(0).count);

		final ShoppingCertSlidingDrawer drawer = openCart(goods);
		assertTrue(drawer.isOpened());
		waitForText((TextView) goods.findViewById(R.id.cert_count), "(1)");
		cartRow(drawer, "高山烏龍");
		// Items 2 x 450 = 900. Shipping 60 arrives separately, so the test waits for it, and the
		// total is 960.
		assertEquals("900", ((TextView) goods.findViewById(R.id.view_cert_bottom_order)).getText().toString());
		waitForText((TextView) goods.findViewById(R.id.view_cert_bottom_shipping), "60");
		assertEquals("960", ((TextView) goods.findViewById(R.id.view_cert_bottom_total)).getText().toString());
	}

	/** Shipping is free when the items alone are over the threshold (3 x 450 > 1000). */
	@Test
	public void shippingIsFreeOverTheThreshold() throws Exception {
		CommodityActivity goods = openOolong();
		// 3 x 450 = 1350 is over the 1000 threshold, so shipping is 0 and the total stays 1350.
		buy(goods, 3, false, "9");
		openCart(goods);
		waitForText((TextView) goods.findViewById(R.id.view_cert_bottom_total), "1350");
		waitForText((TextView) goods.findViewById(R.id.view_cert_bottom_shipping), "0");
	}

	/** A new quantity in a row replaces the old one; delete empties the cart. */
	@Test
	public void changeAQuantityThenDeleteTheRow() throws Exception {
		CommodityActivity goods = openOolong();
		buy(goods, 1, false, "9");
		ShoppingCertSlidingDrawer drawer = openCart(goods);
		// The text view sits directly in the row, so its parent holds the row's spinner and delete
		// button.
		View row = (View) cartRow(drawer, "高山烏龍").getParent();

		((Spinner) row.findViewById(R.id.order_item_count)).setSelection(3);
		// Selection index 3 means quantity 4, which the app sends to the server as a replacement
		// rather than an increase.
		waitFor("quantity 4 on the server", new Callable<Boolean>() {
			public Boolean call() {
				return ShopApi.cartOf(false, "9", mDevice).get(0).count == 4;
			}
		});
		// 4 x 450 = 1800 once the drawer has reloaded.
		waitForText((TextView) goods.findViewById(R.id.view_cert_bottom_order), "1800");

		// The row is looked up again because the reload may have laid out a new one.
		row = (View) cartRow(drawer, "高山烏龍").getParent();
		row.findViewById(R.id.order_item_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Delete asks for confirmation first. The empty-cart message then appears after the server
		// round trip.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final TextView message = (TextView) goods.findViewById(R.id.order_msg);
		waitFor("the empty cart's message", new Callable<Boolean>() {
			public Boolean call() {
				return message.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("購物車內目前沒有商品", message.getText().toString());
		assertEquals("(0)", ((TextView) goods.findViewById(R.id.cert_count)).getText().toString());
		assertTrue(ShopApi.cartOf(false, "9", mDevice).isEmpty());
	}

	/** Orderer details, order, confirmation; the next order is prefilled, and clear empties it. */
	@Test
	public void placeAnOrderThenTheNextOneIsPrefilled() throws Exception {
		CommodityActivity goods = openOolong();
		buy(goods, 2, false, "9");
		openCart(goods);
		cartRow((ShoppingCertSlidingDrawer) goods.findViewById(R.id.slidingDrawer1), "高山烏龍");

		openOrdererStep(goods);
		// order_layout2 is the orderer form. Field 4 gets an address and field 5 (memo) stays
		// empty.
		assertEquals(View.VISIBLE, goods.findViewById(R.id.order_layout2).getVisibility());
		((EditText) goods.findViewById(R.id.mall_cert_editText1)).setText("王小明");
		((EditText) goods.findViewById(R.id.mall_cert_editText2)).setText("0912345678");
		((EditText) goods.findViewById(R.id.mall_cert_editText3)).setText("ming@example.tw");
		((EditText) goods.findViewById(R.id.mall_cert_editText4)).setText("台北市信義路一段1號");
		goods.findViewById(R.id.mall_step2_ok).performClick();
		// Confirming places the order, and the order info panel order_layout3 follows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitForText((TextView) goods.findViewById(R.id.mall_order_info), "訂單成立後三日內出貨，感謝您的訂購。");
		assertEquals(View.VISIBLE, goods.findViewById(R.id.order_layout3).getVisibility());
		List<ShopApi.Order> orders = ShopApi.ordersOf(mDevice);
		assertEquals(1, orders.size());
		assertEquals("王小明", orders.get(0).name);
		// With no memo typed, the stub records the memo as the text "null".
		assertEquals("null", orders.get(0).memo);
		// The order total is 960: 900 of items plus 60 shipping, since 900 is under the threshold.
		assertEquals(960, orders.get(0).total);
		// Placing the order empties the guest cart on the server.
		assertTrue(ShopApi.cartOf(false, "9", mDevice).isEmpty());

		goods.findViewById(R.id.mall_step3_ok).performClick();
		assertEquals("(0)", ((TextView) goods.findViewById(R.id.cert_count)).getText().toString());

		// the next order: the server hands back the details
		buy(goods, 1, false, "9");
		openCart(goods);
		// The step is opened directly; the wait below covers the server's reply filling the form.
		goods.findViewById(R.id.order_step_one_click).performClick();
		waitForText((TextView) goods.findViewById(R.id.mall_cert_editText1), "王小明");
		assertEquals("台北市信義路一段1號",
				((TextView) goods.findViewById(R.id.mall_cert_editText4)).getText().toString());
		// Orderer details are prefilled from the last order, but the memo is not.
		assertEquals("", ((TextView) goods.findViewById(R.id.mall_cert_editText5)).getText().toString());
		// Clear empties the fields, and 604 steps back to the cart list.
		goods.findViewById(R.id.mall_clear_data_button).performClick();
		assertEquals("", ((TextView) goods.findViewById(R.id.mall_cert_editText1)).getText().toString());
		goods.findViewById(R.id.mall_step2_pre).performClick();
		assertEquals(View.VISIBLE, goods.findViewById(R.id.order_layout1).getVisibility());
	}

	/** The order form: no name gives a notice; an address that is not an e-mail is refused. */
	@Test
	public void orderFormNeedsANameAndAnEmail() throws Exception {
		CommodityActivity goods = openOolong();
		buy(goods, 1, false, "9");
		openCart(goods);
		goods.findViewById(R.id.order_step_one_click).performClick();
		// Lets the orderer form finish opening before the fields are set.
		idle();
		((EditText) goods.findViewById(R.id.mall_cert_editText2)).setText("0912345678");
		((EditText) goods.findViewById(R.id.mall_cert_editText3)).setText("ming@example.tw");
		goods.findViewById(R.id.mall_step2_ok).performClick();
		// The name is left empty, so only the empty-data toast appears and no order is made.
		assertEquals(goods.getString(R.string.empty_data), ShadowToast.getTextOfLatestToast());

		((EditText) goods.findViewById(R.id.mall_cert_editText1)).setText("王小明");
		((EditText) goods.findViewById(R.id.mall_cert_editText3)).setText("ming");
		goods.findViewById(R.id.mall_step2_ok).performClick();
		// An address with no @ form gives the mail error alone, ending in a newline.
		assertEquals(goods.getString(R.string.dialog_mail_err) + "\n",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Neither failed submit creates an order, and the cart keeps its line.
		assertTrue(ShopApi.ordersOf(mDevice).isEmpty());
		assertEquals(1, ShopApi.cartOf(false, "9", mDevice).size());
	}

	/** A cart reload that fails keeps the rows on screen and offers to reconnect. */
	@Test
	public void aFailedReloadKeepsTheCart() throws Exception {
		CommodityActivity goods = openOolong();
		buy(goods, 1, false, "9");
		ShoppingCertSlidingDrawer drawer = openCart(goods);
		cartRow(drawer, "高山烏龍");
		// Stopping the stub makes the reload fail. The finally block restarts it even if the wait
		// fails, so later tests still reach it.
		stub.stop();
		try {
			// updateCert is called directly to force the reload while the server is down.
			drawer.updateCert();
			waitFor("the reconnect dialog", new Callable<Boolean>() {
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != null
							&& ShadowAlertDialog.getLatestAlertDialog().isShowing();
				}
			});
		} finally {
			stub.start();
		}
		idle();
		// The adapter holds one entry beyond the cart rows, so count - 1 equal to 1 shows the
		// single row was kept.
		assertEquals(1, ((ListView) goods.findViewById(R.id.orderlistView)).getAdapter().getCount() - 1);
		assertNotNull(cartRow(drawer, "高山烏龍"));
	}
}
