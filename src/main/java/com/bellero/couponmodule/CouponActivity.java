/*
 * Shows a pageable list of coupons for the ids passed in the launching intent. It also offers a
 * two-level type filter, a search box and links to detail, search and more screens. onCreate reads
 * the extras, wires the views and queues only a server-time request. When that answer parses,
 * mHandler stores the time difference and only then queues the first coupon-list and coupon-type
 * requests. List answers replace the list when the offset mStartCount is "0" and otherwise append,
 * then advance the offset. Type-dialog clicks reset the offset, set mCstId and mSecId and request
 * the list again.
 */
package com.bellero.couponmodule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bellero.couponmodule.connection.ConnectionService;
import com.bellero.couponmodule.connection.event.ConnectionEvent;
import com.bellero.couponmodule.connection.event.EventHandler;
import com.bellero.couponmodule.connection.event.GetCouponListEvent;
import com.bellero.couponmodule.connection.event.GetCouponTypeEvent;
import com.bellero.couponmodule.connection.event.GetServerTimeEvent;
import com.bellero.couponmodule.object.CouponObject;
import com.bellero.couponmodule.object.CouponTypeObject;
import com.bellero.couponmodule.tool.Utility;
import com.bellero.couponmodule.tool.BelleRoLog;
import com.bellero.couponmodule.view.RefreshableListView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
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

public class CouponActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mBtnBack;
	private ImageView mBtnSearch;
	private ImageView mBtnMore;
	private RelativeLayout mBtnChange;
	private RefreshableListView mListView;
	private EditText mSearchEdit;
	private TextView mTitle;
	
	private CouponAdapter mCouponAdapter;
	private CouponTypeAdapter mCouponTypeAdapter;
	
	/**
	 * Offset of the next page, kept as a decimal string; "0" makes the next list answer replace
	 * the list instead of appending, so each filter change sets it back to "0".
	 */
	private String mStartCount = "0";
	/**
	 * The last list request. A filter change detaches it, so that its late answer neither clears
	 * nor fills the new list.
	 */
	private GetCouponListEvent mListEvent;
	private String mMoid = "";
	private String mApid = "";
	private String mCid = "";
	/**
	 * Top-level type filter sent with list requests; null at start and after the entry whose
	 * cst_id is "-1" is chosen.
	 */
	private String mCstId = null;
	/**
	 * Sub-type filter; null at start, after the "-1" top entry, and after a sub entry whose sec_id
	 * is "-1".
	 */
	private String mSecId = null;
	/**
	 * Top-level cst_id picked in the first dialog, held while the sub-type dialog is open and
	 * copied into mCstId only when a sub entry is clicked.
	 */
	private String mTmpCstId = null;
    /**
     * Whether the search box is shown; the search button toggles it and a submitted search clears
     * it.
     */
    private boolean mIsSearch = false;
    
    private Dialog mTypeDialog;
	
	/**
	 * Shared by reference with mCouponAdapter, so mHandler edits it in place and then notifies the
	 * adapter; assigning a new list here would leave the adapter on the old one.
	 */
	private List<CouponObject> mCouponList = new ArrayList<CouponObject>();
	/**
	 * Filled only by type answers, which append to it; shared by reference with
	 * mCouponTypeAdapter.
	 */
	private List<CouponTypeObject> mCouponTypeList = new ArrayList<CouponTypeObject>();

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activtiy_coupon);
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mBtnSearch = (ImageView) findViewById(R.id.btn_search);
		mBtnMore = (ImageView) findViewById(R.id.btn_more);
		mBtnChange = (RelativeLayout) findViewById(R.id.btn_change_type);
		mListView = (RefreshableListView) findViewById(R.id.coupon_list);
		mSearchEdit = (EditText) findViewById(R.id.search_edit);
		mTitle = (TextView) findViewById(R.id.shop_title);
		
		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mBtnMore.setOnClickListener(this);
		mBtnChange.setOnClickListener(this);
		
		// The optional type extra is handed to Utility before any request is built.
		if (getIntent().getStringExtra("type") != null)
			Utility.setLoginType(getIntent().getStringExtra("type"));
		
		// One dialog serves both type levels; mTypeHandler replaces its content each time it is
		// shown.
		mTypeDialog = new Dialog(this, R.style.CustomDialogTheme);
		
		mMoid = getIntent().getStringExtra("moid");
		mApid = getIntent().getStringExtra("apid");
		mCid = getIntent().getStringExtra("cid");
		
		if (getIntent().getStringExtra("title") != null)
			mTitle.setText(getIntent().getStringExtra("title"));
		
		mCouponAdapter = new CouponAdapter(this, mCouponList);
		mListView.setAdapter(mCouponAdapter);
		
		mCouponTypeAdapter = new CouponTypeAdapter(this, mCouponTypeList);
		
		// Pulling for more reuses the current offset and filters, so it asks for the page after
		// the last entries received.
		mListView.setonRefreshListener(new RefreshableListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				GetCouponListEvent getCoupon = new GetCouponListEvent(mContext, mMoid, mApid, mStartCount, mCstId, mSecId);
				getCoupon.setHandler(mHandler);
				mListEvent = getCoupon;
				ConnectionService.getInstance().addAction(getCoupon);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, CouponDetailActivity.class);
				// Indexes mCouponList directly because the adapter's getItem returns null.
				intent.putExtra("coupon", (Serializable)mCouponList.get(position));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
			
		});
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action id 2 is the editor's Go action; other actions skip this block and return
                // false.
                if (actionId == 2) {
                    String search = v.getText().toString();
                    // Closes the search box the same way the search button does, before opening
                    // the results screen with the typed text and current ids.
                    mSearchEdit.setVisibility(View.GONE);
                    mSearchEdit.setText("");
					mSearchEdit.clearFocus();
					
					InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
						Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
					
					mIsSearch = false;

                    Intent searchIntent = new Intent(mContext, CouponSearchActivity.class);
                    searchIntent.putExtra("aid", Utility.getAID());
                    searchIntent.putExtra("moid", mMoid);
                    searchIntent.putExtra("apid", mApid);
                    searchIntent.putExtra("cid", mCid);
                    searchIntent.putExtra("search", search);
                    mContext.startActivity(searchIntent);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
				// Returning false leaves the editor's default action handling in place.
				return false;
			}
		});
		
		// Only the server time is requested here; the list and type requests wait for its answer
		// in mHandler.
		GetServerTimeEvent serverTime = new GetServerTimeEvent(this);
		serverTime.setHandler(mHandler);
		ConnectionService.getInstance().addAction(serverTime);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.btn_search) {
			if (!mIsSearch) {
                mSearchEdit.setVisibility(View.VISIBLE);
                mSearchEdit.requestFocus();
                mIsSearch = true;

                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSearchEdit, 2);
            } else {
            	mSearchEdit.setVisibility(View.GONE);
				mSearchEdit.setText("");
				mSearchEdit.clearFocus();
				
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
					Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
				
				mIsSearch = false;
            }
		} else if (v.getId() == R.id.btn_more) {
			Intent intent = new Intent(mContext, CouponMoreActivity.class);
			intent.putExtra("cid", mCid);
			intent.putExtra("moid", mMoid);
			intent.putExtra("apid", mApid);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (v.getId() == R.id.btn_change_type) {
			// -1 tells mTypeHandler to show the top-level types.
			mTypeHandler.sendEmptyMessage(-1);
		}
	}

	// what == -1 shows the top-level types, otherwise the sub types of that index
	Handler mTypeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Dismissing first lets the same dialog switch from the top level to a sub level.
			if(mTypeDialog.isShowing())
				mTypeDialog.dismiss();
			
		    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    
			// Content is inflated fresh into a new layout each time, while the same adapter
			// instance is attached to it.
			LinearLayout sub = new LinearLayout(mContext);
			
			inflater.inflate(R.layout.view_dialog_coupon_select_type, sub, true);
			
			ListView list = (ListView)sub.findViewById(R.id.type_list);
			
			if (msg.what == -1){
				mCouponTypeAdapter.setIsSub(false);
			}else{
				mCouponTypeAdapter.setIsSub(true);
				// msg.what is the clicked top-level position, sent by CouponTypeAdapter.
				mCouponTypeAdapter.setSubTypes(mCouponTypeList.get(msg.what).subList);
			}

			list.setAdapter(mCouponTypeAdapter);
			
			mTypeDialog.setContentView(sub, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
			
			mTypeDialog.show();
		}
	};
	
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			// Answers are routed by the class name of the event that sent them; answers other than
			// SUCCESS are ignored.
			if (getClassName(msg).equals(GetServerTimeEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					Document document = null;
					DocumentBuilder builder = null;
					try {
						builder = factory.newDocumentBuilder();
						InputSource inputSource = new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")));
						document = builder.parse(inputSource);
						Element root = document.getDocumentElement();
						
						NodeList nodes = root.getElementsByTagName("get_time");
						
						// Reads the first get_time element and needs time as its first child;
						// otherwise nothing further is requested.
						NodeList element = nodes.item(0).getChildNodes();
						
						if (element.item(0).getNodeName().equals("time")){
							String value;
							
					        // API level 10 and below joins every child value, so text split over
					        // several nodes stays whole; newer levels read the first child only
					        // and use an empty string when there is none.
					        if(Build.VERSION.SDK_INT <= 10) { 

					        	// join all text children of the node
					        	String value_content = new String();
					            for (int j = 0; j < element.item(0).getChildNodes().getLength(); j++) 
					            	value_content += element.item(0).getChildNodes().item(j).getNodeValue();
					            
					            value = value_content;
					        }else{
					            if (element.item(0).getFirstChild() != null)
					            	value = element.item(0).getFirstChild().getNodeValue();
					            else
					            	value = new String();
					        }
					        
					        BelleRoLog.e("Service time" + value);
					        
					        // An empty or non-numeric value throws NumberFormatException, caught
					        // below, and then the list and types are never requested.
					        Utility.setTimeDiff(Long.valueOf(value));
					        
					        // The first list and type requests are made only here, after the time
					        // difference is set.
					        GetCouponListEvent getCoupon = new GetCouponListEvent(mContext, mMoid, mApid, mStartCount, mCstId, mSecId);
							getCoupon.setHandler(mHandler);
							mListEvent = getCoupon;
							ConnectionService.getInstance().addAction(getCoupon);
							
							GetCouponTypeEvent getType = new GetCouponTypeEvent(mContext, mCid);
							getType.setHandler(mHandler);
							ConnectionService.getInstance().addAction(getType);
						}

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}else if (getClassName(msg).equals(GetCouponListEvent.class.getName())){
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					Document document = null;
					DocumentBuilder builder = null;
					try {
						builder = factory.newDocumentBuilder();
						InputSource inputSource = new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")));
						document = builder.parse(inputSource);
						Element root = document.getDocumentElement();
						
						NodeList nodes = root.getElementsByTagName("list");
						// At offset "0" the answer replaces the list; at any other offset its
						// entries are appended.
						if (mStartCount.equals("0")){
							mCouponList.clear();
						}
						
						if (nodes.getLength() > 0){
		                    for (int i = 0; i < nodes.getLength(); i++){
		                		CouponObject e = new CouponObject();
		                		e.setDatas(nodes.item(i).getChildNodes());
		                		// skip limited coupons that are used up
		                		if (!(e.limit.equals("1") && e.count.equals("0"))) 
		                			mCouponList.add(e);
		                    }
		                } 
						mListView.onRefreshComplete();
						
						// count is all list entries received, skipped used-up ones included: with
						// offset "0", 10 entries, 2 used up and page 10, the list shows 8,
						// mStartCount becomes "10" and refreshing stays on.
						int count = nodes.getLength();
						int page = 0;
						
						// A missing or unreadable page element leaves page at 0, and since count
						// is never below 0, refreshing then stays enabled.
						try{
							page = Integer.valueOf(((Element)root.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
						}catch(Exception e){
							
						}
						
						// fewer items than a page means there is nothing more to load
						if (count < page){
							mListView.setRefreshable(false);
						}else{
							mListView.setRefreshable(true);
						}
						
						// The offset is parsed, added to and turned back into a string, e.g. "10"
						// plus 7 gives "17".
						mStartCount = Integer.toString(Integer.valueOf(mStartCount) + count);
						
						mCouponAdapter.notifyDataSetChanged();

					} catch (SAXException e) {
						e.printStackTrace();
						// Parse failures still end the refresh indicator; the offset and the list
						// stay as they were.
						mListView.onRefreshComplete();
					} catch (IOException e) {
						e.printStackTrace();
						mListView.onRefreshComplete();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
						mListView.onRefreshComplete();
					}
				}
			}else if (getClassName(msg).equals(GetCouponTypeEvent.class.getName())){
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					Document document = null;
					DocumentBuilder builder = null;
					try {
						builder = factory.newDocumentBuilder();
						InputSource inputSource = new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")));
						document = builder.parse(inputSource);
						Element root = document.getDocumentElement();
						
						// Each first element becomes one top-level type; the list is not cleared,
						// so a later type answer adds its entries after the earlier ones.
						NodeList nodes = root.getElementsByTagName("first");
						
						if (nodes.getLength() > 0){
		                    for (int i = 0; i < nodes.getLength(); i++){
		                    	CouponTypeObject e = new CouponTypeObject();
		                		e.setCouponTypes((Element)nodes.item(i));
		                		mCouponTypeList.add(e);
		                    }
		                } 
						
						mCouponTypeAdapter.notifyDataSetChanged();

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
	 * Binds coupons to rows from the list passed in, which is mCouponList itself.
	 */
	class CouponAdapter extends BaseAdapter{
		Context mContext;
		List<CouponObject> mList = new ArrayList<CouponObject>();
		LayoutInflater mInflater;
		
		public CouponAdapter(Context context, List<CouponObject> list){
			mContext = context;
			mList = list;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null; callers read the backing list by position instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, and the holder cached in each row's tag saves the view lookups.
			if (convertView == null){
				convertView = mInflater.inflate(R.layout.view_coupon_list_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView)convertView.findViewById(R.id.coupon_img);
				holder.title = (TextView)convertView.findViewById(R.id.coupon_title);
				holder.store = (TextView)convertView.findViewById(R.id.coupon_shop);
				holder.mode = (TextView)convertView.findViewById(R.id.coupon_type);
				holder.explain = (TextView)convertView.findViewById(R.id.coupon_discount);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.title.setText(mList.get(position).title);
			holder.store.setText(mList.get(position).store);
			holder.explain.setText(mList.get(position).explain);
			holder.mode.setText(mList.get(position).mode);
			
			// Picasso loads the icon into the row's image view; on a recycled row the new load
			// replaces the earlier one for that view.
			Picasso.with(mContext).load(mList.get(position).icon).into(holder.img);
			
			return convertView;
		}
		
	}
	
	/**
	 * Serves both dialog levels: top-level types from mList, or one type's sub types when mIsSub
	 * is set, and getCount follows the same switch.
	 */
	class CouponTypeAdapter extends BaseAdapter{
		Context mContext;
		List<CouponTypeObject> mList = new ArrayList<CouponTypeObject>();
		List<CouponTypeObject.CouponSubType> mSubType = new ArrayList<CouponTypeObject.CouponSubType>();
		LayoutInflater mInflater;
		boolean mIsSub = false;
		
		public CouponTypeAdapter(Context context, List<CouponTypeObject> list){
			mContext = context;
			mList = list;
			mInflater = LayoutInflater.from(context);
		}
		
		public void setSubTypes(List<CouponTypeObject.CouponSubType> subTypes){
			// Keeps the caller's list by reference.
			mSubType = subTypes;
		}
		
		public void setIsSub(boolean isSub){
			mIsSub = isSub;
		}

		@Override
		public int getCount() {
			return (mIsSub ? mSubType.size() : mList.size());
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderCouponType holder;
			if (convertView == null){
				convertView = mInflater.inflate(R.layout.view_coupon_type_item, null);
				holder = new ViewHolderCouponType();
				holder.arrow = (ImageView)convertView.findViewById(R.id.arrow);
				holder.title = (TextView)convertView.findViewById(R.id.coupon_type);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolderCouponType)convertView.getTag();
			}
			
			// At the top level the arrow shows when a type has sub types, but never for the "-1"
			// entry, which acts at once instead of opening a sub level.
			if (!mIsSub){
				holder.title.setText(mList.get(position).name);
				if (mList.get(position).subList.size() > 0)
					holder.arrow.setVisibility(View.VISIBLE);
				else
					holder.arrow.setVisibility(View.GONE);
				if (mList.get(position).cst_id.equals("-1"))
					holder.arrow.setVisibility(View.GONE);
			}else{
				holder.title.setText(mSubType.get(position).name);
			}
			
			// A new listener per bind captures the position, so a recycled row acts on the
			// position it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Three cases: the top-level "-1" entry clears both filters, a sub entry
					// applies mTmpCstId plus its sec_id, and any other top-level entry opens its
					// sub types.
					if (mIsSub || mList.get(position).cst_id.equals("-1")){
						if (!mIsSub && mList.get(position).cst_id.equals("-1")){
							mStartCount = "0";
							mCstId = null;
							mSecId = null;
							mListEvent.setHandler(null);
							// The new request starts at offset "0", so its answer replaces the
							// list.
							GetCouponListEvent getCoupon = new GetCouponListEvent(mContext, mMoid, mApid, mStartCount, mCstId, mSecId);
							getCoupon.setHandler(mHandler);
							mListEvent = getCoupon;
							ConnectionService.getInstance().addAction(getCoupon);
						}else{
							mCstId = mTmpCstId;
							// A sub entry with sec_id "-1" keeps the top-level filter but drops
							// the sub filter.
							if (mSubType.get(position).sec_id.equals("-1"))
								mSecId = null;
							else
								mSecId = mSubType.get(position).sec_id;
							
							mStartCount = "0";
							mListEvent.setHandler(null);
							GetCouponListEvent getCoupon = new GetCouponListEvent(mContext, mMoid, mApid, mStartCount, mCstId, mSecId);
							getCoupon.setHandler(mHandler);
							mListEvent = getCoupon;
							ConnectionService.getInstance().addAction(getCoupon);
						}
						// The dialog closes only once a request is sent; opening a sub level goes
						// through mTypeHandler, which dismisses and reshows it.
						mTypeDialog.dismiss();
					}else{
						// Stored so the sub-level click can apply this parent type.
						mTmpCstId = mList.get(position).cst_id;
						mTypeHandler.sendEmptyMessage(position);
					}
				}
			});
			
			return convertView;
		}
		
	}

	/**
	 * Row view cache for CouponAdapter, kept in each row's tag.
	 */
	class ViewHolder{
		TextView title;
		TextView store;
		TextView explain;
		TextView mode;
		ImageView img;
	}
	
	/**
	 * Row view cache for CouponTypeAdapter, kept in each row's tag.
	 */
	class ViewHolderCouponType{
		TextView title;
		ImageView arrow;
	}
	
}
