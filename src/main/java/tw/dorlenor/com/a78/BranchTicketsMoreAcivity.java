/*
 * Shows a member's ticket orders for the cid and apid passed in the intent, in a pull-to-refresh
 * list filled page by page from XML replies. Login state drives it. When the login switch is on
 * and an account is stored, or when a login-completed broadcast arrives, syncWithLCRM sends the
 * member info and an order request. Logout clears the account and empties the list. Replies come
 * back through mHttpHandler, which parses each order into mTickets and moves the start_count
 * offset that the next pull sends. TicketAdapter renders mTickets and opens the detail screen for
 * rows that carry an order id.
 */
package tw.dorlenor.com.a78;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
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
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.object.BranchOrderInfoObject;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.tool.BelleRoLog;
import tw.dorlenor.com.a78.view.RefreshListView;

public class BranchTicketsMoreAcivity extends BaseActivity implements View.OnClickListener {
	public static final int MORE_INFO=0;
	public static final int MORE_ORDER=1;
	public static final int MORE_FAVOR=2;
	public static final int MORE_QA=3;

	private String cid,apid;
	private ProgressDialog payDialog;
	private TextView mTitle,mLoginText,mBlankMsg;
	private Context mContext;
	private String moid;
	private String cps_id;
	/**
	 * Offset of the next page, kept as decimal text because it goes straight into the request; "0"
	 * means the next reply replaces the list instead of appending to it.
	 */
	private String start_count="0";
	private int mViewType = 0;
	private String mDelId;
	private RelativeLayout mBack,mLogin;
	private RelativeLayout mTicketLayot,mBlankLayot;
	private RefreshListView mTicketList;
	private TicketAdapter mTicketAdapter;
	private boolean mBackFromDetail=false;
	private List<BranchOrderInfoObject> mTickets=new ArrayList<BranchOrderInfoObject>();
	private String clientId="";
	private int mLoginStatus=0; //0=not login,1=logined
	private boolean isForceLogin=false;
	private boolean isConfirmLogin=true;
	private final String url = "https://openapi.baidu.com/rest/2.0/passport/users/getInfo";
    private final String logoutUrl = "https://openapi.baidu.com/rest/2.0/passport/auth/expireSession";
	/**
	 * Pairs with the registration in onCreate, so the receiver added once per instance is removed
	 * here.
	 */
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoginReceiver);
	}
	
	protected void onCreate(Bundle savedInstanceState) {													
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiy_tickets_more_detail);
		mContext=this;
		
		moid=getIntent().getStringExtra("moid");
		apid=getIntent().getStringExtra("apid");
		cid=getIntent().getStringExtra("cid");
		cps_id=getIntent().getStringExtra("cps_id");
		mTitle=(TextView)findViewById(R.id.shop_title);
		mTicketList=(RefreshListView)findViewById(R.id.branch_order_list);
		mBack=(RelativeLayout)findViewById(R.id.btn_back);
		mLogin=(RelativeLayout)findViewById(R.id.btn_login);
		mLoginText=(TextView)findViewById(R.id.btn_login_text);
		mTicketLayot=(RelativeLayout)findViewById(R.id.order_layout);
		mBlankLayot=(RelativeLayout)findViewById(R.id.blank_layout);
		mBlankMsg=(TextView)findViewById(R.id.blank_msg);
		mLogin=(RelativeLayout)findViewById(R.id.btn_login);
		mBack.setOnClickListener(this);
		mLogin.setOnClickListener(this);				
		mTicketAdapter=new TicketAdapter(this);
		mTicketList.setAdapter(mTicketAdapter);
		payDialog = new ProgressDialog(mContext);
		IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps' broadcasts out of this
        // receiver; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mLoginReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLoginReceiver, ifilter);
        }
		mTicketList
	            .setonRefreshListener(new RefreshListView.OnRefreshListener() {
	                @Override
	                public void onRefresh() {
	            			// A pull asks again from the current offset, so after a first page
	            			// with count 10 it asks from "10"; with no stored account the card
	            			// number is sent as null.
	            			BreanchInquireOrderEvent inquireEvent = new BreanchInquireOrderEvent(BranchTicketsMoreAcivity.this, Utility.getAID(), cid, Utility.getWMID(), LCRMUtility.getUserAccount(mContext) == null ? null : LCRMUtility.getUserAccount(mContext).card_num,start_count,null,apid);
	        				inquireEvent.setHandler(mHttpHandler);
	        				ConnectionService.getInstance().addAction(inquireEvent); 	        	
	                }
	            });
		// With the login switch off neither branch runs: no request is sent and the labels keep
		// their layout text until the user pulls.
		if(Utility.getLoginSwitch()){
			if(LCRMUtility.getUserAccount(mContext)!=null){
				mLoginStatus=1;
				mLoginText.setText(mContext.getResources().getString(R.string.shop2_more_logout));
				mBlankMsg.setText(getResources().getString(R.string.no_order));
				// syncWithLCRM reads fields of the stored account, so it is only called after the
				// null check above.
				syncWithLCRM();
			}else{
				mLoginStatus=0;
				mLoginText.setText(mContext.getResources().getString(R.string.login_lcrm));
				mBlankMsg.setText(getResources().getString(R.string.shop2_more_login_msg));
			}
		}
	}
	/**
	 * Precondition: an account must be stored, since each field read from
	 * LCRMUtility.getUserAccount would fail on null. A profile update and an order inquiry are
	 * queued back to back; only the inquiry has mHttpHandler attached, so only its reply closes
	 * the progress dialog.
	 */
	void syncWithLCRM(){
		mLoginText.setText(mContext.getResources().getString(R.string.shop2_more_logout));
		//update fb info
    	UpdateFBInfoEvent fbEvent=new UpdateFBInfoEvent(this, Utility.getAID(), Utility.getWMID(), 
    			LCRMUtility.getUserAccount(mContext).card_num, LCRMUtility.getUserAccount(mContext).name, null,
    			null, LCRMUtility.getUserAccount(mContext).photo);
		ConnectionService.getInstance().addAction(fbEvent); 
    	
    	//get member ticket
		payDialog = ProgressDialog.show(mContext,  "", mContext.getResources().getString(R.string.shop2_loading), true,true);
		BreanchInquireOrderEvent inquireEvent = new BreanchInquireOrderEvent(this, Utility.getAID(), cid, Utility.getWMID(), LCRMUtility.getUserAccount(mContext).card_num,start_count,null,apid);
		inquireEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(inquireEvent); 
	}
	/**
	 * Resets paging to offset "0" and swaps the list for the login prompt; the logout branch of
	 * onClick repeats these steps inline.
	 */
	public void clearData(){
		start_count="0";
		mBlankLayot.setVisibility(View.VISIBLE);
		mBlankMsg.setText(getResources().getString(R.string.shop2_more_login_msg));
		mTickets.clear();
		mTicketAdapter.notifyDataSetChanged();
		mTicketLayot.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_login:		
			// Logged in: forget the stored account and reset the list and paging, so the next
			// login starts again from the first page.
			if(this.mLoginStatus==1){
				LCRMUtility.setUserAccount(mContext, null);
				mLoginStatus=0;
				start_count="0";
				mBlankLayot.setVisibility(View.VISIBLE);
				mBlankMsg.setText(getResources().getString(R.string.shop2_more_login_msg));
				mTickets.clear();
				mTicketAdapter.notifyDataSetChanged();
				mTicketLayot.setVisibility(View.GONE);
				mLoginText.setText(mContext.getResources().getString(R.string.login_lcrm));
			}else{
				Intent crm = null;
				// A value of "1" selects IndexActivity and any other value selects
				// ModeLoginActivity; both are started for a result with request code 1001.
				if(Utility.getAPPLayoutData().app_sign_interface.equals("1")){
					crm = new Intent(mContext, IndexActivity.class);
				}else{
					crm = new Intent(mContext, ModeLoginActivity.class);
				}
				crm.setAction("com.bellero.lcrm.backafterlogin");
				startActivityForResult(crm,1001);
				overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
			}
			break;
		}		
	}
	
	/**
	 * Runs for every event routed to it; the dialog is closed before the class check, so a reply
	 * of any kind ends the spinner.
	 */
	EventHandler mHttpHandler = new EventHandler() {
		public void dispatchMessage(Message msg) {
			if (payDialog.isShowing()) {
				payDialog.dismiss();
			}
			String className = getClassName(msg);
			
			if (className.equals(BreanchInquireOrderEvent.class.getName())) {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					// If parsing fails, the catches below run before anything has changed, so the
					// list and the offset stay as they were, and the catches end the pull state.
					Document document = builder.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
							.getBytes("utf-8"))));
					Element root = document.getDocumentElement();
					NodeList node = root.getElementsByTagName("list");
					BelleRoLog.e("in: ");
					// An offset of "0" marks a first page, so old rows are dropped before the new
					// ones go in; later pages append.
					if(start_count.equals("0") && mTickets!=null && !mTickets.isEmpty()){
						mTickets.clear();
					}
					// The pull state ends before the rows are read, so it also closes when the
					// reply has no list entries.
					mTicketList.onRefreshComplete();
					if (node.getLength() > 0) {
						mBlankLayot.setVisibility(View.GONE);
						mTicketLayot.setVisibility(View.VISIBLE);
						for (int i = 0; i < node.getLength(); i++) {
							Element contentElement = (Element) node.item(i);
							BranchOrderInfoObject contentObject = new BranchOrderInfoObject();	
							contentObject.setData(contentElement.getChildNodes());
							mTickets.add(contentObject);
							BelleRoLog.e("count: "+node.getLength());
						}
						int mCount=0;
						int mPage=0;
						// count and page stay 0 when their element or text node is missing or the
						// text is not a number.
						if(root.getElementsByTagName("count").item(0)!=null && root.getElementsByTagName("count").item(0).getFirstChild()!=null){
							try{
								mCount=Integer.valueOf(((Element)root.getElementsByTagName("count").item(0)).getFirstChild().getNodeValue());
							}catch(NumberFormatException e){
								mCount=0;
							}
						}
						if(root.getElementsByTagName("page").item(0)!=null && root.getElementsByTagName("page").item(0).getFirstChild()!=null){
							try{
								mPage=Integer.valueOf(((Element)root.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
							}catch(NumberFormatException e){
								mPage=0;
							}
						}
						// Pulling stays on only while count is at least page; for example, count 7
						// with page 10 turns it off, and count 10 with page 10 leaves it on.
						if(mCount<mPage){
							mTicketList.setRefreshable(false);						
						}else{
							mTicketList.setRefreshable(true);
						}							
						// The offset moves by the reported count, not by the number of list
						// elements parsed: from "0" with count 10 it becomes "10".
						int count=Integer.valueOf(start_count);
						start_count=Integer.toString(count+mCount);
					}else if(node.getLength() == 0){
						mTicketList.setRefreshable(false);						
					}
					// Checked after merging, so an empty later page keeps the rows already shown,
					// while an empty first page shows the no-order message.
					if(mTickets.size()==0){
						mBlankLayot.setVisibility(View.VISIBLE);
						mTicketLayot.setVisibility(View.GONE);
						mBlankMsg.setText(getResources().getString(R.string.no_order));
					}
					mTicketAdapter.notifyDataSetChanged();
				} catch (SAXException e) {
					e.printStackTrace();
					mTicketList.onRefreshComplete();
				} catch (IOException e) {
					e.printStackTrace();
					mTicketList.onRefreshComplete();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					mTicketList.onRefreshComplete();
				}
			}
		}
	};
	
	class ViewHolder{
		PicImageView img1;
		TextView title;
		TextView price;
		ImageView deletel;
	}
	/**
	 * Row views cached on each inflated order row through setTag, so a recycled row skips the
	 * findViewById calls.
	 */
	class ViewHolderOrder{
		TextView date;
		TextView number;
		TextView status;
		TextView total;
		ImageView arrow;
	}
	class ViewHolderSina{
		PicImageView img1;
		TextView userName;    
		TextView userQuestion;
		TextView answerTime;  
		LinearLayout mAnswerLayout;
		TextView answer,questionTime;
	}
	/**
	 * Reads mTickets directly; each change to that list in this activity is followed by
	 * notifyDataSetChanged on this adapter. getItem and getItemId return fixed placeholders, so
	 * the row's data is found by indexing mTickets with the position.
	 */
	class TicketAdapter extends BaseAdapter{
		Context mContext;			
		LayoutInflater mInflater;
		public TicketAdapter (Context context){
			mContext= context;
			mInflater= LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mTickets.size();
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
			ViewHolderOrder viewHolder = null;
			Calendar cal;
			// A recycled TextView carries no ViewHolderOrder tag, so it is inflated afresh instead
			// of cast.
			if(convertView==null || convertView instanceof TextView){
				convertView=mInflater.inflate(R.layout.view_branch_ticket_info_item, null);
				viewHolder=new ViewHolderOrder();
				viewHolder.date = (TextView)convertView.findViewById(R.id.order_date);
				viewHolder.number = (TextView)convertView.findViewById(R.id.order_number);	  
				viewHolder.status = (TextView)convertView.findViewById(R.id.order_status);
				viewHolder.total = (TextView)convertView.findViewById(R.id.order_total);
				viewHolder.arrow = (ImageView)convertView.findViewById(R.id.arrow);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolderOrder)convertView.getTag();
			}
			cal= Calendar.getInstance();
			// rdt is in seconds: the time difference is subtracted, then the result is scaled to
			// milliseconds, so rdt 1000 with a difference of 100 gives 900000 ms.
			cal.setTimeInMillis((Long.decode(mTickets.get(position).rdt)-Utility.getTimeDiff())*1000);
			int year = cal.get(Calendar.YEAR);	// 獲取年
			int mounth = cal.get(Calendar.MONTH) + 1;	// 獲取月
			int day = cal.get(Calendar.DATE);	// 獲取日
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			viewHolder.date.setText(year+"."+mounth+"."+day+" "+hour+":"+minute);
			viewHolder.number.setText(mTickets.get(position).order_number);
			// A checkno_status of "0" gives the first status text on green; any other value gives
			// the second on grey.
			if(mTickets.get(position).checkno_status.equals("0")){
				viewHolder.status.setText(mContext.getResources().getString(R.string.ticket_statu_s));
				viewHolder.status.setBackgroundColor(Color.parseColor("#548412"));
			}else{
				viewHolder.status.setText(mContext.getResources().getString(R.string.ticket_statu_n));
				viewHolder.status.setBackgroundColor(Color.parseColor("#7d7d7d"));
			}
			viewHolder.total.setText(getResources().getString(R.string.money_sign)+" "+mTickets.get(position).total);
			// Rows without an order id are not clickable; the listener is cleared here because a
			// recycled view would otherwise keep the previous row's listener.
			if(!mTickets.get(position).oid.equals("")){
				viewHolder.arrow.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mBackFromDetail=true;
						Intent mIntent1 = new Intent(mContext, BranchInquireTicketActivity.class);
						mIntent1.putExtra("oct_id", mTickets.get(position).oct_id);
						mIntent1.putExtra("aid", Utility.getAID());
						mIntent1.putExtra("moid", moid);
						mIntent1.putExtra("cid", cid);
						mIntent1.putExtra("apid", apid);
						// The card number is passed as fb_id, and is null when no account is
						// stored.
						mIntent1.putExtra("fb_id", LCRMUtility.getUserAccount(mContext) == null ? null : LCRMUtility.getUserAccount(mContext).card_num);	
						mIntent1.putExtra("oid", mTickets.get(position).oid);	
						mContext.startActivity(mIntent1);
						((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}else{
				viewHolder.arrow.setVisibility(View.GONE);
				convertView.setOnClickListener(null);
			}
			return convertView;
		}
	}
	/**
	 * On the login broadcast, a non-null account is stored, the status flips to logged in and
	 * syncWithLCRM fetches the orders; a broadcast without an account changes nothing.
	 */
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
    	public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.bellero.lcrmlibrary.LOGIN_COMPLETED")) {
            	AccountObject account = (AccountObject) intent.getSerializableExtra("account");
            	if (null != account) {
                	LCRMUtility.setUserAccount(context, account);  
                	mLoginStatus=1;
                	syncWithLCRM();
            	}
            }	
        }
	};
}
