/*
 * Shows the logged-in user's favourite coupons as a list that loads in pages. On each resume with
 * a stored account, the offset is reset to "0" and a GetMyFavorListEvent is queued on
 * ConnectionService. Pull-to-refresh queues the same event at the current offset. mHandler
 * receives the XML reply and rebuilds or extends mFavorList. It advances the offset and turns
 * refreshing on or off using the reply's page element. A login-completed broadcast uploads the
 * account and hides the no-login panel. The login button either opens a login screen or clears the
 * stored account.
 */
package com.bellero.couponmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bellero.couponmodule.connection.ConnectionService;
import com.bellero.couponmodule.connection.event.ConnectionEvent;
import com.bellero.couponmodule.connection.event.EventHandler;
import com.bellero.couponmodule.connection.event.GetMyFavorListEvent;
import com.bellero.couponmodule.connection.event.UploadAccountEvent;
import com.bellero.couponmodule.object.CouponObject;
import com.bellero.couponmodule.object.MyFavorObject;
import com.bellero.couponmodule.tool.Utility;
import com.bellero.couponmodule.view.RefreshableListView;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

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

public class CouponMyFavorActivity extends BaseActivity implements View.OnClickListener{
	private Context mContext;
	private RelativeLayout mBtnBack;
	private RelativeLayout mNoLoginLayout;
	private LinearLayout mNoDataLayout;
	private TextView mBtnLogin;
	private RefreshableListView mMyFavorListView;
	/**
	 * The adapter holds this same list object, so entries added in mHandler appear once
	 * notifyDataSetChanged is called.
	 */
	private List<MyFavorObject> mFavorList = new ArrayList<MyFavorObject>();
	private MyFavorAdapter mMyFavorAdapter;
	private String mApid = "";
	private String mMoid = "";
	private String mCid = "";
	/**
	 * Item offset kept as a decimal string. "0" tells mHandler that the next reply replaces the
	 * list instead of appending to it.
	 */
	private String mStartCount = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_coupon_my_favor);
		
		mBtnBack = (RelativeLayout)findViewById(R.id.btn_back);
		mNoDataLayout = (LinearLayout)findViewById(R.id.no_favor_layout);
		mNoLoginLayout = (RelativeLayout)findViewById(R.id.no_login_layout);
		mMyFavorListView = (RefreshableListView)findViewById(R.id.my_favor_list);
		mBtnLogin = (TextView)findViewById(R.id.btn_login);
		
		mApid = getIntent().getStringExtra("apid");		
		mMoid = getIntent().getStringExtra("moid");
		mCid = getIntent().getStringExtra("cid");
		mMyFavorAdapter = new MyFavorAdapter(this, mFavorList);
		mMyFavorListView.setAdapter(mMyFavorAdapter);
		
		mBtnBack.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		// The three-argument registerReceiver with RECEIVER_NOT_EXPORTED exists from API 33. With
		// it, the receiver takes broadcasts only from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mLoginReceiver, new IntentFilter("com.bellero.lcrmlibrary.LOGIN_COMPLETED"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, new IntentFilter("com.bellero.lcrmlibrary.LOGIN_COMPLETED"));
		}
		
		mMyFavorListView.setonRefreshListener(new RefreshableListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With no account, onRefreshComplete still has to run, or the refresh indicator
				// stays up.
				AccountObject account = LCRMUtility.getUserAccount(mContext);
				if(account == null){
					mMyFavorListView.onRefreshComplete();
					return;
				}
				// This uses the current offset rather than "0", so after a first reply of 10 items
				// it asks for items starting at 10.
				GetMyFavorListEvent myFavor = new GetMyFavorListEvent(mContext, mCid,
						account.card_num, mStartCount, null);
				myFavor.setHandler(mHandler);
				ConnectionService.getInstance().addAction(myFavor);				
			}
		});
		
		mMyFavorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail screen gets a CouponObject built from this screen's ids plus the
				// tapped row's sg_id. The row is looked up in mFavorList by position.
				Intent intent = new Intent(mContext, CouponDetailActivity.class);
				CouponObject coupon = new CouponObject();
				coupon.moid = mMoid;
				coupon.apid = mApid;
		    	coupon.cid = mCid;
		    	coupon.sg_id = mFavorList.get(position).sg_id;
		    	intent.putExtra("coupon", coupon);
		    	startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the return from the login screen, so a logged-in
		// user always reloads from offset 0.
		if(LCRMUtility.getUserAccount(mContext) != null){
			mNoLoginLayout.setVisibility(View.GONE);
			// The offset is reset before the request is queued, so the reply handler clears the
			// old entries.
			mStartCount = "0";
			mBtnLogin.setText(mContext.getResources().getString(R.string.shop2_more_logout));
			GetMyFavorListEvent myFavor = new GetMyFavorListEvent(mContext, mCid,
					LCRMUtility.getUserAccount(mContext).card_num, mStartCount, null);
			myFavor.setHandler(mHandler);
			ConnectionService.getInstance().addAction(myFavor);			
		}else{
			mBtnLogin.setText(mContext.getResources().getString(R.string.shop2_more_login));
			mNoLoginLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate.
		unregisterReceiver(mLoginReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back){
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else if(v.getId() == R.id.btn_login){
			// The button toggles. With no account, it opens a login screen, chosen as
			// IndexActivity when getLogiType is "1" and ModeLoginActivity otherwise.
			if(LCRMUtility.getUserAccount(mContext) == null){
				Intent crm;
		    	if (Utility.getLogiType().equals("1")) {
		    		crm = new Intent(mContext, IndexActivity.class);
		        } else {
		        	crm = new Intent(mContext, ModeLoginActivity.class);
		        }
				crm.setAction("com.bellero.lcrm.backafterlogin");
				startActivityForResult(crm, 1001);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}else{
				// Logout clears the stored account, shows the no-login panel and relabels the
				// button. mFavorList itself is left unchanged.
				LCRMUtility.setUserAccount(mContext, null);
				mNoLoginLayout.setVisibility(View.VISIBLE);
				mBtnLogin.setText(mContext.getResources().getString(R.string.shop2_more_login));
			}
		}
	}
	
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Only successful replies from GetMyFavorListEvent are handled. Any other message is
			// ignored.
			if(getClassName(msg).equals(GetMyFavorListEvent.class.getName())){
				if(msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder dBuilder;
					try {
						dBuilder = factory.newDocumentBuilder();
						// msg.obj is cast to the response String and encoded as UTF-8 bytes for
						// the DOM parser.
						Document document = dBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("list");
						
						// A reply requested at offset "0" is a fresh first page, so earlier rows
						// are dropped. Later pages append to them.
						if(mStartCount.equals("0")){
							mFavorList.clear();
						}
						
						// The empty panel is shown only when the first page is empty. An empty
						// later page keeps the rows already shown.
						if(nodes.getLength() > 0){
							mNoDataLayout.setVisibility(View.GONE);
							
							for (int i = 0; i < nodes.getLength(); i++) {
								MyFavorObject favor = new MyFavorObject();
								favor.setDatas(nodes.item(i).getChildNodes());
								mFavorList.add(favor);
							}	
						} else if (mStartCount.equals("0")) {
							mNoDataLayout.setVisibility(View.VISIBLE);
						}

						mMyFavorListView.onRefreshComplete();
						int count = nodes.getLength();
						int page = 0;
						try{
							page = Integer.valueOf(((Element) root.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
						}catch(Exception e){
							// page stays 0 when missing or malformed
						}
						// A reply with fewer items than page marks the last page. For example,
						// page 10 with count 4 turns refreshing off, while count 10 leaves it on.
						// With page 0, count is never below it, so refreshing stays on.
						if(count < page){
							mMyFavorListView.setRefreshable(false);
						}else{
							mMyFavorListView.setRefreshable(true);
						}
						// For example, an offset of "10" plus 4 new items gives "14".
						mStartCount = Integer.toString(Integer.valueOf(mStartCount) + count);
						mMyFavorAdapter.notifyDataSetChanged();
					} catch (SAXException e) {
						e.printStackTrace();
						mMyFavorListView.onRefreshComplete();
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
	 * getItem returns null and getItemId returns 0, so row data is read by position from the
	 * shared list, as the item click listener does.
	 */
	class MyFavorAdapter extends BaseAdapter{
		List<MyFavorObject> mList = new ArrayList<MyFavorObject>();
		Context mContext;
		LayoutInflater mInflater;
		
		public MyFavorAdapter(Context context, List<MyFavorObject> list){
			this.mContext = context;
			this.mList = list;
			this.mInflater = LayoutInflater.from(context);		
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
			// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
			// when a row is first inflated.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.view_my_favor_list_item, null);
				holder = new ViewHolder();
				holder.couponImg = (ImageView)convertView.findViewById(R.id.coupon_img);
				holder.title = (TextView)convertView.findViewById(R.id.coupon_title);
				holder.mode = (TextView)convertView.findViewById(R.id.coupon_mode);
				holder.explain = (TextView)convertView.findViewById(R.id.coupon_explain);
				holder.store = (TextView)convertView.findViewById(R.id.coupon_store);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Picasso loads the icon URL into the image view asynchronously. Reusing the view for
			// another row replaces its earlier request.
			Picasso.with(mContext)
				.load(mList.get(position).icon)
				.into(holder.couponImg);
			holder.title.setText(mList.get(position).sg_name);
			holder.mode.setText(mList.get(position).sg_mode);
			holder.explain.setText(mList.get(position).sg_explain);
			holder.store.setText(mList.get(position).sg_store);
			return convertView;
		}
	}
	
	class ViewHolder{
		ImageView couponImg;
		TextView title;
		TextView mode;
		TextView explain;
		TextView store;
	}
	
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The account extra is read as a Serializable AccountObject. A null account leaves the
			// screen unchanged.
			if (intent.getAction().equals("com.bellero.lcrmlibrary.LOGIN_COMPLETED")) {
				AccountObject account = (AccountObject) intent.getSerializableExtra("account");
				if(account != null){
					// No handler is set on this upload event, so its reply is not processed by
					// this screen.
					UploadAccountEvent upload = new UploadAccountEvent(mContext, Utility.getAID(), Utility.getWMID(),
							account.card_num, account.name, null, null, account.photo);
					ConnectionService.getInstance().addAction(upload);

					mNoLoginLayout.setVisibility(View.GONE);
					mBtnLogin.setText(mContext.getResources().getString(R.string.shop2_more_logout));					
					// onResume reloads the list when the login screen closes
				}
			}
		}
	};
}
