/*
 * Drives the coupon module's browsing screens under Robolectric against stub server data that
 * CouponTestCase resets before each test. Each test opens the list through openModule, which
 * already waits for the first five rows, then clicks views, sends editor actions or a synthetic
 * pull-up gesture, and follows each started screen through next. Data arrives asynchronously, so
 * checks on loaded content go through waitFor, rowsOf or waitForText instead of reading views at
 * once. The two private helpers find the showing type dialog and click one of its rows.
 */
package com.bellero.couponmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.bellero.couponmodule.view.RefreshableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Browsing the module: the list and its pages, the type filter, search, detail, more menu and info. */
public class CouponBrowseTest extends CouponTestCase {

	/** The first page shows five coupons; pulling up loads the rest, leaving out the one used up. */
	@Test
	public void browseListsCouponsPageByPage() throws Exception {
		CouponActivity list = openModule();
		assertEquals("優惠券", text(list, R.id.shop_title));
		ListView rows = (ListView) list.findViewById(R.id.coupon_list);
		assertEquals("咖啡買一送一", rowText(rows, 0, R.id.coupon_title));
		assertEquals("晨光咖啡", rowText(rows, 0, R.id.coupon_shop));
		assertEquals("買一送一", rowText(rows, 0, R.id.coupon_type));
		assertEquals("任選中杯咖啡買一送一", rowText(rows, 0, R.id.coupon_discount));

		// pullUp lays the list out at 480 by 4000 and drags up 300 px so the footer's load-more
		// fires. rowsOf then waits until six rows show, footer not counted.
		pullUp((RefreshableListView) rows);
		rowsOf(list, R.id.coupon_list, 6);
		assertEquals("洗衣精特價", rowText(rows, 5, R.id.coupon_title));
		// Every loaded row is checked, so the left-out coupon is not merely sitting on a later
		// page.
		for (int i = 0; i < 6; i++) {
			assertFalse("限量小蛋糕".equals(rowText(rows, i, R.id.coupon_title)));
		}
	}

	/**
	 * Polls because the dialog can show after the click returns. Called again after a choice, it
	 * returns whichever dialog was created last, which is how the sub type list is found.
	 */
	private static ListView typeDialog() throws Exception {
		waitFor("the type dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		return (ListView) dialog.findViewById(R.id.type_list);
	}

	private static void tapType(ListView types, int row) {
		// Clicks a fresh row view built by the adapter rather than calling performItemClick, so
		// the choice must go through a click listener on the row view itself.
		types.getAdapter().getView(row, null, types).performClick();
	}

	/** A type, then one of its sub types: the list shows that sub type's coupons; "all" shows all again. */
	@Test
	public void filterByTypeAndSubType() throws Exception {
		CouponActivity list = openModule();
		list.findViewById(R.id.btn_change_type).performClick();
		ListView types = typeDialog();
		assertEquals(3, types.getAdapter().getCount());
		assertEquals("購物", rowText(types, 2, R.id.coupon_type));
		// The visible arrow on row 2 marks a type with sub types; tapping it opens a second list
		// instead of filtering at once.
		assertEquals(View.VISIBLE, types.getAdapter().getView(2, null, types).findViewById(R.id.arrow).getVisibility());
		tapType(types, 2);
		// Idling the main looper lets the posted second dialog show before typeDialog looks for
		// it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		types = typeDialog();
		// The sub type list has five rows; row 3 is the one tapped next, leaving a single matching
		// coupon.
		assertEquals(5, types.getAdapter().getCount());
		assertEquals("書店", rowText(types, 3, R.id.coupon_type));
		tapType(types, 3);
		ListView rows = rowsOf(list, R.id.coupon_list, 1);
		assertEquals("書店現金折抵", rowText(rows, 0, R.id.coupon_title));

		list.findViewById(R.id.btn_change_type).performClick();
		// Row 0 of the top-level list clears the filter, so the list goes back to a first page of
		// five rows.
		tapType(typeDialog(), 0);
		rowsOf(list, R.id.coupon_list, 5);
	}

	/** Opening the type dialog and leaving it sets no filter: the next page is of every type. */
	@Test
	public void typeDialogLeftWithoutChoiceKeepsTheList() throws Exception {
		CouponActivity list = openModule();
		list.findViewById(R.id.btn_change_type).performClick();
		typeDialog();
		// Dismissed with no row tapped; the next page must still hold every type, giving the same
		// six rows as the unfiltered browse.
		ShadowDialog.getLatestDialog().dismiss();
		pullUp((RefreshableListView) list.findViewById(R.id.coupon_list));
		rowsOf(list, R.id.coupon_list, 6);
	}

	/** The search field's GO opens the results of that text; a row opens its detail. */
	@Test
	public void searchFindsCoupons() throws Exception {
		CouponActivity list = openModule();
		EditText field = (EditText) list.findViewById(R.id.search_edit);
		// The search field starts hidden and only btn_search shows it.
		assertEquals(View.GONE, field.getVisibility());
		list.findViewById(R.id.btn_search).performClick();
		assertEquals(View.VISIBLE, field.getVisibility());
		field.setText("咖啡");
		// IME_ACTION_GO stands in for the keyboard's GO key; the results open in a separate
		// activity started by the list.
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		CouponSearchActivity search = next(list, CouponSearchActivity.class);
		ListView rows = rowsOf(search, R.id.search_list, 1);
		assertEquals("咖啡買一送一", rowText(rows, 0, R.id.coupon_title));
		// With one hit, the empty-result view stays hidden.
		assertEquals(View.GONE, search.findViewById(R.id.no_result).getVisibility());

		tapRow(rows, 0);
		CouponDetailActivity detail = next(search, CouponDetailActivity.class);
		waitForText(detail, R.id.coupon_name, "咖啡買一送一");
	}

	/** A search that finds nothing shows the "no result" text. */
	@Test
	public void searchWithoutMatchShowsNoResult() throws Exception {
		CouponActivity list = openModule();
		list.findViewById(R.id.btn_search).performClick();
		EditText field = (EditText) list.findViewById(R.id.search_edit);
		field.setText("火鍋");
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		final CouponSearchActivity search = next(list, CouponSearchActivity.class);
		// no_result turns visible only once the reply is in, hence the wait.
		waitFor("no result", new Callable<Boolean>() {
			public Boolean call() {
				return search.findViewById(R.id.no_result).getVisibility() == View.VISIBLE;
			}
		});
		// The results list is hidden in its place.
		assertEquals(View.GONE, search.findViewById(R.id.search_list).getVisibility());
	}

	/** Exactly a page of hits: pulling up finds no more, and the hits stay shown. */
	@Test
	public void searchKeepsHitsWhenTheNextPageIsEmpty() throws Exception {
		CouponActivity list = openModule();
		list.findViewById(R.id.btn_search).performClick();
		EditText field = (EditText) list.findViewById(R.id.search_edit);
		field.setText("折");
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		final CouponSearchActivity search = next(list, CouponSearchActivity.class);
		// Five hits fill exactly one page, so the pull-up asks for a second page that comes back
		// empty.
		final RefreshableListView rows = (RefreshableListView) rowsOf(search, R.id.search_list, 5);
		pullUp(rows);
		// The pull-up tip text going GONE marks the end of that page request.
		waitFor("the empty page", new Callable<Boolean>() {
			public Boolean call() {
				return search.findViewById(R.id.head_tipsTextView).getVisibility() == View.GONE;
			}
		});
		// The five rows survive: an empty next page must neither clear the list nor switch to the
		// no-result view.
		assertEquals(5, rows(rows));
		assertEquals(View.VISIBLE, rows.getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.no_result).getVisibility());
	}

	/** A row opens its coupon: store, address, what is left, validity and the terms page. */
	@Test
	public void detailShowsTheCoupon() throws Exception {
		CouponActivity list = openModule();
		tapRow((ListView) list.findViewById(R.id.coupon_list), 0);
		CouponDetailActivity detail = next(list, CouponDetailActivity.class);
		// Waiting for the name first ensures the detail has loaded before the other fields are
		// read without waiting.
		waitForText(detail, R.id.coupon_name, "咖啡買一送一");
		assertEquals("咖啡買一送一", text(detail, R.id.shop_title));
		assertEquals("晨光咖啡", text(detail, R.id.coupon_data_shop));
		assertEquals("台北市中山區南京東路一段1號", text(detail, R.id.coupon_data_address));
		assertEquals("88", text(detail, R.id.coupon_data_count));
		assertEquals("2026.01.01~2027.12.31", text(detail, R.id.coupon_data_date));
		assertEquals("領取優惠券", text(detail, R.id.btn_get_coupon_text));
		// The selected image marks the claim button as available; CouponMemberTest shows it
		// deselected after a claim.
		assertTrue(detail.findViewById(R.id.btn_get_coupon_img).isSelected());
		assertFalse(detail.findViewById(R.id.btn_add_favor).isSelected());
		WebView web = (WebView) detail.findViewById(R.id.coupon_detail_web);
		// The terms arrive as HTML given to the WebView through loadDataWithBaseURL, which the
		// shadow records.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>限內用，每人限用一次。</p>"));
	}

	/** More menu from the list, then the module's terms of use. */
	@Test
	public void moreMenuOpensTheModuleInfo() throws Exception {
		CouponActivity list = openModule();
		// The more menu is its own activity, started from the list.
		list.findViewById(R.id.btn_more).performClick();
		CouponMoreActivity more = next(list, CouponMoreActivity.class);
		more.findViewById(R.id.btn_coupon_info).performClick();
		CouponInfoActivity info = next(more, CouponInfoActivity.class);
		waitForText(info, R.id.coupon_info, "每張優惠券每位會員限領一次，請於有效期限內至店家出示使用。");
	}
}
