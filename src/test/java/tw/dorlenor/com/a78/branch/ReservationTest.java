/*
 * Tests a reservation goods: the earliest slot the screen offers, picking another slot in
 * ReserveSelectDateActivity, and adding the goods to the cart with that slot. open() sets the
 * ticket switch before starting the screen. Results from the date screen are passed back by hand
 * through the shadow, because the two activities are started separately.
 */
package tw.dorlenor.com.a78.branch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tw.dorlenor.com.a78.DrinkReserveActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.ReserveSelectDateActivity;
import tw.dorlenor.com.a78.tool.Utility;

/** A reservation goods (ticket switch 3): the earliest slot, another time, add with the slot. */
public class ReservationTest extends BranchTestCase {

	/**
	 * The ticket switch must be set before start, since the screen reads it when it opens.
	 */
	private DrinkReserveActivity open() throws Exception {
		Utility.setTicketSwitch("3");
		DrinkReserveActivity drink = start(DrinkReserveActivity.class, goods(DrinkReserveActivity.class, "5"));
		waitText(drink, R.id.good_name_tw, "起司蛋糕");
		return drink;
	}

	/** The earliest slot is offered; another day and time is picked; the goods goes in with it. */
	@Test
	public void pickAnotherTimeAndAdd() throws Exception {
		DrinkReserveActivity drink = open();
		waitText(drink, R.id.deliver_date_count, "2026-12-20 10:00");
		assertEquals("上午取貨", text(drink, R.id.deliver_time));

		tap(drink, R.id.select_else_time);
		Intent pick = started(drink);
		assertEquals(ReserveSelectDateActivity.class.getName(), pick.getComponent().getClassName());
		ReserveSelectDateActivity dates = start(ReserveSelectDateActivity.class, pick);
		ListView list = (ListView) dates.findViewById(R.id.date_list);
		waitCount(list, 2);
		// Clicking a day reloads the list with that day's times; row 0 then holds the first time
		// of the day.
		list.performItemClick(row(list, 1), 1, 1);
		waitRow(list, 0, R.id.date_title, "2026-12-21 10:00");
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(dates).getResultCode());
		// Delivers the date screen's result to the reservation screen under the original request.
		shadowOf(drink).receiveResult(pick, Activity.RESULT_OK, shadowOf(dates).getResultIntent());
		assertEquals(String.format(drink.getString(R.string.reserve_drink_time_info), "2026-12-21 10:00", "8"),
				text(drink, R.id.deliver_date_count));

		EditText count = (EditText) drink.findViewById(R.id.input_count);
		// A count of 9 is refused with goods_over_count; 2 is then accepted.
		count.setText("9");
		tap(drink, R.id.btn_add_cart_reserve);
		assertEquals(drink.getString(R.string.goods_over_count), ShadowToast.getTextOfLatestToast());
		count.setText("2");
		tap(drink, R.id.btn_add_cart_reserve);
		GoodsDetailTest.waitToast("已加入購物車");
		// The cart entry carries the chosen slot's id, "3".
		assertEquals("3", api.carts.get(MEMBER).get(0).cstm_id);
		assertEquals("2", api.carts.get(MEMBER).get(0).count);
	}

	/** No slot left: the screen says the goods cannot be reserved. */
	@Test
	public void nothingToReserve() throws Exception {
		// Every slot's act_stock is set to "0" before open(), so the screen finds nothing to
		// reserve.
		for (java.util.Map<String, String> slot : api.slots) {
			slot.put("act_stock", "0");
		}
		DrinkReserveActivity drink = open();
		waitText(drink, R.id.reserve_no_msg, "目前無法預約");
	}
}
