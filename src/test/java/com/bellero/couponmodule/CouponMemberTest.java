/*
 * Covers what a logged-in member does: claiming, bookmarking, the favourites and my-coupons lists,
 * redeeming, and logging in from a claim. Most tests call logIn first, which stores an account
 * with card number CARD, then act on a detail screen and check both the screen (button text,
 * selected state, toasts) and the stub server's records through coupons, keyed by card, "7" and
 * coupon id. Selection, text and toasts change only after asynchronous requests, so each check
 * waits before it asserts.
 */
package com.bellero.couponmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.LCRMActivity;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.CouponApi;

/** What a member does: claim, bookmark, favourites, claimed coupons and redeem, and logging in. */
public class CouponMemberTest extends CouponTestCase {

	/** The detail of the list's row. */
	private CouponDetailActivity openCoupon(CouponActivity list, int row, String title) throws Exception {
		// Taps the row, builds the detail it started, and waits until the detail shows the given
		// title.
		tapRow((ListView) list.findViewById(R.id.coupon_list), row);
		CouponDetailActivity detail = next(list, CouponDetailActivity.class);
		waitForText(detail, R.id.coupon_name, title);
		return detail;
	}

	/**
	 * Polls because the selected state flips only after the server replies.
	 */
	private static void waitForSelected(final View view, final boolean selected) throws Exception {
		waitFor("selected " + selected, new Callable<Boolean>() {
			public Boolean call() {
				return view.isSelected() == selected;
			}
		});
	}

	/** Claim: the button reads "got", one fewer is left, the claim is the member's; reopened it shows claimed. */
	@Test
	public void claimACoupon() throws Exception {
		logIn();
		CouponActivity list = openModule();
		CouponDetailActivity detail = openCoupon(list, 0, "咖啡買一送一");
		detail.findViewById(R.id.btn_get_coupon).performClick();
		// The count left drops from 88 to 87 once the claim is accepted.
		waitForText(detail, R.id.coupon_data_count, "87");
		assertEquals("已領取", text(detail, R.id.btn_get_coupon_text));
		assertFalse(detail.findViewById(R.id.btn_get_coupon_img).isSelected());
		assertEquals("領取成功", ShadowToast.getTextOfLatestToast());
		// The claim record is keyed by card, the "7" that openModule passes as cid, and coupon id
		// "1".
		assertNotNull(coupons.claimOf(CARD, "7", "1"));
		// The stub's taken count for coupon "1" reads 13 after this one claim.
		assertEquals(13, coupons.coupons.get("1").taken);

		// A new detail opened from the same list must show the claim, so that state comes from the
		// server, not from the first detail screen.
		CouponDetailActivity again = openCoupon(list, 0, "咖啡買一送一");
		waitForText(again, R.id.btn_get_coupon_text, "已領取");
	}

	/** The star adds the coupon to the member's bookmarks and takes it off again. */
	@Test
	public void bookmarkAndUnbookmark() throws Exception {
		logIn();
		CouponDetailActivity detail = openCoupon(openModule(), 1, "早午餐九折");
		View star = detail.findViewById(R.id.btn_add_favor);
		star.performClick();
		waitForSelected(star, true);
		assertEquals("已加入收藏", ShadowToast.getTextOfLatestToast());
		assertNotNull(coupons.bookmarkOf(CARD, "7", "2"));

		// A second tap on the star undoes the bookmark, both on screen and in the stub.
		star.performClick();
		waitForSelected(star, false);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(null, coupons.bookmarkOf(CARD, "7", "2"));
	}

	/** A bookmarked coupon is in my favourites (more menu), and its row opens it starred. */
	@Test
	public void myFavouritesListsBookmarks() throws Exception {
		logIn();
		CouponDetailActivity detail = openCoupon(openModule(), 1, "早午餐九折");
		detail.findViewById(R.id.btn_add_favor).performClick();
		waitForSelected(detail.findViewById(R.id.btn_add_favor), true);

		// The detail has its own more button, opening the same more menu as the list.
		detail.findViewById(R.id.btn_more).performClick();
		CouponMoreActivity more = next(detail, CouponMoreActivity.class);
		more.findViewById(R.id.btn_coupon_favor).performClick();
		CouponMyFavorActivity favourites = next(more, CouponMyFavorActivity.class);
		ListView rows = rowsOf(favourites, R.id.my_favor_list, 1);
		assertEquals("早午餐九折", rowText(rows, 0, R.id.coupon_title));
		assertEquals("日和餐廳", rowText(rows, 0, R.id.coupon_store));
		// With a member logged in and one bookmark, neither the empty layout nor the login prompt
		// shows, and the login button reads as log out.
		assertEquals(View.GONE, favourites.findViewById(R.id.no_favor_layout).getVisibility());
		assertEquals(View.GONE, favourites.findViewById(R.id.no_login_layout).getVisibility());
		assertEquals("登出", text(favourites, R.id.btn_login));

		tapRow(rows, 0);
		CouponDetailActivity starred = next(favourites, CouponDetailActivity.class);
		waitForText(starred, R.id.coupon_name, "早午餐九折");
		// The star is selected on opening, so a bookmarked state is loaded for the detail.
		waitForSelected(starred.findViewById(R.id.btn_add_favor), true);
	}

	/** A claimed coupon in my coupons; its detail redeems it, and the server marks it used. */
	@Test
	public void myCouponsAndRedeem() throws Exception {
		logIn();
		CouponDetailActivity detail = openCoupon(openModule(), 0, "咖啡買一送一");
		detail.findViewById(R.id.btn_get_coupon).performClick();
		waitForText(detail, R.id.btn_get_coupon_text, "已領取");
		// Kept for later: its order number is what both my-coupons screens show, and its
		// checkno_status is read again after the redeem.
		CouponApi.Claim claim = coupons.claimOf(CARD, "7", "1");

		detail.findViewById(R.id.btn_more).performClick();
		CouponMoreActivity more = next(detail, CouponMoreActivity.class);
		more.findViewById(R.id.btn_coupon).performClick();
		CouponMyOrderActivity mine = next(more, CouponMyOrderActivity.class);
		ListView rows = rowsOf(mine, R.id.my_order_list, 1);
		assertEquals("咖啡買一送一", rowText(rows, 0, R.id.coupon_name));
		assertEquals(claim.order_number, rowText(rows, 0, R.id.coupon_number));
		assertEquals("未使用", rowText(rows, 0, R.id.coupon_status));

		tapRow(rows, 0);
		CouponMyOrderDetailActivity order = next(mine, CouponMyOrderDetailActivity.class);
		waitForText(order, R.id.coupon_name, "咖啡買一送一");
		assertEquals(claim.order_number, text(order, R.id.coupon_number));
		assertEquals("晨光咖啡", text(order, R.id.coupon_use_store));
		// This screen formats the validity with spaces around the tilde, unlike the coupon detail.
		assertEquals("2026.01.01 ~ 2027.12.31", text(order, R.id.coupon_use_date));
		assertEquals("未使用", text(order, R.id.coupon_use_status));

		order.findViewById(R.id.btn_use_coupon).performClick();
		// Redeeming asks for confirmation first; only the positive button goes on.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForText(order, R.id.coupon_use_status, "已使用");
		assertEquals(View.GONE, order.findViewById(R.id.btn_use_coupon).getVisibility());
		assertEquals("優惠券已使用", ShadowToast.getTextOfLatestToast());
		// The same claim object now holds "2"; CouponRulesTest shows "0" for one still unused.
		assertEquals("2", claim.checkno_status);
	}

	/** Logged out, claim opens the member login; after it the claim goes through and the profile is uploaded. */
	@Test
	public void loginFromACouponClaimsItAfterwards() throws Exception {
		// No logIn here: the member library is started with the CRM host and app id "78" so a real
		// login can run.
		LCRM.initLCRM(RuntimeEnvironment.getApplication(), System.getProperty("crm.host"), "78");
		final CouponDetailActivity detail = openCoupon(openModule(), 0, "咖啡買一送一");
		detail.findViewById(R.id.btn_get_coupon).performClick();
		// Claiming while logged out starts the member library's index with the back-after-login
		// action instead of sending a claim.
		IndexActivity index = next(detail, IndexActivity.class);
		assertEquals("com.bellero.lcrm.backafterlogin", index.getIntent().getAction());
		index.findViewById(com.bellero.lcrmlibrary.R.id.btn_normal_login).performClick();
		LCRMActivity login = next(index, LCRMActivity.class);
		((TextView) login.findViewById(com.bellero.lcrmlibrary.R.id.sign_account)).setText("amy@example.com");
		((TextView) login.findViewById(com.bellero.lcrmlibrary.R.id.sign_password)).setText("amy1234");
		login.findViewById(com.bellero.lcrmlibrary.R.id.btn_login).performClick();
		// Waits until the stub holds both the claim and the member's uploaded profile, since the
		// claim is sent only after login.
		waitFor("the claim after login", new Callable<Boolean>() {
			public Boolean call() {
				return coupons.claimOf(CARD, "7", "1") != null && coupons.members.containsKey(CARD);
			}
		});
		assertEquals(CARD, LCRMUtility.getUserAccount(detail).card_num);
		assertEquals("Amy Chen", coupons.members.get(CARD).fb_name);
		// The detail that asked for the login updates itself to show the claim.
		waitForText(detail, R.id.btn_get_coupon_text, "已領取");
	}
}
