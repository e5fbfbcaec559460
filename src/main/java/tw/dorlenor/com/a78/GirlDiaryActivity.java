/*
 * Shows a cycle-tracking screen. On creation it reads stored history, predicted starts, cycle
 * length, period length and the current start time through GirlUtility, derives the key,
 * ovulation, golden and relax dates from that start, and fills the day counter, next-start and
 * next-ovulation labels and the phase tip. The period button opens a date picker whose shared
 * myDateSetListener either records a new start (mSelectType 0) or closes the open one (mSelectType
 * 1), writing mDatas back through GirlUtility. onClick must set mSelectType, the picker date
 * fields and mIsSet before showDialog, because the listener reads them.
 */
package tw.dorlenor.com.a78;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import tw.dorlenor.com.a78.object.MCObject;
import tw.dorlenor.com.a78.tool.GirlUtility;
import tw.dorlenor.com.a78.tool.TimeComparator;

public class GirlDiaryActivity extends Activity implements View.OnClickListener {

	/**
	 * Window lengths in days; each is multiplied by DAY_MS to anchor a window and also bounds the
	 * modulo test in setTips.
	 */
	private static final long GOLDENPERIOD = 7;
	private static final long RELAXPERIOD = 7;
	private static final long KEYPERIOD = 7;
	private static final long SHIFT_MS = 0;
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy only while it
	 * still points at this one, so a newer instance keeps its handle when an older one is
	 * destroyed.
	 */
	public static GirlDiaryActivity mGirlDiaryActivity = null;
	/**
	 * Milliseconds per day; every day count here comes from integer division by it, so partial
	 * days are dropped.
	 */
	private static final long DAY_MS = 86400000;

	private RelativeLayout mBack;
	private RelativeLayout mTipLayout1;
	private RelativeLayout mTipLayout2;
	private RelativeLayout mOpenLayout;
	private ScrollView mScrollView;

	private ImageView mTips;
	private ImageView mTips2;
	private ImageView mMCBtn;
	private ImageView mRecord;
	private ImageView mCalendar;
	private ImageView mShowBtn;

	private TextView mMCDay;
	private TextView mNextMC;
	private TextView mNextGet;

	/**
	 * Cycle and period lengths in days; setTips uses mMCPeriod as a modulus, so each phase repeats
	 * every mMCPeriod days.
	 */
	private int mMCPeriod = 0;
	private int mMCDays = 0;
	private long mCurMCStart;
	private long mCurKeyDay;
	private long mCurOvulatoryTime; //排卵期
	private long mCurGoldenPeriodStart; //黃金受孕日
	private long mCurRelaxPeriodStart; //放鬆休息日

	/**
	 * 0 asks for a start date and 1 for an end date; set in onClick and read by the date listener
	 * to choose its branch.
	 */
	private int mSelectType;
	private int myYear;
	private int myMonth;
	private int myDay;
	/**
	 * mDatas holds recorded cycles and is reloaded on every period-button press; mPreData holds
	 * predicted cycles and is only read, in list order.
	 */
	private List<MCObject> mDatas = new ArrayList<MCObject>();
	private List<MCObject> mPreData = new ArrayList<MCObject>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_girl_main);
		mGirlDiaryActivity = this;

		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mTipLayout1 = (RelativeLayout) findViewById(R.id.tips_layout);
		mTipLayout2 = (RelativeLayout) findViewById(R.id.tips2_layout);
		mOpenLayout = (RelativeLayout) findViewById(R.id.open_layout);
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);

		mMCBtn = (ImageView) findViewById(R.id.btn_mc_end);
		mMCDay = (TextView) findViewById(R.id.mc_day);
		mNextMC = (TextView) findViewById(R.id.mc_date_next);
		mNextGet = (TextView) findViewById(R.id.next_get_date);
		mTips = (ImageView) findViewById(R.id.tip_img);
		mTips2 = (ImageView) findViewById(R.id.tip_img_2);
		mShowBtn = (ImageView) findViewById(R.id.btn_open);

		mCalendar = (ImageView) findViewById(R.id.btn_calander);
		mRecord = (ImageView) findViewById(R.id.btn_record);

		mBack.setOnClickListener(this);
		mMCBtn.setOnClickListener(this);
		mOpenLayout.setOnClickListener(this);
		mCalendar.setOnClickListener(this);
		mRecord.setOnClickListener(this);

		mPreData = GirlUtility.getPreData(this);
		mMCPeriod = GirlUtility.getPeriod(this);
		mMCDays = GirlUtility.getMCDays(this);
		mCurMCStart = GirlUtility.getStartTime(this);
		mCurKeyDay = mCurMCStart - KEYPERIOD*DAY_MS;
		// For any mMCPeriod this equals mCurMCStart minus 14 days: with a 28-day cycle, -28 + 14 =
		// -14 days.
		mCurOvulatoryTime = mCurMCStart-mMCPeriod*DAY_MS+(mMCPeriod - 14)*DAY_MS;
		// The golden window starts GOLDENPERIOD days before ovulation, and the relax window starts
		// the day after it.
		mCurGoldenPeriodStart = mCurOvulatoryTime - GOLDENPERIOD*DAY_MS;
		mCurRelaxPeriodStart = mCurOvulatoryTime + DAY_MS;
		mDatas = GirlUtility.getPassData(this);

		long today = System.currentTimeMillis();
		// A non-zero stored current day means a start was picked and not yet closed; the counter
		// is 1-based, so 36 hours after that start shows day 2.
		if(GirlUtility.getCurrentDay(this)!=0)
		{
			mMCBtn.setSelected(true);
			int days = (int) ((today - GirlUtility.getCurrentDay(this))/DAY_MS)+1;
			mMCDay.setText("第" + days + "經期日");
		}
		else
		{
			// Without a picked start, the stored start counts as ongoing only once it has passed
			// and the start flag is set.
			if(today >= mCurMCStart && GirlUtility.isStart(this))
			{
				int days = (int) ((today - mCurMCStart)/DAY_MS)+1;
				mMCDay.setText("第" + days + "經期日");
				mMCBtn.setSelected(true);
			}
			else
			{
				mMCBtn.setSelected(false);
				// Both branches break, so the first predicted entry whose start differs from now
				// decides between days left and days late; when isStart is true neither branch
				// matches and the label keeps its layout text.
				for (int i = 0; i < mPreData.size(); i++) {
					if (today < mPreData.get(i).startTime && !GirlUtility.isStart(this)) {
						int days = (int) ((mPreData.get(i).startTime - today)/DAY_MS);
						mMCDay.setText(days+"天剩餘");
						break;
					}
					else if (today > mPreData.get(i).startTime && !GirlUtility.isStart(this)) {
						int days = (int) ((today - mPreData.get(i).startTime)/DAY_MS);
						mMCDay.setText(days+"天推遲");
						break;
					}
				}
			}
		}

		// The index of the first future predicted start also picks the ovulation i+1 cycles after
		// mCurOvulatoryTime; for example, i = 0 gives one cycle later.
		for (int i = 0; i < mPreData.size(); i++) {
			if (today < mPreData.get(i).startTime) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mPreData.get(i).startTime);
				mNextMC.setText(String.format("%02d月%02d日", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));
				cal.setTimeInMillis(mCurOvulatoryTime+(i+1)*mMCPeriod*DAY_MS);
				mNextGet.setText(String.format("%02d月%02d日", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));
				break;
			}
		}

		// Steps ahead one cycle at a time, for at most mPreData.size() steps, and overwrites
		// mNextGet with the first ovulation date still in the future.
		for (int i = 0; i < mPreData.size(); i++) {
			if (today < mCurOvulatoryTime+(i+1)*mMCPeriod*DAY_MS) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mCurOvulatoryTime+(i+1)*mMCPeriod*DAY_MS);
				mNextGet.setText(String.format("%02d月%02d日", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));
				break;
			}
		}


		setTips(System.currentTimeMillis());

		// The second tip starts collapsed; clicking open_layout toggles it together with the
		// selected state of mShowBtn.
		mShowBtn.setSelected(false);
		mTips2.setVisibility(View.GONE);

	}
	@Override
	protected void onResume() {
		super.onResume();
		mScrollView.scrollTo(0, 0);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mGirlDiaryActivity == this) mGirlDiaryActivity = null;
	}
	/**
	 * Tests the period, golden, relax and key windows in that order, each as whole days from its
	 * anchor modulo mMCPeriod; the first match sets the image pair, and no match hides both tip
	 * layouts. Example: with a 28-day cycle and a 5-day period, a time 30 days after mCurMCStart
	 * gives 30 % 28 = 2, which is under 5, so the period images show.
	 */
	void setTips(long time)
	{
		long theDay = time;
		if(theDay > mCurMCStart && 
				(theDay-mCurMCStart)/DAY_MS%mMCPeriod>=0 &&
				(theDay-mCurMCStart)/DAY_MS%mMCPeriod<mMCDays){
			//生理期
			mTips.setImageResource(R.drawable.inday_4);
			mTips2.setImageResource(R.drawable.inday_4_1);
			mTipLayout1.setVisibility(View.VISIBLE);
			mTipLayout2.setVisibility(View.VISIBLE);
		}
		else if(theDay > mCurGoldenPeriodStart && 
				(theDay-mCurGoldenPeriodStart)/DAY_MS%mMCPeriod>=0 &&
				(theDay-mCurGoldenPeriodStart)/DAY_MS%mMCPeriod<GOLDENPERIOD){
			//黃金受孕
			mTips.setImageResource(R.drawable.inday_5);
			mTips2.setImageResource(R.drawable.inday_5_1);
			mTipLayout1.setVisibility(View.VISIBLE);
			mTipLayout2.setVisibility(View.VISIBLE);


		}
		else if(theDay > mCurRelaxPeriodStart && 
				(theDay-mCurRelaxPeriodStart)/DAY_MS%mMCPeriod>=0 &&
				(theDay-mCurRelaxPeriodStart)/DAY_MS%mMCPeriod<RELAXPERIOD){
			//放鬆日
			mTips.setImageResource(R.drawable.inday_6);
			mTips2.setImageResource(R.drawable.inday_6_1);
			mTipLayout1.setVisibility(View.VISIBLE);
			mTipLayout2.setVisibility(View.VISIBLE);


		}
		else if(theDay >=mCurKeyDay&& 
				(theDay-mCurKeyDay)/DAY_MS%mMCPeriod>=0 &&
				(theDay-mCurKeyDay)/DAY_MS%mMCPeriod<KEYPERIOD){
			//關鍵期
			mTips.setImageResource(R.drawable.inday_7);
			mTips2.setImageResource(R.drawable.inday_7_1);
			mTipLayout1.setVisibility(View.VISIBLE);
			mTipLayout2.setVisibility(View.VISIBLE);


		}
		else
		{
			mTipLayout1.setVisibility(View.GONE);
			mTipLayout2.setVisibility(View.GONE);

		}

	}
	/**
	 * The first onDateSet after a button press sets this flag, so later callbacks for the same
	 * press do nothing; onClick clears it before opening a picker.
	 */
	boolean mIsSet = false;
	private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			
			if(!mIsSet)
			{
				mIsSet = true;
			String msg = String.valueOf(year)+"/"+String.valueOf(monthOfYear+1)+"/"+String.valueOf(dayOfMonth);
			Calendar c = Calendar.getInstance();
			// The Calendar keeps the current time of day, so the stored millis carry now's hours
			// and minutes.
			c.set(year, monthOfYear, dayOfMonth);
			switch (mSelectType) 
			{
			case 0:
				// A new start is accepted only if it is later than the endTime of the last entry
				// after sorting and not in the future.
				Collections.sort(mDatas, new TimeComparator(TimeComparator.ORDER_TIME_ASC));
				// When history exists, a new start must come after the latest entry's endTime and
				// not lie in the future; otherwise a toast asks for another date.
				if(mDatas.size()>0)
				{
					if(c.getTimeInMillis()>mDatas.get(mDatas.size()-1).endTime)
					{
						if(c.getTimeInMillis()>System.currentTimeMillis())
						{
							Toast.makeText(GirlDiaryActivity.this, "開始時間有誤，請重新輸入", Toast.LENGTH_SHORT).show();
						}
						else
						{

							long today = System.currentTimeMillis();
							mMCBtn.setSelected(true);
							MCObject mcObj = new MCObject();
							mcObj.startTime = c.getTimeInMillis();
							mDatas.add(mcObj);
							Collections.sort(mDatas, new TimeComparator(TimeComparator.ORDER_TIME_ASC));

							// After the re-sort, each entry's period becomes the day gap from the
							// previous start, taken from GirlRecordActivity.dayDiff; the earliest
							// entry gets 0.
							for(int i = 0;i<mDatas.size();i++)
							{
								if(i==0)mDatas.get(i).period = 0;
								else
								mDatas.get(i).period = GirlRecordActivity.dayDiff(mDatas.get(i).startTime, mDatas.get(i-1).startTime);
							}
							// Saves the list and marks this start as open, which sends later
							// launches into onCreate's day-counter branch.
							GirlUtility.savePassData(GirlDiaryActivity.this, mDatas);
							GirlUtility.setCurrentDay(GirlDiaryActivity.this, c.getTimeInMillis());
							GirlUtility.setIsStart(GirlDiaryActivity.this, true);

							// Counts whole days between the picked start and now, shown 1-based: a
							// start three days ago at the same time of day shows day 4.
							int days = (int) (Math.abs(c.getTimeInMillis()-today)/DAY_MS);
							mMCDay.setText(String.format("第%d經期日", days+1));


						}

					}
					else
					{
						Toast.makeText(GirlDiaryActivity.this, "開始時間有誤，請重新輸入", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					

					// With no history only the future check applies, and break leaves the switch
					// right after the toast.
					if(c.getTimeInMillis()>System.currentTimeMillis())
					{
						Toast.makeText(GirlDiaryActivity.this, "開始時間有誤，請重新輸入", Toast.LENGTH_SHORT).show();
						break;
					}
					long today = System.currentTimeMillis();
					mMCBtn.setSelected(true);
					MCObject mcObj = new MCObject();
					mcObj.startTime = c.getTimeInMillis();
					mDatas.add(mcObj);
					Collections.sort(mDatas, new TimeComparator(TimeComparator.ORDER_TIME_ASC));

					for(int i = 0;i<mDatas.size();i++)
					{
						if(i==0)mDatas.get(i).period = 0;
						else
						mDatas.get(i).period = GirlRecordActivity.dayDiff(mDatas.get(i).startTime, mDatas.get(i-1).startTime);
					}
					GirlUtility.savePassData(GirlDiaryActivity.this, mDatas);
					GirlUtility.setCurrentDay(GirlDiaryActivity.this, c.getTimeInMillis());
					GirlUtility.setIsStart(GirlDiaryActivity.this, true);

					int days = (int) (Math.abs(c.getTimeInMillis()-today)/DAY_MS);
					mMCDay.setText(String.format("第%d經期日", days+1));


				}


				break;
			case 1:
				// The end must fall after the open start; the record to close is found by exact
				// startTime equality with the stored current day.
				if(c.getTimeInMillis() > GirlUtility.getCurrentDay(GirlDiaryActivity.this))
				{
					
					mMCBtn.setSelected(false);
					GirlUtility.setIsStart(GirlDiaryActivity.this, false);
					long endTime = 0;
					if(mDatas.size()>0){
						for(int i = 0;i<mDatas.size();i++)
						{
							if(mDatas.get(i).startTime==GirlUtility.getCurrentDay(GirlDiaryActivity.this))
							{
								mDatas.get(i).endTime = c.getTimeInMillis();
								endTime = c.getTimeInMillis();
								// Length is whole days from start to end: a start on the 1st and
								// an end on the 6th at the same time give 5.
								mDatas.get(i).days = (int) ((mDatas.get(i).endTime-mDatas.get(i).startTime)/DAY_MS);
								GirlUtility.savePassData(GirlDiaryActivity.this, mDatas);
								GirlUtility.clearCurrentDay(GirlDiaryActivity.this);
								break;
							}
						}
						
						// Counts the days left from the end date to the first predicted start
						// after it; isStart was set to false above, so that check passes.
						for (int i = 0; i < mPreData.size(); i++) {
							if (endTime < mPreData.get(i).startTime && !GirlUtility.isStart(GirlDiaryActivity.this)) {
								int days = (int) ((mPreData.get(i).startTime - endTime)/DAY_MS);
								mMCDay.setText(days+"天剩餘");
								break;
							}
						}
					}
				}
				else
				{
					Toast.makeText(GirlDiaryActivity.this, "結束時間早於本次經期開始時間，請重新輸入", Toast.LENGTH_SHORT).show();
				}



				break;
			}

			}
		}
	};


	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog reuses the dialog it built the first time for an id, so myYear, myMonth and
		// myDay seed only the first picker of each type.
		DatePickerDialog picker = new DatePickerDialog(this, myDateSetListener, myYear, myMonth, myDay);
		switch (id) {
		case 0:     	
			picker.setTitle("經期開始");
			break;
		case 1:     	
			picker.setTitle("經期結束");
			break;
		}
		return picker;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_mc_end:
		{
			Calendar c = Calendar.getInstance();

			long today = System.currentTimeMillis();
			// Reloads the stored history for the listener to work on and re-arms mIsSet for this
			// picker.
			mDatas = GirlUtility.getPassData(this);
			mIsSet = false;

			// An unselected button asks for a start date; a selected one asks for an end date only
			// when now is later than the stored current day.
			if(!mMCBtn.isSelected())
			{
				if(today!=GirlUtility.getCurrentDay(GirlDiaryActivity.this))
				{
					mSelectType = 0;
					myYear = c.get(Calendar.YEAR);
					myMonth = c.get(Calendar.MONTH);
					myDay = c.get(Calendar.DAY_OF_MONTH);
					showDialog(mSelectType);
				}
			}
			else
			{
				if(today>GirlUtility.getCurrentDay(GirlDiaryActivity.this))
				{
					mSelectType = 1;
					myYear = c.get(Calendar.YEAR);
					myMonth = c.get(Calendar.MONTH);
					myDay = c.get(Calendar.DAY_OF_MONTH);
					showDialog(mSelectType);
				}
			}
			break;
		}
		case R.id.open_layout:
		{

			if(mShowBtn.isSelected())
			{
				mShowBtn.setSelected(false);
				mTips2.setVisibility(View.GONE);
			}
			else
			{
				mShowBtn.setSelected(true);
				mTips2.setVisibility(View.VISIBLE);
			}
			break;
		}
		case R.id.btn_calander:
		{
			Intent intentCal = new Intent(this,GirlCalendarActivity.class);
			startActivity(intentCal);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		break;
		case R.id.btn_record:
		{
			Intent intent = new Intent(this,GirlRecordActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		break;
		}

	}

}
