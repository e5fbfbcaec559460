/*
 * Tests the period diary, which keeps its settings and records on the device through GirlUtility.
 * setUp(ago) writes both a setting and one past record before any screen is built, because the
 * screens read them on creation. pickDate() drives whichever DatePickerDialog a click just opened.
 * Expected dates are worked out from Calendar.getInstance(), so every check is relative to today.
 * The tests chain setup, diary, calendar and record screens, and check each change in the values
 * GirlUtility returns.
 */
package tw.dorlenor.com.a78.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tw.dorlenor.com.a78.AppTestCase;
import tw.dorlenor.com.a78.GirlActivity;
import tw.dorlenor.com.a78.GirlCalendarActivity;
import tw.dorlenor.com.a78.GirlDiaryActivity;
import tw.dorlenor.com.a78.GirlRecordActivity;
import tw.dorlenor.com.a78.GirlSettingActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.object.MCObject;
import tw.dorlenor.com.a78.tool.GirlUtility;
import tw.dorlenor.com.a78.view.CalendarView;

/** Module 27, the period diary: everything stays on the device. */
public class GirlDiaryTest extends AppTestCase {

	/**
	 * Whole days are added in milliseconds, so results keep the time of day of the start.
	 */
	private static final long DAY_MS = 86400000L;

	private Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	private static Calendar daysAgo(int days) {
		// Keeps the current time of day, so a date picked from it lands on today's clock time.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c;
	}

	/** A diary set up with one period that started `ago` days ago and lasted 5 days, cycle 28. */
	private void setUp(int ago) {
		long start = daysAgo(ago).getTimeInMillis();
		// The arguments are start, end, days (5) and period (28). The record saved below must
		// agree with them.
		GirlUtility.setGirlData(ctx(), start, start + 5 * DAY_MS, 5, 28);
		GirlUtility.setIsSetting(ctx(), true);
		List<MCObject> list = new ArrayList<MCObject>();
		MCObject obj = new MCObject();
		obj.startTime = start;
		obj.endTime = start + 5 * DAY_MS;
		obj.days = 5;
		list.add(obj);
		GirlUtility.savePassData(ctx(), list);
	}

	private static void pickDate(Calendar c) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Confirming posts the date listener's work. Idling runs it before the test reads the
		// result.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void firstTimeSetupSavesTheLastPeriodAndOpensTheDiary() {
		Activity start = Robolectric.buildActivity(GirlActivity.class).setup().get();
		start.findViewById(R.id.btn_start).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(GirlSettingActivity.class.getName(), next.getComponent().getClassName());

		Activity setting = Robolectric.buildActivity(GirlSettingActivity.class, next).setup().get();
		setting.findViewById(R.id.layout_input_start).performClick();
		// Start 12 days ago and end 7 days ago make a five-day period.
		pickDate(daysAgo(12));
		setting.findViewById(R.id.layout_input_end).performClick();
		pickDate(daysAgo(7));
		// The label uses year/month/day without zero padding.
		assertEquals(new SimpleDateFormat("yyyy/M/d").format(daysAgo(12).getTime()), text(setting, R.id.input_start));
		((EditText) setting.findViewById(R.id.edittext_days)).setText("5");
		((EditText) setting.findViewById(R.id.edittext_period)).setText("30");
		setting.findViewById(R.id.btn_ok).performClick();

		assertTrue(GirlUtility.isSetting(ctx()));
		// Each of these is read back from storage, so they show the setup was saved and not only
		// shown.
		assertEquals(30, GirlUtility.getPeriod(ctx()));
		assertEquals(1, GirlUtility.getPassData(ctx()).size());
		assertEquals(GirlDiaryActivity.class.getName(),
				shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void setupLeftIncompleteIsNotSaved() {
		Activity setting = Robolectric.buildActivity(GirlSettingActivity.class).setup().get();
		setting.findViewById(R.id.layout_input_start).performClick();
		pickDate(daysAgo(3));
		// Only the start is given; end, days and period are still empty.
		setting.findViewById(R.id.btn_ok).performClick();
		assertEquals("請輸入完整資訊", ShadowToast.getTextOfLatestToast());
		assertFalse(GirlUtility.isSetting(ctx()));
		assertNull(shadowOf(setting).getNextStartedActivity());
	}

	@Test
	public void diaryShowsTheDaysLeftAndStartsAndEndsAPeriod() {
		setUp(10);
		Activity diary = Robolectric.buildActivity(GirlDiaryActivity.class).setup().get();
		// 18 days less the moments since the start, truncated.
		assertEquals("17天剩餘", text(diary, R.id.mc_day));
		Calendar next = Calendar.getInstance();
		// The next start is the stored start plus the 28-day cycle, shown as zero-padded month and
		// day.
		next.setTimeInMillis(GirlUtility.getStartTime(ctx()) + 28 * DAY_MS);
		assertEquals(String.format("%02d月%02d日", next.get(Calendar.MONTH) + 1, next.get(Calendar.DAY_OF_MONTH)),
				text(diary, R.id.mc_date_next));

		diary.findViewById(R.id.btn_mc_end).performClick();
		// Yesterday becomes a new start, so today is the second period day. Its period is 10 − 1 =
		// 9 days after the last start.
		pickDate(daysAgo(1));
		assertEquals("第2經期日", text(diary, R.id.mc_day));
		assertTrue(diary.findViewById(R.id.btn_mc_end).isSelected());
		assertTrue(GirlUtility.isStart(ctx()));
		List<MCObject> pass = GirlUtility.getPassData(ctx());
		assertEquals(2, pass.size());
		assertEquals(9, pass.get(1).period);

		diary.findViewById(R.id.btn_mc_end).performClick();
		// Ending today, a day after yesterday's start, gives days = 1 and resets the day counter
		// to 0.
		pickDate(Calendar.getInstance());
		assertFalse(diary.findViewById(R.id.btn_mc_end).isSelected());
		assertEquals(0, GirlUtility.getCurrentDay(ctx()));
		assertEquals(1, GirlUtility.getPassData(ctx()).get(1).days);
	}

	@Test
	public void aStartBeforeThePreviousEndIsRefused() {
		// The stored period began 3 days ago and runs 5 days, so it ends 2 days from now.
		setUp(3);
		Activity diary = Robolectric.buildActivity(GirlDiaryActivity.class).setup().get();
		diary.findViewById(R.id.btn_mc_end).performClick();
		// Four days ago lies before that end, so no second record is added.
		pickDate(daysAgo(4));
		assertEquals("開始時間有誤，請重新輸入", ShadowToast.getTextOfLatestToast());
		assertEquals(1, GirlUtility.getPassData(ctx()).size());
	}

	@Test
	public void calendarMarksThePhasesAndShowsATappedDate() {
		setUp(2);
		Calendar pre = daysAgo(2); // the last start, picked in the evening
		pre.set(Calendar.HOUR_OF_DAY, 20);
		// Only the setting gets the evening time. The saved record keeps the time setUp used.
		GirlUtility.setGirlData(ctx(), pre.getTimeInMillis(), pre.getTimeInMillis() + 5 * DAY_MS, 5, 28);
		Activity cal = Robolectric.buildActivity(GirlCalendarActivity.class).setup().get();
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(cal, R.id.calendarCenter));

		cal.findViewById(R.id.calendarRight).performClick();
		Calendar nextMonth = (Calendar) now.clone();
		nextMonth.set(Calendar.DAY_OF_MONTH, 1);
		// Day 1 makes the expected month a fixed first day. The loop below compares the target
		// date against it.
		nextMonth.add(Calendar.MONTH, 1);
		assertEquals(nextMonth.get(Calendar.YEAR) + "年" + (nextMonth.get(Calendar.MONTH) + 1) + "月",
				text(cal, R.id.calendarCenter));

		// The predicted start, 28 days after the last one, is a period day from its first day.
		pre.add(Calendar.DAY_OF_MONTH, 28);
		CalendarView view = (CalendarView) cal.findViewById(R.id.calendar);
		// Only the month field is compared. The target is about four weeks ahead, so the year
		// cannot differ.
		while (pre.get(Calendar.MONTH) != nextMonth.get(Calendar.MONTH)) {
			// A target before the first of the shown month goes left; otherwise it goes right.
			// nextMonth follows the display.
			cal.findViewById(pre.before(nextMonth) ? R.id.calendarLeft : R.id.calendarRight).performClick();
			nextMonth.add(Calendar.MONTH, pre.before(nextMonth) ? -1 : 1);
		}
		TextView cell = view.getDayCell(pre.get(Calendar.DAY_OF_MONTH));
		// The predicted start is marked as a period day even though the last start was late in the
		// day.
		assertEquals(CalendarView.PHASE_MC, cell.getTag());
		cell.performClick();
		// Tapping a day shows its date as year-month-day.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(pre.getTime()), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordsListPastAndPredictedPeriodsEditAndClear() {
		// The record starts 40 days ago, so a second start 30 days later is still in the past.
		setUp(40);
		Activity diary = Robolectric.buildActivity(GirlDiaryActivity.class).setup().get();
		// A second period 30 days after the first: the average cycle becomes 30.
		List<MCObject> pass = GirlUtility.getPassData(ctx());
		MCObject second = new MCObject();
		second.startTime = pass.get(0).startTime + 30 * DAY_MS;
		// Recorded at different clock times, 14:00 and 30 days later 01:00: still a 30-day period.
		Calendar clock = Calendar.getInstance();
		clock.setTimeInMillis(pass.get(0).startTime);
		clock.set(Calendar.HOUR_OF_DAY, 14);
		pass.get(0).startTime = clock.getTimeInMillis();
		// 14:00 minus 13 hours is 01:00 on the thirtieth day. Truncated milliseconds would give
		// (720 − 13) / 24 = 29.46, so 29 days, but the expected period stays 30.
		second.startTime = pass.get(0).startTime + 30 * DAY_MS - 13 * 3600000L;
		second.period = 30;
		second.days = 5;
		pass.add(second);
		GirlUtility.savePassData(ctx(), pass);

		GirlRecordActivity rec = Robolectric.buildActivity(GirlRecordActivity.class).setup().get();
		ListView list = (ListView) rec.findViewById(R.id.data_list);
		// Both records are listed, and the averages are 30 for the cycle and 5 for the days.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("30", text(rec, R.id.avg_period));
		assertEquals("5", text(rec, R.id.avg_days));

		rec.findViewById(R.id.btn_pre).performClick();
		List<MCObject> pre = GirlUtility.getPreData(ctx());
		assertEquals(pre.size(), list.getAdapter().getCount());
		// The first prediction is the latest start plus the 30-day average.
		assertEquals(second.startTime + 30 * DAY_MS, pre.get(0).startTime);
		// On the predicted tab a tap edits nothing.
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(list).performItemClick(0);
		// No new dialog appears, so predicted rows cannot be edited.
		assertEquals(before, ShadowDialog.getLatestDialog());

		rec.findViewById(R.id.btn_pass).performClick();
		shadowOf(list).performItemClick(1);
		Dialog edit = ShadowDialog.getLatestDialog();
		android.widget.DatePicker picker = (android.widget.DatePicker) edit.findViewById(R.id.datepicker);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(second.startTime + 6 * DAY_MS);
		picker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
		edit.findViewById(R.id.save).performClick();
		// The end at start + 6 days counts both ends: 6 + 1 = 7 days. The days average becomes (5
		// + 7) / 2 = 6, and the period is untouched.
		assertEquals(7, GirlUtility.getPassData(ctx()).get(1).days);
		assertEquals("6", text(rec, R.id.avg_days));
		assertEquals(30, GirlUtility.getPassData(ctx()).get(1).period);
		assertEquals("30", text(rec, R.id.avg_period));
		// One day less on the counter sets the days.
		shadowOf(list).performItemClick(1);
		edit = ShadowDialog.getLatestDialog();
		// The counter's minus button lowers the days from 7 to 6 without a date.
		edit.findViewById(R.id.mcsub).performClick();
		edit.findViewById(R.id.save).performClick();
		assertEquals(6, GirlUtility.getPassData(ctx()).get(1).days);

		rec.findViewById(R.id.btn_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Clearing wipes both the setting and the records and sends the user back to the start
		// screen. The diary built earlier finishes too.
		assertFalse(GirlUtility.isSetting(ctx()));
		assertTrue(GirlUtility.getPassData(ctx()).isEmpty());
		assertEquals(GirlActivity.class.getName(), shadowOf(rec).getNextStartedActivity().getComponent().getClassName());
		assertTrue(diary.isFinishing());
	}

	@Test
	public void predictionsFollowTheLatestStartByTheAverageCycle() {
		setUp(60);
		List<MCObject> pass = GirlUtility.getPassData(ctx());
		long first = pass.get(0).startTime;
		// Starts at gaps of 26 and 30 days after the first. Each new record is placed from the
		// last one in the list.
		for (int gap : new int[] { 26, 30 }) {
			MCObject obj = new MCObject();
			obj.startTime = pass.get(pass.size() - 1).startTime + gap * DAY_MS;
			obj.period = gap;
			obj.days = 4;
			pass.add(obj);
		}
		GirlUtility.savePassData(ctx(), pass);
		// Average cycle (26 + 30) / 2 = 28. Days (5 + 4 + 4) / 3 = 4.33, shown as 4.
		assertEquals(28, GirlUtility.getPeriod(ctx()));
		assertEquals(4, GirlUtility.getMCDays(ctx()));
		// The latest start is 26 + 30 = 56 days after the first.
		assertEquals(first + 56 * DAY_MS, GirlUtility.getStartTime(ctx()));
		List<MCObject> pre = GirlUtility.getPreData(ctx());
		// Predictions step from the latest start by the 28-day average: 56 + 28 = 84 and 84 + 28 =
		// 112.
		assertEquals(first + 84 * DAY_MS, pre.get(0).startTime);
		assertEquals(first + 112 * DAY_MS, pre.get(1).startTime);
		assertTrue(new Date(pre.get(0).startTime).before(new Date(pre.get(1).startTime)));
	}
}
