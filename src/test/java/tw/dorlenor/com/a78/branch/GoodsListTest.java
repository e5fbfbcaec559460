/*
 * Drives the store's goods screen and the search results against the stubbed branch API. openStore
 * builds the intent the store screen needs: module and app ids, title, cps_id and cid. Each test
 * then waits for the list to fill before acting. The tests cover paging by pull, filtering by type
 * and subtype, sorting, switching layout, search with and without matches, the more menu, and
 * recovery after the stub server is stopped and started again.
 */
package tw.dorlenor.com.a78.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tw.dorlenor.com.a78.BranchGoodsInfoActivity;
import tw.dorlenor.com.a78.BranchMoreActivity;
import tw.dorlenor.com.a78.BranchSearchResultActivity;
import tw.dorlenor.com.a78.DrinkReserveActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.ShoppingBranchCertActivity;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.view.RefreshListView;

/** A store's goods (paged, by type and sort) and the search. */
public class GoodsListTest extends BranchTestCase {

	/**
	 * cps_id "3" is the value later passed on to the goods detail, as goodsPageByPageAndOpenOne
	 * checks.
	 */
	static ShoppingBranchCertActivity openStore() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingBranchCertActivity.class);
		intent.putExtra("aid", Utility.getAID());
		intent.putExtra("moid", "22");
		intent.putExtra("apid", "122");
		intent.putExtra("title", "線上訂購");
		intent.putExtra("cps_id", "3");
		intent.putExtra("cid", "5");
		return start(ShoppingBranchCertActivity.class, intent);
	}

	/** The grid shows two goods a row, a page at a time; a goods opens its detail. */
	@Test
	public void goodsPageByPageAndOpenOne() throws Exception {
		ShoppingBranchCertActivity store = openStore();
		assertEquals("線上訂購", text(store, R.id.shop_title));
		RefreshListView grid = (RefreshListView) store.findViewById(R.id.test_list_type2);
		// Each grid row holds two goods, so a count of 2 means the first four goods are shown.
		waitCount(grid, 2);
		View first = row(grid, 0);
		assertEquals("紅茶", text(first, R.id.type2_item_module_name1));
		assertEquals("30", text(first, R.id.type2_commodity_module_sale_price1));
		TextView oldPrice = (TextView) first.findViewById(R.id.type2_item_module_price1);
		assertEquals("35", oldPrice.getText().toString());
		// The list price is shown struck through next to the sale price.
		assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("綠茶", text(first, R.id.type2_item_module_name2));

		// Pulling loads the next page, which takes the grid to three rows. The sixth goods sits in
		// the second column of row 2.
		pull(grid);
		waitCount(grid, 3);
		assertEquals("季節水果塔", text(row(grid, 2), R.id.type2_item_module_name2));

		// The second column of row 1 is the fourth goods, so its detail opens with sg_id "4" and
		// the store's cps_id "3".
		row(grid, 1).findViewById(R.id.type2_item_module2).performClick();
		Intent detail = started(store);
		assertEquals(BranchGoodsInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("sg_id"));
		assertEquals("3", detail.getStringExtra("cps_id"));
	}

	/** A type and subtype from the type dialog, then a sort order, reload from the first page. */
	@Test
	public void typeAndSortReload() throws Exception {
		ShoppingBranchCertActivity store = openStore();
		RefreshListView grid = (RefreshListView) store.findViewById(R.id.test_list_type2);
		waitCount(grid, 2);
		tap(store, R.id.btn_type);
		ListView types = (ListView) dialog().findViewById(R.id.dialog_type_list);
		// The type dialog lists three rows. Clicking row 1 does not close it; the list is fetched
		// again because it now shows that type's subtypes.
		assertEquals(3, data(types).getCount());
		assertEquals("飲料", text(row(types, 1), R.id.item_type_name));
		row(types, 1).performClick();
		idle();
		types = (ListView) dialog().findViewById(R.id.dialog_type_list);
		assertEquals("咖啡", text(row(types, 2), R.id.item_type_name));
		row(types, 2).performClick();
		// Choosing the subtype reloads the grid from the first page, which leaves one row.
		waitCount(grid, 1);
		assertEquals("美式咖啡", text(row(grid, 0), R.id.type2_item_module_name1));

		tap(store, R.id.btn_sort);
		ListView sorts = (ListView) dialog().findViewById(R.id.branch_list);
		assertEquals("價格高到低", text(row(sorts, 2), R.id.item_type_name));
		// Row 2 of the sort dialog is the high-to-low price order, and the first goods shown
		// changes after the reload.
		row(sorts, 2).performClick();
		waitRow(grid, 0, R.id.type2_item_module_name1, "拿鐵咖啡");
	}

	/** The list and the one-column layouts show the same goods. */
	@Test
	public void listLayouts() throws Exception {
		ShoppingBranchCertActivity store = openStore();
		waitCount((ListView) store.findViewById(R.id.test_list_type2), 2);
		// Switching to the one-column list shows one goods per row, so the four goods of the first
		// page fill four rows. Row 2 is the third goods, priced 60.
		tap(store, R.id.btn_type1);
		ListView list = (ListView) store.findViewById(R.id.test_list_type1);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(4, data(list).getCount());
		assertEquals("美式咖啡", text(row(list, 2), R.id.item_module_name1));
		assertEquals("60", text(row(list, 2), R.id.item_new_module_price1));
		// The button of the layout now in use is disabled.
		assertTrue(!store.findViewById(R.id.btn_type1).isEnabled());
	}

	/** The search box opens the results, which list the matching goods and open them. */
	@Test
	public void searchListsMatches() throws Exception {
		ShoppingBranchCertActivity store = openStore();
		tap(store, R.id.btn_search);
		EditText box = (EditText) store.findViewById(R.id.search_edit);
		assertEquals(View.VISIBLE, box.getVisibility());
		box.setText("咖啡");
		// 2 is EditorInfo.IME_ACTION_GO, the editor action that submits the search box and starts
		// the results screen.
		box.onEditorAction(2);
		Intent intent = started(store);
		assertEquals(BranchSearchResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("咖啡", intent.getStringExtra("search"));

		// The results screen is started from the captured intent so that it runs with the same
		// search extra.
		BranchSearchResultActivity results = start(BranchSearchResultActivity.class, intent);
		ListView list = (ListView) results.findViewById(R.id.search_list);
		waitCount(list, 2);
		assertEquals("美式咖啡", text(row(list, 0), R.id.item_module_name1));
		assertEquals(View.GONE, results.findViewById(R.id.no_result).getVisibility());
		// Row 1 of the results for that search is goods 4.
		list.performItemClick(row(list, 1), 1, 1);
		Intent detail = started(results);
		assertEquals(BranchGoodsInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("sg_id"));
	}

	/** No match: the results say so; with the reservation switch a goods opens the reservation screen. */
	@Test
	public void searchWithoutMatchAndReservationGoods() throws Exception {
		// A search with no match must show the no_result view, and this happens after loading, so
		// it is awaited.
		Intent intent = goods(BranchSearchResultActivity.class, null);
		intent.putExtra("search", "披薩");
		BranchSearchResultActivity results = start(BranchSearchResultActivity.class, intent);
		final View none = results.findViewById(R.id.no_result);
		waitFor("no result", new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return none.getVisibility() == View.VISIBLE;
			}
		});

		// With the ticket switch set to "3", a result opens the reservation screen instead of the
		// goods detail.
		Utility.setTicketSwitch("3");
		intent.putExtra("search", "紅茶");
		results = start(BranchSearchResultActivity.class, intent);
		ListView list = (ListView) results.findViewById(R.id.search_list);
		waitCount(list, 1);
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(DrinkReserveActivity.class.getName(), started(results).getComponent().getClassName());
	}

	/** "More" opens the module's more menu with the shop's info. */
	@Test
	public void moreOpensTheMenu() throws Exception {
		ShoppingBranchCertActivity store = openStore();
		waitCount((ListView) store.findViewById(R.id.test_list_type2), 2);
		tap(store, R.id.btn_more);
		Intent more = started(store);
		assertEquals(BranchMoreActivity.class.getName(), more.getComponent().getClassName());
		// The more menu gets the shop's welcome text as its "info" extra.
		assertTrue(more.getStringExtra("info").startsWith("歡迎光臨"));
	}

	/** The server down: the reconnect dialog shows, and reconnecting once it is back loads the goods. */
	@Test
	public void failedRequestOffersReconnect() throws Exception {
		// The stub server is started again in the finally block, so a failed wait does not leave
		// it down for later tests.
		stub.stop();
		ShoppingBranchCertActivity store;
		try {
			store = openStore();
			waitFor("the reconnect dialog", new java.util.concurrent.Callable<Boolean>() {
				public Boolean call() {
					return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
							&& org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing();
				}
			});
		} finally {
			stub.start();
		}
		// The latest alert dialog must carry the connection-error message.
		assertEquals(store.getString(R.string.dialog_connect_err),
				org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After the pause, every alert dialog still showing has its positive button pressed to
		// reconnect, and the goods must then load as usual.
		Thread.sleep(500);
		idle();
		for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (shown instanceof android.app.AlertDialog && shown.isShowing()) {
				((android.app.AlertDialog) shown).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}
		waitCount((ListView) store.findViewById(R.id.test_list_type2), 2);
	}
}
