/*
 * Tests the store chooser of module 22. The nearest-store path sets a location on the map; the
 * other path picks state, city, area and store from spinner dialogs. Each choice fills the
 * screen's name fields, and "start buying" then starts ShoppingBranchCertActivity with the chosen
 * store's cps_id. Several steps load from the stub after a tap, so the tests wait for the text or
 * dialog instead of reading it at once.
 */
package tw.dorlenor.com.a78.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import tw.dorlenor.com.a78.NewShoppingCartActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.ShoppingBranchCertActivity;
import tw.dorlenor.com.a78.tool.Utility;

/** The store chooser the menu opens when the module shows stores. */
public class StoreChooserTest extends BranchTestCase {

	/**
	 * The layout with btn_start_buy appears only after loading, so open() waits for the button
	 * before returning.
	 */
	private NewShoppingCartActivity open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewShoppingCartActivity.class);
		intent.putExtra("aid", Utility.getAID());
		intent.putExtra("moid", "22");
		intent.putExtra("apid", "122");
		intent.putExtra("title", "線上訂購");
		intent.putExtra("cid", "5");
		final NewShoppingCartActivity screen = start(NewShoppingCartActivity.class, intent);
		waitFor("the chooser", new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.btn_start_buy) != null;
			}
		});
		return screen;
	}

	/** The nearest store becomes the default; "start buying" opens its goods under the module's title. */
	@Test
	public void nearestStoreOpensItsGoods() throws Exception {
		NewShoppingCartActivity screen = open();
		assertEquals("線上訂購", text(screen, R.id.module_2_title_name));
		assertEquals("請選擇取貨分店", text(screen, R.id.info));
		// Feeding this position to the map's my-location makes the store nearest to it, 大安店, the
		// default.
		Location here = new Location("gps");
		here.setLatitude(25.0420);
		here.setLongitude(121.5450);
		((SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager()
				.findFragmentById(R.id.dialog_map)).getMap().setMyLocation(here);
		later(3);
		waitText(screen, R.id.branch_name, "大安店");
		waitText(screen, R.id.area_name, "東區商圈");
		assertEquals("大安區", text(screen, R.id.city_name));

		tap(screen, R.id.btn_start_buy);
		Intent goods = started(screen);
		assertEquals(ShoppingBranchCertActivity.class.getName(), goods.getComponent().getClassName());
		// The default store's cps_id is "4", and the module's title and cid pass through
		// unchanged.
		assertEquals("4", goods.getStringExtra("cps_id"));
		assertEquals("線上訂購", goods.getStringExtra("title"));
		assertEquals("5", goods.getStringExtra("cid"));

		// "Find branch": the stores nearest first, with their addresses; one opens its goods.
		tap(screen, R.id.btn_find_branch);
		// Waits until the shown dialog holds its store list.
		waitFor("the nearby stores", new Callable<Boolean>() {
			public Boolean call() {
				return dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.branch_list) != null;
			}
		});
		ListView near = (ListView) dialog().findViewById(R.id.branch_list);
		// Three stores are listed, nearest first, so 台北車站店 is row 1.
		assertEquals(3, near.getAdapter().getCount());
		assertEquals("台北車站店", text(row(near, 1), R.id.area_name));
		assertTrue(text(row(near, 1), R.id.branch_address).startsWith("台北市中正區"));
		row(near, 1).findViewById(R.id.area_layout).performClick();
		// Picking that row starts the goods with its cps_id, "3".
		assertEquals("3", started(screen).getStringExtra("cps_id"));
	}

	/** Picking state, city, area and store by hand; without a store, "start buying" asks for one. */
	@Test
	public void pickStoreByArea() throws Exception {
		final NewShoppingCartActivity screen = open();
		// Before any store is chosen, the button only shows the select_branch toast.
		tap(screen, R.id.btn_start_buy);
		assertEquals(screen.getString(R.string.select_branch), ShadowToast.getTextOfLatestToast());

		// The screen shows 台灣 before the states come; the first state replaces it.
		waitText(screen, R.id.country_name, "台北市");
		tap(screen, R.id.country_spinner);
		ListView states = (ListView) dialog().findViewById(R.id.branch_list);
		assertEquals(2, states.getAdapter().getCount());
		// Row 1 of the two states is 新北市.
		row(states, 1).findViewById(R.id.area_layout).performClick();
		waitText(screen, R.id.country_name, "新北市");
		// The city dialog shows the cities that have come so far: until the state's own have, close
		// it and tap again.
		waitFor("the cities", new Callable<Boolean>() {
			public Boolean call() {
				tap(screen, R.id.city_spinner);
				ListView list = (ListView) dialog().findViewById(R.id.branch_list);
				if (list != null && list.getAdapter().getCount() == 1) {
					return true;
				}
				dialog().dismiss();
				return false;
			}
		});
		ListView cities = (ListView) dialog().findViewById(R.id.branch_list);
		assertEquals("板橋區", text(row(cities, 0), R.id.area_name));
		row(cities, 0).findViewById(R.id.area_layout).performClick();
		waitText(screen, R.id.city_name, "板橋區");
		later(1);
		tap(screen, R.id.area_spinner);
		ListView areas = (ListView) dialog().findViewById(R.id.branch_list);
		row(areas, 0).findViewById(R.id.area_layout).performClick();
		waitText(screen, R.id.area_name, "府中商圈");
		tap(screen, R.id.branch_spinner);
		ListView stores = (ListView) dialog().findViewById(R.id.branch_list);
		// The chosen area has a single store, 板橋店.
		assertEquals(1, stores.getAdapter().getCount());
		row(stores, 0).findViewById(R.id.area_layout).performClick();
		assertEquals("板橋店", text(screen, R.id.branch_name));
		// Picking the store closes the dialog.
		assertTrue(!dialog().isShowing());

		tap(screen, R.id.btn_start_buy);
		// The hand-picked store's cps_id is "5".
		assertEquals("5", started(screen).getStringExtra("cps_id"));
	}
}
