/*
 * Builds a house search filter screen from criteria rows fetched from the server. Each row is
 * edited in place, and when the user starts the search all rows are packed into a query string and
 * handed to Utility. Server replies arrive as XML strings in mHandler, which tells them apart by
 * event class name and fills mContent, the shared row list that DetailAdapter draws. Rows of check
 * type 1 and 2 are edited in HouseSearchTwoActivity through Utility's search list, and type 3 rows
 * in a min/max dialog backed by two DetailRangeAdapter instances. The type 0 location row uses a
 * dialog that walks state, city and area levels through chained GetAreaEvent requests, and
 * mSelectIndex marks which row is being edited.
 */
package tw.dorlenor.com.a78;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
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
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetAreaEvent;
import tw.dorlenor.com.a78.connection.event.GetHouseSearchOneEvent;
import tw.dorlenor.com.a78.connection.event.GetHouseSearchTwoEvent;
import tw.dorlenor.com.a78.object.AreaObject;
import tw.dorlenor.com.a78.object.HouseSearchOneObject;
import tw.dorlenor.com.a78.object.HouseSearchTwoObject;
import tw.dorlenor.com.a78.object.RangeObject;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.view.MyListView;

public class HouseSearchOneActivity extends BaseActivity implements OnClickListener{

	/**
	 * Dialog levels for CityAdapter; the DIALOG_ constants below carry the same values and both
	 * sets are used for mSelectLocationType, so DIALOG_CITY and SELECT_CITY both mean the city
	 * level.
	 */
	private final static int SELECT_STATE = 0;
	private final static int SELECT_CITY = 1;
	private final static int SELECT_AREA = 2;
	
	private final static int DIALOG_STATE = 0;
	private final static int DIALOG_CITY = 1;
	private final static int DIALOG_AREA = 2;
	
	/**
	 * Request code used when opening HouseSearchTwoActivity; onActivityResult does not check it
	 * and acts on any RESULT_OK.
	 */
	public final static int RESQUEST_SETFIELTER = 1001;
	
	/**
	 * Identifiers read from the launching Intent and forwarded to the server events; sl_id goes
	 * only to the area requests.
	 */
	private String aid;
	private String apid;
	private String moid;
	private String cid;
	private String sl_id;
	
	private Context mContext;
	
	private MyListView mList;
	private Button mSearch;
	private Button mBack;
	
	private DetailAdapter mAdapter;						// 輸入資料
	private CityAdapter mLocationAdapter;				// Dialog (All)
	private DetailRangeAdapter mMinAdapter;
	private DetailRangeAdapter mMaxAdapter;
	
	/**
	 * Criteria rows in display order. DetailAdapter draws them, GetHouseSearchTwoEvent replies
	 * fill their option lists by position, and an area pick writes its text into index 0, so the
	 * location row is expected first.
	 */
	private List<HouseSearchOneObject> mContent = new ArrayList<HouseSearchOneObject>();
	/**
	 * Position of the row being edited; onActivityResult and both range adapters read that row
	 * through it.
	 */
	private int mSelectIndex = 0;														// 目前選擇筆數
	private int mSelectLocationType = SELECT_STATE;										// Dialog類型
	
	/**
	 * Choices made while walking the location dialog; they are copied to the mSelect ids only when
	 * an area is picked.
	 */
	private String smcoid = "";
	private String smsid = "";
	private String smcid = "";
	private String smaid = "";
	
	/**
	 * Committed location ids sent with the search; they stay "1" until a server default, a saved
	 * search or a dialog pick replaces them.
	 */
	private String mSelectSmcid = "1";													// 目前設定縣市
	private String mSelectSmaid = "1";													// 目前設定區域
	
	private String mSelectSmcoid = "1";
	private String mSelectSmsid = "1";
	
	/**
	 * "0" means no coordinate; onCreate and the type 0 row fill these, and an area pick overwrites
	 * them.
	 */
	private String mSelectLat = "0";
	private String mSelectLng = "0";
	
	/** Dialog */
	private Dialog mLocationDialog;														// selectAll
	private Dialog mSelectDialog;														// selectDetail
	
	/**
	 * Backing lists for the location dialog. CityAdapter holds whichever one it was given, so the
	 * handler clears and refills them in place rather than replacing them.
	 */
	private List<AreaObject> mStateObjs = new ArrayList<AreaObject>();					// 縣市資料
	private List<AreaObject> mCityObjs = new ArrayList<AreaObject>();					// 鄉鎮市資料
	private List<AreaObject> mAreaObjs = new ArrayList<AreaObject>();					// 區域資料-TW
	
	/** Event Handler */
	EventHandler mHandler = new EventHandler(){
		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetHouseSearchOneEvent.class.getName())){
				if (msg.what == ConnectionEvent.SUCCESS){	
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			        try {
			            DocumentBuilder builder = factory.newDocumentBuilder();
			            Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
			            Element root = document.getDocumentElement();				
						NodeList nl = root.getElementsByTagName("list");
						for (int i = 0 ; i < nl.getLength() ; i++){
							Element contentElement = (Element) nl.item(i);
							HouseSearchOneObject contentObject = new HouseSearchOneObject();
							contentObject.setHouseSearchData(contentElement.getChildNodes());
							mContent.add(contentObject);
							
							
							// Each non-location row needs its option list, so one follow-up
							// request per row is queued. The loop index i equals the row's
							// position in mContent because this request is only sent from onCreate
							// when mContent is still empty, and the reply handler uses msg.arg1 as
							// that position.
							if (!contentObject.hu_check_type.equals("0")){
								GetHouseSearchTwoEvent search2 = new GetHouseSearchTwoEvent(HouseSearchOneActivity.this, aid, apid, moid, cid, contentObject.hu_id);
								search2.setHandler(mHandler);
								search2.setIndex(i);
								ConnectionService.getInstance().addAction(search2);
							}

							// The location row carries the server's default ids. Coordinates
							// stored in Utility win over the row's lat and lng unless they are
							// "0", matching what onCreate already copied.
							if (contentObject.hu_check_type.equals("0")){
								mSelectSmcid = contentObject.default_smcid;
								mSelectSmaid = contentObject.default_smaid;
								mSelectSmcoid = contentObject.default_smcoid;
								mSelectSmsid = contentObject.default_smsid;
								
								if (Utility.getSearchAreaLat().equals("0")){
									mSelectLat = contentObject.lat;
								}
								
								if (Utility.getSearchAreaLng().equals("0")){
									mSelectLng = contentObject.lng;
								}
								
							}
						}
			        
						mAdapter.notifyDataSetChanged();
			        
			        } catch (SAXException e) {
			            e.printStackTrace();
			        } catch (IOException e) {
			            e.printStackTrace();
			        } catch (ParserConfigurationException e) {
						e.printStackTrace();
					}			
				}
			}else
			if (getClassName(msg).equals(GetHouseSearchTwoEvent.class.getName())){
				if (msg.what == ConnectionEvent.SUCCESS){	
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			        try {
			            DocumentBuilder builder = factory.newDocumentBuilder();
			            Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
			            Element root = document.getDocumentElement();				
						NodeList nl = root.getElementsByTagName("list");
						// A reply with list elements is a choice list for a type 1 or 2 row;
						// without them it is read as a range, with list_min and list_max filling
						// the row's two lists.
						if (nl.getLength() > 0){
							for (int i = 0 ; i < nl.getLength() ; i++){
								Element contentElement = (Element) nl.item(i);

								HouseSearchTwoObject obj = new HouseSearchTwoObject();
								obj.setHouseSearchData(contentElement.getChildNodes());
								
								// set_default "1" preselects an option, so a fresh row shows its
								// default before any edit; a missing set_default leaves the option
								// unselected.
								if (obj.set_default != null && obj.set_default.equals("1")){
									obj.isSelect = true;
								}
								
								// Options are appended, so a second reply for the same row would
								// add them again.
								mContent.get(msg.arg1).list.add(obj);
							}
						}else{
							NodeList nl_min = root.getElementsByTagName("list_min");
							for (int i = 0 ; i < nl_min.getLength() ; i++){
								Element contentElement = (Element) nl_min.item(i);
								
								RangeObject obj = new RangeObject();
								obj.setRangeData(contentElement.getChildNodes());
								
								if (obj.set_default != null && obj.set_default.equals("1")){
									obj.isSelect = true;
								}
								
								mContent.get(msg.arg1).rangeMinList.add(obj);
								
								
							}
							
							NodeList nl_max = root.getElementsByTagName("list_max");
							for (int i = 0 ; i < nl_max.getLength() ; i++){
								Element contentElement = (Element) nl_max.item(i);
								
								RangeObject obj = new RangeObject();
								obj.setRangeData(contentElement.getChildNodes());
								
								if (obj.set_default != null && obj.set_default.equals("1")){
									obj.isSelect = true;
								}
								
								mContent.get(msg.arg1).rangeMaxList.add(obj);
							}
						}
							
						mAdapter.notifyDataSetChanged();
			        
			        } catch (SAXException e) {
			            e.printStackTrace();
			        } catch (IOException e) {
			            e.printStackTrace();
			        } catch (ParserConfigurationException e) {
						e.printStackTrace();
					}			
				}
			}
			else if (getClassName(msg).equals(GetAreaEvent.class.getName())){
				if (msg.what == ConnectionEvent.SUCCESS){	
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			        try {
			            DocumentBuilder builder = factory.newDocumentBuilder();
			            Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
			            Element root = document.getDocumentElement();
			            NodeList nl = root.getElementsByTagName("list");
			            
			            // Switches on msg.arg1, in step with the setInfoType values given to the
			            // requests, and each level's reply queues the next: 0 reads smcoid and
			            // asks for type 1; 1 reads smsid and either shows states or goes on to
			            // type 2; 2 fills cities; 3 fills areas.
			            switch(msg.arg1){
			            case 0:
							NodeList smcoid_node = root.getElementsByTagName("smcoid");
							if (smcoid_node.getLength() > 0){
								Element contentElement = (Element) smcoid_node.item(0);
								
								// Only the first smcoid element is read.
								smcoid = contentElement.getFirstChild().getNodeValue();
								
								GetAreaEvent mGetCountryEvent = new GetAreaEvent(mContext, aid, sl_id, smcoid, null, null, null);
								mGetCountryEvent.setInfoType(1);
								mGetCountryEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(mGetCountryEvent);
							}
			            	break;
			            case 1:	
							
							NodeList smsid_node = root.getElementsByTagName("smsid");
							if (smsid_node.getLength() > 0){
								Element contentElement = (Element) smsid_node.item(0);
								smsid = contentElement.getFirstChild().getNodeValue();
								
								// When smsid equals smcoid and Utility.isTaiwan() holds, the state
								// level is skipped and cities are requested at once; DetailAdapter
								// tests the same pair to open the dialog at the city list.
								if (smsid.equals(smcoid) && Utility.isTaiwan()){
									GetAreaEvent mGetCountryEvent = new GetAreaEvent(mContext, aid, sl_id, smcoid, smsid, null, null);
									mGetCountryEvent.setInfoType(2);
									mGetCountryEvent.setHandler(mHandler);
									ConnectionService.getInstance().addAction(mGetCountryEvent);
								}else{
									
									// Cleared rather than replaced because CityAdapter may already
									// hold this list object.
									if (!mStateObjs.isEmpty()){
										mStateObjs.clear();
									}
									
									for (int i = 0 ; i < nl.getLength() ; i++){
										Element contentElement1 = (Element) nl.item(i);
										AreaObject contentObject = new AreaObject();
										contentObject.setAreaData(contentElement1.getChildNodes());
										mStateObjs.add(contentObject);
									}
									
									mLocationAdapter.setCityDatas(mStateObjs);
									mLocationAdapter.notifyDataSetChanged();
								}
							}
			            	break;
			            case 2:
							
			            	if (!mCityObjs.isEmpty()){
			            		mCityObjs.clear();
			            	}
			            	
							for (int i = 0 ; i < nl.getLength() ; i++){
								Element contentElement1 = (Element) nl.item(i);
								AreaObject contentObject = new AreaObject();
								contentObject.setAreaData(contentElement1.getChildNodes());
								mCityObjs.add(contentObject);
							}
							
							// Switching to SELECT_CITY only when the cities arrive keeps the names
							// drawn and the click handling in step with the list now bound.
							mSelectLocationType = SELECT_CITY;
							
							mLocationAdapter.setCityDatas(mCityObjs);
							mLocationAdapter.notifyDataSetChanged();
			            	
			            	break;
			            case 3:
							if (!mAreaObjs.isEmpty()){
								mAreaObjs.clear();
							}
							
							// Entering the area level raises mSelectLevel and shows the dialog's
							// back button. mDialogBack is already set because this reply follows a
							// city click inside the dialog that mSpecHandler built. DIALOG_AREA
							// equals SELECT_AREA, so CityAdapter shows area names.
							mSelectLevel++;
							mSelectLocationType = DIALOG_AREA;
							mDialogBack.setVisibility(View.VISIBLE);
							
							for (int i = 0 ; i < nl.getLength() ; i++){
								Element contentElement1 = (Element) nl.item(i);
								AreaObject contentObject = new AreaObject();
								contentObject.setAreaData(contentElement1.getChildNodes());
								mAreaObjs.add(contentObject);
							}
							
							// The adapter is pointed at the fresh areas, and the city and area
							// lists are then also handed to Utility.
							mLocationAdapter.setCityDatas(mAreaObjs);
							mLocationAdapter.notifyDataSetChanged();
							
							/** 存入Utility */
							Utility.setLocationList(mCityObjs, mAreaObjs);
							
			            	break;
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
	 * Parts of the location text, gathered level by level and cleared once an area is chosen.
	 */
	private String mSelectLoc = "";
	private String mTmpState = "";
	private String mTmpCity = "";
	private String mTmpArea = "";	
	
	/**
	 * Reassigned each time mSpecHandler builds the dialog; the area reply and the back click act
	 * on the current ones.
	 */
	RelativeLayout mDialogBack;
	TextView mDialogTitle;
	/**
	 * Depth below the dialog's starting level: reset to 0 when the dialog opens, raised by an area
	 * reply and lowered by the back button, which hides at 0.
	 */
	int mSelectLevel = 0;
	
	/**
	 * Restores stored coordinates and wires the views and adapters. It then either reuses the rows
	 * Utility kept from the last search, with their committed ids, or asks the server for fresh
	 * rows. The area chain is started with info type 0 on both paths, so the location dialog has
	 * data either way.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_level_one);
		
		if (!Utility.getSearchAreaLat().equals("0")){
			mSelectLat = Utility.getSearchAreaLat();
		}
		
		if (!Utility.getSearchAreaLng().equals("0")){
			mSelectLng = Utility.getSearchAreaLng();
		}
		
		mContext = this;
		
		aid = getIntent().getStringExtra("aid");
		apid = getIntent().getStringExtra("apid");
		moid = getIntent().getStringExtra("moid");
		cid = getIntent().getStringExtra("cid");
		
		sl_id = getIntent().getStringExtra("sl_id");
		

		
		/** view */
		mList = (MyListView)findViewById(R.id.search_list);
		mSearch = (Button)findViewById(R.id.start_search);
		mBack = (Button)findViewById(R.id.btn_back);
		
		/** adapter */
		mLocationAdapter = new CityAdapter(this);
		// Both dialogs are created once and reused; their content views are replaced each time
		// they open.
		mLocationDialog = new Dialog(this, R.style.CustomDialogTheme);
		mAdapter = new DetailAdapter(this);
		
		// Two instances of one adapter, told apart by range type, serve the min and max columns of
		// the range dialog.
		mMinAdapter = new DetailRangeAdapter(this);
		mMinAdapter.setRangeType(DetailRangeAdapter.MiN_RANGE);
		mMaxAdapter = new DetailRangeAdapter(this);
		mMaxAdapter.setRangeType(DetailRangeAdapter.MAX_RANGE);
		
		/** list */
		mList.setAdapter(mAdapter);
		
		/** onClick */
		mSearch.setOnClickListener(this);
		mBack.setOnClickListener(this);
		
		/** loadData */
		if (Utility.getSearchContent().size() != 0){
			
			// Saved rows from Utility are reused along with the committed location ids, and no row
			// request is sent.
			for (int i = 0 ; i < Utility.getSearchContent().size() ; i++){
				HouseSearchOneObject obj = new HouseSearchOneObject();
				obj = Utility.getSearchContent().get(i);
				mContent.add(obj);
			}
			
			mSelectSmcid = Utility.getSearchCity();
			mSelectSmaid = Utility.getSearchArea();
			mSelectSmcoid = Utility.getSearchCounty();
			mSelectSmsid = Utility.getSearchState();
			
		}else{
			/** loadData */
			GetHouseSearchOneEvent search = new GetHouseSearchOneEvent(this, aid, apid, moid, cid);
			search.setHandler(mHandler);
			ConnectionService.getInstance().addAction(search);
		}
		
		// Info type 0 begins the area chain: its reply yields smcoid and queues the next level.
		GetAreaEvent mGetCountryEvent = new GetAreaEvent(this, aid, sl_id, null, null, null, null);
		mGetCountryEvent.setInfoType(0);
		mGetCountryEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mGetCountryEvent);
		
		mSelectDialog = new Dialog(this, R.style.CustomDialogTheme);
	}
	
	
	/**
	 * Handles the return from HouseSearchTwoActivity. The edited option list comes back through
	 * Utility, and the row's selectItem and value are rebuilt from the selected options. For
	 * selected set_value "A" and "B" with husi_id "3" and "7", value becomes "A,B" and selectItem
	 * "3,7".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(resultCode){
		case RESULT_OK:
			
			mContent.get(mSelectIndex).list = Utility.getSearchList();
			
			String select = "";
			
			if (!mContent.get(mSelectIndex).selectItem.equals("")){
				mContent.get(mSelectIndex).selectItem = "";
			}
			
			List<HouseSearchTwoObject> tmp = new ArrayList<HouseSearchTwoObject>();
			
			for (int j = 0 ; j < mContent.get(mSelectIndex).list.size() ; j++){
				if (mContent.get(mSelectIndex).list.get(j).isSelect){
					tmp.add(mContent.get(mSelectIndex).list.get(j));
				}
			}
			

			for (int i = 0 ; i < tmp.size() ; i++){
				select = select + tmp.get(i).set_value + ",";
				mContent.get(mSelectIndex).selectItem = mContent.get(mSelectIndex).selectItem + tmp.get(i).husi_id + ",";
			}
			
			// Both strings gain one trailing comma per selected option, so when select has one,
			// selectItem does too and both are trimmed together; with nothing selected both stay
			// empty.
			if (select.endsWith(",")){
				select = (String) select.subSequence(0, select.length() - 1);
				mContent.get(mSelectIndex).selectItem = (String) mContent.get(mSelectIndex).selectItem.subSequence(0, mContent.get(mSelectIndex).selectItem.length() - 1);
			}
			
			mContent.get(mSelectIndex).value = select;
			
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Back leaves without a result. Start packs every row into the query text and saves it to
	 * Utility before returning RESULT_OK.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.start_search:
			
			
			// end_result gathers choice pairs, range_result gathers range entries, and sys_id_sum
			// lists the sys_id of each range row whose bounds count as chosen.
			String end_result = "";
			
			String range_result = "";
			
			String sys_id_sum = "";
			
			for (int i = 0 ; i < mContent.size() ; i++){
				
				// Location rows add nothing here; their choice travels as the separate ids passed
				// to setSearchData.
				if (mContent.get(i).hu_check_type.equals("0")){
						
					
				}else{
					// hu_check_type must be numeric text or parseInt throws; values other than 1
					// to 3 add nothing.
					int hu_check_type = Integer.parseInt(mContent.get(i).hu_check_type);
					
					
					switch(hu_check_type){
					/** 單選 */
					case 1:
						// Each selected option adds "hu_id~husi_id,", e.g. row 12 with option 40
						// gives "12~40,"; an option id of "0" produces the same text.
						for (int j = 0 ; j < mContent.get(i).list.size() ; j++){
							
							if (mContent.get(i).list.get(j).isSelect){
								if (mContent.get(i).list.get(j).husi_id.equals("0")){
									end_result = end_result + mContent.get(i).hu_id + "~" + "0" + ",";
								}else{
									end_result = end_result + mContent.get(i).hu_id + "~" + mContent.get(i).list.get(j).husi_id + ",";
								}
							}
						}
						
						break;
					/** 多選 */
					case 2:
						for (int j = 0 ; j < mContent.get(i).list.size() ; j++){
							
							if (mContent.get(i).list.get(j).isSelect){
								if (mContent.get(i).list.get(j).husi_id.equals("0")){
									end_result = end_result + mContent.get(i).hu_id + "~" + "0" + ",";
								}else{
									end_result = end_result + mContent.get(i).hu_id + "~" + mContent.get(i).list.get(j).husi_id + ",";
								}
							}
						}
						
						// Trimming and re-adding the comma leaves a non-empty end_result as it was
						// and turns an empty one into ",".
						if (end_result.endsWith(",")){
							end_result = (String) end_result.subSequence(0, end_result.length() - 1);
						}
						
						end_result = end_result + ",";
						
						break;
					/** 範圍 */
					case 3:
						String min_id = "";
						String max_id = "";
						
						String min_value = "";
						String max_value = "";
						
						
						// If several entries are marked, the last one wins. A side with none
						// marked keeps an empty id and value, and an empty id also passes the
						// sys_id_sum check.
						for (int j = 0 ; j < mContent.get(i).rangeMinList.size() ; j++){
							if (mContent.get(i).rangeMinList.get(j).isSelect){
								min_id = mContent.get(i).rangeMinList.get(j).hu_min_id;
								min_value = mContent.get(i).rangeMinList.get(j).value_min;
							}
						}
						for (int j = 0 ; j < mContent.get(i).rangeMaxList.size() ; j++){
							if (mContent.get(i).rangeMaxList.get(j).isSelect){
								max_id = mContent.get(i).rangeMaxList.get(j).hu_max_id;
								max_value = mContent.get(i).rangeMaxList.get(j).value_max;
							}
						}
						
						// "all" on either side sets both bounds to "0", so an open range is sent
						// as 0~0 and adds no sys_id.
						if (min_value.equals("all") || max_value.equals("all")){
							min_id = "0";
							max_id = "0";
							
							min_value = "0";
							max_value = "0";
						}
						
						// Only a row with a chosen range counts in sys_id_sum.
						if (!min_id.equals("0") || !max_id.equals("0")){
							sys_id_sum = sys_id_sum + mContent.get(i).sys_id + ",";
						}
						
						// Entry layout is hu_id~min_id~max_id_min_value~max_value; row 5 with min
						// id 2 value "10" and max id 4 value "20" gives "5~2~4_10~20,".
						range_result = range_result + mContent.get(i).hu_id + "~" + min_id + "~" + max_id + "_" +  min_value + "~" + max_value + ",";
						break;
					}
				}
			}
			
			if (range_result.endsWith(",")){
				range_result = (String) range_result.subSequence(0, range_result.length() - 1 );
			}
			
			if (sys_id_sum.endsWith(",")){
				sys_id_sum = (String) sys_id_sum.subSequence(0, sys_id_sum.length() - 1);
			}
			
			// The sys_id list follows the range entries, and the key is appended even when the
			// list is empty. Range entries then come after the choice pairs, whose trailing comma
			// separates the two: "12~40," plus "5~2~4_10~20&sys_id_sum=9" gives
			// "12~40,5~2~4_10~20&sys_id_sum=9".
			range_result = range_result + "&sys_id_sum=" + sys_id_sum;
			
			end_result = end_result + range_result;
			
			
			Utility.setSearchData(end_result, mSelectSmcoid, mSelectSmsid, mSelectSmcid, mSelectSmaid, mSelectLat, mSelectLng);
			
			
			// The saved rows are replaced with copies made by setAllDatas, so onCreate can restore
			// this screen next time.
			Utility.clearSearchContent();
			
			for (int i = 0 ; i < mContent.size() ; i++){
				HouseSearchOneObject dtlist = new HouseSearchOneObject();
				dtlist.setAllDatas(mContent.get(i));
				Utility.addSearchContent(dtlist);
			}
			
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
	
	/** Select Menu Adapter */
	class CityAdapter extends BaseAdapter{
		
		/**
		 * Shows whichever of mStateObjs, mCityObjs or mAreaObjs was passed last. setCityDatas
		 * keeps the list itself, so refills in the handler appear after notifyDataSetChanged.
		 */
		private List<AreaObject> showList = new ArrayList<AreaObject>();
		
		private LayoutInflater mInflater;
		
		/**
		 * Assigns the activity's mContext, since this adapter has no field of that name; onCreate
		 * builds it after mContext is already this activity.
		 */
		public CityAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		public void setCityDatas(List<AreaObject> datas){
			showList = datas;
		}
		
		@Override
		public int getCount() {
			return showList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new row on every call, ignoring convertView, and labels it with the state,
		 * city or area name for the current level. A click moves one level deeper or, at area
		 * level, commits the choice.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final int pos = position;
			
			convertView = mInflater.inflate(R.layout.view_area_list_item, null);
			ViewCityHolder holder = new ViewCityHolder();
			
			holder.name = (TextView)convertView.findViewById(R.id.area_name);
			holder.layout = (RelativeLayout)convertView.findViewById(R.id.area_layout);

			convertView.setTag(holder);
			
			switch(mSelectLocationType){
			case SELECT_STATE:
				holder.name.setText(showList.get(position).state);
				break;
			case SELECT_CITY:
				holder.name.setText(showList.get(position).city);
				break;
			case SELECT_AREA:
				holder.name.setText(showList.get(position).area);
				break;
			}
			
			holder.layout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
	
					switch(mSelectLocationType){
					case SELECT_STATE:
						// 進入選縣市
						
						mTmpState = showList.get(pos).state;
						smsid = showList.get(pos).smsid;
						
						// The reply is handled as info type 2, which fills mCityObjs.
						// mSelectLocationType switches to SELECT_CITY when that reply arrives.
						GetAreaEvent mGetCityEvent = new GetAreaEvent(mContext, aid, sl_id, smcoid, smsid, null, null);
						mGetCityEvent.setInfoType(2);
						mGetCityEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mGetCityEvent);
						break;
					case SELECT_CITY:
	
						mTmpCity = showList.get(pos).city;
						// Picking a city asks for its areas as info type 3; that reply switches
						// the dialog to area level.
						smcid = showList.get(pos).smcid;
						
						GetAreaEvent mGetAreaEvent = new GetAreaEvent(mContext, aid, sl_id, smcoid, smsid, smcid, null);
						mGetAreaEvent.setInfoType(3);
						mGetAreaEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mGetAreaEvent);
						break;
					case SELECT_AREA:
						smaid = showList.get(pos).smaid;
						mTmpArea = showList.get(pos).area;
						
						// An area pick copies the in-dialog ids to the committed ones and takes
						// the area's coordinates.
						mSelectSmcid = smcid;
						mSelectSmaid = smaid;
						
						mSelectSmcoid = smcoid;
						mSelectSmsid = smsid;
						
						mSelectLat = showList.get(pos).lat;
						mSelectLng = showList.get(pos).lng;
						
						// Joined with spaces, so state A, city B and area C give "A B C". When the
						// dialog started at the city list mTmpState is empty, so the text begins
						// with a space.
						mSelectLoc = mTmpState + " " + mTmpCity + " " + mTmpArea;
						// Row 0 is taken to be the location row.
						mContent.get(0).value = mSelectLoc;
						mAdapter.notifyDataSetChanged();
						
						if (mLocationDialog.isShowing()){
							mLocationDialog.dismiss();
						}
						
						mTmpState = "";
						mTmpCity = "";
						mTmpArea = "";
						mSelectLoc = "";
						break;
					}
				}
			});
			
			return convertView;			
		}
		
		class ViewCityHolder{
			TextView name;
			TextView address;
			RelativeLayout layout;
		}
	}
	
	/** Content Adapter */
	class DetailAdapter extends BaseAdapter{

		Context mContext;
		LayoutInflater mInflater;
		
		public DetailAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mContent.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses a row view when it can and shows hu_set_name with a value text built from the
		 * row's check type. A click records the row in mSelectIndex and opens the editor for that
		 * type.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final int pos = position;
			
			// Recycled views are used unless convertView is missing or is a bare TextView, which
			// carries no ViewHolder tag.
			if (convertView == null || convertView instanceof TextView){
				convertView = mInflater.inflate(R.layout.view_house_search_detail_item, null);
				ViewHolder holder = new ViewHolder();
				
				holder.name = (TextView)convertView.findViewById(R.id.detail_name);
				holder.value = (TextView)convertView.findViewById(R.id.detail_value);
				holder.layout = (RelativeLayout)convertView.findViewById(R.id.data_layout);
	
				convertView.setTag(holder);
			}
			
			
			ViewHolder holder = (ViewHolder) convertView.getTag();
			
			holder.name.setText(mContent.get(position).hu_set_name);	
			
			
			// Value text per type: 0 shows the stored location text, 1 and 2 join the selected
			// set_value texts with commas, and 3 shows "min ~ max", e.g. "10 ~ 20". With only a
			// max chosen it reads " ~ 20".
			switch(Integer.parseInt(mContent.get(position).hu_check_type)){
				// 地點
				case 0:
					
					if (!mContent.get(position).value.equals("")){
						holder.value.setText(mContent.get(position).value);
					}else{
						holder.value.setText("");
					}
				
					break;
				// 單選
				case 1:
					
					String select = "";				
		
					for (int i = 0 ; i < mContent.get(position).list.size() ; i++){
						
						if (mContent.get(position).list.get(i).isSelect){
							select = select + mContent.get(position).list.get(i).set_value + ",";
						}
					}
					
					if (select.endsWith(",")){
						select = (String) select.subSequence(0, select.length() - 1);
					}
					
					holder.value.setText(select);
					
					break;
				// 多選
				case 2:
					String select_Multi = "";				
					
					for (int i = 0 ; i < mContent.get(position).list.size() ; i++){
						
						if (mContent.get(position).list.get(i).isSelect){
							select_Multi = select_Multi + mContent.get(position).list.get(i).set_value + ",";
						}
					}
					
					if (select_Multi.endsWith(",")){
						select_Multi = (String) select_Multi.subSequence(0, select_Multi.length() - 1);
					}
					
					holder.value.setText(select_Multi);
	
					break;
				case 3:
					String checkRange = "";
					
					for (int i = 0 ; i < mContent.get(position).rangeMinList.size() ; i++){
						
						if (mContent.get(position).rangeMinList.get(i).isSelect){
							checkRange = mContent.get(position).rangeMinList.get(i).value_min;
							
							if (mContent.get(position).rangeMinList.get(i).hu_min_id.equals("0")){
							}
						}
					}
					
					for (int i = 0 ; i < mContent.get(position).rangeMaxList.size() ; i++){
						
						if (mContent.get(position).rangeMaxList.get(i).isSelect){
							checkRange = checkRange + " ~ " + mContent.get(position).rangeMaxList.get(i).value_max;
												
							if (mContent.get(position).rangeMaxList.get(i).hu_max_id.equals("0")){
							}
						}
					}
	
					holder.value.setText(checkRange);
					break;
			}
			
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Set before any editor opens, since onActivityResult and the range adapters
					// find this row through mSelectIndex.
					mSelectIndex = pos;
					
					switch(Integer.parseInt(mContent.get(pos).hu_check_type)){
					/** 地點選擇 */
					case 0:
						// Opens the location dialog at state or city level. mSpecHandler builds
						// the dialog from a queued message.
						mSelectLevel = 0;
						
						if (smcoid.equals(smsid) && Utility.isTaiwan()){
							// 起始位置為城市分類
							mSelectLocationType = DIALOG_CITY;
							mLocationAdapter.setCityDatas(mCityObjs);
						}else{
							mSelectLocationType = DIALOG_STATE;
							mLocationAdapter.setCityDatas(mStateObjs);
						}
						
						mSpecHandler.sendEmptyMessage(0);
						
						
						break;
					case 1:
						
						// The option list travels through Utility and is read back in
						// onActivityResult.
						Utility.setSearchList(mContent.get(pos).list);
						
						Intent mIntent1 = new Intent(HouseSearchOneActivity.this, HouseSearchTwoActivity.class);
						mIntent1.putExtra("type", 1);
						mIntent1.putExtra("title", mContent.get(pos).hu_set_name);
						startActivityForResult(mIntent1, RESQUEST_SETFIELTER);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 2:
						
						Utility.setSearchList(mContent.get(pos).list);
						
						Intent mIntent2 = new Intent(HouseSearchOneActivity.this, HouseSearchTwoActivity.class);
						mIntent2.putExtra("type", 2);
						mIntent2.putExtra("title", mContent.get(pos).hu_set_name);
						startActivityForResult(mIntent2, RESQUEST_SETFIELTER);						
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;						
					case 3:

						// The min and max columns change the row's RangeObjects in place, so
						// confirm only needs to close the dialog and redraw the row text.
						View view = ((LayoutInflater)DetailAdapter.this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_house_search_range_dialog, null);
						
						ListView listMin = (ListView)view.findViewById(R.id.min_list);
						ListView listMax = (ListView)view.findViewById(R.id.max_list);
						Button confirm = (Button)view.findViewById(R.id.confirm);
						
						listMin.setAdapter(mMinAdapter);
						listMax.setAdapter(mMaxAdapter);
						
						confirm.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								
								if (mSelectDialog.isShowing()){
									mSelectDialog.dismiss();
								}
								
								mAdapter.notifyDataSetChanged();
							}
							
						});
						
						if (view != null){
							mSelectDialog.setContentView(view);
							mSelectDialog.show();
						}
				
						break;
					}
			
				}
			});
			
			return convertView;
		}
		
	}

	
	/**
	 * Builds and shows the location dialog with a fresh view each time, binds mLocationAdapter,
	 * and stores the new back button and title in the activity fields. It is created while the
	 * activity is being built, so its messages run on that thread.
	 */
	Handler mSpecHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RelativeLayout view = new RelativeLayout(mContext);
			LayoutInflater factory = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			factory.inflate(R.layout.view_goods_subspec_dialog, view, true);
			
			ListView typeList = (ListView)view.findViewById(R.id.dialog_type_list);
			
			mDialogBack = (RelativeLayout)view.findViewById(R.id.btn_back);
			mDialogTitle = (TextView)view.findViewById(R.id.dialog_title);
			
			// A dialog already showing is closed before its content is swapped.
			if (mLocationDialog.isShowing()){
				mLocationDialog.dismiss();
			}
			
			mDialogBack.setVisibility(View.GONE);
			typeList.setAdapter(mLocationAdapter);
			mLocationAdapter.notifyDataSetChanged();
	
			mDialogBack.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					// Back always returns to the city list, the only level whose clicks lead to
					// areas. After one area level the count drops to 0 and the button hides.
					mSelectLevel--;
					mSelectLocationType = DIALOG_CITY;
					mLocationAdapter.setCityDatas(mCityObjs);
					mLocationAdapter.notifyDataSetChanged();
					
					if (mSelectLevel == 0){
						mDialogBack.setVisibility(View.GONE);
					}
				}			
			});
			
			// The content is laid out to fill the dialog.
			mLocationDialog.setContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			mLocationDialog.show();
		};
	};
	
	
	class DetailRangeAdapter extends BaseAdapter{
		
		/**
		 * type stays 0, MAX_RANGE, until setRangeType is called.
		 */
		public static final int MAX_RANGE = 0;
		public static final int MiN_RANGE = 1;
		
		Context mContext;
		LayoutInflater mInflater;
		
		int type;
		int selectIndex = -1;
		
		public DetailRangeAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		public void setRangeType(int type){
			this.type = type;
		}
		
		/**
		 * Counts come from the row at mSelectIndex, which must point at a range row before either
		 * list is shown.
		 */
		@Override
		public int getCount() {
			
			int count = 0;
			
			switch(type){
			case MAX_RANGE:
				count = mContent.get(mSelectIndex).rangeMaxList.size();
				break;
			case MiN_RANGE:
				count = mContent.get(mSelectIndex).rangeMinList.size();
				break;
			}
			
			return count;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final int pos = position;
			
			if (convertView == null || convertView instanceof TextView){
				convertView = mInflater.inflate(R.layout.view_range_list_item, null);
				ViewDetailHolder holder = new ViewDetailHolder();
				
				holder.name = (TextView)convertView.findViewById(R.id.detail_name);
				holder.value = (TextView)convertView.findViewById(R.id.detail_value);
				holder.layout = (RelativeLayout)convertView.findViewById(R.id.data_layout);
	
				convertView.setTag(holder);
			}
			
			
			ViewDetailHolder holder = (ViewDetailHolder) convertView.getTag();
			
			// Selected entries get the highlight colour and others white; both branches set the
			// background because row views are recycled.
			switch(type){
			case MAX_RANGE:
				holder.name.setText(mContent.get(mSelectIndex).rangeMaxList.get(position).value_max);
				
				if (mContent.get(mSelectIndex).rangeMaxList.get(position).isSelect){
					selectIndex = position;
					holder.layout.setBackgroundColor(Color.parseColor("#def6f8"));
				}else{
					holder.layout.setBackgroundColor(Color.WHITE);
				}
				break;
			case MiN_RANGE:
				holder.name.setText(mContent.get(mSelectIndex).rangeMinList.get(position).value_min);

				if (mContent.get(mSelectIndex).rangeMinList.get(position).isSelect){
					selectIndex = position;
					holder.layout.setBackgroundColor(Color.parseColor("#def6f8"));
					
				}else{
					holder.layout.setBackgroundColor(Color.WHITE);
				}
				break;
			}

			// Keeps one choice per column: every entry is cleared, the tapped one is marked, and
			// only this column is redrawn. The main row text updates when the dialog's confirm is
			// pressed.
			holder.layout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					switch(type){
					case MAX_RANGE:

						for (int i = 0 ; i < mContent.get(mSelectIndex).rangeMaxList.size() ; i++){
							mContent.get(mSelectIndex).rangeMaxList.get(i).isSelect = false;
						}
						mContent.get(mSelectIndex).rangeMaxList.get(pos).isSelect = true;
						selectIndex = pos;
						break;
					case MiN_RANGE:

						for (int i = 0 ; i < mContent.get(mSelectIndex).rangeMinList.size() ; i++){
							mContent.get(mSelectIndex).rangeMinList.get(i).isSelect = false;
						}
						mContent.get(mSelectIndex).rangeMinList.get(pos).isSelect = true;
						selectIndex = pos;
						break;
					}
					
					notifyDataSetChanged();
				}
		
			});

			return convertView;
		}
		
		class ViewDetailHolder{
			TextView name;
			TextView value;
			RelativeLayout layout;
		}
	}

	
	/**
	 * Cached views of a criteria row, stored as the row view's tag.
	 */
	class ViewHolder{
		TextView name;
		TextView value;
		RelativeLayout layout;
	}
}
