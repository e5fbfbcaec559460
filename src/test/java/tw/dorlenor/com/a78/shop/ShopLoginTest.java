/*
 * Runs the card cart with the login switch on, so a goods page asks for a member session from the
 * member library before it buys or opens the cart. The setup step puts the switches and the
 * library session into a known state and waits until the session is empty. The tests then either
 * log in through ModeLoginActivity or set a member account directly. Carts and orders are checked
 * in the stub under the member's card number rather than mDevice, which shows that a signed-in
 * buyer's cart is keyed by that number.
 */
package tw.dorlenor.com.a78.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.ShopApi;
import tw.dorlenor.com.a78.CommodityActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.tool.Utility;

/** The card cart in login mode (its switch is 1): only members buy, through the member library's login. */
public class ShopLoginTest extends ShopTestCase {

	@Before
	public void loginMode() throws Exception {
		// These run after freshDevice, which turned both switches off.
		Utility.setIsCashFlow(true);
		Utility.setLoginSwitch(true);
		Utility.getAPPLayoutData().app_sign_interface = "0";
		// the member library's session, as the start opens it: it signs out an account left from before
		LCRMUtility.setUserAccount(RuntimeEnvironment.getApplication(), new com.bellero.lcrm.object.AccountObject());
		// The library's host comes from the crm.host system property, with app id 78.
		LCRM.initLCRM(RuntimeEnvironment.getApplication(), System.getProperty("crm.host"), "78");
		// Initialisation ends asynchronously, so the test waits until the library reports no user
		// account.
		waitFor("the member session", new Callable<Boolean>() {
			public Boolean call() {
				return LCRMUtility.getUserAccount(RuntimeEnvironment.getApplication()) == null;
			}
		});
		// Runs whatever the initialisation left queued on the main looper before a test starts a
		// screen.
		idle();
	}

	/** Buy asks for a login; after it the goods is in the member's cart. */
	@Test
	public void aGuestBuysAfterLoggingIn() throws Exception {
		final CommodityActivity goods = start(CommodityActivity.class, "aid", "78", "moid", "20", "apid", "120",
				"cid", "10", "cst_id", "3", "sg_id", "201", "title", "茶葉禮盒");
		waitForText((TextView) goods.findViewById(R.id.commodity_module_sale_price), "900");
		// A guest sees the login bar and no member button.
		assertEquals(View.VISIBLE, goods.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.GONE, goods.findViewById(R.id.btn_member).getVisibility());

		// the cart is locked for guests
		goods.findViewById(R.id.handle).performClick();
		assertEquals(goods.getString(R.string.shop2_more_login_msg), ShadowToast.getTextOfLatestToast());
		// Tapping the locked cart shows the login notice and starts the library's login screen.
		assertEquals(ModeLoginActivity.class.getName(),
				shadowOf(goods).getNextStartedActivity().getComponent().getClassName());

		goods.findViewById(R.id.commodity_module_buy).performClick();
		// Buy does not add the goods for a guest. It starts the login gate, whose action tells the
		// library to come back after logging in.
		Intent gate = shadowOf(goods).getNextStartedActivity();
		assertEquals("com.bellero.lcrm.backafterlogin", gate.getAction());
		assertTrue(ShopApi.cartOf(true, "10", "LC0005001").isEmpty());

		// follow opens the gate as the login screen. The stub maps this account to card number
		// LC0005001, whose cart is expected to fill.
		ModeLoginActivity login = follow(gate);
		((TextView) login.findViewById(com.bellero.lcrmlibrary.R.id.account)).setText("amy@example.com");
		((TextView) login.findViewById(com.bellero.lcrmlibrary.R.id.pw)).setText("amy1234");
		login.findViewById(com.bellero.lcrmlibrary.R.id.btn_login).performClick();
		// The pending buy completes after login, so the test polls the member's cart for its
		// single line.
		waitFor("the member's cart", new Callable<Boolean>() {
			public Boolean call() {
				return ShopApi.cartOf(true, "10", "LC0005001").size() == 1;
			}
		});
		waitForText((TextView) goods.findViewById(R.id.cert_count), "(1)");
		// The goods went to the member's cart; the guest cart under mDevice stays empty.
		assertTrue(ShopApi.cartOf(true, "10", mDevice).isEmpty());
		assertEquals(View.GONE, goods.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.VISIBLE, goods.findViewById(R.id.btn_member).getVisibility());
		assertEquals("Amy Chen", ((TextView) goods.findViewById(R.id.sina_name)).getText().toString());
		assertEquals(View.VISIBLE, goods.findViewById(R.id.sina_layout).getVisibility());
		openCart(goods);
		findWhenShown(goods.findViewById(R.id.orderlistView), "茶葉禮盒");

		// the member centre
		goods.findViewById(R.id.btn_member).performClick();
		// The member button opens the library's member centre, with isMember true and isIndex
		// false.
		Intent centre = shadowOf(goods).getNextStartedActivity();
		assertEquals(ModeLoginActivity.class.getName(), centre.getComponent().getClassName());
		assertTrue(centre.getBooleanExtra("isMember", false));
		assertTrue(!centre.getBooleanExtra("isIndex", true));
	}

	/** A member's session survives on the goods page: the bar shows the member, the cart is theirs. */
	@Test
	public void aSignedInMemberSeesTheirCart() throws Exception {
		com.bellero.lcrm.object.AccountObject ben = new com.bellero.lcrm.object.AccountObject();
		ben.card_num = "LC0005002";
		ben.name = "Ben";
		// The account is set before the page starts, so the page shows the member from its first
		// layout.
		LCRMUtility.setUserAccount(RuntimeEnvironment.getApplication(), ben);
		CommodityActivity goods = start(CommodityActivity.class, "aid", "78", "moid", "20", "apid", "120",
				"cid", "10", "cst_id", "3", "sg_id", "201", "title", "茶葉禮盒");
		waitForText((TextView) goods.findViewById(R.id.commodity_module_sale_price), "900");
		assertEquals(View.GONE, goods.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.VISIBLE, goods.findViewById(R.id.sina_layout).getVisibility());
		assertEquals("Ben", ((TextView) goods.findViewById(R.id.sina_name)).getText().toString());

		buy(goods, 2, true, "10");
		// Buying 2 stores one line with count 2 under Ben's card number, not under the device.
		assertEquals(2, ShopApi.cartOf(true, "10", "LC0005002").get(0).count);
		assertTrue(ShopApi.cartOf(true, "10", mDevice).isEmpty());

		// the order is made of the member's cart
		openCart(goods);
		findWhenShown(goods.findViewById(R.id.orderlistView), "茶葉禮盒");
		openOrdererStep(goods);
		((TextView) goods.findViewById(R.id.mall_cert_editText1)).setText("陳班");
		((TextView) goods.findViewById(R.id.mall_cert_editText2)).setText("0922333444");
		((TextView) goods.findViewById(R.id.mall_cert_editText3)).setText("ben@example.com");
		goods.findViewById(R.id.mall_step2_ok).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 2 x 900 = 1800, plus the same 80 as the one-item card checkout, gives 1880.
		waitForText((TextView) goods.findViewById(R.id.view_shopping_cert_credit_card_sg_total), "1880");
		// The order is filed under the card number with the orderer's name from the form.
		assertEquals(1, ShopApi.ordersOf("LC0005002").size());
		assertEquals("陳班", ShopApi.ordersOf("LC0005002").get(0).name);

		// cancelling the payment shows the member's cart again
		goods.findViewById(R.id.mall_step3_pre).performClick();
		// Confirms the cancel. The list panel then returns asynchronously, so the test polls for
		// it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final View list = goods.findViewById(R.id.order_layout1);
		waitFor("the member's cart again", new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE;
			}
		});
		// logout: the login bar is back and the cart locked
		goods.findViewById(R.id.sina_logout).performClick();
		// Logout clears the library's account, brings the login bar back and hides the member bar.
		assertEquals(null, LCRMUtility.getUserAccount(goods));
		assertEquals(View.VISIBLE, goods.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.GONE, goods.findViewById(R.id.sina_layout).getVisibility());
		goods.findViewById(R.id.handle).performClick();
		// With no session the cart is locked again.
		assertEquals(goods.getString(R.string.shop2_more_login_msg), ShadowToast.getTextOfLatestToast());
	}
}
