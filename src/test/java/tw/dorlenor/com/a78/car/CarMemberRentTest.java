/*
 * Tests the member rental, CarRentMemberActivity, and its card payment through the TrustPayGateway
 * stub. open() logs in the seed member and waits until the default plan's locations, models and
 * times have loaded. toStep3 passes the stock check and the total to reach the points step. A test
 * then sets the gateway's outcome, places the order, fills the card dialog and checks the stub's
 * order, member points and recorded payment. The seed member has 8 points, each worth NT$100 off,
 * and at most 5 can be used.
 */
package tw.dorlenor.com.a78.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stub.CarApi;
import stub.TrustPayGateway;
import tw.dorlenor.com.a78.CarOrderInfoActivity;
import tw.dorlenor.com.a78.CarPointGuide;
import tw.dorlenor.com.a78.CarRentMemberActivity;
import tw.dorlenor.com.a78.R;

/** The member rental (opened after login or by the member panel's "rent") and its card payment. */
public class CarMemberRentTest extends CarTestCase {

	/**
	 * Waits for all four fields, since the plan, locations, hours and accessories load separately.
	 */
	private CarRentMemberActivity open() throws Exception {
		loginAsSeedMember();
		CarRentMemberActivity activity = Robolectric.buildActivity(CarRentMemberActivity.class).setup().get();
		waitFor("the plan, locations and models", () -> text(activity, R.id.get_car_type).equals("小型車")
				&& text(activity, R.id.get_car_pos).equals("台北站") && text(activity, R.id.back_car_hour).equals("10:00")
				&& text(activity, R.id.car_item).equals("請選擇配件"));
		return activity;
	}

	/** Stock checked, total shown, points taken to step 3, the order placed. */
	private void toStep3(CarRentMemberActivity activity) throws Exception {
		tap(activity.findViewById(R.id.step_1_next));
		waitFor("step 2", () -> activity.findViewById(R.id.step_2).getVisibility() == View.VISIBLE
				&& text(activity, R.id.total_count).startsWith("NT $"));
		tap(activity.findViewById(R.id.step_2_next));
		waitFor("the points", () -> text(activity, R.id.your_point).equals("您的紅利點數有8點"));
	}

	/**
	 * Waits for the latest dialog to be the showing card dialog, identified by its pay button.
	 */
	private static Dialog payDialog() throws Exception {
		waitFor("the card dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.buttonPay) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Enters card 4111 1111 1111 1111 with year position 1 and month position 2, then pays.
	 */
	private static void payByCard(Dialog pay) {
		((EditText) pay.findViewById(R.id.editTextCredit1)).setText("4111");
		((EditText) pay.findViewById(R.id.editTextCredit2)).setText("1111");
		((EditText) pay.findViewById(R.id.editTextCredit3)).setText("1111");
		((EditText) pay.findViewById(R.id.editTextCredit4)).setText("1111");
		((Spinner) pay.findViewById(R.id.spinnerYear)).setSelection(1);
		((Spinner) pay.findViewById(R.id.spinnerMonth)).setSelection(2);
		tap(pay.findViewById(R.id.buttonPay));
	}

	/**
	 * Builds the expiry the gateway should receive as two-digit year then month 03, with the year
	 * one past the current year. %02d pads, so a year value of 7 gives "0703". This matches only
	 * if spinner positions 1 and 2 mean next year and March.
	 */
	private static String expiry() {
		return String.format("%02d03", (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100);
	}

	/**
	 * The stub appends orders, so the last entry is the newest.
	 */
	private static CarApi.Order lastOrder() {
		List<CarApi.Order> orders = CarApi.orders();
		return orders.get(orders.size() - 1);
	}

	/** The member plan (its own locations and models), 2 points off, the card approved: paid. */
	@Test
	public void memberRentsAndPaysByCard() throws Exception {
		CarRentMemberActivity activity = open();
		tap(activity.findViewById(R.id.sel_proj));
		assertEquals(Arrays.asList("一般日租", "會員優惠專案"), rows());
		// Row 1 is the member plan, which brings its own locations and models.
		pickRow(1);
		waitFor("the plan's locations and models", () -> text(activity, R.id.get_car_pos).equals("台中站")
				&& text(activity, R.id.get_car_type).equals("休旅車"));
		tap(activity.findViewById(R.id.get_car_pos));
		assertEquals(Arrays.asList("台中站", "高雄站"), rows());
		pickRow(0);

		toStep3(activity);
		assertEquals("NT $ 2400", text(activity, R.id.rent_fee));
		((EditText) activity.findViewById(R.id.use_point_count)).setText("2");
		tap(activity.findViewById(R.id.point_use));
		waitForText(activity, R.id.pay_count, "NT $ 2200");
		assertEquals("-NT $200", text(activity, R.id.point_count));

		// Sets the outcome of the next card payment; false means no 3-D Secure page, as opposed to
		// the 3-D Secure test.
		TrustPayGateway.setOutcome("00", false);
		tap(activity.findViewById(R.id.step_3_next));
		Dialog pay = payDialog();
		CarApi.Order order = lastOrder();
		// The order exists and is pending before the card is charged.
		assertEquals("pending", order.state);
		assertEquals(order.id, ((android.widget.TextView) pay.findViewById(R.id.textViewOrderNo)).getText().toString());
		assertEquals("TWD 2,200", ((android.widget.TextView) pay.findViewById(R.id.textViewTotalAmount)).getText().toString());
		payByCard(pay);
		confirm("交易成功", OK);
		assertEquals(CarOrderInfoActivity.class.getName(), nextStarted(activity));
		assertTrue(activity.isFinishing());

		order = lastOrder();
		assertEquals("paid", order.state);
		assertEquals("P2", order.product);
		assertEquals("L2", order.location);
		assertEquals(2, order.usedPoint);
		assertEquals(2200, order.price);
		// The 2 points used are taken from the balance: 8 − 2 = 6.
		assertEquals(6, CarApi.member("A123456789").points);
		TrustPayGateway.Payment payment = TrustPayGateway.payments().get(0);
		assertEquals(order.id, payment.orderNo);
		// The gateway receives the amount times 100, so 2200 becomes "220000".
		assertEquals("220000", payment.amount);
		assertEquals("4111111111111111", payment.card);
		assertEquals(expiry(), payment.expiry);
	}

	/**
	 * The gateway declines a card unless told otherwise: the order is void and no point is spent.
	 * A cancelled discount sends no points; the point field is capped by the balance and by 5.
	 * An error page in place of the gateway's answer leaves the card form open for another try.
	 */
	@Test
	public void declinedCardVoidsTheOrder() throws Exception {
		CarRentMemberActivity activity = open();
		toStep3(activity);
		EditText points = (EditText) activity.findViewById(R.id.use_point_count);
		// Nine exceeds the balance of 8, so the field resets to 0.
		points.setText("9");
		waitForAlert("抱歉，您的紅利點數不足");
		assertEquals("0", points.getText().toString());
		// Seven is within the balance but above the cap, so it is cut to 5.
		points.setText("7");
		waitForAlert("點數使用折抵上限為5點");
		assertEquals("5", points.getText().toString());
		tap(activity.findViewById(R.id.point_use));
		// Five points take NT$500 off the default plan's 2000, giving 1500.
		waitForText(activity, R.id.pay_count, "NT $ 1500");
		tap(activity.findViewById(R.id.point_cancel));
		assertEquals("NT $ 2000", text(activity, R.id.pay_count));
		assertEquals(View.GONE, activity.findViewById(R.id.point_cancel).getVisibility());

		// The next gateway reply is an error page. After the wait, the card form is still open
		// with its main panel, so the card can be sent again.
		TrustPayGateway.answerNextWithAnErrorPage();
		tap(activity.findViewById(R.id.step_3_next));
		Dialog pay = payDialog();
		payByCard(pay);
		waitFor("the gateway's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(pay.isShowing());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.panelMain).getVisibility());
		// The second try gets the stub's default answer, a decline.
		payByCard(pay);
		confirm("刷卡驗證失敗，請重新預約！", OK);
		assertTrue(activity.isFinishing());
		CarApi.Order order = lastOrder();
		assertEquals("failed", order.state);
		// The cancelled discount leaves the failed order with no points and the full price, and
		// the balance stays 8.
		assertEquals(0, order.usedPoint);
		assertEquals(2000, order.price);
		assertEquals(8, CarApi.member("A123456789").points);
		assertEquals(TrustPayGateway.DECLINED, TrustPayGateway.payments().get(0).retCode);
	}

	/** 3-D Secure: the bank's page in the WebView hands PaRes and MD back (the page's script is driven here). */
	@Test
	public void cardVerifiedBy3DSecure() throws Exception {
		CarRentMemberActivity activity = open();
		toStep3(activity);
		TrustPayGateway.setOutcome("00", true);
		tap(activity.findViewById(R.id.step_3_next));
		Dialog pay = payDialog();
		payByCard(pay);
		WebView web = (WebView) pay.findViewById(R.id.webView3D);
		// The bank's page is loaded as data with a base URL, not from an address.
		waitFor("the bank's page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.panelWeb).getVisibility());
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("name=\"PaRes\""));

		// Reports the terminal address to the page's client as if the bank's form had posted
		// there.
		shadowOf(web).getWebViewClient().onPageStarted(web, stub.base() + "/trustpay/term", null);
		// The page's script would report the HTML through the HTMLOUT interface. Here processHTML
		// is called directly, through reflection so its access does not matter, with the bank's
		// fields wrapped in a head element.
		Object htmlOut = shadowOf(web).getJavascriptInterface("HTMLOUT");
		Method processHtml = htmlOut.getClass().getDeclaredMethod("processHTML", String.class);
		processHtml.setAccessible(true);
		processHtml.invoke(htmlOut, "<head>" + page + "</head>");
		confirm("交易成功", OK);
		assertEquals("paid", lastOrder().state);
		assertTrue(TrustPayGateway.payments().get(0).threeD);
	}

	/** A sold-out model stops at step 1 with the server's message. */
	@Test
	public void soldOutModelStaysOnStep1() throws Exception {
		CarRentMemberActivity activity = open();
		// The stub's fleet count for this location and model is set to 0. The finally block
		// restores it to 2 so later tests have stock.
		CarApi.setData("car.fleet.L1.M1", "0");
		try {
			tap(activity.findViewById(R.id.step_1_next));
			waitForAlert("此時段該車型已無空車，請選擇其他時段或車型");
		} finally {
			CarApi.setData("car.fleet.L1.M1", "2");
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.step_1).getVisibility());
		// The order step stays unreachable.
		assertFalse(activity.findViewById(R.id.step_3_next).isEnabled());
	}

	/** The points guide opens from step 3 and its OK closes it. */
	@Test
	public void pointsGuide() throws Exception {
		CarRentMemberActivity activity = open();
		toStep3(activity);
		tap(activity.findViewById(R.id.point_guide));
		assertEquals(CarPointGuide.class.getName(), nextStarted(activity));
		// nextStarted returns only the class name, so the guide is built on its own to test its
		// button.
		CarPointGuide guide = Robolectric.buildActivity(CarPointGuide.class).setup().get();
		tap(guide.findViewById(R.id.btn_ok));
		assertTrue(guide.isFinishing());
	}
}
