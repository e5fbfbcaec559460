/*
 * Shows a month calendar with left and right buttons to change month, and toasts the tapped date.
 * A tip image is chosen from cycle phases worked out from the stored cycle length, period length
 * and last start time. onCreate computes every phase start once, as millisecond offsets from the
 * stored start. setTips then places a given time inside those phases.
 */
package tw.dorlenor.com.a78;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tw.dorlenor.com.a78.tool.GirlUtility;
import tw.dorlenor.com.a78.view.CalendarView;

public class GirlCalendarActivity extends Activity {
	private RelativeLayout mTipsLayout;
	private ImageView calendarLeft;
	private TextView calendarCenter;
	private ImageView calendarRight;
	private CalendarView calendar;
	private SimpleDateFormat format;
	private RelativeLayout mBack;
	private ImageView tips;

	private int mMCPeriod=0;
	private int mMCDays=0;
	private long mCurMCStart;
	private static final long KEYPERIOD =7;
	private static final long GOLDENPERIOD =7;
	private static final long RELAXPERIOD =7;
	/**
	 * 24 × 60 × 60 × 1000 milliseconds, one day.
	 */
	private static final long DAY_MS =86400000l;
	private Calendar mCurCal;
	private long mCurKeyDay;
	private long mCurOvulatoryTime;
	private long mCurGoldenPeriodStart;
	private long mCurRelaxPeriodStart;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_girl_calendar);
		format = new SimpleDateFormat("yyyy-MM-dd");
		calendar = (CalendarView) findViewById(R.id.calendar);
		// Single-date mode, so the item click takes the else branch and toasts downDate.
		calendar.setSelectMore(false);
		calendarLeft = (ImageView) findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarRight = (ImageView) findViewById(R.id.calendarRight);
		tips = (ImageView) findViewById(R.id.tip_info);
		mTipsLayout = (RelativeLayout) findViewById(R.id.tip_layout);
		

		mBack = (RelativeLayout) findViewById(R.id.btn_back);

		mCurCal = Calendar.getInstance();
		
		mCurCal.setTimeInMillis(System.currentTimeMillis());
		
		calendar.setCalendarData(mCurCal.getTime());

		// The calendar returns a hyphen-separated string whose first two parts are the year and
		// month. They are shown with the 年 and 月 suffixes.
		String[] ya = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(new StringBuilder(String.valueOf(ya[0]))
				.append("年").append(ya[1]).append("月")
				.toString());
		calendarLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] ya = calendar.clickLeftMonth().split("-");
				calendarCenter.setText(new StringBuilder(String
						.valueOf(ya[0])).append("年").append(ya[1])
						.append("月").toString());
			}
		});
		calendarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] ya = calendar.clickRightMonth().split("-");
				calendarCenter.setText(new StringBuilder(String
						.valueOf(ya[0])).append("年").append(ya[1])
						.append("月").toString());
			}
		});
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate,
					Date downDate) {
				if (calendar.isSelectMore()) {
					Toast.makeText(
							getApplicationContext(),
							new StringBuilder(format
									.format(selectedStartDate)).append("到")
									.append(format.format(selectedEndDate))
									.toString(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							format.format(downDate), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				finish();
				// Called right after finish so the closing uses the slide-right animations.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				
			}
		});
		
		mMCPeriod = GirlUtility.getPeriod(this);
		 mMCDays = GirlUtility.getMCDays(this);
		mCurMCStart = GirlUtility.getStartTime(this);
		
		 mCurKeyDay = mCurMCStart - KEYPERIOD *DAY_MS;
		 // Reduces to start minus 14 days. With a 28-day cycle: start − 28 days + 14 days = start
		 // − 14 days.
		 mCurOvulatoryTime = mCurMCStart -mMCPeriod*DAY_MS + (mMCPeriod-14)*DAY_MS;
		 // Golden period starts 7 days before ovulation (start − 21 days for the example). The
		 // relax period starts one day after ovulation (start − 13 days). The key day is start − 7
		 // days.
		 mCurGoldenPeriodStart = mCurOvulatoryTime - GOLDENPERIOD *DAY_MS;
		 mCurRelaxPeriodStart = mCurOvulatoryTime +DAY_MS ;
		
		setTips(System.currentTimeMillis());
	}


	/**
	 * Checks the phases in a fixed order, and the first match wins: period, golden, relax, then
	 * key. For each, whole days since that phase's start are taken modulo mMCPeriod, which must be
	 * non-zero. Example: cycle 28, period 5, time = start + 30 days gives 30 % 28 = 2, which is
	 * below 5, so day_16 is shown.
	 */
	void setTips(long time){
		long theDay =  time;
		// Times at or before the stored start never match the period branch, since theDay must be
		// strictly later.
		if(theDay > mCurMCStart && (((theDay - mCurMCStart)/DAY_MS)%mMCPeriod)>=0 && (((theDay - mCurMCStart)/DAY_MS)%mMCPeriod)< mMCDays){
			tips.setImageResource(R.drawable.day_16);
			tips.setVisibility(View.VISIBLE);

		}else if(theDay > mCurGoldenPeriodStart && (((theDay - mCurGoldenPeriodStart)/DAY_MS)%mMCPeriod)>=0 && (((theDay - mCurGoldenPeriodStart)/DAY_MS)%mMCPeriod)< GOLDENPERIOD){
			tips.setImageResource(R.drawable.day_18);
			tips.setVisibility(View.VISIBLE);

		}else if(theDay > mCurRelaxPeriodStart && (((theDay - mCurRelaxPeriodStart)/DAY_MS)%mMCPeriod)>=0 && (((theDay - mCurRelaxPeriodStart)/DAY_MS)%mMCPeriod)< RELAXPERIOD){
			tips.setImageResource(R.drawable.day_19);
			tips.setVisibility(View.VISIBLE);

		}else if(theDay >= mCurKeyDay && (((theDay - mCurKeyDay)/DAY_MS)%mMCPeriod)>=0 && (((theDay - mCurKeyDay)/DAY_MS)%mMCPeriod)< KEYPERIOD){
			tips.setImageResource(R.drawable.day_17);
			tips.setVisibility(View.VISIBLE);

		}else{
			tips.setVisibility(View.VISIBLE);
		}
	}
	
}
