/*
 * Shows the user's recorded menstrual cycles as a list with two tabs: past entries and predicted
 * entries, both read through GirlUtility. Adding, editing or deleting a past entry goes through a
 * dialog that changes mPassData, sorts it oldest first, sets each entry's period to the day gap
 * from the previous start, saves it back through GirlUtility, refreshes the list and redraws the
 * two averages. The adapter holds the same list object as mPassData, so sorting or changing
 * mPassData in place changes what the list shows. The averages use four scratch counters that must
 * be zero before each pass and are reset after it.
 */
package tw.dorlenor.com.a78;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import tw.dorlenor.com.a78.object.MCObject;
import tw.dorlenor.com.a78.tool.GirlUtility;
import tw.dorlenor.com.a78.tool.TimeComparator;

public class GirlRecordActivity extends Activity implements OnClickListener {

	private SimpleDateFormat format;
	private ListView mDataList;
	private DataAdapter mAdapter;
	private RelativeLayout mBtnPass, mBtnPre, mBtnBack, mBtnClear;
	private ImageView mAddMC;
	private TextView mAvgPeriod,mAvgDays;
	/**
	 * Cycle length and default bleeding days, read once in onCreate; the edit dialog's counter is
	 * capped at mMCPeriod, and mMCDays is the default length of a new entry and of the estimated
	 * end date.
	 */
	private int mMCPeriod = 0;
	private int mMCDays = 0;
	/**
	 * Times derived in onCreate from the stored start time.
	 */
	private long mCurKeyDay, mCurMCStart, mCurOvulatoryTime,mCurGoldenPeriodStart,mCurRelaxPeriodStart;
	private Dialog mSelectDialog;
	private int mSelectType;

	/**
	 * 86,400,000 ms; the product fits in an int before it is widened to long.
	 */
	private static final long DAY_MS = 24 * 60 * 60 * 1000;
	private DatePicker mDatePicker;
	private TextView mCancel, mOk,mDelete,mSave,mAdd,mSub;
	private int myYear;
	private int myMonth;
	private int myDay;
	private long mStartTime = 0;
	private long mEndTime = 0;
	private TextView mStartDate,mEndDate,mDays;
	private ImageView mClose;
	/**
	 * Past entries; passed to the adapter as a reference, so the list on screen follows changes
	 * made here.
	 */
	private List<MCObject> mPassData = new ArrayList<MCObject>();
	private List<MCObject> mPreData = new ArrayList<MCObject>();
	/**
	 * Scratch accumulators for the averages; every pass that uses them sets them back to zero at
	 * the end.
	 */
	private int mTotalDays = 0,mTotalPeriod = 0;
	private int mPeriodZero = 0,mDaysZero = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_girl_record);
		mAvgPeriod =(TextView)findViewById(R.id.avg_period);
		mAvgDays =(TextView)findViewById(R.id.avg_days);
		
		mAddMC = (ImageView)findViewById(R.id.add_mc);
		mBtnPass = (RelativeLayout) findViewById(R.id.btn_pass);
		mBtnPre = (RelativeLayout) findViewById(R.id.btn_pre);
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mBtnClear = (RelativeLayout) findViewById(R.id.btn_clear);
		mDataList = (ListView)findViewById(R.id.data_list);
		mMCPeriod = GirlUtility.getPeriod(this);
		mMCDays = GirlUtility.getMCDays(this);
		mCurMCStart = GirlUtility.getStartTime(this);
		// The key day is the calendar day before the start.
		mCurKeyDay = mCurMCStart - DAY_MS;
		// ovulation is estimated 14 days before the next cycle starts
		mCurOvulatoryTime = mCurMCStart
				- mMCPeriod * DAY_MS
				+ (mMCPeriod - 14) * DAY_MS;
		// The golden period starts 7 days before the estimated ovulation.
		mCurGoldenPeriodStart = mCurOvulatoryTime - 7 * DAY_MS;
		// The relax period begins one day after the estimated ovulation.
		mCurRelaxPeriodStart = mCurOvulatoryTime + DAY_MS;
		
		mBtnPass.setSelected(true);
		mBtnPre.setSelected(false);
		mAddMC.setOnClickListener(this);
		mBtnPass.setOnClickListener(this);
		mBtnPre.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnClear.setOnClickListener(this);
		mPassData = GirlUtility.getPassData(this);
		// Oldest first, so position 0 is the earliest entry, which the adapter treats specially.
		Collections.sort(mPassData, new TimeComparator(TimeComparator.ORDER_TIME_ASC));
		mAdapter = new DataAdapter(this);
		mAdapter.setDatas(mPassData);
		mDataList.setAdapter(mAdapter);
		format = new SimpleDateFormat("yyyy/MM/dd");
		mDataList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long item) {
				// Only past entries can be edited; the predicted tab shows mPreData.
				if (mBtnPass.isSelected()) showEditDateDialog(mPassData.get(position));
			}
		});
		// Entries with a zero value are counted apart, so they are left out of both the sum and
		// the divisor.
		for (int i = 0; i < mPassData.size(); i++) {
			if (mPassData.get(i).days == 0) {
				mDaysZero++;
			} else {
				mTotalDays += mPassData.get(i).days;
			}

			if (mPassData.get(i).period == 0) {
				mPeriodZero++;
			} else {
				mTotalPeriod += mPassData.get(i).period;
			}
		}
		// A nonzero total means at least one nonzero entry exists, so the divisor below can't be
		// zero.
		if(mTotalDays == 0){
			mAvgDays.setText("/");
		}else{
			// Integer division: days 5, 0 and 6 give a total of 11 and one zero, so 11 / (3 - 1)
			// shows 5.
			mAvgDays.setText(""+mTotalDays/(mPassData.size() - mDaysZero));
		}
		
		if(mTotalPeriod == 0){
			mAvgPeriod.setText("/");
		}else{
			mAvgPeriod.setText(""+mTotalPeriod/(mPassData.size() - mPeriodZero));
		}
		
		// Reset so the next average pass, after an edit, starts from zero.
		mTotalDays = 0;
		mTotalPeriod = 0;
		mDaysZero = 0;
		mPeriodZero = 0;
	}

	class ViewHolder {
		TextView startDate, endDate, periodDays;
		ImageView bg;
	}

	/**
	 * Binds cycle entries to rows; it reads whatever list setDatas last gave it, without copying
	 * it.
	 */
	class DataAdapter extends BaseAdapter {

		List<MCObject> mDatas = new ArrayList<MCObject>();;
		Context mContext;
		LayoutInflater mInflater;

		public DataAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(c);
		}

		public void setDatas(List<MCObject> list) {
			mDatas = list;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the views stored in its tag instead of looking them up again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_girl_record_item,
						null);
				holder = new ViewHolder();
				holder.startDate = (TextView) convertView
						.findViewById(R.id.start_date);
				holder.endDate = (TextView) convertView
						.findViewById(R.id.end_date);
				holder.periodDays = (TextView) convertView
						.findViewById(R.id.period);
				holder.bg = (ImageView) convertView.findViewById(R.id.bg);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The last row gets a different background image from all the others.
			if (position == mDatas.size() - 1) {
				holder.bg.setImageResource(R.drawable.note_5);
			} else {
				holder.bg.setImageResource(R.drawable.note_4);
			}
			Date date = new Date(mDatas.get(position).startTime);
			holder.startDate.setText(format.format(date));

			// An entry with no end time shows "/" only in the first row; in any other row its end
			// is estimated.
			if (mDatas.get(position).endTime == 0 && position == 0) {
				holder.endDate.setText("/");
			} else {
				Date date2;
				if (mDatas.get(position).endTime == 0) {
					// Estimated end: the start plus the default number of days.
					date2 = new Date(mDatas.get(position).startTime
							+ mMCDays * DAY_MS);
				} else {
					date2 = new Date(mDatas.get(position).endTime);
				}

				holder.endDate.setText(format.format(date2));
			}

			// Period 0 shows "/"; after periods are recomputed this is the first entry in the
			// sorted list.
			if (mDatas.get(position).period == 0) {
				holder.periodDays.setText("/");
			} else {
				holder.periodDays.setText(mDatas.get(position).period + "");
			}

			return convertView;
		}

	}

	/**
	 * Edits the end date of an entry; the picker starts on the entry's start date, and the picked
	 * date is saved as the end, unless the days counter was changed.
	 */
	void showEditDateDialog(final MCObject obj) {
		// One dialog is shared by the add and edit flows; its content view is replaced each time
		// it is shown.
		if (mSelectDialog == null) {
			mSelectDialog = new Dialog(this, R.style.CustomDialogTheme);
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		View mCustomDialogView = inflater.inflate(
				R.layout.view_girl_editmc_dialog, null);
		mDatePicker = (DatePicker) mCustomDialogView
				.findViewById(R.id.datepicker);
		mDelete = (TextView) mCustomDialogView.findViewById(R.id.delete);
		mSave = (TextView) mCustomDialogView.findViewById(R.id.save);
		mDays = (TextView) mCustomDialogView.findViewById(R.id.mcdays);
		mAdd = (TextView) mCustomDialogView.findViewById(R.id.mcadd);
		mSub = (TextView) mCustomDialogView.findViewById(R.id.mcsub);
		mClose = (ImageView) mCustomDialogView.findViewById(R.id.close);
		mSelectDialog.setContentView(mCustomDialogView);
		// The counter starts at the entry's stored days.
		mDays.setText(""+obj.days);
		mStartTime = obj.startTime;
		mEndTime = 0;
		mSelectDialog.show();

		// The picker is preset to the start date, so saving with nothing changed gives end equal
		// to start and days of 1.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(obj.startTime);
		mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		mClose.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mSelectDialog.dismiss();
			}
		});
		mAdd.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				int day = Integer.parseInt(mDays.getText().toString());
				// Keeps the counter no higher than the cycle length.
				if(day<mMCPeriod){
					day++;
					mDays.setText(""+day);
				}
			}
		});
		mSub.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				int day = Integer.parseInt(mDays.getText().toString());
				// Keeps the counter at 1 or more.
				if(day>1){
					day--;
					mDays.setText(""+day);
				}
			}
		});
		mDelete.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Matching uses the list's contains, so the averages below are redrawn even when
				// the entry was already gone.
				if(mPassData.contains(obj)){
					mPassData.remove(obj);
					mAdapter.setDatas(mPassData);
					Collections.sort(mPassData, new TimeComparator(TimeComparator.ORDER_TIME_ASC));
					// The first entry has no previous start, so its period is 0; each later one
					// gets the days since the previous start, for example starts on Jan 1 and Jan
					// 29 give 28.
					for(int i =0 ;i<mPassData.size();i++){
						if(i== 0){
							mPassData.get(i).period = 0;
						}else{
							mPassData.get(i).period = dayDiff(mPassData.get(i).startTime, mPassData.get(i-1).startTime);
						}
						
					}
					GirlUtility.savePassData(GirlRecordActivity.this, mPassData);
					mAdapter.notifyDataSetChanged();
				}
				// Redraws the averages from the list as it now stands, using the same rules as
				// onCreate.
				for (int i = 0; i < mPassData.size(); i++) {
					if (mPassData.get(i).days == 0) {
						mDaysZero++;
					} else {
						mTotalDays += mPassData.get(i).days;
					}

					if (mPassData.get(i).period == 0) {
						mPeriodZero++;
					} else {
						mTotalPeriod += mPassData.get(i).period;
					}
				}
				if(mTotalDays == 0){
					mAvgDays.setText("/");
				}else{
					mAvgDays.setText(""+mTotalDays/(mPassData.size() - mDaysZero));
				}
				
				if(mTotalPeriod == 0){
					mAvgPeriod.setText("/");
				}else{
					mAvgPeriod.setText(""+mTotalPeriod/(mPassData.size() - mPeriodZero));
				}
				
				mTotalDays = 0;
				mTotalPeriod = 0;
				mDaysZero = 0;
				mPeriodZero = 0;
				mSelectDialog.dismiss();
				mSelectDialog.dismiss();
			}
		});
		mSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picker months are zero-based, as Calendar expects.
				int y = mDatePicker.getYear();
				int m = mDatePicker.getMonth();
				int d = mDatePicker.getDayOfMonth();
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mStartTime);
				// Only year, month and day are replaced; the time of day stays at the start
				// time's clock time.
				cal.set(y, m, d);
				// A counter changed with + or - gives the days, and the end follows from them.
				int days = Integer.parseInt(mDays.getText().toString());
				// Changing the counter overrides the picked date: a start of Mar 3 with 6 days
				// gives Mar 3 plus 5, an end of Mar 8.
				if (days != obj.days) {
					cal.setTimeInMillis(mStartTime);
					cal.add(Calendar.DAY_OF_MONTH, days - 1);
				}
				mEndTime = cal.getTimeInMillis();
				// An end before the start is not saved; a toast is shown and the dialog stays
				// open.
				if (mEndTime >= mStartTime) {
					obj.startTime = mStartTime;
					// Inclusive count: Mar 3 to Mar 8 is a five-day gap, stored as 6 days.
					obj.days = dayDiff(mEndTime, mStartTime) + 1;
					obj.endTime = mEndTime;
					// Removed and added again so the entry appears once, then the sort puts it
					// back in date order.
					if (mPassData.contains(obj)) {
						mPassData.remove(obj);
					}
					mPassData.add(obj);
					mAdapter.setDatas(mPassData);
					Collections.sort(mPassData, new TimeComparator(TimeComparator.ORDER_TIME_ASC));
					for(int i =0 ;i<mPassData.size();i++){
						if(i== 0){
							mPassData.get(i).period = 0;
						}else{
							mPassData.get(i).period = dayDiff(mPassData.get(i).startTime, mPassData.get(i-1).startTime);
						}
						
					}
					GirlUtility.savePassData(GirlRecordActivity.this, mPassData);
					mAdapter.notifyDataSetChanged();
					
					for (int i = 0; i < mPassData.size(); i++) {
						if (mPassData.get(i).days == 0) {
							mDaysZero++;
						} else {
							mTotalDays += mPassData.get(i).days;
						}

						if (mPassData.get(i).period == 0) {
							mPeriodZero++;
						} else {
							mTotalPeriod += mPassData.get(i).period;
						}
					}
					if(mTotalDays == 0){
						mAvgDays.setText("/");
					}else{
						mAvgDays.setText(""+mTotalDays/(mPassData.size() - mDaysZero));
					}
					
					if(mTotalPeriod == 0){
						mAvgPeriod.setText("/");
					}else{
						mAvgPeriod.setText(""+mTotalPeriod/(mPassData.size() - mPeriodZero));
					}
					
					mTotalDays = 0;
					mTotalPeriod = 0;
					mDaysZero = 0;
					mPeriodZero = 0;
					mSelectDialog.dismiss();
					

				} else {
					Toast.makeText(GirlRecordActivity.this, "請輸入正確月經結束時間",
							Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

	/**
	 * Adds a past entry whose start is the picked date; its length is the default day count, and
	 * its end is left for the adapter to estimate.
	 */
	void showAddDateDialog() {
		if (mSelectDialog == null) {
			mSelectDialog = new Dialog(this, R.style.CustomDialogTheme);
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		android.view.View mCustomDialogView = inflater.inflate(
				R.layout.view_girl_addmc_dialog, null);
		mDatePicker = (DatePicker) mCustomDialogView
				.findViewById(R.id.datepicker);
		mCancel = (TextView) mCustomDialogView.findViewById(R.id.btn_cancel);
		mOk = (TextView) mCustomDialogView.findViewById(R.id.btn_add);
		mSelectDialog.setContentView(mCustomDialogView);
		mStartTime = 0;
		mEndTime = 0;
		mSelectDialog.show();
		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectDialog.dismiss();
			}

		});
		mOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int y = mDatePicker.getYear();
				int m = mDatePicker.getMonth();
				int d = mDatePicker.getDayOfMonth();
				Calendar cal = Calendar.getInstance();
				// Only the date is set, so the start keeps the current clock time of day.
				cal.set(y, m, d);
				mStartTime = cal.getTimeInMillis();
				MCObject obj = new MCObject();
				obj.startTime = mStartTime;
				// No end time is assigned here.
				obj.days = mMCDays;
				mPassData.add(obj);
				mAdapter.setDatas(mPassData);
				Collections.sort(mPassData, new TimeComparator(TimeComparator.ORDER_TIME_ASC));
				for(int i =0 ;i<mPassData.size();i++){
					if(i== 0){
						mPassData.get(i).period = 0;
					}else{
						mPassData.get(i).period = dayDiff(mPassData.get(i).startTime, mPassData.get(i-1).startTime);
					}
					
				}
				GirlUtility.savePassData(GirlRecordActivity.this, mPassData);
				mAdapter.notifyDataSetChanged();
				for (int i = 0; i < mPassData.size(); i++) {
					if (mPassData.get(i).days == 0) {
						mDaysZero++;
					} else {
						mTotalDays += mPassData.get(i).days;
					}

					if (mPassData.get(i).period == 0) {
						mPeriodZero++;
					} else {
						mTotalPeriod += mPassData.get(i).period;
					}
				}
				if(mTotalDays == 0){
					mAvgDays.setText("/");
				}else{
					mAvgDays.setText(""+mTotalDays/(mPassData.size() - mDaysZero));
				}
				
				if(mTotalPeriod == 0){
					mAvgPeriod.setText("/");
				}else{
					mAvgPeriod.setText(""+mTotalPeriod/(mPassData.size() - mPeriodZero));
				}
				
				mTotalDays = 0;
				mTotalPeriod = 0;
				mDaysZero = 0;
				mPeriodZero = 0;
				mSelectDialog.dismiss();
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Routes clicks from the add icon and the four bar buttons set up in onCreate.
		switch (v.getId()) {
		case R.id.add_mc:
			showAddDateDialog();
			
			break;
		case R.id.btn_pass:
			mBtnPass.setSelected(true);
			mBtnPre.setSelected(false);
			// Reloads the past entries from storage and makes both mPassData and the adapter point
			// to the new list, so later edits act on what is shown.
			mPassData = GirlUtility.getPassData(this);
			mAdapter.setDatas(mPassData);
			mDataList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_pre:
			mBtnPass.setSelected(false);
			mBtnPre.setSelected(true);
			// Predicted entries are shown newest first, the opposite order to the past tab.
			mPreData = GirlUtility.getPreData(this);
			Collections.sort(mPreData, new TimeComparator(TimeComparator.ORDER_TIME_DESC));
			mAdapter.setDatas(mPreData);
			mDataList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_back:
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_clear:
			new AlertDialog.Builder(GirlRecordActivity.this)
			.setTitle("注意").setMessage("請問是否清除所有資料？")
			.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears all stored data, then opens GirlActivity and closes this screen and
					// the one held in GirlDiaryActivity.mGirlDiaryActivity, if it is still open.
					GirlUtility.clearAllData(GirlRecordActivity.this);
					Intent intent = new Intent(GirlRecordActivity.this, GirlActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
					if (GirlDiaryActivity.mGirlDiaryActivity != null) {
						GirlDiaryActivity.mGirlDiaryActivity.finish();
					}
				}
			}).setNegativeButton("取消",null).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Whole calendar days between two times, whatever their clock times.
	 */
	static int dayDiff(long a, long b) {
		// Example: a = Mar 8 09:00 and b = Mar 3 22:00 give cal = Mar 8 22:00, five days after b,
		// so the result is 5; rounding absorbs days that are an hour longer or shorter.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(b);
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(a);
		cal.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		return (int) Math.abs(Math.round((double) (cal.getTimeInMillis() - b) / DAY_MS));
	}

}
