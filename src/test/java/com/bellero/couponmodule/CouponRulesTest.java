/*
 * Checks the refusals and error paths: a repeated claim, a used-up coupon, logged-out my coupons,
 * emptied favourites, a coupon the store redeems, and an unreachable server. Some tests edit stub
 * records directly to reach states the screens cannot produce, and the outage test stops the stub
 * server and restarts it in a finally block so later tests still have it. Refusals show only as
 * toasts after a request, so waitForToast polls the latest toast text.
 */
package com.bellero.couponmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bellero.lcrmlibrary.IndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The rules and error paths the jobs rest on. */
public class CouponRulesTest extends CouponTestCase {

	private CouponDetailActivity openCoupon(CouponActivity list, int row, String title) throws Exception {
		tapRow((ListView) list.findViewById(R.id.coupon_list), row);
		CouponDetailActivity detail = next(list, CouponDetailActivity.class);
		waitForText(detail, R.id.coupon_name, title);
		return detail;
	}

	private static void waitForToast(final String text) throws Exception {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** A second claim of the same coupon is refused and counts nothing. */
	@Test
	public void aCouponIsClaimedOncePerMember() throws Exception {
		logIn();
		CouponDetailActivity detail = openCoupon(openModule(), 0, "咖啡買一送一");
		detail.findViewById(R.id.btn_get_coupon).performClick();
		waitForText(detail, R.id.coupon_data_count, "87");
		detail.findViewById(R.id.btn_get_coupon).performClick();
		waitForToast("您已領取過此優惠券");
		// Still one claim and taken still 13: the second claim neither adds a record nor counts.
		assertEquals(1, coupons.claims.size());
		assertEquals(13, coupons.coupons.get("1").taken);
	}

	/** When the last ones went to others meanwhile, the claim is refused. */
	@Test
	public void aUsedUpCouponCannotBeClaimed() throws Exception {
		logIn();
		CouponDetailActivity detail = openCoupon(openModule(), 1, "早午餐九折");
		// Used up only after the detail has loaded, so the screen still offers the claim and the
		// refusal must come from the server.
		coupons.coupons.get("2").taken = coupons.coupons.get("2").total;
		detail.findViewById(R.id.btn_get_coupon).performClick();
		waitForToast("優惠券已領完");
		assertNull(coupons.claimOf(CARD, "7", "2"));
	}

	/** Logged out, my coupons asks to log in and its button opens the member login. */
	@Test
	public void myCouponsNeedsALogin() throws Exception {
		CouponActivity list = openModule();
		list.findViewById(R.id.btn_more).performClick();
		CouponMoreActivity more = next(list, CouponMoreActivity.class);
		more.findViewById(R.id.btn_coupon).performClick();
		CouponMyOrderActivity mine = next(more, CouponMyOrderActivity.class);
		// Logged out, the login prompt shows and the button reads as log in.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.no_login_layout).getVisibility());
		assertEquals("登入", text(mine, R.id.btn_login));
		mine.findViewById(R.id.btn_login).performClick();
		next(mine, IndexActivity.class);
	}

	/** The last favourite taken off: back on my favourites the list is empty and says so. */
	@Test
	public void emptyFavouritesShowTheEmptyState() throws Exception {
		logIn();
		CouponDetailActivity detail = openCoupon(openModule(), 1, "早午餐九折");
		detail.findViewById(R.id.btn_add_favor).performClick();
		waitForToast("已加入收藏");
		detail.findViewById(R.id.btn_more).performClick();
		CouponMoreActivity more = next(detail, CouponMoreActivity.class);
		more.findViewById(R.id.btn_coupon_favor).performClick();
		// Built through a kept controller rather than next, so the test can pause and resume this
		// screen around the visit to the detail.
		ActivityController<CouponMyFavorActivity> favourites = Robolectric.buildActivity(CouponMyFavorActivity.class,
				shadowOf(more).getNextStartedActivity()).setup();
		ListView rows = rowsOf(favourites.get(), R.id.my_favor_list, 1);

		// Paused as it would be when another screen opens on top of it.
		favourites.pause();
		tapRow(rows, 0);
		CouponDetailActivity starred = next(favourites.get(), CouponDetailActivity.class);
		final View star = starred.findViewById(R.id.btn_add_favor);
		waitFor("the star", new Callable<Boolean>() {
			public Boolean call() {
				return star.isSelected();
			}
		});
		star.performClick();
		waitForToast("已取消收藏");
		// Resuming must reload the list, since the bookmark was removed on another screen.
		favourites.resume();
		// Zero rows with the footer not counted.
		rowsOf(favourites.get(), R.id.my_favor_list, 0);
		final View empty = favourites.get().findViewById(R.id.no_favor_layout);
		waitFor("the empty state", new Callable<Boolean>() {
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
	}

	/** A coupon the store redeems itself: the use button asks nothing and the claim stays unused. */
	@Test
	public void storeOnlyCouponIsNotRedeemedInTheApp() throws Exception {
		logIn();
		// Row 2 is the coupon the store redeems itself.
		CouponDetailActivity detail = openCoupon(openModule(), 2, "服飾滿千折百");
		detail.findViewById(R.id.btn_get_coupon).performClick();
		waitForText(detail, R.id.btn_get_coupon_text, "已領取");
		detail.findViewById(R.id.btn_more).performClick();
		CouponMoreActivity more = next(detail, CouponMoreActivity.class);
		more.findViewById(R.id.btn_coupon).performClick();
		CouponMyOrderActivity mine = next(more, CouponMyOrderActivity.class);
		tapRow(rowsOf(mine, R.id.my_order_list, 1), 0);
		CouponMyOrderDetailActivity order = next(mine, CouponMyOrderDetailActivity.class);
		waitForText(order, R.id.coupon_name, "服飾滿千折百");
		// Cleared so a null afterwards means this click showed no dialog, not that none was ever
		// shown.
		ShadowAlertDialog.reset();
		order.findViewById(R.id.btn_use_coupon).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Status "0" means the claim is still unused.
		assertEquals("0", coupons.claimOf(CARD, "7", "3").checkno_status);
	}

	/** The server unreachable: the module opens with an empty list and nothing breaks. */
	@Test
	public void unreachableServerLeavesTheListEmpty() throws Exception {
		// Stopped before the activity is built so every request of the list fails.
		stub.stop();
		try {
			android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
					CouponActivity.class);
			// Built by hand because openModule waits for five rows, which never come here.
			intent.putExtra("moid", "28");
			intent.putExtra("apid", "128");
			intent.putExtra("cid", "7");
			CouponActivity list = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
			// Nothing marks the end of a failed load, so the main looper is idled for a fixed 1.5
			// s before checking.
			long end = System.currentTimeMillis() + 1500;
			while (System.currentTimeMillis() < end) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(0, rows((ListView) list.findViewById(R.id.coupon_list)));
		} finally {
			// Restarted even when an assertion fails, so later tests still reach the stub.
			stub.start();
		}
	}
}
