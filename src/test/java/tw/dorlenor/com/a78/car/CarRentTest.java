/*
 * Walks the non-member reservation screen through its three steps against the stub car server:
 * choosing the car, reviewing the total, and entering contact details. One test follows a full
 * booking and checks the stored order's ids, state and price. Another checks the empty-name check
 * and the server refusing a model with no cars left. Two more set the server's booking window to
 * fixed dates and check how pick-up and return dates roll over a month and a year. Server data
 * changed by a test is put back in a finally block.
 */
package tw.dorlenor.com.a78.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stub.CarApi;
import tw.dorlenor.com.a78.CarRentActivity;
import tw.dorlenor.com.a78.R;

/** The non-member reservation (login screen's "no member" button, or the end of sign-up). */
public class CarRentTest extends CarTestCase {

	/**
	 * Several lists load from the server in turn, so the test waits until the default car type,
	 * location, return hour and accessory prompt are all on screen before it taps anything.
	 */
	private CarRentActivity open() throws Exception {
		CarRentActivity activity = Robolectric.buildActivity(CarRentActivity.class).setup().get();
		waitFor("the plan, locations and models", () -> text(activity, R.id.get_car_type).equals("小型車")
				&& text(activity, R.id.get_car_pos).equals("台北站") && text(activity, R.id.back_car_hour).equals("10:00")
				&& text(activity, R.id.car_item).equals("請選擇配件"));
		return activity;
	}

	/** Plan, accessories and return location chosen, total shown, contact form sent as typed. */
	@Test
	public void guestReservesACar() throws Exception {
		CarRentActivity activity = open();
		assertEquals("一般日租", text(activity, R.id.sel_proj));
		tap(activity.findViewById(R.id.sel_proj));
		// The plan dialog holds a single choice, and picking it keeps the default plan.
		assertEquals(Arrays.asList("一般日租"), rows());
		pickRow(0);

		tap(activity.findViewById(R.id.car_item));
		Dialog items = ShadowDialog.getLatestDialog();
		ListView list = (ListView) items.findViewById(R.id.branch_list);
		assertEquals(Arrays.asList("兒童安全座椅", "GPS 導航"), rows());
		// Clicking the row's data layout marks the second accessory as chosen. The dialog's OK
		// button then writes the choice back to the screen.
		list.getAdapter().getView(1, null, list).findViewById(R.id.data_layout).performClick();
		tap(items.findViewById(R.id.ok));
		assertEquals("GPS 導航", text(activity, R.id.car_item));

		tap(activity.findViewById(R.id.back_car_pos));
		// Row 1 of the location dialog is the second location, which the next line expects to be
		// the Taichung station.
		pickRow(1);
		assertEquals("台中站", text(activity, R.id.back_car_pos));

		tap(activity.findViewById(R.id.step_1_next));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.step_2).getVisibility());
		// The total comes from the server after step 1, so the test waits for it instead of
		// reading it at once.
		waitForText(activity, R.id.total_count, "NT $ 2000");
		assertEquals("台中站", text(activity, R.id.my_back_car_pos));
		assertEquals("GPS 導航", text(activity, R.id.my_sel_item));
		// The summary joins the pick-up date, five spaces and the default pick-up hour of 09:00.
		assertEquals(text(activity, R.id.get_car_day) + "     09:00", text(activity, R.id.my_date_1));

		tap(activity.findViewById(R.id.step_2_next));
		((EditText) activity.findViewById(R.id.user_name)).setText("陳 大文");
		((EditText) activity.findViewById(R.id.user_tel)).setText("0955123456");
		((EditText) activity.findViewById(R.id.user_mail)).setText("chen.dawen@example.com");
		tap(activity.findViewById(R.id.step_3_next));
		// The screen closes only after the thank-you alert's OK button is tapped, which the next
		// assertion relies on.
		confirm("已收到您的預約資料，客服專員將儘快與您聯繫，謝謝！", OK);
		assertTrue(activity.isFinishing());

		List<CarApi.Order> orders = CarApi.orders();
		// New orders are appended, so the last one in the list is the one this booking made.
		CarApi.Order order = orders.get(orders.size() - 1);
		assertEquals("陳 大文", order.guestName);
		assertEquals("chen.dawen@example.com", order.guestEmail);
		assertEquals("reserved", order.state);
		// The stored order holds ids for the accessory and the two locations, not the names shown
		// on screen.
		assertEquals("7", order.devices);
		assertEquals("L1", order.location);
		assertEquals("L2", order.returnLocation);
		assertEquals(2000, order.price);
	}

	/** An empty name is asked for again; a sold-out model is refused by the server. */
	@Test
	public void guestFormChecksAndSoldOutModel() throws Exception {
		CarRentActivity activity = open();
		// The defaults are used as they are, because this test only needs to reach the contact
		// form.
		tap(activity.findViewById(R.id.step_1_next));
		waitFor("the total", () -> text(activity, R.id.total_count).startsWith("NT $"));
		tap(activity.findViewById(R.id.step_2_next));
		((EditText) activity.findViewById(R.id.user_tel)).setText("0955123456");
		((EditText) activity.findViewById(R.id.user_mail)).setText("chen@example.com");
		tap(activity.findViewById(R.id.step_3_next));
		// A missing name is caught on the device: the empty-data alert appears and the order count
		// taken next is the baseline for the server check.
		assertNotNull(alert(activity.getString(R.string.empty_data)));
		int before = CarApi.orders().size();

		// Sets the default model's fleet at the default location to zero cars, so the server
		// refuses the booking. The finally block puts the fleet back to 2 even if the wait fails.
		CarApi.setData("car.fleet.L1.M1", "0");
		try {
			((EditText) activity.findViewById(R.id.user_name)).setText("陳大文");
			tap(activity.findViewById(R.id.step_3_next));
			waitForAlert("此時段該車型已無空車，請選擇其他時段或車型");
		} finally {
			CarApi.setData("car.fleet.L1.M1", "2");
		}
		// After the refusal the screen stays open and no order is added.
		assertFalse(activity.isFinishing());
		assertEquals(before, CarApi.orders().size());
	}

	/** The rent screen opened while the server's booking window runs from first to last. */
	private static CarRentActivity openWithBookingWindow(String first, String last) throws Exception {
		// The screen must read these window dates while it starts. Waiting for the return hour
		// inside the try keeps the dates set until loading is done; the finally block then clears
		// them for later tests.
		CarApi.setData("car.window.first_date", first);
		CarApi.setData("car.window.last_date", last);
		try {
			CarRentActivity activity = Robolectric.buildActivity(CarRentActivity.class).setup().get();
			waitForText(activity, R.id.back_car_hour, "10:00");
			return activity;
		} finally {
			CarApi.setData("car.window.first_date", null);
			CarApi.setData("car.window.last_date", null);
		}
	}

	/**
	 * Dates roll over months and years: the last slot of New Year's Eve returns on 1 January, and
	 * a December window lets the return fall in the next January.
	 */
	@Test
	public void returnDatesRollOverTheYear() throws Exception {
		// A window of one day fixes the pick-up date to New Year's Eve of 2099.
		CarRentActivity activity = openWithBookingWindow("2099/12/31", "2099/12/31");
		assertEquals("2099/12/31", text(activity, R.id.get_car_day));

		tap(activity.findViewById(R.id.get_car_hour));
		// Row 9 of the pick-up hour dialog is 18:00. Choosing it pushes the return to 09:00 on the
		// next day, which rolls over into January 2100.
		pickRow(9);
		assertEquals("18:00", text(activity, R.id.get_car_hour));
		assertEquals("2100/01/01", text(activity, R.id.back_car_day));
		assertEquals("09:00", text(activity, R.id.back_car_hour));

		tap(activity.findViewById(R.id.back_car_day));
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		DatePicker date = (DatePicker) shadowOf(picker).getView();
		// DatePicker months start at zero, so month 0 with day 20 is 20 January 2100.
		date.updateDate(2100, 0, 20);
		// The date dialog applies the chosen date through its neutral button.
		tap(picker.getButton(DialogInterface.BUTTON_NEUTRAL));
		assertEquals("2100/01/20", text(activity, R.id.back_car_day));
		// Moving the return date later leaves the pick-up date where it was.
		assertEquals("2099/12/31", text(activity, R.id.get_car_day));
	}

	/** A pick-up on 31 January before a 1 February return leaves the return date alone. */
	@Test
	public void pickUpOnTheLastDayOfAMonthKeepsTheReturnDate() throws Exception {
		CarRentActivity activity = openWithBookingWindow("2100/01/01", "2100/01/31");
		// Sets the return to 1 February first (month 1 in DatePicker terms), then moves the
		// pick-up to 31 January (month 0). The return is still after the pick-up, so it must not
		// move.
		tap(activity.findViewById(R.id.back_car_day));
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(picker).getView()).updateDate(2100, 1, 1);
		tap(picker.getButton(DialogInterface.BUTTON_NEUTRAL));
		tap(activity.findViewById(R.id.get_car_day));
		picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(picker).getView()).updateDate(2100, 0, 31);
		tap(picker.getButton(DialogInterface.BUTTON_NEUTRAL));
		assertEquals("2100/01/31", text(activity, R.id.get_car_day));
		assertEquals("2100/02/01", text(activity, R.id.back_car_day));
	}
}
