/*
 * fill repaints the 42 cells whenever the shown month changes, through setCalendarData or the left
 * and right month moves. It reads the cycle length, the period length and the last start from
 * GirlUtility, then stores each day's Date under the R.id.calendar tag, stores its phase as the
 * plain tag and colours the cell. Taps read that Date back and go to onDayClick. In select-more
 * mode onDayClick keeps a growing range in mSelectedStart and mSelectedEnd.
 */
package tw.dorlenor.com.a78.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import tw.dorlenor.com.a78.tool.GirlUtility;

/**
 * The period diary's month grid: a row of weekday names and six weeks of day cells. Each day of
 * the shown month is coloured by its phase (period, golden, relax, key; the rules of the diary's
 * tips) and tagged with it; a tap reports the day (or, in select-more mode, the range so far).
 */
public class CalendarView extends LinearLayout {

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	public static final String PHASE_NONE = "none";
	public static final String PHASE_MC = "mc";
	public static final String PHASE_GOLDEN = "golden";
	public static final String PHASE_RELAX = "relax";
	public static final String PHASE_KEY = "key";

	private static final long DAY_MS = 86400000L;
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private Calendar mMonth = Calendar.getInstance();
	/**
	 * Six weeks of seven cells cover any month: a 31-day month that starts on a Saturday uses
	 * cells 6 to 36.
	 */
	private TextView[] mCells = new TextView[42];
	private boolean mSelectMore = false;
	private Date mSelectedStart, mSelectedEnd;
	private OnItemClickListener mListener;

	public CalendarView(Context context) {
		super(context);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		LinearLayout head = new LinearLayout(getContext());
		for (String w : WEEK) {
			TextView tv = new TextView(getContext());
			tv.setText(w);
			tv.setGravity(Gravity.CENTER);
			head.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(head);
		for (int r = 0; r < 6; r++) {
			LinearLayout row = new LinearLayout(getContext());
			for (int c = 0; c < 7; c++) {
				final TextView cell = new TextView(getContext());
				cell.setGravity(Gravity.CENTER);
				cell.setPadding(0, 12, 0, 12);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onDayClick((Date) v.getTag(tw.dorlenor.com.a78.R.id.calendar));
					}
				});
				mCells[r * 7 + c] = cell;
				row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(row);
		}
		setCalendarData(new Date());
	}

	public void setSelectMore(boolean selectMore) {
		mSelectMore = selectMore;
	}

	public boolean isSelectMore() {
		return mSelectMore;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/** Shows the month of the date. */
	public void setCalendarData(Date date) {
		mMonth.setTime(date);
		// Moving to the 1st makes DAY_OF_WEEK give the weekday the month starts on, which fill and
		// getDayCell use as the cell offset.
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		fill();
	}

	public String getYearAndmonth() {
		// The month is 1-based and not zero-padded, so March shows as "<year>-3".
		return mMonth.get(Calendar.YEAR) + "-" + (mMonth.get(Calendar.MONTH) + 1);
	}

	public String clickLeftMonth() {
		mMonth.add(Calendar.MONTH, -1);
		fill();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		mMonth.add(Calendar.MONTH, 1);
		fill();
		return getYearAndmonth();
	}

	/** The cell of a day of the shown month (1-based). */
	public TextView getDayCell(int day) {
		// Sunday gives offset 0. In a month that starts on a Wednesday (offset 3), day 1 is cell 3
		// and day 10 is cell 12; day must lie within the shown month.
		int first = mMonth.get(Calendar.DAY_OF_WEEK) - 1;
		return mCells[first + day - 1];
	}

	private void onDayClick(Date day) {
		if (day == null || mListener == null) {
			return;
		}
		if (mSelectMore) {
			// A tap opens a new range when none is open, when the last range is complete, or when
			// the day is earlier than the start; any other tap closes the range. Taps on the 5th,
			// 9th and 12th report 5–5, then 5–9, then 12–12.
			if (mSelectedStart == null || mSelectedEnd != null || day.before(mSelectedStart)) {
				mSelectedStart = day;
				mSelectedEnd = null;
			} else {
				mSelectedEnd = day;
			}
			mListener.OnItemClick(mSelectedStart, mSelectedEnd == null ? mSelectedStart : mSelectedEnd, day);
		} else {
			// A single tap reports the same day as start, end and tapped day.
			mListener.OnItemClick(day, day, day);
		}
	}

	private void fill() {
		Context ctx = getContext();
		int period = GirlUtility.getPeriod(ctx);
		int mcDays = GirlUtility.getMCDays(ctx);
		long start = GirlUtility.getStartTime(ctx);
		// A start of 0 means no period has been recorded, and then every day gets PHASE_NONE.
		if (start != 0) {
			// Days, not clock times: the start counts from its day's midnight, each cell is its day's noon.
			Calendar midnight = Calendar.getInstance();
			midnight.setTimeInMillis(start);
			midnight.set(Calendar.HOUR_OF_DAY, 0);
			midnight.set(Calendar.MINUTE, 0);
			midnight.set(Calendar.SECOND, 0);
			midnight.set(Calendar.MILLISECOND, 0);
			start = midnight.getTimeInMillis();
		}
		Calendar day = (Calendar) mMonth.clone();
		int first = day.get(Calendar.DAY_OF_WEEK) - 1;
		int count = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < mCells.length; i++) {
			TextView cell = mCells[i];
			int d = i - first + 1;
			// Cells outside the month have no Date tag, so onDayClick ignores taps on them.
			if (d < 1 || d > count) {
				cell.setText("");
				cell.setTag(tw.dorlenor.com.a78.R.id.calendar, null);
				cell.setTag(PHASE_NONE);
				cell.setBackgroundColor(Color.TRANSPARENT);
				continue;
			}
			day.set(Calendar.DAY_OF_MONTH, d);
			// The noon hour keeps (t - start) / DAY_MS on the right whole day even on days that
			// daylight saving makes an hour longer or shorter.
			day.set(Calendar.HOUR_OF_DAY, 12);
			cell.setText(String.valueOf(d));
			cell.setTag(tw.dorlenor.com.a78.R.id.calendar, day.getTime());
			String phase = start == 0 ? PHASE_NONE : phase(day.getTimeInMillis(), start, period, mcDays);
			cell.setTag(phase);
			cell.setBackgroundColor(color(phase));
		}
	}

	/** The diary's tip rules (GirlCalendarActivity.setTips), first match wins. */
	private static String phase(long t, long start, int period, int mcDays) {
		// All anchors are measured back from the last start, and each phase repeats every period
		// days. Example with period 28 and mcDays 5: noon two days after the start gives 2 % 28 =
		// 2 < 5, so the day is mc. Noon 20 days before the start lies 1 day past golden (21 days
		// before), so it is golden. 30 days after the start gives 30 % 28 = 2, so it is mc again.
		long ovulatory = start - 14 * DAY_MS;
		long golden = ovulatory - 7 * DAY_MS;
		long relax = ovulatory + DAY_MS;
		long key = start - 7 * DAY_MS;
		// Each test needs t after its anchor, so days before the golden anchor fall through to
		// none.
		if (t > start && ((t - start) / DAY_MS) % period < mcDays) {
			return PHASE_MC;
		} else if (t > golden && ((t - golden) / DAY_MS) % period < 7) {
			return PHASE_GOLDEN;
		} else if (t > relax && ((t - relax) / DAY_MS) % period < 7) {
			return PHASE_RELAX;
		} else if (t >= key && ((t - key) / DAY_MS) % period < 7) {
			return PHASE_KEY;
		}
		return PHASE_NONE;
	}

	/**
	 * The key colours are opaque ARGB values; an in-month day with no phase is white, while
	 * out-of-month cells are made transparent in fill.
	 */
	private static int color(String phase) {
		if (PHASE_MC.equals(phase)) {
			return 0xFFEF9A9A;
		} else if (PHASE_GOLDEN.equals(phase)) {
			return 0xFFA5D6A7;
		} else if (PHASE_RELAX.equals(phase)) {
			return 0xFF90CAF9;
		} else if (PHASE_KEY.equals(phase)) {
			return 0xFFFFCC80;
		}
		return Color.WHITE;
	}
}
