/*
 * Builds a member registration form from a field list sent by the server, checks and collects what
 * the user enters, submits it, then logs the new member in and opens a verification screen.
 * onCreate queues a RequireMemberFieldEvent, and every network reply comes back through
 * mHandler.dispatchMessage. That method tells the event types apart by class name and parses each
 * reply as XML with DOM. The field reply inflates one view per field and records it in
 * mRegisterData, and checkRegisterData later reads those same views into registerData, which the
 * register button joins into the comma lists sent with RegisterEvent. An address field starts a
 * chain of GetSystemMapEvent requests for states, cities and areas that fill mLocalData, and the
 * three adapters back the single shared mSelectDialog, each writing the picked value back into the
 * field view it was given.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetMemberInfoEvent;
import com.bellero.lcrm.connection.event.GetSystemMapEvent;
import com.bellero.lcrm.connection.event.LoginEvent;
import com.bellero.lcrm.connection.event.RegisterEvent;
import com.bellero.lcrm.connection.event.RequireMemberFieldEvent;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrm.object.MapObject;
import com.bellero.lcrm.object.RegisterRequireFieldObject;
import com.bellero.lcrm.object.RegitserItemObject;
import com.bellero.lcrmlibrary.tool.LCRMDialog;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Started with the account e-mail and password as the EMAIL and PASSWORD extras; both are appended
 * to every register request and reused for the login that follows a successful registration.
 */
public class RegiserActivity extends Activity {
	
	/**
	 * Intent extra keys the caller uses for the account and password; onCreate reads them into
	 * mAccount and mPW.
	 */
	public static final String EMAIL = "email";
	public static final String PASSWORD = "password";
	/**
	 * Alert dialog reused to show server messages from the register and member-info replies.
	 */
	private Dialog mAlertDialog;
	private View mAlertView;
	private RelativeLayout mInfo;
	private RelativeLayout mRegister;//註冊按鈕
	private RelativeLayout mBtnBack;//back button
	private LayoutInflater mInflater;
	private LinearLayout mDataLayout;//輸入資料layout
	private Context mContext;
	private ImageView mClose;//close button
	private Dialog mSelectDialog;//選取單一欄位
	//------日期選單---------
	private List<String> yearList = new ArrayList<String>();//年
	/**
	 * Together with yearList these lists are filled once, by the first date field built, and
	 * shared by every later date field: years count down from the current year, months run 1 to 12
	 * and days 1 to 31.
	 */
	private List<String> monthList = new ArrayList<String>();//月
	private List<String> dayList = new ArrayList<String>();//日
	
	/**
	 * One instance serves both the city and the area picker; each click reloads it through setData
	 * with the list about to be shown.
	 */
	private AreaItemAdapter mAddAdapter;//縣市、區
	
	/**
	 * Each field description from the server, mapped to the view inflated for it;
	 * checkRegisterData walks this map to read the user's input.
	 */
	private Map<RegisterRequireFieldObject, View> mRegisterData = new HashMap<RegisterRequireFieldObject, View>();
	/**
	 * Field id to entered value, filled by checkRegisterData and joined into the register request;
	 * key "4" is also read as the phone number for SMS verification.
	 */
	private Map<String, String> registerData = new HashMap<String, String>();
	
	/**
	 * Location options parsed from GetSystemMapEvent replies; the city and area lists are what the
	 * address pickers display.
	 */
	private List<MapObject> mStateObjs = new ArrayList<MapObject>();
	private List<MapObject> mCityObjs = new ArrayList<MapObject>();
	private List<MapObject> mAreaObjs = new ArrayList<MapObject>();
	/**
	 * Shared Calendar, reset to the current time before each date field reads the year from it.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	/**
	 * Verification mode read from the certification_type element of the field reply; the login
	 * reply uses it to choose the next screen, and "0" applies when the reply has no such element.
	 */
	private String mCertificationType = "0";
	/**
	 * Country, state, city and area ids for the address field; stays null when no address field is
	 * built, and the register request then sends null for all four.
	 */
	private MapObject mLocalData;
	/**
	 * Most recently built address field view; the map replies write the first state, city and area
	 * into its text views.
	 */
	private View mTmpView;
	/**
	 * Account and password from the launching intent, sent as fields "2" and "3" of the register
	 * request and used for the follow-up login.
	 */
	private String mAccount = "";
	private String mPW = "";
	private boolean mIsregister = false;//是否註冊成功
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		//取得註冊所需資料
		RequireMemberFieldEvent require = new RequireMemberFieldEvent(this);
		// Replies go to mHandler, which recognises this one by the event's class name and inflates
		// one view per returned field; the form is therefore only filled once that reply arrives.
		require.setHandler(mHandler);
		ConnectionService.getInstance().addAction(require);
		setContentView(R.layout.activity_register);
		
		mInflater = LayoutInflater.from(this);
		// Both dialogs share one theme: mAlertDialog shows server messages and mSelectDialog hosts
		// every list picker.
		mAlertDialog = new Dialog(this, R.style.CustomDialogTheme);
		mInfo = (RelativeLayout) findViewById(R.id.btn_member_info);
		mRegister = (RelativeLayout) findViewById(R.id.btn_register_send);
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mDataLayout = (LinearLayout) findViewById(R.id.data_layout);
		mClose = (ImageView) findViewById(R.id.btn_close);
		mSelectDialog = new Dialog(this, R.style.CustomDialogTheme);
		mAddAdapter = new AreaItemAdapter(mContext);
		// getStringExtra gives null for an extra the caller did not set, so both values are null
		// in that case.
		mAccount = getIntent().getStringExtra(EMAIL);
		mPW = getIntent().getStringExtra(PASSWORD);
		// Back and close both finish the screen with the same slide-right animation and set no
		// result.
		mBtnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		mClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// Asks the server for member information; a P000 reply opens the returned explanation link
		// in WebviewActivity.
		mInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				GetMemberInfoEvent info = new GetMemberInfoEvent(mContext);
				info.setHandler(mHandler);
				ConnectionService.getInstance().addAction(info);
			}
		});
		mRegister.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validation fills registerData as a side effect; if any required field is missing
				// a toast is shown and nothing is sent.
				if(checkRegisterData()){
					String field = "";
					String value = "";
					// Each key and its value are prepended in the same pass, so both lists stay in
					// matching order. Example: keys "5" then "6" with values A and B give field
					// "6,5," and value "B,A," before the account part is added.
					for(String key : registerData.keySet()){
						field=  key+","+field;
						value = registerData.get(key)+","+value;
					}
					// Fields "2" and "3" always end the list and carry mAccount and mPW, so the
					// example above becomes field "6,5,2,3" and value "B,A," followed by the
					// account and the password.
					field=field+"2"+","+"3";
					value=value + mAccount+","+mPW;
					// Location ids are sent only when an address field created mLocalData;
					// otherwise all four arguments are null.
					if(mLocalData!=null){
						RegisterEvent register = new RegisterEvent(mContext, field, value, "LINKYCRM", null, 
								mLocalData.smcoid, mLocalData.smsid, mLocalData.smcid, mLocalData.smaid);
						register.setHandler(mHandler);
						ConnectionService.getInstance().addAction(register);
					} else {
						RegisterEvent register = new RegisterEvent(mContext, field, value, "LINKYCRM", null, 
								null, null, null, null);
						register.setHandler(mHandler);
						ConnectionService.getInstance().addAction(register);
					}
					
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.text_input_correct_data), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Reads every field view in mRegisterData into registerData and returns false at the first
	 * required field left empty; entries stored before that point stay in registerData. Types 1, 3
	 * and 7 read the input_string EditText, type 4 reads the item tag set by SelectItemAdapter,
	 * type 6 reads the three date texts, and other types are skipped. An optional field is stored
	 * only when it has a value.
	 */
	boolean checkRegisterData(){
		for(RegisterRequireFieldObject requireField : mRegisterData.keySet()){
			// field_type is never empty here, because fields with an empty type are never added to
			// mRegisterData.
			switch (Integer.parseInt(requireField.field_type)) {
			case 1:
			case 3:
				//文字輸入
			{
				View view = mRegisterData.get(requireField);
				EditText input = (EditText) view.findViewById(R.id.input_string);
				if(requireField.is_required.equals("1")){
					if(input.getText().toString().equals("")) return false;
					else {
						registerData.put(requireField.field_id, input.getText().toString());
					}
				} else {
					if(!input.getText().toString().equals("")) {
						registerData.put(requireField.field_id, input.getText().toString());
					}
				}
			} 
				break;
			case 4:
				//單選
			{
				View view = mRegisterData.get(requireField);
				// The view is tagged with the first list item when built and with each later pick;
				// the item's id is what gets sent.
				RegitserItemObject item = (RegitserItemObject) view.getTag();
				if(requireField.is_required.equals("1")){
					if(item==null) return false;
					else {
						registerData.put(requireField.field_id, item.id);
					}
				} else {
					if(item!=null){
						registerData.put(requireField.field_id, item.id);
					}
				}
			} 
				break;
			case 6:
				//日期
			{
				View view = mRegisterData.get(requireField);
				TextView year = (TextView) view.findViewById(R.id.select_year);
				TextView month = (TextView) view.findViewById(R.id.select_month);
				TextView day = (TextView) view.findViewById(R.id.select_day);
				// A required date fails if any of year, month or day still shows its placeholder
				// text; an optional date is stored only when all three were picked, so a partial
				// pick is dropped without failing.
				if(requireField.is_required.equals("1")){
					if(year.getText().toString().equals(mContext.getResources().getString(R.string.text_register_year)) ||
							month.getText().toString().equals(mContext.getResources().getString(R.string.text_register_month)) ||
							day.getText().toString().equals(mContext.getResources().getString(R.string.text_register_day))){
						return false;
					} else {
						// Stored as year/month/day from the picker texts; for example month 5 and
						// day 7 give the year text followed by "/5/7".
						String birth = year.getText().toString() + "/" + month.getText().toString() +
								"/" + day.getText().toString();
						registerData.put(requireField.field_id, birth);
					}
				} else {
					if(!year.getText().toString().equals(mContext.getResources().getString(R.string.text_register_year)) &&
							!month.getText().toString().equals(mContext.getResources().getString(R.string.text_register_month)) &&
							!day.getText().toString().equals(mContext.getResources().getString(R.string.text_register_day))){
						String birth = year.getText().toString() + "/" + month.getText().toString() +
								"/" + day.getText().toString();
						registerData.put(requireField.field_id, birth);
					}
				}
			} 
				break;
			case 7:
				//地址輸入
			{
				View view = mRegisterData.get(requireField);
				EditText address = (EditText) view.findViewById(R.id.input_string);
				if(requireField.is_required.equals("1")){
					if(address.getText().toString().equals("")) return false;
					else {
						registerData.put(requireField.field_id, address.getText().toString());
					}
				} else {
					if(!address.getText().toString().equals("")) {
						registerData.put(requireField.field_id, address.getText().toString());
					}
				}
			} 
				break;
			default:
				break;
			}
		}
		return true;
	}
	/**
	 * Every verification screen is started with request code 1001; any RESULT_OK closes this
	 * screen, but RESULT_OK is passed back to the caller only for 1001. Other result codes leave
	 * the screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if(requestCode==1001){
				//成功登入會員
				setResult(RESULT_OK, null);
			}
			finish();
		}
	}
	/**
	 * Single receiver for all five event replies. Each branch acts only on ConnectionEvent.SUCCESS
	 * and parses msg.obj, a string, as UTF-8 XML; parser and I/O errors are printed and the reply
	 * is otherwise ignored.
	 */
	EventHandler mHandler = new EventHandler() {
		
		@Override
		public void dispatchMessage(Message msg) {
			// Branches are chosen by the class name of the event that produced the message, so an
			// event's reply is handled here only if that event was queued with mHandler.
			if(getClassName(msg).equals(RequireMemberFieldEvent.class.getName())){
				if(msg.what==ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						String jsonData = (String) msg.obj;
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(jsonData.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						
						// Each list element describes one form field; certification_type, when
						// present, replaces the default verification mode.
						NodeList nodes = root.getElementsByTagName("list");
						NodeList type= root.getElementsByTagName("certification_type");
						if(type.getLength()>0){
							Element contentElement = (Element) type.item(0);
							contentElement.getFirstChild().getNodeValue();
							mCertificationType = contentElement.getFirstChild().getNodeValue();
						}
						// One layout parameter object, with 10-pixel side and top margins, is
						// shared by every field view added below.
						LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						param.leftMargin = 10;
						param.rightMargin = 10;
						param.topMargin = 10;
						View fieldView;
						for (int i = 0; i < nodes.getLength(); i++) {
							Element newsElement = (Element) nodes.item(i);
							RegisterRequireFieldObject field = new RegisterRequireFieldObject();
							field.setDatas(newsElement.getChildNodes());
							field.setFieldDetailObject(newsElement);
							// A field with an empty type gets no view and is left out of
							// mRegisterData, so checkRegisterData never sees it.
							if(!field.field_type.equals("")){
								switch (Integer.parseInt(field.field_type)) {
								case 1:
									fieldView = mInflater.inflate(R.layout.view_type1_field, null);
									break;
									case 3:
										fieldView = mInflater.inflate(R.layout.view_type3_field, null);
										break;
								// The first item is shown and set as the view's tag up front, so a
								// single-choice field always starts with a selection; itemList
								// must not be empty for get(0) to succeed.
								case 4:
									//單選
									fieldView = mInflater.inflate(R.layout.view_type4_field, null);
									RelativeLayout itemLayout = (RelativeLayout) fieldView.findViewById(R.id.layout_select);
									final TextView item = (TextView) fieldView.findViewById(R.id.selcet_item);
									// Each single-choice field gets its own adapter bound to its
									// own view, so a pick lands in the right field.
									final SelectItemAdapter items = new SelectItemAdapter(RegiserActivity.this);
									items.setData(field.itemList, fieldView);
									item.setText(field.itemList.get(0).title);
									fieldView.setTag(field.itemList.get(0));
									itemLayout.setOnClickListener( new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// The picker content is rebuilt on every click and
											// installed in the shared mSelectDialog; the adapter
											// dismisses the dialog after a pick.
											LinearLayout sub = new LinearLayout(RegiserActivity.this);
											mInflater.inflate(R.layout.view_dialog_list, sub, true);
											ListView list = (ListView) sub.findViewById(R.id.dialog_list);
											
											list.setAdapter(items);
											mSelectDialog.setContentView(sub, new RelativeLayout.LayoutParams(
													RelativeLayout.LayoutParams.MATCH_PARENT,
													RelativeLayout.LayoutParams.MATCH_PARENT));
											mSelectDialog.show();
										}
									});
									break;
								case 6:
									//日期選單
									fieldView = mInflater.inflate(R.layout.view_edit_type6_field, null);
									RelativeLayout yearLayout = (RelativeLayout) fieldView.findViewById(R.id.layout_year);
									RelativeLayout monthLayout = (RelativeLayout) fieldView.findViewById(R.id.layout_month);
									RelativeLayout dayLayout = (RelativeLayout) fieldView.findViewById(R.id.layout_day);
									//初始化日期資料
									mCalendar.setTimeInMillis(System.currentTimeMillis());
									// If the current year is Y, yearList becomes Y, Y-1, down to
									// Y-119, newest first; because the lists are built only when
									// empty, later date fields reuse them.
									final int nowYear = mCalendar.get(Calendar.YEAR);
									if(yearList.isEmpty()){
										for(int j = 0; j < 120; j++){
											yearList.add(String.valueOf(nowYear-j));
										}
									}
									if(monthList.isEmpty()){
										for(int j = 0; j < 12; j++){
											monthList.add(String.valueOf(j + 1));
										}
									}
									if(dayList.isEmpty()){
										for(int k =0; k < 31; k++){
											dayList.add(String.valueOf(k+1));
										}
									}
									// Three adapters per date field, typed 1, 2 and 3, so each
									// writes only to its own year, month or day text.
									final ItemAdapter year1 = new ItemAdapter(RegiserActivity.this);
									year1.setData(1, yearList, fieldView);
									yearLayout.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											LinearLayout sub = new LinearLayout(RegiserActivity.this);
											mInflater.inflate(R.layout.view_dialog_list, sub, true);
											ListView list = (ListView) sub.findViewById(R.id.dialog_list);
											
											list.setAdapter(year1);
											mSelectDialog.setContentView(sub, new RelativeLayout.LayoutParams(
													RelativeLayout.LayoutParams.MATCH_PARENT,
													RelativeLayout.LayoutParams.MATCH_PARENT));
											mSelectDialog.show();
										}
									});
									final ItemAdapter month1 = new ItemAdapter(RegiserActivity.this);
									month1.setData(2, monthList, fieldView);
									monthLayout.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											LinearLayout sub = new LinearLayout(RegiserActivity.this);
											mInflater.inflate(R.layout.view_dialog_list, sub, true);
											ListView list = (ListView) sub.findViewById(R.id.dialog_list);
											
											list.setAdapter(month1);
											mSelectDialog.setContentView(sub, new RelativeLayout.LayoutParams(
													RelativeLayout.LayoutParams.MATCH_PARENT,
													RelativeLayout.LayoutParams.MATCH_PARENT));
											mSelectDialog.show();
										}
									});
									final ItemAdapter day1 = new ItemAdapter(RegiserActivity.this);
									day1.setData(3, dayList, fieldView);
									dayLayout.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											LinearLayout sub = new LinearLayout(RegiserActivity.this);
											mInflater.inflate(R.layout.view_dialog_list, sub, true);
											ListView list = (ListView) sub.findViewById(R.id.dialog_list);
											
											list.setAdapter(day1);
											mSelectDialog.setContentView(sub, new RelativeLayout.LayoutParams(
													RelativeLayout.LayoutParams.MATCH_PARENT,
													RelativeLayout.LayoutParams.MATCH_PARENT));
											mSelectDialog.show();
										}
									});
									break;
								case 7:
									//地址欄位
									fieldView = mInflater.inflate(R.layout.view_edit_type7_field, null);
									// Only one address view is remembered; if the server sends
									// more than one type-7 field, the map replies fill the last
									// one built.
									mTmpView = fieldView;
									TextView country = (TextView) fieldView.findViewById(R.id.selcet_country);
									TextView state = (TextView) fieldView.findViewById(R.id.selcet_state);
									RelativeLayout cityLayout = (RelativeLayout) fieldView.findViewById(R.id.layout_select_city);
									RelativeLayout areaLayout = (RelativeLayout) fieldView.findViewById(R.id.layout_select_zone);
									// mLocalData starts from the field's default country and state
									// ids; city and area ids are filled by the map replies or by
									// the pickers.
									mLocalData = new MapObject();
									mLocalData.smcoid = field.default_smcoid;
									mLocalData.smsid = field.default_smsid;
									cityLayout.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											LinearLayout sub = new LinearLayout(RegiserActivity.this);
											mInflater.inflate(R.layout.view_dialog_list, sub, true);
											ListView list = (ListView) sub.findViewById(R.id.dialog_list);
											// The shared adapter is reloaded for cities (type 2)
											// with mLocalData, so a pick updates the same object
											// the register button sends.
											mAddAdapter.setData(2, mLocalData, mCityObjs, mTmpView);
											list.setAdapter(mAddAdapter);
											mSelectDialog.setContentView(sub, new RelativeLayout.LayoutParams(
													RelativeLayout.LayoutParams.MATCH_PARENT,
													RelativeLayout.LayoutParams.MATCH_PARENT));
											mSelectDialog.show();
										}
									});
									areaLayout.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											LinearLayout sub = new LinearLayout(RegiserActivity.this);
											mInflater.inflate(R.layout.view_dialog_list, sub, true);
											ListView list = (ListView) sub.findViewById(R.id.dialog_list);
											// Same adapter reloaded for areas (type 3); mAreaObjs
											// holds whatever area list was last fetched for the
											// chosen city.
											mAddAdapter.setData(3, mLocalData, mAreaObjs, mTmpView);
											list.setAdapter(mAddAdapter);
											mSelectDialog.setContentView(sub, new RelativeLayout.LayoutParams(
													RelativeLayout.LayoutParams.MATCH_PARENT,
													RelativeLayout.LayoutParams.MATCH_PARENT));
											mSelectDialog.show();
										}
									});
									// For Taiwan the country and state labels are fixed and the
									// chain starts at cities (info type 2); elsewhere it starts at
									// states (info type 1), whose reply then requests cities and,
									// after that, areas.
									if(LCRMUtility.isTaiwan()){
										country.setText(mContext.getResources().getString(R.string.text_register_roc));
										state.setText(mContext.getResources().getString(R.string.text_register_taiwan));
										GetSystemMapEvent map = new GetSystemMapEvent(mContext, field.default_smcoid, field.default_smsid, field.default_smcid, field.default_smaid);
										map.setInfoType(2);
										map.setHandler(mHandler);
										ConnectionService.getInstance().addAction(map);
									} else {
										GetSystemMapEvent map = new GetSystemMapEvent(mContext, field.default_smcoid, field.default_smsid, field.default_smcid, field.default_smaid);
										map.setInfoType(1);
										map.setHandler(mHandler);
										ConnectionService.getInstance().addAction(map);
									}
									break;
								default:
									fieldView = mInflater.inflate(R.layout.view_type1_field, null);
									break;
								}
								TextView title = (TextView) fieldView.findViewById(R.id.field_title);
								//加入*
								StringBuffer str = new StringBuffer();
								// Required fields get a red asterisk before the black title, so a
								// title "Name" shows as a red star then "Name:"; optional fields
								// show only the black title and colon.
								if(field.is_required.equals("1")){
									str.append("<font color='red'>");
										str.append("*");
									str.append("</font>");
									str.append("<font color='black'>");
										str.append(field.show_title);
										str.append(":");
									str.append("</font>");
									title.setText(Html.fromHtml(str.toString()));
								} else {
									str.append("<font color='black'>");
										str.append(field.show_title);
										str.append(":");
									str.append("</font>");
									title.setText(Html.fromHtml(str.toString()));
								}
								// Recorded in mRegisterData as it is shown, so checkRegisterData
								// covers exactly the fields on screen.
								mRegisterData.put(field, fieldView);
								mDataLayout.addView(fieldView ,param);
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
			} else if(getClassName(msg).equals(GetSystemMapEvent.class.getName())){
				if(msg.what==ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						String jsonData = (String) msg.obj;
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(jsonData.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						
						NodeList nodes = root.getElementsByTagName("list");
						// arg1 is compared with the same values 1, 2 and 3 passed to setInfoType
						// for states, cities and areas.
						switch (msg.arg1) {
						case 1:
							//取得州省
							
							for (int i = 0; i < nodes.getLength(); i++) {
								Element newsElement = (Element) nodes.item(i);
								MapObject mapState = new MapObject();
								mapState.setDatas(newsElement.getChildNodes());
								mStateObjs.add(mapState);
							}
							// Defaults to the first state returned; states and cities are appended
							// to their lists, while areas are cleared first in case 3.
							if(mTmpView!=null && !mStateObjs.isEmpty()){
								TextView state = (TextView) mTmpView.findViewById(R.id.selcet_state);
								state.setText(mStateObjs.get(0).state);
								mLocalData.smsid = mStateObjs.get(0).smsid;
							}
							// The city request goes out even when no state came back, using the
							// ids already in mLocalData.
							GetSystemMapEvent mapCity = new GetSystemMapEvent(mContext, mLocalData.smcoid, mLocalData.smsid, mLocalData.smcid, mLocalData.smaid);
							mapCity.setInfoType(2);
							mapCity.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mapCity);
							break;
						case 2:
							//取得城市
							for (int i = 0; i < nodes.getLength(); i++) {
								Element newsElement = (Element) nodes.item(i);
								MapObject map = new MapObject();
								map.setDatas(newsElement.getChildNodes());
								mCityObjs.add(map);
							}
							if(mTmpView!=null && !mCityObjs.isEmpty()){
								TextView city = (TextView) mTmpView.findViewById(R.id.selcet_city);
								city.setText(mCityObjs.get(0).city);
								mLocalData.smcid = mCityObjs.get(0).smcid;
							}
							// Likewise the area request uses the first city found, or the previous
							// city id when the list is empty.
							GetSystemMapEvent map = new GetSystemMapEvent(mContext, mLocalData.smcoid, mLocalData.smsid, mLocalData.smcid, mLocalData.smaid);
							map.setInfoType(3);
							map.setHandler(mHandler);
							ConnectionService.getInstance().addAction(map);
							break;
						case 3:
							//取得區域
							if(!mAreaObjs.isEmpty()){
								mAreaObjs.clear();
							}
							for (int i = 0; i < nodes.getLength(); i++) {
								Element newsElement = (Element) nodes.item(i);
								MapObject maps = new MapObject();
								maps.setDatas(newsElement.getChildNodes());
								mAreaObjs.add(maps);
							}
							// The first area becomes the default, so smaid is set even if the user
							// never opens the area picker, provided at least one area came back.
							if(mTmpView!=null && !mAreaObjs.isEmpty()){
								TextView area = (TextView) mTmpView.findViewById(R.id.selcet_zone);
								area.setText(mAreaObjs.get(0).area);
								mLocalData.smaid = mAreaObjs.get(0).smaid;
							}
							break;
						default:
							break;
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
				
			} else if(getClassName(msg).equals(RegisterEvent.class.getName())){
				// Register reply: the alert is shown only when both a statusCode and a message
				// element are present.
				if(msg.what==ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						String jsonData = (String) msg.obj;
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(jsonData.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						
						// The server message is shown whatever the status; only B000 makes the OK
						// button log in, and for other codes the button's listener does nothing.
						final NodeList status= root.getElementsByTagName("statusCode");
						if(status.getLength()>0){
							NodeList message = root.getElementsByTagName("message");
							if(message.getLength()>0){
								Element msgElement = (Element) message.item(0);
									LCRMDialog.buildAlertDialog(mContext, mAlertDialog, 0,
											msgElement.getFirstChild().getNodeValue(),
											getResources().getString(R.string.text_alert_ok),
											new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													// status is read inside the click listener, which is
													// why it is declared final.
													Element contentElement = (Element) status.item(0);
													final String state = contentElement.getFirstChild().getNodeValue();
													if(state.equals("B000")){
														// log the new member in; the LoginEvent reply routes to verification
														LoginEvent login = new LoginEvent(mContext, mAccount, mPW);
														login.setHandler(mHandler);
														ConnectionService.getInstance().addAction(login);
														mAlertDialog.dismiss();
													}
												}
											});
							}
						}
						
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
				
			} else if(getClassName(msg).equals(LoginEvent.class.getName())){
				// Login reply, produced by the login queued after a B000 registration.
				if(msg.what==ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					AccountObject account;
						account = new AccountObject();
						DocumentBuilder builder;
						try {
							builder = factory.newDocumentBuilder();
							String jsonData = (String) msg.obj;
							Document document = builder.parse(new InputSource(
									new ByteArrayInputStream(jsonData.getBytes("utf-8"))));
							Element root = document.getDocumentElement();
							// nodes.item(0) is the login element; it is only read in the G000
							// branch.
							NodeList nodes = root.getElementsByTagName("login");
							Element newsElement = (Element) nodes.item(0);
							final NodeList status= root.getElementsByTagName("statusCode");
							if(status.getLength()>0){
								Element contentElement = (Element) status.item(0);
								final String state = contentElement.getFirstChild().getNodeValue();
								// G000 stores the account through LCRMUtility.setUserAccount, then
								// picks the next screen by mCertificationType: "0" normal
								// verification, "1" e-mail verification, "2" SMS verification, "3"
								// no verification.
								if(state.equals("G000")){
									account.setDatas(newsElement.getChildNodes());
									account.account = mAccount;
									account.setAccountDetailObject(newsElement);
									LCRMUtility.setUserAccount(mContext, account);
									if(mCertificationType.equals("0")){
										//一般
										Intent intent = new Intent(mContext, NormalVerifyActivity.class);
										// Request code 1001 lets onActivityResult pass a
										// successful verification back to this screen's caller.
										startActivityForResult(intent, 1001);
										overridePendingTransition(R.anim.push_left_in,
												R.anim.push_left_out);
									} else if(mCertificationType.equals("1")){
										//email
										Intent intent = new Intent(mContext, EmailVerifyActivity.class);
										intent.putExtra("email", mAccount);
										startActivityForResult(intent, 1001);
										overridePendingTransition(R.anim.push_left_in,
												R.anim.push_left_out);
									} else if(mCertificationType.equals("2")){
										//mobile
										Intent intent = new Intent(mContext, SMSVerifyActivity.class);
										// The phone number is whatever was entered for field id
										// "4"; it is null if that field did not exist or was left
										// empty.
										intent.putExtra("phone", registerData.get("4"));
										startActivityForResult(intent, 1001);
										overridePendingTransition(R.anim.push_left_in,
												R.anim.push_left_out);
									} else if(mCertificationType.equals("3")){
										//不須驗證
										Intent intent = new Intent();
										Bundle data =new Bundle();
										// Mode "3" skips verification: RESULT_OK goes straight to
										// the caller and the screen closes.
										setResult(RESULT_OK, null);
										finish();
										overridePendingTransition(R.anim.push_bottom_in,
												R.anim.push_bottom_out);
									}
								} else if (state.equals("G002")){
									final NodeList message = root.getElementsByTagName("message");
									if(message.getLength()>0){
										//進入驗證
										if(mCertificationType.equals("0")){
											//一般
											Intent intent = new Intent(mContext, NormalVerifyActivity.class);
											startActivityForResult(intent, 1001);
											overridePendingTransition(R.anim.push_left_in,
													R.anim.push_left_out);
										}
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
				
			} else if(getClassName(msg).equals(GetMemberInfoEvent.class.getName())){
				// Member-info reply for the mInfo button.
				if(msg.what==ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						String jsonData = (String) msg.obj;
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(jsonData.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						final NodeList status= root.getElementsByTagName("statusCode");
						if(status.getLength()>0){
							Element contentElement = (Element) status.item(0);
							final String state = contentElement.getFirstChild().getNodeValue();
							// P000 opens the explain_link URL in WebviewActivity titled with the
							// member-info button text; any other status shows the server message
							// with an OK button and no listener.
							if(state.equals("P000")){
								//取得連結
								NodeList link = root.getElementsByTagName("explain_link");
								if(link.getLength()>0){
									Element linkUrl = (Element) link.item(0);
										Intent intent = new Intent(mContext, WebviewActivity.class);
										intent.putExtra("title", getResources().getString(R.string.btn_member_info));
										intent.putExtra("url", linkUrl.getFirstChild().getNodeValue());
										startActivity(intent);
										overridePendingTransition(R.anim.push_up_in,
												R.anim.push_up_out);
								}
							}else {
								NodeList message = root.getElementsByTagName("message");
								if(message.getLength()>0){
									Element msgElement = (Element) message.item(0);
									LCRMDialog.buildAlertDialog(mContext, mAlertDialog, 0,
											msgElement.getFirstChild().getNodeValue(),
											mContext.getResources().getString(R.string.text_alert_ok),
											null);
								}
							}
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
				
			}
		}
	};
	/**
	 * Lists one single-choice field's items; a tap shows the item title in the field's selcet_item
	 * text, stores the item as the field view's tag for checkRegisterData, and closes
	 * mSelectDialog. setData must be called before the list is shown, since getCount reads mDatas.
	 */
	class SelectItemAdapter extends BaseAdapter{
		List<RegitserItemObject> mDatas;
		Context mContext;
		LayoutInflater mInflater;
		View mView;
		public void setData(List<RegitserItemObject> data, View view){
			mDatas = data;
			mView = view;
		}
		public SelectItemAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final int pos = position;
			ViewHolder holder;
			// A row is inflated fresh when there is nothing to reuse or the recycled view is a
			// TextView; otherwise the ViewHolder in its tag is reused.
			if(convertView==null || convertView instanceof TextView){
				convertView = mInflater.inflate(R.layout.view_dialog_list_item, null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.content.setText(mDatas.get(position).title);
			// A new listener is attached each time the row is bound, capturing pos, so a recycled
			// row picks the item it now shows.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						TextView item = (TextView) mView.findViewById(R.id.selcet_item);
						item.setText(mDatas.get(pos).title);
						mView.setTag(mDatas.get(pos));
					mSelectDialog.dismiss();
				}
			});
			return convertView;
		}
		
	}
	/**
	 * Caches a row's item_name text view in the row's tag so rebinding skips findViewById.
	 */
	class ViewHolder{
		TextView content;
	}
	/**
	 * String picker for one part of a date field; mSelectType 1, 2 or 3 decides whether a tap
	 * writes select_year, select_month or select_day in mView, and any other type only closes the
	 * dialog.
	 */
	class ItemAdapter extends BaseAdapter{
		List<String> mDatas;
		Context mContext;
		LayoutInflater mInflater;
		View mView;
		int mSelectType;//1=>年2=>月3=>日
		public void setData(int type, List<String> data, View view){
			mDatas = data;
			mView = view;
			mSelectType = type;
		}
		public ItemAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final int pos = position;
			ViewHolder holder;
			if(convertView==null || convertView instanceof TextView){
				convertView = mInflater.inflate(R.layout.view_dialog_list_item, null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.content.setText(mDatas.get(position));
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (mSelectType) {
					case 1:
						TextView year = (TextView) mView.findViewById(R.id.select_year);
						year.setText(mDatas.get(pos));
						break;
					case 2:
						TextView month = (TextView) mView.findViewById(R.id.select_month);
						month.setText(mDatas.get(pos));
						break;
					case 3:
						TextView day = (TextView) mView.findViewById(R.id.select_day);
						day.setText(mDatas.get(pos));
						break;
					default:
						break;
					}
					mSelectDialog.dismiss();
				}
			});
			return convertView;
		}
		
	}
	/**
	 * Picker for the city (type 2) or area (type 3) of the address field, showing each MapObject's
	 * city or area name. The activity always passes mLocalData as mLocal, so picks change the ids
	 * the register request sends.
	 */
	class AreaItemAdapter extends BaseAdapter{
		List<MapObject> mDatas;
		Context mContext;
		LayoutInflater mInflater;
		View mView;
		int mSelectType;//2=>縣市3=>區
		MapObject mLocal;
		public void setData(int type, MapObject local, List<MapObject> data, View view){
			mDatas = data;
			mView = view;
			mSelectType = type;
			mLocal = local;
		}
		public AreaItemAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final int pos = position;
			ViewHolder holder;
			if(convertView==null || convertView instanceof TextView){
				convertView = mInflater.inflate(R.layout.view_dialog_list_item, null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			switch (mSelectType) {
			case 2:
				holder.content.setText(mDatas.get(position).city);
				break;
			case 3:
				holder.content.setText(mDatas.get(position).area);
				break;
			default:
				break;
			}
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Picking a city stores its smcid, resets the area id to "0" and requests that
					// city's areas; the reply refills mAreaObjs and selects its first area.
					switch (mSelectType) {
					case 2:
						TextView city = (TextView) mView.findViewById(R.id.selcet_city);
						city.setText(mDatas.get(pos).city);
						city.setTag(mDatas.get(pos));
						mLocal.smcid  = mDatas.get(pos).smcid;
						// mLocalData and mLocal are the same object here, so the reset area id is
						// what the area request below carries.
						mLocalData.smaid="0";
						GetSystemMapEvent map = new GetSystemMapEvent(mContext, mLocal.smcoid, mLocal.smsid, mLocal.smcid, mLocal.smaid);
						map.setInfoType(3);
						map.setHandler(mHandler);
						ConnectionService.getInstance().addAction(map);
						break;
					case 3:
						TextView area = (TextView) mView.findViewById(R.id.selcet_zone);
						area.setText(mDatas.get(pos).area);
						area.setTag(mDatas.get(pos));
						// Picking an area only records its smaid; no further request is made.
						mLocal.smaid  = mDatas.get(pos).smaid;
						break;
					default:
						break;
					}
					mSelectDialog.dismiss();
				}
			});
			return convertView;
		}
		
	}
}
