/*
 * Drives the goods detail screen against the stubbed branch API and checks the results in the
 * stub's carts and favourites. open starts the screen for one sg_id and waits for the goods name,
 * so later assertions read loaded data rather than an empty layout. chooseSpec and waitToast are
 * the shared steps for picking a spec option from its dialog and for waiting on a particular
 * toast. Each test then inspects api.carts or api.favourites, keyed by owner, to confirm what the
 * screen sent.
 */
package tw.dorlenor.com.a78.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.BranchApi;
import tw.dorlenor.com.a78.BranchGoodsInfoActivity;
import tw.dorlenor.com.a78.BranchQuestionActivity;
import tw.dorlenor.com.a78.R;

/** A goods' detail: specs, add to cart (as a member, or after logging in), favourite. */
public class GoodsDetailTest extends BranchTestCase {

	/**
	 * Waiting for the name matters because the detail loads asynchronously; asserting prices or
	 * visibility straight after start would race the request.
	 */
	static BranchGoodsInfoActivity open(String sgId, String name) throws Exception {
		BranchGoodsInfoActivity detail = start(BranchGoodsInfoActivity.class, goods(BranchGoodsInfoActivity.class, sgId));
		waitText(detail, R.id.goods_name, name);
		return detail;
	}

	/**
	 * spec and option are zero-based: spec picks the child of add_spec_layout and option picks the
	 * row in the dialog that the click opens. The idle calls let the dialog appear, and then let
	 * the choice reach the screen.
	 */
	static void chooseSpec(BranchGoodsInfoActivity detail, int spec, int option) {
		LinearLayout specs = (LinearLayout) detail.findViewById(R.id.add_spec_layout);
		specs.getChildAt(spec).findViewById(R.id.goods_spec).performClick();
		idle();
		// The option list is read from whichever dialog is current, so this must run after the
		// spec click has opened it.
		ListView options = (ListView) dialog().findViewById(R.id.dialog_type_list);
		row(options, option).performClick();
		idle();
	}

	/**
	 * The condition compares only the latest toast, so an earlier toast with other text keeps it
	 * false until the expected one is shown.
	 */
	static void waitToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The member picks both specs and a quantity: the line with its specs is in the member's cart. */
	@Test
	public void memberAddsGoodsWithSpecs() throws Exception {
		// Goods 1 shows a sale price of 30 against a list price of 35, a stock of 50 and two spec
		// rows.
		BranchGoodsInfoActivity detail = open("1", "紅茶");
		assertEquals("30", text(detail, R.id.goods_sale_price));
		assertEquals("35", text(detail, R.id.goods_price));
		assertEquals("50", text(detail, R.id.goods_count));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.goods_buy).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.goods_spec_layout).getVisibility());
		LinearLayout specs = (LinearLayout) detail.findViewById(R.id.add_spec_layout);
		assertEquals(2, specs.getChildCount());
		assertEquals("甜度：", text(specs.getChildAt(0), R.id.spec_title));

		// Buying before any spec is chosen is refused with the select-spec toast, and this is
		// checked straight after the tap.
		tap(detail, R.id.goods_buy);
		assertEquals(detail.getString(R.string.select_goods_spec), ShadowToast.getTextOfLatestToast());
		// Option 1 is picked in both spec rows, and their names then show in each row's spec_name.
		chooseSpec(detail, 0, 1);
		chooseSpec(detail, 1, 1);
		assertEquals("半糖", text(specs.getChildAt(0), R.id.spec_name));
		assertEquals("去冰", text(specs.getChildAt(1), R.id.spec_name));
		((EditText) detail.findViewById(R.id.goods_order_count)).setText("2");
		tap(detail, R.id.goods_buy);
		waitToast("已加入購物車");
		// The badge counts cart lines, not units, so an order of quantity 2 shows "(1)".
		waitText(detail, R.id.cert_count, "(1)");

		// The stored line has the count as a string and the specs as one string, so the check only
		// looks for each chosen name inside it.
		BranchApi.CartLine line = api.carts.get(MEMBER).get(0);
		assertEquals("1", line.sg_id);
		assertEquals("2", line.count);
		assertTrue(line.specs.contains("半糖") && line.specs.contains("去冰"));
	}

	/** More than the stock, or none: the screen refuses and the cart stays empty. */
	@Test
	public void quantityChecks() throws Exception {
		// Goods 2 has no price block and no specs, so buying depends only on the typed quantity.
		BranchGoodsInfoActivity detail = open("2", "綠茶");
		assertEquals(View.GONE, detail.findViewById(R.id.goods_price_layout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.goods_spec_layout).getVisibility());
		EditText count = (EditText) detail.findViewById(R.id.goods_order_count);
		count.setText("5");
		tap(detail, R.id.goods_buy);
		// A quantity of 5 is over this goods' stock and gets the over-count toast, while 0 gets
		// the count-error toast.
		assertEquals(detail.getString(R.string.goods_over_count), ShadowToast.getTextOfLatestToast());
		count.setText("0");
		tap(detail, R.id.goods_buy);
		assertEquals(detail.getString(R.string.goods_count_err), ShadowToast.getTextOfLatestToast());
		// The stub may have no cart entry for the member at all, so null is accepted as empty.
		assertTrue(api.carts.get(MEMBER) == null || api.carts.get(MEMBER).isEmpty());

		// For goods 6 the buy button is hidden, so no quantity can be tried.
		BranchGoodsInfoActivity soldOut = open("6", "季節水果塔");
		assertEquals(View.GONE, soldOut.findViewById(R.id.goods_buy).getVisibility());
	}

	/** A guest is sent to log in; once the login completes the goods goes into the member's cart. */
	@Test
	public void guestLogsInThenTheGoodsIsAdded() throws Exception {
		// Logged out, the screen shows its login button, and buying starts a login intent instead
		// of adding.
		logout();
		BranchGoodsInfoActivity detail = open("3", "美式咖啡");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_login).getVisibility());
		tap(detail, R.id.goods_buy);
		Intent login = started(detail);
		assertEquals("com.bellero.lcrm.backafterlogin", login.getAction());

		// Sends the login-completed broadcast the screen listens for, carrying an account whose
		// card number is MEMBER, so the pending goods goes into that member's cart.
		com.bellero.lcrm.object.AccountObject account = new com.bellero.lcrm.object.AccountObject();
		account.card_num = MEMBER;
		account.name = "Amy Chen";
		Intent done = new Intent("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
		done.putExtra("account", account);
		RuntimeEnvironment.getApplication().sendBroadcast(done);
		waitToast("已加入購物車");
		assertEquals(1, api.carts.get(MEMBER).size());

		// The same broadcast sent a second time must not add the goods again. The sleep between
		// idles gives any late request time to land before the cart size is checked again.
		RuntimeEnvironment.getApplication().sendBroadcast(done);
		idle();
		Thread.sleep(300);
		idle();
		assertEquals(1, api.carts.get(MEMBER).size());
	}

	/** The heart adds the goods to the member's favourites and takes it out again. */
	@Test
	public void favouriteOnAndOff() throws Exception {
		// The heart's selected state follows the stub's answer, so each change is awaited instead
		// of asserted at once.
		final BranchGoodsInfoActivity detail = open("5", "起司蛋糕");
		final View heart = detail.findViewById(R.id.add_favor);
		assertFalse(heart.isSelected());
		tap(detail, R.id.add_favor);
		waitFor("the heart", new Callable<Boolean>() {
			public Boolean call() {
				return heart.isSelected();
			}
		});
		assertTrue(api.favourites.get(MEMBER).contains("5"));

		// A second screen for the same goods must read the stored favourite and start with the
		// heart on. Tapping it then removes the goods from api.favourites.
		BranchGoodsInfoActivity again = open("5", "起司蛋糕");
		final View heart2 = again.findViewById(R.id.add_favor);
		waitFor("the stored heart", new Callable<Boolean>() {
			public Boolean call() {
				return heart2.isSelected();
			}
		});
		tap(again, R.id.add_favor);
		waitFor("the heart off", new Callable<Boolean>() {
			public Boolean call() {
				return !heart2.isSelected();
			}
		});
		assertFalse(api.favourites.get(MEMBER).contains("5"));
	}

	/** "?" opens the goods' questions. */
	@Test
	public void questionsOfTheGoods() throws Exception {
		BranchGoodsInfoActivity detail = open("1", "紅茶");
		tap(detail, R.id.question_layout);
		// The questions screen receives the goods' sg_id as an extra.
		Intent qa = started(detail);
		assertEquals(BranchQuestionActivity.class.getName(), qa.getComponent().getClassName());
		assertEquals("1", qa.getStringExtra("sg_id"));
	}

	/** Login mode off: the goods goes into this device's cart, without any login. */
	@Test
	public void withoutLoginModeTheDeviceCartIsUsed() throws Exception {
		// With the login switch off and no member logged in, buying needs no login, and the cart
		// is keyed by a "device:" owner.
		tw.dorlenor.com.a78.tool.Utility.setLoginSwitch(false);
		logout();
		BranchGoodsInfoActivity detail = open("3", "美式咖啡");
		tap(detail, R.id.goods_buy);
		waitToast("已加入購物車");
		String device = null;
		// Scans for an owner that has a "device:" prefix and a non-empty cart. If several match,
		// the last one the map yields is used.
		for (String owner : api.carts.keySet()) {
			if (owner.startsWith("device:") && !api.carts.get(owner).isEmpty()) {
				device = owner;
			}
		}
		assertEquals("3", api.carts.get(device).get(0).sg_id);
		assertTrue(api.carts.get(MEMBER) == null || api.carts.get(MEMBER).isEmpty());
	}
}
