/*
 * A sliding shopping-cart drawer that takes a signed-in user from the cart list, through contact
 * details and a payment choice, to placing an order and seeing the payment result. Clicks in
 * onClick and in the confirm dialogs queue connection events on ConnectionService, and each
 * request built here names mHandler as its handler. mHandler parses each reply, which is mostly
 * XML text in msg.obj. It then updates the shared order fields (CID, OID, ORDERNO, SG_TOTAL and
 * the like) and switches which step layout is visible. Some flows chain requests: a PAYNOW order
 * is followed by a cash-info request and then a card trade, and PayPal runs set-checkout, a web
 * dialog, get-details, do-payment, add-order and return-result in that order. setCID must run
 * first, because updateCert, the sync methods and the anonymous reload paths skip their requests
 * until isReady_CID is true.
 */
package tw.dorlenor.com.a78.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.CommodityActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.AddPaypalOrderEvent;
import tw.dorlenor.com.a78.connection.event.BranchAddOrderOverEvent;
import tw.dorlenor.com.a78.connection.event.BranchCreditCardTradeEvent;
import tw.dorlenor.com.a78.connection.event.BranchDelCartEvent;
import tw.dorlenor.com.a78.connection.event.BranchGetCashInfoEvent;
import tw.dorlenor.com.a78.connection.event.BranchGetPayMathodEvent;
import tw.dorlenor.com.a78.connection.event.BranchGetSystemPayEvent;
import tw.dorlenor.com.a78.connection.event.BranchGetUserInfoEvent;
import tw.dorlenor.com.a78.connection.event.BranchReturnPayResultEcent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionPostEvent;
import tw.dorlenor.com.a78.connection.event.DoExpressCheckoutPaymentEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetBranchFreightEvent;
import tw.dorlenor.com.a78.connection.event.GetBranchOrderEvent;
import tw.dorlenor.com.a78.connection.event.GetCertCountEvent;
import tw.dorlenor.com.a78.connection.event.GetExpressCheckoutDetailEvent;
import tw.dorlenor.com.a78.connection.event.GetPaypalMsgEvent;
import tw.dorlenor.com.a78.connection.event.SetExpressCheckoutEvent;
import tw.dorlenor.com.a78.object.BrachOrderSpecObject;
import tw.dorlenor.com.a78.object.BranchOrderObject;
import tw.dorlenor.com.a78.object.BranchPayMathodObject;
import tw.dorlenor.com.a78.object.OrderDataObject;
import tw.dorlenor.com.a78.object.PaypalDetailObject;
import tw.dorlenor.com.a78.object.PaypalResultObject;
import tw.dorlenor.com.a78.object.SystemPayMathodObject;
import tw.dorlenor.com.a78.object.TradeObject;
import tw.dorlenor.com.a78.object.WMIDObject;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.tool.BelleRoLog;

/**
 * Inflates its own layout into this LinearLayout. It listens for the drawer's open, close and
 * scroll events, for touches on itself and for clicks on every step button.
 */
public class BranchCertSlidingDrawer extends LinearLayout
implements SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerScrollListener, View.OnTouchListener, View.OnClickListener{
	/**
	 * Two-digit expiry years for the card spinner, filled in by the constructor. The array is
	 * static, so every instance shares it and each new instance refills it.
	 */
	private final static String[] year = new String[10];
	private final static String [] month = new String[]{"01","02","03","04","05","06","07","08","09","10","11","12"};
	
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	
	/**
	 * Possible values of a payment method's cpm_id. mSelectPayMathodCpmid is compared with these
	 * to choose the order and payment flow, both on submit and when the add-order reply arrives.
	 */
	private final static int METHOD_PAYNOW = 1;
	private final static int METHOD_PAYPAL = 2;
	private final static int METHOD_ALIPAY = 3;
	private final static int METHOD_ATM = 4;
	
    private final static int METHOD_HOME = 5;
    private final static int METHOD_CUSTOM = 6;
    
	private String clientId="";
	private boolean isForceLogin=false;
	private boolean isConfirmLogin = true;
	private final String url = "https://openapi.baidu.com/rest/2.0/passport/users/getInfo";
	private final String logoutUrl = "https://openapi.baidu.com/rest/2.0/passport/auth/expireSession";	
	
	private CommodityActivity.IRefreshWeiboCallback mCallback;
	
	/**
	 * Rows shown by OrderAdapter. The order-list reply clears and refills this same list in place
	 * and then calls notifyDataSetChanged, so the adapter must keep reading it by reference rather
	 * than holding a copy.
	 */
	private ArrayList<BranchOrderObject> mContentList = new ArrayList<BranchOrderObject>();
	
	CustomSlidingDrawer mSlidingDrawer;
	RelativeLayout mSlidingHandle;
	WMIDObject mWmidObject = new WMIDObject();
	
	private ProgressBar mProgressBar;
	
	private RelativeLayout mOrderLayout;
	
	
	//訂單
	TextView mCert_Count;
	
	//User info
	RelativeLayout mOrderlayout1;
	/**
	 * Step panels switched by visibility. mOrderlayout1 is the cart step, mOrderlayout2 the step
	 * where user info and pay methods are loaded, mOrderlayout4 follows a home, ATM or custom
	 * order, mOrderlayout5 follows a PAYNOW order and mOrderlayout6 shows a trade result.
	 */
	RelativeLayout mOrderlayout2;
	RelativeLayout mOrderlayout4;
	RelativeLayout mOrderlayout5;
	RelativeLayout mOrderlayout6;
	
	TextView mMathodText;
	Button mMathodSpiner;
	
	//訂單確認
	Button mOrderClick1;
	ListView mOrderList;
	
	//填資料
	TextView mSelectPayMathod;
	EditText mCert_Name;
	EditText mCert_Phone;
	EditText mCert_Email;
	EditText mCert_Address;
	EditText mCert_Memo;	
	
	Button mPre;
	Button mSend;
	Button mClear;
	
	Button mPayCardPre;
	Button mPayCardNext;

	Button mPayMathodPre;
	Button mPayMathodNext;
	
	//刷卡資料
	EditText mCredit_Card_Name;
	EditText mCredit_Card_Number;
	EditText mCredit_Card_CVS;

	TextView mCredit_Total_Price;
	
	LinearLayout mPaynowNumberLayout;
	
	ImageView mCvsImg;
	
	ImageView mArrow;
	
	TextView mCert_message;

	/**
	 * Pay-method list inside the layout, fed by mPayAdapter. The same adapter also feeds the list
	 * in the chooser dialog that mInfoHandler builds.
	 */
	MyListView mPayMethods;

	
	/**刷卡**/
    private Spinner mMonth;
	private Spinner mYear;
	
	// Trade Info
    TextView mCredit_Card_Trade_Status;
    TextView mCredit_Card_Success_Order;
    TextView mCredit_Card_Success_Price;
	RelativeLayout mTradeInfoLayout;
	TextView mCredit_Err_Msg;
    TextView mCredit_Cert_Msg;
    Button mCredit_Pay_Done;
	
	/**
	 * Progress dialog for pending order and payment requests. The reply handlers dismiss it only
	 * while it is showing, and several click paths replace it with a new ProgressDialog.show
	 * instance.
	 */
	private ProgressDialog payDialog;
	/**
	 * Dialog reused for the pay-method chooser. mInfoHandler gives it a freshly inflated list view
	 * each time the select button is pressed.
	 */
	private Dialog mSelectDialog;
	
	Activity mActivity;
	PayMethodAdapter mPayAdapter;
	
	
	Button mOK;
	/**
	 * Footer of the order list. It holds the shipping hint, shipping, goods total and grand total
	 * views that the freight and order-list replies fill in.
	 */
	LinearLayout bottomView;
    
	TextView mShipping_Hint;
    TextView mShipping;
    TextView mOrder_Total;
    TextView mTotal;
	
	
	/**未登入**/
	TextView mOrderMsgTextView;
	RelativeLayout mNoOrderLayout;
	
	
	OrderAdapter adapter;
	private ArrayAdapter<String> yearAdapter;
	private ArrayAdapter<String> monthAdapter;
	/**
	 * Arrow rotations started by the drawer open and close callbacks.
	 */
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	
	Context mContext;
	/**
	 * Open flag set by onDrawerOpened and onDrawerClosed; onTouch returns it to decide whether to
	 * consume touches.
	 */
	boolean isOpen = false;

	/**
	 * Inflates the layout, then binds views and listeners and sets up the spinners, the list
	 * footer and the arrow animations. Last of all it queues the system pay-method request, so
	 * that request goes out as soon as the view is built.
	 */
	public BranchCertSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);		
		mContext = context;
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_branch_shopping_cert, this, true);
        
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        
        // Entry i is (current year + i) mod 1000, zero-padded to two digits. For example, a year
        // whose value mod 1000 is 25 gives "25" at index 0 and "34" at index 9.
        for(int i=0; i<year.length; i++){
        	year[i] = String.format("%02d", (cal.get(Calendar.YEAR)+i)%1000);
        }
        
		mSlidingDrawer = (CustomSlidingDrawer)findViewById(R.id.SlidingDrawer);
		mProgressBar = (ProgressBar)findViewById(R.id.wait_progress);
		mOrderLayout = (RelativeLayout)findViewById(R.id.order_list);
		
        mSlidingDrawer.setOnDrawerOpenListener(this);
        mSlidingDrawer.setOnDrawerCloseListener(this);
        mSlidingDrawer.setOnDrawerScrollListener(this);
        
        mSlidingHandle = (RelativeLayout) findViewById(R.id.handle);
        mCert_Count = (TextView)findViewById(R.id.cert_count);
       
        // mCreditHint is declared near the end of the class. The card-trade reply shows it and the
        // PayPal result hides it.
        mCreditHint = (TextView)findViewById(R.id.textview_3);
        
        mOrderlayout1 = (RelativeLayout)findViewById(R.id.order_layout1);
        mOrderlayout2 = (RelativeLayout)findViewById(R.id.order_layout2);
	

        mOrderlayout4 = (RelativeLayout)findViewById(R.id.order_layout4);
        mOrderlayout5 = (RelativeLayout)findViewById(R.id.order_layout5);
        mOrderlayout6 = (RelativeLayout)findViewById(R.id.order_layout6);
              
        mMathodText = (TextView)findViewById(R.id.pay_mathod);
        mMathodSpiner = (Button)findViewById(R.id.btn_select_pay_mathod);
        
        mOrderClick1 = (Button)findViewById(R.id.order_step_one_click);
        mOrderList = (ListView)findViewById(R.id.orderlistView);
        
        mSelectPayMathod = (TextView)findViewById(R.id.select_pay_mathod);
        mCert_Name = (EditText)findViewById(R.id.mall_cert_editText1);
        mCert_Phone = (EditText)findViewById(R.id.mall_cert_editText2);
        mCert_Email = (EditText)findViewById(R.id.mall_cert_editText3);
        mCert_Address = (EditText)findViewById(R.id.mall_cert_editText4);
        mCert_Memo = (EditText)findViewById(R.id.mall_cert_editText5);
                
        mPre = (Button)findViewById(R.id.mall_step2_pre);
        mSend = (Button)findViewById(R.id.mall_step2_ok);
        mClear = (Button)findViewById(R.id.mall_clear_data_button);
       
        mPayCardPre = (Button)findViewById(R.id.mall_credit_card_pre);
        mPayCardNext = (Button)findViewById(R.id.mall_credit_card_next);
        
        mPayMathodPre = (Button)findViewById(R.id.mall_pay_mathod_pre);
        mPayMathodNext = (Button)findViewById(R.id.mall_pay_mathod_next);
        
        mCredit_Card_Name = (EditText)findViewById(R.id.view_shopping_cert_credit_card_name);
        mCredit_Card_Number = (EditText)findViewById(R.id.view_shopping_cert_credit_card_number);
        mCredit_Card_CVS = (EditText)findViewById(R.id.view_shopping_cert_credit_card_cvs);
        mCredit_Total_Price = (TextView)findViewById(R.id.view_shopping_cert_credit_card_sg_total);
        mPaynowNumberLayout =(LinearLayout)findViewById(R.id.credit_order_number_layout);
        mCvsImg = (ImageView)findViewById(R.id.view_shopping_cert_credit_card_cvs_img);
        mArrow = (ImageView)findViewById(R.id.cert_arrow);
        
        mCert_message = (TextView)findViewById(R.id.mall_order_info);
        
        mPayMethods = (MyListView)findViewById(R.id.pay_mathod_list);
        
        
        
        
        //信用卡
        mMonth = (Spinner)findViewById(R.id.spinner1);
        mYear = (Spinner)findViewById(R.id.spinner2);
		
		// Trade Info
		mCredit_Card_Trade_Status = (TextView)findViewById(R.id.credit_status);
		mCredit_Card_Success_Order= (TextView)findViewById(R.id.credit_order_no);
		mCredit_Card_Success_Price= (TextView)findViewById(R.id.credit_order_price);
		mTradeInfoLayout = (RelativeLayout)findViewById(R.id.trade_info_layout);
		
		mCredit_Err_Msg= (TextView)findViewById(R.id.credit_err_msg);
		mCredit_Cert_Msg= (TextView)findViewById(R.id.cert_info_msg);
		mCredit_Pay_Done = (Button)findViewById(R.id.mall_credit_done);
		
        // Created here so that handlers can call isShowing on a non-null dialog even before any
        // payment has started.
        payDialog = new ProgressDialog(mContext);
        mSelectDialog=new Dialog(mContext, R.style.CustomDialogTheme);
        mPayAdapter = new PayMethodAdapter(mContext);
        mPayMethods.setAdapter(mPayAdapter);
        mPayMethods.setDivider(null);
        
        mOK = (Button)findViewById(R.id.mall_step3_ok);
        
        mOK.setOnClickListener(this);
        mCvsImg.setOnClickListener(this);
        mClear.setOnClickListener(this);
        mPre.setOnClickListener(this);
        mSend.setOnClickListener(this);
        mCredit_Pay_Done.setOnClickListener(this);
        mOrderClick1.setOnClickListener(this);
        
        mMathodSpiner.setOnClickListener(this);
        
        mPayMathodPre.setOnClickListener(this);
        mPayMathodNext.setOnClickListener(this);
        
        mPayCardPre.setOnClickListener(this);
        mPayCardNext.setOnClickListener(this);
        
        
        
        // Touches on this view go to onTouch, which consumes them only while the drawer is open.
        setOnTouchListener(this);
                    
        // A layout flag of "1" locks the contact fields. They cannot be edited and the clear
        // button is hidden, so the order sends only the values loaded from the user-info reply.
        if(Utility.getAPPLayoutData().app_shocpar3_lock.equals("1")){
        	mCert_Name.setEnabled(false);
        	mCert_Phone.setEnabled(false);
        	mCert_Email.setEnabled(false);
        	mCert_Address.setEnabled(false);
        	mClear.setVisibility(View.INVISIBLE);
        }
        
        
        // The footer is inflated without a parent. It is therefore measured by hand below before
        // it becomes a non-selectable footer of the order list.
        bottomView = (LinearLayout)inflater.inflate(R.layout.view_cert_bottom, null);
        
        mShipping_Hint= (TextView)bottomView.findViewById(R.id.view_cert_bottom_shipping_hinet);
        
        mShipping = (TextView)bottomView.findViewById(R.id.view_cert_bottom_shipping);
        mOrder_Total = (TextView)bottomView.findViewById(R.id.view_cert_bottom_order);
        mTotal = (TextView)bottomView.findViewById(R.id.view_cert_bottom_total);
        
        // Without this measure pass the detached footer would have no size when the list first
        // lays it out.
        measureView(bottomView);
        bottomView.setPadding(0, 0, 0, 0);
        bottomView.invalidate();
        mOrderList.addFooterView(bottomView, null, false);
        adapter = new OrderAdapter(context);
        
        mOrderList.setAdapter(adapter);
        
        yearAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, year);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mYear.setAdapter(yearAdapter);
        
        // Spinner also reports its initial selection once it is laid out. So CARD_YEAR normally
        // holds the first year before the user picks one, rather than staying empty.
        mYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0,
                    View arg1, int arg2, long arg3) {
                        CARD_YEAR = year[arg2];
            } 
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
            });
              
        monthAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, month);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMonth.setAdapter(monthAdapter);
        
        // The spinner position indexes month directly, so position 0 gives "01" and position 11
        // gives "12".
        mMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0,
                    View arg1, int arg2, long arg3) {
                        CARD_MONTH = month[arg2];
        } 
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
            });
        
        
        mOrderMsgTextView = (TextView)findViewById(R.id.order_msg);
        mNoOrderLayout=(RelativeLayout)findViewById(R.id.blank_layout);

		// Rotates the arrow about its centre from 0 to -180 degrees over 250 ms when the drawer
		// opens. reverseAnimation turns it back over 200 ms when it closes.
		animation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF
				, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);//圖片停留在旋轉後的最後的位置,不再轉回原狀
		
		reverseAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF
				, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);//圖片停留在旋轉後的最後的位置,不再轉回原狀
		
		
		// Requested once per instance. Each reply appends to mSystemPayMathodList.
		BranchGetSystemPayEvent systemPay = new BranchGetSystemPayEvent(mContext);
		systemPay.setHandler(mHandler);
		ConnectionService.getInstance().addAction(systemPay);
	}

	/**
	 * Text set from outside through setCertMessage. It is shown after an order or trade in place
	 * of the server's own message text.
	 */
	private String mCart_Message="";
	
	
	public void setRefeshCallback(CommodityActivity.IRefreshWeiboCallback callback) {
		mCallback=callback;
	}
	
	
	public void clearDrawer(){
		mCert_Count.setText("");
	}
	
	/**
	 * Count "3" shows " (3)" with a leading space, unlike the "(3)" written by the count and
	 * order-list replies.
	 */
	public void updateCertCount(String count){
		mCert_Count.setText(" ("+count+")");
	}
	
	public void clearWmid(){
		mWmidObject.clear();
	}
	/**
	 * Identifiers passed into the order, freight, count, user-info and add-order requests. All
	 * three are set together by setCID.
	 */
	String CID = "";
	String MOID = "";
	String APID = "";
	
	/**系統付款狀態**/
	int mSelectPayMathodIndex =-1;
	/**
	 * mSelectPayMathodIndex holds the chosen method's cpmc_id and mSelectPayMathodCpmid its
	 * cpm_id. Both stay -1 until a pay-method row is tapped. The cpm id chooses the flow, and the
	 * add-order success reply resets both to -1.
	 */
	int mSelectPayMathodCpmid =-1;
	
	/**
	 * Call this before opening the drawer. The order, freight and count fetches check isReady_CID,
	 * and only this method sets it. Note the argument order: moid, apid, cid.
	 */
	public void setCID(String moid,String apid,String cid){
		CID = cid;
		APID = apid;
		MOID = moid;
		isReady_CID =true;
	}
	
	/**
	 * is_cash flag of the chosen method, default "0". Only the PAYNOW and HOME branches of the
	 * pay-method next button send it with the order.
	 */
	String mIsCash = "0";
	/**
	 * mCertMsg keeps the cart message for the PayPal result screen. mCPMC_ID is not written
	 * anywhere in this class.
	 */
	String mCertMsg = "";
	String mCPMC_ID ="";
	
	/**
	 * mSystemPayMathodList receives an entry for each <list> in each system-pay reply.
	 * mPayMathodList holds the branch methods that PayMethodAdapter shows and is rebuilt on each
	 * pay-method reply.
	 */
	List<SystemPayMathodObject> mSystemPayMathodList= new ArrayList<SystemPayMathodObject>();
	List<BranchPayMathodObject> mPayMathodList = new ArrayList<BranchPayMathodObject>();
	
	public void setCertMessage(String message){
		mCart_Message = message;
	}
	

	
	/**
	 * Static, so the last formatted freight and free-shipping threshold are shared by every drawer
	 * instance. mFree records whether free shipping applies.
	 */
	static String mFreightStr;
	static String mFreightStr2;
	static boolean mFree;
	/**
	 * SG_TOTAL is the grand total as text. It is goods plus shipping after an order-list reply, or
	 * the server's TotalPrice after a cash-info reply. It is sent with orders and card trades and
	 * parsed with Float and Double, so it must stay numeric text.
	 */
	String SG_TOTAL = "0";
	String SG_SHIP = "0";
	/**
	 * Guard for the CID-based requests; false until setCID runs.
	 */
	boolean isReady_CID = false;
	
	/**
	 * Order and payment values from the add-order and cash-info replies, all passed into the card
	 * trade request. TICKETCOUNT starts as null; the others start empty.
	 */
	String OID ="";
	String WEBNO ="";
	String ORDERNO ="";
	String ORDERINFO ="";
	String ECPLATFORM = "";
	String PASSCODE = "";
	String TICKETCOUNT = null;
	/**
	 * Expiry month and year set by the spinners and joined as month "/" year into the card string.
	 */
	String CARD_YEAR = "";
	String CARD_MONTH = "";
	String TRADE_PASSCODE = "";
	
	/**
	 * Shows the pay-method chooser. On each message it inflates a fresh dialog view, points that
	 * view's list at the shared mPayAdapter and shows mSelectDialog. Tapping a row in
	 * PayMethodAdapter records the choice and dismisses the dialog.
	 */
	Handler mInfoHandler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.view_branch_dialog, null);
			ListView listState=(ListView) view.findViewById(R.id.branch_list);
			listState.setAdapter(mPayAdapter);
			
			if(view!=null){
				mSelectDialog.setContentView(view);
				mSelectDialog.show();
			}
		}
	};
	
	/**
	 * Receives each reply and branches on the event class name returned by getClassName. A branch
	 * parses the reply, updates the shared fields and views, and may queue the next request with
	 * this same handler, which is how the order and PayPal chains advance.
	 */
	EventHandler mHandler=new EventHandler(){

		@Override
		public void dispatchMessage(Message msg) {
			// After a PayPal order is added, the order list is reloaded. With the login switch on,
			// this happens only when a user account exists and CID is ready, using the user's
			// card_num. Otherwise the anonymous order and the freight are fetched.
			if (getClassName(msg).equals(AddPaypalOrderEvent.class.getName())) {
				if(payDialog.isShowing())
					payDialog.dismiss();
				
				if(Utility.getLoginSwitch()){
					if (LCRMUtility.getUserAccount(mContext)!=null&&isReady_CID) {
						GetBranchOrderEvent mGetOrderEvent = new GetBranchOrderEvent(mContext, Utility.getAID(),CID,Utility.getWMID(),LCRMUtility.getUserAccount(mContext).card_num);
						mGetOrderEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mGetOrderEvent);
					}
				}else{
					if (isReady_CID) {
						GetBranchOrderEvent mGetOrderEvent = new GetBranchOrderEvent(mContext, Utility.getAID(),CID, Utility.getWMID(), null);
						mGetOrderEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mGetOrderEvent);
						
						GetBranchFreightEvent mIsFreeEvent = new GetBranchFreightEvent(mContext, Utility.getAID(), CID);
						mIsFreeEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mIsFreeEvent);
					}
				}
			}else if(getClassName(msg).equals(BranchDelCartEvent.class.getName())){
				// After a cart line is deleted, the order list is re-fetched so the rows and the
				// count show the removal. The logged-in path here does not check isReady_CID.
				if(Utility.getLoginSwitch()){
					if (LCRMUtility.getUserAccount(mContext)!=null) {
						GetBranchOrderEvent mGetOrderEvent = new GetBranchOrderEvent(mContext, Utility.getAID(),CID,Utility.getWMID(),LCRMUtility.getUserAccount(mContext).card_num);
						mGetOrderEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mGetOrderEvent);
					}
				}else{
					if (isReady_CID) {
						GetBranchOrderEvent mGetOrderEvent = new GetBranchOrderEvent(mContext, Utility.getAID(),CID, Utility.getWMID(), null);
						mGetOrderEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mGetOrderEvent);
					}
				}
			}else if(getClassName(msg).equals(GetCertCountEvent.class.getName())){
				// Only a successful count reply is parsed. The first <count> element's text
				// becomes the handle label; for example, 4 shows "(4)".
				if(msg.what==ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Element root = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")))).getDocumentElement();
						
						NodeList counts= root.getElementsByTagName("count");
						if(counts.getLength()>0){
							Element contentElement = (Element) counts.item(0);
							mCert_Count.setText("("+contentElement.getFirstChild().getNodeValue()+")");
						}
						
					} catch (SAXException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
					}
				}
				
			}else if(getClassName(msg).equals(GetBranchFreightEvent.class.getName())){
				// is_free sets mFree; any value other than "0" means true. fixed_freight gives the
				// shipping fee and the hint text. total_amount gives the free-shipping threshold
				// and is read only when mFree is set.
				if(msg.what==ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Element root = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")))).getDocumentElement();						
						
						
						NodeList is_free= root.getElementsByTagName("is_free");
						if(is_free.getLength()>0){
							Element contentElement = (Element) is_free.item(0);
							mFree = !contentElement.getFirstChild().getNodeValue().equals("0");
						}
						
						NodeList fixed_freight= root.getElementsByTagName("fixed_freight");
						String mShippingHint ="";
						if(fixed_freight.getLength()>0){
							Element contentElement = (Element) fixed_freight.item(0);
							float freight = Float.parseFloat(contentElement.getFirstChild().getNodeValue());
							// Taiwan shows whole units: "#" turns 60.4 into "60". Elsewhere "#.##"
							// turns 60.456 into "60.46".
							if(Utility.isTaiwan()){
								DecimalFormat formatter = new DecimalFormat("#");
								mFreightStr = formatter.format(Float.parseFloat(contentElement.getFirstChild().getNodeValue()));
							}else{
								DecimalFormat formatter = new DecimalFormat("#.##");
								mFreightStr = formatter.format(Float.parseFloat(contentElement.getFirstChild().getNodeValue()));
							}
							
							
							mShippingHint = String.format(getResources().getString(R.string.trade_shipping), mFreightStr);
							
						}
						
						NodeList total_amount= root.getElementsByTagName("total_amount");
						// Free-shipping threshold. It stays 0 when total_amount is absent, so with
						// mFree set any positive SG_TOTAL then ships free.
						float condition = 0;
						if(total_amount.getLength()>0&&mFree){
							Element contentElement = (Element) total_amount.item(0);
							condition = Float.parseFloat(contentElement.getFirstChild().getNodeValue());
							
							if(Utility.isTaiwan()){
								DecimalFormat formatter = new DecimalFormat("#");
								mFreightStr2 = formatter.format(Float.parseFloat(contentElement.getFirstChild().getNodeValue()));
							}else{
								DecimalFormat formatter = new DecimalFormat("#.##");
								mFreightStr2 = formatter.format(Float.parseFloat(contentElement.getFirstChild().getNodeValue()));
							}
							
							
							mShippingHint += String.format(getResources().getString(R.string.trade_shipping_free), mFreightStr2);
						}
						mShipping_Hint.setText(mShippingHint);
						
						// With SG_TOTAL "1200", a threshold of 1000 and mFree true, shipping shows
						// "0"; with SG_TOTAL "800" it shows the fixed freight. SG_TOTAL is read
						// when this reply is handled, so it reflects the last order-list or
						// cash-info reply seen so far.
						if(Float.parseFloat(SG_TOTAL)>condition&&mFree){
							mShipping.setText("0");
						}else{
							if(Utility.isTaiwan()){
								// Taiwan strips ".00" and ".0" from the formatted freight.
								// Elsewhere the freight is reformatted to two decimals, so "60.5"
								// becomes "60.50".
								mShipping.setText(String.valueOf(mFreightStr).replace(".00", "").replace(".0", ""));
							}else{
								DecimalFormat myformat = new DecimalFormat("0.00");
								mShipping.setText(myformat.format(Float.parseFloat(mFreightStr)));
							}
						    
						    
						}
					} catch (SAXException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
					}
				}
				
			}else if (getClassName(msg).equals(GetBranchOrderEvent.class.getName())) {
				// The order-list reply is handled whatever msg.what is. Before parsing, it empties
				// the rows, hides the progress bar and shows the cart step, undoing what
				// onDrawerOpened set up.
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				
				mContentList.clear();
				mNoOrderLayout.setVisibility(View.GONE);
				mOrderlayout1.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mOrderLayout.setVisibility(View.VISIBLE);
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element root = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")))).getDocumentElement();
					
					// A non-empty <message> shows the no-order panel with that text. In either
					// case steps 1 and 2 are hidden, although a later sg_total element shows step
					// 1 again.
					NodeList messages= root.getElementsByTagName("message");
					if(messages.getLength()>0){
						Element contentElement = (Element) messages.item(0);
						if(contentElement.getFirstChild()!=null){
							mOrderMsgTextView.setText(contentElement.getFirstChild().getNodeValue());
							BelleRoLog.e("messages: "+contentElement.getFirstChild().getNodeValue());
							mNoOrderLayout.setVisibility(View.VISIBLE);
						}else{
							mNoOrderLayout.setVisibility(View.GONE);
						}
						mOrderlayout1.setVisibility(View.GONE);
						mOrderlayout2.setVisibility(View.GONE);
					}
					
					NodeList nodes= root.getElementsByTagName("list");
					// Each <list> becomes one BranchOrderObject, and its <cpgs> children become
					// spec lines. Each cpgs must hold cpgs_id, cpgs_name, ccst_id and ccst_name
					// with text, or the read fails.
					for(int i=0; i<nodes.getLength(); i++){
						Element contentElement = (Element) nodes.item(i);
						BranchOrderObject contentObject = new BranchOrderObject();
						
						contentObject.setData(contentElement.getChildNodes());
						
						NodeList cpgs= contentElement.getElementsByTagName("cpgs");
						if(cpgs.getLength()>0){
							for(int j=0; j<cpgs.getLength(); j++){
								BrachOrderSpecObject spec = new BrachOrderSpecObject();
								spec.cpgs_id = ((Element) cpgs.item(j)).getElementsByTagName("cpgs_id").item(0).getFirstChild().getNodeValue();
								spec.cpgs_name = ((Element) cpgs.item(j)).getElementsByTagName("cpgs_name").item(0).getFirstChild().getNodeValue();
								spec.ccst_id = ((Element) cpgs.item(j)).getElementsByTagName("ccst_id").item(0).getFirstChild().getNodeValue();
								spec.ccst_name = ((Element) cpgs.item(j)).getElementsByTagName("ccst_name").item(0).getFirstChild().getNodeValue();	
								
								contentObject.specList.add(spec);
							}
						}
						
						mContentList.add(contentObject);
					}
					
					// The label uses the number of <list> elements, so an empty cart gives "(0)".
					mCert_Count.setText("("+nodes.getLength()+")");
					
					// SG_SHIP is read before sg_total because it feeds the grand total below. When
					// sg_shipping is absent, SG_SHIP keeps its earlier value.
					NodeList sg_ship = root.getElementsByTagName("sg_shipping");
					if(sg_ship.getLength()>0){
						Element contentElement = (Element) sg_ship.item(0);

						SG_SHIP = contentElement.getFirstChild().getNodeValue();
						if(Utility.isTaiwan()){
							mShipping.setText(contentElement.getFirstChild().getNodeValue().replace(".00", "").replace(".0", ""));
						}else{
							mShipping.setText(contentElement.getFirstChild().getNodeValue());
						}
						
					}
					
					
					
					NodeList sg_total = root.getElementsByTagName("sg_total");
					if(sg_total.getLength()>0){
						Element contentElement = (Element) sg_total.item(0);
						SG_TOTAL = contentElement.getFirstChild().getNodeValue();
						
						mNoOrderLayout.setVisibility(View.GONE);
						mOrderlayout1.setVisibility(View.VISIBLE);
						mOrderlayout2.setVisibility(View.GONE);
						DecimalFormat myformat = new DecimalFormat("0.00");
						// sg_total 100 with sg_shipping 60 gives "160.00", shortened to "160" in
						// Taiwan. mOrder_Total shows the raw goods total and mTotal shows this
						// sum.
						SG_TOTAL = myformat.format(Float.parseFloat(SG_TOTAL)+Float.parseFloat(SG_SHIP));
						if(Utility.isTaiwan()){
							SG_TOTAL = SG_TOTAL.replace(".00", "").replace(".0", "");
						}
						mOrder_Total.setText(contentElement.getFirstChild().getNodeValue());
						mTotal.setText(SG_TOTAL);
					}
					
					adapter.notifyDataSetChanged();
					
		            // Reports the cart screen as view "EC-Step2".
		            Tracker easyTracker = EasyTracker.getInstance(mContext);
	                easyTracker.set("&cd", "EC-Step2");
	                easyTracker.send(MapBuilder.createAppView().build());
					
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
			}else if(getClassName(msg).equals(BranchGetUserInfoEvent.class.getName())){
				// The reply must contain a get_content_shopcar3_order_user_info element. Only
				// parser, I/O and configuration exceptions are caught here.
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element root = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")))).getDocumentElement();
					
					NodeList nodes= root.getElementsByTagName("get_content_shopcar3_order_user_info");
					
					Element contentElement = (Element) nodes.item(0);
					
					OrderDataObject orderDataObject = new OrderDataObject();
					orderDataObject.setData(contentElement.getChildNodes());
					mCert_Name.setText(orderDataObject.name);
					mCert_Phone.setText(orderDataObject.tel);
					
					// The literal text "null" marks an empty value, so email, address and memo
					// keep their current text in that case. Name and phone are set from the reply
					// every time.
					if(!orderDataObject.email.equals("null")){
						mCert_Email.setText(orderDataObject.email);
					}
					
					if(!orderDataObject.address.equals("null")){
						mCert_Address.setText(orderDataObject.address);
					}
					
					if(!orderDataObject.memo.equals("null")){
						mCert_Memo.setText(orderDataObject.memo);
					}
					
					
					
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
			}else if(getClassName(msg).equals(BranchGetPayMathodEvent.class.getName()))
			{
				// Rebuilt from scratch on each reply, so repeated step-one clicks do not duplicate
				// methods.
				if(!mPayMathodList.isEmpty())
				{
					mPayMathodList.clear();
				}
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element root = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")))).getDocumentElement();
					
					NodeList nodes= root.getElementsByTagName("list");
					
					for(int i=0; i<nodes.getLength(); i++){
						Element contentElement = (Element) nodes.item(i);
						BranchPayMathodObject contentObject = new BranchPayMathodObject();
						contentObject.setData(contentElement.getChildNodes());
						mPayMathodList.add(contentObject);
					}
					
					// Resets the shown method text to the default prompt. The stored selection
					// fields are not changed here.
					mMathodText.setText(mContext.getResources().getString(R.string.shop2_pay_default));
					
					mPayAdapter.notifyDataSetChanged();
					
	                // Reports the pay-method screen as view "EC-Step3".
	                Tracker easyTracker = EasyTracker.getInstance(mContext);
	                easyTracker.set("&cd", "EC-Step3");
	                easyTracker.send(MapBuilder.createAppView().build());
					
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
			}
			else if(getClassName(msg).equals(BranchGetSystemPayEvent.class.getName())){
				// System pay methods are appended without clearing first, one entry per <list> in
				// the reply.
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element root = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")))).getDocumentElement();
					
					NodeList nodes= root.getElementsByTagName("list");
					
					BelleRoLog.e("in: ");
					if(nodes.getLength()>0)
					{
						for(int i=0; i<nodes.getLength(); i++){
							Element contentElement = (Element) nodes.item(i);
							SystemPayMathodObject contentObject = new SystemPayMathodObject();
							contentObject.setSystemPayMathod(contentElement.getChildNodes());
							mSystemPayMathodList.add(contentObject);
						}
					}
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
			}else if(getClassName(msg).equals(GetPaypalMsgEvent.class.getName())){
				// Only whether <message> is present matters. The text shown is mCart_Message,
				// which is also kept in mCertMsg for the PayPal result screen.
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element root = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")))).getDocumentElement();
					
					NodeList message= root.getElementsByTagName("message");
					
					BelleRoLog.e("in: ");
					if(message.getLength()>0)
					{
						Element contentElement = (Element) message.item(0);
						BelleRoLog.e("message: "+contentElement.getFirstChild().getNodeValue());
						mCert_message.setText(mCart_Message);
						mCertMsg = mCart_Message;
					}
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
			}else if (getClassName(msg).equals(BranchAddOrderOverEvent.class.getName())) {
				// On success, OID and ORDERNO are cleared first so that values from an earlier
				// order do not carry over when this reply lacks them.
				if(msg.what==ConnectionEvent.SUCCESS){
					OID = "";
					ORDERNO = "";
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Element root = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")))).getDocumentElement();
						
						NodeList message= root.getElementsByTagName("message");
						
						BelleRoLog.e("BranchAddOrderOverEvent in: ");
						if(message.getLength()>0)
						{
							Element contentElement = (Element) message.item(0);
							BelleRoLog.e("message: "+contentElement.getFirstChild().getNodeValue());
							mCert_message.setText(mCart_Message);
							
						}
						NodeList oid = root.getElementsByTagName("oid");
						if(oid.getLength()>0)
						{
							Element contentElement = (Element) oid.item(0);
							BelleRoLog.e("oid: "+contentElement.getFirstChild().getNodeValue());
							OID= contentElement.getFirstChild().getNodeValue();
						}
						
						NodeList orderno = root.getElementsByTagName("order_number");
						if(orderno.getLength()>0)
						{
							Element contentElement = (Element) orderno.item(0);
							BelleRoLog.e("orderno: "+contentElement.getFirstChild().getNodeValue());
							ORDERNO= contentElement.getFirstChild().getNodeValue();
						}
						
						
						// The chosen cpm id decides the next step. Home, ATM and custom show
						// mOrderlayout4. PayPal reports the stored PayPal result for OID. PAYNOW
						// shows mOrderlayout5 and requests cash info with MOID, APID, ORDERNO and
						// the cpmc id. Other ids take no step here.
						if(mSelectPayMathodCpmid ==METHOD_HOME||mSelectPayMathodCpmid ==METHOD_ATM||mSelectPayMathodCpmid==METHOD_CUSTOM)
	            		{
	            			mOrderlayout2.setVisibility(View.GONE);
	            			mOrderlayout4.setVisibility(View.VISIBLE);
	            		}
						else if(mSelectPayMathodCpmid==METHOD_PAYPAL)
	            		{
	            			BranchReturnPayResultEcent rusult = new BranchReturnPayResultEcent(mContext,OID,paypalResult);
	            			rusult.setHandler(mHandler);
	            			ConnectionService.getInstance().addAction(rusult);
	            		}
						else if(mSelectPayMathodCpmid==METHOD_PAYNOW)
						{
							mOrderlayout2.setVisibility(View.GONE);
							mOrderlayout5.setVisibility(View.VISIBLE);
							
							BranchGetCashInfoEvent mCashInfoEvent = new BranchGetCashInfoEvent(mContext,MOID,APID,ORDERNO,Integer.toString(mSelectPayMathodIndex));
							mCashInfoEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mCashInfoEvent);
						}
						
						// Reset after branching, so the next order needs a fresh method choice.
						// The PayPal chain relies on the cpm id still being set when this reply
						// arrives.
						mSelectPayMathodCpmid = -1;
						mSelectPayMathodIndex = -1;
						
						// Records a transaction with ORDERNO as its id and SG_TOTAL as revenue,
						// then the "EC-Step4" view. Double.parseDouble needs SG_TOTAL to be
						// numeric text.
						EasyTracker easyTracker = EasyTracker.getInstance(mContext);
                        easyTracker.send(MapBuilder.createTransaction(ORDERNO,
                                "Appmaker Store",  // (String) Affiliation
                                Double.parseDouble(SG_TOTAL),                   // (Double) Order revenue
                                0.0,                                          // (Double) Tax
                                0.0,                                          // (Double) Shipping
                                "TWD").build());                         // (String) Currency code


                        easyTracker.set("&cd", "EC-Step4");
                        easyTracker.send(MapBuilder.createAppView().build());
						
						if(payDialog.isShowing())
							payDialog.dismiss();
						BelleRoLog.d("HIDE");
						
					} catch (SAXException e1) {
						if(payDialog.isShowing())
							payDialog.dismiss();
						e1.printStackTrace();
					} catch (IOException e1) {
						if(payDialog.isShowing())
							payDialog.dismiss();
						e1.printStackTrace();
					} catch (ParserConfigurationException e1) {
						if(payDialog.isShowing())
							payDialog.dismiss();
						e1.printStackTrace();
					}
				}else{
        			// A failed add-order reply still moves to mOrderlayout4, closes the progress
        			// dialog and shows the card-acceptance toast.
        			mOrderlayout2.setVisibility(View.GONE);
        			mOrderlayout4.setVisibility(View.VISIBLE);
        			if(payDialog.isShowing())
						payDialog.dismiss();
        			Toast.makeText(mContext, getResources().getString(R.string.acceptable_credit_card), Toast.LENGTH_SHORT).show();
				}
				
			}else if(getClassName(msg).equals(BranchGetCashInfoEvent.class.getName())){
				// Cash-info reply for PAYNOW. Each tag is copied into its field only when it is
				// present with text, so absent tags leave the previous values. These fields then
				// feed the card trade request.
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element root = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")))).getDocumentElement();
					
					NodeList webno = root.getElementsByTagName("WebNo");
					if(webno.getLength()>0)
					{
						Element contentElement = (Element) webno.item(0);
						if(contentElement.getFirstChild()!=null)
						{
							BelleRoLog.e("WebNo: "+contentElement.getFirstChild().getNodeValue());
							WEBNO = contentElement.getFirstChild().getNodeValue();
						}
					}
					
					NodeList orderno = root.getElementsByTagName("OrderNo");
					if(orderno.getLength()>0)
					{
						Element contentElement = (Element) orderno.item(0);
						if(contentElement.getFirstChild()!=null)
						{
							BelleRoLog.e("OrderNo: "+contentElement.getFirstChild().getNodeValue());
							ORDERNO = contentElement.getFirstChild().getNodeValue();
						}
					}
					
					NodeList ecplatform = root.getElementsByTagName("ECPlatform");
					if(ecplatform.getLength()>0)
					{
						Element contentElement = (Element) ecplatform.item(0);
						if(contentElement.getFirstChild()!=null)
						{
							BelleRoLog.e("ECPlatform: "+contentElement.getFirstChild().getNodeValue());
							ECPLATFORM = contentElement.getFirstChild().getNodeValue();
						}
					}
					
					
					NodeList passcode = root.getElementsByTagName("PassCode");
					if(passcode.getLength()>0)
					{
						Element contentElement = (Element) passcode.item(0);
						if(contentElement.getFirstChild()!=null)
						{
							BelleRoLog.e("PassCode: "+contentElement.getFirstChild().getNodeValue());
							PASSCODE = contentElement.getFirstChild().getNodeValue();
						}
					}
					
					NodeList ticketCount = root.getElementsByTagName("TotalTickets");
					if(ticketCount.getLength()>0)
					{
						Element contentElement = (Element) ticketCount.item(0);
						if(contentElement.getFirstChild()!=null)
						{
							BelleRoLog.e("TICKETCOUNT: "+contentElement.getFirstChild().getNodeValue());
							TICKETCOUNT = contentElement.getFirstChild().getNodeValue();
						}
					}
					
					NodeList trade_pass = root.getElementsByTagName("Tranword");
					if(trade_pass.getLength()>0)
					{
						Element contentElement = (Element) trade_pass.item(0);
						if(contentElement.getFirstChild()!=null)
						{
							BelleRoLog.e("Tranword: "+contentElement.getFirstChild().getNodeValue());
							TRADE_PASSCODE = contentElement.getFirstChild().getNodeValue();
						}
					}
					
					NodeList totalprice = root.getElementsByTagName("TotalPrice");
					if(totalprice.getLength()>0)
					{
						Element contentElement = (Element) totalprice.item(0);
						if(contentElement.getFirstChild()!=null)
						{
							BelleRoLog.e("totalprice: "+contentElement.getFirstChild().getNodeValue());
							// TotalPrice replaces SG_TOTAL and is shown as the amount to pay, so
							// the card trade charges this figure.
							SG_TOTAL = contentElement.getFirstChild().getNodeValue();
							mCredit_Total_Price.setText(SG_TOTAL);
						}
					}
					
					NodeList orderinfo = root.getElementsByTagName("OrderInfo");
					if(orderinfo.getLength()>0)
					{
						
						
						// OrderInfo falls back to the trade_content string when it is one
						// character or less, or when reading it fails, for example because the
						// element is empty. A value of "x" becomes the default text.
						try{
							Element contentElement = (Element) orderinfo.item(0);
							BelleRoLog.e("OrderInfo: "+contentElement.getFirstChild().getNodeValue());
							ORDERINFO = contentElement.getFirstChild().getNodeValue();
							if(ORDERINFO.length()<=1)
							{
								ORDERINFO = mContext.getResources().getString(R.string.trade_content);
							}
						}catch(Exception e){
							ORDERINFO = mContext.getResources().getString(R.string.trade_content);
						}
					}
					
					
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
			}else if(getClassName(msg).equals(BranchCreditCardTradeEvent.class.getName()))
        	{
				// Any card trade reply hides the earlier steps, shows mOrderlayout6 and clears
				// both the contact fields and the card fields.
				mNoOrderLayout.setVisibility(View.GONE);
        		mOrderlayout1.setVisibility(View.GONE);
        		mOrderlayout2.setVisibility(View.GONE);
        		mOrderlayout4.setVisibility(View.GONE);
        		mOrderlayout5.setVisibility(View.GONE);
        		mOrderlayout6.setVisibility(View.VISIBLE);
        		
        		mCert_Name.setText("");
        		mCert_Phone.setText("");
        		mCert_Email.setText("");
        		mCert_Address.setText("");
        		mCert_Memo.setText("");
        		mCredit_Card_Name.setText("");
        		mCredit_Card_Number.setText("");
        		mCredit_Card_CVS.setText("");
        		mCreditHint.setVisibility(View.VISIBLE);
        		if(payDialog.isShowing())
					payDialog.dismiss();
        		
        		// On success, shows the BuySafeNo kept on the TradeObject singleton and SG_TOTAL
        		// as the paid amount.
        		if(msg.what==ConnectionEvent.SUCCESS)
				{
					mCredit_Card_Trade_Status.setText(mContext.getResources().getString(R.string.dialog_trade_success));
					mCredit_Card_Trade_Status.setTextColor(Color.BLACK);
					mCredit_Card_Success_Order.setText(TradeObject.getInstance().BuySafeNo);
					mCredit_Card_Success_Price.setText(SG_TOTAL);
					mPaynowNumberLayout.setVisibility(View.VISIBLE);
					mTradeInfoLayout.setVisibility(View.VISIBLE);
					mCredit_Err_Msg.setVisibility(View.GONE);
					mCredit_Cert_Msg.setText(mCart_Message);

				}
				else
				{
					String errMsg;
					mCredit_Card_Trade_Status.setTextSize(20);
					mCredit_Err_Msg.setVisibility(View.VISIBLE);
					mTradeInfoLayout.setVisibility(View.GONE);
					// msg.obj equal to ConnectionPostEvent.E402 is reported as a network error,
					// with no alert. Otherwise the error text is ErrorMessage when it is
					// non-empty, else ResponseMSG, and it is shown both inline and in an alert.
					if(msg.obj.equals(ConnectionPostEvent.E402))
					{
						mCredit_Card_Trade_Status.setText(mContext.getResources().getString(R.string.dialog_trade_faild));
						mCredit_Err_Msg.setText(mContext.getResources().getString(R.string.dialog_trade_network_err));
					}
					else
					{
						if(TradeObject.getInstance().ErrorMessage.length()!=0)
						{
							errMsg = TradeObject.getInstance().ErrorMessage;
						}
						else
						{
							errMsg = TradeObject.getInstance().ResponseMSG;
						}
						
						
						mCredit_Card_Trade_Status.setText(mContext.getResources().getString(R.string.dialog_trade_faild));
						mCredit_Err_Msg.setText(mContext.getResources().getString(R.string.dialog_trade_err_msg)+errMsg);
						new AlertDialog.Builder(mContext)
						  .setTitle(mContext.getResources().getString(R.string.dialog_trade_faild))
						  .setMessage(errMsg)
						  .setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), null)
						  .show();
					}
				}
        		// Cleared after every reply so the next trade does not see this trade's values.
        		TradeObject.getInstance().clear();
        	} else if(getClassName(msg).equals(SetExpressCheckoutEvent.class.getName())){
        		// Stores the token from the reply, then opens PaypalDialog at the login URL plus
        		// that token. The dialog is kept in the dialog field so that onCancel can dismiss
        		// it.
        		Utility.setPaypalToken((String) msg.obj);
        		if(payDialog.isShowing())
					payDialog.dismiss();
        		
        		String url = Utility.getPaypalLoginUrl()+Utility.getPaypalToken();
        		dialog=new PaypalDialog(mContext, url, new Facebook.DialogListener() {
				
					@Override
					public void onFacebookError(FacebookError e) {
					}
					
					@Override
					public void onError(DialogError e) {
					}
					
					// On completion, a non-cancelable progress dialog replaces payDialog and the
					// checkout details are requested with the same token.
					@Override
					public void onComplete(Bundle values) {
						payDialog = ProgressDialog.show(mContext, "",  
								mContext.getResources().getString(R.string.shop2_loading), true, false);
						GetExpressCheckoutDetailEvent get = new GetExpressCheckoutDetailEvent(mContext, Utility.getPaypalToken());
						get.setHandler(mHandler);
						ConnectionService.getInstance().addAction(get);
						
        			}
					
					// Cancel closes the PayPal dialog and shows a toast only; payDialog was
					// already dismissed above.
					@Override
					public void onCancel() {
						if(dialog.isShowing())
        				 dialog.dismiss();
        			 Toast.makeText(mContext, mContext.getResources().getString(R.string.shop2_trade_calcel), Toast.LENGTH_SHORT).show();
					}
				});
        		dialog.show();
        	} else if(getClassName(msg).equals(GetExpressCheckoutDetailEvent.class.getName())){
        		// Stores the reply as the payer id, then sends PAYERID from the PaypalDetailObject
        		// singleton with mTotal's text as the amount.
        		Utility.setPayerID((String) msg.obj);
        		PaypalDetailObject obj = PaypalDetailObject.getInstance();
        		DoExpressCheckoutPaymentEvent pay = new DoExpressCheckoutPaymentEvent(mContext, obj.PAYERID, mTotal.getText().toString());
        		pay.setHandler(mHandler);
        		ConnectionService.getInstance().addAction(pay);
        	} else if(getClassName(msg).equals(DoExpressCheckoutPaymentEvent.class.getName())){
        		
        		// Form values are read when this reply arrives. The PayPal reply is parsed into
        		// result and wrapped as {msg:...} in paypalResult, which the add-order reply later
        		// sends for OID.
        		String name = mCert_Name.getText().toString();
                String phone = mCert_Phone.getText().toString();
                String email = mCert_Email.getText().toString();
                String address = mCert_Address.getText().toString();
                String memo = mCert_Memo.getText().toString();
               
                
                result = new PaypalResultObject();
                result.setPaypalResult((String)msg.obj);
                paypalResult =  "{msg:"+(String)msg.obj+"}";
                
				
				// Unlike the confirm-dialog paths, this add-order request sets no is_cash flag. It
				// relies on the payDialog shown in onComplete, which the add-order reply or the
				// result reply dismisses.
				BranchAddOrderOverEvent mSendOrderEvent = new BranchAddOrderOverEvent(mContext , Utility.getAID(),APID ,
                                  Utility.getWMID() , LCRMUtility.getUserAccount(mContext).card_num ,
                                  CID , name , phone, email, address , memo , SG_TOTAL,Integer.toString(mSelectPayMathodIndex));
				mSendOrderEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mSendOrderEvent);
        	} else if(getClassName(msg).equals(BranchReturnPayResultEcent.class.getName())){
    			// Final PayPal step. ACK, upper-cased and compared with SUCCESS, chooses the
    			// message and whether AMT is shown. result must already have been set by the
    			// do-payment reply.
    			String resultMsg;
        		if(result.ACK.toUpperCase().equals("SUCCESS")){
        			resultMsg = mContext.getResources().getString(R.string.dialog_trade_success)+"\n"
        			+mContext.getResources().getString(R.string.trade_total)+result.AMT;
        		}
        		else{
        			resultMsg = mContext.getResources().getString(R.string.dialog_trade_faild);
        		}
        		if(payDialog.isShowing())
        		{
					payDialog.dismiss();
        		}
        		new AlertDialog.Builder(mContext)
    			  .setTitle(mContext.getResources().getString(R.string.dialog_title))
    			  .setMessage(resultMsg)
    			  .setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), null)
    			  .show();
        		// paypalResult is cleared so a later order does not resend it.
        		paypalResult = "";
        		mCredit_Cert_Msg.setText(mCertMsg);
        		mCreditHint.setVisibility(View.GONE);
        		
        		mCredit_Card_Trade_Status.setText(mContext.getResources().getString(result.ACK.toUpperCase().equals("SUCCESS") ? R.string.dialog_trade_success : R.string.dialog_trade_faild));
				mPaynowNumberLayout.setVisibility(View.GONE);
				mNoOrderLayout.setVisibility(View.GONE);
        		mOrderlayout1.setVisibility(View.GONE);
        		mOrderlayout2.setVisibility(View.GONE);
        		mOrderlayout4.setVisibility(View.GONE);
        		mOrderlayout5.setVisibility(View.GONE);
            	mCredit_Card_Success_Price.setText(result.ACK.toUpperCase().equals("SUCCESS") ? result.AMT : "");
            	mOrderlayout6.setVisibility(View.VISIBLE);
        	}
		}
		
	};
	
	/**
	 * PayPal state. result and paypalResult are written by the do-payment reply and read by the
	 * add-order and return-result replies; dialog holds the PayPal web dialog.
	 */
	String AMT="";
	String paypalResult="";
	PaypalResultObject result;
	String paypalStatus="";
	
	
	PaypalDialog dialog;
	
	/**
	 * No scroll handling; the arrow reacts only to a full open or close.
	 */
	@Override
	public void onScrollEnded() {
		
	}

	@Override
	public void onScrollStarted() {
		
	}

	/**
	 * Marks the drawer closed and turns the arrow back. clearAnimation first drops any rotation
	 * still running.
	 */
	@Override
	public void onDrawerClosed() {
        isOpen = false;
		mArrow.clearAnimation();
		mArrow.startAnimation(reverseAnimation);
	}
	

	/**
	 * Marks the drawer open, turns the arrow and shows the progress bar in place of the order
	 * list, then reloads the cart. The order-list reply reverses this visibility.
	 */
	@Override
	public void onDrawerOpened() {
        isOpen = true;
		mArrow.clearAnimation();
		mArrow.startAnimation(animation);
		mProgressBar.setVisibility(View.VISIBLE);
		mOrderLayout.setVisibility(View.GONE);

		updateCert();
	}	
	
	/**
	 * Unlocks the drawer. When CID is ready and a user is signed in, it queues the order-list and
	 * freight requests using the user's card_num.
	 */
	public void updateCert(){
		mSlidingDrawer.setLocked(false);
		if(isReady_CID&&LCRMUtility.getUserAccount(mContext)!=null){
			GetBranchOrderEvent mGetOrderEvent = new GetBranchOrderEvent(mContext, Utility.getAID(), CID,Utility.getWMID(),LCRMUtility.getUserAccount(mContext).card_num);
			mGetOrderEvent.setHandler(mHandler);
			ConnectionService.getInstance().addAction(mGetOrderEvent);
			
			
			GetBranchFreightEvent mIsFreeEvent = new GetBranchFreightEvent(mContext, Utility.getAID(), CID);
			mIsFreeEvent.setHandler(mHandler);
			ConnectionService.getInstance().addAction(mIsFreeEvent);
		}
	}
	
    /**
     * When signed in, unlocks the drawer and asks only for the cart count. When signed out, locks
     * the drawer, blanks the count and turns a tap on the handle into a login prompt.
     */
    public void syncCertCountLCRM(Context context, boolean isLogin) {
		if (isLogin) {
			mSlidingDrawer.setLocked(false);
			if(isReady_CID){
				GetCertCountEvent mGetCertCountEvent = new GetCertCountEvent(mContext, APID, CID, LCRMUtility.getUserAccount(context).card_num);
				mGetCertCountEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mGetCertCountEvent);
			}
		} else {
			mSlidingDrawer.setLocked(true);
			mCert_Count.setText("");
			// A tap opens IndexActivity or ModeLoginActivity, chosen by whether app_sign_interface
			// is "1", with request code 1001 and the backafterlogin action. mContext must be an
			// Activity for these casts.
			mSlidingHandle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.shop2_more_login_msg), Toast.LENGTH_SHORT).show();
					Intent crm;
					if(Utility.getAPPLayoutData().app_sign_interface.equals("1")){
						crm = new Intent(mContext, IndexActivity.class);
					}else{
						crm = new Intent(mContext, ModeLoginActivity.class);
					}
			        
			        crm.setAction("com.bellero.lcrm.backafterlogin");
			        ((Activity) mContext).startActivityForResult(crm, 1001);
			        ((Activity) mContext).overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
				}
			});
		}
	}
    
	/**
	 * Same as syncCertCountLCRM, except that signing in loads the full order list and the freight
	 * rather than only the count.
	 */
	public void syncLCRM(Context context, boolean isLogin) {
		
		if (isLogin) {
			mSlidingDrawer.setLocked(false);
			if(isReady_CID){
				GetBranchOrderEvent mGetOrderEvent = new GetBranchOrderEvent(mContext, Utility.getAID(), CID, Utility.getWMID(), LCRMUtility.getUserAccount(context).card_num);
				mGetOrderEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mGetOrderEvent);
				
				GetBranchFreightEvent mIsFreeEvent = new GetBranchFreightEvent(mContext, Utility.getAID(), CID);
				mIsFreeEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mIsFreeEvent);
			}
			
		} else {
			mSlidingDrawer.setLocked(true);
			mCert_Count.setText("");
			mSlidingHandle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.shop2_more_login_msg), Toast.LENGTH_SHORT).show();
					Intent crm;
					if(Utility.getAPPLayoutData().app_sign_interface.equals("1")){
						crm = new Intent(mContext, IndexActivity.class);
					}else{
						crm = new Intent(mContext, ModeLoginActivity.class);
					}
			        
			        crm.setAction("com.bellero.lcrm.backafterlogin");
			        ((Activity) mContext).startActivityForResult(crm, 1001);
			        ((Activity) mContext).overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
				}
			});
		}
		
	}
	/**
	 * Returning true consumes the touch, so while the drawer is open touches on this view stop
	 * here. While it is closed they pass on.
	 */
	public boolean onTouch(View v, MotionEvent event) {
        return isOpen;
	}
    
	/**
	 * Gives the footer a size before it joins the list. Missing params default to match-parent
	 * width and wrap-content height. Width comes from getChildMeasureSpec with a zero parent spec.
	 * Height is exact when positive, e.g. 48 gives EXACTLY 48, else unspecified.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Adapter over mContentList for the cart rows. getItem and getItemId return placeholders, so
	 * rows must be read from mContentList by position.
	 */
	class OrderAdapter extends BaseAdapter{

		Context mContext;
		
		LayoutInflater mInflater;
		
		public OrderAdapter(Context context) {
			super();
			mContext = context;
			
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mContentList.size();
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
			
			ViewHolder holder = null;
			final BranchOrderObject mOrderObject = mContentList.get(position);
			// A null or TextView convertView is replaced by a freshly inflated row. Other recycled
			// rows reuse the ViewHolder stored in their tag.
			if(convertView==null||convertView instanceof TextView){
				convertView = mInflater.inflate(R.layout.view_branch_order_list_item, null);
				
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.order_item_title);
				holder.price = (TextView)convertView.findViewById(R.id.order_item_price);
				holder.count = (TextView)convertView.findViewById(R.id.order_item_count);
				holder.reserveTime = (TextView)convertView.findViewById(R.id.reserve_date);
				holder.deliverTime = (TextView)convertView.findViewById(R.id.deliver_time);
				
				holder.specLayout = (LinearLayout)convertView.findViewById(R.id.spec_layout);
				holder.reserveLayout = (LinearLayout)convertView.findViewById(R.id.reserve_layout);
				holder.del=(Button)convertView.findViewById(R.id.order_item_delete);
				holder.reserveTitle = (TextView)convertView.findViewById(R.id.reserve_title);
				
				// Each new row gets ten hidden spec lines up front, which are reused across
				// bindings.
				for(int i=0; i<10; i++){
					View spec = mInflater.inflate(R.layout.view_order_list_spec_item, null);
					spec.setVisibility(View.GONE);
					holder.specLayout.addView(spec);
				}
				
				convertView.setTag(holder);
			}else{

				holder = (ViewHolder)convertView.getTag();
			}
			
			for(int i=0; i<holder.specLayout.getChildCount(); i++){
				View spec = holder.specLayout.getChildAt(i);
				spec.setVisibility(View.GONE);
			}
			
			if(mOrderObject.specList.size()>0){
				for(int i=0; i<mOrderObject.specList.size(); i++){
					if(i>=holder.specLayout.getChildCount()) // more spec lines than the ten made
						holder.specLayout.addView(mInflater.inflate(R.layout.view_order_list_spec_item, null));
					View spec = holder.specLayout.getChildAt(i);
					TextView title = (TextView)spec.findViewById(R.id.order_item_spec_title);
					TextView name = (TextView)spec.findViewById(R.id.order_spec_name);
					
					title.setText(mOrderObject.specList.get(i).cpgs_name+"：");
					name.setText(mOrderObject.specList.get(i).ccst_name);
					
					spec.setVisibility(View.VISIBLE);
				}
			}

			// The reservation block shows only when cstm_id is non-empty; cstm_id must not be
			// null.
			if(!mOrderObject.cstm_id.equals(""))
			{
				holder.reserveLayout.setVisibility(View.VISIBLE);  
			}
			else
			{
				holder.reserveLayout.setVisibility(View.GONE);  
			}
			
			holder.title.setText(mOrderObject.title);
			holder.price.setText(mOrderObject.price);
			holder.count.setText(mOrderObject.user_count);
			
			holder.reserveTitle.setText(mOrderObject.cstm_name);
			holder.reserveTime.setText(mOrderObject.cstm_time);
			holder.deliverTime.setText(mOrderObject.order_remarks);
			
			// A confirmed delete queues BranchDelCartEvent for this row's oc_id, and its reply
			// re-fetches the list. The listener is set again on each binding, so a recycled row
			// deletes its current line.
			holder.del.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(mContext)
					  .setTitle(mOrderObject.title)
					  .setMessage(mContext.getResources().getString(R.string.dialog_del_msg))
					  .setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null)
					  .setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							BranchDelCartEvent mDelOrderEvent = new BranchDelCartEvent(mContext, Utility.getAID(),mOrderObject.oc_id);
							mDelOrderEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mDelOrderEvent);
						}
					}).show();
					
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Cached child views of a cart row, stored as that row's tag.
	 */
	class ViewHolder{
		TextView title;
		TextView price;
		TextView count;
		
		TextView reserveTitle;
		TextView reserveTime;
		TextView deliverTime;
		
		LinearLayout specLayout;
		LinearLayout reserveLayout;
		
		Button del;
	}


	/**
	 * Handles every step button. The five contact fields are read first, and the confirm-dialog
	 * listeners capture these locals, so they send the text as it was at click time, not at
	 * confirm time.
	 */
	@Override
	public void onClick(View v) {

		String name = mCert_Name.getText().toString();
        String phone = mCert_Phone.getText().toString();
        String email = mCert_Email.getText().toString();
        String address = mCert_Address.getText().toString();
        String memo = mCert_Memo.getText().toString();
        
		switch (v.getId()) {
		// Done after a card trade: shows the blank panel, hides every step, closes the drawer and
		// shows a zero count.
		case R.id.mall_credit_done:
			
			mNoOrderLayout.setVisibility(View.VISIBLE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.GONE);
			mOrderlayout4.setVisibility(View.GONE);
			mOrderlayout5.setVisibility(View.GONE);
			mOrderlayout6.setVisibility(View.GONE);
			mSlidingDrawer.animateClose();
			
			mCert_Count.setText("(0)");
			
			break;
		// Moves from the cart to step 2 and loads the user's contact details and the branch pay
		// methods. A signed-in user is needed here for card_num.
		case R.id.order_step_one_click:
			mNoOrderLayout.setVisibility(View.GONE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.VISIBLE);
			
				BranchGetUserInfoEvent mGetOrderDataEvent = new BranchGetUserInfoEvent(mContext, Utility.getAID(),CID, Utility.getWMID(), LCRMUtility.getUserAccount(mContext).card_num);
				mGetOrderDataEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mGetOrderDataEvent);
				
				BranchGetPayMathodEvent getMathod = new BranchGetPayMathodEvent(mContext, Utility.getAID(), CID);
				getMathod.setHandler(mHandler);
				ConnectionService.getInstance().addAction(getMathod);
			break;
		case R.id.mall_clear_data_button:
			mCert_Name.setText("");
			mCert_Phone.setText("");
			mCert_Email.setText("");
			mCert_Address.setText("");
			mCert_Memo.setText("");
			break;
		case R.id.mall_pay_mathod_pre:
			mNoOrderLayout.setVisibility(View.GONE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.VISIBLE);
			break;

		// Posts to mInfoHandler, which opens the pay-method chooser.
		case R.id.btn_select_pay_mathod:
			mInfoHandler.sendEmptyMessage(0);
			break;
		// Only PAYNOW and HOME have a branch here. Both confirm first, then place the order with
		// the method's is_cash flag. An index of -1 means nothing has been chosen yet.
		case R.id.mall_pay_mathod_next:
			if(mSelectPayMathodIndex!=-1){
				switch (mSelectPayMathodCpmid) {

				case METHOD_PAYNOW:
					new AlertDialog.Builder(mContext)
					  .setMessage(mContext.getResources().getString(R.string.dialog_check_msg))
					  .setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null)
					  .setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
				            payDialog = ProgressDialog.show(mContext, "",  
				            		mContext.getResources().getString(R.string.shop2_loading), true, false);
				            BranchAddOrderOverEvent mSendOrderEvent = new BranchAddOrderOverEvent(mContext , Utility.getAID(),APID ,
				                    Utility.getWMID() , LCRMUtility.getUserAccount(mContext).card_num ,
				                    CID , name , phone, email, address , memo , SG_TOTAL,Integer.toString(mSelectPayMathodIndex));
							 
							mSendOrderEvent.setIsCash(mIsCash);
							mSendOrderEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mSendOrderEvent);
						}
					}).show();
					
					break;
				case METHOD_HOME: // home
					new AlertDialog.Builder(mContext)
					  .setMessage(mContext.getResources().getString(R.string.dialog_send_msg))
					  .setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null)
					  .setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
			                payDialog = ProgressDialog.show(mContext, "",  
			                		mContext.getResources().getString(R.string.shop2_loading), true, false);
			                
			                BranchAddOrderOverEvent mSendOrderEvent = new BranchAddOrderOverEvent(mContext , Utility.getAID(),APID ,
			                                  Utility.getWMID() , LCRMUtility.getUserAccount(mContext).card_num ,
			                                  CID , name , phone, email, address , memo , SG_TOTAL,Integer.toString(mSelectPayMathodIndex));
			  				mSendOrderEvent.setIsCash(mIsCash);
			  				mSendOrderEvent.setHandler(mHandler);
			  				ConnectionService.getInstance().addAction(mSendOrderEvent);
						}
					}).show();
					break;
				}
			}else{
            	Toast.makeText(mContext, mContext.getResources().getString(R.string.warning_select_pay), Toast.LENGTH_SHORT).show();
			}
			
			
			break;
		// Cancels the payment after confirmation. It reloads the cart without a card_num, hides
		// steps 1, 2 and 4, clears the contact and card fields and closes the drawer if it is
		// open.
		case R.id.mall_credit_card_pre:
			new AlertDialog.Builder(mContext)
			  .setTitle(mContext.getResources().getString(R.string.dialog_title))
			  .setMessage(mContext.getResources().getString(R.string.shop_cancel_pay))
			  .setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
					GetBranchOrderEvent mGetOrderEvent = new GetBranchOrderEvent(mContext, Utility.getAID(),CID, Utility.getWMID(), null);
					mGetOrderEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mGetOrderEvent);
					
					GetBranchFreightEvent mIsFreeEvent = new GetBranchFreightEvent(mContext, Utility.getAID(), CID);
					mIsFreeEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mIsFreeEvent);

					mNoOrderLayout.setVisibility(View.GONE);
					mOrderlayout1.setVisibility(View.GONE);
					mOrderlayout2.setVisibility(View.GONE);
					mOrderlayout4.setVisibility(View.GONE);
					
					mCert_Name.setText("");
					mCert_Phone.setText("");
					mCert_Email.setText("");
					mCert_Address.setText("");
					mCert_Memo.setText("");
					mCredit_Card_Name.setText("");
					mCredit_Card_Number.setText("");
					mCredit_Card_CVS.setText("");
					
					if(isOpened()){
						close();
					}
					
				}
			})
			  .setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null).show();
			break;
		// Checks the card step. The holder name must consist only of characters in the pattern's
		// range, the number must be exactly 16 characters and the code exactly 3. Any failure
		// lists every problem in one alert and sends nothing.
		case R.id.mall_credit_card_next:
			String mCC_name = mCredit_Card_Name.getText().toString();
			String mCC_number = mCredit_Card_Number.getText().toString();
			String mCC_cvs = mCredit_Card_CVS.getText().toString();
			Pattern p1 = Pattern.compile("[\\u4E00-\\u9FA5]+");
		    Matcher m1 = p1 .matcher(mCC_name);
		    boolean isDone = true;
		    
		    // A 15-character number with a 2-character code produces the number and code messages,
		    // one per line.
		    if(!m1.matches()||mCC_number.length()==0||mCC_number.length()!=16||mCC_cvs.length()!=3){
		    	isDone = false;
		    	String msg = "";
		    	
		    	if(!m1.matches()||mCC_name.length()==0){
		    		msg += mContext.getResources().getString(R.string.dialog_card_name_err)+"\n";
		    	}
		    	if(mCC_number.length()==0||mCC_number.length()!=16){
		    		msg += mContext.getResources().getString(R.string.dialog_card_number_err)+"\n";
		    	}
		    	if(mCC_cvs.length()!=3){
		    		msg += mContext.getResources().getString(R.string.dialog_cvc_err)+"\n";
		    	}
		    	
		    	new AlertDialog.Builder(mContext)
				  .setMessage(msg)
				  .setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), null).show();
		    }
			
			if(isDone){
				payDialog = ProgressDialog.show(mContext, "",
						mContext.getResources().getString(R.string.trade_paying), true, false);
				
				// The card string joins number, code, month, "/" and year, e.g. 16 digits + "123"
				// + "05" + "/" + "27". The other values come from the add-order and cash-info
				// replies.
				BranchCreditCardTradeEvent mCardTradeEvent = new BranchCreditCardTradeEvent(OID,WEBNO,mCC_name,mCert_Phone.getText().toString(),mCert_Email.getText().toString(),ORDERNO,ORDERINFO,ECPLATFORM,PASSCODE,mCC_number+mCC_cvs+CARD_MONTH+"/"+CARD_YEAR,SG_TOTAL,TRADE_PASSCODE,TICKETCOUNT,mContext);
				mCardTradeEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mCardTradeEvent);
				
			}
			break;

   		// Shows the cvc_img drawable in a plain alert.
   		case R.id.view_shopping_cert_credit_card_cvs_img:
   			
   			ImageView img = new ImageView(mContext);
   			img.setImageResource(R.drawable.cvc_img);
   			new AlertDialog.Builder(mContext)
			  .setView(img)
			  .setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), null).show();
   			break;
		// Goes back from step 2 to the cart.
		case R.id.mall_step2_pre:
			mNoOrderLayout.setVisibility(View.GONE);
			mOrderlayout1.setVisibility(View.VISIBLE);
			mOrderlayout2.setVisibility(View.GONE);
			break;
		// Submits step 2. The email is checked first, then name and phone must be non-empty, then
		// a pay method must be chosen; the cpm id chooses the path.
		case R.id.mall_step2_ok:
			
			Pattern p = Pattern.compile("[\\u4E00-\\u9FA5]+"); 
		    Matcher m = p .matcher(name);

		    if(!Patterns.EMAIL_ADDRESS.matcher(mCert_Email.getText()).matches())
		    {
		    	String msg = "";
		    	if(!Patterns.EMAIL_ADDRESS.matcher(mCert_Email.getText()).matches()){
		    		msg += mContext.getResources().getString(R.string.dialog_mail_err)+"\n";
		    	}
				new AlertDialog.Builder(mContext)
				  .setMessage(msg)
				  .setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), null).show();
		    }
			else
			{
				if(name.length()>0&&phone.length()>0&&Patterns.EMAIL_ADDRESS.matcher(mCert_Email.getText()).matches())
				{
					if(mSelectPayMathodIndex!=-1)
					{
						switch (mSelectPayMathodCpmid) {
						// Home, ATM and custom share one path: confirm, then place the order under
						// a progress dialog. is_cash is not set on this path.
						case METHOD_HOME: // 到府
						case METHOD_ATM:
		            	case METHOD_CUSTOM:
							
							new AlertDialog.Builder(mContext)
							  .setMessage(mContext.getResources().getString(R.string.dialog_send_msg))
							  .setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null)
							  .setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
					                payDialog = ProgressDialog.show(mContext, "",  
					                		mContext.getResources().getString(R.string.shop2_loading), false, false);
					            
					                
					                BranchAddOrderOverEvent mSendOrderEvent = new BranchAddOrderOverEvent(mContext , Utility.getAID(),APID ,
					                                  Utility.getWMID() , LCRMUtility.getUserAccount(mContext).card_num ,
					                                  CID , name , phone, email, address , memo , SG_TOTAL,Integer.toString(mSelectPayMathodIndex));
					  				mSendOrderEvent.setHandler(mHandler);
					  				ConnectionService.getInstance().addAction(mSendOrderEvent);
								}
							}).show();
							break;
						// PAYNOW and METHOD_ALIPAY also place the order after confirming; what
						// follows is decided by the add-order reply.
						case METHOD_PAYNOW: // paynow
						case METHOD_ALIPAY:
							new AlertDialog.Builder(mContext)
							  .setMessage(mContext.getResources().getString(R.string.dialog_check_msg))
							  .setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null)
							  .setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
						            payDialog = ProgressDialog.show(mContext, "",  
						            		mContext.getResources().getString(R.string.shop2_loading), true, false);
						            
						            BranchAddOrderOverEvent mSendOrderEvent = new BranchAddOrderOverEvent(mContext , Utility.getAID(),APID ,
						                    Utility.getWMID() , LCRMUtility.getUserAccount(mContext).card_num ,
						                    CID , name , phone, email, address , memo , SG_TOTAL,Integer.toString(mSelectPayMathodIndex));
						  			
						  			mSendOrderEvent.setHandler(mHandler);
						  			ConnectionService.getInstance().addAction(mSendOrderEvent);
								}
							}).show();

						    break;
						// PayPal starts express checkout for the text shown in mTotal, and the
						// rest of the chain runs through mHandler.
						case METHOD_PAYPAL:
							payDialog = ProgressDialog.show(mContext, "",  
		            		mContext.getResources().getString(R.string.shop2_loading), true, false);
							SetExpressCheckoutEvent setEvent = new SetExpressCheckoutEvent(mContext, mTotal.getText().toString(), "https://success", "https://cancel");
							setEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(setEvent);	
							break;
						default:
							break;
						}
					}
					
					else
			        {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.warning_select_pay), Toast.LENGTH_SHORT).show();
			        }
				}
				else
				{   // error
					// Only the first empty field gets the toast and the focus, name before phone.
					if(name.length()==0)
					{
						Toast.makeText(mContext, mContext.getResources().getString(R.string.empty_data), Toast.LENGTH_SHORT).show();
						mCert_Name.requestFocus();
					}
					else if(phone.length()==0)
					{
						Toast.makeText(mContext, mContext.getResources().getString(R.string.empty_data), Toast.LENGTH_SHORT).show();
						mCert_Phone.requestFocus();
					}
				}
			}
			break;
		// Finishes after a home, ATM or custom order: shows the blank panel, closes the drawer and
		// shows the count as "(0)".
		case R.id.mall_step3_ok:
			mNoOrderLayout.setVisibility(View.VISIBLE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.GONE);
			mOrderlayout4.setVisibility(View.GONE);
			mSlidingDrawer.animateClose();
			
			mCert_Count.setText("(0)");
			
			break;
		case R.id.mall_step3_pre:
			mNoOrderLayout.setVisibility(View.GONE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.VISIBLE);
			
			break;
		default:
			break;
		}
		
		
	}
	
	/**
	 * Cached views of a pay-method row.
	 */
	class PayViewHolder
	{
		ImageView pay;
		TextView method;
	}
	
	/**
	 * Adapter over mPayMathodList, shared by the in-layout list and the chooser dialog.
	 */
	class PayMethodAdapter extends BaseAdapter
	{
		Context mContext;
		LayoutInflater mInflater;
		
		public PayMethodAdapter(Context context)
		{
			super();
			mContext = context;
			
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mPayMathodList.size();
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
			PayViewHolder holder = null;
			final int pos = position;
			
			if(convertView==null||convertView instanceof TextView){
				convertView = mInflater.inflate(R.layout.view_pay_method_item, null);
				
				holder = new PayViewHolder();
				holder.method = (TextView)convertView.findViewById(R.id.pay_method);
				holder.pay = (ImageView)convertView.findViewById(R.id.pay_btn);
				convertView.setTag(holder);
			}else{	
				holder = (PayViewHolder)convertView.getTag();
			}
			holder.method.setText(mPayMathodList.get(pos).title);
			// Tapping a row stores its cpmc_id and cpm_id as ints, its is_cash flag and its title,
			// then closes the chooser if it is open. Non-numeric ids throw NumberFormatException
			// here.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mSelectPayMathodIndex=Integer.parseInt(mPayMathodList.get(pos).cpmc_id);
					mSelectPayMathodCpmid=Integer.parseInt(mPayMathodList.get(pos).cpm_id);
					mIsCash = mPayMathodList.get(pos).is_cash;
					mMathodText.setText(mPayMathodList.get(pos).title);
					if(mSelectDialog.isShowing())
						mSelectDialog.dismiss();
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Hint line that the card trade reply shows and the PayPal result hides.
	 */
	TextView mCreditHint;

	/**
	 * Reports the inner drawer's open state; the cancel-payment path uses it.
	 */
	public boolean isOpened() {
		return mSlidingDrawer.isOpened();
	}
	
	/**
	 * Closes the drawer with animation; onDrawerClosed then turns the arrow back.
	 */
	public void close(){
		mSlidingDrawer.animateClose();
	}
	
}
