/*
 * Builds a registration form from a server-supplied field list, sends the filled-in values
 * together with the email and password passed in the launching intent, and then opens a
 * verification screen chosen by the server. onCreate queues a RequireMemberFieldEvent. mHandler
 * parses the XML reply, inflates one view per field into mDataLayout and records each view in
 * mRegisterData. Location fields (type 7) also start chained GetSystemMapEvent lookups that fill
 * the state, city and area lists and mLocalData. Three adapters feed one shared picker dialog and
 * write each pick back into the field view. The send button runs checkRegisterData and, if it
 * passes, queues a RegisterEvent; mHandler handles that reply as well.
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
import com.bellero.lcrm.connection.event.GetSystemMapEvent;
import com.bellero.lcrm.connection.event.RegisterEvent;
import com.bellero.lcrm.connection.event.RequireMemberFieldEvent;
import com.bellero.lcrm.object.MapObject;
import com.bellero.lcrm.object.RegisterRequireFieldObject;
import com.bellero.lcrm.object.RegitserItemObject;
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

public class FacebookVerifyActivity extends Activity {

	/**
	 * Intent extra keys the caller must set. Their values become mAccount and mPW and are appended
	 * to every register request as fields 2 and 3.
	 */
	public static final String EMAIL = "email";
	public static final String PASSWORD = "password";

	private LayoutInflater mInflater;
	private LinearLayout mDataLayout;
	private RelativeLayout mInfo;
	private RelativeLayout mRegister;
	private ImageView mClose;
	/**
	 * Choice lists for date fields. They are filled once, when the first type 6 field is built,
	 * and shared by every later date field.
	 */
	private List<String> yearList = new ArrayList<String>();
	private List<String> monthList = new ArrayList<String>();
	private List<String> dayList = new ArrayList<String>();
	/**
	 * One dialog serves every picker. Each open replaces its content view, so only one list shows
	 * at a time.
	 */
	private Dialog mSelectDialog;
	private AreaItemAdapter mAddAdapter;
	private Context mContext;
	/**
	 * Maps each server field to its inflated view. mHandler fills it while parsing, and
	 * checkRegisterData walks it. It is a HashMap, so iteration order is not the server's order.
	 */
	private Map<RegisterRequireFieldObject, View> mRegisterData = new HashMap<RegisterRequireFieldObject, View>();
	/**
	 * Field id to entered value, filled by checkRegisterData. Entries persist across presses, and
	 * a later press overwrites values with the same key.
	 */
	private Map<String, String> registerData = new HashMap<String, String>();
	/**
	 * Read from the field-list reply and used to choose the screen that follows a successful
	 * register. It stays "0" if the reply has no certification_type element.
	 */
	private String mCertificationType = "0";
	private String mAccount = "";
	private String mPW = "";
	/**
	 * Location choices for the type 7 field, filled from map replies. The state and city lists are
	 * only appended to; the area list is cleared before each refill.
	 */
	private List<MapObject> mStateObjs = new ArrayList<MapObject>();
	private List<MapObject> mCityObjs = new ArrayList<MapObject>();
	private List<MapObject> mAreaObjs = new ArrayList<MapObject>();
	/**
	 * Current location ids, created when a type 7 field is built. It stays null when the form has
	 * no such field, and the register request then passes nulls.
	 */
	private MapObject mLocalData;
	/**
	 * The type 7 field view. Map replies and the area adapter write the chosen names into its
	 * labels.
	 */
	private View mTmpView;
	private Calendar mCalendar = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Asks the server for the required member fields. The reply is handled in mHandler, which
		// adds views to the mDataLayout found below.
		RequireMemberFieldEvent mEvent = new RequireMemberFieldEvent(
				FacebookVerifyActivity.this);
		mEvent.setHandler(mHandler);

		ConnectionService.getInstance().addAction(mEvent);

		setContentView(R.layout.activity_fb_verify);

		mInflater = LayoutInflater.from(FacebookVerifyActivity.this);
		mInfo = (RelativeLayout) findViewById(R.id.btn_member_info);
		mRegister = (RelativeLayout) findViewById(R.id.btn_register_send);
		mDataLayout = (LinearLayout) findViewById(R.id.data_layout);
		mClose = (ImageView) findViewById(R.id.btn_close);
		mSelectDialog = new Dialog(FacebookVerifyActivity.this,
				R.style.CustomDialogTheme);

		mAddAdapter = new AreaItemAdapter(mContext);

		// If an extra is missing, the field is null, and the string concatenation in the send
		// handler writes it as the text null.
		mAccount = getIntent().getStringExtra(EMAIL);
		mPW = getIntent().getStringExtra(PASSWORD);
		mRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a form that passes checkRegisterData is sent; otherwise a toast asks for
				// correct data.
				if (checkRegisterData()) {
					String field = "";
					String value = "";
					// Each key and value is prepended with a trailing comma, so both strings stay
					// aligned by position. For example, iterating 5→a then 9→b gives field "9,5,"
					// and value "b,a,". After the lines below they become "9,5,2,3" and
					// "b,a,<account>,<password>".
					for (String key : registerData.keySet()) {
						field = key + "," + field;
						value = registerData.get(key) + "," + value;
					}

					// fields 2 and 3 carry the account and password
					field = field + "2,3";
					value = value + mAccount + "," + mPW;
					// Location ids come from mLocalData only when a type 7 field created it;
					// otherwise all four are null.
					RegisterEvent register = new RegisterEvent(mContext, field,
							value, "LINKYCRM", null, mLocalData == null ? null : mLocalData.smcoid,
							mLocalData == null ? null : mLocalData.smsid, mLocalData == null ? null : mLocalData.smcid,
							mLocalData == null ? null : mLocalData.smaid);
					register.setHandler(mHandler);
					ConnectionService.getInstance().addAction(register);
				} else {
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.text_input_correct_data),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Copies each required field's value into registerData and returns false at the first required
	 * text or date field left empty or unpicked. Optional fields are not read at all. Types 1, 3
	 * and 7 are read from the input_string EditText, type 4 from the view's tag, and type 6 from
	 * three picker labels. Any other type is skipped.
	 */
	boolean checkRegisterData() {
		boolean flag = false;
		for (RegisterRequireFieldObject filedData : mRegisterData.keySet()) {
			// field_type must parse as an integer or Integer.parseInt throws
			// NumberFormatException. mHandler only stores fields whose type is non-empty.
			switch (Integer.parseInt(filedData.field_type)) {
			case 1:
			case 3:
			case 7:
				if (filedData.is_required.equals("1")) {
					View view = mRegisterData.get(filedData);
					EditText input = (EditText) view
							.findViewById(R.id.input_string);
					// An empty text fails at once. Values already written for earlier fields stay
					// in registerData.
					if (!input.getText().toString().equals("")) {
						registerData.put(filedData.field_id, input.getText()
								.toString());
					} else {
						return flag;
					}
				}
				break;
			case 4:
				if (filedData.is_required.equals("1")) {
					View view = mRegisterData.get(filedData);
					// The tag holds the current choice: the first item at build time, replaced by
					// SelectItemAdapter on each pick. So a required choice field always yields a
					// value.
					RegitserItemObject item = (RegitserItemObject) view
							.getTag();
					registerData.put(filedData.field_id, item.id);
				}
				break;
			case 6:
				if (filedData.is_required.equals("1")) {
					View view = mRegisterData.get(filedData);
					TextView year = (TextView) view
							.findViewById(R.id.select_year);
					TextView month = (TextView) view
							.findViewById(R.id.select_month);
					TextView day = (TextView) view.findViewById(R.id.select_day);
					// A label that still shows its placeholder string has not been picked; any one
					// of the three fails the check.
					if (year.getText()
							.toString()
							.equals(FacebookVerifyActivity.this.mContext.getResources()
									.getString(R.string.text_register_year))
							|| month.getText()
									.toString()
									.equals(FacebookVerifyActivity.this.mContext.getResources()
											.getString(R.string.text_register_month))
							|| day.getText()
									.toString()
									.equals(FacebookVerifyActivity.this.mContext.getResources()
											.getString(R.string.text_register_day))) {
						return flag;
					}

					// Picks of 1990, 5 and 7 give "1990/5/7". The parts are not zero-padded
					// because the lists hold plain numbers.
					String birth = year.getText().toString() + "/"
							+ month.getText().toString() + "/"
							+ day.getText().toString();
					registerData.put(filedData.field_id, birth);
				}
				break;

			default:
				break;
			}
		}

		// Reached only when no required field failed.
		flag = true;

		return flag;
	}

	/**
	 * Handles the replies to all three request types queued here, choosing the branch by comparing
	 * getClassName(msg) with each event class name. Only SUCCESS replies are acted on; other codes
	 * fall through to default.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(RequireMemberFieldEvent.class.getName())) {
				switch (msg.what) {
				case ConnectionEvent.SUCCESS:
					// The reply body in msg.obj is an XML string. It is encoded as UTF-8 bytes and
					// parsed into a DOM tree.
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder dBuilder;
					try {
						dBuilder = dbFactory.newDocumentBuilder();
						Document doc = dBuilder
								.parse(new InputSource(new java.io.ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));
						Element rootElement = doc.getDocumentElement();
						// Each list element describes one form field. If certification_type is
						// present, its first child's text replaces mCertificationType.
						NodeList nodes = rootElement.getElementsByTagName("list");
						NodeList type = rootElement.getElementsByTagName("certification_type");
						if (type.getLength() > 0) {
							Element contentElement = (Element) type.item(0);
							mCertificationType = contentElement.getFirstChild()
									.getNodeValue();
						}

						// One LayoutParams object, with 10-pixel left, right and top margins, is
						// shared by every field view added below.
						LayoutParams param = new LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
						param.leftMargin = 10;
						param.rightMargin = 10;
						param.topMargin = 10;
						for (int i = 0; i < nodes.getLength(); i++) {
							Element newsElement = (Element) nodes.item(i);
							RegisterRequireFieldObject field = new RegisterRequireFieldObject();
							field.setDatas(newsElement.getChildNodes());
							field.setFieldDetailObject(newsElement);

							// Fields with an empty type are skipped entirely, so they are neither
							// shown nor checked.
							if (!field.field_type.equals("")) {
								View fieldView;
								// The type chooses the layout. Unknown types fall back to the type
								// 1 text layout, but checkRegisterData ignores them.
								switch (Integer.parseInt(field.field_type)) {
								case 1:
									fieldView = mInflater.inflate(
											R.layout.view_type1_field, null);
									break;
								case 3:
									fieldView = mInflater.inflate(
											R.layout.view_type3_field, null);
									break;
								case 4:
									fieldView = mInflater.inflate(
											R.layout.view_type4_field, null);
									// Choice field. Its first item is preselected as both the
									// label text and the view tag, so itemList must be non-empty
									// or get(0) throws.
									final RelativeLayout itemLayout = (RelativeLayout) fieldView
											.findViewById(R.id.layout_select);
									final TextView item = (TextView) fieldView
											.findViewById(R.id.selcet_item);
									final SelectItemAdapter items = new SelectItemAdapter(
											FacebookVerifyActivity.this);
									items.setData(field.itemList, fieldView);
									item.setText(field.itemList.get(0).title);
									fieldView.setTag(field.itemList.get(0));

									itemLayout
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													// Each tap builds a fresh list container and swaps
													// it into the shared dialog, so the dialog shows
													// this field's items.
													LinearLayout sub = new LinearLayout(
															FacebookVerifyActivity.this);
													mInflater.inflate(
															R.layout.view_dialog_list,
															sub, true);
													ListView list = (ListView) sub
															.findViewById(R.id.dialog_list);
													list.setAdapter(items);
													mSelectDialog.setContentView(sub, new RelativeLayout.LayoutParams(
															LayoutParams.FILL_PARENT,
															LayoutParams.FILL_PARENT));
													mSelectDialog.show();
												}
											});
									break;
								case 6:
									fieldView = mInflater.inflate(
											R.layout.view_type6_field, null);
									final RelativeLayout yearLayout = (RelativeLayout) fieldView
											.findViewById(R.id.layout_year);
									final RelativeLayout monthLayout = (RelativeLayout) fieldView
											.findViewById(R.id.layout_month);
									final RelativeLayout dayLayout = (RelativeLayout) fieldView
											.findViewById(R.id.layout_day);

									// The year list counts back 120 years from the current year:
									// for current year Y it runs Y, Y-1, …, Y-119.
									mCalendar.setTimeInMillis(System.currentTimeMillis());
									final int nowYear = mCalendar.get(Calendar.YEAR);
									// Lists are built only while empty, so all date fields share
									// them and the year range is fixed when the first one is
									// built.
									if (yearList.isEmpty()) {
										for (int index = 0; index < 120; index++) {
											yearList.add(String.valueOf(nowYear
													- index));
										}
									}
									if (monthList.isEmpty()) {
										for (int index = 0; index < 12; index++) {
											monthList.add(String
													.valueOf(index + 1));
										}
									}
									if (dayList.isEmpty()) {
										for (int index = 0; index < 31; index++) {
											dayList.add(String.valueOf(index + 1));
										}
									}

									// The type values 1, 2 and 3 tell ItemAdapter which label
									// (year, month or day) a pick writes to.
									final ItemAdapter year = new ItemAdapter(
											FacebookVerifyActivity.this);
									year.setData(1, yearList, fieldView);
									yearLayout
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													LinearLayout sub = new LinearLayout(
															FacebookVerifyActivity.this);
													mInflater.inflate(
															R.layout.view_dialog_list,
															sub, true);
													ListView list = (ListView) sub
															.findViewById(R.id.dialog_list);
													list.setAdapter(year);
													mSelectDialog.setContentView(sub, new RelativeLayout.LayoutParams(
															LayoutParams.FILL_PARENT,
															LayoutParams.FILL_PARENT));
													mSelectDialog.show();
												}
											});
									final ItemAdapter month = new ItemAdapter(
											FacebookVerifyActivity.this);
									month.setData(2, monthList, fieldView);
									monthLayout
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													LinearLayout sub = new LinearLayout(
															FacebookVerifyActivity.this);
													mInflater.inflate(
															R.layout.view_dialog_list,
															sub, true);
													ListView list = (ListView) sub
															.findViewById(R.id.dialog_list);
													list.setAdapter(month);
													mSelectDialog.setContentView(sub, new RelativeLayout.LayoutParams(
															LayoutParams.FILL_PARENT,
															LayoutParams.FILL_PARENT));
													mSelectDialog.show();
												}
											});
									final ItemAdapter day = new ItemAdapter(
											FacebookVerifyActivity.this);
									day.setData(3, dayList, fieldView);
									dayLayout
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													LinearLayout sub = new LinearLayout(
															FacebookVerifyActivity.this);
													mInflater.inflate(
															R.layout.view_dialog_list,
															sub, true);
													ListView list = (ListView) sub
															.findViewById(R.id.dialog_list);
													list.setAdapter(day);
													mSelectDialog.setContentView(sub, new RelativeLayout.LayoutParams(
															LayoutParams.FILL_PARENT,
															LayoutParams.FILL_PARENT));
													mSelectDialog.show();
												}
											});
									break;
								case 7:
									fieldView = mInflater.inflate(
											R.layout.view_type7_field, null);
									// Each new type 7 field replaces mTmpView and mLocalData, so
									// map replies and pickers always serve the latest one.
									mTmpView = fieldView;
									final TextView country = (TextView) fieldView
											.findViewById(R.id.selcet_country);
									final TextView state = (TextView) fieldView
											.findViewById(R.id.selcet_state);
									final RelativeLayout cityLayout = (RelativeLayout) fieldView
											.findViewById(R.id.layout_select_city);
									final RelativeLayout areaLayout = (RelativeLayout) fieldView
											.findViewById(R.id.layout_select_zone);
									// Only the country and state ids are seeded from the field
									// defaults here. The city and area ids are filled in later by
									// map replies or picks.
									mLocalData = new MapObject();
									mLocalData.smcoid = field.default_smcoid;
									mLocalData.smsid = field.default_smsid;

									cityLayout
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													LinearLayout sub = new LinearLayout(
															FacebookVerifyActivity.this);
													mInflater.inflate(
															R.layout.view_dialog_list,
															sub, true);
													ListView list = (ListView) sub
															.findViewById(R.id.dialog_list);
													// The city and area pickers reuse one adapter,
													// retargeted by setData each time a picker opens. It
													// shows whichever list the map replies last filled.
													mAddAdapter.setData(2,
															mLocalData,
															mCityObjs, mTmpView);
													list.setAdapter(mAddAdapter);
													mSelectDialog.setContentView(sub, new RelativeLayout.LayoutParams(
															LayoutParams.FILL_PARENT,
															LayoutParams.FILL_PARENT));
													mSelectDialog.show();
												}
											});

									areaLayout
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													LinearLayout sub = new LinearLayout(
															FacebookVerifyActivity.this);
													mInflater.inflate(
															R.layout.view_dialog_list,
															sub, true);
													ListView list = (ListView) sub
															.findViewById(R.id.dialog_list);
													mAddAdapter.setData(3,
															mLocalData,
															mAreaObjs, mTmpView);
													list.setAdapter(mAddAdapter);
													mSelectDialog.setContentView(sub, new RelativeLayout.LayoutParams(
															LayoutParams.FILL_PARENT,
															LayoutParams.FILL_PARENT));
													mSelectDialog.show();
												}
											});

									// When isTaiwan returns true, the country and state labels are
									// fixed strings and the lookup starts at info type 2 (cities).
									// Otherwise it starts at type 1, whose reply then requests
									// cities.
									if (LCRMUtility.isTaiwan()) {
										country.setText(FacebookVerifyActivity.this.mContext.getResources()
												.getString(R.string.text_register_roc));
										state.setText(FacebookVerifyActivity.this.mContext.getResources()
												.getString(R.string.text_register_taiwan));
										GetSystemMapEvent getMapCo = new GetSystemMapEvent(
												FacebookVerifyActivity.this,
												field.default_smcoid,
												field.default_smsid,
												field.default_smcid,
												field.default_smaid);
										getMapCo.setInfoType(2);
										getMapCo.setHandler(mHandler);
										ConnectionService.getInstance()
												.addAction(getMapCo);
									} else {
										GetSystemMapEvent getMapCo = new GetSystemMapEvent(
												FacebookVerifyActivity.this,
												field.default_smcoid,
												field.default_smsid,
												field.default_smcid,
												field.default_smaid);
										getMapCo.setInfoType(1);
										getMapCo.setHandler(mHandler);
										ConnectionService.getInstance()
												.addAction(getMapCo);
									}

									break;

								default:
									fieldView = mInflater.inflate(
											R.layout.view_type1_field, null);
									break;
								}
								// Builds the title as HTML: a red asterisk for required fields,
								// then the black title text and the same suffix in both cases.
								final TextView title = (TextView) fieldView
										.findViewById(R.id.field_title);

								StringBuffer str = new StringBuffer();
								if (field.is_required.equals("1")) {
									str.append("<font color='red'>");
									str.append("*");
									str.append("</font>");
									str.append("<font color='black'>");
									str.append(field.show_title);
									str.append("\ufffdG");
									str.append("</font>");

									title.setText(Html.fromHtml(str.toString()));
								} else {
									str.append("<font color='black'>");
									str.append(field.show_title);
									str.append("\ufffdG");
									str.append("</font>");

									title.setText(Html.fromHtml(str.toString()));
								}

								// The view is stored only after it is fully set up, so
								// checkRegisterData can read it.
								mRegisterData.put(field, fieldView);
								mDataLayout.addView(fieldView, param);
							}
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

					break;
				default:
					break;
				}
			} else if (getClassName(msg).equals(GetSystemMapEvent.class.getName())) {
				switch (msg.what) {
				case ConnectionEvent.SUCCESS:
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder dBuilder;
					try {
						dBuilder = dbFactory.newDocumentBuilder();
						Document doc = dBuilder
								.parse(new InputSource(
										new java.io.ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))));
						Element rootElement = doc.getDocumentElement();
						NodeList nodes = rootElement.getElementsByTagName("list");
						Element mapElement;
						MapObject map;
						// msg.arg1 cases 1, 2 and 3 fill the state, city and area lists. Each case
						// takes the first entry as the default. Cases 1 and 2 also queue the next
						// level, so one lookup cascades down to areas.
						switch (msg.arg1) {
						case 1:
							for (int i = 0; i < nodes.getLength(); i++) {
								mapElement = (Element) nodes.item(i);
								map = new MapObject();
								map.setDatas(mapElement.getChildNodes());
								// Appended without clearing, so repeated replies add to the
								// entries already held.
								mStateObjs.add(map);
							}
							if (mTmpView != null && !mStateObjs.isEmpty()) {
								TextView state = (TextView) mTmpView
										.findViewById(R.id.selcet_state);
								state.setText(mStateObjs.get(0).state);
								mLocalData.smsid = mStateObjs.get(0).smsid;
							}
							// Queued even when the reply was empty, using whatever ids mLocalData
							// already holds.
							GetSystemMapEvent getCoCity = new GetSystemMapEvent(
									FacebookVerifyActivity.this,
									mLocalData.smcoid, mLocalData.smsid,
									mLocalData.smcid, mLocalData.smaid);
							getCoCity.setInfoType(2);
							getCoCity.setHandler(mHandler);
							ConnectionService.getInstance().addAction(getCoCity);

							break;
						case 2:
							for (int i = 0; i < nodes.getLength(); i++) {
								mapElement = (Element) nodes.item(i);
								map = new MapObject();
								map.setDatas(mapElement.getChildNodes());
								mCityObjs.add(map);
							}
							if (mTmpView != null && !mCityObjs.isEmpty()) {
								TextView city = (TextView) mTmpView
										.findViewById(R.id.selcet_city);
								city.setText(mCityObjs.get(0).city);
								mLocalData.smcid = mCityObjs.get(0).smcid;
							}
							GetSystemMapEvent getCoArea = new GetSystemMapEvent(
									FacebookVerifyActivity.this,
									mLocalData.smcoid, mLocalData.smsid,
									mLocalData.smcid, mLocalData.smaid);
							getCoArea.setInfoType(3);
							getCoArea.setHandler(mHandler);
							ConnectionService.getInstance().addAction(getCoArea);
							break;
						case 3:
							// Cleared first because each city pick requests areas again and the
							// list must show only the new city's areas.
							if (!mAreaObjs.isEmpty()) {
								mAreaObjs.clear();
							}
							for (int i = 0; i < nodes.getLength(); i++) {
								mapElement = (Element) nodes.item(i);
								map = new MapObject();
								map.setDatas(mapElement.getChildNodes());
								mAreaObjs.add(map);
							}
							if (mTmpView != null && !mAreaObjs.isEmpty()) {
								TextView area = (TextView) mTmpView
										.findViewById(R.id.selcet_zone);
								area.setText(mAreaObjs.get(0).area);
								mLocalData.smaid = mAreaObjs.get(0).smaid;
							}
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
					break;
				default:
					break;
				}
			} else if(getClassName(msg).equals(RegisterEvent.class.getName())){
				switch (msg.what) {
				case ConnectionEvent.SUCCESS:
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder dBuilder;
					try {
						dBuilder = dbFactory.newDocumentBuilder();
						Document doc = dBuilder
								.parse(new InputSource(
										new java.io.ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))));
						Element rootElement = doc.getDocumentElement();
						// Status B000 counts as success. Certification type 0, 1 or 2 opens a
						// verify screen with request code 1001; type 3 returns RESULT_OK and
						// closes at once; any other value does nothing.
						NodeList statusNode = rootElement.getElementsByTagName("statusCode");
						if (statusNode.getLength() > 0) {
							Element statusElement = (Element) statusNode.item(0);
							if (statusElement.getFirstChild().getNodeValue()
									.equals("B000")) {
								if (mCertificationType.equals("0")) {
									Intent intent = new Intent(
											FacebookVerifyActivity.this.mContext,
											NormalVerifyActivity.class);
									startActivityForResult(intent, 1001);
									overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								} else if (mCertificationType.equals("1")) {
									Intent intent = new Intent(
											FacebookVerifyActivity.this.mContext,
											EmailVerifyActivity.class);
									startActivityForResult(intent, 1001);
									overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
								} else if (mCertificationType.equals("2")) {
									Intent intent = new Intent(
											FacebookVerifyActivity.this.mContext,
											SMSVerifyActivity.class);
									startActivityForResult(intent, 1001);
									overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
								} else if(mCertificationType.equals("3")){
									Intent intent = new Intent();
									setResult(RESULT_OK, intent);
									FacebookVerifyActivity.this.finish();
									overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
								}
							} else {
								// Any other status shows the server's message element in a toast,
								// if the reply has one.
								NodeList messageNode = rootElement.getElementsByTagName("message");
								if (messageNode.getLength() > 0) {
									Element message = (Element) messageNode.item(0);
									Toast.makeText(
											FacebookVerifyActivity.this.mContext,
											message.getFirstChild()
													.getNodeValue(),
											Toast.LENGTH_SHORT).show();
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
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Row holder cached in the row's tag, so a recycled row reuses its label without another
	 * lookup.
	 */
	class ViewHolder {
		TextView content;
	}

	/**
	 * Backs the year, month and day pickers; mSelectType 1, 2 or 3 picks the label in mView that a
	 * tap writes to. getItem returns null and getItemId returns 0 for every row, because rows read
	 * mDatas directly.
	 */
	class ItemAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		List<String> mDatas;
		View mView;
		int mSelectType;

		public ItemAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Must be called before the adapter is attached, since getCount reads mDatas.
		 */
		public void setData(int type, List<String> data, View view) {
			mDatas = data;
			mView = view;
			mSelectType = type;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			final int pos = position;
			// A recycled view that is a plain TextView is inflated again, because only inflated
			// rows carry a ViewHolder tag.
			if (convertView == null || (convertView instanceof TextView)) {
				convertView = mInflater.inflate(R.layout.view_dialog_list_item,
						null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView
						.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.content.setText(mDatas.get(position));
			// The listener is rebuilt on each bind so pos matches the row now shown. A tap writes
			// the choice and closes the shared dialog.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (mSelectType) {
					case 1:
						TextView year = (TextView) mView
								.findViewById(R.id.select_year);
						year.setText(mDatas.get(pos));
						break;
					case 2:
						TextView month = (TextView) mView
								.findViewById(R.id.select_month);
						month.setText(mDatas.get(pos));
						break;
					case 3:
						TextView day = (TextView) mView
								.findViewById(R.id.select_day);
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
	 * Backs a type 4 picker. A pick sets the label and stores the chosen object as the field
	 * view's tag, which checkRegisterData reads.
	 */
	class SelectItemAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		List<RegitserItemObject> mDatas;
		View mView;

		public SelectItemAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		public void setData(List<RegitserItemObject> data, View view) {
			mDatas = data;
			mView = view;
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
			ViewHolder holder;
			final int pos = position;
			if (convertView == null || (convertView instanceof TextView)) {
				convertView = mInflater.inflate(R.layout.view_dialog_list_item,
						null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView
						.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.content.setText(mDatas.get(position).title);
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView item = (TextView) mView
							.findViewById(R.id.selcet_item);
					item.setText(mDatas.get(pos).title);
					mView.setTag(mDatas.get(pos));
					mSelectDialog.dismiss();
				}
			});
			return convertView;
		}
	}

	/**
	 * Shared by the city and area pickers. mLocal is the same object as mLocalData, so picks here
	 * change the ids the register request sends.
	 */
	class AreaItemAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		List<MapObject> mDatas;
		View mView;
		int mSelectType;
		MapObject mLocal;

		public AreaItemAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		public void setData(int type, MapObject local, List<MapObject> data,
				View view) {
			mDatas = data;
			mView = view;
			mSelectType = type;
			mLocal = local;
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
			ViewHolder holder;
			final int pos = position;
			if (convertView == null || (convertView instanceof TextView)) {
				convertView = mInflater.inflate(R.layout.view_dialog_list_item,
						null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView
						.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Type 2 rows show city names and type 3 rows show area names. Any other type leaves
			// the row label as it was.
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
					TextView schoolName;
					switch (mSelectType) {
					case 2:
						schoolName = (TextView) mView
								.findViewById(R.id.selcet_city);
						schoolName.setText(mDatas.get(pos).city);
						schoolName.setTag(mDatas.get(pos));
						// A city pick sets the city id, resets the area id to "0" through
						// mLocalData (the same object as mLocal), and requests areas for the new
						// city. The reply refills mAreaObjs and the area label.
						mLocal.smcid = mDatas.get(pos).smcid;
						mLocalData.smaid = "0";
						GetSystemMapEvent getMapCo = new GetSystemMapEvent(
								mContext, mLocal.smcoid, mLocal.smsid,
								mLocal.smcid, mLocal.smaid);
						getMapCo.setInfoType(3);
						getMapCo.setHandler(mHandler);
						ConnectionService.getInstance().addAction(getMapCo);
						break;
					case 3:
						schoolName = (TextView) mView
								.findViewById(R.id.selcet_zone);
						schoolName.setText(mDatas.get(pos).area);
						schoolName.setTag(mDatas.get(pos));
						// An area pick only records the id; nothing further is requested.
						mLocal.smaid = mDatas.get(pos).smaid;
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
	 * A verification screen that returns RESULT_OK closes this one too; any other result leaves
	 * the form open. requestCode is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			FacebookVerifyActivity.this.finish();
		}
	}
}
