/*
 * Drives the member's order list screen against the stub car server and checks what each order row
 * shows and how cancelling works. The seed member sees two orders: the first can be cancelled and
 * the second cannot. Cancelling goes through a confirmation dialog and then a success alert. The
 * list then reloads, and the test checks both the row and the server's order and member records. A
 * second member with no orders gets the empty layout instead of the list.
 */
package tw.dorlenor.com.a78.car;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.CarApi;
import tw.dorlenor.com.a78.CarOrderInfoActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.tool.Utility;

/** My orders (login screen's or member rental's "my orders", or after a payment) and cancelling. */
public class CarOrderTest extends CarTestCase {

	/**
	 * Builds the row from the adapter with no view to reuse, so each call shows the adapter's data
	 * at that moment; the cancel test relies on this to see the row after the reload.
	 */
	private static View row(CarOrderInfoActivity activity, int n) {
		ListView list = (ListView) activity.findViewById(R.id.order_list);
		return list.getAdapter().getView(n, null, list);
	}

	private static String field(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The member's orders; a paid one far enough ahead is cancelled and refunded, its points back. */
	@Test
	public void myOrdersAndCancel() throws Exception {
		loginAsSeedMember();
		CarOrderInfoActivity activity = Robolectric.buildActivity(CarOrderInfoActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.order_list);
		// The list fills in after a server round trip, so the test waits until the adapter holds
		// the seed member's two orders before it reads any row.
		waitFor("the orders", () -> list.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.data_layout).getVisibility());
		View first = row(activity, 0);
		assertEquals("C0000000001", field(first, R.id.order_number));
		assertEquals("一般日租", field(first, R.id.my_content));
		assertEquals("小型車", field(first, R.id.my_select_car_type));
		assertEquals("台北站", field(first, R.id.my_get_pos));
		assertEquals("GPS 導航", field(first, R.id.my_sel_item));
		assertEquals("已付款", field(first, R.id.status));
		assertEquals("3800", field(first, R.id.price));
		assertEquals(View.VISIBLE, first.findViewById(R.id.cancel).getVisibility());
		// Only the second row is checked for a hidden cancel button, which shows the button is
		// decided per order rather than for the whole list.
		assertEquals(View.GONE, row(activity, 1).findViewById(R.id.cancel).getVisibility());

		tap(first.findViewById(R.id.cancel));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		tap(ask.getButton(OK));
		waitForAlert("已成功取消訂單");
		// Polls on fresh rows, because the view built at the start still shows the old status.
		waitFor("the list again", () -> field(row(activity, 0), R.id.status).equals("已取消並退款"));
		assertEquals(View.GONE, row(activity, 0).findViewById(R.id.cancel).getVisibility());
		// The server side must agree with the screen: the stored order's state is changed, not
		// just the label.
		assertEquals("cancelled", CarApi.orders().get(0).state);
		// The points are read from the stub server's member record, not from the local value of 8
		// that the login helper stores.
		assertEquals(10, CarApi.member("A123456789").points);
	}

	/** A member with no orders gets the "no data" view. */
	@Test
	public void noOrders() throws Exception {
		// Logs in directly as a second member instead of the seed member, so the server finds no
		// orders for this login.
		Utility.carSetLoginData("B223456789", "wheel5678", "M0002");
		CarOrderInfoActivity activity = Robolectric.buildActivity(CarOrderInfoActivity.class).setup().get();
		waitFor("the empty list", () -> activity.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.data_layout).getVisibility());
	}
}
