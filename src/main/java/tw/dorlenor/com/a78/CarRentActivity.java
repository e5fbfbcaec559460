/*
 * Runs a three-step car rental booking screen: step one picks the project, pickup and return
 * places, dates, hours, car model and attachments; step two shows a summary priced by the server;
 * step three takes name, phone and email and submits the order. mStatus records which of the three
 * scroll views is visible, and both the on-screen back button and the system back key step it
 * down. Every server request is queued on ConnectionService with mHandler as its handler, which
 * parses the XML reply and fills the shared lists and current selections. List choices open the
 * shared mSelectDialog through mInfoHandler, backed by DataAdapter for single choices and
 * ItemAdapter for multi-select attachments, while dates go through showDatePicker, which clamps
 * the pick to the range from the rent-time reply.
 */
package tw.dorlenor.com.a78;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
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

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.CarAddOrderNotMeneberEvent;
import tw.dorlenor.com.a78.connection.event.CarGetAttachmentEvent;
import tw.dorlenor.com.a78.connection.event.CarGetCarTypeEvent;
import tw.dorlenor.com.a78.connection.event.CarGetLocationEvent;
import tw.dorlenor.com.a78.connection.event.CarGetProjectEvent;
import tw.dorlenor.com.a78.connection.event.CarGetRentTimeEvent;
import tw.dorlenor.com.a78.connection.event.CarGetStockEvent;
import tw.dorlenor.com.a78.connection.event.CarGetTotalEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.object.CarItemObject;
import tw.dorlenor.com.a78.object.CarLocationObject;
import tw.dorlenor.com.a78.object.CarModeObject;
import tw.dorlenor.com.a78.object.CarProjectObject;
import tw.dorlenor.com.a78.object.CarTimeObject;
import tw.dorlenor.com.a78.tool.Utility;

/**
 * One onClick method serves every clickable view on all three steps and dispatches on the view id.
 */
public class CarRentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Step-one fields whose visible text is read back as request parameters, so these labels
	 * double as the current date and hour values and must keep the "yyyy/MM/dd" and "HH:mm" forms.
	 */
	private TextView mProject;
	private TextView mGetPos;
	private TextView mGetDate;
	private TextView mGetTime;
	private TextView mBackDate;
	private TextView mBackTime;
	private TextView mBackPos;
	private TextView mCarType;
	private TextView mItem;
	private Button mNext;
	private Button mBack;
	private Button mConfirm;
	private Button mSend;
	
	/**
	 * Step-two summary labels, filled only when a CarGetTotalEvent reply arrives.
	 */
	private TextView mMyProject;
	private TextView mMyGetPos;
	private TextView mMyGetTime;
	private TextView mMyBackTime;
	private TextView mMyBackPos;
	private TextView mMyCarType;
	private TextView mMyItem;
	private TextView mMyTotal;
	/**
	 * Step-three contact inputs read when the send button is pressed.
	 */
	private EditText mName;
	private EditText mTel;
	private EditText mEmail;
	
	/**
	 * Exactly one of these three views is VISIBLE at a time, matching mStatus 0, 1 or 2.
	 */
	private ScrollView mStep1;
	private ScrollView mStep2;
	private ScrollView mStep3;
	
	/**
	 * Holds the hour slots and the start and end dates from the rent-time reply; hour lists and
	 * the date picker bounds all read from it, so those features depend on that reply having been
	 * parsed.
	 */
	private CarTimeObject mTimeObj;
	
	/**
	 * Current step: 0 is step one, 1 is the summary, 2 is the contact form; read by the back
	 * button and onBackPressed.
	 */
	private int mStatus = 0;
	/**
	 * These constants serve as the DataAdapter type and as the message what sent to mInfoHandler,
	 * so each selection case must use the same value for both.
	 */
	private static final int SELECT_PROJECT = 0;
	private static final int SELECT_GET_LOCATION = 1;
	/**
	 * The two date values go only to showDatePicker; the adapter switch cases for them do nothing.
	 */
	private static final int SELECT_START_DATE = 2;
	private static final int SELECT_END_DATE = 3;
	private static final int SELECT_GET_TIME = 4;
	private static final int SELECT_CAR_MODE = 5;
	private static final int SELECT_CAR_ITEM = 6;
	private static final int SELECT_BACK_LOCATION = 7;
	private static final int SELECT_BACK_TIME = 8;
	
	/**
	 * One progress dialog shared by onCreate and the step-one next button; each reply branch in
	 * mHandler except the order reply dismisses it if it is still showing.
	 */
	private ProgressDialog proDialog;
	/**
	 * Filled from the XML replies; locations and car models are cleared before each refill, while
	 * projects and attachments are only added to.
	 */
	private List<CarProjectObject> mProj = new ArrayList<CarProjectObject>();
	private List<CarLocationObject> mLocations = new ArrayList<CarLocationObject>();
	private List<CarModeObject> mTypes = new ArrayList<CarModeObject>();
	/**
	 * Attachments carry their own isSelect flag, which ItemAdapter toggles and the attachment
	 * dialog's OK button reads.
	 */
	private List<CarItemObject> mAllItem = new ArrayList<CarItemObject>();
	
	/**
	 * A single dialog reused for every list choice; mInfoHandler replaces its content view each
	 * time it opens.
	 */
	private Dialog mSelectDialog;
	private DataAdapter mAdapter;
	private ItemAdapter mItemAdapter;
	
	/**
	 * Current selections sent with the total and order requests; they stay empty until the
	 * matching reply sets a default.
	 */
	private String mSeletProjID = "";
	private String mSeletGetLoaID = "";
	private String mSeletBackLoaID = "";
	/**
	 * Built from the date and hour labels when the price reply arrives, and used only for the
	 * summary text.
	 */
	private String mSeletGetTime = "";
	private String mSeletBackTime = "";
	private String mSeletMode = "";
	/**
	 * Comma-joined ids of the checked attachments, or empty when none are checked.
	 */
	private String mSeletItem = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_rent_step1);

		mSelectDialog = new Dialog(this, R.style.CustomDialogTheme);
		mBack = (Button) findViewById(R.id.btn_back);
		mProject = (TextView) findViewById(R.id.sel_proj);
		mGetPos = (TextView) findViewById(R.id.get_car_pos);
		mGetDate = (TextView) findViewById(R.id.get_car_day);
		mGetTime = (TextView) findViewById(R.id.get_car_hour);
		mBackDate = (TextView) findViewById(R.id.back_car_day);
		mBackTime = (TextView) findViewById(R.id.back_car_hour);
		mBackPos = (TextView) findViewById(R.id.back_car_pos);
		mCarType = (TextView) findViewById(R.id.get_car_type);
		mItem = (TextView) findViewById(R.id.car_item);
		
		mMyProject = (TextView) findViewById(R.id.my_sel_proj);
		mMyGetPos = (TextView) findViewById(R.id.my_get_car_pos);
		mMyGetTime = (TextView) findViewById(R.id.my_date_1);
		mMyBackTime = (TextView) findViewById(R.id.my_date_2);
		mMyBackPos = (TextView) findViewById(R.id.my_back_car_pos);
		mMyCarType = (TextView) findViewById(R.id.my_select_car_type);
		mMyItem = (TextView) findViewById(R.id.my_sel_item);
		mMyTotal = (TextView) findViewById(R.id.total_count);
		
		mName = (EditText) findViewById(R.id.user_name);
		mTel = (EditText) findViewById(R.id.user_tel);
		mEmail = (EditText) findViewById(R.id.user_mail);
		
		mNext = (Button) findViewById(R.id.step_1_next);
		mConfirm = (Button) findViewById(R.id.step_2_next);
		mSend = (Button) findViewById(R.id.step_3_next);
		
		mStep1 = (ScrollView) findViewById(R.id.step_1);
		mStep2 = (ScrollView) findViewById(R.id.step_2);
		mStep3 = (ScrollView) findViewById(R.id.step_3);
		
		mAdapter = new DataAdapter(this);
		mItemAdapter = new ItemAdapter(this);
		mTimeObj = new CarTimeObject();
		proDialog = new ProgressDialog(this);
		// ProgressDialog.show returns a new dialog that replaces the one built on the previous
		// line; the last argument makes it cancelable by the user.
		proDialog = ProgressDialog.show(this, "", "載入中，請稍後。", true, true);
		
		// This local name shadows the mProj list field only inside onCreate.
		CarGetProjectEvent mProj = new CarGetProjectEvent(this);
		mProj.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mProj);

		CarGetRentTimeEvent mTime = new CarGetRentTimeEvent(this);
		mTime.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mTime);
		
		CarGetAttachmentEvent mItems = new CarGetAttachmentEvent(this);
		mItems.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mItems);
		
		mProject.setOnClickListener(this);
		mGetPos.setOnClickListener(this);
		mGetDate.setOnClickListener(this);
		mGetTime.setOnClickListener(this);
		mBackDate.setOnClickListener(this);
		mBackTime.setOnClickListener(this);
		mBackPos.setOnClickListener(this);
		mCarType.setOnClickListener(this);
		mItem.setOnClickListener(this);
		mNext.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		// 設定錯誤訊息
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
	

	@Override
	public void onClick(View v) {
		// Branches on the clicked view's id, covering the back button, each selector and the three
		// step buttons.
		switch (v.getId()) {
		// Mirrors onBackPressed: on the first step it closes the screen, otherwise it shows the
		// previous step and lowers mStatus by one.
		case R.id.btn_back:
			if (mStatus == 0) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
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
			break;
		// Each list selector first gives mAdapter its data and type, then posts the same constant
		// to mInfoHandler, so getCount and getView already use the right list when the dialog
		// opens.
		case R.id.sel_proj:
			mAdapter.seProjDatas(mProj);
			mAdapter.setType(SELECT_PROJECT);
			mInfoHandler.sendEmptyMessage(SELECT_PROJECT);
			
			break;
		case R.id.get_car_pos:
			mAdapter.seLocationDatas(mLocations);
			mAdapter.setType(SELECT_GET_LOCATION);
			mInfoHandler.sendEmptyMessage(SELECT_GET_LOCATION);
			
			break;
		case R.id.get_car_day:
			showDatePicker(SELECT_START_DATE);
			
			break;
		case R.id.get_car_hour:
			mAdapter.seTimeDatas(mTimeObj);
			mAdapter.setType(SELECT_GET_TIME);
			mInfoHandler.sendEmptyMessage(SELECT_GET_TIME);
			
			break;
		case R.id.back_car_day:
			showDatePicker(SELECT_END_DATE);
			
			break;
		// When pickup and return fall on the same day, only hour slots strictly later than the
		// pickup hour are offered: with pickup "10:00" and slots 09:00, 10:00, 10:30, 11:00, the
		// list shows 10:30 and 11:00.
		case R.id.back_car_hour:
			if (mGetDate.getText().toString().equals(mBackDate.getText().toString())) {
				// The filtered slots go into a new CarTimeObject so mTimeObj keeps the full list
				// for later use.
				CarTimeObject tmp = new CarTimeObject();
				// Hours and minutes are parsed from "HH:mm" text split on ':'; text without two
				// numeric parts throws here.
				int getHour = Integer.parseInt(mGetTime.getText().toString().split(":")[0]);
				int getMin = Integer.parseInt(mGetTime.getText().toString().split(":")[1]);
				for (int i = 0; i < mTimeObj.hourList.size(); i++) {
					int backHour = Integer.parseInt(mTimeObj.hourList.get(i).wk_hours.split(":")[0]);
					int backMin = Integer.parseInt(mTimeObj.hourList.get(i).wk_hours.split(":")[1]);
					if (backHour > getHour || (getHour == backHour && backMin > getMin)) {
						tmp.hourList.add(mTimeObj.hourList.get(i));
					}
				}
				
				mAdapter.seTimeDatas(tmp);
				mAdapter.setType(SELECT_BACK_TIME);
				mInfoHandler.sendEmptyMessage(SELECT_BACK_TIME);
			} else {
				mAdapter.seTimeDatas(mTimeObj);
				mAdapter.setType(SELECT_BACK_TIME);
				mInfoHandler.sendEmptyMessage(SELECT_BACK_TIME);
				
				
			}
			
			break;
		case R.id.back_car_pos:
			mAdapter.seLocationDatas(mLocations);
			mAdapter.setType(SELECT_BACK_LOCATION);
			mInfoHandler.sendEmptyMessage(SELECT_BACK_LOCATION);
			
			break;
		case R.id.get_car_type:
			mAdapter.seModeDatas(mTypes);
			mAdapter.setType(SELECT_CAR_MODE);
			mInfoHandler.sendEmptyMessage(SELECT_CAR_MODE);
			
			break;
		// Attachments use their own adapter over mAllItem, so no data or type is handed to
		// mAdapter first.
		case R.id.car_item:
			mInfoHandler.sendEmptyMessage(SELECT_CAR_ITEM);
			
			break;
		// Moves to the summary at once and asks the server for the price; the summary labels are
		// filled only when that reply arrives, with the progress dialog shown until then.
		case R.id.step_1_next:
			proDialog = ProgressDialog.show(this, "", "載入中，請稍後。", true, true);
			mStatus = 1;
			mStep1.setVisibility(View.GONE);
			mStep2.setVisibility(View.VISIBLE);
			mStep3.setVisibility(View.GONE);
			
			// The price request sends the pickup location only; the return location is sent only
			// with the final order.
			CarGetTotalEvent total = new CarGetTotalEvent(this, mSeletProjID, 
					mGetDate.getText().toString(), 
					mGetTime.getText().toString(), 
					mBackDate.getText().toString(), 
					mBackTime.getText().toString(), 
					mSeletMode, 
					mSeletGetLoaID);
			total.setHandler(mHandler);
			ConnectionService.getInstance().addAction(total);

			break;
		// Shows the contact form without any request; the summary values are already on screen.
		case R.id.step_2_next:
			mStatus = 2;
			mStep1.setVisibility(View.GONE);
			mStep2.setVisibility(View.GONE);
			mStep3.setVisibility(View.VISIBLE);
			
			break;
		// Validates the contact form before building the order request.
		case R.id.step_3_next:
			String name = mName.getText().toString();
			String phone = mTel.getText().toString();
			String email = mEmail.getText().toString();
	        Pattern pattern = Pattern.compile("[\\u4E00-\\u9FA5]+");
	        
			// This email alert runs apart from the chain below, so an empty name with a bad email
			// can open two alerts.
			if (!Patterns.EMAIL_ADDRESS.matcher(mEmail.getText()).matches() && !Patterns.EMAIL_ADDRESS.matcher(mEmail.getText()).matches()) {
				new AlertDialog.Builder(this)
				.setTitle("注意")
				.setMessage("請輸入正確格式之Email")
				.setPositiveButton(getResources().getString(R.string.dialog_ok),
						null).show();	
			}
			// The order is sent only when the name and phone are non-empty and the field is an
			// address. When only the email fails, the alert above is the only message shown.
			if (name.length() > 0 && phone.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(mEmail.getText()).matches()) {
				CarAddOrderNotMeneberEvent add = new CarAddOrderNotMeneberEvent(this, mSeletProjID, mGetDate.getText().toString(), 
						mGetTime.getText().toString(), mBackDate.getText().toString(), mBackTime.getText().toString(), mSeletMode, 
						mSeletGetLoaID, mSeletBackLoaID, name, phone, email, mSeletItem);
				add.setHandler(mHandler);
				ConnectionService.getInstance().addAction(add);
				
			} else if (name.length() == 0) {
				new AlertDialog.Builder(this)
				.setTitle("注意")
				.setMessage(getResources().getString(R.string.empty_data))
				.setPositiveButton(getResources().getString(R.string.dialog_ok),
						null).show();
				mName.requestFocus();
			} else if (phone.length() == 0) {
				new AlertDialog.Builder(this)
				.setTitle("注意")
				.setMessage(getResources().getString(R.string.empty_data))
				.setPositiveButton(getResources().getString(R.string.dialog_ok),
						null).show();
				mTel.requestFocus();
			}
			
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if (mStatus == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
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
	 * Routes each reply by comparing getClassName(msg) with the class name of each request type.
	 * Every branch parses only on ConnectionEvent.SUCCESS; the response text in msg.obj is turned
	 * into UTF-8 bytes for the DOM parser, and parse failures are only printed.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			DocumentBuilder builder;
			// Builds the project list, makes the first product the default, and then requests the
			// locations and car models for that product.
			if (getClassName(msg).equals(CarGetProjectEvent.class.getName())) {
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						builder = factory.newDocumentBuilder();
						String response = (String) msg.obj;
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(response.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						
						NodeList productList = root.getElementsByTagName("product");
						for (int i = 0; i < productList.getLength(); i++) {
							Element specElement = (Element) productList.item(i);
							
							CarProjectObject proj = new CarProjectObject();
							proj.setProjectData(specElement.getChildNodes());
							mProj.add(proj);
						}
						// Requires at least one product element: get(0) on an empty list throws
						// IndexOutOfBoundsException, which is not one of the caught types.
						mProject.setText(mProj.get(0).product_name);
						mSeletProjID = mProj.get(0).product_id;
						
						CarGetLocationEvent loc = new CarGetLocationEvent(CarRentActivity.this, mProj.get(0).product_id);
						loc.setHandler(mHandler);
						ConnectionService.getInstance().addAction(loc);
						
						CarGetCarTypeEvent type = new CarGetCarTypeEvent(CarRentActivity.this, mProj.get(0).product_id);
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
				
			} else if (getClassName(msg).equals(CarGetRentTimeEvent.class.getName())) {
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						builder = factory.newDocumentBuilder();
						String response = (String) msg.obj;
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(response.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						
						NodeList hourList = root.getElementsByTagName("wk_hours");
						mTimeObj.setHours(hourList);
						
						NodeList startList = root.getElementsByTagName("start_date");
						NodeList endList = root.getElementsByTagName("end_date");
						
						Element start = (Element) startList.item(0);
						Element end = (Element) endList.item(0);
						String startDate = start.getFirstChild().getNodeValue().trim();
						String endDate = end.getFirstChild().getNodeValue().trim();
						
						mTimeObj.start_date = startDate;
						mTimeObj.end_date = endDate;
						
						mGetDate.setText(mTimeObj.start_date);
						mBackDate.setText(mTimeObj.start_date);
						
						mGetTime.setText(mTimeObj.hourList.get(0).wk_hours);
						mBackTime.setText(mTimeObj.hourList.get(0).wk_hours); 
						
						// Both dates and times were just set equal, so this block pushes the
						// return time one slot later; with slots 09:00 and 09:30 the result is
						// pickup 09:00 and return 09:30.
						if (mBackDate.getText().toString().equals(mGetDate.getText().toString())) {
							int index = 0;
							for (int i = 0; i < mTimeObj.hourList.size(); i++) {
								if (mTimeObj.hourList.get(i).wk_hours.equals(mGetTime.getText().toString())) {
									index = i;
									break;
								}
							}
							
							if (mBackTime.getText().toString().equals(mGetTime.getText().toString())) {
								if (index != mTimeObj.hourList.size() - 1) {
									mBackTime.setText(mTimeObj.hourList.get(index + 1).wk_hours); 
								} else {
									mBackDate.setText(Utility.carNextDay(mGetDate.getText().toString()));
									mBackTime.setText(mTimeObj.hourList.get(0).wk_hours); 
								}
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
				
			} else if (getClassName(msg).equals(CarGetLocationEvent.class.getName())) {
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				if (msg.what == ConnectionEvent.SUCCESS) {
					if (!mLocations.isEmpty()) {
						mLocations.clear();
					}
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						builder = factory.newDocumentBuilder();
						String response = (String) msg.obj;
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(response.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						
						NodeList lo = root.getElementsByTagName("location");
						for (int i = 0; i < lo.getLength(); i++) {
							Element contentElement = (Element) lo.item(i);
							
							CarLocationObject contentObject = new CarLocationObject();
							contentObject.setProjectData(contentElement.getChildNodes());
							mLocations.add(contentObject);
						}
						mSeletGetLoaID = mLocations.get(0).location_id;
						mSeletBackLoaID = mLocations.get(0).location_id;
						mGetPos.setText(mLocations.get(0).location_name);
						mBackPos.setText(mLocations.get(0).location_name);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
				
			} else if (getClassName(msg).equals(CarGetCarTypeEvent.class.getName())) {
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				if (msg.what == ConnectionEvent.SUCCESS) {
					if (!mTypes.isEmpty()) {
						mTypes.clear();
					}
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						builder = factory.newDocumentBuilder();
						String response = (String) msg.obj;
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(response.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						
						NodeList lo = root.getElementsByTagName("carmodel");
						for (int i = 0; i < lo.getLength(); i++) {
							Element contentElement = (Element) lo.item(i);
							
							CarModeObject contentObject = new CarModeObject();
							contentObject.setProjectData(contentElement.getChildNodes());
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
				
			} else if (getClassName(msg).equals(CarGetAttachmentEvent.class.getName())) {
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						builder = factory.newDocumentBuilder();
						String response = (String) msg.obj;
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(response.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						
						NodeList lo = root.getElementsByTagName("devices");
						for (int i = 0; i < lo.getLength(); i++) {
							Element contentElement = (Element) lo.item(i);
							
							CarItemObject contentObject = new CarItemObject();
							contentObject.setProjectData(contentElement.getChildNodes());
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
				
			} else if (getClassName(msg).equals(CarGetStockEvent.class.getName())) {
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						builder = factory.newDocumentBuilder();
						String response = (String) msg.obj;
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(response.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						
						String isIn = root.getElementsByTagName("car_stock").item(0).getFirstChild().getNodeValue().trim();
						if (isIn.equals("n") || isIn.equals("N")) {
							String message = root.getElementsByTagName("message").item(0).getFirstChild().getNodeValue().trim();
							new AlertDialog.Builder(CarRentActivity.this)
							.setTitle("注意")
							.setMessage(message)
							.setPositiveButton(getResources().getString(R.string.dialog_ok),
									null).show();
							
						} else {
							CarGetTotalEvent total = new CarGetTotalEvent(CarRentActivity.this, mSeletProjID, 
									mGetDate.getText().toString(), 
									mGetTime.getText().toString(), 
									mBackDate.getText().toString(), 
									mBackTime.getText().toString(), 
									mSeletMode, 
									mSeletGetLoaID);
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
				
			} else if (getClassName(msg).equals(CarGetTotalEvent.class.getName())) {
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						builder = factory.newDocumentBuilder();
						String response = (String) msg.obj;
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(response.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						
						String price = root.getElementsByTagName("price").item(0).getFirstChild().getNodeValue().trim();
						
						mSeletGetTime = mGetDate.getText().toString() + "     " + mGetTime.getText().toString();
						mSeletBackTime = mBackDate.getText().toString() + "     " + mBackTime.getText().toString();
						
						mMyProject.setText(mProject.getText().toString());
						mMyGetPos.setText(mGetPos.getText().toString());
						mMyBackPos.setText(mBackPos.getText().toString());
						mMyGetTime.setText(mSeletGetTime);
						mMyBackTime.setText(mSeletBackTime);
						mMyCarType.setText(mCarType.getText().toString());
						// With no attachment id chosen, the summary shows a fixed label instead of
						// the placeholder text in mItem.
						if (mSeletItem.equals("")) {
							mMyItem.setText("無");
						} else {
							mMyItem.setText(mItem.getText().toString());
						}
						// A price of "1200" is shown as "NT $ 1200".
						mMyTotal.setText("NT $ " + price);
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
				
			} else if (getClassName(msg).equals(CarAddOrderNotMeneberEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						builder = factory.newDocumentBuilder();
						String response = (String) msg.obj;
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(response.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						
						String order_status = root.getElementsByTagName("order_status").item(0).getFirstChild().getNodeValue().trim();
						// order_status "Y" or "y" counts as success, and only the success dialog's
						// OK button closes the screen; any other value shows the server's message
						// and leaves the form open for another try.
						if (order_status.equals("Y") || order_status.equals("y")) {
							new AlertDialog.Builder(CarRentActivity.this)
							.setTitle("預約成功")
							.setMessage("已收到您的預約資料，客服專員將儘快與您聯繫，謝謝！")
							.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
									overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
								}
							}).show();
							
						} else {
							String message = root.getElementsByTagName("message").item(0).getFirstChild().getNodeValue().trim();
							new AlertDialog.Builder(CarRentActivity.this)
							.setTitle("預約失敗")
							.setMessage(message)
							.setPositiveButton(getResources().getString(R.string.dialog_ok),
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
	 * Opens a date picker for either the pickup or the return date and clamps the picked date into
	 * a range. Dates are "yyyy/MM/dd" text split on '/', and months get one subtracted because
	 * DatePicker and Calendar count months from 0.
	 */
	void showDatePicker(int type) {
		// Bounds come from the rent-time reply, so that reply must have been parsed before a date
		// selector is tapped.
		String[] start = mTimeObj.start_date.split("/");
		String[] end = mTimeObj.end_date.toString().split("/");
		// The picker always starts at the current pickup date; for the return date this is also
		// the lower bound.
		String[] defaultTime = mGetDate.getText().toString().split("/");
		
		if (type != SELECT_START_DATE) {
			// For the return date the upper bound is moved one month later, into the next year
			// after December.
			System.arraycopy(Utility.carMonthLater(mTimeObj.end_date).split("/"), 0, end, 0, 3);
		}
		DatePicker datePicker = new DatePicker(this);
		datePicker.init(Integer.valueOf(defaultTime[0]), Integer.valueOf(defaultTime[1]) - 1,
				Integer.valueOf(defaultTime[2]), new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Re-initialising the picker with this listener snaps an out-of-range pick
						// back to the bound: a day past the upper bound becomes the upper bound
						// itself.
						if (isDateAfter(view)) {
							view.init(Integer.valueOf(end[0]), Integer.valueOf(end[1]) - 1,
									Integer.valueOf(end[2]), this);
						}
						if (isDateBefore(view)) {
							// The pickup date cannot go below start_date, and the return date
							// cannot go below the current pickup date.
							if (type == SELECT_START_DATE) {
								view.init(Integer.valueOf(start[0]), Integer.valueOf(start[1]) - 1,
										Integer.valueOf(start[2]), this);
							} else {
								view.init(Integer.valueOf(defaultTime[0]), Integer.valueOf(defaultTime[1]) - 1,
										Integer.valueOf(defaultTime[2]), this);
							}
							
						}
					}
					// 此處用來判斷現在選擇日期是否比最大日期還大
					private boolean isDateAfter(DatePicker tempView) {
						Calendar cal = Calendar.getInstance();
						Calendar calEnd = Calendar.getInstance();
						cal.set(tempView.getYear(), tempView.getMonth(),
								tempView.getDayOfMonth());
						calEnd.set(Integer.valueOf(end[0]), Integer.valueOf(end[1]) - 1, Integer.valueOf(end[2]));
						// Calendar.compareTo gives 1 when the picked date is later, so this is
						// true only past the upper bound.
						return cal.compareTo(calEnd) == 1;
					}

					// 此處用來判斷現在選擇日期是否比最小日期還小
					private boolean isDateBefore(DatePicker tempView) {
						Calendar cal = Calendar.getInstance();
						Calendar calStart = Calendar.getInstance();
						cal.set(tempView.getYear(), tempView.getMonth(),
								tempView.getDayOfMonth());
						if (type == SELECT_START_DATE) {
							calStart.set(Integer.valueOf(start[0]), Integer.valueOf(start[1]) - 1, Integer.valueOf(start[2]));
						} else {
							calStart.set(Integer.valueOf(defaultTime[0]), Integer.valueOf(defaultTime[1]) - 1, Integer.valueOf(defaultTime[2]));
						}
						
						// Calendar.compareTo gives -1 when the picked date is earlier than the
						// lower bound.
						return cal.compareTo(calStart) == -1;
					}

				});

		// The title is built once from the initial date and does not follow later changes in the
		// picker.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(
						datePicker.getYear() + "年" + 
								(datePicker.getMonth() + 1) + "月"
								+ datePicker.getDayOfMonth() + "日")
				.setView(datePicker)
				.setNeutralButton("確定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Writes the pickup date zero-padded, so month index 2 and day 5 give "03"
						// and "05", matching the format the bounds and requests parse.
						if (type == SELECT_START_DATE) {
							mGetDate.setText(datePicker.getYear() + "/" + 
									String.format("%02d", (datePicker.getMonth() + 1)) + "/" + 
									String.format("%02d", datePicker.getDayOfMonth()));
							
							String[] selStart = mGetDate.getText().toString().split("/");
							String[] selEnd = mBackDate.getText().toString().split("/");
							
							Calendar calStart = Calendar.getInstance();
							Calendar calEnd = Calendar.getInstance();
							calStart.set(Integer.parseInt(selStart[0]), Integer.parseInt(selStart[1]) - 1, Integer.parseInt(selStart[2]));
							calEnd.set(Integer.valueOf(selEnd[0]), Integer.valueOf(selEnd[1]) - 1, Integer.valueOf(selEnd[2]));
						
							// A pickup date later than the return date pulls the return date up to
							// the same day.
							if (calStart.compareTo(calEnd) > 0) {
								mBackDate.setText(datePicker.getYear() + "/" + 
										String.format("%02d", (datePicker.getMonth() + 1)) + "/" + 
										String.format("%02d", datePicker.getDayOfMonth()));
							}
							
							// On the same day the return hour must follow the pickup hour; with
							// slots 09:00, 10:00 and 11:00, pickup 10:00 and return 09:00 become
							// return 11:00, and pickup 11:00 moves the return to the next day at
							// 09:00.
							if (mBackDate.getText().toString().equals(mGetDate.getText().toString())) {
								int index = 0;
								int backIndex = 0;
								// The loop has no break, so when a slot text appears more than
								// once the last match gives each index.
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
							// Writes the return date in the same zero-padded form as the pickup
							// date.
							mBackDate.setText(datePicker.getYear() + "/" + 
									String.format("%02d", (datePicker.getMonth() + 1)) + "/" + 
									String.format("%02d", datePicker.getDayOfMonth()));
							
							String[] selStart = mGetDate.getText().toString().split("/");
							String[] selEnd = mBackDate.getText().toString().split("/");
							
							Calendar calStart = Calendar.getInstance();
							Calendar calEnd = Calendar.getInstance();
							calStart.set(Integer.parseInt(selStart[0]), Integer.parseInt(selStart[1]) - 1, Integer.parseInt(selStart[2]));
							calEnd.set(Integer.valueOf(selEnd[0]), Integer.valueOf(selEnd[1]) - 1, Integer.valueOf(selEnd[2]));
						
							// A return date earlier than the pickup date pulls the pickup date
							// back to the same day.
							if (calStart.compareTo(calEnd) > 0) {
								mGetDate.setText(datePicker.getYear() + "/" + 
										String.format("%02d", (datePicker.getMonth() + 1)) + "/" + 
										String.format("%02d", datePicker.getDayOfMonth()));
							}
							
							if (mBackDate.getText().toString().equals(mGetDate.getText().toString())) {
								int index = 0;
								for (int i = 0; i < mTimeObj.hourList.size(); i++) {
									if (mTimeObj.hourList.get(i).wk_hours.equals(mGetTime.getText().toString())) {
										index = i;
										break;
									}
								}
								
								// Here the return hour is moved only when it equals the pickup
								// hour, unlike the pickup branch, which also moves an earlier
								// return hour.
								if (mBackTime.getText().toString().equals(mGetTime.getText().toString())) {
									if (index != mTimeObj.hourList.size() - 1) {
										mBackTime.setText(mTimeObj.hourList.get(index + 1).wk_hours); 
									} else {
										mBackDate.setText(Utility.carNextDay(mGetDate.getText().toString()));
										mBackTime.setText(mTimeObj.hourList.get(0).wk_hours); 
									}
								}
							}
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		dialog.show();

	}
	
	/**
	 * One adapter serves every single-choice list; type selects which list getCount, getView and
	 * the row click read. The setters keep the caller's list or object reference, so the
	 * activity's later refills of mLocations or mTypes show up here.
	 */
	class DataAdapter extends BaseAdapter {
		private int type;
		private Context mContext;
		private LayoutInflater mInflater;

		private List<CarProjectObject> projList = new ArrayList<CarProjectObject>();
		private List<CarLocationObject> locList = new ArrayList<CarLocationObject>();
		private CarTimeObject time = new CarTimeObject();
		private List<CarModeObject> modeList = new ArrayList<CarModeObject>();
		private List<CarItemObject> itemList = new ArrayList<CarItemObject>();

		public DataAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		public void setType(int type) {
			this.type = type;
		}
		
		public void seProjDatas(List<CarProjectObject> datas) {
			this.projList = datas;
		}
		
		public void seLocationDatas(List<CarLocationObject> datas) {
			this.locList = datas;
		}
		
		public void seTimeDatas(CarTimeObject datas) {
			time = datas;
		}

		public void seModeDatas(List<CarModeObject> datas) {
			this.modeList = datas;
		}

		/**
		 * Returns the size of the list for the current type; the two date types give 0.
		 */
		@Override
		public int getCount() {
			int count = 0;
			switch (type) {
			case SELECT_PROJECT:
				count = projList.size();
				break;
			case SELECT_START_DATE:
				break;
			case SELECT_END_DATE:
				break;
			case SELECT_GET_LOCATION:
				count = locList.size();
				break;
			case SELECT_GET_TIME:
				count = time.hourList.size();
				break;
			case SELECT_CAR_MODE:
				count = modeList.size();
				break;
			case SELECT_CAR_ITEM:
				count = itemList.size();
				break;
			case SELECT_BACK_LOCATION:
				count = locList.size();
				break;
			case SELECT_BACK_TIME:
				count = time.hourList.size();
				break;
			}
			return count;
		}

		/**
		 * Rows handle their own clicks, so item lookup and ids are not used and return fixed
		 * values.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses a recycled row through its ViewHolder tag unless the row is null or a plain
		 * TextView, in which case a new row is inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int pos = position;
			final ViewHolder holder;
			if ((convertView == null) || (convertView instanceof TextView)) {
				convertView = mInflater.inflate(R.layout.view_area_list_item,
						null);
				holder = new ViewHolder();

				// 初始化View
				holder.content = (TextView) convertView.findViewById(R.id.area_name);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 設定View內容
			switch (type) {
			case SELECT_PROJECT:
				holder.content.setText(projList.get(position).product_name);
				
				break;
			case SELECT_START_DATE:
				break;
			case SELECT_END_DATE:
				break;
			case SELECT_GET_LOCATION:
				holder.content.setText(locList.get(position).location_name);
				
				break;
			case SELECT_GET_TIME:
				holder.content.setText(time.hourList.get(position).wk_hours);
				
				break;
			case SELECT_CAR_MODE:
				holder.content.setText(modeList.get(position).carmodel_name);
				
				break;
			case SELECT_CAR_ITEM:
				holder.content.setText(itemList.get(position).nme);
				
				break;
			case SELECT_BACK_LOCATION:
				holder.content.setText(locList.get(position).location_name);
				
				break;
			case SELECT_BACK_TIME:
				holder.content.setText(time.hourList.get(position).wk_hours);
				
				break;
			}

			// 設定View事件
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (type) {
					case SELECT_PROJECT:
						mSeletProjID = projList.get(pos).product_id;
						mProject.setText(projList.get(pos).product_name);
						
						// Choosing a project reloads its locations and car types.
						CarGetLocationEvent loc = new CarGetLocationEvent(CarRentActivity.this, projList.get(pos).product_id);
						loc.setHandler(mHandler);
						ConnectionService.getInstance().addAction(loc);
						// The local named type shadows the adapter field only within this case,
						// after the switch value was already read.
						CarGetCarTypeEvent type = new CarGetCarTypeEvent(CarRentActivity.this, projList.get(pos).product_id);
						type.setHandler(mHandler);
						ConnectionService.getInstance().addAction(type);
						
						break;
					case SELECT_START_DATE:
						break;
					case SELECT_END_DATE:
						break;
					case SELECT_GET_LOCATION:
						mSeletGetLoaID = locList.get(pos).location_id;
						mGetPos.setText(locList.get(pos).location_name);
						
						break;
					case SELECT_GET_TIME:
						// On the same day, choosing a pickup hour also sets the return to the next
						// slot; choosing the last slot moves the return to Utility.carNextDay at
						// the first slot, so the return always comes after pickup.
						if (mGetDate.getText().toString().equals(mBackDate.getText().toString())) {
							if (pos != time.hourList.size() - 1) {
								mGetTime.setText(time.hourList.get(pos).wk_hours);
								mBackTime.setText(time.hourList.get(pos + 1).wk_hours);
							} else {
								mBackDate.setText(Utility.carNextDay(mGetDate.getText().toString()));
								mBackTime.setText(time.hourList.get(0).wk_hours); 
								mGetTime.setText(time.hourList.get(pos).wk_hours);
							}
						} else {
							mGetTime.setText(time.hourList.get(pos).wk_hours);
						}
						
						break;
					case SELECT_CAR_MODE:
						mSeletMode = modeList.get(pos).carmodel_id;
						mCarType.setText(modeList.get(pos).carmodel_name);
						
						break;
					case SELECT_CAR_ITEM:
						mSeletItem = itemList.get(pos).id;
						mItem.setText(itemList.get(pos).nme);
						
						break;
					case SELECT_BACK_LOCATION:
						mSeletBackLoaID = locList.get(pos).location_id;
						mBackPos.setText(locList.get(pos).location_name);
						
						break;
					case SELECT_BACK_TIME:
						mBackTime.setText(time.hourList.get(pos).wk_hours);
						
						break;
					}
					if (mSelectDialog.isShowing()) {
						mSelectDialog.dismiss();
					}
				}
			});
			
			return convertView;
		}
	}
	
	class ViewHolder {
		private TextView content;
	}
	
	/**
	 * Fills and opens mSelectDialog for the selection named by msg.what: the attachment case uses
	 * a multi-select list with an OK button, and every other case uses a plain list over mAdapter.
	 */
	Handler mInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			View view = null;
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			if (msg.what == SELECT_CAR_ITEM) {
				view = inflater.inflate(R.layout.view_car_item_dialog, null);
				ListView listState = (ListView) view.findViewById(R.id.branch_list);
				Button ok = (Button) view.findViewById(R.id.ok);
				listState.setAdapter(mItemAdapter);
				
				// Joins the checked attachments in list order; with ids 3 and 7 checked,
				// mSeletItem becomes "3,7" and the label shows the two names separated by a comma.
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mSeletItem = "";
						String selectItem = "";
						
						for (int i = 0; i < mAllItem.size(); i++) {
							if (mAllItem.get(i).isSelect) {
								mSeletItem += mAllItem.get(i).id + ",";
								selectItem += mAllItem.get(i).nme + ",";
							}
						}
						
						// Drops the trailing comma left by the join loop.
						if (selectItem.endsWith(",")) {
							selectItem = (String) selectItem.subSequence(0, selectItem.length() - 1);
						}
						if (mSeletItem.endsWith(",")) {
							mSeletItem = (String) mSeletItem.subSequence(0, mSeletItem.length() - 1);
						}
						// With nothing checked, the label goes back to the placeholder text, which
						// the summary step treats as no attachment because mSeletItem is empty.
						if (selectItem.equals("")) {
							mItem.setText("請選擇配件");
						} else {
							mItem.setText(selectItem);
						}
						
						if (mSelectDialog.isShowing()) {
							mSelectDialog.dismiss();
						}
					}
				});
			} else {
				view = inflater.inflate(R.layout.view_branch_dialog, null);
				ListView listState = (ListView) view.findViewById(R.id.branch_list);
				listState.setAdapter(mAdapter);
			}
			if (view != null) {
				mSelectDialog.setContentView(view);
				mSelectDialog.show();
			}
		}
	};
	
	/**
	 * Multi-select adapter that reads mAllItem directly and keeps each row's checked state in the
	 * item's isSelect flag, so checks stay in place when the dialog is closed and reopened.
	 */
	class ItemAdapter extends BaseAdapter {
		
		Context mContext;
		LayoutInflater mInflater;
		
		public ItemAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mAllItem.size();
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
			final int pos = position;
			ItemViewHolder holder;
			// Same recycling rule as DataAdapter, with a holder that also keeps the check icon and
			// the clickable layout.
			if ((convertView == null) || (convertView instanceof TextView)) {
				convertView = mInflater.inflate(R.layout.view_car_item, null);
				holder = new ItemViewHolder();

				// 初始化View
				holder.name = (TextView) convertView.findViewById(R.id.detail_name);
				holder.select = (ImageView) convertView.findViewById(R.id.select);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.data_layout);
				
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			// The icon is set from isSelect on every bind, because a recycled row may still show
			// the previous item's state.
			if (mAllItem.get(pos).isSelect) {
				holder.select.setVisibility(View.VISIBLE);
			} else {
				holder.select.setVisibility(View.GONE);
				
			}
			
			// 設定View內容
			holder.name.setText(mAllItem.get(pos).nme);
			final ItemViewHolder holder1 = holder; 
			// Tapping the row flips both the visible icon and the stored flag; nothing is saved to
			// the selection until OK is pressed.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAllItem.get(pos).isSelect) {
						holder1.select.setVisibility(View.GONE);
					} else {
						holder1.select.setVisibility(View.VISIBLE);
					}
					mAllItem.get(pos).isSelect = !mAllItem.get(pos).isSelect;
				}
			});

			return convertView;
		}
	}
	
	/**
	 * Caches the row views found when a row is first inflated.
	 */
	class ItemViewHolder {
		RelativeLayout layout;
		private TextView name;
		private ImageView select;
	}
}
