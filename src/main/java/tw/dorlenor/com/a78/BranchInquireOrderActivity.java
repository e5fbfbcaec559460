/*
 * Shows one order's details and its list of goods, fetched once when the screen is created.
 * onCreate binds the views, reads the ids from the intent and queues a BreanchInquireOrderEvent,
 * whose reply comes back through mHttpHandler. That handler parses the XML reply into one
 * BranchOrderInfoObject for the header fields and one BranchOrderObject per goods entry, each with
 * its spec list. It then appends the goods to mList and fills the screen. GoodsAdapter draws
 * mList, so the list changes only when the handler adds to it and calls notifyDataSetChanged.
 */
package tw.dorlenor.com.a78;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.BreanchInquireOrderEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.object.BrachOrderSpecObject;
import tw.dorlenor.com.a78.object.BranchOrderInfoObject;
import tw.dorlenor.com.a78.object.BranchOrderObject;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.view.MyListView;

public class BranchInquireOrderActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Values for the mode extra; onCreate falls back to MODE_NORMAL when the intent carries none.
	 */
	public static final int MODE_PUSH = 0;
	public static final int MODE_NORMAL = 1;
	
	private int mode;
	
	private Context mContext;
	private RelativeLayout mBack;
	private TextView mOrderNum, mOrderTime, mOrderStatus, mPayTime, mDeliverStatus,
					 mDeliverTime, mDeliverMsg, mOrderShip, mOrderTotal, mPayMathod,
					 mOrderName, mOrderPhone, mOrderMail, mOrderAdd, mOrderElse, mOrderMoney;
	private PicImageView mQR;		
	private MyListView mOrderList;
	private GoodsAdapter mAdapter;
	private ProgressDialog payDialog;
	private ScrollView mScrollView;
	/**
	 * Goods rows drawn by GoodsAdapter; filled only by mHttpHandler on a successful reply.
	 */
	private List<BranchOrderObject> mList = new ArrayList<BranchOrderObject>();
	private String aid, oid, cid, apid;
	private String clientId = "";
	private boolean isForceLogin = false;
	private boolean isConfirmLogin = true;
	private final String url = "https://openapi.baidu.com/rest/2.0/passport/users/getInfo";
	private final String logoutUrl = "https://openapi.baidu.com/rest/2.0/passport/auth/expireSession";
	private String start_count = "0";
	/**
	 * Pattern for reservation times in GoodsAdapter: year-month-day, then the time on a 24-hour
	 * clock.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private String fb_id = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_branch_inquire_order);
		mContext = this;
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mOrderNum = (TextView) findViewById(R.id.order_num);
		mOrderTime = (TextView) findViewById(R.id.order_time);
		mOrderStatus = (TextView) findViewById(R.id.order_status);
		mPayTime = (TextView) findViewById(R.id.order_pay_time);
		mDeliverStatus = (TextView) findViewById(R.id.order_deliver_status);
		mDeliverTime = (TextView) findViewById(R.id.order_deliver_time);
		mDeliverMsg = (TextView) findViewById(R.id.order_saler_else);
		mOrderShip = (TextView) findViewById(R.id.order_ship);
		mOrderTotal = (TextView) findViewById(R.id.order_total);
		mPayMathod = (TextView) findViewById(R.id.order_pay_mathod);
		mOrderName = (TextView) findViewById(R.id.order_buyer_name);
		mOrderPhone = (TextView) findViewById(R.id.order_buyer_phone);
		mOrderMail = (TextView) findViewById(R.id.order_buyer_mail);
		mOrderAdd = (TextView) findViewById(R.id.order_buyer_add);
		mOrderMoney = (TextView) findViewById(R.id.order_order_money);
		mOrderElse = (TextView) findViewById(R.id.order_buyer_else);
		mOrderList = (MyListView) findViewById(R.id.order_good_list);
		mQR = (PicImageView) findViewById(R.id.pic_qr);
		mScrollView = (ScrollView) findViewById(R.id.scroll);
		mBack.setOnClickListener(this);
		mAdapter = new GoodsAdapter(this);
		payDialog = new ProgressDialog(mContext);
		mOrderList.setAdapter(mAdapter);
		
		// Any of these extras may be absent, which leaves the field null; the values are passed
		// unchanged into the request.
		aid = getIntent().getStringExtra("aid");
		cid = getIntent().getStringExtra("cid");
		oid = getIntent().getStringExtra("oid");
		apid = getIntent().getStringExtra("apid");
		fb_id = getIntent().getStringExtra("fb_id");
		mode = getIntent().getIntExtra("mode", MODE_NORMAL);
		
		// The reply is delivered to mHttpHandler, which is set on the event before the event is
		// queued.
		BreanchInquireOrderEvent inquireEvent = new BreanchInquireOrderEvent(this, Utility.getAID(), cid, Utility.getWMID(), fb_id, start_count, oid, apid);
		inquireEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(inquireEvent);
	}
	
	/**
	 * Turns a timestamp string in seconds into year.month.day hour:minute; "0" means no time and
	 * is shown as a dash.
	 */
	String getTime(String time) {
		String s;
		if(time.equals("0"))
			s = "-";
		else {
			Calendar cal = Calendar.getInstance();
			// Long.decode parses the string, Utility.getTimeDiff() is subtracted in seconds, and
			// the result is scaled to milliseconds; for example, 90 with a difference of 30 gives
			// 60 s, or 60000 ms.
			cal.setTimeInMillis((Long.decode(time) - Utility.getTimeDiff()) * 1000L);
			int year = cal.get(Calendar.YEAR);
	        // Calendar.MONTH counts from 0, hence the +1.
	        int mounth = cal.get(Calendar.MONTH) + 1;
	        int day = cal.get(Calendar.DAY_OF_MONTH);
	        int hour = cal.get(Calendar.HOUR_OF_DAY);
	        int minute = cal.get(Calendar.MINUTE);
	        // Fields are not zero-padded: hour 9 and minute 5 print as 9:5, and month 3 prints as
	        // 3.
	        s = year + "." + mounth + "." + day + " " + hour + ":" + minute;
		}
		return s;
	}
	
	void setOrderData(BranchOrderInfoObject obj) {
		mOrderNum.setText(obj.order_number);
		mOrderStatus.setText(obj.trade);
		mOrderTime.setText(getTime(obj.rdt));
		// A shipping value of "0" shows the not-shipped status and hides the delivery time; any
		// other value shows it. The time text is set in both cases.
		if(obj.shipping.equals("0")) {
			mDeliverStatus.setText(getResources().getString(R.string.order_status_0));
			mDeliverTime.setVisibility(View.GONE);
		} else {
			mDeliverStatus.setText(getResources().getString(R.string.order_status_1));
			mDeliverTime.setVisibility(View.VISIBLE);
		}
		mDeliverTime.setText(getTime(obj.sdt));
		mDeliverMsg.setText(obj.sales_memo);
		// Each money field is the currency sign, a space, and the raw string from the reply.
		mOrderShip.setText(getResources().getString(R.string.money_sign) + " " + obj.price_shipping);
		mOrderTotal.setText(getResources().getString(R.string.money_sign) + " " + obj.total);
		mPayMathod.setText(obj.cpm_title);
		mOrderName.setText(obj.name);
		mOrderPhone.setText(obj.tel);
		mOrderMail.setText(obj.email);
		mOrderAdd.setText(obj.address);
		mOrderElse.setText(obj.memo);
		mQR.setPic(obj.qr_pic);
		mOrderMoney.setText(getResources().getString(R.string.money_sign) + " " + obj.price);
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is wired to this listener.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			// Called right after finish so the closing screen slides out to the right.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
	
	EventHandler mHttpHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Acts only on replies from BreanchInquireOrderEvent; other messages pass through
			// untouched.
			if(getClassName(msg).equals(BreanchInquireOrderEvent.class.getName())) {
				// The dialog is dismissed on any reply from this event, whether or not it
				// succeeded.
				if (payDialog.isShowing())
					payDialog.dismiss();
				// Only SUCCESS is handled; on any other result the screen keeps its empty views.
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// keep entity references unexpanded in the server response
					factory.setExpandEntityReferences(false);
					try {
				        DocumentBuilder builder = factory.newDocumentBuilder();
				        
				        // msg.obj holds the reply as a String; it is encoded to UTF-8 bytes so the
				        // parser can read it as a stream.
				        Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
				        Element root = doc.getDocumentElement();
				        
				        // getElementsByTagName searches the whole tree, so every list element
				        // under the root becomes a goods row, while only the first order element
				        // is used.
				        NodeList node = root.getElementsByTagName("get_content_shopcar3_order_find");
				        NodeList goodList = root.getElementsByTagName("list");
				        Element contentElement;
				        BranchOrderObject goods;
				        
				        BranchOrderInfoObject contentObject = new BranchOrderInfoObject();
				        // With no order element, the header is filled from an empty
				        // BranchOrderInfoObject.
				        if (node.getLength() > 0) {
				        	contentObject.setData(((Element) node.item(0)).getChildNodes());
				        }
				        
				        if (goodList.getLength() > 0) {
				        	for (int i = 0; i < goodList.getLength(); i++) {
				        		contentElement = (Element) goodList.item(i);
				        		goods = new BranchOrderObject();
				        		goods.setData(contentElement.getChildNodes());
				        		// Each cpgs element is expected to contain cpgs_id, cpgs_name,
				        		// ccst_id and ccst_name with text, since the first child of the
				        		// first match is read directly.
				        		NodeList cpgs = contentElement.getElementsByTagName("cpgs");
				        		if (cpgs.getLength() > 0) {
				        			for (int j = 0; j < cpgs.getLength(); j++) {
				        				BrachOrderSpecObject spec = new BrachOrderSpecObject();
				        				spec.cpgs_id = ((Element)cpgs.item(j)).getElementsByTagName("cpgs_id").item(0).getFirstChild().getNodeValue();
				        				spec.cpgs_name = ((Element)cpgs.item(j)).getElementsByTagName("cpgs_name").item(0).getFirstChild().getNodeValue();
				        				spec.ccst_id = ((Element)cpgs.item(j)).getElementsByTagName("ccst_id").item(0).getFirstChild().getNodeValue();
				        				spec.ccst_name = ((Element)cpgs.item(j)).getElementsByTagName("ccst_name").item(0).getFirstChild().getNodeValue();
				        				goods.specList.add(spec);
				        			}
				        		}
				        		mList.add(goods);
				        	}
				        }
				        // The header and list are filled only after the whole reply has parsed; a
				        // parser exception caught below is only printed and leaves the screen
				        // unfilled.
				        setOrderData(contentObject);
						mAdapter.notifyDataSetChanged();
						// Posted so the scroll back to the top runs after this message has
						// finished, not while the list is being updated.
						Runnable scrollViewRunable = new Runnable(){
							@Override
							public void run() {
								mScrollView.scrollTo(0, 0);
							}
						};
						mHandler.post(scrollViewRunable);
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
	 * Created with the activity on the main thread, so runnables posted to it run there.
	 */
	Handler mHandler = new Handler();
	
	/**
	 * getItem and getItemId return null and 0, so rows are reached only through mList by position.
	 */
	class GoodsAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		int showType = 0;
		
		public GoodsAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		public void setShowType(int type) {
			showType = type;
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
			// A recycled view that is a TextView has no ViewHolder tag, so it is inflated afresh,
			// as when no view is given.
			if(convertView == null || (convertView instanceof TextView)) {
				convertView = mInflater.inflate(R.layout.view_order_goods_info, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.goods_name);
				holder.price = (TextView) convertView.findViewById(R.id.goods_price);
				holder.count = (TextView) convertView.findViewById(R.id.goods_count);
				holder.reserveTitle = (TextView) convertView.findViewById(R.id.reserve_title);
				holder.reserveTime = (TextView) convertView.findViewById(R.id.reserve_time);
				holder.reserveMemo = (TextView) convertView.findViewById(R.id.reserve_memo);
				holder.detail = (LinearLayout) convertView.findViewById(R.id.good_detail_info);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder)convertView.getTag();
			
			holder.title.setText(mList.get(position).sg_name);
			holder.price.setText(mList.get(position).sg_price);
			holder.count.setText(mList.get(position).sg_count);
			
			// An empty cstm_id means the goods has no reservation, so its three reservation rows
			// are hidden.
			if (mList.get(position).cstm_id.equals("")) {
				holder.reserveTitle.setVisibility(View.GONE);
				holder.reserveTime.setVisibility(View.GONE);
				holder.reserveMemo.setVisibility(View.GONE);
			} else {
				holder.reserveTitle.setVisibility(View.VISIBLE);
				holder.reserveTime.setVisibility(View.VISIBLE);
				holder.reserveMemo.setVisibility(View.VISIBLE);
				holder.reserveTitle.setText(mList.get(position).cstm_name);
				// cstm_time holds seconds, multiplied by 1000 for Date; for example, 60 gives one
				// minute past the epoch, formatted in the device's time zone.
				holder.reserveTime.setText(formatter.format(new Date(Long.parseLong((mList.get(position).cstm_time)) * 1000L)));
				holder.reserveMemo.setText(mList.get(position).cstm_memo);
			}
			
			// A recycled row still holds the spec rows of its previous goods, so they are cleared
			// before this goods' rows are added.
			holder.detail.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Adds one detail row per spec, with cpgs_name as its title and ccst_name as its
			// content.
			for (int i = 0; i < mList.get(position).specList.size(); i++) {
				View layout = inflater.inflate(R.layout.view_order_goods_detail, null);
				TextView title = (TextView) layout.findViewById(R.id.goods_info_title);
				TextView content = (TextView) layout.findViewById(R.id.goods_info_content);
				title.setText(mList.get(position).specList.get(i).cpgs_name);
				content.setText(mList.get(position).specList.get(i).ccst_name);
				holder.detail.addView(layout);
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Holds a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView title;
		TextView price;
		TextView count; 
		LinearLayout detail;
		TextView reserveTitle;
		TextView reserveTime;
		TextView reserveMemo;
	}

}
