/*
 * Drives the hospital appointment screen and the booking screen as a member, and checks both what
 * the screens show and what each request leaves in PagesApiState. Every test builds its screen
 * from an intent made by module, then calls logIn when the screen needs a member. logOut clears
 * the stored account after each test, so every test starts logged out. An appointment goes clinic,
 * then day, then session, then reserve. A booking is first refused for missing fields and for too
 * many people, and only then sent with valid values.
 */
package tw.dorlenor.com.a78.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.PagesApiState;
import tw.dorlenor.com.a78.BookingMainActivity;
import tw.dorlenor.com.a78.HospitalActivity;
import tw.dorlenor.com.a78.R;

/** Hospital appointments (module 19) and bookings (module 16), for a logged-in member. */
public class HospitalBookingTest extends HouseTestSupport {

	/**
	 * Builds the launch intent for either screen: aid is always 78, while moid and apid pick the
	 * module, for example 19 and 119 for the hospital screen.
	 */
	private static Intent module(Class<?> screen, String moid, String apid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("aid", "78");
		intent.putExtra("moid", moid);
		intent.putExtra("apid", apid);
		intent.putExtra("title", "預約");
		return intent;
	}

	/** The member the member library logs in: stored, then announced to the screens. */
	private static void logIn(Activity screen) {
		// The phone, name and email are later expected pre-filled in the forms, and card_num is
		// expected in every recorded appointment and booking.
		AccountObject member = new AccountObject();
		member.card_num = "M0002";
		member.name = "林志明";
		member.phone = "0922333444";
		member.email = "lin@example.com";
		// The account is both stored and broadcast; the tests afterwards wait for member-only
		// views to appear before going on.
		LCRMUtility.setUserAccount(screen, member);
		Intent login = new Intent("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
		login.putExtra("account", member);
		screen.sendBroadcast(login);
	}

	/**
	 * Runs after every test so the account stored by logIn does not carry over;
	 * aMemberMakesAnAppointment relies on this when it expects the login button first.
	 */
	@After
	public void logOut() {
		LCRMUtility.setUserAccount(RuntimeEnvironment.getApplication(), null);
	}

	/**
	 * Clicks through the list's item click listener with the row's adapter position, not the row
	 * view's own click, and only after the row has appeared.
	 */
	private static void tap(ListView list, String text) throws Exception {
		waitForRow(list, text);
		View row = row(list, text);
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	@Test
	public void aMemberMakesAnAppointment() throws Exception {
		final Activity hospital = Robolectric.buildActivity(HospitalActivity.class, module(HospitalActivity.class, "19", "119")).setup().get();
		ListView list = (ListView) hospital.findViewById(R.id.hospital_list);
		tap(list, "家醫科診所");
		tap(list, "2026-12-22");
		waitForRow(list, "14:00 下午診（已掛號 0 人）");
		// One row for each of that day's three sessions.
		assertEquals(3, list.getAdapter().getCount()); // a row a session
		tap(list, "14:00 下午診（已掛號 0 人）");
		// Before logIn, a chosen session offers the login button instead of the reserve button.
		assertEquals(View.VISIBLE, hospital.findViewById(R.id.btn_login).getVisibility());
		logIn(hospital);
		// The reserve button turning visible shows that the screen has taken in the member.
		waitFor("the member", new Callable<Boolean>() {
			public Boolean call() {
				return hospital.findViewById(R.id.btn_reserve).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("0922333444", ((EditText) hospital.findViewById(R.id.edit_phone)).getText().toString());
		// The count before the click is the index at which the new appointment is expected.
		int before = PagesApiState.appointments().size();
		hospital.findViewById(R.id.btn_reserve).performClick();
		// Back on the day's sessions, the session now holds the appointment.
		waitForRow(list, "14:00 下午診（已掛號 1 人）");
		assertEquals("掛號完成，您的號碼是 1 號", ShadowToast.getTextOfLatestToast());
		Map<String, String> made = PagesApiState.appointments().get(before);
		assertEquals("M0002", made.get("card_num"));
		assertEquals("102", made.get("htid"));
		// The menu gives no cid: the clinic list's is sent.
		assertEquals("10", made.get("cid"));
		// Back steps back to the days.
		hospital.findViewById(R.id.btn_back).performClick();
		// After btn_back the list shows the days again, so the other day's row is there.
		assertNotNull(row(list, "2026-12-21"));
	}

	/** A full session refuses the next appointment. */
	@Test
	public void aFullSessionIsRefused() throws Exception {
		final Activity hospital = Robolectric.buildActivity(HospitalActivity.class, module(HospitalActivity.class, "19", "119")).setup().get();
		logIn(hospital);
		ListView list = (ListView) hospital.findViewById(R.id.hospital_list);
		tap(list, "小兒科診所");
		tap(list, "2026-12-21");
		// Three tries at the same session: the first two get numbers 1 and 2, and the third is
		// refused. Math.min(n - 1, 2) gives the count shown before each try: 0, then 1, then 2 (n
		// = 3 gives min(2, 2) = 2).
		for (int n = 1; n <= 3; n++) {
			tap(list, "09:00 上午診（已掛號 " + Math.min(n - 1, 2) + " 人）");
			hospital.findViewById(R.id.btn_reserve).performClick();
			// Final so the anonymous Callable can read it.
			final String toast = n <= 2 ? "掛號完成，您的號碼是 " + n + " 號" : "掛號失敗";
			waitFor(toast, new Callable<Boolean>() {
				public Boolean call() {
					return toast.equals(ShadowToast.getTextOfLatestToast());
				}
			});
			// A refused try leaves the count at 2, so the loop stops before waiting for a row
			// showing 3.
			if (n == 3) {
				break;
			}
			// After a success the screen is back on the sessions with the count raised to n, the
			// text the next tap looks for.
			waitForRow(list, "09:00 上午診（已掛號 " + n + " 人）");
		}
	}

	@Test
	public void aMemberBooks() throws Exception {
		final Activity booking = Robolectric.buildActivity(BookingMainActivity.class, module(BookingMainActivity.class, "16", "116")).setup().get();
		final RadioGroup items = (RadioGroup) booking.findViewById(R.id.booking_items);
		// The booking items come in after setup, so the test waits for both radio buttons before
		// logging in.
		waitFor("the items", new Callable<Boolean>() {
			public Boolean call() {
				return items.getChildCount() == 2;
			}
		});
		logIn(booking);
		waitFor("the member's data", new Callable<Boolean>() {
			public Boolean call() {
				return ((EditText) booking.findViewById(R.id.edit_name)).getText().toString().equals("林志明");
			}
		});
		assertEquals("lin@example.com", ((EditText) booking.findViewById(R.id.edit_email)).getText().toString());

		booking.findViewById(R.id.btn_send).performClick();
		// With no item, date or people filled in, the refusal toast shows on the click itself, so
		// it is checked without waiting.
		assertEquals("請選擇項目並填寫日期、人數、姓名與電話", ShadowToast.getTextOfLatestToast());

		((RadioButton) items.getChildAt(0)).performClick();
		// Today's date, so the date field never depends on a fixed day.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		((EditText) booking.findViewById(R.id.edit_date)).setText(today);
		((EditText) booking.findViewById(R.id.edit_people)).setText("6");
		// Six people is outside the 1 to 4 range that the refusal names.
		booking.findViewById(R.id.btn_send).performClick();
		waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "人數須為 1 到 4 人".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// Index where the new booking is expected, as in the appointment test.
		int before = PagesApiState.bookings().size();
		((EditText) booking.findViewById(R.id.edit_people)).setText("3");
		// Three people is in range; a sent booking finishes the screen.
		booking.findViewById(R.id.btn_send).performClick();
		waitFor("the booking", new Callable<Boolean>() {
			public Boolean call() {
				return booking.isFinishing();
			}
		});
		assertEquals("預約完成", ShadowToast.getTextOfLatestToast());
		Map<String, String> made = PagesApiState.bookings().get(before);
		// The first radio button, chosen above, is recorded as bi_id 1; cid here is 11, not the 10
		// of the hospital test.
		assertEquals("1", made.get("bi_id"));
		assertEquals("M0002", made.get("card_num"));
		assertEquals("11", made.get("cid"));
		assertTrue(((TextView) booking.findViewById(R.id.module_2_title_name)).getText().length() > 0);
	}
}
