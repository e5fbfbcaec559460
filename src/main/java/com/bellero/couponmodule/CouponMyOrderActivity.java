/*
 * Shows the signed-in user's coupon orders in a pull-to-refresh list, paging through replies that
 * GetCouponOrderEvent fetches through ConnectionService. onResume resets the offset and requests
 * the first page when an account is stored. mHandler then parses the XML reply, clears the list
 * for a first page, appends rows and advances mStartCount by the rows received. The login button
 * either starts a login screen or clears the stored account, and mLoginReceiver uploads the
 * account and updates the views once a login completes. Tapping a row opens the detail screen with
 * that order's ids.
 */
package com.bellero.couponmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.couponmodule.connection.ConnectionService;
import com.bellero.couponmodule.connection.event.ConnectionEvent;
import com.bellero.couponmodule.connection.event.EventHandler;
import com.bellero.couponmodule.connection.event.GetCouponOrderEvent;
import com.bellero.couponmodule.connection.event.UploadAccountEvent;
import com.bellero.couponmodule.object.CouponOrderObject;
import com.bellero.couponmodule.tool.Utility;
import com.bellero.couponmodule.view.RefreshableListView;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CouponMyOrderActivity extends BaseActivity implements View.OnClickListener{
	
	private Context mContext;
	
	/**
	 * Both come from the launching intent and are passed unchanged to every order request and to
	 * the detail screen. getStringExtra yields null when the extra is absent, which replaces these
	 * "" defaults.
	 */
	private String mApid = "";
	private String mCid = "";
	/**
	 * Offset of the next page, kept as a decimal string. "0" makes the next reply replace the
	 * list, and any other value makes it append. For example, after a first reply with 10 rows it
	 * becomes "10".
	 */
	private String mStartCount = "0";
	
	private RelativeLayout mBtnBack;
	private RelativeLayout mNoDataLayout;
	private RelativeLayout mNoLoginLayout;
	
	private TextView mBtnLogin;
	
	private RefreshableListView mMyOrderListView;
	private MyOrderAdapter mMyOrderAdapter;
	
	/**
	 * The adapter keeps this same list reference, so rows added or cleared here appear after
	 * notifyDataSetChanged.
	 */
	private List<CouponOrderObject> mOrderList = new ArrayList<CouponOrderObject>();
	
	/**
	 * Formats order dates as year.month.day and is used only from getView.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat ("yyyy.MM.dd");
	
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_coupon_my_order);
		
		mApid = getIntent().getStringExtra("apid");
		mCid = getIntent().getStringExtra("cid");
		
		mBtnBack = (RelativeLayout) this.findViewById(R.id.btn_back);
		mNoDataLayout = (RelativeLayout) this.findViewById(R.id.no_order_layout);
		mNoLoginLayout = (RelativeLayout) this.findViewById(R.id.no_login_layout);
		mMyOrderListView = (RefreshableListView) this.findViewById(R.id.my_order_list);
		mBtnLogin = (TextView)this.findViewById(R.id.btn_login);
		
		mMyOrderAdapter = new MyOrderAdapter(this,mOrderList);
		mMyOrderListView.setAdapter(mMyOrderAdapter);
		
		mBtnBack.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		// RECEIVER_NOT_EXPORTED exists from API 33, so older versions use the two-argument
		// overload. This registration is paired with unregisterReceiver in onDestroy.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mLoginReceiver, new IntentFilter("com.bellero.lcrmlibrary.LOGIN_COMPLETED"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, new IntentFilter("com.bellero.lcrmlibrary.LOGIN_COMPLETED"));
		}
		
		mMyOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(mContext,CouponMyOrderDetailActivity.class);
				i.putExtra("apid", mApid);
				i.putExtra("cid", mCid);
				i.putExtra("oid", mOrderList.get(position).oid);
				i.putExtra("oct_id", mOrderList.get(position).oct_id);
				startActivity(i);
				CouponMyOrderActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
			
		});
		mMyOrderListView.setonRefreshListener(new RefreshableListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh asks for the page at the current mStartCount, so after a load it
				// fetches the next page and the handler appends it. Without an account it only
				// stops the refresh indicator.
				if(LCRMUtility.getUserAccount(mContext) == null){
					mMyOrderListView.onRefreshComplete();
					return;
				}
				GetCouponOrderEvent gce = new GetCouponOrderEvent(mContext,mApid,mCid,LCRMUtility.getUserAccount(mContext).card_num,mStartCount);
				gce.setHandler(mHandler);
				ConnectionService.getInstance().addAction(gce);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(LCRMUtility.getUserAccount(mContext) != null){
			mNoLoginLayout.setVisibility(View.GONE);
			// Resetting to "0" makes the reply replace the list instead of appending, so each
			// return to the screen reloads from the first page.
			mStartCount = "0";
			mBtnLogin.setText(mContext.getResources().getString(R.string.shop2_more_logout)); 
			GetCouponOrderEvent gce = new GetCouponOrderEvent(mContext,mApid,mCid,LCRMUtility.getUserAccount(mContext).card_num,mStartCount);
			gce.setHandler(mHandler);
			ConnectionService.getInstance().addAction(gce);
		}else{
			mBtnLogin.setText(mContext.getResources().getString(R.string.shop2_more_login)); 
			mNoLoginLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mLoginReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back){
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else if(v.getId() == R.id.btn_login){
			// With no stored account the button opens a login screen. With one, it logs out by
			// clearing the account and showing the no-login layout, leaving the rows already in
			// mOrderList in place.
			if(LCRMUtility.getUserAccount(mContext) == null){
				Intent crm;
				// A login type of "1" selects IndexActivity, and any other value selects
				// ModeLoginActivity.
				if(Utility.getLogiType().equals("1")){
					crm = new Intent(mContext,IndexActivity.class);
				}else{
					crm = new Intent(mContext,ModeLoginActivity.class);
				}
				crm.setAction("com.bellero.lcrm.backafterlogin");
				startActivityForResult(crm,1001);
				this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}else{
				LCRMUtility.setUserAccount(mContext, null);
				mNoLoginLayout.setVisibility(View.VISIBLE);
				mBtnLogin.setText(mContext.getResources().getString(R.string.shop2_more_login)); 
			}
		}
	}
	
	/**
	 * On a completed login, this uploads the account details.
	 */
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.bellero.lcrmlibrary.LOGIN_COMPLETED")) {
				AccountObject account = (AccountObject) intent.getSerializableExtra("account");
				// A broadcast without an account extra changes nothing on screen.
				if (account != null) {
					UploadAccountEvent uae = new UploadAccountEvent(mContext,
							Utility.getAID(), Utility.getWMID(),
							account.card_num, account.name, null, null,
							account.photo);
					ConnectionService.getInstance().addAction(uae);
					
					mNoLoginLayout.setVisibility(View.GONE);
					mBtnLogin.setText(mContext.getResources().getString(R.string.shop2_more_logout)); 
					// onResume reloads the list when the login screen closes
				}
			}
		}
	};
	
	EventHandler mHandler = new EventHandler() {

		@SuppressWarnings("unchecked")
		@Override
		public void dispatchMessage(Message msg) {
			// Only GetCouponOrderEvent replies with SUCCESS are handled. Any other message leaves
			// the list, the offset and the refresh indicator untouched.
			if (getClassName(msg).equals(GetCouponOrderEvent.class.getName())) {
				if(msg.what == ConnectionEvent.SUCCESS){
					DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
					try {
						// Refuse DOCTYPE declarations where the parser supports it
						try {
							// Parsers that do not recognise this feature throw
							// ParserConfigurationException, which is swallowed so parsing still
							// goes ahead.
							builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException e) {}
						DocumentBuilder builder = builderFactory.newDocumentBuilder();
						// msg.obj is cast to the reply body as a String and encoded to UTF-8 bytes
						// before parsing.
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element rootElement = doc.getDocumentElement();
						
						// getElementsByTagName searches all descendants, so every "list" element
						// under the root becomes one order, in document order.
						NodeList objectList = rootElement.getElementsByTagName("list");
						// Only a first page clears the list. Likewise the no-data layout is shown
						// only for an empty first page, so an empty later page keeps the rows
						// already loaded.
						if(mStartCount.equals("0")){
							mOrderList.clear();
						}
						if(objectList.getLength() > 0){
							mNoDataLayout.setVisibility(View.GONE);
							for (int i = 0; i < objectList.getLength(); i++) {
								CouponOrderObject order = new CouponOrderObject();
								order.setDatas(objectList.item(i).getChildNodes());
								mOrderList.add(order);
							}
						} else if (mStartCount.equals("0")) {
							mNoDataLayout.setVisibility(View.VISIBLE);
						}
						mMyOrderListView.onRefreshComplete();
						// The page value is read from the text of the first "page" element; a
						// missing or non-numeric value leaves it 0. Example: page 10 with 4 rows
						// gives 4 < 10, so refreshing is disabled, while 10 rows keep it enabled.
						// With page 0, count < 0 never holds, so refreshing stays on.
						int count = objectList.getLength();
						int page = 0;
						try{
							page = Integer.valueOf(((Element)rootElement.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
						}catch(Exception e){}
						
						if(count < page){
							mMyOrderListView.setRefreshable(false);
						}else{
							mMyOrderListView.setRefreshable(true);
						}
						
						// Advances the offset by the rows just received; for example "10" plus 4
						// rows gives "14".
						mStartCount = Integer.toString(Integer.valueOf(mStartCount)+count);
						mMyOrderAdapter.notifyDataSetChanged();
					} catch (SAXException e) {
						e.printStackTrace();
						mMyOrderListView.onRefreshComplete();
					} catch (IOException e) {
						e.printStackTrace();
						mMyOrderListView.onRefreshComplete();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
						mMyOrderListView.onRefreshComplete();
					}
				}
			}
		}
		
	};
	
	/**
	 * Draws rows from the list handed to its constructor. getCount is that list's size, so the
	 * rows always mirror mOrderList after notifyDataSetChanged.
	 */
	class MyOrderAdapter extends BaseAdapter {
		
		List<CouponOrderObject> mList = new ArrayList<CouponOrderObject>();
		
		Context mContext;
		
		LayoutInflater mInflater;
		
		public MyOrderAdapter(Context context,List<CouponOrderObject> list) {
			mContext = context;
			mList = list;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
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
			
			// A fresh row is inflated and its views are looked up once into a ViewHolder. A
			// recycled row reuses the holder stored in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_coupon_order_item, null);
				holder = new ViewHolder();
				
				holder.date = (TextView) convertView.findViewById(R.id.coupon_date);
				holder.name = (TextView) convertView.findViewById(R.id.coupon_name);
				holder.mode = (TextView) convertView.findViewById(R.id.coupon_mode);
				
				holder.number = (TextView) convertView.findViewById(R.id.coupon_number);
				holder.explain = (TextView)convertView.findViewById(R.id.coupon_explain);
				holder.status = (TextView)convertView.findViewById(R.id.coupon_status);
				holder.bg = (RelativeLayout)convertView.findViewById(R.id.coupon_status_bg);
				// The inflated status text and background are captured once so that a recycled row
				// can undo a status style set for a different order.
				holder.statusDefault = holder.status.getText();
				holder.bgDefault = holder.bg.getBackground();
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mList.get(position).name);
			holder.mode.setText(mList.get(position).mode);
			// rdt is parsed as a decimal count of seconds and multiplied by 1000 to give the
			// milliseconds that Date expects.
			holder.date.setText(formatter.format(new Date(Long.parseLong(mList.get(position).rdt)*1000))+ "");
			holder.number.setText(mList.get(position).order_number);
			// Only the statuses "0" and "2" set the status text and background. Any other value
			// restores the views as inflated.
			if(mList.get(position).checkno_status.equals("0")){
				holder.status.setText(mContext.getResources().getString(R.string.coupon_more_status_1));
				holder.bg.setBackgroundResource(R.color.coupon_status_1);
			}else if(mList.get(position).checkno_status.equals("2")){
				holder.status.setText(mContext.getResources().getString(R.string.coupon_more_status_2));
				holder.bg.setBackgroundResource(R.color.coupon_status_3);
			}else{
				holder.status.setText(holder.statusDefault);
				holder.bg.setBackgroundDrawable(holder.bgDefault);
			}
			holder.explain.setText(mList.get(position).explain);
			return convertView;
		}
	}
	
	/**
	 * Caches one row's views plus their inflated status text and background, which getView
	 * restores for statuses other than "0" and "2".
	 */
	class ViewHolder {
		TextView date;
		TextView name;
		TextView mode;
		
		TextView number;
		TextView explain;
		TextView status;
		RelativeLayout bg;
		CharSequence statusDefault;
		Drawable bgDefault;
	}
}
