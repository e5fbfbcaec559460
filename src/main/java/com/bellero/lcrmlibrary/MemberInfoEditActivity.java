/*
 * Builds a member profile edit screen whose form fields are created at run time from a field list
 * the server returns. It checks what the member enters and sends it back, and it lets the member
 * replace their photo. onCreate fills the header from the stored user account and queues a
 * GetMemberEditField request. The shared mHandler parses each XML reply, choosing a branch by the
 * event class that produced it. Address fields drive a chained lookup: a state list (type 1) leads
 * to a city list (type 2), which leads to an area list (type 3). Each reply queues the next
 * request and updates mLocalData, whose IDs are also sent on save. A new photo comes from the
 * album or the camera, goes through CropImage, then is sent with UploadPicEvent.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetMemberEditField;
import com.bellero.lcrm.connection.event.GetSystemMapEvent;
import com.bellero.lcrm.connection.event.UpdateMemberInfoEvent;
import com.bellero.lcrm.connection.event.UploadPicEvent;
import com.bellero.lcrm.object.MapObject;
import com.bellero.lcrm.object.MemberEditDetailObject;
import com.bellero.lcrm.object.MemberEditObject;
import com.bellero.lcrm.object.MemberModuleObject;
import com.bellero.lcrm.object.RegitserItemObject;
import com.bellero.lcrm.tool.UploadCallback;
import com.bellero.lcrmlibrary.cropimage.CropImage;
import com.bellero.lcrmlibrary.tool.LCRMUtility;
import com.bellero.lcrmlibrary.tool.RealPathUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
 * Serves as the click listener for the back, close, save and photo-upload buttons registered in
 * onCreate; onClick tells them apart by view id.
 */
public class MemberInfoEditActivity extends Activity implements View.OnClickListener{

	/**
	 * Fixed header and form views looked up in onCreate; mName and mEmail are also updated when
	 * the server's name and email fields arrive.
	 */
	private TextView mName, mAccount;
	private EditText mPhone, mEmail, mAddress,mPW, mPWConfirm;
	private ImageView mIcon, mBtnUpload;
	private ImageView mBtnClose;
	private RelativeLayout mBtnBack, mBtnSave;
	
	/**
	 * Read from the "module" intent extra; if that extra is absent both stay null and are passed
	 * as they are to the field and update requests.
	 */
	private String mMoid, mApid;
	/**
	 * Filled by setDetailDatas from the get_module_content element; its name, email and phone
	 * entries and its datas list decide which field views are built.
	 */
	private MemberEditDetailObject mMemberData = new MemberEditDetailObject(); 
	/**
	 * Shared by every date field's pickers; filled only once, when the first type-6 field is
	 * built, and reused after that.
	 */
	private List<String> yearList = new ArrayList<String>(),
			monthList = new ArrayList<String>(),
			dayList = new ArrayList<String>();
	/**
	 * Maps each rendered field descriptor to its inflated view so checkRegisterData can read
	 * values back; as a HashMap it does not keep the order fields were added.
	 */
	private Map<MemberEditObject, View> mRegisterData = new HashMap<MemberEditObject, View>();
	/**
	 * Holds field_id to value pairs collected by checkRegisterData; entries are only added or
	 * overwritten, so a value stored by an earlier check stays until replaced.
	 */
	private Map<String, String> registerData = new HashMap<String, String>();
	
	/**
	 * The most recently built type-7 address view; map replies write the state, city and area
	 * labels into it and skip those label updates while it is null.
	 */
	private View mTmpView;

	/**
	 * Container that receives every generated field view, in the order the reply lists them.
	 */
	private LinearLayout mDataLayout;
	private LayoutInflater mInflater;
	/**
	 * mSelectDialog is shared by all pickers: each click swaps a freshly inflated list into it and
	 * each row click dismisses it.
	 */
	private Dialog mAlertDialog, mSelectDialog;
	private View mAlertView;
	private Context mContext;

	/**
	 * Lists filled from map replies; state and city replies append to their lists, while the area
	 * list is cleared before each refill.
	 */
	private List<MapObject> mStateObjs = new ArrayList<MapObject>(),
			mCityObjs = new ArrayList<MapObject>(),
			mAreaObjs = new ArrayList<MapObject>();
	/**
	 * One adapter serves both the city and the area picker; setData switches its mode and list
	 * just before the dialog is shown.
	 */
	private AreaItemAdapter mAddAdapter;
	private RelativeLayout mInfo;
	private ImageView mClose;
	/**
	 * Used only to read the current year when the year list is first built.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private String mCertificationType = "0";
	/**
	 * Path and file of the last cropped image, taken from the crop result and used for the upload.
	 */
	private File mImgFile;
	private String mPath;
	
	/**
	 * Current country, state, city and area IDs, where "0" means no city or area chosen yet;
	 * replaced by a fresh object seeded with the field's defaults whenever a type-7 field is
	 * built.
	 */
	private MapObject mLocalData ;
	
	/**
	 * Request codes that onActivityResult uses to tell the cropper, album and camera results
	 * apart.
	 */
	private static final int ID_CROP = 10234;
	public static final int REQUESTCODE_PHOTO = 4096;
	public static final int REQUESTCODE_CAMERA = 4097;
	/**
	 * Set just before the camera is started, pointing at temp.jpg in external storage; when
	 * non-null, the camera result is read from that file rather than from the thumbnail extra.
	 */
	private Uri imageUri;
	private MemberModuleObject mModule;

	/**
	 * Receives the replies for the map, field-list and update requests; getClassName(msg) names
	 * the event class behind each reply, and only SUCCESS replies are parsed, so any other status
	 * is dropped without notice.
	 */
	EventHandler mHandler = new EventHandler(){
		@Override
		public void dispatchMessage(Message msg) {

			// Map replies are XML in which each "list" element becomes one MapObject.
			if (getClassName(msg).equals(GetSystemMapEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						ByteArrayInputStream stream = new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"));

						Document document = builder.parse(new InputSource(
								stream));
						Element root = document.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("list");
						// arg1 is the info type the request was sent with
						switch (Integer.parseInt(msg.arg1 + "")) {

						// A state reply fills mStateObjs, selects the first state, then asks for
						// that state's cities, so the state, city and area levels load one after
						// another.
						case 1:
							for (int i = 0; i < nodes.getLength(); i++) {
								Element newsElement = (Element) nodes.item(i);
								MapObject mapState = new MapObject();
								mapState.setDatas(newsElement.getChildNodes());
								mStateObjs.add(mapState);
							}
							// The label shows the first state and its smsid becomes the selected
							// state before the city request is built; with an empty list,
							// mLocalData keeps its previous smsid.
							if (mTmpView!= null && !mStateObjs.isEmpty()) {
								TextView state = (TextView) mTmpView.findViewById(R.id.selcet_state);
								state.setText(mStateObjs.get(0).state);
								mLocalData.smsid = mStateObjs.get(0).smsid;
							}
							
							// The city request carries all four current IDs, including whatever
							// area ID is held at that moment.
							GetSystemMapEvent mapCity = new GetSystemMapEvent(
									mContext, mLocalData.smcoid,
									mLocalData.smsid, mLocalData.smcid,
									mLocalData.smaid);
							mapCity.setInfoType(2);
							mapCity.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mapCity);
							break;
						case 2:
							for (int i = 0; i < nodes.getLength(); i++) {
								Element newsElement = (Element) nodes.item(i);
								MapObject map = new MapObject();
								map.setDatas(newsElement.getChildNodes());
								mCityObjs.add(map);
							}
							if (mTmpView!= null) {
								TextView city = (TextView) mTmpView.findViewById(R.id.selcet_city);
								if (mCityObjs.size()>0) {
									
									// With a preselected city (smcid not "0") the matching name is
									// shown, and the label stays as it was if none matches;
									// otherwise the first city is chosen and its ID stored so the
									// area request below is limited to it.
									if (!mLocalData.smcid.equals("0")) {
										for(int i= 0;i < mCityObjs.size(); i++){
											if (mLocalData.smcid.equals(mCityObjs.get(i).smcid)) {
												city.setText(mCityObjs.get(i).city);
												break;
											}
										}
									}else{
										mLocalData.smcid = mCityObjs.get(0).smcid;
										city.setText(mCityObjs.get(0).city);
									}
								}
							}
							// The area request always sends "0" as the area so that every area of
							// the selected city comes back.
							GetSystemMapEvent map = new GetSystemMapEvent(
									mContext, mLocalData.smcoid,
									mLocalData.smsid, mLocalData.smcid, "0");
							map.setInfoType(3);
							map.setHandler(mHandler);
							ConnectionService.getInstance().addAction(map);
							break;
						case 3:
							// Cleared because each city choice triggers a new area request;
							// without this, areas of the previously chosen city would stay in the
							// picker next to the new ones.
							if (!mAreaObjs.isEmpty()) {
								mAreaObjs.clear();
							}
							for (int i = 0; i < nodes.getLength(); i++) {
								Element newsElement = (Element) nodes.item(i);
								MapObject maps = new MapObject();
								maps.setDatas(newsElement.getChildNodes());
								mAreaObjs.add(maps);
							}
							if (mTmpView!= null) {
								TextView area = (TextView) mTmpView.findViewById(R.id.selcet_zone);
								if (mAreaObjs.size()>0) {
									// Same rule as for cities: a preset area ID is matched by
									// name, otherwise the first area is shown and its ID stored.
									if (!mLocalData.smaid.equals("0")) {
										for(int i= 0;i < mAreaObjs.size(); i++){
											if (mLocalData.smaid.equals(mAreaObjs.get(i).smaid)) {
												area.setText(mAreaObjs.get(i).area);
												break;
											}
										}
									}else{
										area.setText(mAreaObjs.get(0).area);
										mLocalData.smaid = mAreaObjs.get(0).smaid;
									}
								}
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
			} else if (getClassName(msg).equals(GetMemberEditField.class.getName())){
				if (msg.what == ConnectionEvent.SUCCESS) {

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						ByteArrayInputStream stream = new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"));
						
						Document document = builder.parse(new InputSource(
								stream));
						Element root = document.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("get_module_content");
						
						Element newsElement = (Element) nodes.item(0);
						mMemberData.setDetailDatas(newsElement.getChildNodes());
						// Layout params shared by every field: full width, wrapped height and
						// 10-pixel margins on the left, right and top.
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						param.leftMargin = 10;
						param.rightMargin = 10;
						param.topMargin = 10;
						
						// The name field is built unless its field_type is empty; its value also
						// replaces the header name label.
						if (!mMemberData.name.field_type.equals("")) {
							View fieldView = mInflater.inflate(R.layout.view_edit_type1_field, null);
							TextView title = (TextView) fieldView.findViewById(R.id.field_title);
							EditText content = (EditText) fieldView.findViewById(R.id.input_string);
							content.setHint(mMemberData.name.hint_title);
							content.setText(mMemberData.name.field_value);
							mName.setText(mMemberData.name.field_value);
							StringBuffer str = new StringBuffer();
							
							// Required fields get a red asterisk before the black "title:" label,
							// built as HTML and turned into styled text by Html.fromHtml; for
							// example a required show_title "Name" renders as a red "*" followed
							// by "Name:".
							if (mMemberData.name.is_required.equals("1")) {
								str.append("<font color='red'>");
								str.append("*");
								str.append("</font>");
								str.append("<font color='black'>");
								str.append(mMemberData.name.show_title);
								str.append(":");
								str.append("</font>");
								title.setText(Html.fromHtml(str.toString()));
							}else{
								str.append("<font color='black'>");
								str.append(mMemberData.name.show_title);
								str.append(":");
								str.append("</font>");
								title.setText(Html.fromHtml(str.toString()));
							}
							mDataLayout.addView(fieldView,param);
							mRegisterData.put(mMemberData.name, fieldView);
						}
						
						// The email value is also copied into mEmail, the fixed email box whose
						// text the update request sends.
						if (!mMemberData.email.field_type.equals("")) {
							View fieldView = mInflater.inflate(R.layout.view_edit_type1_field, null);
							TextView title = (TextView) fieldView.findViewById(R.id.field_title);
							EditText content = (EditText) fieldView.findViewById(R.id.input_string);
							content.setHint(mMemberData.email.hint_title);
							content.setText(mMemberData.email.field_value);
							mEmail.setText(mMemberData.email.field_value);
							StringBuffer str = new StringBuffer();
							
							if (mMemberData.email.is_required.equals("1")) {
								str.append("<font color='red'>");
								str.append("*");
								str.append("</font>");
								str.append("<font color='black'>");
								str.append(mMemberData.email.show_title);
								str.append(":");
								str.append("</font>");
								title.setText(Html.fromHtml(str.toString()));
							}else{
								str.append("<font color='black'>");
								str.append(mMemberData.email.show_title);
								str.append(":");
								str.append("</font>");
								title.setText(Html.fromHtml(str.toString()));
							}
							mDataLayout.addView(fieldView,param);
							mRegisterData.put(mMemberData.email, fieldView);
						}
						
						// The phone field uses a different test: it is built unless field_type is
						// "0", and its input is accessed only as a TextView.
						if (!mMemberData.phone.field_type.equals("0")) {
							View fieldView = mInflater.inflate(R.layout.view_edit_type1_field, null);
							TextView title = (TextView) fieldView.findViewById(R.id.field_title);
							TextView content = (TextView) fieldView.findViewById(R.id.input_string);
							content.setHint(mMemberData.phone.hint_title);
							content.setText(mMemberData.phone.field_value);
							StringBuffer str = new StringBuffer();
							
							if (mMemberData.phone.is_required.equals("1")) {
								str.append("<font color='red'>");
								str.append("*");
								str.append("</font>");
								str.append("<font color='black'>");
								str.append(mMemberData.phone.show_title);
								str.append(":");
								str.append("</font>");
								title.setText(Html.fromHtml(str.toString()));
							}else{
								str.append("<font color='black'>");
								str.append(mMemberData.phone.show_title);
								str.append(":");
								str.append("</font>");
								title.setText(Html.fromHtml(str.toString()));
							}
							mDataLayout.addView(fieldView,param);
							mRegisterData.put(mMemberData.phone, fieldView);
						}
						
						// Fields with an empty field_type are skipped; the others are built in
						// list order and placed after the fixed name, email and phone fields.
						for(int i = 0 ; i< mMemberData.datas.size(); i++){
							if (!mMemberData.datas.get(i).field_type.equals("")) {
									View fieldView = null;
									// field_type picks the layout: 1 is text, 3 has its own
									// layout, 4 is a single choice, 6 is a date, 7 is an address,
									// and any other number falls back to the text layout.
									switch (Integer.parseInt(mMemberData.datas.get(i).field_type)) {
									case 1:
										// field ids 1 and 2 are already shown by the fixed fields above
										if (!mMemberData.datas.get(i).field_id.equals("1") && !mMemberData.datas.get(i).field_id.equals("2")) {
											fieldView = mInflater.inflate(R.layout.view_edit_type1_field, null);
										}
										break;
									case 3:
										fieldView = mInflater.inflate(R.layout.view_edit_type3_field, null);
										break;
									case 4:
										fieldView = mInflater.inflate(R.layout.view_edit_type4_field, null);
										RelativeLayout itemLayout = (RelativeLayout) fieldView.findViewById(R.id.layout_select);
										TextView item = (TextView) fieldView.findViewById(R.id.selcet_item);
										// Each choice field gets its own adapter; field_value is
										// an index into itemList, so a value of "2" shows
										// itemList.get(2).title and tags the view with that item
										// for checkRegisterData to read.
										final SelectItemAdapter items = new SelectItemAdapter(MemberInfoEditActivity.this);
										items.setData(mMemberData.datas.get(i).itemList, fieldView);
										// An empty value leaves the view untagged, so a required
										// choice field fails validation until the member picks an
										// item.
										if (!mMemberData.datas.get(i).field_value.equals("")) {
										item.setText(mMemberData.datas.get(i).itemList.get(
												Integer.parseInt(mMemberData.datas.get(i).field_value)).title);
										fieldView.setTag(mMemberData.datas.get(i).itemList.get(
												Integer.parseInt(mMemberData.datas.get(i).field_value)));
										}
										
										// Every tap builds a new list layout for the shared
										// dialog; the row click in SelectItemAdapter writes the
										// choice back and dismisses it.
										itemLayout.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												LinearLayout sub = new LinearLayout(MemberInfoEditActivity.this);
												mInflater.inflate(R.layout.view_dialog_list, sub, true);
												final ListView list = (ListView) sub.findViewById(R.id.dialog_list);
												list.setAdapter(items);
												mSelectDialog.setContentView(sub,
														new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
												mSelectDialog.show();
											}
										});
										break;
									case 6:
										fieldView = mInflater.inflate(R.layout.view_edit_type6_field, null);
										RelativeLayout yearLayout = (RelativeLayout) fieldView.findViewById(R.id.layout_year);
										RelativeLayout monthLayout = (RelativeLayout) fieldView.findViewById(R.id.layout_month);
										RelativeLayout dayLayout = (RelativeLayout) fieldView.findViewById(R.id.layout_day);
										
										// The calendar is reset to now, so the year list runs back
										// 120 years from the current one; in year Y it holds Y,
										// Y-1 down to Y-119.
										mCalendar.setTimeInMillis(System.currentTimeMillis());
										final TextView yeartText = (TextView) fieldView.findViewById(R.id.select_year);
										final TextView monthText = (TextView) fieldView.findViewById(R.id.select_month);
										final TextView dayText = (TextView) fieldView.findViewById(R.id.select_day);
										mCalendar.setTimeInMillis(System.currentTimeMillis());
										TextView view = (TextView) fieldView.findViewById(R.id.field_title);
										// A stored date is expected as "year/month/day"; three or
										// more parts fill the labels, otherwise the placeholder
										// strings are shown, which checkRegisterData treats as not
										// chosen.
										String [] birth = mMemberData.datas.get(i).field_value.split("/");
										int nowYear = mCalendar.get(Calendar.YEAR);
										if (yearList.isEmpty()) {
											for(int j = 0 ; j < 120 ; j ++){
												yearList.add(String.valueOf(nowYear-j));
											}
										}
										if (monthList.isEmpty()) {
											for(int j = 0 ; j < 12 ; j ++){
												monthList.add(String.valueOf(j +1));
											}
										}
										if (dayList.isEmpty()) {
											// The day list is fixed at 1 to 31 for every month.
											for(int j = 0 ; j < 31 ; j ++){
												dayList.add(String.valueOf(j +1));
											}
										}
										if (birth.length >2 ) {
											yeartText.setText(birth[0]);
											monthText.setText(birth[1]);
											dayText.setText(birth[2]);
										}else{
											yeartText.setText(mContext.getResources().getString(R.string.text_register_year));
											monthText.setText(mContext.getResources().getString(R.string.text_register_month));
											dayText.setText(mContext.getResources().getString(R.string.text_register_day));
										}
										
										
										// Select types 1, 2 and 3 tell ItemAdapter whether a pick
										// goes to the year, month or day label of this field's
										// view.
										final ItemAdapter year = new ItemAdapter(MemberInfoEditActivity.this);
										year.setData(1, yearList, fieldView);
										
										yearLayout.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												LinearLayout sub = new LinearLayout(MemberInfoEditActivity.this);
												mInflater.inflate(R.layout.view_dialog_list, sub, true);
												final ListView list = (ListView) sub.findViewById(R.id.dialog_list);
												list.setAdapter(year);
												mSelectDialog.setContentView(sub,
														new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
												mSelectDialog.show();
											}
										});
										
										final ItemAdapter month = new ItemAdapter(MemberInfoEditActivity.this);
										month.setData(2, monthList, fieldView);
										
										monthLayout.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												LinearLayout sub = new LinearLayout(MemberInfoEditActivity.this);
												mInflater.inflate(R.layout.view_dialog_list, sub, true);
												final ListView list = (ListView) sub.findViewById(R.id.dialog_list);
												list.setAdapter(month);
												mSelectDialog.setContentView(sub,
														new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
												mSelectDialog.show();
											}
										});
										
										final ItemAdapter day = new ItemAdapter(MemberInfoEditActivity.this);
										day.setData(3, dayList, fieldView);
										
										dayLayout.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												LinearLayout sub = new LinearLayout(MemberInfoEditActivity.this);
												mInflater.inflate(R.layout.view_dialog_list, sub, true);
												final ListView list = (ListView) sub.findViewById(R.id.dialog_list);
												list.setAdapter(day);
												mSelectDialog.setContentView(sub,
														new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
												mSelectDialog.show();
											}
										});
										
										break;
									case 7:
										fieldView = mInflater.inflate(R.layout.view_edit_type7_field, null);
										// Map replies write into this view, so when several
										// address fields exist only the last one built gets state,
										// city and area labels.
										mTmpView = fieldView;
										final TextView country = (TextView) fieldView.findViewById(R.id.selcet_country);
										final TextView state = (TextView) fieldView.findViewById(R.id.selcet_state);
										final TextView address =(TextView) fieldView.findViewById(R.id.input_string);
										RelativeLayout cityLayout = (RelativeLayout) fieldView.findViewById(R.id.layout_select_city);
										final RelativeLayout areaLayout = (RelativeLayout) fieldView.findViewById(R.id.layout_select_zone);
										
										// The IDs seeded in onCreate are discarded here in favour
										// of this field's defaults, which the map requests and the
										// save then use.
										mLocalData = new MapObject();
										mLocalData.smcoid = mMemberData.datas.get(i).default_smcoid;
										mLocalData.smsid = mMemberData.datas.get(i).default_smsid;
										mLocalData.smcid = mMemberData.datas.get(i).default_smcid;
										mLocalData.smaid = mMemberData.datas.get(i).default_smaid;
										address.setText(mMemberData.datas.get(i).field_value);
										
										// At click time the shared adapter is switched to city
										// mode over mCityObjs, so the picker shows whatever city
										// list has arrived by then.
										cityLayout.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												LinearLayout sub = new LinearLayout(MemberInfoEditActivity.this);
												mInflater.inflate(R.layout.view_dialog_list, sub, true);
												final ListView list = (ListView) sub.findViewById(R.id.dialog_list);
												
												mAddAdapter.setData(2, mLocalData, mCityObjs, mTmpView);
												list.setAdapter(mAddAdapter);
												mSelectDialog.setContentView(sub,
														new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
												mSelectDialog.show();
											}
										});
										
										// The area picker works the same way over mAreaObjs, which
										// is refilled after every city choice.
										areaLayout.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												LinearLayout sub = new LinearLayout(MemberInfoEditActivity.this);
												mInflater.inflate(R.layout.view_dialog_list, sub, true);
												final ListView list = (ListView) sub.findViewById(R.id.dialog_list);
												
												mAddAdapter.setData(3, mLocalData, mAreaObjs, mTmpView);
												list.setAdapter(mAddAdapter);
												mSelectDialog.setContentView(sub,
														new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
												mSelectDialog.show();
											}
										});
										
										// For Taiwan the country and state labels come from
										// resources and the lookup starts at the city level with
										// the default state; otherwise it starts at the state
										// level. Both send "0" for city and area.
										if (LCRMUtility.isTaiwan()) {
											country.setText(mContext.getResources().getString(R.string.text_register_roc));
											state.setText(mContext.getResources().getString(R.string.text_register_taiwan));
											GetSystemMapEvent map = new GetSystemMapEvent(mContext, mMemberData.datas.get(i).default_smcoid,
													mMemberData.datas.get(i).default_smsid, "0", "0");
											map.setInfoType(2);
											map.setHandler(mHandler);
											ConnectionService.getInstance().addAction(map);
										}else{
											GetSystemMapEvent map = new GetSystemMapEvent(mContext, mMemberData.datas.get(i).default_smcoid,
													"0", "0", "0");
											map.setInfoType(1);
											map.setHandler(mHandler);
											ConnectionService.getInstance().addAction(map);
										}
										break;
									default:
										fieldView = mInflater.inflate(R.layout.view_edit_type1_field, null);
										break;
									}
									// Every built layout is expected to hold field_title and
									// input_string views, which get the title, hint and value
									// common to all field types.
									if (fieldView != null) {
										TextView title = (TextView) fieldView.findViewById(R.id.field_title);
										EditText content = (EditText) fieldView.findViewById(R.id.input_string);
										
										StringBuffer str = new StringBuffer();
										
										if (mMemberData.datas.get(i).is_required.equals("1")) {
											str.append("<font color='red'>");
											str.append("*");
											str.append("</font>");
											str.append("<font color='black'>");
											str.append(mMemberData.datas.get(i).show_title);
											str.append(":");
											str.append("</font>");
											title.setText(Html.fromHtml(str.toString()));
										}else{
											
											str.append("<font color='black'>");
											str.append(mMemberData.datas.get(i).show_title);
											str.append(":");
											str.append("</font>");
											title.setText(Html.fromHtml(str.toString()));
										}
										if (content instanceof EditText) {
											if (content != null) {
												content.setHint(mMemberData.datas.get(i).hint_title);
												content.setText(mMemberData.datas.get(i).field_value);
											}
										}
										
										// The view is registered before it is added, and
										// checkRegisterData later reads the entered value through
										// this map.
										mRegisterData.put(mMemberData.datas.get(i), fieldView);
										mDataLayout.addView(fieldView, param);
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
			} else if (getClassName(msg).equals(UpdateMemberInfoEvent.class.getName())){
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						ByteArrayInputStream stream = new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"));
						Document document = builder.parse(new InputSource(
								stream));
						Element root = document.getDocumentElement();
						
						NodeList statusNodes = root.getElementsByTagName("statusCode");
						if (statusNodes.getLength() > 0) {
							NodeList message = root.getElementsByTagName("message");
							if(message.getLength() > 0){
								if(message.getLength() > 0){
									Element msgElement = (Element) message.item(0);
									Toast.makeText(MemberInfoEditActivity.this, msgElement.getFirstChild().getNodeValue(), Toast.LENGTH_SHORT).show();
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.activity_member_edit);
		mSelectDialog = new Dialog(this,R.style.CustomDialogTheme);
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mBtnSave = (RelativeLayout) findViewById(R.id.btn_register_send);
		mName = (TextView) findViewById(R.id.member_name);
		mAccount = (TextView) findViewById(R.id.member_account);
		mPW = (EditText) findViewById(R.id.member_pw);
		mPWConfirm = (EditText) findViewById(R.id.member_pw_confirm);
		mEmail = (EditText) findViewById(R.id.member_email);
		mBtnUpload = (ImageView) findViewById(R.id.pic_bottom);
		mEmail = (EditText) findViewById(R.id.member_email);
		mIcon = (ImageView) findViewById(R.id.member_pic);
		mBtnClose = (ImageView) findViewById(R.id.btn_close);
		
		
		mBtnBack.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mBtnUpload.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);
		
		mAddAdapter = new AreaItemAdapter(mContext);
		
		mName.setText(LCRMUtility.getUserAccount(mContext).name);
		mAccount.setText(LCRMUtility.getUserAccount(mContext).card_num);
		Picasso.with(mContext)
			.load(LCRMUtility.getUserAccount(mContext).photo)
			.into(mIcon);
		
		// Starting IDs for country and state; they are the ones sent on save if no address field
		// is ever built.
		mLocalData = new MapObject();
		mLocalData.smcoid = "1";
		mLocalData.smsid = "1";
		
		// The module extra is optional; without it the field and update requests are sent with
		// null module IDs.
		if (getIntent().getSerializableExtra("module")!= null) {
			mModule = (MemberModuleObject) getIntent().getSerializableExtra(
					"module");
			mMoid = mModule.moid;
			mApid = mModule.apid;
		}
		
		// Prefilled with the stored account; replaced by the server's email value if the field
		// list carries one.
		mEmail.setText(LCRMUtility.getUserAccount(mContext).account);
		GetMemberEditField require = new GetMemberEditField(this, mMoid, mApid,
				LCRMUtility.getUserAccount(mContext).m_id, "1");
		require.setHandler(mHandler);
		ConnectionService.getInstance().addAction(require);
		mInflater = LayoutInflater.from(this);
		mAlertDialog = new Dialog(this, R.style.CustomDialogTheme);
		mInfo = (RelativeLayout) findViewById(R.id.btn_member_info);
		mDataLayout = (LinearLayout) findViewById(R.id.data_layout);
		mClose = (ImageView) findViewById(R.id.btn_close);
		
		
		mSelectDialog = new Dialog(this, R.style.CustomDialogTheme);
		mAddAdapter = new AreaItemAdapter(mContext);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, so cancelling the album, camera or cropper
		// leaves the photo unchanged.
		if (resultCode == RESULT_OK) {
			String path;
			switch (requestCode) {
			case REQUESTCODE_PHOTO:
				try {
					Uri selectedImage = data.getData();
					// Chooses the RealPathUtil helper by API level (19 and up, 11 to 18, below 11)
					// to turn the picked content Uri into a file path that CropImage can open.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						 path = RealPathUtil.getRealPathFromURI_API19(mContext, selectedImage);
					}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
							Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2){
		                    path = RealPathUtil.getRealPathFromURI_API11to18(mContext, selectedImage);
					}else {
						path = RealPathUtil.getRealPathFromURI_BelowAPI11(mContext, selectedImage);
	                }

					// 啟動剪圖工具
					Intent intent = new Intent(this, CropImage.class);
					// The extras ask the cropper for a 1:1 crop scaled to 200 by 200; the camera
					// branch sends the same set.
					intent.putExtra("image-path", path);
					intent.putExtra("scale", true);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 200);
					intent.putExtra("outputY", 200);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, ID_CROP);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "Not Support The File Format", Toast.LENGTH_SHORT).show();
					}
				break;
			case REQUESTCODE_CAMERA:
				Intent cropIntent = new Intent(this, CropImage.class);
				// Without imageUri only the thumbnail Bitmap in the "data" extra is available, so
				// it is written as PNG to temp.png in external storage and that file is cropped;
				// PNG is lossless, so the quality value 85 has no effect.
				if (imageUri == null) {
					 Bitmap photo = (Bitmap) data.getExtras().get("data");
					 File file=new File(Environment.getExternalStorageDirectory(), "temp.png");     
					 FileOutputStream fOut = null;
					try {
						fOut = new FileOutputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// If temp.png cannot be opened, break leaves the switch and no crop is
						// started.
						break;
					}
					 photo.compress(Bitmap.CompressFormat.PNG, 85 , fOut);   
					 try {
						fOut.flush();
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}   
					 
					cropIntent.putExtra("image-path", file.getAbsolutePath());
				}else{
					cropIntent.putExtra("image-path", imageUri.getPath());
				}
				cropIntent.putExtra("scale", true);
				cropIntent.putExtra("aspectX", 1);
				cropIntent.putExtra("aspectY", 1);
				cropIntent.putExtra("outputX", 200);
				cropIntent.putExtra("outputY", 200);
				cropIntent.putExtra("return-data", true);
				startActivityForResult(cropIntent, ID_CROP);
				break;
			case ID_CROP:
				// The cropped bitmap is kept for display and the file at cropimg_path is uploaded
				// with the member ID; the bitmap is only shown after the server confirms.
				Bitmap bitmap = data.getParcelableExtra("data");
				mPath = data.getStringExtra("cropimg_path");
				mImgFile = new File(mPath);
				if (mImgFile != null) {
					UploadPicEvent upload = new UploadPicEvent(mContext, LCRMUtility.getUserAccount(mContext).m_id, 
							mImgFile.getPath(), new UploadCallback() {
								
								@Override
								public void onProgress(float progress) {
								}
								
								@Override
								public void onFinish(String result) {

									DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
									try {
										DocumentBuilder builder = factory.newDocumentBuilder();
										ByteArrayInputStream stream = new ByteArrayInputStream(
												result.getBytes("utf-8"));
										Document document = builder.parse(new InputSource(
												stream));
										Element root = document.getDocumentElement();
										
										// A statusCode of "V000" counts as success and shows the
										// new picture; any other code shows the upload-failed
										// toast, and a reply without statusCode changes nothing.
										NodeList nodes = root.getElementsByTagName("statusCode");
										if (nodes.getLength() > 0) {
											Element contentElement = (Element) nodes.item(0);
											if (contentElement.getFirstChild().getNodeValue().equals("V000")) {
												mIcon.setImageBitmap(bitmap);
											}else{
												Toast.makeText(mContext, mContext.getResources().getString(R.string.member_edit_upload_fail), Toast.LENGTH_SHORT).show();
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
								
								@Override
								public void onFaild(String errMsg) {
									// Transport failures show the same upload-failed message as a
									// rejected upload.
									Toast.makeText(mContext, mContext.getResources().getString(R.string.member_edit_upload_fail), Toast.LENGTH_SHORT).show();
								}
							});
					upload.post();
				}
			break;
			}
		}
	}	
	/**
	 * Walks every registered field, returns false at the first empty required field or password
	 * mismatch, and otherwise stores each value in registerData by field_id and returns true. An
	 * early return can leave registerData partly updated.
	 */
	boolean checkRegisterData(){
		for (MemberEditObject requireField :mRegisterData.keySet()) {
			
			// Checked inside the loop, so it only applies when at least one field is registered; a
			// non-empty password must equal the confirmation text exactly.
			if (mPW.getText().length() > 0 && !mPW.getText().toString().equals(mPWConfirm.getText().toString())) {
				return false;
			}
			
			// Types 1, 3 and unknown types read input_string as text, 7 reads the address text, 6
			// joins the three date labels, and 4 reads the item tagged on the view.
			switch (Integer.parseInt(requireField.field_type)) {
			case 1:
			case 3:
			default:
				View view = mRegisterData.get(requireField);
				EditText input = (EditText) view.findViewById(R.id.input_string);
				if (requireField.is_required.equals("1")) {
					// A required text field fails when empty; an optional one is stored only when
					// non-empty, so clearing an optional field does not send an empty value.
					if (input.getText().toString().equals("")) {
						return false;
					}else{
						registerData.put(requireField.field_id, input.getText().toString());
					}
				}else{
					if (!input.getText().toString().equals("")) {
						registerData.put(requireField.field_id, input.getText().toString());
					}
				}
				break;
			case 7:
				View view2 = mRegisterData.get(requireField);
				EditText address = (EditText) view2.findViewById(R.id.input_string);
				if (requireField.is_required.equals("1")) {
					if (address.getText().toString().equals("")) {
						return false;
					}else{
						registerData.put(requireField.field_id, address.getText().toString());
					}
				}else{
					if (!address.getText().toString().equals("")) {
						registerData.put(requireField.field_id, address.getText().toString());
					}
				}
				break;
			case 6:
				View view3 = mRegisterData.get(requireField);
				TextView year = (TextView) view3.findViewById(R.id.select_year);
				TextView month = (TextView) view3.findViewById(R.id.select_month);
				TextView day = (TextView) view3.findViewById(R.id.select_day);
				
				if (requireField.is_required.equals("1")) {
					if (year.getText().toString().equals(mContext.getResources().getString(R.string.text_register_year)) || 
							month.getText().toString().equals(mContext.getResources().getString(R.string.text_register_month)) || 
							day.getText().toString().equals(mContext.getResources().getString(R.string.text_register_day))) {
						return false;
					}else{
						// Rebuilds the stored format, for example year "1990", month "5", day "7"
						// gives "1990/5/7", which is what the form splits on "/" when it is
						// loaded.
						String birth = year.getText().toString()+"/"+month.getText().toString()+"/"+day.getText().toString();
						registerData.put(requireField.field_id, birth);
					}
				}else{
					// An optional date is stored only when all three parts are chosen; a partly
					// chosen date is left out and does not fail the check.
					if (!year.getText().toString().equals(mContext.getResources().getString(R.string.text_register_year)) && 
							!month.getText().toString().equals(mContext.getResources().getString(R.string.text_register_month)) && 
							!day.getText().toString().equals(mContext.getResources().getString(R.string.text_register_day))) {
						String birth = year.getText().toString()+"/"+month.getText().toString()+"/"+day.getText().toString();
						registerData.put(requireField.field_id, birth);
					}
				}
				break;
			case 4:
				View view4 = mRegisterData.get(requireField);
				// The tag is set when the form is built from field_value or when a row is picked
				// in SelectItemAdapter; its id is the value sent.
				RegitserItemObject item = (RegitserItemObject) view4.getTag();
				
				if (requireField.is_required.equals("1")) {
					if (item == null) {
						return false;
					}else{
						registerData.put(requireField.field_id, item.id);
					}
				}else{
					if (item != null) {
						registerData.put(requireField.field_id, item.id);
					}
				}
				break;
			}
		}
		return true;
	}
	
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_back || v.getId() == R.id.btn_close) {
				finish();
				// Uses the slide-out animation after closing the screen.
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}else if (v.getId() == R.id.btn_register_send) {
				if (checkRegisterData()) {
					// Joins keys and values into two comma-separated strings in the same order,
					// each new pair going in front; if the map yields key a with x and then key b
					// with y, field is "b,a" and value is "y,x".
					String field = "" ;
					String value = "";
					int i =0;
					for(String key :registerData.keySet()){
						if (i == 0) {
							field = key;
							value = registerData.get(key);
						}else{
							field = key+","+field;
							value = registerData.get(key)+","+value;
						}
						i++;
					}
					
					// Sends the joined fields and values, the module IDs, the mEmail text, the
					// member ID and the four location IDs from mLocalData.
					UpdateMemberInfoEvent update = new UpdateMemberInfoEvent(mContext, field, value,
							mMoid, mApid, mEmail.getText().toString(), 
							LCRMUtility.getUserAccount(mContext).m_id, "1",
							mLocalData.smcoid, mLocalData.smsid, mLocalData.smcid, mLocalData.smaid);
					update.setHandler(mHandler);
					ConnectionService.getInstance().addAction(update);
					
				}else{
					// A failed check only shows a generic message and does not say which field is
					// wrong.
					Toast.makeText(mContext, mContext.getResources().getString(R.string.text_input_correct_data), Toast.LENGTH_SHORT).show();
				}
			}else if (v.getId() == R.id.pic_bottom) {
				
				// Index 0 opens the album and index 1 opens the camera, as the dialog callback
				// below checks.
				CharSequence[] items = new CharSequence[] {
						getResources().getString(R.string.pic_select_albunm),
						getResources().getString(R.string.pic_select_camera), 
				};

				AlertDialog dlg = new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.pic_select_select))
						.setItems(items,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int item) {

										// The camera is asked to write the full image to temp.jpg
										// through EXTRA_OUTPUT, so onActivityResult crops that
										// file through imageUri.
										if (item == 1) {
											File mCacheDir = getExternalCacheDir();
											File file = new File(mCacheDir
													+ "/img.jpg");
											imageUri = Uri.fromFile(new File(Environment
													.getExternalStorageDirectory(),
													"temp.jpg"));
											Intent getImageByCamera = new Intent(
													"android.media.action.IMAGE_CAPTURE");
											getImageByCamera.putExtra(
													MediaStore.EXTRA_OUTPUT,
													imageUri);
											startActivityForResult(
													getImageByCamera,
													REQUESTCODE_CAMERA);

										} else {
											// The album picker accepts any image MIME type via
											// ACTION_GET_CONTENT and returns a content Uri that
											// onActivityResult turns into a path.
											Intent choicePhoto = new Intent();
											choicePhoto.setType("image/*");
											choicePhoto
													.setAction(Intent.ACTION_GET_CONTENT);
											startActivityForResult(
													choicePhoto,
													REQUESTCODE_PHOTO);
										}

									}
								}).create();
				dlg.show();

			}
		}
		
		/**
		 * Caches the row label so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView content;
		}
		
		/**
		 * Picker adapter for cities (mode 2) and areas (mode 3); setData must run before the list
		 * is shown because getCount reads mDatas.
		 */
		class AreaItemAdapter extends BaseAdapter {
			List<MapObject> mDatas;
			Context mContext;
			LayoutInflater mInflater;
			int mSelectType;
			View mView;
			MapObject mLocal;
			
			public void setData(int type, MapObject local, List<MapObject> data, View view) {
				mDatas = data;
				mView = view;
				mSelectType = type;
				mLocal = local;
			}

			public AreaItemAdapter(Context context) {
				mContext = context;
				mInflater = (LayoutInflater) LayoutInflater.from(context);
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
				final int pos =  position;
				// A row is inflated when there is no view to recycle or the recycled view is a
				// plain TextView; otherwise its cached holder is reused.
				if (convertView == null || convertView instanceof TextView) {
					convertView = mInflater.inflate(
							R.layout.view_dialog_list_item, null);

					holder = new ViewHolder();
					holder.content = (TextView) convertView.findViewById(R.id.item_name);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				// Any mode other than 2 or 3 leaves the row label untouched.
				switch (mSelectType) {
				case 2:
					holder.content.setText(mDatas.get(position).city);
					break;
				case 3:
					holder.content.setText(mDatas.get(position).area);
					break;
				}
				
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Picking a city updates the label and its tag, stores the city ID, resets
						// the area to "0" and requests that city's areas; since the listeners pass
						// mLocalData as mLocal, the request is sent with area "0".
						switch (mSelectType) {
						case 2:
							TextView city = (TextView) mView.findViewById(R.id.selcet_city);
							city.setText(mDatas.get(pos).city);
							city.setTag(mDatas.get(pos));
							mLocal.smcid = mDatas.get(pos).smcid;
							mLocalData.smaid = "0";
							mLocalData.smcid = mDatas.get(pos).smcid;
							
							GetSystemMapEvent map = new GetSystemMapEvent(
									mContext, mLocal.smcoid,
									mLocal.smsid, mLocal.smcid,
									mLocal.smaid);
							map.setInfoType(3);
							map.setHandler(mHandler);
							ConnectionService.getInstance().addAction(map);
							
							break;
						// Picking an area only records its ID and label; no further request
						// follows.
						case 3:
							TextView area = (TextView) mView.findViewById(R.id.selcet_zone);
							area.setText(mDatas.get(pos).area);
							area.setTag(mDatas.get(pos));
							mLocal.smaid = mDatas.get(pos).smaid;
							mLocalData.smaid = mDatas.get(pos).smaid;
							break;
						}
						
						mSelectDialog.dismiss();
					}
				});

				return convertView;
			}
		}
		
		
		/**
		 * Picker adapter for the date lists; mode 1, 2 or 3 sends a tapped row's text to the year,
		 * month or day label of the field view passed to setData.
		 */
		class ItemAdapter extends BaseAdapter {
			List<String> mDatas;
			Context mContext;
			LayoutInflater mInflater;
			int mSelectType;
			View mView;
			
			public void setData(int type, List<String> data, View view) {
				mDatas = data;
				mView = view;
				mSelectType = type;
			}

			public ItemAdapter(Context context) {
				mContext = context;
				mInflater = (LayoutInflater) LayoutInflater.from(context);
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
				final int pos =  position;
				if (convertView == null || convertView instanceof TextView) {
					convertView = mInflater.inflate(
							R.layout.view_dialog_list_item, null);

					holder = new ViewHolder();
					holder.content = (TextView) convertView
							.findViewById(R.id.item_name);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.content.setText(mDatas.get(position));

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Only the label text changes; checkRegisterData later reads these texts
						// and compares them to the placeholders.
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
						}
						mSelectDialog.dismiss();
					}
				});

				return convertView;
			}
		}
		
		/**
		 * Picker adapter for choice fields: a tapped row sets the label to the item title and tags
		 * the field view with that item, which is what checkRegisterData reads.
		 */
		class SelectItemAdapter extends BaseAdapter {
			List<RegitserItemObject> mDatas;
			Context mContext;
			LayoutInflater mInflater;
			View mView;
			
			public void setData(List<RegitserItemObject> data, View view) {
				mDatas = data;
				mView = view; 
			}

			public SelectItemAdapter(Context context) {
				mContext = context;
				mInflater = (LayoutInflater) LayoutInflater.from(context);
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
				final int pos =  position;
				if (convertView == null || convertView instanceof TextView) {
					convertView = mInflater.inflate(
							R.layout.view_dialog_list_item, null);

					holder = new ViewHolder();
					holder.content = (TextView) convertView
							.findViewById(R.id.item_name);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Rows show the item titles in itemList order, so row positions match the indexes
				// used by field_value.
				holder.content.setText(mDatas.get(position).title);

				convertView.setOnClickListener(new View.OnClickListener() {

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
}
