/*
 * Collects a delivery address and sends a reward-exchange request for the signed-in member.
 * onCreate asks ConnectionService for the city list (info type 2). The shared handler parses each
 * XML reply into MapObjects, picks the first city, and then asks for that city's areas (info type
 * 3). Two picker dialogs share one adapter: tapping a city starts a fresh area request, while
 * tapping an area only records it. Send joins the city, area and street text with the stored
 * account's details and submits them. It closes the screen when the JSON reply has status "0000".
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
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

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.ExchangeRequestEvent;
import com.bellero.lcrm.connection.event.GetSystemMapEvent;
import com.bellero.lcrm.object.ExchangeDataObject;
import com.bellero.lcrm.object.MapObject;
import com.bellero.lcrm.object.RewardDetailObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MemberExchangeDataActivity extends Activity implements View.OnClickListener{

	private Context mContext;
	private RelativeLayout mBtnBack;
	private RelativeLayout mBtnSend;
	private RelativeLayout mBtnCity;
	private RelativeLayout mBtnArea;
	private TextView mName;
	private TextView mSelectCity;
	private TextView mSelectArea;
	private EditText mAddress;
	private ImageView mCheckDefault;
	/**
	 * One dialog is reused for both pickers; each open replaces its content view with a freshly
	 * inflated list.
	 */
	private Dialog mSelectDialog;
	/**
	 * Filled by the handler; the city list is only appended to, while the area list is cleared
	 * before each area reply is loaded.
	 */
	private List<MapObject> mCityObjs = new ArrayList<MapObject>();
	private List<MapObject> mAreaObjs = new ArrayList<MapObject>();
	/**
	 * A single adapter serves both pickers; setData switches which list it shows and which label a
	 * tap updates.
	 */
	private AreaItemAdapter mAddAdapter;
	private LayoutInflater mInflater;
	/**
	 * Holds the ids of the current selection, sent with every map request: smcoid and smsid are
	 * fixed in onCreate, smcid and smaid follow replies and picks.
	 */
	private MapObject mLocalData = new MapObject();
	/**
	 * Reused across sends; its fields are overwritten on each tap of Send.
	 */
	private ExchangeDataObject mExchangeDataObject = new ExchangeDataObject();
	private RewardDetailObject mRewardDetailObject;
	private String mCategory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_exchange_data);
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mBtnSend = (RelativeLayout) findViewById(R.id.btn_send);
		mBtnCity = (RelativeLayout) findViewById(R.id.city_select);
		mBtnArea = (RelativeLayout) findViewById(R.id.area_select);
		mName = (TextView) findViewById(R.id.user_name);
		mSelectCity = (TextView) findViewById(R.id.selcet_city_item);
		mSelectArea = (TextView) findViewById(R.id.selcet_area_item);
		mAddress = (EditText) findViewById(R.id.address);
		mCheckDefault = (ImageView) findViewById(R.id.remember_data);
		mSelectDialog = new Dialog(this,R.style.CustomDialogTheme);
		mAddAdapter = new AreaItemAdapter(mContext);
		mInflater = LayoutInflater.from(this);
		
		// Both extras pass straight through to the exchange request: category as-is, reward for
		// its productNum.
		mCategory = getIntent().getStringExtra("category");
		mRewardDetailObject = (RewardDetailObject) getIntent().getSerializableExtra("reward");
		
		// Fixed ids set before any city or area is known; only smcid and smaid change later.
		mLocalData.smcoid="1";
		mLocalData.smsid = "1";
		mBtnBack.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		mBtnCity.setOnClickListener(this);
		mBtnArea.setOnClickListener(this);
		mCheckDefault.setOnClickListener(this);
		// The first request fetches cities; the type-2 reply then starts the area request, so the
		// two lookups run in sequence.
		GetSystemMapEvent map = new GetSystemMapEvent(mContext,mLocalData.smcoid,mLocalData.smsid,mLocalData.smcid,mLocalData.smaid);
		map.setInfoType(2);
		map.setHandler(mHandler);
		ConnectionService.getInstance().addAction(map);
		// This label is read back as accountName on send, so what is displayed is what is
		// submitted.
		mName.setText(LCRMUtility.getUserAccount(mContext).name);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back){
			finish();
			this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}else if(v.getId() == R.id.btn_send){
			mExchangeDataObject.accountName = mName.getText().toString();
			mExchangeDataObject.Email = LCRMUtility.getUserAccount(mContext).email;
			mExchangeDataObject.Phone = LCRMUtility.getUserAccount(mContext).phone;
			// Joined with no separator, e.g. city "A", area "B", street "C" give "ABC".
			mExchangeDataObject.Adderss = mSelectCity.getText().toString() + mSelectArea.getText().toString() + mAddress.getText().toString();
			ExchangeRequestEvent request = new ExchangeRequestEvent(mContext,LCRMUtility.getUserAccount(mContext).card_num,mCategory,mRewardDetailObject.productNum,mExchangeDataObject);
			request.setHandler(mHandler);
			// Goes through addExchangeAction, not the addAction used for map lookups.
			ConnectionService.getInstance().addExchangeAction(request);
		}else if(v.getId() == R.id.city_select){
			// A new container is inflated on each open, so the dialog never keeps a stale list.
			LinearLayout sub = new LinearLayout(mContext);
			mInflater.inflate(R.layout.view_dialog_list, sub, true);
			ListView list = (ListView) sub.findViewById(R.id.dialog_list);
			// Type 2 makes the adapter render and pick city names and write the choice into
			// mSelectCity.
			mAddAdapter.setData(2,mCityObjs,mSelectCity);
			list.setAdapter(mAddAdapter);
			mSelectDialog.setContentView(sub,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			mSelectDialog.show();
		}else if(v.getId() == R.id.area_select){
			LinearLayout sub = new LinearLayout(mContext);
			mInflater.inflate(R.layout.view_dialog_list, sub, true);
			ListView list = (ListView) sub.findViewById(R.id.dialog_list);
			// Type 3 targets the area list and the mSelectArea label.
			mAddAdapter.setData(3,mAreaObjs,mSelectArea);
			list.setAdapter(mAddAdapter);
			mSelectDialog.setContentView(sub,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			mSelectDialog.show();
		}
		else if(v.getId() == R.id.remember_data){
			// Flips the selected state on each tap.
			mCheckDefault.setSelected(mCheckDefault.isSelected()?false:true);
		}
	}

	EventHandler mHandler = new EventHandler(){

		@SuppressWarnings("unused")
		@Override
		public void dispatchMessage(Message msg) {
			// Replies are routed by the class name of the event that produced them; anything else
			// falls through.
			if(getClassName(msg).equals(GetSystemMapEvent.class.getName())){
				switch(msg.what){
				case ConnectionEvent.SUCCESS:
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						// The reply body is a String, re-encoded as UTF-8 bytes for the DOM
						// parser.
						Document doc = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element rootElement = doc.getDocumentElement();
						// Every <list> element under the root, at any depth, becomes one
						// MapObject.
						NodeList list = rootElement.getElementsByTagName("list");
						// Only branches 2 (cities) and 3 (areas) change state; 1 and 4 are
						// ignored.
						switch(msg.arg1){
						case 1:
							break;
						case 2:
							for(int i=0;i<list.getLength();i++){
								Element newsElement = (Element)list.item(i);
								MapObject mapobject = new MapObject();
								mapobject.setDatas(newsElement.getChildNodes());
								mCityObjs.add(mapobject);
							}
							// The first city becomes the default, and its smcid drives the area
							// request below.
							if(!mCityObjs.isEmpty()){
								mSelectCity.setText(mCityObjs.get(0).city);
								mLocalData.smcid = mCityObjs.get(0).smcid;
							}
							// Issued after every city reply, even an empty one, using whatever
							// smcid is current.
							GetSystemMapEvent map = new GetSystemMapEvent(mContext,mLocalData.smcoid,mLocalData.smsid,mLocalData.smcid,mLocalData.smaid);
							map.setInfoType(3);
							map.setHandler(mHandler);
							ConnectionService.getInstance().addAction(map);
							break;
						case 3:
							// Areas belong to one city, so earlier entries are dropped before the
							// new ones are loaded.
							if(!mAreaObjs.isEmpty())
								mAreaObjs.clear();
							for(int i=0;i<list.getLength();i++){
								Element newsElement = (Element)list.item(i);
								MapObject mapobject = new MapObject();
								mapobject.setDatas(newsElement.getChildNodes());
								mAreaObjs.add(mapobject);
							}
							// The first area becomes the default, mirroring the city case.
							if(!mAreaObjs.isEmpty()){
								mSelectArea.setText(mAreaObjs.get(0).area);
								mLocalData.smaid = mAreaObjs.get(0).smaid;
							}
							break;
						case 4:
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
			}else if(getClassName(msg).equals(ExchangeRequestEvent.class.getName()) && msg.what == ConnectionEvent.SUCCESS){
				try {
					JSONObject json = new JSONObject((String)msg.obj);
					// The server's message is shown whatever the status; optString yields an empty
					// string if the key is absent.
					Toast.makeText(mContext, json.optString("message"), Toast.LENGTH_SHORT).show();
					// get throws JSONException when "status" is missing, which is caught below;
					// only "0000" closes the screen.
					if(json.get("status").equals("0000"))
						finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	};
	
	/**
	 * setData must run before the list is attached, because getCount reads mDatas directly.
	 */
	class AreaItemAdapter extends BaseAdapter{
		Context mContext;
		LayoutInflater mInflater;
		List<MapObject> mDatas;
		TextView mView;
		int mSelectType;
		public void setData(int type,List<MapObject> object,TextView view){
			mDatas = object;
			mView = view;
			mSelectType = type;
		}
		public AreaItemAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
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
		public View getView(final int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view is reused only if it carries a ViewHolder tag; a null view or a bare
			// TextView gets a fresh inflate.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_dialog_list_item,	null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView.findViewById(R.id.item_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			switch(mSelectType){
			case 2:
				holder.content.setText(mDatas.get(pos).city);
				break;
			case 3:
				holder.content.setText(mDatas.get(pos).area);
				break;
			}
			// A new listener is attached on every bind so it captures this row's final pos.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch(mSelectType){
					case 2:
						mView.setText(mDatas.get(pos).city);
						mView.setTag(mDatas.get(pos));
						// Picking a city resets smaid to "0" and requests that city's areas; their
						// reply then selects the first area.
						mLocalData.smcid = mDatas.get(pos).smcid;
						mLocalData.smaid = "0";
						GetSystemMapEvent map = new GetSystemMapEvent(mContext,mLocalData.smcoid,mLocalData.smsid,mLocalData.smcid,mLocalData.smaid);
						map.setInfoType(3);
						map.setHandler(mHandler);
						ConnectionService.getInstance().addAction(map);
						break;
					case 3:
						mView.setText(mDatas.get(pos).area);
						mView.setTag(mDatas.get(pos));
						mLocalData.smaid = mDatas.get(pos).smaid;
						break;
					}
					// The dialog closes after either kind of pick.
					mSelectDialog.dismiss();
				}
			});
			
			return convertView;
		}
	}
	
	
	/**
	 * Caches the row's text view so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView content;
	}
}
