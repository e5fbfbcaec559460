/*
 * Collects the user's last period start and end dates plus two typed numbers for days and period,
 * checks them, and stores them through GirlUtility before opening GirlDiaryActivity. Tapping
 * either date row records which row was tapped in mSelectType and opens a DatePickerDialog. That
 * dialog's single listener checks the picked date against the current time and the start date,
 * then writes it in milliseconds into mStartTime or mEndTime. The OK button parses both text
 * fields. Only when every value is non-zero and start comes before end does it save the settings,
 * mark setup as done, store a one-entry history list and leave.
 */
package tw.dorlenor.com.a78;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.dorlenor.com.a78.object.MCObject;
import tw.dorlenor.com.a78.tool.GirlUtility;

public class GirlSettingActivity extends Activity implements View.OnClickListener {

	private static final long DAY_MS = 86400000; // 一天 = 86400000毫秒
	private TextView mStartDate, mEndDate, mDays, mPeriod;
	private EditText mDaysEdit, mPeriodEdit;
	private RelativeLayout mStartDateLayout, mEndDateLayout, mDaysLayout,
			mPeriodLayout, mBack;
	private ImageView mOk, mCancel;
	/**
	 * Id of the date row tapped last; the shared date listener reads it to decide whether a picked
	 * date is a start or an end date.
	 */
	private int mSelectType;
	/**
	 * Zero means the date has not been picked yet, and the OK check treats zero as missing.
	 */
	private long mStartTime = 0, mEndTime = 0;
	private int mMCDays = 0, mMCPeriod = 0;

	// 日期選擇對話框的初始年月日
	private int myYear, myMonth, myDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_girl_secret_setting);

		// 初始設置值
		mStartDate = (TextView) findViewById(R.id.input_start);
		mEndDate = (TextView) findViewById(R.id.input_end);
		mDays = (TextView) findViewById(R.id.input_days);
		mPeriod = (TextView) findViewById(R.id.input_period);
		mStartDateLayout = (RelativeLayout) findViewById(R.id.layout_input_start);
		mEndDateLayout = (RelativeLayout) findViewById(R.id.layout_input_end);
		mDaysLayout = (RelativeLayout) findViewById(R.id.layout_input_days);
		mPeriodLayout = (RelativeLayout) findViewById(R.id.layout_input_period);
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mOk = (ImageView) findViewById(R.id.btn_ok);
		mCancel = (ImageView) findViewById(R.id.btn_cancel);
		mDaysEdit = (EditText) findViewById(R.id.edittext_days);
		mPeriodEdit = (EditText) findViewById(R.id.edittext_period);

		mStartDateLayout.setOnClickListener(this);
		mEndDateLayout.setOnClickListener(this);
		mDaysLayout.setOnClickListener(this);
		mPeriodLayout.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mBack.setOnClickListener(this);
		// While a field has focus its placeholder label is hidden. When focus leaves an empty
		// field, the label comes back and the stored number resets to 0.
		mDaysEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (mDaysEdit.getText().length() == 0) {
						mDays.setVisibility(View.VISIBLE);
						mMCDays = 0;
					}
				} else {
					mDays.setVisibility(View.GONE);
				}
			}
		});
		mPeriodEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (mPeriodEdit.getText().length() == 0) {
						mPeriod.setVisibility(View.VISIBLE);
						mMCPeriod = 0;
					}
				} else {
					mPeriod.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Calendar c = Calendar.getInstance();
		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.btn_cancel:
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.layout_input_start:
			mSelectType = R.id.layout_input_start;
			// 得到現在的年：
			myYear = c.get(Calendar.YEAR);
			// 得到現在的月：
			myMonth = c.get(Calendar.MONTH);
			// 得到現在的日：
			myDay = c.get(Calendar.DAY_OF_MONTH);
			// The current date only seeds the picker the first time. showDialog builds a dialog
			// through onCreateDialog once per id and reuses it on later openings.
			showDialog(R.id.layout_input_start);
			break;
		case R.id.layout_input_end:
			mSelectType = R.id.layout_input_end;
			// 得到現在的年：
			myYear = c.get(Calendar.YEAR);
			// 得到現在的月：
			myMonth = c.get(Calendar.MONTH);
			// 得到現在的日：
			myDay = c.get(Calendar.DAY_OF_MONTH);
			showDialog(R.id.layout_input_end);
			break;
		case R.id.btn_ok:
			// 空白或無效的輸入視為 0，下方會提示資訊不完整
			try {
				// Both fields are parsed inside one try, so one bad field zeroes both values. For
				// example, days "5" with an empty period leaves both mMCDays and mMCPeriod at 0,
				// and the toast below appears.
				mMCDays = Integer
						.parseInt(mDaysEdit.getText().toString());
				mMCPeriod = Integer.parseInt(mPeriodEdit
						.getText().toString());
			} catch (NumberFormatException e) {
				mMCDays = 0;
				mMCPeriod = 0;
			}
			// Start must be strictly earlier than end. Each stored time keeps the clock time of
			// the moment it was picked, so a same-day start and end pass only if the end was
			// picked after the start.
			if (mStartTime >= mEndTime || mMCDays == 0 || mMCPeriod == 0
					|| mStartTime == 0 || mEndTime == 0) {
				Toast.makeText(GirlSettingActivity.this, "請輸入完整資訊", Toast.LENGTH_SHORT)
						.show();
			} else {
				GirlUtility.setGirlData(GirlSettingActivity.this, mStartTime,
						mEndTime, mMCDays, mMCPeriod);
				GirlUtility.setIsSetting(GirlSettingActivity.this, true);
				// The history list starts with this single record of the entered start, end and
				// days, with its period left at 0.
				List<MCObject> mPassData = new ArrayList<MCObject>();
				MCObject mcObj = new MCObject();
				mcObj.startTime = mStartTime;
				mcObj.endTime = mEndTime;
				mcObj.period = 0;
				mcObj.days = mMCDays;
				mPassData.add(mcObj);
				GirlUtility.savePassData(GirlSettingActivity.this, mPassData);

				Intent intent = new Intent(GirlSettingActivity.this,
						GirlDiaryActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				// Finishing after launching the diary removes the settings screen from the back
				// stack.
				GirlSettingActivity.this.finish();
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than the two date rows gets a null dialog.
		Dialog dialog = null;
		switch (id) {
		case R.id.layout_input_start:
		case R.id.layout_input_end:
			dialog = new DatePickerDialog(this, myDateSetListener, myYear,
					myMonth, myDay);
			break;
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener myDateSetListener = // 日期選擇完成的監聽器
			new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, so a picker month of 0 is shown as 1.
					String date = (new StringBuilder().append(year)
							.append("/").append(monthOfYear + 1)
							.append("/").append(dayOfMonth)).toString();
					Calendar c = Calendar.getInstance();
					// set changes only the year, month and day, so the hour, minute and
					// millisecond of the current moment remain. Picking today therefore gives a
					// time at or just before now, which passes the start check.
					c.set(year, monthOfYear, dayOfMonth);
					switch (mSelectType) {
					case R.id.layout_input_start:
						if (c.getTimeInMillis() <= System.currentTimeMillis()) {
							mStartTime = c.getTimeInMillis();
							mStartDate.setText(date);
						} else {
							Toast.makeText(GirlSettingActivity.this, "請輸入正確月經開始時間", Toast.LENGTH_SHORT).show();
						}
						break;
					case R.id.layout_input_end:
						// When no start has been picked, mStartTime is 0, so only the future-date
						// test can reject the end date.
						if (c.getTimeInMillis() > System.currentTimeMillis() || c.getTimeInMillis() < mStartTime) {
							Toast.makeText(GirlSettingActivity.this, "請輸入正確月經結束時間", Toast.LENGTH_SHORT).show();
						} else {
							mEndTime = c.getTimeInMillis();
							mEndDate.setText(date);
						}
						break;
					}
				}
			};
}
