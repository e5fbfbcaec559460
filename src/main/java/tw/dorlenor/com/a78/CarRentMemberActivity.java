/*
 * Runs a three-step member car-rental booking screen. Step one picks a plan, store, dates, times,
 * car model and accessories, step two shows the price and applies bonus points, and step three
 * submits the order and hands payment to TrustPay. Each server call is an event queued on
 * ConnectionService with mHandler as its handler. mHandler parses the XML reply, fills the shared
 * lists and selected-ID fields, and often queues the next request. mStatus (0, 1, 2) tracks which
 * step is visible. Selection dialogs load DataAdapter with a list and a type, then post that type
 * to mInfoHandler, which shows mSelectDialog.
 */
package tw.dorlenor.com.a78;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrorex.android.trustpay.TrustPay;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.CarAddOrderEvent;
import tw.dorlenor.com.a78.connection.event.CarGetAttachmentEvent;
import tw.dorlenor.com.a78.connection.event.CarGetCarTypeEvent;
import tw.dorlenor.com.a78.connection.event.CarGetLocationEvent;
import tw.dorlenor.com.a78.connection.event.CarGetPointDiscountEvent;
import tw.dorlenor.com.a78.connection.event.CarGetPointEvent;
import tw.dorlenor.com.a78.connection.event.CarGetProjectEvent;
import tw.dorlenor.com.a78.connection.event.CarGetRentTimeEvent;
import tw.dorlenor.com.a78.connection.event.CarGetStockEvent;
import tw.dorlenor.com.a78.connection.event.CarGetTotalEvent;
import tw.dorlenor.com.a78.connection.event.CarReturnPayInfo;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.object.CarItemObject;
import tw.dorlenor.com.a78.object.CarLocationObject;
import tw.dorlenor.com.a78.object.CarModeObject;
import tw.dorlenor.com.a78.object.CarProjectObject;
import tw.dorlenor.com.a78.object.CarTimeObject;
import tw.dorlenor.com.a78.tool.Utility;

/**
 * Keeps all booking state in fields that the click handler, the network handler and the inner
 * adapters read and write. The inner classes are non-static, so their listeners change these
 * fields directly.
 */
public class CarRentMemberActivity extends BaseActivity implements
		View.OnClickListener {

	private Button mBack; // 返回
	/**
	 * Step-one views. Their text is also request data: the dates and times are read back from
	 * mGetDate, mGetTime, mBackDate and mBackTime whenever a stock, total or order request is
	 * built.
	 */
	private TextView mProject, mGetPos, mGetDate, mGetTime, mBackDate,
			mBackTime, mCarType, mItem; // step1
	/**
	 * Step-two summary and price views, filled from the step-one text when the total-price reply
	 * arrives.
	 */
	private TextView mMyProject, mMyGetPos, mMyGetTime, mMyBackTime,
			mMyCarType, mMyItem, mYourPoint, mRentFee, mMyTotal, mDiscount,
			mTotalPay, mCanclePoint; // step2 Info
	/**
	 * Number of bonus points the member wants to spend. The second TextWatcher caps it, and its
	 * raw text goes with the order and into the discount arithmetic.
	 */
	private EditText mPoint; // step 2
	private Button mPointGuide, mUsePoint; // 使用紅利點數
	private Button mNext, mConfirm, mPay, mOrderInfo; // 功能按钮
	/**
	 * Shown while onCreate loads and during the stock query. The car-model, stock and total reply
	 * branches dismiss it.
	 */
	private ProgressDialog proDialog; // 讀取畫面
	/**
	 * The visible step matches mStatus: 0 shows mStep1, 1 shows mStep2, 2 shows mStep3.
	 */
	private ScrollView mStep1, mStep2, mStep3; // 流程三步驟

	/**
	 * One dialog reused for every selection list; mInfoHandler swaps its content view each time it
	 * is shown.
	 */
	private Dialog mSelectDialog; // 選擇方案/取車門店/取車時間..etc
	private DataAdapter mAdapter; // 選擇方案/取車門店/取車時間..etc
	private ItemAdapter mItemAdapter; // 選擇配件

	/**
	 * Bookable date range and hour slots from the rent-time reply. showDatePicker and every time
	 * picker read it, so the rent-time reply must arrive before those controls are used.
	 */
	private CarTimeObject mTimeObj; // 租車時間陣列

	/**
	 * Member balance as text, set from the point reply. The point watcher compares entries against
	 * it, so the balance stays "0" until step three fetches it.
	 */
	private String mMyPoint = "0"; // 會員有幾點紅利點數
	/**
	 * 0 is step one, 1 is step two, 2 is step three. Both back handlers step it down one at a
	 * time.
	 */
	private int mStatus = 0; // 流程狀態
	/**
	 * Price text from the total reply. Applying or cancelling points parses it as an int.
	 */
	private String mTotalPrice = ""; // 租車費用
	private List<CarProjectObject> mProj = new ArrayList<CarProjectObject>(); // 所有方案陣列
	private List<CarLocationObject> mLocations = new ArrayList<CarLocationObject>(); // 所有租車門店陣列
	private List<CarModeObject> mTypes = new ArrayList<CarModeObject>(); // 所有待租車種陣列
	/**
	 * Accessory list shared with ItemAdapter. Each entry carries its own isSelect flag, which
	 * allows several accessories to be chosen at once.
	 */
	private List<CarItemObject> mAllItem = new ArrayList<CarItemObject>(); // 所有配件陣列

	// 取車所選的資料
	private String mSeletProjID = ""; // 方案ID
	private String mSeletGetLoaID = ""; // 租車門店
	private String mSeletGetTime = ""; // 取車時間
	private String mSeletBackTime = ""; // 還車時間
	private String mSeletMode = ""; // 車型ID
	/**
	 * Comma-joined accessory IDs, for example "3,7", or empty when no accessory is chosen. An
	 * empty value makes the summary show 無.
	 */
	private String mSeletItem = ""; // 配件ID
	/**
	 * Entered points multiplied by the per-point value from the discount reply.
	 */
	private int mDiscountTotal = 0; // 折抵點數

	/**
	 * These values serve both as DataAdapter types and as mInfoHandler message codes. DataAdapter
	 * handles 0, 1, 4, 5, 6, 7 and 8. The date codes 2 and 3 are passed to showDatePicker instead.
	 */
	private static final int SELECT_PROJECT = 0; // 選擇方案
	private static final int SELECT_GET_LOCATION = 1; // 選擇租車門店
	private static final int SELECT_START_DATE = 2; // 選擇取車日期
	private static final int SELECT_END_DATE = 3; // 選擇還車日期
	private static final int SELECT_GET_TIME = 4; // 選擇取車時間
	private static final int SELECT_CAR_MODE = 5; // 選擇車型
	private static final int SELECT_CAR_ITEM = 6; // 選擇配件
	private static final int SELECT_BACK_LOCATION = 7; // 歸還門店
	private static final int SELECT_BACK_TIME = 8; // 選擇還車時間

	/**
	 * Binds the views, queues the plan, rent-time and accessory requests, and installs listeners.
	 * The replies arrive later through mHandler, so the step-one fields stay empty until each one
	 * lands.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_rent_step2);

		// Created once here and refilled by mInfoHandler for every list, so only one selection
		// dialog exists at a time.
		mSelectDialog = new Dialog(this, R.style.CustomDialogTheme); // 選單樣式

		mBack = (Button) findViewById(R.id.btn_back);
		mOrderInfo = (Button) findViewById(R.id.rent_info);

		mProject = (TextView) findViewById(R.id.sel_proj);
		mGetPos = (TextView) findViewById(R.id.get_car_pos);
		mGetDate = (TextView) findViewById(R.id.get_car_day);
		mGetTime = (TextView) findViewById(R.id.get_car_hour);
		mBackDate = (TextView) findViewById(R.id.back_car_day);
		mBackTime = (TextView) findViewById(R.id.back_car_hour);
		mCarType = (TextView) findViewById(R.id.get_car_type);
		mItem = (TextView) findViewById(R.id.car_item);

		mMyProject = (TextView) findViewById(R.id.my_sel_proj);
		mMyGetPos = (TextView) findViewById(R.id.my_get_car_pos);
		mMyGetTime = (TextView) findViewById(R.id.my_date_1);
		mMyBackTime = (TextView) findViewById(R.id.my_date_2);
		mMyCarType = (TextView) findViewById(R.id.my_select_car_type);
		mMyItem = (TextView) findViewById(R.id.my_sel_item);
		mMyTotal = (TextView) findViewById(R.id.total_count);

		mYourPoint = (TextView) findViewById(R.id.your_point);
		mRentFee = (TextView) findViewById(R.id.rent_fee);
		mDiscount = (TextView) findViewById(R.id.point_count);
		mTotalPay = (TextView) findViewById(R.id.pay_count);
		mCanclePoint = (TextView) findViewById(R.id.point_cancel);

		mPoint = (EditText) findViewById(R.id.use_point_count);

		mPointGuide = (Button) findViewById(R.id.point_guide);
		mUsePoint = (Button) findViewById(R.id.point_use);
		mNext = (Button) findViewById(R.id.step_1_next);
		mConfirm = (Button) findViewById(R.id.step_2_next);
		mPay = (Button) findViewById(R.id.step_3_next);

		mStep1 = (ScrollView) findViewById(R.id.step_1);
		mStep2 = (ScrollView) findViewById(R.id.step_2);
		mStep3 = (ScrollView) findViewById(R.id.step_3);

		// Both adapters hold references into this activity's lists rather than copies, so
		// refreshed data shows up the next time a dialog opens.
		mAdapter = new DataAdapter(this);
		mItemAdapter = new ItemAdapter(this);
		// Starts empty; the rent-time reply fills its hour list and dates.
		mTimeObj = new CarTimeObject();

		// 讀取畫面
		proDialog = new ProgressDialog(this);
		proDialog = ProgressDialog.show(this, "", "載入中，請稍後。", true,
				true);

		// The three requests go out together. The plan reply then queues the store and car-model
		// requests for the first plan, and the car-model reply dismisses the progress dialog.
		CarGetProjectEvent mProj = new CarGetProjectEvent(this);
		mProj.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mProj);

		CarGetRentTimeEvent mTime = new CarGetRentTimeEvent(this);
		mTime.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mTime);

		CarGetAttachmentEvent mItems = new CarGetAttachmentEvent(this);
		mItems.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mItems);

		// Every step-one field opens a picker through onClick; the date fields go to
		// showDatePicker and the others to mInfoHandler.
		mProject.setOnClickListener(this);
		mGetPos.setOnClickListener(this);
		mGetDate.setOnClickListener(this);
		mGetTime.setOnClickListener(this);
		mBackDate.setOnClickListener(this);
		mBackTime.setOnClickListener(this);
		mCarType.setOnClickListener(this);
		mItem.setOnClickListener(this);

		mNext.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mPointGuide.setOnClickListener(this);
		mUsePoint.setOnClickListener(this);
		mPay.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mOrderInfo.setOnClickListener(this);
		mCanclePoint.setOnClickListener(this);

		// 過濾紅利點數
		mPoint.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		// Clamps the entered points. A value above the member balance resets to 0; otherwise a
		// value above 5 resets to 5. With a balance of 3, typing 4 becomes 0; with a balance of
		// 10, typing 7 becomes 5. The setText calls run this watcher again, and 0 or 5 then passes
		// both checks when the balance is not negative.
		mPoint.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// An empty field skips both checks, so the member can clear the entry freely.
				if (mPoint.getText().length() > 0) {
					if (Integer.parseInt(mPoint.getText().toString()) > Integer
							.parseInt(mMyPoint)) {
						mPoint.setText("0");
						new AlertDialog.Builder(CarRentMemberActivity.this)
								.setTitle("注意")
								.setMessage("抱歉，您的紅利點數不足")
								.setPositiveButton(
										getResources().getString(
												R.string.dialog_ok), null)
								.show();
					} else if (Integer.parseInt(mPoint.getText().toString()) > 5) {
						mPoint.setText("5");
						new AlertDialog.Builder(CarRentMemberActivity.this)
								.setTitle("注意")
								.setMessage("點數使用折抵上限為5點")
								.setPositiveButton(
										getResources().getString(
												R.string.dialog_ok), null)
								.show();
					}
				}
			}
		});

	}

	/**
	 * 流程畫面參數設定
	 */
	@Override
	public void onClick(View arg0) {
		// Dispatches on the view ID. List selections load DataAdapter with data and a type before
		// posting to mInfoHandler, because the dialog's list shows whatever the adapter holds when
		// it is bound.
		switch (arg0.getId()) {
		// 返回 優先順序為 上一步 > 離開
		case R.id.btn_back:
			// Same logic as onBackPressed. From step one it closes the screen; from a later step
			// it moves back one step without sending any request.
			if (mStatus == 0) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else if (mStatus == 1) {
				mStatus = 0; // 返回第一步
				mStep1.setVisibility(View.VISIBLE);
				mStep2.setVisibility(View.GONE);
				mStep3.setVisibility(View.GONE);
			} else if (mStatus == 2) {
				mStatus = 1;// 返回第二步
				mStep1.setVisibility(View.GONE);
				mStep2.setVisibility(View.VISIBLE);
				mStep3.setVisibility(View.GONE);
			}
			break;
		case R.id.rent_info:
			// Opens the member's order list without leaving the booking flow.
			Intent mIntent2 = new Intent(this, CarOrderInfoActivity.class);
			startActivity(mIntent2);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// 第一步相關參數設定
		// 選擇方案
		case R.id.sel_proj:
			// Passes the shared list itself, so entries added to mProj later appear the next time
			// the dialog opens.
			mAdapter.seProjDatas(mProj);
			mAdapter.setType(SELECT_PROJECT);
			mInfoHandler.sendEmptyMessage(SELECT_PROJECT); // 顯示dialog
			break;
		// 取車門店
		case R.id.get_car_pos:
			// Uses mLocations, which the store reply clears and refills for the currently selected
			// plan.
			mAdapter.seLocationDatas(mLocations);
			mAdapter.setType(SELECT_GET_LOCATION);
			mInfoHandler.sendEmptyMessage(SELECT_GET_LOCATION); // 顯示dialog
			break;
		// 選擇取車日期
		case R.id.get_car_day:
			showDatePicker(2); // 2:取車日期 3:還車日期
			break;
		// 選擇取車時間
		case R.id.get_car_hour:
			// The pickup time list offers every slot in mTimeObj. DataAdapter's type 4 click also
			// adjusts the return time.
			mAdapter.seTimeDatas(mTimeObj); // 選full 時
			mAdapter.setType(SELECT_GET_TIME);
			mInfoHandler.sendEmptyMessage(SELECT_GET_TIME);// 顯示dialog
			break;
		// 選擇還車日期
		case R.id.back_car_day:
			showDatePicker(3); // 2:取車日期 3:還車日期
			break;
		// 選擇還車時間
		case R.id.back_car_hour:
			// For a same-day rental, only slots strictly after the pickup time are offered for
			// return. Times split as hour:minute, so with pickup 10:30 and slots 10:00, 10:30 and
			// 11:00, only 11:00 remains. When the dates differ, all slots are offered.
			if (mGetDate.getText().toString()
					.equals(mBackDate.getText().toString())) {
				CarTimeObject tmp = new CarTimeObject();
				int getHour = Integer.parseInt(mGetTime.getText().toString()
						.split(":")[0]);
				int getMin = Integer.parseInt(mGetTime.getText().toString()
						.split(":")[1]);
				for (int i = 0; i < mTimeObj.hourList.size(); i++) {
					int backHour = Integer.parseInt(mTimeObj.hourList.get(i).wk_hours.split(":")[0]);
					int backMin = Integer.parseInt(mTimeObj.hourList.get(i).wk_hours.split(":")[1]);
					if (backHour > getHour
							|| (getHour == backHour && backMin > getMin)) {
						tmp.hourList.add(mTimeObj.hourList.get(i));
					}
				}
				mAdapter.seTimeDatas(tmp);
				mAdapter.setType(SELECT_BACK_TIME);
				mInfoHandler.sendEmptyMessage(SELECT_BACK_TIME);
			} else {
				mAdapter.seTimeDatas(mTimeObj);
				mAdapter.setType(SELECT_BACK_TIME);
				mInfoHandler.sendEmptyMessage(SELECT_BACK_TIME); // 顯示dialog
			}
			break;
		// 選擇車型
		case R.id.get_car_type:
			// mTypes holds the models for the currently selected plan, refilled by each car-model
			// reply.
			mAdapter.seModeDatas(mTypes);
			mAdapter.setType(SELECT_CAR_MODE);
			mInfoHandler.sendEmptyMessage(SELECT_CAR_MODE); // 顯示dialog
			break;
		// 配件
		case R.id.car_item:
			// The accessory dialog binds ItemAdapter to mAllItem directly, so no adapter setup is
			// needed before posting.
			mInfoHandler.sendEmptyMessage(SELECT_CAR_ITEM);
			break;
		// 第一步 下一步
		case R.id.step_1_next:
			// The stock check comes first. Only a reply showing stock in hand moves the screen to
			// step two and requests the total.
			proDialog = ProgressDialog.show(this, "", "載入中，請稍後。",
					true, true);
			// Sends the shown pickup and return text together with the selected model and store
			// IDs; no plan ID is part of this request.
			CarGetStockEvent stock = new CarGetStockEvent(
					this, mGetDate.getText().toString(), mGetTime.getText()
							.toString(), mBackDate.getText().toString(),
					mBackTime.getText().toString(), mSeletMode, mSeletGetLoaID);
			stock.setHandler(mHandler);
			ConnectionService.getInstance().addAction(stock);
			break;
		case R.id.step_2_next:
			// Step three appears at once. The balance text updates when the point reply arrives.
			mStatus = 2;
			mStep1.setVisibility(View.GONE);
			mStep2.setVisibility(View.GONE);
			mStep3.setVisibility(View.VISIBLE);
			// Uses the stored login credentials from Utility to fetch this member's balance.
			CarGetPointEvent point = new CarGetPointEvent(this,
					Utility.carGetUsername(), Utility.carGetPassword());
			point.setHandler(mHandler);
			ConnectionService.getInstance().addAction(point);
			break;
		case R.id.step_3_next:
			// The points sent are the raw text in mPoint; cancelling the discount clears it.
			CarAddOrderEvent addOrder = new CarAddOrderEvent(this,
					Utility.carGetUsername(), Utility.carGetPassword(),
					mSeletProjID, mGetDate.getText().toString(), mGetTime
							.getText().toString(), mBackDate.getText()
							.toString(), mBackTime.getText().toString(),
					mSeletMode, mSeletGetLoaID, mPoint.getText().toString(),
					mSeletItem);
			addOrder.setHandler(mHandler);
			ConnectionService.getInstance().addAction(addOrder);
			break;
		case R.id.point_guide:
			// Opens the point guide screen; the booking state here stays as it is.
			Intent mIntent = new Intent(this, CarPointGuide.class);
			startActivity(mIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// 紅利點數使用
		case R.id.point_use: {
			// The point count must be present and positive before the discount is requested.
			if (mPoint.getText().length() == 0
					|| Integer.parseInt(mPoint.getText().toString()) <= 0) {
				new AlertDialog.Builder(this).setTitle("注意")
						.setMessage("請輸入使用點數")
						.setPositiveButton(getResources().getString(R.string.dialog_ok), null)
						.show();
			} else {
				// The discount request carries no point count. When the reply arrives, the handler
				// multiplies the per-point value by the mPoint text as it reads at that moment.
				CarGetPointDiscountEvent dis = new CarGetPointDiscountEvent(
						this);
				dis.setHandler(mHandler);
				ConnectionService.getInstance().addAction(dis);
			}
		}
			break;
		// 取消紅利點數用
		case R.id.point_cancel: {
			// Resets the shown discount and amount to the full price. mDiscountTotal keeps its
			// last value, and the cancel control hides until points are applied again.
			mDiscount.setText("-NT $" + Integer.toString(0));
			// Restores the displayed amounts to the full price; the cleared field spends no points.
			mPoint.setText("");
			int total = Integer.parseInt(mTotalPrice);
			mTotalPay.setText("NT $ " + Integer.toString(total));
			mCanclePoint.setVisibility(View.GONE);
		}
			break;

		}
	}

	/**
	 * 返回優先順序為 上一步 > 離開
	 */
	public void onBackPressed() {
		// Same three-way step logic as the back button in onClick; the two must change together.
		if (mStatus == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else if (mStatus == 1) {
			mStatus = 0;
			mStep1.setVisibility(View.VISIBLE);
			mStep2.setVisibility(View.GONE);
			mStep3.setVisibility(View.GONE);
		} else if (mStatus == 2) {
			mStatus = 1;
			mStep1.setVisibility(View.GONE);
			mStep2.setVisibility(View.VISIBLE);
			mStep3.setVisibility(View.GONE);
		}
	}

	/**
	 * 選擇日期 type 2 取車日期 type 3 還車日期
	 */
	void showDatePicker(final int type) {
		/*
		 * 如果使用者選擇還車日期，就以取車日期為最小值 
		 * 如果使用者選擇取車日期，就以可租起始日期為最小值
		 */

		final String[] start = mTimeObj.start_date.split("/");
		// start is the first bookable date and end the last one. Both are split as year/month/day
		// text.
		final String[] end = mTimeObj.end_date.toString().split("/");
		// defaultTime is the current pickup date. It seeds the picker for both types and is the
		// lower bound when a return date is chosen.
		final String[] defaultTime = mGetDate.getText().toString().split("/");

		// For a return date, the upper bound becomes the date Utility.carMonthLater gives for
		// end_date. The array is overwritten in place with arraycopy because end is final and the
		// listener below captures it.
		if (type != 2) {
			System.arraycopy(Utility.carMonthLater(mTimeObj.end_date).split("/"), 0, end, 0, 3);
		}

		// 新增日期選單
		final DatePicker datePicker = new DatePicker(this);

		// 初始值設定
		datePicker.init(Integer.valueOf(defaultTime[0]),
				Integer.valueOf(defaultTime[1]) - 1,
				Integer.valueOf(defaultTime[2]),
				new DatePicker.OnDateChangedListener() {
					// Snaps an out-of-range choice back to the nearest bound. The picker is
					// re-initialised with this same listener, so later changes are still checked.
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// 當日期大於限定最大值
						if (isDateAfter(view)) {
							// Above the maximum, the picker returns to end, which for a return
							// date is the widened bound.
							view.init(Integer.valueOf(end[0]),
									Integer.valueOf(end[1]) - 1,
									Integer.valueOf(end[2]), this);
						}

						// 當日期小於限定最小值
						if (isDateBefore(view)) {
							// Below the minimum, a pickup date snaps to the first bookable date
							// and a return date snaps to the pickup date.
							if (type == 2) {
								view.init(Integer.valueOf(start[0]),
										Integer.valueOf(start[1]) - 1,
										Integer.valueOf(start[2]), this);
							} else {
								view.init(Integer.valueOf(defaultTime[0]),
										Integer.valueOf(defaultTime[1]) - 1,
										Integer.valueOf(defaultTime[2]), this);
							}
						}
					}

					// True when the picked day is later than end. Both Calendars come from
					// getInstance, and only their year, month and day are set here.
					private boolean isDateAfter(DatePicker tempView) {
						boolean isDateAfter;

						Calendar cal = Calendar.getInstance();

						Calendar calEnd = Calendar.getInstance();

						cal.set(tempView.getYear(), tempView.getMonth(),
								tempView.getDayOfMonth());

						calEnd.set(Integer.valueOf(end[0]),
								Integer.valueOf(end[1]) - 1,
								Integer.valueOf(end[2]));

						isDateAfter = (cal.compareTo(calEnd) == 1);

						return isDateAfter;
					}

					// True when the picked day is earlier than the minimum. The minimum is start
					// for a pickup date and the pickup date for a return date.
					private boolean isDateBefore(DatePicker tempView) {
						boolean isDateBefore;

						Calendar cal = Calendar.getInstance();

						Calendar calStart = Calendar.getInstance();

						cal.set(tempView.getYear(), tempView.getMonth(),
								tempView.getDayOfMonth());

						if (type == 2) {
							calStart.set(Integer.valueOf(start[0]),
									Integer.valueOf(start[1]) - 1,
									Integer.valueOf(start[2]));
						} else {
							calStart.set(Integer.valueOf(defaultTime[0]),
									Integer.valueOf(defaultTime[1]) - 1,
									Integer.valueOf(defaultTime[2]));
						}

						isDateBefore = (cal.compareTo(calStart) == -1);

						return isDateBefore;
					}
				});

		// 設定要顯示的日期選單
		Dialog dialog = new AlertDialog.Builder(CarRentMemberActivity.this)
				.setTitle(
						datePicker.getYear() + "年" + (datePicker.getMonth() + 1)
								+ "月" + datePicker.getDayOfMonth() + "日")
				.setView(datePicker)
				.setNeutralButton("確定", new DialogInterface.OnClickListener() {
					// Writes the chosen date as year, zero-padded month and zero-padded day; month
					// 3 and day 5 give 03 and 05. It then adjusts the other date so the pickup
					// date is not after the return date.
					public void onClick(DialogInterface dialog, int which) {
						if (type == 2) {
							mGetDate.setText(datePicker.getYear()
									+ "/"
									+ String.format("%02d",
											datePicker.getMonth() + 1) + "/"
									+ String.format("%02d",
											datePicker.getDayOfMonth()));

							// Compares the two dates as Calendars. A pickup that is now after the
							// return moves the return date to that same day.
							String[] selStart = mGetDate.getText().toString()
									.split("/");
							String[] selEnd = mBackDate.getText().toString()
									.split("/");
							Calendar calStart = Calendar.getInstance();
							Calendar calEnd = Calendar.getInstance();
							calStart.set(Integer.parseInt(selStart[0]),
									Integer.parseInt(selStart[1]) - 1,
									Integer.parseInt(selStart[2]));
							calEnd.set(Integer.valueOf(selEnd[0]),
									Integer.valueOf(selEnd[1]) - 1,
									Integer.valueOf(selEnd[2]));

							if (calStart.compareTo(calEnd) > 0) {
								mBackDate.setText(datePicker.getYear()
										+ "/"
										+ String.format("%02d",
												datePicker.getMonth() + 1)
										+ "/"
										+ String.format("%02d",
												datePicker.getDayOfMonth()));
							}

							// For a same-day rental, finds the slot index of the pickup time and
							// of the return time; an unmatched time keeps index 0. If the return
							// slot is at or before the pickup slot, the return moves to the next
							// slot, or to the next day's first slot when pickup is the last slot.
							// With slots 09:00, 10:00 and 11:00, pickup 10:00 and return 09:00
							// give a return of 11:00.
							if (mBackDate.getText().toString().equals(mGetDate.getText().toString())) {
								int index = 0;
								int backIndex = 0;
								for (int i = 0; i < mTimeObj.hourList.size(); i++) {
									if (mTimeObj.hourList.get(i).wk_hours.equals(mGetTime.getText().toString())) {
										index = i;
									}
									if (mTimeObj.hourList.get(i).wk_hours.equals(mBackTime.getText().toString())) {
										backIndex = i;
									}
								}
								if (backIndex <= index) {
									if (index != mTimeObj.hourList.size() - 1) {
										mBackTime.setText(mTimeObj.hourList.get(index + 1).wk_hours);
									} else {
										mBackDate.setText(Utility.carNextDay(mGetDate.getText().toString()));
										mBackTime.setText(mTimeObj.hourList.get(0).wk_hours);
									}
								}
							}

						} else {
							// The return-date branch mirrors the pickup branch, but a return
							// before the pickup moves the pickup date forward to the return date.
							mBackDate.setText(datePicker.getYear()
									+ "/"
									+ String.format("%02d",
											datePicker.getMonth() + 1) + "/"
									+ String.format("%02d",
											datePicker.getDayOfMonth()));

							String[] selStart = mGetDate.getText().toString()
									.split("/");
							String[] selEnd = mBackDate.getText().toString()
									.split("/");
							Calendar calStart = Calendar.getInstance();
							Calendar calEnd = Calendar.getInstance();
							calStart.set(Integer.parseInt(selStart[0]),
									Integer.parseInt(selStart[1]) - 1,
									Integer.parseInt(selStart[2]));
							calEnd.set(Integer.valueOf(selEnd[0]),
									Integer.valueOf(selEnd[1]) - 1,
									Integer.valueOf(selEnd[2]));

							if (calStart.compareTo(calEnd) > 0) {
								mGetDate.setText(datePicker.getYear()
										+ "/"
										+ String.format("%02d",
												datePicker.getMonth() + 1)
										+ "/"
										+ String.format("%02d",
												datePicker.getDayOfMonth()));
							}
							
							// After a return date is chosen, a same-day rental whose return time
							// equals the pickup time is pushed one slot later. If pickup is the
							// last slot, the return moves to the next day. index stays 0
							// when the pickup time is not found in hourList.
							if (mBackDate.getText().toString().equals(mGetDate.getText().toString())){
								int index = 0;
								for (int i = 0; i < mTimeObj.hourList.size(); i++){
									if (mTimeObj.hourList.get(i).wk_hours.equals(mGetTime.getText().toString())){
										index = i;
										break;
									}
								}
								
								if (mBackTime.getText().toString().equals(mGetTime.getText().toString())){
									if (index != mTimeObj.hourList.size() - 1){
										mBackTime.setText(mTimeObj.hourList.get(index +1).wk_hours);
									}
									else{
										mBackDate.setText(Utility.carNextDay(mGetDate.getText().toString()));
										mBackTime.setText(mTimeObj.hourList.get(0).wk_hours);
									}
								}
							}
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		dialog.show();
	}

	/**
	 * 接收連線事件的結果，做出相對應的動作
	 */
	EventHandler mHandler = new EventHandler() {
		// Routes each reply by the event class name that getClassName reports for the message, and
		// parses only ConnectionEvent.SUCCESS replies. Each branch decodes msg.obj as a UTF-8 XML
		// string with DOM and reads named elements. SAX, IO and parser-configuration errors are
		// only printed, leaving the screen unchanged.
		@Override
		public void dispatchMessage(Message msg) {
			// 方案眀細
			if (getClassName(msg).equals(CarGetProjectEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("product");

						// Each product element becomes a CarProjectObject appended to mProj. The
						// list is not cleared here, and onCreate is the only place in this file
						// that queues this request.
						for (int i = 0; i < nodes.getLength(); i++) {
							Element specElement = (Element) nodes.item(i);
							CarProjectObject proj = new CarProjectObject();
							proj.setProjectData(specElement.getChildNodes());

							mProj.add(proj);
						}

						// Selects the first plan by default and loads its stores and car models.
						// With no product element, get(0) throws IndexOutOfBoundsException, which
						// none of the catch clauses below handle.
						mProject.setText(mProj.get(0).product_name);
						mSeletProjID = mProj.get(0).product_id;

						// 租車門店
						CarGetLocationEvent loc = new CarGetLocationEvent(CarRentMemberActivity.this,
								mProj.get(0).product_id);
						loc.setHandler(mHandler);
						ConnectionService.getInstance().addAction(loc);

						// 車型
						CarGetCarTypeEvent type = new CarGetCarTypeEvent(CarRentMemberActivity.this,
								mProj.get(0).product_id);
						type.setHandler(mHandler);
						ConnectionService.getInstance().addAction(type);

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
			// 可租日期眀細
			else if (getClassName(msg).equals(CarGetRentTimeEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("wk_hours");

						// The hour slots come from every wk_hours element. start_date and end_date
						// are read from the first element of each name, trimmed.
						mTimeObj.setHours(nodes);

						mTimeObj.start_date = ((Element) (root
								.getElementsByTagName("start_date").item(0)))
								.getFirstChild().getNodeValue().trim();

						mTimeObj.end_date = ((Element) (root
								.getElementsByTagName("end_date").item(0)))
								.getFirstChild().getNodeValue().trim();

						// Sets both pickup and return to the first bookable date and first slot;
						// the block below then separates them.
						mGetDate.setText(mTimeObj.start_date);
						mBackDate.setText(mTimeObj.start_date);

						mGetTime.setText(mTimeObj.hourList.get(0).wk_hours);
						mBackTime.setText(mTimeObj.hourList.get(0).wk_hours);

						// Both dates and times were set equal just above, so this branch always
						// runs. The return moves to the slot after pickup. With slots 09:00 and
						// 10:00, pickup is 09:00 and return is 10:00. With a single slot, the
						// return is the next day at that same slot.
						if (mBackDate.getText().toString().equals(mGetDate.getText().toString())){
							int index = 0;
							for (int i = 0; i < mTimeObj.hourList.size(); i++){
								if (mTimeObj.hourList.get(i).wk_hours.equals(mGetTime.getText().toString())){
									index = i;
									break;
								}
							}
							
							if (mBackTime.getText().toString().equals(mGetTime.getText().toString()) &&
								index != mTimeObj.hourList.size() - 1){
								mBackTime.setText(mTimeObj.hourList.get(index +1).wk_hours);
							}
							else{
								mBackDate.setText(Utility.carNextDay(mGetDate.getText().toString()));
								mBackTime.setText(mTimeObj.hourList.get(0).wk_hours);
							}
						}

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
			// 租車門店
			else if (getClassName(msg).equals(CarGetLocationEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					// The store list is cleared before it is refilled, because choosing another
					// plan requests stores again. The first store becomes the selection.
					if (!mLocations.isEmpty()) {
						mLocations.clear();
					}
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("location");
						for (int i = 0; i < nodes.getLength(); i++) {
							Element contentElement = (Element) nodes.item(i);
							CarLocationObject contentObject = new CarLocationObject();
							contentObject.setProjectData(contentElement
									.getChildNodes());

							mLocations.add(contentObject);
						}

						mSeletGetLoaID = mLocations.get(0).location_id;
						mGetPos.setText(mLocations.get(0).location_name);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
			// 車型眀細
			else if (getClassName(msg).equals(CarGetCarTypeEvent.class.getName())) {
				// The car-model reply ends the initial loading, so it dismisses the progress
				// dialog even when the request fails.
				if (proDialog.isShowing())
					proDialog.dismiss();
				if (msg.what == ConnectionEvent.SUCCESS) {
					// Refilled for each plan, like the store list; the first model becomes the
					// selection.
					if (!mTypes.isEmpty()) {
						mTypes.clear();
					}
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("carmodel");
						for (int i = 0; i < nodes.getLength(); i++) {
							Element contentElement = (Element) nodes.item(i);
							CarModeObject contentObject = new CarModeObject();
							contentObject.setProjectData(contentElement
									.getChildNodes());

							mTypes.add(contentObject);
						}

						mCarType.setText(mTypes.get(0).carmodel_name);
						mSeletMode = mTypes.get(0).carmodel_id;

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
			// 配件眀細
			else if (getClassName(msg).equals(CarGetAttachmentEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// Each devices element becomes a selectable accessory. The selection then
						// resets to none and shows the prompt text.
						NodeList nodes = root.getElementsByTagName("devices");
						for (int i = 0; i < nodes.getLength(); i++) {
							Element contentElement = (Element) nodes.item(i);
							CarItemObject contentObject = new CarItemObject();
							contentObject.setProjectData(contentElement
									.getChildNodes());

							mAllItem.add(contentObject);
						}
						mSeletItem = "";
						mItem.setText("請選擇配件");

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
			// 第一步 下一步 庫存
			else if (getClassName(msg).equals(CarGetStockEvent.class.getName())) {

				// Dismissed whether or not the stock query succeeded.
				if (proDialog.isShowing())
					proDialog.dismiss();

				if (msg.what == ConnectionEvent.SUCCESS) {

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						String stock = ((Element) (root.getElementsByTagName(
								"car_stock").item(0))).getFirstChild()
								.getNodeValue().trim();

						// A car_stock of n or N means no stock: the server's message is shown,
						// payment is disabled and the screen stays on step one. Any other value
						// enables payment, shows step two and queues the total-price request with
						// the same selections plus the plan ID.
						if (stock.equals("n") || stock.equals("N")) {
							String errMsg = ((Element) (root.getElementsByTagName("message").item(0))).getFirstChild().getNodeValue().trim();
							mPay.setEnabled(false);
							new AlertDialog.Builder(CarRentMemberActivity.this).setTitle("注意")
									.setMessage(errMsg)
									.setPositiveButton(getResources().getString(R.string.dialog_ok), null)
									.show();
						} else {
							mPay.setEnabled(true);
							mStatus = 1;
							mStep1.setVisibility(View.GONE);
							mStep2.setVisibility(View.VISIBLE);
							mStep3.setVisibility(View.GONE);

							CarGetTotalEvent total = new CarGetTotalEvent(
									CarRentMemberActivity.this, mSeletProjID, mGetDate.getText().toString(), 
										mGetTime.getText().toString(),
										mBackDate.getText().toString(),
										mBackTime.getText().toString(),
										mSeletMode, mSeletGetLoaID);
							total.setHandler(mHandler);
							ConnectionService.getInstance().addAction(total);
						}

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
			// 第一步 下一步 總費用
			else if (getClassName(msg).equals(CarGetTotalEvent.class.getName())) {
				if (proDialog.isShowing())
					proDialog.dismiss();

				if (msg.what == ConnectionEvent.SUCCESS) {

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// The price is kept as text; later arithmetic parses it with
						// Integer.parseInt.
						mTotalPrice = ((Element) (root.getElementsByTagName(
								"price").item(0))).getFirstChild()
								.getNodeValue().trim();

						// 第二步內容
						mSeletGetTime = mGetDate.getText().toString() + "     "
								+ mGetTime.getText().toString();
						mSeletBackTime = mBackDate.getText().toString()
								+ "     " + mBackTime.getText().toString();

						mMyProject.setText(mProject.getText().toString());
						mMyGetPos.setText(mGetPos.getText().toString());
						mMyGetTime.setText(mSeletGetTime);
						mMyBackTime.setText(mSeletBackTime);
						mMyCarType.setText(mCarType.getText().toString());
						// An empty mSeletItem means no accessory and shows 無. Otherwise the joined
						// names from mItem are copied.
						if (mSeletItem.equals("")) {
							mMyItem.setText("無");
						} else {
							mMyItem.setText(mItem.getText().toString());
						}
						mStatus = 1;
						mStep1.setVisibility(View.GONE);
						mStep2.setVisibility(View.VISIBLE);

						// All three amounts show the full price until points are applied.
						mMyTotal.setText("NT $ " + mTotalPrice);
						mRentFee.setText("NT $ " + mTotalPrice);
						mTotalPay.setText("NT $ " + mTotalPrice);

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
			// 取得使用者點數資訊
			else if (getClassName(msg).equals(CarGetPointEvent.class.getName())) {

				if (msg.what == ConnectionEvent.SUCCESS) {

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// The balance is kept as text. The point watcher compares entries against
						// it, so until this reply arrives the cap is the initial "0".
						mMyPoint = ((Element) (root.getElementsByTagName(
								"point").item(0))).getFirstChild()
								.getNodeValue().trim();

						// Renders the balance in red between black text through Html.fromHtml.
						mYourPoint.setText((Html
								.fromHtml("<font color=\"black\">您的紅利點數有</font><font color=\"red\">"
										+ mMyPoint
										+ "</font><font color=\"black\">點</font>")));

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				}
			}
			// 取得使用者點數折抵
			else if (getClassName(msg).equals(
					CarGetPointDiscountEvent.class.getName())) {

				if (msg.what == ConnectionEvent.SUCCESS) {

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// point_discount is the value of one point. With 50 per point and 2 points
						// entered, mDiscountTotal is 100, and a total of 1200 becomes 1100 to pay.
						String dis = ((Element) (root
								.getElementsByTagName("point_discount").item(0)))
								.getFirstChild().getNodeValue().trim();
						mDiscountTotal = Integer.parseInt(dis)
								* Integer.parseInt(mPoint.getText().toString());
						mDiscount.setText("-NT $"
								+ Integer.toString(mDiscountTotal));
						int total = Integer.parseInt(mTotalPrice)
								- mDiscountTotal;

						mTotalPay.setText("NT $ " + Integer.toString(total));

						// The cancel control appears only after a discount is applied;
						// point_cancel hides it again.
						mCanclePoint.setVisibility(View.VISIBLE);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				}
			}
			// 是否租車成功
			else if (getClassName(msg).equals(CarAddOrderEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// A missing order_status element counts as a failure and shows a generic
						// message.
						if (root.getElementsByTagName("order_status").item(0) != null) {
							String order_status = ((Element) (root.getElementsByTagName("order_status").item(0))).getFirstChild().getNodeValue().trim();
							// 成功則呼叫金流中心
							if (order_status.equals("Y")
									|| order_status.equals("y")) {
								// order_id is final because the TrustPay return listener sends it
								// back to the server.
								final String order_id = ((Element) (root.getElementsByTagName("order_id").item(0))).getFirstChild().getNodeValue().trim();
								String order_price = ((Element) (root.getElementsByTagName("order_price").item(0))).getFirstChild().getNodeValue().trim();

								// 金流中心所需參數
								TrustPay.TrustPayParams params = new TrustPay.TrustPayParams();
								params.orderNo = order_id;
								// The amount is the price text with two zeros appended, so "1500"
								// becomes "150000".
								params.amount = order_price + "00";
								params.orderDesc = order_id;
								params.language = "1";

								// Opens the TrustPay payment dialog with resource IDs from
								// mTrustPayResProvider. On return, the result code is stored in
								// mRetCode and reported with the order ID through
								// CarReturnPayInfo, whose reply is handled in the last branch.
								TrustPay tp = new TrustPay(CarRentMemberActivity.this,
										mTrustPayResProvider, params.language);
								tp.show(params,
										new TrustPay.OnReturnListener() {
											@Override
											public void onReturn(
													TrustPay mTrust, String code) {
												// 金流中心回傳的訊息，若為"00"，則交易成功
												mRetCode = code;
												CarReturnPayInfo back = new CarReturnPayInfo(
														CarRentMemberActivity.this,
														order_id, code);
												back.setHandler(mHandler);
												ConnectionService.getInstance()
														.addAction(back);
											}
										});
							} else {
								// Any status other than Y or y shows the server's message under
								// the booking-failed title.
								String errMsg = ((Element) (root.getElementsByTagName("message").item(0))).getFirstChild().getNodeValue().trim();
								new AlertDialog.Builder(CarRentMemberActivity.this).setTitle("預約失敗")
										.setMessage(errMsg)
										.setPositiveButton(getResources().getString(R.string.dialog_ok), null)
										.show();
							}
						} else {
							new AlertDialog.Builder(CarRentMemberActivity.this).setTitle("預約失敗")
									.setMessage("預約失敗")
									.setPositiveButton(getResources().getString(R.string.dialog_ok), null)
									.show();
						}

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				}
			}
			// 是否刷卡成功
			else if (getClassName(msg).equals(CarReturnPayInfo.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						String order_status = ((Element) (root.getElementsByTagName(
								"order_status").item(0))).getFirstChild()
								.getNodeValue().trim();
						// Success needs both an order_status of Y or y from the server and the
						// stored TrustPay code. A server Y with any other code shows the card
						// failure dialog, which closes the screen.
						if (order_status.equals("Y")
								|| order_status.equals("y")) {
							if (mRetCode.equals("00")) {
								new AlertDialog.Builder(CarRentMemberActivity.this)
										.setMessage("交易成功")
										.setPositiveButton(
												getResources()
														.getString(R.string.dialog_ok),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														// 刷卡成功就跳到訂單處
														Intent mIntent2 = new Intent(
																CarRentMemberActivity.this,
																CarOrderInfoActivity.class);
														startActivity(mIntent2);
														overridePendingTransition(
																R.anim.push_left_in,
																R.anim.push_left_out);
														// finish removes this screen from the back stack, so
														// going back from the order list does not reopen the
														// finished booking.
														finish();
													}
												}).show();
							} else {
								new AlertDialog.Builder(CarRentMemberActivity.this).setTitle("預約失敗")
										.setMessage("刷卡驗證失敗，請重新預約！")
										.setPositiveButton(
												getResources().getString(R.string.dialog_ok),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														finish();
														overridePendingTransition(
																R.anim.push_right_in,
																R.anim.push_right_out);
													}
												}).show();
							}

						} else {
							// A status other than Y shows the server's message and keeps the
							// screen open.
							String errMsg = ((Element) (root.getElementsByTagName("message").item(0))).getFirstChild().getNodeValue().trim();
							new AlertDialog.Builder(CarRentMemberActivity.this).setTitle("預約失敗")
									.setMessage(errMsg)
									.setPositiveButton(
											getResources()
													.getString(R.string.dialog_ok),
											null).show();
						}

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				}
			}
		}
	};

	/**
	 * 設定連線錯誤訊息所使用的畫面
	 */
	protected void onResume() {
		// Runs on every resume, so the error-message registration is renewed whenever this screen
		// comes back to the front.
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}

	/**
	 * 金流畫面所需的資源ID
	 */
	private TrustPay.ResIdProvider mTrustPayResProvider = new TrustPay.ResIdProvider() {
		// Maps each TrustPay resource key to this app's resource ID; a key without a case returns
		// 0.
		@Override
		public int getResId(final TrustPay.TrustPayRes res) {
			int i = 0;
			switch (res) {
			case layout_trust_dialog:
				i = R.layout.trust_dialog;
				break;
			case string_credit_prefix_error:
				i = R.string.credit_prefix_error;
				break;
			case string_credit_length_error:
				i = R.string.credit_length_error;
				break;
			case string_trust_params_error:
				i = R.string.trust_params_error;
				break;
			case layout_date_spinner:
				i = R.layout.date_spinner;
				break;
			case array_months:
				i = R.array.months;
				break;
			case layout_trust_dialog_zh:
				i = R.layout.trust_dialog_zh;
				break;
			case string_credit_prefix_error_zh:
				i = R.string.credit_prefix_error_zh;
				break;
			case string_credit_length_error_zh:
				i = R.string.credit_length_error_zh;
				break;
			case string_trust_params_error_zh:
				i = R.string.trust_params_error_zh;
				break;
			case string_waiting:
				i = R.string.waiting;
				break;
			case string_waiting_zh:
				i = R.string.waiting_zh;
				break;
			case style_TrustDialog:
				i = R.style.TrustDialog;
				break;
			case id_textViewOrderNo:
				i = R.id.textViewOrderNo;
				break;
			case id_editTextCredit1:
				i = R.id.editTextCredit1;
				break;
			case id_editTextCredit2:
				i = R.id.editTextCredit2;
				break;
			case id_editTextCredit3:
				i = R.id.editTextCredit3;
				break;
			case id_editTextCredit4:
				i = R.id.editTextCredit4;
				break;
			case id_spinnerMonth:
				i = R.id.spinnerMonth;
				break;
			case id_spinnerYear:
				i = R.id.spinnerYear;
				break;
			case id_buttonPay:
				i = R.id.buttonPay;
				break;
			case id_buttonClose:
				i = R.id.buttonClose;
				break;
			case id_panelMain:
				i = R.id.panelMain;
				break;
			case id_textViewTotalAmount:
				i = R.id.textViewTotalAmount;
				break;
			case id_panelWeb:
				i = R.id.panelWeb;
				break;
			case id_webView3D:
				i = R.id.webView3D;
				break;
			}
			return i;
		}
	};

	/**
	 * Payment result code. The TrustPay return listener sets it, and the CarReturnPayInfo reply
	 * reads it. It stays "" until a payment returns.
	 */
	String mRetCode = "";

	/**
	 * Data Adapter 設定參數設定
	 * 
	 */
	class DataAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		/**
		 * The se...Datas setters replace these with the caller's own list objects. The empty
		 * defaults matter only before the first setter call.
		 */
		private List<CarProjectObject> projList = new ArrayList<CarProjectObject>();
		private List<CarLocationObject> locList = new ArrayList<CarLocationObject>();
		private CarTimeObject time = new CarTimeObject();
		private List<CarModeObject> modeList = new ArrayList<CarModeObject>();
		private List<CarItemObject> itemList = new ArrayList<CarItemObject>();

		/**
		 * Selects which list getCount, getView and the row click use; it holds one of the SELECT_
		 * constants.
		 */
		private int type;

		public DataAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		public void setType(int t) {
			type = t;
		}

		public void seProjDatas(List<CarProjectObject> datas) {
			projList = datas;
		}

		public void seLocationDatas(List<CarLocationObject> datas) {
			locList = datas;
		}

		public void seTimeDatas(CarTimeObject datas) {
			time = datas;
		}

		public void seModeDatas(List<CarModeObject> datas) {
			modeList = datas;
		}

		@Override
		public int getCount() {
			// Types without a case, such as the date types 2 and 3, count as an empty list.
			int count = 0;
			switch (type) {
			case 0:
				count = projList.size();
				break;
			case 1:
				count = locList.size();
				break;
			case 4:
				count = time.hourList.size();
				break;
			case 5:
				count = modeList.size();
				break;
			case 6:
				count = itemList.size();
				break;
			case 7:
				count = locList.size();
				break;
			case 8:
				count = time.hourList.size();
				break;
			}
			return count;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// A recycled row is reused only when it is neither null nor a plain TextView.
			// Otherwise a fresh row is inflated and its holder is stored as the tag.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_area_list_item,
						null);

				viewHolder = new ViewHolder();
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.area_name);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			switch (type) {
			case 0:
				viewHolder.content.setText(projList.get(pos).product_name);
				break;
			case 1:
				viewHolder.content.setText(locList.get(pos).location_name);
				break;
			case 4:
				viewHolder.content.setText(time.hourList.get(pos).wk_hours);
				break;
			case 5:
				viewHolder.content.setText(modeList.get(pos).carmodel_name);
				break;
			case 6:
				viewHolder.content.setText(itemList.get(pos).nme);
				break;
			case 7:
				viewHolder.content.setText(locList.get(pos).location_name);
				break;
			case 8:
				viewHolder.content.setText(time.hourList.get(pos).wk_hours);
				break;
			}

			// Each bind attaches a new listener that captures the row position. type is read at
			// click time, and it matches the dialog because setType is called before the dialog is
			// shown.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					switch (type) {
					case 0:
						// Choosing a plan stores it and queues the store and car-model requests
						// again. Their replies clear the lists and reset the store and model
						// selections to the first entries.
						mSeletProjID = projList.get(pos).product_id;
						mProject.setText(projList.get(pos).product_name);

						// 租車門店
						CarGetLocationEvent loc = new CarGetLocationEvent(CarRentMemberActivity.this,
								projList.get(pos).product_id);
						loc.setHandler(mHandler);
						ConnectionService.getInstance().addAction(loc);

						// 車型
						CarGetCarTypeEvent type = new CarGetCarTypeEvent(
								CarRentMemberActivity.this, projList.get(pos).product_id);
						type.setHandler(mHandler);
						ConnectionService.getInstance().addAction(type);
						break;
					case 1:
						// Only the store ID and its name change; nothing is re-requested.
						mSeletGetLoaID = locList.get(pos).location_id;
						mGetPos.setText(locList.get(pos).location_name);
						break;
					case 4:
						if (mGetDate.getText().toString()
								.equals(mBackDate.getText().toString())) {
							// On a same-day rental, picking a pickup slot also moves the return to
							// the next slot, so the return never equals the pickup. Picking the
							// last slot instead moves the return to the next day and resets the
							// return to the first slot.
							if (pos != time.hourList.size() - 1) {
								mGetTime.setText(time.hourList.get(pos).wk_hours);
								mBackTime.setText(time.hourList.get(pos + 1).wk_hours);
							} else {
								mBackDate.setText(Utility.carNextDay(mGetDate.getText().toString()));
								mBackTime.setText(time.hourList.get(0).wk_hours);
								mGetTime.setText(time.hourList.get(pos).wk_hours);
							}
						} else {
							// On different days the return time is left unchanged.
							mGetTime.setText(time.hourList.get(pos).wk_hours);
						}
						break;
					case 5:
						mSeletMode = modeList.get(pos).carmodel_id;
						mCarType.setText(modeList.get(pos).carmodel_name);
						break;
					case 6:
						mSeletItem = itemList.get(pos).id;
						mItem.setText(itemList.get(pos).nme);
						break;
					// The return time is taken as chosen. On a same-day rental, the back_car_hour
					// click has already filtered the list to later slots.
					case 8:
						mBackTime.setText(time.hourList.get(pos).wk_hours);
						break;
					}

					// Every single-choice selection closes the shared dialog.
					if (mSelectDialog.isShowing()) {
						mSelectDialog.dismiss();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Multi-select list over mAllItem. Tapping a row flips that accessory's isSelect flag and its
	 * check image. Nothing is committed until the dialog's OK button in mInfoHandler joins the
	 * selections.
	 */
	class ItemAdapter extends BaseAdapter {

		LayoutInflater mInflater;
		Context mContext;

		public ItemAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mAllItem.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		// 配件選項
		@Override
		public View getView(final int pos, View convertView, ViewGroup arg2) {

			ItemViewHolder viewHolder;

			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_car_item, null);
				viewHolder = new ItemViewHolder();
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.detail_name);
				viewHolder.select = (ImageView) convertView
						.findViewById(R.id.select);
				viewHolder.layout = (RelativeLayout) convertView
						.findViewById(R.id.data_layout);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ItemViewHolder) convertView.getTag();
			}

			// The check image is set from isSelect on every bind, so recycled rows show the right
			// state.
			if (mAllItem.get(pos).isSelect) {
				viewHolder.select.setVisibility(View.VISIBLE);
			} else {
				viewHolder.select.setVisibility(View.GONE);
			}

			viewHolder.name.setText(mAllItem.get(pos).nme);

			// holder is copied to a final local so the click listener can change this row's image.
			final ItemViewHolder holder = viewHolder;
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mAllItem.get(pos).isSelect) {
						holder.select.setVisibility(View.GONE);
					} else {
						holder.select.setVisibility(View.VISIBLE);
					}
					// Only the flag in mAllItem is the lasting state; the image is redrawn from it
					// on the next bind.
					mAllItem.get(pos).isSelect = !mAllItem.get(pos).isSelect;
				}
			});

			return convertView;
		}
	}

	/**
	 * Builds and shows mSelectDialog for the message code. The accessory code uses ItemAdapter
	 * with an OK button. Every other code shows mAdapter, which must already hold the data and
	 * type for that code.
	 */
	Handler mInfoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			LayoutInflater inflater = (LayoutInflater) CarRentMemberActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View layout = null;

			if (msg.what == SELECT_CAR_ITEM) {
				layout = inflater.inflate(R.layout.view_car_item_dialog, null);
				ListView listState = (ListView) layout
						.findViewById(R.id.branch_list);
				Button ok = (Button) layout.findViewById(R.id.ok);
				listState.setAdapter(mItemAdapter);

				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rebuilds the ID and name lists from scratch in mAllItem order, then
						// drops the trailing comma; selected IDs 3 and 7 give "3,7". With nothing
						// selected, the prompt text returns and mSeletItem is empty.
						mSeletItem = "";
						String text = "";

						for (int i = 0; i < mAllItem.size(); i++) {
							if (mAllItem.get(i).isSelect) {
								mSeletItem += mAllItem.get(i).id + ",";
								text += mAllItem.get(i).nme + ",";
							}
						}

						if (text.endsWith(",")) {
							text = (String) text.subSequence(0,text.length() - 1);
						}

						if (mSeletItem.endsWith(",")) {
							mSeletItem = (String) mSeletItem.subSequence(0, mSeletItem.length() - 1);
						}

						if (text.equals("")) {
							mItem.setText("請選擇配件");
						} else {
							mItem.setText(text);
						}

						if (mSelectDialog.isShowing()) {
							mSelectDialog.dismiss();
						}
					}
				});

			} else {
				layout = inflater.inflate(R.layout.view_branch_dialog, null);
				ListView listState = (ListView) layout
						.findViewById(R.id.branch_list);
				listState.setAdapter(mAdapter);
			}

			if (layout != null) {
				mSelectDialog.setContentView(layout);
				mSelectDialog.show();
			}
		}
	};

	/**
	 * Row holder for DataAdapter, kept in the row's tag.
	 */
	class ViewHolder {
		TextView content;
	}

	/**
	 * Row holder for ItemAdapter; layout is the tap target and select is the check image.
	 */
	class ItemViewHolder {
		ImageView select;
		TextView name;
		RelativeLayout layout;
	}
}
